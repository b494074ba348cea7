/*
 * An IOException subclass that carries only a caller-supplied message.
 */
package app.verify.client;

import java.io.IOException;

public class ClientException extends IOException {

    public ClientException(String msg) {
        super(msg);
    }
}
