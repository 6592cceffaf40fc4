package com.ibm.java.diagnostics.visualizer.impl.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A log formatter that prints the milliseconds since startup and since the previous
 * record, the thread id, the short logger name and the message in aligned columns.
 *
 */
public class TraceFormatter extends Formatter 
{
    private static final String FOUND_EXCEPTION = "Found exception: ";
    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Static, so both time bases are shared by every TraceFormatter in the class loader, starting
     * when the class loads.
     */
    private static long INITIALIZATION_MILLIS = System.currentTimeMillis();
    private static long LAST_MILLIS = INITIALIZATION_MILLIS;


	
	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	@Override
	public String format( LogRecord record )
	{
    	String loggerName = record.getLoggerName();
    	
    	// strip the package information from the logger name because it makes the output too wide.
    	if ( loggerName.indexOf('.') > -1 ){
    		loggerName = loggerName.substring(loggerName.lastIndexOf('.')+1);
    	}
    	
        StringBuffer buffer = new StringBuffer();

        // Show timing instead of date and time.
        buffer.append(String.format("%4d %5d [%4d] %s %s", (record.getMillis() - INITIALIZATION_MILLIS), 
        		(record.getMillis() - LAST_MILLIS), record.getThreadID(), loggerName, record.getMessage()));

        buffer.append(NEWLINE);
        
        Throwable ex = record.getThrown();
        
        while ( ex != null ) {
        	buffer.append(FOUND_EXCEPTION);
            buffer.append(ex.getMessage());
            buffer.append(NEWLINE);
            buffer.append(getStackTraceAsString(ex));
            ex = ex.getCause();
        }
        
        // Set after formatting, so the next record's delta is measured from this one, whichever
        // thread logged it.
        LAST_MILLIS = record.getMillis();
        return buffer.toString();
	}
	
    private String getStackTraceAsString(Throwable exception) {
        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
