/*
 * Verifies a phone number and acts as the listener of its VerifyClient. onCreate reads USER_PHONE
 * and USER_ID, works out the region, attaches VerifyFragment and starts the verification. The
 * fragment then reports through onUriReceived: action 1 carries an entered PIN and action 2 asks
 * to start again. onVerified returns the id and phone in a result URI and closes the screen;
 * errors and I/O failures only show a toast and leave it open.
 */
package com.qualavex.hhpartner.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import app.ContextHolder;
import app.verify.client.VerifyClient;
import app.verify.core.ErrorCode;
import app.verify.core.VerifyEvent;
import app.verify.core.VerifyListener;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.VerifyFragment;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.i.PhoneUtils;

import java.io.IOException;

/**
 * Checks the phone number of a new sign-up with an SMS PIN. The check starts on create; the PIN
 * from VerifyFragment goes to the client as a local broadcast. A verified number returns
 * RESULT_OK to SignupActivity.
 */
public class VerifyActivity extends BaseActivity implements UriListener, VerifyListener {
    private FragmentManager fragmentManager;
    private VerifyFragment verifyFragment;
    private FragmentTransaction fragmentTransaction;
    private VerifyClient verifyClient;
    private String phoneNumber;
    private String countryCode;
    /**
     * Copied into the result URI on success.
     */
    private int userId;

    @Override
    public void onUriReceived(Uri uri) {
        switch (uri.getQueryParameter("action")) {
            case "1": {
                // VerifyClient listens for the PIN on this broadcast.
                Intent intent = new Intent("com.nexmo.sdk.push.BROADCAST_PIN");
                intent.putExtra("pin", uri.getQueryParameter("code"));
                // A local broadcast is delivered only inside this app's process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            }
            case "2": {
                // Starts again with the same country and number computed in onCreate.
                verifyClient.startVerification(countryCode, phoneNumber);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so the caller must supply
        // USER_PHONE and USER_ID.
        phoneNumber = bundle.getString("USER_PHONE");
        userId = bundle.getInt("USER_ID");
        // Computed once, and reused both for the first start and for every restart through action
        // 2.
        countryCode = getCountryCode(phoneNumber);

        fragmentManager = getSupportFragmentManager();
        verifyFragment = VerifyFragment.newInstance();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.verifyFragment, verifyFragment).commit();

        // The listener is added before startVerification, so the first result has somewhere to go.
        verifyClient = new VerifyClient(new ContextHolder(this));
        verifyClient.addListener(this);
        verifyClient.startVerification(countryCode, phoneNumber);
    }

    /**
     * The stored number is the country code followed by the national number, without "+". When
     * it cannot be parsed, the region of the device is used.
     */
    private String getCountryCode(String number) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Prefixing "+" lets the parser read the country calling code from the number itself,
            // so no default region is needed. getRegionCodeForNumber gives null when no region
            // matches, and the method then falls through to the device's country.
            String region = phoneUtil.getRegionCodeForNumber(phoneUtil.parse("+" + number, null));
            if (region != null)
                return region;
        } catch (NumberParseException ignored) {}
        // Also reached when parsing throws NumberParseException.
        return PhoneUtils.getCountryIso(this);
    }

    @Override
    public void onVerified(VerifyClient client, VerifyEvent event) {
        // The result URI carries action=1 with the user id and the phone number as query
        // parameters.
        Uri uri = Uri.parse("studio.example://VerifyActivity.chuber?action=1&id=" + userId + "&phone=" + phoneNumber);
        // setResult comes before finish, so the caller receives RESULT_OK with this data.
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }

    @Override
    public void onPending(VerifyClient client, VerifyEvent event) {
        // The PIN is on its way; VerifyFragment already waits for it.
    }

    @Override
    public void onError(VerifyClient client, ErrorCode errorCode, VerifyEvent event) {
        // Only INVALID_PIN_CODE gets its own message; every other ErrorCode shows the generic
        // failure text.
        if (errorCode == ErrorCode.INVALID_PIN_CODE)
            Toast.makeText(this, getString(R.string.verify_wrong_pin), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, getString(R.string.verify_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onException(IOException exception) {
        Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
    }
}
