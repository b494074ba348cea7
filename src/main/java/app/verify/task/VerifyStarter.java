/*
 * A separate singleton subclass of StatelessVerifier whose execute takes a VerifyRequest as the
 * handler. It has its own instance, so its stored request is separate from the one in
 * StatelessVerifier.getInstance().
 */
package app.verify.task;

import app.verify.model.CheckVerificationRequest;
import app.verify.request.VerifyRequest;

/**
 * Starts a verification for a VerifyRequest: the call of StatelessVerifier, "verify/json" with
 * country and number, read back as {code, status, message}.
 */
public class VerifyStarter extends StatelessVerifier {
    private static VerifyStarter instance;

    private VerifyStarter() {
    }

    public static synchronized VerifyStarter getInstance() {
        if (instance == null) {
            instance = new VerifyStarter();
        }
        return instance;
    }

    public void execute(CheckVerificationRequest request, VerifyRequest verifyRequest) {
        this.send(request, verifyRequest);
    }
}
