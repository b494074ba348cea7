/*
 * Supplies a view pager with three summary fragments and their tab titles. The constructor reads
 * the three titles once from resources, and getCount returns their number, so the titles array
 * decides how many positions the pager asks for. getItem builds each fragment when it is asked
 * for, passing it the token and driver id that the adapter holds.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.SummaryListFragment;
import com.qualavex.hhpartner.fragments.SummaryRemainFragment;
import com.qualavex.hhpartner.fragments.SummarySubscriptionFragment;

/**
 * Three tabs of the driver's summaries. Titles and getItem cases must stay in the same order:
 * weekly list, remaining rides, subscriptions.
 */
public class SummaryPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private String[] titles;
	private String token;
	private int driverId;

	public SummaryPagerAdapter(FragmentManager supportFragmentManager,
			Context ctx, String token, int driverId) {
		super(supportFragmentManager);
		this.context = ctx;
		this.token = token;
		this.driverId = driverId;

		// Resources are read through ctx here, so ctx must be non-null when the adapter is built.
		// The three entries give the page count of 3.
		titles = new String[] {
				context.getResources().getString(R.string.summary_list_tab),
				context.getResources().getString(R.string.summary_remain_tab),
				context.getResources().getString(R.string.summary_subscription_tab) };
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int pos) {
		switch (pos) {
		case 0:
			return SummaryListFragment.newInstance(token, driverId);
		case 1:
			return SummaryRemainFragment.newInstance(token, driverId);
		case 2:
			return SummarySubscriptionFragment.newInstance(token, driverId);
		}
		// Only reached for a position outside 0 to 2, which getCount keeps the pager from asking
		// for.
		return null;
	}

	// return the tab name
	@Override
	public CharSequence getPageTitle(int pos) {
		// A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return titles[pos];
	}
}
