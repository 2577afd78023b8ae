/*
 * Covers the home screen: the storage permission flow, the three tabs, and the template row with
 * its create-story dialog. It also covers the My Stories grid with opening and long-press
 * deletion, the settings links and the rate dialog on back. controller grants both storage
 * permissions before setup, while two tests build the activity without them. press clicks an alert
 * button and idles, and createWith types a name into the latest dialog and taps create. Stories
 * are put straight into the store through StoryPhotoModify, before the activity starts or before a
 * resume, so the screen reads them.
 */
package com.bramerel.designlabfoto.activity;

import static com.bramerel.designlabfoto.TestHelper.assertRecycledRowKeepsItsPicture;
import static com.bramerel.designlabfoto.TestHelper.clickItem;
import static com.bramerel.designlabfoto.TestHelper.idleUntil;
import static com.bramerel.designlabfoto.TestHelper.writePicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.StoryPhotoModify;
import com.bramerel.designlabfoto.data.Story_Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import company.librate.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final StoryPhotoModify modify = new StoryPhotoModify(RuntimeEnvironment.getApplication());

    private ActivityController<MainActivity> controller() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity start() {
        return controller().get();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog createWith(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edNameStory)).setText(name);
        dialog.findViewById(R.id.tvCreate).performClick();
        return dialog;
    }

    @Test
    public void startsOnTemplatesTab() {
        // Built without granting permissions, the window still shows and the templates tab is the
        // one shown first.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.getWindow().getDecorView().isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvTemplate).getVisibility());
        assertEquals("Templates", ((TextView) activity.findViewById(R.id.tvTilte)).getText().toString());
    }

    @Test
    public void deniedStorageOffersToAskAgainOrFinish() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At creation the screen asks for write storage, read storage and vibrate in one request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE}, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // All three denied shows an alert; its positive button makes a new request, so the request
        // object changes, and the screen stays open.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, denied);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getLastRequestedPermission() != request);
        assertFalse(activity.isFinishing());

        // Denied again, the negative button finishes the screen.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, denied);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsShowOnePanelAndColourTheirOwnIcon() {
        MainActivity activity = start();
        TextView title = activity.findViewById(R.id.tvTilte);
        int black = activity.getResources().getColor(R.color.black);
        int gray = activity.getResources().getColor(R.color.gray);

        activity.findViewById(R.id.lyStory).performClick();
        assertEquals("My Stories", title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyDetailStory).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvTemplate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyDetailSetting).getVisibility());
        // The active tab's icon gets a black SRC_ATOP filter and its label turns black, while the
        // other labels turn gray.
        assertEquals(new PorterDuffColorFilter(black, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(R.id.imStory)).getColorFilter());
        assertEquals(gray, ((TextView) activity.findViewById(R.id.tvTemplates)).getCurrentTextColor());

        activity.findViewById(R.id.lySetting).performClick();
        assertEquals("Settings", title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyDetailSetting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyDetailStory).getVisibility());
        assertEquals(black, ((TextView) activity.findViewById(R.id.tvSetting)).getCurrentTextColor());
        assertEquals(gray, ((TextView) activity.findViewById(R.id.tvStory)).getCurrentTextColor());

        activity.findViewById(R.id.lyTemplates).performClick();
        assertEquals("Templates", title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvTemplate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyDetailSetting).getVisibility());
        assertEquals(black, ((TextView) activity.findViewById(R.id.tvTemplates)).getCurrentTextColor());
    }

    @Test
    public void templateRowListsEveryBannerAndOpensTheCreateDialog() throws Exception {
        MainActivity activity = start();
        RecyclerView templates = activity.findViewById(R.id.rvTemplate);
        // One template row per file under assets/banner, which holds 13.
        assertEquals(activity.getAssets().list("banner").length, templates.getAdapter().getItemCount());
        assertEquals(13, templates.getAdapter().getItemCount());
        // Rebinding row 0 to another item and back must leave its own banner once late loads
        // settle.
        assertRecycledRowKeepsItsPicture(templates, R.id.imFrame);

        clickItem(templates, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edNameStory));
    }

    @Test
    public void createStoryChecksTheNameThenStoresItAndOpensTheDesigner() {
        modify.addStory(new Story_Photo("Trip", ""));
        MainActivity activity = start();
        clickItem((RecyclerView) activity.findViewById(R.id.rvTemplate), 0);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // An empty name shows a toast and vibrates for 500 ms.
        Dialog dialog = createWith("");
        assertEquals("No name selected", ShadowToast.getTextOfLatestToast());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // A name already in the store is refused with a second toast; neither refusal starts an
        // activity or closes the dialog.
        createWith("Trip");
        assertEquals("Select other name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        // A new name closes the dialog, stores the story and opens the template designer.
        createWith("Party");
        assertFalse(dialog.isShowing());
        assertEquals("Party", modify.getStoryByName("Party").getName());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowTemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Party", intent.getStringExtra("namestory"));
        // The template extra names the tapped template's file, Template 1.png for row 0.
        assertEquals("Template 1.png", intent.getStringExtra("template"));
    }

    @Test
    public void myStoriesShowPlaceholderThenTheStoriesInTwoColumns() throws Exception {
        ActivityController<MainActivity> controller = controller();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.lyStory).performClick();
        View placeholder = activity.findViewById(R.id.lyNull);
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        placeholder.performClick();
        createWith("First");
        // A story created from the placeholder rather than a template starts with an empty
        // template extra.
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("template"));
        File cover = writePicture(new File(activity.getCacheDir(), "Second/Photo000.jpg"), Color.RED);
        modify.addStory(new Story_Photo("Second", cover.getAbsolutePath()));
        // Pause and resume make the screen read the store again, so both stories show.
        controller.pause().resume();

        RecyclerView stories = activity.findViewById(R.id.rvMyStories);
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(2, ((GridLayoutManager) stories.getLayoutManager()).getSpanCount());
        assertEquals(2, stories.getAdapter().getItemCount());
        shadowOf(activity.getMainLooper()).idle();
        View first = stories.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("First", ((TextView) first.findViewById(R.id.tvNameStory)).getText().toString());
        ImageView firstCover = first.findViewById(R.id.imStory);
        ImageView secondCover = stories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imStory);
        idleUntil(() -> firstCover.getDrawable() != null && secondCover.getDrawable() != null);
        // A story with an empty cover shows the defaults drawable.
        assertEquals(R.drawable.defaults, shadowOf(firstCover.getDrawable()).getCreatedFromResId());
        // A story with a cover file shows a drawable not made from a resource, so its resource id
        // is -1.
        assertEquals(-1, shadowOf(secondCover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOnStoryOpensIt() {
        modify.addStory(new Story_Photo("Trip", ""));
        MainActivity activity = start();
        activity.findViewById(R.id.lyStory).performClick();
        // A tap on a story opens its page screen with the story name.
        clickItem((RecyclerView) activity.findViewById(R.id.rvMyStories), 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditStoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Trip", intent.getStringExtra("namestory"));
    }

    /**
     * Holds a finger on the view for a second, then lifts it.
     */
    private void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressDeletesTheStoryAndItsPicturesOnYesOnly() throws Exception {
        modify.addStory(new Story_Photo("Trip", ""));
        MainActivity activity = start();
        File page = writePicture(new File(activity.getCacheDir(), "Trip/Photo000.jpg"), Color.RED);
        activity.findViewById(R.id.lyStory).performClick();
        RecyclerView stories = activity.findViewById(R.id.rvMyStories);
        shadowOf(activity.getMainLooper()).idle();

        // No and the close icon both keep the story; a long press never opens it either.
        for (int button : new int[]{R.id.tvNo, R.id.imClose}) {
            longPress(stories.findViewHolderForAdapterPosition(0).itemView);
            assertNull(shadowOf(activity).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(1, modify.getAllStory().size());
        }
        // Yes removes the row, deletes the story's pictures in its cache folder and brings back
        // the placeholder.
        longPress(stories.findViewHolderForAdapterPosition(0).itemView);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        assertTrue(modify.getAllStory().isEmpty());
        assertFalse(page.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyNull).getVisibility());
    }

    @Test
    public void settingsOpenPolicyShareFeedbackAndRate() {
        MainActivity activity = start();
        activity.findViewById(R.id.lySetting).performClick();

        activity.findViewById(R.id.lyPolicy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy link opens as a view intent on the policy string.
        assertEquals(activity.getString(R.string.policy), policy.getDataString());

        activity.findViewById(R.id.lyShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the store link prefix followed by the package name.
        assertEquals(activity.getString(R.string.link_app_share) + "com.bramerel.designlabfoto",
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.lyFeedback).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // Feedback opens a mailto address built from the feedback account string.
        assertEquals("mailto:" + activity.getString(R.string.acc_email_feedback), feedback.getDataString());

        activity.findViewById(R.id.lyRate).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        assertTrue(rate.isShowing());
        // The rate dialog opened from settings hides its neutral button.
        assertEquals(View.GONE, rate.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void backShowsTheRateDialogUntilRated() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Negative closes the rate dialog and keeps the screen open.
        press(rate, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Positive opens the store page for the package and still keeps the screen.
        press(rate, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.bramerel.designlabfoto"));
        assertFalse(activity.isFinishing());

        // Once rated, back finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh activity also finishes on the first back, so the rated state outlives the
        // activity.
        MainActivity restarted = start();
        restarted.onBackPressed();
        assertTrue(restarted.isFinishing());
    }
}
