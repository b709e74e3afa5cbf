package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;
import beldevan.cdigitalunachi.rpc.JSONRPCClient;
import beldevan.cdigitalunachi.rpc.JSONRPCException;
import beldevan.cdigitalunachi.rpc.JSONRPCParams;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the web service tasks: runs one call off the UI thread and reports on the UI thread,
 * tagging each result with mIdService so one controller can tell calls apart. Subclasses name the
 * method and build its arguments, which the server gets as one serialized JSON string under key
 * "0".
 */
public abstract class JsonRPCTask extends AsyncTask<Void, Void, JSONObject> {

    protected IJsonRPCResult controller = null;
    protected Exception exception = null;
    int mIdService = 0;
    Context mContext = null;

    public JsonRPCTask(Context mContext
            ,IJsonRPCResult controller
            ,int idService) {
        super();
        this.controller = controller;
        this.mIdService = idService;
        this.mContext = mContext;
    }

    protected abstract String getMethod();

    protected abstract String getParam() throws JSONException;

    /**
     * Overridden where a call targets an address other than the saved one.
     */
    protected String getUrl() {
        return ABKeys.getUrl(mContext);
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        final JSONRPCClient client = JSONRPCClient.create(getUrl(), JSONRPCParams.Versions.VERSION_2);
        // 50 s for connecting and for reading, replacing the client's 15 s defaults.
        client.setConnectionTimeout(50000);
        client.setSoTimeout(50000);
        try {
            JSONObject params = new JSONObject();
            // Example: getParam "{\"phrase\":\"x\"}" becomes params {"0":"{\"phrase\":\"x\"}"}.
            // The server must parse the inner string itself.
            params.put("0", getParam());

            return client.callJSONObject(getMethod(), params);

        } catch (final JSONRPCException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        }

        // Null tells onPostExecute to report the stored exception instead.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (result != null) {
            // Both outcomes call controller on the UI thread, so it must not be null.
            controller.resultJsonRPC(result.toString(), mIdService);
        } else {
            // Always set here, because doInBackground returns null only from its catch blocks.
            controller.resultJsonRPCError(exception.toString(), mIdService);
        }
    }
}
