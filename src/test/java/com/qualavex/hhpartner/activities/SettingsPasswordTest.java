/*
 * Drives the password change on SettingsPasswordActivity. Setup signs in, keeps the stored access
 * token, and opens the screen with the extras of the home intent that sign-in returned. submit
 * types both fields, taps update and returns the error on the password field. The success test
 * proves the change through the server by logging in with the new and the old password. The order
 * test feeds inputs that each fail one check, then confirms the screen stayed open and the token
 * is unchanged.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import app.prefs.PreferenceStore;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: change the password from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPasswordTest {

    private SettingsPasswordActivity screen;
    private String token;

    @Before
    public void signIn() throws Exception {
        StandIn.fresh();
        Intent home = Host.signIn();
        // The token is read before any submit so that theChecksRunInOrder can show that refused
        // input never replaced the stored session.
        token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        screen = Host.launch(SettingsPasswordActivity.class, new Intent().putExtras(home.getExtras()));
    }

    private CharSequence submit(String password, String confirm) {
        Host.type(screen, R.id.editTextSettingPassword, password);
        Host.type(screen, R.id.editTextSettingConfirmPassword, confirm);
        screen.findViewById(R.id.buttonSettingUpdate).performClick();
        // Only the password field's error is returned; the mismatch case also puts its message on
        // the confirm field, which the caller reads itself.
        return ((EditText) screen.findViewById(R.id.editTextSettingPassword)).getError();
    }

    @Test
    public void theServerThenAcceptsTheNewPassword() throws Exception {
        submit("newpass77", "newpass77");
        // The toast is read only after the screen has begun finishing, so the test does not look
        // before the change has completed.
        Host.idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.call("POST", "login/", "phone=1" + Host.PHONE + "&password=newpass77").has("token"));
        assertFalse(Host.call("POST", "login/", "phone=1" + Host.PHONE + "&password=" + Host.PASSWORD).has("token"));
    }

    @Test
    public void theChecksRunInOrder() {
        // Each input breaks one rule: an empty password with a six-letter confirm, five matching
        // letters, then six letters that differ in the last. The messages that come back prove
        // emptiness is checked before length, and length before matching.
        assertEquals(screen.getString(R.string.empty_field_error), String.valueOf(submit("", "abcdef")));
        assertEquals(screen.getString(R.string.password_length_error), String.valueOf(submit("abcde", "abcde")));
        assertEquals(screen.getString(R.string.password_different_error), String.valueOf(submit("abcdef", "abcdeg")));
        assertEquals(screen.getString(R.string.password_different_error),
                String.valueOf(((EditText) screen.findViewById(R.id.editTextSettingConfirmPassword)).getError()));
        // A second of idle time lets any queued request run before the checks that the screen
        // stayed open and the token is unchanged.
        Host.idleFor(1000);
        assertFalse(screen.isFinishing());
        assertEquals(token, PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", ""));
    }
}
