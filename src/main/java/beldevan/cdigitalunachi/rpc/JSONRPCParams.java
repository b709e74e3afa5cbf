package beldevan.cdigitalunachi.rpc;

/**
 * Protocol versions a JSONRPCClient can speak.
 */
public class JSONRPCParams {

    public enum Versions {
        /**
         * The request always carries the string "2.0" as its jsonrpc member.
         */
        VERSION_2
    }
}
