package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Abstract base class which provides the basic trace data writing capabilities.
 * 
 *
 */
public abstract class AbstractClientAdapter {
	
	/**
	 * Writes a request and response trace to an optional stream. All debugWrite calls and
	 * setDebugConsole share the instance lock, so trace lines from different threads do not
	 * interleave.
	 */
	protected Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);
	/**
	 * Stream used to write trace data
	 */
	protected OutputStreamWriter debugOut = null;
	
	/**
	 * Associate this object with the given OutputStream.
	 * If there is an existing valid OutputStream already 
	 * associated with this object then that connections is
	 * closed. 
	 * @param out The OutputStream to associate with the object.
	 *  If null is supplied then writing trace data is disabled.<br>
	 *  Otherwise the output stream will be wrapped 
	 *  by the stream passed in and the caller should 
	 *  handle the buffering of the stream as required via {@link java.io.BufferedOutputStream} 
	 */
	public synchronized void setDebugConsole(OutputStream out) {
	
		// Closing the writer also closes the stream it wraps. Close errors are dropped so that
		// replacing the console never fails.
		if(debugOut != null) {
			try { debugOut.close(); } catch(IOException io) {}
		}
		
		// Passing null closes the current writer but leaves debugOut pointing at it. Later writes
		// then throw and are swallowed by the catch blocks.
		if(out != null) {
			debugOut = new OutputStreamWriter(out);
		}
	}
	
	/**
	 * If debugging (and an active OutputStream) write the contents of the 
	 * result to debugging OutputStream.
	 * @param res {@see OpResult}
	 */
	public synchronized void debugWrite(OpResult res) {
		// Tracing is a no-op when no console is set. Every write failure is ignored so tracing can
		// never break command execution.
		if(debugOut == null)
			return;
		try {
			debugOut.write("< ");
			debugOut.write("Server response code : " + res.getResult() + "\n");
			debugOut.write(res.getData());
			debugOut.write("\n");
			debugOut.flush();
		} catch(Exception e) {}
	}
	
	/**
	 * If debugging (and an active OutputStream) write the contents of the 
	 * command to the debugging OutputStream.
	 * @param command A command to DDR server
	 */
	public synchronized void debugWrite(String command) {
		if(debugOut == null) {
			return;
		}
		try {
			debugOut.write("> ");
			debugOut.write(command);
			debugOut.write("\n");
			debugOut.flush();
		} catch(Exception e) {}
	}
	
	/**
	 * If debugging (and an active OutputStream) write the contents of the 
	 * command to the debugging OutputStream.
	 * @param command A command to DDR server
	 */
	public synchronized void debugWrite(String command, Map<String,String[]> args) {
		if(debugOut == null) {
			return;
		}
		try {
			debugOut.write("> ");
			debugOut.write(command);
			// Renders arguments as a query string, for example {a=[1,2]} gives "cmd?a=1,2".
			// Several keys are written back to back with no separator, and HashMap key order is
			// not fixed.
			if(args.size() > 0) {
				debugOut.write("?");
				
				for(String key : args.keySet()) {
					debugOut.write(key + "=");
					String[] arglist = args.get(key);
					
					// Counts values so that a comma goes between them but not after the last one.
					int i = 0;
					int size = arglist.length;
					for(String val : arglist) {
						debugOut.write(val);
						if(i < size - 1)
							debugOut.write(",");
						i++;
					}
				}
			}
			debugOut.write("\n");
			debugOut.flush();
		} catch(Exception e) {}
	}
}
