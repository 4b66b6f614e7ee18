/*
 * Declares the Retrofit endpoints of the VPN backend. Each is a GET whose path is resolved against
 * the Retrofit base URL and whose query string is built from the caller's map. Every call returns
 * an RxJava Observable of BaseAppResponse wrapping the typed payload, so nothing is sent until it
 * is subscribed. The string constants are the query keys that callers put into those maps.
 */
package hotspot.hotspotvpn.api;

import hotspot.hotspotvpn.http.BaseAppResponse;
import hotspot.hotspotvpn.model.BeanModel;
import hotspot.hotspotvpn.model.LeftTimeModel;
import hotspot.hotspotvpn.model.LuckyDataModel;
import hotspot.hotspotvpn.model.ServerUrlModel;
import hotspot.hotspotvpn.model.ShareContentModel;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 添加服务器连接次数
 * 添加好友
 * 检查好友邀请
 * 减少用户时间
 * 获取服务器地址
 * 开心一刻
 */

public interface ApiController {
    @GET("GetRandomTime")
    Observable<BaseAppResponse<LuckyDataModel>> getLucky(@QueryMap Map<String, Object> params);

    @GET("getServerAddress")
    Observable<BaseAppResponse<BeanModel>> getServerAddress(@QueryMap Map<String, Object> params);

    @GET("getssUrl")
    Observable<BaseAppResponse<ServerUrlModel>> getServerUrl(@QueryMap Map<String, Object> params);

    @GET("newAddConnectTimes")
    Observable<BaseAppResponse<Boolean>> vpnInit(@QueryMap Map<String, Object> params);

    @GET("addNewConnectSuccessTimes")
    Observable<BaseAppResponse<Boolean>> vpnConnected(@QueryMap Map<String, Object> params);

    @GET("newapp/getlefttime")
    Observable<BaseAppResponse<LeftTimeModel>> getLeftTime(@QueryMap Map<String, Object> params);

    @GET("newsetlefttime")
    Observable<BaseAppResponse<LeftTimeModel>> setLeftTime(@QueryMap Map<String, Object> params);

    @GET("reduceVpnTime")
    Observable<BaseAppResponse<Boolean>> reduceTime(@QueryMap Map<String, Object> params);

    @GET("feedback")
    Observable<BaseAppResponse<String>> feedback(@QueryMap Map<String, Object> params);

    /**
     * Answers with an Integer payload, unlike the Boolean of the install-invite call below.
     */
    @GET("setunreadtimestotime")
    Observable<BaseAppResponse<Integer>> checkInvite(@QueryMap Map<String, Object> params);

    @GET("setenjoytime")
    Observable<BaseAppResponse<Boolean>> installInvite(@QueryMap Map<String, Object> params);

    @GET("getenjoyurl")
    Observable<BaseAppResponse<ShareContentModel>> getShareContent(@QueryMap Map<String, Object> params);

    /**
     * Interface fields are implicitly public static final. Several keys share one value: the three
     * server-id keys are all "server_id", ADD_TIME and LUCKY_TIME are both "time", and ADD_SECRET
     * and INVITE_SECRET are both "secret", so they are interchangeable in a map.
     */
    String CONNECTED_SERVER_ID="server_id";
    String CUID = "cuid";
    String INIT_SERVER_ID ="server_id";
    /**
     * Bracketed array-style key; getServerAddress sends the saved id as its first element.
     */
    String SERVER_ADDRESS ="server_id[0]";
    String SSURL_SERVER_ID ="server_id";
    String SSURL_NETMMC ="net_mmc";
    String SSURL_SIMMMC ="sim_mmc";
    String ADD_TIME ="time";
    String ADD_SECRET ="secret";
    String LUCKY_TIME ="time";
    String LUCKY_STEP ="step";
    String LUCKY_CLICKED ="clicked";
    String LUCKY_SECONDS ="seconds";
    String INVITE_ENJOY_CUID = "enjoy_cuid";
    String INVITE_SECRET = "secret";
    String LUCKY_LEFT_TIME = "left_time";
    String APP_TYPE = "type";
    String APP_ADV_TYPE = "adv_type";
    String APP_IS_INSTALL = "is_install";
    String FEEDBACK_TYPEID ="type_id";
    String FEEDBACK_TYPE ="type";
    String FEEDBACK_DESCRIPTION ="description";
    String FEEDBACK_COUNTRY ="country";
    String FEEDBACK_DEVICE ="device";




}
