/*
 * Sends the phrase to documentsPhraseService through JsonRPCTask, which takes the address from
 * ABKeys.getUrl, runs the call and reports to the controller under idService.
 */
package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls documentsPhraseService: the counts of the phrase's documents by type.
 */
public class JsonRPCDocuments extends JsonRPCTask {

    private String phrase = "";

    public JsonRPCDocuments(Context mContext
            ,IJsonRPCResult controller
            ,String phrase
            ,int idService) {
        super(mContext, controller, idService);
        this.phrase = phrase;
    }

    @Override
    protected String getMethod() {
        return "documentsPhraseService";
    }

    @Override
    protected String getParam() throws JSONException {
        // Produces text such as {"phrase":"water"}, which JsonRPCTask then nests as one string
        // under key "0".
        JSONObject param = new JSONObject();
        param.put("phrase", phrase);
        return param.toString();
    }
}
