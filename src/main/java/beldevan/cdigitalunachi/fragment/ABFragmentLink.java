/*
 * Shows two underlined text links that open fixed web addresses with whatever app handles
 * ACTION_VIEW. onViewCreated underlines both views, wires them to onClick and fills mLinks, and
 * onClick picks the address by the numeric tag of the tapped view.
 */
package beldevan.cdigitalunachi.fragment;

import beldevan.cdigitalunachi.R;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class ABFragmentLink extends ABFragment implements View.OnClickListener {

    TextView link1;
    TextView link2;
    /**
     * Indices 0 and 1 are filled by initDataLink; a re-created view appends both addresses again,
     * which leaves those indices unchanged.
     */
    ArrayList<String> mLinks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_fragment_link, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        link1 = (TextView) view.findViewById(R.id.link1);
        // OR-ing in the underline flag keeps the view's existing paint flags.
        link1.setPaintFlags(link1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link1.setOnClickListener(this);

        link2 = (TextView) view.findViewById(R.id.link2);
        link2.setPaintFlags(link1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link2.setOnClickListener(this);

        // The list is filled within the same UI-thread call that sets the listeners, so it is
        // complete before any click is handled.
        initDataLink();
    }

    private void initDataLink() {
        mLinks.add("http://sjf.scjn.gob.mx/iusElectoral/paginas/tesis.aspx");
        mLinks.add("http://www.dof.gob.mx/busqueda_avanzada.php?pb=S&cod_orga=TODOS");
    }

    /**
     * The tapped view's tag must parse as an integer index into mLinks, which here is 0 or 1.
     */
    @Override
    public void onClick(View view) {
        // The view's tag holds the index of the link to open
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLinks.get(Integer.valueOf(view.getTag().toString())))));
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
