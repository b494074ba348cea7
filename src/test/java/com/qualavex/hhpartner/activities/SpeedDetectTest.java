/*
 * Checks that SpeedDetectActivity registers itself as a location listener, using Robolectric
 * shadows to grant permissions, run the lifecycle and inspect the LocationManager's listeners.
 * With permission granted in advance, setup must register the activity and teardown must remove
 * it. Without it, the screen's own permission request is answered as granted by hand and
 * registration must follow. With location switched off, the screen must still open and not finish.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import com.qualavex.hhpartner.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 48: nothing in the app starts SpeedDetectActivity, so it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDetectTest {

    @Test
    public void requestsLocationUpdatesWhenLocationIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup runs create, start and resume, so the registration seen next happened during those
        // steps.
        ActivityController<SpeedDetectActivity> screen = Robolectric.buildActivity(SpeedDetectActivity.class, new Intent()).setup();
        SpeedDetectActivity speed = screen.get();
        LocationManager locations = (LocationManager) speed.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(speed));
        // Teardown runs pause, stop and destroy together, so the test shows the listener is
        // removed somewhere in that sequence without pinning the step.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(speed));
    }

    @Test
    public void startsLocationUpdatesWhenTheUserGrantsThePrompt() {
        SpeedDetectActivity speed = Host.launch(SpeedDetectActivity.class, new Intent());
        // Android's part: the user allows the prompt and the answer comes back to the screen.
        ShadowActivity.PermissionsRequest asked = shadowOf(speed).getLastRequestedPermission();
        // The grant is recorded on the application before the callback runs, so any permission
        // check the screen makes in its handler sees the permission as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        speed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        LocationManager locations = (LocationManager) speed.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(speed));
    }

    @Test
    public void opensWithLocationSwitchedOff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Permission is granted as in the first test; only the switched-off location sets this
        // case apart.
        shadowOf(locations).setLocationEnabled(false);
        SpeedDetectActivity speed = Host.launch(SpeedDetectActivity.class, new Intent());
        assertFalse(speed.isFinishing());
    }
}
