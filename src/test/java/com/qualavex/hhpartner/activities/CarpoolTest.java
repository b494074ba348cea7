/*
 * Exercises the carpool reservation list and the form that posts a reservation, against a freshly
 * seeded server and after a real sign-in so requests carry the driver's token. The list tests read
 * rows from the ListView's adapter and click them through the shadow. The form test fills every
 * field through the same dialogs, lookup screen and picker a user would touch, posts, and then
 * reads the server's reservation list back to check what was stored. Address lookup is done by
 * hand: the form's request for a result is intercepted, the lookup Activity is launched with the
 * same Intent, and its result is fed back to the form.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 45 (carpool reservation list) and 47 (post a carpool reservation). */
@RunWith(RobolectricTestRunner.class)
public class CarpoolTest {

    @Before
    public void server() throws Exception {
        // Each test starts from the seed, which holds exactly one reservation for the driver.
        StandIn.fresh();
        Host.signIn();
    }

    @Test
    public void listShowsTheDriversCarpoolsAndATapOpensItsChat() {
        DriverCarpoolActivity carpool = Host.launch(DriverCarpoolActivity.class, new Intent());
        ListView list = carpool.findViewById(R.id.carpoolResListView);
        // The list fills asynchronously, so the test waits for the adapter to hold the one seeded
        // row.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.carpoolListViewTitle);
        // The row's title is the reservation number, and that number is also the chat channel
        // asserted below.
        assertEquals("900", title.getText().toString());
        // Clicking the row must open ChatActivity on that same channel and finish the list.
        shadowOf(list).performItemClick(0);
        assertEquals("900", Host.awaitStarted(ChatActivity.class).getStringExtra("channel"));
        assertTrue(carpool.isFinishing());
    }

    @Test
    public void aResumedListLaysOutWhileItReloads() {
        // Built directly so the controller is at hand for pause and resume.
        ActivityController<DriverCarpoolActivity> carpool = Robolectric.buildActivity(DriverCarpoolActivity.class, new Intent()).setup();
        ListView list = carpool.get().findViewById(R.id.carpoolResListView);
        // Waits for a laid-out child, not only an adapter count, so the later layout pass has a
        // row to place.
        Host.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        carpool.pause().resume();
        // a layout pass that moves the list, before the reload answers
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        // Passes once the reload completes and the earlier layout pass has not thrown.
        Host.idleUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void filledFormIsPostedAndAnIncompleteOneIsNot() throws Exception {
        DriverResFormActivity form = Host.launch(DriverResFormActivity.class, new Intent());
        // An empty form is refused with a toast, and no request is sent.
        form.findViewById(R.id.driverResFormSubmitButton).performClick();
        assertEquals("Form not complete", ShadowToast.getTextOfLatestToast());
        pickAddress(form, R.id.reservationFormEditFrom, "grand central");
        pickAddress(form, R.id.reservationFormEditTo, "kennedy");
        form.findViewById(R.id.reservationFormEditDate).performClick();
        // Lets the click's dialog show before it is looked up.
        Host.idleFor(100);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 5, 15);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.reservationFormEditTime).performClick();
        Host.idleFor(100);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.reservationFormEditPrice).performClick();
        Host.idleFor(100);
        // The price picker is a DialogFragment under the tag pricePicker, so it is fetched from
        // the fragment manager rather than from ShadowDialog.
        DialogFragment price = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("pricePicker");
        ((NumberPicker) price.getDialog().findViewById(R.id.dollar_picker)).setValue(15);
        price.getDialog().findViewById(R.id.buttonOk).performClick();
        ((Spinner) form.findViewById(R.id.reservationFormSeatsSpinner)).setSelection(2);
        form.findViewById(R.id.driverResFormSubmitButton).performClick();
        // A successful post returns the app to the list screen.
        Host.awaitStarted(DriverCarpoolActivity.class);

        JsonArray held = Host.get("driverreservations/").getAsJsonArray("results");
        // The seeded reservation plus the one just posted.
        assertEquals(2, held.size());
        // The new reservation is expected second in the date-ordered list.
        JsonObject reserve = held.get(1).getAsJsonObject().getAsJsonObject("reserve");
        assertEquals("89 E 42nd St", reserve.getAsJsonObject("loc_from").get("name").getAsString());
        assertEquals("John F. Kennedy International Airport", reserve.getAsJsonObject("loc_to").get("name").getAsString());
        assertEquals(15, reserve.get("price").getAsInt());
        assertEquals(4, reserve.get("seats").getAsInt());
        // The expected instant is built in the JVM's default zone and formatted in UTC, so the
        // check holds only if the app converts the picked local time to UTC before posting.
        Calendar when = Calendar.getInstance();
        when.set(2030, 5, 15, 14, 30);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only the minutes-precision prefix is compared, whatever the server appends after it.
        assertTrue(reserve.get("date").getAsString().startsWith(utc.format(when.getTime())));

        // a cleared form no longer holds the price chosen before
        form.findViewById(R.id.driverResFormClearButton).performClick();
        pickAddress(form, R.id.reservationFormEditFrom, "grand central");
        pickAddress(form, R.id.reservationFormEditTo, "kennedy");
        // Posted with only both addresses set; the form accepts this.
        form.findViewById(R.id.driverResFormSubmitButton).performClick();
        Host.awaitStarted(DriverCarpoolActivity.class);
        // listed by date, and the cleared form's time is now, the earliest
        held = Host.get("driverreservations/").getAsJsonArray("results");
        // The cleared form's reservation sorts first, and its price is 0, not the 15 chosen
        // earlier.
        assertEquals(0, held.get(0).getAsJsonObject().getAsJsonObject("reserve").get("price").getAsInt());
    }

    @Test
    public void recreatedFormKeepsTheChosenSeats() {
        ActivityController<DriverResFormActivity> screen = Robolectric.buildActivity(DriverResFormActivity.class, new Intent()).setup();
        ((Spinner) screen.get().findViewById(R.id.reservationFormSeatsSpinner)).setSelection(2);
        // recreate() destroys and rebuilds the Activity as a configuration change does, so the new
        // spinner must get position 2 back from saved state.
        Spinner seats = screen.recreate().get().findViewById(R.id.reservationFormSeatsSpinner);
        // Lets restore work posted to the looper finish before the selection is read.
        Host.idleFor(100);
        assertEquals(2, seats.getSelectedItemPosition());
    }

    /** Opens the address lookup from a form field, types a query, picks the first prediction. */
    private static void pickAddress(DriverResFormActivity form, int field, String query) {
        form.findViewById(field).performClick();
        // The field's click asks for a result; the shadow records the request instead of starting
        // anything.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // The lookup runs with the form's own request Intent, so it sees whatever extras the form
        // sent.
        AddressLookupActivity lookup = Host.launch(AddressLookupActivity.class, request.intent);
        Host.idleFor(100);
        Toolbar toolbar = lookup.findViewById(R.id.toolbar_address_lookup_base);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
        ListView predictions = lookup.findViewById(R.id.listViewBase);
        // Predictions arrive asynchronously, so the test polls until at least one is listed.
        Host.idleUntil(() -> predictions.getAdapter() != null && predictions.getAdapter().getCount() > 0);
        shadowOf(predictions).performItemClick(0);
        Host.idleUntil(lookup::isFinishing);
        // Hands the lookup's result code and Intent back to the form, as onActivityResult would
        // receive them.
        shadowOf(form).receiveResult(request.intent, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
    }
}
