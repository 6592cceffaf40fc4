/*
 * Formats log records as an indented call trace. A record whose message is exactly ENTRY pushes
 * its timestamp and prints one tab stop deeper. The matching RETURN record prints at the same
 * depth with the elapsed milliseconds, then pops. Any other record is written flat with its level
 * and message. The nesting depth and start times are instance state kept across format calls, so
 * the output lines up only when one formatter sees entries and returns in call order.
 */
package com.ibm.java.diagnostics.visualizer.impl.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A log formatter that indents ENTRY and RETURN records by call depth and
 * shows the time elapsed between a method's entry and its return.
 *
 */
public class EntryAndExitFormatter extends Formatter 
{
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
    private static final String EXIT = "RETURN";
    private static final String ENTRY = "ENTRY";
    private static final int deltaLength = 12;
    /**
     * Circular stack of entry times. The first ENTRY writes to slot 1, because timingIndex is
     * advanced before writing. Nesting deeper than 99 wraps the index to 0, which resets the
     * indent and overwrites older start times.
     */
    private final long [] timingStack = new long[100];
    private int timingIndex = 0;

    /* (non-Javadoc)
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    @Override
    public String format(LogRecord record)
    {    
        StringBuffer buffer = new StringBuffer();
        
        String message = record.getMessage();
        
        if ( ENTRY.equals(message) ) {
            
            timingIndex = (timingIndex + 1) % timingStack.length;
            long millis = record.getMillis();
            timingStack[timingIndex] = millis;
            appendDate(buffer, millis);

            // Indent is taken after the push, so the outermost call gets one tab.
            for ( int i = 0; i < timingIndex; i++ ) {
                buffer.append(TAB);
            }            
            
            // These deltaLength spaces fill the place of the elapsed-time column on RETURN lines,
            // so the arrows of both kinds line up.
            for ( int i = 0; i < deltaLength; i++ ) {
                buffer.append(SPACE);
            }
            
            buffer.append(ENTRY_ARROW);
            appendMethod(record, buffer);
   
        } else if ( EXIT.equals(message) ) {
            
            long millis = record.getMillis();

            appendDate(buffer, millis);

            for ( int i = 0; i < timingIndex; i++ ) {
                buffer.append(TAB);
            }

            buffer.append(PLUS);
            // Example: entry at 1000 ms and return at 1250 ms give a delta of 250, printed as
            // 250.0 through Double; " + 250.0 ms" is 11 characters, so the loop below adds one
            // space to reach 12.
            long delta = millis - timingStack[timingIndex];
            String deltaString = new Double(delta).toString();
            buffer.append(deltaString);
            buffer.append(MS);
            
            for ( int i = (deltaString.length() + (PLUS.length() + MS.length())); i < deltaLength; i++ ) {
                buffer.append(SPACE);
            }

            buffer.append(EXIT_ARROW);
            appendMethod(record, buffer);
            
            // Pops only after printing, so the return shares its entry's indent. Adding the array
            // length keeps the index non-negative, so an unmatched RETURN at depth 0 moves the
            // index to 99.
            timingIndex = (timingIndex - 1 + timingStack.length) % timingStack.length;
            
        } else {
                   
            long millis = record.getMillis();
            
            appendDate(buffer, millis);
            buffer.append(TAB);
            buffer.append(record.getLevel());
            buffer.append(TAB);
            buffer.append(message);
        }
        
        Throwable ex = record.getThrown();
        
        // Walks the cause chain, printing each throwable's message and full stack trace in turn.
        while ( ex != null ) {
            buffer.append(FOUND_EXCEPTION);
            buffer.append(ex.getMessage());
            buffer.append(NEWLINE);
            buffer.append(getStackTraceAsString(ex));
            ex = ex.getCause();
        }
        
        buffer.append(NEWLINE);
        return buffer.toString();
    }
    
    private void appendDate(StringBuffer buffer, long millis)
    {
        buffer.append(OPEN_BRACKET);
        buffer.append(new Date(millis));
        buffer.append(CLOSE_BRACKET);
    }
    
    private void appendMethod( LogRecord record, StringBuffer buffer)
    {
        buffer.append(record.getSourceClassName());
        buffer.append(".");
        buffer.append(record.getSourceMethodName());
        buffer.append("()");        
    }
    
    private String getStackTraceAsString(Throwable exception) {
        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
