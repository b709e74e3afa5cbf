/*
 * Runs a search screen with a text field, a top tab strip and a four-page pager that a bottom tab
 * strip drives. The top strip offers basic, advanced, local-repository and link modes. Searches go
 * to the page fragments held by the adapter, which are cast back by the index they were added at:
 * 0 info, 1 results, 2 video, 3 link. The phrase and page number are stored in preferences under
 * fixed keys. The advanced form is a list of inflated filter rows; radio-button dialogs pick each
 * row's field and operator, and the choice is kept in view tags. onResume fetches advertisement
 * JSON into vjson_publicidad, and onShowPublisched reads it to show a banner once and report
 * prints and taps to the server.
 */
package beldevan.cdigitalunachi.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.adapter.ABAdapter;
import beldevan.cdigitalunachi.core.util.KMDimensioner;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.fragment.ABFragmentInfo;
import beldevan.cdigitalunachi.fragment.ABFragmentLink;
import beldevan.cdigitalunachi.fragment.ABFragmentResult;
import beldevan.cdigitalunachi.fragment.ABFragmentVideo;
import beldevan.cdigitalunachi.util.ABKeys;
import beldevan.cdigitalunachi.util.KeyboardUtils;
import beldevan.cdigitalunachi.widget.ABViewPager;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own date-picker listener and its own editor-action listener, so date picks
 * and keyboard search actions both come back into methods of this class.
 */
public class ABActivityPhone extends ABActivityBase implements DatePickerDialog.OnDateSetListener, TextView.OnEditorActionListener {

    // Define params
    public static final String PHRASE = "phrase.search";

    private NiceSpinner niceSpinner;
    TabLayout tabLayoutTop, tabLayoutBottom;

    EditText editSearch;
    Button btnClearSearch;
    Button btnAdvancedSearch;

    ImageView btnSearch;
    ImageView mImagePublicsh;

    RelativeLayout btnDateStart, btnDateEnd, btnAddFilters, btnDeleteFilters;
    RelativeLayout lytSearchAdvanced, toolbarSearch;
    RelativeLayout rlyPublisch;

    Button btnClosePublisch;

    ABViewPager viewPager;
    /**
     * Starts false so that the bottom tab strip's first onTabSelected, fired when its first tab is
     * added, is swallowed instead of moving the pager and saving a position.
     */
    boolean mDefaults = false;

    String mPhrase = "";
    /**
     * Records which date label the next onDateSet fills: 1 for the start date, 2 for the end date.
     * onDate sets it before opening the picker.
     */
    int mType = 1;

    String mJsonInfor = "";
    String mJsonResult = "";
    String mJsonVideo = "";
    String mWikiDefinition = "";

    LinearLayout lytListFilters, lytBaseFilters;
    LinearLayout lytFrmSearch;
    LinearLayout lytTextPublicshed;

    TextView txtTitlePublisched, txtDescriptionPublisched;

    ABFragmentInfo abFragmentInfo;
    ABFragmentResult abFragmentResult;
    ABFragmentVideo abFragmentVideo;
    ABFragmentLink abFragmentLink;

    ABAdapter mAdapter = null;

    boolean load = false;

    String mPageYouTube = "1";
    String mValuesAdvanced = "";

    /**
     * Index of the selected top tab. onActionSearch acts only when it is 0 (online search) or 2
     * (local repository).
     */
    int tabTopSelection = 0;
    /**
     * Set to 1 while the local-repository tab is chosen, so that returning to the basic tab reruns
     * an online search; reset to 0 after that search or on the link tab.
     */
    int irepo = 0; // none option
    /**
     * True after the link tab has moved the pager to page 3. The next top-tab selection uses it to
     * move the pager back to page 1 before handling the new tab.
     */
    boolean vLink;

    /**
     * -1 means no advanced mode was asked for. Any other value, taken from the "advanced" extra,
     * makes onCreate open the advanced tab after a short delay.
     */
    int mAdvanced = -1;
    String dateIAdavanced = "";
    String dateEAdvance = "";

    /**
     * Raw JSON array text from the advertisement request in onResume. It stays empty until a
     * request succeeds, and an empty string does not parse as a JSON array in onShowPublisched.
     */
    String vjson_publicidad = "";

    /**
     * Advertisement id sent with the print and touch reports. It stays "-1" until onShowPublisched
     * reads an entry.
     */
    String mIdPublisch = "-1";
    String mUrlPublisch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        load = false;

        // Init widgets
        _layout = getInflater(R.layout.lyt_activity_phone, null, false);
        // _layout comes from the base class. It is inflated here, and every later findViewById in
        // this class searches inside it.
        setContentView(_layout);

        _layout.setBackgroundColor(Color.WHITE);

        // Get params
        editSearch = (EditText) _layout.findViewById(R.id.editSearch);
        editSearch.setOnEditorActionListener(this);

        // With no extras the phrase stays "" and mAdvanced stays -1, so the screen opens in basic
        // mode with an empty field.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPhrase = extras.getString(PHRASE);
            editSearch.setText(mPhrase);
            // Stores the phrase under the same key that onActionSearch and onResume write, so the
            // value is current from the first frame.
            KMPreferences.saveStringPreference(getBaseContext(), "beldevan.cdigitalunachi.phrase", mPhrase);

            if (extras.containsKey("advanced")) {
                mAdvanced = extras.getInt("advanced");
            }
        }

        lytSearchAdvanced = (RelativeLayout) _layout.findViewById(R.id.lytSearchAdvanced);

        lytFrmSearch = (LinearLayout) _layout.findViewById(R.id.lytFrmSearch);

        lytFrmSearch.setVisibility(View.VISIBLE);

        toolbarSearch = (RelativeLayout) _layout.findViewById(R.id.lytToolbarPhone);

        lytListFilters = (LinearLayout) _layout.findViewById(R.id.lytListFilters);
        lytBaseFilters = (LinearLayout) _layout.findViewById(R.id.lytBaseFilters);

        // The order of addFragment calls below fixes the page indices. Every getItem(n) cast
        // elsewhere in this class depends on info, results, video and link staying at 0, 1, 2 and
        // 3.
        mAdapter = new ABAdapter(getSupportFragmentManager());

        abFragmentInfo = new ABFragmentInfo();
        // Each fragment receives this activity before it is added to the adapter.
        abFragmentInfo.onDependencyInjection(this);
        mAdapter.addFragment(abFragmentInfo);

        abFragmentResult = new ABFragmentResult();
        abFragmentResult.onDependencyInjection(this);
        mAdapter.addFragment(abFragmentResult);

        abFragmentVideo = new ABFragmentVideo();
        abFragmentVideo.onDependencyInjection(this);
        mAdapter.addFragment(abFragmentVideo);

        abFragmentLink = new ABFragmentLink();
        abFragmentLink.onDependencyInjection(this);
        mAdapter.addFragment(abFragmentLink);

        viewPager = (ABViewPager) _layout.findViewById(R.id.viewPager);
        viewPager.setAdapter(mAdapter);

        // A limit of 3 with four pages keeps every page alive from any position, so no fragment is
        // recreated and loses its results when the user switches pages.
        viewPager.setOffscreenPageLimit(3);

        viewPager = (ABViewPager) _layout.findViewById(R.id.viewPager);

        // Set TabListener
        tabLayoutTop = (TabLayout) _layout.findViewById(R.id.tabLayoutTop);
        // Each selection first hides the advanced form and shows it again only for tab 1. The form
        // therefore never stays visible on another tab.
        tabLayoutTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                tabTopSelection = tab.getPosition();

                lytSearchAdvanced.setVisibility(View.GONE);

                // Undoes the jump to page 3 made by the link tab, putting the pager back on the
                // results page before the new tab is handled.
                if (vLink) {
                    viewPager.setCurrentItem(1);
                    vLink = false;
                }

                // Tab 1 (advanced) swaps the search toolbar for the filter form and drops the tab
                // strip's elevation to 0, so the form sits flush under it.
                if (tab.getPosition() == 1) {
                    lytSearchAdvanced.setVisibility(View.VISIBLE);
                    onElevation(0);
                    toolbarSearch.setVisibility(View.GONE);

                } else if (tab.getPosition() == 3) {

                    onElevation(8);
                    toolbarSearch.setVisibility(View.VISIBLE);
                    irepo = 0;

                    // The link page is reached only from here. The bottom strip has three tabs, so
                    // no bottom tab leads to page 3.
                    viewPager.setCurrentItem(3);
                    vLink = true;

                } else if (tab.getPosition() == 2) {

                    Log.e("onTabSelected", "Repositorio Local");
                    // Both the results and info fragments switch to a repository search. irepo
                    // marks that the next basic-tab selection must rerun the online search.
                    onSerarchLocalRepository();
                    irepo = 1; // onActionSearch

                } else {

                    onElevation(8);
                    toolbarSearch.setVisibility(View.VISIBLE);

                    // Tab 0 reruns the online search only when coming back from the local
                    // repository. Other returns keep the results already on screen.
                    if (irepo == 1) {
                        onActionSearch();
                        irepo = 0;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Adding the first tab below selects it automatically and fires the listener with position
        // 0; irepo is still 0 then, so no search runs.
        onElevation(8);

        // Create a new tab
        TabLayout.Tab tab1 = tabLayoutTop.newTab();
        tab1.setText(getString(R.string.basic_search));
        tabLayoutTop.addTab(tab1);

        tab1 = tabLayoutTop.newTab();
        tab1.setText(getString(R.string.advanced_search));

        tabLayoutTop.addTab(tab1);

        tab1 = tabLayoutTop.newTab();
        tab1.setText(getString(R.string.local_repository));

        tabLayoutTop.addTab(tab1);

        tab1 = tabLayoutTop.newTab();
        tab1.setText(getString(R.string.link_interes));

        tabLayoutTop.addTab(tab1);

        // Config tab search
        tabLayoutBottom = (TabLayout) _layout.findViewById(R.id.tabLayoutBottom);

        tabLayoutBottom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The automatic selection of the first added tab lands here once and only sets the
                // flag. Later selections move the pager and save the position, which onResume
                // restores.
                if (!mDefaults) {
                    mDefaults = true;
                } else {
                    viewPager.setCurrentItem(tab.getPosition());
                    KMPreferences.saveIntPreference(getBaseContext(), "beldevan.cdigitalunachi.tab.pages", tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Create a new tab
        TabLayout.Tab tab = tabLayoutBottom.newTab();
        // Three icons map to pages 0 to 2 (info, results, video). Their positions are the values
        // stored under the tab.pages preference.
        tab.setIcon(R.drawable.tab_first);
        tabLayoutBottom.addTab(tab);

        tab = tabLayoutBottom.newTab();
        tab.setIcon(R.drawable.tab_second);
        tabLayoutBottom.addTab(tab);

        tab = tabLayoutBottom.newTab();
        tab.setIcon(R.drawable.tab_three);
        tabLayoutBottom.addTab(tab);

        // Config calendar
        btnDateEnd = (RelativeLayout) _layout.findViewById(R.id.btnDateEnd);
        // Both date buttons go through onDate, which tells them apart by view id.
        btnDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDate(view);
            }
        });

        btnDateStart = (RelativeLayout) _layout.findViewById(R.id.btnDateStart);
        btnDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDate(view);
            }
        });

        // Filter advanced
        btnAddFilters = (RelativeLayout) _layout.findViewById(R.id.btnAddFilters);
        btnAddFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddFilters();
            }
        });

        btnDeleteFilters = (RelativeLayout) _layout.findViewById(R.id.btnDeleteFilters);
        btnDeleteFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteFilters();
            }
        });

        // Form Basic search
        btnAdvancedSearch = (Button) _layout.findViewById(R.id.btnAdvancedSearch);
        btnAdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdvancedSearchFilter();
            }
        });

        btnClearSearch = (Button) _layout.findViewById(R.id.btnClearSearch);
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClear();
            }
        });

        btnSearch = (ImageView) _layout.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionSearch();
            }
        });

        // Starts the advanced form with one empty filter row; the delete button stays hidden until
        // a second row exists.
        onAddFilters();

        // Hides the bottom tab bar while the soft keyboard is shown. When it hides, a background
        // thread waits 250 ms and then shows the bar again on the UI thread.
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean visible) {
                Log.e("keyboard", "keyboard visible: " + visible);

                if (visible) {
                    _layout.findViewById(R.id.rlyTabLayoutBootom).setVisibility(View.GONE);
                } else {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            ABActivityPhone.this.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            _layout.findViewById(R.id.rlyTabLayoutBootom).setVisibility(View.VISIBLE);
                                        }
                                    });

                        }
                    }).start();
                }
            }
        });

        rlyPublisch = (RelativeLayout) _layout.findViewById(R.id.rlyPublisch);
        // The banner stays hidden until onShowPublisched fills it and makes it visible.
        rlyPublisch.setVisibility(View.GONE);

        lytTextPublicshed = (LinearLayout) _layout.findViewById(R.id.lytTextPublicshed);

        lytTextPublicshed.setVisibility(View.GONE);

        // The text banner opens mUrlPublisch in whatever app handles ACTION_VIEW. If no app
        // handles it, the failure is only logged.
        lytTextPublicshed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlPublisch));
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    Log.e("lytTextPublicshed ", "Url error");
                }
            }
        });

        txtTitlePublisched = (TextView) _layout.findViewById(R.id.txtTitlePublisched);
        txtDescriptionPublisched = (TextView) _layout.findViewById(R.id.txtDescriptionPublisched);

        btnClosePublisch = (Button) _layout.findViewById(R.id.btnClosePublisch);
        btnClosePublisch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlyPublisch.setVisibility(View.GONE);
            }
        });

        mImagePublicsh = (ImageView) _layout.findViewById(R.id.mImagePublicsh);

        mImagePublicsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The image tap opens the advertisement URL and then reports the tap to the server
                // with the advertisement id. The report runs asynchronously with a 5 second
                // timeout, and its reply is only logged.
                try {

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlPublisch));
                        startActivity(i);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Log.e("mImagePublicsh ", "Url error");
                    }

                    String uri_home_touch = ABKeys.getUrlBasic(getBaseContext()) + "publicidad/touch";

                    String StringURL = uri_home_touch + "?id=" + mIdPublisch + "&key=API_KEY_PLACEHOLDER";

                    // The reply does not change any state here, so a failed report has no effect
                    // on the screen.
                    Ion.with(getApplicationContext())
                            .load(StringURL)
                            .setTimeout(5000)
                            .asString()
                            .withResponse()
                            .setCallback(
                                    new FutureCallback<Response<String>>() {
                                        @Override
                                        public void onCompleted(Exception e, Response<String> result) {
                                            // A null result, or the exception of a failed or
                                            // timed-out request, means nothing is logged.
                                            if (result == null || result.getException() != null)
                                                return;

                                            Log.e("mImagePublicsh Touch", result.getResult());
                                        }
                                    });

                } catch (NullPointerException ex) {
                    Log.e("runWithMultipartFile", ex.toString());
                }
            }
        });

        // Search advanced
        if (mAdvanced != -1) {
            // The flag is reset at once, so this delayed selection is scheduled only once per
            // onCreate.
            mAdvanced = -1;
            Handler handler = new Handler();
            // Selecting tab 0 and then tab 1 forces tab 1 through onTabSelected, which shows the
            // advanced form. The 100 ms delay runs this after onCreate has returned and the tabs
            // exist.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayoutTop.getTabAt(0).select();
                    tabLayoutTop.getTabAt(1).select();

                }

            }, 100);
        }
    }

    /**
     * Needs no phrase argument; each fragment performs its own repository search.
     */
    private void onSerarchLocalRepository() {

        ABFragmentResult fragment = ((ABFragmentResult) mAdapter.getItem(1));
        fragment.onSearchRepository();

        ABFragmentInfo fragment_info = ((ABFragmentInfo) mAdapter.getItem(0));
        fragment_info.onSearchRepository();
    }

    // Advanced search by filters
    private void onAdvancedSearchFilter() {

        Log.e("FILTER ADVANCED ", "--------------------------");

        // Both dates are re-read below from the labels on every run, so the labels are the only
        // source of truth for the date range.
        dateIAdavanced = "";
        dateEAdvance = "";

        int mPage = KMPreferences.getIntPreference(getBaseContext(), "beldevan.cdigitalunachi.paginator", 1);

        // The code 1000 marks an advanced search; onSearchTypeDocuments sends the same value.
        int mTypeT = 1000; // search advanced

        Log.e("page", "" + mPage);
        Log.e("type", "" + mTypeT);
        Log.e("phrase", mPhrase);

        // The label text is sent as it appears. After a pick, onDateSet has written it as
        // "day/month/year" with months counted from 1.
        dateIAdavanced = ((TextView) btnDateStart.findViewById(R.id.txtDateStart)).getText().toString();
        Log.e("dateI", dateIAdavanced);

        dateEAdvance = ((TextView) btnDateEnd.findViewById(R.id.txtDateEnd)).getText().toString();
        Log.e("dateE", dateEAdvance);

        JSONArray searchField = new JSONArray();
        JSONArray searchValue = new JSONArray();
        JSONArray searchBoolean = new JSONArray();

        // Each complete row adds one entry to all three arrays, so index i of searchField,
        // searchValue and searchBoolean describes the same row. Rows missing a field or a phrase
        // are skipped and keep the arrays aligned.
        for (int i = 0; i < lytListFilters.getChildCount(); i++) {
            View view = lytListFilters.getChildAt(i);

            TextView txtFiledType = (TextView) view.findViewById(R.id.txtField);
            TextView txtPhrase = (TextView) view.findViewById(R.id.editPhrase);
            TextView txtConditional = (TextView) view.findViewById(R.id.txtConditional);

            if (txtFiledType.getText().toString().isEmpty() || txtPhrase.getText().toString().isEmpty()) {
                continue;
            }

            // The field is sent as the tag that the filter dialog's OK button copied from the
            // chosen option, not as the visible label.
            searchField.put(txtFiledType.getTag().toString());
            searchValue.put(txtPhrase.getText().toString());

            // The operator label is compared in lower case: "o" becomes "or", "no" becomes "not",
            // and any other text, including an empty label, becomes "and". For example, a row
            // labelled "O" sends "or".
            String mConditional = "and";
            if (txtConditional.getText().toString().toLowerCase().equals("o")) {
                mConditional = "or";
            } else if (txtConditional.getText().toString().toLowerCase().equals("no")) {
                mConditional = "not";
            }

            searchBoolean.put(mConditional);
        }

        try {
            JSONObject objRev = new JSONObject();

            objRev.put("type", mTypeT);
            objRev.put("phrase", mPhrase);
            // Page 1 is always sent, so each advanced search starts from the first page of
            // results.
            objRev.put("page", 1);
            objRev.put("dateI", dateIAdavanced);
            objRev.put("dateE", dateEAdvance);
            objRev.put("searchField", searchField);
            objRev.put("searchValue", searchValue);
            objRev.put("searchBoolean", searchBoolean);
            // Only this path sends dates and the "advanced" flag; onSearchTypeDocuments builds the
            // same shape without them.
            objRev.put("advanced", "1");

            // If a JSONException occurs, mValuesAdvanced keeps its previous value, and that
            // earlier request is what gets sent below.
            mValuesAdvanced = objRev.toString();
        } catch (JSONException e) {
            Log.e("Error catch json", "onAdvancedSearchFilter");
        }

        // The pager moves to the results page first. The results fragment is then reset before it
        // receives the new request.
        tabLayoutBottom.getTabAt(1).select(); // Results

        ((ABFragmentResult) mAdapter.getItem(1)).onResetAdvancedSearch();
        ((ABFragmentResult) mAdapter.getItem(1)).onSearchAdvanced(mValuesAdvanced);
    }

    // Search by type document
    public void onSearchTypeDocuments(ArrayList<String> searchField, ArrayList<String> searchValue, ArrayList<String> searchBoolean) {

        // The three lists are read in parallel by index and copied unchanged into JSON arrays, so
        // callers must pass equal-length lists. The phrase comes from the last search, not from
        // the text field.
        Log.e("onSearchTypeDocuments", "Pasando por aqui");
        try {
            JSONObject objRev = new JSONObject();

            objRev.put("type", 1000);
            objRev.put("phrase", mPhrase);
            objRev.put("page", 1);

            JSONArray searchFieldsArray = new JSONArray();
            for (String str : searchField) {
                searchFieldsArray.put(str);
            }

            objRev.put("searchField", searchFieldsArray);

            JSONArray searchValueArray = new JSONArray();
            for (String str : searchValue) {
                searchValueArray.put(str);
            }

            objRev.put("searchValue", searchValueArray);

            JSONArray searchBooleanArrar = new JSONArray();
            for (String str : searchBoolean) {
                searchBooleanArrar.put(str);
            }

            objRev.put("searchBoolean", searchBooleanArrar);

            // A JSONException here also leaves the previous request in mValuesAdvanced, and the
            // code below sends it unchanged.
            mValuesAdvanced = objRev.toString();

        } catch (JSONException e) {
            Log.e("Error catch json", "onAdvancedSearchFilter");
        }

        tabLayoutBottom.getTabAt(1).select();
        ((ABFragmentResult) mAdapter.getItem(1)).onResetAdvancedSearch();
        ((ABFragmentResult) mAdapter.getItem(1)).onSearchAdvanced(mValuesAdvanced);
    }

    /**
     * Elevation is applied only on Lollipop and later, where View.setElevation exists. Older
     * devices keep the tab strip flat. The value passes through KMDimensioner.pxToDp first.
     */
    private void onElevation(int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayoutTop.setElevation(KMDimensioner.pxToDp(value, getBaseContext()));
        }
    }

    /**
     * Reads the phrase from the field, saves it and resets the paginator preference to 1, so every
     * new search starts on page 1. What runs next depends on the selected top tab.
     */
    private void onActionSearch() {
        mPhrase = ((EditText) _layout.findViewById(R.id.editSearch)).getText().toString();
        KMPreferences.saveStringPreference(getBaseContext(), "beldevan.cdigitalunachi.phrase", mPhrase);
        KMPreferences.saveIntPreference(getBaseContext(), "beldevan.cdigitalunachi.paginator", 1);

        // The basic tab sends the results fragment a new search and refreshes the info and video
        // pages. Tab 2 repeats the repository search. Tabs 1 and 3 only save the phrase.
        if (tabTopSelection == 0) {
            tabLayoutBottom.getTabAt(1).select(); // Results

            ((ABFragmentResult) mAdapter.getItem(1)).onSearch();

            ((ABFragmentInfo) mAdapter.getItem(0)).onRefresh();
            ((ABFragmentVideo) mAdapter.getItem(2)).onRefresh();

        } else if (tabTopSelection == 2) {
            tabLayoutBottom.getTabAt(1).select(); // Results
            ((ABFragmentResult) mAdapter.getItem(1)).onSearchRepository();
            ((ABFragmentInfo) mAdapter.getItem(0)).onSearchRepository();

        } else {

        }
    }

    // Config interface advanced
    private void onClear() {
        // Clearing leaves exactly one empty filter row, never zero rows, so the delete button hides.
        lytListFilters.removeAllViews();
        btnDeleteFilters.setVisibility(View.GONE);
        onAddFilters();
    }

    // Filters Advanced
    private void onAddFilters() {
        LinearLayout mLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.lyt_row_filters, null, false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KMDimensioner.dpToPx(40, getBaseContext()));
        layoutParams.setMargins(0, KMDimensioner.dpToPx(8, getBaseContext()), 0, 0);

        RelativeLayout btnFilters = (RelativeLayout) mLayout.findViewById(R.id.btnFilters);
        btnFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogFilter(view);
            }
        });

        RelativeLayout btnOprators = (RelativeLayout) mLayout.findViewById(R.id.btnOprators);
        btnOprators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogOperators(view);
            }
        });

        mLayout.setLayoutParams(layoutParams);

        lytListFilters.addView(mLayout);
        lytBaseFilters.invalidate();

        // The delete button appears once more than one row exists, matching onDeleteFilters, which
        // never removes the last row.
        if (lytListFilters.getChildCount() > 1) {
            btnDeleteFilters.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes only the newest row and never goes below one. For example, 3 rows become 2 and the
     * button stays; 2 rows become 1 and the button hides.
     */
    private void onDeleteFilters() {

        if (lytListFilters.getChildCount() > 1) {

            lytListFilters.removeViewAt(lytListFilters.getChildCount() - 1);
            btnDeleteFilters.setVisibility(View.GONE);

            if (lytListFilters.getChildCount() > 1) {
                btnDeleteFilters.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * view is a row's operator button. Its tag must hold an integer string: -1 checks nothing, and
     * any other value checks the option at that index among the radio buttons.
     */
    private void onDialogOperators(final View view) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme);

        LayoutInflater inflater = getLayoutInflater();

        int nCount = 0;
        final LinearLayout lytItemView = (LinearLayout) inflater.inflate(R.layout.lyt_oprators, null, false);
        lytItemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // nCount counts only RadioButton children, so other children in the layout do not shift
        // the numbering. For children [label, radio, radio], the radios are indices 0 and 1.
        for (int i = 0; i < lytItemView.getChildCount(); i++) {
            View mView = lytItemView.getChildAt(i);
            if (mView instanceof RadioButton) {

                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View option) {
                        // onClickFilters unchecks the other options and writes the clicked index
                        // into the button's tag, which the next opening of this dialog reads.
                        onClickFilters(option, lytItemView, view);
                    }
                });

                if (Integer.valueOf(view.getTag().toString()) != -1) {
                    if (nCount == Integer.valueOf(view.getTag().toString())) {
                        ((RadioButton) mView).setChecked(true);
                    }
                }

                nCount = nCount + 1;
            }
        }

        dialog.setView(lytItemView);

        // OK copies the first checked option's text and tag onto the row's txtConditional. Setting
        // j to the child count ends the loop. With nothing checked, the row stays unchanged.
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                for (int j = 0; j < lytItemView.getChildCount(); j++) {
                    View mView = lytItemView.getChildAt(j);
                    if (mView instanceof RadioButton) {
                        RadioButton optionCurrent = (RadioButton) mView;
                        if (optionCurrent.isChecked()) {
                            TextView mTitleFilter = (TextView) view.findViewById(R.id.txtConditional);
                            mTitleFilter.setText(optionCurrent.getText().toString());
                            view.findViewById(R.id.txtConditional).setTag(mView.getTag().toString());
                            j = lytItemView.getChildCount(); // exit
                        }
                    }
                }

                dialogInterface.dismiss();
            }
        });

        // Cancel writes no label, but any index already stored in the button's tag by
        // onClickFilters during clicks stays in place.
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        // The visible display frame of this window is measured before the dialog is built and is
        // used to size the dialog.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        AlertDialog alert = dialog.create();
        alert.show();

        // The attributes are copied from the shown dialog's window so only the width and height
        // change. The width is 80% of the frame: a 1080 px frame gives 864 px.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = (int) (rectangle.width() * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);

    }

    // Search field selection dialog
    private void onDialogFilter(final View view) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme);
        dialog.setTitle(getString(R.string.search_filter));

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        LayoutInflater inflater = getLayoutInflater();

        int nCount = 0;
        final LinearLayout lytListOptions = (LinearLayout) inflater.inflate(R.layout.lyt_filters, null, false);
        lytListOptions.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final LinearLayout mLayout = (LinearLayout) lytListOptions.findViewById(R.id.lytListOptions);

        for (int i = 0; i < mLayout.getChildCount(); i++) {
            View mView = mLayout.getChildAt(i);
            if (mView instanceof RadioButton) {

                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View option) {
                        onClickFilters(option, mLayout, view);
                    }
                });

                // The button's tag must parse as an integer; -1 leaves every option unchecked.
                if (Integer.valueOf(view.getTag().toString()) != -1) {
                    if (nCount == Integer.valueOf(view.getTag().toString())) {
                        ((RadioButton) mView).setChecked(true);
                    }
                }

                nCount = nCount + 1;
            }
        }

        dialog.setView(lytListOptions);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                for (int j = 0; j < mLayout.getChildCount(); j++) {
                    View mView = mLayout.getChildAt(j);
                    if (mView instanceof RadioButton) {
                        RadioButton optionCurrent = (RadioButton) mView;
                        if (optionCurrent.isChecked()) {
                            TextView mTitleFilter = (TextView) view.findViewById(R.id.txtField);
                            mTitleFilter.setText(optionCurrent.getText().toString());
                            view.findViewById(R.id.txtField).setTag(mView.getTag().toString());
                            j = mLayout.getChildCount(); // exit
                        }
                    }
                }

                dialogInterface.dismiss();
            }
        });

        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();

        // The dialog takes 90% of the width and 70% of the height of the visible frame. A 1080 x
        // 1920 frame gives 972 x 1344 px.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = (int) (rectangle.width() * 0.9f);
        lp.height = (int) (rectangle.height() * 0.7f);
        alert.getWindow().setAttributes(lp);
    }

    // Checks only the clicked option and stores its index as the tag of the target view
    private void onClickFilters(View view, LinearLayout mLayout, View mView) {
        int nCount = 0;

        for (int i = 0; i < mLayout.getChildCount(); i++) {
            View mViewCurrent = mLayout.getChildAt(i);
            if (mViewCurrent instanceof RadioButton) {
                if (mViewCurrent.getId() != view.getId()) {
                    ((RadioButton) mViewCurrent).setChecked(false);
                } else {
                    ((RadioButton) mViewCurrent).setChecked(true);
                    mView.setTag(String.valueOf(nCount));
                }

                nCount = nCount + 1;
            }
        }
    }

    /**
     * The picker opens on today's date. Its result arrives in onDateSet, which uses mType to
     * choose the label. A view with another id leaves mType as it was.
     */
    private void onDate(View view) {

        Calendar calendar = Calendar.getInstance();
        int mConYear = calendar.get(Calendar.YEAR);
        int mConDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mConMonth = calendar.get(Calendar.MONTH);

        switch (view.getId()) {
            case R.id.btnDateStart:
                mType = 1;
                break;

            case R.id.btnDateEnd:
                mType = 2;
                break;
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), R.style.MyDialogTheme, ABActivityPhone
                .this, mConYear, mConMonth, mConDay);

        datePickerDialog.show();
    }

    /**
     * Re-saves the phrase and restores the saved bottom tab, which defaults to 1 (results). Only
     * positions 0 to 2 are ever saved, so getTabAt finds a tab.
     */
    @Override
    protected void onResume() {
        super.onResume();

        KMPreferences.saveStringPreference(getBaseContext(), "beldevan.cdigitalunachi.phrase", mPhrase);

        int nTabPosition = KMPreferences.getIntPreference(getBaseContext(), "beldevan.cdigitalunachi.tab.pages", 1);
        tabLayoutBottom.getTabAt(nTabPosition).select();

        // Builds the advertisement request from the stored latitude, longitude, birth date and
        // sex, with sex defaulting to "M". On success the reply body replaces vjson_publicidad.
        // Failures are dropped and keep the old text.
        try {
            String uri_home = ABKeys.getUrlBasic(getBaseContext()) + "publicidad/pub";

            String mCurrentLat = KMPreferences.getStringPreference(getApplicationContext(), "lat", "");
            String mCurrentLng = KMPreferences.getStringPreference(getApplicationContext(), "lng", "");
            String mSex = KMPreferences.getStringPreference(getBaseContext(), ".user.sex", "M");

            String mStringURL = uri_home + "?lat=" + mCurrentLat + "&lng=" + mCurrentLng + "&birthdate=" + KMPreferences.getStringPreference(getBaseContext(), "beldevan.cdigitalunachi.user.brith.date", "") + "&sex=" + mSex;

            Ion.with(getApplicationContext())
                    .load(mStringURL)
                    .setTimeout(5000)
                    .asString()
                    .withResponse()
                    .setCallback(
                            new FutureCallback<Response<String>>() {
                                @Override
                                public void onCompleted(Exception e, Response<String> result) {

                                    // A failed or timed-out request carries its exception and
                                    // no result.
                                    if (result == null || result.getException() != null)
                                        return;

                                    Log.e("onResume phone", result.getResult());

                                    vjson_publicidad = result.getResult();

                                }
                            });

        } catch (NullPointerException ex) {
            Log.e("runWithMultipartFile", ex.toString());
        }

    }

    /**
     * Runs only while the show.publisch preference is true, which is its default. The preference
     * is set to false after one showing, so later calls do nothing while it stays false.
     */
    @SuppressLint("LongLogTag")
    public void onShowPublisched() {

        if (KMPreferences.getBooleanPreference(getBaseContext(), "beldevan.cdigitalunachishow.publisch", true)) {

            try {

                JSONArray jArray = new JSONArray(vjson_publicidad);
                if (jArray.length() > 0) {

                    // Only the first advertisement is used. Its element is read back as text and
                    // parsed again into an object.
                    JSONObject obj = new JSONObject(jArray.getString(0));

                    mIdPublisch = obj.getString("id");

                    if (!obj.getString("url").startsWith("http")) {
                        mUrlPublisch = "http://" + obj.getString("url");
                    } else {
                        mUrlPublisch = obj.getString("url");
                    }

                    // A present, non-empty image field selects an image banner, loaded from domain
                    // + separator + image. Otherwise the text banner shows the title and
                    // description.
                    if (!obj.isNull("image") && !obj.getString("image").isEmpty()) {

                        Log.e("path", obj.getString("domain") + File.separator + obj.getString("image"));

                        Glide.with(getApplicationContext())
                                .load(obj.getString("domain") + File.separator + obj.getString("image"))
                                .into(mImagePublicsh);

                        lytTextPublicshed.setVisibility(View.GONE);
                        mImagePublicsh.setVisibility(View.VISIBLE);

                    } else {

                        Log.e("onShowPublisched", "Publicidad por texto");

                        lytTextPublicshed.setVisibility(View.VISIBLE);
                        mImagePublicsh.setVisibility(View.GONE);

                        txtDescriptionPublisched.setText(obj.getString("description"));
                        txtTitlePublisched.setText(obj.getString("title"));
                    }

                    // A print report with the advertisement id is sent each time an entry is
                    // parsed and shown. Its reply is only logged.
                    try {

                        String uri_home_print = ABKeys.getUrlBasic(getBaseContext()) +
                                "publicidad/print";

                        String StringURL = uri_home_print + "?id=" + mIdPublisch + "&key=API_KEY_PLACEHOLDER";

                        Ion.with(getApplicationContext())
                                .load(StringURL)
                                .setTimeout(5000)
                                .asString()
                                .withResponse()
                                .setCallback(
                                        new FutureCallback<Response<String>>() {
                                            @Override
                                            public void onCompleted(Exception e, Response<String> result) {
                                                if (result == null || result.getException() != null)
                                                    return;

                                                Log.e("mImagePublicsh print", result.getResult());
                                            }
                                        });

                    } catch (NullPointerException ex) {
                        Log.e("runWithMultipartFile", ex.toString());
                    }

                }

            } catch (JSONException e) {
                Log.e("Error catch json onShowPublisched", e.toString());
            }

            // The banner is made visible even when parsing failed or the array was empty; it then
            // shows whatever content it already had.
            rlyPublisch.setVisibility(View.VISIBLE);
            KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachishow.publisch", false);

            // The close button's background fades from the accent colour to the dark primary
            // colour over 500 ms. It repeats without end, restarting from the accent colour on
            // each cycle.
            int colorFrom = ContextCompat.getColor(getBaseContext(), R.color.colorAccent);
            int colorTo = ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryDark);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(500); // milliseconds
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    btnClosePublisch.setBackgroundColor((int) animator.getAnimatedValue());
                }

            });

            colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimation.start();
        }
    }

    // Search date and like filters
    public void onSearhPublicDate(int mType) {

        // Builds a date range relative to today, clears mJsonResult, hands the range to the
        // results fragment and moves to the results tab.
        Calendar calendar = Calendar.getInstance();
        int mConYear = calendar.get(Calendar.YEAR);
        int mConDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mConMonth = calendar.get(Calendar.MONTH);

        String dateI = "";
        String dateE = "";

        // The string built here is "day/month/year" with months from 1. An mType outside 0 to 2
        // leaves both dates empty.
        switch (mType) {
            case 0: // Last month
                // The day is set to 1 first, so a run on the 29th to 31st does not roll the
                // previous month over into the current one. In January the calendar moves to
                // December of the year before.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, mConYear);
                calendar.set(Calendar.MONTH, mConMonth - 1);

                // The calendar is moved to the previous month to read its number, year and number
                // of days. For a run in March, this reads February's length, 28 or 29.
                int lastDaysMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                dateI = String.valueOf(1) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.YEAR));
                dateE = String.valueOf(lastDaysMonth) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.YEAR));

                break;

            // Covers the whole previous calendar year: in year Y it sends 1/1/(Y-1) to
            // 31/12/(Y-1).
            case 1: // Last year

                dateI = String.valueOf(1) + "/" + String.valueOf(1) + "/" + String.valueOf(mConYear - 1);
                dateE = String.valueOf(31) + "/" + String.valueOf(12) + "/" + String.valueOf(mConYear - 1);
                break;

            // Covers the three full years before the current one: in year Y it sends 1/1/(Y-3) to
            // 31/12/(Y-1).
            case 2:
                dateI = String.valueOf(1) + "/" + String.valueOf(1) + "/" + String.valueOf(mConYear - 3);
                dateE = String.valueOf(31) + "/" + String.valueOf(12) + "/" + String.valueOf(mConYear - 1);
                break;
        }

        Log.e("Date I:", dateI);
        Log.e("Date E:", dateE);

        mJsonResult = "";

        ((ABFragmentResult) mAdapter.getItem(1)).onSearchAdvancedPlus(dateI, dateE);

        tabLayoutBottom.getTabAt(1).select();
    }

    // DatePickerDialog.OnDataSetListerner
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

        // DatePicker months start at 0, so the value is shifted to match the day/month/year
        // strings used elsewhere. Picking the fifth of March gives month 2 and the label
        // "5/3/year".
        month = month + 1;
        // Any mType other than 1 or 2 writes neither label.
        switch (mType) {
            case 1:
                ((TextView) btnDateStart.findViewById(R.id.txtDateStart)).setText(String.valueOf(dayOfMonth) + "/" + String
                        .valueOf(month) + "/" + String.valueOf(year));
                break;

            case 2:
                ((TextView) btnDateEnd.findViewById(R.id.txtDateEnd)).setText(String.valueOf(dayOfMonth) + "/" + String
                        .valueOf(month) + "/" + String.valueOf(year));
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // Masking with IME_MASK_ACTION keeps flag bits in actionId from hiding the search action.
        // Only IME_ACTION_SEARCH starts a search.
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_SEARCH:
                onActionSearch();
                break;
        }

        // Returning false marks the action as not consumed, so the system's default handling for
        // the key still runs.
        return false;
    }
}
