package beldevan.cdigitalunachi.rpc;

/**
 * Thrown when a call cannot be made or read, or when the service answers with an "error" member.
 */
public class JSONRPCException extends Exception {

    public JSONRPCException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying IOException or JSONException as the cause.
     */
    public JSONRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
