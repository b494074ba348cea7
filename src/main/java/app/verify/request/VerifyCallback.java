/*
 * Four outcomes a request handler reports: an ErrorCode failure, a raw numeric response code, an
 * IOException, or a user status.
 */
package app.verify.request;

import app.verify.core.ErrorCode;
import app.verify.core.UserStatus;

import java.io.IOException;

public interface VerifyCallback {
    void onFailure(ErrorCode errorCode);

    void onErrorCode(int errorCode);

    void onException(IOException e);

    void onStatus(UserStatus userStatus);
}
