/*
 * Walks the driver through the step buttons of an accepted trip and checks each step against the
 * server and the screen. acceptOffer publishes offer 900 and records its accepted status on the
 * server and in local rows. acceptedTrip then launches the map screen and waits for the Arrived
 * button, and step presses one button and waits for the next one to show. serverStatus and
 * driverStatus read back what each press sent, and the toll tests drive the price dialog. Before
 * each test StandIn.fresh runs, and the shadow media player gets default media info for every
 * source, so any sound the screen plays has what it needs.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import app.booking.Schedule;
import app.booking.Timetable;
import app.booking.TripSummary;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.fragments.BookingPriceDialogFragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import storage.BaseBookingStatusDao;
import storage.BookingRecordDao;
import storage.BookingStatusDao;

@RunWith(RobolectricTestRunner.class)
public class TripStepsTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * The customer's offer 900 of the given kind (1 main, 2 base) for a reservation, accepted on the
     * server, and the rows the accept stores on the phone.
     */
    static void acceptOffer(int kind, int reserve) throws Exception {
        // Kind 1 uses the driver's main channel and the unprefixed endpoints; any other kind uses
        // the base channel and the base-prefixed endpoints.
        Host.publish(kind == 1 ? "DRIVER_7_CHANNEL" : "DRIVER_1_7_CHANNEL", new JsonParser()
                .parse("{\"id\":900,\"reserve\":" + reserve + ",\"driver\":7,\"price\":2,\"time\":2,\"rate\":1}").getAsJsonObject());
        // Status 10 is the accepted step; the same value goes into the local status row below, so
        // server and phone agree.
        Host.call("POST", (kind == 1 ? "" : "base") + "bookingstatuses/", "booking=900&status=10");
        Context context = RuntimeEnvironment.getApplication();
        String now = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(new Date());
        // Both kinds store the offer through BookingRecordDao; only the status table depends on
        // the kind.
        new BookingRecordDao(context).insert(new TripSummary(900, reserve, 7, 2, 2, 1));
        if (kind == 1) {
            new BookingStatusDao(context).insert(new Schedule(900, 10, now));
        } else {
            new BaseBookingStatusDao(context).insert(new Timetable(900, 10, now));
        }
    }

    /** The map screen resuming that accepted trip. */
    static DriverMapsActivity acceptedTrip(int kind, int reserve) throws Exception {
        Intent home = Host.signIn();
        acceptOffer(kind, reserve);
        // Sign-in comes first, and its intent's extras are passed on to the map screen along with
        // the accepted trip.
        DriverMapsActivity map = Host.launch(DriverMapsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMapsActivity.class).putExtras(home));
        // A visible Arrived button shows that the accepted trip was restored on screen.
        Host.idleUntil(() -> shown(map, R.id.buttonBookingStatusArrived));
        return map;
    }

    /** Presses a step button and waits for the next step's button. */
    static void step(DriverMapsActivity map, int button, int next) {
        map.findViewById(button).performClick();
        Host.idleUntil(() -> shown(map, next));
    }

    static LatLng camera(DriverMapsActivity map) {
        GoogleMap[] shown = new GoogleMap[1];
        // The map comes back in a later callback, so the one-element array captures it and the
        // loop idles until it is set.
        map.mapFragment.getMapAsync(m -> shown[0] = m);
        Host.idleUntil(() -> shown[0] != null);
        return shown[0].getCameraPosition().target;
    }

    static boolean shown(DriverMapsActivity map, int id) {
        View view = map.findViewById(id);
        // A view missing from the current layout counts as hidden, so waiting on it keeps idling
        // rather than throwing.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    static int serverStatus(String kind) throws Exception {
        // Always reads booking 900; kind is "" for main trips or "base".
        return Host.get(kind + "bookingstatuses/900/").get("status").getAsInt();
    }

    @Test
    public void driverStepsFromPickupToDropOffAndSeesTheFare() throws Exception {
        DriverMapsActivity map = acceptedTrip(1, 101);
        // Each press advances the server status: Arrived gives 18, and Picked up then gives 5 and
        // centres the camera on the destination latitude 40.774.
        step(map, R.id.buttonBookingStatusArrived, R.id.buttonBookingStatusPickedUp);
        assertEquals(18, serverStatus(""));
        step(map, R.id.buttonBookingStatusPickedUp, R.id.buttonBookingStatusDroppedOff);
        assertEquals(5, serverStatus(""));
        assertEquals(40.774, camera(map).latitude, 1e-6);
        // Dropping off opens PriceActivity for booking 900 in MODE 1 and sets the server status to
        // 6; the driver's own server status then settles at 3.
        map.findViewById(R.id.buttonBookingStatusDroppedOff).performClick();
        Intent price = Host.awaitStarted(PriceActivity.class);
        assertEquals(900, price.getIntExtra("BOOKING_ID", 0));
        assertEquals(1, price.getIntExtra("MODE", 0));
        assertEquals(6, serverStatus(""));
        Host.idleUntil(() -> driverStatus() == 3);
    }

    static int driverStatus() {
        try {
            // Wraps the checked exception so the method can serve inside the condition lambdas
            // given to Host.idleUntil.
            return Host.get("currentdriverstatuses/7/").get("status").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void baseTripArrivesAtItsStopThenHeadsForTheDestination() throws Exception {
        DriverMapsActivity map = acceptedTrip(2, 201);
        step(map, R.id.buttonBookingStatusArrived, R.id.buttonBookingStatusPickedUp);
        // On a base trip, Picked up leads to the Stop button rather than straight to Dropped off.
        step(map, R.id.buttonBookingStatusPickedUp, R.id.buttonBookingStatusStop);
        assertEquals(5, serverStatus("base"));
        // Pressing Stop hides that button, sets the base status to 37 and leaves Dropped off
        // shown.
        map.findViewById(R.id.buttonBookingStatusStop).performClick();
        Host.idleUntil(() -> !shown(map, R.id.buttonBookingStatusStop));
        assertEquals(37, serverStatus("base"));
        assertTrue(shown(map, R.id.buttonBookingStatusDroppedOff));
    }

    @Test
    public void tollEnteredFromTheStepPanelOfAMainTripIsStoredAndShown() throws Exception {
        tollEntered(1, 101, "bookingprices/900/");
    }

    @Test
    public void tollEnteredFromTheStepPanelOfABaseTripIsStoredAndShown() throws Exception {
        tollEntered(2, 201, "basebookingprices/900/");
    }

    /** The driver taps Toll on the trip's step panel and picks $12.50 ("50" is the cent picker's index 10). */
    private static void tollEntered(int kind, int reserve, String stored) throws Exception {
        DriverMapsActivity map = acceptedTrip(kind, reserve);
        // Waits for both the fragment and its dialog, since the fragment can be found before its
        // dialog is showing.
        map.findViewById(R.id.buttonBookingStatusToll).performClick();
        Host.idleUntil(() -> BookingOfferTest.find(map, BookingPriceDialogFragment.class) != null
                && BookingOfferTest.find(map, BookingPriceDialogFragment.class).getDialog().isShowing());
        Dialog dialog = BookingOfferTest.find(map, BookingPriceDialogFragment.class).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.dollar_picker)).setValue(12);
        ((NumberPicker) dialog.findViewById(R.id.cent_picker)).setValue(10);
        // OK saves the chosen amount to the kind's price endpoint and updates the label: 12
        // dollars and 50 cents read as "Toll: $12.5" on screen and 12.5 on the server.
        dialog.findViewById(R.id.buttonOk).performClick();
        TextView toll = map.findViewById(R.id.textViewBookingTollPrice);
        Host.idleUntil(() -> toll.getText().toString().equals("Toll: $12.5"));
        assertEquals(12.5, Host.get(stored).get("price").getAsDouble(), 0.001);
    }
}
