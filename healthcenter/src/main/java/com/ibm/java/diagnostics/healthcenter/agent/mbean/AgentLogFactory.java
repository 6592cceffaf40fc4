package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.text.MessageFormat;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Sets up the agent's loggers: one parent logger for the agent packages writing to the console,
 * each line tagged with the process id; FINE level when the agent debug property is set.
 */
public class AgentLogFactory {

	private static final String AGENT_LOGGER = "com.ibm.java.diagnostics.healthcenter.agent"; //$NON-NLS-1$
	private static final String DEBUG_PROPERTY = "com.ibm.java.diagnostics.healthcenter.agent.debug"; //$NON-NLS-1$

	/**
	 * Volatile because setPid is unsynchronized while the formatter reads pid on whichever thread
	 * logs. A value set later changes the tag on later lines.
	 */
	private static volatile int pid = 0;
	/**
	 * Only read or written inside the synchronized setUpLogging, so it needs no volatile.
	 */
	private static boolean initialised = false;

	public static void setPid(int processId) {
		pid = processId;
	}

	public static synchronized Logger setUpLogging(Class<?> clazz) {
		Logger parent = Logger.getLogger(AGENT_LOGGER);
		// The handler is attached only once. Without this flag, every call would add another
		// ConsoleHandler and each record would print once per call.
		if (!initialised) {
			initialised = true;
			Level level = System.getProperty(DEBUG_PROPERTY) != null ? Level.FINE : Level.INFO;
			Handler handler = new ConsoleHandler();
			handler.setLevel(level);
			handler.setFormatter(new Formatter() {
				@Override
				public String format(LogRecord record) {
					// For example, pid 1234 gives "[1234] INFO com.ibm...HCLaunchMBean: text". If
					// setPid was never called, the tag is "[0]".
					return MessageFormat.format("[{0}] {1} {2}: {3}{4}", //$NON-NLS-1$
							Integer.toString(pid), record.getLevel(), record.getLoggerName(), formatMessage(record),
							System.lineSeparator());
				}
			});
			parent.addHandler(handler);
			// This stops records also reaching the root logger's console handler, which would
			// print each line twice.
			parent.setUseParentHandlers(false);
			// The level is set on both the logger and the handler; the handler's own level would
			// otherwise filter FINE records out.
			parent.setLevel(level);
		}
		// Class loggers inside the agent package inherit this parent's handler by name. A class
		// outside that package gets a logger without it. A null class gets the parent itself.
		return Logger.getLogger(clazz == null ? AGENT_LOGGER : clazz.getName());
	}
}
