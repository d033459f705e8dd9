/*
 * Robolectric tests that drive the drawing screen and the typed-signature screen through their own
 * controls, then check what those controls leave behind: saved preferences, view state and the
 * pixels of the static Autograph.mBitmap. startFromHome opens each screen the way a user would: it
 * clicks a choice on the home screen, confirms which activity was launched, and builds that
 * activity from the launching intent. settle is called after each click that posts work or
 * animates, so assertions see the finished state. The last test covers Logger's logcat levels, its
 * permission-gated file and its static ShowLog switch, which it turns back on in a finally block.
 */
package com.evtalor.autograph;

import static com.evtalor.autograph.Gestures.stroke;
import static com.evtalor.autograph.Gestures.tap;
import static com.evtalor.autograph.Gestures.tapBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.autograph.utills.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Starts a screen the way the app does: from its choice on the home screen. */
    private static <T extends Activity> T startFromHome(int choice, Class<T> screen) {
        // setup() takes the home screen through create, start and resume, so its click listeners
        // are in place before the click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(choice).performClick();
        // If the click launched nothing, started is null and the test fails at getComponent
        // instead of at the assertion.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the launching intent gives the screen any extras the home screen added.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        settle();
        return activity;
    }

    /** Runs what is posted and lets animations finish. */
    private static void settle() {
        // Advances the main looper clock by one second and runs every task due in that time, so
        // anything delayed by more than a second is still pending afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View option(ViewGroup panel, int width) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Tags must be Integer objects; a tag stored as the String "24" would never match.
            if (Integer.valueOf(width).equals(panel.getChildAt(i).getTag())) {
                return panel.getChildAt(i);
            }
        }
        // Throwing AssertionError makes a missing width fail the test just as an assertion would.
        throw new AssertionError("no option " + width);
    }

    private static int alpha(int x, int y) {
        // 255 means fully painted and 0 means clear, so the width checks below test coverage
        // rather than colour.
        return Color.alpha(Autograph.mBitmap.getPixel(x, y));
    }

    @Test
    public void theTopBarRebasesTheBottomBarWhichColoursThePen() {
        Autograph autograph = startFromHome(R.id.manualsignature, Autograph.class);
        SharedPreferences prefs = autograph.getSharedPreferences(Autograph.sSettingPREFERENCES, Context.MODE_PRIVATE);
        View top = autograph.findViewById(R.id.topBar);
        View bottom = autograph.findViewById(R.id.bottomBar);

        autograph.findViewById(R.id.rlChangeColorEmptyView).performClick();
        settle();
        assertEquals(View.VISIBLE, autograph.findViewById(R.id.rlChangeColorLayout).getVisibility());
        // tapBar works in fractions of the bar's width, so the bar must already be laid out.
        assertTrue(top.getWidth() > 0);

        // A third of the way along the hue bar is green; the brightness bar, its marker in the
        // middle, now runs through green and reports it.
        tapBar(top, 1 / 3f);
        assertEquals(Color.GREEN, prefs.getInt("color", 0));
        assertEquals(Color.GREEN, prefs.getInt("colorbottom", 0));
        // The date label follows the pen colour, so a colour pick shows up outside the canvas too.
        assertEquals(Color.GREEN, ((TextView) autograph.findViewById(R.id.date)).getCurrentTextColor());
        tap(autograph, 60, 200);
        assertEquals(Color.GREEN, Autograph.mBitmap.getPixel(60, 200));

        // A quarter of the way along the brightness bar: halfway from black to green.
        autograph.findViewById(R.id.rlChangeColorEmptyView).performClick();
        settle();
        tapBar(bottom, 0.25f);
        assertEquals(Color.GREEN, prefs.getInt("color", 0));
        // colorbottom changes while color stays green, so the two keys hold the base hue and the
        // chosen shade separately.
        assertEquals(Color.rgb(0, 128, 0), prefs.getInt("colorbottom", 0));
        tap(autograph, 100, 200);
        assertEquals(Color.rgb(0, 128, 0), Autograph.mBitmap.getPixel(100, 200));

        // Blue on the hue bar re-bases the brightness bar, which keeps its marker: dark blue.
        autograph.findViewById(R.id.rlChangeColorEmptyView).performClick();
        settle();
        tapBar(top, 2 / 3f);
        assertEquals(Color.BLUE, prefs.getInt("color", 0));
        // The brightness marker stays at its quarter, so the new blue base gives the same 128
        // shade that green gave.
        assertEquals(Color.rgb(0, 0, 128), prefs.getInt("colorbottom", 0));
        tap(autograph, 140, 200);
        assertEquals(Color.rgb(0, 0, 128), Autograph.mBitmap.getPixel(140, 200));
        // The earlier dot keeps its colour, so a new pick affects only strokes drawn after it.
        assertEquals(Color.rgb(0, 128, 0), Autograph.mBitmap.getPixel(100, 200));
    }

    @Test
    public void theBackgroundColourComesFromTheTopBarAndLeavesThePen() {
        Autograph autograph = startFromHome(R.id.manualsignature, Autograph.class);
        SharedPreferences prefs = autograph.getSharedPreferences(Autograph.sSettingPREFERENCES, Context.MODE_PRIVATE);

        autograph.findViewById(R.id.rlBackground).performClick();
        settle();
        autograph.findViewById(R.id.btnbgColor).performClick();
        settle();
        tapBar(autograph.findViewById(R.id.topBar), 2 / 3f);

        assertEquals(Color.BLUE, ((ColorDrawable) autograph.findViewById(R.id.bgiImage).getBackground()).getColor());
        // A background pick must not touch the pen keys, and the dot stays black, the starting pen
        // colour.
        assertFalse(prefs.contains("colorbottom"));
        tap(autograph, 60, 200);
        assertEquals(Color.BLACK, Autograph.mBitmap.getPixel(60, 200));
    }

    @Test
    public void aWidthPickSetsThePenAndTheEraserWidth() {
        Autograph autograph = startFromHome(R.id.manualsignature, Autograph.class);
        SharedPreferences prefs = autograph.getSharedPreferences(Autograph.sSettingPREFERENCES, Context.MODE_PRIVATE);
        ViewGroup brushPanel = autograph.findViewById(R.id.brushthicknessview);
        ViewGroup rubberPanel = autograph.findViewById(R.id.rubberthicknessview);
        assertEquals(View.GONE, brushPanel.getVisibility());

        // The pen starts 8 pixels wide.
        tap(autograph, 60, 150);
        // An 8 pixel pen has a radius of 4, so a pixel 2 from the tap is painted and one 5 away is
        // not.
        assertEquals(255, alpha(60 + 2, 150));
        assertEquals(0, alpha(60 + 5, 150));

        // The colour tool slides the pen widths in; a pick sets the width and closes the tool.
        autograph.findViewById(R.id.rlChangeColorEmptyView).performClick();
        settle();
        assertEquals(View.VISIBLE, brushPanel.getVisibility());
        option(brushPanel, 24).performClick();
        settle();
        assertEquals(24, prefs.getInt(Autograph.sPenThickness, 0));
        assertEquals(View.GONE, brushPanel.getVisibility());
        assertEquals(View.INVISIBLE, autograph.findViewById(R.id.rlChangeColorLayout).getVisibility());
        stroke(autograph, 40, 300, 260, 300);
        // A 24 pixel pen has a half-width of 12: a pixel 10 below the line is painted and one 14
        // below is clear.
        assertEquals(255, alpha(150, 300 + 10));
        assertEquals(0, alpha(150, 300 + 14));

        // The eraser slides its widths in; a 16 pixel eraser across the line clears 16 pixels of it.
        autograph.findViewById(R.id.rlErasePaintEmptyView).performClick();
        settle();
        assertEquals(View.VISIBLE, rubberPanel.getVisibility());
        option(rubberPanel, 16).performClick();
        settle();
        assertEquals(16, prefs.getInt(Autograph.sRubberWidth, 0));
        assertEquals(View.GONE, rubberPanel.getVisibility());
        stroke(autograph, 150, 250, 150, 350);
        // A 16 pixel eraser has a half-width of 8, so pixels 6 either side are cleared and pixels
        // 11 away, still inside the 24 pixel line, stay painted.
        assertEquals(0, alpha(150 - 6, 300));
        assertEquals(0, alpha(150 + 6, 300));
        assertEquals(255, alpha(150 - 11, 300));
        assertEquals(255, alpha(150 + 11, 300));

        // The eraser is still on: a tap turns it off, the next on again with its widths; another
        // tool then hides them at once.
        autograph.findViewById(R.id.rlErasePaintEmptyView).performClick();
        // No settle between the two clicks: the first turns the eraser off and the second turns it
        // on again.
        autograph.findViewById(R.id.rlErasePaintEmptyView).performClick();
        settle();
        assertEquals(View.VISIBLE, rubberPanel.getVisibility());
        autograph.findViewById(R.id.rlChangeColorEmptyView).performClick();
        // No settle here, so this checks that switching tools hides the eraser widths at once,
        // with no animation.
        assertEquals(View.GONE, rubberPanel.getVisibility());
    }

    @Test
    public void theLoggerWritesToLogcatAndToItsFileOnlyWithThePermission() throws Exception {
        // The typed screen logs its field's focus through BaseActivity.log_d.
        ShadowLog.clear();
        AutoSignature typed = startFromHome(R.id.autoSignature, AutoSignature.class);
        typed.findViewById(R.id.signaturetype).requestFocus();
        settle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AutoSignature")) {
            // The expected message must match the logged text exactly, spelling included.
            logged |= item.type == Log.DEBUG && item.msg.equals("signature_type foucus changed to: true");
        }
        assertTrue(logged);

        // Each level goes to its logcat level, under WorkApp when no tag is given.
        ShadowLog.clear();
        Logger.infoLog("info");
        Logger.warningLog("T", "warning");
        Logger.errorLog("error");
        // Untagged calls share WorkApp, so the info call is entry 0 and the error call is entry 1
        // in call order.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("WorkApp").get(0).type);
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("T").get(0).type);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("WorkApp").get(1).type);

        Autograph autograph = startFromHome(R.id.manualsignature, Autograph.class);
        File logFile = new File(Environment.getExternalStorageDirectory(), "WorkApp/log.text");
        // Deleting the file first keeps an earlier run's output from counting.
        logFile.delete();
        Logger.errorLog(autograph, "T", "not permitted", true);
        // Without the storage permission, nothing is written even when the call asks for the file.
        assertFalse(logFile.exists());

        shadowOf(autograph.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.errorLog(autograph, "T", "permitted", true);
        Logger.debugLog(autograph, "only logcat", false);
        Logger.debugLog(autograph, "second line", true);
        List<String> lines = Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
        // The debug call passed false and so reached only logcat, which leaves two lines in the
        // file.
        assertEquals(2, lines.size());
        // A line is a timestamp made of a two-digit day, a month word, a four-digit year and a
        // time with AM or PM, then " : " and the message, with no tag. The line itself is the
        // failure message.
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d \\w+ \\d{4} \\d\\d:\\d\\d[AP]M : permitted"));
        assertTrue(lines.get(1).endsWith(" : second line"));

        // ShowLog off silences both.
        Logger.ShowLog = false;
        try {
            ShadowLog.clear();
            Logger.errorLog(autograph, "T", "silenced", true);
            assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
            // The file still holds two lines, so the silenced call wrote nothing to it.
            assertEquals(2, Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8).size());
        } finally {
            Logger.ShowLog = true;
        }
    }
}
