/*
 * Shows a single first-come-first-served reservation, loads it from the server and lets the user
 * accept it, reject it, enter booking mode, navigate to the pickup point or call the customer.
 * onCreate reads the session token and user profile from PreferenceStore and starts one of three
 * status requests, chosen by the reservation type argument (0, 1 or 2), with this fragment as the
 * JSON listener. Replies arrive in onObjectLoaded, which builds the Ticket kept in reservation,
 * fills the views and then asks for a toll price whose reply comes back to the same callback.
 * Replies carrying a status change arrive in onObjectUpdated. The status code decides both which
 * buttons updateButtonsForStatus shows and which qualavex.com URI is forwarded to the host
 * activity's UriListener.
 */
package com.qualavex.hhpartner.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BaseReservationStatusRequest;
import com.qualavex.hhpartner.api.BookingReservationRequest;
import com.qualavex.hhpartner.api.ReservationStatusRequest;
import com.qualavex.hhpartner.api.ZoneTollPriceRequest;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.h.RangeBounds;
import app.prefs.PreferenceStore;
import app.booking.Booking;
import app.booking.Discount;
import app.booking.Fare;
import app.booking.Place;
import app.booking.Product;
import app.booking.Ticket;
import app.model.Driver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the JSON listener for every request built here and the click listener for every
 * button in its layout, so network replies and taps all run through the methods below on the main
 * fragment instance.
 */
public class FcfsReservationFragment extends Fragment implements JsonObjectListener, View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate. The two account keys are
     * written only when the type is 2.
     */
    private static final String RESERVATION_ID = "RESERVATION_ID";
    private static final String RESERVATION_TYPE = "RESERVATION_TYPE";
    private static final String RESERVATION_ACCOUNT_ID = "RESERVATION_ACCOUNT_ID";
    private static final String RESERVATION_ACCOUNT_NUMBER = "RESERVATION_ACCOUNT_NUMBER";

    private int reservationId;
    /**
     * Selects the request family: 0 uses ReservationStatusRequest, 1 uses
     * BaseReservationStatusRequest and 2 uses BookingReservationRequest. The same value picks the
     * request in the accept and reject dialogs and the URI that booking mode builds.
     */
    private int reservationType;
    /**
     * Read once in onCreate, with an empty string as the default when nothing is stored, and
     * passed to every request this fragment creates.
     */
    private String jwtToken;
    /**
     * Built from stored preferences in onCreate. Of its values, only the id is read later, for the
     * driver parameter of the type 0 booking-mode URI.
     */
    private Driver user;
    private Button acceptButton;
    private Button rejectButton;
    private Button cancelButton;
    private Button bookingModeButton;
    private ImageButton gpsButton;
    private ImageButton contactButton;
    /**
     * Null until the first full reservation reply has been parsed. The accept, reject and
     * booking-mode handlers dereference it without a check, while the GPS and contact handlers
     * test it first.
     */
    private Ticket reservation;

    private TextView pickupOneAddressView;
    private TextView pickupTwoAddressView;
    private TextView dropoffOneAddressView;
    private TextView dropoffTwoAddressView;
    private TextView memoView;
    private TextView customerNameView;
    private TextView dateTimeView;
    private TextView reservationIdView;
    private TextView basePriceView;
    private TextView seatView;
    private TextView tollPriceView;


    /**
     * Only one of these three fields is assigned per instance, the one matching reservationType.
     */
    private ReservationStatusRequest userRequest;
    private BaseReservationStatusRequest driverRequest;
    private BookingReservationRequest accountRequest;
    /**
     * Starts with an empty provider and default coordinates and is overwritten only when onCreate
     * can read a cached fix. The accept handler measures the pickup distance from it.
     */
    private Location lastKnownLocation = new Location("");

    /**
     * Set in onAttach and cleared in onDetach. While it is null, openUri drops the URI without
     * notice.
     */
    private UriListener listener;

    public FcfsReservationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FcfsReservationFragment.
     */
    public static FcfsReservationFragment newInstance(RangeBounds rangeBounds) {
        FcfsReservationFragment fragment = new FcfsReservationFragment();
        Bundle args = new Bundle();
        args.putInt(RESERVATION_ID, rangeBounds.getMin());
        args.putInt(RESERVATION_TYPE, rangeBounds.getMax());
        // Example: a RangeBounds with getMin 57 and getMax 2 stores id 57 and type 2, and stores
        // getStart and getEnd as the account id and number. With getMax 0 or 1, only the id and
        // the type are stored.
        if (rangeBounds.getMax() == 2) {
            args.putInt(RESERVATION_ACCOUNT_ID, rangeBounds.getStart());
            args.putInt(RESERVATION_ACCOUNT_NUMBER, rangeBounds.getEnd());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing below runs, so no request starts and reservationType keeps its
        // default of 0.
        if (getArguments() != null) {
            PreferenceStore.setContext(getContext());
            jwtToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
            reservationId = getArguments().getInt(RESERVATION_ID);
            reservationType = getArguments().getInt(RESERVATION_TYPE);
            // The user object is built only once per instance. USER_ID and USER_TYPE fall back to
            // -1 and the string fields fall back to empty strings when they are not stored.
            if (user == null) user = new Driver(
                    PreferenceStore.getPreferences().getInt("USER_ID", -1),
                    PreferenceStore.getPreferences().getInt("USER_TYPE", -1),
                    -1,
                    PreferenceStore.getPreferences().getString("USER_FIRSTNAME", ""),
                    PreferenceStore.getPreferences().getString("USER_LASTNAME", ""),
                    PreferenceStore.getPreferences().getString("USER_EMAIL", ""),
                    PreferenceStore.getPreferences().getString("USER_PHONE", ""),
                    PreferenceStore.getPreferences().getString("USER_PROFILEIMAGE", ""),
                    0.5,
                    0,
                    PreferenceStore.getPreferences().getString("USER_ALIAS", ""));

            // A type other than 0, 1 or 2 starts no request, so the screen keeps its disabled
            // buttons. A JSONException while starting a request is swallowed with the same result.
            switch (reservationType){
                case 0:
                {
                    userRequest = new ReservationStatusRequest(this, jwtToken, reservationId);
                    try {
                        userRequest.fetchReservationStatus();
                    } catch (JSONException e) {
                        // ignored
                    }
                    break;
                }
                case 1:
                    driverRequest = new BaseReservationStatusRequest(this, jwtToken, reservationId);
                    try {
                        driverRequest.fetchBaseReservationStatus();
                    } catch (JSONException e) {
                        // ignored
                    }
                    break;
                case 2:
                    int accountId = getArguments().getInt(RESERVATION_ACCOUNT_ID);
                    int accountNumber = getArguments().getInt(RESERVATION_ACCOUNT_NUMBER);
                    // The type 2 request is built from the reservation id alone and loads its data
                    // through fetchStatuses.
                    accountRequest = new BookingReservationRequest(this, jwtToken, reservationId);
                    try {
                        accountRequest.fetchStatuses();
                    } catch (JSONException e) {
                        // ignored
                    }
                    break;
            }

            // The permission request is asynchronous and the location read below does not wait for
            // it. On a first run without the permission, the cached fix is not read and the initial
            // coordinates are kept.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
            }

            // The location manager is taken from the activity, so this line needs the fragment to
            // be attached when onCreate runs.
            LocationManager lm = (LocationManager)getActivity().getSystemService(getContext().LOCATION_SERVICE);

            // Passing true limits the choice to enabled providers. The result is null when no
            // provider is enabled, and the null check skips the location read.
            String locationProvider = lm.getBestProvider(new Criteria(),true);
            // Permission is checked again because the request above may not have been answered
            // yet.
            if (locationProvider != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The cached fix can be null when no provider has recorded a position. In that
                // case only the coordinates initialised with lastKnownLocation are used.
                Location location = lm.getLastKnownLocation(locationProvider);
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    lastKnownLocation.setLatitude(latitude);
                    lastKnownLocation.setLongitude(longitude);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fcfsreservation, container, false);
        pickupOneAddressView = (TextView)view.findViewById(R.id.textViewReservationPickupOneAddress);
        pickupTwoAddressView = (TextView)view.findViewById(R.id.textViewReservationPickupTwoAddress);
        dropoffOneAddressView = (TextView)view.findViewById(R.id.textViewReservationDropoffOneAddress);
        dropoffTwoAddressView = (TextView)view.findViewById(R.id.textViewReservationDropoffTwoAddress);
        // INVISIBLE hides these views but keeps their space in the layout. Only status 45 in
        // updateButtonsForStatus makes them visible.
        dropoffOneAddressView.setVisibility(View.INVISIBLE);
        dropoffTwoAddressView.setVisibility(View.INVISIBLE);
        basePriceView = (TextView)view.findViewById(R.id.textViewFCFSBasePrice);
        seatView = (TextView)view.findViewById(R.id.textViewFCFSSeat);
        reservationIdView = (TextView)view.findViewById(R.id.textViewFCFSReservationID);
        // Base price and toll stay hidden until status 45 is reached, even after their text has
        // been filled.
        basePriceView.setVisibility(View.INVISIBLE);
        tollPriceView = (TextView)view.findViewById(R.id.textViewFCFSTollPrice);
        tollPriceView.setVisibility(View.INVISIBLE);
        memoView = (TextView)view.findViewById(R.id.textViewReservationMemoMessage);
        customerNameView = (TextView)view.findViewById(R.id.textViewFCFSCustomerName);
        dateTimeView = (TextView)view.findViewById(R.id.textViewReservationDateTime);

        // All four action buttons start disabled and are enabled only by updateButtonsForStatus
        // once a status arrives.
        acceptButton = (Button)view.findViewById(R.id.buttonAccept);
        acceptButton.setOnClickListener(this);
        acceptButton.setEnabled(false);
        rejectButton = (Button)view.findViewById(R.id.buttonReject);
        rejectButton.setOnClickListener(this);
        rejectButton.setEnabled(false);
        cancelButton = (Button)view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setEnabled(false);
        bookingModeButton = (Button)view.findViewById(R.id.buttonBookingMode);
        bookingModeButton.setOnClickListener(this);
        bookingModeButton.setEnabled(false);
        // The GPS and contact buttons are never disabled. Their click handlers check the
        // reservation state themselves.
        gpsButton = (ImageButton)view.findViewById(R.id.buttonFCFSGPS);
        gpsButton.setOnClickListener(this);
        contactButton = (ImageButton)view.findViewById(R.id.buttonFCFSContact);
        contactButton.setOnClickListener(this);
        return view;
    }

    /**
     * Forwards the URI to the host activity for navigation. When the fragment is detached the call
     * does nothing.
     */
    public void openUri(Uri uri) {
        if (listener != null) {
            listener.onUriReceived(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UriListener. Any other context makes attaching throw a
        // RuntimeException.
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference after detach stops later replies from navigating through an
        // activity that is gone.
        listener = null;
    }

    /**
     * Handles three reply shapes: a toll reply with a "toll" key, a full reply with a "reserve"
     * object and a "status", and a short reply where "reserve" is a plain number next to "status".
     */
    @Override
    public void onObjectLoaded(JSONObject jsonObject) {
        // Replies that arrive after the fragment has left its activity are ignored, because
        // getResources and the views need an attached fragment.
        if (jsonObject != null && isAdded()) {
            if (jsonObject.has("toll")) {
                try {
                    // Example: a reply of toll 12 produces the toll_price string followed by
                    // "$12". The view stays hidden unless the status is 45.
                    tollPriceView.setText(getResources().getString(R.string.toll_price) + "$" + String.valueOf(jsonObject.getInt("toll")));
                } catch (JSONException jex) {
                }
            } else {
                try {
                    // Throws when "reserve" is missing or is not an object, which sends the reply
                    // to the short-form handling in the catch below.
                    JSONObject reservationObject = jsonObject.getJSONObject("reserve");
                    // Buttons are updated from the status only once the reservation is built, so
                    // a parse failure leaves no button acting on a missing reservation.
                    int reservationStatus = jsonObject.getInt("status");
                    Booking booking = new Booking();
                    booking.setId(reservationObject.getInt("id"));
                    booking.setSeats(reservationObject.getInt("seat"));
                    // The memo is optional and becomes an empty string when absent, so memoView
                    // never shows a null note.
                    if (reservationObject.has("memo"))
                        booking.setNote(reservationObject.getString("memo"));
                    else
                        booking.setNote("");

                    // Both locations must carry all seven fields. A missing one throws, and in the
                    // catch the call getInt("reserve") also fails on an object, so the reply
                    // changes nothing on screen.
                    JSONObject origin = reservationObject.getJSONObject("loc_from");
                    JSONObject dest = reservationObject.getJSONObject("loc_to");
                    booking.setOrigin(new Place(origin.getString("name"), origin.getString("address"), origin.getString("city"), origin.getString("state"), origin.getString("zip"), origin.getDouble("latitude"), origin.getDouble("longitude")));
                    booking.setDestination(new Place(dest.getString("name"), dest.getString("address"), dest.getString("city"), dest.getString("state"), dest.getString("zip"), dest.getDouble("latitude"), dest.getDouble("longitude")));
                    // A missing price gives a fare of 0.0, which the price line shows as "$0.0".
                    if (reservationObject.has("price")){
                        booking.setFare(new Fare(reservationObject.getDouble("price")));
                    }else{
                        booking.setFare(new Fare(0.0));
                    }
                    // created_by may be a bare number or a user object. Example: created_by 31
                    // builds a Product whose first name is "31" and whose last name, email and
                    // phone are empty, so the customer name shows 31 and a call would dial an
                    // empty number.
                    if (reservationObject.get("created_by") instanceof Integer) {
                        booking.setProduct(new Product("" + reservationObject.getInt("created_by"), "", "", ""));
                    } else {
                        JSONObject user = reservationObject.getJSONObject("created_by");
                        booking.setProduct(new Product(user.getString("first_name"), user.getString("last_name"), user.getString("email"), user.getString("phone")));
                    }

                    // The driver block has its own try, so a reservation without a driver still
                    // parses and its Discount simply stays unset.
                    try {
                        JSONObject driver = reservationObject.getJSONObject("driver");
                        booking.setDiscount(new Discount(driver.getInt("id"), driver.getString("profile_image"), driver.getDouble("rating"), driver.getString("first_name"), driver.getString("phone"), driver.getString("tlc_license")));
                    } catch (JSONException ex) {
                        // reservation without an assigned driver
                    }
                    // When base_account is present it must contain id and account.account_number.
                    // If either is missing, the throw aborts the whole reservation parse.
                    if (reservationObject.has("base_account")) {
                        JSONObject baseObject = reservationObject.getJSONObject("base_account");
                        int accountId = baseObject.getInt("id");
                        int accountNumber = baseObject.getJSONObject("account").getInt("account_number");
                    }
                    // The date comes from the reservation's own "date" field first and from the
                    // reply's top-level "created_at" otherwise. Both are read as UTC, and a string
                    // that does not match the pattern falls back to the current time.
                    if (reservationObject.has("date")) {
                        String reservationDate = reservationObject.getString("date");
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date = null;
                        try {
                            // Reading the string as UTC while formatting the display with the
                            // default zone means the screen shows the pickup time in the device's
                            // local time.
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            date = formatter.parse(reservationDate);
                            System.out.println("date : " + formatter.format(date));
                        } catch (ParseException e) {
                            date = new Date();
                            System.out.println("Exception " + e);
                        }
                        booking.setDate(date);
                    } else if (jsonObject.has("created_at")) {
                        String reservationDate = jsonObject.getString("created_at");
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date = null;
                        try {
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            date = formatter.parse(reservationDate);
                            System.out.println("date : " + formatter.format(date));
                        } catch (ParseException e) {
                            date = new Date();
                            System.out.println("Exception " + e);
                        }
                        booking.setDate(date);
                    }

                    // The reservation is assigned before the buttons are updated, so the click
                    // handlers that dereference it can only be enabled once it exists.
                    reservation = new Ticket(booking, reservationStatus);
                    updateButtonsForStatus(reservationStatus);
                    // The pickup label falls back to the place's code when the name is null or
                    // empty.
                    String pickupAddressString = (reservation.getBooking().getOrigin().getName() == null
                            || reservation.getBooking().getOrigin().getName() == ""
                            || reservation.getBooking().getOrigin().getName().isEmpty()) ?
                            reservation.getBooking().getOrigin().getCode():
                            reservation.getBooking().getOrigin().getName();
                    reservationIdView.setText("ID: #" + reservation.getBooking().getId());
                    pickupOneAddressView.setText(getResources().getString(R.string.pickup_address) + ":" + pickupAddressString);
                    pickupTwoAddressView.setText(reservation.getBooking().getOrigin().getAddress() + " " + reservation.getBooking().getOrigin().getCity() + " " + reservation.getBooking().getOrigin().getState());
                    String dropoffAddressString = (reservation.getBooking().getDestination().getName() == null
                            || reservation.getBooking().getDestination().getName() == ""
                            || reservation.getBooking().getDestination().getName().isEmpty()) ?
                        reservation.getBooking().getDestination().getCode():
                        reservation.getBooking().getDestination().getName();
                    dropoffOneAddressView.setText(getResources().getString(R.string.dropoff_address) + ":" + dropoffAddressString);
                    dropoffTwoAddressView.setText(reservation.getBooking().getDestination().getAddress() + " " + reservation.getBooking().getDestination().getCity() + " " + reservation.getBooking().getDestination().getState());
                    // String.valueOf on a double keeps the decimal part. Example: an amount of 25
                    // displays as "$25.0" after the form_price label.
                    basePriceView.setText(getResources().getString(R.string.form_price) + "$" + String.valueOf(reservation.getBooking().getFare().getAmount()));
                    customerNameView.setText(reservation.getBooking().getProduct().getFirstName());
                    // Uses a 24-hour clock in the device's default time zone, for example 14:05:00
                    // for five past two in the afternoon.
                    String pattern = "MM/dd/yyyy' 'HH:mm:ss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    String date = simpleDateFormat.format(reservation.getBooking().getDate());
                    dateTimeView.setText(getResources().getString(R.string.pickup_datetime) + ":" + date);
                    memoView.setText(reservation.getBooking().getNote());
                    // The seat count is appended directly after the form_seats string with no
                    // separator.
                    seatView.setText(getResources().getString(R.string.form_seats) + reservation.getBooking().getSeats());

                    // Asks for the toll between pickup and drop-off coordinates. Its reply returns
                    // to onObjectLoaded through the "toll" branch.
                    ZoneTollPriceRequest tollRequest = new ZoneTollPriceRequest(this, jwtToken, reservation.getBooking().getOrigin().getLatitude(), reservation.getBooking().getOrigin().getLongitude(), reservation.getBooking().getDestination().getLatitude(), reservation.getBooking().getDestination().getLongitude());
                    tollRequest.fetchZoneTollPrices();
                } catch (JSONException jex) {
                    // response holds only the reservation id and its status
                    try {
                        // This branch handles responses where "reserve" is a bare number. If it
                        // holds anything getInt cannot read, or no reservation was loaded yet, the
                        // status is not applied.
                        jsonObject.getInt("reserve");
                        int reservationStatus = jsonObject.getInt("status");
                        if (reservation != null)
                            updateButtonsForStatus(reservationStatus);
                    } catch (JSONException uex) {
                    }

                }
            }

        }
    }

    /**
     * Handles status-change replies. Only replies that contain both "reserve" and "status" are
     * processed, and others are ignored.
     */
    @Override
    public void onObjectUpdated(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has("reserve") && jsonObject.has("status")) {
                try {
                    int reservationStatus = jsonObject.getInt("status");
                    // navigate according to the new reservation status
                    switch (reservationStatus) {
                        // Maps statuses to navigation actions: 7 opens action 4, 43 and 46 open
                        // action 3, 48 opens action 5, and 45 opens action 2 followed by action 3.
                        // Status 44 and any other value navigate nowhere.
                        case 7:
                            openUri(Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=4"));
                            break;
                        case 43:
                            openUri(Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=3"));
                            break;
                        case 48:
                            openUri(Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=5"));
                            break;
                        case 45:
                            // For status 45 two URIs are sent in order, action 2 first and then
                            // action 3.
                            openUri(Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=2"));
                            openUri(Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=3"));
                            break;
                        case 46:
                            openUri(Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=3"));
                            break;
                    }

                    // The buttons are refreshed after the navigation calls whatever the status is.
                    // This touches only views, not reservation.
                    updateButtonsForStatus(reservationStatus);
                } catch (JSONException jex) {
                }
            }
        }
    }

    /**
     * Sets button and detail visibility for each status. A status without a case leaves every view
     * exactly as it was.
     */
    public void updateButtonsForStatus(int reservationStatus) {
        switch (reservationStatus) {
            // Status 43 allows only accepting, and it hides the drop-off, price and toll details
            // again.
            case 43: {
                acceptButton.setEnabled(true);
                rejectButton.setEnabled(false);
                cancelButton.setEnabled(false);
                acceptButton.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                bookingModeButton.setVisibility(View.INVISIBLE);
                dropoffOneAddressView.setVisibility(View.INVISIBLE);
                dropoffTwoAddressView.setVisibility(View.INVISIBLE);
                basePriceView.setVisibility(View.INVISIBLE);
                tollPriceView.setVisibility(View.INVISIBLE);
                break;
            }
            // Status 45 is the only state that reveals drop-off, price and toll and enables reject
            // and booking mode.
            case 45: {
                acceptButton.setEnabled(false);
                rejectButton.setEnabled(true);
                cancelButton.setEnabled(false);
                acceptButton.setVisibility(View.INVISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                bookingModeButton.setVisibility(View.VISIBLE);
                dropoffOneAddressView.setVisibility(View.VISIBLE);
                dropoffTwoAddressView.setVisibility(View.VISIBLE);
                basePriceView.setVisibility(View.VISIBLE);
                tollPriceView.setVisibility(View.VISIBLE);
                bookingModeButton.setEnabled(true);
                break;
            }
            // Status 46 matches 43 except that it also disables the booking-mode button.
            case 46: {
                acceptButton.setEnabled(true);
                rejectButton.setEnabled(false);
                cancelButton.setEnabled(false);
                bookingModeButton.setEnabled(false);
                acceptButton.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                bookingModeButton.setVisibility(View.INVISIBLE);
                dropoffOneAddressView.setVisibility(View.INVISIBLE);
                dropoffTwoAddressView.setVisibility(View.INVISIBLE);
                basePriceView.setVisibility(View.INVISIBLE);
                tollPriceView.setVisibility(View.INVISIBLE);
                break;
            }
            // Unlike 43 and 46, status 44 leaves the drop-off, price and toll views and the
            // booking-mode enabled flag as they were.
            case 44: {
                acceptButton.setEnabled(true);
                rejectButton.setEnabled(false);
                cancelButton.setEnabled(false);
                acceptButton.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                bookingModeButton.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Uri uri;
        switch (v.getId()) {
            case R.id.buttonAccept: {
                // Accept is disabled at once so repeated taps cannot open several dialogs. The
                // dismiss listeners below turn it back on.
                acceptButton.setEnabled(false);
                Location checkLocation = new Location("");
                checkLocation.setLatitude(reservation.getBooking().getOrigin().getLatitude());
                checkLocation.setLongitude(reservation.getBooking().getOrigin().getLongitude());

                // distanceTo returns metres. A pickup within 1000 metres goes straight to
                // confirmation. A farther one first shows a warning, and its OK leads to the same
                // confirmation while CANCEL stops.
                if (lastKnownLocation.distanceTo(checkLocation) < 1000){
                    showAcceptDialog();
                }else{
                    AlertDialog distanceDialog = new AlertDialog.Builder(getContext()).create();
                    distanceDialog.setTitle(getResources().getString(R.string.alert_mindistance));
                    distanceDialog.setMessage(getResources().getString(R.string.alert_mindistance_message));
                    // Any way of closing the warning re-enables the accept button.
                    distanceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            acceptButton.setEnabled(true);
                        }
                    });
                    distanceDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showAcceptDialog();
                                }
                            });
                    distanceDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    acceptButton.setEnabled(true);
                                }
                            });
                    distanceDialog.show();
                }
                break;
                }
            case R.id.buttonReject: {
                rejectButton.setEnabled(false);
                // This request is built before the dialog opens but is used only for type 1 inside
                // the OK handler.
                BaseReservationStatusRequest rejectRequest = new BaseReservationStatusRequest(this, jwtToken, reservation.getBooking().getId(), BookingEvent.ReservationFCFSReject.getValue());
                AlertDialog adb = new AlertDialog.Builder(getContext()).create();
                adb.setTitle(getResources().getString(R.string.fcfs_reject_title));
                adb.setMessage(getResources().getString(R.string.fcfs_reject_message));
                // Closing the dialog by any route, including after OK has sent the reject, makes
                // reject tappable again.
                adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        rejectButton.setEnabled(true);
                    }
                });
                adb.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reject event goes out through the request class matching the
                                // reservation type. A type outside 0 to 2 sends nothing, yet the
                                // dialog still closes.
                                switch (reservationType) {
                                    case 2:{
                                        BookingReservationRequest bookingReservationRequest = new BookingReservationRequest(FcfsReservationFragment.this, jwtToken, reservation.getBooking().getId(), BookingEvent.ReservationFCFSReject.getValue());
                                        try {
                                            bookingReservationRequest.updateFcfsStatuses();
                                        } catch (JSONException e) {
                                            // ignored
                                        }
                                        break;
                                    }
                                    case 0: {
                                        ReservationStatusRequest statusRequest = new ReservationStatusRequest(FcfsReservationFragment.this, jwtToken, reservation.getBooking().getId(), BookingEvent.ReservationFCFSReject.getValue());
                                        try {
                                            statusRequest.fetchFcfsStatuses();
                                        } catch (JSONException e) {
                                            // ignored
                                        }
                                        break;
                                    }
                                    case 1: {
                                        try {
                                            rejectRequest.fetchFcfsBaseStatuses();
                                        } catch (JSONException e) {
                                            // ignored
                                        }
                                        break;
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                adb.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                rejectButton.setEnabled(true);
                            }
                        });
                adb.show();
                break;
            }
            case R.id.buttonBookingMode: {
                // Every booking-mode URI carries action 1, the reservation id, the start event
                // value and the type. Type 1 adds the assigned driver's id from the Discount, type
                // 0 adds the signed-in user's id, and type 2 adds no driver.
                switch (reservationType) {
                    case 2: {
                        uri = Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=1&reserve=" + reservation.getBooking().getId() + "&status=" + BookingEvent.ReservationFCFSStart.getValue() + "&type=2");
                        openUri(uri);
                        break;
                    }
                    case 1: {
                        uri = Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=1&reserve=" + reservation.getBooking().getId() + "&driver=" + reservation.getBooking().getDiscount().getId() + "&status=" + BookingEvent.ReservationFCFSStart.getValue() + "&type=1");
                        openUri(uri);
                        break;
                    }
                    case 0: {
                        // Example: type 0 with reservation 57 and user id 9 builds
                        // "...action=1&reserve=57&driver=9&status=" followed by the start value
                        // and "&type=0".
                        uri = Uri.parse("qualavex.com://FCFSReservationDetailFragment?action=1&reserve=" + reservation.getBooking().getId() + "&driver=" + user.getId() + "&status=" + BookingEvent.ReservationFCFSStart.getValue() + "&type=0");
                        openUri(uri);
                        break;
                    }
                }
                break;
            }
            case R.id.buttonFCFSGPS: {
                // Navigation needs the pickup coordinates, so without a loaded reservation only a
                // toast appears.
                if (reservation != null) {
                    String lat = String.valueOf(reservation.getBooking().getOrigin().getLatitude());
                    String lon = String.valueOf(reservation.getBooking().getOrigin().getLongitude());
                    PreferenceStore.setContext(getContext());
                    String pkgname = PreferenceStore.getPreferences().getString("pkgname", "");
                    // On the first tap the default maps package is saved with a synchronous
                    // commit, so later taps take the stored-name path.
                    if (pkgname.equals("")) {
                        PreferenceStore.getEditor().putString("pkgname", "com.google.android.apps.maps").commit();
                        String format = "google.navigation:q=" + lat + "," + lon;
                        Uri navigation = Uri.parse(format);
                        Intent mapsIntent = new Intent(Intent.ACTION_VIEW, navigation);
                        mapsIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapsIntent);
                    } else {
                        // The alternative package is used only if getApplicationInfo finds it
                        // installed. Otherwise the default maps intent is started.
                        if (pkgname.equals("com.waze")){
                            PackageManager pm = getActivity().getPackageManager();
                            try {
                                pm.getApplicationInfo("com.waze", 0);
                            } catch (Exception e) {
                                // Waze is not installed, fall back to Google Maps
                                String format = "google.navigation:q=" + lat + "," + lon;
                                Uri navigation = Uri.parse(format);
                                Intent mapsIntent = new Intent(Intent.ACTION_VIEW, navigation);
                                mapsIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapsIntent);
                                // Leaving the switch case here stops the alternative intent below
                                // from also starting after the fallback has launched.
                                break;
                            }
                            // Asks the alternative app to start turn-by-turn navigation to the
                            // pickup coordinates at once.
                            String format = "waze://?ll=" + lat + "," + lon + "&navigate=yes";
                            Uri navigation = Uri.parse(format);
                            Intent intent = new Intent(Intent.ACTION_VIEW, navigation);
                            intent.setPackage("com.waze");
                            startActivity(intent);
                        }else{
                            String format = "google.navigation:q=" + lat + "," + lon;
                            Uri navigation = Uri.parse(format);
                            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, navigation);
                            mapsIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapsIntent);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.gps), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.buttonFCFSContact: {
                // Calling the customer is allowed only when the ticket number equals the accept
                // event value. Every other state shows a toast that the details are hidden.
                if (reservation != null && reservation.getNumber() == BookingEvent.ReservationFCFSAccept.getValue()){
                    String phone = reservation.getBooking().getProduct().getPhone();
                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.setData(Uri.parse("tel:" + phone));
                    // Without CALL_PHONE the permission is requested and no call is placed. A
                    // later tap after the grant places the call.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivity(i);
                    }else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 3);
                    }
                }else{
                    Toast.makeText(getContext(), getResources().getString(R.string.fcfs_hidden_info_message), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Confirms acceptance and, on OK, sends the accept event through the request matching the
     * reservation type, mirroring the reject flow. The type 1 request is built up front, and types
     * 0 and 2 build theirs inside the handler.
     */
    private void showAcceptDialog() {
        final BaseReservationStatusRequest acceptRequest = new BaseReservationStatusRequest(FcfsReservationFragment.this, jwtToken, reservation.getBooking().getId(), BookingEvent.ReservationFCFSAccept.getValue());

        AlertDialog  adb = new AlertDialog.Builder(getContext()).create();
        adb.setTitle(getResources().getString(R.string.fcfs_accept_title));
        adb.setMessage(getResources().getString(R.string.fcfs_accept_message));
        // Closing this dialog by any route re-enables the accept button that the click handler
        // disabled.
        adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                acceptButton.setEnabled(true);
            }
        });
        adb.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A type outside 0 to 2 sends no accept event, but the dialog still closes
                        // and the button becomes active again.
                        switch (reservationType) {
                            case 2: {
                                BookingReservationRequest bookingReservationRequest = new BookingReservationRequest(FcfsReservationFragment.this, jwtToken, reservation.getBooking().getId(), BookingEvent.ReservationFCFSAccept.getValue());
                                try {
                                    bookingReservationRequest.updateFcfsStatuses();
                                } catch (JSONException e) {
                                    // ignored
                                }
                                break;
                            }
                            case 0: {
                                ReservationStatusRequest statusRequest = new ReservationStatusRequest(FcfsReservationFragment.this, jwtToken, reservation.getBooking().getId(), BookingEvent.ReservationFCFSAccept.getValue());
                                try {
                                    statusRequest.fetchFcfsStatuses();
                                } catch (JSONException e) {
                                    // ignored
                                }
                                break;
                            }
                            case 1: {
                                try {
                                    acceptRequest.fetchFcfsBaseStatuses();
                                } catch (JSONException e) {
                                    // ignored
                                }
                                break;
                            }
                        }
                        dialog.dismiss();
                    }
                });
        adb.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        acceptButton.setEnabled(true);
                    }
                });
        adb.show();
    }
}
