/*
 * Stores the refreshed Firebase registration token in the app's preference store whenever Firebase
 * reports a new one.
 */
package com.qualavex.hhpartner.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // get registration token
        String token = FirebaseInstanceId.getInstance().getToken();

        saveToken(token);
    }

    private void saveToken(String token) {
        Log.i("FirebaseIIdService", "onTokenRefresh called, token is: " + token);
        // Each refresh overwrites the previous value under the same key, so only the latest token
        // is kept.
        app.prefs.PreferenceStore.getEditor().putString("FIREBASE_REGISTRATION_TOKEN", token).commit();
    }

}
