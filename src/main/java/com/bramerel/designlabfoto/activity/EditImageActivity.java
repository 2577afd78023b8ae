/*
 * Edits one picture with a colored tint overlay, rotation and mirroring, then saves the composited
 * result and hands its path back to the caller. onCreate resolves the incoming "customimage"
 * extra, loads it with Glide, fits the container lyRs to the picture's aspect ratio, and wires a
 * horizontal list of swatches that set the overlay color. The seek bar sets the overlay's alpha;
 * rotate and mirror replace bmImage, which stays null until the load finishes. Saving goes through
 * a confirmation dialog whose yes button writes lyRs as drawn into the cache directory and sets
 * the result.
 */
package com.bramerel.designlabfoto.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.adapter.EffectImageAdapter;
import com.bramerel.designlabfoto.common.Contains_Photo;
import com.bramerel.designlabfoto.data.Blend_Photo;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class EditImageActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private EffectImageAdapter adapter;
    private ArrayList<Blend_Photo> listBlend = new ArrayList<>();
    /**
     * The picture as currently edited; it is null until Glide delivers it, and each rotate or
     * mirror replaces it.
     */
    private Bitmap bmImage;
    private ImageView imMain, imBlend, imBack, imSave, imRotate, imMirror;
    private RecyclerView rvBlend;

    /**
     * The dialog that is showing; lsSave dismisses it, so showDialogSave must assign it before
     * either of its buttons can be tapped.
     */
    private Dialog dialog;

    private AVLoadingIndicatorView load;
    private SeekBar seekBar;

    private String strImage;

    private RelativeLayout lyRs;
    private RelativeLayout.LayoutParams params;

    /**
     * The size of lyRs, measured after its first layout; the picture is fitted inside these
     * bounds.
     */
    private int width,height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template);

        //init view
        imBack = findViewById(R.id.imBack);
        load = findViewById(R.id.load);
        rvBlend = findViewById(R.id.rvBlend);
        imMain = findViewById(R.id.imMain);
        imBlend = findViewById(R.id.imBlend);
        seekBar = findViewById(R.id.seekbar);
        imSave = findViewById(R.id.imSave);
        imRotate = findViewById(R.id.imRotate);
        imMirror = findViewById(R.id.imMirror);
        seekBar.setOnSeekBarChangeListener(this);

        imSave.setOnClickListener(lsClick);
        imRotate.setOnClickListener(lsClick);
        imMirror.setOnClickListener(lsClick);
        imBack.setOnClickListener(lsClick);
        lyRs = findViewById(R.id.lyRs);

        // 0.2509804 is 64/255, the same alpha that onProgressChanged sets at progress 64.
        imBlend.setAlpha(0.2509804F);

        // Held so setParamsLayout can resize lyRs by changing these params in place.
        params = (RelativeLayout.LayoutParams) lyRs.getLayoutParams();

        // The "customimage" extra holds the picker's content URI string, which is resolved to a
        // file path before Glide loads it, or, after an earlier edit of the slot, a plain file path.
        strImage = getIntent().getStringExtra("customimage");
        Uri uriImage = Uri.parse(strImage);
        String pathImage = uriImage.getScheme() == null ? strImage : getRealPathFromUri(uriImage);

        // asBitmap delivers a decoded Bitmap rather than a drawable, which rotation, mirroring and
        // sizing all need.
        Glide.with(this).load(pathImage).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A cached bitmap arrives as soon as the load starts, before lyRs is laid out, so
                // the container size is read in a post, which runs after layout. setParamsLayout
                // and isWider divide by these values, so they must be nonzero.
                lyRs.post(new Runnable() {
                    @Override
                    public void run() {
                        width = lyRs.getWidth();
                        height = lyRs.getHeight();
                        bmImage = resource;
                        setParamsLayout(bmImage);
                        imMain.setImageBitmap(bmImage);
                        load.setVisibility(View.GONE);
                    }
                });
            }
        });

        listBlend = Contains_Photo.getListBlend(this);

        adapter = new EffectImageAdapter(this, listBlend);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvBlend.setLayoutManager(mLayoutManager);
        rvBlend.setAdapter(adapter);
        adapter.setOnItemClickedListener(new EffectImageAdapter.OnItemClickedListener() {
            @Override
            public void onItemClick(int colorNumber) {
                    // The seek bar appears on the first swatch tap and stays visible; numbers
                    // outside 1 to 18 only show it and leave the color unchanged.
                    seekBar.setVisibility(View.VISIBLE);
                    switch (colorNumber) {
                        case 1:
                            // Only the overlay's background color changes; its alpha stays where
                            // the seek bar or the initial value left it, so the tint strength
                            // carries over between swatches.
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor1));
                            break;
                        case 2:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor2));
                            break;
                        case 3:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor3));
                            break;
                        case 4:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor4));
                            break;
                        case 5:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor5));
                            break;
                        case 6:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor6));
                            break;
                        case 7:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor7));
                            break;
                        case 8:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor8));
                            break;
                        case 9:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor9));
                            break;
                        case 10:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor10));
                            break;
                        case 11:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor11));
                            break;
                        case 12:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor12));
                            break;
                        case 13:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor13));
                            break;
                        case 14:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor14));
                            break;
                        case 15:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor15));
                            break;
                        case 16:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor16));
                            break;
                        case 17:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor17));
                            break;
                        case 18:
                            imBlend.setBackgroundColor(getResources().getColor(R.color.mcolor18));
                            break;
                    }
            }
        });
    }

    /**
     * Looks up the file path stored in the media DATA column for a content URI. The URI must
     * resolve to a row that has that column, or getColumnIndexOrThrow or getString throws; the
     * cursor is closed in finally either way.
     */
    public String getRealPathFromUri(Uri contentURI) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentURI, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Handles the dialog's close and yes buttons. Yes saves first and, once the picture is written,
     * returns the last entry of the "customimage" listing as "result"; else it says so. Both
     * buttons end by dismissing the dialog.
     */
    private View.OnClickListener lsSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imClose:
                    // Close does nothing more than the dismiss below.
                    break;
                case R.id.tvYes:
                    // On failure the break skips setting the result but still reaches the dismiss,
                    // so the editor stays open.
                    if (!saveImageBitmap()) {
                        Toast.makeText(EditImageActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // This relies on getListPicture listing the file just written as its last
                    // entry.
                    ArrayList<String> listResult = Contains_Photo.getListPicture(EditImageActivity.this, "customimage");

                    Intent i = new Intent();
                    i.putExtra("result", listResult.get(listResult.size() - 1));
                    setResult(RESULT_OK, i);
                    finish();
                    break;
            }
            // Also runs after finish, so the dialog is closed before the activity goes away.
            dialog.dismiss();
        }
    };

    /**
     * Builds a fresh dialog on each call and stores it in dialog for lsSave. isBack only changes
     * the no button: when opened from back it cancels and finishes, and when opened from the save
     * icon it just closes the dialog.
     */
    private void showDialogSave(final boolean isBack) {
        dialog = new Dialog(EditImageActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save_details);
        // The dialog is not cancelable, so back or a tap outside cannot close it; one of its three
        // buttons must be used.
        dialog.setCancelable(false);
        final ImageView imClose = dialog.findViewById(R.id.imClose);
        TextView tvNo = dialog.findViewById(R.id.tvNo);
        TextView tvYes = dialog.findViewById(R.id.tvYes);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBack) {
                    Intent i = new Intent();
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
                dialog.dismiss();
            }
        });

        imClose.setOnClickListener(lsSave);
        tvYes.setOnClickListener(lsSave);

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the choice is made in the dialog.
        showDialogSave(true);
    }

    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imBack:
                    // The top-bar icon finishes without the dialog and sets no result, so the
                    // caller gets the default canceled result.
                    finish();
                    break;
                case R.id.imSave:
                    showDialogSave(false);
                    break;
                // A 90° rotation swaps width and height, so the container is resized. Mirroring
                // keeps the dimensions, so it needs no re-layout. Both wait for the picture to
                // load.
                case R.id.imRotate:
                    if (bmImage == null) {
                        break;
                    }
                    bmImage = Contains_Photo.rotateImage(bmImage,90);
                    imMain.setImageBitmap(bmImage);
                    // For example, a 2000×1000 picture becomes 1000×2000, so in a 1080×1500
                    // container it switches from fitting by width to fitting by height.
                    setParamsLayout(bmImage);
                    break;
                case R.id.imMirror:
                    if (bmImage == null) {
                        break;
                    }
                    bmImage = Contains_Photo.mirrorImage(bmImage);
                    imMain.setImageBitmap(bmImage);
                    break;
            }
        }
    };

    /**
     * Captures lyRs as drawn, so the overlay tint and alpha are baked into the output. The file
     * name is the current millisecond count with no extension, written as JPEG at quality 100.
     * Write failures are printed and reported by returning false.
     */
    public boolean saveImageBitmap() {
        // The capture is taken at lyRs's on-screen size, not the bitmap's own resolution; a
        // picture shown 1080 pixels wide is saved 1080 wide.
        lyRs.setDrawingCacheEnabled(true);
        lyRs.buildDrawingCache();

        Bitmap bm = lyRs.getDrawingCache();
        File myDir = new File(getCacheDir().getAbsolutePath() + "/customimage");

        // If mkdirs fails, the FileOutputStream below throws and the method returns false.
        if (!myDir.exists())
            myDir.mkdirs();

        String timeStamp = Calendar.getInstance().getTimeInMillis() + "";
        File file = new File(myDir, timeStamp);

        // try-with-resources closes the stream on both paths; compress's boolean result is not
        // checked, so only an exception leads to false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fits the picture inside width × height and keeps its aspect ratio: the side that is
     * relatively larger fills the container, and the other side is scaled with integer math. For
     * example, with a 1080×1500 container and a 2000×1000 bitmap, isWider is true, so the size
     * becomes 1080 × (1080*1000/2000) = 1080×540.
     */
    private void setParamsLayout(Bitmap bitmap) {
        if (isWider(bitmap)) {
            params.width = width;
            params.height = width * bitmap.getHeight() / bitmap.getWidth();
            lyRs.requestLayout();
        } else {
            params.height = height;
            params.width = height * bitmap.getWidth() / bitmap.getHeight();
            lyRs.requestLayout();
        }
    }

    /**
     * Compares the bitmap's width and height, each divided by the container's; true means width is
     * the limiting side. A picture with exactly the container's shape gives false and is fitted by
     * height, which yields the same size.
     */
    private boolean isWider(Bitmap bitmap) {
        return (float) bitmap.getWidth() / width > (float) bitmap.getHeight() / height;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress onto a 0–255 scale, so 128 gives an alpha of about 0.5.
        imBlend.setAlpha(progress / 255f);
    }

    /**
     * Only live progress matters, so starting and stopping a drag need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
