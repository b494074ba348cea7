/*
 * Wraps one number string set at construction; the class exposes no accessor for it.
 */
package app.verify.core;

/**
 * Sent to listeners with every result; carries the number of the current request.
 */
public class VerifyEvent {
    private String number;

    public VerifyEvent(String number) {
        this.number = number;
    }
}
