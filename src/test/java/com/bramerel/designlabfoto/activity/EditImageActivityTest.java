/*
 * Drives the picture editor under Robolectric with a solid red 40 by 30 PNG served through the
 * test gallery provider. open builds the activity with that picture's content URI, and start runs
 * it and waits until the picture shows on imMain. Small helpers read the shown bitmap, check that
 * the frame fits it and read a blend row's check mark. One test walks through rotate, mirror,
 * blend, opacity and save, and the other covers both ways of leaving without saving.
 */
package com.bramerel.designlabfoto.activity;

import static com.bramerel.designlabfoto.TestHelper.clickItem;
import static com.bramerel.designlabfoto.TestHelper.idleUntil;
import static com.bramerel.designlabfoto.TestHelper.inGallery;
import static com.bramerel.designlabfoto.TestHelper.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bramerel.designlabfoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

    /**
     * Writes the picture and passes its gallery URI as the customimage extra, leaving the
     * lifecycle to the caller.
     */
    private ActivityController<EditImageActivity> open() throws Exception {
        File picture = writePicture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png"), Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra("customimage", inGallery(picture).toString());
        return Robolectric.buildActivity(EditImageActivity.class, intent);
    }

    /**
     * Runs the full setup, then idles the main looper until the loaded picture is on imMain.
     */
    private EditImageActivity start() throws Exception {
        EditImageActivity activity = open().setup().get();
        ImageView main = activity.findViewById(R.id.imMain);
        idleUntil(() -> main.getDrawable() != null);
        return activity;
    }

    /**
     * The cast holds once a picture is loaded, which start and the idle waits ensure before this
     * is called.
     */
    private Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imMain)).getDrawable()).getBitmap();
    }

    /**
     * The frame lyRs must keep the bitmap's aspect, with one side derived from the other by
     * integer division; for 30 by 40, a height of 400 needs a width of 400*30/40 = 300.
     */
    private void assertFitted(Activity activity) {
        ViewGroup.LayoutParams params = activity.findViewById(R.id.lyRs).getLayoutParams();
        Bitmap bitmap = shown(activity);
        assertTrue(params.width > 0 && params.height > 0);
        assertTrue(params.width == params.height * bitmap.getWidth() / bitmap.getHeight()
                || params.height == params.width * bitmap.getHeight() / bitmap.getWidth());
    }

    /**
     * Idles first so the list has rebound its rows after a click before the holder's imEdit mark
     * is read.
     */
    private int checkMark(RecyclerView blends, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return blends.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imEdit).getVisibility();
    }

    @Test
    public void editorRotatesMirrorsBlendsAndReturnsTheSavedPicture() throws Exception {
        // Rotate and mirror wait for the picture, which shows once the window is up.
        ActivityController<EditImageActivity> opening = open().create().start().resume();
        EditImageActivity first = opening.get();
        first.findViewById(R.id.imRotate).performClick();
        first.findViewById(R.id.imMirror).performClick();
        opening.visible();
        ImageView firstShown = first.findViewById(R.id.imMain);
        idleUntil(() -> firstShown.getDrawable() != null);
        // A width of 40 rather than 30 shows that the rotate tapped before the picture arrived did
        // not turn it.
        assertEquals(40, shown(first).getWidth());
        // The second open gets Glide's cached bitmap as soon as the load starts, before layout.
        first.findViewById(R.id.imBack).performClick();
        EditImageActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.load).getVisibility());
        assertEquals(40, shown(activity).getWidth());
        assertFitted(activity);

        activity.findViewById(R.id.imRotate).performClick();
        // Rotating swaps the sides, so 40 by 30 becomes 30 by 40, and the frame is refitted to the
        // new aspect.
        assertEquals(30, shown(activity).getWidth());
        assertEquals(40, shown(activity).getHeight());
        assertFitted(activity);
        Bitmap rotated = shown(activity);
        activity.findViewById(R.id.imMirror).performClick();
        // Mirroring keeps the size, so only a new bitmap object shows that it happened.
        assertTrue(shown(activity) != rotated);
        assertEquals(30, shown(activity).getWidth());

        RecyclerView blends = activity.findViewById(R.id.rvBlend);
        assertEquals(18, blends.getAdapter().getItemCount());
        // Position 2 is the third swatch, colour number 3, so the overlay background takes
        // mcolor3.
        clickItem(blends, 2);
        ImageView overlay = activity.findViewById(R.id.imBlend);
        assertEquals(activity.getResources().getColor(R.color.mcolor3), ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals(View.VISIBLE, checkMark(blends, 2));
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        seekBar.setProgress(128);
        // The overlay alpha is progress divided by 255, so 128 gives about 0.502.
        assertEquals(128 / 255f, overlay.getAlpha(), 0.001f);
        // Tapping the checked swatch again unchecks it and hides its mark.
        clickItem(blends, 2);
        assertEquals(View.GONE, checkMark(blends, 2));

        // On yes, the picture is written under cache/customimage, its path is returned in the
        // result extra with RESULT_OK, and the screen finishes.
        activity.findViewById(R.id.imSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        String result = shadowOf(activity).getResultIntent().getStringExtra("result");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(activity.getCacheDir(), "customimage").getAbsolutePath(), new File(result).getParent());
        assertNotNull(BitmapFactory.decodeFile(result));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksFirstAndNoCancels() throws Exception {
        EditImageActivity activity = start();
        // The back key asks first; no gives RESULT_CANCELED and finishes.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNo).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        EditImageActivity other = start();
        // The on-screen back button finishes with no dialog to answer.
        other.findViewById(R.id.imBack).performClick();
        assertTrue(other.isFinishing());
    }
}
