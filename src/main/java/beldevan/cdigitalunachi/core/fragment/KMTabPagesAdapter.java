package beldevan.cdigitalunachi.core.fragment;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.core.widget.KMTabPage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;

public class KMTabPagesAdapter extends FragmentPagerAdapter {

    public enum TabStyle{TEXT, ICON_TEXT, ICON}
    public enum TabMode {DEFAULTS, DINAMYC}

    private ArrayList<String> _tabTitles;
    private ArrayList<Integer> _imageResId;
    private Context _context;

    private TabMode _mode = TabMode.DEFAULTS;
    private TabStyle _style = TabStyle.TEXT;

    public KMTabPagesAdapter(FragmentManager fm, Context context) {
        super(fm);
        _context = context;
        _imageResId = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_action_action_search, R.drawable.ic_action_voice_search, R.drawable.ic_action_navigation_close));
        _tabTitles = new ArrayList<String>(Arrays.asList("Tab1", "Tab2", "Tab3"));
    }

    @Override
    public int getCount() {
        // The pages are the entries of the list that the style shows; with both, only the tabs that
        // have an icon and a title, so getPageTitle stays in range whichever list is longer.
        if(_style == TabStyle.TEXT) return _tabTitles.size();
        if(_style == TabStyle.ICON) return _imageResId.size();
        return Math.min(_imageResId.size(), _tabTitles.size());
    }

    /*
        Tipo de tabulador
     */
    public void setTabPagesMode(TabMode _mode) {
        this._mode = _mode;
        // Any mode other than DEFAULTS clears the defaults, so the tabs must be rebuilt with
        // addIconTab and addTextTab afterwards.
        if(this._mode != TabMode.DEFAULTS) {
            _imageResId.clear();
            _tabTitles.clear();
        }
    }

    /*
        Estilo de los Tabs
     */
    public void setTabStylePages(TabStyle _style) {this._style = _style;}

    /*
        Añadir un ICON
     */
    public void addIconTab(Integer res){
        if(this._mode != TabMode.DEFAULTS) {
            _imageResId.add(res);
        }
    }

    /*
        Añadir un Nombre
     */
    public void addTextTab(String name){
        if(this._mode != TabMode.DEFAULTS) {
            _tabTitles.add(name);
        }
    }



    @Override
    public Fragment getItem(int position) {
        // Pages are numbered from 1, while positions start at 0.
        return KMTabPage.newInstance(position+1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(_style == TabStyle.TEXT)
            return _tabTitles.get(position);

        // The icon is drawn by an image span over the title's first character.
        Drawable image = ContextCompat.getDrawable(_context, _imageResId.get(position));
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        SpannableString title = new SpannableString(_style == TabStyle.ICON ? " " : "  " + _tabTitles.get(position));
        title.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }
}
