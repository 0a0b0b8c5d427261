/*
 * Feeds a grid of up to six apps. Each row shows an icon loaded by Glide, the app's name and an
 * install button. The constructor trims the incoming list once. getView then binds a row for a
 * position, reusing a recycled view when the widget passes one. Both the button and the whole row
 * start an ACTION_VIEW intent on that app's URL. The trimmed list is shared by all the methods, so
 * its size is the count the widget sees.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brilezo.lib.R;
import com.brilezo.lib.models.Application;

import java.util.List;

public class JsonGridAdapter extends BaseAdapter {

    private Context mContext;
    List<Application> applications;

    public JsonGridAdapter(Context c, List<Application> apps) {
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
        if (view == null) {
            view = inflater.inflate(R.layout.row_appgrid, parent, false);
        }

        ImageView icon = view.findViewById(R.id.imgIcon);
        TextView appName = view.findViewById(R.id.txtAppName);
        Button btnInstall = view.findViewById(R.id.btnInstall);

        // Glide shows the placeholder until the icon arrives and keeps the icon out of its memory
        // cache, so each bind loads it again from disk or network.
        Glide.with(mContext)
                .load(applications.get(position).getIcon())
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .skipMemoryCache(true)
                .into(icon);

        appName.setText(applications.get(position).getAppName());

        // Listeners are set on every bind, not only when the row is inflated, so a recycled row
        // opens the URL of the position it now shows rather than the one it first showed.
        btnInstall.setOnClickListener(new View.OnClickListener() {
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
