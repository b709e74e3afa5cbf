/*
 * Loads each font file from the app's assets once per asset path and afterwards returns the cached
 * Typeface. The shared table is locked during the check and load, so concurrent callers load a
 * given path only once.
 */
package beldevan.cdigitalunachi.core.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class KMTypeFaces {
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface getTypeFace(Context context, String font) {
        Typeface typeFace;
        synchronized (cache) {
            if (!cache.containsKey(font)) {
                try {
                    // A failed load is logged and returns null without caching anything, so the
                    // next call with the same path tries again.
                    typeFace = Typeface.createFromAsset(context.getAssets(), font);
                    cache.put(font, typeFace);
                } catch (Exception e) {
                    Log.e("KMTypeFaces", "Typeface not loaded.");
                    return null;
                }
            }
            return cache.get(font);
        }
    }
}
