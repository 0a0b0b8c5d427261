/*
 * Changes the app PIN in two stages with a single PinView. It first runs in authenticate mode and
 * asks for the old PIN. A correct entry switches the same view to setup mode for the new PIN. When
 * the new PIN is set, the activity shows a toast, notifies the listener held in SettingActivity's
 * static field, and closes. Tapping the dot area acts as back.
 */
package talritra.video.locker.hide.vault.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import talritra.video.locker.hide.vault.R;
import talritra.video.locker.hide.vault.pinlock.PinEntryAuthenticationListener;
import talritra.video.locker.hide.vault.pinlock.PinEntrySetupListener;
import talritra.video.locker.hide.vault.pinlock.PinView;

public class ChangePassActivity extends AppCompatActivity implements PinEntrySetupListener, PinEntryAuthenticationListener {

    Activity activity = ChangePassActivity.this;
    ImageView[] pinDots;
    /**
     * Ordered pin1 to pin9 and then pin0, so pinDots[i] matches pinIds[i] and index 9 holds pin0.
     */
    int[] pinIds = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0};

    PinView pinView;
    RelativeLayout dotLayout;
    public PasswordChangeListener passwordChangeListener;

    private void bindControls() {
        ImageView backgroundImage = findViewById(R.id.backgroundImg);

        pinView = findViewById(R.id.pinView);
        pinView.setMessage(getResources().getString(R.string.old_pin));
        // Registers this activity for authentication callbacks, so a right old PIN arrives at
        // onPinCorrect.
        pinView.setModeAuthenticate(ChangePassActivity.this);

        dotLayout = findViewById(R.id.relDot);
        pinDots = new ImageView[10];
        for (int i = 0; i < 10; i++) {
            pinDots[i] = findViewById(pinIds[i]);

        }


        dotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        bindControls();

    }


    @Override
    public void onPinConfirmed(String pin) {
    }

    @Override
    public void onPinCorrect() {
        // Switches to setup with this as the listener, so the new PIN arrives at onPinSet.
        // Clearing stops the old PIN's digits from carrying into the new entry.
        pinView.setModeSetup(ChangePassActivity.this);
        pinView.clearPin();
    }

    @Override
    public void onPinEntered(String pin) {

    }

    @Override
    public void onPinMismatch() {
    }

    @Override
    public void onPinSet(String pin) {
        Toast.makeText(activity, "Password changed successfully", Toast.LENGTH_SHORT).show();
        // The listener is read from SettingActivity when the PIN is set, not earlier, so it picks
        // up whatever that field holds at this moment.
        passwordChangeListener = SettingActivity.passwordChangeListener;
        passwordChangeListener.onPasswordChange();
        finish();
    }

    @Override
    public void onPinWrong() {
    }

    /**
     * Lets the settings screen react once the new PIN has been saved.
     */
    public interface PasswordChangeListener {
        public void onPasswordChange();
    }


}
