/*
 * Receives the PubNub server time for an account booking message. It hands that time, with the
 * message's count and publish timetoken, to the main thread as a DriverAccountTimeRunnable.
 */
package com.qualavex.hhpartner.activities;

import android.os.Handler;
import android.os.Looper;

import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.PNTimeResult;

class DriverAccountTimeCallback extends PNCallback<PNTimeResult> {
    final PubNubMessageListener listener;
    final int count;
    final long sentTime;
    DriverAccountTimeCallback(PubNubMessageListener listener, int count, long sentTime){
        this.listener = listener;
        this.count = count;
        this.sentTime = sentTime;
    }

    @Override
    public void onResponse(PNTimeResult result, PNStatus status) {
        if(result != null) {
            long timetoken = result.getTimetoken();
            // Posting to the main Looper moves the sound and dialog work onto the UI thread,
            // whichever thread delivers this response. A null result does nothing.
            new Handler(Looper.getMainLooper()).post(new DriverAccountTimeRunnable(this, timetoken));
        }
    }
}
