/*
 * Maps the exact strings zh, zh_CN and zh_TW to "CN". Every other locale string, such as zh_HK,
 * gives "US".
 */
package com.qualavex.hhpartner.utility;

public class RegionUtils {

    public static String countryFromLocale(String locale) {
        if(locale.equals("zh_CN") || locale.equals("zh") || locale.equals("zh_TW")) {
            return "CN";
        }
        else {
            return "US";
        }
    }

}
