/*
 * Caches the text views of one subscription row so SummarySubscriptionAdapter can fill name, fee,
 * multiplier, start and end dates and remaining-discount text without repeated lookups.
 */
package com.qualavex.hhpartner.adapter;

import android.view.View;
import android.widget.TextView;

import com.qualavex.hhpartner.R;

/**
 * Finds the six text views of a subscription row.
 */
class SubscriptionViewHolder {
	TextView name;
	TextView fee;
	TextView rate;
	TextView startDate;
	TextView endDate;
	/**
	 * Receives the discount phrases that getView joins together.
	 */
	TextView remain;
	 
    public SubscriptionViewHolder(View base) {
    	name = (TextView) base.findViewById(R.id.textViewName);
    	fee = (TextView) base.findViewById(R.id.textViewFee);
    	rate = (TextView) base.findViewById(R.id.textViewRate);
    	startDate = (TextView) base.findViewById(R.id.textViewStart);
    	endDate = (TextView) base.findViewById(R.id.textViewEnd);
    	remain = (TextView) base.findViewById(R.id.textViewRemain);
	}
}
