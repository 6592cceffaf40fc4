/*
 * Gives the events data its label by reusing the shared JVMLabels.EVENTS text.
 */
package com.ibm.java.diagnostics.healthcenter.events.parser;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public class EventLabels {
	public static final String DATA_LABEL = JVMLabels.EVENTS;
}
