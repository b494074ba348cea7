/*
 * Checks the welcome screen. Log in starts LoginActivity, and Sign up only shows the contact-base
 * toast. A link with no known action passed to MainFragment.dispatchUri must return without an
 * exception. Recreating the activity must leave a single fragment.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.MainFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void logInOpensTheLoginScreenAndSignUpSendsToTheBase() {
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.login).performClick();
        Host.awaitStarted(LoginActivity.class);

        main.findViewById(R.id.signup).performClick();
        // Sign up opens no screen; the toast is its only response.
        assertEquals(main.getString(R.string.contact_base), ShadowToast.getTextOfLatestToast());

        // A link without an action is ignored, not a crash.
        ((MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainFragment))
                .dispatchUri(Uri.parse("partnerapp.example://MainFragment.chuber"));
    }

    @Test
    public void recreatedScreenShowsOneWelcome() {
        // recreate() rebuilds the activity from its saved state; a welcome fragment added again on
        // top of the restored one would make the count 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().recreate().get();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }
}
