/*
 * Runs the map screen's handling of booking offers end to end. Each test starts from a fresh
 * server and database, signs in and opens DriverMapsActivity with the sign-in Intent's extras. It
 * then publishes an offer through PubNub as the customer side, and clicks the dialog that appears
 * or waits it out. Results are checked both on the server through Host.get and in the app's local
 * status tables through the DAO classes. Countdowns run on the main looper's virtual clock,
 * advanced by idleFor(Duration), while server replies need Host's real-time polling, so the two
 * kinds of waiting alternate.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import app.booking.Schedule;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.fragments.BookingDialogFragment;
import com.qualavex.hhpartner.fragments.BookingFragment;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import storage.AccountBookingStatusDao;
import storage.BaseBookingStatusDao;
import storage.BookingStatusDao;

/** Job 17: a customer's offer on the map screen, accepted, rejected or left to time out. */
@RunWith(RobolectricTestRunner.class)
public class BookingOfferTest {

    /**
     * Built directly rather than through Host.launch, so closeAll never sees it; close() destroys
     * it after each test.
     */
    private ActivityController<DriverMapsActivity> screen;
    private DriverMapsActivity map;

    /** A fresh install with the seed's server; the map screen's sounds play as silence. */
    static void freshInstall() throws Exception {
        StandIn.fresh();
        // Every media source gets an empty MediaInfo, so ShadowMediaPlayer accepts the screen's
        // sounds instead of rejecting an unknown data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** The map screen as DriverOnlineActivity's Online button opens it, once it listens on the driver's channels. */
    static ActivityController<DriverMapsActivity> online(Intent home) {
        ActivityController<DriverMapsActivity> screen = Robolectric.buildActivity(DriverMapsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMapsActivity.class).putExtras(home)).setup();
        // Waits until the app's client has subscribed to the driver's channel, so that an offer
        // published next is not missed.
        Host.idleUntil(() -> screen.get().pubnub.getSubscribedChannels().contains("DRIVER_7_CHANNEL"));
        // Another second of idling lets the screen finish the rest of its start-up before a test
        // acts.
        Host.idleFor(1000);
        return screen;
    }

    /** An offer as the customer side publishes it on a driver channel. */
    static JsonObject offer(int booking, int reserve, int price) {
        JsonObject offer = new JsonObject();
        // The booking id is what the tests later read back under bookingstatuses/,
        // basebookingstatuses/ or baseaccountbookingstatuses/.
        offer.addProperty("id", booking);
        offer.addProperty("reserve", reserve);
        offer.addProperty("driver", 7);
        offer.addProperty("price", price);
        offer.addProperty("time", price);
        offer.addProperty("rate", 1);
        return offer;
    }

    static <T extends Fragment> T find(DriverMapsActivity map, Class<T> type) {
        // Returns the first attached fragment of the type, or null when none is attached yet,
        // which the tests poll on.
        for (Fragment f : map.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    static JsonObject read(String path) {
        try {
            // Checked exceptions are wrapped so that this can run inside the BooleanSupplier
            // lambdas given to idleUntil.
            return Host.get(path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The driver's latest status row as the server holds it: "status" and "status_last_updated". */
    static JsonObject driver() {
        return read("basedrivers/7/").getAsJsonObject("driver");
    }

    @Before
    public void goOnline() throws Exception {
        freshInstall();
        screen = online(Host.signIn());
        map = screen.get();
    }

    /** The customer side publishes an offer on one of the driver's channels, and its dialog shows. */
    private void offerArrives(String channel, int booking, int reserve) throws Exception {
        // online waited only for DRIVER_7_CHANNEL, so other channels may still be subscribing.
        Host.idleUntil(() -> map.pubnub.getSubscribedChannels().contains(channel));
        Host.publish(channel, offer(booking, reserve, 2));
        // The dialog fragment showing up is the sign that the message was received and handled.
        Host.idleUntil(() -> find(map, BookingDialogFragment.class) != null);
    }

    @After
    public void close() {
        // Runs the screen's destroy path so that it stops acting after the test; closeAll does not
        // cover it.
        screen.pause().stop().destroy();
    }

    private static int booking() {
        // Always booking 901, the booking used by the offers on DRIVER_7_CHANNEL.
        return read("bookingstatuses/901/").get("status").getAsInt();
    }

    @Test
    public void acceptConfirmsTheBookingAndMakesTheDriverBusy() throws Exception {
        offerArrives("DRIVER_7_CHANNEL", 901, 101);
        find(map, BookingDialogFragment.class).getView().findViewById(R.id.buttonAccept).performClick();
        Host.idleUntil(() -> find(map, BookingFragment.class) != null);
        // The accept has to reach both the server, for the booking and the driver, and the latest
        // local status row.
        assertEquals(10, booking());
        assertEquals(4, driver().get("status").getAsInt());
        assertEquals(10, new BookingStatusDao(map).findLatest().getStatus());
    }

    @Test
    public void rejectIsStoredAndTheDriverIsFreedAfterTheCountdown() throws Exception {
        offerArrives("DRIVER_7_CHANNEL", 901, 101);
        // an earlier trip of this driver, finished
        new BookingStatusDao(map).insert(new Schedule(502, 6, "2024-01-02T9:5:7"));
        // Taken before the click; it must stay the same until the countdown ends.
        String before = driver().get("status_last_updated").getAsString();
        find(map, BookingDialogFragment.class).getView().findViewById(R.id.buttonReject).performClick();
        Host.idleUntil(() -> new BookingStatusDao(map).findLatest().getBookingId() == 901);
        assertEquals(16, new BookingStatusDao(map).findLatest().getStatus());
        Host.idleUntil(() -> booking() == 16);
        assertEquals(before, driver().get("status_last_updated").getAsString());
        // Advances the looper's clock by 11 seconds, past the countdown that frees the driver,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The server's update then arrives in real time and shows as a changed
        // status_last_updated.
        Host.idleUntil(() -> !before.equals(driver().get("status_last_updated").getAsString()));
        assertEquals(3, driver().get("status").getAsInt());
        // The reject opened no booking screen.
        assertNull(find(map, BookingFragment.class));
    }

    @Test
    public void theFirstOfferLeftToTimeOutIsRejectedAndTheDriverGoesOffline() throws Exception {
        // a fresh install: no status row stored yet
        timesOut("DRIVER_7_CHANNEL", 901, 101);
        // The timeout rejects on the server and in the local table alike.
        assertEquals(16, booking());
        assertEquals(16, new BookingStatusDao(map).findLatest().getStatus());
    }

    @Test
    public void aBaseOfferLeftToTimeOutOnAFreshInstallIsRejected() throws Exception {
        // Base offers are stored through basebookingstatuses/ and BaseBookingStatusDao instead.
        timesOut("DRIVER_1_7_CHANNEL", 902, 201);
        assertEquals(16, read("basebookingstatuses/902/").get("status").getAsInt());
        assertEquals(16, new BaseBookingStatusDao(map).findLatest().getStatus());
    }

    @Test
    public void anAccountOfferLeftToTimeOutOnAFreshInstallIsRejected() throws Exception {
        // Account offers go through baseaccountbookingstatuses/ and AccountBookingStatusDao.
        timesOut("DRIVER_ACCOUNT_1_7_CHANNEL", 801, 301);
        assertEquals(16, read("baseaccountbookingstatuses/801/").get("status").getAsInt());
        assertEquals(16, new AccountBookingStatusDao(map).findLatest().getStatus());
    }

    @Test
    public void anAccountOfferRejectedOnAFreshInstallIsStoredAndTheDriverFreed() throws Exception {
        offerArrives("DRIVER_ACCOUNT_1_7_CHANNEL", 801, 301);
        String before = driver().get("status_last_updated").getAsString();
        find(map, BookingDialogFragment.class).getView().findViewById(R.id.buttonReject).performClick();
        // On a fresh install findLatest is null until the first row exists, so this waits for that
        // row.
        Host.idleUntil(() -> new AccountBookingStatusDao(map).findLatest() != null);
        assertEquals(16, new AccountBookingStatusDao(map).findLatest().getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Host.idleUntil(() -> !before.equals(driver().get("status_last_updated").getAsString()));
        assertEquals(3, driver().get("status").getAsInt());
    }

    /** The offer is left to run out: it is rejected and the driver goes offline. */
    private void timesOut(String channel, int booking, int reserve) throws Exception {
        offerArrives(channel, booking, reserve);
        // 31 seconds of looper time, beyond the offer's countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Running out sends the app back to DriverOnlineActivity.
        assertNotNull(Host.awaitStarted(DriverOnlineActivity.class));
        // The server sees the driver's new status only once the app's request completes, hence the
        // real-time poll.
        Host.idleUntil(() -> driver().get("status").getAsInt() == 17);
    }
}
