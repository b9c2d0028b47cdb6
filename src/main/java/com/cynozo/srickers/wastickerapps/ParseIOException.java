/*
 * A checked IOException subtype that carries only a message.
 */
package com.cynozo.srickers.wastickerapps;

import java.io.IOException;

public final class ParseIOException extends IOException {
    public ParseIOException(String message) {
        super(message);
    }
}
