/*
 * Caches the week, date-range, ride-count, fee and paid text views of one weekly summary row,
 * which SummaryWeekAdapter.getView fills from a BookingRecord.
 */
package com.qualavex.hhpartner.adapter;

import android.view.View;
import android.widget.TextView;

import com.qualavex.hhpartner.R;

class WeekViewHolder {
	TextView week;
	TextView time;
	TextView count;
	TextView fee;
	TextView paid;
	 
    public WeekViewHolder(View base) {
    	week = (TextView) base.findViewById(R.id.textViewWeek);
		time = (TextView) base.findViewById(R.id.textViewTime);
		count = (TextView) base.findViewById(R.id.textViewCount);
		fee = (TextView) base.findViewById(R.id.textViewFee);
		paid = (TextView) base.findViewById(R.id.textViewPaid);
	}
}
