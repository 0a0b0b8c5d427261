/*
 * Drives the PIN lock screen, its forgot-PIN pane and two settings screens under Robolectric by
 * clicking keypad buttons and views by id. It reads back on-screen messages, toasts and the
 * "pinLock", "securityQue" and "securityAns" preferences. Each test seeds preferences through
 * SharedPref, launches PinLockScreenActivity, types digits with Vault.type and follows each
 * started intent with Vault.next, which fails if a different activity was started. The private
 * helpers at the end wrap the repeated steps: three wrong PINs then the forgot link, submitting an
 * answer, opening Setting from the drawer, and tapping an EditText's right edge.
 */
package talritra.video.locker.hide.vault;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import talritra.video.locker.hide.vault.activity.ChangePassActivity;
import talritra.video.locker.hide.vault.activity.ChangeQuestionActivity;
import talritra.video.locker.hide.vault.activity.MainActivity;
import talritra.video.locker.hide.vault.activity.PinLockScreenActivity;
import talritra.video.locker.hide.vault.activity.SettingActivity;
import talritra.video.locker.hide.vault.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /**
     * Runs before every test so that storage permissions, vault paths under this run's external
     * storage, inline AsyncTask execution and the media provider are in place before any activity
     * is built.
     */
    @Before
    public void setUp() {
        Vault.device();
    }

    @Test
    public void firstStartTakesANewPinTwiceThenOpensTheAlbums() {
        PinLockScreenActivity lock = launch();
        Vault.type(lock, "1234");
        assertEquals("Confirm PIN", message(lock));
        // A confirmation that does not match the first entry (1234 then 9999) drops back to "Enter
        // new PIN" instead of saving.
        Vault.type(lock, "9999");
        assertEquals("Enter new PIN", message(lock));
        Vault.type(lock, "1234");
        assertEquals("Confirm PIN", message(lock));
        Vault.type(lock, "1234");
        // Only a matching second entry stores the PIN, kept as the plain string "1234".
        assertEquals("1234", SharedPref.getSharedPrefData(RuntimeEnvironment.getApplication(), "pinLock"));
        MainActivity main = Vault.next(lock, MainActivity.class);
        GridView albums = main.findViewById(R.id.gridFolderName);
        // The albums grid is expected to list two entries on a fresh vault.
        assertEquals(2, albums.getAdapter().getCount());
    }

    @Test
    public void wrongPinsAreRefusedAndTheThirdOffersForgotThenTheRightOneOpens() {
        SharedPref.setSharedPrefData(RuntimeEnvironment.getApplication(), "pinLock", "1234");
        PinLockScreenActivity lock = launch();
        Vault.type(lock, "1111");
        Vault.type(lock, "2222");
        // getNextStartedActivity removes the intent it returns, so null here means neither wrong
        // PIN started anything.
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(Vault.shown(lock.findViewById(R.id.txtForgetPass)));
        // The forgot link stays hidden after two failures and appears on the third.
        Vault.type(lock, "3333");
        assertTrue(Vault.shown(lock.findViewById(R.id.txtForgetPass)));
        Vault.type(lock, "1234");
        Vault.next(lock, MainActivity.class);
    }

    @Test
    public void forgotPinShowsThePinOnlyForTheRightAnswer() {
        SharedPref.setSharedPrefData(RuntimeEnvironment.getApplication(), "pinLock", "1234");
        SharedPref.setSharedPrefData(RuntimeEnvironment.getApplication(), "securityQue", "What is your favorite color?");
        SharedPref.setSharedPrefData(RuntimeEnvironment.getApplication(), "securityAns", "blue");
        PinLockScreenActivity lock = forgot(launch());
        assertEquals("What is your favorite color?", text(lock, R.id.edtQue));
        // A wrong answer leaves the password text empty rather than showing any message in it.
        assertEquals("", answer(lock, "red"));
        assertEquals("Your password is :- 1234", answer(lock, "blue"));
        // Back swaps the forgot pane out and brings the keypad layout back.
        lock.findViewById(R.id.btnBack).performClick();
        assertTrue(Vault.shown(lock.findViewById(R.id.layoutLock)));
        assertFalse(Vault.shown(lock.findViewById(R.id.layoutForgotPass)));
    }

    @Test
    public void settingsChangeThePinAfterTheOldOne() {
        SettingActivity settings = settings(Vault.unlock());
        settings.findViewById(R.id.llChangePass).performClick();
        ChangePassActivity change = Vault.next(settings, ChangePassActivity.class);
        // A wrong old PIN keeps the prompt at "Enter old PIN"; the correct one moves on to the new
        // PIN, which must be typed twice.
        Vault.type(change, "1111");
        assertEquals("Enter old PIN", message(change));
        Vault.type(change, "1234");
        assertEquals("Enter new PIN", message(change));
        Vault.type(change, "5678");
        Vault.type(change, "5678");
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Saving closes the change screen and the settings screen together.
        assertTrue(change.isFinishing());
        assertTrue(settings.isFinishing());
        // A fresh lock screen reads the new PIN: the old 1234 starts nothing, and 5678 opens the
        // albums.
        PinLockScreenActivity lock = launch();
        Vault.type(lock, "1234");
        assertNull(shadowOf(lock).getNextStartedActivity());
        Vault.type(lock, "5678");
        Vault.next(lock, MainActivity.class);
    }

    @Test
    public void settingsSaveTheSecurityAnswerThatForgotPinAsks() {
        SettingActivity settings = settings(Vault.unlock());
        // With no answer saved, the stored default reveals nothing.
        assertEquals("", answer(forgot(launch()), "0"));
        settings.findViewById(R.id.llChangeQuestion).performClick();
        ChangeQuestionActivity question = Vault.next(settings, ChangeQuestionActivity.class);
        ((MaterialSpinner) question.findViewById(R.id.spinner)).setSelectedIndex(2);
        // Spinner index 2 is the question later shown as "In which city were you born?"; Done with
        // the answer box still empty gives a toast and keeps the screen open.
        question.findViewById(R.id.btnDone).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());
        EditText answer = question.findViewById(R.id.editText);
        answer.setText("Paris");
        // The first tap on the right edge unmasks the answer, and the second masks it again.
        tapRightEdge(answer);
        assertFalse(answer.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapRightEdge(answer);
        assertTrue(answer.getTransformationMethod() instanceof PasswordTransformationMethod);
        question.findViewById(R.id.btnDone).performClick();
        assertTrue(question.isFinishing());
        PinLockScreenActivity lock = forgot(launch());
        assertEquals("In which city were you born?", text(lock, R.id.edtQue));
        assertEquals("Your password is :- 1234", answer(lock, "Paris"));
    }

    private static PinLockScreenActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and clickable.
        return Robolectric.buildActivity(PinLockScreenActivity.class).setup().get();
    }

    /** Three wrong PINs, then "forgot password". */
    private static PinLockScreenActivity forgot(PinLockScreenActivity lock) {
        // Twelve zeros make three four-digit entries, each wrong unless the saved PIN is 0000, and
        // three failures reveal the forgot link.
        Vault.type(lock, "000000000000");
        lock.findViewById(R.id.txtForgetPass).performClick();
        assertTrue(Vault.shown(lock.findViewById(R.id.layoutForgotPass)));
        return lock;
    }

    /**
     * Puts the answer in the forgot pane's field, submits it and returns whatever txtPass then
     * shows, which is empty for a wrong answer in these tests.
     */
    private static String answer(PinLockScreenActivity lock, String answer) {
        ((EditText) lock.findViewById(R.id.edtPass)).setText(answer);
        lock.findViewById(R.id.btnDone).performClick();
        return text(lock, R.id.txtPass);
    }

    /** The drawer's item at position 1, "Setting", tapped. */
    private static SettingActivity settings(MainActivity main) {
        RecyclerView items = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // relies on setup() having laid out the drawer list; the name check catches a change in
        // item order.
        View setting = items.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Setting", ((TextView) setting.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name)).getText().toString());
        setting.performClick();
        return Vault.next(main, SettingActivity.class);
    }

    private static void tapRightEdge(View view) {
        // Aims 2 px inside the content area next to the right padding, halfway down; for a 300 px
        // wide view with 40 px of right padding, x is 258.
        float x = view.getWidth() - view.getPaddingRight() - 2, y = view.getHeight() / 2f;
        // A down at time 0 and an up at 10 ms at the same point make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String message(Activity activity) {
        return text(activity, R.id.pinMessage);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
