/*
 * Backs a two-tab pager of reservation lists, with titles taken from string resources. It keeps
 * the one fragment it creates per tab in a field and returns that same instance on later getItem
 * calls. It calls refresh on the fragment every time, whether the fragment is new or cached.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.MyFcfsFragment;
import com.qualavex.hhpartner.fragments.OpenFcfsFragment;

public class FcfsPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	/**
	 * Cached fragments live as long as this adapter, and getItem creates each at most once.
	 */
	private MyFcfsFragment myFcfsFragment;
	private OpenFcfsFragment fcfsFragment;
	private String[] titles;

	public FcfsPagerAdapter(FragmentManager supportFragmentManager, Context ctx) {
		super(supportFragmentManager);
		this.context = ctx;
		titles = new String[] {
				context.getResources().getString(R.string.my_fcfs_reservation),
				context.getResources().getString(R.string.fcfs_reservation), };
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int pos) {
		switch (pos) {
		case 0:
			
			// Both branches call refresh, so a new fragment is refreshed before the pager attaches
			// it, and a reused one is refreshed again on every call.
			if(myFcfsFragment == null){
				myFcfsFragment = MyFcfsFragment.newInstance();
				myFcfsFragment.refresh();
			}
			else{
				myFcfsFragment.refresh();
			}
			
			return myFcfsFragment;
		case 1:
			if(fcfsFragment == null){
				fcfsFragment = OpenFcfsFragment.newInstance();
				fcfsFragment.refresh();
			}
			else{
				fcfsFragment.refresh();
			}
			return fcfsFragment;

		}
		return null;
	}

	@Override
	public long getItemId(int position) {

		// The default id is the position, so the fragment manager tags the tabs by index 0 and 1.
		return super.getItemId(position);
	}

	// return the tab name
	@Override
	public CharSequence getPageTitle(int pos) {
		// pos must be 0 or 1, matching the two titles.
		return titles[pos];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		return super.instantiateItem(container, position);
	}
}
