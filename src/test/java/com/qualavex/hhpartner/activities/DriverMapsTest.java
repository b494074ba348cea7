/*
 * Exercises the map screen the driver reaches by tapping Online on the home screen, checking what
 * it sends to the server and to PubNub, and what it draws. Each test builds the screen through the
 * static online helpers, which reset StandIn, grant location, sign in, click Online and then build
 * DriverMapsActivity from the intent the home screen started. fix feeds GPS positions to
 * Robolectric's location manager, server polls the server's JSON, and field reads private fields
 * of the activity and its map by reflection. The screen and map fields are shared between each
 * test and the @After close, so every test must set screen before it ends.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.bus.MainThreadBus;
import com.qualavex.hhpartner.bus.NamedEvent;
import com.qualavex.hhpartner.location.PubNubHelper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 13, 14 and 15: going online on the map screen. */
@RunWith(RobolectricTestRunner.class)
public class DriverMapsTest {

    /**
     * Every test must assign this, because close reads it without a null check and would throw in
     * teardown otherwise.
     */
    private ActivityController<DriverMapsActivity> screen;
    private DriverMapsActivity map;

    /** The driver signs in with a GPS fix in Flushing and taps Online. */
    private void goOnline() throws Exception {
        // The fix is simulated before the screen exists, so the location manager already holds a
        // last position when the map starts listening; fixesAfterAConnectWithNoLastFix... calls
        // online() instead to avoid that.
        screen = online(40.75, -73.84);
        map = screen.get();
    }

    /** The map screen that opens when the signed-in driver, with a GPS fix at the given point, taps Online. */
    static ActivityController<DriverMapsActivity> online(double latitude, double longitude) throws Exception {
        fix(latitude, longitude);
        return online();
    }

    /** The map screen that opens when the signed-in driver taps Online. */
    static ActivityController<DriverMapsActivity> online() throws Exception {
        // Resets StandIn before anything else, since the assertions below expect its seed values
        // such as driver 7 and base 1.
        StandIn.fresh();
        // The phone plays the app's sounds and has granted location.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The Online click only starts the map activity and Robolectric does not create it, so the
        // intent taken by Host.awaitStarted is built here and setup() runs it through create,
        // start and resume.
        Host.launch(DriverOnlineActivity.class, Host.signIn()).findViewById(R.id.driverOnlineButton).performClick();
        return Robolectric.buildActivity(DriverMapsActivity.class, Host.awaitStarted(DriverMapsActivity.class)).setup();
    }

    /** The screen closes, so that its PubNub client does not live on into the next test. */
    @After
    public void close() {
        // Skips the teardown when a test has already destroyed the screen itself, as
        // mapShowsZones... and aClosedMap... do, so the controller is not driven through pause,
        // stop and destroy twice.
        if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    @Test
    public void onlineSessionMakesTheDriverFreeAndListensForOffers() throws Exception {
        goOnline();
        // Both conditions are waited on together: the base id comes from the screen's own state,
        // while status 3, the value these tests treat as free, must have been written to the
        // server.
        Host.idleUntil(() -> map.baseId == 1 && server("basedrivers/7/").getAsJsonObject("driver").get("status").getAsInt() == 3);
        // The channel names are built from driver id 7 and base id 1; containsAll still passes if
        // the client subscribes to further channels.
        assertTrue(map.pubnub.getSubscribedChannels().containsAll(Arrays.asList("DRIVER_7_CHANNEL", "DRIVER_1_7_CHANNEL",
                "DRIVER_ACCOUNT_1_7_CHANNEL", "PRESENCE_BASE_1_DRIVER_CHANNEL", "RESERVATION_CANCEL_7_CHANNEL")));
        // Back leaves the map running and shows the phone's home screen.
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A true return means the screen consumed Back instead of finishing, and the started HOME
        // intent shows it sent the phone to the home screen.
        assertTrue(Host.started().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void locationFixesReachTheServerAndTheCarChannel() throws Exception {
        goOnline();
        Host.idleUntil(() -> server("driverlocations/7/").get("latitude").getAsDouble() == 40.75);
        // A separate PubNub client reads the car channel's last message from history, so the test
        // sees what the screen published without going through the screen's own client; it is
        // destroyed before the assertion so a failure does not leave it running.
        PubNub reader = PubNubHelper.createPubNub("reader");
        JsonObject published = reader.history().channel("DRIVER_CAR_7_CHANNEL").count(1).sync().getMessages().get(0).getEntry().getAsJsonObject();
        reader.destroy();
        assertEquals(40.75, published.get("latitude").getAsDouble(), 1e-9);
        // A second fix, 0.002 degrees further north, must also reach the server, which shows
        // uploads continue after the first position.
        fix(40.752, -73.84);
        Host.idleUntil(() -> server("driverlocations/7/").get("latitude").getAsDouble() == 40.752);
    }

    @Test
    public void mapShowsZonesForecastAndNearbyFreeDrivers() throws Exception {
        goOnline();
        // Nearby cars are drawn only once the driver is free; a reply that comes earlier is
        // cleared, so the free driver pans the map to fetch them again.
        Host.idleUntil(() -> !(Boolean) field(map, "driverBusy"));
        ((GoogleMap) field(map, "googleMap")).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.76, -73.85)));
        // carMarkers is keyed by driver id, so key 8 appearing shows the nearby-drivers reply for
        // the other driver was drawn.
        Host.idleUntil(() -> ((Map<?, ?>) field(map, "carMarkers")).containsKey(8));
        // The seed's open reservations pick up in zip 11355 only (among the zones with a centre).
        Host.idleUntil(() -> ((Map<?, ?>) field(map, "zoneMarkers")).keySet().equals(Collections.singleton("11355")));
        // Three airport queue zones and the six zip zones of the GeoJSON, these in red.
        List<?> polygons = (List<?>) field(field(map, "googleMap"), "polygons");
        // 9 is the three queue zones plus the six zip zones.
        assertEquals(9, polygons.size());
        int red = map.getResources().getColor(R.color.md_red_500);
        // strokeColor comes back boxed, and equals against the boxed int red matches only the six
        // zip zones; the other three must use another colour for the count to be 6.
        assertEquals(6, polygons.stream().filter(p -> field(p, "strokeColor").equals(red)).count());
        // Once the screen is closed, a later nearby-cars update no longer draws on its map.
        screen.pause().stop().destroy();
        // This is the live list, so any marker added after the destroy would show up in its size.
        List<?> markers = (List<?>) field(field(map, "googleMap"), "markers");
        int drawn = markers.size();
        MainThreadBus.getInstance().post(new NamedEvent("driver_location_list"));
        assertEquals(drawn, markers.size());
    }

    @Test
    public void fixesAfterAConnectWithNoLastFixMoveTheCarAndReachTheServer() throws Exception {
        // The screen connects before any fix has been simulated, so it starts with no last known
        // position.
        screen = online();
        map = screen.get();
        Host.idleUntil(() -> map.baseId == 1);
        // a refresh before the first fix
        map.findViewById(R.id.buttonRefresh).performClick();
        fix(40.75, -73.84);
        Host.idleUntil(() -> field(map, "carMarker") != null);
        // the next fix comes after the requested 20 s interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        fix(40.752, -73.84);
        Host.idleUntil(() -> server("driverlocations/7/").get("latitude").getAsDouble() == 40.752);
    }

    @Test
    public void aClosedMapNoLongerFollowsTheQueue() throws Exception {
        screen = online(40.775, -73.875);
        map = screen.get();
        // Writes the same position to the server directly, so the server already holds it when
        // Queue is tapped, without waiting for the screen's own upload.
        Host.call("PUT", "driverlocations/7/", "latitude=40.775&longitude=-73.875");
        map.findViewById(R.id.buttonQueue).performClick();
        TextView position = map.findViewById(R.id.textViewQueue);
        Host.idleUntil(() -> position.getText().toString().equals("2"));
        // The @After call later finds the screen destroyed and skips its own teardown.
        close();
        // the driver leaves the queue from elsewhere; the closed screen is no longer told
        Host.call("PUT", "driverqueues/7/", "active=false");
        // Gives a late queue update 1.5 s to arrive; the text staying at "2" shows the closed
        // screen did not apply it.
        Host.idleFor(1500);
        assertEquals("2", position.getText().toString());
    }

    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both timestamps are set to now, because a Location left at its default times of zero
        // looks as old as possible to code that checks either clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Checked exceptions from Host.get are wrapped, so this can be called inside the lambdas
     * passed to Host.idleUntil.
     */
    private static JsonObject server(String path) {
        try {
            return Host.get(path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only fields declared on the owner's exact runtime class are found; an inherited or misspelt
     * name surfaces as a RuntimeException wrapping NoSuchFieldException.
     */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
