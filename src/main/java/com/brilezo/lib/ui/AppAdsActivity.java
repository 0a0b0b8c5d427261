/*
 * Shows promoted apps in a tabbed pager, one page per category. onCreate sets up the toolbar and
 * starts one asynchronous categories request. ApiClient posts Retrofit callbacks through a
 * main-looper Handler, so onResponse may touch views directly. A 200 reply with status "success"
 * becomes the pager's adapter, and the tab strip then mirrors the pager.
 */
package com.brilezo.lib.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilezo.lib.R;
import com.brilezo.lib.fragment.AppAdsFragment;
import com.brilezo.lib.models.Category;
import com.brilezo.lib.models.CategoryList;
import com.brilezo.lib.utils.ApiClient;
import com.brilezo.lib.utils.ApiInterface;
import com.brilezo.lib.utils.DWIConst;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "More apps": one tab (an AppAdsFragment) per category of the promotion server.
 */
public class AppAdsActivity extends AppCompatActivity {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appads);

        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lib_more_apps);

        // Called after the view fields are set, because the reply's callback writes to viewPager
        // and tabLayout.
        getCategories();
    }

    private void getCategories() {
        ApiInterface apiInterface = ApiClient.getSkylightClient().create(ApiInterface.class);
        // Asks for the categories of the "applock" account.
        Call<CategoryList> call = apiInterface.getCategories(DWIConst.STR_ACC_APPLOCK);

        call.enqueue(new Callback<CategoryList>() {
            @Override
            public void onResponse(Call<CategoryList> call, Response<CategoryList> response) {
                if (response.code() == 200 && response.body() != null) {
                    // A different status, a non-200 code or an empty body leaves the pager without
                    // an adapter and the screen without tabs.
                    if (response.body().getStatus().equals(DWIConst.SUCEESS)) {
                        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), response.body().getResult()));
                        // Called after setAdapter so the tabs take their count and titles from the
                        // new adapter.
                        tabLayout.setupWithViewPager(viewPager);
                    }
                }
            }

            @Override
            public void onFailure(Call<CategoryList> call, Throwable t) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        List<Category> categories;

        public CategoryPagerAdapter(FragmentManager fm, List<Category> categoryList) {
            // Only the visible page's fragment is resumed; other pages the pager keeps stay at the
            // started state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            categories = categoryList;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only when no fragment exists for the position yet.
            return AppAdsFragment.newInstance(categories.get(position));
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategoryName();
        }
    }
}
