/*
 * Adds a VerifyTarget to the base country-and-number request; the no-argument constructor leaves
 * the target and all base fields null.
 */
package app.verify.model;

import app.verify.core.VerifyTarget;

public class VerificationRequestWithListener extends VerificationRequest {
    private VerifyTarget listener;

    public VerificationRequestWithListener() {
    }

    public VerifyTarget getListener() {
        return this.listener;
    }

    public VerificationRequestWithListener(String country, String number, VerifyTarget listener) {
        super(country, number);
        this.listener = listener;
    }
}
