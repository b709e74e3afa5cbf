package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.core.util.KMDimensioner;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the height that the window's visible frame
 * loses.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A frame that loses more than this (in dp) is taken to have a keyboard over it.
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 200;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean visible);
    }

    private View mRootView;
    private SoftKeyboardToggleListener mListener;
    private int mMinKeyboardHeight;
    /**
     * Starting at false means a keyboard already open at the first layout is reported once as
     * visible.
     */
    private boolean mVisible = false;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        mListener = listener;
        mRootView = activity.getWindow().getDecorView();
        // The threshold is converted once here and compared with pixel heights on every layout
        // pass.
        mMinKeyboardHeight = KMDimensioner.dpToPx(KEYBOARD_MIN_HEIGHT_DP, activity);
        // Only the view tree observer holds this instance; there is no call that removes it.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Each call adds a separate listener, so calling it twice for one activity gives two callbacks
     * per change.
     */
    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        new KeyboardUtils(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        mRootView.getWindowVisibleDisplayFrame(frame);

        // The listener hears only changes, not every layout pass.
        boolean visible = mRootView.getRootView().getHeight() - frame.height() > mMinKeyboardHeight;
        if (visible != mVisible) {
            mVisible = visible;
            mListener.onToggleSoftKeyboard(visible);
        }
    }
}
