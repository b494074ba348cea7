/*
 * Publishes offers on the driver's PubNub channels and checks how the map screen reacts. Each
 * channel gives a dialog with its own mode, a row in the BOOKING table and one location message on
 * the booking's channel. goOnline waits for baseId 1 and a settling pause before anything is
 * published, and close destroys the screen after each test.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.BookingDialogFragment;
import com.qualavex.hhpartner.fragments.BookingFragment;
import com.qualavex.hhpartner.location.PubNubHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import storage.AccountBookingStatusDao;
import storage.DatabaseHelper;

/** Job 16: an offer that the customer side publishes on one of the driver's channels. */
@RunWith(RobolectricTestRunner.class)
public class OfferReceiveTest {

    /**
     * Kept so close() can take the activity through pause, stop and destroy.
     */
    private ActivityController<DriverMapsActivity> screen;
    private DriverMapsActivity map;

    /** The driver, with a GPS fix, goes online and the map listens on his channels. */
    @Before
    public void goOnline() throws Exception {
        screen = DriverMapsTest.online(40.7596, -73.83);
        map = screen.get();
        // baseId reaching 1 shows the driver's data has loaded; the extra 1.5 seconds give the
        // channel listeners time to take effect before the first publish.
        Host.idleUntil(() -> map.baseId == 1);
        Host.idleFor(1500);
    }

    /** The screen closes, so that its PubNub client does not live on into the next test. */
    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    @Test
    public void offerShowsTheDialogAndSendsTheFirstLocation() throws Exception {
        Host.publish("DRIVER_7_CHANNEL", offer(901, 101, 3));
        Host.idleUntil(() -> dialog() != null && dialog().getDialog().isShowing());
        // The DRIVER_7 channel gives mode 1; the account channel below gives mode 3.
        assertEquals(1, dialog().getArguments().getInt("MODE"));
        assertEquals(1, stored(901));
        // One message on the booking channel is the single location sent for reservation 101.
        assertEquals(1, published("BOOKING_DRIVER_101_CHANNEL"));
    }

    @Test
    public void accountOfferIsStoredAndLocatedOnce() throws Exception {
        Host.publish("DRIVER_ACCOUNT_1_7_CHANNEL", offer(801, 301, 3));
        Host.idleUntil(() -> dialog() != null && dialog().getDialog().isShowing());
        assertEquals(3, dialog().getArguments().getInt("MODE"));
        // The extra second lets any repeat handling run, so counts of 1 show the offer was stored
        // and located once, not twice.
        Host.idleFor(1000);
        assertEquals(1, stored(801));
        assertEquals(1, published("BASE_ACCOUNT_BOOKING_DRIVER_301_CHANNEL"));
    }

    @Test
    public void acceptedAccountOfferOpensTheTripAndIsStored() throws Exception {
        Host.publish("DRIVER_ACCOUNT_1_7_CHANNEL", offer(801, 301, 3));
        Host.idleUntil(() -> dialog() != null && dialog().getDialog().isShowing());
        dialog().getView().findViewById(R.id.buttonAccept).performClick();
        Host.idleUntil(() -> map.getSupportFragmentManager().findFragmentById(R.id.mapsFragmentTopContainer) instanceof BookingFragment);
        // Accepting writes a newer account status; the latest stored one must be 10.
        assertEquals(10, new AccountBookingStatusDao(map).findLatest().getStatus());
    }

    @Test
    public void expiredBaseOfferIsStoredWithoutADialog() throws Exception {
        // This offer differs from the others by count 0; it must be stored without a dialog
        // opening.
        Host.publish("DRIVER_1_7_CHANNEL", offer(601, 202, 0));
        Host.idleUntil(() -> stored(601) == 1);
        // The idle time after storing lets a late dialog show up before the null check.
        Host.idleFor(1000);
        assertNull(dialog());
    }

    /** An offer as the customer side sends it: booking, reservation, driver, price, time and rate ids. */
    private static JsonObject offer(int id, int reserve, int count) {
        // The keys are unquoted, which Gson's JsonParser accepts because it parses leniently.
        return new JsonParser().parse("{id:" + id + ",reserve:" + reserve + ",driver:7,price:2,time:2,rate:1,count:" + count + "}").getAsJsonObject();
    }

    /**
     * Returns the first BookingDialogFragment, or null while none has been added.
     */
    private BookingDialogFragment dialog() {
        for (Fragment fragment : map.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookingDialogFragment) {
                return (BookingDialogFragment) fragment;
            }
        }
        return null;
    }

    private long stored(int bookingId) {
        // Counts the rows for one BOOKING_ID in the app's BOOKING table through the shared
        // DatabaseHelper.
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(map).getReadableDatabase(), "BOOKING",
                "BOOKING_ID=?", new String[]{String.valueOf(bookingId)});
    }

    private static int published(String channel) throws Exception {
        // A separate PubNub client reads the channel history synchronously and is destroyed in
        // finally, so it does not outlive the check.
        PubNub reader = PubNubHelper.createPubNub("reader");
        try {
            return reader.history().channel(channel).sync().getMessages().size();
        } finally {
            reader.destroy();
        }
    }
}
