package talritra.video.locker.hide.vault;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

import media.MediaStoreProvider;
import talritra.video.locker.hide.vault.activity.MainActivity;
import talritra.video.locker.hide.vault.activity.PinLockScreenActivity;
import talritra.video.locker.hide.vault.utils.AppUtils;
import talritra.video.locker.hide.vault.utils.SharedPref;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the device as the start command sets it up, and the way into the app. */
public final class Vault {

    /** Storage granted, the media provider registered, the vault under this test's external storage, background work run in place. */
    public static void device() {
        // Both storage permissions are granted up front, so no activity stops to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        AppUtils.DatabasePath = root + "/.VideoVault/";
        AppUtils.Video_Url = root + "/.VideoVault/.Video/";
        AppUtils.thumbPath = root + "/.VideoVault/.VideoThumb/";
        AppUtils.sharePath = root + "/.VideoVault/.Share/";
        // setDefaultExecutor is hidden API, hence reflection. Running tasks on the calling thread
        // makes execute() finish before the test asserts.
        ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
                ReflectionHelpers.ClassParameter.from(Executor.class, (Executor) Runnable::run));
        // The provider scans external storage only here, so files must exist before this call to
        // be listed.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Types the digits on the visible keypad. */
    public static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Keypad buttons have ids pin0 to pin9. Any other character gives id 0 and no view,
            // which fails the click.
            int id = activity.getResources().getIdentifier("pin" + c, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
        // Runs the main looper once after the last digit, so posted work has finished before the
        // caller asserts.
        idle();
    }

    /** From the launcher with PIN 1234 saved to the albums screen. */
    public static MainActivity unlock() {
        SharedPref.setSharedPrefData(RuntimeEnvironment.getApplication(), "pinLock", "1234");
        PinLockScreenActivity lock = Robolectric.buildActivity(PinLockScreenActivity.class).setup().get();
        type(lock, "1234");
        return next(lock, MainActivity.class);
    }

    /** Opens the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A screen other than the expected one fails with the class that was started. If nothing
        // was started, the intent is null.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
