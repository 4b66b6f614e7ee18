/*
 * Shows the server list returned by Http.getServerAddress and measures each server's delay. The
 * adapter holds serverList by reference, so initializeData only appends and notifies; pingServers
 * then marks every row as measuring and refreshes as each result arrives. A failed request leaves
 * the list empty and shows ErrorVpnPopUp. The static setResult puts the chosen server's fields
 * into the result intent and finishes whichever Activity it is given.
 */
package hotspot.hotspotvpn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.adapter.CountryServerListAdapter;
import hotspot.hotspotvpn.api.ApiUnifySubscriber;
import hotspot.hotspotvpn.api.Http;
import hotspot.hotspotvpn.http.BaseAppResponse;
import hotspot.hotspotvpn.model.BeanModel;
import hotspot.hotspotvpn.popup.ErrorVpnPopUp;
import hotspot.hotspotvpn.utils.DeviceCuidUtil;
import hotspot.hotspotvpn.utils.EnyUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 服务器列表：显示后台返回的服务器并测速，选中的服务器通过setResult返回主页
 */
public class CountryServerListActivity extends BaseActivity {

    /**
     * Connect timeout in milliseconds, also stored as the delay of any server that could not be
     * reached, so a failed server shows 3000.
     */
    private static final int PING_TIMEOUT = 3000;
    private final List<BeanModel.VpnDetail> serverList = new ArrayList<>();
    private CountryServerListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_server_list;
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_server);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CountryServerListAdapter(this, R.layout.item_country_server, serverList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initializeListeners() {
    }

    @Override
    protected void initializeData() {
        Http.getServerAddress(this).subscribe(new ApiUnifySubscriber<BaseAppResponse<BeanModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                new ErrorVpnPopUp(CountryServerListActivity.this).showPopupWindow();
            }

            @Override
            public void onNext(BaseAppResponse<BeanModel> beanModel) {
                // The adapter was built over this same list, so appending and notifying is all it
                // needs.
                serverList.addAll(beanModel.data.getList());
                adapter.notifyDataSetChanged();
                pingServers();
            }
        });
    }

    /**
     * 每个服务器的延迟为连接其代理地址的时间，在io线程测量，测完刷新列表
     */
    private void pingServers() {
        final String cuid = DeviceCuidUtil.getDeviceUuid(this);
        for (BeanModel.VpnDetail item : serverList) {
            item.setPingStatus(BeanModel.VpnDetail.PING_ING);
        }
        // Works on a copy of the list, so the loop is not disturbed if serverList changes; the
        // items themselves are shared and updated in place. Servers are probed one after another
        // on an io worker, so with five unreachable servers the last result arrives after about 15
        // seconds.
        Observable.from(new ArrayList<>(serverList))
                .observeOn(Schedulers.io())
                .map(new Func1<BeanModel.VpnDetail, BeanModel.VpnDetail>() {
                    @Override
                    public BeanModel.VpnDetail call(BeanModel.VpnDetail item) {
                        // The stored ssurl is passed through EnyUtils.xorPass with the device id,
                        // and the host and port of the resulting URI are the ones probed.
                        Uri proxyUrl = Uri.parse(EnyUtils.xorPass(cuid, item.getSsurl()));
                        long start = System.currentTimeMillis();
                        try (Socket socket = new Socket()) {
                            // If the URI has no port, getPort returns -1, the InetSocketAddress
                            // constructor throws, and the catch records the timeout value like any
                            // other failure.
                            socket.connect(new InetSocketAddress(proxyUrl.getHost(), proxyUrl.getPort()), PING_TIMEOUT);
                            item.setPing((int) (System.currentTimeMillis() - start));
                        } catch (Exception e) {
                            item.setPing(PING_TIMEOUT);
                        }
                        item.setPingStatus(BeanModel.VpnDetail.PING_ED);
                        return item;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BeanModel.VpnDetail>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BeanModel.VpnDetail item) {
                        // Each finished item triggers a full refresh on the main thread, since the
                        // item was changed in place rather than replaced.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 返回选中的服务器给MainActivity并关闭列表
     */
    public static void setResult(Context context, BeanModel.VpnDetail item) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        intent.putExtra("ssurl", item.getSsurl());
        intent.putExtra("address_name", item.getAddress_name());
        intent.putExtra("country", item.getCountry());
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }
}
