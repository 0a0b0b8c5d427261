/*
 * Reads and writes string settings in one private preferences file, and stores the album name list
 * as a JSON string array under ALBUM_IMAGES. addAlbumVideo reads the whole list, appends one name
 * and writes the whole list back.
 */
package talritra.video.locker.hide.vault.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPref {

    public final static String MyPref = "MyPref";
    public final static String pinLock = "pinLock";
    public final static String vibrate = "vibrate";
    public final static String securityQue = "securityQue";
    public final static String securityAns = "securityAns";
    public final static String timeDelay = "timeDelay";
    public final static String ALBUM_IMAGES = "albumImages";
    public final static String oneTime = "oneTime";


    /**
     * commit writes to disk before returning.
     */
    public static void setSharedPrefData(Context con, String key, String value) {
        SharedPreferences sp_main;
        SharedPreferences.Editor editor_main;
        sp_main = con.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        editor_main = sp_main.edit();
        editor_main.putString(key, value);
        editor_main.commit();
    }

    /**
     * A key that was never set returns the string "0", not null.
     */
    public static String getSharedPrefData(Context con, String key) {
        SharedPreferences sp_main;
        String str = "0";
        sp_main = con.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return sp_main.getString(key, str);
    }

    /**
     * Duplicates are not checked, so adding the same name twice stores it twice.
     */
    public static void addAlbumVideo(Context context, String album) {
        List<String> arrAlbum = getAlbumVideo(context);
        if (arrAlbum == null)
            arrAlbum = new ArrayList<String>();
        arrAlbum.add(album);
        saveAlbumVideo(context, arrAlbum);
    }

    /**
     * Returns null when the list was never saved, which differs from an empty list saved earlier.
     * Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that callers can
     * add to.
     */
    public static List<String> getAlbumVideo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        List<String> albumList = new ArrayList<String>();
        if (pref.contains(ALBUM_IMAGES)) {
            String obj = pref.getString(ALBUM_IMAGES, null);
            Gson gson = new Gson();
            String[] strArray = gson.fromJson(obj, String[].class);
            List<String> streetsList = Arrays.asList(strArray);
            albumList = new ArrayList<String>(streetsList);
        } else
            return null;

        return albumList;
    }


    /**
     * Replaces the stored list as a whole with the JSON of albumList.
     */
    public static void saveAlbumVideo(Context context, List<String> albumList) {
        SharedPreferences pref = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(albumList);

        editor.putString(ALBUM_IMAGES, json);
        editor.commit();
    }


}
