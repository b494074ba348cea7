/*
 * Thin static wrappers over the PubNub client. One builds a client from the app's key settings for
 * a given uuid; the others subscribe, publish, unsubscribe and read channel history on a client
 * the caller passes in and owns. Publishing and history run asynchronously and report through the
 * supplied callbacks.
 */
package com.qualavex.hhpartner.location;

import android.util.Log;

import com.google.gson.JsonParser;
import com.qualavex.hhpartner.config.ApiKeys;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PubNubHelper {

    public static PubNub createPubNub(String uuid) {
        Log.d("PUBNUB", "Initializing PubNub");

        PNConfiguration pubnubConfig = new PNConfiguration();
        pubnubConfig.setSubscribeKey(ApiKeys.subscribeKey);
        pubnubConfig.setPublishKey(ApiKeys.publishKey);
        pubnubConfig.setOrigin(ApiKeys.pubnubOrigin);
        pubnubConfig.setSecure(ApiKeys.pubnubSecure);
        pubnubConfig.setUuid(uuid);
        // Dropped connections are retried automatically, with growing delays between attempts.
        pubnubConfig.setReconnectionPolicy(PNReconnectionPolicy.EXPONENTIAL);
        PubNub pubNub = new PubNub(pubnubConfig);

        return pubNub;
    }

    public static void subscribeToChannels(PubNub pubNub, List<String> channels, SubscribeCallback subscribeCallback) {
        // The listener is registered on the client as a whole, so it receives messages from every
        // subscribed channel, not only those in this list.
        pubNub.addListener(subscribeCallback);
        pubNub.subscribe()
                .channels(channels)
                .execute();

    }

    public static void subscribeToChannel(PubNub pubNub, String channel, SubscribeCallback subscribeCallback) {
        pubNub.addListener(subscribeCallback);
        List<String> channelList = new ArrayList<>();
        channelList.add(channel);
        pubNub.subscribe()
                .channels(channelList)
                .execute();

    }

    public static void publishMessage(PubNub pubNub, String channelName, Object msg, PNCallback<PNPublishResult> pnPublishResultPNCallback) {
        pubNub.publish()
                .channel(channelName)
                .message(new JsonParser().parse(msg.toString()))
                .async(pnPublishResultPNCallback);
    }


    public static void unsubscribeFromChannel(PubNub pubNub, String channelname) {
        pubNub.unsubscribe().channels(Arrays.asList(channelname)).execute();
    }

    public static void unsubscribeAll(PubNub pubNub) {
        pubNub.unsubscribeAll();
    }

    public static void fetchHistory(PubNub pubNub, String channelName, PNCallback<PNHistoryResult> pnHistoryResultPNCallback, int number, boolean reverse) {

        // When reverse is true the oldest messages come first; includeTimetoken attaches each
        // message's timetoken, and count caps how many are returned.
        pubNub.history()
                .channel(channelName)
                .count(number)
                .includeTimetoken(true)
                .reverse(reverse)
                .async(pnHistoryResultPNCallback);
    }

}
