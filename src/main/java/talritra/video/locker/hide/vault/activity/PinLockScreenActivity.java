/*
 * Shows a PIN screen that either sets a first PIN or checks the stored one, chosen in bindControl
 * by whether the stored pinLock value reads "0". The activity acts as the PinView's listener: a
 * correct or newly set PIN opens MainActivity and closes this screen, and the third wrong entry
 * reveals the forgot-password link. That link swaps the keypad for a panel where a matching
 * security answer displays the stored PIN, and the back arrow swaps them back.
 */
package talritra.video.locker.hide.vault.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import talritra.video.locker.hide.vault.R;
import talritra.video.locker.hide.vault.pinlock.PinEntryAuthenticationListener;
import talritra.video.locker.hide.vault.pinlock.PinEntrySetupListener;
import talritra.video.locker.hide.vault.pinlock.PinView;
import talritra.video.locker.hide.vault.utils.SharedPref;

public class PinLockScreenActivity extends AppCompatActivity implements PinEntryAuthenticationListener, PinEntrySetupListener {

    PinView pinView;
    ImageView[] pinDots;
    /**
     * Counts wrong entries for this screen instance only; it starts at 0 on each creation and is
     * never reset.
     */
    int wrongPinCount = 0;
    Activity hostActivity = this;
    LinearLayout doneButton;
    LinearLayout lockLayout;
    int[] pinButtonIds = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0};
    TextView forgotPassView, passwordView, securityQuestionView;
    LinearLayout forgotPassLayout;
    EditText passwordInput;
    ImageView backButton;
    InputMethodManager inputMethodManager;
    RelativeLayout dotsLayout;

    private void bindControl() {
        lockLayout = findViewById(R.id.layoutLock);
        pinView = findViewById(R.id.pinView);
        dotsLayout = findViewById(R.id.relDot);
        if (SharedPref.getSharedPrefData(this.hostActivity, "pinLock").equals("0")) {
            pinView.setModeSetup(this);
        } else {
            pinView.setModeAuthenticate(this);
        }
        forgotPassView = findViewById(R.id.txtForgetPass);
        forgotPassLayout = findViewById(R.id.layoutForgotPass);
        doneButton = findViewById(R.id.btnDone);
        backButton = findViewById(R.id.btnBack);
        passwordInput = findViewById(R.id.edtPass);
        securityQuestionView = findViewById(R.id.edtQue);
        passwordView = findViewById(R.id.txtPass);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        securityQuestionView.setText(SharedPref.getSharedPrefData(this.hostActivity, "securityQue"));
        // Looks up the ten keypad views by pinButtonIds, in that array's order.
        pinDots = new ImageView[10];
        for (int i = 0; i < 10; i++) {
            pinDots[i] = findViewById(pinButtonIds[i]);
        }
    }

    private void clickEvent() {
        // Tapping the dots area acts like pressing Back.
        dotsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        forgotPassView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                forgotPassLayout.setVisibility(View.VISIBLE);
                lockLayout.setVisibility(View.GONE);
                forgotPassView.setVisibility(View.GONE);
                showSoftKeyboard(inputMethodManager, passwordInput);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                forgotPassLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.VISIBLE);
                forgotPassView.setVisibility(View.VISIBLE);
                dismissSoftKeyboard(inputMethodManager, passwordInput);
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String savedPin = SharedPref.getSharedPrefData(hostActivity, "pinLock");
                String securityAns = SharedPref.getSharedPrefData(hostActivity, "securityAns");
                // "0" is what an answer that was never saved reads as, so it reveals nothing.
                if (!securityAns.equals("0") && passwordInput.getText().toString().equals(securityAns)) {
                    passwordView.setText("Your password is :- " + savedPin);
                }
                // The typed answer is cleared whether or not it matched, so each try starts from
                // an empty field.
                passwordInput.setText("");
            }
        });
    }

    /**
     * Disables the field as well as hiding the keyboard, so it cannot take focus again until
     * showSoftKeyboard re-enables it.
     */
    public void dismissSoftKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setFocusableInTouchMode(false);
        editText.setClickable(false);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pin_lock_screen);
        bindControl();
        clickEvent();
    }

    public void onPinCorrect() {
        startActivity(new Intent(this.hostActivity, MainActivity.class));
        finish();
    }

    public void onPinEntered(String pin) {
    }

    public void onPinConfirmed(String pin) {
    }

    public void onPinMismatch() {
    }

    /**
     * A newly set PIN counts as a successful unlock and goes straight to MainActivity.
     */
    public void onPinSet(String pin) {
        onPinCorrect();
    }

    public void onPinWrong() {
        this.wrongPinCount++;
        // Only the exact third miss shows the link; after opening the panel hides it, only the
        // panel's back arrow shows it again.
        if (this.wrongPinCount == 3) {
            this.forgotPassView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables the field that dismissSoftKeyboard locked, then forces the keyboard open for it.
     */
    public void showSoftKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        editText.setFocusable(true);
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.setClickable(true);
        inputMethodManager.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        editText.requestFocus();
    }
}
