/*
 * Shows other apps as icon-and-name rows and opens each app's link with a view intent when its row
 * is tapped. The list is supplied later through setList, which rebinds everything; until then the
 * adapter reports zero rows.
 */
package hotspot.hotspotvpn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.model.MyMoreAppModel;

import java.util.ArrayList;

public class MyMoreAppAdapter extends RecyclerView.Adapter<MyMoreAppAdapter.ItemListHolder> {

    private LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<MyMoreAppModel> myMoreAppModelArrayList;

    public MyMoreAppAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * Keeps the caller's list reference, so later changes to that list show up only after another
     * notify call.
     */
    public void setList(ArrayList<MyMoreAppModel> myAppArrayList) {
        myMoreAppModelArrayList = myAppArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemListHolder(layoutInflater.inflate(R.layout.list_myapp, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemListHolder holder, int position) {

        MyMoreAppModel data = myMoreAppModelArrayList.get(position);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        // The launcher icon stands in both while the image loads and when the URL fails to load.
        requestOptions.placeholder(R.mipmap.ic_launcher_round);
        requestOptions.error(R.mipmap.ic_launcher_round);

        Glide.with(context).load(data.getImg_url()).apply(requestOptions).into(holder.ivMyAppIcon);
        holder.tvMyAppName.setText(data.getApp_name());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_VIEW lets the system pick whatever handles the link's scheme, such as a
                // browser or store app; if nothing can handle the link, startActivity throws.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getApp_link()));
                context.startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return myMoreAppModelArrayList == null ? 0 : myMoreAppModelArrayList.size();
    }

    public class ItemListHolder extends RecyclerView.ViewHolder {

        private ImageView ivMyAppIcon;
        private TextView tvMyAppName;

        public ItemListHolder(View itemView) {

            super(itemView);

            ivMyAppIcon = itemView.findViewById(R.id.iv_my_app_img);
            tvMyAppName = itemView.findViewById(R.id.tv_my_app_name);
            // Selecting the name view is what lets a TextView set to marquee ellipsizing scroll
            // long names without having focus.
            tvMyAppName.setSelected(true);

        }
    }
}
