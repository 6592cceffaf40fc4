/*
 * Stand-in for the serialization parser's ISerializationProvider: the stream a custom reader reads
 * from (block data and objects of the current object's own data).
 */
package com.ibm.pd.parse.serialization;

import java.io.IOException;
import java.io.ObjectInput;

public interface ISerializationProvider extends ObjectInput {
    /** The deserializer reading this stream (for logging). */
    JavaObjectDeserializer getCurrentDeserializer();

    /** Bytes left in the current block of data (0 when the next item is no block data). */
    int getCurrentBlockSize() throws IOException;

    /** Skips block data and objects up to the end of the current object's own data. */
    void readUntilBeforeEndOfBlock() throws IOException;

    /** Reads a whole serialization stream held in bytes, with the same custom readers. */
    Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException;
}
