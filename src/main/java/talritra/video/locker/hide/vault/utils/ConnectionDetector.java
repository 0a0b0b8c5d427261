/*
 * Reports whether a default network exists and is connected; when there is no default network,
 * getActiveNetworkInfo returns null, which counts as offline.
 */
package talritra.video.locker.hide.vault.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {

    private Context mContext;

    public ConnectionDetector(Context context) {
        mContext = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting returns false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
