/*
 * Lets the user export a scanned signature image held by CapturePreview: save it to the library,
 * email it, share it through "open with", toggle a transparent-background option, or open store
 * pages for related apps. Export state is split three ways: instance fields of this activity,
 * static flags on AutographBitmap that outlive it, and the "IsTransparentSelect" key in the
 * default SharedPreferences. onCreate creates the CapturePreview and the preference editor.
 * Initialize then looks up the views, and ClickListeners routes their taps to onClick, which
 * dispatches by view id. Leaving by the back button or by system back resets the static flags and
 * the stored key to false.
 */
package com.evtalor.autograph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.evtalor.autograph.utills.AutographBitmap;
import com.evtalor.autograph.utills.CommonMethods;

public class ActivityExportScanSignature extends Activity implements View.OnClickListener {
    /**
     * Always the same object as this; it is passed to CommonMethods.isAutographLite.
     */
    ActivityExportScanSignature activity;
    ImageView button_back;
    ImageView button_export_Transparent;
    ImageView button_export_email;
    ImageView button_export_home;
    ImageView button_export_library;
    ImageView button_export_openwith;
    CapturePreview capturePreview;
    /**
     * Shown by the home button when nothing has been exported yet; its OK only clears the saved
     * flag and does not navigate.
     */
    CustomDialogClass cdd;
    Drawable d;
    TextView export_Signature;
    private InterstitialAd mInterstitialAd;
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
    UpgradeDialog upgradeDialog;
    View viewSimple;
    /**
     * Tracks the transparent option for this instance; each toggle also writes it to the
     * preference and to AutographBitmap.isTransparent.
     */
    boolean IsTransparentSelect = false;
    /**
     * Set after a launched email or a successful save; the home button goes straight to
     * HomeActivity only when it is true.
     */
    boolean IsAnySelected = false;
    boolean isSaved = false;
    /**
     * True after a successful library save, which blocks a repeat save. Changing transparency, the
     * dialog's OK, home and back all clear it.
     */
    private boolean isScannedSignSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        // The instance serves saveInCache and shareImageOpenWith, while saving, emailing and the
        // temporary file go through CapturePreview's static members.
        this.capturePreview = new CapturePreview();
        this.activity = this;
        this.sp = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the activity's whole life, and each write through it is followed
        // by commit, which writes synchronously.
        this.spe = this.sp.edit();
        // Must run before ClickListeners and ApplyFontsToText, because both dereference the views
        // that Initialize assigns.
        Initialize();
        ClickListeners();
        ApplyFontsToText();
    }

    /**
     * Relies on Initialize having run; before that, the text view fields are still null.
     */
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
        this.viewSimple = new View(this);
        this.cdd = new CustomDialogClass(this);
        this.cdd.setListner(new CustomDialogClass.DialogListner() {
            @Override
            public void onOKClick() {
                ActivityExportScanSignature.this.isScannedSignSaved = false;
            }

            @Override
            public void onCancelClick() {
            }
        });
        this.upgradeDialog = new UpgradeDialog(this);
        // Typeface.createFromAsset throws if the font file is absent from the assets, which would
        // abort onCreate.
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
        this.rl_EzyImages = findViewById(R.id.rlezyimages);
        this.rl_EzyVideos = findViewById(R.id.rlezyvideos);
        this.rlAutoGraphonDocu = findViewById(R.id.rlAutoGraphonDocu);
        this.rlPhotoValut = findViewById(R.id.rlPhotoValut);
    }

    /**
     * Every listener is this activity, so onClick needs a case for each of these ids; an unhandled
     * id falls through to an empty default.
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
        // The outer switch handles the export buttons, and the store-link rows drop into the
        // nested switch under default.
        switch (v.getId()) {
            case R.id.button_back:
                // A leftover temporary signature file is deleted before leaving. The flag resets
                // below run whether or not that file existed.
                if (CapturePreview.fTempSignature != null) {
                    if (CapturePreview.fTempSignature.exists()) {
                        CapturePreview.fTempSignature.delete();
                    }
                    finish();
                }
                this.isScannedSignSaved = false;
                AutographBitmap.isEmail = false;
                AutographBitmap.isAddLoad = false;
                AutographBitmap.isTransparent = false;
                // Writing false keeps the transparency choice from carrying over into the next
                // visit to this screen.
                this.spe.putBoolean("IsTransparentSelect", false);
                this.spe.commit();
                finish();
                return;
            case R.id.button_export_Transparent:
                // When isAutographLite returns true, the toggle never changes state and only the
                // upgrade dialog appears.
                if (CommonMethods.isAutographLite(this.activity)) {
                    Log.i("TAGFlavour", "AutographLTE");
                    showUpgradeDialogue();
                    return;
                } else if (!this.IsTransparentSelect) {
                    AutographBitmap.isTransparent = true;
                    this.isScannedSignSaved = false;
                    this.IsTransparentSelect = true;
                    this.spe.putBoolean("IsTransparentSelect", true);
                    this.spe.commit();
                    this.button_export_Transparent.setImageResource(R.drawable.ic_transparent_on);
                    this.button_export_library.setImageResource(R.drawable.selectexport);
                    return;
                } else {
                    AutographBitmap.isTransparent = false;
                    this.isScannedSignSaved = false;
                    this.IsTransparentSelect = false;
                    this.spe.putBoolean("IsTransparentSelect", false);
                    this.spe.commit();
                    this.button_export_Transparent.setImageResource(R.drawable.ic_transpaent_off);
                    this.button_export_library.setImageResource(R.drawable.selectexport);
                    return;
                }
            case R.id.button_export_email:
                emailScanSignature();
                return;
            case R.id.button_export_home:
                // Home leaves at once only after an email or a save. Otherwise the dialog is shown
                // and the activity stays open.
                if (this.IsAnySelected) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and
                    // the activities above it, this one included, are finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    this.isScannedSignSaved = false;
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
                // Sharing proceeds only if writing the image to the cache succeeds; a failed cache
                // write gives no feedback here.
                if (this.capturePreview.saveInCache()) {
                    this.capturePreview.shareImageOpenWith();
                    return;
                }
                return;
            default:
                switch (v.getId()) {
                    case R.id.rlAutoGraphonDocu:
                        if (!checkNetworkStatus()) {
                            // No link is opened while offline.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            CommonMethods.gotoTheLink(this, "https://play.google.com/store/apps/details?id=com.example.filelink");
                            return;
                        }
                    case R.id.rlPhotoValut:
                        if (!checkNetworkStatus()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            CommonMethods.gotoTheLink(this, "https://play.google.com/store/apps/details?id=com.example.photovault");
                            return;
                        }
                    // The images and videos rows choose a different store link when
                    // isAutographLite returns true.
                    case R.id.rlezyimages:
                        if (!checkNetworkStatus()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                            return;
                        } else if (CommonMethods.isAutographLite(this.activity)) {
                            Log.i("TAGFlavour", "AutographLTE");
                            CommonMethods.PlayStoreLinkEzyWaterMarkPhotoLite(this);
                            return;
                        } else {
                            CommonMethods.PlayStoreLinkEzyWaterMarkPhoto(this);
                            return;
                        }
                    case R.id.rlezyvideos:
                        if (!checkNetworkStatus()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                            return;
                        } else if (CommonMethods.isAutographLite(this.activity)) {
                            Log.i("TAGFlavour", "AutographLTE");
                            CommonMethods.PlayStoreLinkEzyWaterMarkVideoLite(this);
                            return;
                        } else {
                            CommonMethods.PlayStoreLinkEzyWaterMarkVideo(this);
                            return;
                        }
                    default:
                        return;
                }
        }
    }

    private void showUpgradeDialogue() {
        this.upgradeDialog.show();
    }

    /**
     * Checks only the Wi-Fi and mobile network types, Wi-Fi first, and returns true when either
     * one reports connected.
     */
    public boolean checkNetworkStatus() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception, including a null NetworkInfo, is logged and treated as offline.
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetwork.isConnected()) {
                return true;
            }
            if (mobileNetwork.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("APP_LOG", "Exception while checking network status.");
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but the resets below still run on this instance afterwards.
        super.onBackPressed();
        this.isScannedSignSaved = false;
        AutographBitmap.isEmail = false;
        AutographBitmap.isAddLoad = false;
        AutographBitmap.isTransparent = false;
        this.spe.putBoolean("IsTransparentSelect", false);
        this.spe.commit();
    }

    /**
     * Only the saved tick goes into the bundle, so a recreated instance can show the library
     * button as already saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("isScannedSignSaved", this.isScannedSignSaved);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The transparency icon and toggle follow the static AutographBitmap.isTransparent, which
        // outlives this activity instance. The saved tick follows the saved state.
        this.isScannedSignSaved = savedInstanceState.getBoolean("isScannedSignSaved");
        this.IsTransparentSelect = AutographBitmap.isTransparent;
        if (this.isScannedSignSaved) {
            // When nothing was saved, the layout's default icon stays in place.
            this.button_export_library.setImageResource(R.drawable.tick_export);
        }
        if (AutographBitmap.isTransparent) {
            this.button_export_Transparent.setImageResource(R.drawable.ic_transparent_on);
        } else {
            this.button_export_Transparent.setImageResource(R.drawable.ic_transpaent_off);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every orientation, portrait included, reaches the same empty return, so a configuration
        // change needs no handling beyond super.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                return;
        }
    }

    /**
     * Writes the image to the cache first and only then calls CapturePreview.EmailImage. Its
     * result goes into the static isEmail flag and, when true, counts as an export for the home
     * button. A failed cache write leaves isEmail unchanged.
     */
    public void emailScanSignature() {
        if (this.capturePreview.saveInCache()) {
            AutographBitmap.isEmail = CapturePreview.EmailImage(true);
            if (AutographBitmap.isEmail) {
                this.IsAnySelected = true;
            }
        }
    }

    /**
     * Saves at most once until isScannedSignSaved is cleared. isSaved is set whether or not the
     * save succeeds.
     */
    private void saveImageToLibrary() {
        if (!this.isScannedSignSaved) {
            // The boolean from SaveImage decides both the tick icon and whether home may leave
            // directly.
            this.isScannedSignSaved = CapturePreview.SaveImage();
            this.isSaved = true;
            if (this.isScannedSignSaved) {
                this.button_export_library.setImageResource(R.drawable.tick_export);
                this.IsAnySelected = true;
                return;
            }
            // The button keeps its unsaved icon, so the user can tap it again.
            Toast.makeText(this, "Failed to Save ", Toast.LENGTH_SHORT).show();
        }
    }
}
