/*
 * Drives the FCFS reservation detail screen through accept and reject, answering its AlertDialogs
 * with ok() and reading results back from basereservationstatuses on the server. Each test signs
 * driver 7 in on a fresh StandIn, then opens the detail either from the open list or directly with
 * open(), which supplies RESERVATION_ID and RESERVATION_TYPE 1. otherDriverAccepts changes the
 * server behind the screen's back by posting with a second account over plain HTTP, so the
 * screen's own request meets a reservation that is already taken.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.fragments.OpenFcfsFragment;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 34: one FCFS reservation accepted or rejected from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FcfsDetailTest {

    @Before
    public void signIn() throws Exception {
        StandIn.fresh();
        Host.signIn();
    }

    @Test
    public void acceptFromTheListAfterTheDistanceWarning() throws Exception {
        FCFSReservationActivity lists = Host.launch(FCFSReservationActivity.class, new Intent());
        // The open tab's list is reached through its fragment, because both tabs use the same list
        // id.
        ListView open = (ListView) ((OpenFcfsFragment) lists.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OpenFcfsFragment).findFirst().get()).getView().findViewById(R.id.listViewReservationList);
        Host.idleUntil(() -> open.getAdapter().getCount() == 6);
        // Clicking the row for #201 starts the detail screen, which the next line builds from the
        // intent that was started.
        open.getAdapter().getView(FcfsListTest.ids(open).indexOf("#201"), null, open).performClick();
        FCFSReservationDetailActivity detail = Host.launch(FCFSReservationDetailActivity.class, Host.awaitStarted(FCFSReservationDetailActivity.class));
        View accept = detail.findViewById(R.id.buttonAccept);
        Host.idleUntil(accept::isEnabled);
        accept.performClick();
        // The first dialog after Accept is the distance warning; ok() presses it and returns it so
        // its title can be checked, and the second ok() answers the dialog that follows.
        assertEquals("Too far", title(ok()));
        ok();
        Host.idleUntil(() -> detail.findViewById(R.id.buttonReject).getVisibility() == View.VISIBLE);
        JsonObject held = Host.get("basereservationstatuses/201/");
        // 45 together with driver 7 in the reserve shows the reservation is now held by this
        // driver.
        assertEquals(45, held.get("status").getAsInt());
        assertEquals(7, held.getAsJsonObject("reserve").getAsJsonObject("driver").get("id").getAsInt());
    }

    @Test
    public void rejectPostsStatus46() throws Exception {
        FCFSReservationDetailActivity detail = open(202);
        View reject = detail.findViewById(R.id.buttonReject);
        Host.idleUntil(reject::isEnabled);
        reject.performClick();
        ok();
        // After a reject the screen offers Accept again, and the server holds 46.
        Host.idleUntil(() -> detail.findViewById(R.id.buttonAccept).getVisibility() == View.VISIBLE);
        assertEquals(46, Host.get("basereservationstatuses/202/").get("status").getAsInt());
    }

    @Test
    public void acceptTakenByAnotherDriverShowsTheFailure() throws Exception {
        FCFSReservationDetailActivity detail = open(201);
        View accept = detail.findViewById(R.id.buttonAccept);
        Host.idleUntil(accept::isEnabled);
        // The other driver accepts only after the screen is ready, so the screen still shows the
        // reservation as open when Accept is pressed.
        otherDriverAccepts(201);
        accept.performClick();
        // These two presses answer the same two dialogs that a successful accept shows.
        ok();
        ok();
        Host.idleUntil(() -> "Accept failed".equals(title((AlertDialog) ShadowDialog.getLatestDialog())));
        assertEquals("Could not accept this reservation.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rejectOfAStartedReservationSaysSoBeforeClosing() throws Exception {
        FCFSReservationDetailActivity detail = open(202);
        View reject = detail.findViewById(R.id.buttonReject);
        Host.idleUntil(reject::isEnabled);
        // Status 48 is posted for 202 while the screen is open, before Reject is pressed.
        Host.call("POST", "fcfsbasereservationstatuses/", "reserve=202&status=48");
        reject.performClick();
        ok();
        Host.idleUntil(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                .toString().equals("This reservation has already started."));
        // The screen stays open until the message is dismissed; the next ok() closes it.
        assertFalse(detail.isFinishing());
        ok();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void recreatedDetailShowsOneReservation() {
        // Built with a controller so recreate() can be used; the wait for "$" in the toll price
        // makes sure the first instance has loaded before it is recreated.
        ActivityController<FCFSReservationDetailActivity> screen = Robolectric.buildActivity(FCFSReservationDetailActivity.class,
                new Intent().putExtra("RESERVATION_ID", 202).putExtra("RESERVATION_TYPE", 1)).setup();
        TextView toll = screen.get().findViewById(R.id.textViewFCFSTollPrice);
        Host.idleUntil(() -> toll.getText().toString().contains("$"));
        FCFSReservationDetailActivity detail = screen.recreate().get();
        Host.idleUntil(detail.findViewById(R.id.buttonReject)::isEnabled);
        // Exactly one fragment after recreation shows that the restored fragment is not joined by
        // a second one.
        assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
    }

    static FCFSReservationDetailActivity open(int reservation) {
        return Host.launch(FCFSReservationDetailActivity.class, new Intent()
                .putExtra("RESERVATION_ID", reservation).putExtra("RESERVATION_TYPE", 1));
    }

    /** Presses OK on the dialog showing now and returns it. */
    static AlertDialog ok() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
        return dialog;
    }

    /**
     * Reads R.id.alertTitle, the support AlertDialog's title view.
     */
    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Driver 8 signs in on its own phone and accepts the reservation first. */
    private static void otherDriverAccepts(int reservation) throws Exception {
        // Logs the second driver in through login/ and takes the token field from its JSON reply.
        String token = new JsonParser().parse(post("login/", null, "phone=12125550101&password=driverpass2"))
                .getAsJsonObject().get("token").getAsString();
        post("fcfsbasereservationstatuses/", token, "reserve=" + reservation + "&status=45");
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST with the form as its body; getInputStream
     * throws on an error status, so a refused request fails the test.
     */
    private static String post(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.PORT + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "JWT " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes());
        }
        return new String(c.getInputStream().readAllBytes());
    }
}
