/*
 * Returns the device's brand and model strings from the platform build information.
 */
package com.qualavex.hhpartner.utility;

import android.os.Build;

public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
