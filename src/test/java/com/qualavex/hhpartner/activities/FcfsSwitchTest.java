/*
 * Checks the FCFS switch on the Settings screen in two ways. The first test shows that toggling it
 * writes the FCFS boolean preference and the visibility of its label, and that a fresh Settings
 * screen reads the value back. The second test shows that each home-screen launch then subscribes
 * or unsubscribes the driver's FCFS topic in FirebaseMessaging to match the switch. It reads the
 * topic set by reflection through topics().
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import app.prefs.PreferenceStore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: the FCFS notification switch in Settings. */
@RunWith(RobolectricTestRunner.class)
public class FcfsSwitchTest {

    @Test
    public void switchingOffIsStoredAndKeptOnTheNextVisit() {
        SettingsActivity settings = Host.launch(SettingsActivity.class, new Intent());
        Switch fcfs = settings.findViewById(R.id.switchFCFS);
        // With no FCFS value written, the switch is expected to start on.
        assertTrue(fcfs.isChecked());
        fcfs.performClick();
        // The read defaults to true, so a missing key would fail this assertion; only a stored
        // false passes.
        assertFalse(PreferenceStore.getPreferences().getBoolean("FCFS", true));
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.textViewFCFS).getVisibility());

        // A second launch must take its state from the stored value rather than default to on.
        SettingsActivity again = Host.launch(SettingsActivity.class, new Intent());
        assertFalse(((Switch) again.findViewById(R.id.switchFCFS)).isChecked());
        again.findViewById(R.id.switchFCFS).performClick();
        // Here the default is false, so only a stored true passes.
        assertTrue(PreferenceStore.getPreferences().getBoolean("FCFS", false));
        assertEquals(View.VISIBLE, again.findViewById(R.id.textViewFCFS).getVisibility());
    }

    @Test
    public void theHomeScreenSubscribesTheDriversFcfsTopicOnlyWhileTheSwitchIsOn() throws Exception {
        StandIn.fresh();
        Intent signedIn = Host.signIn();
        String topic = "push_android_fcfs_reservation_1_7";
        // subscribed by an earlier session
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        SettingsActivity settings = Host.launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.switchFCFS).performClick();
        // Each home-screen launch re-applies the switch, and the topic set changes only after the
        // launch, so the test polls rather than asserting straight away.
        Host.launch(DriverOnlineActivity.class, signedIn);
        Host.idleUntil(() -> !topics().contains(topic));

        settings.findViewById(R.id.switchFCFS).performClick();
        Host.launch(DriverOnlineActivity.class, signedIn);
        Host.idleUntil(() -> topics().contains(topic));
    }

    /** The topics that the app has subscribed, as Firebase holds them. */
    @SuppressWarnings("unchecked")
    private static Set<String> topics() {
        // Reads the topics field of the FirebaseMessaging instance through DriverMapsTest.field;
        // the unchecked cast assumes it holds a Set of strings.
        return (Set<String>) DriverMapsTest.field(FirebaseMessaging.getInstance(), "topics");
    }
}
