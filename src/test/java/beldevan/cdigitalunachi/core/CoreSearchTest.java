/*
 * Robolectric tests of the search round trip. The host starts KMSearchView for a result, and the
 * test builds that activity from the same intent, submits or cancels there, and hands the result
 * back to the host by hand. A submitted query reaches onQueryTextSubmit and is saved in
 * preferences as a suggestion that a later prefix brings up. A cancel submits nothing. Without a
 * registered ISearchView, no activity starts and a snackbar explains why.
 */
package beldevan.cdigitalunachi.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import beldevan.cdigitalunachi.ABActivityInitTest;
import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.StandIn;
import beldevan.cdigitalunachi.core.activity.KMApplication;
import beldevan.cdigitalunachi.core.activity.KMBase;
import beldevan.cdigitalunachi.core.activity.KMSearchView;
import beldevan.cdigitalunachi.core.util.KMPreferences;

@RunWith(RobolectricTestRunner.class)
public class CoreSearchTest {

    /**
     * Collects submitted queries in order. search(false) opens the search without registering the
     * host, to reach the snackbar path.
     */
    public static class Host extends KMApplication implements KMBase.ISearchView {
        final List<String> submitted = new ArrayList<>();
        void search(boolean register) { if (register) setOnSearch(this); openSearchView(); }
        public void onQueryTextSubmit(String q) { submitted.add(q); }
        public void onQueryTextChange(String q) { }
        public void onSearchViewShown() { }
        public void onSearchViewClosed() { }
    }

    @Test
    public void searchOpensAndHandsBackTheQueryAsASuggestionAndBackCancels() throws Exception {
        ABActivityInitTest.device();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.search(true);
        // The request is kept so the search screen can be built from, and answer to, the same
        // intent.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(KMSearchView.class.getName(), request.intent.getComponent().getClassName());

        KMSearchView search = Robolectric.buildActivity(KMSearchView.class, request.intent).setup().get();
        EditText text = search.findViewById(R.id.searchTextView);
        text.setText("tesis");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Finishing can come after the editor action returns, so the test waits for it before
        // reading the result code.
        StandIn.waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Robolectric does not link the two activities, so the search result is delivered to the
        // host explicitly.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("[tesis]", host.submitted.toString());
        assertEquals("tesis", KMPreferences.getStringPreference(host, KMSearchView.KEY_SEARCH_SUGGESTIONS, ""));

        // A second search screen typed with the prefix "tes" shows the one saved suggestion.
        KMSearchView again = Robolectric.buildActivity(KMSearchView.class, request.intent).setup().get();
        ((EditText) again.findViewById(R.id.searchTextView)).setText("tes");
        ListView list = again.findViewById(R.id.listSuggestions);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("tesis", list.getAdapter().getItem(0));
        // Back on the search screen cancels, and delivering that cancel adds no query.
        CoreScreensTest.back(again);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, host.submitted.size());
    }

    @Test
    public void withoutISearchViewTheSnackbarSaysSo() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.search(false);
        CoreScreensTest.idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        TextView snackbar = host.findViewById(R.id.snackbar_text);
        assertEquals("Activity must implement ISearch...", snackbar.getText().toString());
    }
}
