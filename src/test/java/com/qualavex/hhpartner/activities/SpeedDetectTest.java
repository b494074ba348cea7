package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import com.qualavex.hhpartner.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 48: nothing in the app starts SpeedDetectActivity, so it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDetectTest {

    @Test
    public void requestsLocationUpdatesWhenLocationIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SpeedDetectActivity speed = Host.launch(SpeedDetectActivity.class, new Intent());
        LocationManager locations = (LocationManager) speed.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(speed));
    }
}
