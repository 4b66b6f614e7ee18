/*
 * Requests the VPN server through Http.getServerVpnUrl and opens MainActivity as soon as the
 * request ends, whether it succeeded or failed.
 */
package hotspot.hotspotvpn.activity;

import android.content.Intent;
import android.os.Bundle;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.api.ApiUnifySubscriber;
import hotspot.hotspotvpn.api.Http;
import hotspot.hotspotvpn.http.BaseAppResponse;
import hotspot.hotspotvpn.model.ServerUrlModel;

/**
 * 启动页：获取服务器后进入主页。请求失败时不带服务器进入，主页改用缓存的"default_ssurl"
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initializeListeners() {
    }

    @Override
    protected void initializeData() {
        Http.getServerVpnUrl(this).subscribe(new ApiUnifySubscriber<BaseAppResponse<ServerUrlModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                goToMain(null);
            }

            @Override
            public void onNext(BaseAppResponse<ServerUrlModel> serverUrl) {
                goToMain(serverUrl.data);
            }
        });
    }

    private void goToMain(ServerUrlModel serverUrl) {
        Intent intent = new Intent(this, MainActivity.class);
        // With no server the extra is left out entirely, so the receiver sees a missing
        // "welTomain" rather than a null value; this also happens when a successful response
        // carries no data.
        if (serverUrl != null) {
            intent.putExtra("welTomain", serverUrl);
        }
        startActivity(intent);
        // finish removes the splash page, so Back from the main page does not return to it.
        finish();
    }
}
