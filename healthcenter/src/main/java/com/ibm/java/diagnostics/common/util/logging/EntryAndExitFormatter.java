package com.ibm.java.diagnostics.common.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * This class is a formatter for log entries that removes a lot of the noise
 * caused by auto method entry and exit logs.
 * 
 * When the top level logging method is called with a method name and a message
 * of ENTRY, the timestamp is recorded.
 * 
 * When the method completes with a message of RETURN, the elapsed time is
 * output.
 * 
 * Everything else is formatted in a logging point format.
 * 
 * To use: add configuration to logging.properties, e.g.
 * 
 * <pre>
 * &lt;logger&gt;.formatter = &lt;path&gt;.EntryAndExitFormatter
 * </pre>
 * 
 * <br>
 * <em>Note:</em> Only up to 100 entry points are recorded, any more and the
 * formatter will reuse a stack location. This means that an incorrect value
 * may be reported if the stack is deeper than 100 entry points and there has
 * been no exit.
 * 
 */
public class EntryAndExitFormatter extends Formatter {

    private static final String EXIT_ARROW = " < ";
    private static final String MS = " ms";
    private static final String ENTRY_ARROW = " > ";
    private static final String PLUS = " + ";
    private static final String SPACE = " ";
    private static final String TAB = "     ";
    private static final String CLOSE_BRACKET = "] ";
    private static final String OPEN_BRACKET = " [";
    private static final String FOUND_EXCEPTION = "Found exception: ";
    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Only the exact parameterless Logger.entering and Logger.exiting messages count as entry and
     * exit; "ENTRY {0}" falls through to the plain branch.
     */
    private static final String EXIT = "RETURN";
    private static final String ENTRY = "ENTRY";

    /**
     * Width of the elapsed-time column, so entry and exit arrows line up. " + ", the digits, " ms"
     * and padding add up to 12.
     */
    private static final int deltaLength = 12;

    // This array of longs is used as a stack to record start times of
    // method entries.
    private final long[] timingStack;

    // The current position in the stack holding the latest starting time.
    private int timingIndex;

    public EntryAndExitFormatter() {
        // Slot 0 is written only after wrapping, because an entry advances the index before it
        // stores.
        timingStack = new long[100];
        timingIndex = 0;
    }

    /**
     * Keeps state between calls. ENTRY pushes a start time and RETURN pops it, so records must be
     * formatted in call order for each delta to pair with its entry.
     */
    @Override
    public String format(final LogRecord record) {
        final StringBuffer buffer = new StringBuffer();

        final String message = record.getMessage();
        if (ENTRY.equals(message)) {
            // We've delegated from the top level logging method indicating
            // entry to a method, write the timestamp to the stack and output it
            // for user.
            timingIndex = (timingIndex + 1) % timingStack.length;
            // The 100th nested entry wraps the index to 0, and the 101st overwrites the first
            // entry's start time. Indentation drops back to zero at the wrap as well.
            final long millis = record.getMillis();
            timingStack[timingIndex] = millis;
            // The depth is timingIndex tabs of five spaces, so the first top-level entry is
            // already indented once.
            appendDate(buffer, millis);

            // Indent according to the depth of the stack.
            for (int i = 0; i < timingIndex; i++) {
                buffer.append(TAB);
            }

            // Place space where the delta would be logged for consistency with
            // elapsed time.
            for (int i = 0; i < deltaLength; i++) {
                buffer.append(SPACE);
            }

            // Add entry arrow
            buffer.append(ENTRY_ARROW);
            appendMethod(record, buffer);

        } else if (EXIT.equals(message)) {
            // We've delegated from the top level logging method indicating
            // exit from a method, retrieve start time from stack and output the
            // elapsed time in a user friendly format.
            final long millis = record.getMillis();
            appendDate(buffer, millis);

            // Indent according to the depth of the stack.
            for (int i = 0; i < timingIndex; i++) {
                buffer.append(TAB);
            }

            // Add plus + elapsed time
            buffer.append(PLUS);
            // An exit with no prior entry reads slot 0. That slot starts at 0, so the delta is
            // then the record's full epoch time.
            final long delta = millis - timingStack[timingIndex];
            // Going through Double appends a fraction, so 15 ms prints as "15.0".
            final String deltaString = new Double(delta).toString();
            buffer.append(deltaString);
            buffer.append(MS);

            // Add spacing to line entry and exit arrows, need to subtract 6
            // from the delta length to account for the " + " and " ms"
            // strings.
            for (int i = (deltaString.length() + (deltaLength - 6)); i < deltaLength; i++) {
                // The loop starts at length + 6 and stops at 12. "15.0" gets 2 spaces, making 3 +
                // 4 + 3 + 2 = 12. A delta string of six or more characters gets none.
                buffer.append(SPACE);
            }

            // Add exit arrow and method name
            buffer.append(EXIT_ARROW);
            appendMethod(record, buffer);
            // Pops after the line is built, so the exit is indented like its entry. Adding the
            // length keeps the index non-negative, so popping at 0 gives 99.
            timingIndex = (timingIndex - 1 + timingStack.length) % timingStack.length;
        } else {
            // We are not at the top of the logging delegation stack, just log
            // the normal point in a standard format.
            final long millis = record.getMillis();
            appendDate(buffer, millis);

            // Add tab to indent log point under elapsed time.
            buffer.append(TAB);
            buffer.append(record.getLevel());
            buffer.append(TAB);
            buffer.append(message);
        }

        // write exception(s) if supplied
        Throwable ex = record.getThrown();
        // Each level of the cause chain gets its own heading and full trace. printStackTrace
        // already prints the "Caused by" sections, so deeper causes appear more than once.
        for (; ex != null; ex = ex.getCause()) {
            buffer.append(FOUND_EXCEPTION);
            buffer.append(ex.getMessage());
            buffer.append(NEWLINE);
            buffer.append(getStackTraceAsString(ex));
        }

        buffer.append(NEWLINE);
        return buffer.toString();
    }

    /**
     * Append the date and time to the supplied {@link StringBuffer}
     * buffer.
     * 
     * @param buffer
     *            to write to.
     * @param millis
     *            timestamp to write to buffer.
     */
    private void appendDate(final StringBuffer buffer, final long millis) {
        // Log date timestamp
        buffer.append(OPEN_BRACKET);
        buffer.append(new Date(millis));
        buffer.append(CLOSE_BRACKET);
    }

    /**
     * Append the logging class and method to the supplied
     * {@link StringBuffer} buffer.
     * 
     * @param record
     *            the record holding the source class and method.
     * @param buffer
     *            to write to.
     */
    private void appendMethod(final LogRecord record, final StringBuffer buffer) {
        buffer.append(record.getSourceClassName());
        buffer.append(".");
        buffer.append(record.getSourceMethodName());
        buffer.append("()");
    }

    private String getStackTraceAsString(final Throwable exception) {
        final StringWriter sw = new StringWriter();
        // Autoflush makes the writer push each printed line into the StringWriter before it is
        // read.
        exception.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

}
