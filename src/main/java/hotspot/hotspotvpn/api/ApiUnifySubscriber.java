/*
 * Base subscriber for API calls. Its onError builds a Bundle holding the server base URL and,
 * while the VPN is connected, the proxy URL, and it swallows any Throwable raised while doing so.
 * Subclasses supply onNext and onCompleted.
 */
package hotspot.hotspotvpn.api;

import android.os.Bundle;

import hotspot.hotspotvpn.GlobalUrl;
import hotspot.hotspotvpn.service.ServiceVpn;

import rx.Subscriber;

/**
 * on ApiSubscriber error
 */

public abstract class ApiUnifySubscriber<T> extends Subscriber<T> {
    @Override
    public void onError(Throwable e) {
        try {
            Bundle params = new Bundle();
            params.putString("server_address", GlobalUrl.SERVER_BASE);
            if (ServiceVpn.isConnected) {
                params.putString("connect_url", ServiceVpn.ProxyUrl);
            }
        } catch (Throwable t) {
        }
    }

}
