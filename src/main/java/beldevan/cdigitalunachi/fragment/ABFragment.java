/*
 * Common base for the app's fragments. The host activity or fragment is handed in through
 * onDependencyInjection or onDependencyFragment. Data pushed through onSendData is stored and then
 * announced to the subclass, and addParameters does the same for a parameter map. The class also
 * offers coloured snackbars, a loading dialog that is built on demand and dismissed after a delay,
 * and a way to ask the host activity to switch fragments. Subclasses supply the three abstract
 * hooks, each of which runs right after its matching field is set.
 */
package beldevan.cdigitalunachi.fragment;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.common.IChangeFragment;
import beldevan.cdigitalunachi.common.IDepInjection;
import beldevan.cdigitalunachi.common.ISendData;
import beldevan.cdigitalunachi.util.ABKeys;
import beldevan.cdigitalunachi.widget.ABLoading;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public abstract class ABFragment extends Fragment implements IDepInjection, ISendData {
    /**
     * Set only by onDependencyInjection and null until then, which makes onChangeFragment do
     * nothing.
     */
    protected Activity mCallback = null;
    protected Fragment mCallbackFrg = null;
    protected ABLoading mdlgLoading = null;
    protected HashMap<String, String> mParameters = null;
    protected String mValues = "";

    public abstract void onListenerSendData();

    public abstract void isVisibleKeyboard(boolean isVisible);

    public abstract void updateParameters();

    public ABFragment() {

    }

    @Override
    public void onSendData(String data) {
        // The field is written before the hook runs, so onListenerSendData can read the new value.
        mValues = data;
        onListenerSendData();
    }

    public void addParameters(HashMap<String, String> parameters) {
        // The map is stored as the same reference the caller passed, so updateParameters sees
        // exactly that map.
        mParameters = parameters;
        updateParameters();
    }

    @Override
    public void onDependencyInjection(Activity object) {
        mCallback = object;
    }

    @Override
    public void onDependencyFragment(Fragment object) {
        mCallbackFrg = object;
    }

    public void snackbarOk(String message) {
        // Needs the fragment's view to exist. The snackbar's own text view is looked up by the
        // support library's id and turned white over the primary colour.
        Snackbar snack = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ABKeys.getColor(R.color.colorPrimary, getActivity()));
        TextView txtSnack = (TextView) view.findViewById(R.id.snackbar_text);
        txtSnack.setTextColor(Color.WHITE);
        snack.show();
    }

    public void snackbarWarnig(String message) {
        Snackbar snack = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        // Same as snackbarOk except that the background uses colorAccent; snackbarError below
        // produces the identical look.
        view.setBackgroundColor(ABKeys.getColor(R.color.colorAccent, getActivity()));
        TextView txtSnack = (TextView) view.findViewById(R.id.snackbar_text);
        txtSnack.setTextColor(Color.WHITE);
        snack.show();
    }

    public void snackbarError(String message) {
        Snackbar snack = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ABKeys.getColor(R.color.colorAccent, getActivity()));
        TextView txtSnack = (TextView) view.findViewById(R.id.snackbar_text);
        txtSnack.setTextColor(Color.WHITE);
        snack.show();
    }

    public ABLoading onCreateLoading() {
        // One dialog is reused by every call until onStopLoading clears the field, and creating it
        // needs the fragment's view for a context.
        if (mdlgLoading == null) {
            mdlgLoading = new ABLoading(this.getView().getContext(), R.layout.lyt_loading);
        }
        return mdlgLoading;
    }

    public void onStopLoading() {
        // The field is cleared now, so a task started during the wait builds its own dialog
        // rather than have this one dismissed under it.
        final ABLoading loading = mdlgLoading;
        mdlgLoading = null;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The dismissal waits about a second on a worker thread; an interrupted wait
                    // still falls through to the dismissal.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // getActivity() is null if the fragment has been detached during the wait; the
                // activity's windows, the dialog's among them, have then closed with it.
                Activity activity = getActivity();
                // Dismissing has to happen on the UI thread, hence the hop back through the
                // activity.
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    public void onChangeFragment(int idEvent, int idMachine, HashMap<String, String> parameters) {
        // The host activity must implement IChangeFragment for this cast to succeed.
        if (mCallback != null) {
            ((IChangeFragment) mCallback).onChangeFragment(idEvent, idMachine, parameters);
        }
    }
}
