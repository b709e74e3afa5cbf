/*
 * Base activity that keeps one loading dialog, built only when asked for, and shows long-duration
 * styled snackbars on the root layout. onCreateLoading and onStopLoading share mdlgLoading. The
 * first builds the dialog on demand and returns that same instance on every later call.
 * onStopLoading clears the field and dismisses that instance one second later.
 */
package beldevan.cdigitalunachi.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.core.activity.KMBase;
import beldevan.cdigitalunachi.widget.ABLoading;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

public class ABActivityBase extends KMBase {
    protected ABLoading mdlgLoading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the existing dialog if there is one. Otherwise it builds one from _layout's context,
     * so _layout must already be set before the first call.
     */
    protected ABLoading onCreateLoading() {
        if (mdlgLoading == null) {
            mdlgLoading = new ABLoading(_layout.getContext(), R.layout.lyt_loading);
        }

        return mdlgLoading;
    }

    protected void onStopLoading() {
        // The field is cleared now, so a task started during the wait builds its own dialog
        // rather than have this one dismissed under it.
        final ABLoading loading = mdlgLoading;
        mdlgLoading = null;
        // A plain thread waits one second and then posts the dismissal back to the UI thread,
        // where dialogs must be handled. If the sleep is interrupted, the exception is logged and
        // the dismissal still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    public void run() {

                        if(loading != null) {
                            loading.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Both snackbar methods anchor on _layout with white text and long duration. They differ only
     * in background colour.
     */
    public void snackbarOk(String text){
        Snackbar snackbar = Snackbar.make(_layout, text, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#76cf67"));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void snackbarError(String text){
        Snackbar snackbar = Snackbar.make(_layout, text, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#DD3b41"));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
