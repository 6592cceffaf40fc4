/*
 * Renders log records as HTML for a handler that writes getHead before the records and getTail at
 * the end, producing one page titled with the localized HTMLFormatter.title message. Each record
 * becomes a date, a level coloured by severity, the thread id, the short logger name and the
 * message, followed by a paragraph break and any exception chain.
 */
package com.ibm.java.diagnostics.visualizer.impl.logging;

import com.ibm.java.diagnostics.visualizer.impl.util.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A log formatter that generates pretty HTML with colors and emphasis for log entries.
 *
 */
public class HTMLFormatter extends Formatter 
{
    private static final String NEWLINE = System.getProperty("line.separator");
    private static final String TAIL = "</body>" + NEWLINE + "</html>";
    private static final String TRACE = Messages.getString("HTMLFormatter.title");
    private static final String H2_CLOSE = "</h2>" + NEWLINE;
    private static final String HTML_HEAD_HEAD_BODY_H2 = "<html>" + NEWLINE + "<head>" + NEWLINE + "</head>\n" + "<body>" + NEWLINE + "<h2>";
    private static final String RED_EM = "<em style=\"color:red\">";
    private static final String GREEN_EM = "<em style=\"color:green\">";
    private static final String EM_CLOSE = "</em>";
    private static final String EM = "<em>";
	private static final String TAB = "\t";
    private static final String FOUND_EXCEPTION = "Found exception: ";
    private static final String LINEBREAK = NEWLINE + "<p/>" + NEWLINE;

	
	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	@Override
	public String format( LogRecord record )
	{
        StringBuffer buffer = new StringBuffer();
    	String loggerName = record.getLoggerName();
    	
    	// strip the package information from the logger name because it makes the output too wide.
    	if ( loggerName.indexOf('.') > -1 ){
    		// Example: com.ibm.foo.Bar becomes Bar; a name with no dot is used unchanged.
    		loggerName = loggerName.substring(loggerName.lastIndexOf('.')+1);
    	}
    	
    	buffer.append(new Date(record.getMillis()));
    	buffer.append(TAB);   	
    	
    	Level level = record.getLevel();
    	
    	// WARNING, SEVERE and any custom level at or above WARNING are red. Only a level exactly
    	// equal to INFO is green. CONFIG, FINE and lower levels fall through to plain emphasis.
    	if ( level.intValue() >= Level.WARNING.intValue() ) {
    		buffer.append(RED_EM);
    		buffer.append(level);
    		buffer.append(EM_CLOSE);
    	} else if ( level.intValue() == Level.INFO.intValue() ) {
    		buffer.append(GREEN_EM);
    		buffer.append(level);
    		buffer.append(EM_CLOSE);
    	} else {
    		buffer.append(EM);
    		buffer.append(level);
    		buffer.append(EM_CLOSE);
    	}
    	
    	buffer.append(TAB);	
    	// %4d right-aligns the thread id in four columns, so thread 7 prints as [   7].
    	buffer.append(String.format("[%4d] %s %s", record.getThreadID(), loggerName, record.getMessage()));
    	
    	buffer.append(LINEBREAK);
	
        Throwable ex = record.getThrown();
        
        // Each cause in the chain gets a red heading and its message, followed by its stack trace
        // as plain text.
        while ( ex != null ) {
            buffer.append("<b style=\"color:red\">");
        	buffer.append(FOUND_EXCEPTION);
        	buffer.append("</b>");
            buffer.append(ex.getMessage());
            buffer.append(LINEBREAK);
            buffer.append(getStackTraceAsString(ex));
            ex = ex.getCause();
        }
        
		return buffer.toString();
	}
	
	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#getHead(java.util.logging.Handler)
	 */
	@Override
	public String getHead( Handler handler ) {
		// Opens html, head and body and puts the title in an h2; getTail closes body and html.
		return HTML_HEAD_HEAD_BODY_H2 + TRACE + H2_CLOSE;
	}
	
	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#getTail(java.util.logging.Handler)
	 */
	@Override
	public String getTail( Handler handler )
	{
		return TAIL;
	}
	
    private String getStackTraceAsString(Throwable exception) {
        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
