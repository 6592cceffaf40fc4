package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment;

/**
 * The output, exit code and time-out flag of a command run by BlockingCommandRunner.
 */
public class CommandResult {
	private final String stdOut;
	private final String stdErr;
	private final int returnCode;
	private final boolean timedOut;

	/**
	 * Immutable: every field is final and set once here, so an instance can be handed between
	 * threads as is.
	 */
	public CommandResult(String stdOut, String stdErr, int returnCode, boolean timedOut) {
		this.stdOut = stdOut;
		this.stdErr = stdErr;
		this.returnCode = returnCode;
		this.timedOut = timedOut;
	}

	public String getStdOut() {
		return stdOut;
	}
}
