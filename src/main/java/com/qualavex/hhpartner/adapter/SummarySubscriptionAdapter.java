/*
 * Lists a driver's subscriptions page by page from a DriverSubscriptionsRequest. The constructor
 * starts the first fetch, and each reply reaches onObjectLoaded, which parses the results into
 * RouteDetails, records the next-page link, calls the VoidListener and refreshes the view. The
 * loading and paging flags keep a reload and a next-page fetch from overlapping; onObjectUpdated
 * resets both.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverSubscriptionsRequest;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.h.RouteDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummarySubscriptionAdapter extends ArrayAdapter<RouteDetails>  implements JsonObjectListener {

	/**
	 * The base adapter gets no list, so getCount and getItem read this one.
	 */
	private ArrayList<RouteDetails> items = new ArrayList<RouteDetails>();
	private Context context;
	private Integer driverId;
	private String token;
	private VoidListener callback;	
	private DriverSubscriptionsRequest loader;
	/**
	 * Holds the last reply's next field; empty or the text "null" means there is no further page.
	 */
	private String nextUrl = "";
	private Boolean loading = false;
	// True while a next page is requested, until its reply or failure.
	private Boolean paging = false;

	public SummarySubscriptionAdapter(VoidListener callback, Context context, String token, Integer driverId) {
		super(context, R.layout.item_summarysubscription,  R.id.textViewName);
		this.context =  context;
		this.driverId = driverId;
		this.token = token;
		this.callback = callback;
		this.initLoader();
	}
	
	public void loadFirstPage() {
		// Skips the request while any fetch is pending, so a reload cannot mix its rows with a
		// page still in flight.
		if(loader != null && !loading && !paging){
			try {
				loading = true;
				loader.fetchSubscriptions();
			} catch (JSONException e) {					
			}
		}
	}
	
	public void loadNextPage() {
		// With nothing to fetch, or a fetch already pending, onDone is still called, so the caller
		// is signalled even when no request is made.
		if(nextUrl.equals("") || nextUrl.equals("null") || loader == null || loading || paging) {
			callback.onDone();
			return;
		}
    		
		try {
			// request only the part of the next-page URL after "v1/"
			int loc = nextUrl.indexOf("v1/");
			if(loc > -1){
				// For a next value ending in v1/subs?page=2 the loader receives subs?page=2;
				// without "v1/" no request is sent.
				String url = nextUrl.substring(loc + 3);
				paging = true;
				loader.fetchUrl(url);
			}
		} catch (JSONException e) {
			
		}
	}
	
	public void initLoader() {
		try {
			loader = new DriverSubscriptionsRequest(this, token, driverId);
			// This first fetch leaves loading false, so its reply appends to the still empty list.
			loader.fetchSubscriptions();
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
		// ArrayAdapter inflates item_summarysubscription and puts getItem(position).toString() in
		// textViewName, which the name line below overwrites.
		View row = super.getView(position, convertView, parent);
        SubscriptionViewHolder holder = null;
        
        if(row.getTag() == null) {
            holder = new SubscriptionViewHolder(row);
        }
        else {
            holder = (SubscriptionViewHolder)row.getTag();
        }
        
        final RouteDetails route = getItem(position);
        holder.name.setText(context.getText(R.string.SUMMARY_Subscription_name)+route.getAirline());
        holder.startDate.setText(context.getText(R.string.SUMMARY_Subscription_startdate) + route.getOrigin());
        
        // A multiplier of at least 1 is shown as is, e.g. 2.0; below 1 it is shown as a
        // percentage, e.g. 0.5 becomes 50.0%.
        if(route.getDurationHours() >= 1){
        	holder.rate.setText(""+context.getText(R.string.SUMMARY_Subscription_multiplier) + route.getDurationHours());
        }else{
        	holder.rate.setText(""+context.getText(R.string.SUMMARY_Subscription_multiplier)+route.getDurationHours()*100+"%");
        }  
        
        holder.fee.setText(""+context.getText(R.string.weeklyfee)+route.getDistance());
        
        holder.endDate.setText(context.getText(R.string.SUMMARY_Subscription_enddate) + route.getDestination());
        
        // Cleared first because the row may be reused; each seat map pair then appends one phrase.
        holder.remain.setText("");
        if (route.getSeatMap() != null && route.getSeatMap().length > 0) {
        	for(int index =0; index < route.getSeatMap().length; index++){
        		String tmp = context.getText(R.string.remainfinish).toString()+route.getSeatMap()[index][0]+context.getText(R.string.remainride).toString()+route.getSeatMap()[index][1]+"% ";
        		holder.remain.setText(holder.remain.getText()+tmp);
        	}
        }
        
		return row;		
	}	
	
	@Override
	public RouteDetails getItem(int position) {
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
				// Only a reload from loadFirstPage sets loading, so only it replaces the list;
				// next pages append.
				if(loading) items.clear();

				JSONArray array = json.getJSONArray("results");			
				for (int i = 0; i < array.length(); i++) {				
					JSONObject obj = (JSONObject) array.get(i);
					RouteDetails item = new RouteDetails();
					item.setOrigin(obj.getString("start_date"));
					item.setDestination(obj.getString("end_date"));
					item.ignoreCount(obj.getInt("id"));
					
					JSONObject adv = obj.getJSONObject("subscription");
					JSONArray finished = new JSONArray();
					JSONArray finishedRate = new JSONArray();
					if (!adv.isNull("discount_conditions")) {
						finished = adv.getJSONArray("discount_conditions");
					}
					if (!adv.isNull("discount")) {
						finishedRate = adv.getJSONArray("discount");
					}
                    // Each discount condition pairs with the discount at the same index: condition
                    // 1025 with discount 0.25 gives {25, 25}. If discount has fewer entries,
                    // getDouble throws and parsing of this page stops, keeping the rows already
                    // added.
                    if (finished.length() > 0) {
                        int[][] remains = new int[finished.length()][2];
                        for(int index =0; index<finished.length(); index++){
                        	remains[index][0] = ridesForCondition(finished.getInt(index));
                        	remains[index][1]=(int)(finishedRate.getDouble(index)*100);
                        }
                        item.setSeatMap(remains);
                    }

					item.setDistance(adv.getDouble("amount"));
					item.setAirline(adv.getString("name"));
					item.setDurationHours(adv.getDouble("multiplier"));
					items.add(item);						
				}
			}
		} catch (Exception e) {						
			Log.d("SummaryAdapter", "Error: " + e.getMessage());
		}
		
		// Reached after success or a parse failure, so the flags are released and the caller is
		// told in both cases.
		loading = false;
		paging = false;
		callback.onDone();
		notifyDataSetChanged();
	}

	@Override
	public void onObjectUpdated(JSONObject json) {
		// Clears both flags without notifying the caller or refreshing the list.
		loading = false;
		paging = false;		
	}
	
	// maps a discount condition code to the value shown for it; unknown codes give 0
	private int ridesForCondition(int k) {
		int r = 0;
		// Each listed code yields the code minus 1000, e.g. 1040 gives 40; any other code, such as
		// 1020, gives 0.
		if (k == 1010)	r = 10;
		if (k == 1015)	r = 15;
		if (k == 1025)	r = 25;
		if (k == 1030)	r = 30;
		if (k == 1035)	r = 35;
		if (k == 1040)	r = 40;
		if (k == 1045)	r = 45;
		if (k == 1050)	r = 50;
		if (k == 1055)	r = 55;
		if (k == 1060)	r = 60;
		if (k == 1065)	r = 65;
		if (k == 1070)	r = 70;

		return r;
	}	
}
