package beldevan.cdigitalunachi.util;

import beldevan.cdigitalunachi.common.IJsonRPCResult;

/**
 * Calls checkConnectionService at the address being tested, before it is saved; a reachable
 * service answers result true.
 */
public class JsonRPCCheckConnection extends JsonRPCTask {

    private String mUrl = "";

    public JsonRPCCheckConnection(IJsonRPCResult controller
            ,String url
            ,int idService) {
        // No context is needed: getUrl is overridden, so the saved settings are never read.
        super(null, controller, idService);
        this.mUrl = url;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected String getMethod() {
        return "checkConnectionService";
    }

    @Override
    protected String getParam() {
        // An empty object, so the server receives params {"0":"{}"}.
        return "{}";
    }
}
