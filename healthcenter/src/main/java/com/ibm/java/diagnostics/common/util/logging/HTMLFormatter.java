package com.ibm.java.diagnostics.common.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * The <code>HTMLFormatter</code> class represents an implementation of the
 * <code>java.util.logging.Formatter</code> class. The purpose of the class is
 * to provide a custom formatter to generate the trace log in HTML mode. An
 * example HTML trace log would look like the following:
 * 
 * <html>
 * <head></head>
 * <body>
 * <h2></h2>
 * Date <tab> Level <tab> [ThreadId] Logger Message<p/>
 * .
 * .
 * .
 * Date <tab> Level <tab> [ThreadId] Logger Message<p/>
 * </body>
 * </html>
 *
 * 
 */

public class HTMLFormatter extends Formatter {
    /**
     * The platform line separator, so output matches the local line-ending convention.
     */
    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * The tail of the HTML document to put after the logging.
     */
    private static final String TAIL = new StringBuilder("</body>").append(NEWLINE).append("</html>").toString();
    /**
     * An empty trace string, currently unused.
     */
    private static final String TRACE = "";
    /**
     * The tail of the H2 HTML tag with a newline.
     */
    private static final String H2_CLOSE = new StringBuilder("</h2>").append(NEWLINE).toString();
    /**
     * The beginning of the HTML document starting with the HTML tag, the head,
     * the tail of the head, the beginning of the body, and the H2 tag.
     */
    private static final String HTML_HEAD_HEAD_BODY_H2 = new StringBuilder("<html>").append(NEWLINE).append("<head>")
            .append(NEWLINE).append("</head>\n").append("<body>").append(NEWLINE).append("<h2>").toString();
    /**
     * The tags to highlight the level.
     */
    private static final String RED_EM = "<em style=\"color:red\">";
    /**
     * Used only for exactly INFO; see the level test in format.
     */
    private static final String GREEN_EM = "<em style=\"color:green\">";
    private static final String EM_CLOSE = "</em>";
    private static final String EM = "<em>";
    private static final String TAB = "\t";

    /**
     * The exception indicator.
     */
    private static final String FOUND_EXCEPTION = "Found exception: ";
    /**
     * The HTML line break.
     */
    private static final String LINEBREAK = NEWLINE + "<p/>" + NEWLINE;

    public HTMLFormatter() {
    }

    /**
     * Appends the formatted log message to a buffer and returns the buffer as a
     * string. A trace log written in HTML will have the following format:
     * 
     * Date <tab> Level <tab> [ThreadId] Logger Message<p/>
     * 
     * @return The formatted HTML log message.
     */
    @Override
    public String format(final LogRecord record) {
        final StringBuffer buffer = new StringBuffer();
        // A record with no logger name fails at indexOf with NullPointerException. "a.b.Foo"
        // becomes "Foo".
        String loggerName = record.getLoggerName();
        // shorten the logger name, remove all but the class name
        if (loggerName.indexOf('.') > -1)
            loggerName = loggerName.substring(loggerName.lastIndexOf('.') + 1);

        buffer.append(new Date(record.getMillis()));
        buffer.append(TAB);
        final Level level = record.getLevel();
        // SEVERE and WARNING are red and INFO is green. Every other level gets plain emphasis,
        // including CONFIG, the finer levels and any custom level between INFO and WARNING.
        if (level.intValue() >= Level.WARNING.intValue()) {
            buffer.append(RED_EM);
            buffer.append(level);
            buffer.append(EM_CLOSE);
        } else if (level.intValue() == Level.INFO.intValue()) {
            buffer.append(GREEN_EM);
            buffer.append(level);
            buffer.append(EM_CLOSE);
        } else {
            buffer.append(EM);
            buffer.append(level);
            buffer.append(EM_CLOSE);
        }
        buffer.append(TAB);
        // %4d is a minimum width, so thread 7 prints as "[   7]" and ids above 9999 widen the
        // column.
        buffer.append(String.format("[%4d] %s %s", record.getThreadID(), loggerName, formatMessage(record)));
        buffer.append(LINEBREAK);
        // write exception(s) if supplied
        Throwable ex = record.getThrown();
        // Each level of the cause chain gets a red bold heading, its message and its full trace.
        while (ex != null) {
            buffer.append("<b style=\"color:red\">");
            buffer.append(FOUND_EXCEPTION); // exception message indicator
            buffer.append("</b>");
            buffer.append(ex.getMessage());
            buffer.append(LINEBREAK);
            buffer.append(getStackTraceAsString(ex));
            ex = ex.getCause();
        }
        // return the writing
        return buffer.toString();
    }

    /**
     * Gets the HTML file header.
     * 
     * @param handler
     *            The handler for the beginning of the log capture.
     * @return The HTML file header.
     */
    @Override
    public String getHead(final Handler handler) {
        // Handlers write this once before the first record and the tail once at the end, so
        // together they bracket every formatted line. The h2 is left empty.
        return new StringBuilder(HTML_HEAD_HEAD_BODY_H2).append(H2_CLOSE).toString();
    }

    /**
     * Gets the HTML file tail.
     * 
     * @param handler
     *            The handler for the end of the log capture.
     * @return The HTML file tail.
     */
    @Override
    public String getTail(final Handler handler) {
        return TAIL;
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
