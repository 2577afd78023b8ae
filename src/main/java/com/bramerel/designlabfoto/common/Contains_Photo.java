package com.bramerel.designlabfoto.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.bramerel.designlabfoto.activity.EditStoryActivity;
import com.bramerel.designlabfoto.data.Blend_Photo;
import com.bramerel.designlabfoto.data.Font_Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Contains_Photo {

    /**
     * Absolute paths of the files in the cache folder of that name, sorted by name, so that
     * PhotoNNN.jpg pages and millisecond-stamped edits come in the order they were written. Empty
     * when the folder does not exist.
     */
    public static ArrayList<String> getListPicture(Context context, String folder) {
        ArrayList<String> listPicture = new ArrayList<>();
        File dir = new File(context.getCacheDir(), folder);
        String[] names = dir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                listPicture.add(dir.getAbsolutePath() + "/" + name);
            }
        }
        return listPicture;
    }

    /**
     * The 18 blend swatches, colour numbers 1 to 18, none checked.
     */
    public static ArrayList<Blend_Photo> getListBlend(Context context) {
        ArrayList<Blend_Photo> listBlend = new ArrayList<>();
        for (int i = 1; i <= 18; i++) {
            listBlend.add(new Blend_Photo(i));
        }
        return listBlend;
    }

    /**
     * The fonts of the assets' fonts/ folder that the text fields and stickers can take.
     */
    public static ArrayList<Font_Photo> getListFont() {
        ArrayList<Font_Photo> listFont = new ArrayList<>();
        listFont.add(new Font_Photo("Blackjack", "blackjack.otf"));
        listFont.add(new Font_Photo("Banaue", "Banaue-Regular.otf"));
        listFont.add(new Font_Photo("Kaushan Script", "KaushanScript-Regular.ttf"));
        return listFont;
    }

    /**
     * A new bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A new bitmap flipped left to right.
     */
    public static Bitmap mirrorImage(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads the page picture at that path.
     */
    public static Bitmap getBitmap(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a JPEG into DesignLab/ on external storage, the folder of the story
     * videos, under a new name each time, and asks the media scanner to show it in the gallery.
     */
    public static void createDirectoryAndSaveFile(Bitmap bitmap, Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DesignLab");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "Page" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            EditStoryActivity.refreshGallery(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
