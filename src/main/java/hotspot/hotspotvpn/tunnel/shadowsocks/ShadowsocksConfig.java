package hotspot.hotspotvpn.tunnel.shadowsocks;

import android.util.Base64;

import hotspot.hotspotvpn.core.VpnProxyConfig;
import hotspot.hotspotvpn.tunnel.Config;

/**
 * shadowsocks服务器：ss://method:password@host:port（method:password 也可以是base64）
 */
public class ShadowsocksConfig extends Config {
    public String EncryptMethod;
    public String Password;

    public static ShadowsocksConfig parse(String proxyUrl) throws Exception {
        String info = proxyUrl.substring("ss://".length());
        if (!info.contains("@")) {
            info = decodeBase64(info);
        }
        int index = info.lastIndexOf('@');
        String userInfo = info.substring(0, index);
        if (!userInfo.contains(":")) {
            userInfo = decodeBase64(userInfo);
        }
        ShadowsocksConfig config = new ShadowsocksConfig();
        config.EncryptMethod = userInfo.substring(0, userInfo.indexOf(':')).toLowerCase();
        config.Password = userInfo.substring(userInfo.indexOf(':') + 1);
        config.ServerAddress = VpnProxyConfig.parseAddress(info.substring(index + 1));
        // 不支持的加密方式在这里就报错
        AesCfbCrypt.getKeyLength(config.EncryptMethod);
        return config;
    }

    private static String decodeBase64(String text) {
        return new String(Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT));
    }
}
