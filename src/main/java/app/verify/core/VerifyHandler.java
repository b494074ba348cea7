/*
 * Success and error hand back the target; an I/O failure carries only the exception.
 */
package app.verify.core;

import java.io.IOException;

/**
 * Receives the result of a VerifyRequest for its target.
 */
public interface VerifyHandler {
    void onSuccess(VerifyTarget target);

    void onError(VerifyTarget target, ErrorCode errorCode, String message);

    void onException(IOException exception);
}
