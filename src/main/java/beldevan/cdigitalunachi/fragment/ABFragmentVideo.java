/*
 * Fetches videos for the phrase saved in preferences and lists them in a vertical RecyclerView.
 * onViewCreated builds the list view and its GalleryAdapter over mListVideo, then calls onRefresh,
 * which starts a JsonRPCYouTube task with this fragment as the receiver of its result.
 * resultJsonRPC clears and refills that same list object from the response's "result" array and
 * then calls notifyDataSetChanged on the adapter. Errors are only logged.
 */
package beldevan.cdigitalunachi.fragment;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.adapter.GalleryAdapter;
import beldevan.cdigitalunachi.common.IJsonRPCResult;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.util.JsonRPCYouTube;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the videos found for the saved search phrase; tapping one opens it.
 */
public class ABFragmentVideo extends ABFragment implements IJsonRPCResult {
    RecyclerView recyclerVideo;
    GalleryAdapter mGalleryAdapter;
    /**
     * Filled in place by resultJsonRPC; the adapter was given this same object when it was built.
     */
    List<HashMap<String, String>> mListVideo = new ArrayList<>();
    String mPhrase = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerVideo = (RecyclerView) view.findViewById(R.id.recyclerVideo);
        recyclerVideo.setLayoutManager(new LinearLayoutManager(getContext()));
        mGalleryAdapter = new GalleryAdapter(getContext(), mListVideo, getActivity());
        recyclerVideo.setAdapter(mGalleryAdapter);

        // Runs on each newly created view, so returning to the page after its view was destroyed
        // runs the search again.
        onRefresh();
    }

    public void onRefresh() {
        // Like its siblings, it searches the phrase saved in preferences, lowercased; without a
        // view or a phrase it does nothing.
        mPhrase = KMPreferences.getStringPreference(this.getContext(), "beldevan.cdigitalunachi.phrase", "");
        // getView() is null before onViewCreated and after the view is destroyed, which are the
        // times no request starts.
        if (getView() != null && !mPhrase.isEmpty()) {
            new JsonRPCYouTube(getContext(), this, mPhrase.toLowerCase(), "1", 1).execute();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void resultJsonRPC(String result, int idTask) {
        try {
            // A response without a "result" array throws before the clear, so the previous videos
            // stay. An entry missing id, title or url throws inside the loop, which ends it and
            // keeps the entries read before that one.
            JSONArray data = new JSONObject(result).getJSONArray("result");

            mListVideo.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject video = data.getJSONObject(i);

                HashMap<String, String> mapVideo = new HashMap<>();
                mapVideo.put("id", video.getString("id"));
                mapVideo.put("title", video.getString("title"));
                mapVideo.put("url", video.getString("url"));

                mListVideo.add(mapVideo);
            }
        } catch (JSONException e) {
            Log.e("Error catch json - ABFragmentVideo", e.toString());
        }

        // mGalleryAdapter is null when a result comes before onViewCreated has run. The adapter is
        // notified even after a parse error, so it shows whatever the list then holds.
        if (mGalleryAdapter != null) {
            mGalleryAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void resultJsonRPCError(String result, int idTask) {
        // The list is left as it was, so the page keeps showing the earlier results.
        Log.e("resultJsonRPCError - ABFragmentVideo", result);
    }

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
