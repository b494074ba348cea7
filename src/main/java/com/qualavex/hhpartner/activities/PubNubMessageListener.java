/*
 * PubNub subscription handler that drives DriverMapsActivity by changing its fields and calling
 * its methods. Connection status changes reload the driver status or grey the car marker. A
 * message's channel name decides which booking kind it is. For the three booking channels, the
 * handler sets bookingType, forwards the payload, and asks PubNub for the server time. The
 * matching time callback then compares that time with the message's publish timetoken, and its
 * runnable opens the booking dialog only if time remains.
 */
package com.qualavex.hhpartner.activities;

import android.util.Log;

import com.google.gson.JsonParseException;

import com.qualavex.hhpartner.R;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import org.json.JSONException;

class PubNubMessageListener extends SubscribeCallback{
    final DriverMapsActivity activity;
    PubNubMessageListener(DriverMapsActivity activity){
        this.activity = activity;
    }
    @Override
    public void status(PubNub pubnub, PNStatus status) {
        // Only these five categories are handled. All other status categories are ignored.
        switch(status.getCategory()){
            case PNConnectedCategory:
                Log.d("DriverMapsActivity", "PNConnectedCategory");
                try {
                    // The driver status is loaded on both connect and reconnect. A JSONException
                    // is ignored so status handling carries on.
                    if(activity.driverStatusLoader != null) {
                        activity.driverStatusLoader.loadStatus();
                    }
                }
                catch (JSONException ignore){

                }
                break;

            case PNTimeoutCategory:
                Log.d("DriverMapsActivity", "PNTimeoutCategory");
                // The grey icon is stored on the activity even when no marker exists yet, and the
                // marker is updated only if present.
                activity.carIconRes = R.drawable.car_map_grey;
                if(activity.carMarker != null)
                    activity.carMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(activity.carIconRes));
                // Only a timeout starts a reconnect here. An unexpected disconnect just greys the
                // icon.
                activity.pubnub.reconnect();
                break;

            case PNUnexpectedDisconnectCategory:
                Log.d("DriverMapsActivity", "PNUnexpectedDisconnectCategory");
                activity.carIconRes = R.drawable.car_map_grey;
                if(activity.carMarker != null)
                    activity.carMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(activity.carIconRes));
                break;
            case PNReconnectedCategory:
                Log.d("DriverMapsActivity", "PNReconnectedCategory");
                try {
                    if(activity.driverStatusLoader != null) {
                        activity.driverStatusLoader.loadStatus();
                    }
                }
                catch (JSONException ignore){

                }
                break;

            case PNDecryptionErrorCategory:
                Log.d("DriverMapsActivity", "PNDecryptionErrorCategory");
                break;

        }
    }
    @Override
    public void message(final PubNub nub, final PNMessageResult message) {
        // Messages with a null payload are dropped without reading the channel.
        if(message.getMessage() != null) {
            Log.d("DriverMapsActivity", message.getChannel());
            if(message.getChannel().equals("DRIVER_" + activity.driver.getDriverId() + "_CHANNEL")) {
                // bookingType is set before onBookingMessage so the handler sees the kind of the
                // current message: 1 for direct, 2 for route, 3 for account.
                activity.bookingType = 1;
                activity.onBookingMessage(message.getMessage().getAsJsonObject());

                // The count comes from the payload's "count" field and defaults to 3. Each unit is
                // 10 s of response window, so the default is 30 s.
                int count = 3;
                try {
                    if(message.getMessage().getAsJsonObject().has("count")){
                        count = message.getMessage().getAsJsonObject().get("count").getAsInt();
                    }
                }
                catch (JsonParseException e) {
                    // keep the default count
                }
                // The publish timetoken becomes sentTime. The elapsed time is later measured
                // against PubNub's server time rather than the device clock.
                final long timetoken = message.getTimetoken();
                nub.time().async(new DriverTimeCallback(this, count, timetoken));
            }
            else if(message.getChannel().equals("RESERVATION_CANCEL_" + activity.driver.getDriverId() + "_CHANNEL")){
                // Cancellation messages are forwarded without changing bookingType and without
                // starting a timer or dialog.
                activity.onBookingMessage(message.getMessage().getAsJsonObject());
            }
            else if(message.getChannel().equals("DRIVER_" + activity.baseId + "_" + activity.driver.getDriverId() + "_CHANNEL")) {
                // Route bookings use the channel that includes baseId and are timed by
                // DriverRouteTimeCallback.
                activity.bookingType = 2;
                activity.onBookingMessage(message.getMessage().getAsJsonObject());

                int count = 3;
                try {
                    if(message.getMessage().getAsJsonObject().has("count")){
                        count = message.getMessage().getAsJsonObject().get("count").getAsInt();
                    }
                }
                catch (JsonParseException e) {
                    // keep the default count
                }
                final long timetoken = message.getTimetoken();
                nub.time().async(new DriverRouteTimeCallback(this, count, timetoken));
            }

            else if(message.getChannel().equals("DRIVER_ACCOUNT_" + activity.baseId + "_" + activity.driver.getDriverId() + "_CHANNEL")) {
                // Account bookings use the DRIVER_ACCOUNT channel and are timed by
                // DriverAccountTimeCallback. The flow is otherwise the same as the other two
                // booking kinds.
                activity.bookingType = 3;
                activity.onBookingMessage(message.getMessage().getAsJsonObject());
                int count = 3;
                try {
                    if(message.getMessage().getAsJsonObject().has("count")){
                        count = message.getMessage().getAsJsonObject().get("count").getAsInt();
                    }
                }
                catch (JsonParseException e) {
                    // keep the default count
                }
                final long timetoken = message.getTimetoken();
                nub.time().async(new DriverAccountTimeCallback(this, count, timetoken));
            }
        }
    }

    @Override
    public void presence(PubNub nub, PNPresenceEventResult result) {
        // Presence events are only logged by channel name.
        Log.d("DriverMapsActivity", result.getChannel());
    }

}
