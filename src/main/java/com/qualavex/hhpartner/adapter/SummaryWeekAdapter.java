/*
 * Lists a driver's weekly summaries page by page from a DriverSummaryListRequest. The constructor
 * starts the first fetch, and onObjectLoaded parses each reply into BookingRecord items with a
 * nested RouteDetails, then calls the VoidListener and refreshes. Next pages are appended, and
 * only a reload started by loadFirstPage replaces the list. getView colours paid weeks green.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverSummaryListRequest;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.h.BookingRecord;
import com.qualavex.hhpartner.h.RouteDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryWeekAdapter extends ArrayAdapter<BookingRecord>  implements JsonObjectListener {
	/**
	 * Sole data source, since the base adapter gets no list; getCount and getItem read it.
	 */
	private ArrayList<BookingRecord> items = new ArrayList<BookingRecord>();
	private Context context;
	private Integer driverId;
	private String token;
	private VoidListener callback;	
	private DriverSummaryListRequest loader;
	/**
	 * Link to the following page from the last reply; empty or "null" ends paging.
	 */
	private String nextUrl = "";
	private Boolean loading = false;
	// True while a next page is requested, until its reply or failure.
	private Boolean paging = false;

	public SummaryWeekAdapter(VoidListener callback, Context context, String token, Integer driverId) {
		super(context, R.layout.item_summarylist,  R.id.textViewWeek);
		this.context =  context;
		this.driverId = driverId;
		this.token = token;
		this.callback = callback;
		this.initLoader();
	}
	
	public void loadFirstPage() {
		// No reload starts while a first page or a next page is still pending.
		if(loader != null && !loading && !paging){
			try {
				loading = true;
				loader.fetchDriverSummaryList();
			} catch (JSONException e) {					
			}
		}
	}
	
	public void loadNextPage() {
		// When there is no further page or a fetch is pending, onDone is still called so the
		// caller can stop waiting.
		if(nextUrl.equals("") || nextUrl.equals("null") || loader == null || loading || paging) {
			callback.onDone();
			return;
		}
    		
		try {
			// request only the part of the next-page URL after "v1/"
			int loc = nextUrl.indexOf("v1/");
			if(loc > -1){
				// Passes only the path after "v1/", e.g. weeks?page=3 from a link ending in
				// v1/weeks?page=3.
				String url = nextUrl.substring(loc + 3);
				paging = true;
				loader.fetchUrl(url);
			}
		} catch (JSONException e) {
			
		}
	}
	
	public void initLoader() {
		try {
			loader = new DriverSummaryListRequest(this, token, driverId);
			// This initial fetch does not set loading, so its reply is appended to the empty list.
			loader.fetchDriverSummaryList();
		} catch (Exception e) {
		}		
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates item_summarylist and writes the item's toString() into
		// textViewWeek, which is replaced just below.
		View row = super.getView(position, convertView, parent);
        WeekViewHolder holder = null;
        
        if(row.getTag() == null) {
            holder = new WeekViewHolder(row);
        }
        else {
            holder = (WeekViewHolder)row.getTag();
        }
        
        final BookingRecord item = getItem(position);
        // The week number, stored as adults, sits between the first_week and end_week strings;
        // children holds the finished ride count.
        String week = "" + context.getText(R.string.first_week) + item.getAdults() + context.getText(R.string.end_week);
        holder.week.setText(week);
        String time = item.getDepartureDateText() + " - " + item.getReturnDateText();
        holder.time.setText(time);
        String count = "" + context.getText(R.string.ordercount) + item.getChildren();
        holder.count.setText(count);
        String fee = "" + context.getText(R.string.summaryfee) + item.getPrice();
        holder.fee.setText(fee);
        // The paid flag is stored as roundTrip; it picks both the yes or no text and the row
        // colour, which is set in both branches because rows may be reused.
        CharSequence paid = item.isRoundTrip() ? context.getText(R.string.yes) : context.getText(R.string.no);
        String paidText = context.getText(R.string.summarypaid) + paid.toString();
        holder.paid.setText(paidText);
        if(item.isRoundTrip()) {
            row.setBackgroundColor(context.getResources().getColor(R.color.md_green_A200));
        }
        else {
            row.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        }
  
		return row;		
	}
	
	@Override
	public BookingRecord getItem(int position) {
		return items.get(position);
	}

	@Override
	public void onObjectLoaded(JSONObject json) {
		try {
			if(json.has("results") && json.has("next")) {
				if(json.has("next"))
					nextUrl = json.getString("next");
				else
					nextUrl = "";
				// A reload replaces the list; a next page is appended.
				if(loading) items.clear();

				JSONArray array = json.getJSONArray("results");
				for (int i = 0; i < array.length(); i++) {				
					JSONObject obj = (JSONObject) array.get(i);
					BookingRecord item = new BookingRecord();
					// Each JSON field is copied into a BookingRecord setter, e.g. week into
					// setAdults and total_due into setPrice; any missing field throws and ends
					// parsing of this page, keeping the earlier rows.
					item.setCode(obj.getInt("id"));
					item.setDepartureDate(obj.getString("start_date"));
					item.setReturnDate(obj.getString("end_date"));
					item.setAdults(obj.getInt("week"));
					item.setChildren(obj.getInt("total_finished_rides"));
					item.setRoundTrip(obj.getBoolean("paid"));
					item.setPrice(obj.getDouble("total_due"));
					item.setStops(obj.getInt("day_one"));
					item.setDuration(obj.getInt("day_two"));
					item.setStartHour(obj.getInt("day_three"));
					item.setEndHour(obj.getInt("day_four"));
					item.setFlightNo(obj.getInt("day_five"));
					item.setBaggage(obj.getInt("day_six"));
					item.setMaxBags(obj.getInt("day_seven"));
					item.setMinPrice(obj.getDouble("discount_amount"));
					item.setMaxBags(obj.getInt("day_seven"));
					item.setSoldOut(obj.getBoolean("driver_confirmed"));
					item.setMinPrice(obj.getDouble("discount_amount"));
					item.setTax(obj.getDouble("subscription_discount_amount"));
					item.setFee(obj.getDouble("account_credit_amount"));
					item.setDiscount(obj.getDouble("nyc_congestion_amount"));
					item.setRating(obj.getInt("account_extra"));
					
					// The nested driver_subscription becomes the record's RouteDetails, with the
					// subscription name stored through setAirline and its multiplier through
					// setDurationHours.
					JSONObject details = obj.getJSONObject("driver_subscription");
					RouteDetails route= new RouteDetails();
					route.setOrigin(details.getString("start_date"));
					route.setDestination(details.getString("end_date"));
					route.ignoreCount(details.getInt("id"));
					JSONObject airline = details.getJSONObject("subscription");
					route.setDistance(airline.getDouble("amount"));
					route.setAirline(airline.getString("name"));
					route.setDurationHours(airline.getDouble("multiplier"));
					
					item.setDetails(route);
					items.add(item);							
				}
			}
		} catch (Exception e) {						
		}
		
		// Runs after both a parsed page and a failed parse, so the flags clear and onDone fires
		// either way.
		loading = false;
		paging = false;
		callback.onDone();
		notifyDataSetChanged();
	}

	@Override
	public void onObjectUpdated(JSONObject json) {
		// Releases the flags only, with no onDone call and no refresh.
		loading = false;
		paging = false;		
	}
	
}
