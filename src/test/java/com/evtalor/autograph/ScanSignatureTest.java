/*
 * Runs the scan path end to end under Robolectric. The home screen's scan button starts
 * CameraActivity, and the test then acts as the camera app: it writes a photo into the file named
 * by the capture intent's output URI and answers RESULT_OK. CapturePreview is then built from the
 * intent the camera started. Results are read from static fields shared across the app:
 * AutographBitmap.scanBitmap, CapturePreview.imgToBlackWhite, imgToGreyScale and mSourceUri. Tests
 * set some of these to null to stand for a process with no scan. The helpers must run in order:
 * openCamera, then takePhoto, then building the preview and waiting for its image.
 */
package com.evtalor.autograph;

import static com.evtalor.autograph.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.evtalor.autograph.Customcamera.CameraActivity;
import com.evtalor.autograph.utills.AutographBitmap;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The scan signature: HomeActivity's scan choice, the camera (its result handed back as the camera
 * app would), and CapturePreview's black-and-white preview, crop, rotate, export, back and rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSignatureTest {
    /**
     * Opaque light colour for the paper; after scanning it reads as transparent, as the check at
     * (10, 10) shows.
     */
    private static final int PAPER = 0xFFE8E4DA;
    /**
     * Opaque dark colour for the strokes; after scanning it reads as black.
     */
    private static final int INK = 0xFF202020;

    /** Light paper, 300 x 400, with a dark stroke on its left part and one on its right part. */
    private static Bitmap signaturePhoto() {
        // The 300 x 400 size is what the pixel loops and the rotation and crop sizes in the tests
        // assume.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(PAPER);
        Paint ink = new Paint();
        ink.setColor(INK);
        ink.setStrokeWidth(5);
        // Runs from (30, 150) to (90, 250), so its midpoint is (60, 200), which the tests expect
        // black; its length is sqrt(60² + 100²), about 117.
        canvas.drawLine(30, 150, 90, 250, ink);
        // Midpoint (240, 200), the pixel that must survive a crop that cuts off the left half.
        canvas.drawLine(210, 150, 270, 250, ink);
        return photo;
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, which outlives the test whose
     * data directory they name; Android starts every process with it empty.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is static, so it is read with a null receiver; clearing it makes the provider
        // build its roots again from this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Polls with a 60 second deadline and fails with "timed out" past it. Each pass runs the main
     * looper's queued work so that results posted from background work arrive; the short sleep
     * gives that work time to run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The next started activity that matches, past the others (the record of started activities
     * is the application's: it holds the permission requests and the camera app's start too).
     */
    private static Intent nextStarted(Activity activity, Predicate<Intent> wanted) {
        // Each call consumes the entries it skips, so an unmatched intent is lost to later calls
        // and a second search for the same screen returns null.
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (wanted.test(started)) {
                return started;
            }
        }
        // Null when the queue runs out without a match, which the tests use to assert that nothing
        // was started.
        return null;
    }

    private static Intent captureRequest(Activity camera) {
        // The camera app's request is the implicit ACTION_IMAGE_CAPTURE intent; null if none was
        // started.
        return nextStarted(camera, intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
    }

    private static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        // Intents with no component, such as the capture request, never match here.
        return nextStarted(activity, intent -> intent.getComponent() != null
                && screen.getName().equals(intent.getComponent().getClassName()));
    }

    /** From the home screen's scan choice to the camera screen, the camera permission held. */
    private static CameraActivity openCamera() {
        // setup() takes the activity through create, start and resume, as a launch would.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.scansignature).performClick();
        Intent toCamera = nextStarted(home, CameraActivity.class);
        // Granted after the home screen starts the camera but before CameraActivity is built. It
        // then finds the permission held and starts the capture at once, without the request path
        // that cameraAsksForItsPermission… exercises.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
    }

    /** The camera app: writes the photo where the capture intent asks and answers OK. */
    private static void takePhoto(CameraActivity camera, Bitmap photo, Bitmap.CompressFormat format) throws Exception {
        // Consumes the capture request from the started-activity queue, so it must be called only
        // once per camera screen.
        Intent capture = captureRequest(camera);
        // A content URI from the app's FileProvider, as the permission test asserts; only its last
        // segment, the file name, is used below.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider path camera_photos is cache/camera.
        File file = new File(new File(camera.getCacheDir(), "camera"), output.getLastPathSegment());
        // The file is written before the result is delivered, because the camera screen reads it
        // when the result arrives.
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 matters only for JPEG; PNG is lossless, so tests that need exact colours
            // pass PNG.
            photo.compress(format, 95, out);
        }
        // No data intent is sent, as with a camera app that was given EXTRA_OUTPUT; the screen
        // must find the photo through the URI it chose.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Scans the photo from the home screen and waits for the preview to show the result. */
    private static ActivityController<CapturePreview> scan(Bitmap photo, Bitmap.CompressFormat format) throws Exception {
        CameraActivity camera = openCamera();
        takePhoto(camera, photo, format);
        // The camera screen starts the preview itself on RESULT_OK; the test builds it from that
        // intent so that the preview sees the same extras.
        Intent toPreview = nextStarted(camera, CapturePreview.class);
        ActivityController<CapturePreview> controller = Robolectric.buildActivity(CapturePreview.class, toPreview).setup();
        CropImageView imageView = controller.get().findViewById(R.id.image_preview);
        // The crop view shows the processed image only after asynchronous work, so a caller can
        // read the static results only once this returns.
        waitFor(() -> imageView.getDrawable() != null);
        return controller;
    }

    private static Bitmap shown(CapturePreview preview) {
        // Assumes the crop view holds a BitmapDrawable; the tests compare the returned object with
        // the static results.
        return ((BitmapDrawable) ((CropImageView) preview.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
    }

    /** Drags on the crop view from one image point to another (image pixels). */
    private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        float[] points = {fromX, fromY, toX, toY};
        // Turns image pixels into view coordinates through the crop view's current image matrix,
        // so the drag lands on the same image point whatever the view's scale.
        view.getImageMatrix().mapPoints(points);
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        // Five MOVE events, each a fifth of the way. For example, from image x 0 to 150 this is 30
        // image pixels per step before mapping.
        for (int step = 1; step <= 5; step++) {
            touch(view, MotionEvent.ACTION_MOVE, points[0] + (points[2] - points[0]) * step / 5,
                    points[1] + (points[3] - points[1]) * step / 5);
        }
        touch(view, MotionEvent.ACTION_UP, points[2], points[3]);
    }

    private static Bitmap decode(Uri uri) throws Exception {
        // Reads uri.getPath() as a local file, which fits the file URI that CapturePreview keeps
        // in mSourceUri; decodeStream returns null if the bytes are not an image.
        try (InputStream in = new FileInputStream(uri.getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void scanShowsTheStrokesBlackOnTransparent() throws Exception {
        Bitmap photo = signaturePhoto();
        // JPEG here, so the strokes arrive with compression noise that the binarisation has to
        // absorb.
        CapturePreview preview = scan(photo, Bitmap.CompressFormat.JPEG).get();

        // Width 300 shows that a photo this small keeps its size; aBigPhotoIsScaledToTheScreen
        // covers scaling.
        assertEquals(300, AutographBitmap.scanBitmap.getWidth());
        Bitmap result = CapturePreview.imgToBlackWhite;
        // assertSame: the crop view shows the very bitmap held in imgToBlackWhite, not a copy.
        assertSame(result, shown(preview));
        // GrayScaleToBinary leaves only black and white; ConvertToThreshold makes white transparent.
        int black = 0;
        // Every one of the 120000 pixels is checked in both the grey and the final image.
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                int grey = CapturePreview.imgToGreyScale.getPixel(x, y);
                assertTrue(grey == Color.BLACK || grey == Color.WHITE);
                int pixel = result.getPixel(x, y);
                assertTrue(pixel == Color.BLACK || pixel == Color.TRANSPARENT);
                if (pixel == Color.BLACK) {
                    black++;
                }
            }
        }
        // Both stroke midpoints are black, the gap between them and a corner are transparent.
        assertEquals(Color.BLACK, result.getPixel(60, 200));
        assertEquals(Color.BLACK, result.getPixel(240, 200));
        assertEquals(Color.TRANSPARENT, result.getPixel(150, 200));
        assertEquals(Color.TRANSPARENT, result.getPixel(10, 10));
        // Two strokes of about 5 x 117 pixels each.
        assertTrue("black pixels " + black, black > 900 && black < 2000);
        // The preview is kept as a file, for crop and rotate to start from.
        assertTrue(decode(CapturePreview.mSourceUri).sameAs(result));
    }

    @Test
    public void scanWithoutTenThousandMoreTransparentPixelsFallsBackToContrast() throws Exception {
        // Blank paper of 100 x 100: 10000 transparent pixels, none black: the mask is kept.
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A uniform paper colour saved as PNG, so every pixel turns transparent and none black.
        blank.eraseColor(PAPER);
        // Each scan overwrites the static results, so each step reads imgToBlackWhite again right
        // after its own scan.
        scan(blank, Bitmap.CompressFormat.PNG);
        Bitmap result = CapturePreview.imgToBlackWhite;
        assertEquals(Color.TRANSPARENT, result.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, result.getPixel(99, 99));

        // One row less: 9900 more transparent pixels, not enough: the contrast of the scan instead.
        Bitmap shorter = Bitmap.createBitmap(100, 99, Bitmap.Config.ARGB_8888);
        shorter.eraseColor(PAPER);
        scan(shorter, Bitmap.CompressFormat.PNG);
        result = CapturePreview.imgToBlackWhite;
        // The fallback result equals createContrast(scanBitmap, 100.0) pixel for pixel, so paper
        // comes out white rather than transparent.
        assertTrue(result.sameAs(CapturePreview.createContrast(AutographBitmap.scanBitmap, 100.0)));
        assertEquals(Color.WHITE, result.getPixel(50, 50));

        // Dense strokes (two ink columns in three): more black than transparent, the contrast too.
        Bitmap dense = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Columns with x % 3 == 2 are paper and the others are ink. That gives 66 paper
                // columns of 200, so 13200 paper pixels against 26800 ink pixels.
                dense.setPixel(x, y, x % 3 == 2 ? PAPER : INK);
            }
        }
        scan(dense, Bitmap.CompressFormat.PNG);
        result = CapturePreview.imgToBlackWhite;
        assertTrue(result.sameAs(CapturePreview.createContrast(AutographBitmap.scanBitmap, 100.0)));
        // 101 % 3 == 2, a paper column, so white; 99 % 3 == 0, an ink column, so black.
        assertEquals(Color.WHITE, result.getPixel(101, 100));
        assertEquals(Color.BLACK, result.getPixel(99, 100));
    }

    @Test
    public void cropKeepsThePartInsideTheDraggedFrame() throws Exception {
        CapturePreview preview = scan(signaturePhoto(), Bitmap.CompressFormat.PNG).get();
        CropImageView imageView = preview.findViewById(R.id.image_preview);
        Bitmap before = CapturePreview.imgToBlackWhite;

        // Entering crop mode swaps the export button for the done button.
        preview.findViewById(R.id.cropImage).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.button_crop_done).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.button_export_save).getVisibility());
        // The left edge past the left stroke, the top edge down by 100.
        drag(imageView, 0, 200, 150, 200);
        drag(imageView, 225, 0, 225, 100);

        // Without the storage permission, done asks for it first and crops once it is granted.
        preview.findViewById(R.id.button_crop_done).performClick();
        // The test answers the storage request itself below, as the system would after the user's
        // choice.
        ShadowActivity.PermissionsRequest request = shadowOf(preview).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The buttons switch back as soon as done is tapped, before the permission answer.
        assertEquals(View.GONE, preview.findViewById(R.id.button_crop_done).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.button_export_save).getVisibility());
        shadowOf(preview.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for both a new bitmap and the crop view showing it, since cropping finishes
        // asynchronously.
        waitFor(() -> CapturePreview.imgToBlackWhite != before && shown(preview) == CapturePreview.imgToBlackWhite);

        Bitmap cropped = CapturePreview.imgToBlackWhite;
        // A tolerance of 1 allows for rounding when the frame is mapped from view to image pixels.
        assertEquals(150, cropped.getWidth(), 1);
        assertEquals(300, cropped.getHeight(), 1);
        // The crop must equal the region of the earlier image starting at (300 - width, 400 -
        // height), that is (150, 100), with no scaling.
        assertTrue(cropped.sameAs(Bitmap.createBitmap(before, 300 - cropped.getWidth(), 400 - cropped.getHeight(),
                cropped.getWidth(), cropped.getHeight())));
        // Only the right stroke is left.
        assertEquals(Color.BLACK, cropped.getPixel(240 - 150, 200 - 100));
        // The next crop or rotation starts from the cropped image.
        assertTrue(decode(CapturePreview.mSourceUri).sameAs(cropped));
    }

    @Test
    public void cropTappedTwiceCancels() throws Exception {
        CapturePreview preview = scan(signaturePhoto(), Bitmap.CompressFormat.PNG).get();
        CropImageView imageView = preview.findViewById(R.id.image_preview);
        // Granted up front, so done crops at once without the permission round trip.
        shadowOf(preview.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap before = CapturePreview.imgToBlackWhite;

        preview.findViewById(R.id.cropImage).performClick();
        drag(imageView, 0, 200, 150, 200);
        // A second tap on crop leaves crop mode and leaves the image untouched.
        preview.findViewById(R.id.cropImage).performClick();
        assertEquals(View.GONE, preview.findViewById(R.id.button_crop_done).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.button_export_save).getVisibility());
        assertTrue(shown(preview).sameAs(before));

        // The dragged frame is gone: cropping again at once keeps the whole image.
        preview.findViewById(R.id.cropImage).performClick();
        preview.findViewById(R.id.button_crop_done).performClick();
        // Saved to detect the new bitmap, since a crop of the whole frame still yields a new
        // object equal to the old one.
        Bitmap reloaded = CapturePreview.imgToBlackWhite;
        waitFor(() -> CapturePreview.imgToBlackWhite != reloaded && shown(preview) == CapturePreview.imgToBlackWhite);
        assertTrue(CapturePreview.imgToBlackWhite.sameAs(before));
    }

    @Test
    public void rotateTurnsTheImageNinetyDegrees() throws Exception {
        CapturePreview preview = scan(signaturePhoto(), Bitmap.CompressFormat.PNG).get();
        Bitmap before = CapturePreview.imgToBlackWhite;

        // Rotation is synchronous, unlike crop: the result can be read right after the click.
        preview.findViewById(R.id.rotateImage).performClick();
        Bitmap rotated = CapturePreview.imgToBlackWhite;
        assertEquals(400, rotated.getWidth());
        assertEquals(300, rotated.getHeight());
        Matrix quarterTurn = new Matrix();
        quarterTurn.postRotate(90);
        // postRotate(90) turns clockwise, so the 300 x 400 image becomes 400 x 300; passing the
        // filter flag matches how the reference is built.
        assertTrue(rotated.sameAs(Bitmap.createBitmap(before, 0, 0, 300, 400, quarterTurn, true)));
        assertSame(rotated, shown(preview));
        // Clockwise: the left stroke, near x = 60, ends up near the top.
        assertEquals(Color.BLACK, rotated.getPixel(400 - 1 - 200, 60));
        assertTrue(decode(CapturePreview.mSourceUri).sameAs(rotated));
    }

    @Test
    public void exportOpensTheExportScreenOrSaysThereIsNoScan() throws Exception {
        CapturePreview preview = scan(signaturePhoto(), Bitmap.CompressFormat.PNG).get();
        preview.findViewById(R.id.button_export_save).performClick();
        // Runs the work the click posted before the started activities are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toExport = nextStarted(preview, ActivityExportScanSignature.class);
        assertNotNull(toExport);
        ActivityExportScanSignature export = Robolectric.buildActivity(ActivityExportScanSignature.class, toExport).setup().get();
        assertFalse(export.isFinishing());

        // No scan, as when Android brings the preview back in a new process: the message, and no
        // export screen. (Its background processing fails on the missing scan.)
        AutographBitmap.scanBitmap = null;
        // Built without an intent, with scanBitmap already null, as when the screen returns in a
        // fresh process.
        CapturePreview empty = Robolectric.buildActivity(CapturePreview.class).setup().get();
        empty.findViewById(R.id.button_export_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(empty.getString(R.string.dialog_nothing_to_export),
                shadowOf(dialog).getMessage().toString());
        // Null: the export screen was never started for the empty preview.
        assertNull(nextStarted(empty, ActivityExportScanSignature.class));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        CapturePreview preview = scan(signaturePhoto(), Bitmap.CompressFormat.PNG).get();
        preview.findViewById(R.id.button_back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preview.getString(R.string.dialog_back_message), shadowOf(dialog).getMessage().toString());
        // Negative dismisses the dialog and the screen stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(preview.isFinishing());

        // The system back key shows the same confirmation as the on-screen back button.
        preview.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
    }

    private static float weight(CapturePreview preview, int id) {
        // The cast assumes each of these views sits in a LinearLayout; weight is the share of the
        // parent's space.
        return ((LinearLayout.LayoutParams) preview.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void landscapeAndBack() throws Exception {
        ActivityController<CapturePreview> controller = scan(signaturePhoto(), Bitmap.CompressFormat.PNG);
        CapturePreview preview = controller.get();
        Bitmap image = CapturePreview.imgToBlackWhite;
        // Crop mode is opened first so that the rotation can be seen to cancel it.
        preview.findViewById(R.id.cropImage).performClick();

        RuntimeEnvironment.setQualifiers("+land");
        // The same preview object is used afterwards, so the screen re-lays itself out in place
        // rather than being recreated.
        controller.configurationChange(new Configuration(preview.getResources().getConfiguration()));
        // In landscape the image-side view gets no weight and the top bar and main layout get 1.5
        // and 7.
        assertEquals(0f, weight(preview, R.id.rlView), 0f);
        assertEquals(1.5f, weight(preview, R.id.rlTopBar), 0f);
        assertEquals(7f, weight(preview, R.id.scanMainLayout), 0f);
        assertEquals(Color.WHITE, ((ColorDrawable) preview.findViewById(R.id.parentLayout).getBackground()).getColor());
        // An open crop is cancelled; the image stays.
        assertEquals(View.GONE, preview.findViewById(R.id.button_crop_done).getVisibility());
        assertTrue(shown(preview).sameAs(image));
        LinearLayout cropRotate = preview.findViewById(R.id.rlCropRotateView);
        // In landscape, rotate comes before crop in this row.
        assertEquals(R.id.rlRotateView, cropRotate.getChildAt(0).getId());
        assertEquals(R.id.rlCropView, cropRotate.getChildAt(1).getId());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(preview.getResources().getConfiguration()));
        // Portrait restores weights 1.5, 0.9 and 6 and the themed background colour.
        assertEquals(1.5f, weight(preview, R.id.rlView), 0f);
        assertEquals(0.9f, weight(preview, R.id.rlTopBar), 0f);
        assertEquals(6f, weight(preview, R.id.scanMainLayout), 0f);
        assertEquals(preview.getColor(R.color.bgColorSame),
                ((ColorDrawable) preview.findViewById(R.id.parentLayout).getBackground()).getColor());
        // Back in portrait the row still holds just its two children, so the landscape reorder did
        // not add views.
        assertEquals(2, cropRotate.getChildCount());
        assertTrue(shown(preview).sameAs(image));
    }

    @Test
    public void cameraAsksForItsPermissionAndEndsWhenRefusedOrCancelled() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.scansignature).performClick();
        Intent toCamera = nextStarted(home, CameraActivity.class);

        // Built without the camera permission, so this screen requests it in its setup.
        CameraActivity refused = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal starts no capture, ends the screen and shows a toast.
        assertNull(captureRequest(refused));
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.scan_camera_permission_needed), ShadowToast.getTextOfLatestToast());

        // A second camera screen from the same intent, to test the granted path separately.
        CameraActivity granted = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        request = shadowOf(granted).getLastRequestedPermission();
        // The application must hold the permission before the result is delivered, since the
        // screen may check it again.
        shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = captureRequest(granted);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.evtalor.autograph.fileprovider", output.getAuthority());
        // The camera app may only write the photo if the intent grants it write access to the URI.
        assertNotEquals(0, capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Set to null so that the final check proves a cancelled capture stores no scan.
        AutographBitmap.scanBitmap = null;
        shadowOf(granted).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(granted.isFinishing());
        assertNull(nextStarted(granted, CapturePreview.class));
        assertNull(AutographBitmap.scanBitmap);
    }

    @Test
    public void aBigPhotoIsScaledToTheScreen() throws Exception {
        CameraActivity camera = openCamera();
        // A 4:3 photo larger than the screen in both directions.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PAPER);
        takePhoto(camera, photo, Bitmap.CompressFormat.JPEG);
        assertNotNull(nextStarted(camera, CapturePreview.class));
        // The camera screen ends once it has handed the scan to the preview.
        assertTrue(camera.isFinishing());

        int screen = Math.max(camera.getResources().getDisplayMetrics().widthPixels,
                camera.getResources().getDisplayMetrics().heightPixels);
        Bitmap scan = AutographBitmap.scanBitmap;
        assertNotNull(scan);
        assertEquals(screen, scan.getWidth(), 1);
        // The aspect ratio is kept, so the height is three quarters of the width; for example, a
        // screen side of 800 gives 800 x 600, within a pixel.
        assertEquals(screen * 3 / 4, scan.getHeight(), 1);
    }
}
