/*
 * Turns "startThreads2.2.1" thread-dump lines into thread events and into thread count and thread
 * detail series in the thread subsystem's data model. populateThreadData reads a timestamp and a
 * thread count from each line that begins with "startThreads". It then decodes one length-prefixed
 * thread record after another until the line ends, and passes each record to
 * createThreadDetailsDataPoint. Thread counts are held per timestamp and written through
 * createThreadNumberDataPoint when the timestamp changes, and once more after the last line. Every
 * read goes through the inherited position field, so fields must be read in exactly the order they
 * were written.
 */
package com.ibm.java.diagnostics.healthcenter.threads.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadInternalObject;
import com.ibm.java.diagnostics.healthcenter.threads.Messages;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;
import java.text.MessageFormat;

public class ThreadParser221 extends AbstractThreadParser {

	/**
	 * Prefix matched by canHandleVersion, so any identifier that starts with these characters,
	 * including a longer one, is accepted.
	 */
	private static final String VERSION = "startThreads2.2.1"; //$NON-NLS-1$

	/**
	 * Label of the per-thread series that lists the monitors and locks the thread owns.
	 */
	private static final String MONITORS = "monitors"; //$NON-NLS-1$

	public ThreadParser221() {
		CLASSNAME = ThreadParser221.class.getName();
	}

	protected boolean populateThreadData(DataBuilder data, String[] lines) {

		// Only the first line is checked here; later lines without the marker are skipped by the
		// loop below rather than rejected.
		if (!(lines[0].startsWith("startThreads"))) { //$NON-NLS-1$
			return false;
		}

		long timestamp = 0;
		long currentTimestamp = 0;
		String line;

		int threads = 0;


		DataBuilder threadData = getThreadSubsystemData(data);

		for (String line1 : lines) {

			line = line1;

			if (line.startsWith("startThreads")) { //$NON-NLS-1$

				position = 0;

				// Parsing starts two characters past the first delimiter the helper finds, which
				// skips the line's header.
				position = findNextDelimeter(line) + 2;

				//the timestamps in the log file
				timestamp = readNextLong(line, position);
				// For lines stamped 100, 100 and 200, the second line changes nothing here, the
				// third writes the count for 100, and the final call after the loop writes the
				// count for 200.
				if (((currentTimestamp != 0) && (currentTimestamp != timestamp))) {
					createThreadNumberDataPoint(threadData, threads, currentTimestamp);
					threads = 0;
				}
				currentTimestamp = timestamp;
				// The count kept for a timestamp is the one from the latest line with that
				// timestamp; earlier counts are overwritten, not summed.
				threads = readNextInteger(line, position);

				// Each pass decodes one thread record, and the loop ends only when the reads have
				// moved position to the end of the line; a field read with the wrong length shifts
				// every later field.
				while (position < line.length()) {

					int jvmHashCode = readNextInteger(line, position);

					int nameLength = readNextInteger(line, position);
					String name = readNextString(line, position, nameLength);

					int stateLength = readNextInteger(line, position);
					String state = readNextString(line, position, stateLength);

					StackTraceElement[] stackLines = null;
					int stackCount = readNextInteger(line, position);
					// A zero count leaves stackLines null, and the event and the details point
					// receive that null.
					if (stackCount > 0) {
						stackLines = new StackTraceElement[stackCount];
						for (int j = 0; j < stackCount; j++) {
							int clsNameLength = readNextInteger(line, position);
							String clsName = readNextString(line, position, clsNameLength);
							int methNameLength = readNextInteger(line, position);
							String methName = readNextString(line, position, methNameLength);
							int fileNameLength = readNextInteger(line, position);
							String fileName = readNextString(line, position, fileNameLength);
							int lineNumber = readNextInteger(line, position);
							stackLines[j] = new StackTraceElement(clsName, methName, fileName, lineNumber);
						}
					}

					int numMonitorsOwned = readNextInteger(line, position);
					MonitorInfo[] monitors = null;
					monitors = new MonitorInfo[numMonitorsOwned];
					for (int j = 0; j < numMonitorsOwned; j++) {
						int monClassNameLength = readNextInteger(line, position);
						String monClassName = readNextString(line, position, monClassNameLength);
						int monHashCode = readNextInteger(line, position);
						int monStackDepth = readNextInteger(line, position);
						// A depth of -1 means the monitor has no known frame; any other depth
						// indexes the stack array read above, so the monitor shares that
						// StackTraceElement.
						StackTraceElement ste = (monStackDepth == -1) ? null : stackLines[monStackDepth];
						monitors[j] = new MonitorInfo(monClassName, monHashCode, monStackDepth, ste);
					}

					int numLockSynsOwned = readNextInteger(line, position);
					LockInfo[] locks = null;
					locks = new LockInfo[numLockSynsOwned];
					for (int j = 0; j < numLockSynsOwned; j++) {
						int lockClassNameLength = readNextInteger(line, position);
						String lockClassName = readNextString(line, position, lockClassNameLength);
						int lockHashCode = readNextInteger(line, position);
						locks[j] = new LockInfo(lockClassName, lockHashCode);
					}


					int contendedLength = readNextInteger(line, position);
					String contendedMonitorName = null;
					// A zero length means the thread is not waiting on a monitor, so the name
					// stays null.
					if (contendedLength > 0) {
						contendedMonitorName = readNextString(line, position, contendedLength);
					}


					createThreadDetailsDataPoint(threadData, timestamp, name, state, numMonitorsOwned, monitors, locks, contendedMonitorName, stackLines);


				}


			}

		}

		// Writes the count for the last timestamp seen, which the change check inside the loop
		// never reaches.
		createThreadNumberDataPoint(threadData, threads, timestamp);

		return true;
	}



	/**
	 * Adds one point holding the thread count at the given timestamp to the thread-number series,
	 * creating and registering that series on first use; does nothing in event-only mode.
	 */
	private void createThreadNumberDataPoint(DataBuilder threadData, int threads, double timestamp) {

		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		String label = ThreadLabels.THREAD_NUMBER;

		DataBuilder threadNumberData = threadData.getData(label);
		if (threadNumberData == null) {
			threadNumberData = new TwoDimensionalDataImpl(label, numberAxisPair);
			threadData.addData(threadNumberData);
		}

		DataPointBuilder point = new DataPointImpl(0, timestamp, threads, numberAxisPair);

		((TwoDimensionalDataBuilder)threadNumberData).addDataPointBuilder(point);


	}


	private void createThreadDetailsDataPoint(DataBuilder threadData, double timestamp, String name, String state, int numMonitorsOwned, MonitorInfo[] monitorInfos, LockInfo[] lockInfos, String contendedMonitor, StackTraceElement[] stackLines) {

		// The event is built and handed to the thread event handler before the event-only check,
		// so every thread becomes an event even when no chart data is kept.
		ThreadInternalObject thread = new ThreadInternalObject((long)timestamp, name);
		thread.setContendedMonitor(contendedMonitor);
		thread.setLocksOwned(lockInfos);
		thread.setNumMonitorsOwned(numMonitorsOwned);
		thread.setOwnedMonitors(monitorInfos);
		thread.setState(state);
		thread.setThreadCallStack(stackLines);

		MarshallerImpl.getMarshaller().getThreadEventHandler().addEvent(thread);

		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		String label = ThreadLabels.THREADS;

		DataBuilder threadDetailsData = threadData.getData(label);
		// The details series is created on first use and then reused for every later thread in
		// every dump.
		if (threadDetailsData == null) {
			threadDetailsData = new TwoDimensionalDataImpl(label, numberAxisPair);
			threadData.addData(threadDetailsData);
		}

		TwoDimensionalDataBuilder monitors = null;
		// The sub-series gets one point per monitor, its class name plus the formatted locked
		// frame (or the unavailable text when the frame is null), then one point per lock class
		// name, all at the thread's timestamp.
		if (monitorInfos != null) {
			monitors = new TwoDimensionalDataImpl(MONITORS, numberAxisPair);
			for (MonitorInfo monitor : monitorInfos) {

				String frame = ((monitor.getLockedStackFrame()) == null) ? Messages.getString("ThreadParser221.data.unavailable") : monitor.getLockedStackFrame().toString(); //$NON-NLS-1$
				String desc = monitor.getClassName() + " " + MessageFormat.format(Messages.getString("ThreadParser221.frame"), frame); //$NON-NLS-1$ //$NON-NLS-2$
				DataPointBuilder point = new FullEventDataPoint(0, timestamp, desc, numberAxisPair);
				monitors.addDataPointBuilder(point);
			}

			for (LockInfo lock : lockInfos) {
				DataPointBuilder point = new FullEventDataPoint(0, timestamp, lock.getClassName(), numberAxisPair);
				monitors.addDataPointBuilder(point);
			}

		}

		DataPointBuilder point = new ThreadDataPointImpl(0, timestamp, name, state, numMonitorsOwned, monitors, contendedMonitor, numberAxisPair, stackLines, monitorInfos, lockInfos);

		((TwoDimensionalDataBuilder)threadDetailsData).addDataPointBuilder(point);



	}


	@Override
	protected boolean canHandleVersion(String version) {
		// Used by the factory to choose this parser for a matching version header.
		return version.startsWith(VERSION);
	}

}
