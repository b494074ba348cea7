/*
 * Fills a list of booking history rows from paged JSON replies, and on a row tap shows a memo
 * dialog with a price. The constructor asks the status client for the first page. Each list reply
 * passes through onObjectLoaded, which builds an Itinerary from Trip, Route, Place, Allotment and
 * Quota objects, appends it to items, then calls the caller's onDone and notifyDataSetChanged.
 * refresh, loadNextPage and both reply methods share the loading and paging flags, which decide
 * whether a reply replaces or extends items and keep two loads from overlapping. A row click
 * stores a stop total, sends a price request and builds the dialog that the matching price reply
 * fills and shows.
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

import app.booking.Allotment;
import app.booking.Capacity;
import app.booking.Discount;
import app.booking.Fare;
import app.booking.Itinerary;
import app.booking.Place;
import app.booking.Quota;
import app.booking.Route;
import app.booking.Surcharge;
import app.booking.Trip;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BookingPricesRequest;
import com.qualavex.hhpartner.api.BookingStatusClient;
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
 * List adapter for booking history rows. Rows live in its own items list, which replies to the
 * booking status and price requests fill.
 */
public class BaseAccountBookingHistoryAdapter extends ArrayAdapter<Itinerary>  implements JsonObjectListener {
    /**
     * Used to build the click-time EditText and dialog, and to read the price label strings when a
     * price reply arrives.
     */
    private Context context;
    /**
     * Hears onDone after every reply, and also straight away from loadNextPage when there is
     * nothing to load.
     */
    private VoidListener callback;
    /**
     * The only row store: list replies append to it, and a reply that follows refresh clears it
     * first.
     */
    private ArrayList<Itinerary> items = new ArrayList<>();
    /**
     * Holds the last list reply's "next" value. It is empty until the first reply lands, so
     * loadNextPage before then only calls onDone.
     */
    private String nextUrl = "";
    /**
     * Created in the constructor with this adapter as its listener, so list replies come back to
     * onObjectLoaded or onObjectUpdated.
     */
    private BookingStatusClient bookingLoader;
    /**
     * Set only by refresh and cleared by a list reply or onObjectUpdated; while it is true, a list
     * reply clears items before adding rows.
     */
    private Boolean loading = false;
    /**
     * True while a next page is requested; it blocks a second page load or a refresh until a list
     * reply or a failure arrives.
     */
    private Boolean paging = false;
    /**
     * One price request shared by all rows; each click points it at a booking with setBookingId
     * before calling fetchPrices.
     */
    private BookingPricesRequest memoLoader;
    /**
     * Stop total of the most recently clicked row, read when the price reply builds the dialog
     * message.
     */
    private int extraTotal = 0;
    /**
     * Null until the first row click, and then holds the dialog from the most recent click.
     */
    private AlertDialog dialog;

    /**
     * The AuthToken is handed to both request objects and is not kept in a field here.
     */
    public BaseAccountBookingHistoryAdapter(VoidListener callback, Context context, String AuthToken) {
        // No list goes to the superclass, so its own storage stays empty. getCount and getItem are
        // overridden to read items instead, and must stay in step with it.
        super(context, R.layout.single_booking_item_view, R.id.textViewHistoryName);
        this.context = context;
        this.callback = callback;
        this.bookingLoader = new BookingStatusClient(this, AuthToken);
        try {
            // Loads the first page at once. loading stays false here, so this reply appends to
            // items rather than clearing them. A JSONException is dropped.
            this.bookingLoader.fetchDriverBookingStatuses();
        } catch (JSONException e) {
        }
        // Starts with booking id -1. Each row click sets the real id before a price request.
        this.memoLoader = new BookingPricesRequest(this, -1, AuthToken);
    }

    /**
     * Counts items rather than the superclass storage, so the list view asks only for rows that
     * have been parsed.
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // super.getView puts the item's text into the name view. The name set below overwrites it.
        View row = super.getView(position, convertView, parent);
        // position must be below items.size(); getCount keeps the list view inside that range.
        Itinerary item = this.getItem(position);
        ImageView driverPictureView = row.findViewById(R.id.imageViewHistoryDriverPicture);
        TextView nameView = row.findViewById(R.id.textViewHistoryName);
        TextView dateView = row.findViewById(R.id.textViewHistoryDate);
        TextView statusView = row.findViewById(R.id.textViewHistoryStatus);
        TextView priceView = row.findViewById(R.id.textViewHistoryPrice);
        TextView fromView = row.findViewById(R.id.textViewHistoryFrom);
        TextView toView = row.findViewById(R.id.textViewHistoryTo);
        TextView idView = row.findViewById(R.id.textViewHistoryID);
        TextView textViewHistoryAccountNumber = row.findViewById(R.id.textViewHistoryAccountNumber);

        // The driver's first and last name, which onObjectLoaded stores in the trip's Discount.
        nameView.setText(item.getTrip().getDiscount().getFirstName() + " " + item.getTrip().getDiscount().getLastName());
        // A new formatter per row in the device's default time zone, so a time parsed as UTC shows
        // as local time.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss");
        dateView.setText(sdf.format(item.getDate()));
        statusView.setText(BookingStatusUtils.bookingStatusText(this.getContext(), item.getStatus()));
        // The amount is a double, so an amount of 12 shows as "$12.0" and 12.5 as "$12.5".
        priceView.setText("$" + String.valueOf(item.getTrip().getFare().getAmount()));
        // Appending "" turns a null name into the text "null" instead of passing null to setText.
        fromView.setText(item.getTrip().getRoute().getOrigin().getName() + "");
        toView.setText(item.getTrip().getRoute().getDestination().getName() + "");
        idView.setText("#" + String.valueOf(item.getTrip().getId()));

        // Reaches the Quota that onObjectLoaded builds from base_account.account and attaches
        // through the route's Allotment.
        textViewHistoryAccountNumber.setText("Acc. #" + item.getTrip().getRoute().getAllotment().getQuota().getLimit());

        // A new listener is set on every bind, so a recycled view always acts on the position it
        // now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh text view is made on each click to carry the memo into the dialog.
                EditText editText = new EditText(context);

                // Reads the item at click time, not at bind time. position must still index items
                // when the row is tapped.
                Itinerary item = getItem(position);

                // Sum the stop prices of this booking only.
                extraTotal = 0;
                // A route without legs leaves the stop total at 0. onObjectLoaded here sets no
                // legs on the route.
                if (item.getTrip().getRoute().getLegs() != null) {
                    for (int i = 0; i < item.getTrip().getRoute().getLegs().length; i++) {
                        // Adds each leg's sequence value, e.g. legs of 5 and 10 give an extraTotal
                        // of 15.
                        extraTotal += item.getTrip().getRoute().getLegs()[i].getSequence();
                    }
                }
                // The route label holds the reserve's memo text from the list reply.
                editText.setText(item.getTrip().getRoute().getLabel());
                // The price reply comes back through onObjectLoaded. That method sets the message
                // on this dialog and shows it.
                memoLoader.setBookingId(item.getTrip().getId());
                // A JSONException from the request is dropped, and the dialog below is still
                // built.
                try {
                    memoLoader.fetchPrices();
                } catch (JSONException e) {

                }
                // Disabled so the memo can be read but not changed.
                editText.setEnabled(false);
                // Only created here. It replaces any earlier dialog and appears only once a type 1
                // price reply arrives.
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
     * Requests the page named by the last list reply. The caller's onDone comes either straight
     * away, when nothing can load, or after the page reply.
     */
    public void loadNextPage() {
        // A JSON null "next" read with getString comes back as the text "null". onDone is still
        // called so the caller hears back when nothing loads.
        if (this.nextUrl.equals("") || this.nextUrl.equals("null") || this.bookingLoader == null || loading || paging){
            this.callback.onDone();
            // No further page to load, or a load is already running.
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
                this.bookingLoader.fetchBookingStatusesByPath(shortURL);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Indexes items directly, so a position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    @Override
    public Itinerary getItem(int position) {
        return this.items.get(position);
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
                this.bookingLoader.fetchDriverBookingStatuses();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Only clears both flags so that a later refresh or page load can start; it changes no rows
     * and calls no onDone.
     */
    @Override
    public void onObjectUpdated(JSONObject object) {
        loading = false;
        paging = false;
    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        // One handler takes both price replies and list replies, which are told apart by their
        // keys.
        try {
            // Price reply: shown in the memo dialog.
            if (object.has("booking") && object.has("price") && object.has("type")) {
                try {
                    // Only a type 1 price reply shows the dialog.
                    if (object.getInt("type") == 1) {
                        double driverPrice = object.getDouble("price");
                        // extraTotal belongs to the last clicked row. A later click overwrites it
                        // before this reply lands.
                        dialog.setMessage(context.getResources().getString(R.string.toll_price) + "$" + driverPrice +"\n" +context.getResources().getString(R.string.price_stop_price) +"$"+ String.valueOf(extraTotal));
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
                    // Each result needs booking, booking.reserve, booking.driver, booking.price,
                    // status and reserve.base_account.account objects; if any is missing, the rest
                    // of the page is skipped.
                    JSONObject statusItem = results.getJSONObject(i);
                    JSONObject booking = statusItem.getJSONObject("booking");
                    JSONObject reserve = booking.getJSONObject("reserve");
                    JSONObject driver = booking.getJSONObject("driver");
                    JSONObject priceItem = booking.getJSONObject("price");
                    JSONObject statusEntry = statusItem.getJSONObject("status");
                    JSONObject baseAccount = reserve.getJSONObject("base_account");
                    JSONObject accountInfo = baseAccount.getJSONObject("account");


                    // The reserve fills the Route: id, seat count as spare, memo as label, then
                    // both end places.
                    Route route = new Route();
                    int bookingId = reserve.getInt("id");
                    route.setId(bookingId);
                    int seatCount = reserve.getInt("seat");
                    route.setSpare(seatCount);
                    String memo = reserve.getString("memo");
                    route.setLabel(memo);

                    JSONObject origin = reserve.getJSONObject("loc_from");
                    JSONObject destination = reserve.getJSONObject("loc_to");

                    // Passes name, address, city, state, zip, latitude and longitude from loc_from
                    // in that order.
                    route.setOrigin(new Place(origin.getString("name"),
                            origin.getString("address"),
                            origin.getString("city"),
                            origin.getString("state"),
                            origin.getString("zip"),
                            origin.getDouble("latitude"),
                            origin.getDouble("longitude")));

                    route.setDestination(new Place(destination.getString("name"), destination.getString("address"), destination.getString("city"), destination.getString("state"), destination.getString("zip"), destination.getDouble("latitude"), destination.getDouble("longitude")));


                    // Built from base_account.account, then wrapped in an Allotment with the base
                    // account's own id, base and account_contact.
                    Quota quota = new Quota(accountInfo.getInt("id"),
                            accountInfo.getInt("account_number"),
                            accountInfo.getString("name"),
                            accountInfo.getString("address"));
                    Allotment allotment = new Allotment(baseAccount.getInt("id"),
                            baseAccount.getInt("base"),
                            baseAccount.getInt("account_contact"),
                            quota);
                    route.setAllotment(allotment);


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

                    Discount driverDictionary = new Discount();
                    driverDictionary.setFirstName(driver.getString("first_name"));
                    driverDictionary.setLastName(driver.getString("last_name"));
                    driverDictionary.setNote(driver.getString("profile_image"));
                    // Capacity and Surcharge get fixed values; only the route, driver and fare
                    // come from the reply.
                    Capacity capacity = new Capacity(1, "");
                    // booking.price.amount is the value the row shows after "$".
                    Fare priceInfo = new Fare(priceItem.getDouble("amount"));
                    Surcharge surcharge = new Surcharge(0);
                    Trip bookingInfo = new Trip(route, driverDictionary, capacity, priceInfo, surcharge);
                    // The trip id comes from booking.id, not reserve.id. It is the "#" shown on
                    // the row and the id sent with the price request.
                    bookingInfo.setId(booking.getInt("id"));
                    Itinerary rideHistoryItem = new Itinerary(bookingInfo);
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
}
