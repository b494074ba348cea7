/*
 * Exercises the two-signer pad of SignatureActivity, opened for reservation 301 with SIGNED false.
 * draw sends a four-event touch stroke to the pad view. The tests draw for the customer, tap
 * btnDriver to switch, draw again and tap OK. They then check the result code, the reservation's
 * customer_signature on the server, or the customer.png file in the app's files folder. The last
 * test shows that switching with nothing drawn brings a toast, and OK then leaves the screen open.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
    }

    private static SignatureActivity pad() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class)
                .putExtra("RESERVATION_ID", 301).putExtra("SIGNED", false);
        return Host.launch(SignatureActivity.class, intent);
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void draw(Activity activity) {
        View pad = activity.findViewById(R.id.view);
        // All events share the down time t, as one gesture must. Event i comes 20 ms later and
        // sits 30 px right and 15 px down, so the stroke runs from (20,40) through (50,55) and
        // (80,70) to (110,85).
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 20 + i * 30, 40 + i * 15, 0));
        }
    }

    @Test
    public void customerAndDriverSignAndTheReceiptIsUploaded() throws Exception {
        Host.signIn();
        SignatureActivity activity = pad();
        draw(activity);
        activity.findViewById(R.id.btnDriver).performClick();
        draw(activity);
        activity.findViewById(R.id.buttonOK).performClick();
        // The result code and the server record are read only after the screen starts finishing.
        Host.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(Host.get("baseaccountreservations/301/").get("customer_signature").isJsonNull());
    }

    @Test
    public void theCustomerSigningAgainAfterTheDriverHasTheNewDrawingSaved() throws Exception {
        Host.signIn();
        SignatureActivity activity = pad();
        draw(activity);
        activity.findViewById(R.id.btnDriver).performClick();
        draw(activity);
        activity.findViewById(R.id.btnCustomer).performClick();
        // the file the switch wrote is marked old, so that a write at OK shows
        File customer = new File(activity.getFilesDir(), "customer.png");
        customer.setLastModified(0);
        draw(activity);
        activity.findViewById(R.id.buttonOK).performClick();
        Host.idleUntil(activity::isFinishing);
        // Any write at OK stamps the current time, so a nonzero stamp shows the redrawn customer
        // signature was saved again.
        assertNotEquals(0, customer.lastModified());
    }

    @Test
    public void switchingSignerWithoutDrawingAsksForASignature() {
        // This test never signs in; the toast and the open screen are checked without any server
        // call.
        SignatureActivity activity = pad();
        activity.findViewById(R.id.btnDriver).performClick();
        assertEquals(activity.getString(R.string.pls_sign), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.buttonOK).performClick();
        assertFalse(activity.isFinishing());
    }
}
