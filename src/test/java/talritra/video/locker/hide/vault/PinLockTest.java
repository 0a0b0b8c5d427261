package talritra.video.locker.hide.vault;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talritra.video.locker.hide.vault.activity.MainActivity;
import talritra.video.locker.hide.vault.activity.PinLockScreenActivity;
import talritra.video.locker.hide.vault.utils.SharedPref;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Before
    public void setUp() {
        Vault.device();
    }

    @Test
    public void firstStartTakesANewPinTwiceThenOpensTheAlbums() {
        PinLockScreenActivity lock = Robolectric.buildActivity(PinLockScreenActivity.class).setup().get();
        Vault.type(lock, "1234");
        Vault.type(lock, "9999");
        Vault.type(lock, "1234");
        Vault.type(lock, "1234");
        assertEquals("1234", SharedPref.getSharedPrefData(RuntimeEnvironment.getApplication(), "pinLock"));
        MainActivity main = Vault.next(lock, MainActivity.class);
        assertEquals(2, main.findViewById(R.id.gridFolderName) == null ? 0 : ((android.widget.GridView) main.findViewById(R.id.gridFolderName)).getAdapter().getCount());
    }
}
