/*
 * Stand-in for the serialization parser's IDeserializer: reads the data a class writes itself
 * (writeObject or writeExternal) into the object being built.
 */
package com.ibm.pd.parse.serialization;

import java.io.IOException;

public interface IDeserializer {
    void read(DeserializedObject obj, ISerializationProvider stream) throws IOException, ClassNotFoundException;
}
