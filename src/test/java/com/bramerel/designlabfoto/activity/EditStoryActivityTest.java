/*
 * Exercises the page screen of one story, Our trip. Its pages are red PNGs named Photo000.jpg,
 * Photo001.jpg and so on in its cache folder, and its store row points at the last page as cover.
 * start writes the pages, stores the row and opens the screen by story name, and pageButton finds
 * a button in a page row. The tests cover the list and its placeholder, page deletion, saving one
 * page, the add-page and play screens, the FFmpeg video and an unsupported CPU.
 */
package com.bramerel.designlabfoto.activity;

import static com.bramerel.designlabfoto.TestHelper.clickItem;
import static com.bramerel.designlabfoto.TestHelper.idleUntil;
import static com.bramerel.designlabfoto.TestHelper.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.StoryPhotoModify;
import com.bramerel.designlabfoto.data.Story_Photo;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditStoryActivityTest {
    private final StoryPhotoModify modify = new StoryPhotoModify(RuntimeEnvironment.getApplication());
    /**
     * Cache folder of the story, where its page pictures are written and read.
     */
    private final File story = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Our trip");

    /**
     * The emulated device is an x86 one, whose FFmpeg binary the library can load (see the README).
     * FFmpeg's single instance is made anew for this test's application; its debug check masks the
     * flags of the ApplicationInfo it reads, which Robolectric's package manager shares (a device's
     * hands out copies), so they are put back.
     */
    @Before
    public void x86Device() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The flags are read before getInstance so they can be put back after its debug check
        // changes them.
        int flags = info.flags;
        FFmpeg.getInstance(RuntimeEnvironment.getApplication());
        info.flags = flags;
    }

    /**
     * Names use "Photo00" + i, which matches the three-digit pattern only for up to ten pages (i =
     * 10 would give Photo0010.jpg); with 0 pages the stored cover is an empty string.
     */
    private EditStoryActivity start(int pages) throws Exception {
        for (int i = 0; i < pages; i++) {
            writePicture(new File(story, "Photo00" + i + ".jpg"), Color.RED);
        }
        modify.addStory(new Story_Photo("Our trip", pages > 0 ? new File(story, "Photo00" + (pages - 1) + ".jpg").getAbsolutePath() : ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditStoryActivity.class).putExtra("namestory", "Our trip");
        EditStoryActivity activity = Robolectric.buildActivity(EditStoryActivity.class, intent).setup().get();
        // Runs posted work so the page list is bound before a test reaches into its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idles first because a click may have rebuilt the list; findViewHolderForAdapterPosition
     * gives null for a row that is not laid out.
     */
    private View pageButton(EditStoryActivity activity, int page, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = activity.findViewById(R.id.rvImage);
        return pages.findViewHolderForAdapterPosition(page).itemView.findViewById(button);
    }

    @Test
    public void pagesShowInAListOrThePlaceholder() throws Exception {
        EditStoryActivity activity = start(2);
        assertEquals("Our trip", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvImage)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.lyNull).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSave).getVisibility());
        ImageView first = (ImageView) pageButton(activity, 0, R.id.imShow);
        // Waits until the image loader has filled the first page's picture.
        idleUntil(() -> first.getDrawable() != null);

        // The row and both page files are removed so start(0) creates a fresh row with no pages;
        // the folder itself stays, now empty.
        modify.deleteStory(modify.getStoryByName("Our trip").getId());
        new File(story, "Photo000.jpg").delete();
        new File(story, "Photo001.jpg").delete();
        EditStoryActivity empty = start(0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lyNull).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.tvSave).getVisibility());
    }

    @Test
    public void onlyTheLastPageIsDeletedAndTheCoverFollows() throws Exception {
        EditStoryActivity activity = start(2);
        // Only the last page can be deleted, so delete on page 0 of two leaves its file.
        pageButton(activity, 0, R.id.imDel).performClick();
        assertTrue(new File(story, "Photo000.jpg").exists());

        pageButton(activity, 1, R.id.imDel).performClick();
        assertFalse(new File(story, "Photo001.jpg").exists());
        // Once the last page goes, the cover moves to the page that is now last.
        assertEquals(new File(story, "Photo000.jpg").getAbsolutePath(), modify.getStoryByName("Our trip").getImage());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvImage)).getAdapter().getItemCount());

        pageButton(activity, 0, R.id.imDel).performClick();
        assertFalse(new File(story, "Photo000.jpg").exists());
        // With no page left the cover becomes null, not the empty string the row started with.
        assertNull(modify.getStoryByName("Our trip").getImage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyNull).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvSave).getVisibility());
    }

    @Test
    public void savedPageGoesToTheGalleryFolderOnYesOnly() throws Exception {
        EditStoryActivity activity = start(1);
        File folder = new File(Environment.getExternalStorageDirectory(), "DesignLab");
        // Both no and the close icon dismiss the save dialog without writing anything.
        for (int button : new int[]{R.id.tvNo, R.id.imClose}) {
            pageButton(activity, 0, R.id.imSave).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The DesignLab folder comes into being only when a save really runs.
        assertFalse(folder.exists());

        pageButton(activity, 0, R.id.imSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        File[] saved = folder.listFiles();
        // Exactly one JPEG, since the two earlier answers wrote nothing.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast is the media scanner request, and it carries the saved file's path.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(saved[0].getAbsolutePath(), broadcasts.get(broadcasts.size() - 1).getData().getPath());
    }

    @Test
    public void addPageAndPlayOpenTheirScreensForThisStory() throws Exception {
        EditStoryActivity activity = start(1);
        activity.findViewById(R.id.lyAddMore).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Picking the first template in the sheet opens the template designer with the story name
        // and the first file name under assets/layout, and closes the sheet.
        clickItem((RecyclerView) sheet.findViewById(R.id.rvTemplate), 0);
        Intent design = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowTemplateActivity.class.getName(), design.getComponent().getClassName());
        assertEquals("Our trip", design.getStringExtra("namestory"));
        assertEquals(activity.getAssets().list("layout")[0], design.getStringExtra("template"));
        assertFalse(sheet.isShowing());

        // Play opens the story player with the same story name.
        activity.findViewById(R.id.lyPlayStory).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayStoryActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Our trip", play.getStringExtra("namestory"));
    }

    @Test
    public void storyVideoRunsFFmpegOnThePagesAndAsksTheMediaScanner() throws Exception {
        EditStoryActivity activity = start(2);
        // Both tvPage and the close icon leave the save-choice dialog without making a video.
        for (int button : new int[]{R.id.tvPage, R.id.imClose}) {
            activity.findViewById(R.id.tvSave).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The loaded encoder runs on Android alone; here a script in its place notes its arguments
        // and writes the output file.
        File ffmpeg = new File(activity.getFilesDir(), "ffmpeg");
        // Waits until the encoder file in the files folder exists and is executable. Writing into
        // that existing file then keeps its execute bit.
        idleUntil(ffmpeg::canExecute);
        // The script writes each argument on its own line to <script>.args. Its loop leaves the
        // last argument, the output path, in out, and it echoes into that file.
        Files.write(ffmpeg.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > \"$0.args\"\n"
                + "for a; do out=$a; done\necho video > \"$out\"\n").getBytes());
        // Counting the broadcasts first makes this run's scan request the one at index before.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        activity.findViewById(R.id.tvSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvStory).performClick();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The run ends on the main thread, so waiting for a new broadcast waits for the whole
        // encode.
        idleUntil(() -> broadcasts.size() > before);
        // The latest dialog is the progress dialog, already dismissed when the run finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent scan = broadcasts.get(before);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        String video = scan.getData().getPath();
        // The video is named Video plus digits plus .mp4, in DesignLab on external storage.
        assertTrue(video.matches(Environment.getExternalStorageDirectory() + "/DesignLab/Video\\d+\\.mp4"));
        assertTrue(new File(video).exists());
        List<String> args = Files.readAllLines(new File(ffmpeg + ".args").toPath());
        // The input after -i is the printf-style pattern Photo%03d.jpg in the story folder, which
        // matches Photo000.jpg, Photo001.jpg and so on.
        assertEquals(new File(story, "Photo%03d.jpg").getAbsolutePath(), args.get(args.indexOf("-i") + 1));
        assertEquals(video, args.get(args.size() - 1));
    }

    @Test
    public void unsupportedDeviceClosesTheStory() throws Exception {
        // Set after the @Before step, so the screen starts with a mips CPU and shows an alert
        // whose positive button finishes it.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        EditStoryActivity activity = start(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
