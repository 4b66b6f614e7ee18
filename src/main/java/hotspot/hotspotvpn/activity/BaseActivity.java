/*
 * Base screen that fixes the setup order for every subclass: onCreate sets the layout from
 * getLayoutId, then calls initializeViews, initializeListeners and initializeData in that order.
 * It also tracks through PopupUtils whether the window is ready for popups. That state is cleared
 * on pause and set again when focus returns. loadVpnData and getMenuId are optional hooks that
 * default to doing nothing.
 */
package hotspot.hotspotvpn.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import hotspot.hotspotvpn.utils.PopupUtils;

/**
 * 页面基类：设置布局后依次初始化控件、监听和数据
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because subclasses look up their views in it during
        // initializeViews.
        setContentView(getLayoutId());
        initializeViews(savedInstanceState);
        initializeListeners();
        initializeData();
    }

    /**
     * 页面重新显示时刷新数据
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadVpnData();
    }

    @Override
    protected void onPause() {
        // Cleared before the page leaves the foreground, so between a pause and regaining focus
        // the page counts as not ready.
        PopupUtils.isUICreated = false;
        super.onPause();
    }

    /**
     * 窗口显示后弹出等待中的弹框
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            PopupUtils.onUICreated();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuId() != 0) {
            getMenuInflater().inflate(getMenuId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @return 布局id
     */
    protected abstract int getLayoutId();

    /**
     * @return 菜单id，0表示没有菜单
     */
    protected int getMenuId() {
        return 0;
    }

    protected abstract void initializeViews(Bundle savedInstanceState);

    protected abstract void initializeListeners();

    protected abstract void initializeData();

    protected void loadVpnData() {
    }
}
