/*
 * Disables driver 7's account directly on the local server after sign-in, then opens the home
 * screen. The screen is expected to send the driver back to the welcome screen, blank the stored
 * access token and show the contact-base message.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.prefs.PreferenceStore;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: a driver whose account the base disables is logged out. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
    }

    @Test
    public void aDisabledAccountIsLoggedOutOnTheHomeScreen() throws Exception {
        Intent home = Host.signIn();
        // The base turns the account off through its console on the stand-in.
        HttpURLConnection base = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.PORT + "/base/users/7/").openConnection();
        base.setRequestMethod("PUT");
        base.setDoOutput(true);
        try (OutputStream out = base.getOutputStream()) {
            out.write("active=false".getBytes());
        }
        // Reading the response code completes the request; 200 confirms the account change is in
        // place before the home screen is launched.
        assertEquals(200, base.getResponseCode());

        DriverOnlineActivity online = Host.launch(DriverOnlineActivity.class, home);
        Host.awaitStarted(MainActivity.class);
        // The token must be an empty string, not removed: a missing key would return the null
        // default and fail.
        assertEquals("", PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", null));
        assertEquals(online.getString(R.string.contact_base), ShadowToast.getTextOfLatestToast());
    }
}
