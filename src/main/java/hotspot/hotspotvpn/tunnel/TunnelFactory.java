/*
 * Creates tunnels for the proxy core: wrap turns an existing channel into a RawTunnel, and
 * createTunnelByConfig chooses a tunnel for a destination address, either direct or through the
 * default proxy config.
 */
package hotspot.hotspotvpn.tunnel;

import hotspot.hotspotvpn.core.VpnProxyConfig;
import hotspot.hotspotvpn.tunnel.httpconnect.HttpConnectConfig;
import hotspot.hotspotvpn.tunnel.httpconnect.HttpConnectTunnel;
import hotspot.hotspotvpn.tunnel.shadowsocks.ShadowsocksConfig;
import hotspot.hotspotvpn.tunnel.shadowsocks.ShadowsocksTunnel;

import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TunnelFactory {

    public static Tunnel wrap(SocketChannel channel, Selector selector) {
        return new RawTunnel(channel, selector);
    }

    /**
     * An unresolved address has a host name but no IP, so it goes through
     * VpnProxyConfig.Instance's default config; a resolved address gets a direct RawTunnel.
     * Example: a host-only destination whose default config is a ShadowsocksConfig yields a
     * ShadowsocksTunnel.
     */
    public static Tunnel createTunnelByConfig(InetSocketAddress destAddress, Selector selector) throws Exception {

        if (destAddress.isUnresolved()) {
            Config config =VpnProxyConfig.Instance.getDefaultTunnelConfig(destAddress);
            if (config instanceof HttpConnectConfig) {
                return new HttpConnectTunnel((HttpConnectConfig) config, selector);
            } else if (config instanceof ShadowsocksConfig) {
                return new ShadowsocksTunnel((ShadowsocksConfig) config, selector);
            }else {
                // Reached by any other Config subtype and by a null config, since instanceof is
                // false for null.
                throw new Exception("The config is unknow.");
            }
        } else {
            return new RawTunnel(destAddress, selector);
        }
    }


}
