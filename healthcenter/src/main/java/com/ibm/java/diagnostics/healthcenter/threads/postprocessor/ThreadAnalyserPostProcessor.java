/*
 * Builds the recommendations shown for the threads subsystem from the latest thread snapshot:
 * thread count and time, number of blocked threads, deadlock cycles, a Java 5 owned-monitor
 * warning and an old-agent note. postprocess runs these steps in a fixed order and writes them to
 * one fresh recommendations node, which replaces any earlier one. The two thread-list fields are
 * shared state: checkForBlockedThreads refills them on each run, and findOwnersOfAllMonitors and
 * checkForDeadlocks then read them, so those two must run after it. Concurrent calls on one
 * instance would share these lists.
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

import java.lang.management.LockInfo;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreadAnalyserPostProcessor extends PostProcessorBase implements PostProcessor {

	private static final Logger TRACE = LogFactory.getTrace(ThreadAnalyserPostProcessor.class);
	private static final String CLASS_NAME = ThreadAnalyserPostProcessor.class.getName();
	private static final String BLOCKED = "BLOCKED"; //$NON-NLS-1$
	private static final Pattern AGENT_VERSION_REGEX = Pattern.compile("(\\d+)\\.(\\d+).(\\d+).(\\d+)"); //$NON-NLS-1$
	/**
	 * Holds the blocked threads of the latest snapshot; the deadlock walk looks for owners only in
	 * this list, so it can only find a cycle whose threads are all blocked.
	 */
	private ArrayList<ThreadDataPointImpl> blockedThreadsList = new ArrayList<ThreadDataPointImpl>();
	/**
	 * Holds every thread of the latest snapshot, blocked or not, and is used to name the owner of
	 * any contended monitor.
	 */
	private ArrayList<ThreadDataPointImpl> completeThreadsList = new ArrayList<ThreadDataPointImpl>();


	public void postprocess(DataBuilder data, OutputProperties properties) {
		
		TRACE.entering(CLASS_NAME, "postprocess");
		
		SubsystemDataBuilder threadTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.THREADS);
		if (threadTopLevel != null) {
			// Clearing the value and dropping the old recommendations node keeps a rerun from
			// stacking a second set of messages.
			threadTopLevel.clearValue();
			threadTopLevel.removeData(ThreadLabels.RECOMMENDATION_LABEL);
			
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(ThreadLabels.RECOMMENDATION_LABEL);
			
			addThreadTotal(threadTopLevel, recommendations);			
			showLatestThreadTime(threadTopLevel, recommendations);			
			checkForBlockedThreads(threadTopLevel, recommendations);			
			checkForVMLevelOwnedMonitors(data, recommendations);
			// Owner lookup and the deadlock walk are skipped when no thread is blocked, since a
			// cycle needs blocked threads.
			if (!this.blockedThreadsList.isEmpty()){
				findOwnersOfAllMonitors();
				checkForDeadlocks(recommendations);
			}
			setHighLevelMessage(threadTopLevel, recommendations);
			
			// suggest to user to use newer agent
			isAppropriateAgentLevel(data, recommendations);
			
			threadTopLevel.addData(recommendations);
		}

		TRACE.exiting(CLASS_NAME, "postprocess");
	}

	private void addThreadTotal(SubsystemDataBuilder threadTopLevel, StructuredStringDataBuilder recommendations) {

		DataBuilder threadNumber = threadTopLevel.getData(ThreadLabels.THREAD_NUMBER);

		if (threadNumber != null) {
			
			DataPoint latest = ((TwoDimensionalDataBuilder) threadNumber).getLastDataPoint();
			
			if (latest != null) {
			
				// The y value is the thread count, truncated to int for the message; a last point
				// of 42.0 reports 42.
				int threadTotal = (int) latest.getY();
				recommendations.addGoodThing(MessageFormat.format(Messages.getString("ThreadAnalyserPostProcessor.thread.total"), threadTotal));
			}
		}
	}
	
	private void showLatestThreadTime(SubsystemDataBuilder threadTopLevel, StructuredStringDataBuilder recommendations) {

		DataBuilder threadNumber = threadTopLevel.getData(ThreadLabels.THREAD_NUMBER);

		if (threadNumber != null) {
			
			DataPoint latest = ((TwoDimensionalDataBuilder) threadNumber).getLastDataPoint();

			if (latest != null) {
				
				// Uses the same last point as the total, so the time and the count describe one
				// sample.
				recommendations.addInformation(MessageFormat.format(Messages.getString("Thread.time.of.thread"), latest.formatXWithUnits()));
			}
		}
	}
	
	private void checkForBlockedThreads(SubsystemDataBuilder threadTopLevel, StructuredStringDataBuilder recommendations) {

		// Both lists are emptied first so that threads from an earlier run never mix with this
		// one, even when the checks below fail and nothing is added.
		this.blockedThreadsList.clear();
		this.completeThreadsList.clear();
		int blockedThreads = 0;

		DataBuilder uncastThreadNumber = null;
		DataBuilder data = threadTopLevel.getData(ThreadLabels.THREADS);
		uncastThreadNumber = threadTopLevel.getData(ThreadLabels.THREAD_NUMBER);

		TwoDimensionalDataBuilder threadsDetails = (TwoDimensionalDataBuilder) data; 
		TwoDimensionalDataBuilder threadNumber = (TwoDimensionalDataBuilder) uncastThreadNumber;
		if (threadsDetails != null && !threadsDetails.isEmpty() && threadNumber != null && !threadNumber.isEmpty()) {
			
			// The greatest x of the thread-count series marks the latest sample; only detail
			// points whose raw x equals it exactly are kept, so threads from older snapshots are
			// ignored.
			double timestamp = threadNumber.getMaxX().getRawX();
			ThreadDataPointImpl tDP;

			for (DataPointBuilder point : threadsDetails.getDataPoints()) {
				
				if (point.getRawX() == timestamp) {
					
					tDP = (ThreadDataPointImpl)point;
					// The state is compared ignoring case, so "blocked" or "Blocked" also counts.
					if (BLOCKED.equalsIgnoreCase(tDP.getState())) {
						blockedThreads++;
						this.blockedThreadsList.add(tDP);
					}
					// Every thread at the latest timestamp goes into the complete list, including
					// the blocked ones.
					this.completeThreadsList.add(tDP);
				}
			}
			
			if (blockedThreads > 0) {
				recommendations.addInformation(MessageFormat.format(Messages.getString("ThreadAnalyserPostProcessor.threads.blocked"), blockedThreads));
			}
		}
	}
	
	private void checkForDeadlocks(StructuredStringDataBuilder recommendations){
		Iterator<ThreadDataPointImpl> it = this.blockedThreadsList.iterator();
		// Threads already reported as part of a cycle are remembered, so the same cycle is not
		// reported again when the loop reaches another of its members.
		List<ThreadDataPointImpl> threadsSearched = new ArrayList<ThreadDataPointImpl>();
		
		while (it.hasNext()){
			ThreadDataPointImpl threadToCheck = it.next();
			
			if (!threadsSearched.contains(threadToCheck)){
				ArrayList<ThreadDataPointImpl> checkedThreads = new ArrayList<ThreadDataPointImpl>();
				// Example: A waits on a monitor that B owns and B waits on one that A owns. The
				// walk from A adds B, then A, then finds B again and returns true, leaving
				// checkedThreads as [B, A], so each is reported once.
				boolean deadlockResult = this.walkThreadTree(checkedThreads, threadToCheck);
				if (deadlockResult){
					Iterator<ThreadDataPointImpl> ctIT = checkedThreads.iterator();
					while (ctIT.hasNext()){
						ThreadDataPointImpl tempTD = ctIT.next();
						threadsSearched.add(tempTD);
						// Each message names the thread, the monitor it waits for and the owner
						// recorded by the walk.
						recommendations.addProblem(
								MessageFormat.format(Messages.getString("ThreadAnalyserPostProcessor.deadlock.detected"),
										tempTD.getComment(),
										tempTD.getContendedMonitor(),
										tempTD.getContendedMonitorOwner()));
					}
				}
			}
		}
	}
	
	private boolean walkThreadTree(ArrayList<ThreadDataPointImpl> checkedThreads, ThreadDataPointImpl blockedThread){
		// follow the chain of blocked threads owning each other's contended monitors;
		// reaching an already visited owner means the chain loops, which is a deadlock
		
		ThreadDataPointImpl monitorOwner = this.findMonitorOwner(blockedThread, this.blockedThreadsList);
		
		if (monitorOwner != null){
			// A thread found as the owner of the monitor it waits on, matched by comment, ends the
			// walk without a deadlock.
			if (blockedThread.getComment().equals(monitorOwner.getComment())){
				return false;
			} else {
				if (checkedThreads.contains(monitorOwner)){
					// we have looped around back to the same thread twice
					// this is a deadlock
					return true;
				} else {
					// The owner is recorded before descending, so every thread on a found cycle
					// carries its owner's name for the report.
					blockedThread.setContendedMonitorOwner(monitorOwner.getComment());
					checkedThreads.add(monitorOwner);
					
					// Each step adds one distinct owner from the blocked list, so the recursion
					// stops after at most one step more than the number of blocked threads.
					return this.walkThreadTree(checkedThreads, monitorOwner);
				}
			}
		} else {
			// this doesn't count as a deadlock and the thread remains blocked
			return false;
		}
	}
	
	private void findOwnersOfAllMonitors(){
		Iterator<ThreadDataPointImpl> it = this.completeThreadsList.iterator();
		while (it.hasNext()){
			ThreadDataPointImpl threadToCheck = it.next();
			// Only threads waiting on a monitor are looked up, but owners are searched among all
			// threads, so a runnable owner is also named; the deadlock walk may later overwrite
			// this with an owner found among blocked threads only.
			if (threadToCheck.getContendedMonitor() != null){
				ThreadDataPointImpl tempDP = this.findMonitorOwner(threadToCheck, this.completeThreadsList);
				if (tempDP != null){
					threadToCheck.setContendedMonitorOwner(tempDP.getComment());
				}
			}
		}
	}
	
	private ThreadDataPointImpl findMonitorOwner(ThreadDataPointImpl threadToCheck, ArrayList<ThreadDataPointImpl> threadList){
		// Iterate through the given threads
		// Find the thread that owns the checked thread's contended monitor, or null if none does
		Iterator<ThreadDataPointImpl> it = threadList.iterator();
		
		while (it.hasNext()){
			ThreadDataPointImpl nextThread = it.next();
			TwoDimensionalDataBuilder monitorData = nextThread.getMonitors();
			
			if (monitorData != null){
				// The first thread in list order with a match wins; monitor data points are
				// compared by their comment against the contended monitor string.
				for (DataPointBuilder monitorPoint : monitorData.getDataPoints()) {
					if (monitorPoint.getComment().equals(threadToCheck.getContendedMonitor())){
						return nextThread;
					}
				}
			}
			// The 3.0.7 report names the contended monitor as class@hash (ThreadInfo.getLockName), the
			// form of the owned monitors' and synchronizers' toString (their comments name the frame)
			List<LockInfo> owned = new ArrayList<LockInfo>();
			// Both held monitors and ownable synchronizers are checked, and either array may be
			// null.
			if (nextThread.getMonitorInfo() != null) owned.addAll(Arrays.asList(nextThread.getMonitorInfo()));
			if (nextThread.getLockInfo() != null) owned.addAll(Arrays.asList(nextThread.getLockInfo()));
			for (LockInfo lock : owned) {
				if (lock.toString().equals(threadToCheck.getContendedMonitor())) {
					return nextThread;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Adds the owned-monitors-unavailable warning only when the level checker reports a Java 5 VM;
	 * without environment data or a checker nothing is added.
	 */
	private void checkForVMLevelOwnedMonitors(DataBuilder data, StructuredStringDataBuilder recommendations)
	{
		DataBuilder topLevelData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		
		if (topLevelData instanceof EnvironmentData) {
			
			EnvironmentData environment = (EnvironmentData) topLevelData;
			VMLevelChecker checker = environment.getVMLevelChecker();
			
			if (checker != null && checker.isJava5()) {
				
				recommendations.addWarning(Messages.getString("ThreadAnalyserPostProcessor.ownedMonitors.unavailable"));
			}
		}
	}
	
	
	private void isAppropriateAgentLevel(DataBuilder data, StructuredStringDataBuilder recommendations)
	{
		DataBuilder builder = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		
		if (!(builder instanceof EnvironmentData))
		  return;
		
		EnvironmentData environmentData = (EnvironmentData) builder;
		
		if (environmentData != null) {

			String agentLevel = environmentData.getAgentVersion();
			Matcher m = AGENT_VERSION_REGEX.matcher(agentLevel);
			
			if (m.matches() && m.groupCount() == 4) {           // input should be four numeric parts, e.g. 2.2.0.1
				
				int major = -1;
				int minor = -1;

				try
				{
				  major = Integer.valueOf(m.group(1));
				  minor = Integer.valueOf(m.group(2));
				}
				catch (NumberFormatException e) {
					TRACE.log(Level.WARNING, e.getLocalizedMessage(), e);
				}

				if (major < 2 || (major == 2 && minor < 2)) {      // need to suggest the user use a newer agent

					recommendations.addInformation(Messages.getString("ThreadAnalyserPostProcessor.old.agent"));
				}
			}
		}
		
	}
}
