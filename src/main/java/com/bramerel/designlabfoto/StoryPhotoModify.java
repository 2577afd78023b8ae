/*
 * Reads and writes stories in the table created by StoryDB_Photo and maps rows to Story_Photo by
 * column position: 0 is the id, 1 the name, 2 the image. Each data method opens the database, runs
 * one query or statement, and closes it before returning, so no connection is held between calls.
 */
package com.bramerel.designlabfoto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramerel.designlabfoto.data.Story_Photo;

import java.util.ArrayList;

public class StoryPhotoModify {

    private StoryDB_Photo storyDB;

    public StoryPhotoModify(Context context) {
        storyDB = new StoryDB_Photo(context);
    }

    /**
     * Walks every row in table order; an empty table gives an empty list, not null.
     */
    public ArrayList<Story_Photo> getAllStory() {
        ArrayList<Story_Photo> storyList = new ArrayList<>();
        SQLiteDatabase database = storyDB.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + StoryDB_Photo.TABLE_NAME,
                null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Story_Photo story = new Story_Photo();
                story.setId(cursor.getInt(0));
                story.setName(cursor.getString(1));
                story.setImage(cursor.getString(2));
                storyList.add(story);
                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();
        return storyList;
    }

    /**
     * Compares names in Java over the whole table; with several matching rows the last one wins.
     * With no match it returns an empty Story_Photo, never null.
     */
    public Story_Photo getStoryByName(String name) {
        Story_Photo story = new Story_Photo();
        SQLiteDatabase db = storyDB.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + StoryDB_Photo.TABLE_NAME,
                null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                if (cursor.getString(1).equals(name)) {
                    story.setId(cursor.getInt(0));
                    story.setName(cursor.getString(1));
                    story.setImage(cursor.getString(2));
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return story;
    }

    public void addStory(Story_Photo story) {
        SQLiteDatabase database = storyDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        // null id lets SQLite assign the next AUTOINCREMENT value
        values.put("idstory", (Integer) null);
        values.put("namestory", story.getName());
        values.put("image", story.getImage());
        database.insert(StoryDB_Photo.TABLE_NAME, null, values);
        database.close();
    }

    /**
     * The row is found by id, so the story must carry the id read back from the database; an id
     * that matches no row changes nothing.
     */
    public void updateStory(Story_Photo story) {
        SQLiteDatabase database = storyDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("image",story.getImage());
        values.put("namestory",story.getName());
        database.update(StoryDB_Photo.TABLE_NAME,values,"idstory=?",new String[]{String.valueOf(story.getId())});
        database.close();
    }

    /**
     * SQLite does the name filtering here. It returns null when nothing matches and the last
     * matching row otherwise; the id is left unset. String.valueOf turns a null name into the text
     * "null".
     */
    public Story_Photo queryStoryByName(String name) {
        SQLiteDatabase database = storyDB.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + StoryDB_Photo.TABLE_NAME + " WHERE namestory = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        Story_Photo story = null;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                story = new Story_Photo();
                story.setName(cursor.getString(1));
                story.setImage(cursor.getString(2));
                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();
        return story;
    }

    /**
     * Removes the row with this id; an id with no row deletes nothing.
     */
    public void deleteStory(int idstory) {
        SQLiteDatabase database = storyDB.getWritableDatabase();
        database.execSQL("DELETE FROM " + StoryDB_Photo.TABLE_NAME + " WHERE " + "idstory" + "="
                + "'" + idstory + "'");
        database.close();
    }
}
