/*
 * Fills a list of stop booking history rows from paged JSON replies, and on a row tap shows a memo
 * dialog with the toll price and the sum of the booking's stop prices. The constructor starts the
 * first list load. onObjectLoaded turns each result into a Timetable that wraps a BookingRecord
 * and a Booking whose legs carry the stops, appends it to items, then notifies the caller and the
 * list view. refresh, loadNextPage and both reply methods share the loading and paging flags,
 * which decide whether a reply replaces or extends items and keep two loads from overlapping. The
 * memo dialog is built on click and shown by whichever price reply follows.
 */
package com.qualavex.hhpartner.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.booking.Booking;
import app.booking.BookingRecord;
import app.booking.Capacity;
import app.booking.Discount;
import app.booking.Fare;
import app.booking.Leg;
import app.booking.Place;
import app.booking.Surcharge;
import app.booking.Timetable;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BookingStatusLoader;
import com.qualavex.hhpartner.api.BasePriceRequest;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.utility.BookingStatusUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for stop booking history rows. Rows live in its own items list, which replies to
 * the booking status and base price requests fill.
 */
public class BaseBookingHistoryAdapter extends ArrayAdapter<Timetable> implements JsonObjectListener {

    /**
     * Used to build the click-time EditText and dialog, and to read the price label strings for
     * the message.
     */
    private Context context;
    /**
     * Hears onDone after every onObjectLoaded call, and straight away from loadNextPage when there
     * is nothing to load.
     */
    private VoidListener callback;
    /**
     * The only row store: list replies append to it, and a reply that follows refresh clears it
     * first.
     */
    private ArrayList<Timetable> items = new ArrayList<>();
    /**
     * Holds the last list reply's "next" value. It is empty until the first reply arrives, so
     * loadNextPage before then only calls onDone.
     */
    private String nextUrl = "";
    /**
     * Created with this adapter as its listener, so list replies come back to onObjectLoaded or
     * onObjectUpdated.
     */
    private BookingStatusLoader bookingLoader;
    /**
     * One base price request shared by all rows; each click points it at a booking before calling
     * reloadBasePrices.
     */
    private BasePriceRequest basePriceLoader;
    /**
     * Set only by refresh and cleared by a list reply or onObjectUpdated; while it is true, a list
     * reply clears items first.
     */
    private boolean loading = false;
    /**
     * True while a next page is requested; it blocks a second page load or a refresh until a list
     * reply or a failure arrives.
     */
    private boolean paging = false;
    /**
     * Null until the first row click; onObjectUpdated checks for null before showing it.
     */
    private AlertDialog dialog;
    /**
     * Sum of stop prices for the most recently clicked row, written into the dialog message by
     * both reply methods.
     */
    private int extraTotal = 0;

    /**
     * The AuthToken is passed to both request objects and is not kept in a field here.
     */
    public BaseBookingHistoryAdapter(VoidListener callback, Context context, String AuthToken) {
        // No list goes to the superclass. getCount and getItem are overridden to read items, and
        // must stay in step with it.
        super(context, R.layout.single_booking_item_view, R.id.textViewHistoryName);
        this.context = context;
        this.callback = callback;
        this.bookingLoader = new BookingStatusLoader(this, AuthToken);

        try {
            // Loads the first page at once. loading stays false here, so this reply appends rather
            // than clears. A JSONException is dropped.
            this.bookingLoader.loadBaseDriverList();
        } catch (JSONException e) {
        }
        // Starts with booking id -1. Each row click sets the real id before a price request.
        this.basePriceLoader = new BasePriceRequest(this, -1, AuthToken);
    }

    /**
     * Counts items rather than the superclass storage, so the list view asks only for rows already
     * parsed.
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // super.getView puts the item's text into the name view. The name set below overwrites it.
        View row = super.getView(position, convertView, parent);
        // position must be below items.size(), which getCount keeps true for the list view.
        Timetable item = this.getItem(position);

        ImageView driverPictureView = row.findViewById(R.id.imageViewHistoryDriverPicture);
        TextView nameView = row.findViewById(R.id.textViewHistoryName);
        TextView dateView = row.findViewById(R.id.textViewHistoryDate);
        TextView statusView = row.findViewById(R.id.textViewHistoryStatus);
        TextView priceView = row.findViewById(R.id.textViewHistoryPrice);
        TextView fromView = row.findViewById(R.id.textViewHistoryFrom);
        TextView toView = row.findViewById(R.id.textViewHistoryTo);
        TextView idView = row.findViewById(R.id.textViewHistoryID);

        // The driver's first and last name, which onObjectLoaded stores in the record's Discount.
        nameView.setText(item.getRecord().getDiscount().getFirstName() + " " + item.getRecord().getDiscount().getLastName());
        // A new formatter per row in the device's default time zone, so a time parsed as UTC shows
        // as local time.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss");
        dateView.setText(sdf.format(item.getDate()));
        statusView.setText(BookingStatusUtils.bookingStatusText(this.getContext(), item.getStatus()));
        // The amount is a double, so an amount of 20 shows as "$20.0" and 20.75 as "$20.75".
        priceView.setText("$" + String.valueOf(item.getRecord().getFare().getAmount()));
        // Appending "" turns a null name into the text "null" instead of passing null to setText.
        fromView.setText(item.getRecord().getBooking().getOrigin().getName() + "");
        toView.setText(item.getRecord().getBooking().getDestination().getName() + "");
        idView.setText("#" + String.valueOf(item.getRecord().getId()));

        // A new listener is set on every bind, so a recycled view always acts on the position it
        // now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh text view is made on each click to carry the memo into the dialog.
                final EditText editText = new EditText(context);

                // Reads the item at click time. position must still index items when the row is
                // tapped.
                Timetable item = getItem(position);

                // Sum the stop prices of this booking only.
                extraTotal = 0;
                // A booking without legs leaves the stop total at 0.
                if (item.getRecord().getBooking().getLegs() != null) {
                    for (int i = 0; i < item.getRecord().getBooking().getLegs().length; i++) {
                        // Each leg's sequence holds its stop price, set in onObjectLoaded. Stops
                        // priced 5 and 10 give an extraTotal of 15.
                        extraTotal += item.getRecord().getBooking().getLegs()[i].getSequence();
                    }
                }
                // The booking note holds the reserve's memo text from the list reply.
                editText.setText(item.getRecord().getBooking().getNote());
                // The reply comes back through onObjectLoaded or onObjectUpdated. Either one sets
                // the message on this dialog and shows it.
                basePriceLoader.setBookingId(item.getRecord().getId());
                // A JSONException from the request is dropped, and the dialog below is still
                // built.
                try {
                    basePriceLoader.reloadBasePrices();
                } catch (JSONException e) {

                }
                // Disabled so the memo can be read but not changed.
                editText.setEnabled(false);
                // Only created here. It replaces any earlier dialog and appears once a price reply
                // arrives.
                dialog = new AlertDialog.Builder(context)
                        .setTitle("Memo")
                        .setView(editText)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // OK only closes the dialog; nothing is sent.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();
            }
        });

        return row;
    }

    /**
     * Indexes items directly, so a position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    @Override
    public Timetable getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Requests the page named by the last list reply. The caller's onDone comes either straight
     * away, when nothing can load, or after the page reply.
     */
    public void loadNextPage() {
        // A JSON null "next" read with getString comes back as the text "null". onDone is still
        // called so the caller hears back when nothing loads.
        if (this.nextUrl.equals("") || this.nextUrl.equals("null") || this.bookingLoader == null || loading || paging){
            // No further page to load, or a load is already running.
            this.callback.onDone();
            return;
        }

        try {
            // The loader takes the path after "v1/".
            int offset = this.nextUrl.indexOf("v1/");
            if (offset > -1) {
                // Drops everything up to and including "v1/", e.g. "api/v1/statuses/?page=2"
                // becomes "statuses/?page=2". Without "v1/" nothing loads and onDone is not
                // called.
                String shortURL = this.nextUrl.substring(offset + 3);
                // loading is not set for a page load, so its reply appends to items; paging is.
                paging = true;
                // The page reply is handled by onObjectLoaded in the same way as the first page.
                this.bookingLoader.loadBookingStatusesFrom(shortURL);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reloads the first page and replaces all rows. While either load is running it does nothing
     * and calls no onDone.
     */
    public void refresh() {
        if (this.bookingLoader != null && !loading && !paging) {

            try {
                // Set before the request so the reply clears the old rows. It also blocks a second
                // refresh or page load until a list reply or a failure resets it.
                loading = true;
                this.bookingLoader.loadBaseDriverList();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * One handler takes both price replies and list replies, which are told apart by their keys.
     */
    @Override
    public void onObjectLoaded(JSONObject object) {
        try {
            // Price reply: shown in the memo dialog.
            if (object.has("booking") && object.has("price") && object.has("type")) {
                try {
                    // Only a type 1 price reply shows the dialog.
                    if (object.getInt("type") == 1) {
                        double driverPrice = object.getDouble("price");
                        // extraTotal belongs to the last clicked row. A later click overwrites it
                        // before this reply lands.
                        dialog.setMessage(context.getResources().getString(R.string.toll_price) + "$" + driverPrice + "\n" + context.getResources().getString(R.string.price_stop_price) + "$" + String.valueOf(extraTotal));
                        dialog.show();

                        Log.d("", "");
                    }
                } catch (JSONException e) {

                }
            } else if (object.has("results")) {
                // getJSONArray throws if "results" is not an array, which ends the parse in the
                // outer catch.
                JSONArray results = object.getJSONArray("results");

                if (object.has("next")) {
                    // A reply without "next" sets nextUrl to "", which stops further paging.
                    this.nextUrl = object.getString("next");
                } else {
                    this.nextUrl = "";
                }

                // True only after refresh, so a refresh replaces the list and a page load extends
                // it.
                if (loading) {
                    this.items.clear();
                }
                // One formatter serves the whole page; its zone is set to UTC before each parse
                // inside the loop.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                for (int i = 0; i < results.length(); i++) {
                    // Each result needs booking, booking.reserve, booking.driver, booking.price
                    // and status objects plus a reserve.stops array; if any is missing, the rest
                    // of the page is skipped.
                    JSONObject statusItem = results.getJSONObject(i);
                    JSONObject booking = statusItem.getJSONObject("booking");
                    JSONObject reserve = booking.getJSONObject("reserve");
                    JSONObject driver = booking.getJSONObject("driver");
                    JSONObject priceItem = booking.getJSONObject("price");
                    JSONObject statusEntry = statusItem.getJSONObject("status");
                    // Stops
                    JSONArray wpArray = reserve.getJSONArray("stops");
                    // Legs keep the order of the reply's stops array. Each one's sequence field
                    // stores that stop's price.
                    Leg[] Legs = new Leg[wpArray.length()];
                    // An empty stops array gives a zero-length Legs array, so the click total for
                    // that row stays 0.
                    for (int j = 0; j < wpArray.length(); j++) {
                        // Each entry needs a stop object and a numeric price. getInt drops any
                        // fraction, so a price of 12.5 is stored as 12.
                        JSONObject item = wpArray.getJSONObject(j);
                        Leg leg = new Leg();
                        JSONObject stop = item.getJSONObject("stop");
                        leg.setPlace(new Place(stop.getString("name"),
                                stop.getString("address"),
                                stop.getString("city"),
                                stop.getString("state"),
                                stop.getString("zip"),
                                stop.getDouble("latitude"),
                                stop.getDouble("longitude")));
                        // Holds the stop price, which the row click sums into extraTotal.
                        leg.setSequence(item.getInt("price"));
                        Legs[j] = leg;
                    }
                    // The reserve fills the Booking: id, seat count, memo as note, both end places
                    // and the stop legs.
                    Booking bookingInfo = new Booking();
                    int bookingId = reserve.getInt("id");
                    bookingInfo.setId(bookingId);
                    int seatCount = reserve.getInt("seat");
                    bookingInfo.setSeats(seatCount);
                    String memo = reserve.getString("memo");
                    bookingInfo.setNote(memo);

                    JSONObject origin = reserve.getJSONObject("loc_from");
                    JSONObject destination = reserve.getJSONObject("loc_to");

                    // Passes name, address, city, state, zip, latitude and longitude from loc_from
                    // in that order.
                    bookingInfo.setOrigin(new Place(origin.getString("name"),
                            origin.getString("address"),
                            origin.getString("city"),
                            origin.getString("state"),
                            origin.getString("zip"),
                            origin.getDouble("latitude"),
                            origin.getDouble("longitude")));

                    bookingInfo.setDestination(new Place(destination.getString("name"), destination.getString("address"), destination.getString("city"), destination.getString("state"), destination.getString("zip"), destination.getDouble("latitude"), destination.getDouble("longitude")));
                    // Attaching the legs here lets the row click sum their stored prices.
                    bookingInfo.setLegs(Legs);

                    String bookingDate = statusItem.getString("created_at");
                    Date date;
                    try {
                        // Times are read as UTC. parse reads only the leading pattern, so text
                        // after the milliseconds is ignored. A time without milliseconds fails to
                        // parse.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        date = dateFormat.parse(bookingDate);
                        System.out.println("date : "+dateFormat.format(date));
                    } catch (ParseException e) {
                        // Unparsable times show as the current time.
                        date = new Date();
                        System.out.println("Exception "+e);
                    }

                    // The driver's name fills the Discount that getView shows as the row name.
                    Discount driverDictionary = new Discount();
                    driverDictionary.setFirstName(driver.getString("first_name"));
                    driverDictionary.setLastName(driver.getString("last_name"));
                    driverDictionary.setNote(driver.getString("profile_image"));
                    // Capacity and Surcharge get fixed values; only the booking, driver and fare
                    // come from the reply.
                    Capacity capacity = new Capacity(1, "");
                    // booking.price.amount is the value the row shows after "$".
                    Fare priceInfo = new Fare(priceItem.getDouble("amount"));
                    Surcharge surcharge = new Surcharge(0);
                    BookingRecord bookingInfoE = new BookingRecord(bookingInfo, driverDictionary, capacity, priceInfo, surcharge);
                    // The record id comes from booking.id, not reserve.id. It is the "#" shown on
                    // the row and the id sent with the base price request.
                    bookingInfoE.setId(booking.getInt("id"));
                    Timetable rideHistoryItem = new Timetable(bookingInfoE);
                    rideHistoryItem.setDate(date);
                    // The status id is the value bookingStatusText turns into the status label.
                    rideHistoryItem.setStatus(statusEntry.getInt("id"));
                    // Appended in reply order, after any rows from earlier pages.
                    this.items.add(rideHistoryItem);
                }
            }

        } catch (JSONException e) {
            // A missing or mistyped key stops the rest of the page. Rows added before it stay.
            Log.d("Booking", "onSuccess: ");
        }
        // Runs after every reply, including price replies and failed parses, so the caller's
        // onDone always follows a reply. Only a list reply ends a refresh or a page load.
        if (object.has("results")) {
            this.loading = false;
            this.paging = false;
        }
        // Makes the list view read getCount and getView again, even after a price reply that
        // changed no rows.
        this.callback.onDone();
        this.notifyDataSetChanged();
    }

    @Override
    public void onObjectUpdated(JSONObject object) {
        // Unlike onObjectLoaded, this resets loading but calls neither onDone nor
        // notifyDataSetChanged.
        this.loading = false;
        this.paging = false;

        // Shows the last created memo dialog with a toll price of 0 and the stop total from the
        // last click. Before any click there is no dialog.
        if (dialog != null) {
            // With stops priced 5 and 10, the message ends in "$0" for the toll and "$15" for the
            // stops.
            dialog.setMessage(context.getResources().getString(R.string.toll_price) + "$" + 0 + "\n" + context.getResources().getString(R.string.price_stop_price) + "$" + String.valueOf(extraTotal));
            dialog.show();
        }
    }
}
