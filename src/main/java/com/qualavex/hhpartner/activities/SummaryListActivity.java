/*
 * Shows tabs whose pages come from SummaryPagerAdapter. It reads the driver from the DRIVER extra
 * and the token from preferences, then hands the token and the driver id to the adapter and links
 * the tabs to the pager.
 */
package com.qualavex.hhpartner.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import app.model.Driver;
import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.SummaryPagerAdapter;
import com.qualavex.hhpartner.g.UriListener;

/**
 * Shows the driver's weekly summaries, remaining rides and subscriptions as tabs.
 */
public class SummaryListActivity extends BaseActivity implements UriListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SummaryPagerAdapter pagerAdapter;
    private Driver driver;
    private String token;

    @Override
    public void onUriReceived(Uri uri) {
        // The summary fragments require this listener but send no URI; the list opens
        // SummaryDetailActivity itself.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_summarylist);
        viewPager = (ViewPager)findViewById(R.id.vp_tab_pager);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            driver = extras.getParcelable("DRIVER");
        }
        // The preference store needs this context before the token read on the next line.
        PreferenceStore.setContext(this);
        // If no token has been stored, this gives an empty string, and the adapter receives it
        // unchanged.
        token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");

        // driver is set only when the intent has extras, so this screen must be started with a
        // DRIVER extra.
        pagerAdapter = new SummaryPagerAdapter(getSupportFragmentManager(), this, token, driver.getId());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
