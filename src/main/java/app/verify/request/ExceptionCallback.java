/*
 * Single-method callback that receives an IOException.
 */
package app.verify.request;

import java.io.IOException;

public interface ExceptionCallback {
    void onException(IOException exception);
}
