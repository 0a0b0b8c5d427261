// Stand-in for the device's media provider (authority "media"): video and image rows for the files on external storage.
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Answers query and delete on content://media/external/{video,images}/media[/id] from an in-memory
 * SQLite table of _id and _data, filled from the files on external storage when the provider is created.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int VIDEO = 1;
    private static final int VIDEO_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGES_ID = 4;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI("media", "external/video/media", VIDEO);
        matcher.addURI("media", "external/video/media/#", VIDEO_ID);
        matcher.addURI("media", "external/images/media", IMAGES);
        matcher.addURI("media", "external/images/media/#", IMAGES_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Rows hold only _id and _data, so a projection or selection naming another column that
        // the real media store has, such as a display name or size, fails here with an SQLite
        // error.
        db.execSQL("CREATE TABLE video(_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT)");
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            String table = null;
            if (name.matches(".*\\.(mp4|3gp|mkv|webm|avi|mov)")) {
                table = "video";
            } else if (name.matches(".*\\.(jpg|jpeg|png)")) {
                table = "images";
            }
            if (table != null) {
                db.execSQL("INSERT INTO " + table + "(_data) VALUES (?)", new Object[]{file.getAbsolutePath()});
            }
        }
    }

    private static String table(Uri uri) {
        switch (matcher.match(uri)) {
            case VIDEO:
            case VIDEO_ID:
                return "video";
            case IMAGES:
            case IMAGES_ID:
                return "images";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean hasId(Uri uri) {
        int match = matcher.match(uri);
        return match == VIDEO_ID || match == IMAGES_ID;
    }

    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /**
     * getType, insert and update do nothing in this stub and return null, null and 0, unlike the
     * real media provider, which returns MIME types, new row URIs and counts of updated rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
