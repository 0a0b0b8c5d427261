/*
 * Tests for the more-apps screen, the install count posted on the first start with a network, and
 * the library's grid and list adapters, all run against a local HTTP server that answers from
 * files under stubs/promotion. setUp points the static ApiClient.BASE_URL at that server, and
 * tearDown stops it and puts the old URL back, so every test depends on that order. Requests run
 * on OkHttp's dispatcher threads, and answer() waits until none is running and idles the main
 * looper so their callbacks have run before assertions. Two tests replace the static retrofit
 * field with a client whose interceptor records or holds requests.
 */
package talritra.video.locker.hide.vault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brilezo.lib.adapter.JsonGridAdapter;
import com.brilezo.lib.adapter.JsonListAdapter;
import com.brilezo.lib.ui.AppAdsActivity;
import com.brilezo.lib.utils.ApiClient;
import com.brilezo.lib.utils.ApiInterface;
import com.brilezo.lib.utils.DWIConst;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import promotion.PromotionServer;
import talritra.video.locker.hide.vault.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More apps, the install count and the library adapters against the promotion stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences in which the app stores "install_count"; the install tests read it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyAppPrfs", 0);
    private HttpServer server;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        Vault.device();
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address.
        server = PromotionServer.start(0, Paths.get("stubs/promotion"));
        // The previous base URL is kept so tearDown can restore it.
        baseUrl = ApiClient.BASE_URL;
        ApiClient.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        ApiClient.BASE_URL = baseUrl;
    }

    @Test
    public void moreAppsShowsEachCategoryAndOpensTheApps() throws Exception {
        MainActivity main = Vault.unlock();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("More Apps", toolbar.getMenu().findItem(R.id.menu_share).getTitle());
        // The menu item with id menu_share is titled "More Apps" and starts AppAdsActivity.
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        AppAdsActivity ads = Vault.next(main, AppAdsActivity.class);
        // Waits for the category request, whose answer builds the tabs.
        answer();
        TabLayout tabs = ads.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Tools Games Photo", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        // In Tools, app 1 fills the banner, apps 2 to 7 fill the six grid cells and apps 8 and 9
        // the two list rows.
        View tools = page(ads, 0);
        assertEquals("Tools App 1", text(tools, R.id.txtAppName));
        GridView grid = tools.findViewById(R.id.moreAppGrid);
        assertEquals(6, grid.getChildCount());
        assertEquals("Tools App 7", text(grid.getChildAt(5), R.id.txtAppName));
        ListView list = tools.findViewById(R.id.listApps);
        assertEquals(2, list.getChildCount());
        assertEquals("Tools App 9", text(list.getChildAt(1), R.id.txtAppName));
        // The banner, its install button, a grid cell's button and a list row each open their own
        // app's URL.
        opens(tools.findViewById(R.id.llBanenr), "https://example.com/app/1");
        opens(tools.findViewById(R.id.btnInstall), "https://example.com/app/1");
        opens(grid.getChildAt(0).findViewById(R.id.btnInstall), "https://example.com/app/2");
        opens(list.getChildAt(1), "https://example.com/app/9");

        View games = page(ads, 1);
        assertEquals("Games App 10", text(games, R.id.txtAppName));
        // For Games the grid is hidden and two apps go to the list.
        assertEquals(View.GONE, games.findViewById(R.id.moreAppGrid).getVisibility());
        assertEquals(2, ((ListView) games.findViewById(R.id.listApps)).getChildCount());

        ViewPager pager = ads.findViewById(R.id.viewPager);
        pager.setCurrentItem(2, false);
        answer();
        // The Photo page's answer fills nothing: the banner name stays empty and neither view gets
        // an adapter.
        assertUnfilled(page(ads, 2));

        server.stop(0);
        // Going back to page 0 builds a fresh view for it, and with the server stopped its request
        // fails, so it stays unfilled.
        pager.setCurrentItem(0, false);
        answer();
        assertUnfilled(page(ads, 0));

        shadowOf(ads).clickMenuItem(android.R.id.home);
        assertTrue(ads.isFinishing());
    }

    @Test
    public void anAnswerThatComesAfterMoreAppsClosesIsDropped() throws Exception {
        // Starts with no permits, so any request carrying cat_id blocks in the interceptor until
        // the test releases one; each held call releases again after acquiring, letting every
        // later one pass too.
        Semaphore held = new Semaphore(0);
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", ApiClient.getSkylightClient().newBuilder()
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    if (chain.request().url().queryParameter("cat_id") != null) {
                        held.acquireUninterruptibly();
                        held.release();
                    }
                    return chain.proceed(chain.request());
                }).build()).build());
        ActivityController<AppAdsActivity> ads = Robolectric.buildActivity(AppAdsActivity.class).setup();
        // Waits up to 400 × 25 ms, about 10 s, for a request to block.
        for (int i = 0; i < 400 && !held.hasQueuedThreads(); i++) {
            Vault.idle();
            Thread.sleep(25);
        }
        // The screen is destroyed while its request is held, then the request is let through;
        // answer() must finish without the late callback failing.
        ads.pause().stop().destroy();
        held.release();
        answer();
    }

    @Test
    public void firstConnectedStartPostsTheInstallCountOnce() throws Exception {
        List<Request> sent = new ArrayList<>();
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", ApiClient.getSkylightClient().newBuilder()
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    sent.add(chain.request());
                    return chain.proceed(chain.request());
                }).build()).build());
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Vault.unlock();
        answer();
        // With the network disconnected, the start sends nothing.
        assertEquals(0, sent.size());

        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        Vault.unlock();
        answer();
        FormBody form = (FormBody) sent.get(0).body();
        // The form carries the app name, a Base64 icon and the package name, in that order.
        assertEquals("Video Vault", form.value(0));
        byte[] icon = Base64.decode(form.value(1), Base64.DEFAULT);
        // 0xFFD8 is the JPEG start-of-image marker, so the icon is posted as a JPEG, and decoding
        // it proves it is a whole image.
        assertEquals(0xFFD8, (icon[0] & 0xFF) << 8 | icon[1] & 0xFF);
        assertNotNull(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        assertEquals(app.getPackageName(), form.value(2));
        // "installed" marks the count as sent, so the next start skips it.
        assertEquals("installed", prefs.getString("install_count", ""));

        Vault.unlock();
        answer();
        // A third start sends no further request, and the server's counter for this package reads
        // 1.
        assertEquals(1, sent.size());
        assertEquals("1", new Scanner(new URL(ApiClient.BASE_URL + "installs?package=" + app.getPackageName()).openStream()).next());
    }

    @Test
    public void withTheServerDownNothingIsSavedOrShown() throws Exception {
        // Stopped before the start, so the install request and the category request both fail.
        server.stop(0);
        MainActivity main = Vault.unlock();
        answer();
        // A failed post must not mark the install as counted.
        assertEquals("", prefs.getString("install_count", ""));
        shadowOf(main).clickMenuItem(R.id.menu_share);
        AppAdsActivity ads = Vault.next(main, AppAdsActivity.class);
        answer();
        // With no category answer, no tab is created.
        assertEquals(0, ((TabLayout) ads.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void libraryAdaptersShowSixAppsThatOpenTheirUrls() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ApiInterface api = ApiClient.getSkylightClient().create(ApiInterface.class);
        GridView grid = new GridView(host);
        grid.setNumColumns(3);
        host.setContentView(grid);
        // The request runs synchronously on the test thread, and the adapter gets the six apps of
        // category 1.
        grid.setAdapter(new JsonGridAdapter(host, api.getAppListByCatId("1", DWIConst.STR_ACC_APPLOCK).execute().body().getResult()));
        Vault.idle();
        assertEquals(6, grid.getChildCount());
        assertEquals("Tools App 6", text(grid.getChildAt(5), R.id.txtAppName));
        assertNotNull(((ImageView) grid.getChildAt(5).findViewById(R.id.imgIcon)).getDrawable());
        opens(grid.getChildAt(5), "https://example.com/app/6");
        opens(grid.getChildAt(4).findViewById(R.id.btnInstall), "https://example.com/app/5");
        // With no app on the device for the URL, a tap opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.getChildAt(0).performClick();
        // Turns the check off again so the taps below are recorded as started activities.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(new JsonListAdapter(host, api.getAppListByCatId("1", DWIConst.STR_ACC_APPLOCK).execute().body().getResult()));
        Vault.idle();
        assertEquals(6, list.getChildCount());
        // List rows use their own view ids, name and imgFront, rather than the grid's.
        assertEquals("Tools App 6", text(list.getChildAt(5), R.id.name));
        assertNotNull(((ImageView) list.getChildAt(5).findViewById(R.id.imgFront)).getDrawable());
        opens(list.getChildAt(2), "https://example.com/app/3");
    }

    /** Waits (bounded) until no call is running, and runs the answers posted to the main looper. */
    private static void answer() throws InterruptedException {
        // Bounded at 400 rounds of 25 ms, about 10 s, before failing with "no answer".
        for (int i = 0; i < 400; i++) {
            Dispatcher calls = ((OkHttpClient) ApiClient.getSkylightClient().callFactory()).dispatcher();
            boolean done = calls.runningCallsCount() == 0;
            Vault.idle();
            // A callback run while idling may start another request, so it is only done when no
            // call runs both before and after the idle.
            if (done && calls.runningCallsCount() == 0) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no answer");
    }

    private static View page(AppAdsActivity ads, int position) {
        // Pager fragments are found by the tag the framework gives them, "android:switcher:" plus
        // the pager's id and the position.
        return ads.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    private static void assertUnfilled(View page) {
        assertEquals("", text(page, R.id.txtAppName));
        // An unfilled page has neither a grid adapter nor a list adapter.
        assertNull(((GridView) page.findViewById(R.id.moreAppGrid)).getAdapter());
        assertNull(((ListView) page.findViewById(R.id.listApps)).getAdapter());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void opens(View view, String url) {
        view.performClick();
        // Checks that the click started a view intent for exactly this URL.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
