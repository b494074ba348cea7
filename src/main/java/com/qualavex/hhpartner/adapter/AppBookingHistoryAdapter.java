/*
 * A list adapter for the driver's booking history, fed by a BookingStatusRequest that calls back
 * onObjectLoaded with each JSON page. The constructor starts the first load at once, and
 * loadFirstPage and loadNextPage ask for more. The reloading and paging flags keep to one pending
 * request at a time. onObjectLoaded parses the results into Schedule items, remembers the
 * next-page URL, clears both flags and notifies the VoidListener, and getView draws each Schedule
 * from its TripSummary.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.booking.Capacity;
import app.booking.Discount;
import app.booking.Fare;
import app.booking.Place;
import app.booking.Schedule;
import app.booking.Segment;
import app.booking.Surcharge;
import app.booking.TripSummary;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BookingStatusRequest;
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
 * Shows one paged feed of bookings. Later pages are appended, and a reload replaces the list.
 */
public class AppBookingHistoryAdapter extends ArrayAdapter<Schedule> implements JsonObjectListener {
    /**
     * Used for every load; this adapter is the listener it reports to.
     */
    private BookingStatusRequest loader;
    private VoidListener listener;
    private ArrayList<Schedule> bookings = new ArrayList<Schedule>();
    /**
     * Starts empty, so loadNextPage only notifies the listener until a reply with a next field has
     * arrived.
     */
    private String nextUrl = "";
    /**
     * True while a first-page reload is pending. It blocks paging and makes the next response
     * replace the list.
     */
    private Boolean reloading = false;
    /**
     * True while a next page is pending. It blocks a reload or another page until its response.
     */
    private Boolean paging = false;

    public AppBookingHistoryAdapter(VoidListener listener, Context context, String access_token) {
        super(context, R.layout.single_booking_item_view, R.id.textViewHistoryName);
        this.listener = listener;

        // Built with this adapter as its JsonObjectListener, so replies come back to
        // onObjectLoaded.
        this.loader = new BookingStatusRequest(this, access_token);

        try {
            // This first load does not set reloading, so its reply is appended to the still-empty
            // list.
            this.loader.loadDriverList();
        } catch (JSONException je) {
        }
    }

    public void loadFirstPage() {
        // Ignored while a reload or a next page is already pending.
        if (this.loader != null && !this.reloading && !this.paging) {
            try {
                // Set before the call, so that onObjectLoaded clears the list rather than
                // appending to it.
                this.reloading = true;
                this.loader.loadDriverList();
            } catch (JSONException je) {
            }
        }
    }

    public void loadNextPage() {
        // Paging stops when there is no next URL (empty or the text "null"), no loader, or a
        // pending reload or page. The listener is still told it is done.
        if ((nextUrl.equals("") || nextUrl.equals("null")) || this.loader == null || this.reloading || this.paging) {
            this.listener.onDone();
        } else {
            try {
                // Only the path after "v1/" is requested. If "v1/" is absent, nothing is sent.
                int apiStart = this.nextUrl.indexOf("v1/");
                if (apiStart > -1) {
                    // For example, a next value ending in v1/bookings/?page=2 gives
                    // bookings/?page=2. This local variable hides the field, which keeps the full
                    // URL.
                    String nextUrl = this.nextUrl.substring(apiStart + 3);
                    // Set before the call, so another loadNextPage or a loadFirstPage is ignored
                    // until the reply.
                    this.paging = true;
                    this.loader.loadBookingStatus(nextUrl);
                }
            } catch (JSONException je) {
            }
        }
    }

    @Override
    public int getCount() {
        // Counts this class's own list, not ArrayAdapter's internal one, which this class never
        // fills.
        return this.bookings.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills textViewHistoryName from the item's
        // toString; the lines below overwrite that text.
        View v = super.getView(position, convertView, parent);
        final Schedule bookingStage = getItem(position);

        ImageView profilePicture = (ImageView)v.findViewById(R.id.imageViewHistoryDriverPicture);

        TextView name = (TextView)v.findViewById(R.id.textViewHistoryName);
        TextView date = (TextView)v.findViewById(R.id.textViewHistoryDate);
        TextView status = (TextView)v.findViewById(R.id.textViewHistoryStatus);
        TextView price = (TextView)v.findViewById(R.id.textViewHistoryPrice);
        TextView from = (TextView)v.findViewById(R.id.textViewHistoryFrom);
        TextView to = (TextView)v.findViewById(R.id.textViewHistoryTo);
        TextView id = (TextView)v.findViewById(R.id.textViewHistoryID);


        // The driver's first and last name are stored on the Discount object built below.
        name.setText(bookingStage.getSummary().getDiscount().getFirstName() +" "+bookingStage.getSummary().getDiscount().getLastName());
        // Formats in the device's default time zone, while onObjectLoaded parsed the time as UTC.
        // A device five hours behind UTC therefore shows a time five hours earlier than the
        // feed's.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss");
        String formattedDate = formatter.format(bookingStage.getDate());

        date.setText(formattedDate);
        // getEnd returns the status id stored with resetEnd in onObjectLoaded.
        status.setText(BookingStatusUtils.bookingStatusText(getContext(), bookingStage.getStatus()));
        // String.valueOf prints a double in its shortest form, so 12.5 shows as $12.5 and 12 as
        // $12.0.
        price.setText("$"+String.valueOf(bookingStage.getSummary().getFare().getAmount()));
        from.setText(String.valueOf(bookingStage.getSummary().getSegment().getOrigin().getName()));
        to.setText(String.valueOf(bookingStage.getSummary().getSegment().getDestination().getName()));
        // The booking id from booking.id, not the reserve id kept on the Segment.
        id.setText("#"+String.valueOf(bookingStage.getSummary().getId()));


        return v;
    }

    @Override
    public Schedule getItem(int position) {
        return this.bookings.get(position);
    }

    /**
     * This method will be called when a JSON object is loaded from the server.
     * It is assumed that this JSON object is actually a list of bookings.
     */
    @Override
    public void onObjectLoaded(JSONObject bookings) {
        try {
            // A reply without results leaves the list unchanged but still clears both flags below.
            if (bookings.has("results")) {
                JSONArray resvs = bookings.getJSONArray("results");

                // The next URL is stored before the items are parsed, so it is already updated if
                // a later item fails.
                if (bookings.has("next")) {
                    // Android's getString turns a JSON null into the text "null", which is why
                    // loadNextPage treats "null" as no next page.
                    this.nextUrl = bookings.getString("next");
                } else {
                    this.nextUrl = "";
                }

                // Clear only on a reload; ordinary pages are appended.
                if (this.reloading) {
                    // The list is cleared once the results array is found but before any item is
                    // parsed, so a reload that fails partway shows only the items parsed so far.
                    this.bookings.clear();
                }

                // This feed's timestamps carry milliseconds and are parsed as UTC. A date that
                // fails to parse becomes the current time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                // Each item needs booking.reserve, booking.driver, booking.price and a status
                // object. Any missing key throws and ends the loop, keeping the items added before
                // it.
                for (int i = 0; i < resvs.length(); i++) {
                    JSONObject listItem = resvs.getJSONObject(i);
                    JSONObject reser = listItem.getJSONObject("booking");

                    JSONObject reserve = reser.getJSONObject("reserve");
                    JSONObject driver = reser.getJSONObject("driver");
                    JSONObject price = reser.getJSONObject("price");

                    JSONObject addition = listItem.getJSONObject("status");

                    Segment trip = new Segment();
                    // reserve.id becomes the Segment id and reserve.seat its count.
                    trip.setId(reserve.getInt("id"));
                    trip.setCount(reserve.getInt("seat"));

                    JSONObject origin = reserve.getJSONObject("loc_from");
                    JSONObject destination = reserve.getJSONObject("loc_to");

                    // Place takes name, address, city, state and zip, then latitude and longitude.
                    // A missing field throws JSONException like the other reads.
                    Place start = new Place(origin.getString("name"), origin.getString("address"), origin.getString("city"), origin.getString("state"), origin.getString("zip"), origin.getDouble("latitude"), origin.getDouble("longitude"));

                    Place stop = new Place(destination.getString("name"), destination.getString("address"), destination.getString("city"), destination.getString("state"), destination.getString("zip"), destination.getDouble("latitude"), destination.getDouble("longitude"));

                    trip.setOrigin(start);
                    trip.setDestination(stop);

                    String date = listItem.getString("created_at");
                    Date createdDT;

                    try {
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The text must start with the full yyyy-MM-ddTHH:mm:ss.SSS form. parse
                        // ignores trailing text such as a Z suffix, but a timestamp without
                        // milliseconds fails and falls back to the current time.
                        createdDT = simpleDateFormat.parse(date);
                        System.out.println("date : "+simpleDateFormat.format(createdDT));
                    } catch(ParseException e) {
                        createdDT = new Date();
                        System.out.println("Exception "+e);
                    }

                    Discount driverInfo = new Discount();

                    driverInfo.setFirstName(driver.getString("first_name"));
                    driverInfo.setLastName(driver.getString("last_name"));
                    // profile_image is kept in the Discount note; getView does not read it.
                    driverInfo.setNote(driver.getString("profile_image"));

                    // Capacity and Surcharge use fixed values; they are not read from the
                    // response.
                    Capacity seating = new Capacity(1,"");
                    Fare fare = new Fare(price.getDouble("amount"));
                    Surcharge extra = new Surcharge(0);
                    // Arguments go in the order segment, driver info, seating, fare and surcharge.
                    // getView reads the segment, discount and fare back through the summary.
                    TripSummary sum = new TripSummary(trip, driverInfo, seating, fare, extra);
                    sum.setId(reser.getInt("id"));

                    Schedule fcfsBooking = new Schedule(sum);
                    fcfsBooking.setDate(createdDT);
                    // status.id becomes the Schedule status that getView turns into text.
                    fcfsBooking.resetStatus(addition.getInt("id"));




                    this.bookings.add(fcfsBooking);
                }
            }
        } catch (JSONException je) {
            Log.d("Booking", "onSuccess: ");
        }

        // Runs after success and after a JSON error alike. Items parsed before the error stay in
        // the list, and the reload and page flags are cleared.
        this.reloading = false;
        this.paging = false;
        // onDone runs for every reply, whether or not any results were parsed.
        this.listener.onDone();
        // Makes the list redraw using the new size from getCount.
        notifyDataSetChanged();

    }

    @Override
    public void onObjectUpdated(JSONObject updatedObject) {
        // Allows the list to be reloaded again.
        this.reloading = false;
        this.paging = false;
    }
}
