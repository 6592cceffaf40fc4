package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one external command to completion or timeout. Stdout and stderr are drained on separate
 * threads so neither pipe fills while this thread polls for the exit code.
 */
public class BlockingCommandRunner {

	/**
	 * Shell convention for a process ended by SIGTERM: 128 + 15. Reported when the exit value is
	 * still unavailable after destroy().
	 */
	private static final int SIGTERM_RC = 143;

	private ProcessBuilder pb;
	private ArrayList<String> command;
	private String commandLabel;
	private Logger logger;

	/**
	 * @param command
	 *            The command as an ArrayList to pass to a ProcessBuilder
	 * @param commandLabel
	 *            An arbitrary String used to label the command in
	 *            log/non-log output
	 * @param redirectErrorStream
	 *            A boolean indicating whether data to stderr should be parsed
	 *            as part of the stdout stream
	 */
	public BlockingCommandRunner(ArrayList<String> command, String commandLabel, boolean redirectErrorStream, Logger logger) {
		this.command = command;
		this.commandLabel = commandLabel;
		this.logger = logger;

		// Built once. Each runCommand call starts a new process from the same command.
		pb = new ProcessBuilder(command);
		pb.redirectErrorStream(redirectErrorStream);
	}

	private void logCommand() {
		StringBuffer cmdString = new StringBuffer();
		for (Iterator<String> iterator = this.command.iterator(); iterator.hasNext();) {
			String cmdItem = iterator.next();
			cmdString.append(cmdItem);
			cmdString.append(" ");
		}
		this.logger.fine("Running command: " + cmdString.toString());
	}

	/**
	 * Start the requested process, capture its data and exit code, then return these as a CommandResult object
	 * 
	 * @param timeout
	 *            Number of seconds to wait for the process to complete. Also time allowed to complete remaining data collection once process has completed
	 * @param tee
	 *            A boolean that will cause the process output to still be written to the agent's stdout/stderr
	 * @return A CommandResult object comprised of the process's output, exit code and an indication if the process had to be shut down
	 */
	public CommandResult runCommand(int timeout, boolean tee) {

		logCommand();

		Process p = null;
		// Stays -1 only when the process could not be started.
		int rc = -1;
		try {
			p = pb.start();

		} catch (IOException e) {
			this.logger.log(Level.FINE, "IOException when starting process for: " + this.commandLabel, e);
			rc = -1;
		}

		// Problem launching process, bomb out early
		if (p == null) {
			return new CommandResult(null, null, rc, false);
		}

		StringBuffer stdOut = new StringBuffer();
		StringBuffer stdErr = new StringBuffer();

		// Dispatch off a pair of thread to capture all stream output
		Runnable outHandler = new IpStreamHandler(stdOut, this.commandLabel, p.getInputStream(), true, tee, this.logger);
		Runnable errHandler = new IpStreamHandler(stdErr, this.commandLabel, p.getErrorStream(), false, tee, this.logger);

		Thread outT = new Thread(outHandler);
		Thread errT = new Thread(errHandler);
		outT.start();
		errT.start();

		// Now wait for the process to complete on the main thread. If not
		// finished within a given timeout, we try to stop the process by asking
		// politely with destroy(). At this point, give the std out/err handler
		// threads up to the timeout each to shut down their flow.
		// There is a small window where we could lose some output as the process
		// is terminated while we're in the middle of reading it.
		boolean timedOut = false;
		// Polls once a second. With timeout 60, destroy is first requested after the 60th
		// one-second sleep. With timeout 0 it is requested after the first sleep.
		for (int i = 0; i <= timeout; i++) {
			try {
				// exitValue throws IllegalThreadStateException while the process is running, which
				// makes it a non-blocking check.
				rc = p.exitValue();
				this.logger.fine(this.commandLabel + ": return code: " + rc);
				break;

			} catch (IllegalThreadStateException itse) {

				// Not yet finished, sleep for a second
				try {
					// An interrupt is logged and polling continues. The interrupted status is not
					// restored.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					this.logger.log(Level.FINE, "Interrupted waiting for " + this.commandLabel + " process", e);
				}

				// Our timeout has expired, so try to terminate the process
				if (i + 1 >= timeout) {
					this.logger.fine("Timed out waiting for command to complete: " + this.commandLabel);
					this.logger.fine("Requesting to terminate process for: " + this.commandLabel);
					// destroy() need not end the process at once, so exitValue below may still
					// throw.
					p.destroy();
					try {
						rc = p.exitValue();
					} catch (IllegalThreadStateException e) {
						rc = SIGTERM_RC;
						this.logger.log(Level.FINE, "IllegalThreadStateException trying to get rc after destroying " + this.commandLabel + " process", e);
					}
					timedOut = true;
				}
			}
		}

		try {
			// Each join waits up to timeout seconds, so collection after exit can take twice the
			// timeout. A timeout of 0 makes join wait without limit.
			outT.join(timeout * 1000);
		} catch (InterruptedException e) {
			this.logger.log(Level.FINE, "Interrupted waiting for " + this.commandLabel + " stdout", e);
		}

		try {
			errT.join(timeout * 1000);
		} catch (InterruptedException e) {
			this.logger.log(Level.FINE, "Interrupted waiting for " + this.commandLabel + " stderr", e);
		}

		// Output may be partial if a handler thread was still reading when its join gave up.
		return new CommandResult(stdOut.toString(), stdErr.toString(), rc, timedOut);
	}
}
