/*
 * Sets up a tabbed pager: a ViewPager gets its pages from FcfsPagerAdapter, and a TabLayout is
 * linked to it so each page has a tab and tab taps and swipes stay in step. onCreate wires them in
 * a fixed order: the adapter before the tabs, and the tabs before the first selection. The screen
 * opens on the tab at index 1.
 */
package com.qualavex.hhpartner.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.FcfsPagerAdapter;

/**
 * Shows FCFS reservations in tabs backed by a ViewPager.
 */

public class FCFSReservationActivity extends BaseActivity {
    private ViewPager viewPager;
    private FcfsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcfsreservation);

        // Get the ViewPager and set its PagerAdapter so that it can display items
        this.viewPager = (ViewPager) findViewById(R.id.vp_tab_pager);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        this.pagerAdapter = new FcfsPagerAdapter(getSupportFragmentManager(), this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // All three page callbacks are empty. Keeping tabs and pages in step comes from
        // setupWithViewPager below, not from this listener.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // Now connect the ViewPager to the tabs
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int selected = tab.getPosition();
                switch (selected) {
                    case 0:
                        pagerAdapter.getItem(tab.getPosition());
                        break;
                    case 1:
                        pagerAdapter.getItem(tab.getPosition());
                        break;
                    default: // Do nothing
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }
        });
        // getTabAt returns null when the adapter gives fewer than two pages, so this line needs at
        // least two. After setupWithViewPager, tab 0 is selected by default, so selecting index 1
        // first fires onTabUnselected for tab 0.
        tabLayout.getTabAt(1).select();
    }
}
