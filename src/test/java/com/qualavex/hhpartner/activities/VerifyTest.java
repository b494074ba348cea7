/*
 * Tests the SMS PIN screen against the server's verify endpoints, reading each PIN that was sent
 * out of the server log. open records the log's length before launching the screen, so sms
 * searches only text written during the current test. enter types a PIN and taps Verify. The tests
 * cover success, the refusal of short and wrong PINs, and the resend countdown, which they skip
 * past by idling the main looper for 61 seconds.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Pattern;
import me.philio.pinentry.PinEntryView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5 (and the phone verification client, job 53): the SMS PIN screen against the /verify API. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    /**
     * Captures the four digits that end a log line for the number given as USER_PHONE; the plus
     * sign comes from the logged message, not from the extra.
     */
    private static final Pattern SMS = Pattern.compile("SMS to \\+12125550177: .* (\\d{4})");
    private VerifyActivity screen;
    private int logStart;

    @Before
    public void open() throws Exception {
        StandIn.fresh();
        // Measured before launch, because launching the screen is what sends the first PIN.
        logStart = log().length();
        screen = Host.launch(VerifyActivity.class, new Intent()
                .putExtra("USER_PHONE", "12125550177").putExtra("USER_ID", 23).putExtra("JWT_ACCESS_TOKEN", "t"));
    }

    private static String log() {
        try {
            return new String(Files.readAllBytes(Paths.get("target/stand-in-server.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The n-th PIN as the stand-in's "SMS" carries it (it prints the message on its console). */
    private String sms(int n) {
        String[] pin = new String[1];
        // Skipping n-1 matches picks the n-th PIN logged since logStart, and the loop idles until
        // that many exist, so sms(2) waits for the resent message.
        Host.idleUntil(() -> (pin[0] = SMS.matcher(log().substring(logStart)).results()
                .skip(n - 1).map(found -> found.group(1)).findFirst().orElse(null)) != null);
        return pin[0];
    }

    private void enter(String pin) {
        ((PinEntryView) screen.findViewById(R.id.editTextVerificationCode)).setText(pin);
        screen.findViewById(R.id.buttonVerify).performClick();
    }

    @Test
    public void theRightPinVerifiesThePhone() {
        enter(sms(1));
        Host.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getData().toString().contains("phone=12125550177"));
    }

    @Test
    public void aShortOrWrongPinIsRefused() {
        String pin = sms(1);
        enter("12");
        assertEquals("Please enter correct pin code!", ShadowToast.getTextOfLatestToast());

        // The wrong PIN is the sent one plus one, wrapped at 10000 and padded to four digits, so a
        // sent 9999 becomes 0000 and never equals the right PIN.
        enter(String.format("%04d", (Integer.parseInt(pin) + 1) % 10000));
        Host.idleUntil(() -> screen.getString(R.string.verify_wrong_pin).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resendStaysOfferedWhenTheScreenComesBackFromTheBackStack() {
        // Idles past the countdown, then covers and restores the screen's fragment with a back
        // stack transaction; Resend must still be enabled once the view is rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.verifyFragment, new Fragment()).addToBackStack(null).commit();
        screen.getSupportFragmentManager().executePendingTransactions();
        screen.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(screen.findViewById(R.id.buttonResend).isEnabled());
    }

    @Test
    public void resendIsOfferedAfterTheCountdownAndSendsANewPin() {
        sms(1);
        View resend = screen.findViewById(R.id.buttonResend);
        // Resend stays disabled while the countdown runs and is enabled once 61 seconds have
        // passed.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        enter(sms(2));
        Host.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
