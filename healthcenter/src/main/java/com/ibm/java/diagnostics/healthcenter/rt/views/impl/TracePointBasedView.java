/*
 * Builds a timing view from trace points: the properties constructor parses the entry, exit and
 * optional info point specs into ViewEvent objects, which are kept both in ordered lists and in
 * maps keyed by trace point ID. handleTracePoint dispatches each incoming point by its ID. An
 * entry point pushes a start time onto a per-key stack in entries, an info point replaces the info
 * on that stack's top, and an exit point pops it and plots the elapsed time against the thread
 * that fired it. The same lists build the cached -Xtrace option string and are written back to
 * properties by addViewAttributes. getThreadActivityDuring later reads the plotted points to
 * report which threads were busy during a chosen point.
 */
package com.ibm.java.diagnostics.healthcenter.rt.views.impl;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.data.HistogramDataGenerator;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotData;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.rt.data.SummaryDataGenerator;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadData;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadDataBuilderImpl;
import com.ibm.java.diagnostics.healthcenter.rt.util.J9TraceFormatParserInternal;
import com.ibm.java.diagnostics.healthcenter.rt.util.ThreadActivityData;
import com.ibm.java.diagnostics.healthcenter.rt.views.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.views.ViewEvent;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Diagnostic View built using start, end and info trace points
 *
 */
public class TracePointBasedView extends RTBaseView {
	/**
	 * Suffixes appended to the view id to form property keys, so a view id "v" reads its entry
	 * points from "v.entrypoint".
	 */
	public static final String ATTR_ENTRYPOINT = ".entrypoint"; //$NON-NLS-1$
	public static final String ATTR_EXITPOINTS = ".exitpoints"; //$NON-NLS-1$
	public static final String ATTR_INFOPOINTS = ".infopoints"; //$NON-NLS-1$

	/**
	 * Set by the properties constructor only when exactly one entry point is configured; it stays
	 * null when there are several.
	 */
	protected ViewEvent entryEvent;
	
    private static final String outlierReason1 = Messages.getString("TracePointBasedView.outlier.reason1"); //$NON-NLS-1$
    private static final String outlierReason2 = Messages.getString("TracePointBasedView.outlier.reason2"); //$NON-NLS-1$
    private static final String outlierReasonDetails = Messages.getString("TracePointBasedView.outlier.details"); //$NON-NLS-1$

	private static final String CLOSURE = "}"; //$NON-NLS-1$;
	private static final String DOT = "."; //$NON-NLS-1$;
	private static final String MINIMAL = "minimal="; //$NON-NLS-1$;
	private static final String SEPARATOR = ","; //$NON-NLS-1$;
	private static final String TPNID = "tpnid{"; //$NON-NLS-1$;

	private static final String XTRACE = "-Xtrace:"; //$NON-NLS-1$;

	/**
	 * One pending entry: the entry timestamp in milliseconds and the latest info recorded for it,
	 * which an exit turns into a plotted duration.
	 */
	public static class DataEntry {
		private Object info;
		public double startTime;

		public DataEntry(double start, Object lastInfo) {
			startTime = start;
			// Null info becomes the empty string, so the exit handler can call toString on getInfo
			// without a null check.
			info = (lastInfo == null) ? EMPTY_STRING : lastInfo;
		}

		public Object getInfo() {
			return info;
		}

		public double getStartTime() {
			return startTime;
		}

		public void setInfo(Object info) {
			this.info = (info == null) ? EMPTY_STRING : info;
		}

	}

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * The lists keep configuration order, which fixes the order of points in the trace
	 * specification and in the saved properties.
	 */
	protected LinkedList<ViewEvent> entryEvents; // one way to force ordering on the trace specs
	protected LinkedList<ViewEvent> exitEvents;
	protected LinkedList<ViewEvent> infoEvents;
	
	/**
	 * Each key maps to a stack so nested entries with the same key pair with their exits last-in,
	 * first-out.
	 */
	protected Map<Object, Stack<DataEntry>> entries; // TracedThread => Method call

	/**
	 * Lookup tables by trace point ID used to classify each incoming point; a later event with the
	 * same ID replaces an earlier one here, while the lists keep both.
	 */
	protected HashMap<Integer, ViewEvent> entryEventMap;
	protected HashMap<Integer, ViewEvent> infoEventMap;
	protected HashMap<Integer, ViewEvent> exitEventMap;
	
	/**
	 * Built lazily by getTraceSpecificationString and reset to null by the list setters so the
	 * next call rebuilds it.
	 */
	private String traceSpecification;

	private void init() {
		entryEvents = new LinkedList<ViewEvent>();
		exitEvents = new LinkedList<ViewEvent>();
		infoEvents = new LinkedList<ViewEvent>();
		entries = new HashMap<Object, Stack<DataEntry>>();
		entryEventMap = new HashMap<Integer, ViewEvent>();
		infoEventMap = new HashMap<Integer, ViewEvent>();
		exitEventMap = new HashMap<Integer, ViewEvent>();
	}
	
	public TracePointBasedView(String viewId, String displayName, String description, boolean isSystem)
			throws BadViewException {
		super(viewId, displayName, description, isSystem);
		init();

	}
	
	/**
	 * constructor
	 * 
	 * @param viewId
	 * @param props
	 */
	public TracePointBasedView(String viewId, Properties props, boolean isSystem) throws BadViewException {
		super(viewId, props, isSystem);
		init();

		// Entry and exit points are both required; a missing property fails construction with
		// BadViewException.
		String entry = props.getProperty(viewId + ATTR_ENTRYPOINT);
		if (entry == null)
			throw new BadViewException(MessageFormat.format(badParam, entryAttribute));

		// The property holds comma-separated point specs, each parsed by createPoint; any spec it
		// cannot parse aborts construction.
		StringTokenizer points = new StringTokenizer(entry, SEPARATOR);
		ViewEvent e;
		int count = 0;
		while (points.hasMoreTokens()) {
			e = createPoint(points.nextToken(), props);
			if (e == null)
				throw new BadViewException(MessageFormat.format(badParam, entryAttribute));

			addEntryEvent(e);
			count++;
		}
		if (count == 1)
			entryEvent = getEntryEvents().get(0);

		String exit = props.getProperty(viewId + ATTR_EXITPOINTS);
		if (exit == null)
			throw new BadViewException(MessageFormat.format(badParam, exitAttribute));

		points = new StringTokenizer(exit, SEPARATOR);
		while (points.hasMoreTokens()) {
			e = createPoint(points.nextToken(), props);
			if (e == null)
				throw new BadViewException(MessageFormat.format(badParam, exitAttribute));

			addExitEvent(e);
		}
		
		// Returning here skips nothing else, because info points are parsed last.
		String info = props.getProperty(viewId + ATTR_INFOPOINTS);
		if (info == null) {
			// info points are optional
			return;
		}

		points = new StringTokenizer(info, SEPARATOR);
		while (points.hasMoreTokens()) {
			e = createPoint(points.nextToken(), props);
			if (e == null)
				throw new BadViewException(MessageFormat.format(badParam, infoAttribute));

			addInfoEvent(e); 
		}
	}

	/**
	 * Each add keeps the list and the ID map in step; handleTracePoint relies on the map and the
	 * trace specification relies on the list.
	 */
	public void addEntryEvent(ViewEvent event) {
		entryEvents.addLast(event);
		entryEventMap.put(event.getTpID(), event);
	}

	public void addExitEvent(ViewEvent event) {
		exitEvents.addLast(event);
		exitEventMap.put(event.getTpID(), event);
	}

	public void addInfoEvent(ViewEvent event) {
		infoEvents.addLast(event);
		infoEventMap.put(event.getTpID(), event);
	}
		
	@Override
	protected String getTraceSpecificationString() {
		// Points whose ID fails hasValidTracePointID are left out, so a view with none of them
		// yields just the "-Xtrace:" prefix.
		if (traceSpecification == null) {
			traceSpecification = XTRACE;
			int size = 0;
			ViewEvent tp;

			if (entryEvents != null) {
				size = entryEvents.size();
				for (int i = 0; i < size; i++) {
					tp = entryEvents.get(i);
					if (tp.hasValidTracePointID()) {
						// The first point in the specification is appended without a leading
						// separator. Every point after it is preceded by a separator.
						String traceSpecification = this.traceSpecification + (this.traceSpecification.equals(XTRACE) ? EMPTY_STRING : SEPARATOR) + MINIMAL;
						// For example, entry point component "comp" with ID 12 followed by exit
						// point "comp" ID 13 gives
						// "-Xtrace:minimal=tpnid{comp.12},minimal=tpnid{comp.13}".
						this.traceSpecification = traceSpecification + TPNID + tp.getComponent() + DOT + tp.getTpID() + CLOSURE;
					}
				}
			}

			// Info points are appended after entry points and before exit points.
			if (infoEvents != null) {
				size = infoEvents.size();
				for (int i = 0; i < size; i++) {
					tp = infoEvents.get(i);
					if (tp.hasValidTracePointID()) {
						String traceSpecification = this.traceSpecification + (this.traceSpecification.equals(XTRACE) ? EMPTY_STRING : SEPARATOR) + MINIMAL;
						this.traceSpecification = traceSpecification + TPNID + tp.getComponent() + DOT + tp.getTpID() + CLOSURE;
					}
				}
			}

			if (exitEvents != null) {
				size = exitEvents.size();
				for (int i = 0; i < size; i++) {
					tp = exitEvents.get(i);
					if (tp.hasValidTracePointID()) {
						String traceSpecification = this.traceSpecification + (this.traceSpecification.equals(XTRACE) ? EMPTY_STRING : SEPARATOR) + MINIMAL;
						this.traceSpecification = traceSpecification + TPNID + tp.getComponent() + DOT + tp.getTpID() + CLOSURE;
					}
				}
			}
		}
		return traceSpecification;
	}

	/**
	 * Returns -1 for any text that is not a decimal int, so "12" gives 12 and "x" or null gives
	 * -1.
	 */
	int getVal(String str) {
		try {
			int val = Integer.parseInt(str);
			return val;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Records the start time and info of an entry trace point on the stack for its key.
	 */
	protected void handleMethodEntry(TracePoint tp, ViewEvent event, TraceMetaData meta) {
		// The start time is taken from the entry point's own timestamp, converted to milliseconds
		// with the trace metadata.
		double start = TraceAxisUtil.getTimestampMS(tp, meta);

		// The key groups entries that an exit with the same key will close; the info is the
		// entry's initial comment.
		Object key = event.getKey(tp);
		Object value = event.getInfo(tp);

		Stack<DataEntry> stack = entries.get(key);
		if (stack == null) {
			stack = new Stack<DataEntry>();
			entries.put(key, stack);
		}
		
		// Each entry pushes a new frame, so two entries before any exit leave two frames on the
		// stack.
		stack.push(new DataEntry(start, value));
	}
	
	private void handleMethodExit(TracePoint tp, ViewEvent exitPoint, TraceMetaData meta) {
		Object key = exitPoint.getKey(tp);
		Object info = exitPoint.getInfo(tp);
		// The thread's string form becomes the ThreadData id used to group plotted points.
		String threadId = tp.getThread().toString();
		
		Stack<DataEntry> stack = entries.get(key);
		// An exit with no matching pending entry is dropped without plotting anything.
		if (stack == null || stack.isEmpty()) return;
		
		// Pops the most recent entry for this key, pairing exits with entries in reverse order of
		// arrival.
		DataEntry entry = stack.pop();
		double exitTime = TraceAxisUtil.getTimestampMS(tp, meta);
		// For example, an entry at 100.0 ms and an exit at 112.5 ms give a duration of 12.5 ms.
		double duration = exitTime - entry.startTime;
		String comment = entry.getInfo().toString();
		if (comment == null) {
			comment = info.toString();
		}
		// The optional prefix and suffix are joined to the comment with a single space on each
		// side.
		if (infoPrefix != null) {
			comment = infoPrefix + " " + comment;
		}
		if (infoSuffix != null) {
			comment = comment + " " + infoSuffix;
		}
		ThreadDataBuilderImpl threadDataBuilder = (ThreadDataBuilderImpl) outlierData
				.getData(RTLabels.RTOA_THREADS);
		
		// The plot data and its histogram and summary generators are created on the first exit
		// that has a matching entry, so a view that sees no completed pairs adds no plot data.
		if (!dataInitialized) {
			plotData = new PlotData(displayName, axisPair, threadDataBuilder);
			outlierData.addData(plotData);

			HistogramDataGenerator histogramDataGenerator = new HistogramDataGenerator(displayName, outlierData,
					plotData, histogramAxis, sessionPrefs);
			SummaryDataGenerator summaryDataGenerator = new SummaryDataGenerator(displayName, outlierData, plotData);
			setDataGenerators(histogramDataGenerator, summaryDataGenerator);

			dataInitialized = true;

		}

		// A thread is registered once in the shared thread builder, and later points from it reuse
		// the same ThreadData.
		ThreadData tData = (ThreadData) threadDataBuilder.getData(threadId);

		if (tData == null) {
			tData = new ThreadData(threadId);
			threadDataBuilder.addData(tData);
		}

		// Each point is plotted at its entry time, with the duration as its value and the info as
		// its comment.
		plotData.addDataPoint(0, entry.startTime, duration, comment, tData);
	}

	protected void handleMethodInfo(TracePoint tp, ViewEvent infoPoint) {
		Object key = infoPoint.getKey(tp);
		Object value = infoPoint.getInfo(tp);
		
		Stack<DataEntry> stack = entries.get(key);
		if (stack == null || stack.isEmpty()) return;
		
		// Peeks rather than pops, so the entry stays open and only its comment changes; repeated
		// info points overwrite each other.
		DataEntry entry = stack.peek();
		entry.setInfo(value);
	}

	/**
	 * handle tracepoints
	 */
	@Override
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder data,
			OutputProperties props) {
		if (!enabled || tp == null)  return;
		
		ViewEvent event = null;
		// Entry IDs are checked first, then exit, then info, so an ID registered in more than one
		// map is treated as the first kind matched.
		if ((event = entryEventMap.get(tp.getID())) != null) {
			handleMethodEntry(tp, event, meta);
		}
		else if ((event = exitEventMap.get(tp.getID())) != null) {
			handleMethodExit(tp, event, meta);
		}
		else if ((event = infoEventMap.get(tp.getID())) != null) {
			handleMethodInfo(tp, event);
		}
	}

	public List<ViewEvent> getEntryEvents() {
		return entryEvents;
	}

	public List<ViewEvent> getExitEvents() {
		return exitEvents;
	}

	public List<ViewEvent> getInfoEvents() {
		return infoEvents;
	}

	public void setEntryEvents(List<ViewEvent> list) {
		if (list == null) {
			entryEvents.clear();
			return;
		}

		Iterator<ViewEvent> it = entryEvents.iterator();
		while (it.hasNext()) {
			ViewEvent event = it.next();
			it.remove();
			entryEventMap.remove(event.getTpID());
		}

		entryEvents.addAll(list);
		it = list.iterator();
		while (it.hasNext()) {
			ViewEvent event = it.next();
			it.remove();
			entryEventMap.put(event.getTpID(), event);
		}
		
		if (entryEventMap.size() > 0)
			entryEvent = null;
		else
			entryEvent = entryEventMap.get(0);

		// Clearing the cache makes the next specification request reflect the new list.
		traceSpecification = null;
	}

	public void setInfoEvents(List<ViewEvent> list) {
		if (list == null) {
			infoEvents.clear();
			return;
		}
		
		Iterator<ViewEvent> it = infoEvents.iterator();
		while (it.hasNext()) {
			ViewEvent event = it.next();
			it.remove();
			infoEventMap.remove(event.getTpID());
		}
		
		infoEvents.addAll(list);
		it = list.iterator();
		while (it.hasNext()) {
			ViewEvent event = it.next();
			it.remove();
			infoEventMap.put(event.getTpID(), event);
		}

		traceSpecification = null;
	}

	public void setExitEvents(List<ViewEvent> list) {
		if (list == null) {
			exitEvents.clear();
			return;
		}
		
		Iterator<ViewEvent> it = exitEvents.iterator();
		while (it.hasNext()) {
			ViewEvent event = it.next();
			it.remove();
			exitEventMap.remove(event.getTpID());
		}
		
		exitEvents.addAll(list);
		it = list.iterator();
		while (it.hasNext()) {
			ViewEvent event = it.next();
			it.remove();
			exitEventMap.put(event.getTpID(), event);
		}
		
		traceSpecification = null;
	}

	/**
	 * resets all dynamic data within this view. 
	 */
	@Override
	public void resetView() {
		// Pending entries are dropped so exits arriving after the reset cannot pair with entries
		// recorded before it.
		entries.clear();
		super.resetView();
	}

	/**
	 * handle missing data
	 */
	@Override
	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp,
			int bytesMissing, DataBuilder data, OutputProperties props) {
		// ignore, but reset invocation data for current thread
		if (thread != null) {
			// Discards the stack stored under this thread as key, so a pending entry from before
			// the gap is not closed by an exit after it.
			entries.remove(thread);
		} else {
			entries.clear();
		}
	}

	@Override
	public void addViewAttributes(String useId, Properties props) {
		super.addViewAttributes(useId, props);

		// Writes each point's format text under its component and ID key, and the point specs as a
		// comma-separated list, the same shape the properties constructor reads back.
		Iterator<ViewEvent> it = entryEvents.iterator();
		ViewEvent e;
		StringBuffer buf = new StringBuffer();

		while (it.hasNext()) {
			e = it.next();
			// Entry points skip empty format text as well as null; the info and exit loops below
			// skip only null.
			if (e.getCompleteText() != null && !EMPTY_STRING.equals(e.getCompleteText()))
				props.put(e.getComponentTpIDString(), e.getCompleteText());

			buf.append(e.toString());
			if (it.hasNext())
				buf.append(SEPARATOR);
		}

		// The entry and info lists are written only when non-empty, while the exit list below is
		// always written, even as an empty string.
		if (buf.length() > 0)
			props.put(useId + ATTR_ENTRYPOINT, buf.toString());

		it = infoEvents.iterator();
		buf = new StringBuffer();

		while (it.hasNext()) {
			e = it.next();
			if (e.getCompleteText() != null)
				props.put(e.getComponentTpIDString(), e.getCompleteText());

			buf.append(e.toString());
			if (it.hasNext())
				buf.append(SEPARATOR);
		}

		if (buf.length() > 0)
			props.put(useId + ATTR_INFOPOINTS, buf.toString());

		buf = new StringBuffer();

		it = exitEvents.iterator();

		while (it.hasNext()) {
			e = it.next();
			if (e.getCompleteText() != null)
				props.put(e.getComponentTpIDString(), e.getCompleteText());

			buf.append(e.toString());
			if (it.hasNext())
				buf.append(SEPARATOR);
		}

		props.put(useId + ATTR_EXITPOINTS, buf.toString());
	}
	
	/**
	 * A spec has the form component:id[:infoIndex[:keyIndex]], so "comp:12:1:0" yields ID 12 with
	 * info index 1 and key index 0; a non-numeric index becomes -1 through getVal.
	 */
	private ViewEvent createPoint(String spec, Properties props) {
		try {
			StringTokenizer tokens = new StringTokenizer(spec, ":"); //$NON-NLS-1$
			String comp = tokens.nextToken();
			String tpid = tokens.nextToken();
			ViewEvent dataPoint = new ViewEvent(comp, getVal(tpid));

			if (tokens.hasMoreTokens()) {
				String s = tokens.nextToken();
				dataPoint.setInfoIndex(getVal(s));
			}

			if (tokens.hasMoreTokens()) {
				String s = tokens.nextToken();
				dataPoint.setKeyIndex(getVal(s));
			}

			// If the properties also hold a trace format line under "component.id", its type,
			// format string, parameter count and symbol are copied onto the new point.
			String traceFormatEntry = props.getProperty(comp + DOT + tpid);
			if (traceFormatEntry != null) {
				J9TraceFormatParserInternal p = new J9TraceFormatParserInternal();
				ViewEvent e = p.parseLine(traceFormatEntry);
				dataPoint.setActualType(e.getActualEventType());
				dataPoint.setFormatString(e.getFormatString());
				dataPoint.setParameterCount(e.getParameterCount());
				dataPoint.setSymbol(e.getSymbol());
			}

			return dataPoint;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String[] getRecommendations(EnvironmentData env) {
		return null;
	}

	@Override
	public int getType() {
		return TYPE_TP;
	}
	
    @Override
    public void getThreadActivityDuring(ThreadActivityData activityData) {
    	// Nothing is plotted until the first matched exit, so there is no activity to report
    	// before then.
    	if (plotData == null) return;

    	DataPointBuilder[] intersection = plotData.getIntersectingPoints(activityData.getDataPoint());
		if (intersection == null) return;
		
		Set<String> currentThreadActivity = new HashSet<String>();
    	int currentThreadActivityCount = 0;
    	Map<ThreadData, Set<String>> otherThreadActivity =  new HashMap<ThreadData, Set<String>>();
    	int otherThreadActivityCount = 0;
    	
		// Splits the points that overlap the chosen point into those on the chosen point's thread
		// and those on other threads, collecting their non-empty comments as deduplicating sets.
		for (int i = 0; i < intersection.length; i++) {
			ThreadData otherThread = ((PlotDataPointImpl)intersection[i]).getThreadData();
			String comment = intersection[i].getComment();
			
			if (activityData.matches(otherThread)) {
				if (comment != null && comment.length() > 0) {
					currentThreadActivity.add(comment);
				}
				
				currentThreadActivityCount++;
			}
			else {
				if (comment != null && comment.length() > 0) {
					Set<String> list = otherThreadActivity.get(otherThread);
					if (list == null) {
						list = new HashSet<String>();
						otherThreadActivity.put(otherThread, list);
					}
	
					list.add(intersection[i].getComment());
				}
				else if (!otherThreadActivity.containsKey(otherThread)) {
					otherThreadActivity.put(otherThread, new HashSet<String>());
				}
				
				otherThreadActivityCount++;
			}
		}

		// The chosen point's own thread id fills the first placeholder of the current-thread
		// message.
		String currentThreadId = ((PlotDataPointImpl)activityData.getDataPoint()).getThreadData().getId();
		
		// Details listing the distinct comments are appended only when at least one overlapping
		// point on this thread had a comment.
		if (currentThreadActivityCount > 0) {
			if (currentThreadActivity.size() > 0) {
				String details = MessageFormat.format(outlierReasonDetails, currentThreadActivity.toString());
				activityData.currentThreadActive(MessageFormat.format(outlierReason1, currentThreadId, getDisplayName()) + details);
			}
			else {
				activityData.currentThreadActive(MessageFormat.format(outlierReason1, currentThreadId, getDisplayName()));
			}
		}
		// One message is sent per other thread, with its comment set appended when it is
		// non-empty.
		if (otherThreadActivityCount > 0) {
			Set<Map.Entry<ThreadData, Set<String>>> entries = otherThreadActivity.entrySet();
			for (Map.Entry<ThreadData, Set<String>> e : entries) {
				ThreadData threadData = e.getKey();
				Set<String> list = e.getValue();
				if (list.size() > 0) {
					String details = MessageFormat.format(outlierReasonDetails, list.toString());
					activityData.otherThreadActive(threadData.getId(), MessageFormat.format(outlierReason2, threadData.getId(), getDisplayName()) + details);
				}
				else {
					activityData.otherThreadActive(threadData.getId(), MessageFormat.format(outlierReason2, threadData.getId(), getDisplayName()));
				}
			}
		}
    	
    }

}
