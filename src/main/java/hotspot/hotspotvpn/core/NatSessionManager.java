/*
 * Static map from the app's TCP source port to the destination it first addressed. ServiceVpn
 * writes it when rewriting outgoing packets and reads it for replies, TcpProxyServer reads it on
 * accept, and it is emptied when the VPN stops.
 */
package hotspot.hotspotvpn.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * NAT会话表：按本地源端口记下每条TCP连接原来的目的地址，TcpProxyServer据此找到目的地
 */
public class NatSessionManager {
    private static final ConcurrentHashMap<Integer, NatSession> Sessions = new ConcurrentHashMap<>();

    public static NatSession getSession(int portKey) {
        return Sessions.get(portKey);
    }

    public static NatSession createSession(int portKey, int remoteIP, int remotePort) {
        NatSession session = new NatSession();
        session.RemoteIP = remoteIP;
        session.RemotePort = remotePort;
        // A new session for the same port replaces the old one.
        Sessions.put(portKey, session);
        return session;
    }

    public static void clearAllSessions() {
        Sessions.clear();
    }

    public static class NatSession {
        public int RemoteIP;
        public int RemotePort;
    }
}
