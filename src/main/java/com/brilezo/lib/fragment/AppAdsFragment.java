/*
 * Shows the apps of one category: it asks the server for the category's list, puts the first app
 * in a banner, and spreads the rest over a grid and a list. newInstance stores the category id and
 * name as arguments. onCreateView inflates the layout, looks up the views and starts the request,
 * and the request's callback fills those views once the answer arrives. The two inner adapters
 * bind rows and open an app's URL through the fragment's own startActivity, which catches
 * ActivityNotFoundException. The appUrl field holds the banner app's URL for the banner and
 * install clicks.
 */
package com.brilezo.lib.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.brilezo.lib.R;
import com.brilezo.lib.models.Application;
import com.brilezo.lib.models.ApplicationList;
import com.brilezo.lib.models.Category;
import com.brilezo.lib.utils.ApiClient;
import com.brilezo.lib.utils.ApiInterface;
import com.brilezo.lib.utils.DWIConst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppAdsFragment extends Fragment {
    /**
     * These views are looked up in onCreateView and filled later by the network callback, so they
     * must be set before the answer can arrive.
     */
    ListView listApps;
    GridView moreAppGrid;
    ImageView bannerImage;
    TextView appNameView;
    LinearLayout bannerLayout;
    Button installButton;

    /**
     * URL of the banner app, read when the banner or its install button is clicked; it stays empty
     * until a successful answer with at least one app.
     */
    String appUrl = "";

    /**
     * onCreateView reads cat_id back from these arguments, so a fragment made without this factory
     * has no category to request.
     */
    public static final AppAdsFragment newInstance(Category category) {
        AppAdsFragment fragment = new AppAdsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("cat_id", category.getAppCatId());
        bundle.putString("name", category.getCategoryName());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appads, container, false);

        listApps = view.findViewById(R.id.listApps);
        moreAppGrid = view.findViewById(R.id.moreAppGrid);
        bannerImage = view.findViewById(R.id.imgBanner);
        appNameView = view.findViewById(R.id.txtAppName);
        bannerLayout = view.findViewById(R.id.llBanenr);
        installButton = view.findViewById(R.id.btnInstall);

        // The request starts here, so each new view hierarchy triggers a fresh load.
        getApplicationList(getArguments().getString("cat_id"));

        return view;
    }

    private void getApplicationList(String catId) {
        ApiInterface apiInterface = ApiClient.getSkylightClient().create(ApiInterface.class);
        Call<ApplicationList> call = apiInterface.getAppListByCatId(catId, DWIConst.STR_ACC_APPLOCK);

        // The call is enqueued, so this method returns at once and the views are filled later in
        // onResponse.
        call.enqueue(new Callback<ApplicationList>() {
            @Override
            public void onResponse(Call<ApplicationList> call, Response<ApplicationList> response) {
                // An answer that comes after the screen has closed has no views to fill.
                if (getActivity() == null) {
                    return;
                }
                // Only an HTTP 200 with a body whose status equals DWIConst.SUCEESS fills the
                // views; any other answer leaves them untouched.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().getStatus().equals(DWIConst.SUCEESS)) {
                            List<Application> topNewList = new ArrayList<>();
                            List<Application> appsList = new ArrayList<>();

                            // More than 7 results leaves at least one app for the list after the
                            // banner and six grid slots; with 10 results, index 0 is the banner, 1
                            // to 6 fill the grid and 7 to 9 the list.
                            if (response.body().getResult().size() > 7) {
                                appNameView.setText(response.body().getResult().get(0).getAppName());
                                Glide.with(getActivity())
                                        .load(response.body().getResult().get(0).getBanner())
                                        .centerCrop()
                                        .placeholder(R.drawable.placeholder)
                                        .skipMemoryCache(true)
                                        .into(bannerImage);

                                // Kept in the field so the two click listeners read the URL at
                                // click time.
                                appUrl = response.body().getResult().get(0).getAppUrl();
                                bannerLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // An empty URL from the server would open nothing, so the
                                        // click is ignored.
                                        if (!appUrl.equals("")) {
                                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                                            startActivity(mapIntent);
                                        }
                                    }
                                });
                                installButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!appUrl.equals("")) {
                                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                                            startActivity(mapIntent);
                                        }
                                    }
                                });

                                // the first app is the banner, the next 6 go to the grid, the rest to the list
                                for (int n = 1; n < response.body().getResult().size(); n++) {
                                    Application application = response.body().getResult().get(n);
                                    // n below 7 covers indices 1 to 6, exactly six grid items.
                                    if (n < 7)
                                        topNewList.add(application);
                                    else
                                        appsList.add(application);
                                }

                                TopNewAdapter topNewAdapter = new TopNewAdapter(getActivity(), topNewList);
                                moreAppGrid.setAdapter(topNewAdapter);
                                // Called after setAdapter so the helper works with the grid's new
                                // items.
                                DWIConst.setListViewHeightBasedOnItemsGrid(moreAppGrid);

                                AppAdapter appAdapter = new AppAdapter(getActivity(), appsList);
                                listApps.setAdapter(appAdapter);
                            } else if (response.body().getResult().size() > 0) {
                                topNewList.addAll(response.body().getResult());

                                // Only the copy drops the banner app; the response list stays
                                // whole, so index 0 below still reads the banner data.
                                topNewList.remove(0);
                                appNameView.setText(response.body().getResult().get(0).getAppName());
                                Glide.with(getActivity())
                                        .load(response.body().getResult().get(0).getBanner())
                                        .centerCrop()
                                        .placeholder(R.drawable.placeholder)
                                        .skipMemoryCache(true)
                                        .into(bannerImage);

                                appUrl = response.body().getResult().get(0).getAppUrl();
                                bannerLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!appUrl.equals("")) {
                                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                                            startActivity(mapIntent);
                                        }
                                    }
                                });
                                installButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!appUrl.equals("")) {
                                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                                            startActivity(mapIntent);
                                        }
                                    }
                                });

                                moreAppGrid.setVisibility(View.GONE);
                                AppAdapter appAdapter = new AppAdapter(getActivity(), topNewList);
                                listApps.setAdapter(appAdapter);
                            } else {
                                // With no results nothing is shown and the list height is not
                                // recalculated.
                                return;
                            }

                            // Reached by both non-empty branches, after the list adapter has been
                            // set.
                            DWIConst.setListViewHeightBasedOnItems(listApps, getActivity());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApplicationList> call, Throwable t) {
            }
        });
    }

    /**
     * Opens an app's URL; with no app on the device to open it, nothing opens.
     */
    @Override
    public void startActivity(Intent intent) {
        // The inner adapters call startActivity unqualified, which resolves to this override, so
        // their clicks are handled the same way.
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds grid rows from row_appgrid for the second to seventh apps. As an inner class it uses
     * the fragment's getActivity() for Glide and the fragment's startActivity for clicks.
     */
    public class TopNewAdapter extends BaseAdapter {

        private Context mContext;
        List<Application> applications;

        public TopNewAdapter(Context c, List<Application> aptList) {
            applications = aptList;
            mContext = c;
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

            // Glide is tied to the host activity rather than the stored context; skipping the
            // memory cache means the icon is loaded again from disk or network on each bind.
            Glide.with(getActivity())
                    .load(applications.get(position).getIcon())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .skipMemoryCache(true)
                    .into(icon);

            appName.setText(applications.get(position).getAppName());

            // Listeners are replaced on every bind so a recycled row opens the app now at its
            // position.
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applications.get(position).getAppUrl()));
                    startActivity(mapIntent);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applications.get(position).getAppUrl()));
                    startActivity(mapIntent);
                }
            });

            return view;
        }
    }

    /**
     * Binds list rows with icon, name, description and install button from row_applist. It holds
     * the apps after the grid or, with few results, all apps after the banner.
     */
    public class AppAdapter extends BaseAdapter {

        private Context mContext;
        List<Application> applications;

        public AppAdapter(Context c, List<Application> apps) {
            mContext = c;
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
                view = inflater.inflate(R.layout.row_applist, parent, false);
            }

            ImageView icon = view.findViewById(R.id.imgIcon);
            TextView appName = view.findViewById(R.id.txtAppName);
            TextView description = view.findViewById(R.id.txtDescription);
            Button btnInstall = view.findViewById(R.id.btnInstall);

            Glide.with(getActivity())
                    .load(applications.get(position).getIcon())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .skipMemoryCache(true)
                    .into(icon);

            appName.setText(applications.get(position).getAppName());

            description.setText(applications.get(position).getDescription());

            // The button and the row both open the same URL, set on each bind for the current
            // position.
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applications.get(position).getAppUrl()));
                    startActivity(mapIntent);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applications.get(position).getAppUrl()));
                    startActivity(mapIntent);
                }
            });

            return view;
        }
    }
}
