package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertEquals(main.getString(R.string.contact_base), ShadowToast.getTextOfLatestToast());
    }
}
