/*
 * Stand-in for the serialization parser's DeserializedClass: a class description read from the
 * stream (name, serialVersionUID, flags, fields, super class).
 */
package com.ibm.pd.parse.serialization;

import java.util.ArrayList;
import java.util.List;

public class DeserializedClass {
    public static boolean PrintClassInformation = false;

    static final byte SC_WRITE_METHOD = 0x01, SC_SERIALIZABLE = 0x02, SC_EXTERNALIZABLE = 0x04,
            SC_BLOCK_DATA = 0x08, SC_ENUM = 0x10;

    public final String Name;
    public final long SerialVersionUID;
    public byte Flags;
    public final List<DeserializedClassField> Fields = new ArrayList<DeserializedClassField>();
    public DeserializedClass SuperClass;
    /** Interface names of a proxy class. */
    public List<String> Interfaces;

    public DeserializedClass(String name, long serialVersionUID) {
        Name = name;
        SerialVersionUID = serialVersionUID;
    }

    public boolean hasWriteMethod() {
        return (Flags & SC_WRITE_METHOD) != 0;
    }

    public boolean isExternalizable() {
        return (Flags & SC_EXTERNALIZABLE) != 0;
    }

    public boolean isEnum() {
        return (Flags & SC_ENUM) != 0;
    }

    @Override
    public String toString() {
        if (!PrintClassInformation)
            return Name;
        return Name + " (serialVersionUID " + SerialVersionUID + ", flags 0x" + Integer.toHexString(Flags & 0xff)
                + ", fields " + Fields + (SuperClass != null ? ", extends " + SuperClass.Name : "") + ")";
    }
}
