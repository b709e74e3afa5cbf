/*
 * Single callback that passes one string of data to its implementer.
 */
package beldevan.cdigitalunachi.common;

public interface ISendData {
    void onSendData(String data);
}
