package com.ibm.java.diagnostics.common.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The <code>TraceFormatter</code> class represents an implementation of the
 * <code>java.util.logging.Formatter</code> class. The purpose of the class is
 * to provide a custom formatter to generate the trace log in plain text
 * format. An example trace log would look like the following:
 * 
 * [Date] Elapsed Delta [ThreadId] Logger Message<br>
 * .
 * .
 * .
 * [Date] Elapsed Delta [ThreadId] Logger Message<br>
 * 
 * 
 */

public class TraceFormatter extends Formatter {
    /**
     * The exception indicator.
     */
    private static final String FOUND_EXCEPTION = "Found exception: ";

    /**
     * The new line character.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * The time in milliseconds when this class was loaded.
     */
    private static long INITIALIZATION_MILLIS = System.currentTimeMillis();

    /** {@link LogRecord#getMillis() } of the previously formatted record. */
    private static long LAST_MILLIS = INITIALIZATION_MILLIS;

    public TraceFormatter() {
    }

    /**
     * Appends the formatted log message to a buffer and returns the buffer as a
     * string. A trace log has the following format:
     *
     * [Date] Elapsed Delta [ThreadId] Logger Message<br>
     *
     * @param record
     *            A LogRecord Object representing a log message and required
     *            attributes.
     *
     * @return The formatted log message.
     */
    @Override
    public String format(final LogRecord record) {
        // A record with no logger name fails here with NullPointerException.
        String loggerName = record.getLoggerName();

        // shorten the logger name, remove all but the class name
        if (loggerName.indexOf('.') > -1) {
            loggerName = loggerName.substring(loggerName.lastIndexOf('.') + 1);
        }

        final StringBuffer buffer = new StringBuffer();

        // The columns are the current wall-clock time (not the record's time), ms since this class
        // loaded, ms since the previous formatted record, thread id, short logger name and
        // message. A record at load+1500 after one at load+1200 prints 1500 and 300.
        buffer.append(String.format("[%s] %4d %5d [%4d] %s %s", new Date(), record.getMillis()
                - INITIALIZATION_MILLIS, record.getMillis() - LAST_MILLIS, record.getThreadID(), loggerName,
                formatMessage(record)));
        buffer.append(NEWLINE);

        // write exception(s) if supplied
        Throwable ex = record.getThrown();

        while (ex != null) {
            buffer.append(FOUND_EXCEPTION); // exception message indicator
            buffer.append(ex.getMessage());
            buffer.append(NEWLINE);
            buffer.append(getStackTraceAsString(ex));
            ex = ex.getCause();
        }

        // This field is static, so the delta spans records from every TraceFormatter instance and
        // handler. It goes negative when a record is formatted after a later-stamped one.
        LAST_MILLIS = record.getMillis();
        return buffer.toString();
    }

    /*
     * A private utility method to convert a Throwable stacktrace into a string.
     */
    private String getStackTraceAsString(final Throwable exception) {
        final StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
