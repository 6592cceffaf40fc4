/*
 * Stand-in for the serialization parser's StopDeserializingException: a custom reader throws it
 * when the rest of the stream cannot be read; the deserializer then returns what it has read.
 */
package com.ibm.pd.parse.serialization;

import java.io.IOException;

public class StopDeserializingException extends IOException {
    private static final long serialVersionUID = 1L;

    public StopDeserializingException(String message) {
        super(message);
    }
}
