/*
 * Checks under Robolectric that PreferenceStore writes ints to the shared preferences file named
 * by a string resource, and that PermissionChecker reports the wifi-state permission only after it
 * is granted.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import app.permission.PermissionChecker;
import app.strings.AppStringIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void storesIntsInThePreferencesFileThatTheStringResourceNames() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.setContext(app);
        // An unset key reads as 0 before anything is stored.
        assertEquals(0, PreferenceStore.getInt(PreferenceStore.bitKey));

        PreferenceStore.putInt(PreferenceStore.bitKey, 3);

        assertEquals(3, PreferenceStore.getInt(PreferenceStore.bitKey));
        String file = app.getString(AppStringIds.defaultSharedPreferences);
        // Reads the file directly, which pins both the stored key name and the file name, not just
        // the round trip.
        assertEquals(3, app.getSharedPreferences(file, Context.MODE_PRIVATE).getInt("NEWBITKEY", 0));
    }

    @Test
    public void wifiStatePermissionCountsOnlyWhenGranted() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PermissionChecker.hasWifiStatePermission(app));
        // Robolectric's shadow application grants the permission for the rest of this test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertTrue(PermissionChecker.hasWifiStatePermission(app));
    }
}
