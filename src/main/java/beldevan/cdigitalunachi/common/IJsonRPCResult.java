/*
 * Receives a JSON-RPC call's result or error text, tagged with its task id.
 */
package beldevan.cdigitalunachi.common;

public interface IJsonRPCResult
{
    void resultJsonRPC(String result, int idTask);
    void resultJsonRPCError(String result, int idTask);
}
