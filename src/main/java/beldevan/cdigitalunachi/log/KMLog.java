package beldevan.cdigitalunachi.log;

import android.util.Log;

/**
 * Front end of the logging chain with the signatures of android.util.Log; messages go to the node
 * set by setLogNode, and are dropped while none is set.
 */
public class KMLog {

    /**
     * Static, so one node serves the whole process; setLogNode(null) turns logging off.
     */
    private static KMLogWrapper mLogNode;

    public static void setLogNode(KMLogWrapper node) {
        mLogNode = node;
    }

    public static void i(String tag, String msg) {
        if (mLogNode != null) {
            mLogNode.println(Log.INFO, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (mLogNode != null) {
            mLogNode.println(Log.ERROR, tag, msg);
        }
    }
}
