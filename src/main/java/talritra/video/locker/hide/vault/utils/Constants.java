/*
 * Holds request codes and preference key strings used across screens. It also dismisses dialogs
 * without crashing when their host activity is finishing or gone.
 */
package talritra.video.locker.hide.vault.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;

public class Constants {


    /**
     * The codes 1 to 4 are distinct, so a result handler can tell the four requests apart.
     */
    public final static int REQUEST_CODE_ADD_IMAGE = 1;
    public final static int REQUEST_CODE_PERMISSION = 2;
    public final static int REQUEST_CODE_PERMISSION_WRITE = 3;
    public final static int REQUEST_CODE_ADD_VIDEO_FROM_GALLERY = 4;

    public static String FOLDER_NAME = "folderName";

    public static final String GOOGLE_TEST_DEVICE = "" +
            "";

    public static void setFacebookTest() {
    }

    // For SharedPreferences:
    public static String PRFS_NAME = "MyAppPrfs";
    public static String PRFS_ADS1 = "ads1";

    /**
     * Does nothing for a null dialog or one that is not showing. If the dialog's base context is
     * an Activity, it dismisses only while that activity is not finishing and, on API 17 and later
     * where isDestroyed exists, not destroyed. Any other base context is dismissed directly.
     */
    public static void dismissWithCheck(Dialog dialog) {
        Log.d("DIALOG", "Dismiss Dialog With Check");

        if (dialog != null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext())
                    .getBaseContext();
            if (context instanceof Activity) {

                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ?
                        (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) : !((Activity) context).isFinishing()) {
                    dismissWithTryCatch(dialog);
                }
            } else {
                dismissWithTryCatch(dialog);
            }
        }
    }

    /**
     * Catches and logs every exception from dismiss, so dismissing a dialog whose window is
     * already detached cannot crash the caller.
     */
    public static void dismissWithTryCatch(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (final IllegalArgumentException e) {
            Log.d("DIALOG", "Dismiss Dialog With IllegalArgumentException : " + e.getMessage());
        } catch (final Exception e) {
            Log.d("DIALOG", "Dismiss Dialog With Exception : " + e.getMessage());
        }
    }

}
