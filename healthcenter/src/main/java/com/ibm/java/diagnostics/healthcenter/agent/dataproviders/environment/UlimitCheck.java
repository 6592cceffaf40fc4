package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.Messages;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class collects ulimit output on supported systems
 */
public class UlimitCheck {

	/**
	 * Output of the hard limits listing. Stays empty on platforms other than AIX and Linux.
	 */
	protected String ulimitHardAllOutput = "";
	String ulimitHardCoreOutput = "";

	private String osName;
	private boolean isAIX;
	private boolean isLinux;
	
	private Logger logger;

	/**
	 * On AIX ulimit is run as a binary. On Linux it is a shell builtin, so it goes through bash
	 * -c. -H selects hard limits.
	 */
	private static final String[] ULIMIT_AIX_ALL = { "/usr/bin/ulimit", "-H", "-a" };
	private static final String[] ULIMIT_AIX_CORE = { "/usr/bin/ulimit", "-H", "-c" };
	private static final String[] ULIMIT_LINUX_CORE = { "/bin/bash", "-c", "ulimit -H -c" };
	private static final String[] ULIMIT_LINUX_ALL = { "/bin/bash", "-c", "ulimit -H -a" };

	public UlimitCheck() {
		osName = System.getProperty("os.name");
		// Exact match on os.name. Any other OS name leaves both flags false, and the check does
		// not apply.
		isAIX = osName.equals("AIX");
		isLinux = osName.equals("Linux");

		if (isAIX || isLinux) {
			logger = AgentLogFactory.setUpLogging(UlimitCheck.class);

			// Both "ulimit -H -a" and "ulimit -H -c" are collected
			ulimitHardAllOutput = getUlimitStdOut(true);
			ulimitHardCoreOutput = getUlimitStdOut(false);
		}
	}

	/**
	 * Alternative constructor to override Ulimit Hard Core output for test purposes
	 * 
	 * @param ulimitCore
	 *            The simulated ulimit core output to use
	 */
	public UlimitCheck(String ulimitCore) {
		// No logger is set up and no command is run, so only the report methods are usable.
		ulimitHardCoreOutput = ulimitCore;

		// Treat as Linux so the check applies
		isLinux = true;
	}

	/**
	 * Collect the stdout of the ulimit tool on the current platform
	 * 
	 * @param ulimitAll
	 *            A boolean requesting that 'ulimit -H -a' should be executed; 'ulimit -H -c' is executed when false
	 * @return A string representing the ulimit output for the requested command
	 */
	private String getUlimitStdOut(boolean ulimitAll) {

		// Returns null on unsupported platforms.
		if (!appliesToPlatform()) {
			return null;
		}

		String[] cmdArray = null;
		String cmdLabel = null;

		if (ulimitAll) {
			cmdLabel = "ulimit all";
			if (isAIX) {
				cmdArray = ULIMIT_AIX_ALL;
			} else {
				cmdArray = ULIMIT_LINUX_ALL;
			}

		} else {
			cmdLabel = "ulimit core";
			if (isAIX) {
				cmdArray = ULIMIT_AIX_CORE;
			} else {
				cmdArray = ULIMIT_LINUX_CORE;
			}
		}

		ArrayList<String> cmd = null;
		if (cmdArray != null) {
			// Copied into a real ArrayList because BlockingCommandRunner takes ArrayList, not the
			// fixed-size list from Arrays.asList.
			cmd = new ArrayList<String>(Arrays.asList(cmdArray));
		} else {
			cmd = new ArrayList<String>();
		}

		BlockingCommandRunner ulimitRunner = new BlockingCommandRunner(cmd, cmdLabel, false, logger);
		// Waits up to 60 seconds. Output is not echoed to the agent's streams.
		CommandResult cr = ulimitRunner.runCommand(60, false);

		return cr.getStdOut();
	}

	public boolean appliesToPlatform() {
		if (!isAIX && !isLinux) {
			return false;
		}

		return true;
	}

	/**
	 * null when the platform does not apply. CONFIG when the core limit is unlimited. WARNING
	 * otherwise, including empty or null output.
	 */
	public Level getUlimitReportPriority() {
		Level l = null;

		if (appliesToPlatform()) {
			if (isUnlimited(ulimitHardCoreOutput)) {
				l = Level.CONFIG;
			} else {
				l = Level.WARNING;
			}
		}
		return l;
	}

	/**
	 * Is the supplied ulimit core output string reporting that unlimited corefiles are allowed
	 * 
	 * @param ulimitCore
	 *            String representing the Ulimit -H -c output
	 * @return true if String reports unlimited
	 */
	private boolean isUnlimited(String ulimitCore) {
		if (ulimitCore != null) {
			// Substring match: any occurrence of "unlimited" counts.
			return ulimitCore.contains("unlimited");
		}
		return false;
	}

	/**
	 * Return suitable output for the ulimit status
	 * 
	 * @return Human readable report of the potential effect of the current ulimit configuration for this platform.
	 */
	public String getReport() {
		// Callers must handle null on unsupported platforms.
		if (!appliesToPlatform()) {
			return null;
		}

		String report = null;
		String lineSep = System.getProperty("line.separator");

		if (isUnlimited(ulimitHardCoreOutput)) {
			report = Messages.getString("UlimitCheck.0") + lineSep + ulimitHardAllOutput;
		} else {
			report = Messages.getString("UlimitCheck.1") + lineSep + Messages.getString("UlimitCheck.2") + lineSep + Messages.getString("UlimitCheck.3") + lineSep
					+ ulimitHardAllOutput;
		}
		return report;
	}
}
