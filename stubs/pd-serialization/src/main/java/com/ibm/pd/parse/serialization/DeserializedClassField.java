/*
 * Stand-in for the serialization parser's DeserializedClassField: one field of a class
 * description (type code, name and, for object fields, the type name).
 */
package com.ibm.pd.parse.serialization;

public class DeserializedClassField {
    public static boolean PrintTypeInformation = false;

    public final char TypeCode;
    public final String Name;
    public final String TypeName;

    public DeserializedClassField(char typeCode, String name, String typeName) {
        TypeCode = typeCode;
        Name = name;
        TypeName = typeName;
    }

    public boolean isPrimitive() {
        return TypeCode != 'L' && TypeCode != '[';
    }

    @Override
    public String toString() {
        return PrintTypeInformation ? TypeCode + " " + Name + (TypeName != null ? " " + TypeName : "") : Name;
    }
}
