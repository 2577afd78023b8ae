/*
 * Drives the home screen: it asks for storage permission when missing, builds a horizontal strip
 * of template names from the asset folder "banner", and wires a bottom bar that switches among the
 * templates strip, the stories grid and the settings panel. Picking a template, or tapping the
 * empty-stories panel, opens a name dialog. A unique non-empty name is saved through
 * StoryPhotoModify and passed, with the chosen template, to ShowTemplateActivity. The stories grid
 * is reloaded from StoryPhotoModify on every resume and after a delete. A long press stores the
 * story's id and name in fields that the delete dialog reads later to remove the record and its
 * picture files.
 */
package com.bramerel.designlabfoto.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.StoryPhotoModify;
import com.bramerel.designlabfoto.adapter.StoryPhotoAdapter;
import com.bramerel.designlabfoto.adapter.TemplateAdapter;
import com.bramerel.designlabfoto.common.Contains_Photo;
import com.bramerel.designlabfoto.data.Story_Photo;

import company.librate.RateDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    private LinearLayout lySetting, lyStory, lyTemplates, lyPolicy, lyShare, lyRate, lyFeedback;
    private ImageView imSetting, imStory, imTemplates;
    private TextView tvStory, tvSetting, tvTemplates, tvTitle,tvCancel,tvCreate;
    private RecyclerView rvStory, rvTemplate;
    private RelativeLayout lyDetailStory, lyNull;
    private RateDialog exitRateDialog, rateDialog;
    private LinearLayout lyDetailSetting;
    /**
     * File names listed from the "banner" asset folder; they are the items of the template strip.
     */
    private ArrayList<String> listFrame = new ArrayList<>();
    /**
     * Snapshot of the saved stories, replaced on each grid refresh; the create dialog checks new
     * names against this list, so it reflects the last refresh.
     */
    private ArrayList<Story_Photo> listStory = new ArrayList<>();

    private EditText edNameStory;
    private TemplateAdapter templateAdapter;
    /**
     * Asset file name of the chosen template, or "" when the create dialog is opened from the
     * empty-stories panel; sent to ShowTemplateActivity as the "template" extra.
     */
    private String template;
    private StoryPhotoModify modify;
    private Dialog dialog, dialogDel;
    private StoryPhotoAdapter storyPhotoAdapter;

    /**
     * Requested as one batch; only the two storage permissions are checked before asking or after
     * the answer.
     */
    private String[] PERMISSIONS =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.VIBRATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runtime requests exist only from API 23; on older versions the manifest grant applies
        // and nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0; onRequestPermissionsResult does not read the code, so any result
                // goes through the same check.
                requestPermissions(PERMISSIONS, 0);
            }
        }
        // Created before initView and addFrame and before onResume runs, since onResume and the
        // dialogs all use it.
        modify = new StoryPhotoModify(MainActivity.this);
        initView();
        // Must follow initView, because it sets an adapter on rvTemplate, which initView looks up.
        addFrame();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The retry dialog appears only when both storage permissions are denied; if either one is
        // granted, nothing happens.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showDialogPermission();
        }
    }

    private void showDialogPermission() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // The positive button asks for the permissions again, which can bring this dialog back;
        // the negative button closes the activity.
        builder.setTitle("Delete entry")
                .setMessage("Permission has been denied. Would you like request permission again or finish app?")
                .setPositiveButton("Permission", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermissions(PERMISSIONS, 0);

                    }
                })
                .setNegativeButton("Finish", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listStory = modify.getAllStory();
        // Rebuilds the grid so that stories added or changed on other screens show up on return.
        updateRvStory();
    }

    private void addFrame() {
        // If listing the assets throws, this empty array stays in place and the strip is built
        // with no items.
        String files[] = new String[0];
        try {
            files = getApplicationContext().getAssets().list("banner");
        } catch (IOException e) {
            e.printStackTrace();
        }

        listFrame = new ArrayList<>(Arrays.asList(files));
        templateAdapter = new TemplateAdapter(MainActivity.this, listFrame);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvTemplate.setLayoutManager(layoutManager);
        rvTemplate.setAdapter(templateAdapter);
        // A tapped item stores its file name in template before the dialog opens, because the
        // Create button reads that field.
        templateAdapter.setOnItemClickedListener(new TemplateAdapter.OnItemClickedListener() {
            @Override
            public void onItemClick(String fileName) {
                template = fileName;
                showDialog();
            }
        });
    }

    private void showDialog() {
        // A new dialog is built on each call and replaces the field, so lsDialog always dismisses
        // the one most recently shown.
        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_create);
        // Back and outside taps are ignored; only Cancel or a successful Create closes it.
        dialog.setCancelable(false);

        edNameStory = dialog.findViewById(R.id.edNameStory);
        tvCancel = dialog.findViewById(R.id.tvCancel);
        tvCreate = dialog.findViewById(R.id.tvCreate);

        tvCancel.setOnClickListener(lsDialog);
        tvCreate.setOnClickListener(lsDialog);
        dialog.show();
    }

    private View.OnClickListener lsDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tvCancel:{
                    dialog.dismiss();
                    break;
                }
                case R.id.tvCreate:{
                    // Counts stored stories whose name equals the input exactly; equals is
                    // case-sensitive, so with "Trip" saved, "Trip" is refused but "trip" is
                    // accepted.
                    int sameNameCount = 0;
                    String name = edNameStory.getText().toString();
                    // Only the empty string is refused here; the text is not trimmed, so a name
                    // made of spaces passes.
                    if(name.length()>0){
                        for (Story_Photo st: listStory) {
                            if(st.getName().equals(name)){
                                sameNameCount +=1;
                            }
                        }
                        if(sameNameCount >0){
                            Toast.makeText(MainActivity.this, "Select other name", Toast.LENGTH_LONG).show();
                            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }else {
                            // The story is saved with an empty second field before the editor
                            // starts, so it is already in the grid when onResume reloads it.
                            modify.addStory(new Story_Photo(name,""));
                            Intent intent = new Intent(MainActivity.this, ShowTemplateActivity.class);
                            intent.putExtra("namestory",name);
                            intent.putExtra("template",template);
                            startActivity(intent);
                            // Dismissed only on success; a refused name keeps the dialog open with
                            // the typed text.
                            dialog.dismiss();
                        }
                    }else {
                        Toast.makeText(MainActivity.this, "No name selected", Toast.LENGTH_LONG).show();
                        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Reloads the list and builds a new adapter and layout manager on every call, so listeners are
     * set again each time.
     */
    private void updateRvStory(){
        listStory = modify.getAllStory();
        // With no stories the lyNull panel shows instead; lsClick also treats a tap on that panel
        // as a request to create a story.
        if (listStory.size() > 0) {
            lyNull.setVisibility(View.GONE);
            rvStory.setVisibility(View.VISIBLE);
            storyPhotoAdapter = new StoryPhotoAdapter(MainActivity.this, listStory);
            // Two columns.
            GridLayoutManager layoutManager = new GridLayoutManager(MainActivity.this, 2);
            rvStory.setAdapter(storyPhotoAdapter);
            rvStory.setLayoutManager(layoutManager);

            storyPhotoAdapter.setOnItemClickedListener(new StoryPhotoAdapter.OnItemClickedListener() {
                @Override
                public void onItemClick(String nameStory) {
                    Intent intent = new Intent(MainActivity.this,EditStoryActivity.class);
                    intent.putExtra("namestory",nameStory);
                    startActivity(intent);
                }
            });

            storyPhotoAdapter.setOnItemLongClickListener(new StoryPhotoAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(int id, String nameStory) {
                    // These fields carry the pressed story to lsDel; each long press overwrites
                    // them, so the delete dialog always acts on the latest one.
                    idDel = id;
                    nameDel = nameStory;

                    dialogDel = new Dialog(MainActivity.this);
                    dialogDel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogDel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Built the same way as the create dialog: no title, transparent background,
                    // and closable only through its own buttons.
                    dialogDel.setContentView(R.layout.dialog_del);
                    dialogDel.setCancelable(false);

                    ImageView imClose = dialogDel.findViewById(R.id.imClose);
                    TextView tvNo = dialogDel.findViewById(R.id.tvNo);
                    TextView tvYes = dialogDel.findViewById(R.id.tvYes);

                    imClose.setOnClickListener(lsDel);
                    tvNo.setOnClickListener(lsDel);
                    tvYes.setOnClickListener(lsDel);
                    dialogDel.show();
                    return false;
                }
            });
        } else {
            lyNull.setVisibility(View.VISIBLE);
            rvStory.setVisibility(View.GONE);
        }
    }

    private int idDel;
    private String nameDel;
    private View.OnClickListener lsDel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imClose:
                    dialogDel.dismiss();
                    break;
                case R.id.tvNo:{
                    dialogDel.dismiss();
                    break;
                }
                case R.id.tvYes:{
                    dialogDel.dismiss();
                    // Removes the record by id first, then deletes each picture path that
                    // Contains_Photo lists for the story name, then refreshes the grid.
                    modify.deleteStory(idDel);
                    ArrayList<String> list = Contains_Photo.getListPicture(MainActivity.this,nameDel);
                    for (String path:list) {
                        deleteDir(path);
                    }

                    // Refreshing the grid also brings back the empty panel when the last story is
                    // deleted.
                    updateRvStory();
                    break;
                }
            }
        }
    };


    public void deleteDir(String fileName) {
        File dir = new File(fileName);
        // File.delete removes a single file or an empty directory; its boolean result is not
        // checked here.
        dir.delete();
    }

    private void initView() {
        // exitRateDialog is shown on back press and rateDialog from the Rate item. They differ only
        // in the boolean passed here.
        exitRateDialog = new RateDialog(this, "", true);
        rateDialog = new RateDialog(this, "", false);
        // Every view used later by lsClick, addFrame and updateRvStory is looked up here, so this
        // must run before those.
        lyDetailSetting = findViewById(R.id.lyDetailSetting);
        lyFeedback = findViewById(R.id.lyFeedback);
        lyRate = findViewById(R.id.lyRate);
        lyShare = findViewById(R.id.lyShare);
        lyPolicy = findViewById(R.id.lyPolicy);
        tvTitle = findViewById(R.id.tvTilte);
        rvStory = findViewById(R.id.rvMyStories);
        lyDetailStory = findViewById(R.id.lyDetailStory);
        lyNull = findViewById(R.id.lyNull);
        rvTemplate = findViewById(R.id.rvTemplate);
        lyTemplates = findViewById(R.id.lyTemplates);
        lyStory = findViewById(R.id.lyStory);
        lySetting = findViewById(R.id.lySetting);

        imTemplates = findViewById(R.id.imTemplates);
        imStory = findViewById(R.id.imStory);
        imSetting = findViewById(R.id.imSetting);

        tvTemplates = findViewById(R.id.tvTemplates);
        tvStory = findViewById(R.id.tvStory);
        tvSetting = findViewById(R.id.tvSetting);

        // All seven menu items and the empty panel share lsClick, which branches on the view id.
        lySetting.setOnClickListener(lsClick);
        lyStory.setOnClickListener(lsClick);
        lyTemplates.setOnClickListener(lsClick);
        lyPolicy.setOnClickListener(lsClick);
        lyShare.setOnClickListener(lsClick);
        lyRate.setOnClickListener(lsClick);
        lyFeedback.setOnClickListener(lsClick);
        lyNull.setOnClickListener(lsClick);
    }

    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.lyNull:{
                    // Clears any earlier template choice, so a story started from the empty panel
                    // is sent with an empty template.
                    template = "";
                    showDialog();
                    break;
                }

                case R.id.lyFeedback:
                    feedback();
                    break;
                case R.id.lyRate:
                    // Shown only while the library reports that the app has not been rated;
                    // otherwise the tap does nothing.
                    if (!rateDialog.isRate()) {
                        rateDialog.show();
                    }
                    break;
                case R.id.lyShare:
                    shareApp();
                    break;
                case R.id.lyPolicy: {
                    // The policy address comes from a string resource and opens in whatever app
                    // handles ACTION_VIEW for it.
                    Uri uri = Uri.parse(getResources().getString(R.string.policy));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                }
                case R.id.lySetting: {
                    // Each tab case paints its own icon and label black and the other two gray,
                    // sets the title, and shows one of the three panels.
                    imSetting.setColorFilter(getResources().getColor(R.color.black));
                    tvSetting.setTextColor(getResources().getColor(R.color.black));

                    imStory.setColorFilter(getResources().getColor(R.color.gray));
                    tvStory.setTextColor(getResources().getColor(R.color.gray));

                    imTemplates.setColorFilter(getResources().getColor(R.color.gray));
                    tvTemplates.setTextColor(getResources().getColor(R.color.gray));


                    tvTitle.setText("Settings");
                    lyDetailSetting.setVisibility(View.VISIBLE);
                    lyDetailStory.setVisibility(View.GONE);
                    rvTemplate.setVisibility(View.GONE);
                    break;
                }
                case R.id.lyStory: {

                    imSetting.setColorFilter(getResources().getColor(R.color.gray));
                    tvSetting.setTextColor(getResources().getColor(R.color.gray));

                    imStory.setColorFilter(getResources().getColor(R.color.black));
                    tvStory.setTextColor(getResources().getColor(R.color.black));

                    imTemplates.setColorFilter(getResources().getColor(R.color.gray));
                    tvTemplates.setTextColor(getResources().getColor(R.color.gray));

                    lyDetailSetting.setVisibility(View.GONE);
                    rvTemplate.setVisibility(View.GONE);
                    lyDetailStory.setVisibility(View.VISIBLE);
                    tvTitle.setText("My Stories");
                    break;
                }
                case R.id.lyTemplates: {


                    imSetting.setColorFilter(getResources().getColor(R.color.gray));
                    tvSetting.setTextColor(getResources().getColor(R.color.gray));

                    imStory.setColorFilter(getResources().getColor(R.color.gray));
                    tvStory.setTextColor(getResources().getColor(R.color.gray));

                    imTemplates.setColorFilter(getResources().getColor(R.color.black));
                    tvTemplates.setTextColor(getResources().getColor(R.color.black));

                    lyDetailSetting.setVisibility(View.GONE);
                    rvTemplate.setVisibility(View.VISIBLE);
                    lyDetailStory.setVisibility(View.GONE);
                    tvTitle.setText("Templates");
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Each back press shows the exit rate dialog until isRate reports true; after that the
        // default back behavior closes the activity.
        if(exitRateDialog.isRate()==false){
            exitRateDialog.show();
        }else super.onBackPressed();
    }

    private void shareApp() {
        // Replaces the process VM policy with an empty one, turning off any StrictMode VM checks
        // before the share intent starts.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        // The shared text is the link prefix from resources followed by this app's package name.
        String shareText = getResources().getString(R.string.link_app_share) + getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(intent);
    }
    private void feedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        // ACTION_SENDTO with a mailto URI addressed to the feedback email from resources.
        intent.setData(Uri.parse("mailto:" + getResources().getString(R.string.acc_email_feedback)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
