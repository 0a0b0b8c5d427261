/*
 * Feeds a list of up to six apps, each with a thumbnail and a name, using the row_ads layout and
 * no install button. Trimming and binding follow the same path as in the grid adapter. Tapping a
 * row builds an ACTION_VIEW intent from that app's URL and starts it, printing the error when no
 * app on the device can open it.
 */
package com.brilezo.lib.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brilezo.lib.R;
import com.brilezo.lib.models.Application;

import java.util.List;

public class JsonListAdapter extends BaseAdapter {

    private Context mContext;
    List<Application> applications;

    public JsonListAdapter(Context c, List<Application> apps) {
        mContext = c;

        // keep only the first 6 apps of the given list
        if (apps.size() > 6)
            apps.subList(6, apps.size()).clear();

        applications = apps;
    }

    public int getCount() {
        return applications.size();
    }

    public Application getItem(int i) {
        return applications.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate a view template
        if (view == null)
            view = inflater.inflate(R.layout.row_ads, parent, false);

        ImageView thumbView = view.findViewById(R.id.imgFront);
        TextView textName = view.findViewById(R.id.name);

        Glide.with(mContext)
                .load(applications.get(position).getIcon())
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .skipMemoryCache(true)
                .into(thumbView);

        textName.setText(applications.get(position).getAppName());

        // Set on each bind so a reused row opens the URL for the position now shown, not the one
        // it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applications.get(position).getAppUrl()));
                try {
                    mContext.startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens this URL.
                    e.printStackTrace();
                }
            }
        });

        return view;
    }
}
