/*
 * Drives one booking through its trip steps. A tap goes to onClick, then to sendStatus, then to
 * the request class for bookingType. The reply returns in onObjectLoaded, which stores the new
 * status, writes a timestamped row to the matching DAO, sends the host an action URI and calls
 * showButtons. status and reservation are the shared state that every visibility rule reads. The
 * host activity must implement UriListener, or attaching fails.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.AccountReservationClient;
import com.qualavex.hhpartner.api.BaseReservationRequest;
import com.qualavex.hhpartner.api.BookingStatusClient;
import com.qualavex.hhpartner.api.BookingStatusLoader;
import com.qualavex.hhpartner.api.BookingStatusRequest;
import com.qualavex.hhpartner.api.ReservationRequest;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.utility.BookingStatusUtils;
import app.booking.Itinerary;
import app.booking.Schedule;
import app.booking.Timetable;
import app.prefs.PreferenceStore;
import storage.AccountBookingStatusDao;
import storage.BaseBookingStatusDao;
import storage.BookingStatusDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trip's step buttons under the map. A button posts its status through the request class of
 * bookingType (1, 2 or 3) with this fragment as the listener. The reply saves the local status
 * row, reports the step to the host as BookingStatusFragment?action=, and shows the next buttons.
 * The reservation, loaded once in onCreate, gives the stops, the round trip flag and the
 * coordinates the host moves its target to.
 */
public class BookingStatusFragment extends Fragment implements JsonObjectListener, View.OnClickListener {

    /**
     * Stop number n (1 to 5) posts the event at index n - 1.
     */
    private static final BookingEvent[] STOP_EVENTS = {BookingEvent.BookingArrivedAtStopOne,
            BookingEvent.BookingArrivedAtStopTwo, BookingEvent.BookingArrivedAtStopThree,
            BookingEvent.BookingArrivedAtStopFour, BookingEvent.BookingArrivedAtStopFive};

    /**
     * Used in every status post, every DAO row, the dropped-off URI and the toll dialog.
     */
    private int bookingId;
    /**
     * The latest status value: the one given to newInstance, then the status of each reply.
     */
    private int status;
    /**
     * The values 1, 2 and 3 select the request class, the DAO and the toll button. Any other value
     * fetches nothing, so only the finish button can show.
     */
    private int bookingType;
    /**
     * Used only for the reservation fetch in onCreate.
     */
    private int reservationId;
    /**
     * Read in onCreate, and "" when none is stored.
     */
    private String token;
    /**
     * Set in onAttach and cleared in onDetach, and navigate drops URIs while it is null.
     */
    private UriListener listener;
    private Location currentLocation;
    /**
     * Decides the finish button on its own, whatever the status or reservation.
     */
    private boolean receiptNeeded = false;
    /**
     * The reservation reply. Until it arrives no step button is shown.
     */
    private JSONObject reservation;

    /**
     * Only the client matching bookingType is created, and the other two stay null.
     */
    private ReservationRequest reservationRequest;
    private BaseReservationRequest baseReservationRequest;
    private AccountReservationClient accountReservationClient;

    /**
     * All eight buttons are null until onCreateView, and showButtons returns early while
     * arrivedButton is null.
     */
    private Button arrivedButton;
    private Button pickedUpButton;
    private Button stopButton;
    private Button destinationButton;
    private Button destinationPickupButton;
    private Button droppedOffButton;
    private Button finishButton;
    private Button tollButton;

    /**
     * The values go into arguments so they survive re-creation, and onCreate reads them back.
     */
    public static BookingStatusFragment newInstance(int bookingId, int status, int bookingType, int reservationId) {
        BookingStatusFragment fragment = new BookingStatusFragment();
        Bundle args = new Bundle();
        args.putInt("BOOKING_ID", bookingId);
        args.putInt("BOOKING_STATUS", status);
        args.putInt("BOOKING_MODE", bookingType);
        args.putInt("RESERVATION_ID", reservationId);
        fragment.setArguments(args);
        return fragment;
    }

    public BookingStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Replies that arrive after onDetach still update status but reach no host.
     */
    public void navigate(Uri uri) {
        if (listener != null) {
            listener.onUriReceived(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching throws a RuntimeException when the host lacks UriListener.
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContext comes first so that getPreferences reads with this fragment's context.
        PreferenceStore.setContext(getContext());
        token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        // Without arguments every int stays 0. bookingType 0 matches no case, so no reservation is
        // fetched.
        if (getArguments() != null) {
            bookingId = getArguments().getInt("BOOKING_ID");
            status = getArguments().getInt("BOOKING_STATUS");
            bookingType = getArguments().getInt("BOOKING_MODE");
            reservationId = getArguments().getInt("RESERVATION_ID");
            // The fetch is asynchronous. The reply comes back in onObjectLoaded and is recognised
            // there by its loc_from and loc_to keys.
            try {
                switch (bookingType) {
                    case 1:
                        reservationRequest = new ReservationRequest(this, reservationId, token);
                        reservationRequest.fetchReservation();
                        break;
                    case 2:
                        baseReservationRequest = new BaseReservationRequest(this, reservationId, token);
                        baseReservationRequest.fetchBaseReservation();
                        break;
                    case 3:
                        accountReservationClient = new AccountReservationClient(this, reservationId, token);
                        accountReservationClient.fetchAccountReservations();
                        break;
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_status, container, false);
        arrivedButton = (Button) view.findViewById(R.id.buttonBookingStatusArrived);
        arrivedButton.setOnClickListener(this);
        pickedUpButton = (Button) view.findViewById(R.id.buttonBookingStatusPickedUp);
        pickedUpButton.setOnClickListener(this);
        stopButton = (Button) view.findViewById(R.id.buttonBookingStatusStop);
        stopButton.setOnClickListener(this);
        destinationButton = (Button) view.findViewById(R.id.buttonBookingStatusDestination);
        destinationButton.setOnClickListener(this);
        destinationPickupButton = (Button) view.findViewById(R.id.buttonBookingStatusDestinationPickup);
        destinationPickupButton.setOnClickListener(this);
        droppedOffButton = (Button) view.findViewById(R.id.buttonBookingStatusDroppedOff);
        droppedOffButton.setOnClickListener(this);
        finishButton = (Button) view.findViewById(R.id.buttonBookingStatusFinish);
        finishButton.setOnClickListener(this);
        tollButton = (Button) view.findViewById(R.id.buttonBookingStatusToll);
        tollButton.setOnClickListener(this);
        // The reservation or setReceiptNeeded may have arrived before the views existed, so
        // visibility is applied here too.
        showButtons();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void setCurrentLocation(Location location) {
        this.currentLocation = location;
    }

    /**
     * The host passes on BookingFragment's receipt_needed; it shows the finish button.
     */
    public void setReceiptNeeded(boolean receiptNeeded) {
        this.receiptNeeded = receiptNeeded;
        // Before onCreateView the flag is only stored, and onCreateView shows it later.
        showButtons();
    }

    /**
     * Only the stop button depends on state at tap time, and the other buttons post a fixed event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBookingStatusArrived:
                sendStatus(BookingEvent.BookingArrived);
                break;
            case R.id.buttonBookingStatusPickedUp:
                sendStatus(BookingEvent.BookingPickedUp);
                break;
            case R.id.buttonBookingStatusStop:
                // After picked up, stopNumber() is 0, so stop one is posted. After stop one it is
                // 1, which gives stop two. The button shows only while stopNumber() < stopCount(),
                // which is at most 5, so the index stays inside STOP_EVENTS.
                sendStatus(STOP_EVENTS[stopNumber()]);
                break;
            case R.id.buttonBookingStatusDestination:
                sendStatus(BookingEvent.BookingArrivedAtDestination);
                break;
            case R.id.buttonBookingStatusDestinationPickup:
                sendStatus(BookingEvent.BookingDestinationPickup);
                break;
            case R.id.buttonBookingStatusDroppedOff:
                sendStatus(BookingEvent.BookingDroppedOff);
                break;
            // Finishing posts no status; the host hands it to BookingFragment.finishBooking.
            case R.id.buttonBookingStatusFinish:
                navigate(Uri.parse("partnerapp.example://BookingStatusFragment?action=10"));
                break;
            // The dialog posts the toll for main (1) and base (2) bookings; the host shows it.
            case R.id.buttonBookingStatusToll:
                BookingPriceDialogFragment.newInstance(bookingId, bookingType).show(getFragmentManager(), "pricePicker");
                break;
        }
    }

    /**
     * Each request class wraps the booking id and the event's int value in its own model type and
     * reports to this fragment. status changes only when the reply arrives, so the buttons stay as
     * they are until then.
     */
    private void sendStatus(BookingEvent event) {
        try {
            switch (bookingType) {
                case 1:
                    new BookingStatusRequest(this, new Schedule(bookingId, event.getValue()), token).loadBookingStatuses();
                    break;
                case 2:
                    new BookingStatusLoader(this, new Timetable(bookingId, event.getValue()), token).loadAppBookingStatuses();
                    break;
                case 3:
                    new BookingStatusClient(this, new Itinerary(bookingId, event.getValue()), token).sendStatus();
                    break;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 1 to 5 while the latest status is a stop, otherwise 0.
     */
    private int stopNumber() {
        for (int i = 0; i < STOP_EVENTS.length; i++) {
            // Compares int values, so a status equal to stop three's value returns 3.
            if (STOP_EVENTS[i].getValue() == status) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Mode 1 reservations carry no stops.
     */
    private int stopCount() {
        // showButtons calls this only when onTheWay holds, which already needs a loaded
        // reservation. The cap of 5 keeps a longer array inside STOP_EVENTS.
        JSONArray stops = reservation.optJSONArray("stops");
        return stops == null ? 0 : Math.min(stops.length(), STOP_EVENTS.length);
    }

    /**
     * The place after stop number stop: the next stop, or the destination once no stop is left.
     */
    private JSONObject nextPlace(int stop) throws JSONException {
        // With two stops at stop 1, 1 < 2 gives stops[1], which is stop two. At stop 2 the test
        // fails, and loc_to, the destination, is returned.
        if (stop < stopCount()) {
            // Each stops entry holds its place under the key "stop".
            return reservation.getJSONArray("stops").getJSONObject(stop).getJSONObject("stop");
        }
        return reservation.getJSONObject("loc_to");
    }

    private String position(JSONObject place) throws JSONException {
        // A place at 1.5, 2.5 yields "&latitude=1.5&longitude=2.5", which is appended after the
        // action in the host URI.
        return "&latitude=" + place.getDouble("latitude") + "&longitude=" + place.getDouble("longitude");
    }

    /**
     * Shows the buttons for the step after the latest status: arrived after the offer was accepted,
     * picked up after arriving, then the next stop while stops are left, and either arrived at the
     * destination (round trip) or dropped off. A round trip picks up at the destination and drops
     * off after that.
     */
    private void showButtons() {
        if (arrivedButton == null) {
            return;
        }
        // Every rule below reads this one event and, for the stops, stopNumber().
        BookingEvent event = BookingStatusUtils.toBookingEvent(status);
        boolean loaded = reservation != null;
        // True after pickup and after any stop, the states in which the next stop, the destination
        // or drop-off can follow.
        boolean onTheWay = loaded && (event == BookingEvent.BookingPickedUp || stopNumber() > 0);
        // A missing round_trip key reads as false.
        boolean roundTrip = loaded && reservation.optBoolean("round_trip");
        // Both BookingConfirmed and BookingFCFSInit lead to the arrived step.
        arrivedButton.setVisibility(loaded && (event == BookingEvent.BookingConfirmed
                || event == BookingEvent.BookingFCFSInit) ? View.VISIBLE : View.GONE);
        pickedUpButton.setVisibility(loaded && event == BookingEvent.BookingArrived ? View.VISIBLE : View.GONE);
        // With two stops and status picked up, 0 < 2 shows the button. After stop two, 2 < 2 hides
        // it.
        stopButton.setVisibility(onTheWay && stopNumber() < stopCount() ? View.VISIBLE : View.GONE);
        destinationButton.setVisibility(onTheWay && roundTrip ? View.VISIBLE : View.GONE);
        destinationPickupButton.setVisibility(loaded && event == BookingEvent.BookingArrivedAtDestination
                ? View.VISIBLE : View.GONE);
        // One-way trips offer drop-off while on the way, and round trips offer it only after
        // BookingDestinationPickup.
        droppedOffButton.setVisibility((onTheWay && !roundTrip) || (loaded && event == BookingEvent.BookingDestinationPickup)
                ? View.VISIBLE : View.GONE);
        finishButton.setVisibility(receiptNeeded ? View.VISIBLE : View.GONE);
        // Mode 3 never shows this button.
        tollButton.setVisibility(loaded && (bookingType == 1 || bookingType == 2) ? View.VISIBLE : View.GONE);
    }

    /**
     * Failures, including the {bookingstatuseserror, mode} fallback, leave the buttons as they are
     * so the driver can press again.
     */
    @Override
    public void onObjectUpdated(JSONObject jsonObj) {
    }

    /**
     * A status reply (booking and status) is saved and reported with the coordinates the host's
     * handler reads: picked up gives the destination, arriving at the destination and picking up
     * there give the origin, a stop gives the next stop or the destination. Any other reply with
     * loc_from and loc_to is the reservation.
     */
    @Override
    public void onObjectLoaded(JSONObject jsonObj) {
        // A null reply changes nothing.
        if (jsonObj == null) {
            return;
        }
        // The two key pairs tell a status reply from the reservation, and a reply with neither is
        // ignored.
        if (jsonObj.has("booking") && jsonObj.has("status")) {
            try {
                // Stored first, so that stopNumber() and showButtons below read the new status.
                status = jsonObj.getInt("status");
                // The pattern leaves fields unpadded, so 9:05:07 is written as "T9:5:7".
                String nowString = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(Calendar.getInstance().getTime());
                switch (bookingType) {
                    case 1:
                        new BookingStatusDao(getActivity()).insert(new Schedule(bookingId, status, nowString));
                        break;
                    case 2:
                        new BaseBookingStatusDao(getActivity()).insert(new Timetable(bookingId, status, nowString));
                        break;
                    case 3:
                        new AccountBookingStatusDao(getActivity()).insert(new Itinerary(bookingId, status, nowString));
                        break;
                }
                BookingEvent event = BookingStatusUtils.toBookingEvent(status);
                // Actions are 1 for arrived with no data and 2 for picked up. 3 is dropped off
                // with status and booking_id, 4 and 5 are destination arrival and pickup, and 6 is
                // a stop with its number.
                if (event == BookingEvent.BookingArrived) {
                    navigate(Uri.parse("partnerapp.example://BookingStatusFragment?action=1"));
                } else if (event == BookingEvent.BookingPickedUp) {
                    navigate(Uri.parse("partnerapp.example://BookingStatusFragment?action=2"
                            + position(reservation.getJSONObject("loc_to"))));
                } else if (event == BookingEvent.BookingDroppedOff) {
                    navigate(Uri.parse("partnerapp.example://BookingStatusFragment?action=3&status=" + status
                            + "&booking_id=" + bookingId));
                } else if (event == BookingEvent.BookingArrivedAtDestination) {
                    navigate(Uri.parse("partnerapp.example://BookingStatusFragment?action=4"
                            + position(reservation.getJSONObject("loc_from"))));
                } else if (event == BookingEvent.BookingDestinationPickup) {
                    navigate(Uri.parse("partnerapp.example://BookingStatusFragment?action=5"
                            + position(reservation.getJSONObject("loc_from"))));
                } else if (stopNumber() > 0) {
                    navigate(Uri.parse("partnerapp.example://BookingStatusFragment?action=6&stop=" + stopNumber()
                            + position(nextPlace(stopNumber()))));
                }
            } catch (JSONException e) {
            }
            // Runs even when a JSONException cut the block short, so the buttons follow whatever
            // status was stored.
            showButtons();
        } else if (jsonObj.has("loc_from") && jsonObj.has("loc_to")) {
            // Kept whole, because stops, round_trip, loc_from and loc_to are read from it later.
            reservation = jsonObj;
            showButtons();
        }
    }
}
