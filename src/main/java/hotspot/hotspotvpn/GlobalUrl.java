package hotspot.hotspotvpn;

/**
 * Server addresses. The backend's base URL is read from the system property
 * "hotspotvpn.server", so runs and tests can point it at their own server.
 */
public class GlobalUrl {
    public static final String SERVER_BASE = System.getProperty("hotspotvpn.server", "http://127.0.0.1:8089/");
}
