/*
 * Lets the user turn one of thirteen asset-based page templates into a picture for a named story.
 * It first previews the chosen template's banner, then inflates the matching layout into an edit
 * area where photo slots, caption fields, text stickers and a background color can be set, and
 * finally snapshots that area to a numbered JPEG in the story's cache folder. Almost every action
 * switches on the template file name held in template, so the per-template view fields are usable
 * only after checkLayout has inflated that same template. Photo slots record their source in
 * listChoose and receive images through onActivityResult, keyed by request codes that encode the
 * template and the slot. Caption fields and the sticker text dialog attach listeners to the font
 * strip's adapter as their text changes, and a global layout listener swaps the bottom menu for a
 * keyboard bar while the soft keyboard is open.
 */
package com.bramerel.designlabfoto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.bramerel.designlabfoto.CustomFlag;
import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.StoryPhotoModify;
import com.bramerel.designlabfoto.adapter.FontTextAdapter;
import com.bramerel.designlabfoto.adapter.ThumbTemplateAdapter;
import com.bramerel.designlabfoto.common.Contains_Photo;
import com.bramerel.designlabfoto.data.Font_Photo;
import com.bramerel.designlabfoto.data.Story_Photo;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.sliders.AlphaSlideBar;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as both the preview screen and the editor. lyBack and imShow make up the preview, and
 * lyMenu and lyEdit make up the editor. Handlers move between the two only by changing visibility.
 * The image picker and EditImageActivity are the only other screens started, and their results
 * return through onActivityResult.
 */
public class ShowTemplateActivity extends AppCompatActivity {
    /**
     * dialog is the save confirmation and dialogColor is the color picker. Each is rebuilt every
     * time it opens, and the click handlers dismiss whichever instance the field holds at that
     * moment.
     */
    private Dialog dialog, dialogColor;
    /**
     * Text field of the sticker text dialog. The Yes handler reads it, and the font strip can
     * restyle it after its text has changed.
     */
    private EditText edText;
    /**
     * Horizontal font list. updateRvFont gives it its layout manager and adapter.
     */
    private RecyclerView rvFont;
    /**
     * Host for the inflated template. checkLayout empties it before each inflate, so only one
     * template's views are ever attached at a time.
     */
    private RelativeLayout lyEdit;
    /**
     * Bottom-menu buttons. initView routes all of them to lsClick, which tells them apart by view
     * id.
     */
    private RelativeLayout lyColor, lyTemplate, lyText, lyDone, lyEditImage;
    /**
     * Button on the preview screen that opens the editor for the current template. lsClick hides
     * it on entry, and the save path leaves it hidden.
     */
    private ImageView imEdit;
    /**
     * Bottom editing menu. It is shown when the editor opens, and the keyboard listener swaps it
     * with lyKeyboard.
     */
    private LinearLayout lyMenu;
    /**
     * Bar shown in place of lyMenu while the keyboard listener judges the soft keyboard to be
     * open.
     */
    private LinearLayout lyKeyboard;
    /**
     * Preview bar holding tvBack and tvAdd. It is hidden while editing and shown again after a
     * save.
     */
    private RelativeLayout lyBack;
    /**
     * Adapter of rvFont. Caption watchers and the sticker dialog register their font item
     * listeners on this one instance.
     */
    private FontTextAdapter fontTextAdapter;
    private ArrayList<Font_Photo> listFont = new ArrayList<>();
    /**
     * Preview image. It first shows the template banner from assets, and after a save it shows the
     * newest story picture.
     */
    private ImageView imShow;
    /**
     * Prompt shown in place of imShow when onCreate receives an empty template name.
     */
    private TextView tvChoose;
    private ColorPickerView colorPickerView;
    /**
     * Source of each photo slot of the current template, indexed by slot: 0 for the first slot, up
     * to 3 for template 11. An empty string marks an empty slot. A picker result stores the
     * content Uri string, and an edit result stores the file path EditImageActivity returns.
     * lyEditImage offers editing only for non-empty entries, and saveImage deletes any entry whose
     * text contains "cache".
     */
    private String[] listChoose = {"", "", "", ""};
    /**
     * Template chooser. The item listener dismisses the instance held here before it inflates the
     * picked template.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * A single edit-mode flag shared by every template. It is toggled by the edit-image menu
     * button and reset when a template is inflated.
     */
    private boolean isEdit = false;
    /**
     * Story name read from the intent. It is the key for looking up mStory and the name of the
     * cache subfolder that receives saved pictures.
     */
    private String nameStory = "";
    /**
     * Sticker text dialog. lsText and the Yes handler dismiss the instance held here.
     */
    private Dialog dialogText;
    /**
     * Asset file name of the current template, for example "Template 3.png". Every per-template
     * switch compares against these exact names. Any other value matches no case, so nothing is
     * inflated, recolored, stickered or saved for it.
     */
    private String template;
    /**
     * tvAdd opens the template chooser and tvBack closes the activity. Both sit on the preview
     * bar.
     */
    private TextView tvAdd, tvBack;
    /**
     * Latest hex code reported by the color picker. The OK handler prepends "#" before parsing it.
     */
    private String colorStr;
    /**
     * Background color as an ARGB int. onCreate sets it to R.color.black, and each OK in the
     * picker replaces it.
     */
    private int color;
    /**
     * Set to true when a color is confirmed. The OK handler reads it straight afterwards to choose
     * the caption text color.
     */
    private boolean isColor;
    private boolean FLAG_PALETTE = false;
    private boolean FLAG_SELECTOR = false;
    /**
     * Number of pixels of the root view that lie outside the visible window frame. The keyboard
     * listener recomputes it on every layout pass.
     */
    private int heightDiff;
    /**
     * Story record loaded by name in onCreate. saveImage sets its image to the newest picture and
     * writes it back through storyModify.
     */
    private Story_Photo mStory;
    /**
     * Data access object for stories. It is used for the lookup in onCreate and the update in
     * saveImage.
     */
    private StoryPhotoModify storyModify;
    /**
     * Activity inflater that checkLayout uses to attach template layouts to lyEdit.
     */
    private LayoutInflater layoutInflater;
    /**
     * Results of inflate(layout, lyEdit). With a non-null root, LayoutInflater attaches the layout
     * to that root and returns the root itself, so each of these holds lyEdit. Lookups through
     * them search the whole edit area, and saveImage captures the whole area.
     */
    private View template1, template2, template3, template4, template5, template6,
            template7, template8, template9, template10, template11, template12, template13;
    /**
     * Root container of each template, found by ids template1 to template13. The color picker's OK
     * handler sets its background.
     */
    private LinearLayout lyMain1, lyMain2, lyMain3, lyMain4, lyMain5, lyMain6,
            lyMain7, lyMain8, lyMain9, lyMain10, lyMain11, lyMain12, lyMain13;
    /**
     * Zoomable photo slots. The number after the underscore is the slot number, which is the
     * listChoose index plus one. Tapping an enabled slot opens the image picker.
     */
    private PhotoView imLay13, photoView;
    private PhotoView imLay1, imLay2, imLay3_1, imLay3_2, imLay4_1, imLay4_2, imLay5;
    private PhotoView imLay6_1, imLay6_2, imLay7, imLay8_1, imLay8_2, imLay9;
    private PhotoView imLay10_1, imLay10_2, imLay11_1, imLay11_2, imLay11_3, imLay11_4;
    private PhotoView imLay12_1, imLay12_2;
    /**
     * Per-slot buttons that open EditImageActivity. lyEditImage shows them only for filled slots,
     * and lsSave hides them again just before a snapshot.
     */
    private ImageView imEdit1, imEdit2, imEdit3_1, imEdit3_2, imEdit4_1, imEdit4_2, imEdit5;
    private ImageView imEdit6_1, imEdit6_2, imEdit7, imEdit8_1, imEdit8_2, imEdit9,
            imEdit10_1, imEdit10_2, imEdit11_1, imEdit11_2, imEdit11_3, imEdit11_4,
            imEdit12_1, imEdit12_2, imEdit13;
    /**
     * Title and caption fields of the templates that have text. checkLayout gives each title an
     * AllCaps filter and, for most templates, an asset font.
     */
    private EditText edContentLay2, edContentLay5, edContentLay7, edContentLay9, edContentLay10, edContentLay12, edContentLay13;
    private EditText edTitleLay2, edTitleLay5, edTitleLay7, edTitleLay9, edTitleLay10, edTitleLay12, edTitleLay13;
    /**
     * StickerView of each template, all found by the shared id imStick. Each stays null until its
     * template has been inflated, which saveSticker checks before locking.
     */
    private StickerView sticker1, sticker2, sticker3, sticker4, sticker5, sticker6, sticker7,
            sticker8, sticker9, sticker10, sticker11, sticker12, sticker13;

    /**
     * Shared handler for the preview bar and the bottom menu. The template-specific branches
     * switch a second time on template to reach the current template's views.
     */
    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch is by view id, so a view with this listener whose id has no case is
            // ignored.
            switch (v.getId()) {
                case R.id.imEdit:
                    // Switches from the preview to the editor. The preview bar, the edit button
                    // and the banner are hidden, and the menu and the edit area are shown.
                    lyBack.setVisibility(View.GONE);
                    imEdit.setVisibility(View.GONE);
                    lyMenu.setVisibility(View.VISIBLE);
                    imShow.setVisibility(View.GONE);
                    lyEdit.setVisibility(View.VISIBLE);
                    // Emptying lyEdit here also clears it when template matches none of
                    // checkLayout's cases, because only the matched cases clear it themselves.
                    lyEdit.removeAllViews();
                    // checkLayout also resets listChoose and isEdit, so opening the editor always
                    // starts with empty slots and edit mode off.
                    checkLayout(template);
                    break;
                // Closes the activity immediately, with no save prompt and without deleting any
                // slot files.
                case R.id.tvBack:
                    finish();
                    break;
                case R.id.tvAdd:
                    // Opens the chooser from the preview bar. Picking a template inflates it into
                    // lyEdit whether or not lyEdit is visible at that moment.
                    showDialogTemplate();
                    break;
                case R.id.lyColor:
                    // The OK handler writes to the lyMain field of the current template, so a
                    // color takes effect only after checkLayout has bound that template.
                    showDialogColor();
                    break;
                case R.id.lyTemplate:
                    // Picking a template here re-inflates lyEdit, so the page being edited loses
                    // its photos, captions and stickers.
                    showDialogTemplate();
                    break;
                case R.id.lyText:
                    // Adds a "Beautiful day" sticker in black with the blackjack font to the
                    // current template's sticker view. The size argument 0 keeps TextSticker's own
                    // text size, because addSticker applies a size only when it is above zero.
                    switch (template) {
                        case "Template 1.png":
                            addSticker(sticker1, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 2.png":
                            addSticker(sticker2, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 3.png":
                            addSticker(sticker3, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 4.png":
                            addSticker(sticker4, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 5.png":
                            addSticker(sticker5, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 6.png":
                            addSticker(sticker6, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 7.png":
                            addSticker(sticker7, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 8.png":
                            addSticker(sticker8, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 9.png":
                            addSticker(sticker9, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 10.png":
                            addSticker(sticker10, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 11.png":
                            addSticker(sticker11, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 12.png":
                            addSticker(sticker12, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                        case "Template 13.png":
                            addSticker(sticker13, "Beautiful day", "fonts/blackjack.otf", "#000000", 0);
                            break;
                    }
                    break;
                case R.id.lyDone:
                    // false makes the dialog's No button only dismiss it. This is the one call of
                    // showDialogSave in the class.
                    showDialogSave(false);
                    break;
                case R.id.lyEditImage:
                    // Toggles edit mode for the current template. Leaving edit mode re-enables
                    // every slot and hides every edit button. Entering it disables and marks only
                    // the slots whose listChoose entry is filled. A disabled view ignores taps, so
                    // a filled slot stops opening the picker while its edit button is offered.
                    switch (template) {
                        case "Template 1.png":
                            if (isEdit) {
                                // Leaving edit mode re-enables the slot, so a tap opens the picker
                                // again.
                                isEdit = false;
                                imLay1.setEnabled(true);
                                imEdit1.setVisibility(View.GONE);
                            } else {
                                // A single-slot template needs listChoose[0]. If it is empty,
                                // isEdit stays false and only the toast appears.
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay1.setEnabled(false);
                                    imEdit1.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 2.png":
                            if (isEdit) {
                                isEdit = false;
                                imEdit2.setVisibility(View.GONE);
                                imLay2.setEnabled(true);
                            } else {
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay2.setEnabled(false);
                                    imEdit2.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 3.png":
                            // For two-slot templates, leaving edit mode re-enables both slots and
                            // hides both buttons, whichever of them were filled.
                            if (isEdit) {
                                isEdit = false;
                                imLay3_1.setEnabled(true);
                                imLay3_2.setEnabled(true);
                                imEdit3_1.setVisibility(View.GONE);
                                imEdit3_2.setVisibility(View.GONE);
                            } else {
                                // filled counts the slots that already hold an image. Only filled
                                // slots get an edit button, and the toast appears only when none of
                                // them is filled.
                                int filled = 0;
                                if (listChoose[0].length() > 0) {
                                    imLay3_1.setEnabled(false);
                                    isEdit = true;
                                    imEdit3_1.setVisibility(View.VISIBLE);
                                    filled++;
                                }
                                if (listChoose[1].length() > 0) {
                                    imLay3_2.setEnabled(false);
                                    isEdit = true;
                                    imEdit3_2.setVisibility(View.VISIBLE);
                                    filled++;
                                }
                                if (filled == 0) {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 4.png":
                            if (isEdit) {
                                isEdit = false;
                                imLay4_1.setEnabled(true);
                                imLay4_2.setEnabled(true);
                                imEdit4_1.setVisibility(View.GONE);
                                imEdit4_2.setVisibility(View.GONE);
                            } else {
                                // Example: with only the second slot picked, filled ends at 1.
                                // Slot 2 is disabled and gets its edit button, slot 1 stays
                                // enabled for picking, and no toast is shown.
                                int filled = 0;
                                if (listChoose[0].length() > 0) {
                                    imLay4_1.setEnabled(false);
                                    isEdit = true;
                                    imEdit4_1.setVisibility(View.VISIBLE);
                                    filled++;
                                }
                                if (listChoose[1].length() > 0) {
                                    isEdit = true;
                                    imLay4_2.setEnabled(false);
                                    imEdit4_2.setVisibility(View.VISIBLE);
                                    filled++;
                                }
                                if (filled == 0) {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 5.png":
                            if (isEdit) {
                                isEdit = false;
                                imLay5.setEnabled(true);
                                imEdit5.setVisibility(View.GONE);
                            } else {
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay5.setEnabled(false);
                                    imEdit5.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 6.png":
                            if (isEdit) {
                                isEdit = false;
                                imLay6_1.setEnabled(true);
                                imLay6_2.setEnabled(true);
                                imEdit6_1.setVisibility(View.GONE);
                                imEdit6_2.setVisibility(View.GONE);
                            } else {
                                int filled = 0;
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay6_1.setEnabled(false);
                                    imEdit6_1.setVisibility(View.VISIBLE);
                                    filled++;
                                }
                                if (listChoose[1].length() > 0) {
                                    isEdit = true;
                                    filled++;
                                    imLay6_2.setEnabled(false);
                                    imEdit6_2.setVisibility(View.VISIBLE);
                                }
                                if (filled == 0) {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 7.png":
                            if (isEdit) {
                                isEdit = false;
                                imLay7.setEnabled(true);
                                imEdit7.setVisibility(View.GONE);
                            } else {
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay7.setEnabled(false);
                                    imEdit7.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 8.png":
                            if (isEdit) {
                                isEdit = false;
                                imLay8_1.setEnabled(true);
                                imLay8_2.setEnabled(true);
                                imEdit8_1.setVisibility(View.GONE);
                                imEdit8_2.setVisibility(View.GONE);
                            } else {
                                int filled = 0;
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay8_1.setEnabled(false);
                                    imEdit8_1.setVisibility(View.VISIBLE);
                                    filled++;
                                }
                                if (listChoose[1].length() > 0) {
                                    isEdit = true;
                                    imLay8_2.setEnabled(false);
                                    filled++;
                                    imEdit8_2.setVisibility(View.VISIBLE);
                                }
                                if (filled == 0) {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 9.png":
                            if (isEdit) {
                                isEdit = false;
                                imLay9.setEnabled(true);
                                imEdit9.setVisibility(View.GONE);
                            } else {
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay9.setEnabled(false);
                                    imEdit9.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 10.png":
                            if (isEdit) {
                                isEdit = false;
                                imLay10_1.setEnabled(true);
                                imLay10_2.setEnabled(true);
                                imEdit10_1.setVisibility(View.GONE);
                                imEdit10_2.setVisibility(View.GONE);
                            } else {
                                int filled = 0;
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay10_1.setEnabled(false);
                                    filled++;
                                    imEdit10_1.setVisibility(View.VISIBLE);
                                }
                                if (listChoose[1].length() > 0) {
                                    imLay10_2.setEnabled(false);
                                    isEdit = true;
                                    filled++;
                                    imEdit10_2.setVisibility(View.VISIBLE);
                                }
                                if (filled == 0) {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 11.png":
                            // All four slots are reset on leaving, regardless of which ones
                            // entered edit mode.
                            if (isEdit) {
                                isEdit = false;
                                imLay11_1.setEnabled(true);
                                imLay11_2.setEnabled(true);
                                imLay11_3.setEnabled(true);
                                imLay11_4.setEnabled(true);
                                imEdit11_1.setVisibility(View.GONE);
                                imEdit11_2.setVisibility(View.GONE);
                                imEdit11_3.setVisibility(View.GONE);
                                imEdit11_4.setVisibility(View.GONE);
                            } else {
                                // Any mix of the four slots can be filled. For example, with slots
                                // 1 and 4 filled, filled becomes 2, those two get buttons, and
                                // slots 2 and 3 still open the picker. The next tap on lyEditImage
                                // leaves edit mode for all four.
                                int filled = 0;
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    filled++;
                                    imLay11_1.setEnabled(false);
                                    imEdit11_1.setVisibility(View.VISIBLE);

                                }
                                if (listChoose[1].length() > 0) {
                                    isEdit = true;
                                    filled++;
                                    imLay11_2.setEnabled(false);
                                    imEdit11_2.setVisibility(View.VISIBLE);
                                }
                                if (listChoose[2].length() > 0) {
                                    isEdit = true;
                                    filled++;
                                    imLay11_3.setEnabled(false);
                                    imEdit11_3.setVisibility(View.VISIBLE);
                                }
                                if (listChoose[3].length() > 0) {
                                    isEdit = true;
                                    filled++;
                                    imLay11_4.setEnabled(false);
                                    imEdit11_4.setVisibility(View.VISIBLE);
                                }
                                if (filled == 0) {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;

                        case "Template 12.png":
                            if (isEdit) {
                                isEdit = false;
                                imLay12_1.setEnabled(true);
                                imLay12_2.setEnabled(true);
                                imEdit12_1.setVisibility(View.GONE);
                                imEdit12_2.setVisibility(View.GONE);
                            } else {
                                int filled = 0;
                                if (listChoose[0].length() > 0) {
                                    imLay12_1.setEnabled(false);
                                    isEdit = true;
                                    filled++;
                                    imEdit12_1.setVisibility(View.VISIBLE);
                                }
                                if (listChoose[1].length() > 0) {
                                    filled++;
                                    imLay12_2.setEnabled(false);
                                    isEdit = true;
                                    imEdit12_2.setVisibility(View.VISIBLE);
                                }
                                if (filled == 0) {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "Template 13.png":
                            // Template 13 follows the same single-slot rule as templates 1, 2, 5,
                            // 7 and 9.
                            if (isEdit) {
                                isEdit = false;
                                imLay13.setEnabled(true);
                                imEdit13.setVisibility(View.GONE);
                            } else {
                                if (listChoose[0].length() > 0) {
                                    isEdit = true;
                                    imLay13.setEnabled(false);
                                    imEdit13.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(ShowTemplateActivity.this, "Choose image to edit", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                    }

                    break;
            }
        }
    };

    /**
     * Cancel paths of the sticker text dialog. Both only dismiss it, so the sticker keeps its text
     * and font.
     */
    private View.OnClickListener lsText = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvNo:
                    dialogText.dismiss();
                    break;
                case R.id.imClose:
                    dialogText.dismiss();
                    break;

            }
        }
    };

    /**
     * Click routing for template 3's two slots. Pick codes are the template number followed by the
     * slot number (31, 32). Edit codes put "10" in front of the pick code (1031, 1032).
     * onActivityResult maps each code back to the same slot and listChoose index.
     */
    private View.OnClickListener lsLay3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The edit screen receives the slot's current source under "customimage". This is
                // a Uri string after a pick, or a file path after an earlier edit.
                case R.id.imEdit31: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[0]);
                    startActivityForResult(intent, 1031);
                    break;
                }
                case R.id.imEdit32: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[1]);
                    startActivityForResult(intent, 1032);
                    break;
                }
                case R.id.imLay3_1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 31);
                    break;
                }
                case R.id.imLay3_2: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 32);
                    break;
                }
            }
        }
    };

    /**
     * Same routing for template 4: picks use 41 and 42, edits use 1041 and 1042.
     */
    private View.OnClickListener lsLay4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imEdit41: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[0]);
                    startActivityForResult(intent, 1041);
                    break;
                }
                case R.id.imEdit42: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[1]);
                    startActivityForResult(intent, 1042);
                    break;
                }
                case R.id.imLay4_1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 41);
                    break;
                }
                case R.id.imLay4_2: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 42);
                    break;
                }
            }
        }
    };

    /**
     * Same routing for template 6: picks use 61 and 62, edits use 1061 and 1062.
     */
    private View.OnClickListener lsLay6 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imEdit61: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[0]);
                    startActivityForResult(intent, 1061);
                    break;
                }
                case R.id.imEdit62: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[1]);
                    startActivityForResult(intent, 1062);
                    break;
                }
                case R.id.imLay6_1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 61);
                    break;
                }
                case R.id.imLay6_2: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 62);
                    break;
                }
            }
        }
    };

    /**
     * Same routing for template 8: picks use 81 and 82, edits use 1081 and 1082.
     */
    private View.OnClickListener lsLay8 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imEdit81: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[0]);
                    startActivityForResult(intent, 1081);
                    break;
                }
                case R.id.imEdit82: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[1]);
                    startActivityForResult(intent, 1082);
                    break;
                }
                case R.id.imLay8_1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 81);
                    break;
                }
                case R.id.imLay8_2: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 82);
                    break;
                }
            }
        }
    };

    /**
     * Template 10 follows the same rule with a two-digit template number. Picks use 101 and 102,
     * and the "10" prefix makes the edits 10101 and 10102.
     */
    private View.OnClickListener lsLay10 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imEdit101: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[0]);
                    startActivityForResult(intent, 10101);
                    break;
                }
                case R.id.imEdit102: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[1]);
                    startActivityForResult(intent, 10102);
                    break;
                }
                case R.id.imLay10_1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 101);
                    break;
                }
                case R.id.imLay10_2: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 102);
                    break;
                }
            }
        }
    };

    /**
     * Template 11 has four slots. Picks use 111 to 114, edits use 10111 to 10114, and listChoose
     * indexes run from 0 to 3.
     */
    private View.OnClickListener lsLay11 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // These are the only edit buttons that read listChoose[2] and listChoose[3].
                case R.id.imEdit111: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[0]);
                    startActivityForResult(intent, 10111);
                    break;
                }
                case R.id.imEdit112: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[1]);
                    startActivityForResult(intent, 10112);
                    break;
                }
                case R.id.imEdit113: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[2]);
                    startActivityForResult(intent, 10113);
                    break;
                }
                case R.id.imEdit114: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[3]);
                    startActivityForResult(intent, 10114);
                    break;
                }
                case R.id.imLay11_1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 111);
                    break;
                }
                case R.id.imLay11_2: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 112);
                    break;
                }
                case R.id.imLay11_3: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 113);
                    break;
                }
                case R.id.imLay11_4: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 114);
                    break;
                }
            }
        }
    };

    /**
     * Same routing for template 12: picks use 121 and 122, edits use 10121 and 10122.
     */
    private View.OnClickListener lsLay12 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imEdit121: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[0]);
                    startActivityForResult(intent, 10121);
                    break;
                }
                case R.id.imEdit122: {
                    Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                    intent.putExtra("customimage", listChoose[1]);
                    startActivityForResult(intent, 10122);
                    break;
                }
                case R.id.imLay12_1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 121);
                    break;
                }
                case R.id.imLay12_2: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 122);
                    break;
                }
            }
        }
    };

    /**
     * Builds the preview screen from the "namestory" and "template" extras. The template extra
     * must be present, because its length is read. An empty name shows the tvChoose prompt instead
     * of a banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_template);
        // Created before the story lookup below, which goes through it.
        storyModify = new StoryPhotoModify(this);
        layoutInflater = getLayoutInflater();
        initView();
        // Runs after initView because the listener toggles lyKeyboard and lyMenu, which initView
        // looks up.
        setKeyboardListener();
        nameStory = getIntent().getStringExtra("namestory");
        template = getIntent().getStringExtra("template");
        mStory = storyModify.getStoryByName(nameStory);
        // A non-empty name hides the prompt and shows the banner. Template names come from the
        // same asset naming as the layout listing.
        if (template.length() > 0) {
            tvChoose.setVisibility(View.GONE);
            imShow.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/banner/" + template))
                    .into(imShow);
        } else {
            tvChoose.setVisibility(View.VISIBLE);
            imShow.setVisibility(View.GONE);
        }
        // Fills the list that the template chooser shows. The names are the files in the assets
        // folder layout.
        listTem = getListTem();
        // The adapter must exist before any caption field or sticker dialog registers a font
        // listener on it.
        updateRvFont();
        color = getResources().getColor(R.color.black);
    }

    /**
     * Looks up the activity-level views and routes every bar and menu button to lsClick. Template
     * views are looked up later, in checkLayout, once they have been inflated.
     */
    private void initView() {
        tvChoose = findViewById(R.id.tvChoose);
        lyKeyboard = findViewById(R.id.lyKeyboard);
        rvFont = findViewById(R.id.rvFont);
        lyEdit = findViewById(R.id.lyEdit);
        imEdit = findViewById(R.id.imEdit);
        imShow = findViewById(R.id.imShow);
        lyBack = findViewById(R.id.lyBack);
        tvAdd = findViewById(R.id.tvAdd);
        tvBack = findViewById(R.id.tvBack);
        lyMenu = findViewById(R.id.lyMenu);
        lyColor = findViewById(R.id.lyColor);
        lyTemplate = findViewById(R.id.lyTemplate);
        lyText = findViewById(R.id.lyText);
        lyDone = findViewById(R.id.lyDone);
        lyEditImage = findViewById(R.id.lyEditImage);

        imEdit.setOnClickListener(lsClick);
        tvAdd.setOnClickListener(lsClick);
        tvBack.setOnClickListener(lsClick);
        lyColor.setOnClickListener(lsClick);
        lyTemplate.setOnClickListener(lsClick);
        lyText.setOnClickListener(lsClick);
        lyDone.setOnClickListener(lsClick);
        lyEditImage.setOnClickListener(lsClick);

    }

    /**
     * Shows the font list in a horizontal, non-reversed strip. The adapter is created once here,
     * and the item listeners are attached later by whichever text field changed.
     */
    private void updateRvFont() {
        listFont = Contains_Photo.getListFont();
        fontTextAdapter = new FontTextAdapter(this, listFont);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        rvFont.setLayoutManager(linearLayoutManager);
        rvFont.setAdapter(fontTextAdapter);
    }

    /**
     * Opens a non-cancelable color picker, so it closes only through OK or Cancel. The template
     * changes only on OK.
     */
    private void showDialogColor() {
        dialogColor = new Dialog(this);
        dialogColor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogColor.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogColor.setContentView(R.layout.dialog_color);
        dialogColor.setCancelable(false);
        colorPickerView = dialogColor.findViewById(R.id.colorPickerView);
        TextView tvOk, tvCancel;
        tvOk = dialogColor.findViewById(R.id.tvOk);
        tvCancel = dialogColor.findViewById(R.id.tvCancel);
        AlphaSlideBar alphaSlideBar = dialogColor.findViewById(R.id.alphaSlideBar);
        BrightnessSlideBar brightnessSlideBar = dialogColor.findViewById(R.id.brightnessSlide);
        colorPickerView.setFlagView(new CustomFlag(this, R.layout.layout_flag));
        // The attached sliders adjust alpha and brightness, and these are part of the color the
        // listener reports.
        colorPickerView.attachAlphaSlider(alphaSlideBar);
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                // Only records the code. Moving the selector and then pressing Cancel therefore
                // leaves the page unchanged.
                colorStr = envelope.getHexCode();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogColor.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the page behind it is visible as it is
                // recolored.
                dialogColor.dismiss();
                isColor = true;
                Log.e("tamsin", colorStr);
                // For example, if the envelope reports FF2196F3, parseColor reads #FF2196F3 as
                // alpha FF and RGB 2196F3. Color.parseColor throws IllegalArgumentException for
                // text it cannot read.
                color = Color.parseColor("#" + colorStr);
                // Recolors the root container of the current template. For templates 2, 5, 7, 9,
                // 10 and 12, the title and caption text color is set too, from isColor, which was
                // set to true a few lines above.
                switch (template) {
                    case "Template 1.png":
                        lyMain1.setBackgroundColor(color);
                        break;
                    case "Template 2.png":
                        lyMain2.setBackgroundColor(color);
                        if (isColor) {
                            edContentLay2.setTextColor(Color.WHITE);
                            edTitleLay2.setTextColor(Color.WHITE);
                        } else {
                            edContentLay2.setTextColor(Color.BLACK);
                            edTitleLay2.setTextColor(Color.BLACK);
                        }
                        break;
                    case "Template 3.png":
                        lyMain3.setBackgroundColor(color);
                        break;
                    case "Template 4.png":
                        lyMain4.setBackgroundColor(color);
                        break;
                    case "Template 5.png":
                        lyMain5.setBackgroundColor(color);
                        if (isColor) {
                            edContentLay5.setTextColor(Color.WHITE);
                            edTitleLay5.setTextColor(Color.WHITE);
                        } else {
                            edContentLay5.setTextColor(Color.BLACK);
                            edTitleLay5.setTextColor(Color.BLACK);
                        }
                        break;
                    case "Template 6.png":
                        lyMain6.setBackgroundColor(color);
                        break;
                    case "Template 7.png":
                        lyMain7.setBackgroundColor(color);
                        if (isColor) {
                            edContentLay7.setTextColor(Color.WHITE);
                            edTitleLay7.setTextColor(Color.WHITE);
                        } else {
                            edContentLay7.setTextColor(Color.BLACK);
                            edTitleLay7.setTextColor(Color.BLACK);
                        }
                        break;
                    case "Template 8.png":
                        lyMain8.setBackgroundColor(color);
                        break;
                    case "Template 9.png":
                        lyMain9.setBackgroundColor(color);
                        if (isColor) {
                            edContentLay9.setTextColor(Color.WHITE);
                            edTitleLay9.setTextColor(Color.WHITE);
                        } else {
                            edContentLay9.setTextColor(Color.BLACK);
                            edTitleLay9.setTextColor(Color.BLACK);
                        }
                        break;
                    case "Template 10.png":
                        lyMain10.setBackgroundColor(color);
                        if (isColor) {
                            edContentLay10.setTextColor(Color.WHITE);
                            edTitleLay10.setTextColor(Color.WHITE);
                        } else {
                            edContentLay10.setTextColor(Color.BLACK);
                            edTitleLay10.setTextColor(Color.BLACK);
                        }
                        break;
                    case "Template 11.png":
                        lyMain11.setBackgroundColor(color);
                        break;
                    case "Template 12.png":
                        lyMain12.setBackgroundColor(color);
                        if (isColor) {
                            edContentLay12.setTextColor(Color.WHITE);
                            edTitleLay12.setTextColor(Color.WHITE);
                        } else {
                            edContentLay12.setTextColor(Color.BLACK);
                            edTitleLay12.setTextColor(Color.BLACK);
                        }
                        break;
                    case "Template 13.png":
                        lyMain13.setBackgroundColor(color);
                        break;
                }
            }
        });
        dialogColor.show();
    }


    /**
     * Inflates the named template into lyEdit and binds its views and listeners to the matching
     * fields. Fields of other templates keep their old references, so code must only touch the
     * fields of the template named by template. Single-slot templates get inline listeners, and
     * multi-slot templates share the lsLay handlers.
     */
    private void checkLayout(String s) {
        // The freshly inflated slots hold no picture and are out of edit mode.
        listChoose = new String[]{"", "", "", ""};
        isEdit = false;
        switch (s) {
            case "Template 1.png":
                // Every layout uses the id imStick. Without this removal, findViewById could
                // return a view from a template inflated earlier.
                lyEdit.removeAllViews();
                // With lyEdit as the root, the layout is attached immediately, and the returned
                // view is lyEdit itself.
                template1 = layoutInflater.inflate(R.layout.layout1, lyEdit);
                lyMain1 = template1.findViewById(R.id.template1);
                template1.setVisibility(View.VISIBLE);
                imLay1 = template1.findViewById(R.id.imLay1);
                sticker1 = template1.findViewById(R.id.imStick);
                imEdit1 = template1.findViewById(R.id.imEdit1);
                // Template 1 picks with request code 1 and edits with 501. Single-slot templates
                // 1, 2, 5, 7 and 9 edit with 500 plus the template number.
                imLay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                    }
                });
                // Sends listChoose[0], which stays "" until a picture is chosen. lyEditImage shows
                // this button only once that entry is filled.
                imEdit1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                        intent.putExtra("customimage", listChoose[0]);
                        startActivityForResult(intent, 501);
                    }
                });

                break;
            case "Template 2.png":
                lyEdit.removeAllViews();
                template2 = layoutInflater.inflate(R.layout.layout2, lyEdit);
                sticker2 = template2.findViewById(R.id.imStick);
                lyMain2 = template2.findViewById(R.id.template2);
                template2.setVisibility(View.VISIBLE);
                imLay2 = template2.findViewById(R.id.imLay2);
                imEdit2 = template2.findViewById(R.id.imEdit2);
                edContentLay2 = template2.findViewById(R.id.edContentLay2);
                edTitleLay2 = template2.findViewById(R.id.edTitleLay2);

                // AllCaps uppercases typed and pasted title text. Both fields start in the
                // blackjack font, and the font strip can replace it.
                edTitleLay2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                edTitleLay2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/blackjack.otf"));
                edContentLay2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/blackjack.otf"));
                imLay2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 2);
                    }
                });
                imEdit2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                        intent.putExtra("customimage", listChoose[0]);
                        startActivityForResult(intent, 502);
                    }
                });
                // Each change to the title text registers a listener that applies the tapped font,
                // loaded from assets under fonts/, to the title.
                edTitleLay2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // For the caption, beforeTextChanged registers a listener that restyles the title,
                // and onTextChanged registers one that restyles the caption. TextWatcher calls
                // onTextChanged after beforeTextChanged for the same edit, so the caption listener
                // is the one registered last.
                edContentLay2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edContentLay2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case "Template 3.png":
                lyEdit.removeAllViews();
                template3 = layoutInflater.inflate(R.layout.layout3, lyEdit);
                template3.setVisibility(View.VISIBLE);
                lyMain3 = template3.findViewById(R.id.template3);
                imLay3_1 = template3.findViewById(R.id.imLay3_1);
                imLay3_2 = template3.findViewById(R.id.imLay3_2);
                imEdit3_1 = template3.findViewById(R.id.imEdit31);
                imEdit3_2 = template3.findViewById(R.id.imEdit32);
                sticker3 = template3.findViewById(R.id.imStick);

                // All of template 3's slots and edit buttons go to lsLay3, which tells them apart
                // by view id.
                imLay3_1.setOnClickListener(lsLay3);
                imLay3_2.setOnClickListener(lsLay3);
                imEdit3_1.setOnClickListener(lsLay3);
                imEdit3_2.setOnClickListener(lsLay3);
                break;
            case "Template 4.png":
                lyEdit.removeAllViews();
                template4 = layoutInflater.inflate(R.layout.layout4, lyEdit);
                template4.setVisibility(View.VISIBLE);
                lyMain4 = template4.findViewById(R.id.template4);
                imLay4_1 = template4.findViewById(R.id.imLay4_1);
                imLay4_2 = template4.findViewById(R.id.imLay4_2);
                imEdit4_1 = template4.findViewById(R.id.imEdit41);
                imEdit4_2 = template4.findViewById(R.id.imEdit42);
                sticker4 = template4.findViewById(R.id.imStick);

                imLay4_1.setOnClickListener(lsLay4);
                imLay4_2.setOnClickListener(lsLay4);
                imEdit4_1.setOnClickListener(lsLay4);
                imEdit4_2.setOnClickListener(lsLay4);
                break;
            case "Template 5.png":
                lyEdit.removeAllViews();
                template5 = layoutInflater.inflate(R.layout.layout5, lyEdit);
                template5.setVisibility(View.VISIBLE);
                lyMain5 = template5.findViewById(R.id.template5);
                imLay5 = template5.findViewById(R.id.imLay5);
                edContentLay5 = template5.findViewById(R.id.edContentLay5);
                edTitleLay5 = template5.findViewById(R.id.edTitleLay5);
                imEdit5 = template5.findViewById(R.id.imEdit5);
                sticker5 = template5.findViewById(R.id.imStick);

                // Template 5 edits with request code 505.
                imEdit5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                        intent.putExtra("customimage", listChoose[0]);
                        startActivityForResult(intent, 505);
                    }
                });

                // Template 5 starts both fields in KaushanScript. Templates 7, 10 and 13 use
                // Banaue, template 12 uses blackjack, and template 9 keeps the layout's own
                // typeface.
                edContentLay5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/KaushanScript-Regular.ttf"));
                edTitleLay5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/KaushanScript-Regular.ttf"));
                edTitleLay5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                // Template 5 picks with request code 5.
                imLay5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 5);
                    }
                });
                // Here only onTextChanged registers a listener. Typing in a field makes it the
                // target of later font taps.
                edTitleLay5.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edContentLay5.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edContentLay5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case "Template 6.png":
                lyEdit.removeAllViews();
                template6 = layoutInflater.inflate(R.layout.layout6, lyEdit);
                template6.setVisibility(View.VISIBLE);
                lyMain6 = template6.findViewById(R.id.template6);
                imLay6_1 = template6.findViewById(R.id.imLay6_1);
                imLay6_2 = template6.findViewById(R.id.imLay6_2);
                sticker6 = template6.findViewById(R.id.imStick);
                imEdit6_1 = template6.findViewById(R.id.imEdit61);
                imEdit6_2 = template6.findViewById(R.id.imEdit62);

                // Template 6's slots and edit buttons all go to lsLay6.
                imLay6_1.setOnClickListener(lsLay6);
                imLay6_2.setOnClickListener(lsLay6);
                imEdit6_1.setOnClickListener(lsLay6);
                imEdit6_2.setOnClickListener(lsLay6);
                break;
            case "Template 7.png":
                lyEdit.removeAllViews();
                template7 = layoutInflater.inflate(R.layout.layout7, lyEdit);
                template7.setVisibility(View.VISIBLE);
                lyMain7 = template7.findViewById(R.id.template7);
                imLay7 = template7.findViewById(R.id.imLay7);
                edContentLay7 = template7.findViewById(R.id.edContentLay7);
                edTitleLay7 = template7.findViewById(R.id.edTitleLay7);
                sticker7 = template7.findViewById(R.id.imStick);
                imEdit7 = template7.findViewById(R.id.imEdit7);

                edContentLay7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Banaue-Regular.otf"));
                edTitleLay7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Banaue-Regular.otf"));
                edTitleLay7.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                // Template 7 picks with request code 7 and edits with 507.
                imLay7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 7);
                    }
                });
                imEdit7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                        intent.putExtra("customimage", listChoose[0]);
                        startActivityForResult(intent, 507);
                    }
                });

                // Same font routing as template 5: typing in the title or the caption makes that
                // field the font strip's target.
                edTitleLay7.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edContentLay7.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edContentLay7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case "Template 8.png":
                lyEdit.removeAllViews();
                template8 = layoutInflater.inflate(R.layout.layout8, lyEdit);
                template8.setVisibility(View.VISIBLE);
                lyMain8 = template8.findViewById(R.id.template8);
                imLay8_1 = template8.findViewById(R.id.imLay8_1);
                imLay8_2 = template8.findViewById(R.id.imLay8_2);
                sticker8 = template8.findViewById(R.id.imStick);
                imEdit8_1 = template8.findViewById(R.id.imEdit81);
                imEdit8_2 = template8.findViewById(R.id.imEdit82);

                // The order of these four calls does not matter, because lsLay8 dispatches on view
                // id.
                imEdit8_1.setOnClickListener(lsLay8);
                imEdit8_2.setOnClickListener(lsLay8);
                imLay8_1.setOnClickListener(lsLay8);
                imLay8_2.setOnClickListener(lsLay8);
                break;
            case "Template 9.png":
                lyEdit.removeAllViews();
                template9 = layoutInflater.inflate(R.layout.layout9, lyEdit);
                template9.setVisibility(View.VISIBLE);
                lyMain9 = template9.findViewById(R.id.template9);
                imLay9 = template9.findViewById(R.id.imLay9);
                // Looked up through the activity rather than through template9. The inflated
                // layout sits inside the activity's content, so the same button is found.
                imEdit9 = findViewById(R.id.imEdit9);
                edContentLay9 = template9.findViewById(R.id.edContentLay9);
                edTitleLay9 = template9.findViewById(R.id.edTitleLay9);
                sticker9 = template9.findViewById(R.id.imStick);

                // Template 9 gets only the AllCaps filter. Its fields keep the typeface the layout
                // defines until a font is tapped.
                edTitleLay9.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                // Template 9 picks with request code 9 and edits with 509.
                imLay9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 9);
                    }
                });
                imEdit9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                        intent.putExtra("customimage", listChoose[0]);
                        startActivityForResult(intent, 509);
                    }
                });
                // Each field registers the font listener on text change, the same way as the other
                // caption templates.
                edTitleLay9.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edContentLay9.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edContentLay9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case "Template 10.png":
                lyEdit.removeAllViews();
                template10 = layoutInflater.inflate(R.layout.layout10, lyEdit);
                template10.setVisibility(View.VISIBLE);
                lyMain10 = template10.findViewById(R.id.template10);
                imLay10_1 = template10.findViewById(R.id.imLay10_1);
                imLay10_2 = template10.findViewById(R.id.imLay10_2);
                imEdit10_1 = template10.findViewById(R.id.imEdit101);
                imEdit10_2 = template10.findViewById(R.id.imEdit102);
                edContentLay10 = template10.findViewById(R.id.edContentLay10);
                edTitleLay10 = template10.findViewById(R.id.edTitleLay10);
                sticker10 = template10.findViewById(R.id.imStick);

                edContentLay10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Banaue-Regular.otf"));
                edTitleLay10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Banaue-Regular.otf"));
                edTitleLay10.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                // Template 10 routes slots and edit buttons to lsLay10, and its captions use the
                // watchers below.
                imLay10_1.setOnClickListener(lsLay10);
                imLay10_2.setOnClickListener(lsLay10);
                imEdit10_1.setOnClickListener(lsLay10);
                imEdit10_2.setOnClickListener(lsLay10);

                // Typing in the title or the caption makes that field the target of the next font
                // tap.
                edTitleLay10.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edContentLay10.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edContentLay10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case "Template 11.png":
                lyEdit.removeAllViews();
                template11 = layoutInflater.inflate(R.layout.layout11, lyEdit);
                template11.setVisibility(View.VISIBLE);
                lyMain11 = template11.findViewById(R.id.template11);
                imLay11_1 = template11.findViewById(R.id.imLay11_1);
                imLay11_2 = template11.findViewById(R.id.imLay11_2);
                imLay11_3 = template11.findViewById(R.id.imLay11_3);
                imLay11_4 = template11.findViewById(R.id.imLay11_4);
                imEdit11_1 = template11.findViewById(R.id.imEdit111);
                imEdit11_2 = template11.findViewById(R.id.imEdit112);
                imEdit11_3 = template11.findViewById(R.id.imEdit113);
                imEdit11_4 = template11.findViewById(R.id.imEdit114);
                sticker11 = template11.findViewById(R.id.imStick);

                // Template 11 has no caption fields. Its eight views all go to lsLay11.
                imLay11_1.setOnClickListener(lsLay11);
                imLay11_2.setOnClickListener(lsLay11);
                imLay11_3.setOnClickListener(lsLay11);
                imLay11_4.setOnClickListener(lsLay11);
                imEdit11_1.setOnClickListener(lsLay11);
                imEdit11_2.setOnClickListener(lsLay11);
                imEdit11_3.setOnClickListener(lsLay11);
                imEdit11_4.setOnClickListener(lsLay11);
                break;
            case "Template 12.png":
                lyEdit.removeAllViews();
                template12 = layoutInflater.inflate(R.layout.layout12, lyEdit);
                template12.setVisibility(View.VISIBLE);
                lyMain12 = template12.findViewById(R.id.template12);
                imLay12_1 = template12.findViewById(R.id.imLay12_1);
                imLay12_2 = template12.findViewById(R.id.imLay12_2);
                edContentLay12 = template12.findViewById(R.id.edContentLay12);
                edTitleLay12 = template12.findViewById(R.id.edTitleLay12);
                sticker12 = template12.findViewById(R.id.imStick);
                imEdit12_1 = template12.findViewById(R.id.imEdit121);
                imEdit12_2 = template12.findViewById(R.id.imEdit122);

                // Template 12 combines two photo slots with blackjack-styled captions.
                edContentLay12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/blackjack.otf"));
                edTitleLay12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/blackjack.otf"));
                edTitleLay12.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                imLay12_1.setOnClickListener(lsLay12);
                imLay12_2.setOnClickListener(lsLay12);
                imEdit12_1.setOnClickListener(lsLay12);
                imEdit12_2.setOnClickListener(lsLay12);

                // Same per-field font routing as template 10.
                edTitleLay12.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edContentLay12.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edContentLay12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case "Template 13.png":
                lyEdit.removeAllViews();
                template13 = layoutInflater.inflate(R.layout.layout13, lyEdit);
                template13.setVisibility(View.VISIBLE);
                lyMain13 = template13.findViewById(R.id.template13);
                imLay13 = template13.findViewById(R.id.imLay13);
                edContentLay13 = template13.findViewById(R.id.edContentLay13);
                edTitleLay13 = template13.findViewById(R.id.edTitleLay13);
                sticker13 = template13.findViewById(R.id.imStick);
                imEdit13 = template13.findViewById(R.id.imEdit13);

                // Template 13 is single-slot, but it edits with request code 1013 rather than 513.
                imEdit13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowTemplateActivity.this, EditImageActivity.class);
                        intent.putExtra("customimage", listChoose[0]);
                        startActivityForResult(intent, 1013);
                    }
                });
                edContentLay13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Banaue-Regular.otf"));
                edTitleLay13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Banaue-Regular.otf"));
                edTitleLay13.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                // Template 13 picks with request code 13.
                imLay13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 13);
                    }
                });
                // The caption watcher is added before the title watcher here. Each registers a
                // listener only for its own field.
                edContentLay13.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edContentLay13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                edTitleLay13.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                            @Override
                            public void onClickItem(Font_Photo fontPhoto) {
                                edTitleLay13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
        }
    }

    /**
     * Edits the text, and optionally the font, of imSticker's current sticker. The dialog is
     * non-cancelable, so it closes only through Yes, No or the close icon.
     */
    private void showDialogText(final StickerView imSticker, String s) {
        dialogText = new Dialog(ShowTemplateActivity.this);
        dialogText.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogText.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogText.setContentView(R.layout.dialog_text);
        // Taps outside the dialog reach the font strip (rvFont) behind it.
        dialogText.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogText.setCancelable(false);
        ImageView imClose;
        TextView tvYes, tvNo;
        imClose = dialogText.findViewById(R.id.imClose);
        tvNo = dialogText.findViewById(R.id.tvNo);
        tvYes = dialogText.findViewById(R.id.tvYes);
        edText = dialogText.findViewById(R.id.edText);
        // Prefilled with the text of the sticker that was double-tapped.
        edText.setText(s);
        // A one-element array lets the anonymous listeners store the chosen font name, because a
        // captured local must be effectively final. It stays "" until a font is tapped.
        final String mFont[] = {""};
        edText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The font strip targets edText only after its text has changed in this dialog.
                // The chosen file name is kept so it can be applied to the sticker as well.
                fontTextAdapter.setOnClickItemListener(new FontTextAdapter.OnClickItemListener() {
                    @Override
                    public void onClickItem(Font_Photo fontPhoto) {
                        edText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontPhoto.getFont()));
                        mFont[0] = fontPhoto.getFont();
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imClose.setOnClickListener(lsText);
        tvNo.setOnClickListener(lsText);
        // Applies the dialog's result to the sticker and then closes the dialog.
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because addSticker is the only place in this class that adds
                // stickers, and it adds TextStickers. The edit goes to the view's current sticker.
                final TextSticker textSticker = (TextSticker) imSticker.getCurrentSticker();
                textSticker.setText(edText.getText().toString()).resizeText();
                // The typeface changes only when a font was tapped. Otherwise the sticker keeps
                // its current font.
                if (mFont[0].length() > 0) {
                    textSticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + mFont[0]));
                }
                // Replacing the current sticker with itself and invalidating makes the view redraw
                // it with the new text.
                imSticker.replace(imSticker.getCurrentSticker());
                imSticker.invalidate();
                // The keyboard is hidden before the dialog goes away, so lyKeyboard is swapped
                // back to lyMenu by the layout listener.
                hideKeyboard(ShowTemplateActivity.this);
                dialogText.dismiss();
            }
        });

        dialogText.show();
    }

    /**
     * Hides the soft keyboard using the window token of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View is used, so the token lookup below is not
        // made on null.
        if (view == null) {
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column. Only the
     * template 1 pick result goes through it. The finally block closes the cursor on every path,
     * including when getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = ShowTemplateActivity.this.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // Reads the first row only. The query must return at least one row for the picked
            // image.
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Small request codes come from the image picker, the larger ones from EditImageActivity.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Stores each returned image in its slot and in listChoose, choosing the slot by the
        // request code the launching listener used.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the slot and its listChoose entry stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Template 1 loads from the resolved file path, while listChoose keeps the Uri
                    // string, which is what a later edit receives.
                    Uri uri = data.getData();
                    listChoose[0] = uri.toString();
                    String path = getRealPathFromUri(uri);
                    // Glide decodes off the main thread and calls onResourceReady later, so the
                    // slot fills after this method has returned. Templates 1 and 2 are
                    // center-cropped to the slot; the other slots load the bitmap without a crop.
                    Glide.with(ShowTemplateActivity.this).load(path).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay1.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 2:
                    Uri uri1 = data.getData();
                    // Template 2 hands the Uri straight to Glide, with no path lookup.
                    listChoose[0] = uri1.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri1).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay2.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 31:
                    Uri uri31 = data.getData();
                    // Pick results store the Uri string at the slot's index: the first slot uses
                    // 0, the second uses 1.
                    listChoose[0] = uri31.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri31).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay3_1.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 32:
                    Uri uri32 = data.getData();
                    // Second slot of template 3, so index 1.
                    listChoose[1] = uri32.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri32).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay3_2.setImageBitmap(bitmap);
                        }
                    });
                    break;

                case 41:
                    Uri uri41 = data.getData();
                    listChoose[0] = uri41.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri41).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay4_1.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 42:
                    Uri uri42 = data.getData();
                    listChoose[1] = uri42.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri42).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay4_2.setImageBitmap(bitmap);
                        }
                    });
                    break;

                case 5:
                    Uri uri5 = data.getData();
                    listChoose[0] = uri5.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri5).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay5.setImageBitmap(bitmap);
                        }
                    });
                    break;

                case 61:
                    Uri uri61 = data.getData();
                    listChoose[0] = uri61.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri61).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay6_1.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 62:
                    Uri uri62 = data.getData();
                    listChoose[1] = uri62.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri62).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay6_2.setImageBitmap(bitmap);
                        }
                    });
                    break;

                case 7:
                    Uri uri7 = data.getData();
                    listChoose[0] = uri7.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri7).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay7.setImageBitmap(bitmap);
                        }
                    });
                    break;

                case 81:
                    Uri uri81 = data.getData();
                    listChoose[0] = uri81.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri81).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay8_1.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 82:
                    Uri uri82 = data.getData();
                    listChoose[1] = uri82.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri82).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay8_2.setImageBitmap(bitmap);
                        }
                    });
                    break;

                case 9:
                    Uri uri9 = data.getData();
                    listChoose[0] = uri9.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri9).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay9.setImageBitmap(bitmap);
                        }
                    });
                    break;

                case 101:
                    Uri uri101 = data.getData();
                    listChoose[0] = uri101.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri101).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay10_1.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 102:
                    Uri uri102 = data.getData();
                    listChoose[1] = uri102.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri102).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay10_2.setImageBitmap(bitmap);
                        }
                    });
                    break;


                case 111:
                    Uri uri111 = data.getData();
                    listChoose[0] = uri111.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri111).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay11_1.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 112:
                    Uri uri112 = data.getData();
                    listChoose[1] = uri112.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri112).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay11_2.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 113:
                    Uri uri113 = data.getData();
                    // Template 11's third and fourth slots are the only writers of indexes 2 and
                    // 3.
                    listChoose[2] = uri113.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri113).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay11_3.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 114:
                    Uri uri114 = data.getData();
                    listChoose[3] = uri114.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri114).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay11_4.setImageBitmap(bitmap);
                        }
                    });
                    break;


                case 121:
                    Uri uri121 = data.getData();
                    listChoose[0] = uri121.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri121).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay12_1.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 122:
                    Uri uri122 = data.getData();
                    listChoose[1] = uri122.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri122).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay12_2.setImageBitmap(bitmap);
                        }
                    });
                    break;


                case 13:
                    Uri uri13 = data.getData();
                    // Template 13 pick result, stored at index 0 like the other single-slot
                    // templates.
                    listChoose[0] = uri13.toString();
                    Glide.with(ShowTemplateActivity.this).load(uri13).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            imLay13.setImageBitmap(bitmap);
                        }
                    });
                    break;


                case 501:
                    // Edit results carry a file path in the "result" extra.
                    // BitmapFactory.decodeFile reads it synchronously on the main thread and
                    // returns null when the file cannot be decoded.
                    String result = data.getStringExtra("result");
                    Bitmap bm = BitmapFactory.decodeFile(result);
                    // The edited path replaces the slot's source, so a later edit of the same slot
                    // starts from the edited file.
                    listChoose[0] = result;
                    imLay1.setImageBitmap(bm);
                    break;
                case 502:
                    String result2 = data.getStringExtra("result");
                    Bitmap bm2 = BitmapFactory.decodeFile(result2);
                    listChoose[0] = result2;
                    imLay2.setImageBitmap(bm2);
                    break;
                // Multi-slot edit codes follow the "10" prefix rule. For example, 1031 is template
                // 3, slot 1, and writes listChoose[0].
                case 1031:
                    String result31 = data.getStringExtra("result");
                    Bitmap bm31 = BitmapFactory.decodeFile(result31);
                    listChoose[0] = result31;
                    imLay3_1.setImageBitmap(bm31);
                    break;
                case 1032:
                    String result32 = data.getStringExtra("result");
                    Bitmap bm32 = BitmapFactory.decodeFile(result32);
                    // 1032 is template 3, slot 2, so it writes index 1.
                    listChoose[1] = result32;
                    imLay3_2.setImageBitmap(bm32);
                    break;
                case 1041:
                    String result41 = data.getStringExtra("result");
                    Bitmap bm41 = BitmapFactory.decodeFile(result41);
                    listChoose[0] = result41;
                    imLay4_1.setImageBitmap(bm41);
                    break;
                case 1042:
                    String result42 = data.getStringExtra("result");
                    Bitmap bm42 = BitmapFactory.decodeFile(result42);
                    listChoose[1] = result42;
                    imLay4_2.setImageBitmap(bm42);
                    break;

                case 505:
                    String result5 = data.getStringExtra("result");
                    Bitmap bm5 = BitmapFactory.decodeFile(result5);
                    listChoose[0] = result5;
                    imLay5.setImageBitmap(bm5);
                    break;

                case 1061:
                    String result61 = data.getStringExtra("result");
                    Bitmap bm61 = BitmapFactory.decodeFile(result61);
                    listChoose[0] = result61;
                    imLay6_1.setImageBitmap(bm61);
                    break;
                case 1062:
                    String result62 = data.getStringExtra("result");
                    Bitmap bm62 = BitmapFactory.decodeFile(result62);
                    listChoose[1] = result62;
                    imLay6_2.setImageBitmap(bm62);
                    break;

                case 507:
                    String result7 = data.getStringExtra("result");
                    Bitmap bm7 = BitmapFactory.decodeFile(result7);
                    listChoose[0] = result7;
                    imLay7.setImageBitmap(bm7);
                    break;

                case 1081:
                    String result81 = data.getStringExtra("result");
                    Bitmap bm81 = BitmapFactory.decodeFile(result81);
                    listChoose[0] = result81;
                    imLay8_1.setImageBitmap(bm81);
                    break;
                case 1082:
                    String result82 = data.getStringExtra("result");
                    Bitmap bm82 = BitmapFactory.decodeFile(result82);
                    listChoose[1] = result82;
                    imLay8_2.setImageBitmap(bm82);
                    break;

                case 509:
                    String result9 = data.getStringExtra("result");
                    Bitmap bm9 = BitmapFactory.decodeFile(result9);
                    listChoose[0] = result9;
                    imLay9.setImageBitmap(bm9);
                    break;

                // 10101 is "10" plus pick code 101, which is template 10, slot 1.
                case 10101:
                    String result101 = data.getStringExtra("result");
                    Bitmap bm101 = BitmapFactory.decodeFile(result101);
                    listChoose[0] = result101;
                    imLay10_1.setImageBitmap(bm101);
                    break;
                case 10102:
                    String result102 = data.getStringExtra("result");
                    Bitmap bm102 = BitmapFactory.decodeFile(result102);
                    listChoose[1] = result102;
                    imLay10_2.setImageBitmap(bm102);
                    break;

                case 10111:
                    String result111 = data.getStringExtra("result");
                    Bitmap bm111 = BitmapFactory.decodeFile(result111);
                    listChoose[0] = result111;
                    imLay11_1.setImageBitmap(bm111);
                    break;
                case 10112:
                    String result112 = data.getStringExtra("result");
                    Bitmap bm112 = BitmapFactory.decodeFile(result112);
                    listChoose[1] = result112;
                    imLay11_2.setImageBitmap(bm112);
                    break;
                case 10113:
                    String result113 = data.getStringExtra("result");
                    Bitmap bm113 = BitmapFactory.decodeFile(result113);
                    listChoose[2] = result113;
                    imLay11_3.setImageBitmap(bm113);
                    break;
                case 10114:
                    String result114 = data.getStringExtra("result");
                    Bitmap bm114 = BitmapFactory.decodeFile(result114);
                    // 10114 is template 11, slot 4, so it writes index 3.
                    listChoose[3] = result114;
                    imLay11_4.setImageBitmap(bm114);
                    break;

                case 10121:
                    String result121 = data.getStringExtra("result");
                    Bitmap bm121 = BitmapFactory.decodeFile(result121);
                    listChoose[0] = result121;
                    imLay12_1.setImageBitmap(bm121);
                    break;
                case 10122:
                    String result122 = data.getStringExtra("result");
                    Bitmap bm122 = BitmapFactory.decodeFile(result122);
                    listChoose[1] = result122;
                    imLay12_2.setImageBitmap(bm122);
                    break;

                // Template 13's edit result. Its code 1013 is "10" plus pick code 13.
                case 1013:
                    String result13 = data.getStringExtra("result");
                    Bitmap bm13 = BitmapFactory.decodeFile(result13);
                    listChoose[0] = result13;
                    imLay13.setImageBitmap(bm13);
                    break;
            }
        }
    }

    /**
     * Shows the names in listTem as a two-column grid in a bottom sheet. Cancel only dismisses it.
     */
    private void showDialogTemplate() {
        bottomSheetDialog = new BottomSheetDialog(ShowTemplateActivity.this);
        bottomSheetDialog.setContentView(R.layout.dialog_template);
        TextView tvCancel;
        tvCancel = bottomSheetDialog.findViewById(R.id.tvCancel);
        RecyclerView rvTemplate;
        rvTemplate = bottomSheetDialog.findViewById(R.id.rvTemplate);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        // The adapter is given listTem directly. It is filled once in onCreate.
        ThumbTemplateAdapter thumbTemplateAdapter = new ThumbTemplateAdapter(ShowTemplateActivity.this, listTem);
        rvTemplate.setLayoutManager(new GridLayoutManager(this, 2));
        rvTemplate.setAdapter(thumbTemplateAdapter);
        bottomSheetDialog.show();
        // The listener is set after show(). No item can be tapped before this line runs on the
        // main thread.
        thumbTemplateAdapter.setOnItemClickedListener(new ThumbTemplateAdapter.OnItemClickedListener() {
            @Override
            public void onItemClick(String template) {
                bottomSheetDialog.dismiss();
                // The parameter shadows the field, so the field is reached through
                // ShowTemplateActivity.this.
                ShowTemplateActivity.this.template = template;
                // Choosing a template re-inflates it from scratch, with empty slots.
                checkLayout(ShowTemplateActivity.this.template);
            }
        });
    }

    /**
     * Renders v into a picture for the story. The order matters: stickers are locked here, and the
     * edit buttons and cursors were hidden by lsSave, before the drawing cache is built. mStory is
     * updated only after saveImageBitmap has appended the new path.
     */
    private void saveImage(View v) {
        // Locks the current template's sticker view before the bitmap is drawn.
        saveSticker(template);
        // buildDrawingCache draws v at its current size. getDrawingCache returns that bitmap, and
        // saveImageBitmap compresses it straight away.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        saveImageBitmap(v.getDrawingCache());
        // The last entry of listImageStory is the file just written whenever saveImageBitmap
        // succeeded.
        mStory.setImage(listImageStory.get(listImageStory.size() - 1));
        storyModify.updateStory(mStory);
        // After the save, slot sources whose text contains "cache" are deleted as files. Picker
        // Uri strings are left alone unless they contain that word. listChoose itself still lists
        // the deleted entries.
        for (String s : listChoose) {
            if (s.contains("cache")) {
                deleteDir(s);
            }
        }
    }

    /**
     * Deletes the single file, or empty directory, at path. File.delete returns false instead of
     * throwing when it cannot delete, and that result is ignored.
     */
    public void deleteDir(String path) {
        (new File(path)).delete();
    }

    /**
     * Locks the StickerView of the named template ahead of the snapshot. The null checks cover
     * templates that were never inflated. Nothing in this class unlocks a view, so it stays locked
     * until checkLayout inflates a fresh one.
     */
    private void saveSticker(String s) {
        switch (s) {
            case "Template 1.png":
                if (sticker1 != null) {
                    sticker1.setLocked(true);
                }
                break;
            case "Template 2.png":
                if (sticker2 != null) {
                    sticker2.setLocked(true);
                }
                break;
            case "Template 3.png":
                if (sticker3 != null) {
                    sticker3.setLocked(true);
                }
                break;
            case "Template 4.png":
                if (sticker4 != null) {
                    sticker4.setLocked(true);
                }
                break;
            case "Template 5.png":
                if (sticker5 != null) {
                    sticker5.setLocked(true);
                }
                break;
            case "Template 6.png":
                if (sticker6 != null) {
                    sticker6.setLocked(true);
                }
                break;
            case "Template 7.png":
                if (sticker7 != null) {
                    sticker7.setLocked(true);
                }
                break;
            case "Template 8.png":
                if (sticker8 != null) {
                    sticker8.setLocked(true);
                }
                break;
            case "Template 9.png":
                if (sticker9 != null) {
                    sticker9.setLocked(true);
                }
                break;
            case "Template 10.png":
                if (sticker10 != null) {
                    sticker10.setLocked(true);
                }
                break;
            case "Template 11.png":
                if (sticker11 != null) {
                    sticker11.setLocked(true);
                }
                break;
            case "Template 12.png":
                if (sticker12 != null) {
                    sticker12.setLocked(true);
                }
                break;
            case "Template 13.png":
                if (sticker13 != null) {
                    sticker13.setLocked(true);
                }
                break;
        }
    }

    /**
     * Asks whether to save. Yes and the close icon go to lsSave. The behaviour of No depends on
     * isBack.
     */
    private void showDialogSave(final boolean isBack) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save_details);
        // Non-cancelable, so the back key cannot dismiss it. A button must be tapped.
        dialog.setCancelable(false);
        ImageView imClose;
        TextView tvNo, tvYes;
        imClose = dialog.findViewById(R.id.imClose);
        tvNo = dialog.findViewById(R.id.tvNo);
        tvYes = dialog.findViewById(R.id.tvYes);

        imClose.setOnClickListener(lsSave);
        tvYes.setOnClickListener(lsSave);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isBack true, No leaves the screen and removes the cached slot files. With
                // false, it only closes the dialog.
                if (isBack) {
                    dialog.dismiss();
                    // finish() only schedules the close, so the cleanup loop after it still runs.
                    finish();
                    for (String s : listChoose) {
                        if (s.contains("cache")) {
                            deleteDir(s);
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Handles the save dialog. The close icon cancels, and Yes saves the current template and
     * returns to the preview.
     */
    private View.OnClickListener lsSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imClose:
                    dialog.dismiss();
                    break;
                case R.id.tvYes:
                    dialog.dismiss();
                    // Edit buttons and text cursors are hidden before saveImage, so they do not
                    // appear in the captured picture.
                    switch (template) {
                        case "Template 1.png":
                            imEdit1.setVisibility(View.GONE);
                            saveImage(template1);
                            break;
                        case "Template 2.png":
                            imEdit2.setVisibility(View.GONE);
                            edContentLay2.setCursorVisible(false);
                            edTitleLay2.setCursorVisible(false);
                            saveImage(template2);
                            break;
                        case "Template 3.png":
                            imEdit3_1.setVisibility(View.GONE);
                            imEdit3_2.setVisibility(View.GONE);
                            saveImage(template3);
                            break;
                        case "Template 4.png":
                            imEdit4_1.setVisibility(View.GONE);
                            imEdit4_2.setVisibility(View.GONE);
                            saveImage(template4);
                            break;
                        case "Template 5.png":
                            imEdit5.setVisibility(View.GONE);
                            edContentLay5.setCursorVisible(false);
                            edTitleLay5.setCursorVisible(false);
                            saveImage(template5);
                            break;
                        case "Template 6.png":
                            imEdit6_1.setVisibility(View.GONE);
                            imEdit6_2.setVisibility(View.GONE);
                            saveImage(template6);
                            break;
                        case "Template 7.png":
                            imEdit7.setVisibility(View.GONE);
                            edContentLay7.setCursorVisible(false);
                            edTitleLay7.setCursorVisible(false);
                            saveImage(template7);
                            break;
                        case "Template 8.png":
                            imEdit8_1.setVisibility(View.GONE);
                            imEdit8_2.setVisibility(View.GONE);
                            saveImage(template8);
                            break;
                        case "Template 9.png":
                            imEdit9.setVisibility(View.GONE);
                            edContentLay9.setCursorVisible(false);
                            edTitleLay9.setCursorVisible(false);
                            saveImage(template9);
                            break;
                        case "Template 10.png":
                            imEdit10_1.setVisibility(View.GONE);
                            imEdit10_2.setVisibility(View.GONE);
                            edContentLay10.setCursorVisible(false);
                            edTitleLay10.setCursorVisible(false);
                            saveImage(template10);
                            break;
                        case "Template 11.png":
                            imEdit11_1.setVisibility(View.GONE);
                            imEdit11_2.setVisibility(View.GONE);
                            imEdit11_3.setVisibility(View.GONE);
                            imEdit11_4.setVisibility(View.GONE);
                            saveImage(template11);
                            break;
                        case "Template 12.png":
                            imEdit12_2.setVisibility(View.GONE);
                            imEdit12_1.setVisibility(View.GONE);
                            edContentLay12.setCursorVisible(false);
                            edTitleLay12.setCursorVisible(false);
                            saveImage(template12);
                            break;
                        case "Template 13.png":
                            imEdit13.setVisibility(View.GONE);
                            edContentLay13.setCursorVisible(false);
                            edTitleLay13.setCursorVisible(false);
                            saveImage(template13);
                            break;
                    }
                    // After the save, the screen returns to preview mode. imEdit stays hidden and
                    // the edit area is no longer visible.
                    lyBack.setVisibility(View.VISIBLE);
                    imEdit.setVisibility(View.GONE);
                    lyMenu.setVisibility(View.GONE);
                    lyEdit.setVisibility(View.GONE);
                    imShow.setVisibility(View.VISIBLE);
                    // imShow then shows the last entry of listImageStory, which is the picture
                    // just written when the write succeeded.
                    Glide.with(ShowTemplateActivity.this)
                            .load(listImageStory.get(listImageStory.size() - 1)).into(imShow);
                    break;
            }
        }
    };

    /**
     * Writes bitmap as a numbered JPEG into the story's cache folder and appends its path to
     * listImageStory. It runs on the calling thread.
     */
    public void saveImageBitmap(final Bitmap bitmap) {
        String filename;
        // For example, the story "Trip" saves into <cache dir>/Trip/.
        File storyDir = new File(getCacheDir().getAbsolutePath() + "/" + nameStory);
        if (!storyDir.exists()) {
            // mkdirs creates any missing parent folders as well. Its result is not checked; a
            // failure shows up when the stream below is opened.
            storyDir.mkdirs();
        }
        // The list is re-read here, so its size reflects the pictures found for the story at this
        // moment.
        listImageStory = Contains_Photo.getListPicture(this, nameStory);
        // count is the number of pictures already listed for this story before the new one is
        // written. The first saved page is therefore Photo000.jpg, and each save takes the next
        // free number.
        int count = listImageStory.size();
        // Example: count 7 gives Photo007.jpg, 42 gives Photo042.jpg and 315 gives Photo315.jpg.
        // From 1000 on, the name simply grows, for example Photo1000.jpg, so the three-digit
        // padding holds only below 1000.
        if (count < 10) {
            filename = "Photo00" + count + ".jpg";
        } else if (10 <= count && count < 100) {
            filename = "Photo0" + count + ".jpg";
        } else {
            filename = "Photo" + count + ".jpg";
        }
        File file = new File(storyDir, filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality. Try-with-resources closes the stream again
            // on exit, and closing it a second time has no effect.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The path is appended only after the JPEG has been written and closed. If any step
            // throws, the stream is closed, the list keeps its earlier last entry and the stack
            // trace is printed.
            listImageStory.add(storyDir + "/" + filename);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paths of the story's pictures. saveImageBitmap replaces and extends it, and saveImage and
     * lsSave read its last entry.
     */
    private ArrayList<String> listImageStory = new ArrayList<>();
    /**
     * Template file names for the chooser, filled by getListTem in onCreate.
     */
    private ArrayList<String> listTem = new ArrayList<>();

    /**
     * Lists the file names in the assets folder layout. On IOException the list is empty, so the
     * chooser shows no templates. These names are the values that template is later compared
     * against.
     */
    private ArrayList<String> getListTem() {
        String[] fileNames = new String[0];
        try {
            fileNames = getApplicationContext().getAssets().list("layout");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns a new ArrayList, so adding to or removing from the result does not go through
        // Arrays.asList's fixed-size list.
        return new ArrayList<>(Arrays.asList(fileNames));
    }

    /**
     * Watches layout passes of the activity's root to judge whether the soft keyboard is open, and
     * swaps lyMenu and lyKeyboard whenever that judgment changes.
     */
    public final void setKeyboardListener() {
        // The first child of android.R.id.content is the root view inflated from
        // activity_show_template.
        final View activityRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // One Rect is reused on every pass, so no Rect is allocated per layout.
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                // estimated keyboard height in pixels
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, activityRootView.getResources().getDisplayMetrics());

                // compare the hidden part of the root view with the estimated keyboard height
                activityRootView.getWindowVisibleDisplayFrame(visibleFrame);
                // Example: a 2000 px root with a visible frame from 80 to 1200 gives heightDiff
                // 2000 - 1120 = 880. At density 3 the threshold on API 21 and above is 148 dp =
                // 444 px, so the keyboard counts as open. A frame from 80 to 1920 gives 160, which
                // counts as closed.
                heightDiff = activityRootView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
                boolean isKeyboardShowing = heightDiff >= estimatedKeyboardHeight;

                // Only a change of state is acted on. wasOpened starts false, so passes without a
                // keyboard change nothing, including the first one.
                if (isKeyboardShowing == wasOpened) return;

                wasOpened = isKeyboardShowing;
                // While the keyboard is judged open, the menu is hidden and lyKeyboard is shown.
                // When it closes, the opposite happens.
                if (wasOpened) {
                    lyKeyboard.setVisibility(View.VISIBLE);
                    lyMenu.setVisibility(View.GONE);
                } else {
                    lyMenu.setVisibility(View.VISIBLE);
                    lyKeyboard.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Base threshold in dp for judging that the keyboard is open.
     */
    private final int DefaultKeyboardDP = 100;
    /**
     * On API 21 (LOLLIPOP) and above, 48 dp is added, which makes the threshold 148 dp. Below that
     * it stays at 100 dp.
     */
    private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
    /**
     * Last keyboard state seen by the layout listener. It starts false.
     */
    private boolean wasOpened;

    /**
     * Builds a centered TextSticker from the text s, the asset font path src and a color string,
     * then adds it to imStick and redraws. size is applied only when it is above zero.
     */
    private void addSticker(StickerView imStick, String s, String src, String color, int size) {
        final TextSticker textSticker = new TextSticker(this);
        textSticker.setText(s);
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // otherwise. The one caller passes "#000000".
        textSticker.setTextColor(Color.parseColor(color));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTypeface(Typeface.createFromAsset(getAssets(), src));
        // A size of 0 or below keeps TextSticker's default text size. lyText always passes 0.
        if (size > 0) {
            textSticker.setTextSize(size);
        }
        textSticker.resizeText();

        // Adds the new sticker alongside any stickers already on this view. Repeated taps on
        // lyText stack more stickers.
        imStick.addSticker(textSticker);
        imStick.invalidate();

        // Each call installs a new operation listener, replacing the previous one. A double tap
        // opens the text dialog for the view's current sticker, prefilled with the text of the
        // sticker tapped.
        imStick.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                // imStick is captured from this call, so each view's listener opens the dialog for
                // its own StickerView.
                showDialogText(imStick, ((TextSticker) sticker).getText().toString());
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }
        });
    }

}
