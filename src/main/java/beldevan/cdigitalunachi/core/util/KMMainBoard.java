package beldevan.cdigitalunachi.core.util;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

/**
 * Application-wide singleton holding the application's own folder and its activated language.
 */
public class KMMainBoard {

    private static final String ACTIVATED_LANGUAGE = "kmandy.framework.activated.language";

    private static KMMainBoard instance = null;

    private Context _context;

    private KMMainBoard(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity
        // passed in by a caller.
        _context = context.getApplicationContext();
    }

    /**
     * The context of the first call is the one kept; contexts passed to later calls are ignored.
     */
    public static synchronized KMMainBoard getInstance(Context context) {
        if (instance == null) {
            instance = new KMMainBoard(context);
        }
        return instance;
    }

    /**
     * The folder is named after the package, under the application's files directory; it is not
     * created here.
     */
    public String getPath() {
        return _context.getFilesDir().getPath() + File.separator + _context.getPackageName();
    }

    /**
     * Gives lang when the string-array lists it, else the array's first entry.
     */
    public String getLanguague(String lang, int arrayId) {
        String[] languages = _context.getResources().getStringArray(arrayId);
        if (Arrays.asList(languages).contains(lang)) {
            return lang;
        }
        // With an empty string-array this index throws ArrayIndexOutOfBoundsException.
        return languages[0];
    }

    public void saveLanguageDetectApplication(String lang, int arrayId) {
        // Stores the listed language or the fallback, never an unlisted value.
        KMPreferences.saveStringPreference(_context, ACTIVATED_LANGUAGE, getLanguague(lang, arrayId));
    }
}
