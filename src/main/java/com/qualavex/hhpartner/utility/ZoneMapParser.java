/*
 * Reads zone centres from an XML stream into a map of MapMarker objects keyed by zip code. A
 * single pull loop does the work: a zoneCenter start tag creates the map, and each dict start tag
 * begins a marker. The zipcode, latitude and longitude tags fill that marker, and the dict end tag
 * completes it and stores it. Parse and number errors propagate to the caller.
 */
package com.qualavex.hhpartner.utility;

import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.qualavex.hhpartner.h.MapMarker;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ZoneMapParser {
    public Map<String, MapMarker> parseZoneMap(InputStream inStream) throws Exception {
        // If no zoneCenter tag appears, this stays null and null is returned. A dict before it
        // would fail on put.
        Map<String, MapMarker> markers = null;
        MapMarker marker = null;

        //获得pull解析器对象
        XmlPullParser parser = Xml.newPullParser();
        //指定解析的文件和编码格式
        parser.setInput(inStream, "utf-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("zoneCenter".equals(parser.getName())) {
                        markers = new Hashtable<String, MapMarker>();
                    }
                    else if ("dict".equals(parser.getName())) {
                        marker = new MapMarker();
                    }
                    else if ("zipcode".equals((parser.getName()))) {
                        marker.setZipcode(Integer.parseInt(parser.nextText()));
                    }
                    else if ("latitude".equals((parser.getName()))) {
                        marker.setLatitude(Double.parseDouble(parser.nextText()));
                    }
                    else if ("longitude".equals((parser.getName()))) {
                        marker.setLongitude(Double.parseDouble(parser.nextText()));
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("dict".equals(parser.getName())) {
                        marker.setLocation(new LatLng(marker.getLatitude(), marker.getLongitude()));
                        marker.setDriverCount(0);
                        // The key is the parsed integer as text, so a zip code of 07030 is stored
                        // as "7030". A repeated zip code replaces the earlier marker.
                        markers.put("" + marker.getZipcode(), marker);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return markers;
    }
}
