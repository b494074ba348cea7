/*
 * Shows one FCFS reservation in a FcfsReservationFragment and turns URI callbacks and server JSON
 * replies into booking steps. The reservation's id and type come from the launching intent. A URI
 * with action 1 stores the booking type and, once the user confirms, sends a status request
 * through one of three request classes; the other actions show failure text in one shared, reused
 * AlertDialog. onObjectLoaded reacts to replies by their shape and status. It sends a booking-init
 * status, and once a booking object comes back it stores the booking and its first status row and
 * moves on to DriverMapsActivity. Both the request class and the stores are chosen by the booking
 * type that the last action 1 URI set.
 */
package com.qualavex.hhpartner.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import app.booking.Itinerary;
import app.booking.Schedule;
import app.booking.Timetable;
import app.booking.Trip;
import app.booking.TripSummary;
import app.model.Driver;
import storage.AccountBookingStatusDao;
import storage.BaseBookingStatusDao;
import storage.BookingDao;
import storage.BookingRecordDao;
import storage.BookingStatusDao;
import storage.LastBookingDao;
import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BaseReservationStatusRequest;
import com.qualavex.hhpartner.api.BookingReservationRequest;
import com.qualavex.hhpartner.api.BookingStatusClient;
import com.qualavex.hhpartner.api.BookingStatusLoader;
import com.qualavex.hhpartner.api.BookingStatusRequest;
import com.qualavex.hhpartner.api.ReservationStatusRequest;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.fragments.FcfsReservationFragment;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.h.RangeBounds;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity runs the fragment that shows exactly one FCFS reservation.
 */

public class FCFSReservationDetailActivity extends AppCompatActivity implements UriListener, JsonObjectListener {
    private FcfsReservationFragment detailFragment;
    /**
     * Carries the reservation to the fragment: min holds the reservation id and max its type, and
     * for type 2, start and end hold the account id and account number from the extras.
     */
    private RangeBounds reservationInfo;
    private Driver userProfile;
    private String accessToken;
    /**
     * Compared as the strings "0", "1" and "2". onObjectLoaded reads it to pick the status sender
     * and the local stores.
     */
    private String bookingType;
    private int reservationId;
    private int reservationType;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * The six DAOs form three record and status pairs, one per booking type: "0" uses
     * BookingRecordDao with BookingStatusDao, "1" uses LastBookingDao with BaseBookingStatusDao,
     * and any other value uses BookingDao with AccountBookingStatusDao.
     */
    private AccountBookingStatusDao bookingStoreAccount;
    private BaseBookingStatusDao bookingStoreBase;
    private Timetable baseBookingStatus;
    private Schedule mainBookingStatus;
    private Itinerary accountBookingStatus;
    private BookingStatusDao bookingStoreMain;
    private BookingRecordDao reservationStoreMain;
    private LastBookingDao reservationStoreBase;
    private BookingDao reservationStoreAccount;
    private TripSummary bookingRecord;
    private TripSummary baseBookingRecord;
    private Trip accountBookingRecord;
    //error dialog
    private AlertDialog dialog;
    // Set once a dialog telling that the reservation is gone is up; its dismissal closes the screen.
    private boolean finishOnDismiss;

    @Override
    public void onUriReceived (Uri uri) {
        // Only a URI whose host is FCFSReservationDetailFragment is acted on. Its action value
        // picks the step, and "6" or any unknown value does nothing.
        String action = uri.getQueryParameter("action");
        // Take action based on the query (accept, reject, etc.)
        switch (uri.getHost()) {
            case "FCFSReservationDetailFragment":
                switch (action) {
                    case "1": // Booking initialization
                    {
                        // reserve and status are parsed with Integer.parseInt when the request
                        // object is built, before the dialog shows, so a non-numeric value throws
                        // NumberFormatException here and not when OK is tapped.
                        String reserveId = uri.getQueryParameter("reserve");
                        String status = uri.getQueryParameter("status");
                        // Kept in a field, not a local, because onObjectLoaded reads it later when
                        // the server replies.
                        this.bookingType = uri.getQueryParameter("type");
                        // This confirmation dialog is new on each call and is separate from the
                        // shared failure dialog, so dismissing it never checks finishOnDismiss.
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle(getResources().getString(R.string.fcfs_booking_title));
                        alertDialog.setMessage(getResources().getString(R.string.fcfs_booking_message));
                        switch (this.bookingType){
                                case "0":
                                    // The request is built now but its method runs only from the
                                    // OK handler; CANCEL drops it without calling it.
                                    final ReservationStatusRequest reservationRequest = new ReservationStatusRequest(this,
                                        this.accessToken, Integer.parseInt(reserveId),Integer.parseInt(status));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // A JSONException from the call is swallowed and the
                                                    // dialog is still dismissed, so the user sees no
                                                    // error from it.
                                                    try {
                                                        reservationRequest.fetchFcfsStatuses();
                                                    } catch (JSONException e) {
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                    break;
                                case "1":
                                    final BaseReservationStatusRequest baseRequest = new BaseReservationStatusRequest(this,
                                            this.accessToken, Integer.parseInt(reserveId), Integer.parseInt(status));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        baseRequest.fetchFcfsBaseStatuses();
                                                    } catch (JSONException e) {
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                    break;
                                case "2":
                                    final BookingReservationRequest bookingRequest = new BookingReservationRequest(this,
                                            this.accessToken, Integer.parseInt(reserveId), Integer.parseInt(status));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        bookingRequest.updateFcfsStatuses();
                                                    } catch (JSONException e) {
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                    break;
                        }
                        // A booking type other than "0", "1" or "2" sets no positive button, which
                        // leaves CANCEL as the only choice.
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        break;
                    }
                    case "2":
                        // createMessageDialog reuses the one dialog. If that dialog is already
                        // showing, show is skipped, but its title and message are still replaced
                        // on screen, so the newest failure text wins.
                        dialog = createMessageDialog(R.string.fcfs_reject_failed_title, R.string.fcfs_reject_failed_message);
                        if (!this.isFinishing() && !this.dialog.isShowing()) {
                            this.dialog.show();
                        }
                        break;
                    case "3":
                        dialog = createMessageDialog(R.string.fcfs_accept_failed_title, R.string.fcfs_accept_failed_message);
                        if (!this.isFinishing() && !this.dialog.isShowing()) {
                            this.dialog.show();
                        }
                        break;
                    case "4":
                        // Cases "4" and "5" close the activity once the user dismisses the dialog,
                        // but only when the show condition holds.
                        dialog = createMessageDialog(R.string.fcfs_accept_failed_title, R.string.fcfs_accept_failed_cancelled_message);
                        if (!this.isFinishing() && !this.dialog.isShowing()) {
                            this.dialog.show();
                            this.finishOnDismiss = true;
                        }
                        break;
                    case "5":
                        dialog = createMessageDialog(R.string.fcfs_accept_failed_title, R.string.fcfs_accept_failed_started_message);
                        if (!this.isFinishing() && !this.dialog.isShowing()) {
                            this.dialog.show();
                            this.finishOnDismiss = true;
                        }
                        break;
                    case "6":
                    default: // Do nothing
                }
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void onObjectUpdated(JSONObject serverResponse) {
        // Only a reply with reserve, status, id and created_at is checked, and only a status equal
        // to ReservationFCFSAccept's value shows the error. A non-integer status throws
        // JSONException, which is swallowed, so nothing shows.
        if (serverResponse != null) {
            if (serverResponse.has("reserve") && serverResponse.has("status")
                    && serverResponse.has("id") && serverResponse.has("created_at")) {
                try {
                    int status = serverResponse.getInt("status");
                    if (status == BookingEvent.ReservationFCFSAccept.getValue()) {
                        // finishOnDismiss is not set here and is never cleared in this class, so
                        // whether dismissing closes the screen depends only on an earlier case 4
                        // or 5.
                        dialog = createMessageDialog(R.string.fcfs_start_booking_error_title,
                                R.string.fcfs_start_booking_error_message);
                        if (!this.isFinishing() && !this.dialog.isShowing()) {
                            this.dialog.show();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcfsreservation_detail);
        // Bundle.getInt returns 0 for a missing key, so a missing id or type becomes 0. With no
        // extras at all, reservationInfo stays null and the fragment is created with null.
        Bundle extraBundle = this.getIntent().getExtras();
        // Get the reservation passed in the extras
        if (extraBundle != null) {
            reservationInfo = new RangeBounds();
            reservationId = extraBundle.getInt("RESERVATION_ID");
            reservationType = extraBundle.getInt("RESERVATION_TYPE");
            this.reservationInfo.setMin(reservationId);
            this.reservationInfo.setMax(reservationType);
            // Only type 2 carries account fields; for other types, start and end are not set here.
            if(this.reservationType == 2){
                this.reservationInfo.setStart(extraBundle.getInt("RESERVATION_ACCOUNT_ID"));
                this.reservationInfo.setEnd(extraBundle.getInt("RESERVATION_ACCOUNT_NUMBER"));
            }
        }
        // Grab the driver info
        if (this.userProfile == null) {
            // Missing preferences fall back to -1 for the id and type and to empty strings for the
            // text fields. The other constructor arguments are fixed values.
            this.userProfile = new Driver(PreferenceStore.getPreferences().
                    getInt("USER_ID", -1),
                    PreferenceStore.getPreferences().getInt("USER_TYPE",
                            -1), -1,
                    PreferenceStore.getPreferences().getString("USER_FIRSTNAME",
                            ""), PreferenceStore.getPreferences().
                    getString("USER_LASTNAME", ""),
                    PreferenceStore.getPreferences().
                            getString("USER_EMAIL", ""),
                    PreferenceStore.getPreferences().
                            getString("USER_PHONE", ""),
                    PreferenceStore.getPreferences().getString("USER_PROFILEIMAGE", ""),
                    0.5, 0);
        }
        // Also get token
        PreferenceStore.setContext(this);
        // Read once and reused by every request this screen builds; when absent it is an empty
        // string.
        this.accessToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");

        // Create the detail fragment for the reservation
        detailFragment = FcfsReservationFragment.newInstance(this.reservationInfo);
        // Get fragment and commit it, unless one was restored after recreation, so one
        // reservation shows.
        this.fragmentManager = this.getSupportFragmentManager();
        this.transaction = this.fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            this.transaction.add(R.id.FCFSReservationDetailFragment, detailFragment).commit();
        }
        //Instantiate the stores
        this.bookingStoreMain = new BookingStatusDao(this);
        this.reservationStoreMain = new BookingRecordDao(this);
        this.bookingStoreBase = new BaseBookingStatusDao(this);
        this.reservationStoreBase = new LastBookingDao(this);
        this.bookingStoreAccount = new AccountBookingStatusDao(this);
        this.reservationStoreAccount = new BookingDao(this);

    }

    @Override
    public void onObjectLoaded(JSONObject serverResponse) {
        String timeStamp;
        // Replies are routed by shape, tested in order: a nested reserve object first, then
        // reserve with created_by, then booking with created_by. Only the first shape that matches
        // is handled, even if its status check then fails. For example, a reply with a plain
        // reserve number, a booking object and created_by goes to the second branch, and its
        // booking is never stored.
        if (serverResponse != null) {
            // Only a nested reserve object matches here; a plain reserve id is left to the status
            // 47 branch below.
            if (serverResponse.optJSONObject("reserve") != null && serverResponse.has("status")
                    && serverResponse.has("created_at")) {
                try {
                    int status = serverResponse.getInt("status");
                    // On a ReservationFCFSStart status, the booking type picks a sender class, and
                    // that class sends BookingFCFSInit for the reserve object's id and this
                    // driver's id.
                    if (status == BookingEvent.ReservationFCFSStart.getValue()) {
                        JSONObject reserveObject = serverResponse.getJSONObject("reserve");
                        int reserveId;
                        // A booking type outside "0", "1" and "2" matches no case and sends
                        // nothing.
                        switch (this.bookingType){
                            case "0":
                                reserveId = reserveObject.getInt("id");
                                BookingStatusRequest bookingStatus = new BookingStatusRequest(this,
                                        reserveId, userProfile.getDriverId(),
                                        BookingEvent.BookingFCFSInit.getValue(),
                                        this.accessToken);
                                bookingStatus.sendFcfsStatus();
                                break;
                            case "1":
                                reserveId = reserveObject.getInt("id");
                                BookingStatusLoader baseStatus = new BookingStatusLoader(this,
                                        reserveId, userProfile.getDriverId(),
                                        BookingEvent.BookingFCFSInit.getValue(),
                                        this.accessToken);
                                baseStatus.sendFcfsStatus();
                                break;
                            case "2":
                                reserveId = reserveObject.getInt("id");
                                BookingStatusClient accountStatus = new BookingStatusClient(this,
                                        reserveId,userProfile.getDriverId(),
                                        BookingEvent.BookingFCFSInit.getValue(), this.accessToken);
                                accountStatus.sendFcfsStatus();
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
            } else if (serverResponse.has("reserve") && serverResponse.has("status")
                    && serverResponse.has("created_by") && serverResponse.has("created_at")) {
                try {
                    int status = serverResponse.getInt("status");
                    // This branch always uses BookingStatusLoader, whatever the booking type, and
                    // sends back the reply's own reserve, driver and status. driver is not among
                    // the checked keys, so a reply without it throws a JSONException that is
                    // swallowed, and nothing is sent.
                    if (status == BookingEvent.BookingFCFSInit.getValue()) {
                        BookingStatusLoader baseStatus = new BookingStatusLoader(this,
                                serverResponse.getInt("reserve"), serverResponse.getInt("driver"),
                                serverResponse.getInt("status"), this.accessToken);
                        baseStatus.sendFcfsStatus();
                    }
                } catch (JSONException e) {
                }
            } else if (serverResponse.has("booking") && serverResponse.has("status")
                    && serverResponse.has("created_by") && serverResponse.has("created_at")) {
                // Uses the default time zone and locale. H:m:s has no zero padding, so 9:05:03
                // becomes T9:5:3. It is computed before the status check, even when nothing gets
                // stored.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s");
                timeStamp = dateFormat.format(c.getTime());
                try {
                    int status = serverResponse.getInt("status");
                    if (status == BookingEvent.BookingFCFSInit.getValue()) {
                        // In each branch the record is inserted first, and then its status row is
                        // built from that record's id, which is the booking object's id, together
                        // with BookingFCFSInit and the timestamp.
                        if(this.bookingType.equals("0")){
                            // id, reserve, driver, price, time and rate must all be integers. Any
                            // that is missing or not an integer throws JSONException before
                            // anything is inserted, and the catch below swallows it.
                            JSONObject bookingObject = serverResponse.getJSONObject("booking");
                            this.bookingRecord = new TripSummary(bookingObject.getInt("id"),
                                    bookingObject.getInt("reserve"),
                                    bookingObject.getInt("driver"),
                                    bookingObject.getInt("price"),
                                    bookingObject.getInt("time"),
                                    bookingObject.getInt("rate"));
                            this.reservationStoreMain.insert(this.bookingRecord);
                            this.mainBookingStatus = new Schedule(
                                    this.bookingRecord.getId(), BookingEvent.BookingFCFSInit.getValue(),
                                    timeStamp);
                            this.bookingStoreMain.insert(this.mainBookingStatus);
                            // Calling finish right after startActivity removes this screen from
                            // the back stack, so going back from the map skips the detail view.
                            Intent i = new Intent(this, DriverMapsActivity.class);
                            i.putExtra("DRIVER", this.userProfile);
                            this.startActivity(i);
                            this.finish();

                        } else if(this.bookingType.equals("1")){
                            JSONObject bookingObject = serverResponse.getJSONObject("booking");
                            this.baseBookingRecord = new TripSummary(bookingObject.getInt("id"),
                                    bookingObject.getInt("reserve"),
                                    bookingObject.getInt("driver"),
                                    bookingObject.getInt("price"),
                                    bookingObject.getInt("time"),
                                    bookingObject.getInt("rate"));
                            this.reservationStoreBase.insert(this.baseBookingRecord);
                            this.baseBookingStatus = new Timetable(
                                    this.baseBookingRecord.getId(), BookingEvent.BookingFCFSInit.getValue(),
                                    timeStamp);
                            this.bookingStoreBase.insert(this.baseBookingStatus);
                            Intent i = new Intent(this, DriverMapsActivity.class);
                            i.putExtra("DRIVER", this.userProfile);
                            this.startActivity(i);
                            this.finish();
                        } else {
                            JSONObject bookingObject = serverResponse.getJSONObject("booking");
                            this.accountBookingRecord = new Trip(bookingObject.getInt("id"),
                                    bookingObject.getInt("reserve"),
                                    bookingObject.getInt("driver"),
                                    bookingObject.getInt("price"),
                                    bookingObject.getInt("time"),
                                    bookingObject.getInt("rate"));
                            this.reservationStoreAccount.insert(this.accountBookingRecord);
                            this.accountBookingStatus = new Itinerary(
                                    this.accountBookingRecord.getId(), BookingEvent.BookingFCFSInit.getValue(),
                                    timeStamp);
                            this.bookingStoreAccount.insert(this.accountBookingStatus);
                            Intent i = new Intent(this, DriverMapsActivity.class);
                            i.putExtra("DRIVER", this.userProfile);
                            this.startActivity(i);
                            this.finish();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * The first call builds the shared dialog; later calls only change its title and message. The
     * first call returns the dialog without storing it, so each caller assigns the result to
     * dialog, which is what makes later reuse possible. The dismiss listener is attached only when
     * the dialog is built, and it reads finishOnDismiss when the dialog closes.
     */
    private AlertDialog createMessageDialog(int titleId, int messageId) {
        if (this.dialog == null) {
            return new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setMessage(messageId)
                    .setTitle(titleId)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (finishOnDismiss) {
                                finish();
                            }
                        }
                    }).create();
        } else {
            dialog.setTitle(titleId);
            // AlertDialog.setMessage on an existing dialog takes text, not a resource id, so the
            // id is resolved to a string first.
            dialog.setMessage(this.getResources().getString(messageId));
            return this.dialog;
        }
    }
}
