/*
 * Drives the template editor screen under Robolectric: preview, edit mode, picking gallery
 * pictures into template slots, editing a slot's picture, background colour, fonts while a soft
 * keyboard shows, text stickers and saving a page. Each test adds a story named Trip through
 * StoryPhotoModify and starts the activity with "namestory" and "template" extras. edit() then
 * taps imEdit and idles the main looper so the chosen layout sits in lyEdit. pick(), keyboard()
 * and tap() fake a gallery result, a keyboard shrinking the display, and finger taps. Tests act,
 * then idle or idleUntil before asserting.
 */
package com.bramerel.designlabfoto.activity;

import static com.bramerel.designlabfoto.TestHelper.assertRecycledRowKeepsItsPicture;
import static com.bramerel.designlabfoto.TestHelper.clickItem;
import static com.bramerel.designlabfoto.TestHelper.idleUntil;
import static com.bramerel.designlabfoto.TestHelper.inGallery;
import static com.bramerel.designlabfoto.TestHelper.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.StoryPhotoModify;
import com.bramerel.designlabfoto.data.Story_Photo;
import com.skydoves.colorpickerview.ColorPickerView;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShowTemplateActivityTest {
    /**
     * Seeds the Trip story in start() and is read back after saving to check the story's cover
     * path.
     */
    private final StoryPhotoModify modify = new StoryPhotoModify(RuntimeEnvironment.getApplication());

    /**
     * The story record is added before launch so the "namestory" extra names an existing story; an
     * empty template string gives the choose-prompt state checked in the first test.
     */
    private ShowTemplateActivity start(String template) {
        modify.addStory(new Story_Photo("Trip", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class)
                .putExtra("namestory", "Trip").putExtra("template", template);
        return Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup().get();
    }

    /**
     * Idling after the click runs posted work, so the template layout is inflated and measured
     * before the caller looks up its views.
     */
    private ShowTemplateActivity edit(String template) {
        ShowTemplateActivity activity = start(template);
        activity.findViewById(R.id.imEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps the slot and answers the picker with the picture, then waits until the slot shows it.
     */
    private ShadowActivity.IntentForResult pick(Activity activity, int slot, int color) throws Exception {
        activity.findViewById(slot).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        File picture = writePicture(new File(activity.getFilesDir(), "gallery" + slot + ".png"), color);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(inGallery(picture)));
        ImageView view = activity.findViewById(slot);
        // The slot fills only after posted work runs, so this waits for a drawable instead of
        // asserting at once.
        idleUntil(() -> view.getDrawable() != null);
        return request;
    }

    /**
     * Assumes the newest dialog is the sheet that the button opened and returns its template grid.
     */
    private RecyclerView openTemplateSheet(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.findViewById(R.id.rvTemplate);
    }

    @Test
    public void previewShowsTheBannerOrTheChoosePrompt() throws Exception {
        // With a template given, the banner shows and the prompt hides. The sheet opened from
        // tvAdd lists 13 templates, and tvBack finishes the activity.
        ShowTemplateActivity activity = start("Template 3.png");
        ImageView banner = activity.findViewById(R.id.imShow);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvChoose).getVisibility());
        idleUntil(() -> banner.getDrawable() != null);
        assertEquals(13, openTemplateSheet(activity, R.id.tvAdd).getAdapter().getItemCount());
        activity.findViewById(R.id.tvBack).performClick();
        assertTrue(activity.isFinishing());

        // An empty template name flips the preview: the choose prompt shows and the banner hides.
        ShowTemplateActivity empty = start("");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvChoose).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.imShow).getVisibility());
    }

    @Test
    public void editInflatesTheCurrentTemplate() {
        // Edit mode hides the back bar and preview and shows the menu and the inflated template; a
        // height above zero proves the layout was measured, not just added.
        ShowTemplateActivity activity = edit("Template 11.png");
        View lyEdit = activity.findViewById(R.id.lyEdit);
        assertEquals(View.VISIBLE, lyEdit.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyMenu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyBack).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imShow).getVisibility());
        assertNotNull(lyEdit.findViewById(R.id.template11));
        assertNotNull(lyEdit.findViewById(R.id.imLay11_4));
        assertTrue(lyEdit.findViewById(R.id.template11).getHeight() > 0);
    }

    @Test
    public void templateSheetSwitchesTheTemplate() throws Exception {
        // The grid has two columns, and the recycled-row check guards against a reused row showing
        // another row's thumbnail.
        ShowTemplateActivity activity = edit("Template 1.png");
        RecyclerView thumbs = openTemplateSheet(activity, R.id.lyTemplate);
        assertEquals(2, ((GridLayoutManager) thumbs.getLayoutManager()).getSpanCount());
        assertRecycledRowKeepsItsPicture(thumbs, R.id.imTemplates);
        // The expected view id comes from the fifth asset in the layout folder with every
        // non-digit stripped, so "Template 12.png" would give "template12". It is looked up by
        // name at run time because the asset order decides which template is fifth.
        String chosen = activity.getAssets().list("layout")[4];
        String id = "template" + chosen.replaceAll("\\D", "");

        clickItem(thumbs, 4);
        View lyEdit = activity.findViewById(R.id.lyEdit);
        assertNotNull(lyEdit.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())));
        // The old template must be removed rather than kept beside the new one, and choosing a
        // template closes the sheet.
        assertNull(lyEdit.findViewById(R.id.template1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickedPictureFillsItsSlotAndOnlyFilledSlotsGetEditButtons() throws Exception {
        ShowTemplateActivity activity = edit("Template 3.png");
        // Only imLay3_2 is filled, and the test expects request code 32 for it; imLay3_1 stays
        // empty.
        ShadowActivity.IntentForResult request = pick(activity, R.id.imLay3_2, Color.GREEN);
        assertEquals(32, request.requestCode);
        assertNull(((ImageView) activity.findViewById(R.id.imLay3_1)).getDrawable());

        // In image-edit mode the filled slot gets a visible edit button and is disabled, while the
        // empty slot keeps no button and stays enabled.
        activity.findViewById(R.id.lyEditImage).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imEdit32).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imEdit31).getVisibility());
        assertFalse(activity.findViewById(R.id.imLay3_2).isEnabled());
        assertTrue(activity.findViewById(R.id.imLay3_1).isEnabled());
    }

    @Test
    public void slotEditedTwiceReachesTheEditorWithTheEditedFile() throws Exception {
        ShowTemplateActivity activity = edit("Template 1.png");
        View editMode = activity.findViewById(R.id.lyEditImage);
        // With no picture picked yet, edit mode only shows a toast and no edit button appears.
        editMode.performClick();
        assertEquals("Choose image to edit", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.imEdit1).getVisibility());

        pick(activity, R.id.imLay1, Color.RED);
        editMode.performClick();
        activity.findViewById(R.id.imEdit1).performClick();
        ShadowActivity.IntentForResult first = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), first.intent.getComponent().getClassName());
        // The first edit hands EditImageActivity the picked picture as a content URI in the
        // "customimage" extra.
        assertEquals("content", Uri.parse(first.intent.getStringExtra("customimage")).getScheme());
        // The editor's result is faked: a blue file under cacheDir/customimage is returned by
        // absolute path in "result", and the slot's top-left pixel must turn blue.
        File edited = writePicture(new File(activity.getCacheDir(), "customimage/1700000000000"), Color.BLUE);
        shadowOf(activity).receiveResult(first.intent, Activity.RESULT_OK, new Intent().putExtra("result", edited.getAbsolutePath()));
        ImageView slot = activity.findViewById(R.id.imLay1);
        assertEquals(Color.BLUE, ((BitmapDrawable) slot.getDrawable()).getBitmap().getPixel(0, 0));

        // A second edit must pass the edited file's path rather than the original URI, and a real
        // EditImageActivity built from that intent must load it into imMain.
        activity.findViewById(R.id.imEdit1).performClick();
        Intent second = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(edited.getAbsolutePath(), second.getStringExtra("customimage"));
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, second).setup().get();
        ImageView shown = editor.findViewById(R.id.imMain);
        idleUntil(() -> shown.getDrawable() != null);

        // Tapping lyEditImage again leaves edit mode: the edit button hides and the slot is
        // enabled again.
        editMode.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.imEdit1).getVisibility());
        assertTrue(slot.isEnabled());
    }

    @Test
    public void colourOkColoursThePageAndWhitensItsText() {
        ShowTemplateActivity activity = edit("Template 2.png");
        activity.findViewById(R.id.lyColor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the colour picker lay out, so its width and height are known before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerView picker = dialog.findViewById(R.id.colorPickerView);
        // A tap at 80% of the width and half the height must pick a non-white colour. The label
        // shows it as eight hex digits, ARGB, so Color.GREEN would read "#FF00FF00".
        tap(picker, picker.getWidth() * 0.8f, picker.getHeight() / 2f, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        int picked = picker.getColor();
        assertTrue(picked != Color.WHITE);
        assertEquals(String.format("#%08X", picked), ((TextView) dialog.findViewById(R.id.flag_color_code)).getText().toString());
        View window = dialog.getWindow().getDecorView();
        // Draws the dialog window once into an off-screen bitmap, so its views run their draw code
        // before OK is tapped.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        dialog.findViewById(R.id.tvOk).performClick();

        assertFalse(dialog.isShowing());
        // OK must close the dialog, set the picked colour as template2's background and turn both
        // text fields white.
        assertEquals(picked, ((ColorDrawable) activity.findViewById(R.id.template2).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.edTitleLay2)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.edContentLay2)).getCurrentTextColor());
    }

    /**
     * Shrinks the window's visible frame as a soft keyboard of that height does.
     */
    private void keyboard(Activity activity, int height) {
        // The root view spans the full window. Setting the display height to that minus the given
        // height shortens the visible frame by that much, and the dispatched global layout makes
        // layout listeners react now. A height of 0 restores the full frame.
        View root = activity.findViewById(R.id.lyMenu).getRootView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void keyboardShowsTheFontsAndAFontRestylesTheFieldTypedLast() {
        ShowTemplateActivity activity = edit("Template 2.png");
        View menu = activity.findViewById(R.id.lyMenu);
        View fonts = activity.findViewById(R.id.lyKeyboard);
        EditText title = activity.findViewById(R.id.edTitleLay2);
        EditText content = activity.findViewById(R.id.edContentLay2);
        // A 1000 px keyboard must swap the menu for the font strip.
        keyboard(activity, 1000);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());

        Typeface titleFont = title.getTypeface();
        Typeface contentFont = content.getTypeface();
        // Typing marks a field as the last one typed. Font 1 must restyle only the title; after
        // typing in content, font 2 must restyle only content. Reference comparison of Typeface
        // objects tells the fonts apart.
        title.setText("SUMMER");
        clickItem((RecyclerView) activity.findViewById(R.id.rvFont), 1);
        assertTrue(title.getTypeface() != titleFont);
        assertTrue(content.getTypeface() == contentFont);
        titleFont = title.getTypeface();
        content.setText("At the sea");
        clickItem((RecyclerView) activity.findViewById(R.id.rvFont), 2);
        assertTrue(content.getTypeface() != contentFont);
        assertTrue(title.getTypeface() == titleFont);

        // With the keyboard gone, the menu returns and the font strip hides.
        keyboard(activity, 0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, fonts.getVisibility());
    }

    /**
     * Sends a down and an up at the same point, 50 ms apart, with time as the down time; two calls
     * 150 ms apart make a double tap.
     */
    private void tap(View view, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void textStickerIsAddedAndADoubleTapChangesItsText() {
        ShowTemplateActivity activity = edit("Template 4.png");
        // lyText adds a sticker with default text and makes it the current sticker.
        activity.findViewById(R.id.lyText).performClick();
        StickerView stickers = activity.findViewById(R.id.imStick);
        TextSticker sticker = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Beautiful day", sticker.getText());

        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        // Two taps on the centre 150 ms apart open the text dialog, prefilled with the sticker's
        // text.
        tap(stickers, x, y, 1000);
        tap(stickers, x, y, 1150);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.edText);
        assertEquals("Beautiful day", text.getText().toString());
        text.setText("Sunny day");
        // The font strip behind the dialog takes taps while the keyboard is up.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);
        // With the dialog up, the keyboard still brings up the font strip, and font 1 picked there
        // restyles the sticker when tvYes is tapped.
        keyboard(activity, 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyKeyboard).getVisibility());
        clickItem((RecyclerView) activity.findViewById(R.id.rvFont), 1);
        dialog.findViewById(R.id.tvYes).performClick();
        assertEquals("Sunny day", ((TextSticker) stickers.getCurrentSticker()).getText());
        assertFalse(dialog.isShowing());
        // The edited sticker's width must match a fresh sticker in Banaue-Regular and differ from
        // one in blackjack, so its width shows which font was applied.
        int width = stickers.getCurrentSticker().getWidth();
        assertEquals(width(activity, "fonts/Banaue-Regular.otf"), width);
        assertTrue(width(activity, "fonts/blackjack.otf") != width);

        // A second sticker, dragged off the first: a double tap on the first shows the first's text.
        activity.findViewById(R.id.lyText).performClick();
        // Drags the new sticker 200 px down from the centre, so only the first sticker stays under
        // the tap point.
        stickers.dispatchTouchEvent(MotionEvent.obtain(2000, 2000, MotionEvent.ACTION_DOWN, x, y, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(2000, 2050, MotionEvent.ACTION_MOVE, x, y + 200, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(2000, 2100, MotionEvent.ACTION_UP, x, y + 200, 0));
        tap(stickers, x, y, 3000);
        tap(stickers, x, y, 3150);
        assertEquals("Sunny day", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edText)).getText().toString());
    }

    /**
     * Measures a fresh sticker reading "Sunny day" in the given asset font, to compare with the
     * edited sticker.
     */
    private int width(Activity activity, String font) {
        TextSticker sticker = new TextSticker(activity).setText("Sunny day");
        sticker.setTypeface(Typeface.createFromAsset(activity.getAssets(), font));
        return sticker.getWidth();
    }

    @Test
    public void savingWritesTheNextPageAndMakesItTheStoryCover() throws Exception {
        // Photo000 already exists in the story folder, so a save must write the next number,
        // Photo001.
        ShowTemplateActivity activity = edit("Template 5.png");
        File story = new File(activity.getCacheDir(), "Trip");
        writePicture(new File(story, "Photo000.jpg"), Color.GRAY);
        pick(activity, R.id.imLay5, Color.RED);
        activity.findViewById(R.id.lyText).performClick();
        activity.findViewById(R.id.lyEditImage).performClick();
        // Both tvNo and imClose must close the save dialog without writing a page.
        for (int button : new int[]{R.id.tvNo, R.id.imClose}) {
            activity.findViewById(R.id.lyDone).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertFalse(new File(story, "Photo001.jpg").exists());

        // tvYes writes a non-empty Photo001, stores its path as the story image and leaves edit
        // mode: the edit button and title cursor hide, the back bar and preview return, and the
        // preview loads a picture.
        activity.findViewById(R.id.lyDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        File page = new File(story, "Photo001.jpg");
        assertTrue(page.length() > 0);
        assertEquals(page.getAbsolutePath(), modify.getStoryByName("Trip").getImage());
        assertEquals(View.GONE, activity.findViewById(R.id.imEdit5).getVisibility());
        assertFalse(((EditText) activity.findViewById(R.id.edTitleLay5)).isCursorVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.lyEdit).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyBack).getVisibility());
        ImageView preview = activity.findViewById(R.id.imShow);
        assertEquals(View.VISIBLE, preview.getVisibility());
        idleUntil(() -> preview.getDrawable() != null);
    }
}
