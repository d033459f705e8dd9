/*
 * Turns a scanned signature bitmap into a preview the user can crop, rotate and export, and saves,
 * copies or shares the rendered result. LongOperation cleans up AutographBitmap.scanBitmap in the
 * background. getUriCrop then writes it to a private file whose Uri, mSourceUri, is what rotation,
 * hideCropper and the crop library read. A finished crop is saved by the library, reloaded on the
 * single-thread executor by LoadScaledImageTask and written to a new file again. Many fields are
 * static so the static save, copy and mail helpers can reach the views, preferences and context
 * that Initialization stores, so Initialization must run before any of them.
 */
package com.evtalor.autograph;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;
import com.isseiaoki.simplecropview.util.Utils;
import com.evtalor.autograph.utills.AutographBitmap;
import com.evtalor.autograph.utills.CommonMethods;
import com.evtalor.autograph.utills.ShowAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CapturePreview extends Activity implements View.OnClickListener {
    /**
     * Bundle keys under which onCreate reads a saved crop frame and source Uri back when the
     * activity is recreated.
     */
    private static final String KEY_FRAME_RECT = "FrameRect";
    private static final String KEY_SOURCE_URI = "SourceUri";
    /**
     * Static views and state shared with the static save helpers. without_BackgroundLayout is
     * drawn when the IsTransparentSelect preference is set, and main_drawingLayout otherwise.
     */
    static RelativeLayout without_BackgroundLayout;
    static RelativeLayout main_drawingLayout;
    static boolean bEmailDialogOpened = false;
    static Context context;
    static File recentlySavedImage, fDirectory, fTempSignature;
    /**
     * Below Android 10, sSaveImagePath holds a file path; from Android 10 it holds a MediaStore
     * content Uri string. sSaveImagePathTemporary is set by GetDirectory to the private export
     * copy and is read by SaveImageToLibrary.
     */
    static String sSaveImagePathTemporary;
    static String sSaveImagePath;
    static String sSaveImagePathTemporaryForEmail;
    static Uri mSourceUri;
    /**
     * bFileDeleted gates the one-time deletion in copyFile. copyFile deletes the file at
     * sSaveImagePath only while this is false, then sets it to true. SaveImageToLibrary clears it
     * after its own copy.
     */
    static boolean bFileDeleted = false, bSaveInLibrary = true;
    /**
     * Shared by LongOperation and FinalizingImage; each creates a new dialog here before showing
     * it and dismisses it when it finishes.
     */
    static ProgressDialog progressDialog;
    /**
     * imgToBlackWhite is the bitmap currently shown. Rotation, hideCropper, LoadScaledImageTask
     * and LongOperation all overwrite it, and getUriCrop writes it to disk. Because it is static,
     * the background loader and the UI thread share the same reference.
     */
    static Bitmap bitmapScanImage, imgToGreyScale, imgToBlackWhite;
    static CropImageView imageView;
    static SharedPreferences sp;
    static ViewGroup bannerContainer;
    static File fTempSignatureForEmail, fDirectoryForEmail;
    static File imageDir;
    ImageView cropImage, rotateImage, button_export_save;
    LinearLayout rlView, rlCropRotateView;
    RelativeLayout rlCropView, rlRotateView, rlTopBar;
    LinearLayout parentLayout;
    boolean isCrop = false;
    ImageView buttonCropDone, buttonExport, buttonBack;
    private RectF mFrameRect = null;
    /**
     * Format passed to the crop library's save step and, through createSaveUri, to getMimeType.
     * PNG keeps the transparent areas of the signature.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    /**
     * Single-thread executor, so LoadScaledImageTask jobs run one at a time in submission order.
     * It is created in onCreate and shut down in onDestroy.
     */
    private ExecutorService mExecutor;
    Bitmap imgToBlackWhite1;
    Typeface obj_GeoSansLight;
    TextView tv_main_topBar;
    ImageView bannerCloseIcon;
    AdView adView;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor spe;
    UpgradeDialog upgradeDialog;
    CustomDialogAutograph customDialogAutograph;
    /**
     * True while the free crop frame is shown. The crop button toggles it, and hideCropper and
     * cropDone clear it. The orientation methods leave crop mode when it is set.
     */
    boolean isCropSelected = false;

    ShowAdView showAdView;
    /**
     * ORIENTATION CONSTANTS
     */
        float portraitTopBarWeight = 0.9f;
        /**
         * Landscape and portrait values applied by the orientation layout setters below. Weights
         * are LinearLayout weights. The top and bottom margins are dp values converted with
         * CommonMethods.dpToPixels.
         */
        float landscapeTopBarWeight = 1.5f;
        float portraitSpaceLayout = 1.5f;
        float landscapeSpaceLayout = 0;
        int marginBottomCropRotateViewP = 0;
        int marginTopCropRotateViewP = 3;
        int marginLeftCropRotateViewP = 0;
        int marginRightCropRotateViewP = 0;
        int marginBottomCropRotateViewL = 10;
        int marginTopCropRotateViewL = 3;
        int marginLeftCropRotateViewL = 0;
        int marginRightCropRotateViewL = 0;
        /**
         * In landscape the spacer rlView gets weight 0, so its share goes to the top bar and the
         * drawing area.
         */
        float drawingAreaWeightPortrait = 6;
        float drawingAreaWeightLandscape = 7;
        /**
         * Crop and rotate cell weights sum to 2 in portrait and 1.5 in landscape. These match the
         * weightSum each orientation method sets on rlCropRotateView, so each cell takes exactly
         * half of the row.
         */
        float cropImageViewWeightPortrait = 1;
        float cropImageViewWeightLandscape = 0.75f;
        float rotateImageViewPortrait = 1;
        float rotateImageViewLandscape = 0.75f;
        /**
         * Zero width for the crop and rotate cells, so their horizontal size comes only from their
         * weight.
         */
        int commonWidthZero = 0;
        private final LoadCallback mLoadCallback = new LoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        /**
         * Runs after the crop library has written the cropped image to the output Uri. The file is
         * then reloaded off the main thread by LoadScaledImageTask, scaled to calcImageSize.
         */
        private final SaveCallback mSaveCallback = new SaveCallback() {
            @Override
            public void onSuccess(Uri outputUri) {
                mExecutor.submit(new CapturePreview.LoadScaledImageTask(
                        CapturePreview.this, outputUri, imageView, calcImageSize()));
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        /**
         * Receives the cropped bitmap and saves it in mCompressFormat. From Android 10 the target
         * is a new private file from createImageFile. Below Android 10 it is a MediaStore entry
         * from createSaveUri, whose file lies in the simplecropview folder that
         * LoadScaledImageTask deletes after reloading.
         */
        private final CropCallback mCropCallback = new CropCallback() {
            @Override
            public void onSuccess(Bitmap cropped) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imageView.save(cropped).compressFormat(mCompressFormat).execute(Uri.fromFile(createImageFile()), mSaveCallback);
                } else {
                    imageView.save(cropped).compressFormat(mCompressFormat).execute(createSaveUri(), mSaveCallback);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        };

        /**
         * Order matters here. Initialization sets the static context, preferences and views that
         * LongOperation and the handlers use. bitmapScanImage must be read before LongOperation
         * starts, because the task's background step processes it. A restored source Uri is
         * replaced once LongOperation's onPostExecute writes a new file. IsTransparentSelect is
         * reset to false on every creation, so saves draw main_drawingLayout until it is set
         * again.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.capturepreview);

            Initialization();
            ClickListeners();
            bitmapScanImage = AutographBitmap.scanBitmap;
            new LongOperation().execute();
            if (savedInstanceState != null) {
                mFrameRect = savedInstanceState.getParcelable(KEY_FRAME_RECT);
                mSourceUri = savedInstanceState.getParcelable(KEY_SOURCE_URI);
            }

            mExecutor = Executors.newSingleThreadExecutor();
            spe.putBoolean("IsTransparentSelect", false);
            spe.commit();
            checkOrientation();
        }

        /**
         * Binds the views and dialogs and stores this activity in the static context used by the
         * static helpers. Cropping starts disabled. The full-screen ad helper is created here so
         * that onResume and onExport can use it.
         */
        public void Initialization() {
            context = CapturePreview.this;
            cdd = new OnBackDialog(CapturePreview.this);
            customDialogAutograph = new CustomDialogAutograph(CapturePreview.this);
            upgradeDialog = new UpgradeDialog(CapturePreview.this);
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            spe = sp.edit();
            obj_GeoSansLight = Typeface.createFromAsset(getAssets(), "fonts/GeosansLight.ttf");
            imageView = findViewById(R.id.image_preview);
            imageView.setCropEnabled(false);
            buttonCropDone = findViewById(R.id.button_crop_done);
            buttonExport = findViewById(R.id.button_export_save);
            buttonBack = findViewById(R.id.button_back);
            cropImage = findViewById(R.id.cropImage);
            rotateImage = findViewById(R.id.rotateImage);
            bannerCloseIcon = findViewById(R.id.bannerCloseIcon);
            adView = findViewById(R.id.adView);
            tv_main_topBar = findViewById(R.id.tv_main_topbar);
            without_BackgroundLayout = findViewById(R.id.subMainLayout);
            main_drawingLayout = findViewById(R.id.scanMainLayout);
            rlView = findViewById(R.id.rlView);
            rlCropRotateView = findViewById(R.id.rlCropRotateView);
            rlTopBar = findViewById(R.id.rlTopBar);
            rlRotateView = findViewById(R.id.rlRotateView);
            rlCropView = findViewById(R.id.rlCropView);
            parentLayout = findViewById(R.id.parentLayout);
            button_export_save = findViewById(R.id.button_export_save);
            bannerContainer = findViewById(R.id.bannerContainer);
            tv_main_topBar.setTypeface(obj_GeoSansLight);
            checkFlavour();
            initFullScreenAd();

        }

        /**
         * Only these four views are handled by onClick. Back, export and crop-done go through
         * onBack, onExport and cropDone, which are not registered here.
         */
        public void ClickListeners() {
            cropImage.setOnClickListener(this);
            rotateImage.setOnClickListener(this);
            bannerCloseIcon.setOnClickListener(this);
            bannerContainer.setOnClickListener(this);
        }

        /**
         * Only logs which flavour is running; it changes no state.
         */
        public void checkFlavour() {
            if (CommonMethods.isAutographLite(context)) {
                Log.i("TAGFlavour", "AutographLTE");
            } else {
                Log.i("TAGFlavour", "AutographPRO");
            }
        }

        /**
         * On tablets, loads an AdMob banner and, whether it loads or fails, moves bannerContainer
         * into rlView at 50 dp high. On phones the ad view is hidden and nothing is loaded. The
         * container is detached from its current parent first because a view can have only one
         * parent, and addView would throw otherwise.
         */
        public void bannerForPortrait() {
            boolean isTablet = this.getResources().getBoolean(R.bool.tablet);
            if (isTablet) {
                MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    // On failure the container is still shown, with a local fallback drawable in
                    // place of an ad. Tapping it while offline opens the store page through
                    // onClick.
                    @Override
                    public void onAdFailedToLoad(int i) {
                        if (bannerContainer.getParent() != null) {
                            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                        }
                        bannerContainer.setBackgroundResource(R.drawable.banerwhizpool);
                        rlView.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, CapturePreview.this)));
                        if (bannerContainer.getVisibility() != View.VISIBLE) {
                            bannerContainer.setVisibility(View.VISIBLE);
                            bannerCloseIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLoaded() {
                        if (bannerContainer.getParent() != null) {
                            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                        }
                        rlView.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, CapturePreview.this)));
                        bannerCloseIcon.setVisibility(View.VISIBLE);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                adView.setVisibility(View.GONE);
            }

        }

        /**
         * Same as the portrait banner, except that the container goes into main_drawingLayout, the
         * area saveImage draws. setBannerView hides the container before each capture so the
         * banner is not rendered into the saved image.
         */
        public void bannerForLandscape() {
            boolean isTablet = this.getResources().getBoolean(R.bool.tablet);
            if (isTablet) {

                MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    // After placing the fallback container, this calls bannerPortraitOrLandscape.
                    // While still in landscape, that runs bannerForLandscape again and issues
                    // another ad request.
                    @Override
                    public void onAdFailedToLoad(int i) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        bannerCloseIcon.setVisibility(View.VISIBLE);

                        if (bannerContainer.getParent() != null) {
                            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                        }
                        bannerContainer.setBackgroundResource(R.drawable.banerwhizpool);
                        main_drawingLayout.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, CapturePreview.this)));
                        bannerPortraitOrLandscape();
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLoaded() {
                        if (bannerContainer.getParent() != null) {
                            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                        }
                        main_drawingLayout.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, CapturePreview.this)));
                        bannerCloseIcon.setVisibility(View.VISIBLE);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                adView.setVisibility(View.GONE);
            }
        }

        /**
         * Chooses banner placement for the current orientation; an undefined orientation loads no
         * banner.
         */
        public void bannerPortraitOrLandscape() {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerForLandscape();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                bannerForPortrait();
            }
        }

        /**
         * Shown by onExport when there is no scanned bitmap. Its OK restores the normal export
         * icon that onExport had switched to the pressed image.
         */
        private void showAutographTakenMessage() {
            customDialogAutograph.show();
            customDialogAutograph.setListener(new CustomDialogAutograph.CustomDialogAutographListener() {
                @Override
                public void onOk() {
                    button_export_save.setImageResource(R.drawable.manualexport);
                }
            });
        }

        /**
         * Applies the layout for the orientation at start-up; onConfigurationChanged does the same
         * on later changes.
         */
        public void checkOrientation() {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d("PreviewLog", "ORIENTATION_LANDSCAPE");
                orientationLandscapePhone();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationPortraitPhone();
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bannerCloseIcon:
                    if (CommonMethods.isAutographLite(context)) {
                        Log.i("TAGFlavour", "AutographLTE");
                        showUpgradeDialogue();
                    } else {
                        Log.i("TAGFlavour", "AutographPRO");
                    }
                    break;
                case R.id.cropImage:
                    // The first tap shows a free-form crop frame and swaps the export button for
                    // crop-done. A second tap leaves crop mode through hideCropper, which reloads
                    // the image from mSourceUri and discards the frame.
                    if (!isCropSelected) {
                        imageView.setCropEnabled(true);
                        imageView.setCropMode(CropImageView.CropMode.FREE);
                        buttonCropDone.setVisibility(View.VISIBLE);
                        buttonExport.setVisibility(View.GONE);
                        isCropSelected = true;
                    } else {
                        hideCropper();
                    }
                    break;
                case R.id.rotateImage:
                    // hideCropper runs first, so the rotation starts from the image stored at
                    // mSourceUri and any open crop frame is closed.
                    hideCropper();
                    Matrix matrix = new Matrix();
                    boolean isTablet = getResources().getBoolean(R.bool.tablet);
                    if (isTablet) {
                        matrix.postRotate(90);
                    } else {
                        matrix.postRotate(90);
                    }
                    // Each tap turns the image 90 degrees clockwise. createBitmap with the matrix
                    // swaps the dimensions, so a 600 by 200 image becomes 200 by 600.
                    imgToBlackWhite = Bitmap.createBitmap(imgToBlackWhite, 0, 0, imgToBlackWhite.getWidth(), imgToBlackWhite.getHeight(), matrix, true);
                    try {
                        // Writing the rotated image back to mSourceUri keeps the file in step with
                        // the screen, because hideCropper and cropImage read from that Uri. If the
                        // stream cannot be opened, the view is not updated either.
                        OutputStream os = getContentResolver().openOutputStream(mSourceUri);
                        imgToBlackWhite.compress(Bitmap.CompressFormat.PNG, 100, os);// write it out
                        imageView.setImageBitmap(imgToBlackWhite);
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                // The banner container reacts only while there is no network, and then opens the
                // store page.
                case R.id.bannerContainer:
                    if (!CommonMethods.isNetworkAvailable(CapturePreview.this)) {
                        showBannerEvtalor();
                    }
                    break;

            }
        }

        /**
         * Leaves crop mode and redisplays the image decoded fresh from mSourceUri, with the EXIF
         * rotation set as the image matrix. The decode size is the smaller of calcImageSize and
         * the library's maximum bitmap size. Example: on a 1080 by 2340 screen calcImageSize gives
         * 2048, so the request is 2048 unless getMaxSize is smaller.
         */
        public void hideCropper() {
            imageView.setCropEnabled(false);
            buttonCropDone.setVisibility(View.GONE);
            buttonExport.setVisibility(View.VISIBLE);
            int exifRotation = Utils.getExifOrientation(context, mSourceUri);
            int maxSize = Utils.getMaxSize();
            int width = calcImageSize();
            width = Math.min(width, maxSize);
            imgToBlackWhite = Utils.decodeSampledBitmapFromUri(context, mSourceUri, width);
            imageView.setImageMatrix(Utils.getMatrixFromExifOrientation(exifRotation));
            boolean isTablet = getResources().getBoolean(R.bool.tablet);
            if (isTablet) {
                imageView.setImageBitmap(imgToBlackWhite);
            } else {
                imageView.setImageBitmap(imgToBlackWhite);
            }
            isCropSelected = false;
        }

        /**
         * Opens the advertised app's listing in the store app through a market link. When no
         * activity handles that scheme, ActivityNotFoundException leads to the web address
         * instead.
         */
        private void showBannerEvtalor() {
            Intent i;
            try {
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.evtalor.guesswhat"));

                startActivity(i);
            } catch (ActivityNotFoundException e) {
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.evtalor.guesswhat"));
                startActivity(i);

            }
        }

        OnBackDialog cdd;

        /**
         * Both this handler and onBackPressed only show the OnBackDialog; neither finishes the
         * activity itself.
         */
        public void onBack(View v) {
            cdd.show();
        }

        /**
         * Marks the export button as pressed. With no scanned bitmap it shows the message dialog;
         * otherwise it moves on to the ad step, which leads to ActivityExportScanSignature.
         */
        public void onExport(View v) {
            buttonExport.setImageResource(R.drawable.manualexportcolr);
            if (bitmapScanImage == null) {
                showAutographTakenMessage();
            } else {
                showFullScreenAd();
            }
        }

        /**
         * Both closing the ad and proceeding without one start ActivityExportScanSignature. The
         * other ad events are not acted on.
         */
        public void initFullScreenAd() {
            showAdView = new ShowAdView(CapturePreview.this);
            showAdView.setListener(new ShowAdView.ShowAdViewListener() {
                @Override
                public void onProceedWithoutAd() {
                    Intent intent = new Intent(CapturePreview.this, ActivityExportScanSignature.class);
                    startActivity(intent);
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onShowAd() {

                }

                @Override
                public void onAdClose() {
                    Intent intent = new Intent(CapturePreview.this, ActivityExportScanSignature.class);
                    startActivity(intent);
                }

                @Override
                public void onAdLoadFail() {

                }
            });
        }

        /**
         * Only the lite flavour goes through the full-screen ad; the other flavour opens the
         * export screen directly.
         */
        public void showFullScreenAd() {
            if (CommonMethods.isAutographLite(context)) {
                showAdView.showFullScreenAd();
            } else {
                Intent intent = new Intent(CapturePreview.this, ActivityExportScanSignature.class);
                startActivity(intent);
            }
        }

        /**
         * Creates a new empty file named JPEG_ plus a yyyyMMdd_HHmmss stamp, plus the random part
         * createTempFile adds, with a .jpg suffix. Above Android 10 the file goes in the cache
         * directory; otherwise it goes in an Img folder inside the private my_sub_dir directory,
         * which getDir creates in both cases. Returns null if the file cannot be created.
         */
        public File createImageFile() {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getDir("my_sub_dir", Context.MODE_PRIVATE);
            String ImagePath = storageDir.getAbsolutePath();

            File image = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                storageDir = context.getCacheDir();
            } else {
                storageDir = new File(ImagePath + "/Img");
            }

            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            try {
                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        storageDir.getAbsoluteFile()      /* directory */
                );
            } catch (IOException e) {
                e.printStackTrace();
            }
            return image;

        }

        /**
         * Leaves crop mode in the UI before cropping starts. The crop is then started through the
         * permission dispatcher rather than by calling cropImage directly.
         */
        public void cropDone(View v) {
            imageView.setCropEnabled(false);
            buttonCropDone.setVisibility(View.GONE);
            buttonExport.setVisibility(View.VISIBLE);
            isCropSelected = false;

            BasicFragmentPermissionsDispatcher.cropImageWithCheck(CapturePreview.this);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // NOTE: delegate the permission handling to generated method
            BasicFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        }


        public Uri createSaveUri() {
            return createNewUri(this, mCompressFormat);
        }

        /**
         * Returns the cache directory's file Uri, creating the directory if it is absent. As a
         * side effect it points the static imageDir at the cache directory, which changes what
         * refreshGallery and LoadScaledImageTask's delete act on.
         */
        public static Uri getUri(Context ctx) {
            File rootDataDir = ctx.getCacheDir();
            if (!rootDataDir.exists()) {
                rootDataDir.mkdir();
            }
            Uri uri = Uri.fromFile(rootDataDir);
            imageDir = new File(rootDataDir.getPath());
            return uri;
        }

        /**
         * Returns the simplecropview folder path and creates the folder. Above Android 10 it sits
         * under the cache directory; otherwise it sits under external storage. imageDir is
         * replaced only when the base directory is writable, so it may keep an earlier value.
         * Returns an empty string when no writable folder results.
         */
        public static String getDirPath() {
            File dirFile = null;
            String dirPath = "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                dirFile = context.getCacheDir();
            } else {
                dirFile = Environment.getExternalStorageDirectory();
            }
            if (dirFile.canWrite()) imageDir = new File(dirFile.getPath() + "/simplecropview");
            if (imageDir != null) {
                if (!imageDir.exists()) imageDir.mkdirs();
                if (imageDir.canWrite()) dirPath = imageDir.getPath();
            }
            return dirPath;
        }

        /**
         * Below Android 11, inserts a MediaStore image row whose DATA column points at scv plus a
         * yyyyMMdd_HHmmss stamp plus the extension, inside getDirPath. It returns that content Uri
         * for the crop library to write into. SIZE is set only if a file with that name already
         * exists, and dates are stored in seconds. From Android 11 it returns the cache
         * directory's file Uri; mCropCallback calls this only below Android 10.
         */
        public static Uri createNewUri(Context context, Bitmap.CompressFormat format) {


            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                long currentTimeMillis = System.currentTimeMillis();
                Date today = new Date(currentTimeMillis);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String title = dateFormat.format(today);
                String dirPath = getDirPath();
                String fileName = "scv" + title + "." + getMimeType(format);
                String path = dirPath + "/" + fileName;
                File file = new File(path);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, title);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getMimeType(format));
                values.put(MediaStore.Images.ImageColumns.DATA, path);
                long dateSeconds = currentTimeMillis / 1000;
                values.put(MediaStore.Images.Media.DATE_ADDED, dateSeconds);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, dateSeconds);
                if (file.exists()) values.put(MediaStore.Images.Media.SIZE, file.length());

                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Logger.i("SaveUri = " + uri);
                return uri;
            } else {
                File rootDataDir = context.getCacheDir();
                return Uri.fromFile(rootDataDir);
            }
        }

        /**
         * Deletes depth-first, children before their folder, because a folder must be empty before
         * it can be deleted. When a delete succeeded, refreshGallery finds the path gone and
         * removes its MediaStore row. RefreshGallery also asks the media scanner to rescan the
         * path.
         */
        public void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                {
                    deleteRecursive(child);
                }

            fileOrDirectory.delete();
            refreshGallery(fileOrDirectory.getAbsolutePath());
            String[] deleteFile = {fileOrDirectory.getAbsolutePath()};
            RefreshGallery(deleteFile, context);
        }

        public static void RefreshGallery(String[] asFile, Context context) {
            MediaScannerConnection.scanFile(context, asFile, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }

        /**
         * From KitKat, an existing file is announced with a scan broadcast, and a missing one has
         * its MediaStore row deleted by matching the _data path. Older versions instead broadcast
         * ACTION_MEDIA_MOUNTED for the imageDir folder.
         */
        public void refreshGallery(String filename) {
            File f = new File(filename);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (f.exists()) {

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(filename);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    try {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{new File(filename).getPath()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + imageDir.getAbsolutePath())));
            }
        }

        /**
         * Returns the subtype used both as the file extension and after image/ in the MIME type.
         * JPEG gives jpeg; PNG and every other format, such as WEBP, give png.
         */
        public static String getMimeType(Bitmap.CompressFormat format) {
            Logger.i("getMimeType CompressFormat = " + format);
            switch (format) {
                case JPEG:
                    return "jpeg";
                case PNG:
                default:
                    return "png";
            }
        }

        /**
         * Crops from the file at mSourceUri, not from the bitmap on screen, so mSourceUri must
         * hold the current image.
         */
        public void cropImage() {
            imageView.crop(mSourceUri).execute(mCropCallback);
        }

        /**
         * Returns the longest screen side in pixels, capped at 2048. A 1080 by 2340 screen gives
         * 2048 and a 720 by 1280 screen gives 1280.
         */
        private int calcImageSize() {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int size = Math.max(metrics.widthPixels, metrics.heightPixels);
            return Math.min(size, 2048);
        }

        /**
         * shutdown accepts no new loads but lets one already submitted finish.
         */
        @Override
        protected void onDestroy() {
            mExecutor.shutdown();
            super.onDestroy();
        }



        /**
         * Decodes the image at uri on the executor thread, then posts the view updates to the main
         * looper, since views may be changed only there. After the image is shown, getUriCrop
         * writes it to a new private file, moving mSourceUri off the crop output. Below Android 10
         * the simplecropview folder that held that output is deleted. An OutOfMemoryError or other
         * exception during decoding is only logged, and the view keeps its old image.
         */
        public class LoadScaledImageTask implements Runnable {
            Context taskContext;
            Uri uri;
            ImageView targetImageView;
            int width;

            private Handler mHandler = new Handler(Looper.getMainLooper());

            public LoadScaledImageTask(Context context, Uri soruceUri, ImageView imageView, int width) {
                this.taskContext = context;
                this.uri = soruceUri;
                this.targetImageView = imageView;
                this.width = width;
            }

            @Override
            public void run() {
                final int exifRotation = Utils.getExifOrientation(taskContext, uri);

                int maxSize = Utils.getMaxSize(); // Maximum size of a bitmap that can be processed
                int requestSize = Math.min(width, maxSize);
                try {
                    imgToBlackWhite = Utils.decodeSampledBitmapFromUri(taskContext, uri, requestSize);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            targetImageView.setImageMatrix(Utils.getMatrixFromExifOrientation(exifRotation));
                            targetImageView.setImageBitmap(imgToBlackWhite);
                            getUriCrop();
                            imageView.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                deleteRecursive(imageDir);
                            }

                        }
                    });
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Saves the rendered signature behind a modal progress dialog. The save runs in the
         * background; on success, onPostExecute copies the result to the private export file and
         * then to the library folder. It uses the static context, so Initialization must already
         * have run.
         */
        static class FinalizingImage extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getResources().getString(R.string.GEN_IMAGE));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            /**
             * Exceptions here are only logged, and count as a failed save. onPostExecute shows the
             * error on the main thread.
             */
            @Override
            protected Boolean doInBackground(Void... params) {


                Boolean result = false;
                try {
                    // With IsTempImage false, saveImage picks the next free SignatureN.png name
                    // below Android 10 instead of overwriting SignatureTemp.png.
                    Autograph.IsTempImage = false;
                    result = saveImage(Autograph.IsTempImage);
                    // The gallery scan runs after saveImage returns, whatever its result.
                    runScannerForViewingLastImageInGallery();
                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                Configuration configuration = context.getResources().getConfiguration();
                if (!result) {
                    // A failed save has no file to copy: only the error is shown.
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // GetDirectory must run before SaveImageToLibrary, because it sets
                    // sSaveImagePathTemporary, which SaveImageToLibrary copies from below Android
                    // 10. Both orientations take the same steps.
                    GetDirectory();
                    SaveImageToLibrary();
                } else {
                    GetDirectory();
                    SaveImageToLibrary();
                }
                progressDialog.dismiss();
            }
        }

        /**
         * Prepares the first preview. Off the main thread it processes the scan and chooses
         * between the threshold image and a contrast-boosted copy. On the main thread it stores
         * that image to a file for mSourceUri and shows it.
         */
        private class LongOperation extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage(context.getResources().getString(R.string.GEN_IMAGE));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                imgToGreyScale = GrayScaleToBinary(bitmapScanImage);
                imgToBlackWhite = ConvertToThreshold(imgToGreyScale);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                imageView.setCropEnabled(false);
                imageView.setVisibility(View.VISIBLE);
                // getUriCrop sets mSourceUri here, which rotation and cropping need before their
                // first use.
                getUriCrop();
                imageView.setImageBitmap(imgToBlackWhite);
                progressDialog.dismiss();
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }
        }

        /**
         * Writes imgToBlackWhite as PNG into a new createImageFile file and points mSourceUri at
         * it. If no file could be created, mSourceUri keeps its previous value. A failed write is
         * only logged, and mSourceUri is still updated.
         */
        public void getUriCrop() {
            File jpeg = createImageFile();

            if (jpeg != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(jpeg);
                    imgToBlackWhite.compress(Bitmap.CompressFormat.PNG, 100, fos);// write it out
                    fos.flush();
                    fos.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                mSourceUri = Uri.fromFile(jpeg);// give the URI to the cropping library
            }
        }
        /**
         * Adaptive thresholding with an integral image. A pixel becomes black (0) when its value
         * times the window area is below 0.85 of the window's sum, that is, when it is more than
         * 15 percent darker than the window mean; otherwise it becomes white. Brightness is taken
         * from the blue byte of each pixel.
         */
        public static Bitmap GrayScaleToBinary(Bitmap src)
        {
            // Working on an RGB_565 copy leaves the source unchanged. That format has no alpha, so
            // the 0xffffff written back reads as opaque white, which ConvertToThreshold compares
            // with Color.WHITE.
            Bitmap bm = src.copy(Bitmap.Config.RGB_565, true);
            int width = bm.getWidth();
            int height = bm.getHeight();

            int size = height * width;
            int[] pixels = new int[size]; // the original pixel matrix
            bm.getPixels(pixels, 0, width, 0, 0, width, height); // get the bm pixel matrix and save to pixels[]

            // Example: a width of 800 gives windowSize 100 and halfWindow 50.
            int windowSize = width / 8; //size of window
            int halfWindow = windowSize >> 1;
            int[] hh = new int[size]; //integral image
            int[] retPixels = new int[size]; // result pixel matrix

            // first column of the integral image
            int firstColumnSum = 0;
            // hh[i] becomes the sum of column 0 from row 0 down to this row; the column loop below
            // needs hh[pos - 1] starting at x = 1.
            for (int i = 0; i < size; i += width) {
                firstColumnSum += pixels[i] & 0xff; //only need low 8 bit
                hh[i] = firstColumnSum;
            }

            // remaining columns of the integral image; pixels whose window is complete are thresholded on the way
            int left = 0;
            // Each column x adds its running column sum to the integral value on its left, so hh
            // at (x, y) holds the sum over rows 0..y and columns 0..x. The pixel decided in column
            // x lies halfWindow columns to the left. index moves down one row per decided y, so at
            // row y it decides row y - halfWindow.
            for (int x = 1; x < width; x++) {
                int index = x - halfWindow;
                if (x > windowSize) left = x - windowSize;
                int windowWidth = x - left;
                int pos = x;
                int columnSum = 0;
                for (int y = 0; y < height; y++) {
                    columnSum += pixels[pos] & 0xff;
                    hh[pos] = hh[pos - 1] + columnSum;
                    pos += width;
                    // The window covers the rows after top through y and the columns after left
                    // through x, so its pixel count is (y - top) times windowWidth. Example with
                    // halfWindow 50: at x = 50, y = 50, the pixel at (0, 0) is compared with rows
                    // 1..50 and columns 1..50, an area of 2500.
                    if (x >= halfWindow && y >= halfWindow) {
                        int top;
                        if (y < windowSize) {
                            top = 0;
                        } else {
                            top = y - windowSize;
                        }
                        int topRow = top * width;
                        int row = y * width;
                        // Example: with a window mean of 200 the cut-off is 170, so a pixel of 160
                        // turns black and a pixel of 180 turns white.
                        if ((pixels[index] & 0xff) * ((y - top) * windowWidth)
                                < (hh[row + x] - hh[topRow + x] - hh[row + left] + hh[topRow + left]) * 0.85) // 1 / 0.85 = 1.17
                            retPixels[index] = 0;
                        else
                            retPixels[index] = 0xffffff;
                        index += width;
                    }
                }
            }

            // pixels left out above, near the right and bottom edges, use a window centred on them
            int windowTop = 0;
            // The first pass leaves out the last halfWindow columns of the upper rows and the
            // whole of the last halfWindow rows. This pass decides those, with a window running
            // halfWindow either side and clipped to the image.
            for (int y = 0; y < height; y++) {
                int windowBottom = height - 1;
                int x;
                // Example with height 600 and halfWindow 50: rows 0..549 start at column width -
                // 50 with windowBottom at y + 50. Rows 550..599 start at column 0 with
                // windowBottom at the last row.
                if (y < height - halfWindow) {
                    x = width - halfWindow;
                    windowBottom = y + halfWindow;
                } else {
                    x = 0;
                }
                int index = y * width + x;
                // windowTop is declared outside the loop and only grows; it stays 0 until y passes
                // halfWindow.
                if (y > halfWindow) windowTop = y - halfWindow;
                int topRow = windowTop * width;
                int bottomRow = windowBottom * width;
                int windowHeight = windowBottom - windowTop;
                while (x < width) {
                    int windowLeft;
                    if (x < halfWindow) {
                        windowLeft = 0;
                    } else {
                        windowLeft = x - halfWindow;
                    }
                    int windowRight = x + halfWindow;
                    if (windowRight >= width) windowRight = width - 1;
                    if ((pixels[index] & 0xff) * ((windowRight - windowLeft) * windowHeight)
                            < (hh[bottomRow + windowRight] - hh[windowRight + topRow] - hh[bottomRow + windowLeft] + hh[windowLeft + topRow]) * 0.85)
                        retPixels[index] = 0;
                    else
                        retPixels[index] = 0xffffff;
                    x++;
                    index++;
                }
            }
            bm.setPixels(retPixels, 0, width, 0, 0, width, height);
            return bm;
        }

        /**
         * Turns the binarized image into black ink on the transparent colour resource: exactly
         * white pixels get R.color.transparent, and all others become black. It then counts pixels
         * whose value is 0 against all the rest. This result is kept only when zero pixels
         * outnumber the rest by at least 10000; otherwise createContrast of the original scan is
         * returned.
         */
        public Bitmap ConvertToThreshold(Bitmap src) {
            int width = src.getWidth(), height = src.getHeight();
            Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[src.getHeight() * src.getWidth()];
            int[] pixelsoutput = new int[src.getHeight() * src.getWidth()];
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (src.getPixel(x, y) == Color.WHITE) {
                        bmOut.setPixel(x, y, context.getResources().getColor(R.color.transparent));
                    } else {
                        bmOut.setPixel(x, y, Color.BLACK);
                    }
                }
            }

            int countwhite = 0;
            int countblack = 0;

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (bmOut.getPixel(x, y) == 0) {
                        countwhite++;
                    } else {
                        countblack++;
                    }
                }
            }

            Log.d("Whitepixels", String.valueOf(countwhite));
            Log.d("Blackpixels", String.valueOf(countblack));

            // Example: 600000 zero pixels against 400000 others keeps the threshold image. 504000
            // against 496000 differs by only 8000 and switches to the contrast image. A tie or a
            // majority of non-zero pixels also switches.
            int diff = countwhite - countblack;
            if (countwhite > countblack) {
                if (diff < 10000) {
                    bmOut = createContrast(bitmapScanImage, 100.0);
                }
            } else {
                bmOut = createContrast(bitmapScanImage, 100.0);
            }
            return bmOut;
        }

        /**
         * Stretches each value around the midpoint by ((100 + value) / 100) squared, which is 4
         * for a value of 100. Results are clamped to 0..255 and alpha is kept. Example with a
         * factor of 4: 128 becomes 129, 160 overshoots to 257 and is clamped to 255, and 100
         * becomes 17.
         */
        public static Bitmap createContrast(Bitmap src, double value) {
            int width = src.getWidth();
            int height = src.getHeight();
            Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
            double contrast = Math.pow((100 + value) / 100, 2);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int sourcePixel = src.getPixel(x, y);

                    int A = Color.alpha(sourcePixel);
                    int R = Color.red(sourcePixel);
                    R = (int) (((((R / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
                    if (R < 0) {
                        R = 0;
                    } else if (R > 255) {
                        R = 255;
                    }

                    int G = Color.red(sourcePixel);
                    G = (int) (((((G / 255.0) - 0.5) * contrast) + 0.5) * 255.0);

                    if (G < 0) {
                        G = 0;
                    } else if (G > 255) {
                        G = 255;
                    }

                    int B = Color.red(sourcePixel);
                    B = (int) (((((B / 255.0) - 0.5) * contrast) + 0.5) * 255.0);

                    if (B < 0) {
                        B = 0;
                    } else if (B > 255) {
                        B = 255;
                    }
                    bmOut.setPixel(x, y, Color.argb(A, R, G, B));
                }
            }
            return bmOut;
        }

        /**
         * Re-applies the layout for the new orientation. Tablets and phones take the same path,
         * and the orientation methods also leave crop mode.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                boolean isTablet = this.getResources().getBoolean(R.bool.tablet);
                if (isTablet) {
                    orientationLandscapePhone();
                } else {
                    orientationLandscapePhone();
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                boolean isTablet = this.getResources().getBoolean(R.bool.tablet);
                if (isTablet) {
                    orientationPortraitPhone();
                } else {
                    orientationPortraitPhone();
                }
            }
        }

        /**
         * Applies the landscape weights and margins, leaves crop mode if it is active, and shows
         * the banner for the lite flavour. It then re-adds rlRotateView before rlCropView, so
         * rotate sits on the left. weightSum 1.5 matches the two 0.75 cell weights.
         */
        public void orientationLandscapePhone() {
            parentLayout.setBackgroundColor(Color.WHITE);
            setTopBarViewLandscapePhone();
            setLayoutForSpaceLandscapePhone();
            setDrawingAreaLandscapePhone();
            setCropRotateViewLandscapePhone();
            setRotateImageLandscapePhone();
            setCropImageViewLandscapePhone();
            setCropImageLandscapePhone();
            if (isCropSelected) {
                hideCropper();
            }
            setRotateImageViewLandscapePhone();
            if (CommonMethods.isAutographLite(context)) {
                Log.i("TAGFlavour", "AutographLTE");
                bannerForLandscape();
            } else {
                Log.i("TAGFlavour", "AutographPRO");
            }
            rlCropRotateView.setOrientation(LinearLayout.HORIZONTAL);
            rlCropRotateView.setWeightSum(1.5F);
            if (rlRotateView.getParent() != null) {
                ((ViewGroup) rlRotateView.getParent()).removeView(rlRotateView);
            }
            rlCropRotateView.addView(rlRotateView);
            if (rlCropView.getParent() != null) {
                ((ViewGroup) rlCropView.getParent()).removeView(rlCropView);
            }
            rlCropRotateView.addView(rlCropView);
        }

        /**
         * Same steps for portrait, with the app's background colour, cell weights of 1 each to
         * match weightSum 2, and the banner placed in rlView.
         */
        public void orientationPortraitPhone() {
            parentLayout.setBackgroundColor(getResources().getColor(R.color.bgColorSame));
            setRotateImagePortraitPhone();
            setCropImagePortraitPhone();
            setLayoutForSpacePortraitPhone();
            setCropRotateViewPortraitPhone();
            setTopBarViewPortraitPhone();
            setDrawingAreaPortraitPhone();
            setRotateImageViewPortraitPhone();
            setCropImageViewPortraitPhone();
            if (isCropSelected) {
                hideCropper();
            }
            if (CommonMethods.isAutographLite(context)) {
                Log.i("TAGFlavour", "AutographLTE");
                bannerForPortrait();
            } else {
                Log.i("TAGFlavour", "AutographPRO");
            }
            rlCropRotateView.setOrientation(LinearLayout.HORIZONTAL);
            rlCropRotateView.setWeightSum(2);
            if (rlRotateView.getParent() != null) {
                ((ViewGroup) rlRotateView.getParent()).removeView(rlRotateView);
            }
            rlCropRotateView.addView(rlRotateView);
            if (rlCropView.getParent() != null) {
                ((ViewGroup) rlCropView.getParent()).removeView(rlCropView);
            }
            rlCropRotateView.addView(rlCropView);
        }

        /**
         * Re-attaches the icon to its cell with fresh rules: centred, with a 40 dp top margin. It
         * must be detached first because it may already be attached.
         */
        public void setRotateImagePortraitPhone() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.setMargins(0, CommonMethods.dpToPixels(40, this), 0, 0);
            rotateImage.setId(R.id.rotateImage);
            if (rotateImage.getParent() != null) {
                ((ViewGroup) rotateImage.getParent()).removeView(rotateImage);
            }
            rlRotateView.addView(rotateImage, params);
        }

        /**
         * In landscape the rotate icon hugs the right edge of the left cell and the crop icon the
         * left edge of the right cell, each 55 dp in, so the pair sits toward the middle of the
         * row.
         */
        public void setRotateImageLandscapePhone() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.setMargins(0, 0, CommonMethods.dpToPixels(55, this), 0);
            rotateImage.setId(R.id.rotateImage);
            if (rotateImage.getParent() != null) {
                ((ViewGroup) rotateImage.getParent()).removeView(rotateImage);
            }
            rlRotateView.addView(rotateImage, params);
        }

        public void setCropImagePortraitPhone() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.setMargins(0, CommonMethods.dpToPixels(40, this), 0, 0);
            cropImage.setId(R.id.cropImage);
            if (cropImage.getParent() != null) {
                ((ViewGroup) cropImage.getParent()).removeView(cropImage);
            }
            rlCropView.addView(cropImage, params);
        }

        public void setCropImageLandscapePhone() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.setMargins(CommonMethods.dpToPixels(55, this), 0, 0, 0);
            cropImage.setId(R.id.cropImage);
            if (cropImage.getParent() != null) {
                ((ViewGroup) cropImage.getParent()).removeView(cropImage);
            }
            rlCropView.addView(cropImage, params);
        }

        /**
         * The spacer gets weight 1.5 in portrait and 0 in landscape.
         */
        public void setLayoutForSpacePortraitPhone() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlView.getLayoutParams();
            layoutParams.weight = portraitSpaceLayout;
            rlView.setLayoutParams(layoutParams);
        }

        public void setLayoutForSpaceLandscapePhone() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlView.getLayoutParams();
            layoutParams.weight = landscapeSpaceLayout;
            rlView.setLayoutParams(layoutParams);
        }

        /**
         * Top and bottom margins are dp values converted to pixels. Left and right are passed
         * unconverted, which makes no difference while they are 0.
         */
        public void setCropRotateViewPortraitPhone() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlCropRotateView.getLayoutParams();
            int marginBottom = CommonMethods.dpToPixels(marginBottomCropRotateViewP, this);
            int marginTop = CommonMethods.dpToPixels(marginTopCropRotateViewP, this);
            layoutParams.setMargins(marginLeftCropRotateViewP, marginTop, marginRightCropRotateViewP, marginBottom);
            rlCropRotateView.setLayoutParams(layoutParams);
        }

        public void setCropRotateViewLandscapePhone() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlCropRotateView.getLayoutParams();
            int marginBottom = CommonMethods.dpToPixels(marginBottomCropRotateViewL, this);
            int marginTop = CommonMethods.dpToPixels(marginTopCropRotateViewL, this);
            layoutParams.setMargins(marginLeftCropRotateViewL, marginTop, marginRightCropRotateViewL, marginBottom);
            rlCropRotateView.setLayoutParams(layoutParams);
        }

        /**
         * The top bar weight is 0.9 in portrait and 1.5 in landscape.
         */
        public void setTopBarViewPortraitPhone() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTopBar.getLayoutParams();
            layoutParams.weight = portraitTopBarWeight;
            rlTopBar.setLayoutParams(layoutParams);
        }

        public void setTopBarViewLandscapePhone() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTopBar.getLayoutParams();
            layoutParams.weight = landscapeTopBarWeight;
            rlTopBar.setLayoutParams(layoutParams);
        }

        public void setDrawingAreaPortraitPhone() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) main_drawingLayout.getLayoutParams();
            layoutParams.weight = drawingAreaWeightPortrait;
            main_drawingLayout.setLayoutParams(layoutParams);
        }

        public void setDrawingAreaLandscapePhone() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) main_drawingLayout.getLayoutParams();
            layoutParams.weight = drawingAreaWeightLandscape;
            main_drawingLayout.setLayoutParams(layoutParams);
        }

        /**
         * A fresh LinearLayout.LayoutParams replaces whatever the cell had, leaving only zero
         * width, wrap-content height and the weight.
         */
        public void setCropImageViewPortraitPhone() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(commonWidthZero, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.weight = cropImageViewWeightPortrait;
            rlCropView.setLayoutParams(params);
        }

        public void setCropImageViewLandscapePhone() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(commonWidthZero, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.weight = cropImageViewWeightLandscape;
            rlCropView.setLayoutParams(params);
        }

        public void setRotateImageViewPortraitPhone() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(commonWidthZero, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.weight = rotateImageViewPortrait;
            rlRotateView.setLayoutParams(params);
        }

        public void setRotateImageViewLandscapePhone() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(commonWidthZero, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.weight = rotateImageViewLandscape;
            rlRotateView.setLayoutParams(params);
        }

        /**
         * Hides the banner on the calling thread, then starts FinalizingImage. The true result
         * only says the task was started; it does not report whether the save succeeded.
         */
        public static boolean SaveImage() {
            setBannerView();
            new FinalizingImage().execute();
            return true;
        }

        /**
         * Hides the banner container so it is not drawn into captures of main_drawingLayout, where
         * landscape places it.
         */
        private static void setBannerView() {
            bannerContainer.setVisibility(View.GONE);
        }

        /**
         * Renders without_BackgroundLayout or main_drawingLayout, chosen by IsTransparentSelect,
         * into an ARGB bitmap: the background drawable first, or a transparent fill when there is
         * none, then the view. Below Android 10 the PNG goes into an Autograph folder on external
         * storage. From Android 10 it becomes a MediaStore image in DCIM/Autograph named Autograph
         * plus a yyyy_MM_dd_HH_mm_ss stamp. Returns true only after the write completes.
         */
        public static Boolean saveImage(Boolean IsTempImage) {
            setBannerView();
            Autograph.IsTempImage = IsTempImage;
            Bitmap bm;
            Boolean res = false;
            if (sp.getBoolean("IsTransparentSelect", false)) {
                // The layout must already be measured, because createBitmap throws for a zero
                // width or height.
                bm = Bitmap.createBitmap(without_BackgroundLayout.getWidth(), without_BackgroundLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                Drawable bgDrawable = without_BackgroundLayout.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(context.getResources().getColor(android.R.color.transparent));
                without_BackgroundLayout.draw(canvas);
            } else {
                bm = Bitmap.createBitmap(main_drawingLayout.getWidth(), main_drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                Drawable bgDrawable = main_drawingLayout.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(Color.TRANSPARENT);
                main_drawingLayout.draw(canvas);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File file = new File(Environment.getExternalStorageDirectory(), "/" + "Autograph");
                if (!file.exists()) {
                    Log.d("AutographFolder", "not exist");
                    file.mkdir();
                    Log.d("AutographFolder", "Created");
                }
                if (file.exists()) {
                    // Temporary saves always overwrite SignatureTemp.png. Normal saves probe
                    // Signature1.png, Signature2.png and so on, so with 1 and 2 present the new
                    // file is Signature3.png.
                    int position = 1;

                    if (Autograph.IsTempImage) {
                        recentlySavedImage = new File(file, "SignatureTemp.png");
                    } else {
                        recentlySavedImage = new File(file, "Signature" + position + ".png");
                        while (recentlySavedImage.exists()) {
                            position = position + 1;
                            recentlySavedImage = new File(file, "Signature" + position + ".png");
                        }

                    }
                    try {
                        FileOutputStream out = new FileOutputStream(recentlySavedImage);
                        // PNG is lossless, so the quality value of 90 has no effect on the output.
                        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.close();
                        res = true;
                        sSaveImagePath = recentlySavedImage.getAbsolutePath();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                OutputStream fos = null;
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();

                String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
                String imageFileName = "Autograph" + timeStamp + ".png";

                contentValues.put(MediaStore.MediaColumns.TITLE, imageFileName);
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Autograph");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                // RELATIVE_PATH places the entry under DCIM/Autograph, and the stream opened from
                // the returned Uri receives the PNG bytes.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    fos = resolver.openOutputStream(imageUri);
                    bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();
                    res = true;
                    // This stores the content Uri, not a filesystem path. GetDirectory reads it
                    // through the content resolver.
                    sSaveImagePath = imageUri.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("AutographFolder", "exist");
            }


            return res;
        }

        /**
         * Asks the media scanner to index recentlySavedImage so it shows in the gallery. Any
         * exception is only logged, so it cannot turn a successful save into a failure.
         */
        public static void runScannerForViewingLastImageInGallery() {
            try {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(recentlySavedImage);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                Log.e("AUTOGRAPH_LOG", "runScannerForViewingLastImageInGallery() :" + e.getMessage());
            }
        }

        /**
         * From Android 10, saveImage has already written the image through MediaStore, so only the
         * success message is shown. Below that, it copies the private export copy at
         * sSaveImagePathTemporary to the first free SignatureN.png in
         * CommonMethods.getFileDirect(). It then clears bFileDeleted so that the next copyFile
         * deletes its saved file again. A failed copy shows the error message instead.
         */
        private static void SaveImageToLibrary() {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.SAVE_LIBRARY_SUCCES), Toast.LENGTH_SHORT).show();
            } else {
                int position = 1;
                File fileDirect = CommonMethods.getFileDirect();
                if (!fileDirect.exists()) {
                    fileDirect.mkdir();
                }
                if (fileDirect.exists()) {
                    File file = new File(fileDirect, "Signature" + position + ".png");
                    while (file.exists()) {
                        position = position + 1;
                        file = new File(fileDirect, "Signature" + position + ".png");
                    }
                    File source = new File(sSaveImagePathTemporary);
                    try {
                        copyFile(source, file);
                        bFileDeleted = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.SAVE_LIBRARY_SUCCES), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Copies the saved image into TempSignatureForExport.png in an Autograph folder under the
         * app's data directory. sSaveImagePathTemporary is set only when the copy succeeds. From
         * Android 10 it streams from the content Uri and replaces any old copy. Below that it uses
         * copyFile, which also deletes the saved file at sSaveImagePath while bFileDeleted is
         * false. The image then exists only in the private copy until SaveImageToLibrary copies it
         * onward.
         */
        public static void GetDirectory() {


            fDirectory = new File(Environment.getDataDirectory() + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "Autograph");

            if (!fDirectory.exists())
                fDirectory.mkdir();
            fTempSignature = new File(fDirectory, "TempSignatureForExport.png");
            File fSaveImage = new File(sSaveImagePath);
            try {
                Log.d("AUTOGRAPH_LOG", "fTempSignature: " + fTempSignature);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 sSaveImagePath is the MediaStore entry's content Uri.
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(sSaveImagePath))) {
                        Files.copy(in, fTempSignature.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } else {
                    copyFile(fSaveImage, fTempSignature);
                }
                sSaveImagePathTemporary = fTempSignature.getAbsolutePath();
                Log.d("AUTOGRAPH_LOG", "sSaveImagePathTemporary: " + sSaveImagePathTemporary);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Deletes destFile and recreates it empty, then copies sourceFile into it with one
         * transferFrom of source.size() bytes. Both channels are closed in finally, even when the
         * copy throws. A failure to open the source leaves an empty destination. After a
         * successful copy with bFileDeleted false, the flag is set and the file at sSaveImagePath
         * is deleted, whatever the source and destination were.
         */
        public static void copyFile(File sourceFile, File destFile) throws IOException {
            if (destFile.exists()) {
                destFile.delete();
            }
            destFile.createNewFile();
            FileChannel source = null;
            FileChannel destination = null;
            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                destination.transferFrom(source, 0, source.size());
            } finally {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
            if (!bFileDeleted) {
                bFileDeleted = true;
                File fileToDelete = new File(sSaveImagePath);
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
            }
        }

        /**
         * On every resume it reloads the full-screen ad, resets the export icon and deletes a
         * leftover TempSignatureForExport.png in the external Autograph folder. That folder is not
         * the private one GetDirectory writes to.
         */
        @Override
        protected void onResume() {
            super.onResume();
            showAdView.loadFullScreenAd();
            if (CommonMethods.isAutographLite(context)) {
                Log.i("TAGFlavour", "AutographLTE");
            } else {
                Log.i("TAGFlavour", "AutographPRO");
            }
            buttonExport.setImageResource(R.drawable.manualexport);
            fDirectoryForEmail = new File(Environment.getExternalStorageDirectory() + "/Autograph");
            fTempSignatureForEmail = new File(fDirectoryForEmail, "TempSignatureForExport.png");
            if (fTempSignatureForEmail.exists()) {
                fTempSignatureForEmail.delete();
            }
            if (bEmailDialogOpened) {
                bEmailDialogOpened = false;
            }
        }

        /**
         * Mails the image that saveInCache wrote to cache/images/image.png, shared through the
         * FileProvider authority. Nothing is sent when cache is false, yet bEmailDialogOpened is
         * still set. Below Android 10, when some app handles the send intent, only the first
         * activity whose package or class name contains gmail is used and granted read access.
         * From Android 10, or when none resolve, the intent goes straight to the mail package. It
         * always returns true; errors are logged.
         */
        public static boolean EmailImage(boolean cache) {
            try {
                if (checkNetworkStatus()) {
                    File imagePath = new File(context.getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");
                    Uri contentUri = FileProvider.getUriForFile(context, "com.evtalor.autograph.fileprovider", newFile);

                    if (contentUri != null && cache) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/html");
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, 0);
                        if (!resInfoList.isEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            for (ResolveInfo resolveInfo : resInfoList) {

                                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("gmail") || resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {

                                    context.grantUriPermission(resolveInfo.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // Each setType call replaces the previous type, so only the
                                    // final message/rfc822 stays on the intent.
                                    shareIntent.setType("png/image");
                                    shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.email_subject));
                                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.email_body_text));
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.setType("message/rfc822");
                                    shareIntent.setPackage("com.google.android.gm");
                                    context.startActivity(shareIntent);
                                    break;
                                }
                            }
                        } else {
                            shareIntent.setType("png/image");
                            shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.email_subject));
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.email_body_text));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setType("message/rfc822");
                            shareIntent.setPackage("com.google.android.gm");
                            context.startActivity(shareIntent);
                        }
                    }
                    bEmailDialogOpened = true;
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("AUTOGRAPH_LOG", "EmailImage() :" + e.getMessage());
            }
            return true;
        }

        /**
         * Renders the same view saveImage would into cache/images/image.png, overwriting the
         * previous file. EmailImage and shareImageOpenWith read that fixed path, so this must
         * succeed before either is used. Returns false only on IOException.
         */
        public boolean saveInCache() {
            setBannerView();
            Bitmap bm;
            Boolean res = false;
            try {
                if (sp.getBoolean("IsTransparentSelect", false)) {
                    bm = Bitmap.createBitmap(without_BackgroundLayout.getWidth(), without_BackgroundLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    Drawable bgDrawable = without_BackgroundLayout.getBackground();
                    if (bgDrawable != null)
                        bgDrawable.draw(canvas);
                    else
                        canvas.drawColor(context.getResources().getColor(android.R.color.transparent));
                    without_BackgroundLayout.draw(canvas);
                } else {
                    bm = Bitmap.createBitmap(main_drawingLayout.getWidth(), main_drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    Drawable bgDrawable = main_drawingLayout.getBackground();
                    if (bgDrawable != null)
                        bgDrawable.draw(canvas);
                    else
                        canvas.drawColor(Color.TRANSPARENT);
                    main_drawingLayout.draw(canvas);
                }
                File imagePath = new File(context.getCacheDir(), "images");
                imagePath.mkdirs();
                FileOutputStream outputStream = new FileOutputStream(imagePath + "/image.png");
                bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                res = true;
            } catch (IOException e) {
                e.printStackTrace();
                res = false;
            }
            return res;
        }

        /**
         * Offers the cached image through a chooser to any app that handles ACTION_SEND. The MIME
         * type comes from the FileProvider, and read access is granted by the intent flag.
         */
        public void shareImageOpenWith() {
            File imagePath = new File(context.getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            Uri contentUri = FileProvider.getUriForFile(context, "com.evtalor.autograph.fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType(context.getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));

            }
        }

        private void showUpgradeDialogue() {
            upgradeDialog.show();
        }

        /**
         * True when either the Wi-Fi or the mobile network reports being connected. Any exception
         * gives false.
         */
        public static boolean checkNetworkStatus() {
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                Log.e("AUTOGRAPH_LOG", "Exception while checking network status.");
                return false;
            }
        }
        /**
         * Replaces the default back behaviour, which would finish the activity, so back only shows
         * the dialog.
         */
        @Override
        public void onBackPressed()
        {
            cdd.show();
        }

    }
