/*
 * A checked exception that Writer's encode methods throw, carrying a message or a cause.
 */
package com.fenletix.supreme;

public final class WriterException extends Exception {
    public WriterException() {
    }

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }
}
