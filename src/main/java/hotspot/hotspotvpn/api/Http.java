/*
 * Wraps the ApiController calls with the query parameters each one needs, drawn from the device
 * id, the saved default server id and VPN service state. Methods returning an Observable subscribe
 * on the io scheduler and deliver on the Android main thread, leaving subscription to the caller.
 * The void methods subscribe themselves with a nested ApiUnifySubscriber subclass that only writes
 * to log files. Calls that change time or record an invite also send a secret derived by EnyUtils
 * from the device id and the value being sent.
 */
package hotspot.hotspotvpn.api;

import android.content.Context;

import hotspot.hotspotvpn.AppVpn;
import hotspot.hotspotvpn.http.BaseAppResponse;
import hotspot.hotspotvpn.http.VpnApiFactory;
import hotspot.hotspotvpn.model.BeanModel;
import hotspot.hotspotvpn.model.LuckyDataModel;
import hotspot.hotspotvpn.model.ServerUrlModel;
import hotspot.hotspotvpn.service.ServiceVpn;
import hotspot.hotspotvpn.utils.DeviceCuidUtil;
import hotspot.hotspotvpn.utils.EnyUtils;
import hotspot.hotspotvpn.utils.FileUtil;
import hotspot.hotspotvpn.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Http request
 */
public class Http {
    /**
     * reduce user vpn time
     */
    public static Observable<BaseAppResponse<Boolean>> reduceVpnTime(Context context, float lefttime) {
        // The float is truncated toward zero before sending, so 59.9 becomes 59; the same int goes
        // into the secret, keeping both parameters consistent.
        int leftTime = (int) lefttime;
        Map<String, Object> params = new HashMap<>();
        params.put(ApiController.CUID, DeviceCuidUtil.getDeviceUuid(context));
        params.put(ApiController.ADD_TIME, leftTime);
        params.put(ApiController.ADD_SECRET, EnyUtils.getSecretStr(DeviceCuidUtil.getDeviceUuid(context), leftTime));
        // Network work runs on the io scheduler and results arrive on the main thread, so
        // subscribers may touch views.
        return VpnApiFactory.getServerController().reduceTime(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * reduce user vpn time
     */
    public static void reduceVpnTimeVoid(Context context) {
        // Passes the service's own leftTime back to its setter before the request; the same static
        // value then feeds reduceVpnTime.
        ServiceVpn.setLeftTime(ServiceVpn.leftTime);
        // The Subscription is not kept, so this request cannot be cancelled and its outcome only
        // reaches the log.
        Http.reduceVpnTime(context, ServiceVpn.leftTime).subscribe(new Http.ServerReduceTimeSubscribe());
    }

    /**
     * reduce vpn time subscribe
     */
    static class ServerReduceTimeSubscribe extends ApiUnifySubscriber<BaseAppResponse<Boolean>> {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Appends the current leftTime straight after the message with no separator, so the
            // logged line shows which value was being reported.
            FileUtil.writeLogAdContent("onreduceError: " + e.getMessage() + ServiceVpn.leftTime);
        }

        @Override
        public void onNext(BaseAppResponse<Boolean> baseAppResponse) {
            FileUtil.writeLogAdContent("onreduceNext: " + ServiceVpn.leftTime);

        }
    }

    /**
     * get server  url
     */
    public static Observable<BaseAppResponse<ServerUrlModel>> getServerVpnUrl(Context context) {
        Map<String, Object> params = new HashMap<>();
        // Sends the saved server id, with "-1" as the fallback, together with the network and SIM
        // mobile country codes.
        params.put(ApiController.SSURL_SERVER_ID, SPUtil.getPreferences().get(context, "default_serverid", "-1"));
        params.put(ApiController.CUID, DeviceCuidUtil.getDeviceUuid(context));
        params.put(ApiController.SSURL_NETMMC, DeviceCuidUtil.getNetMcc(context));
        params.put(ApiController.SSURL_SIMMMC, DeviceCuidUtil.getSimMcc(context));
        return VpnApiFactory.getServerController().getServerUrl(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * get server ip
     */
    public static Observable<BaseAppResponse<BeanModel>> getServerAddress(Context context) {
        Map<String, Object> params = new HashMap<>();
        // Here the saved id goes under the bracketed "server_id[0]" key instead of the plain
        // "server_id" used by the other calls.
        params.put(ApiController.SERVER_ADDRESS, SPUtil.getPreferences().get(context, "default_serverid", "-1"));
        params.put(ApiController.CUID, DeviceCuidUtil.getDeviceUuid(context));
        return VpnApiFactory.getServerController().getServerAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * vpn connected
     */
    public static void vpnConnectVoid(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put(ApiController.CONNECTED_SERVER_ID, SPUtil.getPreferences().get(context, "default_serverid", "-1"));
        params.put(ApiController.CUID, DeviceCuidUtil.getDeviceUuid(context));
        // There is no observeOn here, so VpnConnectSubscribe's callbacks run off the main thread
        // and must not touch views.
        VpnApiFactory.getServerController().vpnConnected(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new Http.VpnConnectSubscribe());

    }

    /**
     * vpn connected subscribe
     */
    static class VpnConnectSubscribe extends ApiUnifySubscriber<BaseAppResponse<Boolean>> {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            FileUtil.writeLogConnectContent("connectserror: " + e.getMessage());
        }

        @Override
        public void onNext(BaseAppResponse<Boolean> baseAppResponse) {
        }
    }

    /**
     * app install by friend invite
     */
    public static void inviteInstallVoid(String referer) {
        Map<String, Object> params = new HashMap<>();
        params.put(ApiController.INVITE_ENJOY_CUID, referer);

        // Uses the application context because no Context is passed in; the secret is then
        // computed from this device id and the referer's id.
        String cuid = DeviceCuidUtil.getDeviceUuid(AppVpn.getContext());
        params.put(ApiController.CUID, cuid );
        params.put(ApiController.INVITE_SECRET, EnyUtils.getSecretStr(cuid, referer));
        VpnApiFactory.getServerController().installInvite(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new InviteInstallSubscribe());


    }

    /**
     * check app install by friend invite
     */
    public static Observable<BaseAppResponse<Integer>> checkInstall() {
        Map<String, Object> params = new HashMap<>();
        params.put(ApiController.CUID, DeviceCuidUtil.getDeviceUuid(AppVpn.getContext()));
        return VpnApiFactory.getServerController().checkInvite(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * invite install subscribe
     */
    static class InviteInstallSubscribe extends ApiUnifySubscriber<BaseAppResponse<Boolean>> {

        @Override
        public void onCompleted() {
            // Logs on completion rather than in onNext, so the line is written after a successful
            // response even though the payload is ignored.
            FileUtil.writeLogSocketContent("install");
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            FileUtil.writeLogSocketContent("connectserror: " + e.getMessage());
        }

        @Override
        public void onNext(BaseAppResponse<Boolean> baseAppResponse) {
        }
    }

    /**
     * get lucky time
     */
    public static Observable<BaseAppResponse<LuckyDataModel>> getLucky(Map<String, Object> params) {
        // The caller builds the whole query map; nothing is added here.
        return VpnApiFactory.getServerController().getLucky(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * app feedback
     */
    public static Observable<BaseAppResponse<String>> feedback(Context context, int typeID, String type, String description,String country,String device) {
        // Each argument maps to one FEEDBACK_ key next to the device id; null arguments are put
        // into the map unchanged.
        Map<String, Object> params = new HashMap<>();
        params.put(ApiController.CUID, DeviceCuidUtil.getDeviceUuid(context));
        params.put(ApiController.FEEDBACK_TYPEID, typeID);
        params.put(ApiController.FEEDBACK_TYPE, type);
        params.put(ApiController.FEEDBACK_DESCRIPTION, description);
        params.put(ApiController.FEEDBACK_COUNTRY, country);
        params.put(ApiController.FEEDBACK_DEVICE, device);
        return VpnApiFactory.getServerController().feedback(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
