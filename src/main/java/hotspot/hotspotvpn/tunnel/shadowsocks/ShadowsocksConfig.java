package hotspot.hotspotvpn.tunnel.shadowsocks;

import hotspot.hotspotvpn.core.VpnProxyConfig;
import hotspot.hotspotvpn.tunnel.Config;

/**
 * shadowsocks服务器：ss://method:password@host:port
 */
public class ShadowsocksConfig extends Config {
    public String EncryptMethod;
    public String Password;

    public static ShadowsocksConfig parse(String proxyUrl) throws Exception {
        String info = proxyUrl.substring("ss://".length());
        int index = info.lastIndexOf('@');
        String userInfo = info.substring(0, index);
        ShadowsocksConfig config = new ShadowsocksConfig();
        config.EncryptMethod = userInfo.substring(0, userInfo.indexOf(':')).toLowerCase();
        config.Password = userInfo.substring(userInfo.indexOf(':') + 1);
        config.ServerAddress = VpnProxyConfig.parseAddress(info.substring(index + 1));
        // 不支持的加密方式在这里就报错
        AesCfbCrypt.getKeyLength(config.EncryptMethod);
        return config;
    }
}
