/*
 * Opens the SQLite database that holds a single story table at schema version 1, where each row
 * has an auto-incremented id, a name and an image string.
 */
package com.bramerel.designlabfoto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class StoryDB_Photo extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "storyDb";
    public static final String TABLE_NAME = "story";
    /**
     * Kept only so onUpgrade can show its toast.
     */
    public Context context;

    public StoryDB_Photo(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE story (idstory integer primary key AUTOINCREMENT, namestory TEXT,image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows before recreating it empty, so
        // stored stories do not survive a schema change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS story");
        onCreate(sqLiteDatabase);
        Toast.makeText(context, "Drop successfully", Toast.LENGTH_SHORT).show();
    }
}
