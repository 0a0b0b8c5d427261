/*
 * Runs the home screen: a collapsing header, a navigation drawer, a grid of video albums and a
 * bottom banner ad. onCreate seeds two albums on first launch, wires the views in a fixed order
 * and then fills the grid through getFolderDetail. getFolderDetail reads album names on a
 * background thread and hands a new AlbumAdapter to the UI thread. Storage permission gates both
 * the DBHelper construction and the album load, and onRequestPermissionsResult resumes whichever
 * of the two made the request. Tapping an album opens HiddenVideoActivity for it, and onResume
 * reloads the grid each time the screen comes back.
 */
package talritra.video.locker.hide.vault.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import talritra.video.locker.hide.vault.R;
import talritra.video.locker.hide.vault.adapter.AlbumAdapter;
import talritra.video.locker.hide.vault.utils.AppUtils;
import talritra.video.locker.hide.vault.utils.ConnectionDetector;
import talritra.video.locker.hide.vault.utils.Constants;
import talritra.video.locker.hide.vault.utils.DBHelper;
import talritra.video.locker.hide.vault.utils.SharedPref;

import com.brilezo.lib.models.AppCount;
import com.brilezo.lib.ui.AppAdsActivity;
import com.brilezo.lib.utils.ApiClient;
import com.brilezo.lib.utils.ApiInterface;
import com.brilezo.lib.utils.DWIConst;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.ByteArrayOutputStream;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields hold the views found during onCreate plus shared state; folderNames and albumAdapter are
 * replaced on every getFolderDetail run, from a background thread.
 */
public class MainActivity extends AppCompatActivity {

    Activity hostActivity = this;
    Toolbar toolbar;

    AppBarLayout appBar;
    FloatingActionButton addFolderButton;
    GridView folderGrid;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Album names in stored order, indexed by grid position in the click handler, so they must
     * stay in step with the list the current adapter was built from.
     */
    List<String> folderNames;
    AlbumAdapter albumAdapter;
    String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set once the background load has requested write permission, so later reloads skip the
     * request; nothing resets it while this instance lives.
     */
    boolean permissionAsked;

    AccountHeader accountHeader = null;
    AppUtils appUtils;

    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    public void onBackPressed() {
        // Back never leaves directly: a dialog that cannot be cancelled makes the user pick Yes,
        // which finishes the activity, or No, which only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(hostActivity);
        alertDialog.setMessage("Are you sure want to exit?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences(Constants.PRFS_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Writes the ad constant under its own name as the key and commits synchronously, before
        // any other setup runs.
        prefsEditor.putString(Constants.PRFS_ADS1, Constants.PRFS_ADS1);
        prefsEditor.commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Installs a VM policy that has only file-URI exposure detection, replacing the
            // process-wide policy on Android N and later.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
        }

        appUtils = new AppUtils(hostActivity);

        // Storage permission must be granted before DBHelper is built; if it is missing, the
        // request goes out here and onRequestPermissionsResult builds DBHelper once
        // REQUEST_CODE_PERMISSION comes back granted.
        if (!hasPermissions(hostActivity, requiredPermissions)) {
            ActivityCompat.requestPermissions(hostActivity, requiredPermissions, Constants.REQUEST_CODE_PERMISSION);
        } else {
            new DBHelper(hostActivity);
        }

        // On first launch, when the flag reads "0", this flips it to "1", sets timeDelay to "1"
        // and seeds the Default and Private Video albums.
        if (SharedPref.getSharedPrefData(hostActivity, "appFirstTime").equals("0")) {
            SharedPref.setSharedPrefData(hostActivity, "appFirstTime", "1");
            SharedPref.setSharedPrefData(hostActivity, "timeDelay", "1");
            SharedPref.addAlbumVideo(hostActivity, "Default");
            SharedPref.addAlbumVideo(hostActivity, "Private Video");
        }
        // The first stored album becomes the current folder; reading index 0 relies on the list
        // holding at least one name, which the seeding above supplies on first launch.
        AppUtils.FolderName = SharedPref.getAlbumVideo(hostActivity).get(0);
        // Order matters here. The drawer needs the toolbar. bindControl may touch appBar, which
        // initCollapsingToolbar assigns. The click handlers and the album load need the grid that
        // bindControl finds.
        bindToolbar();
        bindDrawer(false, bundle);
        initCollapsingToolbar();
        bindControl();
        bindClickEvents();
        getFolderDetail();
		
		 // The install count is posted only while the stored marker is empty and a connection is
		 // present; a success response writes the marker, so later launches skip the call.
		 if (prefs.getString(DWIConst.PRFS_INSTALL_COUNT, "").equals("")) {
            ConnectionDetector cd = new ConnectionDetector(MainActivity.this);
            if (cd.isConnectingToInternet()) {
                postAppInstallCount();
            }
        }

        // The callback is empty, so the banner load below is not tied to initialization finishing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        // Posting defers loadBanner until after the container's layout pass, so getAdSize can
        // usually read a real width instead of falling back to the screen width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    private void bindClickEvents() {
        // Sets the clicked album as the shared current folder and passes the same name to
        // HiddenVideoActivity as an extra.
        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppUtils.FolderName = folderNames.get(position);
                Intent intent = new Intent(hostActivity, HiddenVideoActivity.class);
                intent.putExtra(Constants.FOLDER_NAME, folderNames.get(position));
                startActivity(intent);
            }
        });
        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are looked up only after show, once the dialog's layout is in place.
                final AlertDialog alertDialog = new AlertDialog.Builder(hostActivity).setTitle("Create Album").setView(R.layout.layout_create_album).create();
                alertDialog.show();
                final EditText text = alertDialog.findViewById(R.id.editAlbumName);
                Button button = alertDialog.findViewById(R.id.btnCancel);
                Button button2 = alertDialog.findViewById(R.id.btnCreate);

                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // An empty name is refused with an inline error; any other text, spaces
                        // included, goes unchanged to addAlbumVideo, then the field is cleared and
                        // the grid reloaded.
                        if (text.getText().toString().isEmpty()) {
                            text.setError("Required Field");
                            text.requestFocus();
                            return;
                        }
                        SharedPref.addAlbumVideo(hostActivity, text.getText().toString());
                        text.setText("");
                        alertDialog.dismiss();
                        getFolderDetail();
                    }
                });
            }
        });
    }

    private void bindControl() {
        addFolderButton = findViewById(R.id.fabAddFolder);
        folderGrid = findViewById(R.id.gridFolderName);
        // Nested scrolling lets the grid drive the collapsing app bar; below Lollipop the bar is
        // collapsed instead, which needs appBar already set by initCollapsingToolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            folderGrid.setNestedScrollingEnabled(true);
        } else {
            appBar.setExpanded(false);
        }
        ViewCompat.setNestedScrollingEnabled(folderGrid, true);
    }

    private void bindDrawer(boolean compactStyle, Bundle savedInstanceState) {
        // The header and the drawer both receive the saved instance bundle, so each can restore
        // its own state after the activity is recreated.
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeightDp(225)
                .withTranslucentStatusBar(false)
                .withHeaderBackground(R.drawable.drawer_image)
                .withCompactStyle(compactStyle)
                .withSavedInstance(savedInstanceState)
                .build();

        int primaryColor = getResources().getColor(R.color.drawerText);
        int secondaryColor = getResources().getColor(R.color.drawerSelected);

        new DrawerBuilder()
                .withActivity(hostActivity)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(false)
                .withAccountHeader(accountHeader)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Setting").withIcon(R.drawable.btn_setting).withTextColor(primaryColor).withSelectedColor(secondaryColor).withSelectedTextColor(primaryColor),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Like").withIcon(R.drawable.btn_like).withTextColor(primaryColor).withSelectedColor(secondaryColor).withSelectedTextColor(primaryColor),
                        new PrimaryDrawerItem().withName("About_us").withIcon(R.drawable.btn_info).withTextColor(primaryColor).withSelectedColor(secondaryColor).withSelectedTextColor(primaryColor),
                        new PrimaryDrawerItem().withName("Help").withIcon(R.drawable.btn_help).withTextColor(primaryColor).withSelectedColor(secondaryColor).withSelectedTextColor(primaryColor),
                        new PrimaryDrawerItem().withName("Privacy").withIcon(R.drawable.btn_privacy).withTextColor(primaryColor).withSelectedColor(secondaryColor).withSelectedTextColor(primaryColor),
                        new DividerDrawerItem()
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Positions follow the item list: 1 opens SettingActivity, 3 opens the store
                    // page for this package, and 4, 5 and 6 open About_Us with id "1", "2" and
                    // "3". Any other position, such as a divider, or a null item, starts nothing.
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        Intent intent;
                        if (drawerItem != null) {
                            if (position != 1) {
                                if (position != 3) {
                                    switch (position) {
                                        case 4:
                                            intent = new Intent(MainActivity.this, About_Us.class);
                                            intent.putExtra("id", "1");
                                            break;
                                        case 5:
                                            intent = new Intent(MainActivity.this, About_Us.class);
                                            intent.putExtra("id", "2");
                                            break;
                                        case 6:
                                            intent = new Intent(MainActivity.this, About_Us.class);
                                            intent.putExtra("id", "3");
                                            break;
                                        default:
                                            return false;
                                    }
                                } else {
                                    // The store app's scheme is tried first; if no activity
                                    // handles it, the web page for the same package id is built
                                    // instead and opened by the shared startActivity below.
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // These flags keep the store out of this app's back stack and
                                    // open it as a separate document task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try {
                                        startActivity(intent);
                                        return false;
                                    } catch (ActivityNotFoundException unused) {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                                    }
                                }
                            } else {
                                intent = new Intent(hostActivity, SettingActivity.class);
                            }
                            startActivity(intent);
                        }
                        // Every path returns false, leaving the drawer's own click handling in
                        // place.
                        return false;
                    }
                })
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    public boolean onNavigationClickListener(View view) {
                        return true;
                    }
                })
                .withSliderBackgroundColor(getResources().getColor(R.color.drawerBackground))
                .addStickyDrawerItems()
                .withSavedInstance(savedInstanceState)
                .build();
    }

    private void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Converts the container width from pixels to density-independent units for the adaptive
     * banner; a container 1080 px wide at density 2.75 gives (int)(1080 / 2.75) = 392.
     */
    private AdSize getAdSize() {
        // Determine the ad container width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();
        // If the container has not been laid out yet, fall back to the screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reloads from storage on every call: from onCreate, onResume, album creation, a rename and a
     * granted write permission. The list is read off the main thread and the new adapter is
     * swapped in on the UI thread.
     */
    private void getFolderDetail() {
        AsyncTask.execute(new Runnable() {
            public void run() {
                if (!hasPermissions(hostActivity, requiredPermissions)) {
                    // Asked once: a refusal resumes the screen, which must not ask again.
                    if (!permissionAsked) {
                        permissionAsked = true;
                        ActivityCompat.requestPermissions(hostActivity, requiredPermissions, Constants.REQUEST_CODE_PERMISSION_WRITE);
                    }
                    return;
                }
                folderNames = SharedPref.getAlbumVideo(hostActivity);
                // An empty store gets a Default album, both saved and added to the in-memory list,
                // so the grid never shows zero albums.
                if (folderNames.size() == 0) {
                    SharedPref.addAlbumVideo(hostActivity, "Default");
                    folderNames.add("Default");
                }
                if (folderNames != null && folderNames.size() > 0) {
                    albumAdapter = new AlbumAdapter(hostActivity, folderNames);
                    // A rename in the adapter calls back here and reloads everything, rather than
                    // editing the current list.
                    albumAdapter.setCallback(new AlbumAdapter.AlbumRenameAdapterCallback() {
                        public void RenamePressed() {
                            getFolderDetail();
                        }
                    });
                    // Only setAdapter runs on the UI thread; the adapter itself is built on the
                    // background thread.
                    hostActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            folderGrid.setAdapter(albumAdapter);
                        }
                    });
                }
            }
        });
    }

    private void initCollapsingToolbar() {
        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setTitle(getString(R.string.app_name));
        appBar = findViewById(R.id.appbar);
        appBar.setExpanded(true);
        ((ImageView) findViewById(R.id.backdrop)).setImageResource(R.drawable.header_banner);
        // The total scroll range is cached on the first callback, and the bar counts as collapsed
        // when the offset equals its negative; for example, a range of 400 and an offset of -400
        // sum to 0.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int scrollRange = -1;

            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (this.scrollRange == -1) {
                    this.scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (this.scrollRange + verticalOffset == 0) {
                    this.isCollapsed = true;
                } else if (this.isCollapsed) {
                    this.isCollapsed = false;
                }
            }
        });
    }

    /**
     * Clearing the container first keeps a single AdView in it, and the container is made visible
     * only once an ad has loaded.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.main_screen_banner_placement));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends the app name, the Base64 icon, the package name and a fixed account constant through
     * the library's API client. Only an HTTP 200 whose body reports the success status stores the
     * installed marker. Failures are dropped, so the next connected launch tries again.
     */
    private void postAppInstallCount() {
        ApiInterface apiService = ApiClient.getSkylightClient().create(ApiInterface.class);
        Call<AppCount> call = apiService.postApplicationCount(getResources().getString(R.string.app_name), getAppIcon(), getApplicationContext().getPackageName(),
                DWIConst.STR_ACC_APPLOCK);
        call.enqueue(new Callback<AppCount>() {
            @Override
            public void onResponse(Call<AppCount> call, Response<AppCount> response) {
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getStatus().equals(DWIConst.SUCEESS)) {
                        Log.d("Response", "App Install  : " + response.body().getMessage());
                        // Reassigns the activity's prefs and editor fields to the library's
                        // preference file before writing the marker.
                        prefs = getSharedPreferences(DWIConst.PRFS_NAME, MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString(DWIConst.PRFS_INSTALL_COUNT, DWIConst.PRFS_INSTALLED);
                        prefsEditor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppCount> call, Throwable t) {
            }
        });
    }

    /**
     * Decodes the launcher icon, compresses it to JPEG at quality 60 and returns it as Base64
     * text; the DEFAULT flag inserts line breaks into that text.
     */
    public String getAppIcon() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Below Android M, or with a null context or permission array, returns true because runtime
     * grants do not apply there. Otherwise the first permission not granted ends the check with
     * false, and an empty array passes.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    /**
     * Only the share item is handled, by opening AppAdsActivity; every other item goes to the
     * default handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_share) {
            return super.onOptionsItemSelected(menuItem);
        }
        startActivity(new Intent(this, AppAdsActivity.class));
        return true;
    }

    /**
     * A grant for REQUEST_CODE_PERMISSION builds DBHelper, and a grant for
     * REQUEST_CODE_PERMISSION_WRITE reloads the albums. A denial of either, or any other code,
     * only reaches the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != Constants.REQUEST_CODE_PERMISSION) {
            if (requestCode != Constants.REQUEST_CODE_PERMISSION_WRITE) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new DBHelper(this.hostActivity);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getFolderDetail();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reloading here picks up albums changed on other screens; on first start it runs right after
     * the load in onCreate.
     */
    protected void onResume() {
        getFolderDetail();
        super.onResume();
    }
}
