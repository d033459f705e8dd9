/*
 * Robolectric tests of the three export screens, each reached the way a user gets there: the
 * manual editor gets a drawn stroke, the auto editor typed text, and the scan preview a synthetic
 * photo. Each reaching helper clicks a home choice, pops the started intent and builds the next
 * activity from that intent. Saves are checked against a shadow content resolver whose first image
 * entry is an in-memory stream, and images are checked by scanning for dark pixels. Static flags
 * in AutographBitmap and the shadow toast and dialog records carry across steps, so helpers reset
 * that shadow state before each check.
 */
package com.evtalor.autograph;

import static com.evtalor.autograph.Gestures.canvasView;
import static com.evtalor.autograph.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.evtalor.autograph.Customcamera.CameraActivity;
import com.evtalor.autograph.utills.AutographBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The three export screens, each reached from its editor with a real signature, as the app does
 * from HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ExportTest {
    /**
     * The FileProvider URI of cache/images/image.png; the email and open-with tests expect their
     * intents to carry exactly this URI.
     */
    private static final Uri CACHED_IMAGE =
            Uri.parse("content://com.evtalor.autograph.fileprovider/shared_images/image.png");

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts online, so the companion links open their pages;
        // companionLinksNeedTheNetwork switches to offline partway through.
        setOnline(true);
        // The app's own data folder, as a device has it.
        new File(Environment.getDataDirectory(), "data/" + app.getPackageName()).mkdirs();
        // FileProvider keeps its roots in a static cache, while each test has its own cache dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection has to make it readable before the map can be
        // cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ---- reaching the screens ----------------------------------------------------------------

    private HomeActivity home() {
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // respond to clicks.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so far, such as the work a click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds at most; past that the assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives the background thread time to finish before the looper runs what it
            // posted.
            SystemClock.sleep(10);
            idle();
        }
    }

    /**
     * Pops the activity's next started intent and checks its target class; callers build the next
     * screen from this same intent.
     */
    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Autograph autograph;

    /** Home, manual choice, a stroke on the drawing view, export. */
    private ExportActivity manualExport() {
        HomeActivity home = home();
        home.findViewById(R.id.manualsignature).performClick();
        // The editor is built from the intent home started, so it sees whatever extras home put
        // there.
        autograph = Robolectric.buildActivity(Autograph.class, nextStarted(home, Autograph.class)).setup().get();
        idle();
        View pad = canvasView(autograph);
        // Points are fractions of the pad's size, so the stroke lands inside it whatever the
        // layout; the four points zigzag across the middle.
        float[][] points = {{0.2f, 0.3f}, {0.4f, 0.7f}, {0.6f, 0.3f}, {0.8f, 0.7f}};
        for (int i = 0; i < points.length; i++) {
            // The first point goes down, the last goes up and the rest move, giving one continuous
            // stroke: DOWN at 0, MOVE at 1 and 2, UP at 3.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(pad, action, points[i][0] * pad.getWidth(), points[i][1] * pad.getHeight());
        }
        autograph.findViewById(R.id.button_export_save).performClick();
        // The export click posts its work, so the looper has to run before the export intent can
        // be found.
        idle();
        return Robolectric.buildActivity(ExportActivity.class, nextStarted(autograph, ExportActivity.class))
                .setup().get();
    }

    /**
     * Set by typedExport; emailSendsTheCachedImage checks that AutoSignature.mContext holds this
     * same editor.
     */
    private AutoSignature autoSignature;

    /** Home, auto choice, a typed name, export. */
    private Activity_Export_AutoSignature typedExport() {
        HomeActivity home = home();
        home.findViewById(R.id.autoSignature).performClick();
        autoSignature = Robolectric.buildActivity(AutoSignature.class, nextStarted(home, AutoSignature.class))
                .setup().get();
        idle();
        ((EditText) autoSignature.findViewById(R.id.signaturetype)).setText("Jane Doe");
        // Runs whatever the text change posted before export is pressed.
        idle();
        autoSignature.findViewById(R.id.button_export_save).performClick();
        idle();
        return Robolectric.buildActivity(Activity_Export_AutoSignature.class,
                nextStarted(autoSignature, Activity_Export_AutoSignature.class)).setup().get();
    }

    /**
     * Home, scan choice; the camera's photo (dark strokes on light paper) is what CameraActivity
     * leaves in AutographBitmap.scanBitmap before it starts CapturePreview; then export.
     */
    private ActivityExportScanSignature scanExport() {
        HomeActivity home = home();
        home.findViewById(R.id.scansignature).performClick();
        // Only the camera intent is checked; the scan flow then continues from the bitmap put in
        // AutographBitmap.scanBitmap.
        nextStarted(home, CameraActivity.class);
        // A 600 by 400 light page with two 12-pixel dark strokes meeting at a peak; the ink
        // rgb(20,20,40) passes hasInk's below-80 test on every channel, while the paper
        // rgb(235,230,220) fails it.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(235, 230, 220));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(20, 20, 40));
        ink.setStrokeWidth(12);
        canvas.drawLine(80, 300, 250, 100, ink);
        canvas.drawLine(250, 100, 520, 280, ink);
        AutographBitmap.scanBitmap = photo;
        CapturePreview preview = Robolectric.buildActivity(CapturePreview.class,
                new Intent(app, CapturePreview.class)).setup().get();
        // CapturePreview works on the photo off the main thread behind a progress dialog kept in a
        // static field, so export is pressed only after that dialog closes.
        waitFor(() -> !CapturePreview.progressDialog.isShowing());
        preview.findViewById(R.id.button_export_save).performClick();
        idle();
        return Robolectric.buildActivity(ActivityExportScanSignature.class,
                nextStarted(preview, ActivityExportScanSignature.class)).setup().get();
    }

    // ---- helpers -----------------------------------------------------------------------------

    private void setOnline(boolean online) {
        // Wifi and mobile both get the same state and wifi becomes the active network, so
        // CommonMethods.isNetworkAvailable reports connected exactly when online is true.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    /**
     * Tells which drawable resource an image view shows, used to tell the select icon from the
     * tick.
     */
    private static int resId(ImageView view) {
        Drawable d = view.getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    private static Bitmap decode(File file) throws IOException {
        // Reads the whole file and decodes it; a null bitmap means the bytes are not an image, and
        // the failure message names the file.
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(file + " is no image", bitmap);
        return bitmap;
    }

    /**
     * Samples every second pixel in each direction; ink means alpha above 200 with red, green and
     * blue each below 80, so rgb(20,20,40) at full alpha counts and rgb(235,230,220) does not.
     */
    private static boolean hasInk(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 200 && Color.red(p) < 80 && Color.green(p) < 80 && Color.blue(p) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    private File cachedImage() {
        // The cache file the email and open-with exports write, served through the FileProvider as
        // CACHED_IMAGE.
        return new File(new File(app.getCacheDir(), "images"), "image.png");
    }

    /** The picture library's first entry: what is written to it is served back to readers. */
    private ByteArrayOutputStream library() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Reset first so earlier registrations are dropped; then the images entry with id 1 is
        // tied to png, so a write to it lands in png and later reads of it return those bytes.
        ShadowContentResolver.reset();
        Uri first = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(app.getContentResolver()).registerOutputStream(first, png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(first,
                () -> new ByteArrayInputStream(png.toByteArray()));
        return png;
    }

    private static AlertDialog latestDialog() {
        // Fails unless an alert dialog was shown and is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    // ---- jobs --------------------------------------------------------------------------------

    /**
     * Manual screen: save asks for the storage permission first; once granted, the drawn signature
     * goes as a PNG through MediaStore to DCIM/Autograph, the success toast shows and the library
     * icon becomes the tick.
     */
    @Test
    public void saveToLibraryAfterThePermission() throws IOException {
        ExportActivity export = manualExport();
        ByteArrayOutputStream png = library();
        ImageView library = export.findViewById(R.id.button_export_library);

        library.performClick();
        // The first click only asks for the permission under the save request code; the icon stays
        // the select icon.
        assertEquals(ExportActivity.Permission_Code_SaveImage,
                shadowOf(export).getLastRequestedPermission().requestCode);
        assertEquals(R.drawable.selectexport, resId(library));
        // A request that the system cancels answers with empty arrays: nothing happens.
        export.onRequestPermissionsResult(ExportActivity.Permission_Code_SaveImage, new String[0], new int[0]);
        assertEquals(R.drawable.selectexport, resId(library));

        ShadowToast.reset();
        // The grant is made in the shadow app too, so a later permission check passes as well as
        // the callback.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        export.onRequestPermissionsResult(ExportActivity.Permission_Code_SaveImage,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The save finishes in the background, so the test waits for its toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.SAVE_LIBRARY_SUCCES), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.tick_export, resId(library));
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(app.getContentResolver()).getInsertStatements();
        // Exactly one insert, aimed at DCIM/Autograph as a PNG, the folder
        // CommonMethods.getFileDirect names.
        assertEquals(1, inserts.size());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("DCIM/Autograph", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        byte[] bytes = png.toByteArray();
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull("no PNG written", saved);
        assertTrue("the stroke is not in the saved image", hasInk(saved));
        // The editor's temporary signature file also has to hold the stroke.
        assertTrue(hasInk(decode(Autograph.fTempSignature)));
    }

    /** Scan screen: the saved scan goes to the library and its export copy holds the same image. */
    @Test
    public void scanSaveToLibraryKeepsTheExportCopy() throws IOException {
        ActivityExportScanSignature export = scanExport();
        ByteArrayOutputStream png = library();
        ShadowToast.reset();

        // Unlike the manual screen, the click alone is expected to carry the save through to its
        // toast.
        export.findViewById(R.id.button_export_library).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.SAVE_LIBRARY_SUCCES), ShadowToast.getTextOfLatestToast());
        assertTrue(png.size() > 0);
        // The preview's temporary signature file still holds the scan after the save.
        assertTrue(hasInk(decode(CapturePreview.fTempSignature)));
    }

    /** A save whose library entry can't be opened shows the error on each screen. */
    @Test
    public void aFailedSaveShowsTheError() {
        // No library() call here, so no stream is registered for the new entry and opening it
        // fails; each screen must then show the error toast. The manual screen gets the permission
        // first so its click saves at once.
        Runnable[] saves = {
            () -> {
                ExportActivity manual = manualExport();
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                manual.findViewById(R.id.button_export_library).performClick();
            },
            () -> typedExport().findViewById(R.id.button_export_library).performClick(),
            () -> scanExport().findViewById(R.id.button_export_library).performClick()};
        for (Runnable save : saves) {
            // Clears registrations a previous run left, so every save meets the same failure.
            ShadowContentResolver.reset();
            ShadowToast.reset();
            save.run();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.ERROR), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Typed screen: email works through the live editor: its cache image is written and a send
     * intent to the mail app carries the FileProvider URI.
     */
    @Test
    public void emailSendsTheCachedImage() throws IOException {
        Activity_Export_AutoSignature export = typedExport();
        // The export screen works through the editor's static context, so that must be the editor
        // built in typedExport.
        assertSame(autoSignature, AutoSignature.mContext);

        export.findViewById(R.id.button_export_email).performClick();

        // The click writes the cache image at once, before any intent is checked.
        assertTrue(hasInk(decode(cachedImage())));
        Intent mail = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The send intent is pinned to the mail app's package rather than left to a chooser.
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals(CACHED_IMAGE, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // isEmail records that an email export happened; the home and back tests rely on this
        // flag.
        assertTrue(AutographBitmap.isEmail);
    }

    /** Scan screen: open with offers a chooser of the cached scan, through CapturePreview's statics. */
    @Test
    public void openWithShowsAChooser() throws IOException {
        ActivityExportScanSignature export = scanExport();

        export.findViewById(R.id.button_export_openwith).performClick();

        // Open with writes the same cache file as email.
        assertTrue(hasInk(decode(cachedImage())));
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent rides inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(CACHED_IMAGE, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Lite: transparent only offers the upgrade; the icons, flag and preference stay as they were. */
    @Test
    public void transparentOffersTheUpgradeInLite() {
        Activity_Export_AutoSignature export = typedExport();
        ImageView transparent = export.findViewById(R.id.button_export_Transparent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A copy of all preferences, compared after the click to prove nothing was written.
        Map<String, ?> before = new HashMap<>(prefs.getAll());

        transparent.performClick();

        // The test build reads as Lite, so the click only brings up the upgrade dialog.
        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.dialog_upgrade_title), shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.ic_transpaent_off, resId(transparent));
        assertEquals(R.drawable.selectexport, resId((ImageView) export.findViewById(R.id.button_export_library)));
        assertFalse(AutographBitmap.isTransparent);
        assertEquals(before, prefs.getAll());
    }

    /**
     * Home before any export asks first (cancel stays, OK goes home); after an export it goes
     * straight home, clearing the top.
     */
    @Test
    public void homeAsksUntilSomethingIsExported() {
        ActivityExportScanSignature export = scanExport();
        View home = export.findViewById(R.id.button_export_home);

        home.performClick();
        AlertDialog ask = latestDialog();
        assertEquals(app.getString(R.string.dialog_home_message), shadowOf(ask).getMessage().toString());
        // Cancel closes the dialog and starts nothing.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(export).getNextStartedActivity());

        home.performClick();
        // OK starts home with CLEAR_TOP set, so the screens above home are dropped.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent toHome = nextStarted(export, HomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // An email counts as an export; its intent is popped so the next lookup finds home's
        // intent.
        export.findViewById(R.id.button_export_email).performClick();
        shadowOf(export).getNextStartedActivity();
        // Home now must not show a dialog, so the count of shown dialogs has to stay the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        home.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        toHome = nextStarted(export, HomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Going home also resets the email flag.
        assertFalse(AutographBitmap.isEmail);
    }

    /** Back closes the export screen and resets the export flags that outlive it. */
    @Test
    public void backResetsTheExportFlags() {
        ExportActivity export = manualExport();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        export.findViewById(R.id.button_export_email).performClick();
        assertTrue(AutographBitmap.isEmail);
        // Set by hand so the test can show back clears it too.
        AutographBitmap.isAddLoad = true;

        export.findViewById(R.id.button_back).performClick();

        assertTrue(export.isFinishing());
        assertFalse(AutographBitmap.isEmail);
        assertFalse(AutographBitmap.isAddLoad);
        assertFalse(AutographBitmap.isTransparent);
        // The default true makes the check meaningful: false means the key was written as false,
        // not merely absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IsTransparentSelect", true));
    }

    /** The four companion links open their store pages when online, and show a toast when offline. */
    @Test
    public void companionLinksNeedTheNetwork() {
        Activity_Export_AutoSignature export = typedExport();
        // The first two links are the watermark apps and the other two are other apps; the loop
        // index decides which URL form is expected.
        int[] links = {R.id.rlezyimages, R.id.rlezyvideos, R.id.rlAutoGraphonDocu, R.id.rlPhotoValut};
        for (int i = 0; i < links.length; i++) {
            export.findViewById(links[i]).performClick();
            Intent page = shadowOf(export).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            String url = page.getDataString();
            // The two watermark apps open the store app's page of their Lite versions.
            assertTrue(url, i < 2 ? url.startsWith("market://details?id=") && url.endsWith(".lite")
                    : url.startsWith("https://play.google.com/store/apps/details?id="));
        }

        // Offline, each link must start nothing and only show the network error toast.
        setOnline(false);
        for (int link : links) {
            ShadowToast.reset();
            export.findViewById(link).performClick();
            assertNull(shadowOf(export).getNextStartedActivity());
            assertEquals(app.getString(R.string.NETWORK_ERROR), ShadowToast.getTextOfLatestToast());
        }
    }
}
