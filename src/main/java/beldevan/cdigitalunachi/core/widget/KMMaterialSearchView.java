/*
 * Turns an inflated layout of a text field, clear, voice and up buttons and a suggestion list into
 * a search bar that showSearch and closeSearch open and hide, with mIsSearchOpen letting each
 * ignore a repeated call. Each text change runs updateButtons, then filterSuggestions, then the
 * query listener, in that order, so buttons and the list always match the field. The keyboard's
 * search key goes to onSubmitQuery, which closes the bar unless the listener claims the query,
 * while a tapped suggestion only fills the field. Voice results go back to the hosting activity
 * under REQUEST_VOICE, not to this view.
 */
package beldevan.cdigitalunachi.core.widget;

import beldevan.cdigitalunachi.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A search bar with a list of suggestions filtered by the typed text; it stays hidden until
 * showSearch is called.
 */
public class KMMaterialSearchView extends FrameLayout {

    /**
     * Request code of the voice search; the hosting activity receives the recognizer matches.
     */
    public static final int REQUEST_VOICE = 9999;

    /**
     * Only showSearch and closeSearch change this, which lets each return early when called twice
     * in a row.
     */
    private boolean mIsSearchOpen = false;
    /**
     * True only when it was requested and a recognizer activity resolves; updateButtons reads it.
     */
    private boolean mVoiceSearch = false;
    /**
     * The adapter's getView reads this for each row, so a change takes effect only after the
     * notifyDataSetChanged that setEllipsize sends.
     */
    private boolean mEllipsize = false;
    private EditText mSearchSrcTextView;
    private View mVoiceBtn;
    private View mEmptyBtn;
    private ListView mSuggestionsListView;
    /**
     * Holds the full set of non-empty suggestions; the adapter holds only the filtered part,
     * rebuilt on each text change.
     */
    private ArrayList<String> mSuggestions = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private OnQueryTextListener mOnQueryChangeListener;
    private SearchViewListener mSearchViewListener;

    public KMMaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching with true makes the layout's children children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_km_material_search_view, this, true);

        mSearchSrcTextView = (EditText) findViewById(R.id.searchTextView);
        mVoiceBtn = findViewById(R.id.btnSearchVoice);
        mEmptyBtn = findViewById(R.id.btnSearchClear);
        mSuggestionsListView = (ListView) findViewById(R.id.listSuggestions);

        // Starts with a list of its own, so the clear and add calls in filterSuggestions never
        // touch mSuggestions.
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a single TextView, which makes this cast hold.
                android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);
                view.setSingleLine(mEllipsize);
                // A null ellipsize turns truncation off again when a recycled row had it on.
                view.setEllipsize(mEllipsize ? TextUtils.TruncateAt.END : null);
                return view;
            }
        };
        mSuggestionsListView.setAdapter(mAdapter);
        mSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text change refilters, and since a suggestion equal to the typed text is
                // skipped, the tapped item drops out of the list unless it has surrounding spaces.
                setQuery(mAdapter.getItem(position), false);
            }
        });

        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every change, including those from setText(null) in showSearch and
                // closeSearch, so the listener also sees an empty query then.
                updateButtons();
                filterSuggestions(s.toString());
                if (mOnQueryChangeListener != null) {
                    mOnQueryChangeListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchSrcTextView.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; other actions return false so their
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSubmitQuery();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.btnSearchUp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        mEmptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing passes through the text watcher, which hides this button, shows the
                // voice button when it is enabled and empties the suggestion list.
                mSearchSrcTextView.setText(null);
            }
        });
        mVoiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a context that is not an activity the tap does nothing, since
                // startActivityForResult needs an activity.
                if (getContext() instanceof Activity) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // Only the single best match is asked for.
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_VOICE);
                }
            }
        });

        // The view starts hidden, matching mIsSearchOpen being false.
        setVisibility(GONE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        mSearchViewListener = listener;
    }

    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    public void showSearch() {
        if (mIsSearchOpen) {
            return;
        }
        // Clears text left from an earlier search, which also resets the buttons and suggestions
        // through the watcher.
        mSearchSrcTextView.setText(null);
        setVisibility(VISIBLE);
        mSearchSrcTextView.requestFocus();
        // Posted so the keyboard is asked for once the view is attached to a focused window.
        mSearchSrcTextView.post(new Runnable() {
            @Override
            public void run() {
                getInputMethodManager().showSoftInput(mSearchSrcTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        mIsSearchOpen = true;
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!mIsSearchOpen) {
            return;
        }
        mSearchSrcTextView.setText(null);
        // The keyboard is hidden first, while the field is still shown and focused, before focus
        // is dropped and the view goes away.
        getInputMethodManager().hideSoftInputFromWindow(mSearchSrcTextView.getWindowToken(), 0);
        mSearchSrcTextView.clearFocus();
        setVisibility(GONE);
        mIsSearchOpen = false;
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewClosed();
        }
    }

    /**
     * Fills the query, and submits it when submit is true.
     */
    public void setQuery(CharSequence query, boolean submit) {
        // With a non-null query the cursor then moves to the end, for example to position 3 after
        // "abc".
        mSearchSrcTextView.setText(query);
        if (query != null) {
            mSearchSrcTextView.setSelection(mSearchSrcTextView.length());
        }
        if (submit) {
            // Submitting here follows the same rule as the search key, so an all-blank query is
            // neither sent nor closes the bar.
            onSubmitQuery();
        }
    }

    /**
     * Empty entries are left out.
     */
    public void setSuggestions(String[] suggestions) {
        // Replaces the earlier set instead of adding to it, then refilters against whatever text
        // the field holds now.
        mSuggestions.clear();
        for (String suggestion : suggestions) {
            if (!TextUtils.isEmpty(suggestion)) {
                mSuggestions.add(suggestion);
            }
        }
        filterSuggestions(mSearchSrcTextView.getText().toString());
    }

    /**
     * The voice button shows only when a speech recognizer is installed and the query is empty.
     */
    public void setVoiceSearch(boolean voiceSearch) {
        // queryIntentActivities with flags 0 lists the activities that handle speech recognition;
        // an empty list forces the flag to false even when true was asked for.
        mVoiceSearch = voiceSearch && !getContext().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
        updateButtons();
    }

    public void setCursorDrawable(int drawable) {
        // API 29 added a public setter; older releases are reached by writing TextView's private
        // mCursorDrawableRes field through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mSearchSrcTextView.setTextCursorDrawable(drawable);
        } else {
            try {
                Field field = android.widget.TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(mSearchSrcTextView, drawable);
            } catch (Exception e) {
                // The platform cursor is kept.
            }
        }
    }

    /**
     * Long suggestions are cut to one line ending in an ellipsis.
     */
    public void setEllipsize(boolean ellipsize) {
        mEllipsize = ellipsize;
        // Redraws the rows so getView applies the new mode to them.
        mAdapter.notifyDataSetChanged();
    }

    private void onSubmitQuery() {
        CharSequence query = mSearchSrcTextView.getText();
        // Blank input such as "   " has a trimmed length of 0, so it submits nothing and leaves
        // the search open.
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            // A listener returning true has handled the query itself and keeps the search open.
            if (mOnQueryChangeListener == null || !mOnQueryChangeListener.onQueryTextSubmit(query.toString())) {
                // With no listener set, any non-blank query simply closes the search.
                closeSearch();
            }
        }
    }

    /**
     * Lists the suggestions that contain the typed text, ignoring case; the text itself is not
     * listed again.
     */
    private void filterSuggestions(String text) {
        // Example: with suggestions "Cats", "cat" and "Bobcat", typing " Cat" gives "cat" and
        // lists "Cats" and "Bobcat", skipping "cat" as equal to the text.
        String typed = text.trim().toLowerCase();
        mAdapter.clear();
        // An empty or all-space query lists nothing, so suggestions appear only once something is
        // typed.
        if (!typed.isEmpty()) {
            for (String suggestion : mSuggestions) {
                if (suggestion.toLowerCase().contains(typed) && !suggestion.equalsIgnoreCase(typed)) {
                    mAdapter.add(suggestion);
                }
            }
        }
        // The list view is hidden whenever nothing matches, so an empty box never shows.
        mSuggestionsListView.setVisibility(mAdapter.isEmpty() ? GONE : VISIBLE);
    }

    private void updateButtons() {
        // Counts raw characters, so a field holding only spaces still shows the clear button and
        // hides the voice button.
        boolean empty = mSearchSrcTextView.length() == 0;
        mEmptyBtn.setVisibility(empty ? GONE : VISIBLE);
        mVoiceBtn.setVisibility(empty && mVoiceSearch ? VISIBLE : GONE);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The return value of onQueryTextChange is ignored; only the one from onQueryTextSubmit
     * decides whether the search closes.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * Called only on real transitions, after the visibility and mIsSearchOpen have already
     * changed.
     */
    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
