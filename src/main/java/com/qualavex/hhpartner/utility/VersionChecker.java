/*
 * Reads the installed app's version name and compares dotted version strings to decide whether a
 * store version is newer. appVersionName stays empty until loadAppVersion succeeds, and
 * isNewerVersion returns false when either version is empty.
 */
package com.qualavex.hhpartner.utility;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionChecker {

    public String appVersionName = "";

    /**
     * Parts are compared as integers, so "2.10" beats "2.9". The result is -1, 0 or 1, and a
     * non-numeric part throws NumberFormatException.
     */
    private int compareVersions(String ver1, String ver2) {
        String[] vals1 = ver1.split("\\.");
        String[] vals2 = ver2.split("\\.");
        int min = Math.min(vals1.length, vals2.length);
        int result = 0;

        for (int i = 0; i < min; i++) {
            int val1 = Integer.valueOf(vals1[i]);
            int val2 = Integer.valueOf(vals2[i]);
            if (val1 < val2) {
                result = -1;
                break;
            }
            if (val1 > val2) {
                result = 1;
                break;
            }
        }

        // Equal common parts: the version with more parts is newer
        if (result == 0 && vals1.length != vals2.length) {
            if (vals1.length > vals2.length) {
                result = 1;
            }
            else {
                result = -1;
            }
        }
        return result;
    }
    public void loadAppVersion(Context context) {
        String appPackageName = context.getPackageName();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);

            this.appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNewerVersion(String appStoreVersion, String localVersion) {
        if (appStoreVersion.equals(""))
            return false;

        if (localVersion.equals(""))
            return false;

        // Only a strictly greater store version counts, so equal versions return false.
        if (compareVersions(appStoreVersion, localVersion) > 0) {
            return true;
        }

        return false;
    }
}
