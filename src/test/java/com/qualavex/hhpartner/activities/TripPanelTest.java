/*
 * Drives the driver's map screen after it is reopened over a trip already in progress, and checks
 * the booking panel it restores. resumedTrip writes the trip to the server and to the phone's
 * local tables, as an accepted trip leaves them. reopened then waits until the BookingFragment
 * shows a customer name, so every test starts with a filled panel. The helpers text and click
 * reach into that fragment's view, and marker reads a map marker's latitude through
 * DriverMapsTest.field. The screen field holds the controller so that close can tear the activity
 * down after each test, so every test must assign it through open or reopened.
 */
package com.qualavex.hhpartner.activities;

import static com.qualavex.hhpartner.activities.BookingOfferTest.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import app.booking.Itinerary;
import app.booking.Schedule;
import app.booking.Timetable;
import app.booking.Trip;
import app.booking.TripSummary;
import app.prefs.PreferenceStore;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.BookingFragment;
import com.qualavex.hhpartner.fragments.BookingStatusFragment;
import com.qualavex.hhpartner.fragments.MemoDialogFragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import storage.AccountBookingStatusDao;
import storage.BaseBookingStatusDao;
import storage.BookingDao;
import storage.BookingRecordDao;
import storage.BookingStatusDao;
import storage.LastBookingDao;

/** Jobs 18-22: a trip in progress, resumed after a restart, and what the driver does in its panel. */
@RunWith(RobolectricTestRunner.class)
public class TripPanelTest {

    /**
     * Must be set before a test ends, because close calls pause on it without a check.
     */
    private ActivityController<DriverMapsActivity> screen;

    /**
     * The map screen opened again while the driver's accepted trip (app booking 901 for reservation
     * 101 with a toll entered, or base booking 902 for reservation 201) is in progress: the server
     * holds it, and so do the local rows the app wrote when the driver accepted it.
     */
    static ActivityController<DriverMapsActivity> resumedTrip(boolean base) throws Exception {
        // Status 10 is the accepted step listed below, so this gives the trip just after the
        // driver accepted it.
        return resumedTrip(base, 10);
    }

    /** The same trip reopened at the given step: 10 accepted, 18 at the pickup, 5 picked up, 36 at the destination, 37 at the first stop. */
    static ActivityController<DriverMapsActivity> resumedTrip(boolean base, int status) throws Exception {
        // Runs before sign-in and before any row is written, so everything built below starts from
        // the fresh install.
        BookingOfferTest.freshInstall();
        Intent home = Host.signIn();
        Context context = RuntimeEnvironment.getApplication();
        // The pattern leaves hour, minute and second unpadded, so 9:05:07 is written as T9:5:7.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(new Date());
        // The two kinds differ in offer channel, server endpoint and local tables: base rows go
        // through LastBookingDao and BaseBookingStatusDao with a Timetable, main rows through
        // BookingRecordDao and BookingStatusDao with a Schedule.
        if (base) {
            Host.publish("DRIVER_1_7_CHANNEL", BookingOfferTest.offer(902, 201, 5));
            Host.call("POST", "basebookingstatuses/", "booking=902&status=" + status);
            new LastBookingDao(context).insert(new TripSummary(902, 201, 7, 5, 5, 1));
            new BaseBookingStatusDao(context).insert(new Timetable(902, status, now));
        } else {
            Host.publish("DRIVER_7_CHANNEL", BookingOfferTest.offer(901, 101, 2));
            Host.call("POST", "bookingstatuses/", "booking=901&status=" + status);
            // Only the main trip gets a toll, type 1 at 6.94, which the panel later shows as
            // "Toll: $6.94".
            Host.call("POST", "bookingprices/", "booking=901&price=6.94&type=1");
            new BookingRecordDao(context).insert(new TripSummary(901, 101, 7, 2, 2, 1));
            new BookingStatusDao(context).insert(new Schedule(901, status, now));
        }
        return reopened(home);
    }

    /** The map screen opened again for the signed-in driver, once it shows the stored trip. */
    private static ActivityController<DriverMapsActivity> reopened(Intent home) {
        ActivityController<DriverMapsActivity> screen = BookingOfferTest.online(home);
        // Waiting for a non-empty customer name, not just for the fragment, means the stored trip
        // is already in the panel before any test reads a field.
        Host.idleUntil(() -> find(screen.get(), BookingFragment.class) != null
                && text(screen.get(), R.id.textViewBookingCustomerName).length() > 0);
        return screen;
    }

    /**
     * Looks the id up inside the BookingFragment's view and casts it to a TextView, so it works
     * only once that fragment is present, which reopened waits for.
     */
    static String text(DriverMapsActivity map, int id) {
        return ((TextView) find(map, BookingFragment.class).getView().findViewById(id)).getText().toString();
    }

    static void click(DriverMapsActivity map, int id) {
        find(map, BookingFragment.class).getView().findViewById(id).performClick();
        // The 200 ms idle runs the click's immediate work before the caller checks; results that
        // come later from the server still need Host.idleUntil.
        Host.idleFor(200);
    }

    private DriverMapsActivity open(boolean base) throws Exception {
        return open(base, 10);
    }

    private DriverMapsActivity open(boolean base, int status) throws Exception {
        screen = resumedTrip(base, status);
        return screen.get();
    }

    /**
     * Reads a Marker field by its name, such as pickupMarker or destinationMarker, and returns
     * only its latitude, which the tests compare to within 1e-9.
     */
    private static double marker(DriverMapsActivity map, String name) {
        return ((Marker) DriverMapsTest.field(map, name)).getPosition().latitude;
    }

    @After
    public void close() {
        // Walks the activity through pause, stop and destroy in lifecycle order so the next test
        // starts with no live screen.
        screen.pause().stop().destroy();
    }

    @Test
    public void aTripInProgressIsReopenedAfterARestart() throws Exception {
        DriverMapsActivity map = open(false);
        // A BookingStatusFragment and two back stack entries show that reopening rebuilt the trip
        // panels, and bookingType 1 is what the main trip restores.
        assertNotNull(find(map, BookingStatusFragment.class));
        assertEquals(2, map.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, map.bookingType);
    }

    @Test
    public void thePanelShowsTheReservationAndItsPrices() throws Exception {
        DriverMapsActivity map = open(false);
        // The toll comes from the server after the panel first shows, so the test waits for it
        // before checking the other fields.
        Host.idleUntil(() -> text(map, R.id.textViewBookingTollPrice).contains("6.94"));
        assertEquals("Flushing Main St Station 11355", text(map, R.id.textViewBookingAddress));
        assertEquals("App: Maria", text(map, R.id.textViewBookingCustomerName));
        ImageView photo = find(map, BookingFragment.class).getView().findViewById(R.id.imageViewCustomerProfileImage);
        // The profile photo loads later than the text, so the test waits until a BitmapDrawable
        // with a real bitmap is set.
        Host.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        assertEquals("Fare: $28.0", text(map, R.id.textViewBookingBasePrice));
        assertEquals("Toll: $6.94", text(map, R.id.textViewBookingTollPrice));
        // a toll entered later reaches the open panel through the booking's price channel
        Host.call("POST", "bookingprices/", "booking=901&price=8.5&type=1");
        Host.idleUntil(() -> text(map, R.id.textViewBookingTollPrice).equals("Toll: $8.5"));
    }

    @Test
    public void gpsNavigatesToThePickupWithMapsOrThePreferredWaze() throws Exception {
        DriverMapsActivity map = open(false);
        // Drains the intents started so far, so the next Host.started() returns the one the GPS
        // tap launched.
        while (Host.started() != null) { }
        click(map, R.id.buttonBookingGPS);
        Intent maps = Host.started();
        assertEquals("google.navigation:q=40.7596,-73.83", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The first tap also stores the maps package under pkgname; the second half of the test
        // overwrites that preference.
        assertEquals("com.google.android.apps.maps", PreferenceStore.getPreferences().getString("pkgname", ""));

        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        waze.applicationInfo = new ApplicationInfo();
        waze.applicationInfo.packageName = "com.waze";
        // The second package is installed on the shadow package manager before the preference
        // names it, so both hold when the button is tapped again.
        shadowOf(map.getPackageManager()).installPackage(waze);
        PreferenceStore.getEditor().putString("pkgname", "com.waze").commit();
        click(map, R.id.buttonBookingGPS);
        Intent navigation = Host.started();
        // The same pickup, 40.7596,-73.83, now in the ll form with navigate=yes and aimed at the
        // preferred package.
        assertEquals("waze://?ll=40.7596,-73.83&navigate=yes", navigation.getDataString());
        assertEquals("com.waze", navigation.getPackage());
    }

    @Test
    public void callingTheCustomerAsksForThePermissionThenDials() throws Exception {
        DriverMapsActivity map = open(false);
        click(map, R.id.buttonBookingContact);
        // Without the permission, the tap requests CALL_PHONE with request code 3 instead of
        // dialing.
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);

        // Once the permission is granted and earlier intents are drained, a second tap dials the
        // customer's number with ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        while (Host.started() != null) { }
        click(map, R.id.buttonBookingContact);
        Intent call = Host.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:17185550121", call.getDataString());
    }

    @Test
    public void aRouteChangeDuringAMainTripIsToldAndItsNewPickupDrawn() throws Exception {
        DriverMapsActivity map = open(false);
        // A reservation message with a new loc_from moves the pickup. The address becomes name
        // plus zip, "JFK Terminal 4 11430", a toast joins the two change strings with a newline,
        // and pickupMarker moves to latitude 40.6441.
        Host.publish("RESERVATION_101_CHANNEL", new JsonParser().parse("{seat:2,created_by:1,"
                + "loc_from:{name:'JFK Terminal 4',address:'JFK',city:'Jamaica',state:'NY',zip:'11430',latitude:40.6441,longitude:-73.7823},"
                + "loc_to:{name:'Flushing',address:'Main St',city:'Flushing',state:'NY',zip:'11355',latitude:40.774,longitude:-73.84}}").getAsJsonObject());
        Host.idleUntil(() -> text(map, R.id.textViewBookingAddress).equals("JFK Terminal 4 11430"));
        assertEquals(map.getString(R.string.bookingchangetitle) + "\n" + map.getString(R.string.bookingchangecontext),
                ShadowToast.getTextOfLatestToast());
        assertEquals(40.6441, ((Marker) DriverMapsTest.field(map, "pickupMarker")).getPosition().latitude, 1e-9);
    }

    @Test
    public void aMainTripReopenedAtThePickupShowsAndTargetsTheDestination() throws Exception {
        // At status 18 the driver is at the pickup, so the panel shows the destination and
        // destinationMarker sits at 40.774.
        DriverMapsActivity map = open(false, 18);
        assertEquals("LaGuardia Airport Terminal B 11371", text(map, R.id.textViewBookingAddress));
        assertEquals(40.774, marker(map, "destinationMarker"), 1e-9);
    }

    @Test
    public void aMainTripReopenedAtTheDestinationTargetsTheOriginItShows() throws Exception {
        // At status 36 the target is the origin again: pickupMarker at 40.7596, the same point the
        // GPS test navigates to.
        assertEquals(40.7596, marker(open(false, 36), "pickupMarker"), 1e-9);
    }

    @Test
    public void aBaseTripReopenedAfterPickupTargetsTheStopItShows() throws Exception {
        // A base trip at status 5 targets its stop at latitude 40.766, not its final destination.
        DriverMapsActivity map = open(true, 5);
        assertEquals("Flushing Library 11354", text(map, R.id.textViewBookingAddress));
        assertEquals(40.766, marker(map, "destinationMarker"), 1e-9);
    }

    @Test
    public void aBaseTripReopenedAtTheDestinationTargetsTheOriginItShows() throws Exception {
        assertEquals(40.757, marker(open(true, 36), "pickupMarker"), 1e-9);
    }

    @Test
    public void aBaseTripReopenedAtItsLastStopTargetsTheDestination() throws Exception {
        // At status 37 the first stop has been reached, so destinationMarker moves on to latitude
        // 40.6441.
        assertEquals(40.6441, marker(open(true, 37), "destinationMarker"), 1e-9);
    }

    @Test
    public void anAccountTripReopenedAtTheDestinationShowsAndTargetsTheOrigin() throws Exception {
        // Builds the same state as resumedTrip by hand, because resumedTrip covers only main and
        // base trips. Here account booking 801 on reservation 301 is stored through BookingDao and
        // AccountBookingStatusDao.
        BookingOfferTest.freshInstall();
        Intent home = Host.signIn();
        Context context = RuntimeEnvironment.getApplication();
        Host.publish("DRIVER_ACCOUNT_1_7_CHANNEL", BookingOfferTest.offer(801, 301, 3));
        Host.call("POST", "baseaccountbookingstatuses/", "booking=801&status=36");
        new BookingDao(context).insert(new Trip(801, 301, 7, 3, 3, 1));
        new AccountBookingStatusDao(context).insert(new Itinerary(801, 36, new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(new Date())));
        // Assigning screen lets close tear this activity down.
        screen = reopened(home);
        assertEquals("Flushing Main St Station 11355", text(screen.get(), R.id.textViewBookingAddress));
        assertEquals(40.7596, marker(screen.get(), "pickupMarker"), 1e-9);
    }

    @Test
    public void theMemoOfABaseTripOpensInADialog() throws Exception {
        DriverMapsActivity map = open(true);
        // The memo button opens a MemoDialogFragment whose text view shows the base reservation's
        // memo.
        click(map, R.id.buttonBookingMemo);
        MemoDialogFragment memo = find(map, MemoDialogFragment.class);
        assertEquals("Flight AA100, 2 bags", ((TextView) memo.getView().findViewById(R.id.textViewBookingMemo)).getText().toString());
    }
}
