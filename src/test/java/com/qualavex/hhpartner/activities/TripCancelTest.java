/*
 * Starts from a trip in progress built by TripPanelTest.resumedTrip and checks both ways it can be
 * cancelled. On the driver path, the cancel dialog is first backed out of with booking 901 left at
 * 10, then no-show is picked and 20 is expected on the server and in the local store. On the
 * customer path, a cancel is published on the booking's channel, the shown reason is checked and
 * dismissed, and 8 is expected locally and 55 on the server. It then covers a cancel for booking
 * 502 found on refresh. Both paths end in tripClosedAndDriverFree.
 */
package com.qualavex.hhpartner.activities;

import static com.qualavex.hhpartner.activities.BookingOfferTest.driver;
import static com.qualavex.hhpartner.activities.BookingOfferTest.find;
import static com.qualavex.hhpartner.activities.BookingOfferTest.read;
import static com.qualavex.hhpartner.activities.TripPanelTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import app.booking.Schedule;
import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.BookingCancelDialogFragment;
import com.qualavex.hhpartner.fragments.BookingFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import storage.BookingStatusDao;

/** Jobs 23 and 24: a trip in progress cancelled by the driver, or by the customer. */
@RunWith(RobolectricTestRunner.class)
public class TripCancelTest {

    private ActivityController<DriverMapsActivity> screen;
    private DriverMapsActivity map;
    private String freeBefore;

    @Before
    public void trip() throws Exception {
        // The controller is kept so close can take the screen through pause, stop and destroy
        // after each test.
        screen = TripPanelTest.resumedTrip(false);
        map = screen.get();
        // The driver's status_last_updated is saved first; a change from it shows the driver
        // status was written again.
        freeBefore = driver().get("status_last_updated").getAsString();
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    private static int booking() {
        return read("bookingstatuses/901/").get("status").getAsInt();
    }

    /** The trip panel is gone and the driver was set free again. */
    private void tripClosedAndDriverFree() {
        Host.idleUntil(() -> find(map, BookingFragment.class) == null);
        // Besides the panel being gone, no back stack entry may remain.
        assertEquals(0, map.getSupportFragmentManager().getBackStackEntryCount());
        Host.idleUntil(() -> !freeBefore.equals(driver().get("status_last_updated").getAsString()));
        // The status is read only after the timestamp moved, so a 3 written before the cancel
        // cannot pass.
        assertEquals(3, driver().get("status").getAsInt());
    }

    @Test
    public void driverCancelsForANoShow() {
        click(map, R.id.buttonBookingCancel);
        // Not-cancel must close the dialog and leave the panel and the server status of 10 as they
        // were.
        find(map, BookingCancelDialogFragment.class).getView().findViewById(R.id.buttonCancelNotCancel).performClick();
        Host.idleFor(300);
        assertNull(find(map, BookingCancelDialogFragment.class));
        assertNotNull(find(map, BookingFragment.class));
        assertEquals(10, booking());

        // The panel is kept before it is removed so that its pubNubClient can be inspected
        // afterwards through DriverMapsTest.field.
        BookingFragment panel = find(map, BookingFragment.class);
        click(map, R.id.buttonBookingCancel);
        find(map, BookingCancelDialogFragment.class).getView().findViewById(R.id.buttonCancelNoShow).performClick();
        tripClosedAndDriverFree();
        assertEquals(20, booking());
        assertEquals(20, new BookingStatusDao(map).findLatest().getStatus());
        // After the cancel, the panel's PubNub client must hold no subscribed channels.
        assertTrue(((PubNub) DriverMapsTest.field(panel, "pubNubClient")).getSubscribedChannels().isEmpty());
        assertNull(find(map, BookingCancelDialogFragment.class));
    }

    @Test
    public void customerCancelsAndTheDriverSeesWhy() throws Exception {
        Host.idleFor(1000);
        JsonObject cancel = new JsonObject();
        cancel.addProperty("booking", 901);
        cancel.addProperty("status", 11);
        cancel.addProperty("created_by", 21);
        cancel.addProperty("created_at", "2024-01-02T09:05:07Z");
        // The count of shown dialogs is taken first, so the wait detects a new dialog rather than
        // one shown earlier.
        int shown = ShadowDialog.getShownDialogs().size();
        Host.publish("BOOKING_CANCEL_901_CHANNEL", cancel);
        Host.idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // For the published status 11, the message must be the Expensive reason text.
        assertEquals(map.getString(R.string.cancel_reasons_Expensive), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        tripClosedAndDriverFree();
        Schedule stored = new BookingStatusDao(map).findLatest();
        assertEquals(901, stored.getBookingId());
        assertEquals(8, stored.getStatus());
        // The local store holds 8 at once, while the server's 55 arrives later, so that value is
        // polled.
        Host.idleUntil(() -> booking() == 55);

        // A later trip, cancelled by its customer while the phone was away, turns up on refresh:
        // that cancellation is recorded for its own booking.
        DriverMapsTest.fix(40.75, -73.84);
        Host.call("POST", "bookingstatuses/", "booking=502&status=8");
        // The server gets status 8 for booking 502 while the local row keeps 10.
        new BookingStatusDao(map).insert(new Schedule(502, 10, "2024-01-02T9:5:7"));
        String reason = map.getString(R.string.customer_cancel);
        map.findViewById(R.id.buttonRefresh).performClick();
        Host.idleUntil(() -> StatusRetryTest.shownWith(reason) != null);
        StatusRetryTest.shownWith(reason).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Answering this dialog must bring booking 502, not 901, to 55 on the server.
        Host.idleUntil(() -> read("bookingstatuses/502/").get("status").getAsInt() == 55);
    }
}
