/*
 * Single shared holder of the proxy settings: ServiceVpn passes ProxyUrl to loadProxyUrl before
 * building the tunnel, and tunnels read the result through getDefaultTunnelConfig.
 */
package hotspot.hotspotvpn.core;

import hotspot.hotspotvpn.tunnel.Config;
import hotspot.hotspotvpn.tunnel.httpconnect.HttpConnectConfig;
import hotspot.hotspotvpn.tunnel.shadowsocks.ShadowsocksConfig;

import java.net.InetSocketAddress;

/**
 * 当前代理服务器的配置，由ServiceVpn.ProxyUrl读入
 */
public class VpnProxyConfig {
    public static final VpnProxyConfig Instance = new VpnProxyConfig();

    private Config m_DefaultConfig;

    /**
     * 支持 ss://method:password@host:port 和 http://host:port
     */
    public void loadProxyUrl(String proxyUrl) throws Exception {
        if (proxyUrl == null) {
            throw new Exception("The proxy url is empty.");
        } else if (proxyUrl.startsWith("ss://")) {
            m_DefaultConfig = ShadowsocksConfig.parse(proxyUrl);
        } else if (proxyUrl.startsWith("http://")) {
            m_DefaultConfig = HttpConnectConfig.parse(proxyUrl);
        } else {
            throw new Exception("Unsupported proxy url: " + proxyUrl);
        }
    }

    /**
     * 所有连接都走同一个代理
     */
    public Config getDefaultTunnelConfig(InetSocketAddress destAddress) {
        return m_DefaultConfig;
    }

    /**
     * host:port 转为未解析的地址，连接时再解析
     */
    public static InetSocketAddress parseAddress(String hostPort) throws Exception {
        // The last colon splits host from port: "example.org:8388" gives example.org and 8388. A
        // missing or leading colon throws, and a non-numeric port throws NumberFormatException.
        int index = hostPort.lastIndexOf(':');
        if (index <= 0) {
            throw new Exception("No port in " + hostPort);
        }
        return InetSocketAddress.createUnresolved(hostPort.substring(0, index), Integer.parseInt(hostPort.substring(index + 1)));
    }
}
