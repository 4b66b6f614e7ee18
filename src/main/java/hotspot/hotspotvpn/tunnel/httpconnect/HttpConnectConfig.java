/*
 * Turns an HTTP CONNECT proxy URL into a Config whose ServerAddress is parsed by
 * VpnProxyConfig.parseAddress.
 */
package hotspot.hotspotvpn.tunnel.httpconnect;

import hotspot.hotspotvpn.core.VpnProxyConfig;
import hotspot.hotspotvpn.tunnel.Config;

/**
 * HTTP代理（CONNECT方法），http://host:port
 */
public class HttpConnectConfig extends Config {

    public static HttpConnectConfig parse(String proxyUrl) throws Exception {
        String hostPort = proxyUrl.substring("http://".length());
        if (hostPort.endsWith("/")) {
            hostPort = hostPort.substring(0, hostPort.length() - 1);
        }
        HttpConnectConfig config = new HttpConnectConfig();
        config.ServerAddress = VpnProxyConfig.parseAddress(hostPort);
        return config;
    }
}
