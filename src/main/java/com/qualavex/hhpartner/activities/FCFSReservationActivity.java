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
        // The adapter gets the support fragment manager, which owns the page fragments, and this
        // activity as context.
        this.pagerAdapter = new FcfsPagerAdapter(getSupportFragmentManager(), this);
        // The adapter must be set before setupWithViewPager so the tabs are built from its pages.
        this.viewPager.setAdapter(this.pagerAdapter);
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
        this.tabLayout.a(new TabLayout.d_2() {
            @Override
            public void c(TabLayout.g_2 tab) {
                int selected = tab.c();
                switch (selected) {
                    case 0:
                        pagerAdapter.getItem(tab.c());
                        break;
                    case 1:
                        pagerAdapter.getItem(tab.c());
                        break;
                    default: // Do nothing
                }
            }

            @Override
            public void a(TabLayout.g_2 tab) {
            }

            @Override
            public void b(TabLayout.g_2 tab) {
            }
        });
        tabLayout.b(1).g();
    }
}
