/*
 * Shows one of three information screens, picked by the string extra "id" in the launching intent.
 * A value of "1" shows the about panel with a fixed tagline, "2" loads the help page into the
 * WebView, and any other value loads the privacy page. onCreate inflates the layout, BindControl
 * looks up the views into fields, and InitView then sets up the toolbar and WebView and picks the
 * screen. The toolbar's up arrow closes the activity.
 */
package talritra.video.locker.hide.vault.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import talritra.video.locker.hide.vault.R;

public class About_Us extends AppCompatActivity {

    LinearLayout aboutLayout;
    LinearLayout helpPrivacyLayout;
    LinearLayout feedbackLayout;
    TextView versionText;
    private Toolbar mToolbar;
    private WebView webview;
    private String id;

    /**
     * Fills the view fields from activity_aboutus, so it must run after setContentView and before
     * InitView, which uses every one of them.
     */
    private void BindControl() {
        mToolbar = findViewById(R.id.toolbar);
        helpPrivacyLayout = findViewById(R.id.linAbout);
        feedbackLayout = findViewById(R.id.linFeedback);
        aboutLayout = findViewById(R.id.about);
        webview = findViewById(R.id.weblock);
        versionText = findViewById(R.id.txtVersion);
    }

    /**
     * Sets the toolbar as the action bar before any getSupportActionBar call. The second setTitle
     * overwrites the first, and the help and privacy branches overwrite it again.
     */
    private void InitView() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitle());
        getSupportActionBar().setTitle(getResources().getString(R.string.about_us));

        // Wide viewport plus overview mode fits the page width to the screen. Setting a plain
        // WebViewClient keeps link navigation inside this WebView.
        webview.setWebChromeClient(new WebChromeClient());
        WebSettings ws = webview.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        webview.setWebViewClient(new WebViewClient());
        // Matching is by exact string, so "2" opens help while "3", "02" or any other value falls
        // through to the privacy branch.
        id = getIntent().getExtras().getString("id");

        // The about branch hides the help/privacy layout and loads nothing into the WebView.
        if (id.equals("1")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.about_us));
            aboutLayout.setVisibility(View.VISIBLE);
            helpPrivacyLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
            String version = "";
            PackageManager pm = this.getPackageManager();
            PackageInfo pInfo = null;
            try {
                pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            version = pInfo.versionName;
            versionText.setText("Hide A Video, Right Away!");
        } else if (id.equals("2")) {
            aboutLayout.setVisibility(View.GONE);
            helpPrivacyLayout.setVisibility(View.VISIBLE);
            feedbackLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle(getResources().getString(R.string.help));
            webview.loadUrl(getResources().getString(R.string.help_url));
        } else {
            aboutLayout.setVisibility(View.GONE);
            helpPrivacyLayout.setVisibility(View.VISIBLE);
            feedbackLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle(getResources().getString(R.string.privacy));
            webview.loadUrl(getResources().getString(R.string.privacy_url));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        BindControl();
        InitView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in InitView; finishing returns to the previous
        // screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
