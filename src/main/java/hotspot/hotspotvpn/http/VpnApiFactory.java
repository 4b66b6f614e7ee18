/*
 * Lazily builds one ApiController from RetrofitManager's shared instance and caches it in a static
 * field. reset() clears that cache and resets RetrofitManager, so the next getServerController()
 * call builds a fresh controller.
 */
package hotspot.hotspotvpn.http;

import hotspot.hotspotvpn.api.ApiController;

public class VpnApiFactory {
    private static ApiController apiController;
    protected static final Object monitor = new Object();

    public static ApiController getServerController() {
        if (apiController == null) {
            synchronized (monitor) {
                apiController = RetrofitManager.getInstance().create(ApiController.class);
            }
        }
        return apiController;
    }


    public static void reset() {
        apiController = null;
        RetrofitManager.reset();
    }

}
