/*
 * Hides a video by copying its bytes into a timestamped file under hidden external storage, saving
 * a JPEG thumbnail beside it and recording both paths in the database. It restores a video by
 * copying those bytes back out, then removing the hidden copy and its row. The constructor must
 * run before getVideoLock, refreshGallery or getUnlock, because it sets the static context and
 * database helper they use. Streams, buffers and the last hidden and exported files are static
 * fields, so two copies running at once would share them.
 */
package talritra.video.locker.hide.vault.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import talritra.video.locker.hide.vault.model.HideVideoModel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class AppUtils {
    /**
     * Set by the constructor and read by refreshGallery and getUnlock.
     */
    static Context appContext;
    static File hiddenVideoFile;
    static File exportedVideoFile;
    static DBHelper dbHelper;
    /**
     * Thumbnail from the latest getVideoLock call, or null when none could be made.
     */
    private static Bitmap bit;
    public static final String KEY_APP_FIRST_TIME = "appFirstTime";

    public static FileInputStream fileInputStream;
    public static int bytesAvailable;
    public static int bufferSize;
    public static byte[] buffer;
    /**
     * Caps each read at 1 MiB. If available() reports the remaining bytes, a 2.5 MiB file is read
     * as 1, 1 and then 0.5 MiB.
     */
    public static int maxBufferSize = 1 * 1024 * 1024;
    public static int bytesRead;
    public static String FolderName = "Private Video";
    /**
     * Built once at class load from the external storage root. DBHelper also places its database
     * file under DatabasePath.
     */
    public static String DatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.VideoVault/";
    public static String Video_Url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.VideoVault/.Video/";
    public static String thumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.VideoVault/.VideoThumb/";
    public static String sharePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.VideoVault/.Share/";

    public AppUtils(Context con) {
        appContext = con;
        dbHelper = new DBHelper(con);
    }

    /**
     * mkdirs also creates missing parents. Its result is not checked, so a failed create only
     * shows up when a file is later opened inside the folder.
     */
    public static void createDirectory(String dirPath) {

        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Finds the media store row whose DATA column equals the file's absolute path and deletes it
     * by id. When no row matches, nothing is removed.
     */
    public static void deleteVideo(File hideFile, Context con) {
        final String[] imageColumns = {MediaStore.Images.Media._ID};
        final String imageOrderBy = null;
        String condition = MediaStore.Images.Media.DATA + " = ?";
        String[] parameters = {hideFile.getAbsolutePath()};
        Uri deleteImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = con.getContentResolver();
        Cursor imageCursor = resolver.query(deleteImageUri, imageColumns, condition, parameters, imageOrderBy);
        // Only the first matching row is deleted.
        if (imageCursor.moveToFirst()) {
            long deleteId = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri savedIcon = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, deleteId);
            resolver.delete(savedIcon, null, null);
        }
        imageCursor.close();
    }

    /**
     * Resolution is one second, so files locked within the same second get the same stamp, and
     * getVideoLock's index i keeps their names apart.
     */
    public static String getCurrentTime() {
        Date now = new Date();
        return DateFormat.format("yyyy-MM-dd_HH-mm-ss", now).toString();
    }

    public static void getVideoLock(String filePath, String folderName, int i) {
        try {
            File hideVideo = new File(filePath);
            bit = ThumbnailUtils.createVideoThumbnail(filePath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            createDirectory(Video_Url);
            createDirectory(thumbPath);
            String mydate = getCurrentTime();
            // The hidden copy and the thumbnail share the name timestamp + i + ".txt" but live in
            // different folders.
            hiddenVideoFile = new File(Video_Url, mydate + "" + i + ".txt");
            File bitmapimage = new File(thumbPath, mydate + "" + i + ".txt");
            // When no thumbnail could be made it is skipped, and the hidden copy is still written.
            if (bit != null) {
                FileOutputStream fos = new FileOutputStream(bitmapimage);
                bit.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            }
            FileOutputStream fos1 = new FileOutputStream(hiddenVideoFile);
            DataOutputStream dos = new DataOutputStream(fos1);
            fileInputStream = new FileInputStream(hideVideo);
            // Each pass reads up to min(available, 1 MiB) and writes exactly the bytes read. The
            // loop ends when read returns 0 or -1, which includes available() reporting 0 and
            // giving a zero-length read.
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            dos.close();
            // The stored current path is rebuilt from Video_Url and the same name, so it matches
            // hiddenVideoFile.
            dbHelper.addHideVideoInfo(new HideVideoModel(Video_Url + mydate + "" + i + ".txt", filePath, folderName));
        } catch (Exception e) {
            // The caller keeps the original when locking fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the media scanner to index the file. On KitKat and later it sends a scan broadcast;
     * earlier versions call MediaScannerConnection with an empty callback.
     */
    public static void refreshGallery(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            appContext.sendBroadcast(intent);
        } else {
            MediaScannerConnection.scanFile(appContext, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }

    /**
     * Copies the hidden file to exportVideoPath with the same capped read loop as getVideoLock.
     * Cleanup runs only after the whole copy succeeds: it rescans the export, deletes the row by
     * id, removes any media store entry and finally deletes the hidden file.
     */
    public void getUnlock(String hiddenVideo, String exportVideoPath, String id) {
        try {
            fileInputStream = new FileInputStream(hiddenVideo);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            exportedVideoFile = new File(exportVideoPath);
            FileOutputStream fos = new FileOutputStream(exportedVideoFile);
            DataOutputStream dos = new DataOutputStream(fos);
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed export keeps the hidden file and its row.
            return;
        }
        AppUtils.refreshGallery(exportedVideoFile);
        hiddenVideoFile = new File(hiddenVideo);
        dbHelper.deleteExportVideo(id);
        deleteVideo(hiddenVideoFile, appContext);
        hiddenVideoFile.delete();
    }
}
