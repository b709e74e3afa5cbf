/*
 * A ViewPager with no behaviour of its own; both constructors pass straight through, and the
 * second lets layouts inflate it.
 */
package beldevan.cdigitalunachi.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the search screens' layouts.
 */
public class ABViewPager extends ViewPager {

    public ABViewPager(Context context) {
        super(context);
    }

    public ABViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
