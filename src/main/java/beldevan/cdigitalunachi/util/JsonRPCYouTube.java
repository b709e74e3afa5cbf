/*
 * Runs one JSON-RPC 2.0 call to the "youtubePhraseService" method on a background thread, then
 * hands the outcome to the caller's IJsonRPCResult callback on the UI thread. doInBackground
 * builds the request from phrase and page and returns the server's JSON object, or null after
 * saving the failure in exception. onPostExecute reads that field to choose the success or error
 * callback. Both callbacks carry mIdService so one controller can tell several requests apart.
 */
package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;
import beldevan.cdigitalunachi.rpc.JSONRPCClient;
import beldevan.cdigitalunachi.rpc.JSONRPCException;
import beldevan.cdigitalunachi.rpc.JSONRPCParams;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRPCYouTube extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller = null;
    private String phrase = "";
    private Exception exception = null;
    int mIdService = 0;
    Context mContext = null;
    String mPage ;

    public JsonRPCYouTube(Context mContext
            ,IJsonRPCResult controller
            ,String phrase
            ,String mPage
            ,int idService) {
        super();
        this.controller = controller;
        this.phrase = phrase;
        this.mIdService = idService;
        this.mPage = mPage;
        this.mContext = mContext;

    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        try {
            // Waits a quarter second before connecting; an interruption is only printed and the
            // call still goes ahead.
            Thread.sleep(250);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }

        Log.e("Paso","YOUTUBE");

        final JSONRPCClient client = JSONRPCClient.create(
                ABKeys.getUrl(mContext), JSONRPCParams.Versions.VERSION_2);
        // Connect and read timeouts are both 50 seconds, given in milliseconds.
        client.setConnectionTimeout(50000);
        client.setSoTimeout(50000);
        try {
            JSONObject param = new JSONObject();
            param.put("phrase",phrase);
            param.put("page",mPage);

            JSONObject params = new JSONObject();
            // The phrase and page object is sent as a JSON string under key "0", not as a nested
            // object, e.g. {"0":"{\"phrase\":\"x\",\"page\":\"2\"}"}.
            params.put("0",param.toString());

            return client.callJSONObject("youtubePhraseService", params);

        } catch (final JSONRPCException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        }

        // A null result sends onPostExecute down the error path, where exception holds the cause.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if(result!=null && controller instanceof IJsonRPCResult){
            //le mandamos un objeto string para que lo parsee
            controller.resultJsonRPC(result.toString(), mIdService);
        }
        else
        {
            // Passes the saved exception's text with the same id.
            controller.resultJsonRPCError(exception.toString() , mIdService);
        }


    }
}
