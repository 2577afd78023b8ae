/*
 * Tests two kinds of static picture helpers in Contains_Photo under Robolectric: listing the
 * pictures in a story folder under the cache directory in sorted path order, and rotating and
 * mirroring bitmaps.
 */
package com.bramerel.designlabfoto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Contains_PhotoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsPicturesSortedAndNoneForMissingFolder() throws Exception {
        // The files are created out of order and left empty, so a sorted result proves sorting
        // rather than creation order. A folder that does not exist must give an empty list, not
        // null or an error.
        File dir = new File(context.getCacheDir(), "story");
        dir.mkdirs();
        for (String name : new String[]{"Photo002.jpg", "Photo000.jpg", "Photo001.jpg"}) {
            new File(dir, name).createNewFile();
        }
        String path = dir.getAbsolutePath() + "/";
        assertEquals(Arrays.asList(path + "Photo000.jpg", path + "Photo001.jpg", path + "Photo002.jpg"),
                Contains_Photo.getListPicture(context, "story"));
        assertTrue(Contains_Photo.getListPicture(context, "none").isEmpty());
    }

    @Test
    public void rotateSwapsSidesAndMirrorFlipsPixels() {
        // A 4×2 blue bitmap with a red top-left pixel makes each transform visible. A 90° turn
        // gives 2×4 and moves red from (0,0) to (1,0), the top-right corner, as a clockwise turn
        // does. Mirroring keeps 4×2, moves red to (3,0) and leaves (0,0) blue.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.setPixel(0, 0, Color.RED);
        Bitmap rotated = Contains_Photo.rotateImage(bitmap, 90);
        assertEquals(2, rotated.getWidth());
        assertEquals(4, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(1, 0));
        Bitmap mirrored = Contains_Photo.mirrorImage(bitmap);
        assertEquals(4, mirrored.getWidth());
        assertEquals(2, mirrored.getHeight());
        assertEquals(Color.RED, mirrored.getPixel(3, 0));
        assertEquals(Color.BLUE, mirrored.getPixel(0, 0));
    }
}
