/*
 * Robolectric tests for the album grid on the main screen, its per-album popup menu, the storage
 * permission request, the navigation drawer and the exit prompt. Each test starts from setUp,
 * which writes one five-byte hidden video and a 7x5 PNG thumbnail named after it, and records the
 * video in the database under the album "Private Video". Tests then take the main activity from
 * Vault.unlock(), click rows, menus and dialog buttons, and check grid text, database rows and
 * files on disk. The helpers row, menu, answer and tap call Vault.idle() after each click so that
 * queued work has run before anything is asserted.
 */
package talritra.video.locker.hide.vault;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import talritra.video.locker.hide.vault.activity.About_Us;
import talritra.video.locker.hide.vault.activity.MainActivity;
import talritra.video.locker.hide.vault.activity.SettingActivity;
import talritra.video.locker.hide.vault.model.HideVideoModel;
import talritra.video.locker.hide.vault.utils.AppUtils;
import talritra.video.locker.hide.vault.utils.DBHelper;
import talritra.video.locker.hide.vault.utils.SharedPref;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    /**
     * Content of the hidden file, compared byte for byte after an unlock to prove the file was
     * moved intact.
     */
    private final byte[] video = {1, 2, 3, 4, 5};
    /**
     * The file inside the vault folder; original is the path it should be restored to, and setUp
     * never creates it.
     */
    private File hidden;
    private File original;

    @Before
    public void setUp() throws Exception {
        Vault.device();
        original = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        hidden = new File(AppUtils.Video_Url, "clip0.txt");
        hidden.getParentFile().mkdirs();
        Files.write(hidden.toPath(), video);
        new File(AppUtils.thumbPath).mkdirs();
        // The thumbnail takes the hidden file's name, and its odd 7-pixel width lets the first
        // test tell it apart from the placeholder drawable.
        try (FileOutputStream out = new FileOutputStream(AppUtils.thumbPath + hidden.getName())) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Row 0 is always the Default album, so this album appears as row 1 in every test.
        db.addHideVideoInfo(new HideVideoModel(hidden.getPath(), original.getPath(), "Private Video"));
        db.close();
    }

    @Test
    public void firstStartShowsDefaultAndPrivateVideoWithCountsAndThumbnail() {
        MainActivity main = Vault.unlock();
        // Offline no ad loads: the banner's container stays hidden.
        assertFalse(Vault.shown(main.findViewById(R.id.ad_view_container)));
        // Default holds no video, so its row shows the count 0 and the placeholder resource
        // instead of a thumbnail.
        assertEquals("Default (0)", text(row(main, 0)));
        assertEquals(R.drawable.placeholder, shadowOf(image(row(main, 0)).getDrawable()).getCreatedFromResId());
        assertEquals("Private Video (1)", text(row(main, 1)));
        assertEquals(7, ((BitmapDrawable) image(row(main, 1)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void createAlbumRefusesAnEmptyNameThenAddsIt() {
        MainActivity main = Vault.unlock();
        main.findViewById(R.id.fabAddFolder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editAlbumName);
        // Creating with an empty name must set the field error and keep the dialog open rather
        // than add an album.
        dialog.findViewById(R.id.btnCreate).performClick();
        assertEquals("Required Field", name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("Trips");
        dialog.findViewById(R.id.btnCreate).performClick();
        Vault.idle();
        assertFalse(dialog.isShowing());
        // The new album is appended after Default and Private Video, hence row 2.
        assertEquals("Trips (0)", text(row(main, 2)));
    }

    @Test
    public void renameMovesTheVideosAndDeleteAsksThenRemovesAll() {
        MainActivity main = Vault.unlock();
        menu(main, 1, "Rename");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editAlbumName);
        // Rename reuses the create dialog, with only the button relabelled.
        assertEquals("Rename", ((TextView) dialog.findViewById(R.id.btnCreate)).getText().toString());
        name.setText("");
        dialog.findViewById(R.id.btnCreate).performClick();
        assertEquals("Required Field", name.getError().toString());
        name.setText("Trip");
        dialog.findViewById(R.id.btnCreate).performClick();
        Vault.idle();
        assertEquals("Trip (1)", text(row(main, 1)));
        DBHelper db = new DBHelper(main);
        // Renaming moves the database rows to the new name, so none remain under the old one.
        assertEquals(0, db.getHideVideoDetail("Private Video").size());

        menu(main, 1, "Delete");
        // The negative answer must leave the album and its count untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Trip (1)", text(row(main, 1)));
        menu(main, 1, "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, only the Default row is left in the grid.
        assertEquals(1, grid(main).getCount());
        assertFalse(SharedPref.getAlbumVideo(main).contains("Trip"));
        // Deleting an album also removes its hidden file from disk, not just its database rows.
        assertFalse(hidden.exists());
        assertEquals(0, db.getHideVideoDetail("Trip").size());
    }

    @Test
    public void unlockAllRestoresEachVideoToItsOriginalPath() throws Exception {
        MainActivity main = Vault.unlock();
        menu(main, 1, "Unlock all");
        // original did not exist before; after the unlock it holds the same five bytes as the
        // vault copy.
        assertArrayEquals(video, Files.readAllBytes(original.toPath()));
        assertFalse(hidden.exists());
        assertEquals(0, new DBHelper(main).getHideVideoDetail("Private Video").size());
        assertEquals("Private Video (0)", text(row(main, 1)));
    }

    @Test
    public void unlockIntoAFolderThatIsGoneKeepsTheVideo() throws Exception {
        File kept = new File(AppUtils.Video_Url, "clip1.txt");
        Files.write(kept.toPath(), video);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // A second video in Default whose original folder "Gone" is never created, so restoring it
        // has nowhere to go.
        db.addHideVideoInfo(new HideVideoModel(kept.getPath(), Environment.getExternalStorageDirectory() + "/Gone/clip.mp4", "Default"));
        MainActivity main = Vault.unlock();
        menu(main, 0, "Unlock all");
        // The file stays in the vault with its bytes, and Default still counts it.
        assertArrayEquals(video, Files.readAllBytes(kept.toPath()));
        assertEquals("Default (1)", text(row(main, 0)));
    }

    @Test
    public void deniedStorageIsAskedForOnceAndAnInterruptedRequestIsIgnored() {
        // Denying the permission before the start makes the main activity request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Vault.unlock();
        // Asked while the start's own request is open, Android answers at once with empty arrays.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Replays a denial for exactly the request the start made.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // onResume is protected, so it is invoked by reflection; a later resume must not start a
        // new request, which assertSame checks by identity.
        ReflectionHelpers.callInstanceMethod(main, "onResume");
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void drawerOpensSettingStorePageAndTheAboutHelpPrivacyPages() throws Exception {
        MainActivity main = Vault.unlock();
        Toolbar bar = main.findViewById(R.id.toolbar);
        // Clicks every image button in the toolbar, which includes the navigation button that
        // opens the drawer.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // The drawer slides in as the screen is drawn: let the slide's time pass, then draw once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        // Draws the whole window into an offscreen bitmap of the same size.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        Vault.idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.material_drawer_layout)).isDrawerOpen(GravityCompat.START));
        drawer(main, "Setting");
        // The "Setting" entry starts SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer(main, "Like");
        Intent like = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), like.getDataString());

        String[] pages = {"About_us", "Help", "Privacy"};
        for (int i = 0; i < 3; i++) {
            drawer(main, pages[i]);
            About_Us page = Vault.next(main, About_Us.class);
            // All three entries open About_Us and are told apart by the extra "id": 1 for
            // About_us, 2 for Help, 3 for Privacy.
            assertEquals(String.valueOf(i + 1), page.getIntent().getStringExtra("id"));
            assertEquals(i == 0, Vault.shown(page.findViewById(R.id.about)));
            // About shows its own view; Help and Privacy instead show linAbout with a web view.
            assertEquals(i > 0, Vault.shown(page.findViewById(R.id.linAbout)));
            if (i > 0) {
                String url = shadowOf((WebView) page.findViewById(R.id.weblock)).getLastLoadedUrl();
                assertEquals(page.getString(i == 1 ? R.string.help_url : R.string.privacy_url), url);
                // Stripping the asset prefix and opening the rest proves the page is packed in the
                // app's assets; open throws if it is not.
                page.getAssets().open(url.substring("file:///android_asset/".length())).close();
            }
        }
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity main = Vault.unlock();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancelling the exit prompt must leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    private static GridView grid(MainActivity main) {
        return main.findViewById(R.id.gridFolderName);
    }

    /**
     * Idles first so the grid has laid out its rows; getChildAt counts only laid-out children,
     * from the first visible row.
     */
    private static View row(MainActivity main, int i) {
        Vault.idle();
        return grid(main).getChildAt(i);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.txtFolderName)).getText().toString();
    }

    private static ImageView image(View row) {
        return row.findViewById(R.id.imgPhoto);
    }

    /** Taps the dots of the given album, then the popup's item of that title. */
    private static void menu(MainActivity main, int album, String title) {
        row(main, album).findViewById(R.id.dots).performClick();
        // The popup is found as the application's latest popup window, then its item is tapped by
        // its title.
        tap((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title);
    }

    private static void drawer(MainActivity main, String name) {
        tap((ViewGroup) main.findViewById(R.id.material_drawer_recycler_view), name);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Vault.idle();
    }

    /** Clicks the entry of the list that shows the text. */
    private static void tap(ViewGroup list, String text) {
        // findViewsWithText matches any view whose text contains the given text, ignoring case,
        // and appends the matches from child i's subtree.
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // The first list entry holding a match is clicked, even if a later entry matches
                // too.
                list.getChildAt(i).performClick();
                Vault.idle();
                return;
            }
        }
        // No entry in the list shows the text.
        throw new AssertionError("no " + text);
    }
}
