package beldevan.cdigitalunachi.log;

import android.util.Log;

/**
 * Log node that writes to android.util.Log.
 */
public class KMLogWrapper {

    public void println(int priority, String tag, String msg) {
        // android.util.Log rejects a null message, as an exception's getMessage() may give.
        if (msg == null) {
            msg = "";
        }
        // Writes at every priority; no level filtering happens here.
        Log.println(priority, tag, msg);
    }
}
