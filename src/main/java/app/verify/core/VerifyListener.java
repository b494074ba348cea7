/*
 * Receives a VerifyClient's results. Every method except onException gets the client and an event
 * for the current number.
 */
package app.verify.core;

import app.verify.client.VerifyClient;

import java.io.IOException;

/**
 * Receives every result of a VerifyClient: verified, PIN sent (pending), an error, or an I/O
 * failure.
 */
public interface VerifyListener {
    void onVerified(VerifyClient client, VerifyEvent event);

    void onPending(VerifyClient client, VerifyEvent event);

    void onError(VerifyClient client, ErrorCode errorCode, VerifyEvent event);

    void onException(IOException exception);
}
