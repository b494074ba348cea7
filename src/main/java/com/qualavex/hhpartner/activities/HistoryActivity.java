/*
 * Shows booking history as tabs. A BookingPagerAdapter backed by the support fragment manager
 * supplies the pages to the ViewPager, and the TabLayout takes its tabs from that pager.
 */
package com.qualavex.hhpartner.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.BookingPagerAdapter;

public class HistoryActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BookingPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        viewPager = (ViewPager)findViewById(R.id.vp_tab_pager);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);


        pagerAdapter = new BookingPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter, so the tab layout builds its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}
