/*
 * An edit text that checks its whole content against a regular expression as the user types and
 * shows an error when the text fails. The pattern comes from the regexp XML attribute or
 * setPattern, and the message from setErrorText. onTextChanged records the match result that
 * afterTextChanged then reads.
 */
package beldevan.cdigitalunachi.core.widget;

import beldevan.cdigitalunachi.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KMEditTextValidateRegExpFont extends KMEditTextFont implements TextWatcher {
    private String mPattern = ".";
    private boolean mMatches;
    private String mErrorText;

    public String getPattern() {
        return mPattern;
    }

    public void setPattern(String pattern) {
        this.mPattern = pattern;
    }

    public void setErrorText(String errorText) {
        this.mErrorText = errorText;
    }

    public KMEditTextValidateRegExpFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.KMEditTextValidateRegExpFont, 0, 0);
        try {
            // Overwrites the default "." with the attribute value, which is null when the
            // attribute is absent from the XML.
            mPattern = typedArray.getString(R.styleable.KMEditTextValidateRegExpFont_regexp);
        } finally {
            typedArray.recycle();
        }
        // The view registers itself as its own watcher, so the callbacks below run on every edit.
        addTextChangedListener(this);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty or null pattern skips matching and leaves mMatches at its previous value.
        if (TextUtils.isEmpty(mPattern))
            return;
        String text = getText().toString();
        // matches() must cover the whole text, so the pattern "[0-9]+" accepts "123" but rejects
        // "12a".
        Pattern pat = Pattern.compile(mPattern);
        Matcher mat = pat.matcher(text);
        mMatches = mat.matches();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The error shows only for non-empty text that failed the last match while an error
        // message is set.
        if (s.length() > 0 && !mMatches && !TextUtils.isEmpty(mErrorText)) {
            setError(mErrorText);
        }
    }
}
