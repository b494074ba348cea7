/*
 * Shows a dialog of cancellation reasons for one booking and reports the chosen reason through one
 * of three request types, picked by the mode argument. newInstance stores the booking id and mode
 * in the arguments, and onCreate reads them back together with the JWT access token from
 * PreferenceStore. onCreateView wires every button to onClick. A reason click builds that mode's
 * record with the matching BookingEvent value and starts that mode's request, with this fragment
 * as its JsonObjectListener. When a reply with a booking key reaches onObjectUpdated or
 * onObjectLoaded, the dialog closes, the record is rebuilt with the current time, a URI describing
 * it goes to the host's UriListener, and the record is stored through that mode's DAO.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BookingStatusClient;
import com.qualavex.hhpartner.api.BookingStatusLoader;
import com.qualavex.hhpartner.api.BookingStatusRequest;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import app.booking.Itinerary;
import app.booking.Schedule;
import app.booking.Timetable;
import app.prefs.PreferenceStore;
import storage.AccountBookingStatusDao;
import storage.BaseBookingStatusDao;
import storage.BookingStatusDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingCancelDialogFragment extends DialogFragment implements JsonObjectListener, View.OnClickListener {
    private Button buttonCancelNotCancel;
    private Button buttonCancelNoShow;
    private Button buttonCancelAccident;
    private Button buttonCancelCustomerLeft;
    private Button buttonCancelCarBrokeDown;
    private Button buttonCancelOthers;

    /**
     * Both values are read from the arguments in onCreate. The mode picks one of three record,
     * request and DAO triples; a mode other than 1, 2 or 3 makes reason clicks send no request.
     */
    private int bookingId;
    private int mode;

    /**
     * Read once in onCreate and passed unchanged to every request; it is an empty string when no
     * token is stored.
     */
    private String jwtToken;

    private UriListener listener;

    /**
     * Each record/request pair serves one mode. The reply handlers read the status back from the
     * record field, so onClick must have set that mode's record before a reply arrives.
     */
    private BookingStatusRequest cancelRequestOne;
    private Schedule cancelRecordOne;

    private BookingStatusLoader cancelRequestTwo;
    private Timetable cancelRecordTwo;

    private BookingStatusClient cancelRequestThree;
    private Itinerary cancelRecordThree;

    public BookingCancelDialogFragment() {
    }

    /**
     * The arguments go into a Bundle, not constructor fields, so they survive when the framework
     * recreates the fragment through the empty constructor.
     */
    public static BookingCancelDialogFragment newInstance(int bookingId, int mode) {
        BookingCancelDialogFragment fragment = new BookingCancelDialogFragment();
        Bundle args = new Bundle();
        args.putInt("BOOKING_ID", bookingId);
        args.putInt("MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the URI to the attached host; after onDetach the listener is null and the URI is
     * dropped.
     */
    public void sendCancelUri(Uri uri) {
        if (listener != null)
            listener.onUriReceived(uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UriListener, or attaching fails at once with a RuntimeException.
        if (context instanceof UriListener)
            listener = (UriListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Each reason button maps to one BookingEvent value, and the five reason cases differ only in
     * that value. Within a case the record is built first because the request constructor takes
     * it, and it stays in a field for the reply handlers. A JSONException from building or
     * starting the request is caught and ignored, so nothing is sent and the dialog stays open.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonCancelOthers:
                try {
                    // Mode 1 pairs Schedule with BookingStatusRequest.loadBookingStatuses, mode 2
                    // pairs Timetable with BookingStatusLoader.loadAppBookingStatuses, and mode 3
                    // pairs Itinerary with BookingStatusClient.sendStatus.
                    switch (mode) {
                        case 1:
                            cancelRecordOne = new Schedule(bookingId, BookingEvent.BookingCancelDriverOthers.getValue());
                            cancelRequestOne = new BookingStatusRequest(this, cancelRecordOne, jwtToken);
                            cancelRequestOne.loadBookingStatuses();
                            break;

                        case 2:
                            cancelRecordTwo = new Timetable(bookingId, BookingEvent.BookingCancelDriverOthers.getValue());
                            cancelRequestTwo = new BookingStatusLoader(this, cancelRecordTwo, jwtToken);
                            cancelRequestTwo.loadAppBookingStatuses();
                            break;

                        case 3:
                            cancelRecordThree = new Itinerary(bookingId, BookingEvent.BookingCancelDriverOthers.getValue());
                            cancelRequestThree = new BookingStatusClient(this, cancelRecordThree, jwtToken);
                            cancelRequestThree.sendStatus();
                            break;
                    }

                } catch(JSONException jsex){

                }

                break;

            // Same three-way dispatch as above, carrying the car-broke-down event value.
            case R.id.buttonCancelCarBrokeDown:
                try {
                    switch (mode) {
                        case 1:
                            cancelRecordOne = new Schedule(bookingId, BookingEvent.BookingCancelCarBrokeDown.getValue());
                            cancelRequestOne = new BookingStatusRequest(this, cancelRecordOne, jwtToken);
                            cancelRequestOne.loadBookingStatuses();
                            break;

                        case 2:
                            cancelRecordTwo = new Timetable(bookingId, BookingEvent.BookingCancelCarBrokeDown.getValue());
                            cancelRequestTwo = new BookingStatusLoader(this, cancelRecordTwo, jwtToken);
                            cancelRequestTwo.loadAppBookingStatuses();
                            break;

                        case 3:
                            cancelRecordThree = new Itinerary(bookingId, BookingEvent.BookingCancelCarBrokeDown.getValue());
                            cancelRequestThree = new BookingStatusClient(this, cancelRecordThree, jwtToken);
                            cancelRequestThree.sendStatus();
                            break;
                    }

                } catch(JSONException jsex){

                }

                break;

            case R.id.buttonCancelCustomerLeft:
                try {
                    switch (mode) {
                        case 1:
                            cancelRecordOne = new Schedule(bookingId, BookingEvent.BookingCancelCustomerLeft.getValue());
                            cancelRequestOne = new BookingStatusRequest(this, cancelRecordOne, jwtToken);
                            cancelRequestOne.loadBookingStatuses();
                            break;

                        case 2:
                            cancelRecordTwo = new Timetable(bookingId, BookingEvent.BookingCancelCustomerLeft.getValue());
                            cancelRequestTwo = new BookingStatusLoader(this, cancelRecordTwo, jwtToken);
                            cancelRequestTwo.loadAppBookingStatuses();
                            break;

                        case 3:
                            cancelRecordThree = new Itinerary(bookingId, BookingEvent.BookingCancelCustomerLeft.getValue());
                            cancelRequestThree = new BookingStatusClient(this, cancelRecordThree, jwtToken);
                            cancelRequestThree.sendStatus();
                            break;
                    }

                } catch(JSONException jsex){

                }

                break;

            case R.id.buttonCancelAccident:
                try {
                    switch (mode) {
                        case 1:
                            cancelRecordOne = new Schedule(bookingId, BookingEvent.BookingCancelAccident.getValue());
                            cancelRequestOne = new BookingStatusRequest(this, cancelRecordOne, jwtToken);
                            cancelRequestOne.loadBookingStatuses();
                            break;

                        case 2:
                            cancelRecordTwo = new Timetable(bookingId, BookingEvent.BookingCancelAccident.getValue());
                            cancelRequestTwo = new BookingStatusLoader(this, cancelRecordTwo, jwtToken);
                            cancelRequestTwo.loadAppBookingStatuses();
                            break;

                        case 3:
                            cancelRecordThree = new Itinerary(bookingId, BookingEvent.BookingCancelAccident.getValue());
                            cancelRequestThree = new BookingStatusClient(this, cancelRecordThree, jwtToken);
                            cancelRequestThree.sendStatus();
                            break;
                    }

                } catch(JSONException jsex){

                }

                break;

            case R.id.buttonCancelNoShow:
                try {
                    switch (mode) {
                        case 1:
                            cancelRecordOne = new Schedule(bookingId, BookingEvent.BookingCancelNoShow.getValue());
                            cancelRequestOne = new BookingStatusRequest(this, cancelRecordOne, jwtToken);
                            cancelRequestOne.loadBookingStatuses();
                            break;

                        case 2:
                            cancelRecordTwo = new Timetable(bookingId, BookingEvent.BookingCancelNoShow.getValue());
                            cancelRequestTwo = new BookingStatusLoader(this, cancelRecordTwo, jwtToken);
                            cancelRequestTwo.loadAppBookingStatuses();
                            break;

                        case 3:
                            cancelRecordThree = new Itinerary(bookingId, BookingEvent.BookingCancelNoShow.getValue());
                            cancelRequestThree = new BookingStatusClient(this, cancelRecordThree, jwtToken);
                            cancelRequestThree.sendStatus();
                            break;
                    }

                } catch(JSONException jsex){

                }

                break;

            // Closes the dialog without any request, URI or stored record.
            case R.id.buttonCancelNotCancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, bookingId and mode stay 0, and mode 0 matches no dispatch case.
        if (getArguments() != null) {
            bookingId = getArguments().getInt("BOOKING_ID");
            mode = getArguments().getInt("MODE");
        }

        // The context is handed to PreferenceStore before its preferences are read on the next
        // line.
        PreferenceStore.setContext(getActivity());
        jwtToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_cancel_dialog, container, false);

        // Every button, including the one that cancels nothing, routes to onClick, which tells
        // them apart by view id.
        buttonCancelNotCancel = (Button)view.findViewById(R.id.buttonCancelNotCancel);
        buttonCancelNotCancel.setOnClickListener(this);

        buttonCancelNoShow = (Button)view.findViewById(R.id.buttonCancelNoShow);
        buttonCancelNoShow.setOnClickListener(this);

        buttonCancelAccident = (Button)view.findViewById(R.id.buttonCancelAccident);
        buttonCancelAccident.setOnClickListener(this);

        buttonCancelCustomerLeft = (Button)view.findViewById(R.id.buttonCancelCustomerLeft);
        buttonCancelCustomerLeft.setOnClickListener(this);

        buttonCancelCarBrokeDown = (Button)view.findViewById(R.id.buttonCancelCarBrokeDown);
        buttonCancelCarBrokeDown.setOnClickListener(this);

        buttonCancelOthers = (Button)view.findViewById(R.id.buttonCancelOthers);
        buttonCancelOthers.setOnClickListener(this);

        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // disable dismissing the dialog when clicking on the area outside the dialog
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns later sendCancelUri calls into no-ops, for example when a
        // reply arrives after the host has gone.
        listener = null;
    }

    /**
     * Only a reply that contains a booking key counts as success; any other reply leaves the
     * dialog open and stores nothing.
     */
    @Override
    public void onObjectUpdated(JSONObject jsonObject) {
        try {
            if (jsonObject.has("booking")) {
                // The value is discarded: a plain id (main bookings) or an object (base and account
                // bookings) both count.
                jsonObject.get("booking");
                dismiss();

                // The pattern uses unpadded H, m and s, so a time of 9:05:07 is formatted as
                // T9:5:7, while the date part stays zero-padded.
                String cTime =
                        new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(Calendar.getInstance().getTime());

                switch (mode) {
                    case 1:
                        // The record is rebuilt with the status that was sent plus the current
                        // time, and the URI's id, status and created_at come from this rebuilt
                        // record's getters.
                        cancelRecordOne = new Schedule(bookingId, cancelRecordOne.getStatus(), cTime);
                        sendCancelUri(Uri.parse("partner.example://BookingCancelDialogFragment?action=1&id=" + cancelRecordOne.getBookingId() +
                                "&status=" + cancelRecordOne.getStatus() + "&created_at=" + cancelRecordOne.getNote()));

                        // Stored after the URI is sent, through the DAO for mode 1; modes 2 and 3
                        // each use their own DAO below.
                        new BookingStatusDao(getActivity()).insert(cancelRecordOne);

                        break;

                    case 2:
                        cancelRecordTwo = new Timetable(bookingId, cancelRecordTwo.getStatus(), cTime);
                        sendCancelUri(Uri.parse("partner.example://BookingCancelDialogFragment?action=2&id=" + cancelRecordTwo.getBookingId() +
                                "&status=" + cancelRecordTwo.getStatus() + "&created_at=" + cancelRecordTwo.getNote()));

                        new BaseBookingStatusDao(getActivity()).insert(cancelRecordTwo);

                        break;

                    case 3:
                        cancelRecordThree = new Itinerary(bookingId, cancelRecordThree.getStatus(), cTime);
                        sendCancelUri(Uri.parse("partner.example://BookingCancelDialogFragment?action=2&id=" + cancelRecordThree.getBookingId() +
                                "&status=" + cancelRecordThree.getStatus() + "&created_at=" + cancelRecordThree.getNote()));

                        new AccountBookingStatusDao(getActivity()).insert(cancelRecordThree);

                        break;
                }
            }

        } catch(JSONException jsex){

        }
    }

    /**
     * Runs the same sequence as onObjectUpdated: check for the booking key, dismiss, timestamp,
     * send the URI, then store the record through the mode's DAO.
     */
    @Override
    public void onObjectLoaded(JSONObject jsonObject) {
        try {
            if (jsonObject.has("booking")) {
                jsonObject.get("booking");
                dismiss();

                String cTime =
                        new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(Calendar.getInstance().getTime());

                switch (mode) {
                    case 1:
                        cancelRecordOne = new Schedule(bookingId, cancelRecordOne.getStatus(), cTime);
                        sendCancelUri(Uri.parse("partner.example://BookingCancelDialogFragment?action=1&id=" + cancelRecordOne.getBookingId() +
                                "&status=" + cancelRecordOne.getStatus() + "&created_at=" + cancelRecordOne.getNote()));

                        new BookingStatusDao(getActivity()).insert(cancelRecordOne);

                        break;

                    case 2:
                        cancelRecordTwo = new Timetable(bookingId, cancelRecordTwo.getStatus(), cTime);
                        sendCancelUri(Uri.parse("partner.example://BookingCancelDialogFragment?action=2&id=" + cancelRecordTwo.getBookingId() +
                                "&status=" + cancelRecordTwo.getStatus() + "&created_at=" + cancelRecordTwo.getNote()));

                        new BaseBookingStatusDao(getActivity()).insert(cancelRecordTwo);

                        break;

                    case 3:
                        cancelRecordThree = new Itinerary(bookingId, cancelRecordThree.getStatus(), cTime);
                        sendCancelUri(Uri.parse("partner.example://BookingCancelDialogFragment?action=2&id=" + cancelRecordThree.getBookingId() +
                                "&status=" + cancelRecordThree.getStatus() + "&created_at=" + cancelRecordThree.getNote()));

                        new AccountBookingStatusDao(getActivity()).insert(cancelRecordThree);

                        break;
                }
            }

        } catch(JSONException jsex){

        }
    }
}
