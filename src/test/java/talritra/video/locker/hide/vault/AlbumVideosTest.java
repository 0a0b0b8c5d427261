/*
 * Robolectric tests that drive an album screen end to end. Each test unlocks the vault, opens the
 * first album and imports videos through the picker. It then checks the album's database rows, the
 * files on external storage, and the dialogs and intents the album produces. setUp writes a.mp4
 * and b.mp4 into Movies, with decoder metadata and a frame, before Vault.device() runs. Each file
 * holds 2048 copies of its name's first character, so any hidden, shared or restored copy can be
 * told apart by content. Picker results reach the album with the picker's own result code.
 */
package talritra.video.locker.hide.vault;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import media.MediaStoreProvider;
import talritra.video.locker.hide.vault.activity.HiddenVideoActivity;
import talritra.video.locker.hide.vault.activity.MainActivity;
import talritra.video.locker.hide.vault.activity.VideoPickerActivity;
import talritra.video.locker.hide.vault.model.HideVideoModel;
import talritra.video.locker.hide.vault.utils.AppUtils;
import talritra.video.locker.hide.vault.utils.DBHelper;
import talritra.video.locker.hide.vault.utils.SharedPref;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-9: an album's videos - import, info and play, unlock, share, delete, move, select all, back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumVideosTest {

    /**
     * The albums screen from Vault.unlock; open and albumLabel work on it, so each test sets it
     * before calling either.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        video("a.mp4", true);
        video("b.mp4", true);
        Vault.device();
    }

    @Test
    public void albumImportsThePickedVideosAndBackingOutImportsNothing() throws Exception {
        main = Vault.unlock();
        // Position 0 of the albums grid is the album titled "Default".
        HiddenVideoActivity album = open(0);
        assertEquals("Default", ((TextView) album.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(Vault.shown(album.findViewById(R.id.llNoVideo)));

        album.findViewById(R.id.fabAddVideo).performClick();
        VideoPickerActivity picker = Vault.next(album, VideoPickerActivity.class);
        GridView grid = picker.findViewById(R.id.gridPickVideo);
        assertEquals(2, grid.getCount());
        // Each tap toggles: the first marks position 0, the second unmarks it, and the third marks
        // position 1.
        grid.performItemClick(null, 0, 0);
        assertTrue(marked(grid, 0));
        grid.performItemClick(null, 0, 0);
        assertFalse(marked(grid, 0));
        grid.performItemClick(null, 1, 1);
        // Back sets no result, so the album receives the default canceled code and nothing is
        // imported, although position 1 was marked.
        picker.onBackPressed();
        deliver(album, picker);
        // Both originals still sit in Movies, and the album's table has no row.
        assertTrue(new File(movies(), "a.mp4").exists() && new File(movies(), "b.mp4").exists());
        assertTrue(rows("Default").isEmpty());

        // This time every video is marked and done is pressed, so both are imported.
        pickAll(album);
        List<HideVideoModel> rows = rows("Default");
        assertEquals(2, rows.size());
        for (HideVideoModel row : rows) {
            String name = new File(row.getVideoPath()).getName();
            // Importing moves each file: the original path is gone, while the vault file at
            // getVideoCurrentPath holds the same bytes and has a thumbnail of the same file name.
            assertFalse(new File(row.getVideoPath()).exists());
            assertFalse(row.getVideoCurrentPath().contains(":"));
            assertArrayEquals(bytes(name), Files.readAllBytes(new File(row.getVideoCurrentPath()).toPath()));
            assertTrue(thumb(row).exists());
        }
        // With the files gone from Movies, the media store lists no videos at all.
        Cursor media = album.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, media.getCount());
        assertEquals(2, grid(album).getCount());
        assertFalse(Vault.shown(album.findViewById(R.id.llNoVideo)));
        // The albums screen label carries the video count in parentheses.
        assertEquals("Default (2)", albumLabel(0));
    }

    @Test
    public void videoWithoutAFrameIsImportedWithThePlaceholder() throws Exception {
        // No metadata or frame is registered for c.mp4, so the decoder can read nothing from it.
        File c = video("c.mp4", false);
        // Set up again after c.mp4 is written; the test expects three imported rows, so the picker
        // lists c.mp4 too.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        main = Vault.unlock();
        HiddenVideoActivity album = open(0);
        pickAll(album);
        List<HideVideoModel> rows = rows("Default");
        assertEquals(3, rows.size());
        assertFalse(c.exists());
        // Only c.mp4's row is checked, and its index in the table is taken as its grid position.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getVideoPath().equals(c.getPath())) {
                assertArrayEquals(bytes("c.mp4"), Files.readAllBytes(new File(rows.get(i).getVideoCurrentPath()).toPath()));
                // Without a readable frame no thumbnail file is written, and the album cell falls
                // back to the placeholder resource.
                assertFalse(thumb(rows.get(i)).exists());
                View cell = grid(album).getAdapter().getView(i, null, grid(album));
                ImageView image = cell.findViewById(R.id.thumbnail_image);
                assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void videosTheVaultCannotStoreStayWhereTheyAre() throws Exception {
        main = Vault.unlock();
        HiddenVideoActivity album = open(0);
        // A file where the vault's folder belongs: the store refuses every vault file.
        AppUtils.Video_Url = new File(movies(), "a.mp4").getPath() + "/";
        // Every import fails, so no rows are written and both originals keep their content.
        pickAll(album);
        assertTrue(rows("Default").isEmpty());
        assertArrayEquals(bytes("a.mp4"), Files.readAllBytes(new File(movies(), "a.mp4").toPath()));
        assertArrayEquals(bytes("b.mp4"), Files.readAllBytes(new File(movies(), "b.mp4").toPath()));
    }

    @Test
    public void tapShowsTheInfoPlayOpensACopyAndBackCleansUp() throws Exception {
        HiddenVideoActivity album = imported();
        HideVideoModel row = rows("Default").get(0);
        File hidden = new File(row.getVideoCurrentPath());
        // The vault file is a new file, so metadata is registered again for its own URI before the
        // info dialog reads it.
        meta(DataSource.toDataSource(album, Uri.fromFile(hidden)));
        grid(album).performItemClick(null, 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        String name = new File(row.getVideoPath()).getName();
        assertEquals(name, text(info, R.id.txtVideoName));
        // 2048 bytes is 2048 / 1024 = 2.00 KB; the label has two spaces before the unit.
        assertEquals("2.00  KB", text(info, R.id.txtVideoSize));
        assertEquals("320 x 240", text(info, R.id.txtVideoResolution));
        // A duration of 65000 ms is 65 s, shown as 01:05 in minutes and seconds.
        assertEquals("01:05", text(info, R.id.txtVideoDuration));
        assertEquals(hidden.getPath(), text(info, R.id.txtVideoPath));

        info.findViewById(R.id.llPlay).performClick();
        Vault.idle();
        // Play hands out a plain copy named from the row id and the original name, holding the
        // original bytes, not the vault file itself.
        File copy = copy(row);
        assertArrayEquals(bytes(name), Files.readAllBytes(copy.toPath()));
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(copy), view.getData());
        assertEquals("video/mp4", view.getType());

        album.onBackPressed();
        // Leaving the album empties the share folder of such copies and finishes the activity.
        assertEquals(0, new File(AppUtils.sharePath).list().length);
        assertTrue(album.isFinishing());
    }

    @Test
    public void infoWithoutALengthShowsAndPlayOfAMissingFileOpensNothing() throws Exception {
        HiddenVideoActivity album = imported();
        grid(album).performItemClick(null, 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        // No metadata is registered for the vault file here, so the duration reads 00:00.
        assertEquals("00:00", text(info, R.id.txtVideoDuration));
        new File(rows("Default").get(0).getVideoCurrentPath()).delete();
        info.findViewById(R.id.llPlay).performClick();
        Vault.idle();
        // With the vault file deleted, play starts no activity.
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void playOpensEachOfTwoVideosOfTheSameName() throws Exception {
        // A second a.mp4 in DCIM, filled with 'z', so two imports carry the same name but
        // different bytes.
        File other = new File(Environment.getExternalStorageDirectory(), "DCIM/a.mp4");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), bytes("z"));
        // Set up again so the picker lists the DCIM file as well.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        HiddenVideoActivity album = imported();
        List<HideVideoModel> rows = rows("Default");
        for (int i = 0; i < rows.size(); i++) {
            File hidden = new File(rows.get(i).getVideoCurrentPath());
            meta(DataSource.toDataSource(album, Uri.fromFile(hidden)));
            grid(album).performItemClick(null, i, i);
            ShadowDialog.getLatestDialog().findViewById(R.id.llPlay).performClick();
            Vault.idle();
            // Each row's played copy must hold that row's own bytes; because copy names start with
            // the row id, the two a.mp4 copies do not overwrite each other.
            File played = new File(shadowOf(album).getNextStartedActivity().getData().getPath());
            assertArrayEquals(Files.readAllBytes(hidden.toPath()), Files.readAllBytes(played.toPath()));
        }
    }

    @Test
    public void selectionSharesAndUnlocksToTheOriginalPath() throws Exception {
        HiddenVideoActivity album = imported();
        List<HideVideoModel> rows = rows("Default");
        GridView grid = grid(album);
        // Checking a cell shows the operations panel and hides the add button.
        grid.setItemChecked(0, true);
        assertTrue(Vault.shown(album.findViewById(R.id.llOperation)));
        assertFalse(Vault.shown(album.findViewById(R.id.fabAddVideo)));
        album.findViewById(R.id.llShare).performClick();
        Vault.idle();
        String name = new File(rows.get(0).getVideoPath()).getName();
        File copy = copy(rows.get(0));
        assertArrayEquals(bytes(name), Files.readAllBytes(copy.toPath()));
        Intent send = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Share sends a list even for one video, holding the URI of its plain copy.
        assertEquals(Collections.singletonList(Uri.fromFile(copy)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // One row remains after unlock, so only position 1 is checked at this point; the share
        // step left position 0 unchecked.
        grid.setItemChecked(1, true);
        album.findViewById(R.id.llUnlock).performClick();
        Vault.idle();
        File original = new File(rows.get(1).getVideoPath());
        // Unlock writes the original bytes back to the path the video was imported from, and
        // removes the vault file, its thumbnail and its row.
        assertArrayEquals(bytes(original.getName()), Files.readAllBytes(original.toPath()));
        assertFalse(new File(rows.get(1).getVideoCurrentPath()).exists());
        assertFalse(thumb(rows.get(1)).exists());
        assertEquals(1, rows("Default").size());
        assertEquals(1, grid(album).getCount());

        // The toolbar's up item empties the share folder the same way back does.
        shadowOf(album).clickMenuItem(android.R.id.home);
        assertEquals(0, new File(AppUtils.sharePath).list().length);
        assertTrue(album.isFinishing());
    }

    @Test
    public void moveListsTheOtherAlbums() throws Exception {
        HiddenVideoActivity album = imported();
        grid(album).setItemChecked(0, true);
        album.findViewById(R.id.llMove).performClick();
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.list_folder);
        // Only albums other than the current one are offered; with "Default" and "Private Video"
        // that leaves one entry.
        assertEquals(1, folders.getCount());
        assertEquals("Private Video", folders.getItemAtPosition(0));
        folders.performItemClick(null, 0, 0);
        // Moving takes the video out of this album's grid, and the counts on the albums screen
        // follow.
        assertEquals(1, grid(album).getCount());
        assertEquals("Default (1)", albumLabel(0));
        assertEquals("Private Video (1)", albumLabel(1));
    }

    @Test
    public void withOneAlbumMoveSaysSoSelectAllTogglesAndDeleteAsks() throws Exception {
        // With appFirstTime set and an album list of only "Default", there is one album, so move
        // has nowhere to go.
        SharedPref.setSharedPrefData(RuntimeEnvironment.getApplication(), "appFirstTime", "1");
        SharedPref.saveAlbumVideo(RuntimeEnvironment.getApplication(), Collections.singletonList("Default"));
        HiddenVideoActivity album = imported();
        List<HideVideoModel> rows = rows("Default");
        GridView grid = grid(album);
        grid.setItemChecked(0, true);
        album.findViewById(R.id.llMove).performClick();
        assertEquals("You have only one folder", ShadowToast.getTextOfLatestToast());

        // Select all toggles: it marks all, then unmarks all, then marks all again for the delete
        // below.
        album.findViewById(R.id.llSelectAll).performClick();
        assertTrue(marked(grid, 0) && marked(grid, 1));
        album.findViewById(R.id.llSelectAll).performClick();
        assertFalse(marked(grid, 0) || marked(grid, 1));
        album.findViewById(R.id.llSelectAll).performClick();

        album.findViewById(R.id.llDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // The negative button cancels and leaves both rows.
        assertEquals(2, rows("Default").size());
        album.findViewById(R.id.llDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Vault.idle();
        // After confirming, every checked video is gone: its row, its vault file and its
        // thumbnail, and the empty panel shows again.
        assertTrue(rows("Default").isEmpty());
        for (HideVideoModel row : rows) {
            assertFalse(new File(row.getVideoCurrentPath()).exists() || thumb(row).exists());
        }
        assertTrue(Vault.shown(album.findViewById(R.id.llNoVideo)));
    }

    private HiddenVideoActivity imported() {
        main = Vault.unlock();
        HiddenVideoActivity album = open(0);
        pickAll(album);
        return album;
    }

    private HiddenVideoActivity open(int position) {
        ((GridView) main.findViewById(R.id.gridFolderName)).performItemClick(null, position, position);
        return Vault.next(main, HiddenVideoActivity.class);
    }

    /** "+", marks every listed video, done: the picker's result goes back to the album as Android hands it. */
    private void pickAll(HiddenVideoActivity album) {
        album.findViewById(R.id.fabAddVideo).performClick();
        VideoPickerActivity picker = Vault.next(album, VideoPickerActivity.class);
        GridView grid = picker.findViewById(R.id.gridPickVideo);
        for (int i = 0; i < grid.getCount(); i++) {
            // One tap per cell marks every listed video, since all start unmarked.
            grid.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.btnPickDone).performClick();
        deliver(album, picker);
    }

    private void deliver(HiddenVideoActivity album, VideoPickerActivity picker) {
        // The picker must have finished, by done or by back, before its result is passed on.
        assertTrue(picker.isFinishing());
        // Null data matches the picker, which returns only a code; the selection travels in
        // VideoPickerActivity.mSelectedVideo.
        shadowOf(album).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), null);
        Vault.idle();
    }

    /** The albums screen as it shows again when the album closes. */
    private String albumLabel(int position) {
        // onResume is protected, hence the reflection call.
        ReflectionHelpers.callInstanceMethod(main, "onResume");
        GridView grid = main.findViewById(R.id.gridFolderName);
        return text(grid.getAdapter().getView(position, null, grid), R.id.txtFolderName);
    }

    private static boolean marked(GridView grid, int position) {
        // A new cell is built for the position, so it shows the adapter's current flag rather than
        // a recycled view's state.
        return Vault.shown(grid.getAdapter().getView(position, null, grid).findViewById(R.id.selectedLayout));
    }

    private static GridView grid(HiddenVideoActivity album) {
        return album.findViewById(R.id.gridHideVideo);
    }

    private static String text(Object parent, int id) {
        // Dialog and View both offer findViewById but share no type, hence the branch.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static List<HideVideoModel> rows(String album) {
        return new DBHelper(RuntimeEnvironment.getApplication()).getHideVideoDetail(album);
    }

    private static File thumb(HideVideoModel row) {
        // A thumbnail has the vault file's name inside thumbPath.
        return new File(AppUtils.thumbPath, new File(row.getVideoCurrentPath()).getName());
    }

    /** The plain copy that play and share hand out. */
    private static File copy(HideVideoModel row) {
        // The row id prefix keeps copies of two same-named videos apart: row 3 holding a.mp4 gives
        // 3_a.mp4.
        return new File(AppUtils.sharePath, row.getId() + "_" + new File(row.getVideoPath()).getName());
    }

    private static File movies() {
        return new File(Environment.getExternalStorageDirectory(), "Movies");
    }

    private static byte[] bytes(String name) {
        // 2048 bytes, all the name's first character, so "a.mp4" and "a" give the same content and
        // the size label reads 2.00 KB.
        byte[] bytes = new byte[2048];
        Arrays.fill(bytes, (byte) name.charAt(0));
        return bytes;
    }

    /** A small video file on external storage; with a frame, the device decoder can read its size, length and middle frame. */
    private static File video(String name, boolean decodable) throws Exception {
        File file = new File(movies(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes(name));
        if (decodable) {
            meta(DataSource.toDataSource(file.getAbsolutePath()));
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(0x20, 0x90, 0x60));
            // The frame sits at half the 65000 ms length, in microseconds: 65000 * 1000 / 2 =
            // 32,500,000.
            ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 65000 * 1000L / 2, frame);
        }
        return file;
    }

    private static void meta(DataSource source) {
        // 320 by 240 and 65000 ms give the "320 x 240" and "01:05" that the info dialog is
        // expected to show.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }
}
