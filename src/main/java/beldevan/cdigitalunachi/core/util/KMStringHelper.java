/*
 * Static text helpers that keep no state. They extract a Uri path while tolerating null, and check
 * emails, phone numbers and record identifiers against platform or regular-expression patterns.
 * They also capitalise a word, read a Toolbar's internal title view by reflection, and convert
 * between Date and String with a default timestamp format.
 */
package beldevan.cdigitalunachi.core.util;

import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class KMStringHelper {

    public static String getPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        return uri.getPath();
    }

    public final static String EMAIL_ADDRESS_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
    /**
     * Accepts alphanumeric runs joined by at most one dot and at most one hyphen, in either order,
     * with at least three characters: "abc" and "AB12.34-5C" match, while "ab" and "AB..12" do
     * not.
     */
    public final static String CLINIC_HISTORY_PATTERN = "^([a-zA-Z0-9]+\\.?[a-zA-Z0-9]+-?[a-zA-Z0-9]+|[a-zA-Z0-9]+-?[a-zA-Z0-9]+\\.?[a-zA-Z0-9]+)$";

    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public final static boolean isValidClinicHistory(CharSequence target) {
        // The pattern is compiled on every call, and no empty check comes first, so a null target
        // reaches matcher() directly.
        Pattern clinicHistoryPattern = Pattern.compile(CLINIC_HISTORY_PATTERN);
        return clinicHistoryPattern.matcher(target).matches();
    }

    public final static boolean isValidPhoneNumber(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

    public static TextView getActionBarTextView(Toolbar toolbar) {
        TextView textView = null;
        try {
            // getDeclaredField looks only at the runtime class, so for a Toolbar subclass the
            // field is not found and null is returned; null also comes back when the field holds
            // no view yet.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            textView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return textView;
    }

    public static String setFirstLetterToUpperCase(String word) {
        String strFirst = "";
        // An empty word makes substring(0, 1) throw StringIndexOutOfBoundsException; for "abc"
        // this takes "a", uppercases it, then appends "bc" to give "Abc".
        strFirst = word.substring(0, 1);
        strFirst = strFirst.toUpperCase();
        if (word.length() > 1) {
            strFirst = strFirst + word.substring(1);
        }
        return strFirst;
    }

    public static boolean isValidMobile(String phone) {
        // Rejects input that is only letters or whose length falls outside 6 to 13: "12345" fails
        // on length, while "abc123" passes because the letter check needs the whole string to be
        // letters.
        return !Pattern.matches("[a-zA-Z]+", phone) && (phone.length() >= 6 && phone.length() <= 13);
    }

    public static String dateToString(String format, Date dateValue) {
        if (format.isEmpty())
            format = "yyyy-MM-dd HH:mm:ss.S";
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(dateValue);
    }

    public static Date stringToDate(String format, String dateValue) throws ParseException {
        if (format.isEmpty())
            format = "yyyy-MM-dd HH:mm:ss.S";
        SimpleDateFormat sf = new SimpleDateFormat(format);
        // Throws ParseException when dateValue does not fit the format; the same default format
        // applies for an empty format.
        Date strToDate = sf.parse(dateValue);
        return strToDate;
    }
}
