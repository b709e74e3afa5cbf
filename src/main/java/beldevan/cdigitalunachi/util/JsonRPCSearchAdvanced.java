package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;

import android.content.Context;

/**
 * Calls searchAdvancedService with the query that the search screens build, sent as it is.
 */
public class JsonRPCSearchAdvanced extends JsonRPCTask {

    private String mJsonQuery = "";

    public JsonRPCSearchAdvanced(Context mContext
            ,IJsonRPCResult controller
            ,String mJsonQuery
            ,int idService) {
        super(mContext, controller, idService);
        this.mJsonQuery = mJsonQuery;
    }

    @Override
    protected String getMethod() {
        return "searchAdvancedService";
    }

    @Override
    protected String getParam() {
        // Must already be JSON text. It is sent as a string inside params and is not parsed here,
        // so malformed text is noticed only by the server.
        return mJsonQuery;
    }
}
