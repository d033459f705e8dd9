/*
 * Lets the user type a signature, style it with a font, size, bold, italic, underline and colour,
 * optionally stamp it with a live date and time, and export the rendered view as a PNG. onCreate
 * stores the activity in static fields. Initialize then finds the views, loads fonts and restores
 * saved colours, clicklistners routes every tap to onClick, and checkFlavour places banner ads in
 * the lite build. The layouts, preferences and save paths are static so the static save code can
 * reach them. SaveImage queues FinalizingImage, whose background step runs saveImage and whose UI
 * step copies the result through GetDirectory and then SaveImageToLibrary. Orientation helpers
 * move the edit bar, the colour bar and the date icon between llMiddleBar and main_drawingLayout,
 * and resize the drawing area's margins.
 */
package com.evtalor.autograph;

import android.annotation.SuppressLint;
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
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.evtalor.autograph.utills.AdsUtils;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoSignature extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key in the font_integer file under which setDateTimeLayout stores "YES" or "NO"
     * for the timestamp toggle. A missing key reads as the empty string.
     */
    public static final String sDateTime = "DateTime";
    /**
     * Created while the activity is being built on the UI thread, so it is bound to that thread's
     * looper. runDateTimeThread posts each timer tick through it, which moves the view updates off
     * the Timer thread.
     */
    final Handler handler = new Handler();
    /**
     * Name of the private preferences file that holds the saved font index under "select", the two
     * picker colours and the timestamp toggle. It is opened into the lowercase sharedpreferences
     * field.
     */
    public static final String font_integer = "font_integer";
    AdView adView;
    /**
     * Request code for FontActivity. onActivityResult ignores results that carry any other code.
     */
    private static final int FONT_REQUEST_CODE = 0;
    /**
     * return_integer is the index of the applied font, -1 before setFont first runs; the bold and
     * italic toggles call setFont with it again. The remaining values are margins in dp that go
     * through CommonMethods.dpToPixels where they are used. The negative date margins (-170 phone,
     * -215 tablet) pull the date icon up by that much from its BELOW position.
     */
    int return_integer = -1, value_MarginBottomTabletPortrait = 230,
            value_MarginTopTabletPortrait = 150,
            value_MarginBottomTabletLandscape = 58,
            value_MarginBottomPhoneLandscape = 50,
            value_MarginBottomPhonePortrait = 185,
            value_MarginTopPhonePortrait = 110,
            value_MarginBottomSeekBarLandscapePhone = 0,
            valueMarginLeftRightEditTextBarLandscape = 150,
            valueMarginLeftRightEditTextBar = 50,
            valueMarginTopEditTextBar = 10,
            valueMarginBottomEditTextBar = 0,
            valueMarginLeftRightEditTextBarTabletLandscape = 250,
            valueMarginLeftRightEditTextBarTabletPortrait = 100,
            valueMarginTopEditTextBarTabletPortrait = 15,
            valueMarginBottomEditTextBarTabletPortrait = 0,
            valueMarginBottomDatePortraitPhone = 0,
            valueMarginTopDatePortraitPhone = -170,
            valueMarginRightDatePortraitPhone = 10,
            valueMarginTopDatePortraitTablet = -215,
            valueMarginRightDatePortraitTablet = 10;
    /**
     * Container for the adaptive banner. It is static so the static setEditTextHide can hide it
     * before a capture, and showHideAdaptiveBanner toggles it as the edit and colour bars open and
     * close.
     */
    private static RelativeLayout adContainer;
    /**
     * Export button, font size row icon, edit row icon and colour row icon. Their drawables switch
     * between a plain and a coloured variant to mark the open panel.
     */
    ImageView button_export_save, btnFontsize, btnEdit, btnColorAuto;
    /**
     * Timestamp toggle icon used in portrait. The portrait date helpers move it into llMiddleBar.
     */
    ImageView date_time_manual;
    @SuppressLint("StaticFieldLeak")
    static ImageView date_time_manualLandscape;
    /**
     * Field the user types into. Its text watcher copies every change into signature_text, so the
     * preview is what gets rendered.
     */
    CustomEditText signature_type;
    /**
     * Style toggles, back button, style and font row icons, and the banner close icon that offers
     * an upgrade in the lite build.
     */
    ImageView auto_Bold, auto_Italic, auto_Underline, button_back, btnStyleAuto, btnFont, bannerCloseIcon;
    /**
     * Fonts loaded once from assets in Initialize. setFont chooses among fourteen of them by
     * index, and GeoSansLight styles the labels.
     */
    Typeface obj_Champion, obj_Geovana, obj_Tork, obj_Monsieurlregular, obj_NewCicleFina, obj_Mrdafoeregular, obj_shoppinfdemo, obj_Quesat, obj_quigleyw, obj_mrsregular,
            obj_segoepr, obj_vtks, obj_drregular, obj_SFFoxboroScript, obj_GeoSansLight;
    /**
     * Labels under the bottom bar icons, which LandscapeView hides and PortraitView shows, plus
     * the portrait date text.
     */
    TextView tv_autoFont, tvColorAuto, tvStyleAuto, tvFontSize, tvEdit, date;
    /**
     * Date text shown in landscape. It gets the same string and colour as date.
     */
    TextView dateLandscape;
    @SuppressLint("StaticFieldLeak")
    static TextView signature_text;
    @SuppressLint("StaticFieldLeak")
    static RelativeLayout rlEditText;
    /**
     * Panel flags. Each of the five panel cases in onClick sets or clears its own flag and clears
     * the other four.
     */
    private Boolean IsFontSelected = false;
    /**
     * IsBold, IsItalic and IsUnderline are the style toggles that setFont and the text watcher
     * read. The rest are panel flags like IsFontSelected.
     */
    private Boolean IsFontSizeSelected = false, show_Color = false, IsEditText = false, IsBold = false, IsItalic = false, IsUnderline = false, IsStyle = false;
    /**
     * isFirstTime lets onResume open the edit bar once per activity instance.
     */
    boolean bDateTimeCheckFlag = false, isFirstTime = true;
    /**
     * The two colour pickers. mTop's colour is only stored, while mBottom's colour is applied to
     * the signature and the date texts.
     */
    private GradientView mBottom, mTop;
    @SuppressLint("StaticFieldLeak")
    static RelativeLayout main_drawingLayout;
    /**
     * Last text reported by the watcher. It is null until the first keystroke and is used to
     * restore plain text when underline is switched off or a font is picked.
     */
    CharSequence textSignature;
    @SuppressLint("StaticFieldLeak")
    static AutoSignature mContext;
    @SuppressLint("StaticFieldLeak")
    static Context context;
    /**
     * The app's private Autograph folder that holds the export copy TempSignatureForExport.png.
     */
    static File fDirectory;
    /**
     * Default preferences. The IsTransparentSelect key decides whether saveImage and saveInCache
     * capture without_BackgroundLayout or main_drawingLayout.
     */
    static SharedPreferences sharedPreferences;
    /**
     * sSaveImagePath is where saveImage last wrote: a file path before Android 10 and a content
     * URI string from Android 10 on. sSaveImagePathTemporary is the absolute path of the copy made
     * by GetDirectory, which SaveImageToLibrary copies from.
     */
    static String underline_text, sSaveImagePath, sSaveImagePathTemporary, sSaveImagePathTemporaryForEmail;
    /**
     * External Autograph folder. onResume deletes a TempSignatureForExport.png left there.
     */
    static File fDirectoryForEmail;
    /**
     * Not the static sharedPreferences above: this one is the font_integer file with the font,
     * colours and timestamp toggle.
     */
    SharedPreferences sharedpreferences;
    /**
     * Editor for the default preferences, used by Initialize to reset the transparent option.
     */
    SharedPreferences.Editor spe;
    static File fTempSignature, fTempSignatureForEmail;
    /**
     * The Timer runs timerTask every 10 seconds while the timestamp is on. A cancelled Timer
     * accepts no new tasks, so startTimer builds a fresh one each time.
     */
    Timer timer; TimerTask timerTask;
    TextView tv_main_topBar;
    /**
     * Calendar and formatter for formattedDate. The timer task replaces both on every tick.
     */
    SimpleDateFormat df; Calendar c;
    String formattedDate;
    /**
     * timeStamp and timeStampLandscape hold the date text for each orientation. The rl rows are
     * the bottom bar buttons whose taps onClick handles.
     */
    RelativeLayout timeStamp, timeStampLandscape, rlStyleAll, rlFontAll, rlFontSize,
            rlEditAll;
    @SuppressLint("StaticFieldLeak")
    static RelativeLayout rlChangeColorAuto;
    /**
     * Bar holding the two colour pickers. The SetColorSeekBar helpers reparent it between
     * llMiddleBar in portrait and main_drawingLayout in landscape.
     */
    RelativeLayout rlChangeColorLayout;
    @SuppressLint("StaticFieldLeak")
    static RelativeLayout without_BackgroundLayout;
    /**
     * Host in portrait for the edit bar, the colour bar, the date icon and the middle banner.
     */
    RelativeLayout llMiddleBar;
    /**
     * Numbered PNG written by the pre-Android 10 branch of saveImage; nothing else in this class
     * assigns it. The media scan broadcast points at it.
     */
    static File recentlySavedImage;
    /**
     * Signature size in scaled pixels. updateTextSize applies it, and it is changed by the seek
     * bar.
     */
    private float textSize;
    /**
     * Container of the font size seek bar. Only the font size panel shows it; every other panel
     * hides it.
     */
    private RelativeLayout seekBarViewHolder;
    /**
     * Full-screen ad helper. Its listener opens the export screen when the ad closes or when there
     * is no ad.
     */
    ShowAdView showAdView;
    /**
     * ll_StyleSelection is the bold, italic and underline panel opened by the Style row.
     */
    LinearLayout llStyle, ll_StyleSelection;
    /**
     * Underlined copy of the text set when underline is switched on.
     */
    SpannableString content;
    @SuppressLint("StaticFieldLeak")
    static ViewGroup bannerContainer;
    @SuppressLint("StaticFieldLeak")
    static ProgressDialog progressDialog;
    /**
     * Gate for the delete inside copyFile. While it is false, the next copy deletes the file at
     * sSaveImagePath and sets it to true. SaveImageToLibrary clears it again after its own copy.
     */
    static boolean bFileDeleted;
    /**
     * Input method service, fetched again on every keyboard call.
     */
    private InputMethodManager imm;
    /**
     * Dashed guide line. It is hidden while exporting so it stays out of the rendered image.
     */
    private ImageView dashesImage;
    /**
     * True from an export tap until onResume or the empty-text dialog's OK shows the dashes and
     * the date icon again.
     */
    private boolean isdashViewInVisibleForDrawing;

    static boolean bSaveInLibrary = true;
    /**
     * Set by EmailImage after a send attempt and cleared by onResume.
     */
    static boolean bEmailDialogOpened;

    /**
     * Starts the background save and returns at once, so the true result only tells the caller
     * that the task was queued. Whether the image was actually written is known only inside
     * FinalizingImage. The views left out of the capture are hidden first, here on the UI thread.
     */
    public static boolean SaveImage() {
        // The hide is queued through runOnUiThread. Called from the UI thread, as here, it runs
        // before execute starts the background capture.
        setDateHide();
        // The edit bar and ad container need hiding only for the opaque capture of
        // main_drawingLayout, which in landscape is the edit bar's parent. The transparent capture
        // draws without_BackgroundLayout instead.
        if (!sharedPreferences.getBoolean("IsTransparentSelect", false)) setEditTextHide();
        // AsyncTask.execute must be called on the UI thread. onPreExecute then shows the progress
        // dialog before doInBackground runs the save.
        new FinalizingImage().execute();
        return true;
    }

    /**
     * Copies the image just saved at sSaveImagePath to TempSignatureForExport.png in the private
     * Autograph folder and records its absolute path in sSaveImagePathTemporary. From Android 10
     * on, the source is the content URI written by saveImage and is streamed through the content
     * resolver, replacing any old copy. Earlier versions use copyFile, which also deletes the
     * source while bFileDeleted is false. An IOException is only printed, and
     * sSaveImagePathTemporary then keeps its previous value.
     */
    public static void GetDirectory() {

        // The folder sits under the app's own data directory. mkdir creates only the last level,
        // so it relies on the package directory already being there.
        fDirectory = new File(Environment.getDataDirectory() + File.separator + "data" + File.separator
                + context.getPackageName() + File.separator + "Autograph");
        if (!fDirectory.exists()){
            fDirectory.mkdir();
        }

        // A fixed name, so each export overwrites the previous private copy.
        fTempSignature = new File(fDirectory, "TempSignatureForExport.png");

        // Read only by the pre-Android 10 branch, where sSaveImagePath is a plain file path.
        File fTemp = new File(AutoSignature.sSaveImagePath);

        try {
            Log.d("EVTALOR_LOG", "fTempSignature: " + fTempSignature);
            // From Android 10 on, sSaveImagePath is a content URI and cannot be opened as a File,
            // so the copy goes through openInputStream.
            if (Build.VERSION.SDK_INT >= VERSION_CODES.Q) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(sSaveImagePath))) {
                    Files.copy(in, fTempSignature.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } else {
                copyFile(fTemp,fTempSignature);
            }
            sSaveImagePathTemporary = fTempSignature.getAbsolutePath();
            Log.d("EVTALOR_LOG", "sSaveImagePathTemporary: " + sSaveImagePathTemporary);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Renders the signature area to a PNG and records where it went in sSaveImagePath.
     * IsTempImage == true reuses a single SignatureTemp.png that each call overwrites.
     * Otherwise the image goes to the next free SignatureN.png. Returns false when no stream could
     * be written.
     */
    protected static Boolean saveImage(Boolean IsTempImage) {
        Boolean SuccessIndicator = false;
        // The flag is stored in Autograph.IsTempImage, and the name-choosing branch below reads
        // that static field rather than the parameter.
        Autograph.IsTempImage = IsTempImage;
        Bitmap bitmap;
        // Posts the hide of the landscape date button and the banner container to the UI thread.
        // This method runs off the UI thread when called from FinalizingImage, and the post
        // returns without waiting; SaveImage has already hidden them on the UI thread.
        setDateHide();


        // With the transparent option on, only without_BackgroundLayout is captured; otherwise the
        // whole main_drawingLayout with its background is captured.
        if (sharedPreferences.getBoolean("IsTransparentSelect", false)) {
            // The bitmap takes the view's current pixel size. createBitmap throws when a width or
            // height is 0, as for a view not laid out yet, and FinalizingImage catches that as a
            // failed save.
            bitmap = Bitmap.createBitmap(without_BackgroundLayout.getWidth(), without_BackgroundLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // An ARGB_8888 bitmap keeps per-pixel alpha, so areas nothing paints over stay
            // see-through in the PNG.
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = without_BackgroundLayout.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(context.getResources().getColor(android.R.color.transparent));
            }
            // draw renders the view and all its children into the bitmap, so whatever is still
            // visible at this moment ends up in the image.
            without_BackgroundLayout.draw(canvas);
        } else {
            // The opaque capture covers the full drawing area, date text included when the
            // timestamp is on.
            bitmap = Bitmap.createBitmap(main_drawingLayout.getWidth(), main_drawingLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = main_drawingLayout.getBackground();
            // Posts the hide of the edit bar and ad container so they are left out of the opaque
            // capture. Like setDateHide, it is queued on the UI thread, not run inline, and
            // SaveImage has already run it there.
            setEditTextHide();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            main_drawingLayout.draw(canvas);
        }

        // Before Android 10 the PNG is written as a plain file under external storage; from 10 on
        // it goes through MediaStore.
        if (Build.VERSION.SDK_INT < VERSION_CODES.Q) {

            File root = Environment.getExternalStorageDirectory();
            // A single folder directly under the external storage root. mkdir creates it when
            // missing.
            File autographFolder = new File(root + "/Autograph");
            if (!autographFolder.exists()) {
                Log.d("AutographFolder", "not exist");
                autographFolder.mkdir();
                Log.d("AutographFolder", "Created");
            }

            // If mkdir failed, nothing is written and SuccessIndicator stays false.
            if (autographFolder.exists()) {

                FileOutputStream ostream;
                if (Autograph.IsTempImage) {
                    AutoSignature.recentlySavedImage = new File(autographFolder, "SignatureTemp.png");
                } else {
                    // Tries Signature1.png, Signature2.png and so on, and stops at the first free
                    // name. With 1 and 2 present, the image becomes Signature3.png.
                    int i = 1;
                    AutoSignature.recentlySavedImage = new File(autographFolder, "Signature" + i + ".png");
                    while (AutoSignature.recentlySavedImage.exists()) {
                        i++;
                        AutoSignature.recentlySavedImage = new File(autographFolder, "Signature" + i + ".png");
                    }
                }
                try {
                    ostream = new FileOutputStream(AutoSignature.recentlySavedImage);
                    // PNG is lossless, so the quality value 90 does not change the output.
                    bitmap.compress(CompressFormat.PNG, 90, ostream);
                    ostream.close();
                    // Success is set only after the stream closes without an exception, and the
                    // path is recorded after that.
                    SuccessIndicator = true;

                    sSaveImagePath = AutoSignature.recentlySavedImage.getAbsolutePath();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The display name comes from the current local time, formatted to the second.
            String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            String displayName = "Autograph" + timeStamp + ".png";
            ContentValues values = new ContentValues();
            // RELATIVE_PATH puts the image in DCIM/Autograph of shared storage. The column exists
            // from Android 10, which is why this branch runs on Q and later only.
            String relativeLocation = Environment.DIRECTORY_DCIM + "/Autograph";
            values.put(MediaStore.Images.ImageColumns.TITLE, displayName);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            ContentResolver resolver = context.getContentResolver();
            // insert creates the media row first; the bytes follow through the stream opened on
            // the returned URI.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream outputStream = resolver.openOutputStream(uri);
                bitmap.compress(CompressFormat.PNG, 90, outputStream);
                // The stream is flushed and closed before success is reported and the URI is
                // recorded.
                outputStream.flush();
                outputStream.close();
                SuccessIndicator = true;
                // On this path sSaveImagePath holds a content URI, not a filesystem path, and
                // GetDirectory reads it through the content resolver.
                sSaveImagePath = uri.toString();


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("AutographFolder", "exist");
        }
        return SuccessIndicator;
    }

    /**
     * Hides the landscape date icon and the banner container so they stay out of the capture.
     * runOnUiThread runs the block at once on the UI thread and posts it from any other thread.
     */
    private static void setDateHide() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                date_time_manualLandscape.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the edit bar and the adaptive banner for the capture. Like setDateHide, it runs at
     * once on the UI thread and is posted from others.
     */
    private static void setEditTextHide() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlEditText.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Broadcasts a media scan request for recentlySavedImage so gallery apps pick it up. Any
     * exception is only logged, so a failed scan does not change the save result.
     */
    public static void runScannerForViewingLastImageInGallery() {
        try{
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(recentlySavedImage);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }catch (Exception ex){
            Log.e("EVTALOR_LOG", "runScannerForViewingLastImageInGallery() :" + ex.getMessage());
        }
    }

    /**
     * Replaces destinationFile with a byte copy of sourceFile made through file channels, which
     * are closed in the finally block even when the transfer throws. After the copy, while
     * bFileDeleted is false, it sets the flag and deletes the file at sSaveImagePath. So the first
     * copy after the flag is cleared also removes the image saveImage wrote.
     */
    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        // The old destination is deleted and recreated, so the copy never appends to stale bytes.
        if (destinationFile.exists()) {
            destinationFile.delete();
        }
        destinationFile.createNewFile();

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destinationFile).getChannel();
            // Transfers source.size() bytes into the destination starting at position 0.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if(source != null)
                source.close();
            if (destination != null)
                destination.close();
        }

        // The flag makes the delete happen once per clearing. The copy inside SaveImageToLibrary
        // that follows GetDirectory finds it set and skips the delete.
        if(!bFileDeleted) {
            bFileDeleted = true;
            File delFile = new File(AutoSignature.sSaveImagePath);
            if (delFile.exists())
                delFile.delete();
        }
    }

    /**
     * Reports true when either the Wi-Fi or the mobile network info says connected. Any exception,
     * such as a null NetworkInfo for a type the device lacks, is logged and gives false.
     */
    public static boolean checkNetworkStatus() {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityCheck = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityCheck.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mob = connectivityCheck.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
             if(wifi.isConnected() || mob.isConnected())
                 isConnected = true;
        } catch (Exception ex) {
            isConnected = false;
            Log.e("EVTALOR_LOG", "Exception while checking network status.");
        }
        return isConnected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_signature);

        // The static context fields must be set before Initialize, whose showAdaptiveBannerAd and
        // later static helpers read context.
        AutoSignature.context = this;
        AutoSignature.mContext = this;
        // Initialize finds the views that clicklistners attaches listeners to, so the order of
        // these calls cannot be swapped.
        Initialize();
        clicklistners();
        checkFlavour();

    }

    /**
     * Only the lite build places the middle banner; the paid build just logs its flavour.
     */
    public void checkFlavour() {

        if (CommonMethods.isAutographLite(context)) {
            Log.i("TAGFlavour", "AutographLTE");
            bannerPortraitOrLandscape();
        } else {
            Log.i("TAGFlavour", "AutographPRO");
        }
    }

    /**
     * On tablets, initializes the Mobile Ads SDK, loads a banner into adView and, on load or
     * failure, moves bannerContainer into llMiddleBar as a full-width child 50 dp high. On phones
     * adView is just hidden.
     */
    public void bannerForPortrait() {
        if (getResources().getBoolean(R.bool.tablet)) {
            MobileAds.initialize(AutoSignature.this, getString(R.string.ADMOB_APP_ID));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    // A view can have only one parent, and addView throws for a child that still
                    // has one. The container is therefore detached first, so repeated callbacks
                    // can re-add it.
                    if (bannerContainer.getParent() != null) {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }
                    // On failure, the container shows a local drawable in place of the ad. onClick
                    // opens a store listing from it when the device is offline.
                    bannerContainer.setBackgroundResource(R.drawable.banerwhizpool);
                    llMiddleBar.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, AutoSignature.this)));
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
                    // Same placement as the failure path but without the fallback drawable, so the
                    // loaded ad shows.
                    llMiddleBar.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, AutoSignature.this)));
                    bannerCloseIcon.setVisibility(View.VISIBLE);
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * Landscape version of bannerForPortrait: on tablets bannerContainer goes into
     * main_drawingLayout instead of llMiddleBar, and phones hide adView.
     */
    public void bannerForLandscape() {
        if (getResources().getBoolean(R.bool.tablet)) {
            MobileAds.initialize(AutoSignature.this, getString(R.string.ADMOB_APP_ID));
            new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int error) {

                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerCloseIcon.setVisibility(View.VISIBLE);
                    if (bannerContainer.getParent() != null) {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }
                    bannerContainer.setBackgroundResource(R.drawable.banerwhizpool);
                    main_drawingLayout.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, AutoSignature.this)));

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
                    main_drawingLayout.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, AutoSignature.this)));
                    bannerCloseIcon.setVisibility(View.VISIBLE);
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the banner placement from the current orientation. ORIENTATION_UNDEFINED matches
     * neither case and places nothing.
     */
    public void bannerPortraitOrLandscape() {


        Configuration config = getResources().getConfiguration();
        switch (config.orientation) {

            case Configuration.ORIENTATION_LANDSCAPE:
                bannerForLandscape();
                break;
            case Configuration.ORIENTATION_PORTRAIT:

                bannerForPortrait();

                break;
        }
    }

    // Hides the keyboard when we have finished editting the text.
    public void hideKeyBoard(View view) {
        // Besides closing the keyboard, it hides the edit bar, shows the adaptive banner again and
        // clears IsEditText, so the next Edit tap reopens the bar.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        rlEditText.setVisibility(View.INVISIBLE);
        showHideAdaptiveBanner(true);
        IsEditText = false;
        btnEdit.setImageResource(R.drawable.autoedit);
    }
    /**
     * Only closes the keyboard and leaves the edit bar and flags alone. onBackPressed uses it
     * before deciding what else to close.
     */
    public void justHideKeyBoard(View view) {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Finds the views, loads the fonts, restores the saved colours and font, resets the
     * transparent option and lays the screen out for the current orientation. Order matters here:
     * setFont needs the typefaces loaded above it, and checkOrientation needs every layout view
     * already found.
     */
    private void Initialize() {
        adContainer = findViewById(R.id.adContainer);

        // Dialogs are built once and shown later: the back confirmation, the empty-export message
        // and the upgrade offer.
        cdd = new OnBackDialog(this);
        customDialogAutograph = new CustomDialogAutograph(this);
        upgradeDialog = new UpgradeDialog(this);


        auto_Bold = findViewById(R.id.btnautobold);
        auto_Italic = findViewById(R.id.btnautoitalic);
        auto_Underline = findViewById(R.id.btnautounderline);
        button_back = findViewById(R.id.button_back);
        btnFont = findViewById(R.id.btnFont);
        btnColorAuto = findViewById(R.id.btnColorAuto);
        btnStyleAuto = findViewById(R.id.btnStyleAuto);
        btnFontsize = findViewById(R.id.btnFontsize);
        date_time_manual = findViewById(R.id.date_time_manual);
        date_time_manualLandscape = findViewById(R.id.date_time_manuallandscape);
        btnEdit = findViewById(R.id.btnEdit);
        bannerCloseIcon = findViewById(R.id.bannerCloseIcon);
        button_export_save = findViewById(R.id.button_export_save);
        tv_autoFont = findViewById(R.id.tvautofont);
        tvColorAuto = findViewById(R.id.tvColorAuto);
        tvStyleAuto = findViewById(R.id.tvStyleAuto);
        tvFontSize = findViewById(R.id.tvFontSize);
        tvEdit = findViewById(R.id.tvEdit);
        signature_text = findViewById(R.id.signaturetext);
        // The starting size, in the scaled pixels that updateTextSize applies, kept until the seek
        // bar changes it.
        textSize = signature_text.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        date = findViewById(R.id.date);
        dateLandscape = findViewById(R.id.dateLandscape);
        tv_main_topBar = findViewById(R.id.tv_main_topbar);
        bannerContainer = findViewById(R.id.bannerContainer);
        adView = findViewById(R.id.adView);
        ll_StyleSelection = findViewById(R.id.llstyleselection);
        llStyle = findViewById(R.id.llStyle);
        rlFontAll = findViewById(R.id.rlFontAll);
        rlFontSize = findViewById(R.id.rlFontSize);
        rlChangeColorAuto = findViewById(R.id.rlChangeColorAuto);
        rlStyleAll = findViewById(R.id.rlStyleAll);
        rlEditAll = findViewById(R.id.rlEditAll);
        timeStamp = findViewById(R.id.TimeStampLayout);
        timeStampLandscape = findViewById(R.id.TimeStampLayoutc);
        rlEditText = findViewById(R.id.rl_editText);
        main_drawingLayout = findViewById(R.id.mainLayout);
        without_BackgroundLayout = findViewById(R.id.subMainLayout);
        llMiddleBar = findViewById(R.id.llMiddleBar);
        rlChangeColorLayout = findViewById(R.id.rlChangeColorLayout);


        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBarViewHolder = findViewById(R.id.seekBarViewHolder);


        seekBar.setProgress((int) signature_text.getTextSize());

        // All three callbacks map progress p to a size of p + 5 sp, so progress 0 gives 5 sp and
        // 45 gives 50 sp. The text size never drops below 5.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = 5 + seekBar.getProgress();
                updateTextSize();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textSize = 5 + seekBar.getProgress();
                updateTextSize();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textSize = 5 + seekBar.getProgress();
                updateTextSize();
            }
        });
        dashesImage = findViewById(R.id.dahses);
        signature_type = findViewById(R.id.signaturetype);
        mTop = findViewById(R.id.topBar);
        mBottom = findViewById(R.id.bottomBar);
        // Links mTop to mBottom through setBrightnessGradientView. The listeners added in the
        // colour panel store mTop's colour and apply mBottom's colour to the text.
        mTop.setBrightnessGradientView(mBottom);

        // Each typeface is loaded once. setFont picks among fourteen of them by index 0 to 13, and
        // GeoSansLight is kept for the labels.
        obj_GeoSansLight = Typeface.createFromAsset(getAssets(), "fonts/GeosansLight.ttf");
        obj_Champion = Typeface.createFromAsset(getAssets(), "fonts/Champignon.ttf");
        obj_Tork = Typeface.createFromAsset(getAssets(), "fonts/tork.ttf");
        obj_Geovana = Typeface.createFromAsset(getAssets(), "fonts/Geovana.ttf");
        obj_Monsieurlregular = Typeface.createFromAsset(getAssets(), "fonts/MonsieurLaDoulaise-Regular.ttf");
        obj_Mrdafoeregular = Typeface.createFromAsset(getAssets(), "fonts/MrDafoe-Regular.ttf");
        obj_NewCicleFina = Typeface.createFromAsset(getAssets(), "fonts/New Cicle Fina.ttf");
        obj_shoppinfdemo = Typeface.createFromAsset(getAssets(), "fonts/Shopping Script Demo.ttf");
        obj_Quesat = Typeface.createFromAsset(getAssets(), "fonts/Quesat.ttf");
        obj_quigleyw = Typeface.createFromAsset(getAssets(), "fonts/QUIGLEYW.TTF");
        obj_mrsregular = Typeface.createFromAsset(getAssets(), "fonts/MrsSaintDelafield-Regular.ttf");
        obj_segoepr = Typeface.createFromAsset(getAssets(), "fonts/segoepr.ttf");
        obj_vtks = Typeface.createFromAsset(getAssets(), "fonts/Vtks-Zamioyn4.ttf");
        obj_drregular = Typeface.createFromAsset(getAssets(), "fonts/DrSugiyama-Regular.ttf");
        obj_SFFoxboroScript = Typeface.createFromAsset(getAssets(), "fonts/SFFoxboroScript.ttf");
        // The screen starts with the edit bar open and the banner hidden, which matches the Edit
        // click that onResume performs on the first resume.
        rlEditText.setVisibility(View.VISIBLE);
        showHideAdaptiveBanner(false);
        ll_StyleSelection.setVisibility(View.INVISIBLE);
        rlChangeColorLayout.setVisibility(View.INVISIBLE);
        btnFont.setImageResource(R.drawable.autofont);
        btnStyleAuto.setImageResource(R.drawable.autostyle);
        btnFontsize.setImageResource(R.drawable.autofont);
        btnEdit.setImageResource(R.drawable.autoeditcolor);
        btnColorAuto.setImageResource(R.drawable.autocolorno);
        tv_main_topBar.setTypeface(obj_GeoSansLight);
        tv_autoFont.setTypeface(obj_GeoSansLight);
        tvColorAuto.setTypeface(obj_GeoSansLight);
        tvStyleAuto.setTypeface(obj_GeoSansLight);
        tvFontSize.setTypeface(obj_GeoSansLight);
        tvEdit.setTypeface(obj_GeoSansLight);
        // Two stores are used: the font_integer file for font, colours and timestamp, and the
        // default preferences for the transparent option.
        sharedpreferences = getSharedPreferences(font_integer, Context.MODE_PRIVATE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        spe = sharedPreferences.edit();

        // showAdView is built here because onResume calls loadFullScreenAd on it, and onResume
        // runs after onCreate.
        initFullScreenAd();

        // restore the saved colors of both seekbars, or fall back to defaults
        int DefautlAutoColor = sharedpreferences.getInt("colorAuto", 0);
        int DefautlAutoColorbottom = sharedpreferences.getInt("colorAutobottom", 0);
        // getInt returns 0 for a missing key, so 0 means unset. Only when both colours are unset
        // do black text and green pickers apply. A colour saved as fully transparent black is also
        // 0 and reads as unset.
        if (DefautlAutoColor == 0 && DefautlAutoColorbottom == 0) {

            date.setTextColor(Color.BLACK);
            dateLandscape.setTextColor(Color.BLACK);
            signature_text.setTextColor(Color.BLACK);
            mTop.setColor(Color.GREEN);
            mBottom.setColor(Color.GREEN);
        } else {
            date.setTextColor(DefautlAutoColorbottom);
            dateLandscape.setTextColor(DefautlAutoColorbottom);
            signature_text.setTextColor(DefautlAutoColorbottom);
            mTop.setColor(DefautlAutoColor);
            mBottom.setColor(DefautlAutoColorbottom);
        }
        c = Calendar.getInstance();
        df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        // Gives formattedDate a value before the first timer tick replaces it.
        formattedDate = df.format(c.getTime());
        signature_text.setText("");
        // Keeps underline_text matched to the empty preview, so an underline toggle before typing
        // spans 0 to 0.
        underline_text = "";
        int select = sharedpreferences.getInt("select", -1);

        // -1 means no font index was stored, and font 2 becomes the default. Otherwise the stored
        // index is applied, which also sets return_integer.
        if (select == -1) {
            setFont(2);
        } else {
            setFont(select);
        }

        // Each launch starts opaque: the transparent flag is reset and committed synchronously, so
        // saveImage captures main_drawingLayout unless something sets the flag again.
        spe.putBoolean("IsTransparentSelect", false);
        spe.commit();
        // Places the edit bar, colour bar and date icon for the orientation the activity starts
        // in.
        checkOrientation();
        // Gaining focus hides the banner and requests the keyboard, and losing focus shows the
        // banner. The keyboard request is posted so it runs after the focus change has been
        // handled.
        signature_type.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                log_d("signature_type foucus changed to: " + hasFocus);
                if(hasFocus) {
                    showHideAdaptiveBanner(false);
                    signature_type.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(signature_type, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
                else {
                    showHideAdaptiveBanner(true);
                }

            }
        });
        signature_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                if (keyCode == 6) {
                    signature_text.clearFocus();
                }
                return true;
            }
        });

        // Runs last, after adContainer has been found, so the adaptive banner has its container.
        showAdaptiveBannerAd();
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels, so textSize is in sp. setFont calls this
     * after its own setTextSize, so the size in textSize is what stays on screen after a font
     * change.
     */
    private void updateTextSize() {
        signature_text.setTextSize(textSize);
    }
    /**
     * Attaches onClick to the panel rows, style toggles, date icons, banner parts and drawing
     * areas, then makes the preview mirror the input field.
     */
    private void clicklistners() {
        rlFontAll.setOnClickListener(this);
        rlFontSize.setOnClickListener(this);
        rlChangeColorAuto.setOnClickListener(this);
        rlStyleAll.setOnClickListener(this);
        rlEditAll.setOnClickListener(this);
        date_time_manual.setOnClickListener(this);
        date_time_manualLandscape.setOnClickListener(this);
        bannerCloseIcon.setOnClickListener(this);
        main_drawingLayout.setOnClickListener(this);
        without_BackgroundLayout.setOnClickListener(this);
        auto_Bold.setOnClickListener(this);
        auto_Italic.setOnClickListener(this);
        auto_Underline.setOnClickListener(this);
        button_back.setOnClickListener(this);
        button_export_save.setOnClickListener(this);
        bannerContainer.setOnClickListener(this);
        signature_type.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int i, int j, int k) {
                signature_text.setText(c);
                textSignature = c;
                underline_text = String.valueOf(c);
                if (IsUnderline) {
                    SpannableString underlined = new SpannableString(underline_text);
                    underlined.setSpan(new UnderlineSpan(), 0, underline_text.length(), 0);
                    signature_text.setText(underlined);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
            }

        });
        signature_type.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The IME "done" action closes the edit bar and the keyboard. Returning false still
                // lets the default action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    IsEditText=false;
                    rlEditText.setVisibility(View.INVISIBLE);
                    showHideAdaptiveBanner(true);
                    ll_StyleSelection.setVisibility(View.INVISIBLE);
                    rlChangeColorLayout.setVisibility(View.GONE);
                    SetDefaultBackgroundAll();
                    hideKeyBoard(v);


                }
                return false;
            }
        });
    }


    /**
     * Swaps each URLSpan in the view's text for a URLSpanNoUnderline over the same start and end,
     * built from the same URL, then sets the copied text back. Text with no URLSpan, such as the
     * plain textSignature set just before it, comes back with the same content.
     */
    private void stripUnderlines(TextView textView) {
        Spannable spannable = new SpannableString(textView.getText());
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        textView.setText(spannable);
    }

    /**
     * Only builds timerTask; startTimer schedules it. Each run posts to handler because a
     * TimerTask runs on the Timer's own thread and views must be changed on the UI thread. A tick
     * rereads the clock, writes one string to both date views and shows both timestamp layouts.
     */
    private void runDateTimeThread() {
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        c = Calendar.getInstance();
                        // The 12-hour clock with an AM/PM marker, "dd/MM/yyyy hh:mm:ss a".
                        df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
                        formattedDate = df.format(c.getTime());
                        date.setText(formattedDate);
                        dateLandscape.setText(formattedDate);
                        timeStamp.setVisibility(View.VISIBLE);
                        timeStampLandscape.setVisibility(View.VISIBLE);
                    }
                });
            }
        };

    }

    // Keep the clock running
    public void startTimer() {
        // A new Timer each time, because a cancelled Timer rejects tasks. setDateTimeLayout calls
        // stoptimertask first, so only one Timer is held in this field.
        timer = new Timer();
        // A fresh timerTask is needed because a TimerTask that was already scheduled cannot be
        // scheduled again. With delay 0 and a 10000 ms period, the shown seconds can lag the clock
        // by up to ten seconds.
        runDateTimeThread();
        // schedule task
        timer.schedule(timerTask, 0, 10000);
    }

    // cancel Timer
    public void stoptimertask() {
        // Does nothing without a timer. Afterwards timer is null, so the next startTimer builds a
        // new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared whenever the activity leaves the screen.
        bDateTimeCheckFlag = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timestamp timer so its thread stops posting to the views of a destroyed
        // activity.
        stoptimertask();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful font pick resets bold, italic and underline, restores plain text in the
        // normal style, then applies the "result" extra, which reads 0 when the extra is missing.
        // Cancelled results leave the screen as it was.
        if (requestCode == FONT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                IsBold = IsItalic = IsUnderline = false;
                signature_text.setTypeface(null, Typeface.NORMAL);
                signature_text.setText(textSignature);
                auto_Underline.setImageResource(R.drawable.autounderline);
                return_integer = data.getIntExtra("result", 0);
                setFont(return_integer);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Undoes the export hiding of the dashes and date icon when the user returns from the
        // export screen.
        if(isdashViewInVisibleForDrawing) {
            isdashViewInVisibleForDrawing = false;
            setViewVisibilityForDrawing();
        }

        // Asks for the next full-screen ad each time the screen comes back, so one can be ready
        // for the next export.
        showAdView.loadFullScreenAd();
        // Only the landscape toggle is handled here. The portrait icon is left to the layout
        // helpers and setViewVisibilityForDrawing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            date_time_manualLandscape.setVisibility(View.VISIBLE);
        } else {
            date_time_manualLandscape.setVisibility(View.GONE);
        }
        if(CommonMethods.isAutographLite(context)) {
            Log.i("TAGFlavour", "AutographLTE");
            bannerPortraitOrLandscape();
        } else {
            Log.i("TAGFlavour", "AutographPRO");
        }
        // Resets the export icon and clears the bold, italic and font flags, so the next tap on
        // those controls starts from off.
        button_export_save.setImageResource(R.drawable.manualexport);
        auto_Italic.setImageResource(R.drawable.autoitalic);
        auto_Bold.setImageResource(R.drawable.autobold);
        IsItalic = IsBold = IsFontSelected = false;
        // While not editing, the keyboard is closed and hideKeyBoard also hides the edit bar.
        // auto_Bold only supplies a window token.
        if (!IsEditText)
            hideKeyBoard(auto_Bold);

        // Removes an export copy left in the external Autograph folder. GetDirectory writes its
        // copy to the private data folder instead.
        fDirectoryForEmail = new File(Environment.getExternalStorageDirectory() + "/Autograph");
        fTempSignatureForEmail = new File(fDirectoryForEmail, "TempSignatureForExport.png");
        if(fTempSignatureForEmail.exists()) {
            fTempSignatureForEmail.delete();
        }

        if(bEmailDialogOpened) {
            bEmailDialogOpened = false;
        }

        // Open The Edit Text.
        if(isFirstTime) {
            // Runs on the first resume only. After 500 ms the Edit row is clicked with IsEditText
            // forced false, so onClick opens the edit bar and focuses the field instead of closing
            // it.
            isFirstTime = false;
            Handler adEditHandler = new Handler();
            adEditHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IsEditText = false;
                    rlEditAll.performClick();
                }
            }, 500);
        }
    }

    /**
     * GONE removes the banner from layout, so the edit and colour bars get its space while they
     * are open.
     */
    private void showHideAdaptiveBanner(boolean shouldShowAd) {
        if(shouldShowAd) {
            adContainer.setVisibility(View.VISIBLE);
        }
        else {
            adContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Lite build only: clears any earlier banner view from adContainer, then asks AdsUtils for a
     * new adaptive banner. onConfigurationChanged calls it again after each rotation.
     */
    private void showAdaptiveBannerAd() {
        if(CommonMethods.isAutographLite(context)) {
            adContainer.removeAllViews();
            AdsUtils adsUtils = new AdsUtils(this);
            adsUtils.loadAdaptiveBanner(adContainer);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps indexes 0 to 13 to a typeface and a base size and records the index in return_integer.
     * An index outside 0 to 13 changes neither face nor size but is still stored. The bold and
     * italic flags are applied to the new face, and updateTextSize runs last, so the size shown is
     * textSize.
     */
    public void setFont(int fonts) {
        return_integer = fonts;
        if (return_integer == 0) {
            signature_text.setTextSize(60);
            signature_text.setTypeface(obj_Champion);
            // Restyles from the face just set, so bold and italic carry over to the new font.
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 1) {
            signature_text.setTextSize(30);
            signature_text.setTypeface(obj_Tork);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 2) {
            signature_text.setTextSize(50);
            signature_text.setTypeface(obj_Geovana);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 3) {
            signature_text.setTextSize(60);
            signature_text.setTypeface(obj_Monsieurlregular);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 4) {
            signature_text.setTextSize(50);
            signature_text.setTypeface(obj_Mrdafoeregular);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }
        } else if (return_integer == 5) {
            signature_text.setTextSize(55);
            signature_text.setTypeface(obj_NewCicleFina);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 6) {
            signature_text.setTextSize(80);
            signature_text.setTypeface(obj_shoppinfdemo);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 7) {
            signature_text.setTextSize(60);
            signature_text.setTypeface(obj_Quesat);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 8) {
            signature_text.setTextSize(50);
            signature_text.setTypeface(obj_quigleyw);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 9) {
            signature_text.setTextSize(45);
            signature_text.setTypeface(obj_mrsregular);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 10) {
            signature_text.setTextSize(40);
            signature_text.setTypeface(obj_segoepr);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 11) {
            signature_text.setTextSize(40);
            signature_text.setTypeface(obj_vtks);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        } else if (return_integer == 12) {
            signature_text.setTextSize(60);
            signature_text.setTypeface(obj_drregular);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }


        } else if (return_integer == 13) {
            signature_text.setTextSize(35);
            signature_text.setTypeface(obj_SFFoxboroScript);
            if (IsBold) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
            }
            if (IsItalic) {
                signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
            }

        }
        updateTextSize();
    }

    /**
     * Central tap handler keyed on view id. Bold, italic and underline toggle text style. The five
     * panel rows open or close their panel and clear the others' flags, and the export, date,
     * banner and back taps hand off to their helpers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Turning bold on combines it with italic as BOLD_ITALIC. Turning it off restores
            // italic or normal, and when a font index is set, setFont rebuilds the font from its
            // base face.
            case R.id.btnautobold:
                if (!IsBold) {
                    IsBold = true;
                    IsStyle = false;
                    hideStyleSelectionLayout();
                    if (IsItalic) {
                        signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD_ITALIC);
                        auto_Italic.setImageResource(R.drawable.autoitaliccolor);
                    } else {
                        signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
                        auto_Italic.setImageResource(R.drawable.autoitalic);
                    }
                    auto_Bold.setImageResource(R.drawable.autoboldcolor);
                    if (IsUnderline) {
                        auto_Underline.setImageResource(R.drawable.autoundercolor);
                    } else {
                        auto_Underline.setImageResource(R.drawable.autounderline);
                    }
                } else {
                    IsBold = false;
                    IsStyle = false;

                    if (IsItalic) {
                        signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
                        auto_Italic.setImageResource(R.drawable.autoitaliccolor);
                    } else {
                        signature_text.setTypeface(signature_text.getTypeface(), Typeface.NORMAL);
                        auto_Italic.setImageResource(R.drawable.autoitalic);
                    }

                    signature_text.setTypeface(signature_text.getTypeface(), Typeface.NORMAL);
                    // return_integer is -1 only before setFont has run. A null typeface then falls
                    // back to the default face.
                    if (return_integer == -1) {
                        if (!IsItalic)
                            signature_text.setTypeface(null, Typeface.NORMAL);
                    } else {
                        setFont(return_integer);
                    }
                    auto_Bold.setImageResource(R.drawable.autobold);
                    if (IsUnderline) {
                        auto_Underline.setImageResource(R.drawable.autoundercolor);
                    } else {
                        auto_Underline.setImageResource(R.drawable.autounderline);
                    }
                    hideStyleSelectionLayout();
                }
                // Reapplies textSize in case a branch above changed the size.
                updateTextSize();
                break;

            // Mirror of the bold case with the roles of bold and italic swapped.
            case R.id.btnautoitalic:
                if (!IsItalic) {
                    IsItalic = true;
                    IsStyle = false;
                    hideStyleSelectionLayout();

                    if (IsBold) {
                        signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD_ITALIC);
                        auto_Bold.setImageResource(R.drawable.autoboldcolor);
                    } else {
                        signature_text.setTypeface(signature_text.getTypeface(), Typeface.ITALIC);
                        auto_Bold.setImageResource(R.drawable.autobold);
                    }
                    auto_Italic.setImageResource(R.drawable.autoitaliccolor);
                    if (IsUnderline) {
                        auto_Underline.setImageResource(R.drawable.autoundercolor);
                    } else {
                        auto_Underline.setImageResource(R.drawable.autounderline);
                    }
                } else {
                    IsItalic = false;
                    IsStyle = false;

                    if (IsBold) {
                        signature_text.setTypeface(signature_text.getTypeface(), Typeface.BOLD);
                        auto_Bold.setImageResource(R.drawable.autoboldcolor);
                    } else {
                        signature_text.setTypeface(signature_text.getTypeface(), Typeface.NORMAL);
                        auto_Bold.setImageResource(R.drawable.autobold);
                    }

                    if (return_integer == -1) {
                        if (!IsBold)
                            signature_text.setTypeface(null, Typeface.NORMAL);
                    } else {
                        setFont(return_integer);
                    }
                    auto_Italic.setImageResource(R.drawable.autoitalic);

                    if (IsUnderline) {
                        auto_Underline.setImageResource(R.drawable.autoundercolor);
                    } else {
                        auto_Underline.setImageResource(R.drawable.autounderline);
                    }
                    hideStyleSelectionLayout();
                }
                updateTextSize();
                break;

            // Underline is a span over underline_text, not a typeface style. The text watcher
            // reapplies it on each keystroke while IsUnderline is set. Turning it off sets
            // textSignature back as plain text and replaces any URLSpan in it.
            case R.id.btnautounderline:
                if (!IsUnderline) {
                    IsUnderline = true;
                    IsStyle = false;
                    checkDualSelection();
                    hideStyleSelectionLayout();

                    auto_Underline.setImageResource(R.drawable.autoundercolor);
                    btnStyleAuto.setImageResource(R.drawable.autostyle);
                    content = new SpannableString(underline_text);
                    content.setSpan(new UnderlineSpan(), 0, underline_text.length(), 0);
                    signature_text.setText(content);
                } else {
                    IsUnderline = false;
                    IsStyle = false;
                    // textSignature is null before the first keystroke, and TextView shows null as
                    // empty text.
                    signature_text.setText(textSignature);
                    stripUnderlines(signature_text);

                    auto_Underline.setImageResource(R.drawable.autounderline);
                    checkDualSelection();
                    hideStyleSelectionLayout();
                }
                updateTextSize();
                break;

            case R.id.button_back:
                onBackPressed();
                break;

            // Tapping the drawing area closes the keyboard, the edit bar and the style, size and
            // colour panels.
            case R.id.mainLayout:
                hideKeyBoard(v);
                hideStyleSelectionLayout();
                break;

            case R.id.subMainLayout:
                hideKeyBoard(v);
                hideStyleSelectionLayout();
                break;

            // Both date icons toggle the same stored setting through setDateTimeLayout.
            case R.id.date_time_manuallandscape:
                setDateTimeLayout();
                break;

            // Opening shows the style toggles and marks the Style icon; a second tap restores the
            // default layout. Either way the size bar closes and every other panel flag is
            // cleared.
            case R.id.rlStyleAll: //Style
                if (!IsStyle) {
                    IsStyle = true;
                    rlEditText.setVisibility(View.INVISIBLE);
                    showHideAdaptiveBanner(true);
                    ll_StyleSelection.setVisibility(View.VISIBLE);
                    rlChangeColorLayout.setVisibility(View.GONE);

                    btnFont.setImageResource(R.drawable.autofont);
                    btnStyleAuto.setImageResource(R.drawable.autostylecolor);
                    btnFontsize.setImageResource(R.drawable.autofont);
                    btnEdit.setImageResource(R.drawable.autoedit);
                    btnColorAuto.setImageResource(R.drawable.autocolorno);
                } else {
                    IsStyle = false;
                    SetDefaultLayoutAll();
                    SetDefaultBackgroundAll();
                }
                seekBarViewHolder.setVisibility(View.GONE);
                IsFontSelected = false;
                IsFontSizeSelected = false;
                IsEditText = false;
                show_Color = false;
                break;

            // Opening launches FontActivity, and onActivityResult applies the pick. onResume
            // clears IsFontSelected, so after returning the next tap opens the picker again.
            case R.id.rlFontAll://Font
                if (!IsFontSelected) {
                    IsFontSelected = true;
                    rlEditText.setVisibility(View.INVISIBLE);
                    showHideAdaptiveBanner(true);
                    ll_StyleSelection.setVisibility(View.INVISIBLE);
                    rlChangeColorLayout.setVisibility(View.GONE);

                    btnFont.setImageResource(R.drawable.autofontcolor);
                    btnStyleAuto.setImageResource(R.drawable.autostyle);
                    btnFontsize.setImageResource(R.drawable.autofont);
                    btnEdit.setImageResource(R.drawable.autoedit);
                    btnColorAuto.setImageResource(R.drawable.autocolorno);

                    Intent intent = new Intent(this, FontActivity.class);
                    startActivityForResult(intent, FONT_REQUEST_CODE);
                } else {
                    IsFontSelected = false;
                    SetDefaultLayoutAll();
                    SetDefaultBackgroundAll();
                }
                seekBarViewHolder.setVisibility(View.GONE);
                IsFontSizeSelected = false;
                show_Color = false;
                IsEditText = false;
                IsStyle = false;
                break;

            // Opening shows the size seek bar and marks the size icon; a second tap hides it and
            // restores the default layout.
            case R.id.rlFontSize://Font Size
                if (!IsFontSizeSelected) {
                    IsFontSizeSelected = true;
                    seekBarViewHolder.setVisibility(View.VISIBLE);
                    ll_StyleSelection.setVisibility(View.INVISIBLE);
                    rlChangeColorLayout.setVisibility(View.GONE);
                    rlEditText.setVisibility(View.INVISIBLE);
                    showHideAdaptiveBanner(true);
                    btnFont.setImageResource(R.drawable.autofont);
                    btnStyleAuto.setImageResource(R.drawable.autostyle);
                    btnFontsize.setImageResource(R.drawable.autofontcolor);
                    btnEdit.setImageResource(R.drawable.autoedit);
                    btnColorAuto.setImageResource(R.drawable.autocolorno);
                } else {
                    IsFontSizeSelected = false;
                    seekBarViewHolder.setVisibility(View.GONE);
                    SetDefaultLayoutAll();
                    SetDefaultBackgroundAll();
                }
                IsFontSelected = false;
                show_Color = false;
                IsStyle = false;
                IsEditText = false;
                break;

            // Opening resizes main_drawingLayout's margins for device and orientation, reattaches
            // the colour bar and installs listeners that save each colour as it changes. The
            // colour panel is the one panel that hides the adaptive banner.
            case R.id.rlChangeColorAuto://Color
                if (!show_Color) {
                    show_Color = true;

                    ll_StyleSelection.setVisibility(View.INVISIBLE);
                    rlChangeColorLayout.setVisibility(View.VISIBLE);
                    rlEditText.setVisibility(View.INVISIBLE);
                    showHideAdaptiveBanner(false);
                    btnFont.setImageResource(R.drawable.autofont);
                    btnStyleAuto.setImageResource(R.drawable.autostyle);
                    btnFontsize.setImageResource(R.drawable.autofont);
                    btnEdit.setImageResource(R.drawable.autoedit);
                    btnColorAuto.setImageResource(R.drawable.autocolor);

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (getResources().getBoolean(R.bool.tablet)) {

                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
                            marginLayoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomTabletLandscape, this);
                            marginLayoutParams.topMargin = 0;
                            main_drawingLayout.setLayoutParams(marginLayoutParams);
                            SetColorSeekBarLandscapeTablet();

                        } else {

                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
                            marginLayoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomPhoneLandscape, this);
                            marginLayoutParams.topMargin = value_MarginBottomSeekBarLandscapePhone;
                            main_drawingLayout.setLayoutParams(marginLayoutParams);
                            SetColorSeekBarLandscapePhone();
                        }
                    } else {
                        if (getResources().getBoolean(R.bool.tablet)) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
                            marginLayoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomTabletPortrait, this);
                            marginLayoutParams.topMargin = CommonMethods.dpToPixels(value_MarginTopTabletPortrait, this);
                            main_drawingLayout.setLayoutParams(marginLayoutParams);
                            SetColorSeekBarPortraitTablet();

                        } else {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
                            marginLayoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomPhonePortrait, this);
                            marginLayoutParams.topMargin = CommonMethods.dpToPixels(value_MarginTopPhonePortrait, this);
                            main_drawingLayout.setLayoutParams(marginLayoutParams);
                            SetColorSeekBarPortraitPhone();
                        }
                    }

                    // One editor is shared by both listeners. commit writes synchronously on every
                    // colour change, so the last colour survives a sudden exit.
                    final SharedPreferences.Editor editor = sharedpreferences.edit();
                    mTop.setOnColorChangedListener(
                            new GradientView.OnColorChangedListener() {
                                // mTop's colour is only stored under colorAuto. Initialize passes
                                // it back to mTop on the next launch.
                                public void onColorChanged(GradientView source, int color) {
                                    editor.putInt("colorAuto", color);
                                    editor.commit();
                                }
                            });

                    mBottom.setOnColorChangedListener(
                            new GradientView.OnColorChangedListener() {
                                // mBottom's colour goes to the signature and both date views and
                                // is stored under colorAutobottom, which Initialize reuses as the
                                // text colour.
                                public void onColorChanged(GradientView source, int color) {
                                    signature_text.setTextColor(color);
                                    date.setTextColor(color);
                                    dateLandscape.setTextColor(color);
                                    editor.putInt("colorAutobottom", color);
                                    editor.commit();
                                }
                            });
                    // Shown again after the SetColorSeekBar helper above has reparented it.
                    rlChangeColorLayout.setVisibility(View.VISIBLE);
                } else {
                    show_Color = false;
                    SetDefaultLayoutAll();
                    SetDefaultBackgroundAll();
                }
                seekBarViewHolder.setVisibility(View.GONE);
                IsFontSelected = false;
                IsFontSizeSelected = false;
                IsStyle = false;
                IsEditText = false;
                break;

            // Opening focuses the field, and the focus listener then shows the keyboard and hides
            // the banner. Closing restores the default layout without touching focus.
            case R.id.rlEditAll: //Edit
                if (!IsEditText) {
                    IsEditText = true;
                    signature_type.requestFocus();
                    rlEditText.setVisibility(View.VISIBLE);
                    showHideAdaptiveBanner(false);
                    ll_StyleSelection.setVisibility(View.INVISIBLE);
                    rlChangeColorLayout.setVisibility(View.GONE);

                    btnFont.setImageResource(R.drawable.autofont);
                    btnStyleAuto.setImageResource(R.drawable.autostyle);
                    btnFontsize.setImageResource(R.drawable.autofont);
                    btnEdit.setImageResource(R.drawable.autoeditcolor);
                    btnColorAuto.setImageResource(R.drawable.autocolorno);
                } else {
                    IsEditText = false;
                    SetDefaultLayoutAll();
                    SetDefaultBackgroundAll();
                }
                seekBarViewHolder.setVisibility(View.GONE);
                IsFontSelected = false;
                IsFontSizeSelected = false;
                show_Color = false;
                IsStyle = false;
                break;

            // Hides the dashes and the date icon and closes the colour panel first. With text
            // present, the lite build shows the full-screen ad and the paid build opens the export
            // screen. With empty text, a dialog appears whose OK brings the hidden parts back.
            case R.id.button_export_save:
                isdashViewInVisibleForDrawing = true;
                setViewVisibilityForDrawing();
                rlChangeColorLayout.setVisibility(View.GONE);

                btnColorAuto.setImageResource(R.drawable.autocolorno);
                show_Color = false;
                button_export_save.setImageResource(R.drawable.manualexportcolr);
                // length() counts the preview's characters, so an empty preview cannot be
                // exported.
                if (signature_text.length() > 0) {
                    showFullScreenAd();
                } else {
                    showAutographTakenMessage();
                }
                break;

            case R.id.date_time_manual:
                setDateTimeLayout();
                break;
            // Offline taps on the banner area open a store listing; online taps do nothing here.
            case R.id.bannerContainer:
                if(!CommonMethods.isNetworkAvailable(this)) {
                    showBannerEvtalor();
                }
                break;
            // In the lite build, the close icon offers the upgrade dialog instead of closing the
            // banner.
            case R.id.bannerCloseIcon:
                if(CommonMethods.isAutographLite(context)) {
                    Log.i("TAGFlavour", "AutographLTE");
                    showUpgradeDialogue();
                } else {
                    Log.i("TAGFlavour", "AutographPRO");
                }
                break;

        }


    }

    /**
     * Applies isdashViewInVisibleForDrawing: true hides the dashed guide and the current
     * orientation's date icon, and false shows them. An undefined orientation changes only the
     * dashes.
     */
    private void setViewVisibilityForDrawing() {
        dashesImage.setVisibility(isdashViewInVisibleForDrawing ? View.GONE : View.VISIBLE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            date_time_manualLandscape.setVisibility(isdashViewInVisibleForDrawing ? View.GONE : View.VISIBLE);
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            date_time_manual.setVisibility(isdashViewInVisibleForDrawing ?  View.GONE : View.VISIBLE);
        }
    }

    /**
     * Toggles the timestamp stored under sDateTime. A stored "NO" becomes "YES": the icons turn
     * coloured, both timestamp layouts show and the timer restarts. Anything else, including the
     * empty default before any toggle, becomes "NO" and stops the timer. So the first tap ever
     * writes "NO" and shows nothing, and the second turns the stamp on.
     */
    public void setDateTimeLayout() {
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        if (sharedpreferences.getString(sDateTime, "").equalsIgnoreCase("NO")) {
            editor.putString(sDateTime, "YES");
            editor.commit();
            if (sharedpreferences.contains(sDateTime)) {
                String DateTimeOnOff = sharedpreferences.getString(sDateTime, "NO");
                if (DateTimeOnOff.equalsIgnoreCase("YES")) {
                    date_time_manual.setImageResource(R.drawable.ic_manual_time_color);
                    date_time_manualLandscape.setImageResource(R.drawable.ic_manual_time_color);
                    timeStamp.setVisibility(View.VISIBLE);
                    timeStampLandscape.setVisibility(View.VISIBLE);
                    // Stopping before starting leaves exactly one Timer in the field, so repeated
                    // toggles do not stack tick tasks.
                    stoptimertask();
                    startTimer();
                } else {
                    stoptimertask();
                    date_time_manualLandscape.setImageResource(R.drawable.ic_manual_time);
                    date_time_manual.setImageResource(R.drawable.ic_manual_time);
                    timeStamp.setVisibility(View.INVISIBLE);
                    timeStampLandscape.setVisibility(View.INVISIBLE);
                }
            } else {
                stoptimertask();
                timeStamp.setVisibility(View.INVISIBLE);
                timeStampLandscape.setVisibility(View.INVISIBLE);
                date_time_manual.setImageResource(R.drawable.ic_manual_time);
                date_time_manualLandscape.setImageResource(R.drawable.ic_manual_time);
            }
        } else {
            editor.putString(sDateTime, "NO");
            editor.commit();
            date_time_manual.setImageResource(R.drawable.ic_manual_time);
            date_time_manualLandscape.setImageResource(R.drawable.ic_manual_time);
            stoptimertask();
            timeStamp.setVisibility(View.INVISIBLE);
            timeStampLandscape.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Brings the bold and italic icons in line with their flags. The underline toggle calls it
     * because it changes neither style.
     */
    public void checkDualSelection() {
        if (IsBold) {
            auto_Bold.setImageResource(R.drawable.autoboldcolor);
        } else {
            auto_Bold.setImageResource(R.drawable.autobold);
        }
        if (IsItalic) {
            auto_Italic.setImageResource(R.drawable.autoitaliccolor);
        } else {
            auto_Italic.setImageResource(R.drawable.autoitalic);
        }
    }

    /**
     * Built in Initialize. The first shows the empty-export message and the second the upgrade
     * offer.
     */
    CustomDialogAutograph customDialogAutograph;
    UpgradeDialog upgradeDialog;

    /**
     * Both the ad closing and the no-ad path open Activity_Export_AutoSignature, so export
     * continues whether or not an ad was shown. Load and show events are ignored.
     */
    public void initFullScreenAd() {
        showAdView = new ShowAdView(this);
        showAdView.setListener(new ShowAdView.ShowAdViewListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdLoadFail() {

            }

            @Override
            public void onAdClose() {
                Intent i = new Intent(AutoSignature.this, Activity_Export_AutoSignature.class);
                startActivity(i);
            }

            @Override
            public void onShowAd() {

            }

            @Override
            public void onProceedWithoutAd() {
                Intent i = new Intent(AutoSignature.this, Activity_Export_AutoSignature.class);
                startActivity(i);
            }

        });
    }

    /**
     * The paid build skips the ad and opens the export screen at once.
     */
    public void showFullScreenAd() {
        if (CommonMethods.isAutographLite(context)) {
            showAdView.showFullScreenAd();
        } else {
            Intent i = new Intent(AutoSignature.this, Activity_Export_AutoSignature.class);
            startActivity(i);
        }
    }

    /**
     * Closes the style, size and colour panels and clears show_Color and IsStyle. The edit bar,
     * IsEditText, IsFontSizeSelected and the Font and Edit icons are left as they are.
     */
    public void hideStyleSelectionLayout() {
        show_Color = IsStyle = false;
        ll_StyleSelection.setVisibility(View.INVISIBLE);
        btnStyleAuto.setImageResource(R.drawable.autostyle);
        btnFontsize.setImageResource(R.drawable.autofont);
        btnColorAuto.setImageResource(R.drawable.autocolorno);
        rlChangeColorLayout.setVisibility(View.GONE);
        seekBarViewHolder.setVisibility(View.GONE);
    }

    /**
     * Closes every panel and the edit bar and shows the banner. Flags and icons are left to the
     * caller, which pairs it with SetDefaultBackgroundAll.
     */
    public void SetDefaultLayoutAll() {
        rlEditText.setVisibility(View.INVISIBLE);
        showHideAdaptiveBanner(true);
        ll_StyleSelection.setVisibility(View.INVISIBLE);
        rlChangeColorLayout.setVisibility(View.GONE);
        seekBarViewHolder.setVisibility(View.GONE);
    }

    /**
     * Puts all five bottom bar icons in their unselected state.
     */
    public void SetDefaultBackgroundAll() {

        btnFont.setImageResource(R.drawable.autofont);
        btnStyleAuto.setImageResource(R.drawable.autostyle);
        btnFontsize.setImageResource(R.drawable.autofont);
        btnEdit.setImageResource(R.drawable.autoedit);
        btnColorAuto.setImageResource(R.drawable.autocolorno);

    }

    /**
     * Anything that is not landscape, including an undefined orientation, gets the portrait
     * layout. onConfigurationChanged instead ignores values other than the two orientations.
     */
    public void checkOrientation() {

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LandscapeView();
        } else {
            PortraitView();
        }
    }

    /**
     * Runs in place of a restart only when the activity is declared to handle orientation changes.
     * The same views are then rearranged, and the adaptive banner is reloaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showAdaptiveBannerAd();

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                LandscapeView();
                break;

            case Configuration.ORIENTATION_PORTRAIT:// 1
                PortraitView();
                break;

        }
    }

    /**
     * Sets main_drawingLayout's margins, moves the edit bar and colour bar into
     * main_drawingLayout, switches to the landscape date icon and hides the icon labels. On phones
     * the drawing area is also pinned above llBottomBar.
     */
    public void LandscapeView() {
        Log.d("Daiya", "ORIENTATION_LANDSCAPE");
        if (getResources().getBoolean(R.bool.tablet)) {

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            marginLayoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomTabletLandscape, this);
            marginLayoutParams.topMargin = 0;
            main_drawingLayout.setLayoutParams(marginLayoutParams);
            SetEditTextLandscapeTablet();
            SetColorSeekBarLandscapeTablet();
            SetDateIconLandscapeTablet();

            tv_autoFont.setVisibility(View.GONE);
            tvColorAuto.setVisibility(View.GONE);
            tvStyleAuto.setVisibility(View.GONE);
            tvFontSize.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);

        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) main_drawingLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.llBottomBar);
            layoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomPhoneLandscape, this);
            layoutParams.topMargin = value_MarginBottomSeekBarLandscapePhone;
            main_drawingLayout.setLayoutParams(layoutParams);
            SetEditTextLandscapePhone();
            SetColorSeekBarLandscapePhone();
            SetDateIconLandscapePhone();

            tv_autoFont.setVisibility(View.GONE);
            tvColorAuto.setVisibility(View.GONE);
            tvStyleAuto.setVisibility(View.GONE);
            tvFontSize.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the landscape date icon and date text and hides the portrait ones.
     * SetDateIconLandscapeTablet does the same.
     */
    public void SetDateIconLandscapePhone() {
        date_time_manualLandscape.setVisibility(View.VISIBLE);
        date_time_manual.setVisibility(View.INVISIBLE);
        date.setVisibility(View.INVISIBLE);
        dateLandscape.setVisibility(View.VISIBLE);
    }

    public void SetDateIconLandscapeTablet() {
        date_time_manualLandscape.setVisibility(View.VISIBLE);
        date_time_manual.setVisibility(View.INVISIBLE);
        date.setVisibility(View.INVISIBLE);
        dateLandscape.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches the colour bar and re-adds it, centred, to main_drawingLayout. When App.isPortrait
     * is false its width becomes App.screenWidth / 10 * 4.5, so 1080 gives 108 * 4.5 = 486 px. In
     * the lite build the banner is then placed for landscape while the colour panel is open, or
     * hidden and placed again by orientation.
     */
    public void SetColorSeekBarLandscapePhone() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlChangeColorLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlChangeColorLayout.setId(R.id.rlChangeColorLayout);
        if (rlChangeColorLayout.getParent() != null) {
            ((ViewGroup) rlChangeColorLayout.getParent()).removeView(rlChangeColorLayout);
        }
        if (!App.isPortrait) {
            layoutParams.width = (int) (((App.screenWidth / 10) * 4.5));
        }
        main_drawingLayout.addView(rlChangeColorLayout, layoutParams);

        if (CommonMethods.isAutographLite(context)) {
            Log.i("TAGFlavour", "AutographLTE");
            if (show_Color) {
                bannerForLandscape();
            } else {
                bannerContainer.setVisibility(View.GONE);
                bannerPortraitOrLandscape();
            }
        } else {
            Log.i("TAGFlavour", "AutographPRO");
        }
    }

    /**
     * Same steps as SetColorSeekBarLandscapePhone, used on tablets.
     */
    public void SetColorSeekBarLandscapeTablet() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlChangeColorLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlChangeColorLayout.setId(R.id.rlChangeColorLayout);
        if (rlChangeColorLayout.getParent() != null) {
            ((ViewGroup) rlChangeColorLayout.getParent()).removeView(rlChangeColorLayout);
        }
        if (!App.isPortrait) {
            layoutParams.width = (int) (((App.screenWidth / 10) * 4.5));
        }
        main_drawingLayout.addView(rlChangeColorLayout, layoutParams);

        if (CommonMethods.isAutographLite(context)) {
            Log.i("TAGFlavour", "AutographLTE");
            if (show_Color) {
                bannerForLandscape();
            } else {
                bannerContainer.setVisibility(View.GONE);
                bannerPortraitOrLandscape();
            }
        } else {
            Log.i("TAGFlavour", "AutographPRO");
        }

    }

    /**
     * Moves the edit bar into main_drawingLayout, left aligned with 150 dp side margins and 10 dp
     * on top. The tablet version uses 250 and 15 dp.
     */
    public void SetEditTextLandscapePhone() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlEditText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        int valuemarginLeftRightBar_px_phone = CommonMethods.dpToPixels(valueMarginLeftRightEditTextBarLandscape, this);
        int valueMarginTopBar_px_phone = CommonMethods.dpToPixels(valueMarginTopEditTextBar, this);
        layoutParams.setMargins(valuemarginLeftRightBar_px_phone, valueMarginTopBar_px_phone, valuemarginLeftRightBar_px_phone, valueMarginBottomEditTextBar);
        rlEditText.setId(R.id.rlChangeColorLayout);
        if (rlEditText.getParent() != null) {
            ((ViewGroup) rlEditText.getParent()).removeView(rlEditText);
        }
        main_drawingLayout.addView(rlEditText, layoutParams);
    }

    public void SetEditTextLandscapeTablet() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlEditText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        int valuemarginLeftRightBar_px_tablet = CommonMethods.dpToPixels(valueMarginLeftRightEditTextBarTabletLandscape, this);
        int valueMarginTopBar_px_tablet = CommonMethods.dpToPixels(valueMarginTopEditTextBarTabletPortrait, this);
        layoutParams.setMargins(valuemarginLeftRightBar_px_tablet, valueMarginTopBar_px_tablet, valuemarginLeftRightBar_px_tablet, valueMarginBottomEditTextBarTabletPortrait);
        rlEditText.setId(R.id.rlChangeColorLayout);
        if (rlEditText.getParent() != null) {
            ((ViewGroup) rlEditText.getParent()).removeView(rlEditText);
        }
        main_drawingLayout.addView(rlEditText, layoutParams);
    }

    /**
     * Sets portrait margins on main_drawingLayout, moves the edit bar, colour bar and date icon
     * into llMiddleBar and shows the icon labels. Tablets use 150 dp on top and 230 dp below, and
     * phones 110 and 185 dp.
     */
    public void PortraitView() {
        Log.d("Daiya", "ORIENTATION_PORTRAIT");

        if (getResources().getBoolean(R.bool.tablet)) {

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            int value_top_px_tablet = CommonMethods.dpToPixels(value_MarginTopTabletPortrait, this);
            int value_bottom_px = CommonMethods.dpToPixels(value_MarginBottomTabletPortrait, this);
            marginLayoutParams.bottomMargin = value_bottom_px;
            marginLayoutParams.topMargin = value_top_px_tablet;
            main_drawingLayout.setLayoutParams(marginLayoutParams);
            SetEditTextPortraitTablet();
            SetColorSeekBarPortraitTablet();
            SetDatePortraitTablet();

            tv_autoFont.setVisibility(View.VISIBLE);
            tvColorAuto.setVisibility(View.VISIBLE);
            tvStyleAuto.setVisibility(View.VISIBLE);
            tvFontSize.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
        } else {

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            int value_bottom_px_phone = CommonMethods.dpToPixels(value_MarginBottomPhonePortrait, this);
            int value_top_px_phone = CommonMethods.dpToPixels(value_MarginTopPhonePortrait, this);
            marginLayoutParams.bottomMargin = value_bottom_px_phone;
            marginLayoutParams.topMargin = value_top_px_phone;
            main_drawingLayout.setLayoutParams(marginLayoutParams);
            SetEditTextPortraitPhone();
            SetColorSeekBarPortraitPhone();
            SetDatePortraitPhone();

            tv_autoFont.setVisibility(View.VISIBLE);
            tvColorAuto.setVisibility(View.VISIBLE);
            tvStyleAuto.setVisibility(View.VISIBLE);
            tvFontSize.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the portrait date icon a 30 dp square slot in llMiddleBar, right aligned, below
     * mainLayout by rule and raised by a -170 dp top margin, 10 dp from the right edge. The tablet
     * version uses 35 dp and -215 dp.
     */
    public void SetDatePortraitPhone() {
        date_time_manual.setVisibility(View.VISIBLE);
        date_time_manualLandscape.setVisibility(View.INVISIBLE);
        date.setVisibility(View.VISIBLE);
        dateLandscape.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPixels(30, this), CommonMethods.dpToPixels(30, this));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.mainLayout);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        int valueMarginTopDate_px_phone = CommonMethods.dpToPixels(valueMarginTopDatePortraitPhone, this);
        int valueMarginRightDate_px_phone = CommonMethods.dpToPixels(valueMarginRightDatePortraitPhone, this);
        layoutParams.setMargins(valueMarginBottomDatePortraitPhone, valueMarginTopDate_px_phone, valueMarginRightDate_px_phone, valueMarginBottomDatePortraitPhone);
        date_time_manual.setId(R.id.date_time_manual);

        if (date_time_manual.getParent() != null) {
            ((ViewGroup) date_time_manual.getParent()).removeView(date_time_manual);
        }
        llMiddleBar.addView(date_time_manual, layoutParams);
    }

    public void SetDatePortraitTablet() {
        date_time_manualLandscape.setVisibility(View.INVISIBLE);
        date_time_manual.setVisibility(View.VISIBLE);
        date.setVisibility(View.VISIBLE);
        dateLandscape.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPixels(35, this), CommonMethods.dpToPixels(35, this));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.mainLayout);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        int valueMarginTopDate_px_tablet = CommonMethods.dpToPixels(valueMarginTopDatePortraitTablet, this);
        int valueMarginRightDate_px_tablet = CommonMethods.dpToPixels(valueMarginRightDatePortraitTablet, this);
        layoutParams.setMargins(0, valueMarginTopDate_px_tablet, valueMarginRightDate_px_tablet, 0);
        date_time_manual.setId(R.id.date_time_manual);

        if (date_time_manual.getParent() != null) {
            ((ViewGroup) date_time_manual.getParent()).removeView(date_time_manual);
        }
        llMiddleBar.addView(date_time_manual, layoutParams);
    }


    /**
     * Moves the edit bar into llMiddleBar, left aligned with 50 dp side margins and 10 dp on top.
     * The tablet version uses 100 and 15 dp.
     */
    public void SetEditTextPortraitPhone() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlEditText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        int valuemarginLeftRightBar_px_phone = CommonMethods.dpToPixels(valueMarginLeftRightEditTextBar, this);
        int valueMarginTopBar_px_phone = CommonMethods.dpToPixels(valueMarginTopEditTextBar, this);
        layoutParams.setMargins(valuemarginLeftRightBar_px_phone, valueMarginTopBar_px_phone, valuemarginLeftRightBar_px_phone, 0);
        rlEditText.setId(R.id.rlChangeColorLayout);
        if (rlEditText.getParent() != null) {
            ((ViewGroup) rlEditText.getParent()).removeView(rlEditText);
        }
        llMiddleBar.addView(rlEditText, layoutParams);
    }

    public void SetEditTextPortraitTablet() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlEditText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        int valuemarginLeftRightBar_px_tablet = CommonMethods.dpToPixels(valueMarginLeftRightEditTextBarTabletPortrait, this);
        int valueMarginTopBar_px_tablet = CommonMethods.dpToPixels(valueMarginTopEditTextBarTabletPortrait, this);
        layoutParams.setMargins(valuemarginLeftRightBar_px_tablet, valueMarginTopBar_px_tablet, valuemarginLeftRightBar_px_tablet, valueMarginBottomEditTextBarTabletPortrait);
        rlEditText.setId(R.id.rlChangeColorLayout);
        if (rlEditText.getParent() != null) {
            ((ViewGroup) rlEditText.getParent()).removeView(rlEditText);
        }
        llMiddleBar.addView(rlEditText, layoutParams);
    }

    /**
     * Re-adds the colour bar, centred, to llMiddleBar. When App.isPortrait is true its width is
     * App.screenWidth / 5 * 4, so 1080 gives 216 * 4 = 864 px. The tablet version uses / 6 * 4, so
     * 1200 gives 800 px. The banner handling then matches the landscape helpers.
     */
    public void SetColorSeekBarPortraitPhone() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlChangeColorLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlChangeColorLayout.setId(R.id.rlChangeColorLayout);
        if (rlChangeColorLayout.getParent() != null) {
            ((ViewGroup) rlChangeColorLayout.getParent()).removeView(rlChangeColorLayout);
        }
        if (App.isPortrait) {
            layoutParams.width = (App.screenWidth / 5) * 4;
        }
        llMiddleBar.addView(rlChangeColorLayout, layoutParams);

        if (CommonMethods.isAutographLite(context)) {
            Log.i("TAGFlavour", "AutographLTE");
            if (show_Color) {
                bannerForPortrait();
            } else {
                bannerContainer.setVisibility(View.GONE);
                bannerPortraitOrLandscape();
            }
        } else {
            Log.i("TAGFlavour", "AutographPRO");
        }

    }

    public void SetColorSeekBarPortraitTablet() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlChangeColorLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlChangeColorLayout.setId(R.id.rlChangeColorLayout);
        if (rlChangeColorLayout.getParent() != null) {
            ((ViewGroup) rlChangeColorLayout.getParent()).removeView(rlChangeColorLayout);
        }
        if (App.isPortrait) {
            layoutParams.width = (App.screenWidth / 6) * 4;
        }
        llMiddleBar.addView(rlChangeColorLayout, layoutParams);

        if (CommonMethods.isAutographLite(context)) {
            Log.i("TAGFlavour", "AutographLTE");
            if (show_Color) {
                bannerForPortrait();
            } else {
                bannerContainer.setVisibility(View.GONE);
                bannerPortraitOrLandscape();
            }
        } else {
            Log.i("TAGFlavour", "AutographPRO");
        }

    }

    /**
     * Requires a network connection. It shares images/image.png from the cache, written by
     * saveInCache, through the app's FileProvider authority and, when sendEmail is true, starts a
     * send intent aimed at a fixed mail package. Before Android 10 it first grants read access to
     * the first resolved activity that passes the name filter. It returns true whenever it
     * returns; the outcome shows only as the started activity or the network toast.
     */
    public boolean EmailImage(boolean sendEmail) {
        try {
            if (checkNetworkStatus()) {

                File imagePath = new File(context.getCacheDir(), "images");
                File newFile = new File(imagePath, "image.png");
                // getUriForFile throws IllegalArgumentException for a file outside the paths
                // configured for that authority; the outer catch logs it.
                Uri contentUri = FileProvider.getUriForFile(context,
                        "com.evtalor.autograph.fileprovider", newFile);

                if (null != contentUri) {

                    if(sendEmail) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/html");

                        // Lists activities that handle ACTION_SEND with text/html. Before Android
                        // 10 the loop starts the first one whose package or activity name passes
                        // the filter. If none passes, nothing is started.
                        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
                        if (!resInfo.isEmpty() && Build.VERSION.SDK_INT < VERSION_CODES.Q) {
                            for (ResolveInfo info : resInfo) {
                                if (!info.activityInfo.packageName.toLowerCase().contains("gmail")
                                        && !info.activityInfo.name.toLowerCase().contains("gmail")) continue;

                                context.grantUriPermission(info.activityInfo.packageName,
                                        contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // setType replaces the previous type, so the intent starts with
                                // the last one set, message/rfc822.
                                intent.setType("png/image");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                                intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.email_subject));
                                intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.email_body_text));
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setType("message/rfc822");
                                intent.setPackage("com.google.android.gm");
                                context.startActivity(intent);
                                break;
                            }
                        } else {
                            intent.setType("png/image");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.email_subject));
                            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.email_body_text));
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("message/rfc822");
                            intent.setPackage("com.google.android.gm");
                            context.startActivity(intent);
                        }
                    }
                }
                // Set even when sendEmail is false or no activity was started. onResume clears it.
                bEmailDialogOpened = true;

            } else {
                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Log.e("EVTALOR_LOG", "EmailImage() :" + ex.getMessage());
        }
        return true;
    }

    /**
     * Draws the same layout saveImage would, by the same transparent-or-opaque rule, into
     * images/image.png in the cache directory, overwriting the previous image; EmailImage and
     * shareImageOpenWith hand out that file. It returns false only on an IOException. When it is
     * called off the UI thread, the hides it requests are posted and not waited for.
     */
    public boolean saveInCache() {
        Bitmap bitmap;
        setDateHide();

        if (sharedPreferences.getBoolean("IsTransparentSelect", false)) {
            bitmap = Bitmap.createBitmap(without_BackgroundLayout.getWidth(), without_BackgroundLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = without_BackgroundLayout.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(context.getResources().getColor(android.R.color.transparent));
            }
            without_BackgroundLayout.draw(canvas);
        } else {
            bitmap = Bitmap.createBitmap(main_drawingLayout.getWidth(), main_drawingLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = main_drawingLayout.getBackground();
            setEditTextHide();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            main_drawingLayout.draw(canvas);
        }


        try {
            File imagePath = new File(this.getCacheDir(), "images");
            // mkdirs creates cache/images when it is missing and does nothing when it exists.
            imagePath.mkdirs();
            FileOutputStream fOut = new FileOutputStream(imagePath + "/" + "image.png");
            // Quality 100 is ignored for PNG, as for any lossless format.
            bitmap.compress(CompressFormat.PNG, 100, fOut);
            fOut.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shares the cached image.png in a chooser through its FileProvider URI. It does not write the
     * file, so saveInCache must have run first for the current signature.
     */
    public void shareImageOpenWith() {
        File imagePath = new File(this.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        Uri contentUri = FileProvider.getUriForFile(this, "com.evtalor.autograph.fileprovider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            // The type is asked from the provider, which derives it from the file extension, so a
            // .png gives image/png.
            shareIntent.setType(getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    /**
     * Confirmation dialog shown by onBackPressed when text has been typed.
     */
    OnBackDialog cdd;

    @Override
    public void onBackPressed() {
        // The keyboard is closed first in every case, using the preview's window token.
        justHideKeyBoard(signature_text);
        // With text typed, a back press while the field has focus only drops the focus and shows
        // the banner; a later press shows the confirmation dialog. With empty text the activity
        // finishes.
        if (signature_text.length() > 0) {
            if(signature_type.isFocused()) {
                signature_type.clearFocus();
                showHideAdaptiveBanner(true);
            }
            else {
                cdd.show();
            }
        } else {
            finish();
            super.onBackPressed();

        }
    }

    /**
     * Shown when export is tapped with empty text. OK resets the export icon and brings the dashes
     * and date icon back.
     */
    private void showAutographTakenMessage(){
        customDialogAutograph.show();

        customDialogAutograph.setListener(new CustomDialogAutograph.CustomDialogAutographListener() {

            @Override
            public void onOk() {

                button_export_save.setImageResource(R.drawable.manualexport);
                isdashViewInVisibleForDrawing = false;
                setViewVisibilityForDrawing();
            }
        });
    }

    /**
     * Opens a store listing through the market scheme and falls back to the web listing when no
     * app handles that scheme.
     */
    private void showBannerEvtalor() {
        try {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtalor.guesswhat")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.evtalor.guesswhat")));

        }
    }

    private void showUpgradeDialogue(){
        upgradeDialog.show();
    }


    /**
     * Runs the export save in three phases. onPreExecute shows a blocking progress dialog on the
     * UI thread, doInBackground renders the PNG and requests a media scan, and onPostExecute runs
     * GetDirectory and the library step before dismissing the dialog. As a static nested class it
     * keeps no reference to an outer instance and goes through the static context.
     */
    static class FinalizingImage extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Neither Back nor a tap outside closes the dialog, so it stays until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.GEN_IMAGE));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            boolean bDone = false;
            try{
                // Forces the numbered-file path, so an export never reuses SignatureTemp.png.
                Autograph.IsTempImage = false;
                bDone = saveImage(Autograph.IsTempImage);
                // The scan request runs after the save attempt whatever its result.
                runScannerForViewingLastImageInGallery();
            }catch (Exception ex){
                Log.e("Error: ", ex.getMessage());
            }

            // False when saveImage reported failure or threw before returning.
            return bDone;
        }

        @Override
        protected void onPostExecute(Boolean bDone) {
            // Both orientations run the same steps. A failed save copies nothing and shows the
            // error, here on the UI thread.
            if (!bDone) {
                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GetDirectory();
                SaveImageToLibrary();
            } else {
                GetDirectory();
                SaveImageToLibrary();
            }
            // The dialog closes after the copy and the toast, whether the save succeeded or not.
            progressDialog.dismiss();
        }

        /**
         * From Android 10 on, saveImage has already placed the file in the shared collection, so
         * only the toast is shown. Earlier versions copy the temporary file to the next free
         * SignatureN.png in the library folder. A failed copy shows the error instead of the
         * success toast.
         */
        private void SaveImageToLibrary() {

            if (Build.VERSION.SDK_INT > VERSION_CODES.P) {

                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.SAVE_LIBRARY_SUCCES), Toast.LENGTH_SHORT).show();

            } else {
                // CommonMethods.getFileDirect supplies the library folder. mkdir creates only its
                // last level.
                File directoryDoc = CommonMethods.getFileDirect();
                if (!directoryDoc.exists())
                    directoryDoc.mkdir();
                if (directoryDoc.exists()) {
                    // Chooses the first free SignatureN.png the same way saveImage does, so with
                    // Signature1.png present the copy becomes Signature2.png.
                    int i = 1;
                    File fDestination = new File(directoryDoc, "Signature" + i + ".png");
                    while (fDestination.exists()) {
                        i++;
                        fDestination = new File(directoryDoc, "Signature" + i + ".png");
                    }
                    // The source is the private copy made by GetDirectory just before.
                    File newFile = new File(sSaveImagePathTemporary);

                    try {
                        copyFile(newFile,fDestination);
                        // Cleared after a successful copy, so the next GetDirectory copy deletes
                        // its source again.
                        bFileDeleted = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context.getApplicationContext(),
                                context.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context.getApplicationContext(),
                            context.getResources().getString(R.string.SAVE_LIBRARY_SUCCES), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows the keyboard for whichever view of the given activity has focus. With no focused view
     * nothing happens, and errors are only logged. The parameter hides the static context field
     * inside this method.
     */
    public void showSoftKeyboard(Activity context) {
        try {
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (context.getCurrentFocus() != null) {
                mgr.showSoftInput(context.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception ex) {
            Log.d("logTag", "showSoftKeyboard: " + ex.getMessage());
        }
    }
}
