/*
 * An AppCompat edit text whose constructors chain down to the three-argument one, with the one-
 * and two-argument forms also centring the text vertically.
 */
package beldevan.cdigitalunachi.core.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.Gravity;

public class KMEditTextFont extends AppCompatEditText {
    public KMEditTextFont(Context context) {
        this(context, null);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public KMEditTextFont(Context context, AttributeSet attrs) {
        // Passing the AppCompat editTextStyle attribute keeps the theme's edit text styling; the
        // three-argument constructor alone leaves gravity unchanged.
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public KMEditTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
