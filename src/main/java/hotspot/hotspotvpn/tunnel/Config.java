/*
 * Base type for tunnel settings, holding the server address that the HTTP CONNECT and Shadowsocks
 * configs share.
 */
package hotspot.hotspotvpn.tunnel;

import java.net.InetSocketAddress;

abstract public class Config {
    public InetSocketAddress ServerAddress;
}
