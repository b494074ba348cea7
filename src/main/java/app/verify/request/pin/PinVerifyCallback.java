/*
 * Pin-check outcome callback: the accepted pin on success, an ErrorCode with a message on error,
 * plus exceptions.
 */
package app.verify.request.pin;

import app.verify.core.ErrorCode;
import app.verify.request.ExceptionCallback;

public interface PinVerifyCallback extends ExceptionCallback {
    void onPinSuccess(String pin);

    void onPinError(ErrorCode errorCode, String message);
}
