/*
 * Reads the PubNub keys, origin and TLS flag and the web service and zone boundary URLs from app
 * resources once, during class initialisation. MainApplication.getInstance() must already return
 * the application the first time any field is touched.
 */
package com.qualavex.hhpartner.config;

import com.qualavex.hhpartner.MainApplication;
import com.qualavex.hhpartner.R;

public class ApiKeys {

    public static final String publishKey = MainApplication.getInstance().getResources().getString(R.string.pub_key);
    public static final String subscribeKey = MainApplication.getInstance().getResources().getString(R.string.sub_key);
    public static final String webServiceUrl = MainApplication.getInstance().getResources().getString(R.string.web_service_url);
    public static final String pubnubOrigin = MainApplication.getInstance().getResources().getString(R.string.pubnub_origin);
    public static final boolean pubnubSecure = MainApplication.getInstance().getResources().getBoolean(R.bool.pubnub_secure);
    public static final String zoneBoundariesUrl = MainApplication.getInstance().getResources().getString(R.string.zone_boundaries_url);

}
