/*
 * Shows search results for the phrase stored in KMPreferences by running asynchronous JSON-RPC
 * tasks that report back to resultJsonRPC with a task id: 1 for a plain search, 3 for an advanced
 * or date-bounded search, 2 for the Wikipedia summary, 4 for a translation and 5 for the
 * repository listing. Tasks 1 and 3 fill mListResult and the page count, then request the
 * Wikipedia summary, and the task 2 reply renders everything through initData; task 5 renders at
 * once in repository mode. The page number, the phrase and a paginator flag live in preferences,
 * and the previous and next buttons rerun whichever search made the current page. Views are bound
 * in init, called from onViewCreated, so rendering needs a created view.
 */
package beldevan.cdigitalunachi.fragment;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.activity.ABActivityPhone;
import beldevan.cdigitalunachi.activity.ABActivityTablet;
import beldevan.cdigitalunachi.common.IJsonRPCResult;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.util.ABKeys;
import beldevan.cdigitalunachi.util.JsonRPCSearch;
import beldevan.cdigitalunachi.util.JsonRPCSearchAdvanced;
import beldevan.cdigitalunachi.util.JsonRPCSearchServiceRepository;
import beldevan.cdigitalunachi.util.JsonRPCTranslate;
import beldevan.cdigitalunachi.util.JsonRPCWiki;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 Fragment Result View
 */

public class ABFragmentResult  extends ABFragment implements IJsonRPCResult{
    //1. elementos gráficos
    ScrollView  scrollViewResult;
    /**
     * lytResult holds one card per result, lytWikipedia the summary card and lytEmpty the
     * no-results message; initData picks which of them are visible.
     */
    LinearLayout lytResult,
            lytWikipedia,
            lytEmpty;
    /**
     * txtResultValueTotal and txtWikipedia keep text templates in their view tags, and initData
     * fills them by replacing "#" with the count and "@" with the phrase.
     */
    TextView    txtResultValueTotal,
            paginatorText,
            txtWikipedia,
            txtValueWikipedia;
    /**
     * Each map is one result row keyed by the JSON field names of the reply; task 1 and 3 rows and
     * task 5 rows carry different keys, which is why there are two card builders.
     */
    List<HashMap<String,String>> mListResult = new ArrayList<>();
    /**
     * Previous and next page buttons; their listeners change page and rerun the search.
     */
    RelativeLayout actionPaginatorPrevious, actionPaginatorNext;
    /**
     * 1-based current page; the buttons save it under the paginator preference, and onSearch and
     * onRefresh read it back from there.
     */
    int page =1;
    /**
     * Page count from setTotal at 20 results per page; a count of 0 gives 0 pages, so the label
     * then reads page 1 over 0.
     */
    int totalPage = 1;
    /**
     * Raw result count from the reply, put into the total text in place of "#".
     */
    int realTotal = 0;


    /**
     * Only the previous button on page 1 sets this, and it is written to the status.paginator
     * preference at the same time.
     */
    boolean paginator = false;
    /**
     * Raw JSON of the last task 2 reply, read for the wkdefinition and wkurl keys; while empty,
     * the card text is not filled.
     */
    String mWikipedia = "";
    /**
     * Search phrase, reread from preferences before each request and put into both text templates
     * in place of "@".
     */
    String mPhrase = "";
    /**
     * Set when a search starts and cleared when any task reply arrives; init runs onRefresh only
     * while it is false, so a search already running is not sent twice.
     */
    private boolean execute = false;
    /**
     * True only after a task 5 reply; it makes initData use the repository card builder and hide
     * the total and Wikipedia card.
     */
    private boolean repository = false;
    /**
     * JSON of the last advanced query with its page field set; while empty, the pager reruns the
     * plain search instead.
     */
    String mValueAdvanced = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Ceiling division by a page size of 20: a count of 45 gives 45/20 = 2 with remainder 5, so 3
     * pages; a count of 40 gives exactly 2.
     */
    public void setTotal(int total) {
        this.realTotal = total;
        this.totalPage = total / 20;

        if(total % 20 == 0) {
            totalPage = total / 20;

        } else {
            totalPage = (total / 20);
            totalPage ++;
        }
    }

    /**
     * Clears the cards, list and pager before a new reply fills them; it returns early when there
     * is no view, because the fields are not bound yet.
     */
    public void reset() {
        if (getView() == null) {
            return;
        }

        lytWikipedia.setVisibility(View.GONE);
        txtResultValueTotal.setVisibility(View.GONE);
        lytResult.removeAllViews();
        mListResult.clear();
        getView().findViewById(R.id.lytPaginator).setVisibility(View.GONE);
    }

    /**
     * Renders the current state: the Wikipedia card, the total text, either the cards or the empty
     * message, the pager label, and then the host activity's publicity call. It runs after task 2
     * and task 5 replies, after task 1 when the paginator flag is set, and from updateView.
     */
    @SuppressLint("LongLogTag")
    private void initData() {

        if (getView() == null) {
            Log.e("ABFragmentResult - restun","Salir pq vista no esta preparada");
            return;
        }

        // Everything is hidden first, so only the sections chosen below end up visible.
        lytResult.setVisibility(View.GONE);
        txtResultValueTotal.setVisibility(View.GONE);
        lytWikipedia.setVisibility(View.GONE);
        lytEmpty.setVisibility(View.GONE);

        // The summary text is filled only outside repository mode and only once a task 2 reply has
        // been stored.
        if(!repository && !mWikipedia.isEmpty()) {
            Log.e("Wikipedia", mWikipedia);

            try {
                final JSONObject wiki = new JSONObject(mWikipedia);
                // A JSON null reaches getString as the text "null", so it is shown as empty text
                // instead.
                txtValueWikipedia.setText(wiki.getString("wkdefinition").equals("null")?"":wiki.getString("wkdefinition"));
                lytWikipedia.setVisibility(View.VISIBLE);

                // The URL is read from the parsed reply when the card is tapped; if wkurl is
                // missing, the error is only logged and nothing opens.
                lytWikipedia.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wiki.getString("wkurl")));
                            startActivity(browserIntent);
                            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);

                        } catch (JSONException e) {
                            Log.e("Error catch json - Url Wiki",e.toString());
                        }
                    }
                });

                // The tag holds the card heading with "@" where the phrase goes.
                String strWiki = txtWikipedia.getTag().toString().replace("@",mPhrase);
                txtWikipedia.setText(strWiki);

            } catch (JSONException e) {
                Log.e("error catch json - INIDATA", "WIKIPEDIA");
            }
        }

        // Two passes over the tag: "#" becomes the count, then "@" becomes the phrase, so a tag "#
        // for @" with a count of 45 and the phrase water reads "45 for water".
        if(!repository) {
            String tag = txtResultValueTotal.getTag().toString();
            txtResultValueTotal.setText(tag.replace("#",String.valueOf(realTotal)));
            String strTotal = txtResultValueTotal.getText().toString().replace("@",mPhrase);
            txtResultValueTotal.setText(strTotal);
        }

        // The total text shows only when there are rows; repository mode hides it again along with
        // the Wikipedia card.
        if(!mListResult.isEmpty()) {
            txtResultValueTotal.setVisibility(View.VISIBLE);

            if(!repository)
                onInflateView();
            else {
                txtResultValueTotal.setVisibility(View.GONE);
                lytWikipedia.setVisibility(View.GONE);

                onInflateViewRepository();
            }


        } else {
            txtResultValueTotal.setVisibility(View.GONE);
            lytWikipedia.setVisibility(View.GONE);
            lytEmpty.setVisibility(View.VISIBLE);
        }

        // The label is the page, the R.string.de text and the page count, so page 2 of 3 shows 2,
        // that text, 3.
        paginatorText.setText(page + " " + getString(R.string.de) + " " + totalPage);

        //Este es el show Publicidad
        if (getActivity() instanceof ABActivityPhone) {
            ((ABActivityPhone) getActivity()).onShowPublisched();
        } else if (getActivity() instanceof ABActivityTablet)
            ((ABActivityTablet) getActivity()).onShowPublisched();

        // This overrides the earlier visibility choices: the Wikipedia card shows only on page 1
        // of a search other than the repository's, even when the list is empty.
        lytWikipedia.setVisibility(View.GONE);
        if(page ==1 && !repository){
            lytWikipedia.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds repository cards from task 5 rows. The pager values are reset to 1 of 1 with a count
     * of 0, because this listing is a single page.
     */
    private void onInflateViewRepository() {
        page = 1;
        totalPage = 1;
        realTotal = 0;


        lytResult.removeAllViews();

        //ListViewRepository
        if(!mListResult.isEmpty()) {

            for(int i = 0;i < mListResult.size(); i++) {
                // Inflated with no parent, so the layout params are set by hand before the card is
                // added to lytResult.
                CardView item = (CardView) getActivity().getLayoutInflater().inflate (R.layout.lyt_item_result, null, false);
                item.setLayoutParams(new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                final TextView txtTitle         = (TextView) item.findViewById(R.id.txtTitle);

                // Task 5 parsing throws on any missing field, so "title" is always present as a
                // key; only empty text falls back to the file name.
                if(!mListResult.get(i).get("title").isEmpty())
                    txtTitle.setText(mListResult.get(i).get("title"));
                else
                    txtTitle.setText(mListResult.get(i).get("filename"));

                // The tag holds a preview URL built from the base URL and the document id; the
                // click listener below opens it.
                txtTitle.setTag(ABKeys.getUrlBasic(getContext()) + "repository/files/previewZoom?resource=" + mListResult.get(i).get("id"));

                txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() != null) {
                            // Only tags containing "http" open a browser; other taps do nothing.
                            if(view.getTag().toString().contains("http")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                                startActivity(intent);
                            }
                        }
                    }
                });

                ShareButton shareButton = (ShareButton)item.findViewById(R.id.fb_share_button);
                // With no author, the txtPor view is hidden and the author text keeps its layout
                // default.
                if(!mListResult.get(i).get("author").isEmpty())
                ((TextView) item.findViewById(R.id.txtAuthor)).setText(mListResult.get(i).get("author"));
                else {
                    View viewAutori = item.findViewById(R.id.txtPor);
                    viewAutori.setVisibility(View.GONE);
                }

                // Shares a link made of the base URL, "share/" and the document id.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(ABKeys.getUrlBasic(getContext()) + "share/"+mListResult.get(i).get("id")))
                        .build();
                shareButton.setShareContent(linkContent);

                lytResult.addView(item);
            }

            // The pager and list become visible only when at least one card was added.
            if(lytResult.getChildCount() > 0) {
                getView().findViewById(R.id.lytPaginator).setVisibility(View.VISIBLE);
                lytResult.setVisibility(View.VISIBLE);
            }
        }

        // Each new result set starts scrolled to the top.
        scrollViewResult.smoothScrollTo(0,0);
    }

    /**
     * Builds search result cards from task 1 or 3 rows: title and URL both open the row's path,
     * and each card also gets the author, a share link, an optional description and an optional
     * translate button.
     */
    private void onInflateView() {
        lytResult.removeAllViews();

        if(!mListResult.isEmpty()) {

            for(int i = 0;i < mListResult.size(); i++) {
                CardView item = (CardView) getActivity().getLayoutInflater().inflate (R.layout.lyt_item_result, null, false);
                item.setLayoutParams(new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                final TextView txtTitle         = (TextView) item.findViewById(R.id.txtTitle);
                txtTitle.setText(mListResult.get(i).get("title"));
                // The path is used both as the link target and as the shared URL.
                txtTitle.setTag(mListResult.get(i).get("path"));
                txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() != null) {
                            if(view.getTag().toString().contains("http")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                                startActivity(intent);
                            }
                        }
                    }
                });

                ShareButton shareButton = (ShareButton)item.findViewById(R.id.fb_share_button);
                TextView txtDescriptionTraducir = (TextView) item.findViewById(R.id.txtDescriptionTraducir);
                TextView txtTitleTraducir = (TextView) item.findViewById(R.id.txtTitleTraducir);
                ((TextView) item.findViewById(R.id.txtAuthor)).setText(mListResult.get(i).get("author"));
                TextView txtUrl = (TextView) item.findViewById(R.id.txtUrl);
                txtUrl.setText(mListResult.get(i).get("path"));
                txtUrl.setTag(mListResult.get(i).get("path"));
                // The URL line opens only when the whole path matches Patterns.WEB_URL, a stricter
                // test than the title's check for "http".
                txtUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() != null) {
                            if(Patterns.WEB_URL.matcher(view.getTag().toString()).matches()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                                startActivity(intent);
                            }
                        }
                    }
                });

                lytResult.addView(item);
                // Uri.parse takes the path as it is, so a path that is not a URL still becomes the
                // share content.
                shareButton.setShareContent(
                        new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(mListResult.get(i).get("path").toString()))
                                .build());

                TextView txtDescription = (TextView) item.findViewById(R.id.txtDescription);

                // The description is shown only when non-empty; otherwise it keeps the visibility
                // from the layout.
                if (!mListResult.get(i).get("descripcion").toString().isEmpty()){

                    txtDescription.setVisibility(View.VISIBLE);
                    String description = mListResult.get(i).get("descripcion").toString();
                    txtDescription.setText(description);

                }

                Button btnTranslatation = (Button) item.findViewById(R.id.btnTranslatation);

                // A non-empty traducir field shows the button, and the row's languagePhrase
                // becomes its tag; without a tag the click handler below does nothing.
                if (!mListResult.get(i).get("traducir").toString().isEmpty()){

                    btnTranslatation.setVisibility(View.VISIBLE);
                if(mListResult.get(i).containsKey("languagePhrase"))
                    btnTranslatation.setTag(mListResult.get(i).get("languagePhrase").toString());
                }

                // The click shows the loading dialog and starts task 4 with the card's title and
                // description text, the language and two target text views; resultJsonRPC only
                // stops the loading for task 4 and writes nothing into those views itself.
                btnTranslatation.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(v.getTag() != null) {
                            onCreateLoading().show();
                            new JsonRPCTranslate(getContext(), ABFragmentResult.this, txtTitle.getText().toString(), txtDescription.getText().toString(),v.getTag().toString(), 4,txtTitleTraducir,txtDescriptionTraducir).execute();
                        }
                    }
                });
            }

            if(lytResult.getChildCount() > 0) {
                getView().findViewById(R.id.lytPaginator).setVisibility(View.VISIBLE);
                lytResult.setVisibility(View.VISIBLE);
            }
        }

        scrollViewResult.smoothScrollTo(0,0);

    }

    /**
     * Public entry point that re-renders the stored results and Wikipedia reply without a new
     * request.
     */
    public void updateView() {
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here and not in onCreate, because findViewById needs the inflated
        // layout.
        init(view);
    }

    private void init(View view) {
        scrollViewResult            = (ScrollView) view.findViewById(R.id.scrollViewResult);
        txtResultValueTotal         = (TextView) view.findViewById(R.id.txtResultValueTotal);
        lytResult                   = (LinearLayout) view.findViewById(R.id.lytResult);
        lytWikipedia                = (LinearLayout) view.findViewById(R.id.lytWikipedia);
        txtWikipedia                = (TextView) view.findViewById(R.id.txtWikipedia);
        txtValueWikipedia           = (TextView) view.findViewById(R.id.txtValueWikipedia);
        actionPaginatorPrevious     = (RelativeLayout) view.findViewById(R.id.actionPaginatorPrevious);

        // Previous goes back one page, saves it, shows the Wikipedia card only on page 1 and
        // reruns the same kind of search. On page 1 it only clears the paginator flag in
        // preferences.
        actionPaginatorPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(page > 1) {
                    page--;
                    paginatorText.setText(page + " " + getString(R.string.de) + " " +totalPage);
                    // onSearch reads the page from preferences, not from the field, so without
                    // this save the plain search would fetch the old page.
                    KMPreferences.saveIntPreference(view.getContext(),"beldevan.cdigitalunachi.paginator",page);

                    Log.e("sadadasd", KMPreferences.getIntPreference(view.getContext(),"beldevan.cdigitalunachi.paginator",1)+"");

                    if(page == 1)
                        lytWikipedia.setVisibility(View.VISIBLE);
                    else
                        lytWikipedia.setVisibility(View.GONE);

                    // For an advanced search, onSearchAdvanced writes the new page into the stored
                    // query JSON before sending it.
                    if(mValueAdvanced.isEmpty())
                        onSearch();
                    else
                        onSearchAdvanced(mValueAdvanced);
                } else {
                    paginator = false;
                    KMPreferences.saveBooleanPreference(getContext(),"beldevan.cdigitalunachi.status.paginator",paginator);
                }
            }
        });

        actionPaginatorNext         = (RelativeLayout) view.findViewById(R.id.actionPaginatorNext);

        // Next moves forward only while page is below totalPage, so with 0 or 1 pages it does
        // nothing.
        actionPaginatorNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(page < totalPage) {
                    page++;
                    paginatorText.setText(page + " " + getString(R.string.de) + " " +totalPage);
                    KMPreferences.saveIntPreference(view.getContext(),"beldevan.cdigitalunachi.paginator",page);
                    lytWikipedia.setVisibility(View.GONE);
                    Log.e("bbbbbbb", KMPreferences.getIntPreference(view.getContext(),"beldevan.cdigitalunachi.paginator",1)+"");
                    if(mValueAdvanced.isEmpty())
                        onSearch();
                    else
                        onSearchAdvanced(mValueAdvanced);
                }
            }
        });

        // paginatorText is bound after the listeners are attached, which works because they read
        // it only when clicked.
        paginatorText             = (TextView) view.findViewById(R.id.paginatorText);
        lytEmpty                    = (LinearLayout) view.findViewById(R.id.lytEmpty);
        lytEmpty.setVisibility(View.GONE);



        // The first view creation with no search running fetches results for the stored phrase.
        if(!execute) {
            Log.e("execute 0","1");
            onRefresh();
            execute = false;
        }

    }

    /**
     * Plain search for the stored phrase at the stored page, sent as task 1. Clearing
     * mValueAdvanced keeps the pager on plain searches afterwards.
     */
    public void onSearch() {
        mValueAdvanced = "";
        repository = false;
        execute = true;
        Log.e("execute 1","2");

        mPhrase = KMPreferences.getStringPreference(getContext(),"beldevan.cdigitalunachi.phrase","");
        page = KMPreferences.getIntPreference(getContext(),"beldevan.cdigitalunachi.paginator",1);
        // With the flag true, the task 1 reply renders at once and again when the Wikipedia reply
        // arrives.
        KMPreferences.saveBooleanPreference(getContext(),"beldevan.cdigitalunachi.status.paginator",true);
        onCreateLoading().show();
        new JsonRPCSearch(getContext(), this, mPhrase.toLowerCase(), String.valueOf(page), "1000", "", "",1).execute();
    }

    /**
     * Requests the repository listing for the stored phrase, always page "1", as task 5;
     * repository mode is switched on only when the reply is parsed.
     */
    public void onSearchRepository() {
        mValueAdvanced = "";
        repository = false;
        mPhrase = KMPreferences.getStringPreference(getContext(),"beldevan.cdigitalunachi.phrase","");

        onCreateLoading().show();
        // Task 5 takes the repository path, which has a single page.
        new JsonRPCSearchServiceRepository(getContext(), this, mPhrase.toLowerCase(), "1",5).execute();
    }

    /**
     * Clears the advanced query and pager state, so the next search starts again at page 1 of 1
     * with a count of 0.
     */
    public void onResetAdvancedSearch(){
        mValueAdvanced = "";
         page =1;
         totalPage = 1;
         realTotal = 0;
        Log.e("onSearchAdvanced",  page+"");
        Log.e("onSearchAdvanced",  totalPage+"");
        Log.e("onSearchAdvanced",  realTotal+"");
    }

    /**
     * Sends an advanced query as task 3 with the current page inserted. If value is not valid
     * JSON, the error is logged and the previous mValueAdvanced is sent instead.
     */
    @SuppressLint("LongLogTag")
    public void onSearchAdvanced(String value) {
        execute = true;
        try {
            // put replaces any page already present: {"q":"x"} with page 2 becomes
            // {"q":"x","page":2}.
            JSONObject input = new JSONObject(value);
            input.put("page",page);
            mValueAdvanced = input.toString();
        } catch (JSONException e) {
            Log.e("onSearchAdvanced - Error",e.toString());
        }

        Log.e("onSearchAdvanced",  page+"");
        Log.e("onSearchAdvanced",  totalPage+"");
        Log.e("onSearchAdvanced",  realTotal+"");

        Log.e("execute 2","2");
        Log.e("execute 2",value);

        onCreateLoading().show();
        // A false flag makes onRefresh keep the in-memory page instead of the stored one.
        KMPreferences.saveBooleanPreference(getContext(),"beldevan.cdigitalunachi.status.paginator",false);
        new JsonRPCSearchAdvanced(getContext(), this, mValueAdvanced,3).execute();
    }

    /**
     * Date-bounded search sent through JsonRPCSearch but tagged as task 3, so its reply is parsed
     * like an advanced one; it always asks for page "1" and uses mPhrase as held, neither
     * lowercased nor reread.
     */
    public void onSearchAdvancedPlus(String dateIn, String dateOff) {
        onCreateLoading().show();
        Log.e("execute 3 ","2");
        execute = true;
        KMPreferences.saveBooleanPreference(getContext(),"beldevan.cdigitalunachi.status.paginator",false);
        Log.e("observa","onSearchAdvanced(String aDateIn, String aDateOff)");
        new JsonRPCSearch(getContext(), this, mPhrase, "1", "1000", dateIn, dateOff,3).execute();
    }
    
    /**
     * Reruns the plain search when the view exists and a phrase is stored; the stored page is used
     * only while the paginator flag is true, otherwise the in-memory page.
     */
    private void onRefresh() {
        mPhrase = KMPreferences.getStringPreference(getContext(),"beldevan.cdigitalunachi.phrase","");

        if(getView() != null && !mPhrase.isEmpty()) {
            Log.e("onRefresh","realizar la busqueda");
            if(KMPreferences.getBooleanPreference(getContext(),"beldevan.cdigitalunachi.status.paginator",false)) {
                page = KMPreferences.getIntPreference(getContext(),"beldevan.cdigitalunachi.paginator",1);

            }

            onCreateLoading().show();
            new JsonRPCSearch(getContext(), this, mPhrase.toLowerCase(), String.valueOf(page), "1000", "", "",1).execute();
        }
    }

    public void emptyAdvancedPhrase() {
    }

    /**
     * Single callback for every task, chosen by taskID. Any reply clears execute, and a JSON error
     * anywhere is logged and stops the loading dialog.
     */
    @Override
    public void resultJsonRPC(String result, int taskID) {
        Log.e("resultJsonRPC - 1", result);
        this.execute = false;

        try {
            JSONObject input = new JSONObject(result);
            JSONArray data = null;
            String languagePhrase ="";

            switch (taskID) {
                case 1:
                    // result: {data: []
                    data = new JSONArray(input.getJSONObject("result").getString("data"));
                    // The old cards and list are cleared before the new rows are parsed, and the
                    // page count comes from the reply's count.
                    reset();
                    setTotal(input.getJSONObject("result").getInt("count"));

                    JSONObject jsonObject = null;
                    // One languagePhrase applies to the whole reply and is copied into every row
                    // for the translate button.
                    languagePhrase = input.getJSONObject("result").getString("languagePhrase");


                    mListResult.clear();
                    // A new list replaces the old one, so references held elsewhere to the
                    // previous list keep the old rows.
                    mListResult = new ArrayList<>();
                    for(int i = 0; i < data.length(); i++) {
                        if(i < data.length()) {
                            jsonObject = new JSONObject(data.getString(i));

                            HashMap<String,String> mapContentResult = new HashMap<>();
                            // getString throws on a missing key, so one incomplete row sends the
                            // whole reply to the outer catch, keeping the rows added so far
                            // without rendering them.
                            mapContentResult.put("hIdentifier",jsonObject.getString("hIdentifier"));
                            mapContentResult.put("id",jsonObject.getString("id"));
                            mapContentResult.put("repo_name",jsonObject.getString("repo_name"));
                            mapContentResult.put("repo_url",jsonObject.getString("repo_url"));
                            mapContentResult.put("id_document",jsonObject.getString("id_document"));
                            mapContentResult.put("type",jsonObject.getString("type"));
                            mapContentResult.put("author",jsonObject.getString("author"));
                            mapContentResult.put("fecha",jsonObject.getString("fecha"));
                            mapContentResult.put("created_at",jsonObject.getString("created_at"));
                            mapContentResult.put("publico",jsonObject.getString("publico"));
                            mapContentResult.put("descripcion",jsonObject.getString("descripcion"));
                            mapContentResult.put("content",jsonObject.getString("content"));
                            mapContentResult.put("contenido",jsonObject.getString("contenido"));
                            mapContentResult.put("title",jsonObject.getString("title"));
                            mapContentResult.put("mime_type",jsonObject.getString("mime_type"));
                            mapContentResult.put("path",jsonObject.getString("path"));
                            mapContentResult.put("traducir",jsonObject.getString("traducir"));
                            mapContentResult.put("languagePhrase",languagePhrase);

                            mListResult.add(mapContentResult);

                        }
                    }

                    Log.e("Resultado de busqueda",""+mListResult.size());
                    this.repository = false;
                    // Both branches request the Wikipedia summary; only when the flag is true (set
                    // by onSearch) is the page also rendered now, otherwise rendering waits for
                    // the task 2 reply.
                    if (KMPreferences.getBooleanPreference(getContext(),"beldevan.cdigitalunachi.status.paginator",false)) {
                        mPhrase = KMPreferences.getStringPreference(getContext(),"beldevan.cdigitalunachi.phrase","");
                        new JsonRPCWiki(getContext(), this, mPhrase.toLowerCase(), 2).execute();
                        initData();
                    } else {
                        mPhrase = KMPreferences.getStringPreference(getContext(),"beldevan.cdigitalunachi.phrase","");
                        new JsonRPCWiki(getContext(), this, mPhrase.toLowerCase(), 2).execute();
                    }

                    break;
                // The task 2 reply renders the parsed results and ends the loading dialog opened
                // by task 1 or 3 searches.
                case 2:
                    this.repository = false;
                    mWikipedia = input.getString("result");

                    initData();
                    onStopLoading();
                    break;

                case 3:
                    // result: {data: []
                    data = new JSONArray(input.getJSONObject("result").getString("data"));
                    reset();
                    // Same parsing as task 1, but rendering always waits for the Wikipedia reply.
                    setTotal(input.getJSONObject("result").getInt("count"));

                    jsonObject = null;
                    languagePhrase = input.getJSONObject("result").getString("languagePhrase");

                    mListResult.clear();
                    mListResult = new ArrayList<>();
                    for(int i = 0; i < data.length(); i++) {
                        if(i < data.length()) {
                            jsonObject = new JSONObject(data.getString(i));


                            HashMap<String,String> mapContentResult = new HashMap<>();
                            mapContentResult.put("hIdentifier",jsonObject.getString("hIdentifier"));
                            mapContentResult.put("id",jsonObject.getString("id"));
                            mapContentResult.put("repo_name",jsonObject.getString("repo_name"));
                            mapContentResult.put("repo_url",jsonObject.getString("repo_url"));
                            mapContentResult.put("id_document",jsonObject.getString("id_document"));
                            mapContentResult.put("type",jsonObject.getString("type"));
                            mapContentResult.put("author",jsonObject.getString("author"));
                            mapContentResult.put("fecha",jsonObject.getString("fecha"));
                            mapContentResult.put("created_at",jsonObject.getString("created_at"));
                            mapContentResult.put("publico",jsonObject.getString("publico"));
                            mapContentResult.put("descripcion",jsonObject.getString("descripcion"));
                            mapContentResult.put("content",jsonObject.getString("content"));
                            mapContentResult.put("contenido",jsonObject.getString("contenido"));
                            mapContentResult.put("title",jsonObject.getString("title"));
                            mapContentResult.put("mime_type",jsonObject.getString("mime_type"));
                            mapContentResult.put("path",jsonObject.getString("path"));
                            mapContentResult.put("traducir",jsonObject.getString("traducir"));
                            mapContentResult.put("languagePhrase",languagePhrase);

                            mListResult.add(mapContentResult);

                        }
                    }


                    this.repository = false;
                    mPhrase = KMPreferences.getStringPreference(getContext(),"beldevan.cdigitalunachi.phrase","");
                    new JsonRPCWiki(getContext(), this, mPhrase.toLowerCase(), 2).execute();

                    Log.e("onSearchAdvanced - ",  page+"");
                    Log.e("onSearchAdvanced - ",  totalPage+"");
                    Log.e("onSearchAdvanced - ",  realTotal+"");
                break;


                // Translation finished; only the loading dialog opened by the translate button is
                // closed here.
                case 4:
                    onStopLoading();
                    break;
                // Repository documents are read from the "documents" array; the old cards stay
                // until initData rebuilds them, and a parse error is caught here, so the loading
                // dialog closes in every case.
                case 5:

                    try {
                        JSONObject obtJson = new JSONObject(result);

                        JSONArray array = new JSONArray(obtJson.getJSONObject("result").getString("documents"));

                        mListResult.clear();

                        for (int i= 0; i < array.length(); i++){

                            jsonObject = new JSONObject(array.getString(i));

                            HashMap<String,String> map = new HashMap<>();

                            map.put("filename",jsonObject.getString("filename"));
                            map.put("ghost",jsonObject.getString("ghost"));
                            map.put("updated_at",jsonObject.getString("updated_at"));
                            map.put("created_at",jsonObject.getString("created_at"));
                            map.put("id",jsonObject.getString("id"));
                            map.put("descripcion",jsonObject.getString("descripcion"));
                            map.put("date",jsonObject.getString("date"));
                            map.put("extension",jsonObject.getString("extension"));
                            map.put("catalog",jsonObject.getString("catalog"));
                            map.put("path",jsonObject.getString("path"));
                            map.put("descripcion",jsonObject.getString("descripcion"));
                            map.put("publico",jsonObject.getString("publico"));
                            map.put("author",jsonObject.getString("author"));
                            map.put("path_thumb",jsonObject.getString("path_thumb"));
                            map.put("fecha",jsonObject.getString("fecha"));
                            map.put("size",jsonObject.getString("size"));
                            map.put("mime_type",jsonObject.getString("mime_type"));
                            map.put("folder_id",jsonObject.getString("folder_id"));
                            map.put("preview",jsonObject.getString("preview"));
                            map.put("contenido",jsonObject.getString("contenido"));
                            map.put("title",jsonObject.getString("title"));

                            mListResult.add(map);
                        }

                        Log.e("resultJsonRPC - 5", ".." + mListResult.size());
                        // Set before initData so it takes the repository card path and hides the
                        // total and Wikipedia sections.
                        repository = true;
                        initData();

                    } catch (JSONException je) {

                        Log.e("Error cacth json",je.toString());
                    }

                    Log.e("resultJsonRPC - 5", result);
                    onStopLoading();
                    break;

                // Unknown task ids are ignored and leave the loading dialog open.
                default:
                    break;
            }


        } catch (JSONException e) {
            Log.e("Error catch json",e.toString());
            onStopLoading();
        }
    }

    /**
     * Any failed task only closes the loading dialog; execute stays as it was, so init will not
     * auto-refresh while it is set.
     */
    @Override
    public void resultJsonRPCError(String result, int taskID) {
        Log.e("resultJsonRPCError -1", result);
        onStopLoading();
    }

    /**
     * Required by IJsonRPCResult and has no effect here.
     */
    @Override
    public void updateParameters() {

    }

    @Override
    public void isVisibleKeyboard(boolean isVisible) {

    }

    @Override
    public void onListenerSendData() {

    }
}
