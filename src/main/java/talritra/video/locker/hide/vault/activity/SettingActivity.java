/*
 * Settings screen whose two rows open ChangePassActivity and ChangeQuestionActivity. It registers
 * itself in a public static field as the PasswordChangeListener, so other code can reach
 * onPasswordChange through that field, which closes this screen. The up arrow closes it as well.
 */
package talritra.video.locker.hide.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import talritra.video.locker.hide.vault.R;

/**
 * Settings screen: entries for changing the PIN and the security question.
 */
public class SettingActivity extends AppCompatActivity implements ChangePassActivity.PasswordChangeListener {

    /**
     * Set in onCreate; with two instances alive it holds the one created last.
     */
    public static ChangePassActivity.PasswordChangeListener passwordChangeListener;
    /**
     * The initializer runs at construction, so this holds the instance before onCreate; the click
     * listeners use it as the Intent's context.
     */
    Activity activity = SettingActivity.this;
    Toolbar toolbar;
    LinearLayout changePassLayout;
    LinearLayout changeQuestionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        passwordChangeListener = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Setting");

        changePassLayout = findViewById(R.id.llChangePass);
        changeQuestionLayout = findViewById(R.id.llChangeQuestion);
        changePassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ChangePassActivity.class));
            }
        });
        changeQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ChangeQuestionActivity.class));
            }
        });
    }

    @Override
    public void onPasswordChange() {
        // Finishes this screen when a password change is reported through the static listener.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and only finishes; other
        // items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
