package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies one output stream of a command run by BlockingCommandRunner into a buffer, line by
 * line; with tee set, each line is also echoed to this process's stdout or stderr.
 */
public class IpStreamHandler implements Runnable {
	/**
	 * StringBuffer synchronizes each append, so another thread reading the buffer sees whole
	 * lines.
	 */
	private final StringBuffer buffer;
	private final String commandLabel;
	private final InputStream stream;
	private final boolean isStdOut;
	private final boolean tee;
	private final Logger logger;

	public IpStreamHandler(StringBuffer buffer, String commandLabel, InputStream stream, boolean isStdOut,
			boolean tee, Logger logger) {
		this.buffer = buffer;
		this.commandLabel = commandLabel;
		this.stream = stream;
		this.isStdOut = isStdOut;
		this.tee = tee;
		this.logger = logger;
	}

	@Override
	public void run() {
		// readLine strips line endings, so each line is rejoined with this platform's separator,
		// including a last line that had none.
		String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
		// Output is decoded with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append(lineSep);
				if (tee) {
					(isStdOut ? System.out : System.err).println(line);
				}
			}
		} catch (IOException e) {
			// A read failure ends the copy, and the lines read so far stay in the buffer.
			logger.log(Level.FINE, "IOException reading output of " + commandLabel, e); //$NON-NLS-1$
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// already finished
			}
		}
	}
}
