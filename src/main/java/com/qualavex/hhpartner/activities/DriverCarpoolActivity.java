/*
 * Hosts a CarpoolResListFragment and a button that leads to DriverResFormActivity. It sets up the
 * shared preference store before the fragment is attached.
 */
package com.qualavex.hhpartner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.CarpoolResListFragment;

/**
 * Lists the driver's carpool reservations (a tap opens their chat) and leads to the form that
 * posts a new one.
 */
public class DriverCarpoolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the fragment created in onCreate.
     */
    private CarpoolResListFragment listFragment;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.driverCarpoolNewResButton:
                // Like the chat, the form comes back by starting a new carpool screen.
                startActivity(new Intent(this, DriverResFormActivity.class));
                // finish takes this screen off the back stack, so going back from the form does
                // not return to it.
                finish();
                break;
            default:
                // Do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_carpool);
        // The list fragment reads the token from the preferences.
        PreferenceStore.setContext(this);
        findViewById(R.id.driverCarpoolNewResButton).setOnClickListener(this);

        listFragment = CarpoolResListFragment.newInstance();
        // replace rather than add, so whatever fragment is already in the container is swapped for
        // the new list.
        getSupportFragmentManager().beginTransaction().replace(R.id.driverCarpoolFrame, listFragment).commit();
    }
}
