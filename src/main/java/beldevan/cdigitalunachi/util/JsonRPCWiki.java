/*
 * Sends one wikiPhraseService request whose JSON body holds only the phrase; handling the reply is
 * left to JsonRPCTask.
 */
package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls wikiPhraseService: a definition of the phrase and the address of its page.
 */
public class JsonRPCWiki extends JsonRPCTask {

    private String phrase = "";

    public JsonRPCWiki(Context mContext
            ,IJsonRPCResult controller
            ,String phrase
            ,int idService) {
        super(mContext, controller, idService);
        this.phrase = phrase;
    }

    @Override
    protected String getMethod() {
        return "wikiPhraseService";
    }

    @Override
    protected String getParam() throws JSONException {
        JSONObject param = new JSONObject();
        // The constructor overwrites the empty default. A null phrase makes JSONObject.put leave
        // the key out, so the body becomes {}.
        param.put("phrase", phrase);
        return param.toString();
    }
}
