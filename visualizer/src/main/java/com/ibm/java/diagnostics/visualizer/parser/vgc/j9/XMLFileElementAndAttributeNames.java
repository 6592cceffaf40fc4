/*
 * Declares no members, so implementing it adds no constants.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.j9;

public interface XMLFileElementAndAttributeNames {
}
