/*
 * Builds the more-apps list from three string array resources and hands it to MyMoreAppAdapter in
 * a single setList call.
 */
package hotspot.hotspotvpn.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.adapter.MyMoreAppAdapter;
import hotspot.hotspotvpn.model.MyMoreAppModel;

import java.util.ArrayList;

/**
 * 更多应用：列表来自 res/values/more_apps.xml
 */
public class MyMoreAppsActivity extends BaseActivity {

    private MyMoreAppAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_more_apps;
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_myapp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyMoreAppAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initializeListeners() {
    }

    @Override
    protected void initializeData() {
        String[] names = getResources().getStringArray(R.array.more_app_names);
        String[] images = getResources().getStringArray(R.array.more_app_images);
        String[] links = getResources().getStringArray(R.array.more_app_links);
        ArrayList<MyMoreAppModel> apps = new ArrayList<>();
        // The arrays are read in parallel by index, and the names array decides the count. Extra
        // images or links are ignored, while fewer images or links than names throw
        // ArrayIndexOutOfBoundsException; for example three names with two links fails on the
        // third entry.
        for (int i = 0; i < names.length; i++) {
            MyMoreAppModel app = new MyMoreAppModel();
            app.setApp_name(names[i]);
            app.setImg_url(images[i]);
            app.setApp_link(links[i]);
            apps.add(app);
        }
        adapter.setList(apps);
    }
}
