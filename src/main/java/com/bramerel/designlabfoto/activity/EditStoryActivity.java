/*
 * Shows the pages of one story, named by the "namestory" extra, in a horizontal list and lets the
 * user delete the last page, add a page from an asset template, play the story, save one page as
 * an image, or render every page into an MP4 with FFmpeg. onCreate loads the FFmpeg binary, the
 * template list and the story record, and onResume reloads the page paths from Contains_Photo and
 * rebuilds the list. The field dialog is shared by the whole-story and single-page save dialogs.
 * The field nameSave carries the chosen page from the adapter callback to the Yes button.
 */
package com.bramerel.designlabfoto.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.StoryPhotoModify;
import com.bramerel.designlabfoto.adapter.ImageAdapter;
import com.bramerel.designlabfoto.adapter.ThumbTemplateAdapter;
import com.bramerel.designlabfoto.common.Contains_Photo;
import com.bramerel.designlabfoto.data.Story_Photo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class EditStoryActivity extends AppCompatActivity {
    private TextView tvSave, tvName;
    private RecyclerView rvImage;
    private RelativeLayout lyNull;
    private ImageView imBack;
    private LinearLayout lyPlay, lyAddMore;
    /**
     * Page paths for the current story; the whole list is replaced on every onResume, and the
     * delete handler removes entries from it.
     */
    private ArrayList<String> listImage = new ArrayList<>();
    /**
     * File names found under the assets folder "layout", loaded once in onCreate and shown in the
     * template picker.
     */
    private ArrayList<String> listTem = new ArrayList<>();
    private BottomSheetDialog bottomSheetDialog;
    private String nameStory;
    private StoryPhotoModify modify;
    private ImageAdapter imageAdapter;
    /**
     * Holds whichever save dialog was created last, so each listener dismisses the dialog that is
     * currently on screen.
     */
    private Dialog dialog;
    private Story_Photo mStory;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    /**
     * Path of the video being written, kept in a field so the onSuccess callback can pass it to
     * the gallery scan.
     */
    private String out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_story);
        // Started first so that ffmpeg is assigned before the user can reach saveStory.
        loadFFMpegBinary();
        listTem = getListTem();
        modify = new StoryPhotoModify(this);
        // Views must be bound before tvName is set on the next lines.
        initView();
        nameStory = getIntent().getStringExtra("namestory");
        tvName.setText(nameStory);
        // The story record is looked up by name; the delete handler changes its image and writes
        // it back.
        mStory = modify.getStoryByName(nameStory);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up pages added in ShowTemplateActivity once the user comes back to
        // this screen.
        listImage = Contains_Photo.getListPicture(this, nameStory);
        updateRvImage();
    }

    /**
     * Builds a new adapter and layout manager on each call; with no pages it only hides the save
     * button and shows the empty view.
     */
    private void updateRvImage() {
        if (listImage.size() > 0) {
            tvSave.setVisibility(View.VISIBLE);
            rvImage.setVisibility(View.VISIBLE);
            lyNull.setVisibility(View.GONE);
            imageAdapter = new ImageAdapter(this, listImage);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rvImage.setLayoutManager(manager);
            rvImage.setAdapter(imageAdapter);
            imageAdapter.setOnClickItemImage(new ImageAdapter.OnClickItemImage() {
                @Override
                public void onClickDel(String namePhoto) {
                    // For pages a, b and c, deleting c (index 2, size minus one) makes b the story
                    // image; tapping delete on a or b changes nothing.
                    int index;
                    // Only the last page of the story can be deleted
                    if ((index = listImage.indexOf(namePhoto)) == listImage.size() - 1) {
                        // index == 0 means the only remaining page is being deleted, so the story
                        // is left with no cover image and the empty view is shown, with no save
                        // button.
                        if (index == 0) {
                            mStory.setImage(null);
                            deleteDir(namePhoto);
                            listImage.remove(namePhoto);
                            lyNull.setVisibility(View.VISIBLE);
                            rvImage.setVisibility(View.GONE);
                            tvSave.setVisibility(View.GONE);
                        } else {
                            // The page before the removed one is now the last page, and it becomes
                            // the story image.
                            mStory.setImage(listImage.get(index - 1));
                            deleteDir(namePhoto);
                            listImage.remove(namePhoto);
                            imageAdapter.notifyDataSetChanged();
                        }
                        // Both branches persist the changed story image.
                        modify.updateStory(mStory);
                    }
                }

                @Override
                public void onClickSave(String namePage) {
                    // Stored until the Yes button of the page dialog hands it to savePage.
                    nameSave = namePage;
                    showDialogSave();
                }
            });
        } else {
            tvSave.setVisibility(View.GONE);
            lyNull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the single file at the given path; the delete handler passes a page path here.
     */
    public void deleteDir(String path) {
        File file = new File(path);
        file.delete();
    }

    private void initView() {
        tvSave = findViewById(R.id.tvSave);
        tvName = findViewById(R.id.tvName);
        imBack = findViewById(R.id.imBack);
        lyNull = findViewById(R.id.lyNull);
        lyPlay = findViewById(R.id.lyPlayStory);
        lyAddMore = findViewById(R.id.lyAddMore);
        rvImage = findViewById(R.id.rvImage);
        imBack.setOnClickListener(lsClick);
        lyPlay.setOnClickListener(lsClick);
        lyAddMore.setOnClickListener(lsClick);
        tvSave.setOnClickListener(lsClick);
    }

    /**
     * One listener serves the four views wired in initView and dispatches on the view id.
     */
    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lyPlayStory:
                    // PlayStoryActivity is given the story under the same "namestory" key that
                    // this activity reads.
                    Intent intent = new Intent(EditStoryActivity.this, PlayStoryActivity.class);
                    intent.putExtra("namestory", nameStory);
                    startActivity(intent);
                    break;
                case R.id.lyAddMore:
                    showDialogTemplate();
                    break;
                case R.id.imBack:
                    finish();
                    break;
                case R.id.tvSave:
                    // A new dialog is built on each tap; because it is not cancelable, only its
                    // own buttons close it.
                    dialog = new Dialog(EditStoryActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_save);
                    dialog.setCancelable(false);

                    TextView tvPage = dialog.findViewById(R.id.tvPage);
                    TextView tvStory = dialog.findViewById(R.id.tvStory);
                    ImageView imClose = dialog.findViewById(R.id.imClose);
                    tvPage.setOnClickListener(lsSave);
                    tvStory.setOnClickListener(lsSave);
                    imClose.setOnClickListener(lsSave);

                    dialog.show();
                    break;
            }
        }
    };
    /**
     * Only tvStory starts rendering; tvPage and the close icon just dismiss. saveStory returns
     * once the command has been handed to FFmpeg, so the dialog is dismissed while encoding goes
     * on under the progress dialog.
     */
    private View.OnClickListener lsSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvPage:
                    dialog.dismiss();
                    break;
                case R.id.tvStory:
                    saveStory();
                    dialog.dismiss();
                    break;
                case R.id.imClose:
                    dialog.dismiss();
                    break;
            }

        }
    };

    /**
     * Shows the templates in a two-column grid in a bottom sheet; tapping one closes the sheet and
     * opens ShowTemplateActivity with both the template name and the story name.
     */
    private void showDialogTemplate() {
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_template);
        TextView tvCancel = bottomSheetDialog.findViewById(R.id.tvCancel);
        RecyclerView rvTemplate = bottomSheetDialog.findViewById(R.id.rvTemplate);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        ThumbTemplateAdapter adapter = new ThumbTemplateAdapter(this, listTem);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvTemplate.setLayoutManager(layoutManager);
        rvTemplate.setAdapter(adapter);

        bottomSheetDialog.show();
        adapter.setOnItemClickedListener(new ThumbTemplateAdapter.OnItemClickedListener() {
            @Override
            public void onItemClick(String nameTem) {
                bottomSheetDialog.dismiss();
                Intent intent = new Intent(EditStoryActivity.this, ShowTemplateActivity.class);
                intent.putExtra("template", nameTem);
                intent.putExtra("namestory", nameStory);
                startActivity(intent);
            }
        });

    }

    /**
     * fileNames starts as an empty array, so if the asset listing throws, the picker gets an empty
     * list.
     */
    private ArrayList<String> getListTem() {
        String[] fileNames = new String[0];
        try {
            fileNames = getApplicationContext().getAssets().list("layout");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>(Arrays.asList(fileNames));
    }

    private void saveStory() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Output folder in the root of external storage; mkdirs also creates any missing parent
        // folders.
        File dir = new File(Environment.getExternalStorageDirectory() + "/DesignLab/");
        // If the folder under external storage is missing, it is created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond time in the name gives each save its own file, and "-y" below lets
        // FFmpeg overwrite a file of the same name.
        out = Environment.getExternalStorageDirectory() + "/DesignLab/Video" + System.currentTimeMillis() + ".mp4";
        // Every frame is scaled to exactly 1280 by 1404, whatever the aspect ratio of the source
        // pages.
        String scaleParam = "scale=1280:1404";
        // At 2 frames per second, each page is shown for half a second; a story with 6 pages gives
        // a 3-second video. The input pattern needs the page files to be named Photo000.jpg,
        // Photo001.jpg and so on, with no gaps in the numbering.
        // Each argument is its own entry, so a story name with spaces stays one path.
        String[] command = {"-y", "-framerate", "2", "-i", getCacheDir().getAbsolutePath() + "/" + nameStory + "/Photo%03d.jpg",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-vf", scaleParam, "-preset", "ultrafast", out};
        try {
            // The command's first two arguments allow overwriting and set the input frame rate.
            // yuv420p is the pixel format most players accept for H.264, and the ultrafast preset
            // favors encoding speed over file size.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    refreshGallery(EditStoryActivity.this, new File(out));
                }

                @Override
                public void onProgress(String s) {
                    progressDialog.setMessage("Processing...");
                }

                @Override
                public void onFailure(String s) {
                    Log.e("onFailure", s);
                    Toast.makeText(EditStoryActivity.this, "Video not saved", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                // onFinish runs after either success or failure; the gallery scan is requested in
                // onSuccess only, when the video was written.
                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the new file so it shows up in gallery apps; the method is
     * static and needs only a Context.
     */
    public static void refreshGallery(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * A load failure reported through the callback and an unsupported device reported through the
     * exception both lead to the same dialog.
     */
    private void loadFFMpegBinary() {
        ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
     * way out.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditStoryActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Loads the bitmap for the page name through Contains_Photo and hands it to
     * createDirectoryAndSaveFile.
     */
    private void savePage(String namePage) {
        Contains_Photo.createDirectoryAndSaveFile(Contains_Photo.getBitmap(this, namePage), this);
    }

    /**
     * Empty until onClickSave stores the tapped page.
     */
    private String nameSave = "";

    /**
     * Replaces the reference in dialog, so lsSaveImage dismisses this page dialog.
     */
    private void showDialogSave() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save_details);
        dialog.setCancelable(false);

        ImageView imClose = dialog.findViewById(R.id.imClose);
        TextView tvNo = dialog.findViewById(R.id.tvNo);
        TextView tvYes = dialog.findViewById(R.id.tvYes);

        tvNo.setOnClickListener(lsSaveImage);
        imClose.setOnClickListener(lsSaveImage);
        tvYes.setOnClickListener(lsSaveImage);
        dialog.show();
    }

    /**
     * All three buttons fall through to the dismiss call at the end; only tvYes saves the page
     * first.
     */
    private View.OnClickListener lsSaveImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvYes:
                    savePage(nameSave);
                    break;
                case R.id.tvNo:
                    break;
                case R.id.imClose:
                    break;
            }
            dialog.dismiss();
        }
    };
}
