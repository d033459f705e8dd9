/*
 * Runs a signature pad: the user draws with a finger on one of two bitmap-backed views, one for
 * portrait and one for landscape, and can pick pen colour, texture, thickness, eraser, background
 * and a live timestamp. Touch handling in MyView builds a stroke Path for live preview and commits
 * it to the backing bitmap on finger-up. Exporting shows an ad in the lite build, then opens
 * ExportActivity. The static SaveImage path renders the layout to PNG on a worker task, copies it
 * into private storage and back into a public folder. Static fields are set in initialize, so
 * onCreate must run first.
 */
package com.evtalor.autograph;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evtalor.autograph.utills.AdsUtils;
import com.evtalor.autograph.utills.CommonMethods;
import com.evtalor.autograph.utills.ShowAdView;
import com.evtalor.autograph.utills.imgCompresIF;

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
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shares much of its state through static fields so that the static save, copy and scanner
 * helpers, and the static FinalizingImage task, can reach the live views and bitmaps without an
 * instance. Two preference stores are in play: sharedpreferences, the named store for colours,
 * widths, texture, background choice and the date toggle, and sp, the default store for the
 * export-mode flags.
 */
public class Autograph extends BaseActivity implements android.view.View.OnClickListener
{

    //region [Local values]
    public static Boolean IsTempImage;
    /**
     * Codes stored under sBackgroundImage: 1 is default, 2 camera and 3 gallery.
     * LoadandSetBackgroundImage applies EXIF rotation only when the stored code is 2 or 3.
     */
    private static final int Background_Camera_Selected = 2;
    private static final int Background_Default_Selected = 1;
    private static final int Background_Gallery_Selected = 3;
    /**
     * Request code for the gallery pick intent; onActivityResult handles it as its first case and
     * reads the chosen image from the result's data string.
     */
    private static final int On_Gallery_Result = 0;
    /**
     * Request codes passed to the runtime permission calls; askForPermission and
     * onRequestPermissionsResult switch on them to decide what to resume once permission is
     * granted.
     */
    public final static int Permission_COde_Camera = 2;
    public final static int Permission_Code_Gallery = 1;
    public static final int Permission_Code_SaveImage = 3;
    public final static int REQUEST_CODE_MAIL = 1000;
    /**
     * Keys in the named preference store: background choice, the date toggle ("YES" or "NO"), pen
     * width and rubber width as ints.
     */
    public static final String sBackgroundImage = "BackgroundImage";
    public static final String sDateTime = "DateTime";
    public static final String sPenThickness = "PenThickness";
    public static final String sRubberWidth = "RubberWidth";
    public static final String sSaveWithoutBackground = "SaveWithoutBackground";
    /**
     * Name of the private preference store that onCreate opens into sharedpreferences.
     */
    public static final String sSettingPREFERENCES = "AutographSettingPreferences";
    public static View ViewForSaveImageBackground = null;
    /**
     * Request code for the camera capture intent; the result carries no data to read, because the
     * camera writes into the MediaStore row held in selectedImageUri.
     */
    public final int REQ_CAMERA_IMAGE = 10;
    /**
     * Created while the activity is built on the main thread, so runnables the timer task posts
     * here run on the main thread and may touch views.
     */
    final Handler handler = new Handler();
    /**
     * Backing bitmaps that hold committed strokes, one per orientation. Each MyView constructor
     * replaces them; export draws one of them depending on isOrientationBitmap.
     */
    public static Bitmap bitmap_landscape;
    public static Bitmap mBitmap;
    /**
     * The current activity, set first thing in initialize; every static helper, such as the
     * network check, the save routines and email, depends on it being set.
     */
    static Context context;
    /**
     * Hidden by setDateHide before a capture so the banner does not end up in the saved picture.
     */
    static ViewGroup bannerContainer;
    /**
     * The inner layout captured instead of the full drawing layout when the default preference
     * flag IsTransparentSelect is true.
     */
    private static RelativeLayout without_BackgroundLayout;
    /**
     * Set when the email share is launched and cleared again in onResume.
     */
    static boolean bEmailDialogOpened;
    /**
     * Gates the one-time deletion at the end of copyFile: the first copy after it is false removes
     * the file at sSaveImagePath and sets it true; SaveImageToLibrary sets it false again after
     * its own copy.
     */
    static boolean bFileDeleted;
    /**
     * Private copy target for the saved image, under the app data directory, built by
     * GetDirectory; the email pair points at a leftover export file that onResume deletes.
     */
    static File fDirectory;
    static File fDirectoryForEmail;
    static File fTempSignature;
    static File fTempSignatureForEmail;
    /**
     * Anti-aliased paint used only to blit a backing bitmap onto a canvas, in onDraw and in the
     * export renderers.
     */
    static Paint mBitmapPaint;
    static RelativeLayout dateIconLandscape, dateIconPortrait;
    static ImageView date_time_manual, date_time_manualLandscape;
    /**
     * sSaveImagePath is written by saveImage and read by GetDirectory and copyFile;
     * sSaveImagePathTemporary is the private copy made by GetDirectory and the source
     * SaveImageToLibrary copies from.
     */
    static String sSaveImagePath, sSaveImagePathTemporary, sSaveImagePathTemporaryForEmail;
    /**
     * Default shared preferences, holding IsTransparentSelect, IsBackgroundImageSelection and
     * bgCenterPosition; spe is its editor, kept for the life of the activity.
     */
    static SharedPreferences sp;
    /**
     * Set only by the pre-Q branch of saveImage; the media scanner broadcast reads it.
     */
    static File recentlySavedImage;
    /**
     * True when the portrait bitmap should be exported and false for landscape. Export_Selected
     * sets it and the renderers unbox it, so it must be set before any save; onBackPressed resets
     * it to null.
     */
    static Boolean isOrientationBitmap;
    private static RelativeLayout drawingLayout;
    private static RelativeLayout llMiddleBar;
    private static RelativeLayout main_drawingLayout;
    /**
     * Both views live in drawingLayout at once; onResume and the orientation checks make exactly
     * one visible, portrait showing mView and landscape mViewLandscape.
     */
    private static MyView mView, mViewLandscape;
    /**
     * Holds the adaptive banner; showHideAdView hides it while a colour picker is open and shows
     * it again afterwards.
     */
    private RelativeLayout adContainer;
    private RelativeLayout ClearPaint;
    /**
     * File name in app-private storage where saveTexture writes the chosen texture; initialize
     * reloads it when IsShadderSet is stored true.
     */
    String SavedTexture = "CustomTexture.png";
    /**
     * Flips on each clear-all tap. When it is false the clear block runs a second time and it
     * becomes true; the next tap only sets it back to false.
     */
    Boolean clearOption = false;
    Boolean TextureOption = false;
    ImageView button_back;
    ImageView button_export_save;
    ShowAdView showAdView = null;
    ImageView bannerCloseIcon;
    Context myContext;
    OnBackDialog cdd;
    CustomDialogAutograph customDialogAutograph;
    UpgradeDialog upgradeDialog;
    /**
     * Dim overlay shown while a tool panel is open; setFadingAffect and hideFadingAffect change
     * both its visibility and its background alpha.
     */
    View fadLayout;
    DisplayMetrics metrics;
    ImageView imageView;
    TimerTask timerTask;

    /**
     * File name in app-private storage that LongOperation writes the default background into.
     */
    String fileName = "CustomBackground.png";
    /**
     * Layout margins in dp, converted to pixels with CommonMethods.dpToPixels where they are used.
     * The negative top margins for the date icon pull it upward over the layout it is placed
     * below.
     */
    int value_MarginBottomTabletPortrait = 200;
    int value_MarginTopTabletPortrait = 150;
    int value_MarginBottomTabletLandscape = 53;
    int value_MarginBottomPhoneLandscape = 51;
    int value_MarginTopDatePortraitTablet = -185;
    int value_MarginRightDatePortraitTablet = 10;
    int value_MarginLeftDatePortraitTablet = 0;
    int value_MarginTopDatePortraitPhone = -145;
    int value_MarginRightDatePortraitPhone = 10;
    int value_MarginLeftDatePortraitPhone = 0;
    int Value_MarginBottomDatePortraitPhone = 0;
    int value_MarginBottomPhonePortrait = 150;
    int value_MarginTopPhonePortraite = 100;
    int Value_MarginBottomDatePortraitTablet = 0;
    /**
     * Pen width used as the fallback when reading sPenThickness; default_PaintWidth is used
     * instead when the key is absent altogether.
     */
    int default_brushWidth = 8;
    float default_PaintWidth = 8;
    /**
     * Fallback for reading sRubberWidth; when that key is absent the code uses
     * default_PaintStrokeWidth, which is also 10.
     */
    int default_RubberWidth = 10;
    /**
     * Passed to CollapseTextureAnimation from the click and rotation handlers; nothing here
     * changes it from 0.
     */
    int Collapse_Texture_Integer = 0;
    /**
     * w and h are the display size in pixels when initialize runs and size both MyViews; ww and hh
     * record the last size reported to onSizeChanged.
     */
    int w;
    int h;
    int ww;
    int hh;
    float default_PaintStrokeWidth = 10;
    Boolean optionPositionSelected = false;
    Boolean bgCenterPosition = false;
    /**
     * Set on the first touch in the matching orientation and cleared by clear-all. Back, export
     * and the save-permission result check the flag for the current orientation, either to show a
     * confirmation dialog or to refuse export with a message.
     */
    Boolean IsAutographTaken = false;
    Boolean IsAutographTakenLandscape = false;
    /**
     * MediaStore row created by Camera_Selected for the camera to write into; kept across activity
     * recreation through the saved instance state.
     */
    Uri selectedImageUri = null;
    Timer timer;
    /************************
     * Bottom advertisement
     ***********************/
    AdView adView;
    int orientation_bitmap;
    BrushThicknessView brushThicknessView;
    RubberThicknessView rubberThicknessView;
    Autograph_TextureView textureView;
    TextView date, dateLandscape;
    TextView tv_camera;
    TextView tv_gallery;
    TextView tv_default;
    TextView tvbgColor;
    Bitmap readCustomBg;
    RelativeLayout rlBackground;
    RelativeLayout rlTextureEmptyView;
    ImageView dashesImage;
    ImageView btnBackground;
    ImageView btnTexture;
    ImageView btnColor;
    ImageView btnErasePaint;
    ImageView btnClearAll;
    ImageView btn_bgCamera;
    ImageView btn_bgGallery;
    ImageView btn_bgDefault;
    ImageView btnbgColor;
    LinearLayout rlBackgroundImageSelection;
    RelativeLayout rlChangeColorEmptyView;
    RelativeLayout rlChangeColorLayout;
    TextView tv_main_topBar;
    RelativeLayout timeStamp;
    TextView tvBackground;
    TextView tvClearAll;
    RelativeLayout rlErasePaintEmptyView;
    ExportActivity exportActivity;
    RelativeLayout timeStampLandscape;
    TextView tvColor;
    TextView tvTexture;
    TextView tvErasePaint;
    RelativeLayout rlTextureView;
    private Paint mPaint;
    Typeface obj_GeoSansLight, objTypefaceBold, objTypefaceBoldItalic;
    boolean IsShadderSet;
    private GradientView mTop;
    private GradientView mBottom;
    Bitmap SavedTextureImage;
    private BitmapShader fillBMPshader;
    Calendar c;
    SimpleDateFormat df;
    String formattedDate;

    Bitmap imageBitmap;
    imgCompresIF imgCompresIF = null;
    /**
     * Chooses which backing bitmap MyView draws: true draws mBitmap (portrait), false draws
     * bitmap_landscape. onConfigurationChanged and the MyView constructor set it.
     */
    boolean isChange = true;
    boolean bIsTextureItemSelected = false;
    boolean bDateTimeCheckFlag = false;
    boolean isColorForBackground = false;
    SharedPreferences sharedpreferences;
    /**
     * Eraser mode. onDraw reads it to paint with a CLEAR transfer mode straight into the backing
     * bitmap, and the touch handler reads it to reset the tool panels.
     */
    private boolean erase = false;
    /**
     * Open-state toggles for the colour, texture, eraser and background panels; each click handler
     * flips its own and clears the others, and a touch on the canvas closes any that are open.
     */
    private boolean showColor = false;
    private boolean showTexture = false;
    private boolean showTextureOnChange = false;
    private boolean showRubber = false;
    private boolean showBackgroundImageSelection = false;
    /**
     * One-shot guard so addImageasBackground loads the stored custom background at most once per
     * activity instance.
     */
    private boolean bBackgroundAddedOnActivityLoad = true;
    SharedPreferences.Editor spe;
    /**
     * Set when export hides the dash guide so onResume can show it again after returning from the
     * export screen.
     */
    private boolean isdashViewInVisibleForDrawing = false;
    //endregion

    private Canvas mCanvas;
    /**
     * The stroke in progress. Both MyView constructors replace it, and the bitmaps and canvases,
     * so after initialize both views share the ones made by the second constructor.
     */
    private Path mPath;
    /**
     * Strokes drawn on screen as a live preview on top of the backing bitmap. Each entry pairs the
     * shared mPath with a copy of the paint taken at touch-down; the list is emptied once a stroke
     * is committed.
     */
    private Stack<PaintPathPair> paintPathList;
    private Canvas landsCapeCanvas;

    /**
     * Reports whether the Wi-Fi or the mobile network entry is connected. Any exception while
     * querying is logged and reported as not connected. It uses the static context, so initialize
     * must have run.
     */
    public static boolean checkNetworkStatus()
    {
        boolean isConnected = false;
        try
        {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Both network types are read separately and either one being connected is enough,
            // e.g. Wi-Fi down but mobile up returns true.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo.isConnected() || mNetwork.isConnected())
                isConnected = true;
        }
        catch (Exception e)
        {
            Log.e("EVTALOR_LOG", "Exception while checking network status.");
            isConnected = false;
        }
        return isConnected;
    }


    // hide all the  items
    // and
    // save the image in Phone/Autograph folder
    public static boolean SaveImage()
    {
        // Hides the date icon and banner so they are not captured, then starts FinalizingImage,
        // which saves and copies on its own. The returned true only means the task was started,
        // not that the save worked.
        setDateHide();
        new FinalizingImage().execute();

        return true;
    }

    /**
     * Renders the drawing area into an ARGB bitmap and writes it as PNG, returning true only once
     * the stream closed without error. The capture mode comes from the default preferences:
     * transparent mode captures the inner layout, background-image mode captures the full layout,
     * otherwise the stroke bitmap is drawn first and the layout over it. The argument is kept in
     * the static IsTempImage and picks a fixed or a numbered file name on pre-Q devices.
     */
    protected static Boolean saveImage(Boolean _i_IsTempImage)
    {
        FileOutputStream fileOutputStream;
        Bitmap bitmap;
        setDateHide();
        IsTempImage = _i_IsTempImage;
        Boolean status = false;
        // Both orientation branches below do the same thing: background drawable or a transparent
        // fill first, then the layout and its children on top.
        if (sp.getBoolean("IsTransparentSelect", false))
        {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                bitmap = Bitmap.createBitmap(without_BackgroundLayout.getWidth(), without_BackgroundLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable bgDrawable = without_BackgroundLayout.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(context.getResources().getColor(android.R.color.transparent));
                without_BackgroundLayout.draw(canvas);
            }
            else
            {
                bitmap = Bitmap.createBitmap(without_BackgroundLayout.getWidth(), without_BackgroundLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable bgDrawable = without_BackgroundLayout.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(context.getResources().getColor(android.R.color.transparent));
                without_BackgroundLayout.draw(canvas);
            }
        }
        else if (sp.getBoolean("IsBackgroundImageSelection", false))
        {
            // With an image or colour background the layout's children include the background
            // image view and the drawing view, so one draw call captures both.
            bitmap = Bitmap.createBitmap(main_drawingLayout.getWidth(), main_drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = main_drawingLayout.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.TRANSPARENT);
            main_drawingLayout.draw(canvas);
        }
        else
        {
            // Default mode: the committed strokes for the exported orientation go down first, then
            // the layout's background and children are drawn over them.
            bitmap = Bitmap.createBitmap(main_drawingLayout.getWidth(), main_drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (isOrientationBitmap) canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

            else if (!isOrientationBitmap) canvas.drawBitmap(bitmap_landscape, 0, 0, mBitmapPaint);
            Drawable bgDrawable = main_drawingLayout.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.TRANSPARENT);
            main_drawingLayout.draw(canvas);
        }

        // Below Android 10 the file goes into an Autograph folder at the external storage root;
        // from Android 10 on it is inserted through MediaStore, since direct paths there are not
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {

            File file = new File(Environment.getExternalStorageDirectory() + "/Autograph");
            if (!file.exists())
            {
                Log.d("AutographFolder", "not exist");
                file.mkdir();
                Log.d("AutographFolder", "Created");
            }
            if (file.exists())
            {

                // A temp save always overwrites SignatureTemp.png. Otherwise the first free number
                // is taken, e.g. with Signature1.png and Signature2.png present the loop stops at
                // Signature3.png.
                if (IsTempImage) recentlySavedImage = new File(file, "SignatureTemp.png");
                else
                {
                    int i = 1;
                    recentlySavedImage = new File(file, "Signature" + i + ".png");
                    while (recentlySavedImage.exists())
                    {
                        i++;
                        recentlySavedImage = new File(file, "Signature" + i + ".png");
                    }
                }
                try
                {
                    fileOutputStream = new FileOutputStream(recentlySavedImage);
                    // PNG is lossless, so the quality argument of 90 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                    fileOutputStream.close();
                    status = true;
                    // Only a completed write records the path; on an exception status stays false
                    // and the old path remains.
                    sSaveImagePath = recentlySavedImage.getAbsolutePath();

                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // Display name built from the current time as year_month_day_hour_minute_second, so
            // two saves in the same second get the same name.
            String outputStreamPath = "Autograph" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".png";
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.TITLE, outputStreamPath);
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, outputStreamPath);
            // RELATIVE_PATH places the row under DCIM/Autograph in shared storage; MediaStore
            // creates the folder when needed.
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Autograph");
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            ContentResolver contentResolver = context.getContentResolver();
            // insert returns the URI of the new row; the PNG bytes are then streamed into it
            // through the content resolver.
            Uri uriSaveQueue = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream outputStream;
            try
            {
                outputStream = contentResolver.openOutputStream(uriSaveQueue);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
                status = true;
                // On API 29 and up the saved path is the content URI, not a file system path;
                // GetDirectory reads it through the content resolver.
                sSaveImagePath = uriSaveQueue.toString();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            Log.d("AutographFolder", "exist");
        }
        return status;
    }

    /**
     * Hides only the landscape date icon and the banner container before a capture; the portrait
     * date icon is left as it is.
     */
    private static void setDateHide()
    {
        date_time_manualLandscape.setVisibility(View.GONE);
        bannerContainer.setVisibility(View.GONE);
    }


    /**
     * Broadcasts a media-scan request for the last file written by the pre-Q save so it shows up
     * in gallery apps; any exception, such as a missing file reference, is only logged.
     */
    public static void runScannerForViewingLastImageInGallery()
    {
        try
        {
            Intent runMediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            runMediaScanner.setData(Uri.fromFile(recentlySavedImage));
            context.sendBroadcast(runMediaScanner);
        }
        catch (Exception e)
        {
            Log.e("EVTALOR_LOG", "runScannerForViewingLastImageInGallery() :" + e.getMessage());
        }

    }

    //region [Copy File]
    public static void copyFile(File src, File dst) throws IOException
    {
        // Replaces dst with a byte-for-byte copy of src through file channels, closing both
        // channels even if the transfer throws. Afterwards, if bFileDeleted is still false, it
        // deletes the file at sSaveImagePath once and sets the flag. In the pre-Q save flow that
        // removes the public PNG right after it has been copied into private storage.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try
        {
            // Deleting and recreating dst means an existing target is always fully replaced, never
            // partly overwritten.
            if (dst.exists()) dst.delete();
            dst.createNewFile();

            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
        finally
        {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
        // A path that names no file, such as a content URI string, fails the exists check and
        // nothing is deleted.
        if (!bFileDeleted)
        {
            bFileDeleted = true;
            File fileTemp = new File(sSaveImagePath);
            if (fileTemp.exists()) fileTemp.delete();
        }
    }

    //endregion
    private static void SaveImageToLibrary()
    {
        // Finishes a save by putting the private temp copy into the public library folder. From
        // Android 10 on the MediaStore insert has already placed the image, so it only shows the
        // success message. Before that it copies sSaveImagePathTemporary into the first free
        // SignatureN.png in CommonMethods.getFileDirect's folder; a failed copy shows the error
        // message and returns early.
        File file;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        {
            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.SAVE_LIBRARY_SUCCES), Toast.LENGTH_SHORT).show();
        }
        else
        {
            file = CommonMethods.getFileDirect();
            if (!file.exists()) file.mkdir();

            if (file.exists())
            {
                int i = 1;
                File fTemp = null;
                fTemp = new File(file, "Signature" + i + ".png");
                // Same numbering rule as saveImage: with Signature1.png present the copy lands in
                // Signature2.png.
                while (fTemp.exists())
                {
                    i++;
                    fTemp = new File(file, "Signature" + i + ".png");
                }
                File fileTemp = new File(sSaveImagePathTemporary);
                try
                {
                    copyFile(fileTemp, fTemp);
                    // Re-arms the one-time delete in copyFile for the next save; the copy just
                    // made did not delete anything because GetDirectory's copy had already set the
                    // flag.
                    bFileDeleted = false;

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.SAVE_LIBRARY_SUCCES), Toast.LENGTH_SHORT).show();


            }

        }
    }

    /**
     * Copies the freshly saved image into a private Autograph folder under the app data directory
     * as SignatureTemp.png and records that path. From Android 10 on sSaveImagePath is a content
     * URI, so it streams through the content resolver; before that it is a file path copied with
     * copyFile. An I/O error is printed and leaves sSaveImagePathTemporary unchanged.
     */
    public static void GetDirectory()
    {
        fDirectory = new File(Environment.getDataDirectory() + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "Autograph");

        if (!fDirectory.exists()) fDirectory.mkdir();

        fTempSignature = new File(fDirectory, "SignatureTemp.png");
        File outfileToBeCopied = new File(sSaveImagePath);
        try
        {
            Log.d("EVTALOR_LOG", "fTempSignature: " + fTempSignature);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(sSaveImagePath)))
                {
                    // REPLACE_EXISTING lets each save overwrite the previous temp copy instead of
                    // failing because the file exists.
                    Files.copy(in, fTempSignature.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            else
            {
                copyFile(outfileToBeCopied, fTempSignature);
            }
            sSaveImagePathTemporary = fTempSignature.getAbsolutePath();
            Log.d("EVTALOR_LOG", "sSaveImagePathTemporary: " + sSaveImagePathTemporary);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The order matters: initialize finds the views, creates the paint and sets the static context
     * that every later step uses, and the colour listeners need the gradient bars and paint made
     * there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e("Current Locale", Locale.getDefault().getDisplayLanguage());
        setContentView(R.layout.activity_autograph);
        sharedpreferences = getSharedPreferences(sSettingPREFERENCES, Context.MODE_PRIVATE);
        initialize();
        InitializeBrushThickness();
        InitializeRubberThickness();
        InitializeTextureView();
        checkFlavour();
        initializeColorListner();
    }

    /**
     * Wires the two colour bars. The top bar recolours the background when background-colour mode
     * is on, otherwise it only stores its colour under "color". The bottom bar, outside background
     * mode, sets the pen colour, removes any texture shader so the solid colour shows, tints both
     * date labels and stores "colorbottom". Both clear IsShadderSet, so the next launch restores a
     * plain colour instead of the texture.
     */
    private void initializeColorListner()
    {
        final SharedPreferences.Editor finalEditor = sharedpreferences.edit();
        mTop.setOnColorChangedListener(new GradientView.OnColorChangedListener()
        {
            @Override
            public void onColorChanged(GradientView gradientView, int selectedColor)
            {
                if (isColorForBackground)
                {
                    setBackgroudImageColor(selectedColor);
                }
                else
                {
                    finalEditor.putInt("color", selectedColor);
                    finalEditor.putBoolean("IsShadderSet", false);
                    finalEditor.apply();
                }
            }
        });
        mBottom.setOnColorChangedListener(new GradientView.OnColorChangedListener()
        {
            @Override
            public void onColorChanged(GradientView gradientView, int selectedColor)
            {
                // In background-colour mode the bottom bar is ignored, so picking a background
                // colour never changes the pen.
                if (!isColorForBackground)
                {
                    mPaint.setShader(null);
                    mPaint.setColor(selectedColor);
                    date.setTextColor(selectedColor);
                    dateLandscape.setTextColor(selectedColor);
                    finalEditor.putInt("colorbottom", selectedColor);
                    finalEditor.putBoolean("IsShadderSet", false);
                    finalEditor.apply();
                }
            }
        });

    }

    //region [Initialize]
    public void initialize()
    {
        // context is set before anything else because the static helpers reached from later steps
        // all go through it.
        myContext = this;
        context = this;
        cdd = new OnBackDialog(this);
        customDialogAutograph = new CustomDialogAutograph(this);
        upgradeDialog = new UpgradeDialog(this);
        setErase(false);

        // Created before any MyView exists, since the views' onDraw walks this list.
        paintPathList = new Stack<PaintPathPair>();

        adView = findViewById(R.id.adView);
        obj_GeoSansLight = Typeface.createFromAsset(getAssets(), "fonts/GeosansLight.ttf");
        objTypefaceBold = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        objTypefaceBoldItalic = Typeface.createFromAsset(getAssets(), "fonts/GOTHICBI.TTF");

        orientation_bitmap = getResources().getConfiguration().orientation;

        date = findViewById(R.id.date);
        dateLandscape = findViewById(R.id.dateLandscape);
        tv_main_topBar = findViewById(R.id.tv_main_topbar);
        timeStamp = findViewById(R.id.TimeStampLayout);
        timeStampLandscape = findViewById(R.id.TimeStampLayoutc);
        dashesImage = findViewById(R.id.dahses);
        bannerCloseIcon = findViewById(R.id.bannerCloseIcon);
        imageView = findViewById(R.id.bgiImage);
        date_time_manual = findViewById(R.id.date_time_manual);
        date_time_manualLandscape = findViewById(R.id.date_time_manuallandscape);
        tvClearAll = findViewById(R.id.tvClearAll);
        tvColor = findViewById(R.id.tvColor);
        tvTexture = findViewById(R.id.tvTexture);
        tvBackground = findViewById(R.id.tvBackground);
        bannerContainer = findViewById(R.id.bannerContainer);
        dateIconLandscape = findViewById(R.id.dateIconLandscape);
        dateIconPortrait = findViewById(R.id.dateIconPortrait);
        llMiddleBar = findViewById(R.id.llMiddleBar);
        ClearPaint = findViewById(R.id.rlClearAllEmptyView);
        rlBackgroundImageSelection = findViewById(R.id.rl_BackroundImageSelection);
        rlTextureView = findViewById(R.id.textureView);
        btnBackground = findViewById(R.id.btnBackground);
        btnTexture = findViewById(R.id.btnTexture);
        btnColor = findViewById(R.id.btnColor);
        btnErasePaint = findViewById(R.id.btnErasePaint);
        tvErasePaint = findViewById(R.id.tvErasePaint);
        tv_camera = findViewById(R.id.tvbgcamera);
        tv_gallery = findViewById(R.id.tvbggallery);
        tv_default = findViewById(R.id.tvbgdefault);
        tvbgColor = findViewById(R.id.tvbgColor);
        button_back = findViewById(R.id.button_back);
        button_export_save = findViewById(R.id.button_export_save);
        rlBackground = findViewById(R.id.rlBackground);
        rlTextureEmptyView = findViewById(R.id.rlTextureEmptyView);
        btn_bgCamera = findViewById(R.id.btnbgcamera);
        btn_bgGallery = findViewById(R.id.btnbggallery);
        btn_bgDefault = findViewById(R.id.btnbgefault);
        btnbgColor = findViewById(R.id.btnbgColor);
        btnClearAll = findViewById(R.id.btnClearAll);
        rlChangeColorEmptyView = findViewById(R.id.rlChangeColorEmptyView);
        rlErasePaintEmptyView = findViewById(R.id.rlErasePaintEmptyView);
        fadLayout = findViewById(R.id.fadLayout);

        main_drawingLayout = findViewById(R.id.mainLayout);
        without_BackgroundLayout = findViewById(R.id.subMainLayout);
        drawingLayout = findViewById(R.id.item);
        rlChangeColorLayout = findViewById(R.id.rlChangeColorLayout);
        mTop = findViewById(R.id.topBar);
        mBottom = findViewById(R.id.bottomBar);
        // Links the top bar to the bottom bar so a change on the top bar is passed on to the
        // brightness bar below it.
        mTop.setBrightnessGradientView(mBottom);

        tv_main_topBar.setTypeface(obj_GeoSansLight);
        tvClearAll.setTypeface(obj_GeoSansLight);
        tvColor.setTypeface(obj_GeoSansLight);
        tvTexture.setTypeface(obj_GeoSansLight);
        tvBackground.setTypeface(obj_GeoSansLight);
        tvErasePaint.setTypeface(obj_GeoSansLight);
        tv_camera.setTypeface(obj_GeoSansLight);
        tv_gallery.setTypeface(obj_GeoSansLight);
        tv_default.setTypeface(obj_GeoSansLight);
        tvbgColor.setTypeface(obj_GeoSansLight);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("EVTALOR_LOG", "Density: " + metrics.densityDpi);

        Log.d("EVTALOR_LOG", "Screen Size: " + (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));

        // Must follow the findViewById calls above; every view it registers has to be resolved by
        // then.
        clickListeners();

        // Draw
        metrics = getBaseContext().getResources().getDisplayMetrics();
        w = metrics.widthPixels;
        h = metrics.heightPixels;
        mView = new MyView(this, w, h);
        mViewLandscape = new MyView(this, w, h);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // A stored pen width is applied at start.
        mPaint.setStrokeWidth(sharedpreferences.getInt(sPenThickness, default_brushWidth));
        // Both views are added now; which one is visible is decided by checkOrientation below and
        // again in onResume.
        drawingLayout.addView(mView);

        drawingLayout.addView(mViewLandscape);

        // Seeds the background choice with the default on first launch; Gallery_Selected and
        // Camera_Selected only overwrite it when the key already exists.
        if (!sharedpreferences.contains(sBackgroundImage))
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt(sBackgroundImage, Background_Default_Selected);
            editor.apply();
        }
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        spe = sp.edit();
        //set Color in date and Time and Color Picker
        int selectedColor = sharedpreferences.getInt("color", 0);
        int selectedBottomColor = sharedpreferences.getInt("colorbottom", 0);
        if (selectedColor == 0 && selectedBottomColor == 0)
        {
            date.setTextColor(Color.BLACK);
            dateLandscape.setTextColor(Color.BLACK);
            mPaint.setColor(Color.BLACK);
            mTop.setColor(Color.GREEN);
            mBottom.setColor(Color.GREEN);
        }
        else
        {
            date.setTextColor(selectedBottomColor);
            dateLandscape.setTextColor(selectedBottomColor);
            mPaint.setColor(selectedBottomColor);
            mTop.setColor(selectedColor);
            mBottom.setColor(selectedBottomColor);
        }
        c = Calendar.getInstance();
        df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        // Pattern gives day/month/year with a 12-hour clock and an AM/PM marker; the timer task
        // reformats it every tick.
        formattedDate = df.format(c.getTime());

        IsShadderSet = sharedpreferences.getBoolean("IsShadderSet", false);
        // When a texture was last chosen, the saved PNG is decoded and set as a repeating shader
        // on the pen. If the file cannot be opened or decoded no shader is set and the pen keeps
        // the colour chosen above.
        if (IsShadderSet)
        {
            Bitmap bitmap;
            FileInputStream fis = null;
            try
            {
                fis = openFileInput(SavedTexture);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(fis);
            try
            {
                if (fis != null) fis.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (bitmap != null)
            {
                fillBMPshader = new BitmapShader(bitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaint.setShader(fillBMPshader);
                date.setTextColor(selectedBottomColor);
                dateLandscape.setTextColor(selectedBottomColor);
            }
            Log.d("tag", "shaddertrue");
        }
        else if (selectedColor == 0 && selectedBottomColor == 0)
        {
            date.setTextColor(Color.BLACK);
            dateLandscape.setTextColor(Color.BLACK);
            mPaint.setColor(Color.BLACK);
        }
        else
        {
            mPaint.setColor(selectedBottomColor);
            date.setTextColor(selectedBottomColor);
            dateLandscape.setTextColor(selectedBottomColor);
        }


        // Creates showAdView and starts loading the first full-screen ad; onResume calls
        // loadFullScreenAd on it, so it must exist before the activity resumes.
        initFullScreenAd();
        exportActivity = new ExportActivity();
        // Transparent export mode is switched off at each launch, so it never carries over from an
        // earlier session.
        spe.putBoolean("IsTransparentSelect", false);
        spe.apply();
        // Applies the margins, date icon placement and visible drawing view for the orientation at
        // launch.
        checkOrientation();
        adContainer = findViewById(R.id.adContainer);
    }
    //endregion

    //region [Brush Thickness]
    public void InitializeBrushThickness()
    {
        // Builds the brush width picker. Choosing a width stores it under sPenThickness, applies
        // it to the pen, closes the colour panel, brings the ad container back and resets the
        // brush button icon. It does not leave eraser mode.
        brushThicknessView = new BrushThicknessView(this);

        View v = findViewById(R.id.brushthicknessview);
        brushThicknessView.BrushThicknessViewInit(v);

        brushThicknessView.setListener(new BrushThicknessView.BrushThicknessListener()
        {
            @Override
            public void onThicknessSelected(int thickness)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(sPenThickness, thickness);
                editor.apply();

                mPaint.setStrokeWidth(thickness);
                rlChangeColorLayout.setVisibility(View.INVISIBLE);
                showHideAdView(true);

                btnColor.setImageResource(R.drawable.manualbrush);
                showColor = false;
            }
        });
    }
    //endregion

    //region [Rubber Thickness]
    public void InitializeRubberThickness()
    {
        // Builds the eraser width picker. Choosing a width stores it under sRubberWidth, applies
        // it to the shared paint and turns eraser mode on, so the next stroke clears pixels at
        // that width.
        rubberThicknessView = new RubberThicknessView(this);

        View v = findViewById(R.id.rubberthicknessview);
        rubberThicknessView.RubberThicknessViewInit(v);

        rubberThicknessView.setListener(new RubberThicknessView.RubberThicknessListener()
        {
            @Override
            public void onThicknessSelected(int thickness)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(sRubberWidth, thickness);
                editor.apply();

                mPaint.setStrokeWidth(thickness);
                setErase(true);
                rubberThicknessView.setReverseAnimation();
                btnErasePaint.setImageResource(R.drawable.manualeraser);
                showRubber = false;
            }
        });
    }
    //endregion

    //region [Texture]
    public void InitializeTextureView()
    {
        // Builds the texture picker inside the middle bar. Choosing a texture sets its shader on
        // the pen, keeps the bitmap, writes it to private storage through saveTexture and empties
        // the preview list; a locked texture opens the upgrade dialog instead.
        textureView = new Autograph_TextureView(myContext);
        View v = findViewById(R.id.textureView);
        textureView.TextureViewInit(v, llMiddleBar);

        textureView.CheckFlavour();

        textureView.setListener(new Autograph_TextureView.TextureListener()
        {
            @Override
            public void onTextureSelected(Bitmap bitmap, BitmapShader temp)
            {
                hideFadingAffect();
                TextureOption = false;
                btnTexture.setImageResource(R.drawable.manualtexture);
                showTexture = false;
                bIsTextureItemSelected = true;
                mPaint.setShader(temp);
                SavedTextureImage = bitmap;

                saveTexture();
                clear();

            }

            @Override
            public void onLockTextureSelected()
            {
                showUpgradeDialogue();
            }
        });
    }
    //endregion

    //region [Date Time]
    private void runDateTimeThread()
    {
        // Builds the task that refreshes the timestamp. The timer runs it on its own thread, so it
        // only posts a runnable to the main-thread handler, which reformats the time and shows
        // both date labels. It must be built before startTimer schedules it.
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        c = Calendar.getInstance();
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

    // starting timerTask
    public void startTimer()
    {
        // Each call makes a new Timer and fires the task at once, then every 10000 ms. A running
        // timer is not stopped here, so callers call stoptimertask first, as setDateTimeLayout
        // does.
        timer = new Timer();
        runDateTimeThread();

        timer.schedule(timerTask, 0, 10000); //10 sec
    }

    /**
     * Cancels the timer and drops it; a second call, or a call with no timer, does nothing.
     */
    public void stoptimertask()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Only clears bDateTimeCheckFlag; the timestamp timer keeps running until it is toggled off or
     * the activity is destroyed.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        bDateTimeCheckFlag = false;
    }

    /**
     * Persists the chosen texture as a PNG in app-private storage and sets IsShadderSet, which is
     * what makes initialize restore the texture shader on the next launch.
     */
    private void saveTexture()
    {
        FileOutputStream fos = null;
        try
        {
            fos = openFileOutput(SavedTexture, MODE_PRIVATE);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // If openFileOutput failed, fos is null and compress receives a null stream.
        SavedTextureImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
        try
        {
            if (fos != null) fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("IsShadderSet", true);
        editor.apply();

        TextureOption = false;
    }

    /**
     * Keeps the camera target URI across recreation, so a capture result that arrives in a new
     * instance can still find the image.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (selectedImageUri != null)
            outState.putString("cameraImageUri", selectedImageUri.toString());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri"))
        {
            selectedImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * Routes picker results: the gallery case parses the picked image's URI from the intent data,
     * request code 1 only logs, and the camera case loads the row that Camera_Selected created.
     * Cancelled results in any case do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case On_Gallery_Result:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        String path = data.getDataString();
                        Uri uri = Uri.parse(path);
                        LoadandSetBackgroundImage(uri);
                    }
                }

                break;
            case 1:
                if (resultCode == Activity.RESULT_OK)
                    Log.d("ImagePosted", "Here");
                break;
            case REQ_CAMERA_IMAGE:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (selectedImageUri != null)
                    {
                        LoadandSetBackgroundImage(selectedImageUri);
                    }
                    else
                        Log.d("intent", "null");
                }
                break;
        }
    }

    /**
     * Switches the background to a flat colour: it sets IsBackgroundImageSelection so export
     * captures the full layout, hides the dash guide, clears any picture from the background image
     * view and fills it with the colour.
     */
    private void setBackgroudImageColor(int selectedColor)
    {
        optionPositionSelected = false;
        Log.d("selectedColor", "setBackgroudImageColor: " + selectedColor);
        spe.putBoolean("IsBackgroundImageSelection", true);
        spe.apply();
        dashesImage.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        imageView.setBackgroundColor(selectedColor);
        main_drawingLayout.setBackgroundResource(R.drawable.backgrounddotted);
        bgCenterPosition = false;
    }

    /**
     * Loads a picked or captured image as the background. It decodes at half size, rotates it from
     * the EXIF orientation tag for gallery or camera sources, shows it in the background image
     * view and sets IsBackgroundImageSelection so export captures the layout with it. The view's
     * background colour is reset first so a colour chosen earlier does not show around the
     * picture.
     */
    private void LoadandSetBackgroundImage(Uri selectedImageUri)
    {
        imageView.setBackgroundColor(getResources().getColor(R.color.bgColorSame));

        optionPositionSelected = false;
        ContentResolver contentResolver = getContentResolver();
        InputStream imageInputStream = null;
        try
        {
            imageInputStream = contentResolver.openInputStream(selectedImageUri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 halves each side, so a 4000 by 3000 photo decodes as 2000 by 1500, a
        // quarter of the pixels.
        opts.inSampleSize = 2;
        imageBitmap = BitmapFactory.decodeStream(imageInputStream, null, opts);
        try
        {
            if (imageInputStream != null) imageInputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        SharedPreferences applicationPreference = getSharedPreferences(sSettingPREFERENCES, Context.MODE_PRIVATE);
        // EXIF rotation is applied only for gallery or camera sources.
        if (applicationPreference.getInt(sBackgroundImage, Background_Default_Selected) == Background_Gallery_Selected || applicationPreference.getInt(sBackgroundImage, Background_Default_Selected) == Background_Camera_Selected)
        {
            ExifInterface exif = null;
            try
            {
                // ExifInterface needs a file path, so the content URI is resolved to MediaStore's
                // DATA column. Without a path, or with one that can't be read, the image stays as
                // it is.
                String realPath = getRealPathFromURI(selectedImageUri);
                if (realPath != null) exif = new ExifInterface(realPath);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // No EXIF data means normal orientation. Only the three rotation tags set an angle;
            // flips and other values leave 0. For example ROTATE_90 turns a 2000 by 1500 bitmap
            // into 1500 by 2000.
            int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            Matrix mMatrix = new Matrix();
            mMatrix.postRotate(rotationAngle);
            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), mMatrix, true);
            Log.d("EVTALOR_LOG", "orientation: " + orientation);
        }
        spe.putBoolean("IsBackgroundImageSelection", true);
        spe.apply();
        if (getResources().getBoolean(R.bool.tablet))
        {
            dashesImage.setVisibility(View.GONE);
        }
        else
        {
            dashesImage.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(imageBitmap);
        main_drawingLayout.setBackgroundResource(R.drawable.backgrounddotted);
        bgCenterPosition = false;
    }

    //endregion
    private void showUpgradeDialogue()
    {
        // Shows the upgrade dialog; used for locked textures and for the lite build's banner close
        // icon.
        upgradeDialog.show();

    }

    /**
     * Opens a store listing through the market scheme; if no app handles that scheme, the same
     * listing opens as a web URL.
     */
    private void showBannerEvtalor()
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtalor.guesswhat")));
        }
        catch (ActivityNotFoundException ignored)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evtalor.guesswhat")));
        }


    }

    /**
     * Lite build only: the container is emptied before a new adaptive banner loads, so repeated
     * calls from onResume and rotation do not stack banners.
     */
    private void showAdaptiveBannerAd()
    {
        if (CommonMethods.isAutographLite(context))
        {
            adContainer.removeAllViews();

            new AdsUtils(Autograph.this).loadAdaptiveBanner(adContainer);
        }
    }

    /**
     * Restores state after the activity comes back, for example from the export screen. It shows
     * the dash guide if export hid it, reloads the full-screen ad, reapplies the banner, shows the
     * drawing view and date icon for the current orientation, deletes the leftover export file,
     * empties the preview list and reapplies the stroke width.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        showAdaptiveBannerAd();
        if (isdashViewInVisibleForDrawing)
        {
            isdashViewInVisibleForDrawing = false;
            dashesImage.setVisibility(View.VISIBLE);
        }

        showAdView.loadFullScreenAd();

        if (CommonMethods.isAutographLite(context))
        {
            Log.i("TAGFlavour", "AutographLTE");
            bannerPortraitOrLandscape();
        }
        else
        {
            Log.i("TAGFlavour", "AutographPRO");
        }
        button_export_save.setImageResource(R.drawable.manualexport);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mView.setVisibility(View.GONE);
            mViewLandscape.setVisibility(View.VISIBLE);
            date_time_manualLandscape.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewLandscape.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
            date_time_manualLandscape.setVisibility(View.GONE);
        }


        // Any TempSignatureForExport.png left in the external Autograph folder is removed each
        // time the activity resumes.
        fDirectoryForEmail = new File(Environment.getExternalStorageDirectory() + "/Autograph");
        fTempSignatureForEmail = new File(fDirectoryForEmail, "TempSignatureForExport.png");
        if (fTempSignatureForEmail.exists())
        {
            fTempSignatureForEmail.delete();
        }

        if (bEmailDialogOpened)
        {
            bEmailDialogOpened = false;

        }
        clear();
        // The pen width is applied first; when eraser mode is still on it is then overridden by
        // the stored rubber width, or 10 when none is stored.
        if (sharedpreferences.contains(sPenThickness))
            mPaint.setStrokeWidth(sharedpreferences.getInt(sPenThickness, default_brushWidth));
        else
            mPaint.setStrokeWidth(default_PaintWidth);

        if (erase)
        {
            if (sharedpreferences.contains(sRubberWidth))
                mPaint.setStrokeWidth(sharedpreferences.getInt(sRubberWidth, default_RubberWidth));
            else
                mPaint.setStrokeWidth(default_PaintStrokeWidth);
        }

    }

    /**
     * Sets the eraser flag that onDraw and the touch handler read; it does not change the paint
     * width or transfer mode itself.
     */
    public void setErase(boolean erase)
    {
        this.erase = erase;
    }

    /**
     * Loads backgroundImage.png from the private Autograph folder into the background image view
     * the first time it is called on this instance, and swaps the drawing layout's background to
     * the signature border. Later calls do nothing because the guard is cleared first.
     */
    private void addImageasBackground()
    {
        if (bBackgroundAddedOnActivityLoad)
        {
            bBackgroundAddedOnActivityLoad = false;
            //[Custom Background Start] If custom background exists
            File autographFolder = new File(Environment.getDataDirectory() + File.separator + "data" + File.separator + getPackageName() + File.separator + "Autograph");
            if (autographFolder.exists())
            {
                File readBgImage = new File(autographFolder, "backgroundImage.png");
                if (readBgImage.exists())
                {
                    FileInputStream fis = null;
                    try
                    {
                        fis = new FileInputStream(readBgImage);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    readCustomBg = BitmapFactory.decodeStream(fis);
                    if (readCustomBg != null)
                    {
                        int gravity = 0;
                        float leftSpace = main_drawingLayout.getWidth();
                        float topSpace = main_drawingLayout.getHeight();

                        float fillWidth = readCustomBg.getWidth();
                        // Height and width ratios compare the layout to the image, e.g. a 1000 by
                        // 1500 layout and a 500 by 1000 image give 1.5 and 2, so the first branch
                        // is taken.
                        float heightRatio = topSpace / readCustomBg.getHeight();
                        float widthRatio = leftSpace / fillWidth;

                        if (heightRatio < widthRatio)
                        {
                            gravity = -1;
                        }
                        else if (heightRatio == widthRatio)
                        {
                            gravity = 0;
                        }
                        else
                        {
                            gravity = 1;
                        }
                        if (getResources().getBoolean(R.bool.tablet))
                        {
                            dashesImage.setVisibility(View.INVISIBLE);
                        }
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(readCustomBg);
                        main_drawingLayout.setBackgroundResource(R.drawable.border_signature_layout);


                    }
                }
            }
            //[Custom Background End]
        }
    }

    //region [Compressed Image]
    void CompressedImg()
    {

        // Creates the compression callback. When called with a path to an existing file it decodes
        // that file and shows it as the background image, hiding the dash guide; a path with no
        // file is ignored.
        imgCompresIF = new imgCompresIF()
        {
            @Override
            public void compressedImg(String imgPath)
            {
                File ImgFile = new File(imgPath);
                if (ImgFile.exists())
                {
                    Bitmap myBitmap = BitmapFactory.decodeFile(ImgFile.getAbsolutePath());
                    if (getResources().getBoolean(R.bool.tablet))
                    {
                        dashesImage.setVisibility(View.GONE);
                    }
                    else
                    {
                        dashesImage.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(myBitmap);
                    main_drawingLayout.setBackgroundResource(R.drawable.backgrounddotted);
                    bgCenterPosition = false;
                }

            }
        };
    }


    //endregion

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    //region [Real Path From URI]
    private String getRealPathFromURI(Uri contentUri)
    {
        // Looks up MediaStore's DATA column for a content URI so ExifInterface can open the file
        // by path. The query runs synchronously on the calling thread, and the column's value,
        // which may be null, is returned as is.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }
    //endregion

    //region [Message]
    private void showAutographTakenMessage()
    {
        // Shown when export is requested before anything was drawn in the current orientation; its
        // OK button resets every toolbar icon to its idle image.
        customDialogAutograph.show();
        customDialogAutograph.setListener(new CustomDialogAutograph.CustomDialogAutographListener()
        {
            @Override
            public void onOk()
            {
                btnBackground.setImageResource(R.drawable.manualbackgrd);
                btnColor.setImageResource(R.drawable.manualbrush);
                btnTexture.setImageResource(R.drawable.manualtexture);
                btnErasePaint.setImageResource(R.drawable.manualeraser);
                button_export_save.setImageResource(R.drawable.manualexport);
            }
        });

    }

    /**
     * Copies shader, colour and width into a fresh paint so later changes to mPaint do not restyle
     * a stroke already in the preview list. Join, dither and transfer mode are not copied;
     * anti-alias, round cap and stroke style are set fixed.
     */
    private Paint clonePaint(Paint paint)
    {
        Paint clonePaint = new Paint();
        clonePaint.setAntiAlias(true);
        clonePaint.setStrokeCap(Paint.Cap.ROUND);
        clonePaint.setStyle(Paint.Style.STROKE);
        clonePaint.setShader(paint.getShader());
        clonePaint.setColor(paint.getColor());
        clonePaint.setStrokeWidth(paint.getStrokeWidth());

        return clonePaint;
    }

    //endregion
    public void clear()
    {
        // Empties only the on-screen preview list; strokes already committed to a backing bitmap
        // stay.
        paintPathList.clear();
    }

    /**
     * Requests the permission when it is not granted, in the same way whether or not a rationale
     * should be shown; the answer arrives in onRequestPermissionsResult. When it is already
     * granted it goes straight on: a save either exports or shows the nothing-drawn message, and a
     * gallery request opens the picker. Other codes do nothing.
     */
    private void askForPermission(String permission, int requestCode)
    {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            }
            else
            {
                ActivityCompat
                        .requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
        else
        {
            switch (requestCode)
            {
                case Permission_Code_SaveImage:

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        if (IsAutographTakenLandscape)
                            Export_Selected();
                        else
                            showAutographTakenMessage();
                    }
                    else
                    {
                        if (IsAutographTaken)
                            Export_Selected();
                        else
                            showAutographTakenMessage();
                    }
                    break;
                case Permission_Code_Gallery:

                    Gallery_Selected();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resumes the action that asked for permission once it is granted. After a denial, a false
     * rationale flag on Android 6 and up means the user chose not to be asked again, so a dialog
     * points to the app settings; otherwise a short denial message appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        switch (requestCode)
        {
            case Permission_COde_Camera:
                // The camera request needs its first two results granted before the camera opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    Camera_Selected();
                }
                else if (permissions.length > 0)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        Permission_Required();
                    }
                    else
                    {
                        Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();

                    }

                }
                break;
            case Permission_Code_Gallery:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Gallery_Selected();
                }
                else if (permissions.length > 0)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        Permission_Required();
                    }
                    else
                    {
                        Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            case Permission_Code_SaveImage:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        if (IsAutographTakenLandscape)
                            Export_Selected();
                        else
                            showAutographTakenMessage();
                    }
                    else
                    {
                        if (IsAutographTaken)
                            Export_Selected();
                        else
                            showAutographTakenMessage();
                    }
                }
                else if (permissions.length > 0)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        Permission_Required();
                    }
                    else
                    {
                        Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            default:
                break;
        }

    }


    //region [Click Listeners]
    public void clickListeners()
    {
        // Registers the activity as click handler for every toolbar and panel view; all of them
        // must already be found by initialize.
        date_time_manual.setOnClickListener(this);
        date_time_manualLandscape.setOnClickListener(this);
        button_back.setOnClickListener(this);
        button_export_save.setOnClickListener(this);
        rlBackground.setOnClickListener(this);
        rlTextureEmptyView.setOnClickListener(this);
        btn_bgCamera.setOnClickListener(this);
        btn_bgGallery.setOnClickListener(this);
        btn_bgDefault.setOnClickListener(this);
        btnbgColor.setOnClickListener(this);
        rlChangeColorEmptyView.setOnClickListener(this);
        rlErasePaintEmptyView.setOnClickListener(this);
        ClearPaint.setOnClickListener(this);
        bannerCloseIcon.setOnClickListener(this);
        bannerContainer.setOnClickListener(this);
    }
    //endregion

    //region Set Date_Time Layout
    public void setDateTimeLayout()
    {
        // Toggles the timestamp stored under sDateTime. A stored "NO" becomes "YES", which colours
        // the icons, shows both date labels and restarts the timer. Any other value, including no
        // value at all, becomes "NO", which stops the timer and hides the labels. So the first tap
        // on a fresh install turns the date off.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if (sharedpreferences.getString(sDateTime, "").equalsIgnoreCase("NO"))
        {
            editor.putString(sDateTime, "YES");
            editor.apply();
            // apply updates the in-memory preferences at once, so the "YES" just written is what
            // these reads see.
            if (sharedpreferences.contains(sDateTime))
            {
                if (sharedpreferences.getString(sDateTime, "NO").equalsIgnoreCase("YES"))
                {
                    date_time_manual.setImageResource(R.drawable.ic_manual_time_color);
                    date_time_manualLandscape.setImageResource(R.drawable.ic_manual_time_color);
                    timeStamp.setVisibility(View.VISIBLE);
                    timeStampLandscape.setVisibility(View.VISIBLE);
                    stoptimertask();
                    startTimer();
                }
                else
                {
                    stoptimertask();
                    date_time_manualLandscape.setImageResource(R.drawable.ic_manual_time);
                    date_time_manual.setImageResource(R.drawable.ic_manual_time);
                    timeStamp.setVisibility(View.INVISIBLE);
                    timeStampLandscape.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                stoptimertask();
                timeStamp.setVisibility(View.INVISIBLE);
                timeStampLandscape.setVisibility(View.INVISIBLE);
                date_time_manual.setImageResource(R.drawable.ic_manual_time);
                date_time_manualLandscape.setImageResource(R.drawable.ic_manual_time);
            }
        }
        else
        {
            editor.putString(sDateTime, "NO");
            editor.apply();
            date_time_manual.setImageResource(R.drawable.ic_manual_time);
            date_time_manualLandscape.setImageResource(R.drawable.ic_manual_time);
            stoptimertask();
            timeStamp.setVisibility(View.INVISIBLE);
            timeStampLandscape.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Dispatches every toolbar and panel tap. Most cases close the other panels and reset their
     * icons so only one tool panel is open at a time; the orientation read at the top decides
     * which signature flag back and export check.
     */
    @Override
    public void onClick(View v)
    {

        int orientation = getResources().getConfiguration().orientation;
        switch (v.getId())
        {

            case R.id.date_time_manual:

                setDateTimeLayout();

                break;
            case R.id.date_time_manuallandscape:

                setDateTimeLayout();
                break;

            // Closes the background panel before leaving for the camera. From Android 6 on,
            // storage and camera permissions are requested together, and the camera opens only if
            // all are granted.
            case R.id.btnbgcamera:

                hideFadingAffect();
                showColor = false;
                showRubber = false;
                showTexture = false;
                showBackgroundImageSelection = false;
                btnBackground.setImageResource(R.drawable.manualbackgrd);
                rlBackgroundImageSelection.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    String[] PERMISSIONS_STORAGE = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    };
                    Dexter.withActivity(this)
                            .withPermissions(PERMISSIONS_STORAGE)
                            .withListener(new MultiplePermissionsListener()
                            {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report)
                                {
                                    // check if all permissions are granted
                                    if (report.areAllPermissionsGranted())
                                    {
                                        Camera_Selected();
                                    }
                                    else
                                    {
                                        Toast.makeText(Autograph.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                                {
                                    // Continues the request without showing any rationale of its
                                    // own, so the system dialog appears straight away.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                }
                else
                {
                    Camera_Selected();
                }
                break;


            case R.id.btnbggallery:

                hideFadingAffect();
                showColor = false;
                showRubber = false;
                showTexture = false;
                showBackgroundImageSelection = false;
                btnBackground.setImageResource(R.drawable.manualbackgrd);
                rlBackgroundImageSelection.setVisibility(View.GONE);

                // The gallery path asks only for write storage permission, through
                // askForPermission, which opens the picker once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Permission_Code_Gallery);
                }
                else
                {
                    Gallery_Selected();
                }
                break;

            // Goes back to the default background: clears IsBackgroundImageSelection so export
            // draws the stroke bitmap under the layout, hides the background image, shows the
            // dotted guide, and starts LongOperation to store the default image and delete any
            // custom one.
            case R.id.btnbgefault:

                hideFadingAffect();
                showColor = false;
                showRubber = false;
                spe.putBoolean("IsBackgroundImageSelection", false);
                spe.apply();
                showTexture = false;
                showBackgroundImageSelection = false;
                btnBackground.setImageResource(R.drawable.manualbackgrd);
                rlBackgroundImageSelection.setVisibility(View.GONE);
                if (getResources().getBoolean(R.bool.tablet))
                {
                    imageView.setVisibility(View.INVISIBLE);
                    llMiddleBar.setBackground(getResources().getDrawable(R.color.bgColorSame));
                    dashesImage.setImageResource(R.drawable.dotted);
                    dashesImage.setVisibility(View.VISIBLE);
                    main_drawingLayout.setBackgroundResource(R.drawable.backgrounddotted);
                }
                else
                {
                    imageView.setVisibility(View.INVISIBLE);
                    llMiddleBar.setBackground(getResources().getDrawable(R.color.bgColorSame));
                    dashesImage.setImageResource(R.drawable.dotted);
                    dashesImage.setVisibility(View.VISIBLE);
                    main_drawingLayout.setBackgroundResource(R.drawable.backgrounddotted);
                }

                // The file work runs on a background task; the preference write below happens at
                // once, without waiting for it.
                new LongOperation().execute();
                sharedpreferences = getSharedPreferences(sSettingPREFERENCES, Context.MODE_PRIVATE);
                // The default code is written only when the key already exists, which initialize
                // ensures on first launch.
                if (sharedpreferences.contains(sBackgroundImage))
                {
                    SharedPreferences.Editor editor2 = sharedpreferences.edit();
                    editor2.putInt(sBackgroundImage, Background_Default_Selected);
                    editor2.apply();
                }
                break;


            // isColorForBackground routes the top colour bar to the background instead of the pen
            // until the brush panel is opened again; ads are hidden while the picker shows.
            case R.id.btnbgColor:
                hideFadingAffect();
                showColor = false;
                showRubber = false;
                showTexture = false;
                showBackgroundImageSelection = false;
                btnBackground.setImageResource(R.drawable.manualbackgrd);
                rlBackgroundImageSelection.setVisibility(View.GONE);
                isColorForBackground = true;
                rlChangeColorLayout.setVisibility(View.VISIBLE);
                showHideAdView(false);
                break;
            // Leaving with something drawn in the current orientation asks for confirmation first;
            // an empty pad just finishes.
            case R.id.button_back:

                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    if (IsAutographTakenLandscape)
                    {
                        cdd.show();
                    }
                    else
                    {
                        this.finish();
                    }
                }
                else
                {
                    if (IsAutographTaken)
                    {
                        cdd.show();
                    }
                    else
                    {
                        this.finish();
                    }
                }
                break;
            // Export hides the dash guide so it is not captured, remembering that in
            // isdashViewInVisibleForDrawing so onResume can bring it back, closes every panel and
            // then either exports or explains that nothing was drawn.
            case R.id.button_export_save:
                isdashViewInVisibleForDrawing = true;
                dashesImage.setVisibility(View.GONE);
                hideFadingAffect();
                rlChangeColorLayout.setVisibility(View.INVISIBLE);
                showHideAdView(true);
                brushThicknessView.HideBrushThickness();
                rubberThicknessView.HideRubberThickness();
                button_export_save.setImageResource(R.drawable.manualexportcolr);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    if (IsAutographTakenLandscape)
                    {
                        Export_Selected();
                    }
                    else
                    {
                        showAutographTakenMessage();
                    }
                }
                else
                {
                    if (IsAutographTaken)
                    {
                        Export_Selected();
                    }
                    else
                    {
                        showAutographTakenMessage();
                    }
                }
                break;

            // Toggles the background chooser. Opening dims the pad at once and shows the chooser
            // after a 100 ms delay; closing hides both. Either way eraser mode ends and the other
            // panels are reset.
            case R.id.rlBackground:

                btnTexture.setImageResource(R.drawable.manualtexture);
                btnColor.setImageResource(R.drawable.manualbrush);
                btnErasePaint.setImageResource(R.drawable.manualeraser);

                rlTextureView.setVisibility(View.GONE);
                rlChangeColorLayout.setVisibility(View.INVISIBLE);
                showHideAdView(true);
                brushThicknessView.HideBrushThickness();
                rubberThicknessView.HideRubberThickness();

                if (!showBackgroundImageSelection)
                {
                    showBackgroundImageSelection = true;
                    setFadingAffect();
                    btnBackground.setImageResource(R.drawable.manualbkgrdcolr);
                    new android.os.Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            rlBackgroundImageSelection.setVisibility(View.VISIBLE);

                        }
                    }, 100);
                }
                else
                {
                    hideFadingAffect();
                    showBackgroundImageSelection = false;
                    rlBackgroundImageSelection.setVisibility(View.INVISIBLE);
                }
                setErase(false);
                showColor = false;
                showTexture = false;
                showRubber = false;
                textureView.resetTextureLayout();
                break;

            // Toggles the texture panel. The animation argument is false in landscape and true in
            // portrait; showTextureOnChange records that the panel is open so a rotation can
            // reopen it.
            case R.id.rlTextureEmptyView:

                if (!showTexture)
                {
                    setFadingAffect();
                    showTexture = true;
                    showTextureOnChange = true;

                    btnBackground.setImageResource(R.drawable.manualbackgrd);
                    btnColor.setImageResource(R.drawable.manualbrush);
                    btnErasePaint.setImageResource(R.drawable.manualeraser);
                    btnTexture.setImageResource(R.drawable.manualtexturecolr);

                    rlBackgroundImageSelection.setVisibility(View.GONE);
                    rlChangeColorLayout.setVisibility(View.INVISIBLE);
                    showHideAdView(true);
                    brushThicknessView.HideBrushThickness();
                    rubberThicknessView.HideRubberThickness();
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        textureView.TextureAnimation(false);
                    }
                    else
                    {
                        textureView.TextureAnimation(true);
                    }


                }
                else
                {
                    hideFadingAffect();
                    showTexture = false;
                    showTextureOnChange = false;

                    SetBackgroundDefaultAll();
                    rlBackgroundImageSelection.setVisibility(View.GONE);

                    rlChangeColorLayout.setVisibility(View.INVISIBLE);
                    showHideAdView(true);
                    brushThicknessView.HideBrushThickness();
                    rubberThicknessView.HideRubberThickness();
                    textureView.CollapseTextureAnimation(Collapse_Texture_Integer);
                }
                setErase(false);
                showColor = false;
                showRubber = false;
                showBackgroundImageSelection = false;
                break;

            // Toggles the brush panel. Opening restores the pen width, places the colour picker
            // for the current orientation and clears background-colour mode so both bars recolour
            // the pen again; closing collapses the brush width picker.
            case R.id.rlChangeColorEmptyView:

                hideFadingAffect();

                if (!showColor)
                {
                    showColor = true;

                    btnBackground.setImageResource(R.drawable.manualbackgrd);
                    btnErasePaint.setImageResource(R.drawable.manualeraser);
                    btnTexture.setImageResource(R.drawable.manualtexture);


                    rlBackgroundImageSelection.setVisibility(View.GONE);
                    rlTextureView.setVisibility(View.GONE);
                    rubberThicknessView.HideRubberThickness();
                    if (sharedpreferences.contains(sPenThickness))
                    {
                        mPaint.setStrokeWidth(sharedpreferences.getInt(sPenThickness, default_brushWidth));
                    }
                    else
                    {
                        mPaint.setStrokeWidth(default_PaintWidth);
                    }
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        landscapeView();
                    }
                    else
                    {
                        portraitView();
                    }


                    btnColor.setImageResource(R.drawable.manualbrushcolr);
                    brushThicknessView.setPlayAnimation();
                    isColorForBackground = false;
                    rlChangeColorLayout.setVisibility(View.VISIBLE);
                    showHideAdView(false);
                }
                else
                {
                    showColor = false;
                    SetBackgroundDefaultAll();
                    rlBackgroundImageSelection.setVisibility(View.INVISIBLE);
                    rlTextureView.setVisibility(View.INVISIBLE);

                    rlChangeColorLayout.setVisibility(View.INVISIBLE);
                    showHideAdView(true);
                    rubberThicknessView.HideRubberThickness();
                    brushThicknessView.setReverseAnimation();
                }

                showBackgroundImageSelection = false;
                showTexture = false;
                showRubber = false;
                textureView.resetTextureLayout();
                setErase(false);
                break;

            // Toggles eraser mode. Entering applies the stored rubber width, or 10; leaving
            // restores the pen width, or 8. The label is set back to the eraser text because a
            // canvas touch may have changed it to the pen text.
            case R.id.rlErasePaintEmptyView:

                hideFadingAffect();

                btnBackground.setImageResource(R.drawable.manualbackgrd);
                btnColor.setImageResource(R.drawable.manualbrush);
                btnTexture.setImageResource(R.drawable.manualtexture);

                rlBackgroundImageSelection.setVisibility(View.GONE);
                rlTextureView.setVisibility(View.GONE);
                rlChangeColorLayout.setVisibility(View.GONE);
                showHideAdView(true);
                brushThicknessView.HideBrushThickness();
                tvErasePaint.setText(getResources().getString(R.string.ERASER));

                if (!erase)
                {
                    showRubber = true;
                    setErase(true);
                    btnErasePaint.setImageResource(R.drawable.manualerasercolr);
                    rubberThicknessView.setPlayAnimation();
                    if (sharedpreferences.contains(sRubberWidth))
                    {
                        mPaint.setStrokeWidth(sharedpreferences.getInt(sRubberWidth, default_RubberWidth));
                    }
                    else
                    {
                        mPaint.setStrokeWidth(default_PaintStrokeWidth);
                    }
                }
                else
                {
                    showRubber = false;
                    setErase(false);
                    btnErasePaint.setImageResource(R.drawable.manualeraser);
                    rubberThicknessView.setReverseAnimation();
                    if (sharedpreferences.contains(sPenThickness))
                    {
                        mPaint.setStrokeWidth(sharedpreferences.getInt(sPenThickness, default_brushWidth));
                    }
                    else
                    {
                        mPaint.setStrokeWidth(default_PaintWidth);
                    }
                }


                showColor = false;
                showTexture = false;
                textureView.resetTextureLayout();
                showBackgroundImageSelection = false;
                break;

            // Clears the drawing for the current orientation only: the button flashes its active
            // icon for 200 ms, the backing bitmap is wiped to transparent, the shared path is
            // reset, the view is re-added and that orientation's signature flag is cleared. The
            // pen width is restored at the end because eraser mode is turned off.
            case R.id.rlClearAllEmptyView:
                btnClearAll.setImageResource(R.drawable.manualclearcolr);

                new android.os.Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnClearAll.setImageResource(R.drawable.manualclearall);
                    }
                }, 200);

                hideFadingAffect();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    bitmap_landscape.eraseColor(Color.TRANSPARENT);
                    mPath.reset();
                    mViewLandscape.invalidate();
                    // Removing and re-adding the view puts it last among drawingLayout's children,
                    // so it is drawn on top of the others.
                    drawingLayout.removeView(mViewLandscape);
                    drawingLayout.addView(mViewLandscape);
                    IsAutographTakenLandscape = false;
                    SetBackgroundDefaultAll();
                    rlBackgroundImageSelection.setVisibility(View.GONE);
                    rlTextureView.setVisibility(View.GONE);

                    rlChangeColorLayout.setVisibility(View.GONE);
                    showHideAdView(true);
                    brushThicknessView.HideBrushThickness();
                    rubberThicknessView.HideRubberThickness();
                    textureView.resetTextureLayout();
                    showBackgroundImageSelection = false;
                    showColor = false;
                    showRubber = false;
                    showTexture = false;
                    setErase(false);

                    // With clearOption false the whole clear runs a second time and clearOption
                    // becomes true; on the next tap the clear runs once and clearOption goes back
                    // to false.
                    if (!clearOption)
                    {
                        SetBackgroundDefaultAll();
                        rlBackgroundImageSelection.setVisibility(View.GONE);
                        rlTextureView.setVisibility(View.GONE);

                        rlChangeColorLayout.setVisibility(View.GONE);
                        showHideAdView(true);
                        brushThicknessView.HideBrushThickness();
                        rubberThicknessView.HideRubberThickness();
                        clearOption = true;
                        TextureOption = false;
                        bitmap_landscape.eraseColor(Color.TRANSPARENT);
                        mPath.reset();
                        mViewLandscape.invalidate();
                        drawingLayout.removeView(mViewLandscape);
                        drawingLayout.addView(mViewLandscape);
                        IsAutographTakenLandscape = false;
                    }
                    else
                    {
                        clearOption = false;
                    }

                }
                else
                {
                    mBitmap.eraseColor(Color.TRANSPARENT);
                    mPath.reset();
                    mView.invalidate();
                    drawingLayout.removeView(mView);
                    drawingLayout.addView(mView);
                    IsAutographTaken = false;
                    SetBackgroundDefaultAll();
                    rlBackgroundImageSelection.setVisibility(View.GONE);
                    rlTextureView.setVisibility(View.GONE);

                    rlChangeColorLayout.setVisibility(View.GONE);
                    showHideAdView(true);
                    brushThicknessView.HideBrushThickness();
                    rubberThicknessView.HideRubberThickness();
                    textureView.resetTextureLayout();
                    showBackgroundImageSelection = false;
                    showColor = false;
                    showRubber = false;
                    showTexture = false;
                    setErase(false);

                    if (!clearOption)
                    {
                        SetBackgroundDefaultAll();
                        rlBackgroundImageSelection.setVisibility(View.GONE);
                        rlTextureView.setVisibility(View.GONE);

                        rlChangeColorLayout.setVisibility(View.GONE);
                        showHideAdView(true);
                        brushThicknessView.HideBrushThickness();
                        rubberThicknessView.HideRubberThickness();
                        clearOption = true;
                        TextureOption = false;
                        mBitmap.eraseColor(Color.TRANSPARENT);
                        mPath.reset();
                        mView.invalidate();
                        drawingLayout.removeView(mView);
                        drawingLayout.addView(mView);
                        IsAutographTaken = false;
                    }
                    else
                    {
                        clearOption = false;
                    }
                }
                sharedpreferences = getSharedPreferences(sSettingPREFERENCES, Context.MODE_PRIVATE);
                if (sharedpreferences.contains(sPenThickness))
                    mPaint.setStrokeWidth(sharedpreferences.getInt(sPenThickness, default_brushWidth));
                else
                    mPaint.setStrokeWidth(default_PaintWidth);
                break;

            // In the lite build the banner's close icon opens the upgrade dialog instead of
            // closing the banner.
            case R.id.bannerCloseIcon:
                if (CommonMethods.isAutographLite(context))
                {
                    Log.i("TAGFlavour", "AutographLTE");
                    showUpgradeDialogue();
                }
                else
                {
                    Log.i("TAGFlavour", "AutographPRO");
                }
                break;

            // The banner opens the store listing only when no network is available.
            case R.id.bannerContainer:
                if (!CommonMethods.isNetworkAvailable(this))
                    showBannerEvtalor();
                break;

            default:
                break;
        }
    }

    private void showHideAdView(boolean bShow)
    {
        if (bShow)
            adContainer.setVisibility(View.VISIBLE);
        else adContainer.setVisibility(View.GONE);
    }

    /**
     * An alpha of 100 out of 255 makes the overlay about 39 percent opaque. The alpha is set on
     * the overlay's background drawable, so hideFadingAffect has to set it back to 0.
     */
    public void setFadingAffect()
    {
        fadLayout.setVisibility(View.VISIBLE);
        fadLayout.getBackground().setAlpha(100);
    }

    public void hideFadingAffect()
    {
        fadLayout.getBackground().setAlpha(0);
        fadLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts all four tool buttons back to their idle icons; the export and clear icons are not
     * touched.
     */
    public void SetBackgroundDefaultAll()
    {
        btnBackground.setImageResource(R.drawable.manualbackgrd);
        btnColor.setImageResource(R.drawable.manualbrush);
        btnTexture.setImageResource(R.drawable.manualtexture);
        btnErasePaint.setImageResource(R.drawable.manualeraser);
    }

    //endregion

    //region [On ConfigurationChanged]
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Reached on rotation when the activity handles configuration changes itself. isChange
        // switches which backing bitmap MyView draws, then the layout for the new orientation is
        // applied; orientations other than portrait or landscape change nothing.
        super.onConfigurationChanged(newConfig);

        showAdaptiveBannerAd();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {


            Log.d("Daiya", "ORIENTATION_LANDSCAPE");
            isChange = false;
            check_OnConfigurationLandscape();

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Log.d("Daiya", "ORIENTATION_PORTRAIT");
            isChange = true;
            check_OnConfigurationPortrait();
        }
    }

    /**
     * Tablets only: initializes mobile ads and loads a banner into adView. Whether the ad loads or
     * fails, bannerContainer is moved into the middle bar at 50 dp high, with a fallback image
     * when the load failed. On phones the ad view is hidden.
     */
    public void bannerForPortrait()
    {
        boolean isTab = getResources().getBoolean(R.bool.tablet);

        if (isTab)
        {
            MobileAds.initialize(Autograph.this, getString(R.string.ADMOB_APP_ID));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    // A view can have only one parent, so bannerContainer is detached from
                    // wherever it is before being added again.
                    if (bannerContainer.getParent() != null)
                    {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }

                    //Code to be executed when an ad request fails
                    bannerContainer.setBackgroundResource(R.drawable.banerwhizpool);
                    llMiddleBar.addView(bannerContainer, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, Autograph.this)));
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerCloseIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLeftApplication()
                {
                }

                @Override
                public void onAdOpened()
                {
                }

                @Override
                public void onAdLoaded()
                {
                    if (bannerContainer.getParent() != null)
                    {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }
                    //Code to be executed when an ad finishes loading.
                    llMiddleBar.addView(bannerContainer, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, Autograph.this)));
                    bannerCloseIcon.setVisibility(View.VISIBLE);
                    bannerContainer.setVisibility(View.VISIBLE);

                }

            });
            adView.loadAd(adRequest);

        }
        else
        {
            adView.setVisibility(View.GONE);

        }
    }

    /**
     * Tablet landscape counterpart of bannerForPortrait: the banner container is placed inside the
     * drawing layout at 50 dp high, and a failed load sets the fallback image and runs the
     * orientation dispatch again. On phones the ad view is hidden.
     */
    public void bannerForLandscape()
    {

        boolean isTab = getResources().getBoolean(R.bool.tablet);

        if (isTab)
        {
            MobileAds.initialize(Autograph.this, getString(R.string.ADMOB_APP_ID));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerCloseIcon.setVisibility(View.VISIBLE);
                    if (bannerContainer.getParent() != null)
                    {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }
                    //Code to be executed when an ad request fails
                    bannerContainer.setBackgroundResource(R.drawable.banerwhizpool);
                    main_drawingLayout.addView(bannerContainer, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, Autograph.this)));
                    bannerPortraitOrLandscape();
                }

                @Override
                public void onAdLeftApplication()
                {
                }

                @Override
                public void onAdOpened()
                {
                }

                @Override
                public void onAdLoaded()
                {
                    if (bannerContainer.getParent() != null)
                    {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }
                    //Code to be executed when an ad finishes loading.
                    main_drawingLayout.addView(bannerContainer, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPixels(50, Autograph.this)));
                    bannerCloseIcon.setVisibility(View.VISIBLE);
                    bannerContainer.setVisibility(View.VISIBLE);

                }

            });

        }
        else
        {
            adView.setVisibility(View.GONE);


        }
    }

    /**
     * Picks the banner placement for the current orientation; an undefined orientation does
     * nothing.
     */
    public void bannerPortraitOrLandscape()
    {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            bannerForLandscape();

        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            bannerForPortrait();
        }
    }

    /**
     * The lite build sets up banners at startup; the full build only logs.
     */
    public void checkFlavour()
    {
        if (CommonMethods.isAutographLite(context))
        {
            Log.i("TAGFlavour", "AutographLTE");
            bannerPortraitOrLandscape();
        }
        else
        {
            Log.i("TAGFlavour", "AutographPRO");
        }
    }

    /**
     * Drops the top margin and sets a landscape bottom margin on the drawing area, for tablets or
     * phones, then moves the colour picker to its landscape place.
     */
    public void landscapeView()
    {
        if (getResources().getBoolean(R.bool.tablet))
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            layoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomTabletLandscape, this);
            layoutParams.topMargin = 0;
            main_drawingLayout.setLayoutParams(layoutParams);
            SetColorSeekBarLandscapeTablet();

        }
        else
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            layoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomPhoneLandscape, this);
            layoutParams.topMargin = 0;
            main_drawingLayout.setLayoutParams(layoutParams);
            SetColorSeekBarLandscapePhone();
        }


    }

    /**
     * Sets portrait margins on the drawing area, e.g. on tablets 150 dp on top and 200 dp at the
     * bottom, then moves the colour picker to its portrait place.
     */
    public void portraitView()
    {
        if (getResources().getBoolean(R.bool.tablet))
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            int bottomMargin = CommonMethods.dpToPixels(value_MarginBottomTabletPortrait, this);
            int topMargin = CommonMethods.dpToPixels(value_MarginTopTabletPortrait, this);
            layoutParams.bottomMargin = bottomMargin;
            layoutParams.topMargin = topMargin;
            main_drawingLayout.setLayoutParams(layoutParams);
            SetColorSeekBarPortraitTablet();

        }
        else
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            int bottomMargin = CommonMethods.dpToPixels(value_MarginBottomPhonePortrait, this);
            int topMargin = CommonMethods.dpToPixels(value_MarginTopPhonePortraite, this);
            layoutParams.bottomMargin = bottomMargin;
            layoutParams.topMargin = topMargin;
            main_drawingLayout.setLayoutParams(layoutParams);
            SetColorSeekBarPortraitPhone();
        }

    }

    //endregion

    public void checkOrientation()
    {
        // Startup counterpart of onConfigurationChanged: it applies the layout for the current
        // orientation but leaves isChange as the MyView constructors set it.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Log.d("Daiya", "ORIENTATION_LANDSCAPE");
            check_OnConfigurationLandscape();

        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            check_OnConfigurationPortrait();
        }
    }

    /**
     * Applies the landscape layout: margins, landscape date icon and colour picker, hidden tool
     * labels, and the landscape drawing view made visible. An open texture panel is collapsed at
     * once and reopened after 1000 ms with the landscape animation, giving the new layout time to
     * settle.
     */
    public void check_OnConfigurationLandscape()
    {

        boolean isTab = getResources().getBoolean(R.bool.tablet);
        if (isTab)
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            layoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomTabletLandscape, this);
            layoutParams.topMargin = 0;
            main_drawingLayout.setLayoutParams(layoutParams);
            SetDateIconLandscapeTablet();
            SetColorSeekBarLandscapeTablet();
            if (showTextureOnChange)
            {
                textureView.CollapseTextureAnimation(Collapse_Texture_Integer);
                hideFadingAffect();
            }
            if (showTextureOnChange)
            {


                new android.os.Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnTexture.setImageResource(R.drawable.manualtexturecolr);
                        setFadingAffect();
                        textureView.TextureAnimation(false);
                        showTexture = true;

                    }
                }, 1000);

            }

            tvClearAll.setVisibility(View.GONE);
            tvBackground.setVisibility(View.GONE);
            tvColor.setVisibility(View.GONE);
            tvTexture.setVisibility(View.GONE);
            tvErasePaint.setVisibility(View.GONE);
        }

        else
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            layoutParams.bottomMargin = CommonMethods.dpToPixels(value_MarginBottomPhoneLandscape, this);
            layoutParams.topMargin = 0;
            main_drawingLayout.setLayoutParams(layoutParams);
            SetDateIconLandscapePhone();
            SetColorSeekBarLandscapePhone();
            if (showTextureOnChange)
            {
                textureView.CollapseTextureAnimation(Collapse_Texture_Integer);
                hideFadingAffect();

            }
            if (showTextureOnChange)
            {

                new android.os.Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnTexture.setImageResource(R.drawable.manualtexturecolr);
                        setFadingAffect();
                        textureView.TextureAnimation(false);
                        showTexture = true;

                    }
                }, 1000);

            }

            tvClearAll.setVisibility(View.GONE);
            tvBackground.setVisibility(View.GONE);
            tvColor.setVisibility(View.GONE);
            tvTexture.setVisibility(View.GONE);
            tvErasePaint.setVisibility(View.GONE);
        }

        mView.setVisibility(View.GONE);
        mViewLandscape.setVisibility(View.VISIBLE);

    }

    /**
     * Moves the colour picker into the drawing layout, centred horizontally, at 45 percent of the
     * screen width when not portrait. The division is in integers first, e.g. 2340 / 10 = 234,
     * times 4.5 gives 1053 px. In the lite build the banner is redone: with the picker open the
     * landscape banner is loaded, otherwise the container is hidden and the orientation dispatch
     * runs.
     */
    public void SetColorSeekBarLandscapePhone()
    {
        RelativeLayout.LayoutParams colorLayoutParams = (RelativeLayout.LayoutParams) rlChangeColorLayout.getLayoutParams();
        colorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Setting the same id again keeps the id that other layout rules refer to after the view
        // is re-parented.
        rlChangeColorLayout.setId(R.id.rlChangeColorLayout);
        if (rlChangeColorLayout.getParent() != null)
        {
            ((ViewGroup) rlChangeColorLayout.getParent()).removeView(rlChangeColorLayout);
        }
        if (!App.isPortrait)
        {
            colorLayoutParams.width = (int) (App.screenWidth / 10 * 4.5);
        }
        main_drawingLayout.addView(rlChangeColorLayout, colorLayoutParams);
        if (CommonMethods.isAutographLite(context))
        {
            Log.i("TAGFlavour", "AutographLTE");

            if (showColor)
            {
                bannerForLandscape();
            }
            else
            {
                bannerContainer.setVisibility(View.GONE);
                bannerPortraitOrLandscape();

            }

        }
        else
        {
            Log.i("TAGFlavour", "AutographPRO");
        }

    }

    /**
     * Tablet landscape version of the colour picker placement; it uses the same 45 percent width
     * rule and the same banner handling as the phone version.
     */
    public void SetColorSeekBarLandscapeTablet()
    {
        RelativeLayout.LayoutParams colorLayoutParams = (RelativeLayout.LayoutParams) rlChangeColorLayout.getLayoutParams();
        colorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlChangeColorLayout.setId(R.id.rlChangeColorLayout);
        if (rlChangeColorLayout.getParent() != null)
        {
            ((ViewGroup) rlChangeColorLayout.getParent()).removeView(rlChangeColorLayout);
        }
        if (!App.isPortrait)
        {
            colorLayoutParams.width = (int) (App.screenWidth / 10 * 4.5);
        }
        main_drawingLayout.addView(rlChangeColorLayout, colorLayoutParams);
        if (CommonMethods.isAutographLite(context))
        {
            Log.i("TAGFlavour", "AutographLTE");
            if (showColor)
            {
                bannerForLandscape();
            }
            else
            {
                bannerContainer.setVisibility(View.GONE);
                bannerPortraitOrLandscape();

            }

        }
        else
        {
            Log.i("TAGFlavour", "AutographPRO");
        }

    }

    /**
     * In landscape only the landscape date icon and label are shown; the portrait pair is made
     * invisible but keeps its place in the layout.
     */
    public void SetDateIconLandscapePhone()
    {


        date_time_manualLandscape.setVisibility(View.VISIBLE);
        date_time_manual.setVisibility(View.INVISIBLE);

        dateLandscape.setVisibility(View.VISIBLE);
        date.setVisibility(View.INVISIBLE);

    }

    public void SetDateIconLandscapeTablet()
    {
        date_time_manualLandscape.setVisibility(View.VISIBLE);
        date_time_manual.setVisibility(View.INVISIBLE);

        dateLandscape.setVisibility(View.VISIBLE);
        date.setVisibility(View.INVISIBLE);

    }

    /**
     * Applies the portrait layout: portrait drawing view, tablet or phone margins, date icon,
     * colour picker and visible tool labels. As in landscape, an open texture panel is collapsed
     * and reopened after 1000 ms with the portrait animation.
     */
    public void check_OnConfigurationPortrait()
    {

        mViewLandscape.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.tablet))
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            int topMargin = CommonMethods.dpToPixels(value_MarginTopTabletPortrait, this);
            int bottomMargin = CommonMethods.dpToPixels(value_MarginBottomTabletPortrait, this);

            layoutParams.bottomMargin = bottomMargin;
            layoutParams.topMargin = topMargin;
            main_drawingLayout.setLayoutParams(layoutParams);
            SetDateIconPortraitTabet();
            SetColorSeekBarPortraitTablet();
            if (showTextureOnChange)
            {
                textureView.CollapseTextureAnimation(Collapse_Texture_Integer);
                hideFadingAffect();
            }
            if (showTextureOnChange)
            {
                new android.os.Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnTexture.setImageResource(R.drawable.manualtexturecolr);
                        setFadingAffect();
                        textureView.TextureAnimation(true);
                        showTexture = true;

                    }
                }, 1000);

            }
            tvClearAll.setVisibility(View.VISIBLE);
            tvBackground.setVisibility(View.VISIBLE);
            tvColor.setVisibility(View.VISIBLE);
            tvTexture.setVisibility(View.VISIBLE);
            tvErasePaint.setVisibility(View.VISIBLE);

        }

        else
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) main_drawingLayout.getLayoutParams();
            int bottomMargin = CommonMethods.dpToPixels(value_MarginBottomPhonePortrait, this);
            int topMargin = CommonMethods.dpToPixels(value_MarginTopPhonePortraite, this);
            layoutParams.bottomMargin = bottomMargin;
            layoutParams.topMargin = topMargin;
            main_drawingLayout.setLayoutParams(layoutParams);

            SetDateIconPortraitPhone();
            SetColorSeekBarPortraitPhone();
            if (showTextureOnChange)
            {
                hideFadingAffect();
                textureView.CollapseTextureAnimation(Collapse_Texture_Integer);
            }
            if (showTextureOnChange)
            {
                new android.os.Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnTexture.setImageResource(R.drawable.manualtexturecolr);
                        setFadingAffect();
                        textureView.TextureAnimation(true);
                        showTexture = true;

                    }
                }, 1000);

            }
            tvClearAll.setVisibility(View.VISIBLE);
            tvBackground.setVisibility(View.VISIBLE);
            tvColor.setVisibility(View.VISIBLE);
            tvTexture.setVisibility(View.VISIBLE);
            tvErasePaint.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the portrait date icon and label and re-parents the icon into the middle bar as a 30
     * dp square below the drawing layout, aligned right. Its top margin of -145 dp, converted to
     * pixels, pulls it up into the corner of the drawing area. The left and bottom margins are 0
     * and are passed unconverted.
     */
    public void SetDateIconPortraitPhone()
    {
        date_time_manualLandscape.setVisibility(View.INVISIBLE);
        date_time_manual.setVisibility(View.VISIBLE);

        dateLandscape.setVisibility(View.INVISIBLE);
        date.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams dateLayoutParams = new RelativeLayout.LayoutParams(
                CommonMethods.dpToPixels(30,this), CommonMethods.dpToPixels(30,this));
        dateLayoutParams.addRule(RelativeLayout.BELOW, R.id.mainLayout);
        dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        int topMargin = CommonMethods.dpToPixels(value_MarginTopDatePortraitPhone, this);
        int rightMargin = CommonMethods.dpToPixels(value_MarginRightDatePortraitPhone, this);
        dateLayoutParams.setMargins(value_MarginLeftDatePortraitPhone, topMargin, rightMargin, Value_MarginBottomDatePortraitPhone);
        date_time_manual.setId(R.id.date_time_manual);
        if (date_time_manual.getParent() != null)
        {
            ((ViewGroup) date_time_manual.getParent()).removeView(date_time_manual);
        }
        llMiddleBar.addView(date_time_manual, dateLayoutParams);


    }

    /**
     * Tablet version of the portrait date icon placement: a 35 dp square with a top margin of -185
     * dp.
     */
    public void SetDateIconPortraitTabet()
    {
        date_time_manualLandscape.setVisibility(View.INVISIBLE);
        date_time_manual.setVisibility(View.VISIBLE);

        dateLandscape.setVisibility(View.INVISIBLE);
        date.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams dateLayoutParams = new RelativeLayout.LayoutParams(
                CommonMethods.dpToPixels(35,this), CommonMethods.dpToPixels(35,this));
        dateLayoutParams.addRule(RelativeLayout.BELOW, R.id.mainLayout);
        dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        int topMargin = CommonMethods.dpToPixels(value_MarginTopDatePortraitTablet, this);
        int rightMargin = CommonMethods.dpToPixels(value_MarginRightDatePortraitTablet, this);
        dateLayoutParams.setMargins(value_MarginLeftDatePortraitTablet, topMargin, rightMargin, Value_MarginBottomDatePortraitTablet);
        date_time_manual.setId(R.id.date_time_manual);
        if (date_time_manual.getParent() != null)
        {
            ((ViewGroup) date_time_manual.getParent()).removeView(date_time_manual);
        }
        llMiddleBar.addView(date_time_manual, dateLayoutParams);

    }

    /**
     * Moves the colour picker into the middle bar, centred, at four fifths of the screen width in
     * portrait, e.g. 1080 / 5 = 216, times 4 gives 864 px. The lite build's banner handling
     * matches the landscape version.
     */
    public void SetColorSeekBarPortraitPhone()
    {
        RelativeLayout.LayoutParams colorLayoutParams = (RelativeLayout.LayoutParams) rlChangeColorLayout.getLayoutParams();
        colorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlChangeColorLayout.setId(R.id.rlChangeColorLayout);
        if (rlChangeColorLayout.getParent() != null)
        {
            ((ViewGroup) rlChangeColorLayout.getParent()).removeView(rlChangeColorLayout);
        }
        if (App.isPortrait)
        {
            colorLayoutParams.width = (App.screenWidth / 5 * 4);
        }
        llMiddleBar.addView(rlChangeColorLayout, colorLayoutParams);
        if (CommonMethods.isAutographLite(context))
        {
            Log.i("TAGFlavour", "AutographLTE");
            if (showColor)
            {
                bannerForPortrait();
            }
            else
            {
                bannerContainer.setVisibility(View.GONE);
                bannerPortraitOrLandscape();

            }
        }
        else
        {
            Log.i("TAGFlavour", "AutographPRO");
        }

    }

    /**
     * Tablet portrait placement of the colour picker at two thirds of the width by integer steps,
     * e.g. 1600 / 6 = 266, times 4 gives 1064 px.
     */
    public void SetColorSeekBarPortraitTablet()
    {
        RelativeLayout.LayoutParams colorLayoutParams = (RelativeLayout.LayoutParams) rlChangeColorLayout.getLayoutParams();
        colorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlChangeColorLayout.setId(R.id.rlChangeColorLayout);

        if (rlChangeColorLayout.getParent() != null)
        {
            ((ViewGroup) rlChangeColorLayout.getParent()).removeView(rlChangeColorLayout);
        }
        if (App.isPortrait)
        {
            colorLayoutParams.width = (App.screenWidth / 6 * 4);
        }
        llMiddleBar.addView(rlChangeColorLayout, colorLayoutParams);
        if (CommonMethods.isAutographLite(context))
        {
            Log.i("TAGFlavour", "AutographLTE");
            if (showColor)
            {
                bannerForPortrait();
            }
            else
            {
                bannerContainer.setVisibility(View.GONE);
                bannerPortraitOrLandscape();

            }
        }
        else
        {
            Log.i("TAGFlavour", "AutographPRO");
        }

    }

    //region [Export]
    public void Export_Selected()
    {
        // Starts export after a signature exists: it resets every tool panel and icon, leaves
        // eraser mode, re-adds the visible drawing view on top, and sets isOrientationBitmap,
        // which saveImage and saveInCache read to choose the backing bitmap. Then it either shows
        // a full-screen ad or opens the export screen directly.
        button_export_save.setImageResource(R.drawable.manualexportcolr);
        btnBackground.setImageResource(R.drawable.manualbackgrd);
        btnColor.setImageResource(R.drawable.manualbrush);
        btnTexture.setImageResource(R.drawable.manualtexture);
        btnErasePaint.setImageResource(R.drawable.manualeraser);
        rlBackgroundImageSelection.setVisibility(View.GONE);
        rlTextureView.setVisibility(View.GONE);
        textureView.resetTextureLayout();
        showBackgroundImageSelection = false;
        showColor = false;
        showRubber = false;
        showTexture = false;
        setErase(false);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            drawingLayout.removeView(mViewLandscape);
            drawingLayout.addView(mViewLandscape);
            isOrientationBitmap = false;

            showFullScreenAd();
        }
        else
        {
            drawingLayout.removeView(mView);

            drawingLayout.addView(mView);
            isOrientationBitmap = true;

            showFullScreenAd();
        }

    }
    //endregion

    public void initFullScreenAd()
    {
        // Creates the full-screen ad helper and starts loading the first ad. Closing the ad and
        // proceeding without one both open ExportActivity, so export continues either way.
        showAdView = new ShowAdView(myContext);
        showAdView.setListener(new ShowAdView.ShowAdViewListener()
        {
            @Override
            public void onAdClose()
            {
                Intent i = new Intent(Autograph.this, ExportActivity.class);

                startActivity(i);
            }

            @Override
            public void onProceedWithoutAd()
            {
                Intent i = new Intent(Autograph.this, ExportActivity.class);

                startActivity(i);
            }

            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdLoadFail()
            {

            }

            @Override
            public void onShowAd()
            {

            }
        });

        showAdView.loadFullScreenAd();
    }

    /**
     * The lite build goes through the ad helper, whose listener then opens the export screen; the
     * full build opens it directly.
     */
    public void showFullScreenAd()
    {
        if (CommonMethods.isAutographLite(context))
            showAdView.showFullScreenAd();
        else
            startActivity(new Intent(Autograph.this, ExportActivity.class));
    }

    /**
     * Records the gallery as the background source, which later enables EXIF rotation, and opens
     * the image picker on MediaStore's external images; the choice is handled in onActivityResult.
     */
    public void Gallery_Selected()
    {
        SharedPreferences applicationPreference = getSharedPreferences(sSettingPREFERENCES, Context.MODE_PRIVATE);
        if (applicationPreference.contains(sBackgroundImage))
        {
            SharedPreferences.Editor preferanceEditor = applicationPreference.edit();
            preferanceEditor.putInt(sBackgroundImage, Background_Gallery_Selected);
            preferanceEditor.apply();
        }
        Intent getImageIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImageIntent, On_Gallery_Result);
    }

    /**
     * Records the camera as the background source, inserts an empty MediaStore image row titled
     * temp.jpg and asks the camera to write the full-size photo into it. Its URI stays in
     * selectedImageUri for the result handler and for recreation.
     */
    public void Camera_Selected()
    {
        SharedPreferences applicationPreference = getSharedPreferences(sSettingPREFERENCES, Context.MODE_PRIVATE);
        if (applicationPreference.contains(sBackgroundImage))
        {
            SharedPreferences.Editor preferanceEditor = applicationPreference.edit();
            preferanceEditor.putInt(sBackgroundImage, Background_Camera_Selected);
            preferanceEditor.apply();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
        selectedImageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent getImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
        startActivityForResult(getImageIntent, REQ_CAMERA_IMAGE);
    }

    /**
     * Explains that a permission is needed and offers to open this app's system settings page;
     * Cancel only closes the dialog, and tapping outside does not dismiss it.
     */
    public void Permission_Required()
    {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.Permissions_Required))
                .setMessage(getResources().getString(R.string.ID_CAMERA_AUTHORIZATION_FAILURE_REASON))
                .setPositiveButton(getResources().getString(R.string.SETTINGS), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                .fromParts("package", getPackageName(), null));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        }).setCancelable(false).create().show();
    }

    //region [Email]
    public boolean EmailImage(boolean i_IsAttachment)
    {
        // Shares the cached image.png written by saveInCache as an email attachment through the
        // app's FileProvider. Without a network only a message is shown. Below Android 10 it looks
        // for an installed activity whose package or class name contains "gmail", grants it read
        // access to the file and launches it; from Android 10 on it targets the Gmail package
        // directly. Any exception is logged, and true is always returned.
        try
        {

            if (checkNetworkStatus())
            {
                File imagePath = new File(context.getCacheDir(), "images");
                File newFile = new File(imagePath, "image.png");
                Uri contentUri = FileProvider.getUriForFile(context, "com.evtalor.autograph.fileprovider", newFile);

                if (contentUri != null && i_IsAttachment)
                {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    String type = "text/html";
                    shareIntent.setType(type);
                    PackageManager pm = context.getPackageManager();
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

                    if (!resInfo.isEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    {
                        for (ResolveInfo info : resInfo)
                        {
                            if (info.activityInfo.packageName.toLowerCase().contains("gmail") || info.activityInfo.name.toLowerCase().contains("gmail"))
                            {
                                context.grantUriPermission(info.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The type is set several times; only the last, message/rfc822, is
                                // on the launched intent.
                                shareIntent.setType("png/image");
                                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.email_subject));
                                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.email_body_text));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.setType("message/rfc822");
                                shareIntent.setPackage("com.google.android.gm");
                                context.startActivity(shareIntent);
                                break;
                            }
                        }
                    }
                    else
                    {
                        shareIntent.setType("png/image");
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.email_subject));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.email_body_text));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("message/rfc822");
                        shareIntent.setPackage("com.google.android.gm");
                        context.startActivity(shareIntent);
                    }
                }
                bEmailDialogOpened = true;
            }
            else
            {
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
            }


        }

        catch (Exception ex)
        {
            Log.e("EVTALOR_LOG", "EmailImage():" + ex.getMessage());
        }
        return true;
    }
    //endregion


    public boolean saveInCache()
    {
        // Renders the drawing area exactly as saveImage does, with the same three capture modes,
        // and writes it to images/image.png in the cache directory at quality 100. The email and
        // share paths read that file, so it must run before them. Returns false only when writing
        // fails.
        FileOutputStream fileOutputStream;
        setDateHide();
        Bitmap bitmap;
        if (sp.getBoolean("IsTransparentSelect", false))
        {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                bitmap = Bitmap.createBitmap(without_BackgroundLayout.getWidth(), without_BackgroundLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable bgDrawable = without_BackgroundLayout.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(context.getResources().getColor(android.R.color.transparent));
                without_BackgroundLayout.draw(canvas);
            }
            else
            {
                bitmap = Bitmap.createBitmap(without_BackgroundLayout.getWidth(), without_BackgroundLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable bgDrawable = without_BackgroundLayout.getBackground();
                if (bgDrawable != null)
                    bgDrawable.draw(canvas);
                else
                    canvas.drawColor(context.getResources().getColor(android.R.color.transparent));
                without_BackgroundLayout.draw(canvas);
            }
        }
        else if (sp.getBoolean("IsBackgroundImageSelection", false))
        {
            bitmap = Bitmap.createBitmap(main_drawingLayout.getWidth(), main_drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = main_drawingLayout.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.TRANSPARENT);
            main_drawingLayout.draw(canvas);
        }
        else
        {
            bitmap = Bitmap.createBitmap(main_drawingLayout.getWidth(), main_drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (isOrientationBitmap) canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

            else if (!isOrientationBitmap) canvas.drawBitmap(bitmap_landscape, 0, 0, mBitmapPaint);
            Drawable bgDrawable = main_drawingLayout.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.TRANSPARENT);
            main_drawingLayout.draw(canvas);
        }
        try
        {
            File imagePath = new File(context.getCacheDir(), "images");
            imagePath.mkdirs();
            fileOutputStream = new FileOutputStream(imagePath + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Offers the cached image.png to any app through a chooser. The MIME type comes from the
     * FileProvider, which derives it from the file extension.
     */
    public void shareImageOpenWith()
    {
        File imagePath = new File(context.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        Uri contentUri = FileProvider.getUriForFile(context, "com.evtalor.autograph.fileprovider", newFile);
        if (contentUri != null)
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType(context.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    /**
     * Back either asks for confirmation, when something is drawn in the current orientation, or
     * tears down: it detaches both canvases from their bitmaps, removes the views and nulls the
     * static file and path fields so a later launch does not reuse them.
     */
    @Override
    public void onBackPressed()
    {

        // As with the back button, the signature of the current orientation is checked.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? IsAutographTakenLandscape : IsAutographTaken) cdd.show();
        else
        {
            erase = false;
            if (mCanvas != null)
            {
                mCanvas.setBitmap(null);
                mCanvas = null;
            }
            if (landsCapeCanvas != null)
            {
                landsCapeCanvas.setBitmap(null);
                landsCapeCanvas = null;
            }
            llMiddleBar.removeView(mView);
            llMiddleBar.removeView(mViewLandscape);
            recentlySavedImage = null;
            isOrientationBitmap = null;
            fDirectory = null;
            fDirectoryForEmail = null;
            fTempSignature = null;
            fTempSignatureForEmail = null;
            sSaveImagePathTemporary = null;
            sSaveImagePath = null;
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Stops the timestamp timer so it no longer posts updates to destroyed views, and detaches the
     * canvases from their bitmaps.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stoptimertask();
        if (mCanvas != null)
        {
            mCanvas.setBitmap(null);
            mCanvas = null;
        }
        if (landsCapeCanvas != null)
        {
            landsCapeCanvas.setBitmap(null);
            landsCapeCanvas = null;
        }
        llMiddleBar.removeView(mView);
        llMiddleBar.removeView(mViewLandscape);
    }


    //region [Default Background]
    private class LongOperation extends AsyncTask<String, Void, String>
    {

        /**
         * Background task for choosing the default background. It writes the bundled default image
         * to CustomBackground.png in private storage, stores bgCenterPosition as false in the
         * default preferences and deletes backgroundImage.png from the private Autograph folder,
         * so addImageasBackground finds no custom background next time.
         */
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected String doInBackground(String... params)
        {
            // store the default background and drop any custom one

            Bitmap bgImg = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
            FileOutputStream fos = null;
            try
            {
                fos = openFileOutput(fileName, MODE_PRIVATE);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            // If openFileOutput failed, fos is null and compress receives a null stream.
            bgImg.compress(Bitmap.CompressFormat.PNG, 90, fos);
            try
            {
                if (fos != null) fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            Log.d("tag", "ImageSaved");
            bgCenterPosition = false;
            spe.putBoolean("bgCenterPosition", bgCenterPosition);
            spe.apply();
            File autographFolder = new File(Environment.getDataDirectory() + File.separator + "data" + File.separator + getPackageName() + File.separator + "Autograph");
            if (autographFolder.exists())
            {
                File readBgImage = new File(autographFolder, "backgroundImage.png");
                if (readBgImage.exists())
                {

                    readBgImage.delete();
                }
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result)
        {

        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }
    }
//endregion

    //region [Finalizing Image]
    static class FinalizingImage extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Runs the public save off the main thread. It works only through the static fields, so
         * the activity must still have set them. The worker step renders and writes the PNG and
         * requests a media scan; the main-thread step re-adds the drawing view and, on success,
         * makes the private copy and then the library copy.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            Boolean bSuccess = false;
            try
            {
                // Always a numbered save here, never the fixed temp file name.
                IsTempImage = false;
                bSuccess = saveImage(IsTempImage);
                runScannerForViewingLastImageInGallery();
            }
            catch (Exception ex)
            {
                Log.e("Error: ", ex.getMessage());
            }
            // A failed save, or one that threw, is reported by onPostExecute on the main thread.
            return bSuccess;
        }

        @Override
        protected void onPostExecute(Boolean bSuccess)
        {

            // Follows the order of the save: redraw the view, copy the saved file into private
            // storage, then copy it back into the public folder. A failed save copies nothing and
            // shows the error.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Re-adding the view moves it back on top of drawingLayout's children after the
                // capture.
                drawingLayout.removeView(mViewLandscape);
                drawingLayout.addView(mViewLandscape);
            }
            else
            {
                drawingLayout.removeView(mView);
                drawingLayout.addView(mView);
            }
            if (bSuccess)
            {
                GetDirectory();
                SaveImageToLibrary();
            }
            else
            {
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
            }

        }
    }

    //endregion

    //region [MyView Class]
    public class MyView extends View
    {

        /**
         * Finger-drawing surface. A stroke is drawn live from paintPathList over the backing
         * bitmap and is written into that bitmap on finger-up; in eraser mode the path clears
         * pixels in the bitmap directly during drawing.
         */
        private static final float TOUCH_TOLERANCE = 4;
        private boolean mDrawPoint;
        private float mX, mY;

        /**
         * Builds both backing bitmaps from the screen size, one as given and one with the sides
         * swapped, plus a canvas for each, the shared path and the blit paint. Starting in
         * landscape also sets isChange to false so the landscape bitmap is drawn. The portrait
         * branch catches and prints any exception, which leaves the earlier bitmaps in place.
         */
        public MyView(Context c, int w, int h)
        {
            super(c);

            if (w > h)
            {
                isChange = false;
                bitmap_landscape = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
                landsCapeCanvas = new Canvas(bitmap_landscape);
                mCanvas = new Canvas(mBitmap);
                mPath = new Path();
                mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            }
            else
            {
                try
                {
                    mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    mCanvas = new Canvas(mBitmap);
                    bitmap_landscape = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
                    landsCapeCanvas = new Canvas(bitmap_landscape);
                    mPath = new Path();
                    mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Records the view's laid-out size in the activity's ww and hh fields.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            ww = w;
            hh = h;

        }

        /**
         * Draws the backing bitmap chosen by isChange, then either erases or previews. In eraser
         * mode the current path is drawn with a CLEAR transfer mode into the backing bitmap itself
         * and the preview list is emptied. Otherwise the transfer mode is removed and every
         * preview stroke is drawn on the screen canvas only.
         */
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            if (isChange)
            {
                if (mBitmap != null && !mBitmap.isRecycled())
                    canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            }
            else
            {
                canvas.drawBitmap(bitmap_landscape, 0, 0, mBitmapPaint);
            }

            if (erase)
            {
                if (!isChange)
                {
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    landsCapeCanvas.drawPath(mPath, mPaint);
                    clear();
                }
                else
                {

                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));  //no need to add shapes if eraser is clicked .We must ignore that stage
                    mCanvas.drawPath(mPath, mPaint);
                    clear();
                }

            }
            else
            {
                mPaint.setXfermode(null);
                for (PaintPathPair aPaintPathList : paintPathList)
                {
                    aPaintPathList.draw(canvas);
                }
            }

        }

        /**
         * Starts a stroke: resets the shared path at the touch point, marks that something was
         * drawn in the current orientation, and pushes the path with a copy of the current paint
         * onto the preview list. mDrawPoint stays true until a move passes the tolerance.
         */
        private void touch_start(float x, float y)
        {

            mDrawPoint = true;
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                IsAutographTakenLandscape = true;
                paintPathList.add(new PaintPathPair(mPath, clonePaint(mPaint)));
            }
            else
            {
                IsAutographTaken = true;
                paintPathList.add(new PaintPathPair(mPath, clonePaint(mPaint)));
            }
        }

        /**
         * Extends the path with a quadratic curve through the midpoint, which smooths the line.
         * For example, from (100,100) a move to (110,104) passes the tolerance and curves to
         * (105,102); a move to (102,103) is ignored.
         */
        private void touch_move(float x, float y)
        {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
            {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                mDrawPoint = false;
            }
        }

        /**
         * Finishes a stroke. A tap draws one dot at the last point; a drag closes the path with a
         * straight line to the last point and draws it into the bitmap for the current
         * orientation, then resets the path and preview list so the stroke is not drawn twice.
         */
        private void touch_up()
        {

            if (mDrawPoint)
            {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    landsCapeCanvas.drawPoint(mX, mY, mPaint);
                else
                    mCanvas.drawPoint(mX, mY, mPaint);
            }
            else
            {
                mPath.lineTo(mX, mY);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    landsCapeCanvas.drawPath(mPath, mPaint);
                else mCanvas.drawPath(mPath, mPaint);
                // kill this so we don't double draw
                mPath.reset();
                clear();
            }
        }

        /**
         * Every touch first closes the dim overlay and colour picker and shows the ad area. If the
         * background or texture panel is open, the touch only closes it and returns false, so the
         * rest of that gesture is not delivered. Otherwise down, move and up drive the stroke, and
         * returning true keeps the gesture's later events coming.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            hideFadingAffect();
            rlChangeColorLayout.setVisibility(View.GONE);
            showHideAdView(true);

            if (showBackgroundImageSelection)
            {
                showBackgroundImageSelection = false;
                btnBackground.setImageResource(R.drawable.manualbackgrd);
                btnColor.setImageResource(R.drawable.manualbrush);
                btnErasePaint.setImageResource(R.drawable.manualeraser);
                btnTexture.setImageResource(R.drawable.manualtexture);
                rlBackgroundImageSelection.setVisibility(View.GONE);
                rlChangeColorLayout.setVisibility(View.GONE);
                return false;
            }
            else if (showTexture)
            {
                showTexture = false;

                btnBackground.setImageResource(R.drawable.manualbackgrd);
                btnColor.setImageResource(R.drawable.manualbrush);
                btnErasePaint.setImageResource(R.drawable.manualeraser);
                btnTexture.setImageResource(R.drawable.manualtexture);
                rlBackgroundImageSelection.setVisibility(View.GONE);
                rlChangeColorLayout.setVisibility(View.GONE);
                showTextureOnChange = false;
                textureView.CollapseTextureAnimation(0);
                return false;
            }

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction())
            {

                case MotionEvent.ACTION_DOWN:
                    if (TextureOption)
                        TextureOption = false;
                    // With the colour panel open or eraser mode on, touching down collapses the
                    // panels and shows the pen icon and label on the eraser button; eraser mode
                    // itself stays on.
                    if (showColor || erase)
                    {
                        showColor = false;
                        showRubber = false;
                        rubberThicknessView.setReverseAnimation();
                        btnBackground.setImageResource(R.drawable.manualbackgrd);
                        btnErasePaint.setImageResource(R.drawable.pen);
                        tvErasePaint.setText(getResources().getString(R.string.id_pen));
                        btnTexture.setImageResource(R.drawable.manualtexture);
                        rlBackgroundImageSelection.setVisibility(View.GONE);
                        rlTextureView.setVisibility(View.GONE);
                        rlChangeColorLayout.setVisibility(View.GONE);
                        brushThicknessView.setReverseAnimation();
                        btnColor.setImageResource(R.drawable.manualbrush);
                    }
                    else
                    {
                        btnErasePaint.setImageResource(R.drawable.manualeraser);
                        tvErasePaint.setText(getResources().getString(R.string.ERASER));
                    }

                    if (showBackgroundImageSelection)
                    {
                        showBackgroundImageSelection = false;
                        btnBackground.setImageResource(R.drawable.manualbackgrd);
                        rlBackgroundImageSelection.setVisibility(View.INVISIBLE);
                    }
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
            return true;
        }
    }
    //endregion

}
