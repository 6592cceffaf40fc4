/*
 * Marker interface with no methods, extended by ByteParser, FileParser and LineParser.
 */
package com.ibm.java.diagnostics.common.extensions.parsers;

public interface Parser {
}
