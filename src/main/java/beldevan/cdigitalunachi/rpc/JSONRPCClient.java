/*
 * Sends one JSON-RPC 2.0 request per callJSONObject over HttpURLConnection and returns the parsed
 * reply. Each call builds the request envelope, posts it as UTF-8 with the client's two timeouts,
 * and reads the whole body. A status other than 200, an I/O or JSON failure, or a non-null "error"
 * member becomes a JSONRPCException.
 */
package beldevan.cdigitalunachi.rpc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-RPC 2.0 client: each call is one HTTP POST of {jsonrpc, method, params, id} to the service
 * url, answered by the whole response object.
 */
public class JSONRPCClient {

    /**
     * Static and atomic, so calls from different threads or clients each get a distinct id
     * counting up from 1; it wraps to negative after Integer.MAX_VALUE calls.
     */
    private static final AtomicInteger sRequestId = new AtomicInteger(0);

    private String mUrl;
    /**
     * Both values are in milliseconds, as HttpURLConnection takes them, so 15000 is 15 s unless a
     * setter changes it before the call.
     */
    private int mConnectionTimeout = 15000;
    private int mSoTimeout = 15000;

    private JSONRPCClient(String url) {
        mUrl = url;
    }

    /**
     * VERSION_2 is the only protocol there is, so the version picks nothing yet.
     */
    public static JSONRPCClient create(String url, JSONRPCParams.Versions version) {
        return new JSONRPCClient(url);
    }

    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        mSoTimeout = soTimeout;
    }

    /**
     * Returns the response object as received; the caller reads "result" from it.
     */
    public JSONObject callJSONObject(String method, JSONObject params) throws JSONRPCException {
        HttpURLConnection connection = null;
        try {
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("method", method);
            request.put("params", params);
            request.put("id", sRequestId.incrementAndGet());

            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(mConnectionTimeout);
            connection.setReadTimeout(mSoTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");

            // getOutputStream connects, and the body must be fully written and closed before
            // getResponseCode sends the request and waits for the reply.
            OutputStream output = connection.getOutputStream();
            output.write(request.toString().getBytes("UTF-8"));
            output.close();

            int status = connection.getResponseCode();
            // Any status but 200, even another 2xx, fails before the body is read, with a message
            // such as "HTTP 500 Internal Server Error".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new JSONRPCException("HTTP " + status + " " + connection.getResponseMessage());
            }

            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so each line gets a '\n' back; the JSON parser
                // ignores the extra one at the end.
                body.append(line).append('\n');
            }
            reader.close();

            JSONObject response = new JSONObject(body.toString());
            // A reply may carry "error": null or no error member at all on success, so only a
            // non-null value counts as a failure, and its JSON text becomes the message.
            if (response.has("error") && !response.isNull("error")) {
                throw new JSONRPCException(response.get("error").toString());
            }
            return response;
        } catch (IOException e) {
            throw new JSONRPCException("IO error: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new JSONRPCException("Invalid JSON response: " + e.getMessage(), e);
        } finally {
            // Runs after success and after every failure, once the body or the status has been
            // read.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
