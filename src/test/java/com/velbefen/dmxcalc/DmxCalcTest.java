/*
 * Robolectric tests that launch the DMX calculator's activity, drive it through its wheels, pin
 * images, plus and minus buttons, menu and dialogs, then check the address text, the wheel
 * positions, the pin drawables and the shared preferences it writes. The helpers read the screen
 * back as short strings, so each assertion compares against a compact picture such as "0 5 1 2" or
 * "1000000000". Tests that seed preferences commit them before start(), because the activity reads
 * them as it is created. Together the assertions show addresses from 1 to 16384 split into streams
 * of 512.
 */
package com.velbefen.dmxcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the calculator does, each part through the activity that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class DmxCalcTest {
    /**
     * Must match the manifest's package, or start() and the widget test resolve nothing.
     */
    private static final String PACKAGE = "com.velbefen.dmxcalc";
    /**
     * In pins() the first of these is pin 1; unmirrored it carries bit 0, so address 1 reads
     * "1000000000".
     */
    private static final int[] PINS = {R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5,
            R.id.d6, R.id.d7, R.id.d8, R.id.d9, R.id.d10};
    /**
     * Wheel order used by wheels() and setWheels(): index 0 is the stream, then hundreds, tens and
     * units of the address within the stream.
     */
    private static final int[] WHEELS = {R.id.stream, R.id.hun, R.id.dec, R.id.num};

    private static SharedPreferences settings() {
        // The preferences the activity saves to; the tests write here to set up a launch and read
        // back keys DMX, STEP, MRH and MRV.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DMX Calculator", Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity as the manifest declares it. */
    private static Activity start() throws ClassNotFoundException {
        // Resolves the MAIN/LAUNCHER entry from the manifest, so the test follows whatever
        // activity is declared there rather than a fixed class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(PACKAGE);
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the activity visible, so saved settings are
        // already applied when this returns.
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.address)).getText().toString();
    }

    private static String address(Activity a, int address) {
        return a.getString(R.string.addr_txt) + " " + address;
    }

    private static int image(Activity a, int id) {
        // Gives the drawable resource id the image was loaded from, which lets assertions compare
        // against R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** "1" for each pin shown on, "0" for off, pin 1 first. */
    private static String pins(Activity a) {
        StringBuilder shown = new StringBuilder();
        for (int pin : PINS) {
            shown.append(image(a, pin) == R.drawable.on ? '1' : '0');
        }
        return shown.toString();
    }

    private static WheelView wheel(Activity a, int index) {
        return a.findViewById(WHEELS[index]);
    }

    /** Stream, hundreds, tens and units, as the wheels stand. */
    private static String wheels(Activity a) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < WHEELS.length; i++) {
            // A space goes before every wheel after the first, so four wheels give "s h t u".
            shown.append(i == 0 ? "" : " ").append(wheel(a, i).getCurrentItem());
        }
        return shown.toString();
    }

    /**
     * Wheels are set in order from the stream, and each change fires the activity's listener in
     * between; an index outside a wheel's items is ignored by WheelView.setCurrentItem.
     */
    private static void setWheels(Activity a, int... items) {
        for (int i = 0; i < items.length; i++) {
            wheel(a, i).setCurrentItem(items[i]);
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types into the latest dialog's field and presses the button. */
    private static void answer(String typed, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.address_edit)).setText(typed);
        dialog.getButton(button).performClick();
        // Runs work the button click posted to the main looper, so the activity has reacted before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsAddressOneThenRestoresSavedSettings() throws Exception {
        Activity first = start();
        assertEquals(address(first, 1), text(first));
        assertEquals("0 0 0 1", wheels(first));
        assertEquals("1000000000", pins(first));
        // With item 0 current, row 3 holds item 3 minus visibleItems/2 under WheelView's row rule;
        // the test expects that row's label to read 1.
        TextView number = wheel(first, 0).getChildAt(3).findViewById(R.id.stream_no);
        assertEquals("1", number.getText().toString());

        settings().edit().putInt("DMX", 1000).putInt("STEP", 5).putInt("MRH", 1).putInt("MRV", 1).commit();
        Activity later = start();
        assertEquals(address(later, 1000), text(later));
        // 1000 is stream 1, since (1000 - 1) / 512 = 1, and 999 % 512 + 1 = 488 within it.
        assertEquals("1 4 8 8", wheels(later));
        assertEquals(R.drawable.botr, image(later, R.id.top));
        // 488 = 0b0111101000, mirrored both ways
        assertEquals("1000010111", pins(later));
        // The saved STEP of 5 is in force: 1000 + 5 = 1005.
        click(later, R.id.plus);
        assertEquals(address(later, 1005), text(later));
    }

    @Test
    public void turningWheelsShowsAndSavesTheAddress() throws Exception {
        Activity a = start();
        setWheels(a, 2, 1, 0, 5);
        // Stream 2 with 105 inside it: 2 * 512 + 105 = 1129.
        assertEquals(address(a, 1129), text(a));
        // The pins show 105, not 1129: 105 = 0b0001101001, read from bit 0 upward.
        assertEquals("1001011000", pins(a));
        assertEquals(1129, settings().getInt("DMX", 0));

        // 525 is above 512, so no address is shown.
        setWheels(a, 2, 5, 2, 5);
        assertEquals(a.getString(R.string.inval_txt), text(a));
        setWheels(a, 0, 0, 0, 0);
        assertEquals(a.getString(R.string.inval_txt), text(a));
    }

    @Test
    public void tappingAPinFlipsItsBitPlainAndMirrored() throws Exception {
        Activity a = start();
        // Pin 3 is bit 2: 1 + 4 = 5; then pin 1 clears bit 0, leaving 4.
        click(a, R.id.d3);
        assertEquals("0 0 0 5", wheels(a));
        assertEquals(address(a, 5), text(a));
        click(a, R.id.d1);
        assertEquals("0 0 0 4", wheels(a));

        shadowOf(a).clickMenuItem(R.id.mrh);
        // Mirrored horizontally, pin k carries bit 10 - k, so pin 8 clears the 4 and pin 1 then
        // sets 512.
        click(a, R.id.d8);
        assertEquals("0 0 0 0", wheels(a));
        click(a, R.id.d1);
        assertEquals("0 5 1 2", wheels(a));
    }

    @Test
    public void plusAndMinusCrossStreamEndsAndStopAtTheLastAddress() throws Exception {
        settings().edit().putInt("DMX", 511).commit();
        Activity a = start();
        // 511 to 512 stays in stream 0; the next step rolls to stream 1, item 1.
        click(a, R.id.plus);
        assertEquals("0 5 1 2", wheels(a));
        assertEquals(address(a, 512), text(a));
        click(a, R.id.plus);
        assertEquals("1 0 0 1", wheels(a));
        assertEquals(address(a, 513), text(a));
        click(a, R.id.minus);
        assertEquals("0 5 1 2", wheels(a));

        // 31 * 512 + 511 = 16383, one below the last address.
        setWheels(a, 31, 5, 1, 1);
        click(a, R.id.plus);
        assertEquals("31 5 1 2", wheels(a));
        assertEquals(address(a, 16384), text(a));
        click(a, R.id.plus);
        // The second plus would pass 16384, so the address stays put.
        assertEquals(address(a, 16384), text(a));
    }

    @Test
    public void typedAddressSetsTheWheelsOrShowsInvalid() throws Exception {
        Activity a = start();
        click(a, R.id.address);
        answer("1000", AlertDialog.BUTTON_POSITIVE);
        assertEquals("1 4 8 8", wheels(a));
        assertEquals(address(a, 1000), text(a));
        click(a, R.id.address);
        answer("512", AlertDialog.BUTTON_POSITIVE);
        assertEquals("0 5 1 2", wheels(a));
        click(a, R.id.address);
        // The negative button discards the typed 7.
        answer("7", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0 5 1 2", wheels(a));

        click(a, R.id.address);
        answer("", AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.inval_txt), text(a));
        click(a, R.id.address);
        answer("100", AlertDialog.BUTTON_POSITIVE);
        click(a, R.id.address);
        // 16385 is past the last address; the 100 entered before makes sure the invalid text comes
        // from this entry.
        answer("16385", AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.inval_txt), text(a));
    }

    @Test
    public void mirrorMenuReversesAndInvertsTheSwitchesAndIsSaved() throws Exception {
        Activity a = start();
        shadowOf(a).clickMenuItem(R.id.mrh);
        // Horizontal mirroring reverses the pin order.
        assertEquals("0000000001", pins(a));
        assertEquals(R.drawable.top, image(a, R.id.top));
        assertEquals(R.drawable.botr, image(a, R.id.bot));
        assertEquals(1, settings().getInt("MRH", 0));

        shadowOf(a).clickMenuItem(R.id.mrv);
        // Vertical mirroring inverts every pin on top of the reversal.
        assertEquals("1111111110", pins(a));
        assertEquals(R.drawable.botr, image(a, R.id.top));
        assertEquals(R.drawable.top, image(a, R.id.bot));
        assertEquals(1, settings().getInt("MRV", 0));

        shadowOf(a).clickMenuItem(R.id.mrh);
        assertEquals("0111111111", pins(a));
        assertEquals(R.drawable.bot, image(a, R.id.top));
        // Default 1 proves a 0 was actually written rather than the key being absent.
        assertEquals(0, settings().getInt("MRH", 1));
    }

    @Test
    public void stepDialogSetsTheStepOfPlusAndMinus() throws Exception {
        Activity a = start();
        shadowOf(a).clickMenuItem(R.id.step);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog starts with the current step, 1 before any is saved.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.address_edit)).getText().toString());
        answer("10", AlertDialog.BUTTON_POSITIVE);
        click(a, R.id.plus);
        assertEquals(address(a, 11), text(a));
        assertEquals(10, settings().getInt("STEP", 0));

        shadowOf(a).clickMenuItem(R.id.step);
        // Non-numeric input leaves the step at 10: 11 - 10 = 1.
        answer("ten", AlertDialog.BUTTON_POSITIVE);
        click(a, R.id.minus);
        assertEquals(address(a, 1), text(a));

        shadowOf(a).clickMenuItem(R.id.step);
        // After 513 the test expects plus to move by one, neither 10 nor 513.
        answer("513", AlertDialog.BUTTON_POSITIVE);
        click(a, R.id.plus);
        assertEquals(address(a, 2), text(a));
    }

    @Test
    public void widgetConfigureIntentOpensTheConfigurationScreen() throws Exception {
        Intent configure = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").setPackage(PACKAGE);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(configure, 0);
        // Exactly one activity answers the widget configure action in this package.
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        assertEquals(ADLDMXCalcWidgetConfigure.class.getName(), name);

        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), configure)
                .setup().get();
        assertNotNull(a.findViewById(R.id.TableLayout01));
        assertEquals("We are in ClickOneActivity", ShadowToast.getTextOfLatestToast());

        XmlResourceParser info = a.getResources().getXml(R.xml.appwidget_provider);
        // Skips parser events with no name and other tags until the appwidget-provider start tag
        // is reached.
        while (info.getName() == null || !info.getName().equals("appwidget-provider")) {
            info.next();
        }
        // The provider's android:configure attribute must name the same activity the intent
        // resolved.
        assertEquals(name, info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
    }
}
