/*
 * Checks logout from Settings. After sign-in, the driver status is set to 3 through the server and
 * the logout button is tapped, and the test waits for MainActivity to start. It then expects an
 * empty stored token and, read back through a new login, a driver status of 17.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.prefs.PreferenceStore;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: log out from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
    }

    @Test
    public void logoutReportsTheDriverOfflineAndClearsTheSession() throws Exception {
        Intent home = Host.signIn();
        // Status is set to 3 first, so a 17 read afterwards can only have been written by the
        // logout.
        Host.call("PUT", "driverstatuses/7/", "driver=7&status=3");
        SettingsActivity settings = Host.launch(SettingsActivity.class, new Intent().putExtras(home.getExtras()));
        settings.findViewById(R.id.buttonSettingsLogout).performClick();
        Host.awaitStarted(MainActivity.class);
        // A default of null separates a key set to empty from a key that was removed; only an
        // empty string passes.
        assertEquals("", PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", null));
        int status = Host.call("POST", "login/", "phone=1" + Host.PHONE + "&password=" + Host.PASSWORD)
                .getAsJsonObject("user").get("status").getAsInt();
        assertEquals(17, status);
    }
}
