/*
 * Examines the threads subsystem data to build a structured recommendation of good things,
 * information, warnings and problems, then attaches it to the threads subsystem. postprocess runs
 * the steps in a fixed order: the thread total, the blocked-thread scan at the latest sample, the
 * VM-level warning, monitor owner resolution and deadlock search, the high-level message, and the
 * agent version check. The two thread lists are instance state that checkForBlockedThreads
 * refills, and the owner and deadlock steps read them, so those steps must run after it within the
 * same call. An owner is found by matching a thread's contended monitor name against the comments
 * of the monitor points each thread holds.
 */
package com.ibm.java.diagnostics.healthcenter.threads.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.threads.Messages;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreadAnalyserPostProcessor extends PostProcessorBase implements
		PostProcessor {

	private final static Logger TRACE = LogFactory.getTrace(ThreadAnalyserPostProcessor.class);
	private static final String CLASS_NAME = ThreadAnalyserPostProcessor.class.getName();	
	
	private static final String BLOCKED = "BLOCKED";
	/**
	 * Requires four numeric groups; only the first two, the major and minor numbers, are read.
	 */
	private static final Pattern AGENT_VERSION_REGEX = Pattern.compile("(\\d+)\\.(\\d+).(\\d+).(\\d+)");
	
	/**
	 * Threads in the BLOCKED state at the latest sample; these are cleared and refilled on each
	 * postprocess call.
	 */
	private ArrayList<ThreadDataPointImpl> blockedThreadsList = new ArrayList<ThreadDataPointImpl>();
	/**
	 * Every thread at the latest sample, blocked or not.
	 */
	private ArrayList<ThreadDataPointImpl> completeThreadsList = new ArrayList<ThreadDataPointImpl>();

	@Override
	public void postprocess(DataBuilder builder, OutputProperties props) {
		TRACE.entering(CLASS_NAME,"postprocess");
		SubsystemDataBuilder subsystemBuilder = (SubsystemDataBuilder)builder.getTopLevelData(JVMLabels.THREADS);
		// With no threads subsystem, nothing is analysed or added.
		if (subsystemBuilder != null) {
			// Clearing the value and dropping any earlier recommendation lets a repeated run
			// replace the previous result instead of adding to it.
			subsystemBuilder.clearValue();
			subsystemBuilder.removeData(ThreadLabels.RECOMMENDATION_LABEL);
			StructuredStringDataImpl recommendation = new StructuredStringDataImpl(ThreadLabels.RECOMMENDATION_LABEL);
			addThreadTotal(subsystemBuilder, recommendation);
			checkForBlockedThreads(subsystemBuilder,recommendation);
			checkForVMLevelOwnedMonitors(builder,recommendation);
			// Owner and deadlock analysis runs only when at least one thread is blocked at the
			// latest sample.
			if (!blockedThreadsList.isEmpty()) {
				findOwnersOfAllMonitors();
				checkForDeadlocks(recommendation);
			}
			setHighLevelMessage(subsystemBuilder, recommendation);
			isAppropriateAgentLevel(builder,recommendation);
			// The recommendation is attached last, once every check has filled it.
			subsystemBuilder.addData(recommendation);
		}
		TRACE.exiting(CLASS_NAME,"postprocess");
	}

	private void addThreadTotal(SubsystemDataBuilder subsystemBuilder,
			StructuredStringDataBuilder recommendation) {
		DataBuilder data = subsystemBuilder.getData(ThreadLabels.THREAD_NUMBER);
		if (data != null) {
			DataPoint lastDataPoint = ((TwoDimensionalDataBuilder) data).getLastDataPoint();
			if (lastDataPoint != null) {
				// The Y value of the last thread-count point is truncated to an int, so 42.0 is
				// reported as 42.
				int i = (int)lastDataPoint.getY();
				recommendation.addGoodThing(MessageFormat.format(Messages.getString("ThreadAnalyserPostProcessor.thread.total"), i));
			}
		}
		
	}

	private void checkForBlockedThreads(SubsystemDataBuilder threadsBuilder,
			StructuredStringDataBuilder recommendation) {
		
		// The lists are reset first, so a run whose data is missing or empty leaves them empty
		// rather than stale.
		this.blockedThreadsList.clear();
		this.completeThreadsList.clear();
		
		DataBuilder rawThreadsBuilder = threadsBuilder.getData(ThreadLabels.THREADS);
		DataBuilder rawThreadNumberBuilder = threadsBuilder.getData(ThreadLabels.THREAD_NUMBER);
		TwoDimensionalDataBuilder threadsBuilderl = (TwoDimensionalDataBuilder) rawThreadsBuilder;
		TwoDimensionalDataBuilder threadNumberBuilder = (TwoDimensionalDataBuilder) rawThreadNumberBuilder;
		if (!(threadsBuilderl == null || threadNumberBuilder == null || threadsBuilderl.isEmpty() || threadNumberBuilder.isEmpty())) {
			// maxX is the latest sample time. Only points whose raw X equals it exactly are kept:
			// with points at 100 and 200, only those at 200 count.
			double maxX = threadNumberBuilder.getMaxX().getRawX();
			int blockedCount = 0;
			for (DataPointBuilder threadBuilder : threadsBuilderl.getDataPoints()) {
				if (threadBuilder.getRawX() == maxX) {
					ThreadDataPointImpl thread = (ThreadDataPointImpl) threadBuilder;
					// The state is compared case-insensitively, so "Blocked" also counts.
					if (BLOCKED.equalsIgnoreCase(thread.getState())) {
						blockedCount++;
						blockedThreadsList.add(thread);
					}
					completeThreadsList.add(thread);
				}
			}
			if (blockedCount > 0) {
				recommendation.addInformation(MessageFormat.format(Messages.getString("ThreadAnalyserPostProcessor.threads.blocked"), blockedCount));
			}			
		}		
	}

	/**
	 * For each blocked thread not yet reported, walks its owner chain. When the walk finds a
	 * cycle, each thread gathered on the chain is reported as a problem with its name, contended
	 * monitor and owner.
	 */
	private void checkForDeadlocks(StructuredStringDataBuilder recommendation) {

		Iterator<ThreadDataPointImpl> iterator = blockedThreadsList.iterator();
		
		List<ThreadDataPointImpl> deadlocksFound = new ArrayList<ThreadDataPointImpl>();
		
		while(iterator.hasNext()) {
			ThreadDataPointImpl thread = iterator.next();
			// Skipping threads that are already reported stops a single cycle being reported once
			// for each of its members.
			if (deadlocksFound.contains(thread)) {
				continue;
			}
			
			ArrayList<ThreadDataPointImpl> deadlockedTags = new ArrayList<ThreadDataPointImpl>();

			if (walkThreadTree(deadlockedTags, thread)) {
				for (ThreadDataPointImpl l:deadlockedTags) {
					deadlocksFound.add(l);
					recommendation.addProblem(MessageFormat.format(Messages.getString("ThreadAnalyserPostProcessor.deadlock.detected"), l.getComment(), l.getContendedMonitor(), l.getContendedMonitorOwner()));
				}
			};
		}	

	}

	/**
	 * Follows owner links recursively, looking only among blocked threads. It returns true once an
	 * owner already gathered comes up again. Example: A waits on a monitor held by B, and B waits
	 * on one held by A. Starting from A, B is added, then A, then B is found again, so the result
	 * is true with the list [B, A].
	 */
	private boolean walkThreadTree(ArrayList<ThreadDataPointImpl> deadlockedThreads, ThreadDataPointImpl thread) {

		ThreadDataPointImpl owner = findMonitorOwner(thread, blockedThreadsList);
		
		if (owner != null) {
			// follow the chain of monitor owners and see if it leads back to a thread already visited
			if (thread.getComment().equals(owner.getComment())) {
				// the thread appears to own the monitor it is waiting on, so this is not treated as a deadlock
				return false;
			}
			// Because owners are looked up only among blocked threads, the chain ends with false
			// when it reaches an owner that is not blocked.
			if (deadlockedThreads.contains(owner)) {
				return true;
			} else {
				// Records the owner's name on the waiting thread for the problem message.
				thread.setContendedMonitorOwner(owner.getComment());
				deadlockedThreads.add(owner);
				return walkThreadTree(deadlockedThreads, owner);
			}
		}
		return false;
	}

	/**
	 * Looks for owners among all threads at the latest sample, not only blocked ones, so waits
	 * that are not deadlocks also get an owner name.
	 */
	private void findOwnersOfAllMonitors() {
		for (ThreadDataPointImpl contendedThreadPoint:completeThreadsList) {
			if (contendedThreadPoint.getContendedMonitor() != null) {
				ThreadDataPointImpl owner = findMonitorOwner(contendedThreadPoint, completeThreadsList);
				if (owner != null) {
					contendedThreadPoint.setContendedMonitorOwner(owner.getComment());
				}
			}
		}
	}	

	/**
	 * Linear search that returns the first thread in list order holding a monitor whose comment
	 * equals the contended monitor name, or null if no thread does.
	 */
	private ThreadDataPointImpl findMonitorOwner(ThreadDataPointImpl blocked,
			ArrayList<ThreadDataPointImpl> threadsList) {
		
		for (ThreadDataPointImpl thread : threadsList) {
			TwoDimensionalDataBuilder monitors = thread.getMonitors();
			if (monitors != null) {
				DataPointBuilder[] dataPointBuilders = monitors.getDataPoints();
				for (DataPointBuilder monitor : dataPointBuilders) {
					if (monitor.getComment().equals(blocked.getContendedMonitor())) {
						return thread;
					}
				}
			}
		}		
		return null;
	}
	
	/**
	 * Adds a warning when the VM level checker reports Java 5; nothing happens when the
	 * environment data or its checker is absent.
	 */
	private void checkForVMLevelOwnedMonitors(DataBuilder builder,
			StructuredStringDataBuilder recommendation) {
		DataBuilder topLevelData = builder.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (topLevelData instanceof EnvironmentData) {
			EnvironmentData environment = (EnvironmentData)topLevelData;
			VMLevelChecker vmLevel = environment.getVMLevelChecker();
			if (vmLevel != null) {
				if (vmLevel.isJava5()) {
					recommendation.addWarning(Messages.getString("ThreadAnalyserPostProcessor.ownedMonitors.unavailable"));
				}
			}
		}
	}	
	
	private void isAppropriateAgentLevel(DataBuilder builder,
			StructuredStringDataBuilder recommendation) {
		DataBuilder topLevelData = builder.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (!(topLevelData instanceof EnvironmentData)) {
			return;
		}
		EnvironmentData environment = (EnvironmentData)topLevelData;
		if (environment != null) {
			String agentVersion = environment.getAgentVersion();
			Matcher matcher = AGENT_VERSION_REGEX.matcher(agentVersion);
			// matches() requires the whole version string to fit the pattern; any other string
			// adds no note.
			if (matcher.matches() && matcher.groupCount() == 4) {
				// The -1 defaults stay in place if parsing fails, for example on a group too large
				// for an int, so major stays below 2 and the old-agent note is still added.
				int major = -1;
				int minor = -1;
				try {
					major = Integer.valueOf(matcher.group(1));
					minor = Integer.valueOf(matcher.group(2));
				} catch (NumberFormatException e) {
					TRACE.log(Level.WARNING, e.getLocalizedMessage(),e);
				}
				if (major < 2 || (major == 2 && minor < 2)) {
					recommendation.addInformation(Messages.getString("ThreadAnalyserPostProcessor.old.agent"));
				}				
			}
		}

		
	}


	
}
