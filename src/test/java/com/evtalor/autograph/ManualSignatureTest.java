/*
 * Drives the manual signature screen under Robolectric at a fixed screen size and density. open()
 * reaches Autograph through the home screen's manual choice. The tests then click views and feed
 * strokes, with a frame drawn after each touch. They read the results from Autograph's static
 * bitmaps, the rendered canvas view, the settings preferences, the latest dialog and the started
 * intents. Work posted to the main looper is run with idle(), and results from background tasks
 * are polled with short sleeps. FakeMediaStore serves the image content URIs used by the gallery
 * and camera backgrounds.
 */
package com.evtalor.autograph;

import static com.evtalor.autograph.Gestures.canvasView;
import static com.evtalor.autograph.Gestures.frames;
import static com.evtalor.autograph.Gestures.stroke;
import static com.evtalor.autograph.Gestures.tap;
import static com.evtalor.autograph.Gestures.tapBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The manual signature screen, each job started from the home screen's manual choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ManualSignatureTest {

    // ---- jobs ----

    @Test
    public void strokeAndDotInPortrait() {
        Autograph a = open().get();
        // stroke moves in max(300, 0) / 20 = 15 steps of 20 px along y 200, so the point at x 200
        // lies on the drawn line.
        stroke(a, 60, 200, 360, 200);
        tap(a, 200, 400);

        assertOpaque(Autograph.mBitmap, 200, 200, Color.BLACK);
        assertOpaque(Autograph.mBitmap, 200, 400, Color.BLACK);
        // Midway between the line and the dot, the bitmap stays fully transparent, so neither mark
        // spreads 100 px and the bitmap carries no background fill.
        assertEquals(0, Color.alpha(Autograph.mBitmap.getPixel(200, 300)));
        // shown renders the canvas view itself, which checks that the view draws the bitmap, not
        // only that the bitmap holds the stroke.
        assertOpaque(shown(a), 200, 200, Color.BLACK);
    }

    @Test
    public void strokeAndDotInLandscapeGoToTheLandscapeBitmap() {
        ActivityController<Autograph> c = open();
        Autograph a = c.get();
        // This portrait stroke at y 500 must still be in mBitmap after the rotation, as checked
        // further down.
        stroke(a, 60, 500, 360, 500);
        rotate(c, "+land");

        assertEquals(View.VISIBLE, a.findViewById(R.id.date_time_manuallandscape).getVisibility());
        // A portrait signature does not count in landscape: export only gives the message.
        a.findViewById(R.id.button_export_save).performClick();
        assertDialog(a, R.string.dialog_nothing_to_export);
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        stroke(a, 60, 200, 360, 200);
        tap(a, 200, 300);
        assertOpaque(Autograph.bitmap_landscape, 200, 200, Color.BLACK);
        assertOpaque(Autograph.bitmap_landscape, 200, 300, Color.BLACK);
        // The landscape stroke at y 200 must not reach mBitmap, while the portrait stroke at y 500
        // stays there, so each orientation draws into its own bitmap.
        assertEquals(0, Color.alpha(Autograph.mBitmap.getPixel(200, 200)));
        assertOpaque(Autograph.mBitmap, 200, 500, Color.BLACK);
        assertOpaque(shown(a), 200, 200, Color.BLACK);

        a.findViewById(R.id.button_export_save).performClick();
        assertEquals(ExportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void penColourComesFromTheBottomBar() {
        Autograph a = open().get();
        a.findViewById(R.id.rlChangeColorEmptyView).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlChangeColorLayout).getVisibility());

        // A hue on the top bar re-bases the bottom bar, which reports the pen colour.
        pick(a, R.id.topBar, 1f / 3);
        int fromTop = settings(a).getInt("colorbottom", 0);
        assertEquals(Color.GREEN, fromTop);
        stroke(a, 60, 200, 360, 200);
        assertOpaque(Autograph.mBitmap, 200, 200, Color.GREEN);

        a.findViewById(R.id.rlChangeColorEmptyView).performClick();
        // A quarter along the bottom bar only has to give a shade other than the base green; that
        // shade must then be used by both the pen and the date text.
        pick(a, R.id.bottomBar, 0.25f);
        int darker = settings(a).getInt("colorbottom", 0);
        assertNotEquals(Color.GREEN, darker);
        stroke(a, 60, 300, 360, 300);
        assertOpaque(Autograph.mBitmap, 200, 300, darker);
        assertEquals(darker, ((TextView) a.findViewById(R.id.date)).getCurrentTextColor());
    }

    @Test
    public void penWidthFromThePanel() {
        Autograph a = open().get();
        stroke(a, 60, 200, 360, 200);
        // With the default pen, 10 px below the stroke centre is still empty.
        assertEquals(0, Color.alpha(Autograph.mBitmap.getPixel(200, 210)));

        a.findViewById(R.id.rlChangeColorEmptyView).performClick();
        ViewGroup panel = a.findViewById(R.id.brushthicknessview);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // findViewWithTag compares tags with equals, so this matches a view tagged with the
        // Integer 24, not the string "24".
        panel.findViewWithTag(24).performClick();
        assertEquals(24, settings(a).getInt(Autograph.sPenThickness, 0));

        stroke(a, 60, 400, 360, 400);
        // A width of 24 gives a half-width of 12, so 10 px from the centre is inked and 15 px is
        // empty.
        assertOpaque(Autograph.mBitmap, 200, 410, Color.BLACK);
        assertEquals(0, Color.alpha(Autograph.mBitmap.getPixel(200, 415)));
    }

    @Test
    public void eraserClearsPixelsAtItsWidth() {
        Autograph a = open().get();
        stroke(a, 60, 300, 500, 300);

        a.findViewById(R.id.rlErasePaintEmptyView).performClick();
        ViewGroup panel = a.findViewById(R.id.rubberthicknessview);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewWithTag(40).performClick();
        assertEquals(40, settings(a).getInt(Autograph.sRubberWidth, 0));

        stroke(a, 200, 150, 200, 450);
        // Half of the eraser width of 40 is 20: x 200 and x 215 are cleared to 0 (transparent), x
        // 230 is 30 px away and stays black, and x 100 is never touched.
        assertEquals(0, Autograph.mBitmap.getPixel(200, 300));
        assertEquals(0, Autograph.mBitmap.getPixel(215, 300));
        assertOpaque(Autograph.mBitmap, 230, 300, Color.BLACK);
        assertOpaque(Autograph.mBitmap, 100, 300, Color.BLACK);
    }

    @Test
    public void texturesOneToSixPaintTheStrokeAndComeBackAtTheNextStart() {
        ActivityController<Autograph> c = open();
        Autograph a = c.get();
        // Buttons and drawables are paired by index, button1 with texturepink and so on.
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
        int[] art = {R.drawable.texturepink, R.drawable.textureshadedpink, R.drawable.texturedotedpink,
                R.drawable.texturegreen, R.drawable.textureyellow, R.drawable.textureshadedyellow};
        for (int i = 0; i < buttons.length; i++) {
            openTexturePanel(a);
            a.findViewById(buttons[i]).performClick();
            // Twenty-five frames of 20 ms let 500 ms of main-looper time pass before the panel is
            // expected to be GONE.
            frames(a, 25);
            assertEquals(View.GONE, a.findViewById(R.id.textureView).getVisibility());
            // Each texture gets its own row, at y 100, 160 and so on up to 400, so earlier strokes
            // cannot affect the pixel checked.
            stroke(a, 60, 100 + 60 * i, 360, 100 + 60 * i);
            // colourOf takes the centre pixel of the texture drawable, so the check relies on the
            // stroke showing that colour at (200, y).
            assertOpaque(Autograph.mBitmap, 200, 100 + 60 * i, colourOf(a, art[i]));
        }
        assertTrue(settings(a).getBoolean("IsShadderSet", false));

        // After the first activity is torn down, a new start must paint with the last texture
        // chosen, the sixth.
        c.pause().stop().destroy();
        Autograph next = open().get();
        stroke(next, 60, 200, 360, 200);
        assertOpaque(Autograph.mBitmap, 200, 200, colourOf(next, R.drawable.textureshadedyellow));

        // A colour picked afterwards replaces the texture.
        next.findViewById(R.id.rlChangeColorEmptyView).performClick();
        pick(next, R.id.bottomBar, 0.1f);
        stroke(next, 60, 300, 360, 300);
        assertOpaque(Autograph.mBitmap, 200, 300, settings(next).getInt("colorbottom", 0));
        // Picking a colour must also clear the stored texture flag.
        assertFalse(settings(next).getBoolean("IsShadderSet", true));
    }

    @Test
    public void texturesSevenToTwentyShowTheUpgradeDialogAndLeaveThePen() {
        Autograph a = open().get();
        openTexturePanel(a);
        AlertDialog previous = null;
        for (int n = 7; n <= 20; n++) {
            // Lock icons are looked up by a built resource name, button7LockIcon through
            // button20LockIcon, which is fourteen icons.
            View lock = a.findViewById(a.getResources().getIdentifier("button" + n + "LockIcon", "id", a.getPackageName()));
            assertEquals(View.VISIBLE, lock.getVisibility());
            lock.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Each click must show a new dialog instance; getting the same instance as the last
            // round would mean this click showed none.
            assertNotSame(previous, dialog);
            assertDialog(a, R.string.dialog_upgrade_message);
            dialog.dismiss();
            previous = dialog;
        }
        // Locked textures leave no trace: the flag stays unset and no custom texture file is
        // written.
        assertFalse(settings(a).getBoolean("IsShadderSet", false));
        assertFalse(new File(a.getFilesDir(), "CustomTexture.png").exists());

        // The texture entry is clicked again and 30 frames are run before the stroke, which must
        // still be default black.
        a.findViewById(R.id.rlTextureEmptyView).performClick();
        frames(a, 30);
        stroke(a, 60, 200, 360, 200);
        assertOpaque(Autograph.mBitmap, 200, 200, Color.BLACK);
    }

    @Test
    public void colourAndDefaultBackgrounds() throws Exception {
        Autograph a = open().get();
        ImageView background = a.findViewById(R.id.bgiImage);
        openBackgroundMenu(a);
        a.findViewById(R.id.btnbgColor).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.rl_BackroundImageSelection).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlChangeColorLayout).getVisibility());

        // Two thirds of the top bar is hue 240 of 360 degrees, expected to be Color.BLUE, and this
        // time it lands on the background.
        pick(a, R.id.topBar, 2f / 3);
        assertEquals(View.VISIBLE, background.getVisibility());
        // The cast requires the background to be a plain ColorDrawable after a bar pick.
        assertEquals(Color.BLUE, ((ColorDrawable) background.getBackground()).getColor());
        // The pen keeps its colour while the bars colour the background.
        stroke(a, 60, 200, 360, 200);
        assertOpaque(Autograph.mBitmap, 200, 200, Color.BLACK);

        openBackgroundMenu(a);
        a.findViewById(R.id.btnbgefault).performClick();
        assertEquals(View.INVISIBLE, background.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dahses).getVisibility());
        // The stored background codes asserted in this class are 1 for default, 2 for camera and 3
        // for gallery.
        assertEquals(1, settings(a).getInt(Autograph.sBackgroundImage, 0));
        // The background task writes the file; it is read once it holds a whole image.
        File stored = new File(a.getFilesDir(), "CustomBackground.png");
        byte[] png = new byte[0];
        // The loop polls up to 100 times at 20 ms, about 2 s. It starts from an empty array, which
        // does not decode, and decodeByteArray returns null until the file holds a whole PNG.
        for (int i = 0; i < 100 && BitmapFactory.decodeByteArray(png, 0, png.length) == null; i++) {
            Thread.sleep(20);
            png = stored.exists() ? Files.readAllBytes(stored.toPath()) : new byte[0];
        }
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    @Test
    public void galleryBackgroundAsksForStorageAndShowsThePickedImage() throws Exception {
        Autograph a = open().get();
        Uri picked = FakeMediaStore.add(a, 200, 160, Color.MAGENTA);

        openBackgroundMenu(a);
        a.findViewById(R.id.btnbggallery).performClick();
        // Without the permission, the click only asks for storage; the shadow records the request
        // and the permission screen's intent.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with the screen's own gallery request code;
        // only after that may the pick intent start.
        a.onRequestPermissionsResult(Autograph.Permission_Code_Gallery,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The 200 by 160 image is expected back at 100 by 80, half each side, with its colour at
        // the centre.
        assertShows(a, 100, 80, Color.MAGENTA);
        assertEquals(3, settings(a).getInt(Autograph.sBackgroundImage, 0));

        // An image whose file path the library does not give (scoped storage) shows as it is.
        Uri withoutPath = FakeMediaStore.add(a, 200, 160, Color.YELLOW);
        // The flag must be set after add, because add calls register, which resets withoutPath to
        // false.
        FakeMediaStore.withoutPath = true;
        // The same pick intent is reused to deliver a second result; with DATA null, the image can
        // only come through the input stream that write registered.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(withoutPath));
        assertShows(a, 100, 80, Color.YELLOW);
    }

    @Test
    public void cameraBackgroundAsksForPermissionsAndShowsThePhoto() throws Exception {
        Autograph a = open().get();
        // The provider and its folder must exist before the click, so the output URI the screen
        // creates and the later write both resolve.
        FakeMediaStore.register();
        openBackgroundMenu(a);
        a.findViewById(R.id.btnbgcamera).performClick();
        // Each idle runs the work Dexter posts to the main looper before the test reads what was
        // started.
        idle();
        // Dexter asks for the permissions from its own screen.
        Intent dexter = shadowOf(a).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // DexterActivity is built from the captured intent so its permission request can be
        // answered in the test.
        DexterActivity asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // The permissions are compared as sets, so their order in the request does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();

        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the photo to the screen's own EXTRA_OUTPUT URI, as a camera would, and
        // returns null data, so the screen must read from that URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FakeMediaStore.write(a, output, 240, 120, Color.CYAN);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        // The 240 by 120 photo is expected at 120 by 60, half each side.
        assertShows(a, 120, 60, Color.CYAN);
        assertEquals(2, settings(a).getInt(Autograph.sBackgroundImage, 0));
    }

    @Test
    public void clearAllEmptiesTheCanvasAndEndsErasing() {
        Autograph a = open().get();
        stroke(a, 60, 200, 360, 200);
        a.findViewById(R.id.rlErasePaintEmptyView).performClick();

        // Clear-all is used while the eraser is on; afterwards every pixel must be exactly 0, not
        // only transparent.
        a.findViewById(R.id.rlClearAllEmptyView).performClick();
        Bitmap b = Autograph.mBitmap;
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int p : pixels) {
            assertEquals(0, p);
        }
        frames(a, 1);
        // A black stroke after clearing shows that the eraser mode ended.
        stroke(a, 60, 300, 360, 300);
        assertOpaque(Autograph.mBitmap, 200, 300, Color.BLACK);
    }

    @Test
    public void dateTimeStampTurnsOnAndOff() throws Exception {
        Autograph a = open().get();
        View stamp = a.findViewById(R.id.TimeStampLayout);
        TextView date = a.findViewById(R.id.date);
        View icon = a.findViewById(R.id.date_time_manual);
        // The stored toggle starts unset, so the first tap stores "off" (as the code's comment says).
        for (int i = 0; i < 2 && stamp.getVisibility() != View.VISIBLE; i++) {
            icon.performClick();
        }
        assertEquals(View.VISIBLE, stamp.getVisibility());
        // The date is filled in later, so this polls up to 100 times at 20 ms and runs posted
        // main-looper work each round.
        for (int i = 0; i < 100 && date.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // The expected form is two digits, slash, two digits, slash, four digits, then a 12-hour
        // time with seconds and AM or PM; the text itself is the failure message.
        assertTrue(date.getText().toString(), date.getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
        assertEquals(View.VISIBLE, date.getVisibility());

        icon.performClick();
        assertEquals(View.INVISIBLE, stamp.getVisibility());
        // Turning the stamp off stores "NO" under the date-time key.
        assertEquals("NO", settings(a).getString(Autograph.sDateTime, ""));
    }

    @Test
    public void backLeavesAtOnceWithoutASignatureAndAsksWithOne() {
        Autograph empty = open().get();
        empty.findViewById(R.id.button_back).performClick();
        // With nothing drawn, back finishes the screen with no dialog.
        assertTrue(empty.isFinishing());

        Autograph a = open().get();
        stroke(a, 60, 200, 360, 200);
        a.findViewById(R.id.button_back).performClick();
        assertDialog(a, R.string.dialog_back_message);
        // The negative button keeps the screen open; the positive one further down finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertDialog(a, R.string.dialog_back_message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());

        // In landscape the back key asks for a landscape signature, as the back button does.
        ActivityController<Autograph> c = open();
        Autograph land = c.get();
        rotate(c, "+land");
        // The stroke is made after the rotation, so it counts as a landscape signature for the
        // back key.
        stroke(land, 60, 200, 360, 200);
        land.onBackPressed();
        assertDialog(land, R.string.dialog_back_message);
        assertFalse(land.isFinishing());
    }

    @Test
    public void exportWithNothingShowsTheMessageAndWithASignatureOpensExport() {
        Autograph a = open().get();
        ImageView export = a.findViewById(R.id.button_export_save);
        export.performClick();
        assertDialog(a, R.string.dialog_nothing_to_export);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the message is dismissed, the export icon must still come from the manualexport
        // resource.
        assertEquals(R.drawable.manualexport, shadowOf(export.getDrawable()).getCreatedFromResId());

        stroke(a, 60, 200, 360, 200);
        export.performClick();
        // Lite, and the ad service has no ad: ShowAdView proceeds without one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), next.getComponent().getClassName());
        // Starting export must also hide the dashes view.
        assertEquals(View.GONE, a.findViewById(R.id.dahses).getVisibility());
    }

    @Test
    public void bannerCloseIconOffersTheUpgrade() {
        Autograph a = open().get();
        a.findViewById(R.id.bannerCloseIcon).performClick();
        assertDialog(a, R.string.dialog_upgrade_message);
    }

    // ---- helpers ----

    private static ActivityController<Autograph> open() {
        // The screen is reached through the home choice, so Autograph gets the same intent the
        // home screen sends; setup takes it through create, start and resume.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.manualsignature).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<Autograph> c = Robolectric.buildActivity(Autograph.class, intent).setup();
        idle();
        return c;
    }

    private static void idle() {
        // Runs the tasks due now on the paused main looper without moving the clock, unlike
        // frames, which moves it 20 ms per frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rotate(ActivityController<Autograph> c, String qualifiers) {
        // Qualifiers starting with "+" are added to the current ones, so only the orientation
        // changes; the new configuration is then applied to the same controller.
        RuntimeEnvironment.setQualifiers(qualifiers);
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
    }

    /** What the canvas view shows on the screen. */
    private static Bitmap shown(Autograph a) {
        View canvas = canvasView(a);
        // The view is drawn into a fresh bitmap of its own size, so the pixels match the view's
        // coordinates used by the strokes.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        return shown;
    }

    /** A touch on a colour bar at a fraction of its width. */
    private static void pick(Autograph a, int bar, float at) {
        tapBar(a.findViewById(bar), at);
        // Work the bar posts runs before the caller reads the stored colour.
        idle();
    }

    private static void openTexturePanel(Autograph a) {
        a.findViewById(R.id.rlTextureEmptyView).performClick();
        // Thirty frames, 600 ms, pass before the panel is expected to be visible.
        frames(a, 30);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textureView).getVisibility());
    }

    private static void openBackgroundMenu(Autograph a) {
        a.findViewById(R.id.rlBackground).performClick();
        // Six frames, 120 ms, pass before the menu is expected to be visible.
        frames(a, 6);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_BackroundImageSelection).getVisibility());
    }

    private static android.content.SharedPreferences settings(Context c) {
        // Opens the same preference file the screen uses, by its shared name constant.
        return c.getSharedPreferences(Autograph.sSettingPREFERENCES, Context.MODE_PRIVATE);
    }

    private static int colourOf(Context c, int drawable) {
        Bitmap b = BitmapFactory.decodeResource(c.getResources(), drawable);
        // Returns the centre pixel of the decoded drawable; the decoded size may vary with
        // density, so the centre is taken from the actual width and height.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void assertOpaque(Bitmap b, int x, int y, int colour) {
        // The expected colour is forced to full alpha, so a shade like 0x00336699 is compared as
        // ff336699; hex strings give readable failure messages.
        assertEquals(String.format("pixel %d,%d", x, y), Integer.toHexString(colour | 0xFF000000), Integer.toHexString(b.getPixel(x, y)));
    }

    private static void assertDialog(Context c, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The latest dialog must exist, be showing, and carry exactly the given string resource as
        // its message.
        assertEquals(c.getString(message), shadowOf(dialog).getMessage().toString());
    }

    private static void assertShows(Autograph a, int width, int height, int colour) {
        ImageView background = a.findViewById(R.id.bgiImage);
        assertEquals(View.VISIBLE, background.getVisibility());
        // The cast requires the background to be a BitmapDrawable; its exact size and centre
        // colour are then checked.
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(width, shown.getWidth());
        assertEquals(height, shown.getHeight());
        assertOpaque(shown, width / 2, height / 2, colour);
    }

    /** The picture library as a test double: each entry is a file, its DATA column that file's path. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Folder that holds each entry's file; it is set by register, which add and write depend
         * on.
         */
        private static File dir;
        /**
         * The counter only grows, so each insert in a run gets a new id.
         */
        private static int count;
        /**
         * When true, query returns a null DATA path, so readers must use the registered stream.
         */
        static boolean withoutPath;

        static void register() {
            withoutPath = false;
            dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
            dir.mkdirs();
            // Registering under the media authority routes resolver calls for media URIs to this
            // class.
            Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        }

        static Uri add(Context c, int width, int height, int colour) throws IOException {
            register();
            // The insert reaches insert below, which creates the entry's empty file and returns
            // its URI.
            Uri uri = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            write(c, uri, width, height, colour);
            return uri;
        }

        /** Writes the entry's file, as the camera or the library does, and serves it to readers. */
        static void write(Context c, Uri uri, int width, int height, int colour) throws IOException {
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            image.eraseColor(colour);
            try (OutputStream out = new FileOutputStream(fileOf(uri))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            byte[] bytes = Files.readAllBytes(fileOf(uri).toPath());
            // The same PNG bytes are registered with the shadow resolver, so opening an input
            // stream on the URI returns them.
            shadowOf(c.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        }

        private static File fileOf(Uri uri) {
            // The file is named after the URI's last segment; id 3 becomes 3.png in the folder.
            return new File(dir, uri.getLastPathSegment() + ".png");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // With count at 2 before the call, the new entry is the given URI with /3 appended.
            Uri item = ContentUris.withAppendedId(uri, ++count);
            try {
                // The empty file exists from insert on, so the DATA path points to a real file
                // before write fills it.
                fileOf(item).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // A single row with the DATA column only; projection, selection and order are not
            // used.
            cursor.addRow(new Object[]{withoutPath ? null : fileOf(uri).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every entry reports the PNG type, matching what write stores.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
