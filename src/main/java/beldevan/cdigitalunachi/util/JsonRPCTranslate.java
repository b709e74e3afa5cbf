/*
 * Builds a translateService request from a title, a description and a language. When the reply
 * arrives, it writes the translated title and description into the two TextViews it was given,
 * then hands the reply on to JsonRPCTask.onPostExecute. getMethod and getParam name the call and
 * its JSON body. onPostExecute turns a reply that lacks either translated text into a null result
 * and records the exception.
 */
package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls translateService for a result's title and description, writes the translations into the
 * two views given, then reports to the controller.
 */
public class JsonRPCTranslate extends JsonRPCTask {

    String mTitle;
    String mDescription;
    String mLanguage;
    TextView mTitleView;
    TextView mDescriptionView;

    public JsonRPCTranslate(Context mContext
            ,IJsonRPCResult controller
            ,String mTitle
            ,String mDescription
            ,String mLanguage
            ,int idService
            ,TextView mTitleView
            ,TextView mDescriptionView) {
        super(mContext, controller, idService);
        this.mTitle = mTitle;
        this.mDescription = mDescription;
        this.mLanguage = mLanguage;
        this.mTitleView = mTitleView;
        this.mDescriptionView = mDescriptionView;
    }

    @Override
    protected String getMethod() {
        return "translateService";
    }

    @Override
    protected String getParam() throws JSONException {
        // JSONObject.put removes a name mapped to null, so a null field is left out of the body
        // rather than sent as null.
        JSONObject param = new JSONObject();
        param.put("title", mTitle);
        param.put("description", mDescription);
        param.put("language", mLanguage);
        return param.toString();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A null reply skips the views and reaches the superclass as null. A reply is forwarded
        // unchanged only when both texts were found under its "result" object.
        if (result != null) {
            try {
                JSONObject translation = result.getJSONObject("result");
                mTitleView.setText(translation.getString("title"));
                mDescriptionView.setText(translation.getString("description"));
            } catch (JSONException e) {
                // A response without the two texts is reported as an error.
                exception = e;
                result = null;
            }
        }

        super.onPostExecute(result);
    }
}
