package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import app.prefs.PreferenceStore;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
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
        assertTrue(fcfs.isChecked());
        fcfs.performClick();
        assertFalse(PreferenceStore.getPreferences().getBoolean("FCFS", true));
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.textViewFCFS).getVisibility());

        SettingsActivity again = Host.launch(SettingsActivity.class, new Intent());
        assertFalse(((Switch) again.findViewById(R.id.switchFCFS)).isChecked());
        again.findViewById(R.id.switchFCFS).performClick();
        assertTrue(PreferenceStore.getPreferences().getBoolean("FCFS", false));
        assertEquals(View.VISIBLE, again.findViewById(R.id.textViewFCFS).getVisibility());
    }
}
