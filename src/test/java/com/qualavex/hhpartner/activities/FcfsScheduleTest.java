/*
 * Tests the weekly FCFS schedule screen, whose times are AddAndSubView steppers with the minus
 * button at child 0, the hour text at 1 and the plus button at 2. open resets StandIn, launches
 * the screen with the sign-in extras and waits until Monday's start reads 8, so each test begins
 * on the loaded week. Saving goes through the menu item, and the result is read from the latest
 * alert dialog's message and from driverfcfsschedule/7/ on the server.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.utility.AddAndSubView;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 36: the weekly FCFS schedule, loaded from and saved to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp")
public class FcfsScheduleTest {

    private FCFSScheduleActivity screen;

    @Before
    public void open() throws Exception {
        StandIn.fresh();
        screen = Host.launch(FCFSScheduleActivity.class, new Intent().putExtras(Host.signIn()));
        Host.idleUntil(() -> hour(R.id.mon_start).equals("8"));
    }

    @Test
    public void changedWeekIsSavedOnTheServer() throws Exception {
        // One press of plus takes Monday's start from 8 to 9, which the server then holds as
        // 09:00:00.
        press(R.id.mon_start, 2);
        // Ticking Saturday turns it on, so the server must hold saturday_off as false.
        screen.findViewById(R.id.checkbox_sat).performClick();
        shadowOf(screen).clickMenuItem(R.id.fcfs_schedule_menu);
        Host.idleUntil(() -> message().equals("Your schedule is saved."));
        // The dialog can appear before the server holds the new value, so the server is polled
        // separately.
        Host.idleUntil(() -> {
            try {
                return Host.get("driverfcfsschedule/7/").get("monday_from").getAsString().equals("09:00:00");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JsonObject held = Host.get("driverfcfsschedule/7/");
        assertFalse(held.get("saturday_off").getAsBoolean());
        assertTrue(held.get("sunday_off").getAsBoolean());
        // Fields the test did not change are checked as well.
        assertEquals("23:59:59", held.get("friday_to").getAsString());
        assertEquals("20:00:00", held.get("monday_to").getAsString());
    }

    @Test
    public void aRefusedSaveIsNotShownAsSaved() throws Exception {
        // The base turns the account off through its console on the stand-in.
        HttpURLConnection base = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.PORT + "/base/users/7/").openConnection();
        base.setRequestMethod("PUT");
        base.setDoOutput(true);
        base.getOutputStream().write("active=false".getBytes());
        // The server must accept the change with 200 before the save is tried, or the message
        // below would mean nothing.
        assertEquals(200, base.getResponseCode());
        shadowOf(screen).clickMenuItem(R.id.fcfs_schedule_menu);
        Host.idleUntil(() -> message().equals(screen.getString(R.string.contact_base)));
    }

    @Test
    public void startStaysBelowEndAndAnOffDayIsLocked() {
        // Fifteen minus presses on Monday's end stop at 9, one above Monday's start of 8, so the
        // end can never reach the start.
        for (int i = 0; i < 15; i++) {
            press(R.id.mon_end, 0);
        }
        assertEquals("9", hour(R.id.mon_end));
        // Sunday starts off, so its plus button is disabled until the day is ticked.
        assertFalse(((AddAndSubView) screen.findViewById(R.id.sun_start)).getChildAt(2).isEnabled());
        screen.findViewById(R.id.checkbox_sun).performClick();
        assertTrue(((AddAndSubView) screen.findViewById(R.id.sun_start)).getChildAt(2).isEnabled());
    }

    /** Presses the stepper's minus (0) or plus (2) button, which fits in the stepper on this 320dp wide phone. */
    private void press(int stepper, int button) {
        AddAndSubView view = screen.findViewById(stepper);
        View pressed = view.getChildAt(button);
        // The button must have width and end inside the stepper, so the press is made on a button
        // a user could reach.
        assertTrue(pressed.getWidth() > 0 && pressed.getRight() <= view.getWidth());
        pressed.performClick();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string while no dialog is showing, so idleUntil keeps polling instead
        // of failing on null.
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }

    private String hour(int stepper) {
        // Child 1 of the stepper is the hour text.
        return ((TextView) ((AddAndSubView) screen.findViewById(stepper)).getChildAt(1)).getText().toString();
    }
}
