/*
 * Declares the three constants None, Decode64 and Deserialize, with no behaviour attached.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

public enum TransformEnum {
    None, Decode64, Deserialize;
}
