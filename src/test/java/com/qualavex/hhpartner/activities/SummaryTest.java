/*
 * Checks that the date-range total of SummaryActivity counts finished rides of all three booking
 * kinds. The test opens the from-date picker, moves it ten days back and confirms it. It then
 * submits with the to-date the screen already holds and waits for the total text to read 4.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 39: the rides total for a picked date range, summed over the three booking kinds. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    @Test
    public void submitSumsTheCompletedRidesOfAllThreeKinds() throws Exception {
        StandIn.fresh();
        SummaryActivity screen = Host.launch(SummaryActivity.class, new Intent().putExtras(Host.signIn()));
        screen.findViewById(R.id.editTextFromDate).performClick();
        Calendar from = Calendar.getInstance();
        // Adding a negative DAY_OF_MONTH rolls back across month and year ends, so the picker
        // always gets a real date.
        from.add(Calendar.DAY_OF_MONTH, -10);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);

        screen.findViewById(R.id.buttonSubmit).performClick();
        TextView total = screen.findViewById(R.id.textViewTotalRides);
        // the seed's finished trips of the last ten days: two app, one base and one account trip
        Host.idleUntil(() -> total.getText().toString().equals("4"));
        // After the total first reads 4, another half second passes and it is read again, so a
        // late answer that changed the total would be caught.
        Host.idleFor(500);
        assertEquals("4", total.getText().toString());
    }
}
