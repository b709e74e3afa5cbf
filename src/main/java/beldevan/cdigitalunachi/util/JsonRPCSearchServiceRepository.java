/*
 * Sends the phrase and a page string to repositoryPhraseService; JsonRPCTask supplies the address
 * from ABKeys.getUrl, runs the call and hands the reply to the controller under idService.
 */
package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls repositoryPhraseService: the local repository's documents for the phrase and their counts
 * by type.
 */
public class JsonRPCSearchServiceRepository extends JsonRPCTask {

    private String phrase = "";
    String mPage;

    public JsonRPCSearchServiceRepository(Context mContext
            ,IJsonRPCResult controller
            ,String phrase
            ,String mPage
            ,int idService) {
        super(mContext, controller, idService);
        this.phrase = phrase;
        this.mPage = mPage;
    }

    @Override
    protected String getMethod() {
        return "repositoryPhraseService";
    }

    @Override
    protected String getParam() throws JSONException {
        // Gives text such as {"phrase":"water","page":"2"}, where the page goes as a string, not a
        // number.
        JSONObject param = new JSONObject();
        param.put("phrase", phrase);
        param.put("page", mPage);
        return param.toString();
    }
}
