package com.qualavex.hhpartner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.qualavex.hhpartner.chat.ChatBinder;
import com.qualavex.hhpartner.config.ApiKeys;
import com.qualavex.hhpartner.g.ServiceListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service that holds the PubNub client for the current user.
 */
public class ChatService extends Service {

    /**
     * The map is returned directly, so changes made by callers are visible to the service.
     */
    private final Map<String, List<ServiceListener>> channelListeners = new HashMap<>();
    private PubNub pubNub;
    private final Map<ServiceListener, String> listeners = new HashMap<>();
    private app.model.BaseItem currentUser;
    private boolean userSet = false;

    public Map<String, List<ServiceListener>> getChannelListeners() {
        return channelListeners;
    }

    public ChatService() {}

    public PubNub getPubNub() {

        if (currentUser == null) {
            Log.i("ChatService", "currentUser was null on get PubNub");
        }

        // The client is created lazily on the first call and then reused, so its uuid stays fixed
        // to the user set at that time. Without a user it keeps the uuid PubNub makes for it.
        if (pubNub == null) {
            PNConfiguration pubnubConfig = new PNConfiguration();
            pubnubConfig.setSubscribeKey(ApiKeys.subscribeKey);
            pubnubConfig.setPublishKey(ApiKeys.publishKey);
            pubnubConfig.setOrigin(ApiKeys.pubnubOrigin);
            pubnubConfig.setSecure(ApiKeys.pubnubSecure);
            String uuid = currentUser != null ? String.valueOf(currentUser.getId()) : pubnubConfig.getUuid();
            Log.i("ChatService", "uuid is: " + uuid);
            pubnubConfig.setUuid(uuid);
            pubnubConfig.setReconnectionPolicy(PNReconnectionPolicy.EXPONENTIAL);
            pubNub = new PubNub(pubnubConfig);
        }
        return pubNub;
    }

    @Override
    public void onCreate() {
        Log.i("ChatService", "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.i("ChatService", "onDestroy");
        super.onDestroy();
    }

    // binder handed to clients that bind to this service
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder.
        return new ChatBinder(this, null);
    }

    public void setCurrentUser(app.model.BaseItem user) {
        currentUser = user;
        // Once set, the flag stays true, even if the user passed in is null.
        userSet = true;
    }

    public boolean isUserSet() {
        return userSet;
    }
}
