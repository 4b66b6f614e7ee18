/*
 * Generic response envelope pairing errCode and errMsg with a typed data payload.
 */
package hotspot.hotspotvpn.http;

public class BaseAppResponse<T> {
    public String errCode;
    public String errMsg;
    public T data;
}
