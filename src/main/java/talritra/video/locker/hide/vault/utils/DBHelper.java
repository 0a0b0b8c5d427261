/*
 * Keeps one SQLite row per hidden video: its path in hidden storage, its original path and the
 * folder it is filed under. Rows are added on lock, listed per folder, moved between folders by id
 * and deleted by id on unlock. The database file sits under AppUtils.DatabasePath on external
 * storage rather than in the app's private database folder.
 */
package talritra.video.locker.hide.vault.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import talritra.video.locker.hide.vault.model.HideVideoModel;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Column order here is id, videoCurrentPath, folderName, videoPath. getHideVideoDetail reads
     * columns by index 0 to 3, so reordering these columns would mix up the model fields.
     */
    String createTableSql = "CREATE TABLE hideVideo(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "videoCurrentPath TEXT," +
            "folderName TEXT," +
            "videoPath TEXT" +
            ")";

    /**
     * onUpgrade is empty, so raising this version changes no schema.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "VideoVault";

    private static final String TABLE_HIDE_VIDEO = "hideVideo";

    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO_CURRENT_PATH = "videoCurrentPath";
    private static final String KEY_FOLDER_NAME = "folderName";
    private static final String KEY_VIDEO_PATH = "videoPath";

    public DBHelper(Context context) {
        // Passing an absolute path as the name makes SQLiteOpenHelper open the file at that path.
        super(context, AppUtils.DatabasePath + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addHideVideoInfo(HideVideoModel tempHideVideoModel) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_CURRENT_PATH, tempHideVideoModel.getVideoCurrentPath());
        values.put(KEY_VIDEO_PATH, tempHideVideoModel.getVideoPath());
        values.put(KEY_FOLDER_NAME, tempHideVideoModel.getFolderName());

        // Inserting Row
        db.insert(TABLE_HIDE_VIDEO, null, values);
    }

    /**
     * Returns true whether or not any row matched the id.
     */
    public boolean UpdateFolderVideo(String foldername, String id) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update " + TABLE_HIDE_VIDEO + " SET " + KEY_FOLDER_NAME + "=? where id=? ",
                new Object[]{foldername, id});
        return true;
    }

    /**
     * Matches folderName exactly and returns an empty list when no rows match.
     */
    public List<HideVideoModel> getHideVideoDetail(String folderName) {

        List<HideVideoModel> hideVideoList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_HIDE_VIDEO + " where " + KEY_FOLDER_NAME + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{folderName});
        while (cursor.moveToNext()) {
            HideVideoModel hideVideoModel = new HideVideoModel();
            hideVideoModel.setId(cursor.getString(0));
            hideVideoModel.setVideoCurrentPath(cursor.getString(1));
            hideVideoModel.setFolderName(cursor.getString(2));
            hideVideoModel.setVideoPath(cursor.getString(3));
            hideVideoList.add(hideVideoModel);
        }
        cursor.close();

        return hideVideoList;
    }

    /**
     * Deletes at most the one row with this id, since id is the primary key.
     */
    public void deleteExportVideo(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_HIDE_VIDEO + " where " + KEY_ID + "=?", new Object[]{id});
    }

}
