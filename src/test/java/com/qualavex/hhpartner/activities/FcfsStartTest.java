/*
 * Drives an FCFS reservation from its detail screen through the start button. It signs in, lets
 * the home screen store the driver, opens reservation 202 through FcfsDetailTest's helper and
 * presses start. It then checks both the screen the app opens and what the server recorded.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import app.model.Driver;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 35: starting an accepted FCFS reservation makes its booking and opens the map. */
@RunWith(RobolectricTestRunner.class)
public class FcfsStartTest {

    @Test
    public void startPostsTheBookingAndOpensTheMap() throws Exception {
        StandIn.fresh();
        // the home screen that the sign-in opens keeps the driver in the preferences
        Host.launch(DriverOnlineActivity.class, Host.signIn());
        FCFSReservationDetailActivity detail = FcfsDetailTest.open(202);
        View start = detail.findViewById(R.id.buttonBookingMode);
        // Clicking a disabled button does nothing, so the test polls until the start button is
        // enabled instead of clicking at once.
        Host.idleUntil(start::isEnabled);
        start.performClick();
        FcfsDetailTest.ok();
        // The map must receive driver 7 in its DRIVER extra, the driver the home screen kept from
        // the sign-in.
        Intent map = Host.awaitStarted(DriverMapsActivity.class);
        assertEquals(7, ((Driver) map.getParcelableExtra("DRIVER")).getId());
        // Two server records must agree: the reservation itself moves to status 48, and the newest
        // booking entry (index 0 of results) points back to reservation 202 with status 47.
        assertEquals(48, Host.get("basereservationstatuses/202/").get("status").getAsInt());
        JsonObject latest = Host.get("basebookingstatusdriverlist/").getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals(202, latest.getAsJsonObject("booking").getAsJsonObject("reserve").get("id").getAsInt());
        assertEquals(47, latest.getAsJsonObject("status").get("id").getAsInt());
    }
}
