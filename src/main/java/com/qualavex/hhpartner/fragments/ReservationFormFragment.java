/*
 * Collects a ride request from one form: pickup and dropoff places, a date and time, a seat count
 * and a price. Tapping a row either opens a picker dialog or asks the host (through IndexListener)
 * to start place selection. Dialog results come back through onUriReceived, and the host hands
 * chosen places back through setPickup and setDropoff. Every setter writes the shared fields and
 * turns its row black. buildRequest then packs those fields into a DatedSegment, and
 * clearSelections resets them.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.booking.DatedSegment;
import app.booking.Fare;
import app.booking.Place;
import app.location.PlaceParcel;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.g.IndexListener;
import com.qualavex.hhpartner.g.UriListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReservationFormFragment extends Fragment implements View.OnClickListener, UriListener {

    /**
     * Set in onAttach only when the host implements IndexListener; the address rows call it with 1
     * for pickup and 2 for dropoff.
     */
    private IndexListener listener;

    /**
     * Both are null until setPickup or setDropoff runs, and again after clearSelections;
     * isComplete needs both.
     */
    private Place pickupLeg, dropoffLeg;

    /**
     * Holds the five clickable rows in the order pickup, dropoff, time, date, price, so one loop
     * can attach clicks and one can reset them.
     */
    ArrayList<TextView> addressViews;

    Spinner seatsSpinner;

    TextView pickupAddressView, dropoffAddressView, timeView, dateView, priceView;

    /**
     * Starts at the current moment, and setTime and setDate each overwrite only their own fields.
     * Setting only the time to 14:30 therefore keeps today's date.
     */
    Calendar calendar;

    /**
     * The last amount passed to setPrice, or 0 after clearSelections; buildRequest wraps it in a
     * Fare.
     */
    double price;


    public static ReservationFormFragment newInstance() {

        ReservationFormFragment fragment = new ReservationFormFragment();
        return fragment;
    }

    // Results of the picker dialogs arrive as URIs whose path names the dialog
    @Override
    public void onUriReceived(Uri uri) {

        // The path is first mapped to a small id and then dispatched on it; an unknown path
        // becomes -1 and is only logged.
        int id;

        switch (uri.getPath()) {

            case "/TimePickerFragment":

                id = 0;

                break;

            case "/DatePickerFragment":

                id = 1;

                break;

            case "/BookingPriceDialogFragment":

                id = 2;

                break;

            default:

                id = -1;
        }

        switch (id) {

            case 0:

                // The query values are parsed with Integer.valueOf, which throws
                // NumberFormatException when a value is missing or not numeric.
                setTime(Integer.valueOf(uri.getQueryParameter("hour")), Integer.valueOf(uri.getQueryParameter("minute")));

                break;

            case 1:

                // The month goes straight into Calendar.MONTH, which counts from 0 (January is 0),
                // so the sender must use that numbering.
                setDate(Integer.valueOf(uri.getQueryParameter("year")), Integer.valueOf(uri.getQueryParameter("month")), Integer.valueOf(uri.getQueryParameter("day")));

                break;

            case 2:

                setPrice(Double.valueOf(uri.getQueryParameter("amount")));

                break;

            default:

                Log.i("Reservation Form", "Invalid path");
        }
    }

    public void setDropoff (PlaceParcel from, Place to) {

        // The place id and coordinates come from the PlaceParcel; the name, address, city and
        // state come from the Place.
        dropoffLeg = new Place(from.getPlaceId(), to.getName(), to.getAddress(), to.getCity(), to.getState(), from.getLatLng().latitude, from.getLatLng().longitude);

        dropoffAddressView.setText(to.getName());
        dropoffAddressView.setTextColor(Color.BLACK);
    }

    public DatedSegment buildRequest () {

        // The seat count cast unboxes the Integer held by the spinner's adapter; the first
        // argument is always 0.
        return new DatedSegment(0, pickupLeg, dropoffLeg, calendar.getTime(), new Fare(price), (int) seatsSpinner.getSelectedItem());
    }

    public void setupSeatsSpinner () {

        // Offers 2 to 6 seats, so selection index 0 means 2 seats.
        Integer[] numbers = new Integer[] {2, 3, 4, 5, 6};

        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_carpool_seats_spinner, numbers);

        arrayAdapter.setDropDownViewResource(R.layout.item_carpool_seats_spinner);

        seatsSpinner.setAdapter(arrayAdapter);

        seatsSpinner.setSelection(0);
    }

    public boolean isComplete () {

        // Calendar.getTime always returns a Date, so completeness depends only on both places
        // being set; date, time and price are not checked.
        return (pickupLeg != null && dropoffLeg != null && calendar.getTime() != null);
    }

    @Override
    public void onAttach(Context context) {

        // If the host does not implement IndexListener, listener stays null.
        if (context instanceof IndexListener) {

            listener = (IndexListener) context;
        }

        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.reservationFormEditDate:

                DialogFragment dateFragment = new DatePickerFragment();
                dateFragment.show(getFragmentManager(), "datePicker");

                break;

            case R.id.reservationFormEditFrom:

                listener.onSelected(1);

                break;

            case R.id.reservationFormEditPrice:

                BookingPriceDialogFragment priceFragment = BookingPriceDialogFragment.newInstance(0, 0);
                priceFragment.show(getFragmentManager(), "pricePicker");

                break;

            case R.id.reservationFormEditTime:

                DialogFragment timeFragment = new TimePickerFragment();
                timeFragment.show(getFragmentManager(), "timePicker");

                break;

            case R.id.reservationFormEditTo:

                listener.onSelected(2);

                break;

            default:

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reservation_form, container, false);

        // A fresh calendar at the current time is created with each view, before any picker can
        // write to it.
        calendar = Calendar.getInstance();

        seatsSpinner = view.findViewById(R.id.reservationFormSeatsSpinner);
        setupSeatsSpinner();

        pickupAddressView = view.findViewById(R.id.reservationFormEditFrom);
        dropoffAddressView = view.findViewById(R.id.reservationFormEditTo);
        timeView = view.findViewById(R.id.reservationFormEditTime);
        dateView = view.findViewById(R.id.reservationFormEditDate);
        priceView = view.findViewById(R.id.reservationFormEditPrice);

        addressViews = new ArrayList<>();
        addressViews.add(pickupAddressView);
        addressViews.add(dropoffAddressView);
        addressViews.add(timeView);
        addressViews.add(dateView);
        addressViews.add(priceView);

        // All five rows share this fragment as click handler, and onClick dispatches on the view
        // id.
        for (TextView textView : addressViews) {

            textView.setOnClickListener(this);
        }

        return view;
    }

    public void clearSelections () {

        for (TextView textView : addressViews) {

            // Identity comparison singles out the two address rows for their own prompts. Every
            // row turns gray, and its setter turns it black again.
            if (textView == pickupAddressView) {

                textView.setText("Set pickup address");
            }

            else if (textView == dropoffAddressView) {

                textView.setText("Set dropoff address");
            }

            else {

                textView.setText(R.string.tap_to_edit);
            }

            textView.setTextColor(Color.GRAY);
        }

        seatsSpinner.setSelection(0);

        dropoffLeg = null;
        pickupLeg = null;
        price = 0;

        // Replacing the calendar resets the date and time to now rather than leaving them empty.
        calendar = Calendar.getInstance();
    }

    public void setPickup (PlaceParcel from, Place to) {

        pickupLeg = new Place(from.getPlaceId(), to.getName(), to.getAddress(), to.getCity(), to.getState(), from.getLatLng().latitude, from.getLatLng().longitude);

        pickupAddressView.setText(to.getName());
        pickupAddressView.setTextColor(Color.BLACK);
    }

    public void setTime (int hour, int minute) {

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // 12-hour format with an AM/PM marker: hour 14, minute 5 shows as 02:05 PM.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        Date newTime = calendar.getTime();

        timeView.setText(dateFormat.format(newTime));
        timeView.setTextColor(Color.BLACK);

        Log.i("setTime", "time was set");
    }

    public void setDate (int year, int month, int day) {

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // Shows a four-digit year and a two-digit month and day. The displayed month is 1-based
        // even though Calendar stores it 0-based.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date newDate = calendar.getTime();

        dateView.setText(dateFormat.format(newDate));
        dateView.setTextColor(Color.BLACK);

        Log.i("setDate", "Date was set");
    }

    public void setPrice (double amount) {

        price = amount;

        // The "#" pattern allows no fraction digits, so setting the minimum to 2 also raises the
        // maximum to 2: 12.5 shows as $12.50 and 3 as $3.00.
        DecimalFormat decimalFormat = new DecimalFormat("$#");
        decimalFormat.setMinimumFractionDigits(2);

        priceView.setText(decimalFormat.format(amount));
        priceView.setTextColor(Color.BLACK);
    }
}
