/*
 * Holds a key and its replacement value.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.strings;

public class StringPair {
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    String key;
    String value;

    public StringPair(String aKey, String aValue) {
        key = aKey;
        value = aValue;
    }

    public StringPair(char character, String aValue) {
        // Concatenating with the empty string turns the char into a one-character key.
        key = EMPTY_STRING + character;
        value = aValue;
    }
}
