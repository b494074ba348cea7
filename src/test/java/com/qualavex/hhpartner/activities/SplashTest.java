/*
 * Checks how SplashActivity routes from the stored session. After sign-in it must open
 * DriverOnlineActivity with driver 7's Driver parcel and store the alias. After the server status
 * is set to 3, it must open DriverMapsActivity and pass the mode extra on as an int. With no token
 * or a bad one it must open MainActivity; a bad token is also emptied and a toast is shown.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.model.Driver;
import app.prefs.PreferenceStore;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher restores the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
    }

    @Test
    public void storedTokenOpensTheDriverScreenForItsStatus() throws Exception {
        Host.signIn();
        Host.launch(SplashActivity.class, new Intent());
        Driver driver = Host.awaitStarted(DriverOnlineActivity.class).getParcelableExtra("DRIVER");
        assertEquals(7, driver.getId());
        assertEquals("A7", PreferenceStore.getPreferences().getString("USER_ALIAS", ""));

        // A free driver goes to the map; a push's "mode" extra arrives as text.
        Host.call("PUT", "driverstatuses/7/", "driver=7&status=3");
        // The mode arrives as the string "2" and must come out as the int 2; the default of -1
        // makes a missing extra fail.
        Host.launch(SplashActivity.class, new Intent().putExtra("mode", "2"));
        assertEquals(2, Host.awaitStarted(DriverMapsActivity.class).getIntExtra("mode", -1));
    }

    @Test
    public void rejectedTokenIsClearedAndTheWelcomeScreenOpens() {
        // Before sign-in there is no stored token, and MainActivity is expected.
        Host.launch(SplashActivity.class, new Intent());
        Host.awaitStarted(MainActivity.class);

        // commit writes synchronously, so the bad token is stored before the next launch reads it.
        PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", "not-a-token").commit();
        Host.launch(SplashActivity.class, new Intent());
        Host.awaitStarted(MainActivity.class);
        assertEquals("", PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_base), ShadowToast.getTextOfLatestToast());
    }
}
