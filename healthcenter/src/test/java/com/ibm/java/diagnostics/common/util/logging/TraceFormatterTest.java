/*
 * Checks that the plain and HTML trace formatters both fill a record's message placeholders from
 * its parameters, using one shared WARNING record.
 */
package com.ibm.java.diagnostics.common.util.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class TraceFormatterTest {

	/**
	 * The four placeholders {0} to {3} take the four parameters in order. The expected line shows
	 * the logger name's last part before the message.
	 */
	static LogRecord warning() {
		LogRecord record = new LogRecord(Level.WARNING, "Trace point {0} in component {1} has {2} parameters, expected {3}.");
		record.setLoggerName("com.ibm.java.diagnostics.healthcenter.stacks.J9AuxTraceHandler");
		record.setParameters(new Object[] { 1, "j9trc_aux", 1, 2 });
		return record;
	}

	@Test
	void messageParametersAreFilledIn() {
		String line = new TraceFormatter().format(warning());
		// The check uses contains, so whatever the formatter adds around the text is ignored. The
		// line itself is passed as the failure message.
		assertTrue(line.contains("J9AuxTraceHandler Trace point 1 in component j9trc_aux has 1 parameters, expected 2."), line);
	}

	@Test
	void htmlMessageParametersAreFilledIn() {
		String line = new HTMLFormatter().format(warning());
		assertTrue(line.contains("J9AuxTraceHandler Trace point 1 in component j9trc_aux has 1 parameters, expected 2."), line);
	}
}
