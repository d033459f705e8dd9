/*
 * Drives the typed-signature screen from the home screen's button and checks editing, the font
 * picker, size, bold, italic and underline, colour bars, the date stamp, export, back and
 * rotation. Each start() stores a new controller in the field, and later helpers act through that
 * field, so they act on the screen started last. Shared preferences persist within a test, which
 * is why a second start() sees the font and colour chosen before. The main looper is paused, so
 * delayed work runs only when idle() moves its clock forward. The fixed screen size qualifier
 * keeps the layout numbers checked below stable.
 */
package com.evtalor.autograph;

import static com.evtalor.autograph.Gestures.tapBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * The typed signature: each job from the home screen's typed choice, then the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TypedSignatureTest {
    /**
     * The orange of selected icons and of the marked font row; selected() and rowColour() compare
     * against it exactly.
     */
    private static final int SELECTED = Color.rgb(0xF0, 0x8C, 0x00);

    /**
     * Replaced by every start(); openFontPicker, returnFromPicker and rotate act on whichever
     * screen it controls.
     */
    private ActivityController<AutoSignature> controller;

    /** Opens the typed screen as the app does; its edit bar opens half a second after it shows. */
    private AutoSignature start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.autoSignature).performClick();
        controller = Robolectric.buildActivity(AutoSignature.class, shadowOf(home).getNextStartedActivity()).setup();
        // 600 ms passes the half-second delay, so the edit bar is open when start() returns.
        idle(600);
        return controller.get();
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void type(AutoSignature screen, String text) {
        ((EditText) screen.findViewById(R.id.signaturetype)).setText(text);
    }

    private static TextView signature(AutoSignature screen) {
        return screen.findViewById(R.id.signaturetext);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A placeholder icon is grey when plain and orange when selected. */
    private static boolean selected(Activity screen, int id) {
        ImageView icon = screen.findViewById(id);
        // Samples one pixel of the icon's bitmap; any colour other than exactly SELECTED counts as
        // not selected.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 1) == SELECTED;
    }

    private static boolean bold(TextView text) {
        // Either a bold typeface or fake-bold paint counts, so the check holds whichever way the
        // screen applies bold.
        return text.getTypeface().isBold() || text.getPaint().isFakeBoldText();
    }

    private static boolean italic(TextView text) {
        // An italic typeface or a nonzero text skew both count as italic.
        return text.getTypeface().isItalic() || text.getPaint().getTextSkewX() != 0;
    }

    private static boolean underlined(TextView text) {
        CharSequence shown = text.getText();
        // Plain text that is not Spanned, or Spanned text without an UnderlineSpan, counts as not
        // underlined.
        return shown instanceof Spanned
                && ((Spanned) shown).getSpans(0, shown.length(), UnderlineSpan.class).length > 0;
    }

    /** Touches a colour bar at a fraction of its width. */
    private static void touch(View bar, float fraction) {
        tapBar(bar, fraction);
        // Runs what the touch posted without moving the clock.
        idle(0);
    }

    private void rotate(AutoSignature screen, String orientation) {
        // Changes the resources' configuration; the next two lines then deliver it the way the
        // system does.
        RuntimeEnvironment.setQualifiers(orientation);
        Configuration configuration = screen.getResources().getConfiguration();
        // The system tells the application first, then the screen that handles the change itself.
        ((App) screen.getApplication()).onConfigurationChanged(configuration);
        // The screen handles the change itself, so the same screen object stays in use.
        controller.configurationChange(configuration);
        idle(0);
    }

    @Test
    public void typingShowsTheTextInTheSignature() {
        AutoSignature screen = start();
        EditText field = screen.findViewById(R.id.signaturetype);
        // The code gives the edit bar rlChangeColorLayout's id, so it is reached through its field.
        assertEquals(View.VISIBLE, ((View) field.getParent()).getVisibility());
        // The field has focus once the delayed edit bar opens.
        assertTrue(field.isFocused());
        // The edit icon is marked as the current tool.
        assertTrue(selected(screen, R.id.btnEdit));

        type(screen, "Jane Doe");
        assertEquals("Jane Doe", signature(screen).getText().toString());
    }

    /** The picker covers the screen, as on a device: the screen stops until it returns. */
    private FontActivity openFontPicker(AutoSignature screen) {
        click(screen, R.id.rlFontAll);
        assertTrue(selected(screen, R.id.btnFont));
        // The picker is started for a result; request code 0 is what returnFromPicker's result
        // must answer.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FontActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(0, request.requestCode);
        // Pausing and stopping the screen mirrors the picker covering it.
        controller.pause().stop();
        FontActivity picker = Robolectric.buildActivity(FontActivity.class, request.intent).setup().get();
        // Gives the picker's posted work time to run before the list is read.
        idle(600);
        return picker;
    }

    private void returnFromPicker(AutoSignature screen, FontActivity picker) {
        assertTrue(picker.isFinishing());
        controller.restart();
        // Robolectric finds the request by matching this intent against the recorded one, so an
        // intent with the same component stands for it; the picker's own code and data are passed
        // on.
        shadowOf(screen).receiveResult(new Intent(screen, FontActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Restart, result and resume in that order, as on a device: the result arrives before the
        // screen resumes.
        controller.resume();
        idle(0);
    }

    private static int rowColour(FontActivity picker, int position) {
        ListView list = picker.findViewById(R.id.fontlist);
        // getChildAt counts laid-out rows from the first visible one, so positions equal adapter
        // positions only while the list is at its top.
        return ((ColorDrawable) list.getChildAt(position).getBackground()).getColor();
    }

    @Test
    public void aFontPickedIsAppliedAndRemembered_closingThePickerChangesNothing() {
        AutoSignature screen = start();
        type(screen, "Jane Doe");
        // With nothing stored, the signature uses obj_Geovana, the font at row 2, which the picker
        // marks.
        assertSame(screen.obj_Geovana, signature(screen).getTypeface());

        // Closing the picker returns nothing.
        FontActivity picker = openFontPicker(screen);
        ListView list = picker.findViewById(R.id.fontlist);
        // All 14 font rows are listed.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals(SELECTED, rowColour(picker, 2));
        click(picker, R.id.closefont);
        // Closing gives RESULT_CANCELED, and the font and text below stay unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnFromPicker(screen, picker);
        assertSame(screen.obj_Geovana, signature(screen).getTypeface());
        assertEquals("Jane Doe", signature(screen).getText().toString());

        // A tapped row is stored and returned, and the screen applies it.
        picker = openFontPicker(screen);
        list = picker.findViewById(R.id.fontlist);
        assertEquals("Mrs Saint Delafield", ((TextView) list.getChildAt(9)).getText().toString());
        list.getChildAt(9).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picked row's index, 9, comes back under the "result" extra and maps to
        // obj_mrsregular.
        assertEquals(9, shadowOf(picker).getResultIntent().getIntExtra("result", -1));
        returnFromPicker(screen, picker);
        assertSame(screen.obj_mrsregular, signature(screen).getTypeface());
        assertEquals("Jane Doe", signature(screen).getText().toString());

        // The next start uses it, and the picker marks it.
        AutoSignature again = start();
        assertSame(again.obj_mrsregular, signature(again).getTypeface());
        picker = openFontPicker(again);
        assertEquals(SELECTED, rowColour(picker, 9));
        assertEquals(Color.TRANSPARENT, rowColour(picker, 2));
    }

    @Test
    public void theSeekBarSetsTheSize() {
        AutoSignature screen = start();
        type(screen, "Jane Doe");
        click(screen, R.id.rlFontSize);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.seekBarViewHolder).getVisibility());
        assertTrue(selected(screen, R.id.btnFontsize));

        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(45);
        float scaled = screen.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(50 * scaled, signature(screen).getTextSize(), 0.01f);

        click(screen, R.id.rlFontSize);
        assertEquals(View.GONE, screen.findViewById(R.id.seekBarViewHolder).getVisibility());
        // Hiding the bar keeps the size that was set.
        assertEquals(50 * scaled, signature(screen).getTextSize(), 0.01f);
    }

    @Test
    public void boldItalicAndUnderline_aloneAndTogether() {
        AutoSignature screen = start();
        type(screen, "Jane Doe");
        TextView text = signature(screen);
        click(screen, R.id.rlStyleAll);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llstyleselection).getVisibility());

        click(screen, R.id.btnautobold);
        assertTrue(bold(text));
        assertFalse(italic(text));
        assertTrue(selected(screen, R.id.btnautobold));
        click(screen, R.id.btnautobold);
        assertFalse(bold(text));
        // Turning bold off restores the same typeface object, not a derived plain copy.
        assertSame(screen.obj_Geovana, text.getTypeface());
        assertFalse(selected(screen, R.id.btnautobold));

        click(screen, R.id.btnautoitalic);
        assertTrue(italic(text));
        assertFalse(bold(text));
        assertTrue(selected(screen, R.id.btnautoitalic));
        click(screen, R.id.btnautoitalic);
        assertFalse(italic(text));
        assertSame(screen.obj_Geovana, text.getTypeface());

        click(screen, R.id.btnautounderline);
        assertTrue(underlined(text));
        assertTrue(selected(screen, R.id.btnautounderline));
        click(screen, R.id.btnautounderline);
        assertFalse(underlined(text));
        assertFalse(selected(screen, R.id.btnautounderline));

        // All three, then off one at a time: the others stay.
        click(screen, R.id.btnautobold);
        click(screen, R.id.btnautoitalic);
        click(screen, R.id.btnautounderline);
        assertTrue(bold(text) && italic(text) && underlined(text));
        assertTrue(selected(screen, R.id.btnautobold) && selected(screen, R.id.btnautoitalic)
                && selected(screen, R.id.btnautounderline));
        // Turning bold off while italic and underline are on keeps the other two.
        click(screen, R.id.btnautobold);
        assertFalse(bold(text));
        assertTrue(italic(text) && underlined(text));
        click(screen, R.id.btnautoitalic);
        assertFalse(italic(text));
        assertTrue(underlined(text));
        click(screen, R.id.btnautounderline);
        assertFalse(bold(text) || italic(text) || underlined(text));
        // With all styles off, the original font object and the text are back.
        assertSame(screen.obj_Geovana, text.getTypeface());
        assertEquals("Jane Doe", text.getText().toString());
    }

    @Test
    public void theBottomBarColoursTheText_theTopBarRebasesIt() {
        AutoSignature screen = start();
        type(screen, "Jane Doe");
        // Text starts black before any colour is picked.
        assertEquals(Color.BLACK, signature(screen).getCurrentTextColor());
        click(screen, R.id.rlChangeColorAuto);
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.topBar).getParent()).getVisibility());
        assertTrue(selected(screen, R.id.btnColorAuto));

        // The bottom bar runs black, green (the starting hue), white: a quarter in is dark green.
        touch(screen.findViewById(R.id.bottomBar), 0.25f);
        // A quarter along a black-to-green-to-white bar is halfway from black to pure green, so
        // green is 128.
        assertEquals(Color.rgb(0, 128, 0), signature(screen).getCurrentTextColor());
        // The date text takes the same colour as the signature.
        assertEquals(Color.rgb(0, 128, 0), ((TextView) screen.findViewById(R.id.date)).getCurrentTextColor());

        // Red on the top bar re-bases the bottom bar, which reports dark red at its marker.
        touch(screen.findViewById(R.id.topBar), 0f);
        assertEquals(Color.rgb(128, 0, 0), signature(screen).getCurrentTextColor());

        AutoSignature again = start();
        // The colour is stored and a fresh screen starts with it.
        assertEquals(Color.rgb(128, 0, 0), signature(again).getCurrentTextColor());
    }

    @Test
    public void theDateTimeStampTurnsOnAndOff() throws Exception {
        AutoSignature screen = start();
        View stamp = screen.findViewById(R.id.TimeStampLayout);
        TextView date = screen.findViewById(R.id.date);
        // The stamp starts hidden even though nothing is stored yet.
        assertEquals(View.INVISIBLE, stamp.getVisibility());

        // Nothing stored yet counts as on, so the first tap stores "NO" (the code's documented rule).
        click(screen, R.id.date_time_manual);
        assertEquals(View.INVISIBLE, stamp.getVisibility());
        assertFalse(selected(screen, R.id.date_time_manual));

        click(screen, R.id.date_time_manual);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        assertTrue(selected(screen, R.id.date_time_manual));
        // The clock ticks on a timer thread and posts to the screen.
        for (int i = 0; i < 50 && date.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // Only the dd/MM/yyyy prefix is compared, so the ticking time does not matter.
        assertTrue(date.getText().toString().startsWith(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));

        click(screen, R.id.date_time_manual);
        assertEquals(View.INVISIBLE, stamp.getVisibility());
        assertFalse(selected(screen, R.id.date_time_manual));

        // On again, then the screen goes: its clock stops with it.
        click(screen, R.id.date_time_manual);
        // Destroying the screen must clear its timer field, so no tick runs for a dead screen.
        controller.pause().stop().destroy();
        assertNull(screen.timer);
    }

    /** On a dense screen the signature starts at the layout's 40px, not at 40 scaled pixels. */
    @Test
    @Config(qualifiers = "+xhdpi")
    public void theStartingSizeKeepsItsPixelsOnADenseScreen() {
        AutoSignature screen = start();
        // 40 raw pixels, though xhdpi scales sp by 2.
        assertEquals(40f, signature(screen).getTextSize(), 0.01f);
    }

    @Test
    public void exportWithNoTextShowsTheMessage() {
        AutoSignature screen = start();
        click(screen, R.id.button_export_save);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.dialog_nothing_to_export), shadowOf(dialog).getMessage().toString());
        // Nothing was started; the dialog alone answers the tap.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // The signature line is hidden while the dialog shows.
        assertEquals(View.GONE, screen.findViewById(R.id.dahses).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // After OK, the export icon is no longer marked.
        assertFalse(selected(screen, R.id.button_export_save));
        // The signature line and the date button come back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dahses).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.date_time_manual).getVisibility());
    }

    @Test
    public void exportWithTextOpensTheExportScreen() {
        AutoSignature screen = start();
        type(screen, "Jane Doe");
        click(screen, R.id.button_export_save);
        // With text present, export starts the export screen directly, without a dialog.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Export_AutoSignature.class.getName(), started.getComponent().getClassName());
        assertTrue(selected(screen, R.id.button_export_save));
        assertEquals(View.GONE, screen.findViewById(R.id.dahses).getVisibility());
    }

    @Test
    public void backWithNoTextLeaves_withTextAsks() {
        AutoSignature empty = start();
        click(empty, R.id.button_back);
        // With no text, back leaves at once without asking.
        assertTrue(empty.isFinishing());

        AutoSignature screen = start();
        type(screen, "Jane Doe");
        EditText field = screen.findViewById(R.id.signaturetype);
        assertTrue(field.isFocused());
        // While typing, back only leaves the field.
        screen.onBackPressed();
        assertFalse(field.isFocused());
        assertFalse(screen.isFinishing());
        // Still null, which also shows that the empty screen's back showed no dialog in this test.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.dialog_back_message), shadowOf(dialog).getMessage().toString());
        // Negative keeps the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void landscapeAndBack() {
        AutoSignature screen = start();
        type(screen, "Jane Doe");
        View main = screen.findViewById(R.id.mainLayout);
        ViewGroup middle = screen.findViewById(R.id.llMiddleBar);
        View editBar = screen.findViewById(R.id.signaturetype);
        // Converts the dp distances below into pixels, rounded as layout does.
        float density = screen.getResources().getDisplayMetrics().density;

        rotate(screen, "+land");
        // In landscape the edit bar moves from the middle bar into the main layout.
        assertEquals(main, editBar.getParent().getParent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.date_time_manuallandscape).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvautofont).getVisibility());
        View bottomBar = screen.findViewById(R.id.llBottomBar);
        // The main layout ends 50 dp above the bottom bar in landscape.
        assertEquals(bottomBar.getTop() - Math.round(50 * density), main.getBottom());
        assertTrue(main.getWidth() > main.getHeight());
        click(screen, R.id.rlChangeColorAuto);
        // The colour bars also move into the main layout once opened in landscape.
        assertEquals(main, screen.findViewById(R.id.topBar).getParent().getParent());

        rotate(screen, "+port");
        assertEquals(middle, editBar.getParent().getParent());
        assertEquals(middle, screen.findViewById(R.id.topBar).getParent().getParent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvautofont).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.date_time_manual).getVisibility());
        // In portrait, main starts 110 dp from the top and ends 185 dp above the bottom bar.
        assertEquals(Math.round(110 * density), main.getTop());
        assertEquals(bottomBar.getTop() - Math.round(185 * density), main.getBottom());
        // The typed text survives both rotations.
        assertEquals("Jane Doe", signature(screen).getText().toString());
    }

    @Test
    public void aStoredFontIndexOfMinusOneStartsWithFont2() {
        // commit() writes at once, so the screen reads -1 under "select" when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(AutoSignature.font_integer, Context.MODE_PRIVATE)
                .edit().putInt("select", -1).commit();
        AutoSignature screen = start();
        // -1 falls back to obj_Geovana, the row-2 font.
        assertSame(screen.obj_Geovana, signature(screen).getTypeface());
    }

    @Test
    public void turningUnderlineOffLeavesThePlainText() {
        AutoSignature screen = start();
        click(screen, R.id.rlStyleAll);
        click(screen, R.id.btnautounderline);
        // Typing while underline is on keeps the whole text underlined.
        type(screen, "Jane");
        type(screen, "Jane Doe");
        TextView text = signature(screen);
        assertTrue(underlined(text));
        Spanned shown = (Spanned) text.getText();
        UnderlineSpan span = shown.getSpans(0, shown.length(), UnderlineSpan.class)[0];
        // The single span covers the whole text, not just the part typed first.
        assertEquals(shown.length(), shown.getSpanEnd(span) - shown.getSpanStart(span));

        click(screen, R.id.btnautounderline);
        assertEquals("Jane Doe", text.getText().toString());
        assertFalse(underlined(text));
        // Removing the underline keeps the text instead of clearing it.
        assertNotEquals(0, text.getText().length());
    }
}
