/*
 * Maps status text from the server back to a UserStatus.
 */
package app.verify.response;

import app.verify.core.UserStatus;

public class StatusConverter {

    /**
     * The inverse of UserStatus.toString(). Null or any other text gives null.
     */
    public static UserStatus toUserStatus(String status) {
        // The comparison is case-sensitive: "USER_VERIFIED" matches, while "user_verified" gives
        // null.
        for (UserStatus userStatus : UserStatus.values()) {
            if (userStatus.toString().equals(status)) {
                return userStatus;
            }
        }
        return null;
    }
}
