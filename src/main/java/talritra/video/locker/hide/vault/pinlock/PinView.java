/*
 * A keypad view that collects four digits and then acts on them by mode. Taps append to
 * enteredPin, and the dots mirror its length. On the fourth digit the PIN is copied out and the
 * entry cleared before any callback, so listeners see empty dots. With no setup listener the PIN
 * is compared with the "pinLock" value in SharedPref. After setModeSetup the PIN must be entered
 * twice and is saved only when both entries match.
 */
package talritra.video.locker.hide.vault.pinlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talritra.video.locker.hide.vault.R;
import talritra.video.locker.hide.vault.utils.SharedPref;

/**
 * Four-digit PIN keypad with dots and a message line; checks the PIN saved under "pinLock"
 * (authenticate mode) or takes a new one entered twice and saves it (setup mode).
 */
public class PinView extends LinearLayout {

    static final int PIN_LENGTH = 4;
    /**
     * Index i is the key for digit i, so the order of these ids decides which digit each key
     * types.
     */
    int[] keyIds = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};
    int[] dotIds = {R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4};
    ImageView[] dots = new ImageView[PIN_LENGTH];
    TextView messageView;
    String enteredPin = "";
    String firstPin;
    PinEntryAuthenticationListener authenticationListener;
    PinEntrySetupListener setupListener;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_pin, this, true);
        messageView = findViewById(R.id.pinMessage);
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i] = findViewById(dotIds[i]);
        }
        for (int i = 0; i < keyIds.length; i++) {
            // Captured per iteration, because the anonymous listener cannot use the changing loop
            // variable.
            final String digit = String.valueOf(i);
            findViewById(keyIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDigit(digit);
                }
            });
        }
        findViewById(R.id.pinDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete on an empty entry does nothing; otherwise it drops the last digit and one
                // dot empties.
                if (enteredPin.length() > 0) {
                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    updateDots();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setModeAuthenticate(PinEntryAuthenticationListener listener) {
        authenticationListener = listener;
        // Clearing setupListener routes the next full entry to the stored-PIN check.
        setupListener = null;
    }

    public void setModeSetup(PinEntrySetupListener listener) {
        setupListener = listener;
        firstPin = null;
        setMessage(getResources().getString(R.string.pin_enter_new));
    }

    public void clearPin() {
        enteredPin = "";
        updateDots();
    }

    void addDigit(String digit) {
        // Digits past the fourth are ignored; a full entry is cleared further down, so this only
        // guards repeated taps.
        if (enteredPin.length() >= PIN_LENGTH) {
            return;
        }
        enteredPin += digit;
        updateDots();
        if (enteredPin.length() < PIN_LENGTH) {
            return;
        }
        String pin = enteredPin;
        clearPin();
        if (setupListener == null) {
            if (pin.equals(SharedPref.getSharedPrefData(getContext(), "pinLock"))) {
                authenticationListener.onPinCorrect();
            } else {
                authenticationListener.onPinWrong();
            }
        } else if (firstPin == null) {
            firstPin = pin;
            setMessage(getResources().getString(R.string.pin_confirm));
            setupListener.onPinEntered(pin);
        } else if (pin.equals(firstPin)) {
            // Saved before the listeners run, so onPinConfirmed and onPinSet already see the new
            // "pinLock" value.
            SharedPref.setSharedPrefData(getContext(), "pinLock", pin);
            setupListener.onPinConfirmed(pin);
            setupListener.onPinSet(pin);
        } else {
            // A mismatch restarts setup: entering 1234 then 1243 clears firstPin, so the next four
            // digits count as a new first entry.
            firstPin = null;
            setMessage(getResources().getString(R.string.pin_enter_new));
            setupListener.onPinMismatch();
        }
    }

    void updateDots() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i].setImageResource(i < enteredPin.length() ? R.drawable.pin_dot_filled : R.drawable.pin_dot_empty);
        }
    }
}
