/*
 * Lists the verification states. Text that matches no constant name gives null from
 * StatusConverter, not USER_UNKNOWN.
 */
package app.verify.core;

/**
 * Where a number stands in its verification. The server sends it as the constant's name, for
 * example "USER_PENDING"; StatusConverter reads it back.
 */
public enum UserStatus {
    USER_NEW,
    USER_PENDING,
    USER_VERIFIED,
    USER_BLACKLISTED,
    USER_EXPIRED,
    USER_FAILED,
    USER_UNKNOWN
}
