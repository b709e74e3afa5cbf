/*
 * Shows how many search results fall into each document category for the phrase saved in
 * preferences, and lets the user drill into a category or a publication date range. A refresh,
 * started by a swipe, by view creation or by setPhrase, sends a JSON-RPC request with this
 * fragment as its listener. resultJsonRPC stores the answer with setDataInfo, and updateView then
 * clears the counts and redraws them from that JSON. Category buttons carry their type keys as a
 * tag, and taps on them or on the date buttons are passed to the host activity, which must be an
 * ABActivityPhone.
 */
package beldevan.cdigitalunachi.fragment;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.activity.ABActivityPhone;
import beldevan.cdigitalunachi.common.IJsonRPCResult;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.util.JsonRPCDocuments;
import beldevan.cdigitalunachi.util.JsonRPCSearchServiceRepository;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABFragmentInfo extends ABFragment implements IJsonRPCResult, SwipeRefreshLayout.OnRefreshListener {
    RelativeLayout btnTesis;
    TextView txtValueTesis;
    RelativeLayout btnArticles;
    TextView txtValueArticles;
    RelativeLayout btnRepository;
    TextView txtValueRepository;
    RelativeLayout btnOther;
    TextView txtValueOther;
    RelativeLayout btnJournal;
    TextView txtValueJournal;
    TextView txtUltimoAnno;
    RelativeLayout btnUltimoAnno;
    TextView txtUltimoMes;
    RelativeLayout btnUltimoMes;
    TextView txtValueThreeAnno;
    RelativeLayout btnThreeAnno;

    SwipeRefreshLayout swipeContainer;

    /**
     * This field hides ABFragment's mValues, so onSendData fills the parent's copy while
     * inflateView reads only this one, which only setDataInfo sets.
     */
    String mValues = "";
    String mPhrase = "";
    /**
     * True when the last refresh attempt was skipped for lack of a view or a phrase, and false
     * once a request has been sent.
     */
    Boolean searchState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The phrase given here is logged and stored, but onRefresh then reloads mPhrase from
     * preferences, so the search runs on the saved preference.
     */
    public void setPhrase(String phrase) {
        Log.e("setPhrase", phrase);
        mPhrase = phrase;
        onRefresh();
    }

    public void setDataInfo(String data) {
        mValues = data;
    }

    public void updateView() {
        reset();
        inflateView();
    }

    /**
     * Keeps each label's text up to its first space and appends " (0)". For example, "Tesis  (12)"
     * becomes "Tesis (0)", while a label whose type name has two words loses the second word. The
     * null checks let this run before init has found the views.
     */
    public void reset() {
        if (txtValueTesis != null)
            txtValueTesis.setText(txtValueTesis.getText().toString().split(" ")[0] + " (0)");
        if (txtValueArticles != null)
            txtValueArticles.setText(txtValueArticles.getText().toString().split(" ")[0] + " (0)");
        if (txtValueRepository != null)
            txtValueRepository.setText(txtValueRepository.getText().toString().split(" ")[0] + " (0)");
        if (txtValueOther != null)
            txtValueOther.setText(txtValueOther.getText().toString().split(" ")[0] + " (0)");
        if (txtValueJournal != null)
            txtValueJournal.setText(txtValueJournal.getText().toString().split(" ")[0] + " (0)");
    }

    @SuppressLint("LongLogTag")
    private void inflateView() {
        // Nothing is drawn without data or without a view; init calls this again once the views
        // exist, so data stored earlier is drawn then.
        if (!mValues.isEmpty()) {
            if (getView() != null) {
                try {
                    JSONObject data = new JSONObject(mValues);

                    if (data.has("tesis")) {
                        // Each category that is present shows its doc_type and doc_count, such as
                        // "Tesis  (12)" with two spaces. It also stores its doc_type_keys, a JSON
                        // array text later parsed by onSearchFilter, as the button's tag.
                        txtValueTesis.setText(data.getJSONObject("tesis").getString("doc_type") + "  (" + data.getJSONObject("tesis").getString("doc_count") + ")");
                        btnTesis.setVisibility(View.VISIBLE);
                        btnTesis.setTag(data.getJSONObject("tesis").getString("doc_type_keys"));
                    } else {
                        txtValueTesis.setText(getString(R.string.tesis) + " (0)");
                        btnTesis.setVisibility(View.GONE);
                    }

                    if (data.has("article")) {
                        // Articles and journals take their label from resources rather than from
                        // the server's doc_type.
                        String txtvalue = getString(R.string.articles);
                        txtValueArticles.setText(txtvalue + "  (" + data.getJSONObject("article").getString("doc_count") + ")");
                        btnArticles.setVisibility(View.VISIBLE);
                        // Text written as the bare escape u00ed is turned into the character it
                        // names before it becomes the tag.
                        btnArticles.setTag(data.getJSONObject("article").getString("doc_type_keys").replace("u00ed", "\u00ed"));
                    } else {
                        txtValueArticles.setText(getString(R.string.articles) + " (0)");
                        btnArticles.setVisibility(View.GONE);
                    }

                    if (data.has("repo")) {
                        txtValueRepository.setText(data.getJSONObject("repo").getString("doc_type") + "  (" + data.getJSONObject("repo").getString("doc_count") + ")");
                        btnRepository.setVisibility(View.VISIBLE);
                        btnRepository.setTag(data.getJSONObject("repo").getString("doc_type_keys"));
                    } else {
                        txtValueRepository.setText(getString(R.string.repository) + " (0)");
                        btnRepository.setVisibility(View.GONE);
                    }

                    if (data.has("others")) {
                        txtValueOther.setText(data.getJSONObject("others").getString("doc_type") + "  (" + data.getJSONObject("others").getString("doc_count") + ")");
                        btnOther.setVisibility(View.VISIBLE);
                        btnOther.setTag(data.getJSONObject("others").getString("doc_type_keys"));
                    } else {
                        txtValueOther.setText(getString(R.string.other) + " (0)");
                        btnOther.setVisibility(View.GONE);
                    }

                    if (data.has("journal")) {
                        String txtvalue = getString(R.string.journal);
                        txtValueJournal.setText(txtvalue + "  (" + data.getJSONObject("journal").getString("doc_count") + ")");
                        btnJournal.setVisibility(View.VISIBLE);
                        btnJournal.setTag(data.getJSONObject("journal").getString("doc_type_keys"));
                    } else {
                        txtValueJournal.setText(getString(R.string.journal) + " (0)");
                        btnJournal.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A parse failure stops partway through, so the categories after the failing
                    // one keep the text that reset gave them.
                    Log.e("Error catch  json - ABFragmentInfo", e.toString());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.lyt_fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before the first refresh because onRefresh touches swipeContainer.
        init(view);
        onRefresh();
    }

    private void init(View view) {
        txtValueTesis = (TextView) view.findViewById(R.id.txtValueTesis);
        txtValueArticles = (TextView) view.findViewById(R.id.txtValueArticles);
        txtValueRepository = (TextView) view.findViewById(R.id.txtValueRepository);
        txtValueOther = (TextView) view.findViewById(R.id.txtValueOther);
        txtValueJournal = (TextView) view.findViewById(R.id.txtValueJournal);

        //Ultimo Anno
        txtUltimoAnno = (TextView) view.findViewById(R.id.txtUltimoAnno);
        btnUltimoAnno = (RelativeLayout) view.findViewById(R.id.btnUltimoAnno);
        // The date buttons pass a fixed code straight to the host: 1 for this button, 0 for
        // btnUltimoMes and 2 for btnThreeAnno.
        btnUltimoAnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchPublicDate(1);
            }
        });

        //Ultimo Mes
        txtUltimoMes = (TextView) view.findViewById(R.id.txtUltimoMes);
        btnUltimoMes = (RelativeLayout) view.findViewById(R.id.btnUltimoMes);
        btnUltimoMes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchPublicDate(0);
            }
        });

        //Three Anno
        txtValueThreeAnno = (TextView) view.findViewById(R.id.txtValueThreeAnno);
        btnThreeAnno = (RelativeLayout) view.findViewById(R.id.btnThreeAnno);
        btnThreeAnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchPublicDate(2);
            }
        });

        //Tesis
        btnTesis = (RelativeLayout) view.findViewById(R.id.btnTesis);
        // Category taps start a search only when inflateView has set a tag, which it does only for
        // categories present in the data.
        btnTesis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null)
                    onSearchFilter(v.getTag().toString());
            }
        });

        //Articles
        btnArticles = (RelativeLayout) view.findViewById(R.id.btnArticles);
        btnArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null)
                    onSearchFilter(v.getTag().toString());
            }
        });

        //Repository
        btnRepository = (RelativeLayout) view.findViewById(R.id.btnRepository);
        btnRepository.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null)
                    onSearchFilter(v.getTag().toString());
            }
        });

        //Other
        btnOther = (RelativeLayout) view.findViewById(R.id.btnOther);
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null)
                    onSearchFilter(v.getTag().toString());
            }
        });

        //Journal
        btnJournal = (RelativeLayout) view.findViewById(R.id.btnJournal);
        btnJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null)
                    onSearchFilter(v.getTag().toString());
            }
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Pulling down the container calls onRefresh on this fragment.
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Draws any data that was stored through setDataInfo before the views existed.
        inflateView();
    }

    @SuppressLint("LongLogTag")
    private void onSearchFilter(String arrayTags) {
        try {
            // The tag text must be a JSON array. Each element becomes one "type" condition joined
            // by "or", so ["a","b"] gives tags [type, type], values [a, b] and operators [or, or].
            JSONArray data = new JSONArray(arrayTags);
            ArrayList<String> mTags = new ArrayList<>();
            ArrayList<String> mValue = new ArrayList<>();
            ArrayList<String> mOperator = new ArrayList<>();
            for (int nI = 0; nI < data.length(); nI++) {
                mTags.add("type");
                mValue.add(data.getString(nI));
                mOperator.add("or");
            }

            // The host must be an ABActivityPhone; without an injected host the filter is dropped.
            if (mCallback != null) {
                ((ABActivityPhone) mCallback).onSearchTypeDocuments(mTags, mValue, mOperator);
            }
        } catch (JSONException e) {
            // A tag that isn't a JSON array is only logged, and no search runs.
            Log.e("Error catch json - onSearchFilter - ABFragmentInfo", e.toString());
        }
    }

    private void onSearchPublicDate(int mType) {
        // mType is forwarded unchanged: 0, 1 or 2 from the buttons wired in init.
        if (mCallback != null) {
            ((ABActivityPhone) mCallback).onSearhPublicDate(mType);
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void resultJsonRPC(String data, int kMethod) {
        try {
            // Method id 5 comes from onSearchRepository, whose answer nests the counts as a JSON
            // string under result.count_by_types; that string is parsed and re-serialised before
            // it is stored. Any other id, such as 2 from onRefresh, stores the result value
            // directly as text.
            if (kMethod == 5) {
                JSONObject mDataCount = new JSONObject(data);
                JSONObject mDataCountResult = new JSONObject(mDataCount.getJSONObject("result").getString("count_by_types"));
                setDataInfo(mDataCountResult.toString());
                updateView();
            } else {
                Log.e("resultJsonRPC", data);
                JSONObject mDataCount = new JSONObject(data);
                setDataInfo(mDataCount.getString("result"));
                updateView();
            }
        } catch (JSONException e) {
            Log.e("Error catch json - ABFragmentInfo", e.toString());
        }

        // The spinner is stopped even when parsing failed, so a bad answer doesn't leave it
        // spinning.
        swipeContainer.setRefreshing(false);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void resultJsonRPCError(String data, int kMethod) {
        Log.e("resultJsonRPCError - ABFragmentInfo", data);
        // Errors are only logged, and the counts on screen stay as they were.
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        Log.e("onRefresh", "Ok - " + mPhrase);
        // The phrase always comes from the shared preference key, overwriting whatever mPhrase
        // held before.
        mPhrase = KMPreferences.getStringPreference(this.getContext(), "beldevan.cdigitalunachi.phrase", "");
        // A request needs both a view and a non-empty phrase. Otherwise the spinner is stopped,
        // behind a null check because this can run before init.
        if (getView() != null && !mPhrase.isEmpty()) {
            searchState = false;
            swipeContainer.setRefreshing(true);
            // Method id 2 tells resultJsonRPC to store the result value as it is, and the phrase
            // is sent in lowercase.
            new JsonRPCDocuments(getContext(), this, mPhrase.toLowerCase(), 2).execute();
        } else {
            searchState = true;
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    public void onSearchRepository() {
        Log.e("onSearchRepository", "Ok");
        mPhrase = KMPreferences.getStringPreference(this.getContext(), "beldevan.cdigitalunachi.phrase", "");
        if (getView() != null && !mPhrase.isEmpty()) {
            searchState = false;
            swipeContainer.setRefreshing(true);
            // Method id 5 makes resultJsonRPC unwrap count_by_types, and the "1" argument is
            // passed to the service as given.
            new JsonRPCSearchServiceRepository(getContext(), this, mPhrase.toLowerCase(), "1", 5).execute();
        } else {
            searchState = true;
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Data sent through onSendData triggers nothing in this fragment.
     */
    @Override
    public void onListenerSendData() {

    }

    @Override
    public void isVisibleKeyboard(boolean isVisible) {

    }

    @Override
    public void updateParameters() {

    }
}
