/*
 * Exercises the core helpers under Robolectric, one group per test: the font text view and
 * typeface cache, the pattern-checked edit text, file writing, reading, copying and clearing,
 * string rules and date conversion, and the dimension, drawable and sensor helpers. Each test
 * works on the shared application context, and the device state it changes, such as display
 * density or enabled providers, is set through shadows.
 */
package beldevan.cdigitalunachi.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.core.thread.KMClearDirectoryRun;
import beldevan.cdigitalunachi.core.util.*;
import beldevan.cdigitalunachi.core.widget.KMEditTextValidateRegExpFont;
import beldevan.cdigitalunachi.core.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    /**
     * The one application context every test uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fontTextViewAndTypeFacesReadTheNamedFontAsset() {
        // The fontName attribute names the asset the view loads as its typeface.
        TextView view = new TextView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.fontName, "fonts/Roboto-Bold.ttf").build());
        // The shadow of the typeface exposes the family name it was made from.
        ShadowLegacyTypeface font = Shadow.extract(view.getTypeface());
        assertEquals("fonts/Roboto-Bold.ttf", font.getFontDescription().getFamilyName());
        // Inflated without a font name, it keeps the default typeface.
        assertEquals(new android.widget.TextView(app).getTypeface(), new TextView(app, Robolectric.buildAttributeSet().build()).getTypeface());
        // Two lookups of one font return the same instance.
        assertSame(KMTypeFaces.getTypeFace(app, "fonts/Roboto-Light.ttf"), KMTypeFaces.getTypeFace(app, "fonts/Roboto-Light.ttf"));
        // An asset that does not exist gives null.
        assertNull(KMTypeFaces.getTypeFace(app, "fonts/none.ttf"));
    }

    @Test
    public void editTextMarksTextThatDoesNotMatchItsPattern() {
        // Built with the app theme and a digits-only pattern.
        KMEditTextValidateRegExpFont edit = new KMEditTextValidateRegExpFont(new ContextThemeWrapper(app, R.style.AppTheme), Robolectric.buildAttributeSet().addAttribute(R.attr.regexp, "[0-9]+").build());
        assertTrue(edit.isFocusableInTouchMode());
        assertNotNull(edit.getBackground());
        // The error text is set before the text so it is the message shown on a mismatch.
        edit.setErrorText("Solo números");
        edit.setText("123");
        // Matching text leaves no error.
        assertNull(edit.getError());
        edit.setText("12a");
        assertEquals("Solo números", edit.getError().toString());
    }

    @Test
    public void filesAreWrittenReadCopiedFoundAndCleared() throws Exception {
        File dir = new File(app.getCacheDir(), "km");
        new File(dir, "sub").mkdirs();
        // The file name mixes cases so the case-insensitive lookup can be checked.
        String text = dir + "/sub/Nota.TXT", coded = dir + "/coded.txt";
        KMFile.writeStringAsFile("hola", text);
        assertEquals("hola", KMFile.readFileAsString(text));
        KMFile.writeStringAsFileBase64("año 2018", coded);
        // The Base64 file does not hold the plain text, yet reads back to it.
        assertNotEquals("año 2018", KMFile.readFileAsString(coded));
        assertEquals("año 2018", KMFile.readFileAsStringBase64(coded));
        // Both readers close their file: no descriptor of the process still points at either.
        String[] read = {new File(text).getCanonicalPath(), new File(coded).getCanonicalPath()};
        // Lists the process's open file descriptors on Linux; neither file may be among them.
        for (File open : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(read[0], open.getCanonicalPath());
            assertNotEquals(read[1], open.getCanonicalPath());
        }
        // The lookup ignores case and returns the name as stored.
        assertEquals(dir + "/sub/Nota.TXT", KMFile.getPathByFileName(dir + "/sub/", "nota.txt"));
        // A missing file gives an empty string.
        assertEquals("", KMFile.getPathByFileName(dir + "/sub/", "otra.txt"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All 3000 bytes are copied.
        KMFile.copyFile(new ByteArrayInputStream(new byte[3000]), out);
        assertEquals(3000, out.size());

        // false removes the contents and keeps the directory.
        new KMClearDirectoryRun(dir.getPath(), false).run();
        assertArrayEquals(new String[0], dir.list());
        new File(dir, "sub").mkdirs();
        // true removes the directory itself.
        new KMClearDirectoryRun(dir.getPath(), true).run();
        assertFalse(dir.exists());
    }

    @Test
    public void stringHelperRules() throws Exception {
        assertTrue(KMStringHelper.isValidEmail("ana@unach.mx"));
        assertFalse(KMStringHelper.isValidEmail("ana@"));
        assertFalse(KMStringHelper.isValidEmail(""));
        assertTrue(KMStringHelper.isValidClinicHistory("AB12-34"));
        assertFalse(KMStringHelper.isValidClinicHistory("A"));
        assertTrue(KMStringHelper.isValidPhoneNumber("+52 961 123 4567"));
        assertFalse(KMStringHelper.isValidPhoneNumber(null));
        assertTrue(KMStringHelper.isValidMobile("9611234567"));
        assertFalse(KMStringHelper.isValidMobile("telefono"));
        assertFalse(KMStringHelper.isValidMobile("12345"));
        assertEquals("Tuxtla", KMStringHelper.setFirstLetterToUpperCase("tuxtla"));
        assertEquals("A", KMStringHelper.setFirstLetterToUpperCase("a"));
        assertEquals("", KMStringHelper.getPath(null));
        assertEquals("/docs/a.pdf", KMStringHelper.getPath(Uri.parse("file:///docs/a.pdf")));
        Date now = new Date();
        // An empty pattern round-trips the current date unchanged.
        assertEquals(now, KMStringHelper.stringToDate("", KMStringHelper.dateToString("", now)));
        // Parsing "5/3/2018" with d/M and formatting with dd/MM pads the day and month to two
        // digits.
        assertEquals("05/03/2018", KMStringHelper.dateToString("dd/MM/yyyy", KMStringHelper.stringToDate("d/M/yyyy", "5/3/2018")));
        Toolbar toolbar = new Toolbar(new ContextThemeWrapper(app, R.style.AppTheme));
        toolbar.setTitle("Buscar");
        // Finds the TextView that shows the toolbar title.
        assertEquals("Buscar", KMStringHelper.getActionBarTextView(toolbar).getText().toString());
    }

    @Test
    public void dimensionerDrawableAndSensorHelpers() {
        // With density 2, 10 dp is 20 px and 20 px is 10 dp.
        app.getResources().getDisplayMetrics().density = 2;
        assertEquals(20, KMDimensioner.dpToPx(10, app));
        assertEquals(10, KMDimensioner.pxToDp(20, app));
        // Saves the display height and width in preferences.
        KMDimensioner.DimensionerDevice(app, Robolectric.setupActivity(AppCompatActivity.class));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, KMPreferences.getIntPreference(app, KMDimensioner.DIMENSIONER_HEIGHT, 0));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, KMPreferences.getIntPreference(app, KMDimensioner.DIMENSIONER_WIDTH, 0));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertFalse(KMDimensioner.isTablet(app));
        // A device with no phone type counts as a tablet; the default one does not.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertTrue(KMDimensioner.isTablet(app));

        Drawable icon = KMDrawable.getColorChange(app, R.drawable.ic_menu_drawer, Color.RED);
        // The copy carries a red SRC_ATOP filter while a freshly loaded drawable has none.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        assertNull(app.getDrawable(R.drawable.ic_menu_drawer).getColorFilter());
        assertEquals(R.string.km_search_hint, KMDrawable.getResourceByName(app, "km_search_hint", "string"));
        try {
            // An unknown name throws IllegalArgumentException.
            KMDrawable.getResourceByName(app, "none", "string");
            fail();
        } catch (IllegalArgumentException expected) { }

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(KMSensor.hasGpsModule(app));
        assertTrue(KMSensor.hasNetworkModule(app));
        // GPS counts as activated only while its provider is enabled.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(KMSensor.isGPSActivated(app));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(KMSensor.isGPSActivated(app));
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network counts as internet and mobile data.
        assertTrue(KMSensor.isInternetAvailable(app));
        assertTrue(KMSensor.isDataMobileConnected(app));
        // With no active network there is no internet.
        shadowOf(net).setActiveNetworkInfo(null);
        assertFalse(KMSensor.isInternetAvailable(app));
    }
}
