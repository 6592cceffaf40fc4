/*
 * Stand-in for the serialization parser's DeserializedField: a field value of a read object, with
 * the type it was set as.
 */
package com.ibm.pd.parse.serialization;

public class DeserializedField {
    public static boolean PrintTypeInformation = false;

    public final String Name;
    public Object Value;
    public final Class<?> Type;

    public DeserializedField(String name, Object value, Class<?> type) {
        Name = name;
        Value = value;
        Type = type;
    }

    @Override
    public String toString() {
        return toString("");
    }

    String toString(String indent) {
        String type = PrintTypeInformation && Type != null ? " (" + Type.getName() + ")" : "";
        return Name + type + " = " + DeserializedObject.format(Value, indent);
    }
}
