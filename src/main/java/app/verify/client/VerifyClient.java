/*
 * Drives a phone-number verification and passes its outcomes on to registered listeners.
 * startVerification stores the country and number in a CheckVerificationRequest, builds fresh
 * StatelessRequest and CheckRequest handlers with this object as their callback, and hands the
 * request to the StatelessVerifier singleton. A pin arriving as a local broadcast is set on the
 * same stored request and sent through the PinChecker singleton with the CheckRequest handler.
 * Both handlers report back through the VerifyCallback methods, which turn response codes and user
 * statuses into listener calls. A start must come before any pin check, or the check fails with
 * VERIFICATION_NOT_STARTED.
 */
package app.verify.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import app.ContextHolder;
import app.verify.core.ErrorCode;
import app.verify.core.UserStatus;
import app.verify.core.VerifyEvent;
import app.verify.core.VerifyListener;
import app.verify.model.CheckVerificationRequest;
import app.verify.request.CheckRequest;
import app.verify.request.StatelessRequest;
import app.verify.request.VerifyCallback;
import app.verify.task.PinChecker;
import app.verify.task.StatelessVerifier;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public class VerifyClient implements VerifyCallback {
    public static final String TAG = "b";

    private ContextHolder context;
    /**
     * Starts as an empty request with no country or number, so hasRequiredFields is false and pin
     * checks are refused until a verification has been started.
     */
    private CheckVerificationRequest verifyRequest = new CheckVerificationRequest();

    /**
     * Listeners that receive every outcome; being a HashSet, it holds one entry per listener and
     * gives no fixed call order across listeners.
     */
    private HashSet<VerifyListener> listeners;
    private StatelessRequest statelessRequest;
    private CheckRequest checkRequest;

    /**
     * Receiver registered once, from the constructor, that feeds broadcast pins into verifyPin.
     */
    private BroadcastReceiver pinReceiver;

    /**
     * Registers the pin receiver at construction, so a pin broadcast can reach verifyPin before
     * startVerification; such a pin of four or more characters fails with
     * VERIFICATION_NOT_STARTED.
     */
    public VerifyClient(ContextHolder context) {
        new Handler();
        new Runnable() {
            @Override
            public void run() {
                VerifyClient.this.sendTimerDoneBroadcast();
            }
        };
        this.listeners = new HashSet<>();
        this.context = context;
        this.registerPinReceiver();
    }

    private void registerPinReceiver() {
        pinReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Broadcasts without a pin extra are ignored; one with a pin, even an
                        // empty one, goes to verifyPin, which rejects it if it is too short.
                        if (intent.hasExtra("pin")) {
                            Bundle bundle = intent.getExtras();
                            String pin = bundle.getString("pin");
                            Log.d(TAG, "pushPayloadBroadcastReceiver Pin: " + pin);
                            VerifyClient.this.verifyPin(pin);
                        }
                    }
                };

        LocalBroadcastManager.getInstance(context.getContext()).registerReceiver(pinReceiver,
                new IntentFilter("com.nexmo.sdk.push.BROADCAST_PIN"));
    }

    /**
     * Each start builds new handler objects, so checkRequest stays null until the first
     * startVerification; verifyPin only reaches it after a start has stored the required fields.
     */
    private void createRequests() {
        this.statelessRequest = new StatelessRequest(this);
        this.checkRequest = new CheckRequest(this);
    }

    private void checkListeners() {
        if (this.listeners.isEmpty()) {
        }
    }

    // Never reports the input as missing; the checks have no effect on the result.
    private boolean validateInput(String country, String number) {
        TextUtils.isEmpty(country);
        TextUtils.isEmpty(number);
        return false;
    }

    /**
     * Replaces the whole request, so a pin set on an earlier request is dropped; locks on this,
     * the same monitor used by applyPin and addListener.
     */
    private void storeVerifyRequest(String country, String number, boolean verified) {
        synchronized (this) {
            this.verifyRequest = new CheckVerificationRequest(country, number, verified);
        }
    }

    private void sendTimerDoneBroadcast() {
        Intent intent = new Intent("com.nexmo.sdk.verify.client.BROADCAST_MESSAGE");
        intent.putExtra("timer_state_done", true);
        LocalBroadcastManager.getInstance(this.context.getContext()).sendBroadcast(intent);
    }

    /**
     * Public entry point; always starts with the verified flag false.
     */
    public void startVerification(String country, String number) {
        this.runVerification(country, number, false);
    }

    /**
     * Checks run in order: a pin that is null, empty or shorter than four characters, e.g. "123",
     * gives INVALID_PIN_CODE; a pin like "1234" with no stored country or number gives
     * VERIFICATION_NOT_STARTED; otherwise the pin is sent for checking.
     */
    private void verifyPin(String pin) {
        if (!TextUtils.isEmpty(pin) && pin.length() >= 4) {
            if (!this.verifyRequest.hasRequiredFields()) {
                this.onFailure(ErrorCode.VERIFICATION_NOT_STARTED);
            } else {
                // The pin must be set before the request is handed to PinChecker, since the
                // checker is given this same object.
                this.applyPin(pin);
                PinChecker pinChecker = PinChecker.getInstance();
                pinChecker.setRequest(this.verifyRequest);
                pinChecker.execute(this.context, this.checkRequest);
            }
        }
        else
        {
            this.onFailure(ErrorCode.INVALID_PIN_CODE);
        }
    }

    /**
     * Stores the request before creating the handlers and starting StatelessVerifier, so the
     * verifier and later pin checks see the same country and number.
     */
    private void runVerification(String country, String number, boolean verified) {
        this.checkListeners();
        if (this.validateInput(country, number))
            this.onFailure(ErrorCode.NUMBER_REQUIRED);
         else {
            this.storeVerifyRequest(country, number, verified);
            this.createRequests();
            StatelessVerifier starter = StatelessVerifier.getInstance();
            starter.setRequest(this.verifyRequest);
            starter.execute(this.context, this.statelessRequest);
        }
    }

    public void addListener(VerifyListener listener) {
        if (!this.listeners.contains(listener)) {
            synchronized (this) {
                this.listeners.add(listener);
            }
        }
    }

    private void applyPin(String pin) {
        synchronized (this) {
            this.verifyRequest.setPin(pin);
        }
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
        if (!this.listeners.isEmpty()) {
            VerifyEvent event = new VerifyEvent(this.verifyRequest.getNumber());
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                VerifyListener verifyListener = (VerifyListener) iterator.next();
                verifyListener.onError(this, errorCode, event);
            }
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        switch (errorCode) {
            case 2:
            case 4:
                this.onFailure(ErrorCode.INVALID_CREDENTIALS);
                return;
            case 9:
                this.onFailure(ErrorCode.QUOTA_EXCEEDED);
                return;
            case 53:
                this.onFailure(ErrorCode.INVALID_NUMBER);
                return;
            case 55:
                this.onFailure(ErrorCode.CANNOT_PERFORM_CHECK);
                return;
            case 58:
                this.onFailure(ErrorCode.SDK_REVISION_NOT_SUPPORTED);
                return;
            case 59:
                this.onFailure(ErrorCode.OS_NOT_SUPPORTED);
                return;
            case 60:
                this.onFailure(ErrorCode.THROTTLED);
                return;
            case 16:
            case 54:
                this.onFailure(ErrorCode.INVALID_PIN_CODE);
                return;
            case 17:
                this.onFailure(ErrorCode.INVALID_CODE_TOO_MANY_TIMES);
                return;
            default:
                this.onFailure(ErrorCode.INTERNAL_ERR);
        }
    }

    @Override
    public void onStatus(UserStatus userStatus) {
        VerifyEvent event = new VerifyEvent(this.verifyRequest.getNumber());
        if (!this.listeners.isEmpty()) {
            Iterator iterator;
            VerifyListener verifyListener;
            if (userStatus == UserStatus.USER_VERIFIED) {
                iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    verifyListener = (VerifyListener) iterator.next();
                    verifyListener.onVerified(this, event);
                }
            } else if (userStatus == UserStatus.USER_PENDING) {
                iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    verifyListener = (VerifyListener) iterator.next();
                    verifyListener.onPending(this, event);
                }
            } else if (userStatus == UserStatus.USER_BLACKLISTED) {
                iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    verifyListener = (VerifyListener) iterator.next();
                    verifyListener.onError(this, ErrorCode.USER_BLACKLISTED, event);
                }
            } else if (userStatus == UserStatus.USER_UNKNOWN) {
                iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    verifyListener = (VerifyListener) iterator.next();
                    verifyListener.onError(this, ErrorCode.USER_UNKNOWN, event);
                }
            } else if (userStatus == UserStatus.USER_EXPIRED) {
                iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    verifyListener = (VerifyListener) iterator.next();
                    verifyListener.onError(this, ErrorCode.USER_EXPIRED, event);
                }
            } else if (userStatus == UserStatus.USER_FAILED) {
                iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    verifyListener = (VerifyListener) iterator.next();
                    verifyListener.onError(this, ErrorCode.USER_FAILED, event);
                }
            }
        }

    }

    @Override
    public void onException(IOException ex) {
        if (!this.listeners.isEmpty()) {
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                VerifyListener verifyListener = (VerifyListener) iterator.next();
                verifyListener.onException(ex);
            }
        }

    }
}
