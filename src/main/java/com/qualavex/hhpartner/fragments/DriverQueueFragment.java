/*
 * Lets a driver join or leave a queue and shows the driver's place in it, both from server replies
 * and from live queue messages. onCreate reads the stored token and the driver from the arguments,
 * creates a PubNub client named from the driver id and asks DriverQueueClient for the current
 * queues. Replies reach onObjectLoaded and onObjectUpdated, which set the position text, show or
 * hide the dequeue button, subscribe to or unsubscribe from the queue channel and ask the host to
 * navigate. While subscribed, queueCallback reads each pushed queue update and posts this driver's
 * position to the main thread. onDestroy detaches the callback and tears down the client.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.model.Driver;
import app.prefs.PreferenceStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverQueueClient;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.location.PubNubHelper;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverQueueFragment extends Fragment implements JsonObjectListener, View.OnClickListener {

    private DriverQueueClient request;
    private TextView queueText;
    private Button queueButton;
    private Driver driver;
    private UriListener listener;
    private Button dequeueButton;
    private String token;
    private PubNub pubNub;

    /**
     * The driver goes into the arguments under "DRIVER", the key onCreate reads back.
     */
    public static DriverQueueFragment newInstance(Driver driver) {
        DriverQueueFragment fragment = new DriverQueueFragment();
        Bundle args = new Bundle();
        args.putParcelable("DRIVER", driver);
        fragment.setArguments(args);
        return fragment;
    }

    public DriverQueueFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UriListener; onDetach clears it again, so navigate is a no-op
        // while detached.
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void navigate(Uri uri) {
        if (listener != null) {
            listener.onUriReceived(uri);
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.buttonQueue:
                if (driver != null) {
                    // A new client is built for each join press. The navigation request below is
                    // sent whether or not the join was started.
                    request = new DriverQueueClient(this, driver.getId(), token);
                    try {
                        request.joinDriverQueue();
                    } catch (JSONException e) {
                    }
                }
                navigate(Uri.parse("fleetapp.example://DriverFragment?action=1"));
                break;
            case R.id.buttonDequeue:
                // The client is built before the dialog because the positive button's handler uses
                // the request field. setDriverActive(false) runs only if the user confirms, and
                // Cancel just closes the dialog.
                request = new DriverQueueClient(this, driver.getId(), token);
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setTitle(getResources().getString(R.string.dequeue));
                alertDialog.setMessage(getResources().getString(R.string.dequeue_message));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A JSONException here is swallowed, and the dialog is still
                                    // dismissed.
                                    request.setDriverActive(false);
                                } catch (JSONException e) {
                                }
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore.setContext(getContext());
        SharedPreferences prefs = PreferenceStore.getPreferences();
        token = prefs.getString("JWT_ACCESS_TOKEN", "");
        if (getArguments() != null) {
            driver = getArguments().getParcelable("DRIVER");
            // The client name is built from the driver id, for example id 42 gives "DRIVER_42".
            // pubNub stays null when there are no arguments, which is why onDestroy checks it.
            pubNub = PubNubHelper.createPubNub("DRIVER_" + driver.getId());
            request = new DriverQueueClient(this, driver.getId(), token);
            try {
                request.fetchDriverQueues();
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_driver_function, container, false);
        queueText = (TextView) view.findViewById(R.id.textViewQueue);
        // The position starts blank until a reply or a queue message fills it in.
        queueText.setText("");
        queueButton = (Button) view.findViewById(R.id.buttonQueue);
        queueButton.setOnClickListener(this);
        dequeueButton = (Button) view.findViewById(R.id.buttonDequeue);
        dequeueButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client made in onCreate stops listening to the queue channel with this fragment.
        if (pubNub != null) {
            pubNub.removeListener(queueCallback);
            PubNubHelper.unsubscribeAll(pubNub);
            pubNub.destroy();
        }
    }

    @Override
    public void onObjectUpdated(JSONObject object) {
        if (object != null) {
            // A null reply is ignored. A reply with "active", "driver" and "position" leads to
            // navigation. A reply with only "detail" among these re-enables the queue button, and
            // any other reply changes nothing.
            if (object.has("active") && object.has("driver") && object.has("position")) {
                navigate(Uri.parse("fleetapp.example://DriverFunctionFragment?action=1"));
            } else {
                if (object.has("detail")) {
                    if (queueButton != null) {
                        queueButton.setPressed(false);
                        queueButton.setClickable(true);
                        queueButton.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        // This branch runs when any of the three keys is missing. Inside it, "active" and "driver"
        // are present, so "position" is absent, getInt throws, and the catch clears the text and
        // navigates with action 2.
        if (!object.has("active") || !object.has("driver") || !object.has("position")) {
            if (object.has("active") && object.has("driver")) {
                try {
                    int position = object.getInt("position");
                    if (position != -1) {
                        queueText.setText(String.valueOf(position));
                    } else {
                        queueText.setText("");
                      navigate(Uri.parse("fleetapp.example://DriverFunctionFragment?action=1"));
                    }
                } catch (JSONException e) {
                    queueText.setText("");
                    navigate(Uri.parse("fleetapp.example://DriverFunctionFragment?action=2"));
                }
            }
        } else {
            // Full record: position -1 means the driver is not queued, so the view is cleared, the
            // dequeue button hidden, the channel dropped and the host asked to navigate. For
            // example position 3 with active true shows "3", reveals dequeue and subscribes to the
            // queue channel; active false clears the view and unsubscribes.
            try {
                int position = object.getInt("position");
                if (position != -1) {
                    if (object.getBoolean("active")) {
                        queueText.setText(String.valueOf(position));
                        dequeueButton.setVisibility(View.VISIBLE);
                        ArrayList<String> channelList = new ArrayList<>();
                        channelList.add("BASE_DRIVER_QUEUE_CHANNEL");
                        PubNubHelper.subscribeToChannels(pubNub, channelList, queueCallback);
                    } else {
                        if (queueText != null && dequeueButton != null) {
                            queueText.setText("");
                            dequeueButton.setVisibility(View.GONE);
                            PubNubHelper.unsubscribeFromChannel(pubNub, "BASE_DRIVER_QUEUE_CHANNEL");
                        }
                    }
                } else {
                    queueText.setText("");
                    dequeueButton.setVisibility(View.GONE);
                    PubNubHelper.unsubscribeFromChannel(pubNub, "BASE_DRIVER_QUEUE_CHANNEL");
                    navigate(Uri.parse("fleetapp.example://DriverFunctionFragment?action=1"));
                }
            } catch (JSONException e) {
                // Reached when "position" is not an int or "active" is not a boolean. Note that it
                // does not hide the dequeue button.
                queueText.setText("");
                PubNubHelper.unsubscribeFromChannel(pubNub, "BASE_DRIVER_QUEUE_CHANNEL");
                navigate(Uri.parse("fleetapp.example://DriverFunctionFragment?action=2"));
            }
        }
    }

    /**
     * Kept in a field so that onDestroy can remove the very instance that was registered in
     * subscribeToChannels.
     */
    SubscribeCallback queueCallback = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {

            // Only these connection categories are logged; every other status is ignored.
            switch (status.getCategory()) {
                case PNReconnectedCategory:
                    Log.d("DriverFunctionFragment", "PNReconnectedCategory");
                    break;
                case PNConnectedCategory:
                    Log.d("DriverFunctionFragment", "PNConnectedCategory");
                    break;
                case PNDecryptionErrorCategory:
                    Log.d("DriverFunctionFragment", "PNDecryptionErrorCategory");
                    break;
                case PNUnexpectedDisconnectCategory:
                    Log.d("DriverFunctionFragment", "PNUnexpectedDisconnectCategory");
                    break;
            }
        }

        @Override
        public void message(PubNub pubnub, final PNMessageResult message) {

            try {
                if (message.getMessage() != null) {
                    // Looks for this driver in the queue update and shows its position
                    Log.d("DriverFunctionFragment", "Queue");
                    // Each value of the message object is cast to an array of entries with "id"
                    // and "position", for example {"q":[{"id":7,"position":2}]} shows "2" for
                    // driver 7. Any other shape throws, and the catch only prints the stack trace.
                    JsonObject jsonObject = message.getMessage().getAsJsonObject();

                    Set<String> keys = jsonObject.keySet();
                    for (String key : keys) {

                        JsonArray array = (JsonArray) jsonObject.get(key);
                        for (int i = 0; i < array.size(); i++) {
                            final JsonObject item = (JsonObject)array.get(i);
                            JsonElement base = item.get("id");
                            // The first entry matching this driver wins. The return skips the
                            // clearing step below, so a match is never followed by a blank view.
                            if (base.getAsInt() == driver.getId()) {
                                // View changes are posted to the main looper, so they run on the
                                // UI thread whatever thread delivers the message.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        queueText.setText(String.valueOf(item.get("position").getAsInt()));
                                        dequeueButton.setVisibility(View.VISIBLE);
                                    }
                                });
                                return;
                            }
                        }

                    }
                    // Reached only when no array holds this driver, which means the driver has
                    // left the queue, so the position is cleared and the dequeue button hidden.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            queueText.setText("");
                            dequeueButton.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {

        }
    };
}
