/*
 * Every tap on this screen goes through one onClick switch. Save, email and open-with each need
 * the editor to write its image first. A successful email or library save sets IsAnySelected,
 * which decides whether home goes straight there or asks first through the confirm dialog. The
 * transparent choice is kept in three places that each change sets together: the
 * IsTransparentSelect field, AutographBitmap.isTransparent and the default preference of the same
 * name. isAutoSignSaved guards against a second library save and is cleared by a transparency
 * toggle, the dialog's OK and leaving the screen.
 */
package com.evtalor.autograph;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtalor.autograph.utills.AutographBitmap;
import com.evtalor.autograph.utills.CommonMethods;

/**
 * Export screen for a typed signature. It saves to the library, emails, opens with another app,
 * toggles a transparent background and links to companion apps. The image is made by the live
 * AutoSignature editor (AutoSignature.mContext), whose cache and email helpers use the editor
 * itself; export state is shared through static fields on AutographBitmap.
 */
public class Activity_Export_AutoSignature extends Activity implements View.OnClickListener {
    Activity_Export_AutoSignature activity;
    AutoSignature autoSignature;
    ImageView button_back;
    ImageView button_export_Transparent;
    ImageView button_export_email;
    ImageView button_export_home;
    ImageView button_export_library;
    ImageView button_export_openwith;
    /**
     * Home confirm dialog; its listener clears isAutoSignSaved before the dialog itself starts
     * HomeActivity.
     */
    CustomDialogClass cdd;
    TextView export_Signature;
    Typeface obj_GeoSansLight;
    private RelativeLayout rlAutoGraphonDocu;
    private RelativeLayout rlPhotoValut;
    RelativeLayout rl_EzyImages;
    private RelativeLayout rl_EzyVideos;
    SharedPreferences sp;
    SharedPreferences.Editor spe;
    private TextView tvAutoGraph;
    private TextView tvPhotoValut;
    private TextView tv_AutographImages;
    TextView tv_AutographVideos;
    TextView tv_Email;
    TextView tv_Library;
    TextView tv_OpenWith;
    TextView tv_Transparent;
    /**
     * Shown instead of toggling transparency when the lite flavour is running.
     */
    UpgradeDialog upgradeDialog;
    /**
     * This screen's own copy of the transparent toggle; it starts false each time the instance is
     * created.
     */
    boolean IsTransparentSelect = false;
    /**
     * Set after a sent email or a successful library save and never cleared in this class, so
     * later home taps skip the dialog.
     */
    boolean IsAnySelected = false;
    /**
     * True once the library holds a save for the current transparency mode; while true, further
     * library taps do nothing.
     */
    private boolean isAutoSignSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        // The editor that started this screen; its saveInCache and shareImageOpenWith work on its
        // own views and cache folder, so a new AutoSignature instance would not do.
        this.autoSignature = AutoSignature.mContext;
        this.activity = this;
        // One editor is kept for the screen's life, and each write below is committed
        // synchronously, so the editor screen reads the new value at once.
        this.sp = PreferenceManager.getDefaultSharedPreferences(this);
        this.spe = this.sp.edit();
        // Initialize must run first: ClickListeners and ApplyFontsToText use the views and
        // typeface it looks up.
        Initialize();
        ClickListeners();
        ApplyFontsToText();
    }

    public void ApplyFontsToText() {
        this.export_Signature.setTypeface(this.obj_GeoSansLight);
        this.tv_Transparent.setTypeface(this.obj_GeoSansLight);
        this.tv_Library.setTypeface(this.obj_GeoSansLight);
        this.tv_Email.setTypeface(this.obj_GeoSansLight);
        this.tv_OpenWith.setTypeface(this.obj_GeoSansLight);
        this.tv_AutographVideos.setTypeface(this.obj_GeoSansLight);
        this.tv_AutographImages.setTypeface(this.obj_GeoSansLight);
        this.tvAutoGraph.setTypeface(this.obj_GeoSansLight);
        this.tvPhotoValut.setTypeface(this.obj_GeoSansLight);
    }

    public void Initialize() {
        this.cdd = new CustomDialogClass(this);
        this.cdd.setListner(new CustomDialogClass.DialogListner() {
            @Override
            public void onOKClick() {
                // Clearing the guard means a later library tap on this instance saves again.
                Activity_Export_AutoSignature.this.isAutoSignSaved = false;
            }

            @Override
            public void onCancelClick() {
            }
        });
        this.upgradeDialog = new UpgradeDialog(this);
        // createFromAsset throws if the font file is missing from assets/fonts.
        this.obj_GeoSansLight = Typeface.createFromAsset(getAssets(), "fonts/GeosansLight.ttf");
        this.export_Signature = findViewById(R.id.tv_main_topbar);
        this.tv_Transparent = findViewById(R.id.tv_save_Transparent);
        this.tv_Library = findViewById(R.id.tv_library);
        this.tv_Email = findViewById(R.id.tv_email);
        this.tv_OpenWith = findViewById(R.id.tv_openwith);
        this.tv_AutographVideos = findViewById(R.id.tv_ezyvideo);
        this.tv_AutographImages = findViewById(R.id.tv_ezyimg);
        this.tvAutoGraph = findViewById(R.id.tvAutoGraph);
        this.tvPhotoValut = findViewById(R.id.tvPhotoValut);
        this.button_export_library = findViewById(R.id.button_export_library);
        this.button_export_email = findViewById(R.id.button_export_email);
        this.button_export_Transparent = findViewById(R.id.button_export_Transparent);
        this.button_back = findViewById(R.id.button_back);
        this.button_export_home = findViewById(R.id.button_export_home);
        this.button_export_openwith = findViewById(R.id.button_export_openwith);
        // The four companion-app rows are whole layouts made clickable rather than buttons.
        this.rl_EzyImages = findViewById(R.id.rlezyimages);
        this.rl_EzyVideos = findViewById(R.id.rlezyvideos);
        this.rlAutoGraphonDocu = findViewById(R.id.rlAutoGraphonDocu);
        this.rlPhotoValut = findViewById(R.id.rlPhotoValut);
    }

    /**
     * Every registered view is routed to onClick; the text views get no listener, so only the
     * icons and rows respond to taps.
     */
    public void ClickListeners() {
        this.button_export_library.setOnClickListener(this);
        this.button_export_email.setOnClickListener(this);
        this.button_export_Transparent.setOnClickListener(this);
        this.button_back.setOnClickListener(this);
        this.button_export_home.setOnClickListener(this);
        this.rl_EzyImages.setOnClickListener(this);
        this.rl_EzyVideos.setOnClickListener(this);
        this.rlAutoGraphonDocu.setOnClickListener(this);
        this.rlPhotoValut.setOnClickListener(this);
        this.button_export_openwith.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case returns on its own; views that are not registered in ClickListeners fall to
        // the default and are ignored.
        switch (v.getId()) {
            case R.id.button_back:
                // Back to the editor, which stays open. The static export flags and the stored
                // preference are reset so that they do not carry over into the next export.
                if (AutoSignature.fTempSignature != null && AutoSignature.fTempSignature.exists()) {
                    AutoSignature.fTempSignature.delete();
                }
                this.isAutoSignSaved = false;
                AutographBitmap.isEmail = false;
                AutographBitmap.isAddLoad = false;
                AutographBitmap.isTransparent = false;
                this.spe.putBoolean("IsTransparentSelect", false);
                this.spe.commit();
                finish();
                return;
            case R.id.button_export_Transparent:
                // In the lite flavour the tap only shows the upgrade dialog and leaves every
                // transparency flag unchanged.
                if (CommonMethods.isAutographLite(this.activity)) {
                    Log.i("TAGFlavour", "AutographLTE");
                    showUpgradeDialogue();
                    return;
                } else if (!this.IsTransparentSelect) {
                    // Turning transparency on clears isAutoSignSaved, so the transparent version
                    // can be saved to the library as well.
                    AutographBitmap.isTransparent = true;
                    this.isAutoSignSaved = false;
                    this.IsTransparentSelect = true;
                    // AutoSignature's save and cache read "IsTransparentSelect" from the default
                    // preferences to choose the layout they capture.
                    this.spe.putBoolean("IsTransparentSelect", true);
                    this.spe.commit();
                    this.button_export_Transparent.setImageResource(R.drawable.ic_transparent_on);
                    // The library icon drops its tick because a new save is allowed again.
                    this.button_export_library.setImageResource(R.drawable.selectexport);
                    return;
                } else {
                    // Turning transparency off mirrors the on branch, with every copy of the
                    // choice reset to false.
                    AutographBitmap.isTransparent = false;
                    this.isAutoSignSaved = false;
                    this.IsTransparentSelect = false;
                    this.spe.putBoolean("IsTransparentSelect", false);
                    this.spe.commit();
                    this.button_export_Transparent.setImageResource(R.drawable.ic_transpaent_off);
                    this.button_export_library.setImageResource(R.drawable.selectexport);
                    return;
                }
            case R.id.button_export_email:
                emailAutoSignature();
                return;
            case R.id.button_export_home:
                // Straight home only after an email or a library save; otherwise the confirm
                // dialog is shown.
                if (this.IsAnySelected) {
                    // If HomeActivity is already in the task, CLEAR_TOP finishes every screen
                    // above it, including this one.
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Unlike the back paths, this path leaves isAddLoad and the stored preference
                    // as they are.
                    this.isAutoSignSaved = false;
                    AutographBitmap.isEmail = false;
                    AutographBitmap.isTransparent = false;
                    return;
                }
                this.cdd.show();
                return;
            case R.id.button_export_library:
                saveImageToLibrary();
                return;
            case R.id.button_export_openwith:
                // Open-with needs the cached file; when saveInCache returns false, nothing is
                // shared.
                if (this.autoSignature.saveInCache()) {
                    this.autoSignature.shareImageOpenWith();
                }
                return;
            case R.id.rlAutoGraphonDocu:
                // Each companion-app row checks the network first and shows NETWORK_ERROR instead
                // of opening the store page.
                if (!CommonMethods.isNetworkAvailable(this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                } else {
                    CommonMethods.gotoTheLink(this, "https://play.google.com/store/apps/details?id=com.example.filelink");
                }
                return;
            case R.id.rlPhotoValut:
                if (!CommonMethods.isNetworkAvailable(this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                } else {
                    CommonMethods.gotoTheLink(this, "https://play.google.com/store/apps/details?id=com.example.photovault");
                }
                return;
            case R.id.rlezyimages:
                if (!CommonMethods.isNetworkAvailable(this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                } else if (CommonMethods.isAutographLite(this.activity)) {
                    Log.i("TAGFlavour", "AutographLTE");
                    CommonMethods.PlayStoreLinkEzyWaterMarkPhotoLite(this);
                } else {
                    CommonMethods.PlayStoreLinkEzyWaterMarkPhoto(this);
                }
                return;
            case R.id.rlezyvideos:
                if (!CommonMethods.isNetworkAvailable(this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                } else if (CommonMethods.isAutographLite(this.activity)) {
                    Log.i("TAGFlavour", "AutographLTE");
                    CommonMethods.PlayStoreLinkEzyWaterMarkVideoLite(this);
                } else {
                    CommonMethods.PlayStoreLinkEzyWaterMarkVideo(this);
                }
                return;
            default:
                return;
        }
    }

    private void showUpgradeDialogue() {
        this.upgradeDialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the screen, but the resets below still run because
        // finishing does not stop this method. Unlike the back button, this path does not delete
        // the temporary signature file.
        super.onBackPressed();
        // The same resets as the back button.
        this.isAutoSignSaved = false;
        AutographBitmap.isEmail = false;
        AutographBitmap.isAddLoad = false;
        AutographBitmap.isTransparent = false;
        this.spe.putBoolean("IsTransparentSelect", false);
        this.spe.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.isAutoSignSaved) {
            this.button_export_library.setImageResource(R.drawable.tick_export);
        }
        if (AutographBitmap.isTransparent) {
            this.button_export_Transparent.setImageResource(R.drawable.ic_transparent_on);
        } else {
            this.button_export_Transparent.setImageResource(R.drawable.ic_transpaent_off);
        }
    }

    public void emailAutoSignature() {
        // The cached image must be written first. IsAnySelected lets home skip the confirm dialog.
        if (this.autoSignature.saveInCache()) {
            // EmailImage's result becomes the shared isEmail flag. When the cache write fails,
            // isEmail and IsAnySelected are both left unchanged.
            AutographBitmap.isEmail = this.autoSignature.EmailImage(true);
            if (AutographBitmap.isEmail) {
                this.IsAnySelected = true;
            }
        }
    }

    private void saveImageToLibrary() {
        // One save per mode; toggling transparency or the home dialog's OK allows a new one.
        // AutoSignature.SaveImage saves in the background and shows the success toast itself.
        if (!this.isAutoSignSaved) {
            // A true result ticks the icon and lets home skip the dialog. A false result shows the
            // failure toast and leaves the guard open for another try.
            this.isAutoSignSaved = AutoSignature.SaveImage();
            if (this.isAutoSignSaved) {
                this.button_export_library.setImageResource(R.drawable.tick_export);
                this.IsAnySelected = true;
                return;
            }
            Toast.makeText(this, "Failed to Save ", Toast.LENGTH_SHORT).show();
        }
    }
}
