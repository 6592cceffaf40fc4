/*
 * Builds a text report of every live thread in the JVM from the platform ThreadMXBean. getJMXData
 * sets up the shared static bean and capability flags once, then calls the synchronized report
 * builder. Each non-null ThreadInfo becomes one line: a marker and version, then fields ended by
 * "@#", with each string written as its length, the delimiter, then the text. A line holds the
 * timestamp, thread count, id, name, state, stack frames, locked monitors, locked synchronizers
 * and the lock being waited on. On hard real-time VMs, or when the JVM reports it cannot read
 * thread states, the report is empty.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.threads;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.Util;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;

public class ThreadDataProvider {
	public static final String CAPABILITY_THREAD_SUBSYSTEM = "threads_subsystem";

	/**
	 * Ends every length prefix and numeric field; strings carry their length in front of them.
	 */
	private static final String DELIMITER = "@#";
	private static final String START_THREAD_REPORT = "startThreads";

	private static final String NEW_LINE = System.getProperty("line.separator");

	private static final String EMPTY_STRING = "";
	private static final String REPORT_VERSION = "3.0.7";
	public static final String SET_STACK_DEPTH = "setStack";

	private static final String REALTIME_IDENTIFIER = "real-time";
	private static final String SOFT_REALTIME_IDENTIFER = "srt";

	public static final String TAG = "ThreadsSource";

	/**
	 * Shared by all calls; null means providerInitialisation has not yet run.
	 */
	private static ThreadMXBean threadBean = null;

	// Vars to check whether JVM supports getThreadInfo(long[], boolean, boolean)
	private static boolean isObjectMonitorUsageSupported = false;
	/**
	 * Both flags stay false when the JVM lacks the query methods, so getThreadInfo then asks for
	 * no monitor or synchronizer data.
	 */
	private static boolean isSynchronizerUsageSupported = false;

	/*
	 * Returns the Threads report
	 */
	public static String getJMXData() {

		// Must run first, because getThreadReport uses threadBean without a null check.
		providerInitialisation();

		return getThreadReport();
	}

	private static void providerInitialisation() {

		// Later calls reuse the bean and the flags read on the first call.
		if (threadBean != null) {
			return;
		}
		threadBean = java.lang.management.ManagementFactory.getThreadMXBean();

		try {
			isObjectMonitorUsageSupported = threadBean.isObjectMonitorUsageSupported();
			isSynchronizerUsageSupported = threadBean.isSynchronizerUsageSupported();
		} catch (NoSuchMethodError nsme) {
			// Ignore, JVM doesn't support these methods
		}
	}

	/*
	 * Returns string representation of thread information.
	 */
	private synchronized static String getThreadReport() {

		String threads;
		// Thread reports are skipped on hard real-time VMs
		if (!Util.isHardRealTimeVM()) {
			threads = EMPTY_STRING;
			// Threads may end between this snapshot and getThreadInfo; their entries come back
			// null and are skipped below.
			long[] threadIDs = threadBean.getAllThreadIds();
			ThreadInfo[] infos = null;

			// One timestamp is shared by every line of a report.
			long timestamp = System.currentTimeMillis();
			try {
				infos = threadBean.getThreadInfo(threadIDs, isObjectMonitorUsageSupported, isSynchronizerUsageSupported);
			} catch (NoSuchMethodError nsme) {
				/*
				 * The current JVM doesn't support longMonitorUsage, extendedMonitors or both. Fall back to getThreadInfo(threadIDs)
				 */

				infos = threadBean.getThreadInfo(threadIDs);

			} catch (IllegalArgumentException iae) {

				// On IllegalArgumentException, keep only positive ids and retry once.
				List<Long> threadIDsAux = new ArrayList<Long>();

				// Drop invalid (non-positive) thread ids
				for (long threadID : threadIDs) {
					if (threadID > 0) {
						threadIDsAux.add(threadID);
					}
				}

				// For example, ids {1, 0, 5} become {1, 5}, and this reduced length is later
				// written as the thread count.
				threadIDs = new long[threadIDsAux.toArray().length];
				int i = 0;
				for (long threadID : threadIDsAux) {
					threadIDs[i] = threadID;
					i++;
				}

				// Retry with the filtered ids
				infos = threadBean.getThreadInfo(threadIDs, isObjectMonitorUsageSupported, isSynchronizerUsageSupported);

			} catch (java.lang.InternalError ie) {
				/*
				 * Skip this report if the JVM couldn't read the thread state values
				 */
				if (ie.getMessage().contains("JVM_GetThreadStateValues")) {
					// An InternalError naming JVM_GetThreadStateValues gives an empty report; any
					// other InternalError is rethrown.
					return EMPTY_STRING;

				} else {
					throw ie;
				}

			}

			StringBuffer buffer = new StringBuffer();
			int totalElements = 0;
			for (ThreadInfo info : infos) {

				if (info != null) {

					String name = info.getThreadName();
					long threadId = info.getThreadId();
					java.lang.Thread.State state = info.getThreadState();
					String monitorNames = "";
					int ownedMonitors = 0;
					String lockSynchronizers = "";
					int ownedLockSynchronizers = 0;

					// Try to fetch monitors from ThreadInfo Object. An exception is thrown, if current JVM doesn't support this new method.
					try {
						MonitorInfo[] monitors = info.getLockedMonitors();
						// Starts at the array length and drops by one for each null entry, so it
						// counts only the entries written.
						ownedMonitors = monitors.length;
						StringBuffer sb = new StringBuffer();
						for (MonitorInfo monitor : monitors) {
							if (monitor != null) {
								sb.append(monitor.getClassName().length());
								sb.append(DELIMITER);
								sb.append(monitor.getClassName());

								sb.append(monitor.getIdentityHashCode());
								sb.append(DELIMITER);
								sb.append(monitor.getLockedStackDepth());
								sb.append(DELIMITER);
							} else {
								ownedMonitors--; // Discount monitor
							}
						}
						monitorNames = sb.toString();

						// Each synchronizer is written as name length, delimiter, name, identity
						// hash, delimiter.
						LockInfo[] locks = info.getLockedSynchronizers();
						ownedLockSynchronizers = locks.length;
						sb = new StringBuffer();
						for (LockInfo lock : locks) {
							sb.append(lock.getClassName().length());
							sb.append(DELIMITER);
							sb.append(lock.getClassName());
							sb.append(lock.getIdentityHashCode());
							sb.append(DELIMITER);
						}
						// If either lock method is missing, the counts stay 0 and the strings stay
						// empty, so those sections are written as "0@#".
						lockSynchronizers = sb.toString();
					} catch (NoSuchMethodError nsme) {
						// Ignore missing method
					}

					String contendedMonitor = "";

					// Null when the thread waits on no lock; it is turned into an empty string so
					// it is written as "0@#".
					contendedMonitor = info.getLockName();
					if (contendedMonitor == null) {
						contendedMonitor = "";
					}

					String stackInfo = "";
					int stackElements = 0;
					StackTraceElement[] stack = info.getStackTrace();

					StringBuffer buf = new StringBuffer();
					for (StackTraceElement element : stack) {
						String className = element.getClassName();
						String fileName = element.getFileName();
						// Frames with no file name get an empty one, so their length prefix is 0.
						if (fileName == null) {
							fileName = "";
						}
						String methodName = element.getMethodName();
						int lineNumber = element.getLineNumber();

						// For example, class "A", method "run", no file and line -1 give
						// "1@#A3@#run0@#-1@#".
						buf.append(className.length()).append(DELIMITER).append(className).append(methodName.length()).append(DELIMITER).append(methodName)
								.append(fileName.length()).append(DELIMITER).append(fileName).append(lineNumber).append(DELIMITER);
						stackElements++;
					}
					stackInfo = buf.toString();

					// For example, 2 monitors and 3 frames give 6 + 4 + 1 + 6 + 1 = 18.
					totalElements = 6 + ownedMonitors * 2 + 1 + stackElements * 2 + 1;
					// Marker and version are joined with no delimiter: "startThreads3.0.7".
					buffer.append(START_THREAD_REPORT);
					buffer.append(REPORT_VERSION);

					buffer.append(DELIMITER).append(timestamp);
					buffer.append(DELIMITER).append(threadIDs.length);
					buffer.append(DELIMITER).append(totalElements);

					buffer.append(DELIMITER).append(threadId);
					buffer.append(DELIMITER).append(name.length());
					buffer.append(DELIMITER);
					buffer.append(name);

					// For example, RUNNABLE is written as "8@#RUNNABLE".
					buffer.append(state.toString().length());
					buffer.append(DELIMITER);
					buffer.append(state.toString());
					// Each section is a count and a delimiter, followed by its entries only when
					// the count is positive.
					buffer.append(stackElements);
					buffer.append(DELIMITER);
					if (stackElements > 0) {
						buffer.append(stackInfo);
					}
					buffer.append(ownedMonitors);
					buffer.append(DELIMITER);
					if (ownedMonitors > 0) {
						buffer.append(monitorNames);
					}

					buffer.append(ownedLockSynchronizers);
					buffer.append(DELIMITER);
					if (ownedLockSynchronizers > 0) {
						buffer.append(lockSynchronizers);
					}

					buffer.append(contendedMonitor.length());
					buffer.append(DELIMITER);
					buffer.append(contendedMonitor);
					buffer.append(NEW_LINE);

				}
			}

			threads = buffer.toString();

			// Returns the built text, which is empty when every ThreadInfo was null.
			if (threads != null) {
				return threads;

			}
			return EMPTY_STRING;
		}
		// Reached only on hard real-time VMs.
		return EMPTY_STRING;
	}

}
