/*
 * Shows a driver's carpool reservations as list rows. refresh empties the list and asks the
 * reservation client to fetch; the client reports back through onObjectLoaded, whose JSON
 * "results" entries become DatedSegment rows appended to the carpools list, after which the
 * outside listener is told and the view redrawn. getCount, getItem, getItemId and getView all read
 * that same carpools list, so rows appear only once a load has finished.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.booking.DatedSegment;
import app.booking.Fare;
import app.booking.Place;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverReservationClient;
import com.qualavex.hhpartner.g.JsonObjectListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarpoolListAdapter extends ArrayAdapter<DatedSegment> implements ListAdapter, JsonObjectListener {

    /**
     * Public and shared: this list, not the superclass's own storage, is what the count, item and
     * view methods read.
     */
    public ArrayList<DatedSegment> carpools = new ArrayList<DatedSegment>();
    private Context context;
    private DriverReservationClient loader;
    private JsonObjectListener listener;

    public CarpoolListAdapter(Context context, JsonObjectListener listener, int start, String accessToken) {
        super(context, R.layout.item_carpool_reservation);
        this.context = context;
        this.listener = listener;

        // The client is given this adapter as its listener, so fetched data comes back to
        // onObjectLoaded.
        this.loader = new DriverReservationClient(this, start, accessToken, null);
    }

    @Override
    public void onObjectLoaded(JSONObject data) {
        Log.i("CarpoolListViewAdapter", "onSucess was called");
        // A missing key or wrong type on any item throws out of the whole loop: rows added before
        // that item stay, and later items are skipped.
        try {
            // Without "results" nothing is added, but the listener call and redraw below still
            // happen.
            if (data.has("results")) {
                JSONArray listItems = data.getJSONArray("results");
                for (int i = 0; i < listItems.length(); i++) {
                    JSONObject listItem = listItems.getJSONObject(i);
                    // These fields are required, but their values are not used here.
                    listItem.getInt("id");
                    JSONObject reserve = listItem.getJSONObject("reserve");
                    listItem.getJSONObject("status");
                    listItem.getString("created_at");

                    int reservationId = reserve.getInt("id");
                    JSONObject from = reserve.getJSONObject("loc_from");
                    JSONObject to = reserve.getJSONObject("loc_to");
                    int seats = reserve.getInt("seats");
                    String datetime = reserve.getString("date");

                    Place origin = new Place(from.getString("name"),
                            from.getString("address"),
                            from.getString("city"),
                            from.getString("state"),
                            from.getString("zip"),
                            from.getDouble("latitude"),
                            from.getDouble("longitude")
                    );
                    Place destination = new Place(to.getString("name"),
                            to.getString("address"),
                            to.getString("city"),
                            to.getString("state"),
                            to.getString("zip"),
                            to.getDouble("latitude"),
                            to.getDouble("longitude")
                    );

                    // The price is read as a double, so its cents are kept.
                    Fare fare = new Fare(reserve.getDouble("price"));

                    // The reserve date is text with no zone suffix, so it is read as UTC
                    // wall-clock time.
                    TimeZone utc=TimeZone.getTimeZone("UTC");
                    SimpleDateFormat timestampFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    timestampFormat.setTimeZone(utc);


                    Date date;
                    try {
                        date = timestampFormat.parse(datetime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparsable date falls back to the current moment, so the row is still
                        // listed rather than dropped.
                        date = Calendar.getInstance().getTime();
                    }

                    DatedSegment ds = new DatedSegment(reservationId,
                            origin,
                            destination,
                            date, // parsed as UTC
                            fare,
                            seats);
                    this.carpools.add(ds);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener always receives null, whether parsing succeeded or not; it learns only that
        // loading ended, and must read the rows from carpools.
        this.listener.onObjectLoaded(null);
        notifyDataSetChanged();
    }

    @Override
    public void onObjectUpdated(JSONObject result) {
        Log.i("carpoolListViewAdapter", "onFailure called");
    }
    @Override
    public int getCount(){
        return this.carpools.size();
    }
    @Override
    public long getItemId(int position){
        // The row id is the reservation id, so a click handler can map a position back to the
        // reservation.
        return this.carpools.get(position).getId();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is; a new one is inflated only when none is offered.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_carpool_reservation,null);
        }
        TextView title = (TextView)convertView.findViewById(R.id.carpoolListViewTitle);
        TextView from = (TextView)convertView.findViewById(R.id.carpoolListViewFrom);
        TextView to = (TextView)convertView.findViewById(R.id.carpoolListViewTo);
        TextView time = (TextView)convertView.findViewById(R.id.carpoolListViewTime);
        TextView date = (TextView)convertView.findViewById(R.id.carpoolListViewDate);
        TextView price = (TextView)convertView.findViewById(R.id.carpoolListViewPrice);
        TextView seats = (TextView)convertView.findViewById(R.id.carpoolListViewSeats);

        title.setText((String.valueOf(this.carpools.get(position).getId())));
        from.setText(this.carpools.get(position).getOrigin().getName());
        to.setText(this.carpools.get(position).getDestination().getName());
        // Formatted in the device's default time zone on a 12-hour clock, so a stored 14:05 shows
        // as 02:05 with the locale's PM marker.
        time.setText(new SimpleDateFormat("hh:mm a").format(this.carpools.get(position).getDate()));
        date.setText(new SimpleDateFormat("yyyy-MM-dd").format(this.carpools.get(position).getDate()));
        // The dollar sign is a literal prefix; raising the minimum fraction digits to two also
        // raises the maximum, so a fare of 12.5 shows as "$12.50".
        DecimalFormat currency = new DecimalFormat("$#");
        {
            currency.setMinimumFractionDigits(2);
        }
        price.setText(currency.format(this.carpools.get(position).getFare().getAmount()));
        // The segment's count is shown as the number of seats reserved.
        seats.setText(String.valueOf(this.carpools.get(position).getCount()));

        return convertView;
    }
    @Override
    public DatedSegment getItem(int i){
        return this.carpools.get(i);
    }

    public void refresh() {
        // Old rows are dropped, and the list told so, before the fetch. New ones arrive through
        // onObjectLoaded.
        this.carpools.clear();
        notifyDataSetChanged();
        try {
            // A failure to start the fetch is only printed, leaving the list empty until a later
            // refresh succeeds.
            this.loader.fetchDriverReservations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
