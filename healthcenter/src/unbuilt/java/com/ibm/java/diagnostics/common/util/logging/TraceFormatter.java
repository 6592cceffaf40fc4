package com.ibm.java.diagnostics.common.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The TraceFormatter is a custom implementation of the java.util.logging.Formatter class.  
 *
 */
public class TraceFormatter extends Formatter {

	private static final String FOUND_EXCEPTION = "Found exception: ";
	private static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Shared across all instances, so elapsed times count from class loading, not from formatter
	 * creation.
	 */
	private static long INITIALIZATION_MILLIS = System.currentTimeMillis();		
	private static long LAST_MILLIS = INITIALIZATION_MILLIS;

	@Override
	public String format(LogRecord record) {
		// shorten the logger name to its last part
		String loggerName = record.getLoggerName();
		
		// For example, a.b.Foo becomes Foo; a name without dots is used unchanged.
		if (loggerName.indexOf('.') > -1) { // ca.on.ibm.test.foo.bar -> bar
			loggerName = loggerName.substring(loggerName.lastIndexOf('.') + 1);
		}

		StringBuffer buffer = new StringBuffer();		
						
		buffer.append(
			String.format("%4d %5d [%4d] %s %s", 
			              (record.getMillis() - INITIALIZATION_MILLIS),
			              (record.getMillis() - LAST_MILLIS),
			              record.getThreadID(),
			              loggerName, 
			              formatMessage(record))
		);		
		buffer.append(NEWLINE);
			
		// add in the thrown throwable and its causes (if any)
		Throwable ex = record.getThrown();
		// Walks the cause chain, so each cause appears in its own block as well as in the
		// enclosing trace.
		while (ex != null) {
			buffer.append(FOUND_EXCEPTION);
			buffer.append(ex.getMessage());
			buffer.append(NEWLINE);
			buffer.append(getStackTraceAsString(ex));
			ex = ex.getCause();
		}
		
		// An unsynchronized static update, so concurrent formatting can skew the delta column.
		LAST_MILLIS = record.getMillis();		
		
		return buffer.toString();
	}

	/**
	 * Return a String of a throwable's stack trace.
	 * 
	 * @param exception  the throwable to print
	 * @return  the stack trace.
	 */
	private String getStackTraceAsString(Throwable exception) {
		StringWriter sw = new StringWriter();		
		exception.printStackTrace(new PrintWriter(sw, true)); // true -> auto flush
		return sw.toString();		
	}

}
