package hotspot.hotspotvpn.host;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

/**
 * Stands in for VpnService.protect(DatagramSocket), which reaches for Android's socket internals;
 * on this host nothing routes into the TUN stand-in, so every socket counts as protected (as
 * Robolectric already does for protect(Socket)).
 */
@Implements(VpnService.class)
public class ShadowProtectVpnService extends ShadowVpnService {

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
