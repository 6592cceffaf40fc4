package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.recommender.RecommendationPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser.OracleVGCLabels;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.javadump.InstanceJavaDumpParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.InstanceVGCParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign.InstanceSovereignVGCParser;
import com.ibm.java.diagnostics.visualizer.recommender.util.Messages;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A basis for all Recommendation rules to reduce code duplication
 *
 */
public class RecommendationBase {
	/** Vendor marker in the version string of an IBM JVM */
	private static final String IBM = "IBM";
	/**  Recommendations are made in terms of a percentage */
	protected static final int ONE_HUNDRED_PERCENT = 100;
	/** Reads recommendation preferences */
	protected RecommendationPreferenceHelper helper = new RecommendationPreferenceHelper();
	/** Represents an unset value */
	protected static final int UNSET = -1;
	/** Represents a factory used to wrap data */
	protected static final DataFactory vgcFactory = DataFactory.getFactory(
			InstanceVGCParser.CATEGORY);
	/** Represents a factory used to wrap hidden data */
	protected static final DataFactory hiddenFactory = DataFactory.getFactory(
			DataFactory.HIDDEN);
	/** Represents a factory used to wrap native memory data */
	protected static final DataFactory nativeFactory = DataFactory.getFactory(
					"Native memory");
	/** GC policy names */
	protected static final String GENCON = "gencon";
	protected static final String BALANCED = "balanced";
	protected static final String OPTTHRUPUT = "optthruput";
	protected static final String OPTAVGPAUSE = "optavgpause";
	protected static final String G1MODE = "G1";
	/** Command line options */
	protected static final String NURSERY_SIZE = "-Xmn";
	protected static final String XGCPOLICY_GENCON = "-Xgcpolicy:gencon";
	protected static final String XGCPOLICY = "-Xgcpolicy:";
	protected static final String XMINF = "-Xminf";
	protected static final String MX = "-mx";
	/** 
	 * Largest heap size in MB suggested for a 32 bit system.
	 */
	protected static final int MAX_32_BIT_HEAP_SIZE = 1500;
	/** Sun GC Version */
	protected static final String SUN_VERSION = OracleVGCLabels.VERSION;
	protected static final String METRONOME = "metronome";
	/** Marker in the version string of a V8 engine */
	protected static final String V8 = "V8";
	/** Architectures that are known to be 64 bit */
	private static final String[] sixtyFourArch = {"ppc64", "amd64", "s390x"};
	/** regex for the build date found in a valid IBM Java version */
	private static final Pattern J9REGEX = Pattern
		.compile("20[0-9][0-9][0-9][0-9][0-9][0-9]_[A-Z][A-Z]");
	/** Logger for debug info */
	private static final Logger TRACE = LogFactory.getTrace(RecommendationBase.class);
	
	
	
	/**
	 * Add recommendations to the action summary table in the aggregate
	 * data.
	 * 
	 * @param result
	 * @param action
	 * @param recommendation
	 */
	public void addToActionSummary(AggregateData result, String action,
			Object recommendation) {
		// The table is created the first time it is used and then reused. Putting the same action
		// again goes through the same builder under the same key.
		StructuredData actionSummary = result.getStructuredData("action.summary");
		
		if(actionSummary == null) {
			actionSummary = vgcFactory.createStructuredData("action.summary",
					Messages.getString("action.summary"));
			result.add(actionSummary);
		}
		
		((StructuredDataBuilder)actionSummary).put(action, recommendation);
	}
	
	/**
	 * Add recommendations to the action counts table in the aggregate
	 * data.
	 * 
	 * @param result
	 * @param action
	 * @param count
	 */
	public void addToActionCounts(AggregateData result, String action,
			int count) {
		StructuredData actionCounts = result.getStructuredData("action.counts");
		
		if(actionCounts == null) {
			actionCounts = vgcFactory.createStructuredData("action.counts",
					Messages.getString("action.counts"));
			result.add(actionCounts);
		}
		
		((StructuredDataBuilder)actionCounts).put(action, count);
	}
	
	/**
	 * Add an entry into the Summary table on TuningAnalyzer.
	 * Will create a new table if it does not exist.
	 * 
	 * @param summaryData unstructured data to add the entry to
	 * @param name key for entry
	 * @param value value for entry
	 */
	public void addToSummary(AggregateData summaryData, String name, Object value) {
		// check if summary has already been created
		StructuredData summary = summaryData.getStructuredData("summary");
		
		if(summary == null) {
			// need to create the category;
			summary = vgcFactory.createStructuredData("summary",
					Messages.getString("summary"));
			summaryData.add(summary);
		}
		
		// add the data to it
		((StructuredDataBuilder)summary).put(name, value);
	}
	
	/**
	 * Add an entry into the Quantum Summary table on TuningAnalyzer.
	 * Will create a new table if it does not exist.
	 * 
	 * @param summaryData unstructured data to add the entry to
	 * @param name key for entry
	 * @param value value for entry
	 */
	public void addToQuantumSummary(AggregateData summaryData, String name, Object value) {
		// check if summary has already been created
		StructuredData summary = summaryData.getStructuredData("quantum.pause.summary");
		
		if(summary == null) {
			// need to create the category;
			summary = vgcFactory.createStructuredData("quantum.pause.summary",
					RecommendationLabels.QUANTUM_PAUSE_SUMMARY);
			summaryData.add(summary);
		}
		
		// add the data to it
		((StructuredDataBuilder)summary).put(name, value);
	}
	
	/**
	 * Add a comment to unstructured data for one of the analyzers
	 * 
	 * @param result data object to add comment to
	 * @param comment underlying information to note.
	 */
	public void addComment(AggregateData result, String comment) {
		// All general comments, warnings, problems and good things share one
		// "tuning.recommendation" entry, created lazily the same way in each method.
		UnstructuredData recomendations = 
			result.getUnstructuredData("tuning.recommendation");
		if (recomendations == null) {
			recomendations = createUnstructuredData("tuning.recommendation");
			result.add(recomendations);
		}
		((UnstructuredDataBuilder) recomendations).addComment(comment);
	
	}
	
	/**
	 * Adds a comment only if is it not already there
	 * @param result data object to add comment to
	 * @param comment underlying information to note.
	 */
	private void addCommentOnce(AggregateData result, String comment) {
		UnstructuredData recomendations = result.getUnstructuredData("tuning.recommendation");
		if (recomendations == null) {
			recomendations = createUnstructuredData("tuning.recommendation");
			result.add(recomendations);
		}
		boolean hasComment = false;
		// Every stored comment is scanned, ignoring case. Text that differs only in case is not
		// added a second time.
		for(String line : ((UnstructuredDataBuilder) recomendations).getComments()) {
			if(line.equalsIgnoreCase(comment)) {
				hasComment = true;
			}
		}
		
		if(!hasComment) {
			((UnstructuredDataBuilder) recomendations).addComment(comment);
		}
	
	}

	/**
	 * Add a warning to unstructured data for one of the analyzers
	 * 
	 * @param result data object to add warning to
	 * @param warning underlying information to note.
	 */
	public void addWarning(AggregateData result, String warning) {
		UnstructuredData recomendations = result
				.getUnstructuredData("tuning.recommendation");
		if (recomendations == null) {
			recomendations = createUnstructuredData("tuning.recommendation");
			result.add(recomendations);
		}
		((UnstructuredDataBuilder) recomendations).addWarning(warning);
	}

	/**
	 * Add a problem to unstructured data for one of the analyzers
	 * 
	 * @param result data object to add problem to
	 * @param problem underlying information to note.
	 */
	public void addProblem(AggregateData result, String problem) {
		UnstructuredData recomendations = 
			result.getUnstructuredData("tuning.recommendation");
		if (recomendations == null) {
			recomendations = createUnstructuredData("tuning.recommendation");
			result.add(recomendations);
		}
		((UnstructuredDataBuilder) recomendations).addProblem(problem);
	}

	/**
	 * Add a positive comment to unstructured data for one of the analyzers
	 * 
	 * @param result data object to add comment to
	 * @param good positive comment to note.
	 */
	public void addGoodThing(AggregateData result, String good) {
		UnstructuredData recomendations = 
			result.getUnstructuredData("tuning.recommendation");
		if (recomendations == null) {
			recomendations = createUnstructuredData("tuning.recommendation");
			result.add(recomendations);
		}
		((UnstructuredDataBuilder) recomendations).addGoodThing(good);
	}

	/**
	 * Add information to the command line
	 * 
	 * @param result data object to add to
	 * @param key the name of the option that the value relates to
	 * @param value value of the recommended command line setting
	 */
	public void addToCommandLine(AggregateData result, String key, Object value) {
		StructuredData commandLine = result
				.getStructuredData("command.line");
		// Command line entries go into the hidden factory, so they are kept apart from the visible
		// tables.
		if (commandLine == null) {
			commandLine = hiddenFactory.createStructuredData("command.line",
					Messages.getString("command.line"));
			result.add(commandLine);
		}

		((StructuredDataBuilder) commandLine).put(key, value);
	}

	/**
	 * @param result
	 *            Uns structured data across all analyzers
	 * @return GC Policy used by the JVM, "UNKNOWN" if there is no summary
	 */
	public Object getGCMode(AggregateData result) {
		StructuredData summary = result
				.getStructuredData("summary");
		if (summary == null) {
			// "UNKNOWN" matches none of the policy constants, so the policy checks treat a missing
			// summary as an unrecognised policy.
			return "UNKNOWN";
		}
		return summary.getContents().get(RecommendationLabels.GC_MODE);
	}

	/**
	 * @param result
	 *            Uns structured data across all analyzers
	 * @return numebr of global garbage collections
	 */
	public int getGlobalPauses(AggregateData result) {
		StructuredData summary = result
				.getStructuredData("summary");
		if (summary == null) {
			return UNSET;
		}
		// This cast assumes the GC mode entry is a String. getGCMode can also return null when the
		// summary lacks the key.
		String policy = (String) getGCMode(result);

		String collectionLabel = null;
		// Handle different version average lengths
		if (GENCON.equalsIgnoreCase(policy)) {
			collectionLabel = makeLabel(RecommendationLabels.GLOBAL_COLLECTIONS,
					RecommendationLabels.NUMBER_OF_COLLECTIONS);
		} else if (OPTAVGPAUSE.equalsIgnoreCase(policy)
				|| OPTTHRUPUT.equalsIgnoreCase(policy)) {
			collectionLabel = RecommendationLabels.NUMBER_OF_COLLECTIONS;
		}

		// For other policies the label stays null, which is looked up as a null key. The result
		// then falls through to UNSET unless something is stored under null.
		Object pauses = summary.getContents().get(collectionLabel);
		if (pauses != null) {
			// The stored count must be an Integer, or this cast throws.
			return (Integer) pauses;
		}

		return UNSET;
	}

	/**
	 * Helper method to make an unstructered data object
	 * 
	 * @param category name and category to create
	 * @return unstructured data object
	 */
	private UnstructuredData createUnstructuredData(String category) {
		return vgcFactory.createUnstructuredData(category,
				Messages.getString(category));
	}
	
	
	/**
	 * Helper method to make an unstructered data object
	 * 
	 * @param category name and category to create
	 * @return unstructured data object
	 */
	private UnstructuredData createNativeUnstructuredData(String category) {
		return nativeFactory.createUnstructuredData(category,
				Messages.getString(category));
	}

	/**
	 * @param result
	 *            Uns structured data across all analyzers
	 * 
	 * @return the overhead (percentage time for the whole run)
	 */
	public Object getOverhead(AggregateData result) {
		StructuredData summary = result
				.getStructuredData("summary");
		if (summary == null) {
			// The missing-summary case returns the int UNSET boxed as an Integer, so callers must
			// handle both that and whatever type the summary holds. A summary without the entry
			// returns null.
			return UNSET;
		}
		return summary.getContents().get(
				RecommendationLabels.PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES);
	}

	/**
	 * Add a problem to the native memory analysis
	 * 
	 * @param result
	 *            data object to add problem to
	 * @param problem
	 *            underlying information to note.
	 */
	public void addProblemToNativeAnalysis(AggregateData result, String problem) {
		UnstructuredData recomendations = 
			result.getUnstructuredData("native.tuning.recommendation");
		// Native memory findings use their own category and factory, so they never mix with the GC
		// recommendations.
		if (recomendations == null) {
			recomendations = createNativeUnstructuredData("native.tuning.recommendation");
			result.add(recomendations);
		}
		((UnstructuredDataBuilder) recomendations).addProblem(problem);
	}

	/**
	 * Add a warning to the native memory analysis
	 * 
	 * @param result
	 *            data object to add warning to
	 * @param warning
	 *            underlying information to note.
	 */
	public void addWarningToNativeAnalysis(AggregateData result, String warning) {
		UnstructuredData recomendations = 
			result.getUnstructuredData("native.tuning.recommendation");
		if (recomendations == null) {
			recomendations = createNativeUnstructuredData("native.tuning.recommendation");
			result.add(recomendations);
		}
		((UnstructuredDataBuilder) recomendations).addWarning(warning);
	}

	/**
	 * Add a positive comment to the native memory analysis
	 * 
	 * @param result
	 *            data object to add comment to
	 * @param comment
	 *            underlying information to note.
	 */
	public void addGoodThingToNativeAnalysis(AggregateData result, String comment) {
		UnstructuredData recomendations = 
			result.getUnstructuredData("native.tuning.recommendation");
		if (recomendations == null) {
			recomendations = createNativeUnstructuredData("native.tuning.recommendation");
			result.add(recomendations);
		}
		((UnstructuredDataBuilder) recomendations).addGoodThing(comment);
	}

	/**
	 * @param tuple values to get the mean value out of.
	 * @param unitname key value to search unit table for.
	 * @return mean value in the given tuple data structure in the given unit
	 */
	protected double getMeanAsUnits(TupleData tuple, String unitname) {
		double convertedY = tuple.getMeanY(unitname);
		return convertedY;

	}

	/**
	 * @param tuple values to get the mean value out of.
	 * @return mean value in the given tuple data structure to MBs
	 */
	protected double getMeanAsMB(TupleData tuple) {
		return getMeanAsUnits(tuple, VGCAxes.MB);
	}

	/**
	 * @param tuple values to get the max value out of.
	 * @return max value in the given tuple data structure to MBs
	 */
	protected double getMaxAsMB(TupleData tuple) {
		return tuple.getMaxY(VGCAxes.MB);
	}

	/**
	 * @param tuple values to get the mean value out of.
	 * @return mean value in the given tuple data structure as a rounded percentage
	 */
	protected int getMeanAsPercent(TupleData tuple) {
		double mean = tuple.getMeanY(VGCAxes.PERCENT_SIGN);
		// Rounds half up to a whole percent, e.g. 12.5 becomes 13.
		return (int) Math.round(mean);
	}

	/**
	 * 
	 * @param data
	 *            to search
	 * @return true if is an IBM JVM with gencon available for use, false
	 *         otherwise
	 */
	protected boolean genconAvailable(AggregateData data) {
		///////////
		/* J9 VM */
		/////////
		boolean genconAvailable = false;
		/* Check Version */
		UnstructuredData version = data.getUnstructuredData("VGCLabels.version");
		if (version != null) {
			String versionData = version.getValue().trim();
			Matcher matcher = J9REGEX.matcher(versionData);
			// find() lets the build stamp appear anywhere in the trimmed version text. It is eight
			// digits starting with "20", an underscore, then two capital letters, e.g.
			// "20120809_AA".
			if (matcher.find()) {
				genconAvailable = true;
			}
		}
		
		return genconAvailable;
	}

	/**
	 * @param data
	 *            to search
	 * @return true if the version implies that is an sovereign jvm, false
	 *         otherwise
	 */
	protected boolean isSovereign(AggregateData data) {
		UnstructuredData version = data.getUnstructuredData("VGCLabels.version");
		if (version != null) {
			// Unlike isIBM, these need the whole trimmed version to equal the parser's marker
			// exactly.
			return InstanceSovereignVGCParser.VERSION.equals(version.getValue()
					.trim());
		}
		return false;
	}

	/**
	 * @param data
	 *            to search
	 * @return true if the version implies that is a sun jvm, false otherwise
	 */
	protected boolean isSun(AggregateData data) {
		UnstructuredData version = data.getUnstructuredData("VGCLabels.version");
		if (version != null) {
			return SUN_VERSION.equals(version.getValue().trim());
		}
		return false;
	}

	/**
	 * @param data
	 *            to search
	 * @return true if the data is generated from a policy that sets
	 *         concurrently, false if not.
	 */
	protected boolean isConcurrent(AggregateData data) {
		StructuredData summary = data.getStructuredData("summary");
		if (summary == null) {
			return false;
		}
		String policy = (String)summary.getContents().get(
				RecommendationLabels.GC_MODE);
		if (policy != null) {
			/* J9 */
			if (policy.equals(OPTAVGPAUSE)) {
				return true;
			}
			if (policy.equals(GENCON)) {
				return true;
			}
		} else {
			// A missing policy is only traced for IBM verbose GC data. Javacores and other vendors
			// legitimately have no policy, so warning there would only add noise. The method still
			// answers false.
			if (isIBM(data) && !isJavacore(data)) {
				TRACE.warning("RecommendationBase.isConcurrent called before " +
					RecommendationLabels.GC_MODE +
					" determined. Recommendations may be running out of order.");
			}
		}
		return false;
	}

	/**
	 * @param data
	 *            to search
	 * @return true if the data is generated from a policy that sets
	 *         generationally, false if not.
	 */
	protected boolean isGenerational(AggregateData data) {
		StructuredData summary = data.getStructuredData("summary");
		if (summary != null) {
			String policy = (String) summary.getContents().get(
					RecommendationLabels.GC_MODE);
			if (policy != null) {
				if (policy.equals(GENCON)) {
					return true;
				}
			} else {
				if (isIBM(data) && !isJavacore(data)) {
					TRACE.warning("RecommendationBase.isGenerational called before " +
						RecommendationLabels.GC_MODE +
						" determined. Recommendations may be running out of order.");
				}
			}
		}
		return false;
	}

	/**
	 * @param data
	 *            to search
	 * @return true if is an ibm jvm, false otherwise
	 */
	protected boolean isIBM(AggregateData data) {
		UnstructuredData version = data.getUnstructuredData("VGCLabels.version");
		// This is a plain substring test on the untrimmed version, so "IBM" anywhere in the text
		// counts. A missing version gives false.
		boolean isIBM = version != null && version.getValue().contains(IBM);

		return isIBM;
	}

	/**
	 * @param data
	 *            to search
	 * @return true if is an IBM 2.6 JVM, false otherwise
	 */
	protected boolean is26VM(AggregateData data) {
		TupleData afSuccess =
			data.getTupleData("VGCLabels.af.success");
		// Only the presence of this tuple is tested; an empty tuple still counts as a 2.6 VM.
		if (afSuccess != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param data
	 *            to search
	 * @return true if the file type for this data is a javacore
	 */
	protected boolean isJavacore(AggregateData data) {
		StructuredData fileType = data
				.getStructuredData(InstanceJavaDumpParser.class.getName());
		if (fileType == null) {
			return false;
		}
		// Assumes a parsed dump always carries a FILETYPE entry; without one the equals call
		// throws a NullPointerException.
		boolean isJavacore = fileType.getContents().get("FILETYPE").equals(
				"javacore");
		return isJavacore;
	}

	/**
	 * @param title
	 *            of the label
	 * @param label
	 *            regular format of the label
	 * @return concatenated label in the form title - label, or just label if
	 *         there is no title.
	 */
	protected String makeLabel(String title, String label) {
		// A null title gives the bare label; an empty title would still produce a leading " - ".
		if (title == null) {
			return label;
		}
		return title + " - " + label;
	}

	/**
	 * @param scopeRecord
	 *            data to search for the requested scope
	 * @param point
	 *            data point within the scopeRecord to search for
	 * @param scope
	 *            enumeration of the value that the point needs to be cast to
	 * @return true if the tupled data point is a point in the scopeRecord table
	 *         of the type scope, false otherwise.
	 */
	protected boolean isCollectionOfGivenScope(TupleData scopeRecord,
			DataPoint point, int scope) {

		// With no scope record, or no entry for this point's sequence id, a collection counts as
		// global only when global scope is being asked for. Any recorded reason replaces that
		// default.
		boolean is = scope == VGCGCScopes.GLOBAL_INT;
		if (scopeRecord != null) {

			DataPoint reason = scopeRecord.getDataPoint(point.getSequenceUID());
			if (reason != null) {
				is = reason.getRawY() == scope;
			}

		} 
		return is;
	}
	
	/**
	 * Suggest a heap size for the applications default max heap size  
	 * 
	 * @param result
	 *            to add the command line key -mx to
	 */
	protected void suggestHeapSizes(AggregateData result) {
		// the mean live heap should fill 30% of the heap and the max live heap 70%
		TupleData occupancy = 
			result.getTupleData("VGCLabels.live.normal.heap.after.gc");
		if (occupancy != null) {
			double meanOccupancyInMB = getMeanAsMB(occupancy);
			double maxOccupancyInMB = getMaxAsMB(occupancy);
			// Sizes the heap so the mean live data fills at most 30% and the peak live data at
			// most 70%, whichever needs more. Example: a mean of 150 MB gives 500 and a peak of
			// 420 MB gives 600, so 600 is suggested.
			int suggestedHeap = (int) Math.round(Math.max(
					meanOccupancyInMB / 0.3,
					maxOccupancyInMB / 0.7));
			// When the data cannot prove a 64 bit system, the suggestion is capped at 1500 MB, so
			// a 32 bit run never gets more than -mx1500m.
			if (!is64bitSystem(result)) {
				suggestedHeap = Math.min(MAX_32_BIT_HEAP_SIZE, suggestedHeap);
			}
			// The key stays -mx and the value carries the unit, e.g. "-mx600m". A later call with
			// the same key goes through the same put, keyed on -mx.
			addToCommandLine(result, MX, MX + suggestedHeap + "m");
		}
		// The policy comment is added even when no occupancy data exists. addCommentOnce keeps
		// repeated calls from listing the same advice twice.
		String policy = (String) getGCMode(result);
		if (GENCON.equalsIgnoreCase(policy)) {
			addCommentOnce(result, RecommendationLabels.HEAP_TUNING_GENCON);
		} else if (BALANCED.equalsIgnoreCase(policy)) {
			addCommentOnce(result, RecommendationLabels.HEAP_TUNING_BALANCED);
		}
	}

	/**
	 * @param result
	 *           A structured data set that has a key value pair of system information
	 *           architecture to CPU type, and the live heap size after
	 *           garbage collection.
	 * @return true iff the data indicates that it is from a 64 bit VM, false 
	 *         otherwise
	 */
	protected boolean is64bitSystem(AggregateData result) {
		boolean is64 = false;
		StructuredData systemInformation = result.getStructuredData("VGCLabels.system.attributes");
		if (systemInformation != null) {
			/* IBM JVM */
			String system = (String) systemInformation.getContents().get(
					"architecture");
			// The check ignores case, so "AMD64" also matches. A missing architecture gives null,
			// which matches nothing and leaves is64 false.
			for (String arch : RecommendationBase.sixtyFourArch) {
				if (arch.equalsIgnoreCase(system)) {
					is64 = true;
				}
			}
		}

		// a live heap this large cannot fit in a 32 bit address space
		TupleData occupancy = result.getTupleData("VGCLabels.live.normal.heap.after.gc");
		if (occupancy != null) {
			double maxOccupancyInMB = getMaxAsMB(occupancy);
			// A peak live heap over 3800 MB marks the run as 64 bit even if the architecture is
			// missing or unknown. This overrides a negative architecture check but never turns a
			// positive one back off.
			if (maxOccupancyInMB > 3800) {
				is64 = true;
			}
		}
		return is64;
	}

	/**
	 * @param result
	 *            to search for the V8 key value indicator
	 * @return true if the version indicates a V8 engine, false otherwise
	 */
	protected boolean isV8(AggregateData result) {
		UnstructuredData version = result.getUnstructuredData("VGCLabels.version");
		boolean isV8 = version != null && version.getValue().contains(V8);

		return isV8;
	}

	/**
	 * @param data
	 *            to search
	 * @return a list of all pause times regardless of whether the original data
	 *         was with or without exclusive access.
	 */
	protected TupleData getAllPauseTimes(AggregateData data) {
		TupleData pauseTimeData = data.getTupleData(
				"VGCLabels.pause.times.with.exclusive.access");
		// Falls back to the pauses without exclusive access when the preferred series is missing
		// or empty. The result may still be null if neither exists.
		if (pauseTimeData == null || pauseTimeData.isEmpty()) {
			pauseTimeData = data.getTupleData(
					"VGCLabels.pause.times.without.exclusive.access");
		}
		return pauseTimeData;
	}
	
	/**
	 * @param data
	 *            to search
	 * @return a list of all amount of time locked that did not
	 *         result in a collection.
	 */
	protected TupleData getAllLocksWithoutCollections(
			AggregateData data) {
		return data.getTupleData("VGCLabels.locked.without.collection");
	}

	/**
	 * @param data
	 *            to search
	 * @return a list of all stop the world pauses.
	 */
	protected TupleData getAllStopTheWorldPauseTimes(AggregateData data) {
		return data.getTupleData("VGCLabels.stop.the.world");
	}
}
