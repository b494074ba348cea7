/*
 * Covers the login screen. A successful sign-in through Host yields driver 7 and a stored access
 * token, and a blank field shows the blank-field error and sends nothing. Wrong credentials and a
 * disabled account each get their own toast. A reply that comes after the screen is destroyed
 * opens nothing. With no network country, a British locale preselects +44. assertNoScreenStarted
 * drains every started intent and accepts only those without a component.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import app.model.Driver;
import app.prefs.PreferenceStore;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.i.CountryEntry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
        // The read defaults to an empty string, so a missing token fails the same way an empty one
        // does.
        assertFalse(PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "").isEmpty());
    }

    @Test
    public void anEmptyFieldShowsTheBlankErrorAndSendsNothing() {
        LoginActivity login = Host.launch(LoginActivity.class, new Intent());
        EditText phone = login.findViewById(R.id.editTextPhone);
        EditText password = login.findViewById(R.id.editTextPassword);
        password.setText(Host.PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        // Only the empty field gets the error; the filled password has none.
        assertEquals("This field can not be blank", String.valueOf(phone.getError()));
        assertNull(password.getError());

        phone.setText(Host.PHONE);
        password.setText("");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("This field can not be blank", String.valueOf(password.getError()));
        // A sent request keeps the button disabled until its reply.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // A second of idle time gives any request the chance to answer; no toast and no new screen
        // confirm that nothing was sent.
        Host.idleFor(1000);
        assertNull(ShadowToast.getLatestToast());
        assertNoScreenStarted();
    }

    @Test
    public void aRefusedLoginAndADisabledAccountAreToldToTheUser() {
        LoginActivity login = Host.launch(LoginActivity.class, new Intent());
        Host.type(login, R.id.editTextPhone, Host.PHONE);
        Host.type(login, R.id.editTextPassword, "wrongpass");
        login.findViewById(R.id.loginButton).performClick();
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // A wrong password must show the credentials message.
        assertEquals(login.getString(R.string.login_error_credentials), ShadowToast.getTextOfLatestToast());

        Host.type(login, R.id.editTextPhone, "2125550102");
        Host.type(login, R.id.editTextPassword, "driverpass3");
        login.findViewById(R.id.loginButton).performClick();
        // Waiting for a toast count of 2, rather than any toast, keeps the first toast from being
        // read again.
        Host.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        // The second account must get the contact_base message rather than the credentials one,
        // and no token may be stored for it.
        assertEquals(login.getString(R.string.contact_base), ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", ""));
        assertNoScreenStarted();
    }

    @Test
    public void aLoginAnsweredAfterTheUserLeftOpensNothing() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        Host.type(controller.get(), R.id.editTextPhone, Host.PHONE);
        Host.type(controller.get(), R.id.editTextPassword, Host.PASSWORD);
        controller.get().findViewById(R.id.loginButton).performClick();
        // The screen is destroyed before the looper runs, so the login reply can only arrive after
        // the activity is gone.
        controller.pause().stop().destroy();
        Host.idleFor(2000);
        assertNoScreenStarted();
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void aBritishPhoneWithNoSimNumberNorNetworkStartsOnTheUnitedKingdom() {
        // Phone-state permission is granted and the network country is emptied, so the preselected
        // country must come from the en-GB locale set by the Config qualifiers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setNetworkCountryIso("");
        LoginActivity login = Host.launch(LoginActivity.class, new Intent());
        Spinner country = login.findViewById(R.id.spinner);
        // The country list fills after launch, so the selection is read only once it has entries.
        Host.idleUntil(() -> country.getCount() > 0);
        assertEquals("+44", ((CountryEntry) country.getSelectedItem()).getDialCodeText());
    }

    /** Only a permission request (no screen of the app) may have been started. */
    private static void assertNoScreenStarted() {
        // Host.started() is polled until it returns null, consuming every queued intent; an intent
        // with a component names an app screen and fails the check.
        for (Intent next; (next = Host.started()) != null; ) {
            assertNull(next.getComponent());
        }
    }
}
