/*
 * Reports whether the app holds the ACCESS_WIFI_STATE permission by comparing ContextCompat's
 * self-check result with PERMISSION_GRANTED; any other result gives false.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    public static boolean hasWifiStatePermission(Context context) {
        int wifiStateAck =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        return wifiStateAck == PackageManager.PERMISSION_GRANTED;
    }

}
