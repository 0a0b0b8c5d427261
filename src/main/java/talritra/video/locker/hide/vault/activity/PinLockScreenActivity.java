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
        lockLayout = (LinearLayout) findViewById(R.id.layoutLock);
        pinView = (PinView) findViewById(R.id.pinView);
        dotsLayout = (RelativeLayout) findViewById(R.id.relDot);
        if (SharedPref.getSharedPrefData(this.hostActivity, "pinLock").equals("0")) {
            pinView.setModeSetup(this);
        } else {
            pinView.setModeAuthenticate(this);
        }
        forgotPassView = findViewById(R.id.txtForgetPass);
        forgotPassLayout = (LinearLayout) findViewById(R.id.layoutForgotPass);
        doneButton = (LinearLayout) findViewById(R.id.btnDone);
        backButton = (ImageView) findViewById(R.id.btnBack);
        passwordInput = (EditText) findViewById(R.id.edtPass);
        securityQuestionView = (TextView) findViewById(R.id.edtQue);
        passwordView = (TextView) findViewById(R.id.txtPass);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        securityQuestionView.setText(SharedPref.getSharedPrefData(this.hostActivity, "securityQue"));
        pinDots = new ImageView[10];
        for (int i = 0; i < 10; i++) {
            pinDots[i] = (ImageView) findViewById(pinButtonIds[i]);
        }
    }

    private void clickEvent() {
        dotsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PinLockScreenActivity.this.onBackPressed();
            }
        });
        forgotPassView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PinLockScreenActivity.this.forgotPassLayout.setVisibility(View.VISIBLE);
                PinLockScreenActivity.this.lockLayout.setVisibility(View.GONE);
                PinLockScreenActivity.this.forgotPassView.setVisibility(View.GONE);
                PinLockScreenActivity pinLockScreenActivity = PinLockScreenActivity.this;
                pinLockScreenActivity.showSoftKeyboard(pinLockScreenActivity.inputMethodManager, PinLockScreenActivity.this.passwordInput);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PinLockScreenActivity.this.forgotPassLayout.setVisibility(View.GONE);
                PinLockScreenActivity.this.lockLayout.setVisibility(View.VISIBLE);
                PinLockScreenActivity.this.forgotPassView.setVisibility(View.VISIBLE);
                PinLockScreenActivity pinLockScreenActivity = PinLockScreenActivity.this;
                pinLockScreenActivity.dismissSoftKeyboard(pinLockScreenActivity.inputMethodManager, PinLockScreenActivity.this.passwordInput);
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String sharedPrefData = SharedPref.getSharedPrefData(PinLockScreenActivity.this.hostActivity, "pinLock");
                String securityAns = SharedPref.getSharedPrefData(PinLockScreenActivity.this.hostActivity, "securityAns");
                // "0" is what an answer that was never saved reads as, so it reveals nothing.
                if (!securityAns.equals("0") && PinLockScreenActivity.this.passwordInput.getText().toString().equals(securityAns)) {
                    PinLockScreenActivity.this.passwordView.setText("Your password is :- " + sharedPrefData);
                }
                PinLockScreenActivity.this.passwordInput.setText("");
            }
        });
    }

    public void dismissSoftKeyboard(InputMethodManager inputMethodManager2, EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setFocusableInTouchMode(false);
        editText.setClickable(false);
        inputMethodManager2.hideSoftInputFromWindow(editText.getWindowToken(), 0);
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

    public void onPinSet(String pin) {
        onPinCorrect();
    }

    public void onPinWrong() {
        int i = this.wrongPinCount + 1;
        this.wrongPinCount = i;
        if (i == 3) {
            this.forgotPassView.setVisibility(View.VISIBLE);
        }
    }

    public void showSoftKeyboard(InputMethodManager inputMethodManager2, EditText editText) {
        editText.setFocusable(true);
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.setClickable(true);
        inputMethodManager2.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), 2, 0);
        editText.requestFocus();
    }
}
