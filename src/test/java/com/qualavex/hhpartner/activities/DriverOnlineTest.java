/*
 * Covers the home screen a signed-in driver sees before going online: what it shows, what it
 * reports to the server, the Online button and the navigation drawer. signIn resets StandIn and
 * keeps the intent Host.signIn returns, and each test starts DriverOnlineActivity with that
 * intent. Tests then poll the server's copy of driver 7 through onServer, and read views either by
 * id or, in the drawer, by their visible text through find. A test that opens the map screen must
 * destroy it itself, since this class has no teardown.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.prefs.PreferenceStore;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10 and 12: the offline home screen after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DriverOnlineTest {

    /**
     * Passed to launch or buildActivity, so the home screen starts as it would after a real
     * sign-in.
     */
    private Intent signedIn;
    private DriverOnlineActivity home;

    @Before
    public void signIn() throws Exception {
        StandIn.fresh();
        signedIn = Host.signIn();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheDriverAndReportsOffline() throws Exception {
        // The driver was left free by an earlier session; the home screen reports him offline.
        Host.call("POST", "driverstatuses/", "status=3");
        home = Host.launch(DriverOnlineActivity.class, signedIn);
        // The car line and the server status are polled in one condition, because either may
        // settle first.
        Host.idleUntil(() -> text(R.id.textViewCarInformation).equals("Toyota Camry - T512345C") && onServer().get("status").getAsInt() == 17);
        assertEquals("Alex Rivera", text(R.id.textViewName));
        assertEquals("#A7", text(R.id.textViewAlias));
        assertEquals("4.8", text(R.id.textViewRating));
        home.findViewById(R.id.textViewTotalMinutes).performClick();
        // The dialog must be showing, not merely created, for the wait to end.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void driverAssignedMeanwhileIsAskedToWaitOnTheMap() throws Exception {
        // The base assigns the driver a trip after the home screen has reported him offline.
        String seeded = onServer().get("status_last_updated").getAsString();
        home = Host.launch(DriverOnlineActivity.class, signedIn);
        Host.idleUntil(() -> !seeded.equals(onServer().get("status_last_updated").getAsString()));
        Host.call("POST", "driverstatuses/", "status=2");
        home.findViewById(R.id.driverOnlineButton).performClick();
        // The map screen plays sounds, so media info is supplied before it is built, as in
        // DriverMapsTest.online.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<DriverMapsActivity> map = Robolectric.buildActivity(DriverMapsActivity.class,
                Host.awaitStarted(DriverMapsActivity.class)).setup();
        Host.idleUntil(() -> home.getString(R.string.please_wait).equals(ShadowToast.getTextOfLatestToast()));
        // Destroyed here because nothing else closes the map screen this test built.
        map.pause().stop().destroy();
    }

    @Test
    public void onlineButtonOpensTheMapWithTheDriver() {
        // Granted before the screen is built so it can register for location, which the end of the
        // test checks is undone.
        locationGranted();
        // A controller is used instead of Host.launch so the finished screen can be driven through
        // pause, stop and destroy.
        ActivityController<DriverOnlineActivity> screen = Robolectric.buildActivity(DriverOnlineActivity.class, signedIn).setup();
        home = screen.get();
        home.findViewById(R.id.driverOnlineButton).performClick();
        Intent map = Host.awaitStarted(DriverMapsActivity.class);
        assertEquals(7, ((app.model.Driver) map.getParcelableExtra("DRIVER")).getId());
        assertTrue(home.isFinishing());
        // Android then destroys the finished screen, which stops listening for location.
        screen.pause().stop().destroy();
        // locationGranted is called again only to get the LocationManager; an empty listener list
        // shows that destroy removed every update request.
        assertTrue(shadowOf(locationGranted()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void homeScreenOpensWithLocationSwitchedOff() {
        // Permission is granted but the provider is off; the test passes if launch returns and the
        // name is still filled in.
        shadowOf(locationGranted()).setLocationEnabled(false);
        home = Host.launch(DriverOnlineActivity.class, signedIn);
        assertEquals("Alex Rivera", text(R.id.textViewName));
    }

    /** The phone has granted location; its location service. */
    private static LocationManager locationGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndClearTheirBadges() {
        home = Host.launch(DriverOnlineActivity.class, signedIn);
        // The "New" badge must be present before any drawer item has been opened.
        assertNotNull(find(home.getWindow().getDecorView(), "New"));
        clickDrawerItem(home.getString(R.string.history_activity_name));
        Host.awaitStarted(HistoryActivity.class);
        clickDrawerItem(home.getString(R.string.summarylist_activity_name));
        assertNotNull(Host.awaitStarted(SummaryListActivity.class).getParcelableExtra("DRIVER"));
        // The stored value goes from 1 here to 3 after the next item, as the second item's bit is
        // added to the first.
        assertEquals(1, PreferenceStore.getInt(PreferenceStore.bitKey));
        clickDrawerItem(home.getString(R.string.fcfs_schedule));
        assertNotNull(Host.awaitStarted(FCFSScheduleActivity.class).getParcelableExtra("DRIVER"));
        assertEquals(3, PreferenceStore.getInt(PreferenceStore.bitKey));
        clickDrawerItem(home.getString(R.string.setting_activity_name));
        assertNotNull(Host.awaitStarted(SettingsActivity.class).getParcelableExtra("DRIVER"));
        // Both items were opened, so a new home screen shows no "New" badge.
        home = Host.launch(DriverOnlineActivity.class, new Intent());
        // Gives the new screen 200 ms to fill its drawer before the search.
        Host.idleFor(200);
        assertEquals(null, find(home.getWindow().getDecorView(), "New"));
    }

    /** The driver as the server holds him. */
    private static JsonObject onServer() {
        try {
            return Host.get("basedrivers/7/").getAsJsonObject("driver");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the drawer row that shows the text, as a user does. */
    private void clickDrawerItem(String name) {
        View label = find(home.getWindow().getDecorView(), name);
        assertNotNull(name, label);
        // Climbs from the text to the child the RecyclerView holds directly, the row a user taps;
        // text outside any RecyclerView makes the loop run past the root and fail.
        while (!(label.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            label = (View) label.getParent();
        }
        label.performClick();
        Host.idleFor(100);
    }

    /**
     * Depth-first search in child order that returns the first TextView, buttons included, whose
     * whole text equals the argument, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
