/*
 * Turns method trace points into timing data for one method or for a method-name prefix. The spec,
 * which may end in a single '*', is split into methodDescriptor and methodSpecIsPattern; these
 * drive both the -Xtrace option string and the name filter in handleTracePoint. A matching entry
 * pushes a millisecond timestamp onto a per-thread stack in entries, and a matching exit pops it
 * and adds a duration point to plotData. plotData and the histogram and summary generators are
 * created on the first completed call. Missing data and resets clear pending entries, and
 * getThreadActivityDuring reports which methods ran on which threads during a given point.
 */
package com.ibm.java.diagnostics.healthcenter.rt.views.impl;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.data.HistogramDataGenerator;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotData;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.rt.data.SummaryDataGenerator;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadData;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadDataBuilderImpl;
import com.ibm.java.diagnostics.healthcenter.rt.util.ThreadActivityData;
import com.ibm.java.diagnostics.healthcenter.rt.views.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

/**
 * This class provides the functionality to subscribe to a methods trace point.
 * 
 */
public class MethodTraceBasedView extends RTBaseView {
	/**
	 * Suffix added to the view id to form the properties key for the spec; the Properties
	 * constructor reads this key and addViewAttributes writes it.
	 */
	public static final String ATTR_METHODSPEC = ".methodspec"; //$NON-NLS-1$

	/*
	 * The recommendations for soft RT
	 */
	private static final String[] srtRecommendations = { Messages.getString("CustomView.srt.recommendation") }; //$NON-NLS-1$

	/**
	 * The name of the attribute which contains the method spec for the view
	 */
	protected static final String methodspecAttribute = Messages.getString("rt.view.attribute.methodspec"); //$NON-NLS-1$

	/*
	 * The recommendations for hard RT
	 */
	private static final String[] wrtRecommendations = { Messages.getString("CustomView.wrt.recommendation") }; //$NON-NLS-1$

	/*
	 * Outlier for the current thread
	 */
	private static final String outlierReason1 = Messages.getString("MethodTraceBasedView.outlier.reason1"); //$NON-NLS-1$

	/*
	 * Outlier for other threads
	 */
	private static final String outlierReason2 = Messages.getString("MethodTraceBasedView.outlier.reason2"); //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String TRACE_end = "},maximal=mt"; //$NON-NLS-1$
	private static final String TRACE_START = "-Xtrace:methods={"; //$NON-NLS-1$

	/**
	 * Stores temporary information about method entry points
	 */
	protected Map<Object, Stack<Double>> entries;
	/**
	 * Distinct full method names that completed under a pattern spec. The set is created the first
	 * time a pattern is set and feeds the multiple-match warning in getSummary.
	 */
	protected Set<String> matches;
	/**
	 * The spec without its trailing '*'; it is compared against the joined class and method name
	 * of each trace point.
	 */
	private String methodDescriptor;

	private boolean methodSpecIsPattern;

	/**
	 * Cached -Xtrace option string; null means it must be rebuilt, and setMethodDescriptor forces
	 * this on every call.
	 */
	private String traceSpecification;

	public MethodTraceBasedView(String id, String displayName, String description, String methodSpec, boolean isSystem) throws BadViewException {
		super(id, displayName, description, isSystem);
		// An invalid or null spec surfaces as BadViewException before entries is created.
		try {
			setMethodDescriptor(methodSpec);
		} catch (IllegalArgumentException iae) {
			throw new BadViewException(MessageFormat.format(nullParam, methodspecAttribute));
		}
		entries = new HashMap<Object, Stack<Double>>();
	}

	public MethodTraceBasedView(String id, Properties properties, boolean isSystem) throws BadViewException {
		super(id, properties, isSystem);
		// For example, id "v1" reads the property "v1.methodspec".
		String methodSpec = properties.getProperty(id + ATTR_METHODSPEC);
		try {
			setMethodDescriptor(methodSpec);
		} catch (IllegalArgumentException iae) {
			throw new BadViewException(MessageFormat.format(nullParam, methodspecAttribute));
		}
		entries = new HashMap<Object, Stack<Double>>();
	}

	/**
	 * @return the methodDescriptor
	 */
	public String getMethodDescriptor() {
		return methodDescriptor + (methodSpecIsPattern ? "*" : "");
	}

	public void setMethodDescriptor(String methodSpec) throws IllegalArgumentException {
		// Validation happens before any field changes, so a rejected spec leaves the view as it
		// was.
		boolean validDescriptor = verifyDescriptor(methodSpec);
		if (!validDescriptor) {
			throw new IllegalArgumentException(MessageFormat.format(badParam, methodspecAttribute));
		}
		String oldDescriptor = this.methodDescriptor;
		boolean oldIsPattern = this.methodSpecIsPattern;

		// extract pattern
		this.methodSpecIsPattern = methodSpec.endsWith("*");
		if (this.methodSpecIsPattern) {
			if (matches == null) {
				matches = new HashSet<String>();
			}
			this.methodDescriptor = methodSpec.substring(0, methodSpec.length() - 1);
		} else {
			this.methodDescriptor = methodSpec;
		}
		// check to see if we need to discard existing data
		boolean needsReparsing = false;
		this.traceSpecification = null;

		// Old data is discarded only when data already exists and either the descriptor or its
		// pattern flag actually changed; the first assignment never discards anything.
		if (dataInitialized && (oldDescriptor != null)) {
			if (!oldDescriptor.equals(methodDescriptor)) {
				needsReparsing = true;
			} else {
				if (oldIsPattern != methodSpecIsPattern) {
					needsReparsing = true;
				}
			}
		}
		if (needsReparsing) {
			if (matches != null) {
				matches.clear();
			}
			DataPointBuilder maxX = plotData.getMaxX();
			// Drops points before the time of the latest recorded point, so results gathered under
			// the old spec do not mix with new ones.
			plotData.removeOldDataBeforeTime(maxX.getRawX(), plotData.getXAxis().getUnits());
		}
	}

	public StructuredStringData getSummary(EnvironmentData edata, boolean includeOutliers) {
		if (!enabled || !dataInitialized) {
			return null;
		}
		StructuredStringData data = super.getSummary(edata, includeOutliers);
		// matches is non-null whenever the spec is a pattern, because setMethodDescriptor creates
		// it.
		if (data != null && methodSpecIsPattern && matches.size() > 1) {
			/*
			 * only print this message if there are multiple matches
			 */
			Status old = data.getStatus();
			String message = MessageFormat.format(RTLabels.LABEL_SUMMARY_MULTIPLE_MATCHED, matches.size());
			((StructuredStringDataBuilder) data).addWarning(message);
			((StructuredStringDataBuilder) data).setStatus(old);// restore the previous status
		}
		return data;
	}

	synchronized public String getTraceSpecificationString() {
		if (this.traceSpecification == null) {
			// For example, descriptor "pkg.Cls.r" as a pattern yields
			// "-Xtrace:methods={pkg.Cls.r*},maximal=mt".
			this.traceSpecification = TRACE_START+ this.methodDescriptor + (this.methodSpecIsPattern ?"*":"") + TRACE_end;
		}
		return this.traceSpecification;
	}

	private void handleMethodEntry(TracePoint tp, TraceMetaData meta) {
		// One stack per thread lets nested and recursive calls pair each exit with the most recent
		// unmatched entry on that thread.
		Stack<Double> stack = entries.get(tp.getThread());
		if (stack == null) {
			stack = new Stack<Double>();
			entries.put(tp.getThread(), stack);
		}
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		stack.push(timestamp);
	}

	private void handleMethodExit(TracePoint tp, String methodName, TraceMetaData meta) {
		Stack<Double> stack = entries.get(tp.getThread());
		// exits without a recorded entry for the current thread are ignored
		if (stack != null && !stack.empty()) {
			// Timestamps are in milliseconds, so an entry at 100.0 and an exit at 112.5 give a
			// duration of 12.5.
			double entryTime = stack.pop();
			double exitTime = TraceAxisUtil.getTimestampMS(tp, meta);
			double duration = exitTime - entryTime;

			ThreadDataBuilderImpl threadDataBuilder = (ThreadDataBuilderImpl) outlierData.getData(RTLabels.RTOA_THREADS);
			// The data structures are built on the first completed call rather than on entry, so a
			// view that never sees a matching exit keeps plotData null.
			if (!dataInitialized) {
				// need to create structures to hold the data
				plotData = new PlotData(displayName, axisPair, threadDataBuilder);
				outlierData.addData(plotData);

				HistogramDataGenerator histogramDataGenerator = new HistogramDataGenerator(displayName, outlierData, plotData, histogramAxis,
						sessionPrefs);
				SummaryDataGenerator summaryDataGenerator = new SummaryDataGenerator(displayName, outlierData, plotData);
				setDataGenerators(histogramDataGenerator, summaryDataGenerator);
				dataInitialized = true;
			}
			// get the thread data
			String threadId = tp.getThread().toString();
			ThreadData tData = (ThreadData) threadDataBuilder.getData(threadId);
			if (tData == null) {
				tData = new ThreadData(threadId);
				threadDataBuilder.addData(tData);
			}

			plotData.addDataPoint(0, entryTime, duration, methodName, tData);
			// Under a pattern, each distinct method name that completes is recorded for the
			// multiple-match warning.
			if (this.methodSpecIsPattern) {
				this.matches.add(methodName);
			}
		}
	}

	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder dataBuilder, OutputProperties dataProperties) {
			
		Object[] parameters = tp.getParameters();
		if (parameters == null) {
			return;
		}
		// A method name needs at least two parameters, so shorter trace points are skipped.
		if (!this.enabled() || (parameters.length < 2)) {
			return;
		}
		int tpid = tp.getID();
		// Trace point IDs 0 to 5 count as method entries and 6 to 17 as exits; any other ID is
		// ignored.
		boolean entry = (tpid >= 0) && (tpid <= 5);
		boolean exit = (tpid >= 6) && (tpid <= 17);
		if (!entry && !exit) {
			return;
		}
		// The first two parameters are joined with a dot; for example, "pkg.Cls" and "run" give
		// "pkg.Cls.run".
		String mName = tp.getParameters()[0].toString() + DOT + tp.getParameters()[1].toString();

		// See if the method name matches the method specified, and exit if not
		if (this.methodSpecIsPattern) {
			// A pattern matches by prefix, so descriptor "pkg.Cls.r" accepts "pkg.Cls.run", while
			// an exact spec needs the full name.
			if (!mName.startsWith(this.methodDescriptor)) {
				return;
			}
		} else {
			if (!mName.equals(this.methodDescriptor)) {
				return;
			}
		}
		//safe to proceed with handling
		if (entry) {
			handleMethodEntry(tp, meta);
		} else {
			handleMethodExit(tp, mName, meta);
		}
	}

	public boolean methodSpecIsPattern() {
		return this.methodSpecIsPattern;
	}

	public void resetView() {
		if(matches != null) {
			matches.clear();
		}
		// Pending entries are cleared along with matches, so no exit after the reset pairs with an
		// entry from before it.
		entries.clear();
		super.resetView();
	}

	public String toString() {
		return displayName;
	}

	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp, int bytesMissing, DataBuilder data, OutputProperties props) {
		// Once trace data is lost, pending entries cannot be reliably paired with later exits;
		// when a thread is given, only that thread's stack is emptied.
		if (thread == null) {
			/*
			 * No thread given, so drop the pending entries of all threads
			 */
			entries.clear();
		} else {
			Stack<Double> stack = entries.get(thread);
			if(stack != null){
				stack.clear();			
			}
		}
	}

	public void addViewAttributes(String useId, Properties properties) {
		super.addViewAttributes(useId, properties);
		// Written with the '*' restored, so the Properties constructor reads back the same spec.
		properties.put(useId + ATTR_METHODSPEC, methodDescriptor + (methodSpecIsPattern ? "*" : ""));
	}

	public String[] getRecommendations(EnvironmentData data) {
		if (RTViewController.getInstance().isHardRealtime()) {
			// A fresh copy is returned, so changes made by the caller never reach the shared
			// static array; the hard-realtime setting chooses which set is copied.
			String[] recommendations = new String[wrtRecommendations.length];
			System.arraycopy(wrtRecommendations, 0, recommendations, 0, wrtRecommendations.length);
			return recommendations;
		} else {
			String[] recommendataions = new String[srtRecommendations.length];
			System.arraycopy(srtRecommendations, 0, recommendataions, 0, srtRecommendations.length);
			return recommendataions;
		}
	}

	public int getType() {
		return TYPE_METHOD;
	}

	private boolean verifyDescriptor(String descriptor) {
		// Null or empty specs are rejected outright.
		if((descriptor == null) || (descriptor.length() == 0)) {
			return false;
		}
		//its legal to have an * at the end, but only one * and needs to be at the end
		int index = descriptor.indexOf("*");
		if(index >=0){
			int nextIndex = descriptor.indexOf("*", index);
			if(nextIndex > index) {
				//there is more than one index of *
				return false;
			}
			// A leading '*' leaves no name to match, as in "*run".
			if(index == 0) {
				//there is no method name
				return false;
			}
			// The first '*' must be the last character, which also rejects more than one '*'; for
			// example, "a*b*" has its first '*' at index 1 in a string of length 4.
			if(index < (descriptor.length() - 1)) {
				//is not the last character
				return false;
			}
		}
		return true;
	}
	/**
	 * @see com.ibm.java.diagnostics.healthcenter.rt.views.impl.RTBaseView.getThreadActivityDuring(ThreadActivityData) 
	 */
	public void getThreadActivityDuring(ThreadActivityData data) {
		// With no plot data yet, no activity is reported.
		if(plotData == null) {
			return;
		}
		DataPointBuilder[] intersection = plotData.getIntersectingPoints(data.getDataPoint());
		if(intersection == null) {
			return;
		}
		Set<String> currentThreadActivity = new HashSet<String>();
		HashMap<ThreadData, Set<String>> otherThreadActivity = new HashMap<ThreadData, Set<String>>();
		// Points that overlap the given one are split into those on the same thread and those on
		// other threads, with their comments collected into sets so repeats appear once.
		for (int i = 0; i < intersection.length; ++i) {
			ThreadData otherThread = ((PlotDataPointImpl)intersection[i]).getThreadData();
			if (data.matches(otherThread)) {
				currentThreadActivity.add(intersection[i].getComment());
			} else {
				Set<String> list = otherThreadActivity.get(otherThread);
				if (list == null) {
					list = new HashSet<String>();
					otherThreadActivity.put(otherThread, list);
				}
				list.add(intersection[i].getComment());
			}
		}

		// One message summarises the same thread's activity, and each other thread gets its own
		// message keyed by its id.
		String currentThreadId = ((PlotDataPointImpl)data.getDataPoint()).getThreadData().getId();
		if (currentThreadActivity.size() > 0) {
			data.currentThreadActive(MessageFormat.format(outlierReason1, currentThreadId, currentThreadActivity.toString()));
		}

		if (otherThreadActivity.size() > 0) {
			Set<Map.Entry<ThreadData, Set<String>>> entrySet = otherThreadActivity.entrySet();
			Iterator<Map.Entry<ThreadData, Set<String>>> iterator = entrySet.iterator();
			while(iterator.hasNext()) {
				Map.Entry<ThreadData, Set<String>> e = iterator.next();
				ThreadData threadData = e.getKey();
				Set<String> list = e.getValue();
				data.otherThreadActive(threadData.getId(), MessageFormat.format(outlierReason2, threadData.getId(), list.toString()));
			}
		}
	}
}
