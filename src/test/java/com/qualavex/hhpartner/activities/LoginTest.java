package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import app.model.Driver;
import app.prefs.PreferenceStore;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
    }

    @Test
    public void driverLogsInWithPhoneAndPassword() {
        Intent home = Host.signIn();
        Driver driver = home.getParcelableExtra("DRIVER");
        assertEquals(7, driver.getId());
        assertFalse(PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "").isEmpty());
    }
}
