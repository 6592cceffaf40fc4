package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

/**
 * Collects which thread blocks which (by thread name) and reports the cycles of that graph as
 * deadlocks: a thread that waits, through other threads, for itself.
 */
public class DeadLockThreadAnalysis {
	private ISnapshot snapshot;
	/**
	 * When set, a thread recorded as blocking itself is not stored, so one-thread cycles are never
	 * reported.
	 */
	private boolean removeSelf;
	/** blocking thread name to the names of the threads it blocks */
	private Map<String, Set<String>> blocked = new LinkedHashMap<String, Set<String>>();

	public DeadLockThreadAnalysis(ISnapshot snapshot, boolean removeSelf) {
		this.snapshot = snapshot;
		this.removeSelf = removeSelf;
	}

	/** With removeSelf a thread recorded as blocking itself is left out. */
	public void addIntoCache(String blockingThread, String waitingThread) {
		// Null or empty thread names are ignored and never become graph nodes.
		if (blockingThread == null || waitingThread == null || "".equals(blockingThread) || "".equals(waitingThread)) {
			return;
		}
		if (removeSelf && blockingThread.equals(waitingThread)) {
			return;
		}
		Set<String> waiters = blocked.get(blockingThread);
		if (waiters == null) {
			waiters = new LinkedHashSet<String>();
			blocked.put(blockingThread, waiters);
		}
		waiters.add(waitingThread);
	}

	public void addIntoCache(String blockingThread, List<String> waitingThreads) {
		for (String waitingThread : waitingThreads) {
			addIntoCache(blockingThread, waitingThread);
		}
	}

	/**
	 * Adds a "Deadlock" table with one row per cycle (each cycle once, starting at its first
	 * thread in the order the threads were recorded): the threads of the cycle and their count.
	 */
	public void deadLockAnalysis(IProgressListener listener, SectionSpec results) throws Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		List<String> threads = new ArrayList<String>(blocked.keySet());
		// Each cycle is reported once, from its earliest-recorded thread. A -> B -> A is found
		// from A; when starting at B, A is skipped because its index is smaller.
		for (int start = 0; start < threads.size(); start++) {
			findCycles(threads, start, threads.get(start), new ArrayList<String>(Arrays.asList(threads.get(start))), list);
		}
		String[] title = { "Threads", "Count" };
		COGNOSBIHelper.addToQuerySpec(snapshot, "Deadlock", results, title, list);
	}

	/** Depth-first walk from a thread, only through threads recorded after the start thread. */
	private void findCycles(List<String> threads, int start, String current, List<String> path, List<BITableResultData> list) {
		Set<String> waiters = blocked.get(current);
		if (waiters == null) {
			return;
		}
		for (String next : waiters) {
			// path.size() is the number of distinct threads in the cycle. For example, path [A, B]
			// gives "A -> B -> A" with count 2.
			if (next.equals(threads.get(start))) {
				List<String> cycle = new ArrayList<String>(path);
				cycle.add(next);
				COGNOSBIHelper.addRow(Arrays.asList(String.join(" -> ", cycle), String.valueOf(path.size())), list);
			} else if (!path.contains(next) && threads.indexOf(next) > start) {
				path.add(next);
				findCycles(threads, start, next, path, list);
				// Backtracks so that path again holds only the threads leading to current.
				path.remove(path.size() - 1);
			}
		}
	}
}
