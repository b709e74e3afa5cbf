/*
 * Provides a titleless dialog that the user cannot dismiss, for showing a loading view. The view
 * can be passed in directly or as a layout resource id.
 */
package beldevan.cdigitalunachi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class ABLoading extends Dialog {

    public ABLoading(Context context, View contentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets a fixed size of 220 by 120 pixels, which only this constructor applies.
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(220, 120));
        setContentView(contentView);
        // Stops the back key and outside touches from closing the dialog, so only code can dismiss
        // it.
        setCancelable(false);
    }

    public ABLoading(Context context, int contentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCancelable(false);
    }

    /**
     * Consumes every key release, including the back key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
}
