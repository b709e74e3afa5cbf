package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.core.util.KMStringHelper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.Date;

/**
 * Addresses of the web service, read from the server settings that ABRegisterServer saves, and
 * small shared helpers.
 */
public class ABKeys {

    /**
     * The JSON-RPC endpoint, built like ABRegisterServer's test button builds it, e.g.
     * "http://server:port/webservice/v/1".
     */
    public static String getUrl(Context context) {
        return getUrlBasic(context) + "webservice/v/1";
    }

    /**
     * The server root ending in "/". The port is left out when empty; HTTP unless the HTTPS option
     * was saved.
     */
    public static String getUrlBasic(Context context) {
        // Server and port are used exactly as saved, without trimming or checks.
        String server = KMPreferences.getStringPreference(context, "beldevan.cdigitalunachi.server.txt.register", "");
        String port = KMPreferences.getStringPreference(context, "beldevan.cdigitalunachi.port.txt.register", "");
        String protocol = KMPreferences.getBooleanPreference(context, "beldevan.cdigitalunachi.protocol.http", true) ? "http://" : "https://";

        return protocol + server + (port.isEmpty() ? "" : ":" + port) + "/";
    }

    public static int getColor(int colorRes, Activity activity) {
        // ContextCompat covers platform versions older than Context.getColor.
        return ContextCompat.getColor(activity, colorRes);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss.S".
     */
    public static String getDataTimeString() {
        return KMStringHelper.dateToString("", new Date());
    }
}
