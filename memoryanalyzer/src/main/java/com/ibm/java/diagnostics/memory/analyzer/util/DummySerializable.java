/*
 * Declares an empty serializable class with a fixed serialization version.
 */
package com.ibm.java.diagnostics.memory.analyzer.util;

import java.io.Serializable;

public class DummySerializable implements Serializable {
	private static final long serialVersionUID = 15018190915275512L;
}
