/*
 * Built by PinChecker.parse. status is null when the reply's status text is missing or matches no
 * UserStatus name.
 */
package app.verify.response;

import app.verify.core.UserStatus;

/**
 * Reply to a PIN check: the server code and the number's status.
 */
public class CheckResponse {
    private int code;
    private UserStatus status;

    public CheckResponse(int code, UserStatus status) {
        this.code = code;
        this.status = status;
    }

    public int getCode() {
        return this.code;
    }

    public UserStatus getStatus() {
        return this.status;
    }
}
