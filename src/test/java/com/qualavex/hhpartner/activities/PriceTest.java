/*
 * Opens the fare screen for seeded bookings 501, 601 and 701 with modes 1, 2 and 3 and checks its
 * breakdown lines. fare() waits until the total line parses to the expected amount, so every
 * assertion reads a fully loaded screen.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
        Host.signIn();
    }

    /** The fare screen for a seed booking, once its total holds the expected amount. */
    private static PriceActivity fare(int bookingId, int mode, double total) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceActivity.class)
                .putExtra("BOOKING_ID", bookingId).putExtra("MODE", mode);
        PriceActivity activity = Host.launch(PriceActivity.class, intent);
        Host.idleUntil(() -> {
            String text = text(activity, R.id.textViewTotalPrice);
            // The amount after the first '$' is parsed and compared within 0.001, so "$44" and
            // "$44.0" both match; text without '$' keeps the wait going.
            return text.contains("$") && Math.abs(Double.parseDouble(text.substring(text.indexOf('$') + 1)) - total) < 0.001;
        });
        return activity;
    }

    private static String text(PriceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fareLinesAddUpBaseFareAndTollLessTheCoupon() {
        PriceActivity activity = fare(501, 1, 44.0);
        // The lines must add up to the total the wait expected: 42.5 + 6.5 - 5.0 = 44.0.
        assertEquals("Fare: $42.5", text(activity, R.id.textViewBasePrice));
        assertEquals("Toll: $6.5", text(activity, R.id.textViewBookingPrice));
        assertEquals("Coupon: -$5.0", text(activity, R.id.textViewBookingDiscount));
        activity.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
        // OK finishes the screen with result code 1.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void baseBookingTakesOffItsCredit() {
        PriceActivity activity = fare(601, 2, 35.0);
        // For mode 2 the discount line shows the credit, taken off to reach 35.0.
        assertEquals("Credit: -$3.0", text(activity, R.id.textViewBookingDiscount));
    }

    @Test
    public void accountBookingAddsItsStopsAndHidesAnEmptyDiscount() {
        PriceActivity activity = fare(701, 3, 43.94);
        // The 43.94 total includes 4.0 of stops. With no discount, the discount line turns
        // INVISIBLE once loaded, so it is polled rather than asserted at once.
        assertEquals("Stops: $4.0", text(activity, R.id.textViewStopPrice));
        Host.idleUntil(() -> activity.findViewById(R.id.textViewBookingDiscount).getVisibility() == View.INVISIBLE);
    }
}
