/*
 * Screen helpers: converting between dp and px with the display density, saving the window size in
 * pixels to preferences, and a tablet check based on the phone radio type.
 */
package beldevan.cdigitalunachi.core.util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Description:
 * <p/>
 * Util for Dimensioner devices.
 */
public class KMDimensioner {

    /**
     * Preference keys under which DimensionerDevice saves the window height and width.
     */
    public static final String DIMENSIONER_HEIGHT = "kmandy.framework.dimensioner.height";
    public static final String DIMENSIONER_WIDTH = "kmandy.framework.dimensioner.width";

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the logical density of the screen's density bucket: at 320 dpi, 10 dp gives
        // round(10 * 2.0) = 20 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public static int pxToDp(int px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The int divided by a float density gives a float before rounding: 25 px at density 2.0
        // gives round(12.5) = 13 dp.
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }

    public static void DimensionerDevice(Context context, AppCompatActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Size comes from the activity's default display; context is used only to save the values.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        KMPreferences.saveIntPreference(context, DIMENSIONER_HEIGHT, metrics.heightPixels);
        KMPreferences.saveIntPreference(context, DIMENSIONER_WIDTH, metrics.widthPixels);
    }

    public static boolean isTablet(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any device reporting no phone radio type counts as a tablet.
        return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }


}
