/*
 * Supplies a view pager with three booking-history tabs. The titles array is built once from
 * string resources in the constructor, and it fixes both the page count and the tab labels.
 * getItem maps each position, in the same order as the titles, to a new fragment.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.BaseBookingHistoryFragment;
import com.qualavex.hhpartner.fragments.BaseAccountBookingHistoryFragment;
import com.qualavex.hhpartner.fragments.AppBookingHistoryFragment;

public class BookingPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private String[] titles;

	public BookingPagerAdapter(FragmentManager supportFragmentManager,
			Context ctx) {
		super(supportFragmentManager);
		this.context = ctx;

		titles = new String[] {
				context.getResources().getString(R.string.app_booking),
				context.getResources().getString(R.string.base_booking),
				context.getResources().getString(R.string.base_account_booking) };
	}

	@Override
    public int getCount() {
        return titles.length;
    }
 
    @Override
    public Fragment getItem(int pos) {
        // Cases follow the order of titles. FragmentPagerAdapter calls this only when the fragment
        // manager holds no fragment for the position yet, so a new instance per call is expected.
        switch(pos) {
        case 0 :
        	return AppBookingHistoryFragment.newInstance();
        case 1 :
        	return BaseBookingHistoryFragment.newInstance();
        
        case 2 :
        	return BaseAccountBookingHistoryFragment.newInstance();
        
        }
        // Reached only for a position outside 0 to 2, which a count of 3 keeps the pager from
        // requesting.
        return null;
    }
 
    // return the tab name
    @Override
    public CharSequence getPageTitle(int currentTab) {
        // currentTab must be 0, 1 or 2, or the array index throws.
        return titles[currentTab];
    }
    
    @Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// Delegates unchanged, so looking up existing fragments by tag stays with the base class.
		return super.instantiateItem(container, position);
	}

}
