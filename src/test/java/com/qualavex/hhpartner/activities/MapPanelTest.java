/*
 * Tests the panels of the map screen for a signed-in driver whose last known location is set by
 * online(). The tests join and leave a queue, refresh the car label and pick up a trip accepted
 * meanwhile, and go offline from the toolbar. Queue state and driver data are checked on the
 * server through Host.get.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MapPanelTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
        // The MediaPlayer shadow needs media info for every source; an empty MediaInfo for any
        // source lets sounds on the map screen play without failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** The signed-in driver's map screen, on a phone whose last fix is the given point. */
    private static DriverMapsActivity online(double latitude, double longitude) {
        Intent home = Host.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the last known location are set before launch, so the screen's first
        // location read finds both.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The sign-in intent's extras, including DRIVER, are copied onto an explicit intent for
        // the map screen.
        return Host.launch(DriverMapsActivity.class, new Intent(app, DriverMapsActivity.class).putExtras(home));
    }

    private static String text(DriverMapsActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void driverAtLaGuardiaJoinsTheQueueAndLeavesIt() throws Exception {
        DriverMapsActivity map = online(40.775, -73.875);
        // The server is given the same position as the phone before the queue button is pressed.
        Host.call("PUT", "driverlocations/7/", "latitude=40.775&longitude=-73.875");
        map.findViewById(R.id.buttonQueue).performClick();
        // The label must read 2, and the server's queue entry for driver 7 must be active.
        Host.idleUntil(() -> text(map, R.id.textViewQueue).equals("2"));
        assertTrue(Host.get("driverqueues/7/").get("active").getAsBoolean());
        map.findViewById(R.id.buttonDequeue).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Leaving asks for confirmation first; after its positive button the dequeue button goes
        // GONE and the server entry turns inactive.
        Host.idleUntil(() -> map.findViewById(R.id.buttonDequeue).getVisibility() == View.GONE);
        assertFalse(Host.get("driverqueues/7/").get("active").getAsBoolean());
    }

    @Test
    public void refreshShowsTheCarAndPicksUpATripAcceptedMeanwhile() throws Exception {
        DriverMapsActivity map = online(40.7596, -73.83);
        // The car label must be loaded before the trip is accepted, so the later refresh is what
        // has to bring in the trip.
        Host.idleUntil(() -> text(map, R.id.textViewDriverCar).equals("Toyota Camry - T512345C"));
        // The trip is accepted through TripStepsTest.acceptOffer while the screen is open, so only
        // the refresh can show it.
        TripStepsTest.acceptOffer(1, 101);
        map.findViewById(R.id.buttonRefresh).performClick();
        Host.idleUntil(() -> TripStepsTest.shown(map, R.id.buttonBookingStatusArrived));
        // The refresh button unlocks when the car's reply comes, which may be later.
        Host.idleUntil(() -> map.findViewById(R.id.buttonRefresh).isEnabled());
    }

    @Test
    public void navigationIconTakesTheDriverOffline() {
        DriverMapsActivity map = online(40.7596, -73.83);
        Toolbar toolbar = map.findViewById(R.id.toolbar);
        // The navigation icon is found as an ImageButton among the Toolbar's children; every such
        // child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The offline dialog is a DialogFragment tagged with the offline_dialog string and appears
        // after the click, hence the wait before it is read.
        Host.idleUntil(() -> map.getSupportFragmentManager().findFragmentByTag(map.getString(R.string.offline_dialog)) != null);
        DialogFragment dialog = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(map.getString(R.string.offline_dialog));
        dialog.getDialog().findViewById(R.id.buttonOfflineYes).performClick();
        // Confirming returns to the home screen with driver 7 in DRIVER and finishes the map.
        Intent home = Host.awaitStarted(DriverOnlineActivity.class);
        assertEquals(7, ((app.model.Driver) home.getParcelableExtra("DRIVER")).getId());
        assertTrue(map.isFinishing());
    }
}
