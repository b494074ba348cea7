/*
 * Receives the outcome of one server call and holds the VerifyCallback it reports to.
 * ServiceTask.send calls exactly one of onSuccess, onError or onException on the main thread.
 * Subclasses implement the first two and can use toErrorCode to turn a server code into an
 * ErrorCode.
 */
package app.network;

import app.verify.core.ErrorCode;
import app.verify.request.VerifyCallback;

import java.io.IOException;

/**
 * Receives the outcome of one server call: a parsed reply, an error, or an I/O failure. Subclasses
 * decide what each reply means and report it to the VerifyCallback.
 */
public abstract class BaseRequest<T> {
    /**
     * Set only by the constructor. onException uses it directly, so it must be non-null whenever
     * an I/O failure is reported.
     */
    private VerifyCallback callback;

    public BaseRequest(VerifyCallback callback) {
        this.callback = callback;
    }

    public VerifyCallback getCallback() {
        return this.callback;
    }

    public abstract void onSuccess(T response);

    public abstract void onError(ErrorCode errorCode, String message);

    /**
     * By default the exception goes to the callback unchanged.
     */
    public void onException(IOException exception) {
        this.callback.onException(exception);
    }

    /**
     * Maps a server code to an ErrorCode, with the same table as VerifyClient.onErrorCode plus 66.
     * Any code not listed becomes INTERNAL_ERR.
     */
    protected ErrorCode toErrorCode(int code) {
        // For example, code 16 and code 54 both give INVALID_PIN_CODE, code 66 gives the
        // stateless-verification status error, and an unlisted code such as 0 gives INTERNAL_ERR.
        switch (code) {
            case 2:
            case 4:
                return ErrorCode.INVALID_CREDENTIALS;
            case 9:
                return ErrorCode.QUOTA_EXCEEDED;
            case 53:
                return ErrorCode.INVALID_NUMBER;
            case 55:
                return ErrorCode.CANNOT_PERFORM_CHECK;
            case 58:
                return ErrorCode.SDK_REVISION_NOT_SUPPORTED;
            case 59:
                return ErrorCode.OS_NOT_SUPPORTED;
            case 60:
                return ErrorCode.THROTTLED;
            case 16:
            case 54:
                return ErrorCode.INVALID_PIN_CODE;
            case 17:
                return ErrorCode.INVALID_CODE_TOO_MANY_TIMES;
            case 66:
                return ErrorCode.INVALID_USER_STATUS_FOR_STATELESS_VERIFICATION;
            default:
                return ErrorCode.INTERNAL_ERR;
        }
    }
}
