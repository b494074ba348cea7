package app.verify.core;

/**
 * Marks whatever a VerifyRequest reports to; it is handed back to the VerifyHandler unchanged.
 */
public interface VerifyTarget {
}
