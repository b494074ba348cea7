/*
 * Follows a customer-cancel status report that cannot be sent and checks that it goes out later.
 * The test stores booking 502 locally, publishes a cancel on its channel, opens the map and waits
 * for the cancel dialog. It then marks mobile data disconnected, kills the server process and taps
 * the dialog's neutral button, expecting the no-network toast. After StandIn.fresh(), the server
 * keeps status 6 while the network is down and reaches 55 only once mobile data reads connected.
 * TripCancelTest also uses shownWith to find a dialog by its message.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import app.booking.Schedule;
import app.booking.TripSummary;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import storage.BookingRecordDao;
import storage.BookingStatusDao;

@RunWith(RobolectricTestRunner.class)
public class StatusRetryTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
        // Gives every media source an empty MediaInfo, so any sound the screen prepares has media
        // info under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private static void mobileData(NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The DetailedState is looked up by the State's name, so DISCONNECTED and CONNECTED each
        // get the matching detailed value; the mobile type, subtype 0 and availability stay fixed.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    static AlertDialog shownWith(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Dismissed dialogs stay in the shown list, so isShowing is checked, and dialogs
            // without a message view are skipped; null means none matches yet, which is why
            // callers poll.
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static int latestStatus() {
        try {
            // Checked failures are rethrown unchecked so the method can be called from the lambda
            // given to Host.idleUntil.
            return Host.get("bookingstatuses/502/").get("status").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void cancelReceiptThatFailedOfflineIsResentOnceTheNetworkIsBack() throws Exception {
        Intent home = Host.signIn();
        Context context = RuntimeEnvironment.getApplication();
        new BookingRecordDao(context).insert(new TripSummary(502, 111, 7, 2, 2, 1));
        // The current time is stored with unpadded hour, minute and second (H:m:s), the same shape
        // TripCancelTest writes by hand.
        new BookingStatusDao(context).insert(new Schedule(502, 10, new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").format(new Date())));
        JsonObject cancel = new JsonObject();
        cancel.addProperty("booking", 502);
        cancel.addProperty("status", 8);
        Host.publish("BOOKING_CANCEL_502_CHANNEL", cancel);
        DriverMapsActivity map = Host.launch(DriverMapsActivity.class, new Intent(context, DriverMapsActivity.class).putExtras(home));
        String reason = map.getString(R.string.customer_cancel);
        Host.idleUntil(() -> shownWith(reason) != null);

        mobileData(NetworkInfo.State.DISCONNECTED);
        // The server process is taken from a system property and stopped; waitFor ensures it is
        // gone before the dialog is answered.
        Process server = (Process) System.getProperties().get("hhpartner.standin.process");
        server.destroy();
        server.waitFor();
        shownWith(reason).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        Host.idleUntil(() -> map.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));

        StandIn.fresh();
        // With the network still down, 2.5 s of idle time gives any resend the chance to run, and
        // the status must still be 6 afterwards.
        Host.idleFor(2500);
        assertEquals(6, latestStatus());
        mobileData(NetworkInfo.State.CONNECTED);
        Host.idleUntil(() -> latestStatus() == 55);
    }
}
