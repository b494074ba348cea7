/*
 * Runs the map screen for an online driver. It shows the driver's own car, other drivers' cars,
 * zone outlines and zone driver counts, offers incoming bookings, and carries an accepted booking
 * through its stops to drop-off. onCreate builds the driver, the six local stores, the loaders and
 * the PubNub client, and onPostCreate resumes the newest stored booking; onMapReady then starts
 * the one-second counters and joins the event bus, while onConnected starts the fused location
 * updates that feed onLocationChanged. Several fields are shared by all these paths: driverBusy
 * gates offers and the drawing of other cars, bookingType (1, 2 or 3) picks the store, status
 * request and channel a booking uses, and lastLocation is the baseline for the 15 m movement
 * filter. Each answer to an offer sends a status to the server, records it locally with a
 * timestamp and sets the driver's server status.
 */
package com.qualavex.hhpartner.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import storage.AccountBookingStatusDao;
import storage.BaseBookingStatusDao;
import storage.BookingDao;
import storage.BookingRecordDao;
import storage.BookingStatusDao;
import storage.LastBookingDao;
import app.prefs.PreferenceStore;
import app.booking.BookingRecord;
import app.booking.Itinerary;
import app.booking.DriverLocation;
import app.booking.Schedule;
import app.booking.Timetable;
import app.booking.Trip;
import app.booking.TripSummary;
import app.model.Driver;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.maps.android.ui.IconGenerator;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BookingDriverLocationsRequest;
import com.qualavex.hhpartner.api.ApplicationVersionLoader;
import com.qualavex.hhpartner.api.BaseBookingDriverLocationRequest;
import com.qualavex.hhpartner.api.BaseDriverLoader;
import com.qualavex.hhpartner.api.DriverLocationRequest2;
import com.qualavex.hhpartner.api.BookingStatusClient;
import com.qualavex.hhpartner.api.BookingStatusLoader;
import com.qualavex.hhpartner.api.BookingStatusRequest;
import com.qualavex.hhpartner.api.CurrentDriverStatusLoader;
import com.qualavex.hhpartner.api.DriverLocationRequest;
import com.qualavex.hhpartner.api.DriverStatusClient;
import com.qualavex.hhpartner.api.ForecastRidesRequest;
import com.qualavex.hhpartner.api.QueueZoneLoader;
import com.qualavex.hhpartner.api.ZoneBoundariesRequest;
import com.qualavex.hhpartner.bus.LabeledAmount;
import com.qualavex.hhpartner.bus.MainThreadBus;
import com.qualavex.hhpartner.bus.NamedEvent;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.fragments.BookingDialogFragment;
import com.qualavex.hhpartner.fragments.BookingFragment;
import com.qualavex.hhpartner.fragments.BookingStatusFragment;
import com.qualavex.hhpartner.fragments.DriverFragment;
import com.qualavex.hhpartner.fragments.DriverQueueFragment;
import com.qualavex.hhpartner.fragments.OfflineDialogFragment;
import com.qualavex.hhpartner.g.BaseListener;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.location.DriverLocationTracker;
import com.qualavex.hhpartner.location.PubNubHelper;
import com.qualavex.hhpartner.h.MapMarker;
import com.qualavex.hhpartner.utility.BookingStatusUtils;
import com.qualavex.hhpartner.utility.DimensionUtil;
import com.qualavex.hhpartner.utility.VersionChecker;
import com.qualavex.hhpartner.utility.ZoneMapParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.qualavex.hhpartner.enums.BookingEvent.*;
import static com.qualavex.hhpartner.enums.JobStatus.*;

/**
 * This is the driver's map screen. Server responses arrive in onObjectLoaded and onObjectUpdated
 * and are told apart by their keys. Child fragments report back through onUriReceived, with the
 * host set to the fragment name. Map gestures and nearby driver lists arrive as bus events once
 * the map is ready.
 */
public class DriverMapsActivity extends BaseActivity implements OnMapReadyCallback, BaseListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        JsonObjectListener, UriListener {

    private static final String TAG = "DriverMapsActivity";
    /**
     * Built in onMapReady with this activity as context and the access token; loadQueueZones runs
     * once per map ready, and a JSONException while building that request is dropped.
     */
    private QueueZoneLoader queueZoneLoader;
    /**
     * Replaced by a new request on every loadZoneBoundaries call, so this field only ever refers
     * to the latest boundary fetch.
     */
    private ZoneBoundariesRequest zoneBoundariesRequest;
    /**
     * Read once in onCreate from the JWT_ACCESS_TOKEN preference and passed to every request
     * object built in this class. logoutDriver blanks the stored preference but leaves this field
     * as it was.
     */
    private String accessToken;
    /**
     * Last position sent through DriverLocationRequest. onConnected, an accepted fix in
     * onLocationChanged and DriverFragment action 1 set it; DriverLocation's constructor takes the
     * driver id, then longitude, then latitude. While it is still null, the first-fix publish in
     * onLocationChanged is skipped.
     */
    private DriverLocation driverLocation;
    /**
     * The driver's own car. onConnected and the results branch of onObjectLoaded remove the old
     * marker before adding a new one, onLocationChanged adds one only when none exists, and its
     * icon always comes from carIconRes.
     */
    Marker carMarker;
    /**
     * Pickup pin placed by BookingFragment action 6; BookingFragment actions 6 to 8 remove it
     * before placing their pin, and it is also removed on cancel and drop-off.
     */
    private Marker pickupMarker;
    /**
     * Destination, waypoint or stop pin, placed by BookingFragment actions 7 and 8 and by the
     * BookingStatusFragment actions that carry coordinates.
     */
    private Marker destinationMarker;
    /**
     * Status history for bookingType 1. findLatest gives the newest record, which
     * restoreActiveBooking and historyCallbackA compare, and each accept, reject or cancel of a
     * type 1 booking inserts a timestamped row here.
     */
    private BookingStatusDao bookingStoreMain;
    /**
     * Booking details for type 1: onBookingMessage inserts the offer, and onObjectLoaded reads it
     * back by booking id when currentBooking is not yet known.
     */
    private BookingRecordDao reservationStoreMain;
    /**
     * Status history for bookingType 2, used in the same way as bookingStoreMain but holding
     * Timetable records.
     */
    private BaseBookingStatusDao bookingStoreBase;
    /**
     * Booking details for type 2; onObjectLoaded looks the record up with findLastById and returns
     * early when it finds none.
     */
    private LastBookingDao reservationStoreBase;
    /**
     * Status history for bookingType 3, holding Itinerary records.
     */
    private AccountBookingStatusDao bookingStoreAccount;
    /**
     * Booking details for type 3, filled from accountBooking in onBookingMessage and read by id in
     * onObjectLoaded.
     */
    private BookingDao reservationStoreAccount;
    /**
     * Point the camera frames together with the driver on each fix while driverBusy is true. It is
     * set from the coordinates passed with BookingFragment actions 6 to 8 and
     * BookingStatusFragment actions 2 and 4 to 7.
     */
    private LatLng destinationLatLng;
    /**
     * Reservation id passed to SignatureActivity as RESERVATION_ID. onBookingMessage sets it from
     * the offer's reserve value, and onObjectLoaded sets it from currentBooking's segment id when
     * the trip panels open.
     */
    private int reservationId;
    /**
     * Set from base.id in the onObjectLoaded branch for objects with id, base and driver keys.
     * Until then it holds 0, so a channel name built earlier carries 0 in the base position, for
     * example DRIVER_0_57_CHANNEL for driver 57.
     */
    int baseId;
    private int launchMode;
    /**
     * Comes from the DRIVER extra, or is rebuilt from the USER_* preferences when the extra is
     * missing; the rest of the class calls driver.getId() without a null check, relying on
     * onCreate to have set it.
     */
    Driver driver;
    /**
     * Baseline for the 15 m movement filter in onLocationChanged. Only the first fix, a fix more
     * than 15 m away, or getLastLocation in onConnected and DriverFragment action 1 replace it.
     */
    private Location lastLocation;
    /**
     * Ten-second timer started after a rejection that keeps the driver online; its onFinish sends
     * DriverFree to the server. Accepting an offer or choosing to go offline cancels it, so a late
     * finish does not mark a driver free after those steps.
     */
    private CountDownTimer bookingCountdown;
    /**
     * Trip panel in the top container, created in onObjectLoaded for an active booking status and
     * moved through its states by the BookingStatusFragment actions.
     */
    private BookingFragment bookingFragment;
    /**
     * Status panel in the main container; it receives every location fix through
     * setCurrentLocation and the receipt flag from BookingFragment action 9.
     */
    private BookingStatusFragment receiptFragment;
    /**
     * Added in onCreate without a back stack entry, so the popBackStack(null,
     * POP_BACK_STACK_INCLUSIVE) calls that remove the booking panels leave it in place.
     */
    private DriverFragment driverFragment;
    private DriverQueueFragment queueFragment;
    private OfflineDialogFragment offlineDialogFragment;
    /**
     * The offer dialog last shown; showBookingDialog dismisses it when it is still added or
     * visible before adding a replacement.
     */
    private BookingDialogFragment driverDialogFragment;
    /**
     * Reused for each fragment add; every transaction is committed right after it is built, so
     * none is left open between calls.
     */
    private FragmentTransaction pendingTransaction;
    /**
     * Shared by the three cancel dialogs. Each create method returns this same dialog while it is
     * still showing, so a second cancel that arrives during the first does not stack another
     * dialog on screen.
     */
    private AlertDialog currentDialog;
    /**
     * Played when a replayed offer opens the offer dialog; prepared in onCreate on the music
     * stream.
     */
    MediaPlayer acceptSound;
    /**
     * Built in onCreate with the location and app indexing APIs, connected in onStart and
     * disconnected only in onDestroy, so fused updates keep arriving while the screen is stopped.
     */
    GoogleApiClient googleApiClient;
    /**
     * Played when a cancel dialog opens and stopped by that dialog's dismiss listener.
     */
    private MediaPlayer cancelSound;
    SupportMapFragment mapFragment;
    private FirebaseAnalytics analytics;
    /**
     * Null until onMapReady. Most map calls check it; the bus handlers rely on the bus being
     * registered only after it is set.
     */
    private GoogleMap googleMap;
    /**
     * A new Timer is created on each startNetworkCheck call; the task it runs cancels itself once
     * networkErrorPending is false.
     */
    private Timer networkCheckTimer;
    private FragmentManager fragmentManager;
    /**
     * Runs tickTask once per second from onMapReady until onDestroy cancels it.
     */
    private Timer tickTimer;
    /**
     * Selects the booking kind: 1, 2 or 3 picks the status store, booking store, status request
     * class and PubNub channel. It is assigned only in restoreActiveBooking and is 0 before that,
     * in which case onBookingMessage takes its default channel branch and stores nothing.
     */
    int bookingType;
    private TimerTask networkCheckTask;
    /**
     * PubNub client for this driver; every publish here passes publishCallback, and onDestroy
     * unsubscribes and destroys it.
     */
    PubNub pubnub;
    private TimerTask tickTask;
    /**
     * Offer or booking being worked on. onBookingMessage replaces it with each new offer,
     * onObjectLoaded reads it from the type's store when it is null, and the type 1 offer actions
     * read its id.
     */
    private TripSummary currentBooking;
    /**
     * Copy of the offer read by the type 2 offer actions 4, 5 and 8.
     */
    private BookingRecord baseBooking;
    /**
     * Number of failed connectivity checks in a row; reset to 0 when the network returns or after
     * more than 30 failures.
     */
    private int networkRetryCount;
    /**
     * Copy of the offer read by the type 3 offer actions 6, 7 and 9.
     */
    private Trip accountBooking;
    /**
     * Last type 1 status sent; the network check resends this object when networkMode is 1.
     */
    private Schedule reservationStatusA;
    /**
     * Last type 2 status sent, and reservationStatusC below the last type 3 one; they are resent
     * for networkMode 2 and 3.
     */
    private Timetable reservationStatusB;
    private Itinerary reservationStatusC;
    /**
     * Asks for nearby drivers around a point through sendLocation; the list comes back as a
     * driver_location_list bus event. Most callers clear the car markers right before asking,
     * because the full-list handler only adds markers.
     */
    private DriverLocationTracker driverLocationCache;
    private BookingStatusRequest bookingUpdaterA;
    /**
     * This is keyed by driver id from driverLocationCache. clearCarMarkers calls remove() on every
     * value and then empties the map.
     */
    private Map<Integer, Marker> carMarkers;
    private BookingStatusLoader bookingUpdaterB;
    /**
     * Zone count pins, keyed by the zone's zipcode as a string; clearZoneMarkers removes them
     * before DriverFragment action 1 reloads the boundaries.
     */
    private Map<String, Marker> zoneMarkers;
    private BookingStatusClient bookingUpdaterC;
    /**
     * Zone centre pins parsed from the zonecenter.xml asset in onCreate and looked up by the keys
     * of the zone count response; if parsing throws, the empty table stays and no zone counts are
     * drawn.
     */
    private Map<String, MapMarker> zoneCenters;
    private DriverStatusClient driverStatusRequest;
    /**
     * A new request is built for every position sent; this field only keeps the last one.
     */
    private DriverLocationRequest locationUpdater;
    private BaseDriverLoader baseDriverLoader;
    private ApplicationVersionLoader versionLoader;
    /**
     * Requests the driver's current status as soon as the driver is known in onCreate.
     */
    CurrentDriverStatusLoader driverStatusLoader;
    /**
     * Start value for each post-rejection countdown; set to 10000 before each timer starts and
     * lowered by 1000 on each tick.
     */
    private int bookingTimeoutMs = 10000;
    /**
     * Pixel padding kept around the driver and the target when the camera fits both with
     * newLatLngBounds.
     */
    private int cameraPaddingPx = 150;
    /**
     * Starts true, so no replayed offer opens and no other cars are drawn until a status response
     * or a dialog action marks the driver free.
     */
    private boolean driverBusy = true;
    /**
     * Set from the bookingstatuseserror flag of an update response; while it is true the network
     * check task keeps testing connectivity.
     */
    private Boolean networkErrorPending = false;
    /**
     * Which status kind to resend once the network returns, 1, 2 or 3, read from the error
     * response's mode field.
     */
    private int networkMode = 1;
    /**
     * Created with the activity on the main thread, so it posts to the main looper; the network
     * check uses it to leave its Timer thread for the resend.
     */
    private Handler mainHandler = new Handler();
    /**
     * Holds delayed gesture runnables; removeCallbacksAndMessages(null) drops a pending scroll
     * re-enable.
     */
    private Handler cameraHandler = new Handler();
    // Seconds left until the next booking location update, car channel publish and nearby drivers refresh
    private int bookingLocationSec = 60;
    /**
     * Reset to 15 after each publish on the driver's own car channel.
     */
    private int locationSendSec = 15;
    /**
     * Reset to 30 after each shared-channel publish and nearby-car refresh made while the driver
     * is free.
     */
    private int nearbyCarsSec = 30;
    /**
     * Set on drop-off and consumed in onResumeFragments, so the booking panels are popped once the
     * activity is resumed.
     */
    private boolean popBackStackPending = false;
    /**
     * Resource id of the own-car icon; -1 only before onCreate sets the start icon, then swapped
     * by the free, busy and assigned status responses.
     */
    int carIconRes = -1;
    /**
     * Last camera target that led to a nearby-car request, compared in the camera-idle listener.
     */
    private LatLng lastCameraTarget = null;
    /**
     * Passed to subscribeToChannels when the base branch of onObjectLoaded subscribes the driver's
     * channels.
     */
    private SubscribeCallback subscribeCallback = new PubNubMessageListener(this);
    /**
     * Passed to every publish; it reads status.isError() and takes no further action on the
     * result.
     */
    private PNCallback<PNPublishResult> publishCallback = new PNCallback<PNPublishResult>() {
        @Override
        public void onResponse(PNPublishResult result, PNStatus status) {
            status.isError();
        }
    };

    /**
     * Receives the newest message of DRIVER_<driverId>_CHANNEL when restoreActiveBooking finds no
     * active type 1 booking, and shows it again as an offer if it is still inside its time window.
     */
    private PNCallback<PNHistoryResult> historyCallbackA = new PNCallback<PNHistoryResult>() {

        @Override
        public void onResponse(PNHistoryResult result, PNStatus status) {
            // A failed history request shows nothing.
            if (status.isError()) {

            } else {
                if (result.getMessages().size() != 0) {
                    // PubNub timetokens count 100-nanosecond units, so dividing by 10000 gives
                    // epoch milliseconds that compare directly with System.currentTimeMillis.
                    final long timeToken = result.getMessages().get(0).getTimetoken() / 10000L;
                    final JsonObject message = result.getMessages().get(0).getEntry().getAsJsonObject();
                    // The history response can arrive off the main thread, so the dialog, the
                    // sound and the store reads run inside a main-looper post.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Message lifetime in units of ten seconds; a missing, zero or
                            // unparsable count falls back to 3, which gives 30 seconds.
                            int bookingExpiry = 3;
                            try {
                                if (message.has("count")) {
                                    bookingExpiry = message.get("count").getAsInt();
                                    if (bookingExpiry == 0) bookingExpiry = 3;
                                }
                            } catch (JsonParseException ex) {
                                bookingExpiry = 3;
                            }

                            // Offer the booking again only while it has not expired
                            long currentMillis = System.currentTimeMillis();
                            // For example a count of 3 gives 30000 ms; for a message sent 12000 ms
                            // ago, diff is 30000 - 12000 = 18000 ms, which becomes the time left
                            // shown by the dialog.
                            int timeout = bookingExpiry * 10000;
                            int diff = (int) (timeout - ((currentMillis - timeToken)));
                            Log.d(TAG, String.valueOf(diff));
                            // diff must be above 0, which drops expired offers, and below the
                            // timeout, which drops a timetoken that is ahead of the device clock.
                            if ((diff > 0) && (diff < timeout)) {
                                // A busy driver is never shown a replayed offer here.
                                if (!driverBusy) {
                                    // The offer is shown unless the newest stored status belongs
                                    // to this same booking and is BookingRejected. For example a
                                    // stored rejection of booking 42 blocks message 42 but not
                                    // message 43, and an empty store always lets the offer
                                    // through.
                                    Schedule latest = bookingStoreMain.findLatest();
                                    if (latest != null) {
                                        if (latest.getBookingId() != message.get("id").getAsInt()) {
                                            onBookingMessage(message);
                                            acceptSound.start();
                                            showBookingDialog(diff);
                                        } else if (latest.getStatus() != BookingRejected.getValue()) {
                                            onBookingMessage(message);
                                            acceptSound.start();
                                            showBookingDialog(diff);
                                        }
                                    } else {
                                        onBookingMessage(message);
                                        acceptSound.start();
                                        showBookingDialog(diff);
                                    }

                                }

                            }
                        }
                    });


                }

            }
        }


    };

    /**
     * Same replay logic as historyCallbackA for the base channel
     * DRIVER_<baseId>_<driverId>_CHANNEL, checked against bookingStoreBase.
     */
    private PNCallback<PNHistoryResult> historyCallbackB = new PNCallback<PNHistoryResult>() {

        @Override
        public void onResponse(PNHistoryResult result, PNStatus status) {
            if (status.isError()) {

            } else {
                if (result.getMessages().size() != 0) {
                    final long timeToken = result.getMessages().get(0).getTimetoken() / 10000L;
                    final JsonObject message = result.getMessages().get(0).getEntry().getAsJsonObject();
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int bookingExpiry = 3;
                            try {
                                if (message.has("count")) {
                                    bookingExpiry = message.get("count").getAsInt();
                                    if (bookingExpiry == 0) bookingExpiry = 3;
                                }
                            } catch (JsonParseException ex) {
                                bookingExpiry = 3;
                            }
                            long currentMillis = System.currentTimeMillis();
                            int timeout = bookingExpiry * 10000;
                            int diff = (int) (timeout - ((currentMillis - timeToken)));

                            // Same window test as historyCallbackA, without the debug log of diff.
                            if ((diff > 0) && (diff < timeout)) {
                                if (!driverBusy) {
                                    Timetable latest = bookingStoreBase.findLatest();
                                    if (latest != null) {
                                        if (latest.getBookingId() != message.get("id").getAsInt()) {
                                            onBookingMessage(message);
                                            acceptSound.start();
                                            showBookingDialog(diff);
                                        } else if (latest.getStatus() != BookingRejected.getValue()) {
                                            onBookingMessage(message);
                                            acceptSound.start();
                                            showBookingDialog(diff);
                                        }
                                    } else {
                                        onBookingMessage(message);
                                        acceptSound.start();
                                        showBookingDialog(diff);
                                    }

                                }

                            }
                        }
                    });


                }

            }
        }


    };

    /**
     * Same replay logic for the account channel DRIVER_ACCOUNT_<baseId>_<driverId>_CHANNEL,
     * checked against bookingStoreAccount.
     */
    private PNCallback<PNHistoryResult> historyCallbackC = new PNCallback<PNHistoryResult>() {

        @Override
        public void onResponse(PNHistoryResult result, PNStatus status) {
            if (status.isError()) {

            } else {
                if (result.getMessages().size() != 0) {
                    final long timeToken = result.getMessages().get(0).getTimetoken() / 10000L;
                    final JsonObject message = result.getMessages().get(0).getEntry().getAsJsonObject();
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int bookingExpiry = 3;
                            try {
                                if (message.has("count")) {
                                    bookingExpiry = message.get("count").getAsInt();
                                    if (bookingExpiry == 0) bookingExpiry = 3;
                                }
                            } catch (JsonParseException ex) {
                                bookingExpiry = 3;
                            }

                            long currentMillis = System.currentTimeMillis();
                            int timeout = bookingExpiry * 10000;
                            int diff = (int) (timeout - ((currentMillis - timeToken)));

                            if ((diff > 0) && (diff < timeout)) {
                                if (!driverBusy) {
                                    Itinerary latest = bookingStoreAccount.findLatest();
                                    if (latest != null) {
                                        if (latest.getBookingId() != message.get("id").getAsInt()) {
                                            onBookingMessage(message);
                                            acceptSound.start();
                                            showBookingDialog(diff);
                                        } else if (latest.getStatus() != BookingRejected.getValue()) {
                                            onBookingMessage(message);
                                            acceptSound.start();
                                            showBookingDialog(diff);
                                        }
                                    } else {
                                        onBookingMessage(message);
                                        acceptSound.start();
                                        showBookingDialog(diff);
                                    }

                                }

                            }
                        }
                    });


                }

            }
        }

    };

    /**
     * Registered for the Reservation local broadcast in onStart and unregistered in onStop;
     * onReceive takes no action on the intent.
     */
    private BroadcastReceiver reservationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Redraws other drivers' cars from driverLocationCache. A nonzero code is one driver id whose
     * marker is replaced only if it is already shown; code 0 means the whole list, which is drawn
     * only while the driver is free.
     */
    @com.squareup.otto.Subscribe
    public void onDriverLocationList(NamedEvent data) {
        String EVENT_LOCATION_UPDATE = "driver_location_list";
        // addCarMarker calls googleMap without its own check, so the map test guards both
        // branches.
        if ((data != null) && (data.name.equals(EVENT_LOCATION_UPDATE)) && googleMap != null) {
            if (data.code != 0) {
                // An update for a driver not yet on the map is ignored until the next full list
                // draws it.
                if (carMarkers.containsKey(data.code)) {
                    carMarkers.get(data.code).remove();
                    carMarkers.put(data.code, addCarMarker(new LatLng(driverLocationCache.getDriverLocations().get(data.code).latitude,
                            driverLocationCache.getDriverLocations().get(data.code).longitude)));
                }

            } else {

                List<LatLng> vertices = new ArrayList<>();

                Iterator<Integer> mapKeysIterator = driverLocationCache.getDriverLocations().keySet().iterator();

                // While busy, a full list clears every other car instead of drawing.
                if (driverBusy) {
                    clearCarMarkers();
                } else {
                    while (mapKeysIterator.hasNext()) {
                        // Markers are added without removing earlier ones for the same key, which
                        // is why most callers clear the table just before sendLocation.
                        int key = mapKeysIterator.next();
                        LatLng entry = driverLocationCache.getDriverLocations().get(key);
                        Marker marker = addCarMarker(entry);
                        carMarkers.put(key, marker);
                        vertices.add(entry);
                    }
                }

            }
        }

    }

    /**
     * Applies the custom map gestures reported on the bus, chosen by label.
     */
    @com.squareup.otto.Subscribe
    public void onMapGesture(LabeledAmount data) {
        Log.e("EventBus_singleton", "Executed");
        if (data != null && data.label.equals("double_tapped_map")) {
            // Cancelling pending runnables stops a scroll re-enable from firing during the
            // double-tap zoom.
            cameraHandler.removeCallbacksAndMessages(null);
            if (googleMap != null) {
                // Zoom gestures are turned off before the 350 ms zoomIn animation starts.
                googleMap.getUiSettings().setZoomGesturesEnabled(false);
                googleMap.animateCamera(CameraUpdateFactory.zoomIn(), 350, null);
            }
        } else if (data != null && data.label.equals("pinched_map_out")) {
            // Scrolling is turned back on 50 ms later, and only if it is currently off.
            if (googleMap != null && !googleMap.getUiSettings().isScrollGesturesEnabled()) {
                cameraHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    }
                }, 50L);
            }
        } else if (data != null && data.label.equals("pinched_map_in_out")) {
            cameraHandler.removeCallbacksAndMessages(null);
            // Both zoom and scroll gestures are turned off while the in-out pinch runs, and only
            // if scrolling was still on.
            if (googleMap != null && googleMap.getUiSettings().isScrollGesturesEnabled()) {
                googleMap.getUiSettings().setZoomGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        } else if (data != null && data.label.equals("map_zoom")) {
            // Zooms by the reported amount over 50 ms; googleMap is set by now because the bus is
            // registered only at the end of onMapReady.
            googleMap.animateCamera(CameraUpdateFactory.zoomBy(data.amount), 50, null);
        }
    }

    /**
     * Request code 2 is the SignatureActivity launched by BookingFragment action 10; an OK result
     * marks the trip panel signed. Other codes, such as 1 from PriceActivity, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 2) {
            if (bookingFragment != null) bookingFragment.onSigned();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_maps);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // PreferenceStore needs its context before getPreferences is called below.
        PreferenceStore.setContext(this);

        analytics = FirebaseAnalytics.getInstance(this);

        accessToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        // All six stores exist before onPostCreate, which reads three of them in
        // restoreActiveBooking.
        bookingStoreMain = new BookingStatusDao(this);
        reservationStoreMain = new BookingRecordDao(this);
        bookingStoreBase = new BaseBookingStatusDao(this);
        reservationStoreBase = new LastBookingDao(this);
        bookingStoreAccount = new AccountBookingStatusDao(this);
        reservationStoreAccount = new BookingDao(this);
        fragmentManager = getSupportFragmentManager();
        carIconRes = R.drawable.car_map_start;

        // With extras, the driver comes from the DRIVER parcelable and falls back to preferences;
        // without extras it is built from preferences, and that branch also passes USER_ALIAS.
        if (getIntent().getExtras() != null) {
            driver = getIntent().getExtras().getParcelable("DRIVER");
            launchMode = getIntent().getExtras().getInt("mode");
            if (driver == null)
                driver = new Driver(PreferenceStore.getPreferences().getInt("USER_ID", -1),
                        PreferenceStore.getPreferences().getInt("USER_TYPE", -1), -1, PreferenceStore.getPreferences().getString("USER_FIRSTNAME", ""),
                        PreferenceStore.getPreferences().getString("USER_LASTNAME", ""), PreferenceStore.getPreferences().getString("USER_EMAIL", ""),
                        PreferenceStore.getPreferences().getString("USER_PHONE", ""), PreferenceStore.getPreferences().getString("USER_PROFILEIMAGE", ""), 0.5, 0);
            driverStatusLoader = new CurrentDriverStatusLoader(this, driver.getId(), accessToken);
            try {
                driverStatusLoader.loadStatus();
            } catch (JSONException e) {
            }

        } else {
            if (driver == null)
                driver = new Driver(PreferenceStore.getPreferences().getInt("USER_ID", -1),
                        PreferenceStore.getPreferences().getInt("USER_TYPE", -1), -1, PreferenceStore.getPreferences().getString("USER_FIRSTNAME", ""),
                        PreferenceStore.getPreferences().getString("USER_LASTNAME", ""), PreferenceStore.getPreferences().getString("USER_EMAIL", ""),
                        PreferenceStore.getPreferences().getString("USER_PHONE", ""), PreferenceStore.getPreferences().getString("USER_PROFILEIMAGE", ""), 0.5, 0, PreferenceStore.getPreferences().getString("USER_ALIAS", ""));
            driverStatusLoader = new CurrentDriverStatusLoader(this, PreferenceStore.getPreferences().getInt("USER_ID", -1), accessToken);
            try {
                driverStatusLoader.loadStatus();
            } catch (JSONException e) {
            }
        }
        // Runs on both launch paths once the driver id is known; a JSONException while building
        // the request is dropped.
        baseDriverLoader = new BaseDriverLoader(this, accessToken, driver.getId());
        try {
            baseDriverLoader.loadBaseDrivers();
        } catch (JSONException e) {
        }
        // ONLINE_START is logged here and again when the base channels are subscribed in
        // onObjectLoaded.
        Bundle params = new Bundle();
        params.putString("DRIVER_ID", String.valueOf(driver.getId()));
        analytics.logEvent("ONLINE_START", params);
        // Created before the Firebase topics and before onConnected can publish; the per-driver
        // and base channels are subscribed later, once baseId is known.
        pubnub = PubNubHelper.createPubNub("DRIVER_" + driver.getId());
        subscribeDriverTopics(driver.getId());
        // Both fragments are added without a back stack entry, so they stay when the booking
        // panels are popped.
        driverFragment = DriverFragment.newInstance(driver);
        if (driverFragment != null) {
            pendingTransaction = fragmentManager.beginTransaction();
            pendingTransaction.add(R.id.mapsFragmentContainer, driverFragment);
            pendingTransaction.commit();
        }
        queueFragment = DriverQueueFragment.newInstance(driver);
        if (queueFragment != null) {
            pendingTransaction = fragmentManager.beginTransaction();
            pendingTransaction.add(R.id.mapsFragmentTopContainer, queueFragment);
            pendingTransaction.commit();
        }
        // The map fragment is declared in the layout, so it is found by id rather than added.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.driverMap);
        // On a fresh onCreate the field is always null, so the client is built here and first
        // connected in onStart.
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(com.google.android.gms.appindexing.AppIndex.API);
            googleApiClient = builder.build();

        } else {
            googleApiClient.connect();
        }
        // onMapReady runs once the map is ready; until then googleMap stays null.
        mapFragment.getMapAsync(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.md_white_1000)); // Toolbar Font Color
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.go_offline);
        // The navigation button opens the offline dialog, whose choices come back through
        // onUriReceived with host OfflineDialogFragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineDialogFragment = OfflineDialogFragment.newInstance(driver);
                offlineDialogFragment.show(fragmentManager, getResources().getString(R.string.offline_dialog));
            }
        });

        // Both players use the music stream, so they follow the media volume.
        acceptSound = MediaPlayer.create(this, R.raw.accept_booking);
        cancelSound = MediaPlayer.create(this, R.raw.booking_cancel);
        acceptSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        cancelSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The onObjectLoaded branch for objects with name and version keys compares a version with
        // the installed one and may open the update dialog.
        versionLoader = new ApplicationVersionLoader(this, accessToken);
        try {
            versionLoader.loadApplicationVersions();
        } catch (JSONException e) {
        }
        // Hashtable rejects null keys and values, so every marker stored in these tables must be
        // non-null.
        carMarkers = new Hashtable<>();
        zoneCenters = new Hashtable<>();
        zoneMarkers = new Hashtable<>();
        driverLocationCache = new DriverLocationTracker(accessToken);

        // zoneCenters is replaced by the parsed asset; if opening or parsing throws, the message
        // is logged and the empty table above is kept.
        try {
            zoneCenters = new ZoneMapParser().parseZoneMap(getAssets().open("zonecenter.xml"));
            Log.d(TAG, "onCreate: " + zoneCenters.size());
        } catch (Exception e) {
            Log.d(TAG, "onCreate: " + e.getMessage());
        }


    }

    @Override
    protected void onDestroy() {
        // PubNub teardown comes first: unsubscribe from every channel, then destroy the client.
        super.onDestroy();

        if (pubnub != null) {
            PubNubHelper.unsubscribeAll(pubnub);
            pubnub.destroy();
        }
        // Disconnecting ends the fused location updates requested in onConnected.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        Log.d(TAG, "STOPPED");
        // Cancelling the timer and the task stops the one-second counters.
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        if (tickTask != null) {
            tickTask.cancel();
        }
        // onMapReady registered the bus once googleMap was set.
        if (googleMap != null) {
            MainThreadBus.getBus().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            startActivity(startMain);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(Location location) {

        // Any exception ends the handling of this fix only; it is printed and the next fix starts
        // fresh.
        try {
            // The status panel gets every fix, including those the 15 m filter holds back.
            if (receiptFragment != null) receiptFragment.setCurrentLocation(location);
            double locationLatitude = location.getLatitude();
            double locationLongitude = location.getLongitude();
            location.getSpeed();
            if (googleMap != null) {
                // With no car marker yet (onConnected found no last location), it is added at
                // this fix, since animateMarkerTo reads the marker's position at once.
                if (carMarker != null) {
                    // The icon is refreshed on each fix, so a change to carIconRes shows on a
                    // marker added earlier.
                    carMarker.setIcon(BitmapDescriptorFactory.fromResource(carIconRes));
                } else {
                    carMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(locationLatitude, locationLongitude)).flat(true).icon(BitmapDescriptorFactory.fromResource(carIconRes)));
                }
                LatLng latlng = new LatLng(locationLatitude, locationLongitude);
                // The marker glides from its current spot to the fix over 500 ms and ends visible.
                animateMarkerTo(carMarker, latlng, false);
            }

            // First fix with no baseline: it becomes the baseline, and the position already held
            // in driverLocation is published on both car channels. onConnected normally sets
            // lastLocation first, so this runs only when getLastLocation returned null there.
            if (lastLocation == null) {
                lastLocation = location;
                ObjectNode mObj = JsonNodeFactory.instance.objectNode();
                if (driverLocation != null) {
                    mObj.put("latitude", driverLocation.getLatitude());
                    mObj.put("longitude", driverLocation.getLongitude());
                    mObj.put("driver", driverLocation.getId());
                    PubNubHelper.publishMessage(pubnub, "DRIVER_CAR_" + driver.getId() + "_CHANNEL", mObj, publishCallback);
                    PubNubHelper.publishMessage(pubnub, "DRIVER_CARS_CHANNEL", mObj, publishCallback);
                }
            } else if (lastLocation.distanceTo(location) > 15) {

                // DriverLocation takes longitude before latitude.
                driverLocation = new DriverLocation(driver.getId(), location.getLongitude(), location.getLatitude());
                locationUpdater = new DriverLocationRequest(this, driverLocation, accessToken);
                try {
                    locationUpdater.updateDriverLocation();
                } catch (JSONException e) {
                }
                // The baseline moves only on accepted fixes, so slow drift adds up until it passes
                // 15 m.
                lastLocation = location;
                ObjectNode mObj = JsonNodeFactory.instance.objectNode();
                mObj.put("latitude", driverLocation.getLatitude());
                mObj.put("longitude", driverLocation.getLongitude());
                mObj.put("driver", driverLocation.getId());
                // When the driver is free and nearbyCarsSec has run down, the position goes to
                // the shared cars channel and nearby cars are refreshed, and nothing else happens
                // on this fix. When the driver is busy, or free but the 30 s has not yet elapsed,
                // the booking and own-channel timers are checked instead.
                if (!driverBusy && nearbyCarsSec <= 0) {
                    PubNubHelper.publishMessage(pubnub, "DRIVER_CARS_CHANNEL", mObj, publishCallback);
                    LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    // Old car markers are removed before the request because the full-list handler
                    // only adds markers.
                    clearCarMarkers();
                    driverLocationCache.sendLocation(latlng);
                    nearbyCarsSec = 30;
                } else {
                    // The booking's server position is posted through the request class for
                    // bookingType. With no currentBooking the call throws, the message is logged
                    // and the counter is still reset to 60.
                    if (bookingLocationSec <= 0) {
                        if (bookingType == 1) {
                            try {
                                new DriverLocationRequest2(this, accessToken, currentBooking.getId(), driverLocation.getLatitude(), driverLocation.getLongitude()).postDriverLocations();
                            } catch (Exception ex) {
                                Log.e(TAG, "onLocationChanged: " + ex.getMessage());
                            }
                        } else if (bookingType == 2) {
                            try {
                                new BaseBookingDriverLocationRequest(this, accessToken, currentBooking.getId(), driverLocation.getLatitude(), driverLocation.getLongitude()).postDriverLocations();
                            } catch (Exception ex) {
                                Log.e(TAG, "onLocationChanged: " + ex.getMessage());
                            }
                        } else if (bookingType == 3) {
                            try {
                                new BookingDriverLocationsRequest(this, accessToken, currentBooking.getId(), driverLocation.getLatitude(), driverLocation.getLongitude()).postDriverLocations();
                            } catch (Exception ex) {
                                Log.e(TAG, "onLocationChanged: " + ex.getMessage());
                            }
                        }

                        bookingLocationSec = 60;
                    }
                    // The own car channel gets a publish at most every 15 s, and only on an
                    // accepted fix.
                    if (locationSendSec <= 0) {
                        PubNubHelper.publishMessage(pubnub, "DRIVER_CAR_" + driver.getId() + "_CHANNEL", mObj, publishCallback);
                        locationSendSec = 15;
                    }
                }

            }

            // While busy with a destination, the camera fits the fix and destinationLatLng with
            // cameraPaddingPx; otherwise it recentres on the fix without changing zoom. This runs
            // on every fix, so a manual pan lasts only until the next fix.
            if (googleMap != null) {
                if ((destinationLatLng != null) && driverBusy) {
                    LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                    boundsB.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    boundsB.include(destinationLatLng);
                    LatLngBounds bounds = boundsB.build();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                } else
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the stores, driver and pubnub used by restoreActiveBooking all
        // exist.
        super.onPostCreate(savedInstanceState);
        if (driver != null) restoreActiveBooking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode == 3) && (permissions.length == 1) && (Manifest.permission.CALL_PHONE.equals(permissions[0])) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            String phone = "18005550199";
            intent.setData(Uri.parse("tel:" + phone));
            if (ContextCompat.checkSelfPermission(DriverMapsActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.d(TAG, "RESUME");
    }

    @Override
    protected void onResumeFragments() {
        // The pop requested on drop-off runs here, after PriceActivity returns and the activity is
        // resumed.
        super.onResumeFragments();
        if (popBackStackPending && (fragmentManager != null)) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            popBackStackPending = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Connecting on each start leads to onConnected, which requests location updates again.
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
            com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(googleApiClient, buildAppIndexAction());
        }
        // Paired with the unregister in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(reservationReceiver, new IntentFilter("Reservation"));
    }

    @Override
    protected void onStop() {
        // Location updates continue after this; the client stays connected until onDestroy.
        super.onStop();
        if (googleApiClient != null)
            com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(googleApiClient, buildAppIndexAction());
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reservationReceiver);
    }

    /**
     * Maps a cancel status to its message. BookingCancelled and any status not listed keep the
     * default customer_cancel text; BookingResend and BookingSwitch share the resend text. For
     * example a BookingCancelTime status gives cancel_reasons_time_take_too_long.
     */
    private String cancelReasonFor(int status) {
        String reason = getString(R.string.customer_cancel);
        if (BookingStatusUtils.toBookingEvent(status) == BookingCancelExpensive) {
            reason = getString(R.string.cancel_reasons_Expensive);
        } else if (BookingStatusUtils.toBookingEvent(status) == BookingCancelIncorrect) {
            reason = getString(R.string.cancel_reasons_Incorrect);
        } else if (BookingStatusUtils.toBookingEvent(status) == BookingCancelTime) {
            reason = getString(R.string.cancel_reasons_time_take_too_long);
        } else if (BookingStatusUtils.toBookingEvent(status) == BookingCancelOthers) {
            reason = getString(R.string.cancel_reasons_others);
        } else if ((BookingStatusUtils.toBookingEvent(status) == BookingResend) || (BookingStatusUtils.toBookingEvent(status) == BookingSwitch)) {
            reason = getString(R.string.cancel_reasons_resend);
        }
        return reason;
    }

    /**
     * Asks for fixes about every 20 s, at most every 10 s, at high accuracy.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * Builds a fresh icon factory for each zone pin from the center_pin_text layout; the text view
     * is given a width of 80, which layout params measure in pixels.
     */
    private IconGenerator createCenterPinIcon() {
        IconGenerator iconFactory = new IconGenerator(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View markerView = inflater.inflate(R.layout.center_pin_text, null, false);
        final TextView textView = (TextView) markerView.findViewById(R.id.text);
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.width = 80;
        textView.setLayoutParams(lp);

        iconFactory.setContentView(markerView);
        return iconFactory;
    }

    /**
     * Leaves the map for DriverOnlineActivity when the server reports the driver offline. The
     * countdown is cancelled first so it cannot send DriverFree afterwards, and PubNub and the
     * Firebase topics are unsubscribed before the activity finishes.
     */
    private void returnToOnlineScreen() {
        if (bookingCountdown != null) {
            bookingCountdown.cancel();
        }
        if (pubnub != null) {
            PubNubHelper.unsubscribeAll(pubnub);
        }
        Intent intent = new Intent(DriverMapsActivity.this, DriverOnlineActivity.class);
        if (driver != null) {
            intent.putExtra("DRIVER", driver);
            unsubscribeDriverTopics(driver.getId());
            Bundle params = new Bundle();
            params.putString("DRIVER_ID", String.valueOf(driver.getId()));
            analytics.logEvent("ONLINE_END", params);
        }
        startActivity(intent);
        finish();
    }

    private void clearCarMarkers() {
        if (carMarkers != null) {
            for (Marker marker : carMarkers.values()) {
                marker.remove();
            }
            carMarkers.clear();
        }
    }

    /**
     * Removes every zone count pin from the map and empties the table; the zone polygons are left
     * as they are.
     */
    private void clearZoneMarkers() {
        if (zoneMarkers != null) {
            for (Marker marker : zoneMarkers.values()) {
                marker.remove();
            }
            zoneMarkers.clear();
        }
    }

    /**
     * Counts the three send intervals down once per second on the Timer's own thread; onMapReady
     * calls it, and the null checks keep an existing timer and task instead of making new ones.
     */
    private void startCountdownTicks() {
        if (tickTimer == null) tickTimer = new Timer();
        if (tickTask == null) {
            tickTask = new TimerTask() {
                @Override
                public void run() {
                    nearbyCarsSec -= 1;
                    bookingLocationSec -= 1;
                    locationSendSec -= 1;
                }
            };
        }
        // The first run comes after 1 ms, then every 1000 ms; values keep dropping past zero until
        // onLocationChanged resets them.
        if ((tickTimer != null) && (tickTask != null)) tickTimer.schedule(tickTask, 1, 1000);
    }

    // Retries the failed booking status update once the network is back, giving up after about 30 seconds
    private void startNetworkCheck() {
        // Each call makes a new Timer and task that run once per second.
        networkCheckTimer = new Timer();
        networkCheckTask = new TimerTask() {
            @Override
            public void run() {
                // When the flag is already false, the task cancels itself on its first run.
                if (networkErrorPending) {
                    // After 31 failed checks, about 31 seconds, the retry is dropped and the flag
                    // cleared without resending.
                    if (networkRetryCount > 30) {
                        networkRetryCount = 0;
                        networkErrorPending = false;
                    } else {
                        try {
                            ConnectivityManager connectivity = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo[] info = connectivity.getAllNetworkInfo();
                            // Only the first entry of getAllNetworkInfo is tested; an empty array
                            // throws and counts as a failure.
                            Boolean networkConnected = ((info != null) && (info[0].getState() == NetworkInfo.State.CONNECTED));
                            if (networkConnected) {
                                networkRetryCount = 0;
                                networkErrorPending = false;
                                // The resend runs on the main thread through mainHandler, not on
                                // the Timer thread.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Each mode resends the status object last stored in
                                            // its reservationStatus field, so the object from the
                                            // failed send is the one repeated.
                                            switch (networkMode) {
                                                case 1:
                                                    bookingUpdaterA = new BookingStatusRequest(DriverMapsActivity.this, reservationStatusA, accessToken);
                                                    bookingUpdaterA.loadBookingStatuses();
                                                    break;
                                                case 2:
                                                    bookingUpdaterB = new BookingStatusLoader(DriverMapsActivity.this, reservationStatusB, accessToken);
                                                    bookingUpdaterB.loadAppBookingStatuses();
                                                    break;
                                                case 3:
                                                    bookingUpdaterC = new BookingStatusClient(DriverMapsActivity.this, reservationStatusC, accessToken);
                                                    bookingUpdaterC.sendStatus();
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            Log.d(TAG, "run: " + e.getMessage());
                                        }
                                    }
                                });
                            } else {
                                networkRetryCount += 1;
                            }
                        } catch (Exception e) {
                            networkRetryCount += 1;
                        }
                    }
                } else {
                    if (networkCheckTask != null) networkCheckTask.cancel();
                }
            }
        };
        networkCheckTimer.schedule(networkCheckTask, 1, 1000);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Connection to Google API suspended");
    }

    /**
     * Sends the driver back to MainActivity and blanks the stored token, so the next launch starts
     * signed out. The screen is finished before the token is cleared and the toast shown.
     */
    private void logoutDriver() {
        PubNubHelper.unsubscribeAll(pubnub);
        unsubscribeDriverTopics(driver.getId());
        Intent intent = new Intent(DriverMapsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", "").commit();
        Toast.makeText(DriverMapsActivity.this, getString(R.string.contact_base), Toast.LENGTH_SHORT).show();
        Bundle params = new Bundle();
        params.putString("DRIVER_ID", String.valueOf(driver.getId()));
        analytics.logEvent("ONLINE_END", params);
    }

    /**
     * A new request is built per call; DriverFragment action 1 calls this again after clearing
     * zone pins.
     */
    public void loadZoneBoundaries() {
        zoneBoundariesRequest = new ZoneBoundariesRequest(this, accessToken);
        try {
            zoneBoundariesRequest.fetchZones();
        } catch (JSONException e) {
        }

    }

    @Override
    public void onConnected(Bundle bundle) {

        LocationRequest mLocationRequest = createLocationRequest();
        if (ContextCompat.checkSelfPermission(DriverMapsActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
            // If the map is not ready yet, only lastLocation is set, and the first fused fix then
            // goes through the 15 m filter.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                if (googleMap != null) {
                    LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    // Any earlier car marker is passed to remove() before the new one is added.
                    if (carMarker != null) {
                        carMarker.remove();
                    }
                    carMarker =
                            googleMap.addMarker(new MarkerOptions().position
                                    (latlng).flat(true).icon(BitmapDescriptorFactory.fromResource(carIconRes)));
                    // Zoom 16 is set only here and in onMapReady; later camera moves keep the zoom
                    // unless they fit bounds.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
                    driverLocation = new DriverLocation(driver.getId(), lastLocation.getLongitude(), lastLocation.getLatitude());
                    locationUpdater = new DriverLocationRequest(this, driverLocation, accessToken);
                    try {
                        locationUpdater.updateDriverLocation();
                    } catch (JSONException e) {
                    }
                    ObjectNode mObj = JsonNodeFactory.instance.objectNode();
                    mObj.put("latitude", driverLocation.getLatitude());
                    mObj.put("longitude", driverLocation.getLongitude());
                    mObj.put("driver", driverLocation.getId());
                    PubNubHelper.publishMessage(pubnub, "DRIVER_CAR_" + driver.getId() + "_CHANNEL", mObj, publishCallback);
                    PubNubHelper.publishMessage(pubnub, "DRIVER_CARS_CHANNEL", mObj, publishCallback);
                    driverLocationCache.sendLocation(latlng);
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
        }

    }

    /**
     * Shows the offer dialog with diff milliseconds left and the current bookingType. A dialog
     * that is still added or visible is dismissed first, so one offer dialog is on screen.
     * commitAllowingStateLoss lets this run from a PubNub callback after the activity state has
     * been saved.
     */
    public void showBookingDialog(int diff) {
        if ((driverDialogFragment != null)) {
            if (!driverDialogFragment.isAdded() && !driverDialogFragment.isVisible()) {
                driverDialogFragment =
                        BookingDialogFragment.newInstance(diff, bookingType);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(driverDialogFragment, null);
                transaction.commitAllowingStateLoss();
            } else {
                driverDialogFragment.dismissAllowingStateLoss();
                driverDialogFragment =
                        BookingDialogFragment.newInstance(diff, bookingType);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(driverDialogFragment, null);
                transaction.commitAllowingStateLoss();
            }
        } else {
            driverDialogFragment =
                    BookingDialogFragment.newInstance(diff, bookingType);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(driverDialogFragment, null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Joins the four per-driver Firebase messaging topics; unsubscribeDriverTopics leaves the same
     * four.
     */
    private void subscribeDriverTopics(int id) {
        FirebaseMessaging.getInstance().subscribeToTopic("push_android_booking_" + id);
        FirebaseMessaging.getInstance().subscribeToTopic("push_android_base_booking_" + id);
        FirebaseMessaging.getInstance().subscribeToTopic("push_android_base_account_booking_" + id);
        FirebaseMessaging.getInstance().subscribeToTopic("push_android_location_update_" + id);
    }

    // Resumes the most recent booking of the three booking kinds, or replays the last offer from its channel
    private void restoreActiveBooking() {
        // The newest record from each of the three status stores is compared by date to decide
        // bookingType.
        Schedule latestA = bookingStoreMain.findLatest();
        Timetable latestB = bookingStoreBase.findLatest();
        Itinerary latestC = bookingStoreAccount.findLatest();
        // With all three present, the one strictly newer than both others wins, and type 3 is
        // chosen when neither latestA nor latestB is; for example latestA and latestB on the same
        // date with latestC older gives type 3. If any date is null, nothing runs and bookingType
        // is unchanged.
        if ((latestA != null) && (latestB != null) && (latestC != null)) {
            if ((latestB.getDate() != null) && (latestA.getDate() != null) && (latestC.getDate() != null)) {
                if (latestA.getDate().after(latestB.getDate()) && latestA.getDate().after(latestC.getDate())) {
                    bookingType = 1;
                    // Twelve statuses count as an active booking; any of them resumes the booking
                    // from the server instead of replaying an offer from the channel.
                    if ((latestA.getStatus() == BookingConfirmed.getValue()) || (latestA.getStatus() == BookingArrived.getValue()) || (latestA.getStatus() == BookingCreated.getValue())
                            || (latestA.getStatus() == BookingPickedUp.getValue()) || (latestA.getStatus() == BookingArrivedAtDestination.getValue())
                            || (latestA.getStatus() == BookingDestinationPickup.getValue()) || (latestA.getStatus() == BookingArrivedAtStopOne.getValue())
                            || (latestA.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestA.getStatus() == BookingArrivedAtStopThree.getValue())
                            || (latestA.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestA.getStatus() == BookingArrivedAtStopFive.getValue())
                            || (latestA.getStatus() == BookingFCFSInit.getValue())) {
                        bookingUpdaterA = new BookingStatusRequest(this, latestA, accessToken);
                        try {
                            Log.d(TAG, String.valueOf(latestA.getBookingId()));
                            // Type 1 resumes with loadCurrentBookingStatuses, types 2 and 3 with
                            // loadBookingStatuses.
                            bookingUpdaterA.loadCurrentBookingStatuses();
                        } catch (JSONException e) {
                        }
                    } else
                        PubNubHelper.fetchHistory(pubnub, "DRIVER_" + driver.getId() + "_CHANNEL", historyCallbackA, 1, false);
                } else if (latestB.getDate().after(latestA.getDate()) && latestB.getDate().after(latestC.getDate())) {
                    bookingType = 2;
                    if ((latestB.getStatus() == BookingConfirmed.getValue()) || (latestB.getStatus() == BookingArrived.getValue()) || (latestB.getStatus() == BookingCreated.getValue())
                            || (latestB.getStatus() == BookingPickedUp.getValue()) || (latestB.getStatus() == BookingArrivedAtDestination.getValue())
                            || (latestB.getStatus() == BookingDestinationPickup.getValue()) || (latestB.getStatus() == BookingArrivedAtStopOne.getValue())
                            || (latestB.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestB.getStatus() == BookingArrivedAtStopThree.getValue())
                            || (latestB.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestB.getStatus() == BookingArrivedAtStopFive.getValue())
                            || (latestB.getStatus() == BookingFCFSInit.getValue())) {
                        bookingUpdaterB = new BookingStatusLoader(this, latestB, accessToken);
                        try {
                            Log.d(TAG, String.valueOf(latestB.getBookingId()));
                            bookingUpdaterB.loadBookingStatuses();
                        } catch (JSONException e) {
                        }
                    } else
                        PubNubHelper.fetchHistory(pubnub, "DRIVER_" + baseId + "_" + driver.getId() + "_CHANNEL", historyCallbackB, 1, false);
                } else {
                    bookingType = 3;
                    if ((latestC.getStatus() == BookingConfirmed.getValue()) || (latestC.getStatus() == BookingArrived.getValue()) || (latestC.getStatus() == BookingCreated.getValue())
                            || (latestC.getStatus() == BookingPickedUp.getValue()) || (latestC.getStatus() == BookingArrivedAtDestination.getValue())
                            || (latestC.getStatus() == BookingDestinationPickup.getValue()) || (latestC.getStatus() == BookingArrivedAtStopOne.getValue())
                            || (latestC.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestC.getStatus() == BookingArrivedAtStopThree.getValue())
                            || (latestC.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestC.getStatus() == BookingArrivedAtStopFive.getValue())
                            || (latestC.getStatus() == BookingFCFSInit.getValue())) {
                        bookingUpdaterC = new BookingStatusClient(this, latestC, accessToken);
                        try {
                            Log.d(TAG, String.valueOf(latestC.getBookingId()));
                            bookingUpdaterC.loadBookingStatuses();
                        } catch (JSONException e) {
                        }
                    } else
                        PubNubHelper.fetchHistory(pubnub, "DRIVER_ACCOUNT_" + baseId + "_" + driver.getId() + "_CHANNEL", historyCallbackC, 1, false);
                }
            }
        } else if ((latestA != null) && (latestB != null)) {
            // Between latestA and latestB, B wins ties; A is taken only when B's date is null or
            // A's date is strictly later.
            if ((latestB.getDate() != null) && !(latestA.getDate().after(latestB.getDate()))) {
                bookingType = 2;
                if ((latestB.getStatus() == BookingConfirmed.getValue()) || (latestB.getStatus() == BookingArrived.getValue()) || (latestB.getStatus() == BookingCreated.getValue())
                        || (latestB.getStatus() == BookingPickedUp.getValue()) || (latestB.getStatus() == BookingArrivedAtDestination.getValue())
                        || (latestB.getStatus() == BookingDestinationPickup.getValue()) || (latestB.getStatus() == BookingArrivedAtStopOne.getValue())
                        || (latestB.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestB.getStatus() == BookingArrivedAtStopThree.getValue())
                        || (latestB.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestB.getStatus() == BookingArrivedAtStopFive.getValue())
                        || (latestB.getStatus() == BookingFCFSInit.getValue())) {
                    bookingUpdaterB = new BookingStatusLoader(this, latestB, accessToken);
                    try {
                        Log.d(TAG, String.valueOf(latestB.getBookingId()));
                        bookingUpdaterB.loadBookingStatuses();
                    } catch (JSONException e) {
                    }
                } else
                    PubNubHelper.fetchHistory(pubnub, "DRIVER_" + baseId + "_" + driver.getId() + "_CHANNEL", historyCallbackB, 1, false);
            } else {
                bookingType = 1;
                if ((latestA.getStatus() == BookingConfirmed.getValue()) || (latestA.getStatus() == BookingArrived.getValue()) || (latestA.getStatus() == BookingCreated.getValue())
                        || (latestA.getStatus() == BookingPickedUp.getValue()) || (latestA.getStatus() == BookingArrivedAtDestination.getValue())
                        || (latestA.getStatus() == BookingDestinationPickup.getValue()) || (latestA.getStatus() == BookingArrivedAtStopOne.getValue())
                        || (latestA.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestA.getStatus() == BookingArrivedAtStopThree.getValue())
                        || (latestA.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestA.getStatus() == BookingArrivedAtStopFive.getValue())
                        || (latestA.getStatus() == BookingFCFSInit.getValue())) {
                    bookingUpdaterA = new BookingStatusRequest(this, latestA, accessToken);
                    try {
                        Log.d(TAG, String.valueOf(latestA.getBookingId()));
                        bookingUpdaterA.loadCurrentBookingStatuses();
                    } catch (JSONException e) {
                    }
                } else
                    PubNubHelper.fetchHistory(pubnub, "DRIVER_" + driver.getId() + "_CHANNEL", historyCallbackA, 1, false);
            }
        } else if ((latestA != null) && (latestC != null)) {

            // Between latestA and latestC, A is taken only when its date is strictly later; ties
            // go to C.
            if (latestA.getDate().after(latestC.getDate())) {
                bookingType = 1;
                if ((latestA.getStatus() == BookingConfirmed.getValue()) || (latestA.getStatus() == BookingArrived.getValue()) || (latestA.getStatus() == BookingCreated.getValue())
                        || (latestA.getStatus() == BookingPickedUp.getValue()) || (latestA.getStatus() == BookingArrivedAtDestination.getValue())
                        || (latestA.getStatus() == BookingDestinationPickup.getValue()) || (latestA.getStatus() == BookingArrivedAtStopOne.getValue())
                        || (latestA.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestA.getStatus() == BookingArrivedAtStopThree.getValue())
                        || (latestA.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestA.getStatus() == BookingArrivedAtStopFive.getValue())
                        || (latestA.getStatus() == BookingFCFSInit.getValue())) {
                    bookingUpdaterA = new BookingStatusRequest(this, latestA, accessToken);
                    try {
                        Log.d(TAG, String.valueOf(latestA.getBookingId()));
                        bookingUpdaterA.loadCurrentBookingStatuses();
                    } catch (JSONException e) {
                    }
                } else
                    PubNubHelper.fetchHistory(pubnub, "DRIVER_" + driver.getId() + "_CHANNEL", historyCallbackA, 1, false);
            } else {
                bookingType = 3;
                if ((latestC.getStatus() == BookingConfirmed.getValue()) || (latestC.getStatus() == BookingArrived.getValue()) || (latestC.getStatus() == BookingCreated.getValue())
                        || (latestC.getStatus() == BookingPickedUp.getValue()) || (latestC.getStatus() == BookingArrivedAtDestination.getValue())
                        || (latestC.getStatus() == BookingDestinationPickup.getValue()) || (latestC.getStatus() == BookingArrivedAtStopOne.getValue())
                        || (latestC.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestC.getStatus() == BookingArrivedAtStopThree.getValue())
                        || (latestC.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestC.getStatus() == BookingArrivedAtStopFive.getValue())
                        || (latestC.getStatus() == BookingFCFSInit.getValue())) {
                    bookingUpdaterC = new BookingStatusClient(this, latestC, accessToken);
                    try {
                        Log.d(TAG, String.valueOf(latestC.getBookingId()));
                        bookingUpdaterC.loadBookingStatuses();
                    } catch (JSONException e) {
                    }
                } else
                    PubNubHelper.fetchHistory(pubnub, "DRIVER_ACCOUNT_" + baseId + "_" + driver.getId() + "_CHANNEL", historyCallbackC, 1, false);
            }
        } else if ((latestB != null) && (latestC != null)) {

            // Between latestB and latestC, B is taken only when both dates exist and B's is
            // strictly later; otherwise C.
            if ((latestB.getDate() != null) && (latestC.getDate() != null) && latestB.getDate().after(latestC.getDate())) {
                bookingType = 2;
                if ((latestB.getStatus() == BookingConfirmed.getValue()) || (latestB.getStatus() == BookingArrived.getValue()) || (latestB.getStatus() == BookingCreated.getValue())
                        || (latestB.getStatus() == BookingPickedUp.getValue()) || (latestB.getStatus() == BookingArrivedAtDestination.getValue())
                        || (latestB.getStatus() == BookingDestinationPickup.getValue()) || (latestB.getStatus() == BookingArrivedAtStopOne.getValue())
                        || (latestB.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestB.getStatus() == BookingArrivedAtStopThree.getValue())
                        || (latestB.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestB.getStatus() == BookingArrivedAtStopFive.getValue())
                        || (latestB.getStatus() == BookingFCFSInit.getValue())) {
                    bookingUpdaterB = new BookingStatusLoader(this, latestB, accessToken);
                    try {
                        Log.d(TAG, String.valueOf(latestB.getBookingId()));
                        bookingUpdaterB.loadBookingStatuses();
                    } catch (JSONException e) {
                    }
                } else
                    PubNubHelper.fetchHistory(pubnub, "DRIVER_" + baseId + "_" + driver.getId() + "_CHANNEL", historyCallbackB, 1, false);
            } else {
                bookingType = 3;
                if ((latestC.getStatus() == BookingConfirmed.getValue()) || (latestC.getStatus() == BookingArrived.getValue()) || (latestC.getStatus() == BookingCreated.getValue())
                        || (latestC.getStatus() == BookingPickedUp.getValue()) || (latestC.getStatus() == BookingArrivedAtDestination.getValue())
                        || (latestC.getStatus() == BookingDestinationPickup.getValue()) || (latestC.getStatus() == BookingArrivedAtStopOne.getValue())
                        || (latestC.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestC.getStatus() == BookingArrivedAtStopThree.getValue())
                        || (latestC.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestC.getStatus() == BookingArrivedAtStopFive.getValue())
                        || (latestC.getStatus() == BookingFCFSInit.getValue())) {
                    bookingUpdaterC = new BookingStatusClient(this, latestC, accessToken);
                    try {
                        Log.d(TAG, String.valueOf(latestC.getBookingId()));
                        bookingUpdaterC.loadBookingStatuses();
                    } catch (JSONException e) {
                    }
                } else
                    PubNubHelper.fetchHistory(pubnub, "DRIVER_ACCOUNT_" + baseId + "_" + driver.getId() + "_CHANNEL", historyCallbackC, 1, false);
            }
        } else if (latestA != null) {
            // A single non-empty store decides the type directly, without comparing dates.
            bookingType = 1;
            if ((latestA.getStatus() == BookingConfirmed.getValue()) || (latestA.getStatus() == BookingArrived.getValue()) || (latestA.getStatus() == BookingCreated.getValue())
                    || (latestA.getStatus() == BookingPickedUp.getValue()) || (latestA.getStatus() == BookingArrivedAtDestination.getValue())
                    || (latestA.getStatus() == BookingDestinationPickup.getValue()) || (latestA.getStatus() == BookingArrivedAtStopOne.getValue())
                    || (latestA.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestA.getStatus() == BookingArrivedAtStopThree.getValue())
                    || (latestA.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestA.getStatus() == BookingArrivedAtStopFive.getValue())
                    || (latestA.getStatus() == BookingFCFSInit.getValue())) {
                bookingUpdaterA = new BookingStatusRequest(this, latestA, accessToken);
                try {
                    Log.d(TAG, String.valueOf(latestA.getBookingId()));
                    bookingUpdaterA.loadCurrentBookingStatuses();
                } catch (JSONException e) {
                }
            } else
                PubNubHelper.fetchHistory(pubnub, "DRIVER_" + driver.getId() + "_CHANNEL", historyCallbackA, 1, false);
        } else if (latestB != null) {
            bookingType = 2;
            if ((latestB.getStatus() == BookingConfirmed.getValue()) || (latestB.getStatus() == BookingArrived.getValue()) || (latestB.getStatus() == BookingCreated.getValue())
                    || (latestB.getStatus() == BookingPickedUp.getValue()) || (latestB.getStatus() == BookingArrivedAtDestination.getValue())
                    || (latestB.getStatus() == BookingDestinationPickup.getValue()) || (latestB.getStatus() == BookingArrivedAtStopOne.getValue())
                    || (latestB.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestB.getStatus() == BookingArrivedAtStopThree.getValue())
                    || (latestB.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestB.getStatus() == BookingArrivedAtStopFive.getValue())
                    || (latestB.getStatus() == BookingFCFSInit.getValue())) {
                bookingUpdaterB = new BookingStatusLoader(this, latestB, accessToken);
                try {
                    Log.d(TAG, String.valueOf(latestB.getBookingId()));
                    bookingUpdaterB.loadBookingStatuses();
                } catch (JSONException e) {
                }
            } else
                PubNubHelper.fetchHistory(pubnub, "DRIVER_" + baseId + "_" + driver.getId() + "_CHANNEL", historyCallbackB, 1, false);
        } else if (latestC != null) {
            bookingType = 3;
            if ((latestC.getStatus() == BookingConfirmed.getValue()) || (latestC.getStatus() == BookingArrived.getValue()) || (latestC.getStatus() == BookingCreated.getValue())
                    || (latestC.getStatus() == BookingPickedUp.getValue()) || (latestC.getStatus() == BookingArrivedAtDestination.getValue())
                    || (latestC.getStatus() == BookingDestinationPickup.getValue()) || (latestC.getStatus() == BookingArrivedAtStopOne.getValue())
                    || (latestC.getStatus() == BookingArrivedAtStopTwo.getValue()) || (latestC.getStatus() == BookingArrivedAtStopThree.getValue())
                    || (latestC.getStatus() == BookingArrivedAtStopFour.getValue()) || (latestC.getStatus() == BookingArrivedAtStopFive.getValue())
                    || (latestC.getStatus() == BookingFCFSInit.getValue())) {
                bookingUpdaterC = new BookingStatusClient(this, latestC, accessToken);
                try {
                    Log.d(TAG, String.valueOf(latestC.getBookingId()));
                    bookingUpdaterC.loadBookingStatuses();
                } catch (JSONException e) {
                }
            } else
                PubNubHelper.fetchHistory(pubnub, "DRIVER_ACCOUNT_" + baseId + "_" + driver.getId() + "_CHANNEL", historyCallbackC, 1, false);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "Connection to Google API failed");
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        googleMap = map;

        queueZoneLoader = new QueueZoneLoader(DriverMapsActivity.this, accessToken);
        try {
            queueZoneLoader.loadQueueZones();
        } catch (JSONException e) {
        }
        loadZoneBoundaries();
        // The counters start only once the map exists. Before that, nearbyCarsSec, bookingLocationSec
        // and locationSendSec stay at 30, 60 and 15.
        startCountdownTicks();
        if (ContextCompat.checkSelfPermission(DriverMapsActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Shows the platform location dot; without permission it is requested with code 11 and
            // the layer stays off.
            googleMap.setMyLocationEnabled(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
        }
        // The camera is seeded from the LocationManager's best enabled provider, apart from the
        // fused client, so the map can centre before onConnected runs.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            @SuppressWarnings("ResourceType") Location lastLoc = locationManager.getLastKnownLocation(provider);
            if (lastLoc != null) {
                double latitude = lastLoc.getLatitude();
                double longitude = lastLoc.getLongitude();
                LatLng coords = new LatLng(latitude, longitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(coords));
                // Centres without animation, then animates to zoom 16.
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
            }
        }


        // When the camera settles on a new target, other drivers are requested around that target.
        // onLocationChanged moves the camera on each fix, so a fix at a new spot also ends up
        // here.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (map.getCameraPosition() != null) {
                    if (lastCameraTarget != null) {
                        // An exactly equal target skips the refresh, so an idle event without
                        // movement sends nothing.
                        if (map.getCameraPosition().target.latitude == lastCameraTarget.latitude && map.getCameraPosition().target.longitude == lastCameraTarget.longitude) {
                            return;
                        } else {
                            lastCameraTarget = map.getCameraPosition().target;
                        }
                    } else {
                        lastCameraTarget = new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                    }

                    clearCarMarkers();
                    driverLocationCache.sendLocation(map.getCameraPosition().target);

                }
            }
        });
        // Map type 1 is the normal road map.
        map.setMapType(1);
        map.getUiSettings().setRotateGesturesEnabled(false);
        // Padding of 150 dp at the top and 70 dp at the bottom moves the map's centre and controls
        // inward by those amounts.
        map.setPadding(0, DimensionUtil.dpToPx(150), 0, DimensionUtil.dpToPx(70));
        // Registered only after googleMap is set, matching the googleMap check in onDestroy.
        MainThreadBus.getBus().register(this);

    }

    @Override
    public void onObjectUpdated(JSONObject data) {
        if (data != null) {
            try {

                if (data.has("bookingstatuseserror")) {
                    networkErrorPending = data.getBoolean("bookingstatuseserror");
                    networkMode = data.getInt("mode");
                    // Each error response starts another timer, even while one is running.
                    startNetworkCheck();
                } else if (data.getString("detail").equals("Not found")) {
                    logoutDriver();

                } else if (data.getString("detail").equals("User account is disabled.")) {
                    logoutDriver();
                }

                Log.d(TAG, data.toString());
            } catch (JSONException e) {
            }
        } else {
            Toast.makeText(DriverMapsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void unsubscribeDriverTopics(int id) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("push_android_booking_" + id);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("push_android_base_booking_" + id);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("push_android_base_account_booking_" + id);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("push_android_location_update_" + id);
    }

    private AlertDialog createCancelledDialog(final int bookingId, String message) {
        // A dialog that is still showing is reused with only its message changed. Once it has
        // been dismissed a new one is built, so its dismiss listener records this call's
        // bookingId.
        if (currentDialog == null || !currentDialog.isShowing()) {
            return new AlertDialog.Builder(this)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    })
                    .setMessage(message).setTitle(R.string.cancel)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissal stops the cancel sound whichever way the dialog closed.
                            if (cancelSound != null) cancelSound.stop();
                            // Recording runs only while driverBusy is false; a driver made busy
                            // again before dismissal records nothing.
                            if (!driverBusy) {
                                // Times use an unpadded hour, minute and second, so 9:05:07 is
                                // written as T9:5:7.
                                String nowString = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(Calendar.getInstance().getTime());
                                try {
                                    switch (bookingType) {
                                        case 1:
                                            // The cancel is stored locally with a timestamp, so
                                            // restoreActiveBooking finds this booking newest and
                                            // inactive; then BookingDriverCancelReceived is sent
                                            // to the server.
                                            reservationStatusA = new Schedule(bookingId, BookingCancelled.getValue(), nowString);
                                            bookingStoreMain.insert(reservationStatusA);
                                            // This type 1 record carries no timestamp and is only
                                            // sent, not stored.
                                            reservationStatusA = new Schedule(bookingId, BookingDriverCancelReceived.getValue());
                                            bookingUpdaterA = new BookingStatusRequest(DriverMapsActivity.this, reservationStatusA, accessToken);
                                            bookingUpdaterA.loadBookingStatuses();
                                            break;
                                        case 2:
                                            reservationStatusB = new Timetable(bookingId, BookingCancelled.getValue(), nowString);
                                            bookingStoreBase.insert(reservationStatusB);
                                            reservationStatusB = new Timetable(bookingId, BookingDriverCancelReceived.getValue(), nowString);
                                            bookingUpdaterB = new BookingStatusLoader(DriverMapsActivity.this, reservationStatusB, accessToken);
                                            bookingUpdaterB.loadAppBookingStatuses();
                                            break;
                                        case 3:
                                            reservationStatusC = new Itinerary(bookingId, BookingCancelled.getValue(), nowString);
                                            bookingStoreAccount.insert(reservationStatusC);
                                            reservationStatusC = new Itinerary(bookingId, BookingDriverCancelReceived.getValue(), nowString);
                                            bookingUpdaterC = new BookingStatusClient(DriverMapsActivity.this, reservationStatusC, accessToken);
                                            bookingUpdaterC.sendStatus();
                                            break;
                                    }

                                    // Other drivers are requested again around the last accepted
                                    // fix.
                                    if ((lastLocation != null) && (driverLocationCache != null)) {
                                        clearCarMarkers();
                                        LatLng latlng = new LatLng(DriverMapsActivity.this.lastLocation.getLatitude(), lastLocation.getLongitude());
                                        driverLocationCache.sendLocation(latlng);

                                    }
                                    // The driver is set free on the server and every booking panel
                                    // added with the back stack is popped. An exception anywhere
                                    // in this block is swallowed and skips the steps after it.
                                    setDriverStatus(DriverFree);
                                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }).create();
        } else {
            currentDialog.setMessage(message);
            return currentDialog;
        }
    }

    private AlertDialog createReservationCancelDialog() {
        // Used when no booking is held: the message is fixed, and a dialog still showing is
        // returned unchanged.
        if (currentDialog == null || !currentDialog.isShowing()) {
            return new AlertDialog.Builder(this)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    })
                    .setMessage(R.string.customer_cancel).setTitle(R.string.cancel)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (cancelSound != null) cancelSound.stop();
                            if (!driverBusy) {
                                // Only frees the driver and pops the booking panels; nothing is
                                // stored locally or reported as a cancel.
                                setDriverStatus(DriverFree);
                                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        }
                    }).create();
        } else {
            return currentDialog;
        }

    }

    /**
     * Other drivers' cars always use the free-car icon and the title Car, whatever their own
     * status.
     */
    private Marker addCarMarker(LatLng location) {
        return googleMap.addMarker(new MarkerOptions().position(location).title("Car")

                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map_free)));
    }

    @Override
    public void onObjectLoaded(JSONObject jobj) {

        if ((jobj.has("booking")) && (jobj.has("status"))) {
            try {
                // Active statuses open the trip panels, cancel statuses show the cancel dialog,
                // and BookingCreated only resets the server status; other statuses do nothing.
                switch (BookingStatusUtils.toBookingEvent(jobj.getInt("status"))) {
                    case BookingConfirmed:
                    case BookingArrived:
                    case BookingPickedUp:
                    case BookingArrivedAtDestination:
                    case BookingDestinationPickup:
                    case BookingArrivedAtStopOne:
                    case BookingArrivedAtStopTwo:
                    case BookingArrivedAtStopThree:
                    case BookingArrivedAtStopFour:
                    case BookingArrivedAtStopFive:
                    case BookingFCFSInit:
                        // Marking busy first stops replayed offers and the drawing of other cars
                        // during the trip.
                        driverBusy = true;
                        // When no booking is held, it is read from the type's store; type 1
                        // carries booking as a plain id, types 2 and 3 as an object with an id.
                        if (currentBooking == null) {
                            switch (bookingType) {
                                case 1:
                                    currentBooking = reservationStoreMain.findById(jobj.getInt("booking"));
                                    break;
                                case 2:
                                    currentBooking = reservationStoreBase.findLastById(jobj.getJSONObject("booking").getInt("id"));
                                    // For type 2, a booking missing from the store ends the
                                    // handling before any panel is added.
                                    if (currentBooking == null) {
                                        return;
                                    }
                                    break;
                                case 3:
                                    currentBooking = reservationStoreAccount.findById(jobj.getJSONObject("booking").getInt("id"));
                                    break;
                            }

                        }

                        // Both panels go on the back stack, so one popBackStack(null,
                        // POP_BACK_STACK_INCLUSIVE) removes them after the trip.
                        bookingFragment = BookingFragment.newInstance(currentBooking, jobj.getInt("status"), bookingType);

                        // The isFinishing test skips the add while the activity closes;
                        // commitAllowingStateLoss allows it after state is saved.
                        if (bookingFragment != null && !this.isFinishing()) {
                            pendingTransaction = fragmentManager.beginTransaction();
                            pendingTransaction.add(R.id.mapsFragmentTopContainer, bookingFragment);
                            pendingTransaction.addToBackStack(null);
                            pendingTransaction.commitAllowingStateLoss();
                        }
                        reservationId = currentBooking.getSegment().getId();
                        receiptFragment = BookingStatusFragment.newInstance(currentBooking.getId(), jobj.getInt("status"), bookingType, reservationId);
                        if (receiptFragment != null && !this.isFinishing()) {
                            pendingTransaction = fragmentManager.beginTransaction();
                            pendingTransaction.add(R.id.mapsFragmentContainer, receiptFragment);
                            pendingTransaction.addToBackStack(null);
                            pendingTransaction.commitAllowingStateLoss();
                        }

                        // Storing the status with a timestamp makes this booking the newest
                        // record, so a restart resumes it through restoreActiveBooking.
                        String nowString = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(Calendar.getInstance().getTime());
                        switch (bookingType) {
                            case 1:
                                bookingStoreMain.insert(new Schedule(jobj.getInt("booking"), jobj.getInt("status"), nowString));
                                break;
                            case 2:
                                bookingStoreBase.insert(new Timetable(jobj.getJSONObject("booking").getInt("id"), jobj.getInt("status"), nowString));
                                break;
                            case 3:
                                bookingStoreAccount.insert(new Itinerary(jobj.getJSONObject("booking").getInt("id"), jobj.getInt("status"), nowString));
                                break;
                        }

                        // Other cars are hidden for the trip.
                        clearCarMarkers();
                        break;
                    case BookingCreated:
                        // Sends DriverFree only when the held Driver object's status differs from
                        // it.
                        if (driver.getStatus() != DriverFree.getValue()) setDriverStatus(DriverFree);
                        break;
                    case BookingCancelled:
                    case BookingCancelExpensive:
                    case BookingCancelIncorrect:
                    case BookingCancelTime:
                    case BookingCancelOthers:
                        // booking arrives either as a plain id or as an object with an id, and the
                        // plain read is tried first; for example booking: 42 gives 42, while
                        // booking: {id: 42} fails that read and gives 42 from the catch.
                        int bookingId = 0;
                        try {
                            bookingId = jobj.getInt("booking");
                        } catch (JSONException e) {
                            bookingId = jobj.getJSONObject("booking").getInt("id");
                        }
                        // driverBusy is cleared before the dialog, so its dismiss listener records
                        // the cancel.
                        driverBusy = false;
                        final int id = bookingId;
                        final String reason = cancelReasonFor(jobj.getInt("status"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentDialog = createCancelDialog(id, reason);
                                // A dialog already showing was just given the new message by
                                // createCancelDialog, so it is not shown again and the sound is
                                // not replayed.
                                if (!DriverMapsActivity.this.isFinishing() && !currentDialog.isShowing()) {
                                    cancelSound.start();
                                    currentDialog.show();
                                }
                            }
                        });
                        // Other drivers are requested again now that the driver is free.
                        if ((lastLocation != null) && (driverLocationCache != null)) {
                            LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            clearCarMarkers();
                            driverLocationCache.sendLocation(latlng);

                        }
                        break;

                    default:

                        break;
                }
            } catch (JSONException e) {
            }
        } else if ((jobj.has("id")) && (jobj.has("base")) && (jobj.has("driver"))) {

            try {
                JSONObject baseinfo = jobj.getJSONObject("base");
                if (baseinfo.has("id")) {
                    baseId = baseinfo.getInt("id");
                    List<String> channels = new ArrayList<>();
                    channels.add("DRIVER_" + driver.getId() + "_CHANNEL");
                    channels.add("DRIVER_" + baseId + "_" + driver.getId() + "_CHANNEL");
                    channels.add("DRIVER_ACCOUNT_" + baseId + "_" + driver.getId() + "_CHANNEL");
                    channels.add("PRESENCE_BASE_" + baseId + "_DRIVER_CHANNEL");
                    channels.add("RESERVATION_CANCEL_" + driver.getId() + "_CHANNEL");
                    PubNubHelper.subscribeToChannels(pubnub, channels, subscribeCallback);
                    Bundle params = new Bundle();
                    params.putString("DRIVER_ID", String.valueOf(driver.getId()));
                    analytics.logEvent("ONLINE_START", params);
                }

            } catch (JSONException e) {
            }
        } else if ((jobj.has("id")) && (jobj.has("status")) && (jobj.has("reserve"))) {
            // Reservation updates: ReservationCancelled and ReservationNow both free the driver
            // and show the cancel dialog for currentBooking, with the status name as the message.
            try {
                Log.d(TAG, String.valueOf(jobj.getInt("status")));
                if (jobj.getInt("status") == ReservationCancelled.getValue()) {
                    driverBusy = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentDialog = createCancelDialog(currentBooking.getId(), "ReservationCancelled");
                            if (!DriverMapsActivity.this.isFinishing() && !currentDialog.isShowing()) {
                                cancelSound.start();
                                currentDialog.show();
                            }
                        }
                    });
                } else if (jobj.getInt("status") == ReservationNow.getValue()) {
                    driverBusy = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentDialog = createCancelDialog(currentBooking.getId(), "ReservationNow");
                            if (!DriverMapsActivity.this.isFinishing() && !currentDialog.isShowing()) {
                                cancelSound.start();
                                currentDialog.show();
                            }
                        }
                    });
                }

            } catch (JSONException e) {

            }
        } else if ((jobj.has("JFK")) && (jobj.has("LGA")) && (jobj.has("EWR"))) {
            // Draws the three outline polygons named by the three keys, each from the first ring
            // of its coordinates.
            try {
                JSONObject jfkpolygonjson = jobj.getJSONObject("JFK");
                JSONObject lgapolygonjson = jobj.getJSONObject("LGA");
                JSONObject ewrpolygonjson = jobj.getJSONObject("EWR");
                JSONArray jfkcoordinates = jfkpolygonjson.getJSONArray("coordinates").getJSONArray(0);
                PolygonOptions jfkpolygons = new PolygonOptions();
                for (int c = 0; c < jfkcoordinates.length(); c++) {
                    JSONArray jfkcoordinatePairs = jfkcoordinates.getJSONArray(c);
                    // Pairs hold longitude first, so [10.5, 20.25] becomes LatLng(20.25, 10.5).
                    jfkpolygons.add(new LatLng(jfkcoordinatePairs.getDouble(1), jfkcoordinatePairs.getDouble(0)));
                }
                JSONArray lgacoordinates = lgapolygonjson.getJSONArray("coordinates").getJSONArray(0);
                PolygonOptions lgapolygons = new PolygonOptions();
                for (int c = 0; c < lgacoordinates.length(); c++) {
                    JSONArray lgacoordinatePairs = lgacoordinates.getJSONArray(c);
                    lgapolygons.add(new LatLng(lgacoordinatePairs.getDouble(1), lgacoordinatePairs.getDouble(0)));
                }
                JSONArray ewrcoordinates = ewrpolygonjson.getJSONArray("coordinates").getJSONArray(0);
                PolygonOptions ewrpolygons = new PolygonOptions();
                for (int c = 0; c < ewrcoordinates.length(); c++) {
                    JSONArray ewrcoordinatePairs = ewrcoordinates.getJSONArray(c);
                    ewrpolygons.add(new LatLng(ewrcoordinatePairs.getDouble(1), ewrcoordinatePairs.getDouble(0)));
                }
                // The polygons are drawn only when the map exists, with a 2 pixel stroke.
                if (googleMap != null) {
                    googleMap.addPolygon(jfkpolygons).setStrokeWidth(2.0F);
                    googleMap.addPolygon(lgapolygons).setStrokeWidth(2.0F);
                    googleMap.addPolygon(ewrpolygons).setStrokeWidth(2.0F);
                }
            } catch (JSONException ex) {
            }
        } else if ((jobj.has("name")) && (jobj.has("version"))) {

            // The installed versionName is read here, and the update dialog opens when
            // isNewerVersion returns true for the server's version against it.
            String version = "";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {

                e.printStackTrace();
            }
            try {
                if (new VersionChecker().isNewerVersion(jobj.getString("version"), version)) {
                    showUpdateDialog();
                }
            } catch (JSONException e) {
            }

        } else if ((jobj.has("status"))) {
            Log.d(TAG, "status");
            try {
                if (jobj.getInt("status") == DriverOffline.getValue())
                    returnToOnlineScreen();
                else if (jobj.getInt("status") == DriverFree.getValue()) {
                    driverBusy = false;
                    driverStatusLoader = new CurrentDriverStatusLoader(this, driver.getId(), accessToken);
                    carIconRes = R.drawable.car_map_free;
                    if (carMarker != null) {
                        carMarker.setIcon(BitmapDescriptorFactory.fromResource(carIconRes));
                    }


                } else if (jobj.getInt("status") == DriverBusy.getValue()) {
                    driverBusy = true;
                    carIconRes = R.drawable.car_map_busy;
                    if (carMarker != null) {
                        carMarker.setIcon(BitmapDescriptorFactory.fromResource(carIconRes));
                    }
                } else if (jobj.getInt("status") == DriverAssigned.getValue()) {
                    // Assigned counts as busy and also shows a long wait toast.
                    driverBusy = true;
                    carIconRes = R.drawable.car_map_assigned;
                    if (carMarker != null) {
                        carMarker.setIcon(BitmapDescriptorFactory.fromResource(carIconRes));
                    }
                    Toast.makeText(DriverMapsActivity.this, getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
            }
        } else if ((jobj.has("type")) && (jobj.has("features"))) {
            // Draws each feature's first ring as a red-outlined polygon, then requests ride
            // forecasts once every zone is drawn.
            try {
                JSONArray zones = jobj.getJSONArray("features");
                for (int z = 0; z < zones.length(); z++) {
                    JSONObject zone = zones.getJSONObject(z);
                    JSONObject zoneProperties = zone.getJSONObject("properties");
                    String zoneID = zoneProperties.getString("postalCode");
                    JSONObject zoneGeometry = zone.getJSONObject("geometry");
                    JSONArray coordinates = zoneGeometry.getJSONArray("coordinates").getJSONArray(0);
                    PolygonOptions polygons = new PolygonOptions();
                    for (int c = 0; c < coordinates.length(); c++) {
                        JSONArray coordinatePairs = coordinates.getJSONArray(c);
                        // Like the outline polygons, each pair holds longitude first, so index 1
                        // is the latitude.
                        LatLng coordinate = new LatLng(coordinatePairs.getDouble(1), coordinatePairs.getDouble(0));
                        polygons.add(coordinate);

                    }
                    if (googleMap != null) {
                        Polygon polygonOverlay = googleMap.addPolygon(polygons);
                        polygonOverlay.setStrokeColor(getResources().getColor(R.color.md_red_500));
                        polygonOverlay.setStrokeWidth(2.0F);
                    }

                }
                new ForecastRidesRequest(this, accessToken).loadForecastRides();
            } catch (JSONException ex) {
            }

        } else if (jobj.has("results")) {
            // The previous car marker is passed to remove() first. After the loop, carMarker refers to
            // the last result's marker.
            if (carMarker != null) carMarker.remove();
            try {
                JSONArray coordinates = jobj.getJSONArray("results");
                for (int c = 0; c < coordinates.length(); c++) {
                    JSONObject results = coordinates.getJSONObject(c);
                    Double locationLatitude = results.getDouble("latitude");
                    Double locationLongitude = results.getDouble("longitude");
                    LatLng locationTest = new LatLng(locationLatitude, locationLongitude);
                    carMarker = googleMap.addMarker(new MarkerOptions().position(locationTest).flat(true).icon(BitmapDescriptorFactory.fromResource(carIconRes)));
                }
            } catch (JSONException ex) {
            }
        } else if ((jobj.has("11354")) && (jobj.has("11355"))) {
            // Zone driver counts: each key is looked up in zoneCenters, and a pin with the count
            // is added only for known zones whose count is above 0.
            try {
                Iterator<String> keys = jobj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jobj.getString(key);
                    // Values are parsed as integers; for example a value of 3 for a known key
                    // gives a pin labelled 3.
                    Integer driverCount = Integer.parseInt(value);
                    MapMarker marker = zoneCenters.get(key);
                    if ((marker != null) && (driverCount > 0)) {
                        marker.setDriverCount(driverCount.intValue());
                        addZoneMarker(marker);
                        System.out.println("key: " + key + ",value " + value);
                    }

                }
            } catch (JSONException ex) {
            }

        }
    }

    /**
     * Draws a zone pin labelled with its driver count at zIndex 1, above markers left at the
     * default 0, and records it by zipcode so clearZoneMarkers can remove it.
     */
    public void addZoneMarker(MapMarker marker) {
        IconGenerator iconFactory = createCenterPinIcon();

        int quantity = marker.getDriverCount();
        Marker zoneMarker =
                googleMap.addMarker(new MarkerOptions().position
                        (marker.getLocation()).zIndex(1.0f).icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(quantity + ""))));
        zoneMarkers.put(marker.getZipcode() + "", zoneMarker);

    }

    private AlertDialog createCancelDialog(final int bookingId, String message) {
        // Same reuse rule as createCancelledDialog: only a dialog still showing is reused, and a
        // dismissed one is replaced by a new dialog for this bookingId.
        if (currentDialog == null || !currentDialog.isShowing()) {
            return new AlertDialog.Builder(this)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    })
                    .setMessage(message).setTitle(R.string.cancel)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissal stops the cancel sound first.
                            if (cancelSound != null) cancelSound.stop();
                            // Each server report below has its own try, so setDriverStatus and the
                            // back stack pop still run when one report fails to build.
                            if (!driverBusy) {
                                String nowString = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(Calendar.getInstance().getTime());
                                switch (bookingType) {
                                    case 1:
                                        // The cancel is stored with a timestamp, then
                                        // BookingDriverCancelReceived is sent to the server.
                                        reservationStatusA = new Schedule(bookingId, BookingCancelled.getValue(), nowString);
                                        bookingStoreMain.insert(reservationStatusA);
                                        try {
                                            reservationStatusA = new Schedule(bookingId, BookingDriverCancelReceived.getValue(), nowString);
                                            bookingUpdaterA = new BookingStatusRequest(DriverMapsActivity.this, reservationStatusA, accessToken);
                                            bookingUpdaterA.loadBookingStatuses();
                                        } catch (JSONException ex) {
                                        }
                                        break;
                                    case 2:
                                        reservationStatusB = new Timetable(bookingId, BookingCancelled.getValue(), nowString);
                                        bookingStoreBase.insert(reservationStatusB);
                                        try {
                                            reservationStatusB = new Timetable(bookingId, BookingDriverCancelReceived.getValue(), nowString);
                                            bookingUpdaterB = new BookingStatusLoader(DriverMapsActivity.this, reservationStatusB, accessToken);
                                            bookingUpdaterB.loadAppBookingStatuses();
                                        } catch (JSONException ex) {
                                        }
                                        break;
                                    case 3:
                                        reservationStatusC = new Itinerary(bookingId, BookingCancelled.getValue(), nowString);
                                        bookingStoreAccount.insert(reservationStatusC);
                                        try {
                                            reservationStatusC = new Itinerary(bookingId, BookingDriverCancelReceived.getValue(), nowString);
                                            bookingUpdaterC = new BookingStatusClient(DriverMapsActivity.this, reservationStatusC, accessToken);
                                            bookingUpdaterC.sendStatus();
                                        } catch (JSONException ex) {
                                        }
                                        break;
                                }

                                // Other drivers are requested around the last accepted fix.
                                if ((lastLocation != null) && (driverLocationCache != null)) {
                                    clearCarMarkers();
                                    LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                    driverLocationCache.sendLocation(latlng);

                                }
                                setDriverStatus(DriverFree);
                                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        }
                    }).create();
        } else {
            currentDialog.setMessage(message);
            return currentDialog;
        }
    }

    /**
     * Moves a marker in a straight line over 500 ms, one step about every 16 ms on the calling
     * thread's looper, then sets its visibility.
     */
    public void animateMarkerTo(final Marker marker, final LatLng toPosition,
                                final boolean hideAfterwards) {
        final Handler handler = new Handler();

        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start point goes to the screen and back through the projection, so it is the marker
        // position at screen-pixel precision.
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        final long duration = 500;

        final LinearInterpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // A linear interpolator returns the elapsed fraction unchanged: at 250 ms t is 0.5
                // and the marker sits halfway between start and target.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // hideAfterwards chooses the argument passed to marker.setVisible on the last frame.
                    if (hideAfterwards) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }

                }
            }
        });
    }

    /**
     * Builds the view action that onStart passes to AppIndexApi.start and onStop to
     * AppIndexApi.end.
     */
    public com.google.android.gms.appindexing.Action buildAppIndexAction() {
        com.google.android.gms.appindexing.Thing object = new com.google.android.gms.appindexing.Thing.Builder()
                .setName("DriverMaps Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();

        return new com.google.android.gms.appindexing.Action
                .Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    @Override
    public void onUriReceived(Uri queryData) {
        String action;
        switch (queryData.getHost()) {
            // Offer dialog answers: 1, 4 and 6 accept for types 1, 2 and 3; 2, 5 and 7 reject and
            // keep the driver online; 3, 8 and 9 reject and take the driver offline.
            case "BookingDialogFragment": {
                action = queryData.getQueryParameter("action");
                Date now = new Date();
                // One timestamp is used for every local record this action writes.
                String nowString = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(now);
                switch (action) {
                    case "1":
                        try {
                            // Cancelling a running post-rejection countdown keeps it from sending
                            // DriverFree after this accept.
                            if (bookingCountdown != null)
                                bookingCountdown.cancel();
                            driverBusy = true;
                            reservationStatusA = new Schedule(currentBooking.getId(), BookingConfirmed.getValue());
                            bookingUpdaterA = new BookingStatusRequest(this, reservationStatusA, accessToken);
                            bookingUpdaterA.loadBookingStatuses();
                            // The confirm is stored with a timestamp, so restoreActiveBooking
                            // later finds this booking active.
                            bookingStoreMain.insert(new Schedule(currentBooking.getId(), BookingConfirmed.getValue(), nowString));
                        } catch (JSONException e) {
                        }
                        // DriverBusy is sent even when building the status request threw.
                        setDriverStatus(DriverBusy);
                        break;
                    case "2":
                        try {
                            driverBusy = false;
                            // The rejection is always sent to the server; whether it is stored and
                            // the countdown starts depends on the store.
                            reservationStatusA = new Schedule(currentBooking.getId(), BookingRejected.getValue());
                            bookingUpdaterA = new BookingStatusRequest(this, reservationStatusA, accessToken);
                            bookingUpdaterA.loadBookingStatuses();
                            Schedule latestA = bookingStoreMain.findLatest();
                            if (latestA != null) {
                                // Both tests must hold: the newest record is not a confirm and
                                // belongs to another booking. For example a newest confirm of
                                // booking 42 blocks recording the rejection of booking 43, while a
                                // newest rejection of booking 41 allows it.
                                if (latestA.getStatus() != BookingConfirmed.getValue() && latestA.getBookingId() != currentBooking.getId()) {
                                    bookingStoreMain.insert(new Schedule(currentBooking.getId(), BookingRejected.getValue(), nowString));
                                    bookingTimeoutMs = 10000;
                                    // Counts 10000 ms in ticks of 1000 ms; onFinish sends
                                    // DriverFree.
                                    bookingCountdown = new CountDownTimer(bookingTimeoutMs, 1000L) {
                                        @Override
                                        public void onFinish() {
                                            setDriverStatus(DriverFree);
                                        }

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            bookingTimeoutMs = bookingTimeoutMs - 1000;
                                        }
                                    }.start();
                                }
                            } else {
                                // With an empty store no rejection is stored, but the countdown
                                // still starts.
                                bookingTimeoutMs = 10000;
                                bookingCountdown = new CountDownTimer(bookingTimeoutMs, 1000L) {
                                    @Override
                                    public void onFinish() {
                                        setDriverStatus(DriverFree);
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        bookingTimeoutMs = bookingTimeoutMs - 1000;
                                    }
                                }.start();
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    case "3":
                        try {
                            reservationStatusA = new Schedule(currentBooking.getId(), BookingRejected.getValue());
                            bookingUpdaterA = new BookingStatusRequest(this, reservationStatusA, accessToken);
                            bookingUpdaterA.loadBookingStatuses();
                            Schedule latestA = bookingStoreMain.findLatest();
                            // && binds tighter than ||, so an empty store, or a newest record that
                            // is neither a confirm nor this booking, stores the rejection and
                            // sends DriverOffline.
                            if (latestA == null || latestA.getStatus() != BookingConfirmed.getValue() && latestA.getBookingId() != currentBooking.getId()) {
                                bookingStoreMain.insert(new Schedule(currentBooking.getId(), BookingRejected.getValue(), nowString));
                                Log.d(TAG, "Logout");
                                driverStatusRequest = new DriverStatusClient(this, accessToken, String.valueOf(driver.getId()), DriverOffline.getValue());
                                driverStatusRequest.updateDriverStatus();
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    case "4":
                        // With no base offer held, the accept does nothing.
                        if (baseBooking != null) {
                            try {
                                if (bookingCountdown != null)
                                    bookingCountdown.cancel();
                                driverBusy = true;
                                reservationStatusB = new Timetable(baseBooking.getId(), BookingConfirmed.getValue());
                                bookingUpdaterB = new BookingStatusLoader(this, reservationStatusB, accessToken);
                                bookingUpdaterB.loadAppBookingStatuses();
                                bookingStoreBase.insert(new Timetable(baseBooking.getId(), BookingConfirmed.getValue(), nowString));
                            } catch (JSONException e) {
                            }
                            setDriverStatus(DriverBusy);
                        }
                        break;
                    case "5":
                        try {
                            driverBusy = false;
                            reservationStatusB = new Timetable(baseBooking.getId(), BookingRejected.getValue());
                            bookingUpdaterB = new BookingStatusLoader(this, reservationStatusB, accessToken);
                            bookingUpdaterB.loadAppBookingStatuses();
                            Timetable latestB = bookingStoreBase.findLatest();
                            // With an empty base store, nothing is stored and no countdown starts.
                            if (latestB != null && latestB.getStatus() != BookingConfirmed.getValue()
                                    && latestB.getBookingId() != baseBooking.getId()) {
                                bookingStoreBase.insert(new Timetable(baseBooking.getId(), BookingRejected.getValue(), nowString));
                                bookingTimeoutMs = 10000;
                                bookingCountdown = new CountDownTimer(bookingTimeoutMs, 1000L) {
                                    @Override
                                    public void onFinish() {
                                        setDriverStatus(DriverFree);
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        bookingTimeoutMs = bookingTimeoutMs - 1000;
                                    }
                                }.start();
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    case "6":
                        try {
                            if (bookingCountdown != null)
                                bookingCountdown.cancel();
                            driverBusy = true;
                            reservationStatusC = new Itinerary(accountBooking.getId(), BookingConfirmed.getValue());
                            bookingUpdaterC = new BookingStatusClient(this, reservationStatusC, accessToken);
                            bookingUpdaterC.sendStatus();
                            bookingStoreAccount.insert(new Itinerary(accountBooking.getId(), BookingConfirmed.getValue(), nowString));
                        } catch (JSONException e) {
                        }
                        setDriverStatus(DriverBusy);
                        break;
                    case "7":
                        try {
                            driverBusy = false;
                            reservationStatusC = new Itinerary(accountBooking.getId(), BookingRejected.getValue());
                            bookingUpdaterC = new BookingStatusClient(this, reservationStatusC, accessToken);
                            bookingUpdaterC.sendStatus();
                            Itinerary latestC = bookingStoreAccount.findLatest();
                            // An empty store, or a newest record that is neither a confirm nor
                            // this booking, stores the rejection and starts the countdown.
                            if (latestC == null || latestC.getStatus() != BookingConfirmed.getValue() && latestC.getBookingId() != accountBooking.getId()) {
                                bookingStoreAccount.insert(new Itinerary(accountBooking.getId(), BookingRejected.getValue(), nowString));
                                bookingTimeoutMs = 10000;
                                bookingCountdown = new CountDownTimer(bookingTimeoutMs, 1000L) {
                                    @Override
                                    public void onFinish() {
                                        setDriverStatus(DriverFree);
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        bookingTimeoutMs = bookingTimeoutMs - 1000;
                                    }
                                }.start();
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    case "8":
                        try {
                            reservationStatusB = new Timetable(baseBooking.getId(), BookingRejected.getValue());
                            bookingUpdaterB = new BookingStatusLoader(this, reservationStatusB, accessToken);
                            bookingUpdaterB.loadAppBookingStatuses();
                            Timetable latestB = bookingStoreBase.findLatest();
                            // Same test as action 3, against the base store.
                            if (latestB == null || latestB.getStatus() != BookingConfirmed.getValue() && latestB.getBookingId() != baseBooking.getId()) {
                                bookingStoreBase.insert(new Timetable(baseBooking.getId(), BookingRejected.getValue(), nowString));
                                Log.d(TAG, "Logout");
                                driverStatusRequest = new DriverStatusClient(this, accessToken, String.valueOf(driver.getId()), DriverOffline.getValue());
                                driverStatusRequest.updateDriverStatus();
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    case "9":
                        try {
                            reservationStatusC = new Itinerary(accountBooking.getId(), BookingRejected.getValue());
                            bookingUpdaterC = new BookingStatusClient(this, reservationStatusC, accessToken);
                            bookingUpdaterC.sendStatus();
                            Itinerary latestC = bookingStoreAccount.findLatest();
                            // Same test as action 3, against the account store.
                            if (latestC == null || latestC.getStatus() != BookingConfirmed.getValue() && latestC.getBookingId() != accountBooking.getId()) {
                                Log.d(TAG, "Logout");
                                bookingStoreAccount.insert(new Itinerary(accountBooking.getId(), BookingRejected.getValue(), nowString));
                                driverStatusRequest = new DriverStatusClient(this, accessToken, String.valueOf(driver.getId()), DriverOffline.getValue());
                                driverStatusRequest.updateDriverStatus();
                            }
                        } catch (JSONException e) {
                        }
                        break;
                }
                break;
            }
            // Trip panel requests: navigation, calling, cancel, pickup, waypoint and stop pins,
            // the receipt flag, signing and a change notice.
            case "BookingFragment":
                action = queryData.getQueryParameter("action");
                switch (action) {
                    case "1":
                        PreferenceStore.setContext(DriverMapsActivity.this);
                        // The pkgname preference picks the navigation app. Empty means first use:
                        // the maps package is saved and used. The one other recognised value is
                        // used only if that package is installed, falling back to the maps intent
                        // otherwise; any other value opens the maps intent.
                        String preferredNavigationPackage = PreferenceStore.getPreferences().getString("pkgname", "");
                        if (preferredNavigationPackage.equals("")) {
                            PreferenceStore.getEditor().putString("pkgname", "com.google.android.apps.maps").commit();
                            // The URI carries latitude then longitude from the query, for example
                            // google.navigation:q=12.5,34.25.
                            final Uri gmmIntentUri = Uri.parse("google.navigation:q=" + queryData.getQueryParameter("latitude") + "," + queryData.getQueryParameter("longitude"));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        } else if (preferredNavigationPackage.equals("com.waze")) {
                            PackageManager pm = this.getPackageManager();
                            try {
                                // getApplicationInfo throws when the package is missing, which
                                // opens the maps intent instead and returns.
                                pm.getApplicationInfo("com.waze", 0);
                            } catch (Exception e) {
                                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + queryData.getQueryParameter("latitude") + "," + queryData.getQueryParameter("longitude"));
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                                return;
                            }
                            // The ll parameter takes latitude,longitude and navigate=yes starts
                            // guidance.
                            Uri gmmIntentUri = Uri.parse("waze://?ll=" + queryData.getQueryParameter("latitude") + "," + queryData.getQueryParameter("longitude") + "&navigate=yes");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.waze");
                            startActivity(mapIntent);
                        } else {
                            final Uri gmmIntentUri = Uri.parse("google.navigation:q=" + queryData.getQueryParameter("latitude") + "," + queryData.getQueryParameter("longitude"));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        }
                        break;
                    case "2":
                        // With CALL_PHONE granted the call starts at once; otherwise permission is
                        // requested with code 3.
                        String phone = queryData.getQueryParameter("phone");
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        if (ContextCompat.checkSelfPermission(DriverMapsActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                            startActivity(intent);
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
                        }
                        break;
                    case "5":
                        // The booking id and status come from the URI; the status picks the dialog
                        // text through cancelReasonFor.
                        int bookingId = Integer.parseInt(queryData.getQueryParameter("booking_id"));
                        final String reason = cancelReasonFor(Integer.parseInt(queryData.getQueryParameter("status")));
                        // driverBusy is cleared before the dialog, so its dismiss listener records
                        // the cancel.
                        driverBusy = false;
                        final int id = bookingId;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pins are removed on the UI thread along with building the
                                // dialog.
                                if (destinationMarker != null) destinationMarker.remove();
                                if (pickupMarker != null) pickupMarker.remove();
                                currentDialog = createCancelledDialog(id, reason);
                                if (!DriverMapsActivity.this.isFinishing() && !currentDialog.isShowing()) {
                                    cancelSound.start();
                                    currentDialog.show();
                                }
                            }
                        });

                        break;
                    case "6":
                        String latitudeString = queryData.getQueryParameter("latitude");
                        String longitudeString = queryData.getQueryParameter("longitude");
                        Double latitude = Double.parseDouble(latitudeString);
                        Double longitude = Double.parseDouble(longitudeString);
                        LatLng latlng = new LatLng(latitude, longitude);
                        // The pickup becomes the framing target, so later fixes keep both driver
                        // and pickup on screen.
                        destinationLatLng = latlng;
                        if (pickupMarker != null) pickupMarker.remove();
                        if (destinationMarker != null) destinationMarker.remove();
                        if (googleMap != null) {
                            pickupMarker =
                                    googleMap.addMarker(new MarkerOptions().position
                                            (latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pickup)));
                            LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                            // Without a known fix, the bounds hold only the pickup.
                            if (lastLocation != null)
                                boundsB.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            boundsB.include(latlng);
                            LatLngBounds bounds = boundsB.build();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                        }
                        break;
                    case "7":
                        String latitudeString7 = queryData.getQueryParameter("latitude");
                        String longitudeString7 = queryData.getQueryParameter("longitude");
                        Double latitude7 = Double.parseDouble(latitudeString7);
                        Double longitude7 = Double.parseDouble(longitudeString7);
                        LatLng latlng7 = new LatLng(latitude7, longitude7);
                        destinationLatLng = latlng7;
                        if (destinationMarker != null) destinationMarker.remove();
                        if (pickupMarker != null) pickupMarker.remove();
                        if (googleMap != null) {
                            destinationMarker =
                                    googleMap.addMarker(new MarkerOptions().position
                                            (latlng7).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_waypoint)));
                            LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                            if (lastLocation != null)
                                boundsB.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            boundsB.include(latlng7);
                            LatLngBounds bounds = boundsB.build();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                        }
                        break;
                    case "8":
                        String latitudeString8 = queryData.getQueryParameter("latitude");
                        String longitudeString8 = queryData.getQueryParameter("longitude");
                        Double latitude8 = Double.parseDouble(latitudeString8);
                        Double longitude8 = Double.parseDouble(longitudeString8);
                        LatLng latlng8 = new LatLng(latitude8, longitude8);
                        destinationLatLng = latlng8;
                        if (destinationMarker != null) destinationMarker.remove();
                        if (pickupMarker != null) pickupMarker.remove();
                        if (googleMap != null) {
                            destinationMarker =
                                    googleMap.addMarker(new MarkerOptions().position
                                            (latlng8).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_stop)));
                            LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                            if (lastLocation != null)
                                boundsB.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            boundsB.include(latlng8);
                            LatLngBounds bounds = boundsB.build();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                        }
                        break;
                    // Passes the receiptneeded flag to the status panel; any value other than
                    // true, in any letter case, parses as false.
                    case "9":
                        String receiptNeededString = queryData.getQueryParameter("receiptneeded");
                        if (receiptFragment != null)
                            receiptFragment.setReceiptNeeded(Boolean.parseBoolean(receiptNeededString));
                        break;
                    // Opens SignatureActivity with request code 2, whose OK result reaches
                    // onActivityResult and marks the panel signed.
                    case "10":
                        String signedString = queryData.getQueryParameter("signed");
                        Intent intent2 = new Intent(DriverMapsActivity.this, SignatureActivity.class);
                        intent2.putExtra("RESERVATION_ID", reservationId);
                        intent2.putExtra("SIGNED", Boolean.parseBoolean(signedString));
                        DriverMapsActivity.this.startActivityForResult(intent2, 2);
                        break;
                    case "11":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.bookingchangetitle), getString(R.string.bookingchangecontext));
                            }
                        });
                        break;
                }
                break;
            // Trip progress reports: each action sets the matching state on the trip panel and,
            // when coordinates come with it, moves the stop pin and the camera target.
            case "BookingStatusFragment":
                action = queryData.getQueryParameter("action");
                switch (action) {
                    case "1":
                        if (bookingFragment != null) bookingFragment.setBookingState(ARRIVEDATPICKUP);
                        break;
                    case "2":
                        if (bookingFragment != null) bookingFragment.setBookingState(PICKEDUP);
                        // The next stop's coordinates replace destinationLatLng.
                        String latitudeString2 = queryData.getQueryParameter("latitude");
                        String longitudeString2 = queryData.getQueryParameter("longitude");
                        Double latitude2 = Double.parseDouble(latitudeString2);
                        Double longitude2 = Double.parseDouble(longitudeString2);
                        LatLng latlng2 = new LatLng(latitude2, longitude2);
                        destinationLatLng = latlng2;
                        if ((googleMap != null)) {
                            if (destinationMarker != null) destinationMarker.remove();
                            destinationMarker =
                                    googleMap.addMarker(new MarkerOptions().position
                                            (latlng2).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_stop)));
                            LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                            if (lastLocation != null)
                                boundsB.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            boundsB.include(latlng2);
                            LatLngBounds bounds = boundsB.build();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                        }
                        break;
                    // Drop-off: pins are removed, the back stack pop waits for onResumeFragments,
                    // the driver is freed on the server and locally, and other cars are requested
                    // again.
                    case "3":
                        if (bookingFragment != null) bookingFragment.setBookingState(DROPPEDOFF);
                        if (destinationMarker != null) destinationMarker.remove();
                        if (pickupMarker != null) pickupMarker.remove();
                        popBackStackPending = true;
                        setDriverStatus(DriverFree);
                        driverBusy = false;
                        if (lastLocation != null && (driverLocationCache != null)) {
                            LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            clearCarMarkers();
                            driverLocationCache.sendLocation(latlng);
                        }

                        // Only a BookingDroppedOff status opens PriceActivity, with the booking id
                        // and bookingType as MODE, under request code 1.
                        if (Integer.valueOf(queryData.getQueryParameter("status")).intValue() == BookingDroppedOff.getValue()) {
                            String bookingID = queryData.getQueryParameter("booking_id");
                            Intent nextIntent = new Intent(DriverMapsActivity.this, PriceActivity.class);
                            nextIntent.putExtra("BOOKING_ID", Integer.parseInt(bookingID));
                            nextIntent.putExtra("MODE", bookingType);
                            DriverMapsActivity.this.startActivityForResult(nextIntent, 1);
                        }
                        break;
                    case "4":
                        // An OK-only notice is shown before the state and pin update.
                        AlertDialog alertDialog4 = new AlertDialog.Builder(DriverMapsActivity.this).create();
                        alertDialog4.setTitle(getResources().getString(R.string.round_trip));
                        alertDialog4.setMessage(getResources().getString(R.string.round_trip_message));
                        alertDialog4.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog4.show();
                        if (bookingFragment != null) bookingFragment.setBookingState(ARRIVEDATDESTINATION);
                        String latitudeString4 = queryData.getQueryParameter("latitude");
                        String longitudeString4 = queryData.getQueryParameter("longitude");
                        Double latitude4 = Double.parseDouble(latitudeString4);
                        Double longitude4 = Double.parseDouble(longitudeString4);
                        LatLng latlng4 = new LatLng(latitude4, longitude4);
                        destinationLatLng = latlng4;
                        if (googleMap != null) {
                            destinationMarker =
                                    googleMap.addMarker(new MarkerOptions().position
                                            (latlng4).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_stop)));
                            LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                            if (lastLocation != null)
                                boundsB.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            boundsB.include(latlng4);
                            LatLngBounds bounds = boundsB.build();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                        }
                        break;
                    case "5":
                        if (bookingFragment != null) bookingFragment.setBookingState(DESTINATIONPICKEDUP);
                        String latitudeString5 = queryData.getQueryParameter("latitude");
                        String longitudeString5 = queryData.getQueryParameter("longitude");
                        Double latitude5 = Double.parseDouble(latitudeString5);
                        Double longitude5 = Double.parseDouble(longitudeString5);
                        LatLng latlng5 = new LatLng(latitude5, longitude5);
                        destinationLatLng = latlng5;
                        if (googleMap != null) {
                            destinationMarker =
                                    googleMap.addMarker(new MarkerOptions().position
                                            (latlng5).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_stop)));
                            LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                            if (lastLocation != null)
                                boundsB.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            boundsB.include(latlng5);
                            LatLngBounds bounds = boundsB.build();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                        }
                        break;
                    case "6":
                        // Stops 1 to 5 map to their states; any other stop number leaves the panel
                        // state unchanged but still moves the pin.
                        int stopNo = Integer.parseInt(queryData.getQueryParameter("stop"));
                        if (bookingFragment != null) {
                            switch (stopNo) {
                                case 1:
                                    bookingFragment.setBookingState(ARRIVEDATSTOPONE);
                                    break;
                                case 2:
                                    bookingFragment.setBookingState(ARRIVEDATSTOPTWO);
                                    break;
                                case 3:
                                    bookingFragment.setBookingState(ARRIVEDATSTOPTHREE);
                                    break;
                                case 4:
                                    bookingFragment.setBookingState(ARRIVEDATSTOPFOUR);
                                    break;
                                case 5:
                                    bookingFragment.setBookingState(ARRIVEDATSTOPFIVE);
                                    break;
                            }
                        }
                        String latitudeString6 = queryData.getQueryParameter("latitude");
                        String longitudeString6 = queryData.getQueryParameter("longitude");
                        Double latitude6 = Double.parseDouble(latitudeString6);
                        Double longitude6 = Double.parseDouble(longitudeString6);
                        LatLng latlng6 = new LatLng(latitude6, longitude6);
                        destinationLatLng = latlng6;
                        if (googleMap != null) {
                            if (destinationMarker != null) destinationMarker.remove();
                            if (pickupMarker != null) pickupMarker.remove();
                            destinationMarker =
                                    googleMap.addMarker(new MarkerOptions().position
                                            (latlng6).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_stop)));
                            LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                            if (lastLocation != null)
                                boundsB.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            boundsB.include(latlng6);
                            LatLngBounds bounds = boundsB.build();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                        }
                        break;
                    case "7":
                        if (bookingFragment != null) bookingFragment.setBookingState(ARRIVEDATSTOPONE);
                        String latitudeString7 = queryData.getQueryParameter("latitude");
                        String longitudeString7 = queryData.getQueryParameter("longitude");
                        Double latitude7 = Double.parseDouble(latitudeString7);
                        Double longitude7 = Double.parseDouble(longitudeString7);
                        LatLng latlng7 = new LatLng(latitude7, longitude7);
                        destinationLatLng = latlng7;
                        if (googleMap != null) {
                            if (destinationMarker != null) destinationMarker.remove();
                            if (pickupMarker != null) pickupMarker.remove();
                            destinationMarker =
                                    googleMap.addMarker(new MarkerOptions().position
                                            (latlng7).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_stop)));
                            LatLngBounds.Builder boundsB = new LatLngBounds.Builder();
                            if (lastLocation != null)
                                boundsB.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            boundsB.include(latlng7);
                            LatLngBounds bounds = boundsB.build();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, cameraPaddingPx));
                        }
                        break;
                    // Actions 8 and 9 only set the state, without moving any pin.
                    case "8":
                        if (bookingFragment != null) bookingFragment.setBookingState(ARRIVEDATSTOPTHREE);
                        break;
                    case "9":
                        if (bookingFragment != null) bookingFragment.setBookingState(ARRIVEDATSTOPFOUR);
                        break;
                    // Asks the trip panel to finish the booking.
                    case "10":
                        if (bookingFragment != null) bookingFragment.finishBooking();
                        break;
                }
                break;
            // Offline choices: 1 drops the PubNub and Firebase subscriptions and the countdown but
            // leaves this screen open; 2 logs out.
            case "OfflineDialogFragment":
                action = queryData.getQueryParameter("action");
                switch (action) {
                    case "1":
                        PubNubHelper.unsubscribeAll(pubnub);
                        unsubscribeDriverTopics(driver.getId());
                        Bundle params = new Bundle();
                        params.putString("DRIVER_ID", String.valueOf(driver.getId()));
                        analytics.logEvent("ONLINE_END", params);
                        if (bookingCountdown != null)
                            bookingCountdown.cancel();

                        break;
                    case "2":
                        logoutDriver();
                        break;
                }
                break;
            // Both actions clear the pins, pop the booking panels and free the driver, then
            // request other cars.
            case "BookingCancelDialogFragment":
                action = queryData.getQueryParameter("action");
                switch (action) {
                    case "1":
                        if (destinationMarker != null) destinationMarker.remove();
                        if (pickupMarker != null) pickupMarker.remove();
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        setDriverStatus(DriverFree);
                        driverBusy = false;
                        if (lastLocation != null && (driverLocationCache != null)) {
                            LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            clearCarMarkers();
                            driverLocationCache.sendLocation(latlng);
                        }
                        break;
                    case "2":
                        if (destinationMarker != null) destinationMarker.remove();
                        if (pickupMarker != null) pickupMarker.remove();
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        setDriverStatus(DriverFree);
                        driverBusy = false;
                        if (lastLocation != null && (driverLocationCache != null)) {
                            LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            clearCarMarkers();
                            driverLocationCache.sendLocation(latlng);
                        }
                        break;
                }
                break;
            case "BookingPriceDialogFragment":
                action = queryData.getQueryParameter("action");
                switch (action) {
                    case "1":
                        // The toll amount is passed as text to the trip panel.
                        String amount = queryData.getQueryParameter("amount");
                        bookingFragment.setTollPrice(amount);
                        break;
                }
                break;

            // Action 1 refreshes everything: other cars, fused updates and server position, the
            // active booking, the queue panel and the zone pins.
            case "DriverFragment":
                action = queryData.getQueryParameter("action");
                switch (action) {
                    case "1":
                        if (lastLocation != null && (driverLocationCache != null)) {
                            LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            clearCarMarkers();
                            driverLocationCache.sendLocation(latlng);
                        }
                        if (googleMap != null) {
                            // This needs a connected googleApiClient. With no known last location
                            // yet, no position is sent.
                            LocationRequest mLocationRequest = createLocationRequest();
                            // This needs the client connected; registering the same listener again
                            // replaces its earlier request.
                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
                            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            if (lastLocation != null) {
                                driverLocation = new DriverLocation(driver.getId(), lastLocation.getLongitude(), lastLocation.getLatitude());
                                locationUpdater = new DriverLocationRequest(this, driverLocation, accessToken);
                                try {
                                    locationUpdater.updateDriverLocation();
                                } catch (JSONException e) {
                                }
                            }
                        }
                        // restoreActiveBooking runs again and may set a different bookingType.
                        restoreActiveBooking();
                        if (queueFragment != null) {
                            // The queue panel's onCreate is called directly with its own
                            // arguments.
                            queueFragment.onCreate(queueFragment.getArguments());
                        }
                        // Zone pins are cleared before the boundaries are fetched again.
                        clearZoneMarkers();
                        loadZoneBoundaries();
                        break;
                }
                break;
            case "DriverFunctionFragment": {
                action = queryData.getQueryParameter("action");
                // One dialog is built before the switch; an unknown action leaves it unshown.
                final AlertDialog alertDialog = new AlertDialog.Builder(DriverMapsActivity.this).create();
                switch (action) {
                    case "1":
                        alertDialog.setTitle(getResources().getString(R.string.queue_title));
                        alertDialog.setMessage(getResources().getString(R.string.queue_zone_message));

                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                        break;
                    case "2":
                        alertDialog.setTitle(getResources().getString(R.string.queue_title));
                        alertDialog.setMessage(getResources().getString(R.string.queue_error_message));

                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                        break;

                    case "3":
                        new AlertDialog.Builder(DriverMapsActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.round_trip));
                        alertDialog.setMessage(getResources().getString(R.string.round_trip_message));

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                        break;
                }
                break;
            }
            // Same effect as an OK result from SignatureActivity.
            case "SignatureDialogFragment":
                action = queryData.getQueryParameter("action");
                switch (action) {
                    case "1":
                        if (bookingFragment != null) bookingFragment.onSigned();
                        break;
                }
                break;

        }
    }

    /**
     * Sends the event's value as the driver status; driverBusy is not touched, so callers set it
     * themselves. A JSONException while building the request is dropped.
     */
    public void setDriverStatus(BookingEvent type) {
        Log.d(TAG, type.toString());
        driverStatusRequest = new DriverStatusClient(this, accessToken, String.valueOf(driver.getId()), type.getValue());
        try {
            driverStatusRequest.updateDriverStatus();
        } catch (JSONException e) {
        }
    }

    /**
     * Handles a booking message in one of two shapes: an offer with id, reserve, driver, price,
     * time and rate, or a reservation update with status, created_by and created_at.
     */
    public void onBookingMessage(JsonObject jobj) {
        // received booking alert message

        if (jobj.has("id") && jobj.has("reserve") && jobj.has("driver") && jobj.has("price") && jobj.has("time") && jobj.has("rate")) {
            // The same six values fill three objects; the offer actions read currentBooking for
            // type 1, baseBooking for type 2 and accountBooking for type 3.
            currentBooking =
                    new TripSummary(jobj.get("id").getAsInt(), jobj.get("reserve").getAsInt(), jobj.get("driver").getAsInt(), jobj.get("price").getAsInt(), jobj.get("time").getAsInt(), jobj.get("rate").getAsInt());
            baseBooking = new BookingRecord(jobj.get("id").getAsInt(), jobj.get("reserve").getAsInt(), jobj.get("driver").getAsInt(), jobj.get("price").getAsInt(), jobj.get("time").getAsInt(), jobj.get("rate").getAsInt());
            accountBooking = new Trip(jobj.get("id").getAsInt(), jobj.get("reserve").getAsInt(), jobj.get("driver").getAsInt(), jobj.get("price").getAsInt(), jobj.get("time").getAsInt(), jobj.get("rate").getAsInt());
            // reservationId takes the offer's reserve value.
            reservationId = jobj.get("reserve").getAsInt();

            // With a known fix, the driver's position goes to the booking's channel and, on the UI
            // thread, to the server; without one, neither is sent.
            if (lastLocation != null) {
                ObjectNode mObj = JsonNodeFactory.instance.objectNode();
                mObj.put("latitude", lastLocation.getLatitude());
                mObj.put("longitude", lastLocation.getLongitude());
                mObj.put("driver", driver.getId());
                // bookingType selects the channel and the request; any value other than 1 or 2,
                // including 0, takes the account path.
                switch (bookingType) {
                    case 1:
                        PubNubHelper.publishMessage(pubnub, "BOOKING_DRIVER_" + currentBooking.getSegment().getId() + "_CHANNEL", mObj, publishCallback);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new DriverLocationRequest2(DriverMapsActivity.this, accessToken, currentBooking.getId(), lastLocation.getLatitude(), lastLocation.getLongitude()).postDriverLocations();
                                } catch (Exception ex) {
                                    Log.d(TAG, "receiveMessage: " + ex.getMessage());
                                }
                            }
                        });
                        break;
                    case 2:
                        PubNubHelper.publishMessage(pubnub, "BASE_BOOKING_DRIVER_" + baseBooking.getBooking().getId() + "_CHANNEL", mObj, publishCallback);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new BaseBookingDriverLocationRequest(DriverMapsActivity.this, accessToken, baseBooking.getId(), lastLocation.getLatitude(), lastLocation.getLongitude()).postDriverLocations();
                                } catch (Exception ex) {
                                    Log.d(TAG, "receiveMessage: " + ex.getMessage());
                                }
                            }
                        });
                        break;
                    default:
                        PubNubHelper.publishMessage(pubnub, "BASE_ACCOUNT_BOOKING_DRIVER_" + accountBooking.getRoute().getId() + "_CHANNEL", mObj, publishCallback);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new BookingDriverLocationsRequest(DriverMapsActivity.this, accessToken, accountBooking.getId(), lastLocation.getLatitude(), lastLocation.getLongitude()).postDriverLocations();
                                } catch (Exception ex) {
                                    Log.d(TAG, "receiveMessage: " + ex.getMessage());
                                }
                            }
                        });
                        break;
                }


            }
            // Types 1 and 2 store currentBooking and type 3 stores accountBooking; any other type
            // stores nothing.
            switch (bookingType) {

                case 1:
                    reservationStoreMain.insert(currentBooking);
                    break;
                case 2:
                    reservationStoreBase.insert(currentBooking);
                    break;
                case 3:
                    reservationStoreAccount.insert(accountBooking);
                    break;
            }
        } else if (jobj.has("id") && jobj.has("reserve") && jobj.has("status") && jobj.has("created_by") && jobj.has("created_at")) {
            // Only ReservationCancelled is acted on; other statuses in this shape are ignored.
            if (jobj.get("status").getAsInt() == ReservationCancelled.getValue()) {
                driverBusy = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a booking held, the booking cancel dialog records the cancel;
                        // otherwise the reservation dialog only frees the driver.
                        if (currentBooking != null) {
                            currentDialog = createCancelDialog(currentBooking.getId(), "ReservationCancelled");
                            if (!DriverMapsActivity.this.isFinishing() && !currentDialog.isShowing()) {
                                cancelSound.start();
                                currentDialog.show();
                            }
                        } else {
                            currentDialog = createReservationCancelDialog();
                            if (!DriverMapsActivity.this.isFinishing() && !currentDialog.isShowing()) {
                                cancelSound.start();
                                currentDialog.show();
                            }
                        }
                    }
                });
            }
        }

    }

}
