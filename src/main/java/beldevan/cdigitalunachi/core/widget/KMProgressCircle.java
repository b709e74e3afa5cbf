package beldevan.cdigitalunachi.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * The framework's spinning progress circle, as layouts name it.
 */
public class KMProgressCircle extends ProgressWheel {

    /**
     * Only the layout-inflation constructor is provided, so new KMProgressCircle(context) does not
     * compile.
     */
    public KMProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
