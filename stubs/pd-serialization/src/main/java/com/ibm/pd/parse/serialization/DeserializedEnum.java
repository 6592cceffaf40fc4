/*
 * Stand-in for the serialization parser's DeserializedEnum: an enum constant read from the stream.
 */
package com.ibm.pd.parse.serialization;

public class DeserializedEnum {
    public static boolean PrintClassInformation = false;

    public final DeserializedClass Class;
    public String Constant;

    public DeserializedEnum(DeserializedClass cls) {
        Class = cls;
    }

    @Override
    public String toString() {
        return (PrintClassInformation ? Class + "." : "") + Constant;
    }
}
