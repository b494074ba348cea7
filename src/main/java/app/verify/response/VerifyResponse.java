/*
 * Built by StatelessVerifier.parse from the reply to a verification start. status is null when the
 * status text is missing or unknown, and message is null when the reply has no message field.
 */
package app.verify.response;

import app.verify.core.UserStatus;

/**
 * Reply to a verification start: the server code, the number's status and a message.
 */
public class VerifyResponse {
    private int code;
    private UserStatus status;
    private String message;

    public VerifyResponse(int code, UserStatus status, String message) {
        this.code = code;
        this.status = status;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public UserStatus getStatus() {
        return this.status;
    }

    public String getMessage() {
        return this.message;
    }
}
