/*
 * Shows one page of a tabbed pager as a single line of text naming its page number. newInstance
 * puts the number in the fragment's arguments, onCreate reads it back, and onCreateView prints it,
 * so every instance must be built through newInstance.
 */
package beldevan.cdigitalunachi.core.widget;

import beldevan.cdigitalunachi.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class KMTabPage extends Fragment {

    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    private int mImage;

    /**
     * Keeping the page in the arguments lets it survive the framework re-creating the fragment;
     * for example, newInstance(3) ends up showing "Fragment #3".
     */
    public static KMTabPage newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        KMTabPage fragment = new KMTabPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_text, container, false);

        // The inflated root of the layout is the text view itself
        ((android.widget.TextView) view).setText("Fragment #" + mPage);
        return view;
    }


}
