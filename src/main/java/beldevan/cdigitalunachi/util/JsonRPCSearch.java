/*
 * Packs a phrase with page, type and two date strings into the argument of searchPhraseService,
 * and leaves sending the call and reporting its result to JsonRPCTask.
 */
package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls searchPhraseService: one page of results for the phrase, optionally between two dates.
 */
public class JsonRPCSearch extends JsonRPCTask {

    private String phrase = "";
    String mPage;
    String mType;
    String mDateI;
    String mDateE;

    public JsonRPCSearch(Context mContext
            ,IJsonRPCResult controller
            ,String phrase
            ,String mPage
            ,String mType
            ,String mDateI
            ,String mDateE
            ,int idService) {
        super(mContext, controller, idService);
        this.phrase = phrase;
        this.mPage = mPage;
        this.mType = mType;
        this.mDateI = mDateI;
        this.mDateE = mDateE;
    }

    @Override
    protected String getMethod() {
        return "searchPhraseService";
    }

    @Override
    protected String getParam() throws JSONException {
        // The five values go as the strings they were given. A null one is left out, because
        // JSONObject.put with a null value removes the key, so a search without dates sends only
        // phrase, page and type. JsonRPCTask then nests the text under key "0".
        JSONObject param = new JSONObject();
        param.put("phrase", phrase);
        param.put("page", mPage);
        param.put("type", mType);
        param.put("dateI", mDateI);
        param.put("dateE", mDateE);
        return param.toString();
    }
}
