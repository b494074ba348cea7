/*
 * Tests the sign-up form of SignupActivity, which each test opens with an empty intent after
 * StandIn.fresh(). fill types a fixed first and last name, then the given email, phone and two
 * passwords, and taps register; error reads one field's inline error. A good form must start
 * VerifyActivity with the phone prefixed by 1, a token, and the id under which the same phone and
 * password later log in. Bad forms must leave inline errors and start no screen of the app.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: sign-up. Nothing in the app starts SignupActivity, so the tests open its screen. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    private SignupActivity signup;

    @Before
    public void server() throws Exception {
        StandIn.fresh();
        signup = Host.launch(SignupActivity.class, new Intent());
    }

    private void fill(String email, String phone, String password, String confirm) {
        Host.type(signup, R.id.editTextFirstName, "Dana");
        Host.type(signup, R.id.editTextLastName, "Cole");
        Host.type(signup, R.id.editTextEmail, email);
        Host.type(signup, R.id.editTextPhone, phone);
        Host.type(signup, R.id.editTextPassword, password);
        Host.type(signup, R.id.editTextPasswordConfirm, confirm);
        signup.findViewById(R.id.registerButton).performClick();
    }

    private CharSequence error(int id) {
        return ((EditText) signup.findViewById(id)).getError();
    }

    @Test
    public void aNewDriverSignsUpAndIsAskedForThePin() throws Exception {
        fill("dana.cole@example.com", "2125550177", "secret77", "secret77");
        Intent verify = Host.awaitStarted(VerifyActivity.class);
        // The ten typed digits come back with a leading 1: 2125550177 becomes 12125550177, the
        // same form the login call below uses.
        assertEquals("12125550177", verify.getStringExtra("USER_PHONE"));
        assertFalse(verify.getStringExtra("JWT_ACCESS_TOKEN").isEmpty());
        // The server now holds the account under the id the PIN screen is given.
        JsonObject user = Host.call("POST", "login/", "phone=12125550177&password=secret77").getAsJsonObject("user");
        // The id passed to VerifyActivity must equal the id the server returns when the same phone
        // and password log in.
        assertEquals(verify.getIntExtra("USER_ID", 0), user.get("id").getAsInt());
    }

    @Test
    public void theFormRefusesEmptyShortAndMismatchedPasswords() {
        // One submit carries an empty phone and empty passwords. The phone shows the empty-field
        // error but the password shows the length error, so an empty password is measured for
        // length rather than flagged as empty.
        fill("dana.cole@example.com", "", "", "");
        assertEquals(signup.getString(R.string.empty_field_error), String.valueOf(error(R.id.editTextPhone)));
        assertEquals(signup.getString(R.string.password_length_error), String.valueOf(error(R.id.editTextPassword)));

        // Passwords of equal length that differ only in the last character pass the length check
        // and reach the confirm check, whose error lands on the confirm field.
        fill("dana.cole@example.com", "2125550177", "secret77", "secret78");
        assertEquals(signup.getString(R.string.password_confirm_error), String.valueOf(error(R.id.editTextPasswordConfirm)));
        // One second idle lets anything the click queued run before checking that no screen
        // started.
        Host.idleFor(1000);
        assertNoScreenStarted();
    }

    @Test
    public void theServerRefusesAUsedEmailAndPhone() {
        fill("alex.rivera@example.com", Host.PHONE, "secret77", "secret77");
        // The email error appears later, so the test waits for it. The email message is compared
        // as literal text, while the phone message comes from a string resource.
        Host.idleUntil(() -> error(R.id.editTextEmail) != null);
        assertEquals("This email address has already been used.", String.valueOf(error(R.id.editTextEmail)));
        assertEquals(signup.getString(R.string.phone_used_error), String.valueOf(error(R.id.editTextPhone)));
        assertNoScreenStarted();
    }

    /** Only a permission request (no screen of the app) may have been started. */
    private static void assertNoScreenStarted() {
        // Loops until Host.started() returns null, so every pending intent is checked, not just
        // the latest; any intent naming a component fails the test.
        for (Intent next; (next = Host.started()) != null; ) {
            assertNull(next.getComponent());
        }
    }
}
