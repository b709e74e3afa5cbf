/*
 * Runs a tablet search screen with a search box, three top tabs (basic search, advanced search,
 * local repository), a pager holding result, video and link fragments, a side panel of
 * document-type counts and date shortcuts, and an advertising panel. Searches start in
 * onActionSearch or onSerarchLocalRepository, which launch JSON-RPC tasks that report back through
 * resultJsonRPC. resultJsonRPC stores the count JSON in mValues and redraws the panel through
 * reset and inflateView. Filter rows, type buttons and date shortcuts build queries and hand them
 * to the result fragment at adapter position 0. The phrase, the paginator and the selected pager
 * page are shared through KMPreferences keys. The advertising JSON is fetched in onResume and
 * rendered later by onShowPublisched.
 */
package beldevan.cdigitalunachi.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.adapter.ABAdapter;
import beldevan.cdigitalunachi.common.IJsonRPCResult;
import beldevan.cdigitalunachi.core.util.KMDimensioner;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.fragment.ABFragmentLink;
import beldevan.cdigitalunachi.fragment.ABFragmentResult;
import beldevan.cdigitalunachi.fragment.ABFragmentVideo;
import beldevan.cdigitalunachi.util.ABKeys;
import beldevan.cdigitalunachi.util.JsonRPCDocuments;
import beldevan.cdigitalunachi.util.JsonRPCSearchServiceRepository;
import beldevan.cdigitalunachi.widget.ABViewPager;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three interfaces route JSON-RPC replies to resultJsonRPC and resultJsonRPCError, picked
 * dates to onDateSet, and keyboard actions from editSearch to onEditorAction.
 */
public class ABActivityTablet extends ABActivityBase implements IJsonRPCResult, DatePickerDialog.OnDateSetListener, TextView.OnEditorActionListener {

    /**
     * Extras key under which the launching intent passes the initial phrase; onCreate copies it
     * into mPhrase and into the search box.
     */
    public static final String PHRASE = "phrase.search";

    LinearLayout lytFrmSearch;
    EditText editSearch;
    /**
     * Starts false so the first selection event on the pager tab bar only flips it; later
     * selections move the pager and persist the page index.
     */
    boolean mDefaults = false;
    String mPhrase = "";
    /**
     * Tells onDateSet which label receives the picked date: 1 is the start date and 2 is the end
     * date, as set by onDate from the clicked button's id.
     */
    int mType = 1;
    String mJsonInfor = "";
    String mJsonResult = "";
    String mJsonVideo = "";
    String mWikiDefinition = "";
    boolean load = false;
    String mPageYouTube = "1";
    /**
     * Serialized query last built by onAdvancedSearchFilter or onSearchFilter and passed to the
     * result fragment's onSearchAdvanced.
     */
    String mValuesAdvanced = "";
    /**
     * Count-by-type JSON object received in resultJsonRPC; inflateView leaves the panel untouched
     * while it is empty.
     */
    String mValues = "";

    TabLayout tabLayoutBottom;

    Button btnClearSearch;
    Button btnAdvancedSearch;
    RelativeLayout btnDateStart;
    RelativeLayout btnDateEnd;
    RelativeLayout btnAddFilters;
    RelativeLayout btnDeleteFilters;
    RelativeLayout btnSearch;
    LinearLayout lytListFilters;
    LinearLayout lytBaseFilters;

    ABViewPager viewPager;
    TabLayout tabLayoutTop;
    TabLayout tabLayoutViewPage;
    ABAdapter mAdapter;
    ABFragmentResult abFragmentResult;
    ABFragmentVideo abFragmentVideo;
    ABFragmentLink abFragmentLink;

    RelativeLayout lytSearchAdvanced;
    RelativeLayout btnUltimoAnno;
    RelativeLayout btnUltimoMes;
    RelativeLayout btnThreeAnno;
    RelativeLayout toolbarSearch;

    RelativeLayout btnTesis;
    RelativeLayout btnArticles;
    RelativeLayout btnRepository;
    RelativeLayout btnOther;
    RelativeLayout btnJournal;

    RelativeLayout rlyPublisch;
    Button btnClosePublisch;
    LinearLayout lytTextPublicshed;
    ImageView  mImagePublicsh;

    TextView txtUltimoAnno;
    TextView txtUltimoMes;
    TextView txtValueThreeAnno;


    TextView txtValueTesis;
    TextView txtValueArticles;
    TextView txtValueRepository;
    TextView txtValueOther;
    TextView txtValueJournal;

    TextView txtTitlePublisched;
    TextView txtDescriptionPublisched;

    /**
     * Position of the selected top tab: 0 basic, 1 advanced, 2 local repository. onActionSearch
     * runs a search only for 0 and 2.
     */
    int tabTopSelection = 0;
    /**
     * Set to 1 when the local repository tab is shown, so the next return to the basic tab reruns
     * onActionSearch and replaces the repository results.
     */
    int irepo = 0;
    /**
     * When true, the next top-tab selection moves the pager to page 1 and clears the flag.
     */
    boolean vlink = false;

    /**
     * -1 means the launching intent did not ask for the advanced tab; any other value from the
     * "advanced" extra triggers the delayed tab switch at the end of onCreate.
     */
    int mAdvanced = -1;

    /**
     * Id and target URL of the advertisement shown by onShowPublisched; the id is sent with the
     * print and touch reports.
     */
    String mIdPublisch = "-1";
    String mUrlPublisch = "";
    /**
     * Raw JSON array from the advertising request in onResume, read by onShowPublisched; it stays
     * empty until that request succeeds.
     */
    String vjson_publicidad = "";

    /**
     * Start and end dates read from the date labels when an advanced search is built, in the
     * d/m/yyyy form that onDateSet writes.
     */
    String dateIAdavanced = "";
    String dateEAdvance = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        load = false;

        _layout = getInflater(R.layout.lyt_activity_tablet, null, false);
        setContentView(_layout);

        _layout.setBackgroundColor(Color.WHITE);

        editSearch = (EditText) _layout.findViewById(R.id.editSearch);
        editSearch.setOnEditorActionListener(this);

        // The extras are optional. Without them the phrase stays empty and mAdvanced stays -1.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mPhrase = bundle.getString(PHRASE);
            editSearch.setText(mPhrase);
            if (bundle.containsKey("advanced")){
                mAdvanced = bundle.getInt("advanced");
            }
        }



        lytSearchAdvanced = (RelativeLayout) _layout.findViewById(R.id.lytSearchAdvanced);

        lytFrmSearch = (LinearLayout) _layout.findViewById(R.id.lytFrmSearch);
        lytFrmSearch.setVisibility(View.VISIBLE);
        toolbarSearch = (RelativeLayout) _layout.findViewById(R.id.lytToolbarPhone);

        lytListFilters = (LinearLayout) _layout.findViewById(R.id.lytListFilters);
        lytBaseFilters = (LinearLayout) _layout.findViewById(R.id.lytBaseFilters);

        // Adapter positions are fixed by the order of addFragment below: 0 is the result fragment
        // and 1 the video fragment. The casts on mAdapter.getItem later in the file depend on this
        // order.
        mAdapter = new ABAdapter(getSupportFragmentManager());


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
        // With three pages, a limit of 2 keeps every fragment alive while the user switches pages,
        // so results already loaded are not rebuilt.
        viewPager.setOffscreenPageLimit(2);

        // Resets the saved pager page to 0 for a fresh screen; onResume reads this value back to
        // choose the page to select.
        KMPreferences.saveIntPreference(getBaseContext(), "beldevan.cdigitalunachi.tab.pages", 0);

        tabLayoutViewPage = (TabLayout) _layout.findViewById(R.id.tabLayoutViewPage);
        tabLayoutViewPage.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // setupWithViewPager below populates the tabs and selects the current one, firing
                // this listener once. That event only sets mDefaults, so the saved page index is
                // not overwritten during setup.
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
        // Creates one tab per adapter page, so the three getTabAt calls below rely on the adapter
        // holding exactly three fragments.
        tabLayoutViewPage.setupWithViewPager(viewPager);
        tabLayoutViewPage.getTabAt(0).setText(getString(R.string.descubirdor));
        tabLayoutViewPage.getTabAt(1).setText(getString(R.string.video));
        tabLayoutViewPage.getTabAt(2).setText(getString(R.string.link_interes));

        // Tab Top
        tabLayoutTop = (TabLayout) _layout.findViewById(R.id.tabLayoutTop);
        // The listener is attached before any tab is added, so adding the first tab below already
        // runs it with position 0. At that point irepo is 0, so only the elevation and the toolbar
        // change.
        tabLayoutTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                tabTopSelection = tab.getPosition();
                lytSearchAdvanced.setVisibility(View.GONE);

                // Consumes a pending request to show the video page, whatever top tab was chosen.
                if (ABActivityTablet.this.vlink){
                    ABActivityTablet.this.viewPager.setCurrentItem(1);
                    ABActivityTablet.this.vlink = false;
                }

                // Advanced (1) shows the filter form, flattens the tab bar and hides the search
                // toolbar. Repository (2) searches the local repository at once. Basic (0)
                // restores the toolbar and elevation.
                if (tab.getPosition() == 1) {
                    lytSearchAdvanced.setVisibility(View.VISIBLE);
                    onElevation(0);
                    toolbarSearch.setVisibility(View.GONE);

                } else if(tab.getPosition() == 2){
                    Log.e("onTabSelected", "Repositorio Local");
                    onSerarchLocalRepository();
                    irepo = 1;
                } else {
                    onElevation(8);
                    toolbarSearch.setVisibility(View.VISIBLE);

                    // Coming back from the repository tab reruns the basic search. Because irepo
                    // is only cleared here, going 2, then 1, then 0 still reruns it.
                    if (irepo == 1){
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
        // Matches the basic tab that becomes selected first, which also calls onElevation(8).
        onElevation(8);

        TabLayout.Tab tab = tabLayoutTop.newTab();
        tab.setText(getString(R.string.basic_search));



        tabLayoutTop.addTab(tab);

        tab = tabLayoutTop.newTab();
        tab.setText(getString(R.string.advanced_search));


        tabLayoutTop.addTab(tab);

        tab = tabLayoutTop.newTab();
        tab.setText(getString(R.string.local_repository));

        tabLayoutTop.addTab(tab);

        // Both date buttons share onDate, which tells them apart by view id to set mType before
        // opening the picker.
        btnDateEnd = (RelativeLayout) _layout.findViewById(R.id.btnDateEnd);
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

        btnSearch = (RelativeLayout) _layout.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionSearch();
            }
        });

        // Adds the first filter row, so the advanced form always starts with one row. onAddFilters
        // keeps the delete button hidden while only one row exists.
        onAddFilters();

        TextView txtTitleGroup1 = (TextView) findViewById(R.id.txtTitleGroup1);
        txtTitleGroup1.setTextSize(14);

        TextView txtTitleGroup2 = (TextView) findViewById(R.id.txtTitleGroup2);
        txtTitleGroup2.setTextSize(14);

        // The panel views must be bound here before any JSON-RPC reply arrives, because
        // inflateView dereferences them without null checks.
        initPanelInfo();

        // The advertising panel stays hidden until onShowPublisched fills and shows it.
        rlyPublisch = (RelativeLayout)_layout.findViewById(R.id.rlyPublisch);
        rlyPublisch.setVisibility(View.GONE);

        lytTextPublicshed = (LinearLayout)_layout.findViewById(R.id.lytTextPublicshed);
        lytTextPublicshed.setVisibility(View.GONE);
        // The text variant of the advertisement opens mUrlPublisch in whatever activity handles
        // ACTION_VIEW. If none exists, the error is logged and nothing else happens.
        lytTextPublicshed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlPublisch));
                    startActivity(myIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.e("lytTextPublicshed ", "Url error");
                }
            }
        });

        txtTitlePublisched = (TextView)_layout.findViewById(R.id.txtTitlePublisched);
        txtDescriptionPublisched = (TextView)_layout.findViewById(R.id.txtDescriptionPublisched);

        btnClosePublisch = (Button)_layout.findViewById(R.id.btnClosePublisch);
        btnClosePublisch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rlyPublisch.setVisibility(View.GONE);
            }
        });

        mImagePublicsh = (ImageView)_layout.findViewById(R.id.mImagePublicsh);
        // The image variant opens the same URL and then reports the tap. The touch report is sent
        // even when no activity could open the URL.
        mImagePublicsh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    try
                    {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlPublisch));
                        startActivity(myIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Log.e("mImagePublicsh ", "Url error");
                    }

                    // Builds a GET to publicidad/touch with the advertisement id. The 5 second
                    // timeout bounds the request, and the reply is only logged.
                    String urlTouch = ABKeys.getUrlBasic(getBaseContext()) + "publicidad/touch";
                    urlTouch += "?id=" + mIdPublisch + "&key=YOUR_API_KEY";

                    Ion.with(getApplicationContext())
                            .load(urlTouch)
                            .setTimeout(5000)
                            .asString()
                            .withResponse()
                            .setCallback(new FutureCallback<Response<String>>(){
                                @Override
                                public void onCompleted(Exception e,
                                                        Response<String> response) {
                                    // The callback may receive no response at all; a response with
                                    // an exception carries no usable result.
                                    if (response == null)
                                        return;
                                    if (response.getException() == null) {
                                        Log.e("mImagePublicsh Touch", response.getResult());
                                    }
                                }
                            });

                }
                catch (NullPointerException e)
                {
                    Log.e("runWithMultipartFile",e.toString());
                }
            }
        });



        // Clears the request so the switch runs only once. After 100 ms it selects tab 0 and then
        // tab 1, so tab 1 is a change rather than a reselect and the advanced branch of the
        // listener shows the form.
        if (mAdvanced != -1){
            mAdvanced = -1;
            final Handler waitHandler = new Handler();
            waitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayoutTop.getTabAt(0).select();
                    tabLayoutTop.getTabAt(1).select();
                }
            }, 100);
        }
    }

    /**
     * Shows the advertising panel only while the "show.publisch" preference is true (true when
     * unset), then sets it to false. It therefore shows once until something sets the flag back.
     */
    @SuppressLint("LongLogTag")
    public void onShowPublisched(){
        if (KMPreferences.getBooleanPreference(getBaseContext(), "beldevan.cdigitalunachishow.publisch", true)) {

            try {
                // Uses vjson_publicidad from the onResume request. If that is still empty or
                // malformed, the JSONException is logged and the steps after the catch still show
                // the panel and clear the flag.
                JSONArray data = new JSONArray(vjson_publicidad);
                if (data.length() > 0) {

                    // Only the first element of the array is used; an empty array skips all
                    // filling but still shows the panel.
                    JSONObject items = new JSONObject(data.getString(0));

                    mIdPublisch = items.getString("id");

                    if (!items.getString("url").startsWith("http")) {
                        mUrlPublisch = "http://" + items.getString("url");
                    } else {
                        mUrlPublisch = items.getString("url");
                    }

                    // An advertisement with a non-empty "image" is shown as a picture loaded by
                    // Glide from domain + separator + image. Otherwise the title and description
                    // texts are shown, and the two variants hide each other.
                    if(!items.isNull("image") && !items.getString("image").isEmpty()){


                        Log.e("path", items.getString("domain") + File.separator + items.getString("image"));

                        Glide.with(getApplicationContext())
                                .load( items.getString("domain") + File.separator + items.getString("image"))
                                .into(mImagePublicsh);

                        lytTextPublicshed.setVisibility(View.GONE);
                        mImagePublicsh.setVisibility(View.VISIBLE);
                    }else{

                        Log.e("onShowPublisched", "Publicidad por texto");

                        lytTextPublicshed.setVisibility(View.VISIBLE);
                        mImagePublicsh.setVisibility(View.GONE);
                        txtDescriptionPublisched.setText(items.getString("description"));
                        txtTitlePublisched.setText(items.getString("title"));
                    }

                    // Reports the display to publicidad/print with the advertisement id. The reply
                    // is only logged, and nothing waits on it.
                    try {
                        String urlTouch = ABKeys.getUrlBasic(getBaseContext()) + "publicidad/print";
                        urlTouch += "?id=" + mIdPublisch + "&key=YOUR_API_KEY";

                        Ion.with(getApplicationContext())
                                .load(urlTouch)
                                .setTimeout(5000)
                                .asString()
                                .withResponse()
                                .setCallback(new FutureCallback<Response<String>>() {
                                    @Override
                                    public void onCompleted(Exception e,
                                                            Response<String> response) {
                                        if (response == null)
                                            return;
                                        if (response.getException() == null) {
                                            Log.e("mImagePublicsh print", response.getResult());
                                        }
                                    }
                                });

                    } catch (NullPointerException e) {
                        Log.e("runWithMultipartFile", e.toString());
                    }

                }
            } catch (JSONException e) {
                Log.e("Error catch json onShowPublisched",e.toString());
            }

            // Runs even when parsing failed, so the close button is visible and the flag is
            // cleared in every case that enters this branch.
            rlyPublisch.setVisibility(View.VISIBLE);
            btnClosePublisch.setVisibility(View.VISIBLE);
            KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachishow.publisch", false);

            int colorOne = ContextCompat.getColor(getBaseContext(),R.color.colorAccent);
            int colorTwo = ContextCompat.getColor(getBaseContext(),R.color.colorPrimaryDark);

            // Fades the close button from colorAccent to colorPrimaryDark over 500 ms and repeats
            // without end. With the default restart mode, each cycle jumps back to colorAccent.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), colorOne, colorTwo);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    btnClosePublisch.setBackgroundColor((int) animation.getAnimatedValue());
                }

            });
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    /**
     * Binds the count labels and the panel buttons. The date shortcuts map to onSearhPublicDate
     * types (month 0, year 1, three years 2); the type buttons run onSearchFilter with their tag.
     */
    private void initPanelInfo(){

        txtValueTesis = (TextView) _layout.findViewById(R.id.txtValueTesis);
        txtValueArticles = (TextView) _layout.findViewById(R.id.txtValueArticles);
        txtValueRepository = (TextView) _layout.findViewById(R.id.txtValueRepository);
        txtValueOther = (TextView) _layout.findViewById(R.id.txtValueOther);
        txtValueJournal = (TextView) _layout.findViewById(R.id.txtValueJournal);


        txtUltimoAnno = (TextView) _layout.findViewById(R.id.txtUltimoAnno);
        btnUltimoAnno = (RelativeLayout) _layout.findViewById(R.id.btnUltimoAnno);

        btnUltimoAnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearhPublicDate(1);

            }
        });

        txtUltimoMes = (TextView) _layout.findViewById(R.id.txtUltimoMes);
        btnUltimoMes = (RelativeLayout) _layout.findViewById(R.id.btnUltimoMes);
        btnUltimoMes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearhPublicDate(0);
            }
        });

        txtValueThreeAnno = (TextView) _layout.findViewById(R.id.txtValueThreeAnno);
        btnThreeAnno = (RelativeLayout) _layout.findViewById(R.id.btnThreeAnno);
        btnThreeAnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearhPublicDate(2);
            }
        });

        // A type button's tag is set by inflateView to that type's doc_type_keys. Until a reply
        // has been inflated the tag is null and a tap does nothing.
        btnTesis = (RelativeLayout) _layout.findViewById(R.id.btnTesis);
        btnTesis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if(view.getTag() != null)
                        onSearchFilter(view.getTag().toString());
            }
        });

        btnArticles = (RelativeLayout) _layout.findViewById(R.id.btnArticles);
        btnArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() != null)
                    onSearchFilter(view.getTag().toString());
            }
        });

        btnRepository = (RelativeLayout) _layout.findViewById(R.id.btnRepository);
        btnRepository.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() != null)
                    onSearchFilter(view.getTag().toString());
            }
        });

        btnOther = (RelativeLayout) _layout.findViewById(R.id.btnOther);
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() != null)
                    onSearchFilter(view.getTag().toString());
            }
        });

        btnJournal = (RelativeLayout) _layout.findViewById(R.id.btnJournal);
        btnJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() != null)
                    onSearchFilter(view.getTag().toString());
            }
        });
    }

    /**
     * Builds an advanced query from the current phrase, the two date labels and every complete
     * filter row, stores it in mValuesAdvanced and sends it to the result fragment after resetting
     * its paging.
     */
    private void onAdvancedSearchFilter(){
        Log.e("FILTER ADVANCED ", "--------------------------");
        dateIAdavanced = "";
        dateEAdvance = "";


        // The stored paginator value is only logged; the query below always asks for page 1.
        int page = KMPreferences.getIntPreference(getBaseContext(), "beldevan.cdigitalunachi.paginator", 1);
        Log.e("page", "" + page);
        Log.e("type", "1000");
        Log.e("phrase", mPhrase);


        // The labels hold whatever onDateSet last wrote, in d/m/yyyy form such as "5/3/2024", or
        // their initial text if no date was picked.
        dateIAdavanced = ((TextView)btnDateStart.findViewById(R.id.txtDateStart)).getText().toString();
        Log.e("dateI", dateIAdavanced);
        dateEAdvance = ((TextView)btnDateEnd.findViewById(R.id.txtDateEnd)).getText().toString();
        Log.e("dateE", dateEAdvance);


        JSONArray jsonFields = new JSONArray();
        JSONArray jsonValues = new JSONArray();
        JSONArray jsonBoolean = new JSONArray();

        // The three arrays are filled in parallel, so index i of searchField, searchValue and
        // searchBoolean all describe the same row.
        for (int i = 0; i < lytListFilters.getChildCount(); i++) {
            View row = lytListFilters.getChildAt(i);
            TextView txtField = (TextView) row.findViewById(R.id.txtField);
            TextView editPhrase = (TextView) row.findViewById(R.id.editPhrase);
            TextView txtConditional = (TextView) row.findViewById(R.id.txtConditional);

            // Rows missing either the field or the phrase are skipped entirely. A row whose field
            // label is filled must carry a tag, because the tag, not the label, is the field key
            // sent.
            if (!txtField.getText().toString().isEmpty() && !editPhrase.getText().toString().isEmpty()) {
                jsonFields.put(txtField.getTag().toString());
                jsonValues.put(editPhrase.getText().toString());

                // The operator label maps case-insensitively: "O" gives "or", "No" gives "not",
                // and any other text gives "and". For example, field tag "title", phrase "agua"
                // and label "O" add "title", "agua" and "or".
                String bool = "and";
                if (txtConditional.getText().toString().toLowerCase().equals("o")) {
                    bool = "or";
                } else if (txtConditional.getText().toString().toLowerCase().equals("no")) {
                    bool = "not";
                }
                jsonBoolean.put(bool);
            }
        }

        // Se estructura la consulta
        try {
            // Type 1000 marks the advanced query. A JSONException here leaves mValuesAdvanced at
            // its previous value, which is still sent below.
            JSONObject items = new JSONObject();
            items.put("type", 1000);
            items.put("phrase", mPhrase);
            items.put("page", 1);
            items.put("dateI", dateIAdavanced);
            items.put("dateE", dateEAdvance);
            items.put("searchField", jsonFields);
            items.put("searchValue", jsonValues);
            items.put("searchBoolean", jsonBoolean);
            mValuesAdvanced = items.toString();
        } catch (JSONException e) {
            Log.e("Error catch json", "onAdvancedSearchFilter");
        }

        // Shows the result page first, then clears the fragment's paging so the new query lists
        // its first page.
        tabLayoutViewPage.getTabAt(0).select();
        ((ABFragmentResult)mAdapter.getItem(0)).onResetAdvancedSearch();
        ((ABFragmentResult)mAdapter.getItem(0)).onSearchAdvanced(mValuesAdvanced);
    }

    /**
     * Turns a type button's tag into a query that matches any of its keys. Unlike
     * onAdvancedSearchFilter, the query has no date fields and ignores the filter rows.
     */
    @SuppressLint("LongLogTag")
    private void onSearchFilter(String values){


        // Se estructura el filtro
        try {
            // The tag must be JSON array text. For example, ["tesis","tesina"] gives searchField
            // ["type","type"], searchValue ["tesis","tesina"] and searchBoolean ["or","or"]. On a
            // parse error mValuesAdvanced keeps its previous value.
            JSONArray data = new JSONArray(values);
            JSONArray jsonFields = new JSONArray();
            JSONArray jsonValues = new JSONArray();
            JSONArray jsonBoolean = new JSONArray();

            for (int i=0; i<data.length(); i++){
                jsonFields.put("type");
                jsonValues.put(data.getString(i));

                jsonBoolean.put("or");
            }

            // Se estructura la consulta
            JSONObject items = new JSONObject();
            items.put("type", 1000);
            items.put("phrase", mPhrase);
            items.put("page", 1);
            items.put("searchField", jsonFields);
            items.put("searchValue", jsonValues);
            items.put("searchBoolean", jsonBoolean);
            mValuesAdvanced = items.toString();

        }catch (JSONException e){
            Log.e("Error catch json - onSearchFilter - ABFragmentInfo",e.toString() );
        }


        Log.e("onSearchTypeDocuments - Tablet", "Pasando por aqui");
        // Like onAdvancedSearchFilter, the result page is reset before searching, so a type tapped
        // after paging lists its first page.
        tabLayoutViewPage.getTabAt(0).select();
        ((ABFragmentResult)mAdapter.getItem(0)).onResetAdvancedSearch();
        ((ABFragmentResult)mAdapter.getItem(0)).onSearchAdvanced(mValuesAdvanced);
    }

    /**
     * setElevation exists only from Lollipop on, so older devices keep the default tab bar. The
     * value goes through KMDimensioner.pxToDp before being applied.
     */
    private void onElevation(int item){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            tabLayoutTop.setElevation(KMDimensioner.pxToDp(item, getBaseContext()));
        }
    }

    /**
     * Reads the phrase straight from the search box, saves it under the shared phrase key,
     * switches the result fragment to repository mode and requests repository counts for the
     * lower-cased phrase, page "1".
     */
    private void onSerarchLocalRepository(){
        mPhrase = ((EditText)_layout.findViewById(R.id.editSearch)).getText().toString();
        KMPreferences.saveStringPreference(getBaseContext(), "beldevan.cdigitalunachi.phrase", mPhrase);
        ((ABFragmentResult)mAdapter.getItem(0)).onSearchRepository();

        // The trailing 5 is the same value resultJsonRPC tests to read result.count_by_types.
        new JsonRPCSearchServiceRepository(getBaseContext(), this, mPhrase.toLowerCase(), "1", 5).execute();
    }

    /**
     * Reads and saves the phrase and resets the shared paginator to 1 before searching, so every
     * new search starts at the first page.
     */
    private void onActionSearch(){
        mPhrase = ((EditText)_layout.findViewById(R.id.editSearch)).getText().toString();
        KMPreferences.saveStringPreference(getBaseContext(), "beldevan.cdigitalunachi.phrase", mPhrase);
        KMPreferences.saveIntPreference(getBaseContext(), "beldevan.cdigitalunachi.paginator", 1);

        // The basic tab requests document counts (type 2) and refreshes the result and video
        // fragments. The repository tab repeats onSerarchLocalRepository's request. On the
        // advanced tab this method only saves the phrase and the paginator.
        if (tabTopSelection == 0) {
            new JsonRPCDocuments(getBaseContext(), this, mPhrase.toLowerCase(), 2).execute();
            ((ABFragmentResult)mAdapter.getItem(0)).onSearch();
            ((ABFragmentVideo)mAdapter.getItem(1)).onRefresh();
        }else if (tabTopSelection == 2){
            ((ABFragmentResult)mAdapter.getItem(0)).onSearchRepository();
            new JsonRPCSearchServiceRepository(getBaseContext(), this, mPhrase.toLowerCase(), "1", 5).execute();

        }

    }

    /**
     * Clearing removes every row and adds one empty row, so the form is never left without a row.
     * The delete button is hidden because a single row cannot be removed.
     */
    private void onClear(){
        lytListFilters.removeAllViews();
        btnDeleteFilters.setVisibility(View.GONE);
        onAddFilters();
    }

    /**
     * Inflates one filter row 40 dp high with an 8 dp top margin. Its field and operator buttons
     * open dialogs that write into that row only.
     */
    private void onAddFilters(){

        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout lytBase = (LinearLayout) layoutInflater.inflate( R.layout.lyt_row_filters, null, false);

        LinearLayout.LayoutParams paramsBase = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                KMDimensioner.dpToPx(40, getBaseContext()));
        paramsBase.setMargins(0, KMDimensioner.dpToPx(8, getBaseContext()), 0, 0);

        RelativeLayout btnFilter = (RelativeLayout) lytBase.findViewById(R.id.btnFilters);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogFilter(view);
            }
        });

        RelativeLayout btnOprators = (RelativeLayout) lytBase.findViewById(R.id.btnOprators);
        btnOprators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogOperators(view);
            }
        });

        lytBase.setLayoutParams(paramsBase);
        lytListFilters.addView(lytBase);
        lytBaseFilters.invalidate();

        // The delete button appears only once there are at least two rows, which keeps the first
        // row permanent.
        if (lytListFilters.getChildCount() > 1) {
            btnDeleteFilters.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes only the last row and only while more than one exists. The button's visibility is
     * recomputed: 3 rows become 2 and it stays visible, 2 become 1 and it is hidden.
     */
    private void onDeleteFilters(){
        if (lytListFilters.getChildCount() > 1) {
            lytListFilters.removeViewAt(lytListFilters.getChildCount() - 1);
            btnDeleteFilters.setVisibility(View.GONE);
            if (lytListFilters.getChildCount() > 1) {
                btnDeleteFilters.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the operator picker for one row. The clicked button's tag must hold a numeric string:
     * the index of the radio button to pre-check, or -1 for none.
     */
    private void onDialogOperators(final View view){

        AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext(),R.style.MyDialogTheme);

        LayoutInflater layoutInflater = getLayoutInflater();
        final LinearLayout lytItemView = (LinearLayout) layoutInflater.inflate(R.layout.lyt_oprators, null, false);

        LinearLayout.LayoutParams paramsBase = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lytItemView.setLayoutParams(paramsBase);

        // i walks every child while index counts only RadioButtons, so non-radio children in the
        // layout do not shift the stored indexes.
        int i = 0;
        int index = 0;
        while (i < lytItemView.getChildCount()){
            View collectionRadio = lytItemView.getChildAt(i);
            if (collectionRadio instanceof RadioButton){
                collectionRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        onClickFilters(clicked, lytItemView, view);
                    }
                });

                if (Integer.valueOf(view.getTag().toString()) != -1) {
                    if (index == Integer.valueOf(view.getTag().toString())) {
                        ((RadioButton) collectionRadio).setChecked(true);
                    }
                }

                index += 1;
            }
            i+=1;
        }

        alert.setView(lytItemView);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // On OK, the first checked radio's text and tag are copied into the row's
                // txtConditional, whose text onAdvancedSearchFilter maps to and/or/not. Setting i
                // to the child count ends the loop after the first match.
                for (int i = 0; i < lytItemView.getChildCount(); i++){
                    View child = lytItemView.getChildAt(i);
                    if (child instanceof RadioButton){
                        RadioButton rb = (RadioButton)child;

                        if (rb.isChecked()){
                            ((TextView)view.findViewById(R.id.txtConditional)).setText(rb.getText().toString());
                            view.findViewById(R.id.txtConditional).setTag(child.getTag().toString());
                            i = lytItemView.getChildCount();
                        }
                    }
                }

                dialog.dismiss();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The visible display frame is read before showing, and the dialog width is set to 80% of
        // it after show(). For example, a 1280 px wide frame gives a 1024 px dialog; the height
        // wraps the content.
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        Dialog dialog = alert.create();
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (displayRectangle.width() * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same flow as onDialogOperators, but for the row's field. The chosen radio's tag becomes
     * txtField's tag, which onAdvancedSearchFilter sends as the field key.
     */
    private void onDialogFilter(final View view){

        AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext(),R.style.MyDialogTheme);
        alert.setTitle(getString(R.string.search_filter));

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);


        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout lytItemView = (LinearLayout) layoutInflater.inflate(R.layout.lyt_filters, null, false);

        LinearLayout.LayoutParams paramsBase = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lytItemView.setLayoutParams(paramsBase);

        final LinearLayout lytListOptions = (LinearLayout) lytItemView.findViewById(R.id.lytListOptions);

        int i = 0;
        int index = 0;
        while (i < lytListOptions.getChildCount()){
            View collectionRadio = lytListOptions.getChildAt(i);
            if (collectionRadio instanceof RadioButton){
                collectionRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        onClickFilters(clicked, lytListOptions, view);
                    }
                });

                // Pre-checks the option whose RadioButton index equals the button's numeric tag;
                // -1 leaves all options unchecked.
                if (Integer.valueOf(view.getTag().toString()) != -1) {
                    if (index == Integer.valueOf(view.getTag().toString())) {
                        ((RadioButton) collectionRadio).setChecked(true);
                    }
                }

                index += 1;
            }
            i+=1;
        }

        alert.setView(lytItemView);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                for (int i = 0; i < lytListOptions.getChildCount(); i++){
                    View child = lytListOptions.getChildAt(i);
                    if (child instanceof RadioButton){
                        RadioButton rb = (RadioButton)child;

                        if (rb.isChecked()){
                            ((TextView)view.findViewById(R.id.txtField)).setText(rb.getText().toString());
                            view.findViewById(R.id.txtField).setTag(child.getTag().toString());
                            i = lytListOptions.getChildCount();
                        }
                    }
                }

                dialog.dismiss();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog dialog = alert.create();
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // This dialog is sized to 90% of the visible width and 70% of the height; a 1280 x 800
        // frame gives 1152 x 560 px.
        lp.width = (int) (displayRectangle.width() * 0.9f);
        lp.height = (int) (displayRectangle.height() * 0.7f);

        dialog.getWindow().setAttributes(lp);

    }

    /**
     * The radio buttons sit directly in a LinearLayout rather than a RadioGroup, so exclusivity is
     * enforced here by unchecking every other RadioButton. The clicked one's index among
     * RadioButtons is written to target's tag at click time; the row's label changes only on OK.
     */
    private void onClickFilters(View clicked, LinearLayout lytContetn, View target){
        int i = 0;
        for (int g=0; g < lytContetn.getChildCount(); g++){

            View collectionRadio = lytContetn.getChildAt(g);
            if (collectionRadio instanceof RadioButton){
                if (collectionRadio.getId() == clicked.getId()){
                    ((RadioButton) collectionRadio).setChecked(true);
                    target.setTag(String.valueOf(i));
                }else {
                    ((RadioButton) collectionRadio).setChecked(false);
                }

                i += 1;
            }
        }
    }

    /**
     * Opens a date picker preset to today. The picker reports to onDateSet, which uses mType set
     * here to choose the label.
     */
    private void onDate(View view){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);

        switch (view.getId()){
            case R.id.btnDateStart:
                mType = 1;
                break;
            case R.id.btnDateEnd:
                mType = 2;
                break;
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), R.style.MyDialogTheme, this, year, month, day);
        datePickerDialog.show();

    }

    /**
     * Each resume saves the phrase, requests document counts again (type 2) and reselects the
     * saved pager page. Because mDefaults is already true by then, that selection also moves the
     * pager.
     */
    @Override
    protected void onResume() {
        super.onResume();

        KMPreferences.saveStringPreference(getBaseContext(), "beldevan.cdigitalunachi.phrase", mPhrase);
        int indexPage = KMPreferences.getIntPreference(getBaseContext(), "beldevan.cdigitalunachi.tab.pages", 0);



        new JsonRPCDocuments(getBaseContext(), this, mPhrase.toLowerCase(), 2).execute();
        tabLayoutViewPage.getTabAt(indexPage).select();



        try {
            // Requests targeting data for the advertisement using the stored location, birth date
            // and sex, which defaults to "M". Parameters are appended as they are stored.
            String urlPublicidad = ABKeys.getUrlBasic(getBaseContext()) + "publicidad/pub";

            String lat = KMPreferences.getStringPreference(getApplicationContext(), "lat", "");
            String lng = KMPreferences.getStringPreference(getApplicationContext(), "lng", "");
            String timebirth = KMPreferences.getStringPreference(getBaseContext(), "beldevan.cdigitalunachi.user.brith.date", "");
            String gender = KMPreferences.getStringPreference(getBaseContext(), ".user.sex", "M");

            urlPublicidad += "?lat=" + lat +
                    "&lng=" + lng +
                    "&birthdate=" + timebirth +
                    "&sex=" + gender;

            Ion.with(getApplicationContext())
                    .load(urlPublicidad)
                    .setTimeout(5000)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>(){
                        @Override
                        public void onCompleted(Exception e,
                                                Response<String> response) {
                            if (response == null)
                                return;
                            // A failed or timed-out request carries its exception and no result.
                            if (response.getException() == null) {
                                Log.e("onResume phone", response.getResult());
                                // Only a successful reply replaces vjson_publicidad;
                                // onShowPublisched reads it later and does not wait for this
                                // request.
                                vjson_publicidad = response.getResult();
                            }
                        }
                    });
        }catch (NullPointerException e){
            Log.e("runWithMultipartFile",e.toString());
        }



    }

    /**
     * For type 0, the calendar is moved to the first day of the month before, so in March dateI is
     * "1/2/<year>" and maxDay is February's length. In January, month - 1 is -1, and lenient
     * Calendar rolls that to December of the previous year.
     */
    public void onSearhPublicDate(int type){

        String dateI = "";
        String dateE = "";

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);

        // Any type other than 0, 1 or 2 leaves both dates empty, and the empty range is still sent
        // to the result fragment.
        switch(type)
        {
            case 0: // --- Mes

                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month - 1);
                int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

                dateI = String.valueOf(1) + "/" + String.valueOf(c.get(Calendar.MONTH) + 1) + "/" + String.valueOf(c.get(Calendar.YEAR));
                dateE = String.valueOf(maxDay) + "/" + String.valueOf(c.get(Calendar.MONTH) + 1) + "/" + String.valueOf(c.get(Calendar.YEAR));
                break;
            case 1: // --- Año
                // Year ranges run from January 1 to December 31. When called in 2024, type 1 gives
                // "1/1/2023" to "31/12/2023", and type 2 gives "1/1/2021" to "31/12/2023".
                dateI = String.valueOf(1) + "/" + String.valueOf(1) + "/" + String.valueOf(year - 1);
                dateE = String.valueOf(31) + "/" + String.valueOf(12) + "/" + String.valueOf(year - 1);

                break;
            case 2: // --- 3 Años

                dateI = String.valueOf(1) + "/" + String.valueOf(1) + "/" + String.valueOf(year - 3);
                dateE = String.valueOf(31) + "/" + String.valueOf(12) + "/" + String.valueOf(year - 1);
                break;
        }
        Log.e("Date I:", dateI);
        Log.e("Date E:", dateE);


        // Clears the cached result text before the result fragment runs the date-bounded search;
        // the result page is then brought to the front.
        mJsonResult = "";
        ((ABFragmentResult) mAdapter.getItem(0)).onSearchAdvancedPlus(dateI,dateE);



        tabLayoutViewPage.getTabAt(0).select();
    }

    /**
     * Zeroes each count label while keeping its first word. For example, "Tesis  (12)" becomes
     * "Tesis (0)", and a multi-word type such as "Otros tipos (3)" becomes "Otros (0)". The null
     * checks let it run before initPanelInfo has bound the labels.
     */
    public void reset() {


        if (txtValueTesis != null)
            txtValueTesis.setText(txtValueTesis.getText().toString().split(" ")[0] + " (" + 0 + ")");
        if (txtValueArticles != null)
            txtValueArticles.setText(txtValueArticles.getText().toString().split(" ")[0] + " (" + 0 + ")");
        if (txtValueRepository != null)
            txtValueRepository.setText(txtValueRepository.getText().toString().split(" ")[0] + " (" + 0 + ")");
        if (txtValueOther != null)
            txtValueOther.setText(txtValueOther.getText().toString().split(" ")[0] + " (" + 0 + ")");
        if (txtValueJournal != null)
            txtValueJournal.setText(txtValueJournal.getText().toString().split(" ")[0] + " (" + 0 + ")");
    }

    /**
     * Redraws the five type buttons from mValues. A present key shows its label, count and button,
     * with doc_type_keys stored as the tag that onSearchFilter parses. An absent key shows a "(0)"
     * label and hides the button.
     */
    @SuppressLint("LongLogTag")
    private void inflateView(){
        if (!mValues.isEmpty()) {
            try {
                JSONObject items = new JSONObject(mValues);
                // Each category is read independently. A JSONException in one stops the rest, so
                // categories already processed keep their new values while later ones keep the
                // zeroed labels from reset.
                if (items.has("tesis")) {
                    txtValueTesis.setText(items.getJSONObject("tesis").getString("doc_type") + "  (" + items.getJSONObject("tesis").getString("doc_count") + ")");
                    btnTesis.setVisibility(View.VISIBLE);
                    btnTesis.setTag(items.getJSONObject("tesis").getString("doc_type_keys"));
                }else{
                    txtValueTesis.setText("Tesis (0)");
                    btnTesis.setVisibility(View.GONE);
                }

                if (items.has("article")) {
                    txtValueArticles.setText("Artículos  (" + items.getJSONObject("article").getString("doc_count") + ")");
                    btnArticles.setVisibility(View.VISIBLE);
                    // The articles and journal labels use fixed text rather than doc_type. The
                    // literal text "u00ed" in the article keys is replaced with "í" before they
                    // are stored as the tag.
                    btnArticles.setTag(items.getJSONObject("article").getString("doc_type_keys").replace("u00ed", "í"));
                }else{
                    txtValueArticles.setText("Artículo (0)");
                    btnArticles.setVisibility(View.GONE);
                }

                if (items.has("repo")) {
                    txtValueRepository.setText(items.getJSONObject("repo").getString("doc_type") + "  (" + items.getJSONObject("repo").getString("doc_count") + ")");
                    btnRepository.setVisibility(View.VISIBLE);
                    btnRepository.setTag(items.getJSONObject("repo").getString("doc_type_keys"));
                }else{
                    txtValueRepository.setText("Repositorio (0)");
                    btnRepository.setVisibility(View.GONE);
                }

                if (items.has("others")) {
                    txtValueOther.setText(items.getJSONObject("others").getString("doc_type") + "  (" + items.getJSONObject("others").getString("doc_count") + ")");
                    btnOther.setVisibility(View.VISIBLE);
                    btnOther.setTag(items.getJSONObject("others").getString("doc_type_keys"));
                }else{
                    txtValueOther.setText("Otros (0)");
                    btnOther.setVisibility(View.GONE);
                }

                if (items.has("journal")) {
                    txtValueJournal.setText("Periódico  (" + items.getJSONObject("journal").getString("doc_count") + ")");
                    btnJournal.setVisibility(View.VISIBLE);
                    btnJournal.setTag(items.getJSONObject("journal").getString("doc_type_keys"));
                }else{
                    txtValueJournal.setText("Periódico (0)");
                    btnJournal.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                Log.e("Error catch  json - ABFragmentInfo", e.toString());
            }
        }
    }

    /**
     * Called by the JSON-RPC tasks with their reply; the result type selects the shape.
     * onStopLoading runs after both success and a parse failure, because the catch ends before it.
     */
    @Override
    @SuppressLint("LongLogTag")
    public void resultJsonRPC(String result, int resulType) {

        try {
            // Type 5 replies, from the repository request, nest the counts under
            // result.count_by_types. It is read with getString and reparsed, so it may arrive as
            // an object or as JSON text.
            if (resulType == 5) {

                JSONObject jsonRPC = new JSONObject(result);
                JSONObject initResult = jsonRPC.getJSONObject("result");
                JSONObject items = new JSONObject(initResult.getString("count_by_types"));
                mValues = items.toString();
                reset();
                inflateView();
            } else {
                Log.e("resultJsonRPC", result);

                // Other types, such as the type 2 document request, carry the counts directly in
                // "result", stored as text for inflateView.
                JSONObject jsonRPC = new JSONObject(result);
                mValues = jsonRPC.getString("result");
                reset();
                inflateView();
            }
        }catch (JSONException e){
            Log.e("Error catch json - ABFragmentInfo", e.toString());
        }

        onStopLoading();
    }

    /**
     * A failed request only logs and stops loading, so the panel keeps the counts from the last
     * successful reply.
     */
    @Override
    public void resultJsonRPCError(String error, int resulType) {
        Log.e("resultJsonRPCError", error);
        onStopLoading();
    }


    /**
     * DatePicker months are 0-based, so March arrives as 2 and is written as 3. A pick of 5 March
     * 2024 gives the label "5/3/2024", without zero padding.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        month = month + 1;
        switch(mType){
            case 1:
                ((TextView)btnDateStart.findViewById(R.id.txtDateStart)).setText(String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year));
                break;
            case 2:
                ((TextView)btnDateEnd.findViewById(R.id.txtDateEnd)).setText(String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year));
                break;
        }
    }

    /**
     * Only the search action from the soft keyboard starts a search. The mask strips flag bits
     * from actionID, so a search action with flags still matches.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
        switch(actionID & EditorInfo.IME_MASK_ACTION){
            case EditorInfo.IME_ACTION_SEARCH:
                onActionSearch();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the platform's default handling of the
        // action still runs after the search starts.
        return false;
    }
}
