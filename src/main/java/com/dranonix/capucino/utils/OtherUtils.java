/*
 * Checks whether GPS or network location is on; when neither is, it shows a toast and opens the
 * system location settings.
 */
package com.dranonix.capucino.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

public class OtherUtils {

    /**
     * True when the location service is on; otherwise asks the user to turn it on.
     */
    public static boolean initGPS(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return true;
        }
        // Returns false right after launching the settings screen; the result does not wait for
        // the user's choice.
        Toast.makeText(activity, "请打开定位服务", Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return false;
    }
}
