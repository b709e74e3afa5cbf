/*
 * Text view that, when built with XML attributes, reads a fontName attribute and loads that font
 * file from the app's assets as its typeface. The shorter constructors chain down to the
 * three-argument one and then center the text vertically.
 */
package beldevan.cdigitalunachi.core.widget;

import beldevan.cdigitalunachi.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class TextView extends AppCompatTextView {
    public TextView(Context context) {
        this(context, null);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setGravity(Gravity.CENTER_VERTICAL);

    }

    /**
     * This constructor applies the font but sets no gravity itself; only the chained one- and
     * two-argument paths add vertical centering.
     */
    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface tf;
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TextView);
            String fontAssetName = array.getString(R.styleable.TextView_fontName);
            // Without a fontName attribute the view keeps the default typeface.
            if (fontAssetName != null) {
                tf = Typeface.createFromAsset(getContext().getAssets(), fontAssetName);
                setTypeface(tf);
            }

            // The typed array is recycled whether or not a font name was found, which returns it
            // to the framework.
            array.recycle();
        }

    }

}
