/*
 * Builds a summary table and a set of graded tuning comments for the garbage-collection subsystem
 * of a diagnostics data tree. addSummaryData first reads environment data into fields: the command
 * line, VM version, realtime flags, whether allocation-failure counts apply, and whether gencon
 * can be recommended. It then hands the GC subsystem to addGCSummaryData, which resets the per-run
 * state, settles gcMode and fills a table of statistics. After that it runs a chain of checks that
 * add problems, warnings, informations and good things to commentData. The checks share
 * commentData, gcMode, overhead, scopeRecord and recommendedCommandLine, so the table must be
 * built before the checks that read the overhead or the summary rows.
 */
package com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.environment.data.EnvironmentDataImpl;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCReasons;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instance fields carry state from addSummaryData through every check method, so the checks assume
 * commentData, gcMode and recommendedCommandLine belong to the current run; the public recommend
 * and isVMRealtime methods read whatever the last run left behind.
 */
public class Summariser {

	/**
	 * The helper supplies every tunable threshold used below: occupancy bands, leak,
	 * fragmentation, request size, long pause and system-GC proportion.
	 */
	public Summariser() {
		helper = new SummarisingPostProcessorPreferenceHelper();
	}

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private static final String SPACE = " "; //$NON-NLS-1$

	private static final String XNOCLASSGC = "-Xnoclassgc"; //$NON-NLS-1$

	private static final String MEGABYTES_UNITS_FOR_COMMANDS = "m"; //$NON-NLS-1$

	/**
	 * Captures the policy name lazily up to the first @@@ after -Xgcpolicy:, so a command line
	 * containing "-Xgcpolicy:gencon@@@-Xmx512m" yields "gencon"; a policy option with no @@@ after
	 * it does not match, and calculateGCMode then falls back to the version default.
	 */
	private static final Pattern GCPOLICYMATCHER = Pattern
			.compile("-Xgcpolicy:(.*?)@@@"); //$NON-NLS-1$

	/**
	 * Lower bound on the time span in calculateRateOfGarbageGeneration, so a single point or
	 * points sharing one timestamp give no rate row instead of a division by zero.
	 */
	private static final double ALMOST_ZERO = 0.000000001;

	/**
	 * Percentage of time in GC pauses above which the high-occupancy warning gets an extra
	 * sentence about the overhead.
	 */
	private static final int MINIMUM_OVERHEAD_FOR_OCCUPANCY_WARNING = 5;
	
	/**
	 * lookForLeaks needs strictly more than this many live-heap points; with exactly 100 no leak
	 * analysis runs.
	 */
	private static final int NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS = 100;

	/**
	 * Appended straight after XMAXF, so the recommended option text becomes "-Xmaxf0.9".
	 */
	private static final double RECOMMENDED_MAXF = 0.9;
	
	/*
	 * Recommended command lines parameter names
	 */
	private static final String XMAXF = "-Xmaxf"; //$NON-NLS-1$
	private static final String MX = "-Xmx"; //$NON-NLS-1$
	private static final String NURSERY_SIZE = "-Xmn"; //$NON-NLS-1$
	private static final String XGCPOLICY_GENCON = "-Xgcpolicy:gencon"; //$NON-NLS-1$
	private static final String XGCPOLICY = "-Xgcpolicy:"; //$NON-NLS-1$
	
	/**
	 * Megabytes; suggestOccupancy caps its -Xmx suggestion at this value whenever the largest heap
	 * size seen is at most this many megabytes.
	 */
	private static final int MAX_32_BIT_HEAP_SIZE = 1500;
	
	/**
	 * Formatted with gcMode to label a policy chosen by default rather than by a -Xgcpolicy
	 * option.
	 */
	public static final String DEFAULT = Messages
	.getString("Summariser.default.gc.mode"); //$NON-NLS-1$
	
	private static final String OPTIMAL_OCCUPANCY_MESSAGE = Messages
			.getString("SummarisingPostProcessor.optimal.occupancy.message"); //$NON-NLS-1$

	private static final String TIMEOUTSIDE_GC_MESSAGE = Messages
			.getString("SummarisingPostProcessor.time.spent.outsideGC"); //$NON-NLS-1$

	private static final String HIGH_OCCUPANCY_MESSAGE = Messages
			.getString("SummarisingPostProcessor.high.occupancy.message"); //$NON-NLS-1$
	
	private static final String HIGH_OCCUPANCY_OVERHEAD_MESSAGE = Messages
			.getString("SummarisingPostProcessor.high.occupancy.overhead.message"); //$NON-NLS-1$
	
	private static final String HIGH_OCCUPANCY_OVERHEAD_OPTAVGPAUSE_MESSAGE = Messages
	.getString("SummarisingPostProcessor.high.occupancy.overhead.optavgpause.message"); //$NON-NLS-1$

	private static final String RATE_PLUS_UNITS = Messages
			.getString("Summariser.rate.plus.units"); //$NON-NLS-1$

	private static final String TRY_GENCON_NOT_OPTAVGPAUSE = Messages
			.getString("SummarisingPostProcessor.try.gencon.not.optavgpause"); //$NON-NLS-1$
	
	/**
	 * Matched with find, so it may appear anywhere in the trimmed VERSION string; a match sets
	 * genconAvailable, which enables every gencon suggestion.
	 */
	private static final Pattern J9REGEX = Pattern
	.compile("20[0-9][0-9][0-9][0-9][0-9][0-9]_[A-Z][A-Z]"); //$NON-NLS-1$
	
	private static final String MEAN_INTERVAL = Messages
	.getString("SummarisingPostProcessor.mean.interval"); //$NON-NLS-1$

	private static final String HEAP_GROWING_COLLECTIONS_SHRINKING = Messages
	.getString("SummarisingPostProcessor.heap.growing.collections.shrinking"); //$NON-NLS-1$

	private static final String TUNE_NURSERY = Messages
	.getString("SummarisingPostProcessor.tune.nursery"); //$NON-NLS-1$

	private static final String JUST_USE_GENCON = Messages
	.getString("SummarisingPostProcessor.use.gencon"); //$NON-NLS-1$

	/**
	 * Empty, so the optavgpause fragmentation warning gains no extra text even when gencon is
	 * available.
	 */
	private static final String JUST_USE_GENCON_FROM_OPTAVGPAUSE = EMPTY_STRING;
	
	private static final String COLLECTIONS_INCREASING_HEAP_SHRINKING =  Messages
	.getString("SummarisingPostProcessor.collections.increasing.heap.shrinking"); //$NON-NLS-1$

	private static final String COMMAND_LINE = Messages
	.getString("SummarisingPostProcessor.recommended.command.line"); //$NON-NLS-1$
	
	private static final String USAGE_GROWING_HEAP_GROWING = Messages
	.getString("SummarisingPostProcessor.usage.growing.heap.growing"); //$NON-NLS-1$

	private static final String HEAP_INCREASING_WHILE_COLLECTIONS_STEADY = Messages
	.getString("SummarisingPostProcessor.4");  //$NON-NLS-1$
		
	private static final String LEAK_WARNING = Messages
	.getString("SummarisingPostProcessor.leak.warning"); //$NON-NLS-1$

	private static final String HOW_TO_FIX_LEAK = Messages
	.getString("SummarisingPostProcessor.how.to.fix.leak"); //$NON-NLS-1$
	
	private static final String USAGE_GROWING = Messages
	.getString("SummarisingPostProcessor.heap.usage.growing"); //$NON-NLS-1$

	private static final String LOW_OCCUPANCY_MESSAGE = Messages
	.getString("SummarisingPostProcessor.low.occupancy.message"); //$NON-NLS-1$

	private static final String HIGH_OCCUPANCY_GENCON_RECOMMENDATION = Messages
	.getString("SummarisingPostProcessor.high.occupancy.gencon.recommendation"); //$NON-NLS-1$
	
	private static final String NO_LEAK_COMMENT = Messages
	.getString("SummarisingPostProcessor.no.leaks"); //$NON-NLS-1$

	private static final String FRAGMENTATION_WARNING = Messages
	.getString("SummarisingPostProcessor.high.fragmentation"); //$NON-NLS-1$

	private static final String OPTAVGPAUSE_FRAGMENTATION_WARNING = Messages
	.getString("SummarisingPostProcessor.optavgpause.fragmentation.warning"); //$NON-NLS-1$

	private static final String GENCON_FRAGMENTATION_WARNING = Messages
	.getString("SummarisingPostProcessor.gencon.fragmentation.warning"); //$NON-NLS-1$

	private static final String OPTTHRUPUT_FRAGMENTATION_WARNING = Messages
	.getString("SummarisingPostProcessor.optthruput.fragmentation.warning"); //$NON-NLS-1$

	private static final String LARGE_OBJECT_WARNING = Messages
	.getString("SummarisingPostProcessor.large.object.warning"); //$NON-NLS-1$

	private static final String LARGE_PAUSE_WARNING = Messages
	.getString("SummarisingPostProcessor.large.pause.warning"); //$NON-NLS-1$

	private static final String REALTIME_LARGE_PAUSE_WARNING = Messages
	.getString("SummarisingPostProcessor.realtime.large.pause.warning"); //$NON-NLS-1$

	private static final String LOTS_SYSTEM_GCS_WARNING = Messages
	.getString("SummarisingPostProcessor.lots.system.gcs.warning"); //$NON-NLS-1$

	private static final String REALTIME_SYSTEM_GCS_WARNING = Messages
	.getString("SummarisingPostProcessor.realtime.system.gcs.warning"); //$NON-NLS-1$

	private static final String LOTS_SYNCH_GCS_WARNING = Messages
	.getString("SummarisingPostProcessor.lots.synch.gcs.warning"); //$NON-NLS-1$

	public static final String TOTAL_NUMBER_OF_SYNCHGC_COLLECTIONS = Messages
	.getString("SummarisingPostProcessor.total.synchgc"); //$NON-NLS-1$
	
	public static final String APPLICATION_LEAKING = Messages
	.getString("application.leaking"); //$NON-NLS-1$
	
	private static final int ONE_HUNDRED_PERCENT = 100;

	/**
	 * The policy names are compared with equals in most places, so they must match the
	 * command-line text exactly; calculateCollectionCounts and lookForExcessiveCompaction compare
	 * them ignoring case.
	 */
	public static final String SUBPOOL = "subpool"; //$NON-NLS-1$

	public static final String OPTTHRUPUT = "optthruput"; //$NON-NLS-1$

	public static final String OPTAVGPAUSE = "optavgpause"; //$NON-NLS-1$

	public static final String GENCON = "gencon"; //$NON-NLS-1$

	public static final String BALANCED = "balanced"; //$NON-NLS-1$

	public static final String REALTIME = Messages
			.getString("Summariser.realtime.gc.mode"); //$NON-NLS-1$

	/**
	 * When gcMode stays equal to this localized text, addNewStructuredData leaves the GC mode row
	 * out of the table.
	 */
	public static final String UNKNOWN = Messages
			.getString("SummarisingPostProcessor.unknown"); //$NON-NLS-1$

	/**
	 * Separator used by makeLabel between a collection-type prefix and a row label.
	 */
	private static final String DASH = " - "; //$NON-NLS-1$

	/**
	 * Points for grading the summary messages
	 */
	private static final double DEFAULT_MINOR_THRESHOLD = 0.1;

	/**
	 * Dropped-collection fractions in lookForMissingCollections: above 0.1 is minor, above 0.3
	 * moderate and above 0.6 major.
	 */
	private static final double DEFAULT_MODERATE_THRESHOLD = 0.3;

	private static final double DEFAULT_MAJOR_THRESHOLD = 0.6;

	/**
	 * Factory for the GC subsystem; it creates the structured comment container at the start of
	 * each generateRecommendation call.
	 */
	private DataFactory factory = DataFactory
			.getFactory(JVMLabels.GARBAGE_COLLECTION);

	/**
	 * Replaced at the start of each generateRecommendation call; every look/generate/consider
	 * method appends to it, and addNewStringData grades the subsystem status from its contents.
	 */
	private StructuredStringDataBuilder commentData;

	/**
	 * Set by calculateGCMode to a policy name, REALTIME, UNKNOWN or whatever text followed
	 * -Xgcpolicy:, and read by most branches that vary advice by policy.
	 */
	private String gcMode;

	/**
	 * GC type per collection; isCollectionOfGivenScope looks up each point's type in it by
	 * sequence UID.
	 */
	private TwoDimensionalDataBuilder scopeRecord;

	/**
	 * Percentage of elapsed time spent paused, computed only by calculateMeanOverhead; when that
	 * returns early it stays at UNSET, and the occupancy messages receive (int) overhead as -1.
	 */
	private double overhead;

	/**
	 * Sentinel for values not found, and also the scope meaning all collections in
	 * isCollectionOfGivenScope.
	 */
	private static final int UNSET = -1;

	/**
	 * Keyed by option name, so a second put for the same option replaces the first; the values are
	 * joined in HashMap iteration order, which is not defined, when the final command-line
	 * recommendation is built.
	 */
	private Map<String, String> recommendedCommandLine;

	private SummarisingPostProcessorPreferenceHelper helper;

	/**
	 * findCommandLine only overwrites this when the environment holds a string command line, so
	 * otherwise the previous value is kept and returned.
	 */
	private String commandLine; // = null

	private String vmVersion; // = null

	/**
	 * Set to true by calculateGCMode when the command line has no -Xgcpolicy option;
	 * addNewStructuredData then formats the mode row with DEFAULT.
	 */
	private boolean isDefaultPolicy = false;

	private boolean isVMRealtime = false;

	private boolean isVMSoftRealtime = false;

	private boolean isNode = false;

	/**
	 * When true, calculateCollectionCounts adds a count row even when the count is zero.
	 */
	private boolean hasAFCounts = false;

	private boolean genconAvailable = false;

	/**
	 * calculateGCMode reports UNKNOWN until a VM level checker has supplied version data in
	 * addSummaryData.
	 */
	private boolean vm_data_initialized = false;

	/**
	 * Environment data is read first because calculateGCMode, the realtime checks and the
	 * command-line checks all depend on commandLine, vmVersion and the realtime flags being set
	 * before the GC subsystem is processed.
	 */
	public void addSummaryData(DataBuilder rootData) {
		DataBuilder environmentLabel = rootData
				.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		extractEnvironmentInformation(environmentLabel);

		if (environmentLabel instanceof EnvironmentData) {
			VMLevelChecker vmLevelChecker = ((EnvironmentData) environmentLabel)
					.getVMLevelChecker();
			// The root data is cast to JVMDataImpl, which assumes the root of any tree carrying
			// EnvironmentData is of that type.
			JVMDataImpl jvm = (JVMDataImpl) rootData.findRootData();
			if (vmLevelChecker != null) {
				vmVersion = vmLevelChecker.getVMVersion();
				// isVMRealtime ends up true if the checker or the JVM reports realtime or soft
				// realtime, so soft realtime always implies isVMRealtime; branches that test
				// isVMSoftRealtime first depend on this order.
				isVMRealtime = jvm.isRealtimeVM();
				isVMSoftRealtime = jvm.isSoftRealtimeVM();
				if (vmLevelChecker.isVMRealtime() || jvm.isRealtimeVM()
						|| jvm.isSoftRealtimeVM()) {
					isVMRealtime = true;
				}
				// Allocation-failure counts are only forced into the table for non-realtime VMs
				// that the checker reports as isJava6AfterSr1.
				if (!isVMRealtime) {
					hasAFCounts = vmLevelChecker.isJava6AfterSr1();
				}
				vm_data_initialized = true;
			}

		}

		DataBuilder version = rootData.getData(UnitLabels.VERSION);

		// genconAvailable stays false unless a string VERSION value matches J9REGEX.
		if (version instanceof StringData) {
			String verValue = ((StringData) version).getValue().trim();
			if (J9REGEX.matcher(verValue).find()) {
				genconAvailable = true;
			}
		}

		DataBuilder topLevelData = rootData
				.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		// Nothing is summarised unless the GC top-level entry is a SubsystemDataBuilder.
		if (topLevelData instanceof SubsystemDataBuilder) {
			addGCSummaryData((SubsystemDataBuilder) topLevelData, rootData);
		}
	}

	/**
	 * Extract the command line & information as to whether the vmName is nodejs
	 * 
	 * @param environmentData
	 */
	private void extractEnvironmentInformation(Data environmentData) {
		// Both values are stored in fields; isNode then switches off most of the JVM tuning checks
		// in generateRecommendation.
		commandLine = findCommandLine(environmentData);
		isNode = checkIsNode(environmentData);
	}

	/**
	 * Add summary table and comment data in GC section for a particular
	 * source
	 * 
	 * @param gcTopLevelData
	 * @param rootBuilder
	 */
	private void addGCSummaryData(SubsystemDataBuilder gcTopLevelData,
			DataBuilder rootBuilder) {
		// A fresh map per run, so options suggested for an earlier data tree are not carried over.
		recommendedCommandLine = new HashMap<String, String>();
		// gcMode must be known before the table is built, because both the table layout and the
		// scope lookups branch on it.
		gcMode = calculateGCMode(gcTopLevelData);
		scopeRecord = getTwoDimensionalData(gcTopLevelData,
				GCLabels.GC_TYPE_RECORD);
		// Reset so an overhead from an earlier run cannot leak into this run's occupancy messages.
		overhead = UNSET;
		// The table is built before the comments: calculateMeanOverhead sets overhead for the
		// occupancy messages, and the isNode branch of generateRecommendation reads the unpaused
		// row from this table.
		addNewStructuredData(gcTopLevelData);
		addNewStringData(gcTopLevelData, rootBuilder);
	}

	/**
	 * Add summary comment data in GC section
	 * 
	 * @param gcTopLevelData
	 * @param rootBuilder
	 */
	private void addNewStringData(SubsystemDataBuilder gcTopLevelData,
			DataBuilder rootBuilder) {
		// The local variable shadows the field but holds the same object that
		// generateRecommendation stored there.
		StructuredStringDataBuilder commentData = generateRecommendation(
				gcTopLevelData, rootBuilder);
		if (commentData != null) {
			// The comment container is attached only when it has content or children.
			if (!commentData.isEmpty() || commentData.hasChildren()) {
				gcTopLevelData.addData(commentData);
			}
		}
		// The subsystem value and status are rebuilt from scratch: the first message of the most
		// severe non-empty category wins, in the order problem, warning, information, good thing;
		// for example one warning and two good things give WARNING with the warning text.
		gcTopLevelData.clearValue();
		gcTopLevelData.setStatus(Status.UNKNOWN);
		String[] problems = commentData.getProblems();
		if (problems != null && problems.length > 0) {
			gcTopLevelData.setStatus(Status.PROBLEM);
			gcTopLevelData.addValue(problems[0]);
		} else {
			String[] warnings = commentData.getWarnings();
			if (warnings != null && warnings.length > 0) {
				gcTopLevelData.setStatus(Status.WARNING);
				gcTopLevelData.addValue(warnings[0]);
			} else {
				String[] informations = commentData.getInformations();
				if (informations != null && informations.length > 0) {
					gcTopLevelData.setStatus(Status.INFORMATION);
					gcTopLevelData.addValue(informations[0]);
				} else {
					String[] goodThings = commentData.getGoodThings();
					if (goodThings != null && goodThings.length > 0) {
						gcTopLevelData.setStatus(Status.HEALTHY);
						gcTopLevelData.addValue(goodThings[0]);
					}
				}
			}
		}
	}

	/**
	 * Add table summary in GC section for a particular source
	 * 
	 * @param gcTopLevelData
	 */
	private void addNewStructuredData(DataBuilder gcTopLevelData) {

		// Rows are appended in call order; the GC mode row is appended last, and only if other
		// rows exist.
		TableDataBuilder summaryData = new TableDataImpl(
				SummarisingPostProcessorLabels.SUMMARY, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Runs first so that the overhead field is set before any occupancy recommendation formats
		// it.
		calculateMeanOverhead(gcTopLevelData, summaryData, gcMode);
		// Gencon gets nursery rows prefixed as minor collections, global rows prefixed as global
		// collections, then an unprefixed pass with scope UNSET over every collection; balanced
		// gets GMP, PGC and global passes; every other policy gets a single unprefixed global
		// pass.
		if (GENCON.equals(gcMode)) {
			calculateSummaryStructuredProperties(gcTopLevelData, summaryData,
					GCType.NURSERY_INT,
					SummarisingPostProcessorLabels.MINOR_COLLECTIONS);
			calculateSummaryStructuredProperties(gcTopLevelData, summaryData,
					GCType.GLOBAL_INT,
					SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS);
			calculateSummaryStructuredProperties(gcTopLevelData, summaryData,
					UNSET, null);
		} else if (BALANCED.equals(gcMode)) {
			calculateSummaryStructuredProperties(gcTopLevelData, summaryData,
					GCType.GMP_INT,
					SummarisingPostProcessorLabels.GMP_COLLECTION_COUNT);
			calculateSummaryStructuredProperties(gcTopLevelData, summaryData,
					GCType.PGC_INT,
					SummarisingPostProcessorLabels.PGC_COLLECTION_COUNT);
			calculateSummaryStructuredProperties(gcTopLevelData, summaryData,
					GCType.GLOBAL_INT,
					SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS);
		} else {
			calculateSummaryStructuredProperties(gcTopLevelData, summaryData,
					GCType.GLOBAL_INT, null);
		}
		// Allocation-failure, concurrent and forced counts come from the GC reason record, one row
		// per reason.
		calculateCollectionCounts(gcTopLevelData, summaryData,
				GCReasons.AF_INT,
				SummarisingPostProcessorLabels.ALLOCATION_FAILURE_COUNT);
		calculateCollectionCounts(gcTopLevelData, summaryData,
				GCReasons.CON_INT,
				SummarisingPostProcessorLabels.CONCURRENT_COLLECTION_COUNT);
		calculateCollectionCounts(gcTopLevelData, summaryData,
				GCReasons.SYS_INT,
				SummarisingPostProcessorLabels.FORCED_COLLECTION_COUNT);
		calculateRateOfGarbageGeneration(gcTopLevelData, summaryData);

		/*
		 * Realtime properties
		 */
		if (isVMRealtime) {
			// Quantum and synchronous GC totals are only reported for realtime VMs.
			calculateTotalNumberOfQuantum(gcTopLevelData, summaryData);
			calculateTotalNumberOfSynchGC(gcTopLevelData, summaryData);
		}

		// Cycle data is only added for balanced, whose GMP collections record exists.
		if (BALANCED.equals(gcMode)) {
			// GMP cycle count and mean collections per cycle
			calulateGMPCycleData(gcTopLevelData, summaryData);
		}
		
		// The table is attached only when some statistic produced a row, so the mode row alone
		// never causes a table; for a default gencon the row shows DEFAULT formatted with
		// "gencon".
		if (summaryData.size() > 0) {
			String gcLabel = SummarisingPostProcessorLabels.GC_MODE;
			String mode = gcMode;
			if (isDefaultPolicy) {
				mode = MessageFormat.format(DEFAULT, gcMode);
			}
			if (!UNKNOWN.equals(mode)) {
				summaryData.addRow(gcLabel, mode);
			}
			gcTopLevelData.addData(summaryData);
		}
	}

	private void calulateGMPCycleData(DataBuilder gcTopLevelData,
			TableDataBuilder summaryData) {
		// The cycle count is the number of points in the GMP record, and the mean collections per
		// cycle is the mean of their Y values.
		TwoDimensionalData gmpCycleRecord = getTwoDimensionalData(
				gcTopLevelData, GCLabels.GMP_COLLECTIONS);
		if (gmpCycleRecord != null && !gmpCycleRecord.isEmpty()) {
			summaryData.addRow(SummarisingPostProcessorLabels.GMP_CYCLE_COUNT,
					gmpCycleRecord.getDataPoints().length);
			summaryData.addRow(
					SummarisingPostProcessorLabels.GMP_MEAN_COLLECTIONS,
					gmpCycleRecord.getMeanY());
		}
	}

	/*
	 * Generate comments and recommendations based on the information that we have
	 * about GC events.
	 */
	private StructuredStringDataBuilder generateRecommendation(Data summarPoints,
			DataBuilder rootBuilder) {
		// Each call starts an empty comment container; all checks below add to this field rather
		// than to a parameter.
		commentData = factory
				.createStructuredStringData(SummarisingPostProcessorLabels.TUNING_RECOMMENDATION);

		// Non-node data gets the full JVM tuning pass in this order: dropped collections, the
		// optavgpause switch, occupancy (split into nursery and tenured for gencon), long pauses,
		// system GCs and compaction.
		if (!isNode) {
			lookForMissingCollections(summarPoints);
			checkForOptavgpause(summarPoints);
			if ((GENCON.equals(gcMode))) {
				generateNurseryOccupancyRecommendation(summarPoints);
				generateTenuredOccupancyRecommendation(summarPoints);
			} else {
				generateOccupancyRecommendation(summarPoints);
			}
			lookForLongPauses(summarPoints);
			lookForExcessiveSystemGCs(summarPoints);
			lookForExcessiveCompaction(summarPoints);
		}

		// For node data only the unpaused share from the summary table is reported, taken from
		// column 1 of that row; the row is absent when calculateMeanOverhead returned early, and
		// then nothing is added.
		if (isNode) {
			String percentUnpaused = null;
			if (summarPoints != null) {
				TableData summary = (TableData) summarPoints
						.getData(SummarisingPostProcessorLabels.SUMMARY);
				if (summary != null) {
					TableDataRow row = summary
							.get(SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_UNPAUSED);
					if (row != null) {
						percentUnpaused = (String) row.get(1);
					}
				}
			}

			if (percentUnpaused != null) {
				commentData.addGoodThing(MessageFormat.format(
						TIMEOUTSIDE_GC_MESSAGE, percentUnpaused));
			}
		}

		// Realtime VMs get pause-guideline checks, then synchronous GC checks.
		if (isVMRealtime) {
			generateRealtimeRecommendations(summarPoints);
		}

		/* synchgc */
		if (isVMRealtime) {
			lookForSynchGCs(summarPoints);
		}

		if (!isNode) {
			lookForLeaks(summarPoints);
		}
		// Fragmentation is checked for every non-realtime VM, node included.
		if (!isVMRealtime) {
			considerFragmentation(summarPoints);
		}
		if (!isNode) {
			lookForPatternsInAllocation(summarPoints);

			lowFreeHeapCheck(rootBuilder);
			loaRecommendations(rootBuilder);
			lookForUnwiseCommandLineOptions();
		}

		// Suggested options are joined with single spaces; for example entries -Xmx2048m and
		// -Xgcpolicy:gencon give "-Xmx2048m -Xgcpolicy:gencon" in map order, formatted into the
		// COMMAND_LINE message.
		StringBuffer buffer = new StringBuffer();
		if (recommendedCommandLine.size() > 0) {
			Iterator<String> t = recommendedCommandLine.values().iterator();
			StringBuffer flags = new StringBuffer();
			while (t.hasNext()) {
				flags.append(t.next());
				if (t.hasNext()) {
					flags.append(SPACE);
				}
			}
			buffer.append(MessageFormat.format(COMMAND_LINE, flags.toString()));
		}
		commentData.addInformation(buffer.toString());
		return commentData;
	}

	/**
	 * @param gcTopLevelData
	 * @param summaryStructuredProperties
	 */
	private void calculateTotalNumberOfQuantum(Data gcTopLevelData,
			TableDataBuilder summaryStructuredProperties) {
		// The maximum reason check skips the scan when no collection reaches QUANTUM_INT;
		// otherwise every point whose raw reason equals QUANTUM_INT is counted.
		TwoDimensionalData reasonRecord = getTwoDimensionalData(gcTopLevelData,
				GCLabels.GC_REASON_RECORD);
		if (reasonRecord != null && !reasonRecord.isEmpty()
				&& reasonRecord.getMaxY().getRawY() >= GCReasons.QUANTUM_INT) {
			DataPointBuilder[] dataPoints = reasonRecord.getDataPoints();
			int count = 0;
			for (int i = 0; i < dataPoints.length; i++) {
				if (dataPoints[i].getRawY() == GCReasons.QUANTUM_INT) {
					count++;
				}
			}
			summaryStructuredProperties
					.addRow(SummarisingPostProcessorLabels.TOTAL_NUMBER_OF_QUANTUM_COLLECTIONS,
							count);
		}
	}

	/**
	 * @param gcTopLevelData
	 * @param summaryStructuredProperties
	 */
	private void calculateTotalNumberOfSynchGC(Data gcTopLevelData,
			TableDataBuilder summaryStructuredProperties) {
		// Same count as for quantum collections, but for SYNCH_INT, and the row uses the public
		// localized label.
		TwoDimensionalData reasonRecord = getTwoDimensionalData(gcTopLevelData,
				GCLabels.GC_REASON_RECORD);
		if (reasonRecord != null && !reasonRecord.isEmpty()
				&& reasonRecord.getMaxY().getRawY() >= GCReasons.SYNCH_INT) {
			DataPointBuilder[] dataPoints = reasonRecord.getDataPoints();
			int count = 0;
			for (int i = 0; i < dataPoints.length; i++) {
				if (dataPoints[i].getRawY() == GCReasons.SYNCH_INT) {
					count++;
				}
			}
			summaryStructuredProperties
					.addRow(TOTAL_NUMBER_OF_SYNCHGC_COLLECTIONS, count);
		}
	}

	/**
	 * @param summarPoints
	 */
	private void lookForMissingCollections(Data summarPoints) {
		// Collection numbers should run without gaps from the minimum to the maximum. For example
		// min 10 and max 109 expect 100 points; 80 points lose 20/100 = 0.2, which is above 0.1
		// but not above 0.3, so the minor message is shown with 20. More points than expected give
		// a negative proportion and no message.
		TwoDimensionalData numberTuple = getTwoDimensionalData(summarPoints,
				GCLabels.GC_NUMBER_TUPLE);
		if (numberTuple != null && !numberTuple.isEmpty()) {
			long min = (long) numberTuple.getMinY().getY();
			long max = (long) numberTuple.getMaxY().getY();
			long expected = 1 + max - min;
			DataPointBuilder[] dataPoints = numberTuple.getDataPoints();
			if (dataPoints.length != expected) {
				double proportionLost = (double) (expected - dataPoints.length)
						/ (double) expected;
				if (proportionLost > DEFAULT_MINOR_THRESHOLD) {
					String key;
					if (proportionLost > DEFAULT_MAJOR_THRESHOLD) {
						key = "SummarisingPostProcessor.major.dropped"; //$NON-NLS-1$
					} else if (proportionLost > DEFAULT_MODERATE_THRESHOLD) {
						key = "SummarisingPostProcessor.moderate.dropped"; //$NON-NLS-1$
					} else {
						key = "SummarisingPostProcessor.minor.dropped"; //$NON-NLS-1$
					}
					String message = MessageFormat.format(
							Messages.getString(key), (int) (proportionLost * 100));
					commentData.addInformation(message);
				}
			}
		}
	}

	/**
	 * Warns about command line options with known bad side effects, such as
	 * -Xnoclassgc and -Xcompactgc.
	 */
	private void lookForUnwiseCommandLineOptions() {

		// Substring checks on the raw command line; && binds tighter than ||, so -Xnoclassgc is
		// flagged for soft realtime VMs or for non-realtime VMs, and a hard realtime VM is not
		// flagged.
		if (commandLine != null) {

			if (isVMSoftRealtime
					&& commandLine.indexOf(XNOCLASSGC) >= 0
					|| (!isVMRealtime
							&& commandLine.indexOf(XNOCLASSGC) >= 0)) {
				commentData.addWarning(Messages
						.getString("Summariser.do.not.use.xnoclassgc")); //$NON-NLS-1$
			}

			if (!isVMRealtime && commandLine.indexOf("-Xcompactgc") >= 0) { //$NON-NLS-1$
				commentData.addWarning(Messages
						.getString("Summariser.do.not.use.xcompactgc")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @param gcTopLevelData
	 * @param summaryData
	 */
	private void calculateRateOfGarbageGeneration(Data gcTopLevelData,
			TableDataBuilder summaryData) {
		// The rate is total freed divided by the X span; for example 3000 units freed between X
		// values 0 and 60 give 50 per X unit. Time and date axes are labelled as milliseconds, and
		// plural unit labels become singular for the per-unit text.
		TwoDimensionalData amountFreed = getTwoDimensionalData(gcTopLevelData, GCLabels.AMOUNT_FREED);
		if (amountFreed != null && !amountFreed.isEmpty()) {
			double totalFreed = amountFreed.getTotalY();
			double timeSpan = amountFreed.getMaxX().getX()
					- amountFreed.getMinX().getX();
			if (timeSpan > ALMOST_ZERO) {
				double rate = totalFreed / timeSpan;
				String xAxisUnits = amountFreed.getXAxis().getUnits();
				String yAxisUnits = amountFreed.getYAxis().getUnits();
				/*
				 * Replacements are done here so that the divider units are
				 * shown in the singular (per millisecond, per minute, ...)
				 */
				if (xAxisUnits.equals(UnitLabels.TIME)
						|| xAxisUnits.equals(UnitLabels.DATE)) {
					xAxisUnits = UnitLabels.MILLISECONDS;
				}
				if (xAxisUnits.equals(UnitLabels.MINUTES)) {
					xAxisUnits = UnitLabels.MINUTE;
				}
				if (xAxisUnits.equals(UnitLabels.HOURS)) {
					xAxisUnits = UnitLabels.HOUR;
				}
				if (xAxisUnits.equals(UnitLabels.DAYS)) {
					xAxisUnits = UnitLabels.DAY;
				}
				summaryData.addRow(
						SummarisingPostProcessorLabels.RATE_OF_GARBAGE_COLLECTION,
						MessageFormat.format(RATE_PLUS_UNITS, NumberFormatter
								.prettyString(rate), yAxisUnits, xAxisUnits));
			}
		}
	}

	/**
	 * Both axes are switched to seconds while the totals are read and restored in finally.
	 * Overhead is total pause divided by the span from first to last start plus the last pause;
	 * for example pauses totalling 6 s, starts at 0 and 119 s and a final pause of 1 s give
	 * 6/(119+1)*100 = 5%, so 95% unpaused. Fewer than two points or a span under one second leave
	 * overhead UNSET and add no rows.
	 */
	private void calculateMeanOverhead(Data data,
			TableDataBuilder summaryStructuredProperties, String gcMode) {
		TwoDimensionalData overheadByTime = getTwoDimensionalData(data,
				GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (overheadByTime != null && !overheadByTime.isEmpty()) {
			DataPointBuilder[] dataPoints = overheadByTime.getDataPoints();
			if (dataPoints.length > 1) {
				Axis seconds = overheadByTime.getXAxis().getAxis();
				String xUnits = seconds.getUnits();
				seconds.setUnits(GCAxes.SECONDS);
				Axis seconds2 = overheadByTime.getYAxis().getAxis();
				String yUnits = seconds2.getUnits();
				seconds2.setUnits(GCAxes.SECONDS);
				try {
					double nurseryTime = 0d;

					double totalOverhead = overheadByTime.getTotalY();
					double lastTimeStamp = dataPoints[dataPoints.length - 1].getY();
					double timeSpan = dataPoints[dataPoints.length - 1].getX()
							- dataPoints[0].getX();
					if (timeSpan < 1) {
						return;
					}
					overhead = totalOverhead
							/ (lastTimeStamp + timeSpan)
							* ONE_HUNDRED_PERCENT;
					double unpausedPercent = ONE_HUNDRED_PERCENT - overhead;
					summaryStructuredProperties
							.addRow(
									SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES,
									NumberFormatter.prettyString(overhead)
											+ UnitLabels.PERCENT_SIGN);

					summaryStructuredProperties
							.addRow(
									SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_UNPAUSED,
									NumberFormatter.prettyString(unpausedPercent)
											+ UnitLabels.PERCENT_SIGN);

				} finally {
					seconds.setUnits(xUnits);
					seconds2.setUnits(yUnits);
				}
			}
		}
	}

	/**
	 * Fallback row giving the mean of all pause points in the graph's Y units, without any scope
	 * prefix.
	 */
	private void calculateGlobalProperties(Data data,
			TableDataBuilder summaryStructuredProperties) {
		TwoDimensionalData overheadByTime = getTwoDimensionalData(data,
				GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (overheadByTime != null && !overheadByTime.isEmpty()) {
			String units = overheadByTime.getYAxis().getUnits();
			summaryStructuredProperties
					.addRow(
							Messages
									.getString(("SummarisingPostProcessor.mean.pause")), NumberFormatter //$NON-NLS-1$
									.prettyString(overheadByTime.getMeanY())
									+ SPACE + units);
		}

	}

	/**
	 * Memory rows are added before pause rows for the same scope and label prefix.
	 */
	private void calculateSummaryStructuredProperties(Data gcTopLevelData,
			TableDataBuilder summaryStructuredProperties, int scope, String label) {
		calculateSummaryMemoryProperties(gcTopLevelData, summaryStructuredProperties,
				scope, label);
		calculateSummaryPauseProperties(gcTopLevelData, summaryStructuredProperties, scope,
				label);
	}

	/**
	 * Guidelines are in the pause graph's Y units: 3.2 mean and 6.0 max for soft realtime, 0.5 and
	 * 1 for hard realtime, with soft tested first because soft realtime also sets isVMRealtime.
	 * The longest pause is matched by sequence UID to its GC reason to choose the warning:
	 * synchronous GC, system GC with the formatted pause, or a generic one. If no reason point
	 * matches, no max warning is given and the good-thing message is withheld.
	 */
	private void generateRealtimeRecommendations(Data summarPoints) {
		double guidelineMeanPause = 0d;
		double guidelineMaxPause = 0d;
		boolean isMeanOptimal = false;
		boolean isMaxOptimal = false;
		if (isVMSoftRealtime) {
			guidelineMeanPause = 3.2;
			guidelineMaxPause = 6.0;
		} else if (isVMRealtime) {
			guidelineMeanPause = 0.5;
			guidelineMaxPause = 1;
		}
		TwoDimensionalData overheadByTime = getTwoDimensionalData(summarPoints,
				GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		TwoDimensionalData reasonRecord = getTwoDimensionalData(summarPoints,
				GCLabels.GC_REASON_RECORD);

		if (reasonRecord == null || reasonRecord.isEmpty()) {
			return;
		}

		if (overheadByTime != null && !overheadByTime.isEmpty()) {
			if (overheadByTime.getMeanY() > guidelineMeanPause) {
				commentData
						.addWarning(Messages
								.getString("SummarisingPostProcessor.realtime.mean.not.optimal")); //$NON-NLS-1$
			} else {
				isMeanOptimal = true;
			}
			if (overheadByTime.getMaxY().getY() > guidelineMaxPause) {
				DataPoint dataPoint = reasonRecord.getDataPoint(overheadByTime
						.getMaxY().getSequenceUID());
				if (dataPoint != null) {
					if (dataPoint.getY() == GCReasons.SYNCH_INT) {
						commentData
								.addWarning(Messages
										.getString("SummarisingPostProcessor.realtime.pause.due.to.synchgc")); //$NON-NLS-1$
					} else if (dataPoint.getY() == GCReasons.SYS_INT) {
						String message = MessageFormat
								.format(Messages
										.getString("SummarisingPostProcessor.realtime.pause.due.to.sysgc"), overheadByTime.getMaxY().formatYWithUnits()); //$NON-NLS-1$
						commentData.addWarning(message);
					} else {
						commentData
								.addWarning(Messages
										.getString("SummarisingPostProcessor.realtime.max.not.optimal")); //$NON-NLS-1$
					}

				}
			} else {
				isMaxOptimal = true;
			}
			if (isMaxOptimal && isMeanOptimal) {
				commentData
						.addGoodThing(Messages
								.getString("SummarisingPostProcessor.realtime.optimal")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @param gcTopLevelData
	 * @param summaryStructuredProperties
	 * @param scope
	 * @param property
	 */
	private void calculateSummaryPauseProperties(Data gcTopLevelData,
			TableDataBuilder summaryStructuredProperties, int scope, String property) {
		// The graph used to count collections depends on scope: nursery counts AMOUNT_FLIPPED
		// points, PGC and GMP count live flat heap points, and global and all other scopes count
		// pause points, each filtered through isCollectionOfGivenScope.
		TwoDimensionalData overheadByTime = getTwoDimensionalData(gcTopLevelData,
				GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		TwoDimensionalData reducedOverheadByTime = null;
		if (scope == GCType.NURSERY_INT) {
			reducedOverheadByTime = getTwoDimensionalData(gcTopLevelData,
					GCLabels.AMOUNT_FLIPPED);
		} else if (BALANCED.equals(gcMode) && scope == GCType.GLOBAL_INT) {
			reducedOverheadByTime = getTwoDimensionalData(gcTopLevelData,
					GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		} else if (scope == GCType.GLOBAL_INT) {
			reducedOverheadByTime = getTwoDimensionalData(gcTopLevelData,
					GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		} else if (scope == GCType.PGC_INT) {
			reducedOverheadByTime = getTwoDimensionalData(gcTopLevelData,
					GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		} else if (scope == GCType.GMP_INT) {
			reducedOverheadByTime = getTwoDimensionalData(gcTopLevelData,
					GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		} else {
			reducedOverheadByTime = getTwoDimensionalData(gcTopLevelData,
					GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		}

		if (overheadByTime != null) {
			// Total and count cover only pause points of this scope, and the mean pause row
			// divides one by the other in the pause graph's Y units.
			DataPointBuilder[] dataPoints = overheadByTime.getDataPoints();
			DataPointBuilder[] reducedDataPoints = null;
			if (reducedOverheadByTime != null) {
				int numberCollections = 0;
				reducedDataPoints = reducedOverheadByTime.getDataPoints();
				for (int i = 0; i < reducedDataPoints.length; i++) {
					if (isCollectionOfGivenScope(reducedDataPoints[i], scope)) {
						numberCollections++;
					}
				}
				summaryStructuredProperties.addRow(makeLabel(property,
						SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS),
						numberCollections);
			}
			double totalOverhead = 0.0;
			int count = 0;
			String yUnits = overheadByTime.getYAxis().getUnits();
			for (int i = 0; i < dataPoints.length; i++) {
				if (isCollectionOfGivenScope(dataPoints[i], scope)) {
					totalOverhead += dataPoints[i].getY();
					count++;
				}
			}

			// mean and max pause belong here

			if (GCType.GLOBAL_INT == scope) {
				// Global collections use start-to-start intervals in milliseconds; other scopes
				// use addIntervalRow's formula on raw values.
				calculatePausePropertiesForGlobals(summaryStructuredProperties, scope,
						property, dataPoints);
			} else {
				addIntervalRow(summaryStructuredProperties, scope, property, dataPoints);
			}

			double minutes = totalOverhead / (count);
			summaryStructuredProperties
					.addRow(
							makeLabel(
									property,
									Messages
											.getString(("SummarisingPostProcessor.mean.pause"))), //$NON-NLS-1$
							NumberFormatter.prettyString(minutes) + SPACE
									+ yUnits);

			// Realtime VMs also get unprefixed max and min pause rows taken over every pause
			// point, not just this scope.
			if (isVMRealtime) {
				if (!overheadByTime.isEmpty()) {
					summaryStructuredProperties
							.addRow(
									Messages
											.getString(("SummarisingPostProcessor.max.pause")), //$NON-NLS-1$
									NumberFormatter.prettyString(overheadByTime
											.getMaxY().getY())
											+ SPACE + yUnits);
					summaryStructuredProperties
							.addRow(
									Messages
											.getString(("SummarisingPostProcessor.min.pause")), //$NON-NLS-1$
									NumberFormatter.prettyString(overheadByTime
											.getMinY().getY())
											+ SPACE + yUnits);

				}
			}
			// Minimum requested bytes belong here too
			TwoDimensionalData requestedBytesGraph = getTwoDimensionalData(
					gcTopLevelData, GCLabels.MINIMUM_REQUESTED_BYTES);
			// The largest memory request row uses the maximum Y of the minimum requested bytes
			// graph, in that graph's units.
			if (requestedBytesGraph != null) {
				DataPoint maxRequestedPoint = requestedBytesGraph.getMaxY();
				if (maxRequestedPoint != null) {
					double maxMemoryRequested = maxRequestedPoint.getY();
					summaryStructuredProperties
							.addRow(
									SummarisingPostProcessorLabels.LARGEST_MEMORY_REQUEST,
									NumberFormatter.prettyString(maxMemoryRequested)
											+ SPACE
											+ requestedBytesGraph.getYAxis()
													.getUnits());
				}
			}
		} else {
			// Without a pause graph only the fallback global mean row is attempted.
			calculateGlobalProperties(gcTopLevelData,
					summaryStructuredProperties);
		}
	}

	/**
	 * @param summaryStructuredProperties
	 * @param scope
	 * @param property
	 * @param dataPoints
	 */
	private void addIntervalRow(TableDataBuilder summaryStructuredProperties, int scope, String property,
			DataPointBuilder[] dataPoints) {
		if (dataPoints.length > 0) {
			int numberOfIntervals = 0;
			double totalIntervalMs = 0.0d;
			double intervalStart = dataPoints[0].getRawX();
			for (int i = 1; i < dataPoints.length; i++) {
				if (isCollectionOfGivenScope(dataPoints[i], scope)) {
					double start = dataPoints[i].getRawX();
					double duration = dataPoints[i].getRawY();
					double previousDuration = dataPoints[i - 1].getRawY();
					totalIntervalMs = totalIntervalMs
							+ (start - intervalStart - duration + previousDuration);
					intervalStart = start;
					numberOfIntervals++;
				}
			}
			double intervalMean = totalIntervalMs / numberOfIntervals;

			if (numberOfIntervals > 0) {
				summaryStructuredProperties.addRow(
						makeLabel(property,
								MEAN_INTERVAL),
						NumberFormatter.prettyString(intervalMean) + SPACE
								+ UnitLabels.MILLISECONDS);
			}

		}
	}

	private void calculatePausePropertiesForGlobals(TableDataBuilder summaryStructuredProperties, int scope,
			String property, DataPointBuilder[] dataPoints) {
		if (dataPoints.length > 0) {
			int numberOfIntervals = 0;
			double totalIntervalMs = 0.0d;
			String msUnits = UnitLabels.MILLISECONDS;
			// Intervals here are start-to-start gaps in milliseconds between matching collections.
			// The first point's start is the baseline and adds no interval itself.
			double previousRawX = dataPoints[0].getX(msUnits);
			// For example points at 0, 500 and 1500 ms that are all global add 500 and 1000, a
			// mean of 750 ms; the baseline point at index 0 need not itself be of this scope.
			for (int i = 1; i < dataPoints.length; i++) {
				if (isCollectionOfGivenScope(dataPoints[i], scope)) {
					double newStart = dataPoints[i].getX(msUnits);
					double intervalDuration = newStart - previousRawX;
					totalIntervalMs = totalIntervalMs + intervalDuration;
					previousRawX = newStart;
					numberOfIntervals++;
				}
			}
			double intervalMean = totalIntervalMs / numberOfIntervals;

			if (numberOfIntervals > 0) {
				summaryStructuredProperties.addRow(
						makeLabel(property,
								MEAN_INTERVAL),
						NumberFormatter.prettyString(intervalMean) + SPACE
								+ msUnits);
			}
		}
	}

	/**
	 * The mean unused heap row covers every point of that graph, not just this scope, but carries
	 * the scope prefix. With a live flat heap graph present, flipped and tenured amounts are
	 * summed over collections of this scope: the flipped total is shown for every scope except
	 * global, and the tenured total only when positive.
	 */
	private void calculateSummaryMemoryProperties(Data gcTopLevelData,
			TableDataBuilder summaryStructuredProperties, int scope, String property) {
		// mean unused heap belongs here, even for gencon

		TwoDimensionalData unusedHeapGraph = getTwoDimensionalData(gcTopLevelData,
				GCLabels.UNUSED_HEAP);
		if (unusedHeapGraph != null) {
			summaryStructuredProperties
					.addRow(
							makeLabel(
									property,
									Messages
											.getString(("SummarisingPostProcessor.mean.unusable.heap"))), //$NON-NLS-1$
							NumberFormatter.prettyString(unusedHeapGraph
									.getMeanY())
									+ SPACE
									+ unusedHeapGraph.getYAxis().getUnits());
		}

		TwoDimensionalData amountFlippedGraph = getTwoDimensionalData(gcTopLevelData,
				GCLabels.AMOUNT_FLIPPED);
		TwoDimensionalData amountTenuredGraph = getTwoDimensionalData(gcTopLevelData,
				GCLabels.AMOUNT_TENURED);
		TwoDimensionalData liveFlatHeap = getTwoDimensionalData(gcTopLevelData,
				GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		if (liveFlatHeap != null) {
			DataPointBuilder[] dataPoints = null;
			if (amountFlippedGraph != null) {
				dataPoints = amountFlippedGraph.getDataPoints();
			}
			DataPointBuilder[] dataPoints2 = null;
			if (amountTenuredGraph != null) {
				dataPoints2 = amountTenuredGraph.getDataPoints();
			}
			double amountTenured = 0.0d;
			double amountFlipped = 0.0d;
			if (amountFlippedGraph != null) {
				for (int i = 0; i < dataPoints.length; i++) {
					if (isCollectionOfGivenScope(dataPoints[i], scope)) {
						amountFlipped += dataPoints[i].getY();
					}
				}
			}
			if (amountTenuredGraph != null) {
				for (int i = 0; i < dataPoints2.length; i++) {
					if (isCollectionOfGivenScope(dataPoints2[i], scope)) {
						amountTenured += dataPoints2[i].getY();
					}
				}
			}

			if (amountFlippedGraph != null && GCType.GLOBAL_INT != scope) {
				summaryStructuredProperties
						.addRow(
								makeLabel(
										property,
										Messages
												.getString(("SummarisingPostProcessor.total.flipped"))), //$NON-NLS-1$
								NumberFormatter.prettyString(amountFlipped)
										+ SPACE
										+ amountFlippedGraph.getYAxis()
												.getUnits());
			}
			if (amountTenuredGraph != null && amountTenured > 0) {
				summaryStructuredProperties
						.addRow(
								makeLabel(
										property,
										Messages
												.getString(("SummarisingPostProcessor.total.amount.tenured"))), //$NON-NLS-1$
								NumberFormatter.prettyString(amountTenured)
										+ SPACE
										+ amountTenuredGraph.getYAxis()
												.getUnits());
			}
			// This adds the same largest memory request row that calculateSummaryPauseProperties
			// adds for the scope.
			TwoDimensionalData requestedBytesGraph = getTwoDimensionalData(
					gcTopLevelData, GCLabels.MINIMUM_REQUESTED_BYTES);
			if (requestedBytesGraph != null) {
				DataPoint maxRequestedPoint = requestedBytesGraph.getMaxY();
				if (maxRequestedPoint != null) {
					double maxMemoryRequested = maxRequestedPoint.getY();
					summaryStructuredProperties
							.addRow(
									SummarisingPostProcessorLabels.LARGEST_MEMORY_REQUEST,
									NumberFormatter.prettyString(maxMemoryRequested)
											+ SPACE
											+ requestedBytesGraph.getYAxis()
													.getUnits());
				}
			}

		} else {
			calculateGlobalProperties(gcTopLevelData,
					summaryStructuredProperties);
		}
	}

	/**
	 * Counts reason-record points whose raw Y equals the given reason; for example 12 allocation
	 * failures give a row of 12, and with hasAFCounts a zero count still gets a row.
	 */
	private void calculateCollectionCounts(Data dataPoints,
			TableDataBuilder summaryData, int reason, String id) {
		TwoDimensionalData reasonRecord = getTwoDimensionalData(dataPoints,
				GCLabels.GC_REASON_RECORD);
		if (reasonRecord != null) {
			DataPointBuilder[] points = reasonRecord.getDataPoints();
			int count = 0;
			for (int i = 0; i < points.length; i++) {
				if (points[i].getRawY() == reason) {
					count++;
				}
			}
			if (hasAFCounts || count > 0) {
				// concurrent collections are only reported for the concurrent policies
				if (reason == GCReasons.CON_INT) {
					// The policy names are compared ignoring case here, unlike most comparisons in
					// this class.
					if (gcMode.equalsIgnoreCase(OPTAVGPAUSE)
							|| gcMode.equalsIgnoreCase(GENCON)) {
						summaryData.addRow(id, count);
					}
				} else {
					summaryData.addRow(id, count);
				}
			}
		}
	}

	/**
	 * The mode is decided in a fixed order: UNKNOWN without VM data, REALTIME for realtime VMs,
	 * the -Xgcpolicy option, then a version default (2.3 and 2.4 give optthruput, 2.6 gencon) with
	 * isDefaultPolicy set. Any result still UNKNOWN is inferred from data: nursery size points
	 * give gencon, a GC type reaching PGC or GMP gives balanced, intended kickoff points give
	 * optavgpause, and finally any GC type point equal to the value GCReasons gives for "con"
	 * gives optavgpause.
	 */
	private String calculateGCMode(Data data) {
		String gcPolicy = UNKNOWN;

		if (!vm_data_initialized || vmVersion == null) {
			gcPolicy = UNKNOWN;
		} else if (isVMRealtime) {
			gcPolicy = REALTIME;
		} else if (commandLine != null) {
			Matcher m = GCPOLICYMATCHER.matcher(commandLine);
			if (m.find()) {
				gcPolicy = m.group(1);
			} else {
				if (vmVersion.equals("2.4") || vmVersion.equals("2.3")) { //$NON-NLS-1$ //$NON-NLS-2$
					gcPolicy = OPTTHRUPUT;
				} else if (vmVersion.equals("2.6")) { //$NON-NLS-1$
					gcPolicy = GENCON;
				}
				isDefaultPolicy = true;
			}
		} 

		if (gcPolicy.equals(UNKNOWN)) {
			TwoDimensionalData nurserySize = getTwoDimensionalData(data,
					GCLabels.NURSERY_SIZE);
			if (nurserySize != null && nurserySize.getDataPoints().length > 0) {
				gcPolicy = GENCON;
			} else {
				TwoDimensionalData gcTypeRecord = getTwoDimensionalData(data,
						GCLabels.GC_TYPE_RECORD);
				if (gcTypeRecord != null && gcTypeRecord.getDataPoints().length > 0) {
					if (gcTypeRecord.getMaxY().getRawY() >= GCType.PGC_INT
							|| gcTypeRecord.getMaxY().getRawY() >= GCType.GMP_INT) {
						gcPolicy = BALANCED;
					} else {
						TwoDimensionalData intendedKickoff = getTwoDimensionalData(
								data, GCLabels.INTENDED_KICKOFF);
						if (intendedKickoff != null
								&& intendedKickoff.getDataPoints().length > 0) {
							gcPolicy = OPTAVGPAUSE;
						} else { // look for concurrent comments
							DataPointBuilder[] dataPoints = gcTypeRecord.getDataPoints();
							for (int i = 0; i < dataPoints.length; i++) {
								double raw = dataPoints[i].getY();
								double conValue = GCReasons.nameToInt("con");
								if (conValue == raw) {
									gcPolicy = OPTAVGPAUSE;
								}
							}
						}
					}
				}
			}
		}
		return gcPolicy;
	}

	/**
	 * @param subpoolPoints
	 */
	private boolean checkIsNode(Data subpoolPoints) {
		if (subpoolPoints != null) {
			TableData jvmProperties = (TableData) subpoolPoints
					.getData(EnvironmentLabels.JRE_INFORMATION);
			if (jvmProperties != null) {
				TableDataRow row = (TableDataRow) jvmProperties
						.get(EnvironmentLabels.VM_NAME);
				if (row != null) {
					String key = (String) row.get(1);
					return key.toLowerCase().contains("node.js"); //$NON-NLS-1$
				}
			}
		}
		return false;
	}

	/**
	 * Returns the field, so a missing command line leaves the earlier value in place.
	 */
	private String findCommandLine(Data subpoolPoints) {
		if (subpoolPoints != null) {
			Data data = subpoolPoints.getData(EnvironmentLabels.COMMAND_LINE);
			if (data instanceof StringData) {
				commandLine = ((StringData) data).getValue();
			}
		}
		return commandLine;
	}

	/**
	 * @param summarPoints
	 */
	private void generateNurseryOccupancyRecommendation(Data summarPoints) {
		// Occupancy is mean live nursery over mean nursery size, rounded to a percentage; zero,
		// negative or UNSET ends the check.
		TwoDimensionalDataBuilder liveHeapGraph = getTwoDimensionalData(summarPoints,
				GCLabels.LIVE_NURSERY_HEAP_AFTER_GC);
		if (liveHeapGraph != null) {
			TwoDimensionalDataBuilder freeHeapGraph = getTwoDimensionalData(summarPoints,
					GCLabels.NURSERY_SIZE);
			int percentage = getMeanAsPercent(liveHeapGraph, freeHeapGraph);
			if (percentage <= 0) {
				return;
			}
			if (percentage > helper.getHighOccupancyThreshold()) {
				String message = Messages
						.getString("SummarisingPostProcessor.high.nursery.occupancy.message", new Object[] { //$NON-NLS-1$
								percentage, (int) overhead });
				commentData.addWarning(message);
				TwoDimensionalDataBuilder nurserySize = getTwoDimensionalData(summarPoints,
						GCLabels.NURSERY_SIZE);
				// Scales the nursery so occupancy would fall to 60%: for example 90% of a 256 MB
				// mean gives 1.5*256 = 384, suggested as "-Xmn384m".
				int newNurseryMB = (int) ((percentage / 60.0)
						* getMeanAsMB(nurserySize));
				recommendedCommandLine.put(NURSERY_SIZE, NURSERY_SIZE
						+ newNurseryMB + MEGABYTES_UNITS_FOR_COMMANDS);
			} else if (percentage < helper.getLowOccupancyThreshold()) {
				String message = Messages
						.getString("SummarisingPostProcessor.low.nursery.occupancy.message", new Object[] { //$NON-NLS-1$
								percentage, (int) overhead });
				commentData.addGoodThing(message); // if we can't find the pause
				// time fraction then this is
				// a guideline
			} else {
				String message = Messages
						.getString("SummarisingPostProcessor.medium.nursery.occupancy.message", new Object[] { //$NON-NLS-1$
								percentage, (int) overhead });
				commentData.addInformation(message);
			}
		}
	}

	/**
	 * @param summarPoints
	 */
	private void generateTenuredOccupancyRecommendation(Data summarPoints) {
		String message;
		// Same banding as the nursery check on tenured occupancy, but only the high band is a
		// warning and no option is suggested.
		TwoDimensionalDataBuilder tenuredGraph = getTwoDimensionalData(summarPoints,
				GCLabels.LIVE_TENURED_HEAP_AFTER_GC);
		if (tenuredGraph != null) {
			TwoDimensionalDataBuilder freeHeapGraph = getTwoDimensionalData(summarPoints,
					GCLabels.TENURED_SIZE);
			int percentage = getMeanAsPercent(tenuredGraph, freeHeapGraph);
			if (percentage <= 0) {
				return;
			}
			if (percentage > helper.getHighOccupancyThreshold()) {
				message = Messages
						.getString("SummarisingPostProcessor.high.tenured.area.occupancy.message", new Object[] { //$NON-NLS-1$
								percentage, (int) overhead });
				commentData.addWarning(message);
			} else if (percentage < helper.getLowOccupancyThreshold()) {
				message = Messages
						.getString("SummarisingPostProcessor.low.tenured.area.occupancy.message", new Object[] { //$NON-NLS-1$
								percentage, (int) overhead });
				commentData.addInformation(message);
			} else {
				message = Messages
						.getString("SummarisingPostProcessor.medium.tenured.area.occupancy.message", new Object[] { //$NON-NLS-1$
								percentage, (int) overhead });
				commentData.addInformation(message);
			}
		}
	}

	/**
	 * @param usedHeapGraph
	 * @param heapSizeGraph
	 */
	private int getMeanAsPercent(TwoDimensionalData usedHeapGraph,
			TwoDimensionalData heapSizeGraph) {
		if (usedHeapGraph != null && heapSizeGraph != null) {
			return (int) Math.round((usedHeapGraph.getMeanY() / heapSizeGraph
					.getMeanY()) * 100.0);
		}
		return UNSET;
	}

	/**
	 * @param graph
	 */
	private int getMeanAsMB(TwoDimensionalData graph) {
		return getMeanInUnits(graph, GCAxes.MB);
	}

	/**
	 * The axis units are switched to the requested units and read back with indexOf to confirm the
	 * axis took them; the mean is then rounded, and the finally puts the original units back once
	 * it has been read.
	 */
	private int getMeanInUnits(TwoDimensionalData graph, String units) {
		DataAxis yAxis = graph.getYAxis();

		int value = UNSET;
		String units2 = yAxis.getAxis().getUnits();
		yAxis.getAxis().setUnits(units);

		if (yAxis.getUnits().indexOf(units) > -1) {
			try {
				value = (int) Math.round(graph.getMeanY());
			} finally {
				yAxis.getAxis().setUnits(units2);
			}
		}
		return value;
	}

	/**
	 * Same switch-read-restore pattern as getMeanInUnits, but it returns the largest Y in
	 * megabytes.
	 */
	private int getMaxAsMB(TwoDimensionalData graph) {
		DataAxis yAxis = graph.getYAxis();

		int value = UNSET;
		String units2 = yAxis.getAxis().getUnits();
		yAxis.getAxis().setUnits(GCAxes.MB);

		if (yAxis.getUnits().indexOf(GCAxes.MB) > -1) {
			try {
				value = (int) Math.round(graph.getMaxY().getY());
			} finally {
				yAxis.getAxis().setUnits(units2);
			}
		}
		return value;
	}

	/**
	 * @param summarPoints
	 */
	private void generateOccupancyRecommendation(Data summarPoints) {
		// Flat heap occupancy is banded from low upwards, then from critically high down, so a
		// value above the critically high threshold never reaches the plain high branch; realtime
		// VMs are skipped.
		TwoDimensionalDataBuilder liveFlatHeapSizeGraph = getTwoDimensionalData(summarPoints,
				GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		if (liveFlatHeapSizeGraph != null) {
			TwoDimensionalDataBuilder heapSizeGraph = getTwoDimensionalData(summarPoints,
					GCLabels.FLAT_HEAP_SIZE);
			int percentage = getMeanAsPercent(liveFlatHeapSizeGraph, heapSizeGraph);

			if (isVMRealtime || percentage <= 0) {
				return;
			}
			if (percentage < helper.getLowOccupancyThreshold()) {
				String message = MessageFormat.format(LOW_OCCUPANCY_MESSAGE,
						percentage);
				// Below the critically low threshold the same message is added both as a problem
				// and as a warning.
				if (percentage < helper.getCriticallyLowOccupancyThreshold()) {
					commentData.addProblem(message);
				}
				commentData.addWarning(message);
			} else if (percentage > helper.getCriticallyHighOccupancyThreshold()) {
				String message = MessageFormat.format(HIGH_OCCUPANCY_MESSAGE,
						percentage, (int) overhead);
				commentData.addProblem(message);
				suggestOccupancy(summarPoints);
			} else if (percentage > helper.getHighOccupancyThreshold()) {
				StringBuffer sb = new StringBuffer();
				sb.append(MessageFormat.format(HIGH_OCCUPANCY_MESSAGE,
						percentage));
				// The overhead sentence is only added when more than 5% of time was spent paused,
				// with optavgpause getting its own wording.
				if (overhead > MINIMUM_OVERHEAD_FOR_OCCUPANCY_WARNING) {
					if (OPTAVGPAUSE.equals(gcMode)) {
						sb.append(MessageFormat
								.format(HIGH_OCCUPANCY_OVERHEAD_OPTAVGPAUSE_MESSAGE,
										(int) overhead));
					} else {
						sb.append(MessageFormat.format(HIGH_OCCUPANCY_OVERHEAD_MESSAGE,
								(int) overhead));
					}
				}
				commentData.addWarning(sb.toString()); // if we can't find the
				// pause time
				// fraction then this
				// is a guideline.
				if (!GENCON.equals(gcMode) && genconAvailable) {
					sb.append(HIGH_OCCUPANCY_GENCON_RECOMMENDATION);
					recommendedCommandLine.put(XGCPOLICY, XGCPOLICY_GENCON);
				} else if (!BALANCED.equals(gcMode)) {
					suggestOccupancy(summarPoints);
					recommendedCommandLine.put(XMAXF, XMAXF + RECOMMENDED_MAXF);
				}
			} else {
				commentData.addGoodThing(MessageFormat.format(
						OPTIMAL_OCCUPANCY_MESSAGE, percentage));
			}
		}
	}

	/**
	 * @param summarPoints
	 */
	private void suggestOccupancy(Data summarPoints) {
		// The suggested heap is the larger of mean live over 0.3 and maximum live over 0.8; for
		// example 600 MB mean and 900 MB maximum give max(2000, 1125) = 2000, cut to 1500 when the
		// largest heap size seen is at most 1500 MB.
		TwoDimensionalDataBuilder occupancyGraph = getTwoDimensionalData(summarPoints,
				GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		if (occupancyGraph != null) {
			double usedMB = getMeanAsMB(occupancyGraph);
			double totalHeapMB = getMaxAsMB(occupancyGraph);
			int requiredHeapSizeInFreeSpacePercentage = (int) Math.max(usedMB
					/ 0.3, totalHeapMB / 0.8);
			TwoDimensionalData heapSizeGraph = getTwoDimensionalData(summarPoints,
					GCLabels.FLAT_HEAP_SIZE);
			int maxHeapSizeMB = getMaxAsMB(heapSizeGraph);
			if (maxHeapSizeMB <= MAX_32_BIT_HEAP_SIZE) {
				requiredHeapSizeInFreeSpacePercentage = Math.min(
						MAX_32_BIT_HEAP_SIZE,
						requiredHeapSizeInFreeSpacePercentage);
			}
			recommendedCommandLine
					.put(MX, MX + requiredHeapSizeInFreeSpacePercentage
							+ MEGABYTES_UNITS_FOR_COMMANDS);
		}

		return;
	}

	/**
	 * Scope UNSET matches every point. Otherwise the point's type comes from scopeRecord by
	 * sequence UID; when no type is found, only the global scope matches, so without a type record
	 * every point counts as global.
	 */
	private boolean isCollectionOfGivenScope(DataPointBuilder dataPoint, int gcType) {
		boolean value = gcType == GCType.GLOBAL_INT;
		if (gcType == UNSET) {
			return true;
		}
		if (scopeRecord != null) {
			DataPointBuilder typeDataPoint = scopeRecord.getDataPoint(
					dataPoint.getSequenceUID());
			if (typeDataPoint != null) {
				value = typeDataPoint.getRawY() == gcType;
			}
		}
		return value;
	}

	/**
	 * A null prefix gives the bare label; otherwise prefix "P" and label "L" give "P - L".
	 */
	private String makeLabel(String property, String label) {
		if (property == null) {
			return label;
		} else {
			String string = property + DASH + label;
			return string;
		}
	}

	/**
	 * @param summarPoints
	 */
	private void lookForLeaks(Data summarPoints) {
		// Leak analysis only runs on the live flat heap graph when it has more than 100 points.
		TwoDimensionalData dataPoints = getTwoDimensionalData(summarPoints,
				GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		if (dataPoints != null && !dataPoints.isEmpty()) {
			DataPointBuilder[] dataPoints2 = dataPoints.getDataPoints();
			if (dataPoints2.length > NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS) {
				lookForLeaksBasedOnOccupancy(dataPoints, dataPoints2,
						getTwoDimensionalData(summarPoints, GCLabels.FLAT_HEAP_SIZE));
			}
		}
	}

	/**
	 * @param occupancySummary
	 * @param dataPoints2
	 * @param heapSizeGraph
	 */
	private void lookForLeaksBasedOnOccupancy(
			TwoDimensionalData occupancySummary,
			DataPointBuilder[] dataPoints2, TwoDimensionalData heapSizeGraph) {
		// The time range is split into three equal buckets, each keeping a running mean of live
		// heap and a point count. For example start 0 and duration 300 give buckets of 100, so x =
		// 250 falls in bucket 2 and the point at x = 300 gives 3 and is left out.
		double thirdScore = 0.0d;
		double averages[] = new double[3];
		double fractionalPartition = 1d / averages.length;
		double startTime = occupancySummary.getMinX().getRawX();
		double duration = occupancySummary.getMaxX().getRawX() - startTime;
		int[] counts = new int[averages.length];

		for (int i = 0; i < dataPoints2.length; i++) {
			DataPointBuilder dataPoint = dataPoints2[i];
			double d = dataPoint.getRawX();
			double newScore = dataPoint.getY();
			int category = (int) Math.floor((d - startTime)
					/ (duration * fractionalPartition));
			if (category < averages.length && category >= 0) {
				averages[category] = (averages[category] * counts[category] + newScore)
						/ (counts[category] + 1);
				counts[category]++;
			}
		}

		/*
		 * Guards against division by zero in the calculations below
		 */
		if (isVMRealtime || counts[1] == 0 || averages[1] == 0) {
			return;
		}

		// Only the last two thirds are compared: usage change is last bucket mean over middle
		// bucket mean, truncated, so 600 over 500 gives 20%.
		thirdScore = averages[2];
		int percentHeapChange = (int) ((thirdScore / averages[1]) * 100.0d - ONE_HUNDRED_PERCENT);
		// Buckets cover equal time, so a change in point count is a change in collection
		// frequency: 60 against 40 points gives 50%.
		int percentCollectionChange = (int) Math
				.round((counts[2] / (double) counts[1]) * 100.0d
						- ONE_HUNDRED_PERCENT);
		int leakThreshold = helper.getLeakThreshold();
		boolean usageGrowing = percentHeapChange > leakThreshold;
		boolean collectionsGrowing = percentCollectionChange > leakThreshold;
		// Rising usage with rising collections is a leak problem; rising usage alone depends on
		// how the heap size moved; rising collections alone are information, with a nursery hint
		// for gencon; neither gives the no-leak good thing.
		if (usageGrowing) {
			// This is the start of a comment message...
			String prefix = MessageFormat.format(USAGE_GROWING,
					percentHeapChange);
			if (collectionsGrowing) {
				String comment = prefix
						+ MessageFormat.format(LEAK_WARNING,
								percentCollectionChange)
						+ SPACE + HOW_TO_FIX_LEAK;
				commentData.addProblem(comment);
			} else {
				// Each time bucket gets the mean heap size of its points, with its own count.
				// Without heap size data the buckets stay empty, so no size increase is found.
				double[] secondAverages = new double[averages.length];
				// For example usage growth of 40% with heap size growth of 25% exceeds half of 40,
				// so with collections not falling the usage-and-heap-growing problem is raised.
				int[] secondCounts = new int[averages.length];
				DataPointBuilder[] heapSizePoints = new DataPointBuilder[0];
				if (heapSizeGraph != null) {
					heapSizePoints = heapSizeGraph.getDataPoints();
				}
				for (int i = 0; i < heapSizePoints.length; i++) {
					DataPointBuilder dataPoint = heapSizePoints[i];
					double d = dataPoint.getRawX();
					double newScore = dataPoint.getY();
					int category = (int) Math.floor((d - startTime)
							/ (duration * fractionalPartition));
					if (category < averages.length && category >= 0) {
						secondAverages[category] = (secondAverages[category]
								* secondCounts[category] + newScore)
								/ (secondCounts[category] + 1);
						secondCounts[category]++;
					}
				}
				int secondPercentageHeapChange = (int) ((secondAverages[2] / secondAverages[1]) * 100.0 - ONE_HUNDRED_PERCENT);
				// The heap counts as growing only if its size grew by over half the usage
				// increase. Collections must also not be falling.
				if (secondPercentageHeapChange > percentHeapChange / 2
						&& percentCollectionChange >= 0) {
					String comment = prefix
							+ MessageFormat
									.format(
											USAGE_GROWING_HEAP_GROWING,
											secondPercentageHeapChange,
											percentCollectionChange)
							+ HOW_TO_FIX_LEAK;
					commentData.addProblem(comment);
				} else {
					// Falling collections make this information only, with the drop shown as a
					// positive number; steady collections are raised as a problem.
					if (percentCollectionChange < 0) {
						String comment = MessageFormat
								.format(prefix
										+ HEAP_GROWING_COLLECTIONS_SHRINKING,
										Math.abs(percentCollectionChange));
						commentData.addInformation(comment);
					} else {
						String comment = MessageFormat
								.format(prefix
										+ HEAP_INCREASING_WHILE_COLLECTIONS_STEADY
										+ HOW_TO_FIX_LEAK,
										percentCollectionChange);
						commentData.addProblem(comment);
					}
				}
			}
		} else if (collectionsGrowing) {
			// collections changed significantly but occupancy did not
			String message = MessageFormat.format(
					COLLECTIONS_INCREASING_HEAP_SHRINKING, percentHeapChange,
					percentCollectionChange);
			if (GENCON.equals(gcMode)) {
				message = message + SPACE + TUNE_NURSERY;
			}
			commentData.addInformation(message);
		} else {
			// neither occupancy nor frequency of collections increased
			commentData.addGoodThing(NO_LEAK_COMMENT);
		}
	}

	/**
	 * Reads gcMode and writes into commentData, so it acts on the state left by the last
	 * addSummaryData run; balanced mode adds nothing.
	 */
	public void recommend(Data summaryPoints) {
		TwoDimensionalData fragmentationGraph = getTwoDimensionalData(summaryPoints,
				GCLabels.UNUSED_HEAP);

		if (!BALANCED.equals(gcMode)) {
			StringBuffer fullMessage = new StringBuffer();
			if (fragmentationGraph != null && !fragmentationGraph.isEmpty()) {
				DataAxis heapSizeAxis = fragmentationGraph.getYAxis();
				heapSizeAxis.getAxis().setUnits(GCAxes.PERCENT_SIGN);
				double fragmentation = fragmentationGraph.getMeanY();
				if (fragmentation > helper.getFragmentationThreshold()) {
					fullMessage
							.append(MessageFormat.format(FRAGMENTATION_WARNING,
									new Double(fragmentation)));
					if (OPTAVGPAUSE.equals(gcMode)) {
						fullMessage.append(OPTAVGPAUSE_FRAGMENTATION_WARNING);
						if (genconAvailable) {
							fullMessage.append(JUST_USE_GENCON_FROM_OPTAVGPAUSE);
						}
					} else if (GENCON.equals(gcMode)) {
						fullMessage.append(GENCON_FRAGMENTATION_WARNING);
					} else if (OPTTHRUPUT.equals(gcMode)) {
						fullMessage.append(OPTTHRUPUT_FRAGMENTATION_WARNING);
						if (genconAvailable) {
							fullMessage.append(JUST_USE_GENCON);
						}
					}

					commentData.addWarning(fullMessage.toString());
				}
			}
		}
	}

	/**
	 * @param summarPoints
	 */
	private void considerFragmentation(Data summarPoints) {
		// Fragmentation is the mean of the unused heap graph read as a percentage; when the axis
		// will not show percent, mean unused over mean heap size is used instead, for example 50
		// MB over 500 MB gives 0.1.
		TwoDimensionalData fragmentationGraph = getTwoDimensionalData(summarPoints,
				GCLabels.UNUSED_HEAP);

		StringBuffer fullMessage = new StringBuffer();
		if (fragmentationGraph != null && !fragmentationGraph.isEmpty()) {
			String originalHeapSizeUnits = fragmentationGraph.getYAxis()
					.getUnits();
			try {
				fragmentationGraph.getYAxis().getAxis().setUnits(GCAxes.PERCENT_SIGN);
				double fragmentation = 0.0;
				if (!GCAxes.PERCENT_SIGN.equals(fragmentationGraph.getYAxis()
						.getUnits())) {
					// must be bytes!
					TwoDimensionalData heapSize = getTwoDimensionalData(
							summarPoints, GCLabels.FLAT_HEAP_SIZE);
					if (heapSize != null) {
						fragmentation = fragmentationGraph.getMeanY()
								/ heapSize.getMeanY();
					}
				} else {
					fragmentation = ((double) fragmentationGraph.getMeanY());
				}
				// Above the threshold a general warning is joined with one policy-specific
				// sentence for optavgpause, gencon or optthruput, plus a gencon suggestion for
				// optthruput when available.
				if (fragmentation > helper.getFragmentationThreshold()) {
					fullMessage
							.append(MessageFormat.format(FRAGMENTATION_WARNING,
									new Double(fragmentation)));
					if (OPTAVGPAUSE.equals(gcMode)) {
						fullMessage.append(OPTAVGPAUSE_FRAGMENTATION_WARNING);
						if (genconAvailable) {
							fullMessage.append(JUST_USE_GENCON_FROM_OPTAVGPAUSE);
						}
					} else if (GENCON.equals(gcMode)) {
						fullMessage.append(GENCON_FRAGMENTATION_WARNING);
					} else if (OPTTHRUPUT.equals(gcMode)) {
						fullMessage.append(OPTTHRUPUT_FRAGMENTATION_WARNING);
						if (genconAvailable) {
							fullMessage.append(JUST_USE_GENCON);
						}
					}

					commentData.addWarning(fullMessage.toString());
				}
			} finally {
				// Restoring the units in finally keeps later readers of this graph on its original
				// units.
				fragmentationGraph.getYAxis().getAxis().setUnits(
						originalHeapSizeUnits);
			}
		}
	}

	/**
	 * @param data
	 */
	private void lookForPatternsInAllocation(Data data) {
		// Compares the largest requested allocation in bytes against the request-size threshold,
		// for non-realtime VMs only, and quotes it with its own units.
		TwoDimensionalData allocationSizeGraph = getTwoDimensionalData(data,
				GCLabels.MINIMUM_REQUESTED_BYTES);
		if (allocationSizeGraph != null && !allocationSizeGraph.isEmpty()) {
			DataPointBuilder maxY = allocationSizeGraph.getMaxY();
			if (maxY != null) {
				double maxValue = maxY.getY(UnitLabels.BYTES);
				if (!isVMRealtime && maxValue > helper.getRequestSizeThreshold()) {
					String message = MessageFormat.format(
							LARGE_OBJECT_WARNING, maxY.formatYWithUnits());
					commentData.addWarning(message);
				}
			}
		}
	}

	/**
	 * @param summarPoints
	 */
	private void lookForLongPauses(Data summarPoints) {
		// The longest pause is read in milliseconds against the long-pause threshold; realtime VMs
		// get different wording for the same condition.
		TwoDimensionalData pauseTimeGraph = getTwoDimensionalData(summarPoints,
				GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (pauseTimeGraph != null && !pauseTimeGraph.isEmpty()) {
			DataPointBuilder maxY = pauseTimeGraph.getMaxY();
			if (maxY != null) {
				double maxValue = maxY.getY(UnitLabels.MILLISECONDS);
				if (maxValue > helper.getLongPauseThreshold()) {
					String message;
					if (isVMRealtime) {
						message = MessageFormat.format(
								REALTIME_LARGE_PAUSE_WARNING, maxY
										.formatYWithUnits());
					} else {
						message = MessageFormat.format(LARGE_PAUSE_WARNING,
								maxY.formatYWithUnits());
					}
					commentData.addWarning(message);
				}
			}
		}
	}

	/**
	 * Compaction points are classified by exact comment text, ignoring case. Any low-free-space
	 * compaction takes priority, then forced ones, then the fragmentation share: for example 3
	 * fragmentation compactions among 40 global pauses give 7.5%, a problem for gencon but not for
	 * optavgpause or optthruput. Other policies get no fragmentation message.
	 */
	private void lookForExcessiveCompaction(Data summarPoints) {

		String forcedCompactionWithGC = "forced gc with compaction"; //$NON-NLS-1$
		String forcedCompaction = "forced compaction"; //$NON-NLS-1$
		String heapFragmented = "heap fragmented"; //$NON-NLS-1$
		String lowFreeSpace = "low free space (less than 4%)";
		String veryLowFreeSpace = "very low free space (less than 128kB)";

		TwoDimensionalData amountCompactedGraph = getTwoDimensionalData(
				summarPoints, GCLabels.AMOUNT_COMPACTED);
		if (amountCompactedGraph != null && !amountCompactedGraph.isEmpty()) {
			DataPointBuilder[] dataPoints = amountCompactedGraph.getDataPoints();

			int numberCompactedWithGC = 0;
			double numberCompactedFragmented = 0;
			int numberOfLowFreeSpace = 0;

			for (DataPointBuilder dataPoint: dataPoints) {
				String comment = dataPoint.getComment();
				if (forcedCompactionWithGC.equalsIgnoreCase(comment)
						|| forcedCompaction.equalsIgnoreCase(comment)) {
					numberCompactedWithGC++;
				} else if (heapFragmented.equalsIgnoreCase(comment)) {
					numberCompactedFragmented++;
				} else if (lowFreeSpace.equalsIgnoreCase(comment)
						|| veryLowFreeSpace.equalsIgnoreCase(comment)) {
					numberOfLowFreeSpace++;
				}
			}

			if (numberOfLowFreeSpace > 0) {
				commentData
				.addProblem(SummarisingPostProcessorLabels.COMPACTION_LOW_MEMORY
						+ SummarisingPostProcessorLabels.INCREASE_HEAP);
			} else if (numberCompactedWithGC > 0) {
				commentData
						.addProblem(SummarisingPostProcessorLabels.COMPACTION_FORCED);
			} else if (numberCompactedFragmented > 0) {
				// This is the share of global pauses that were compactions for fragmentation.
				// Gencon warns above 5%, optavgpause and optthruput above 15%. The count of global
				// pauses is taken from each pause's collection type, and it can be zero,
				// which gives infinity.
				double percentOfGCWithFragmentation = numberCompactedFragmented
						/ countGlobalPauses(summarPoints, gcMode) * 100;
				if (GENCON.equalsIgnoreCase(gcMode)) {
					if (percentOfGCWithFragmentation > 5) {
						commentData
								.addProblem(SummarisingPostProcessorLabels.COMPACTION_FRAGMENTED
										+ SummarisingPostProcessorLabels.INCREASE_HEAP);
					}
				} else if (OPTAVGPAUSE.equalsIgnoreCase(gcMode)
						|| OPTTHRUPUT.equalsIgnoreCase(gcMode)) {
					if (percentOfGCWithFragmentation > 15) {
						commentData
								.addProblem(SummarisingPostProcessorLabels.COMPACTION_FRAGMENTED
										+ SummarisingPostProcessorLabels.INCREASE_HEAP);
					}
				}
			}
		}

	}

	/**
	 * Counts pause points in the global scope; without a GC type record every pause counts as
	 * global.
	 */
	private double countGlobalPauses(Data summarPoints, String gcMode2) {
		TwoDimensionalData overheadByTime = getTwoDimensionalData(summarPoints,
				GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		double count = 0;
		if (overheadByTime != null) {
			DataPointBuilder[] dataPoints = overheadByTime.getDataPoints();
			for (int i = 0; i < dataPoints.length; i++) {
				if (isCollectionOfGivenScope(dataPoints[i], GCType.GLOBAL_INT)) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * @param summarPoints
	 */
	private void lookForExcessiveSystemGCs(Data summarPoints) {
		// Skips the scan when no reason reaches SYS_INT. The percentage uses integer division, so
		// 3 system GCs among 40 give 300/40 = 7. Realtime VMs warn on any system GC; otherwise
		// above the threshold is a problem and any non-zero share below it is information with the
		// same message.
		TwoDimensionalData reasonRecord = getTwoDimensionalData(summarPoints,
				GCLabels.GC_REASON_RECORD);
		if (reasonRecord == null || reasonRecord.isEmpty()
				|| reasonRecord.getMaxY().getRawY() < GCReasons.SYS_INT) {
			return;
		}
		DataPointBuilder[] dataPoints = reasonRecord.getDataPoints();
		int numberSystemGCs = 0;
		for (int i = 0; i < dataPoints.length; i++) {
			if (dataPoints[i].getRawY() == GCReasons.SYS_INT) {
				numberSystemGCs++;
			}
		}
		int percent = 100 * numberSystemGCs / dataPoints.length;
		if (isVMRealtime && numberSystemGCs > 0) {
			commentData.addWarning(MessageFormat.format(
					REALTIME_SYSTEM_GCS_WARNING, numberSystemGCs));
		} else if (percent > helper.getSystemGCProportionThreshold()) {
			commentData.addProblem(MessageFormat.format(LOTS_SYSTEM_GCS_WARNING,
					numberSystemGCs, dataPoints.length, (double) percent));
		} else if (percent > 0) {
			commentData.addInformation(MessageFormat.format(
					LOTS_SYSTEM_GCS_WARNING, numberSystemGCs, dataPoints.length,
					(double) percent));
		}
	}

	private void lookForSynchGCs(Data summarPoints) {
		// Warns with the number of collections whose raw reason equals SYNCH_INT, skipping the
		// scan when no reason reaches it.
		TwoDimensionalData reasonRecord = getTwoDimensionalData(summarPoints,
				GCLabels.GC_REASON_RECORD);
		if (reasonRecord == null || reasonRecord.isEmpty()
				|| reasonRecord.getMaxY().getRawY() < GCReasons.SYNCH_INT) {
			return;
		}
		DataPointBuilder[] dataPoints = reasonRecord.getDataPoints();
		int numberSynchGCs = 0;
		for (int i = 0; i < dataPoints.length; i++) {
			if (dataPoints[i].getRawY() == GCReasons.SYNCH_INT) {
				numberSynchGCs++;
			}
		}
		if (numberSynchGCs > 0) {
			commentData.addWarning(MessageFormat.format(LOTS_SYNCH_GCS_WARNING,
					numberSynchGCs));
		}
	}

	/**
	 * For optavgpause with gencon available, gencon is suggested along with a nursery of a quarter
	 * of the mean flat heap: 1024 MB gives 256, shown as "-Xmn256m".
	 */
	private void checkForOptavgpause(Data subpoolPoints) {
		if (OPTAVGPAUSE.equals(gcMode) && genconAvailable) {
			commentData.addWarning(TRY_GENCON_NOT_OPTAVGPAUSE);
			recommendedCommandLine.put(XGCPOLICY, XGCPOLICY_GENCON);
			// optavgpause and being asked to recommend gencon
			// generate nursery size
			Data data = subpoolPoints.getData(GCLabels.FLAT_HEAP_SIZE);
			if (data instanceof TwoDimensionalData) {
				if (!data.isEmpty()) {
					TwoDimensionalData flatHeapSize = (TwoDimensionalData) data;
					final double GENCONFRACTION = 0.25;
					int desiredNurserySize = (int) Math
							.round(getMeanAsMB(flatHeapSize)
									* GENCONFRACTION);
					recommendedCommandLine.put(NURSERY_SIZE, NURSERY_SIZE
							+ desiredNurserySize + MEGABYTES_UNITS_FOR_COMMANDS);
				}
			}
		}
	}

	/**
	 * Every check treats null as absent data: anything that is not a TwoDimensionalDataBuilder
	 * under the label, including a missing entry, gives null.
	 */
	private TwoDimensionalDataBuilder getTwoDimensionalData(Data dataPoints,
			String label) {
		Data data = dataPoints.getData(label);
		if (data instanceof TwoDimensionalDataBuilder) {
			TwoDimensionalDataBuilder twoDimensionalGraph = (TwoDimensionalDataBuilder) data;
			return twoDimensionalGraph;
		}
		return null;
	}

	/**
	 * @param result
	 * @return The text up to but not including the first full stop
	 */
	protected String getFirstSentence(String result) {
		// For example "Heap is full. Increase it" gives "Heap is full"; a string with no full
		// stop, or one starting with one, is returned whole.
		int index = result.indexOf('.');
		if (index > 0) {
			return result.substring(0, index);
		}
		return result;
	}

	public boolean isVMRealtime() {
		return isVMRealtime;
	}

	/**
	 * Returns the -Xminf value only when it lies strictly between 0 and 1, and UNSET when the
	 * environment type, the parameter or a digit after its first character is missing; parseFloat
	 * can throw NumberFormatException, which lowFreeHeapCheck catches.
	 */
	@SuppressWarnings("boxing")
	private float getXminfValue(DataBuilder rootData)
			throws NumberFormatException {
		final String param = "-Xminf"; 
		float value = UNSET;

		Data envLabel = rootData
				.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (envLabel instanceof EnvironmentDataImpl) {
			EnvironmentDataImpl envLabelImpl = (EnvironmentDataImpl) envLabel;
			String aTTrim = envLabelImpl.getJavaParameter(param);

			int numStart = UNSET;
			int numEnd = UNSET;

			if (aTTrim == null) {
				return UNSET;
			}
			aTTrim = aTTrim.trim();

			/*
			 * Skip leading +/- The code assumes that the value is positive because
			 * XMINF can only be in the range 0.0 < x < 1.0.
			 */
			for (int i = 1; i < aTTrim.length(); i++) {
				char ch = aTTrim.charAt(i);
				if (Character.isDigit(ch)) {
					numStart = i;
					break;
				}
			}
			if (numStart == -1) {
				return UNSET;
			}
			// numEnd becomes the length once the first character is seen, and is then moved to the
			// last character that is neither digit nor dot, so the parsed text ends there.
			for (int i = numStart; i < aTTrim.length(); i++) {
				char ch = aTTrim.charAt(i);
				if (!(Character.isDigit(ch)) && ch !='.') {
					numEnd = i;
				}
				if (numEnd == -1) {
					numEnd = aTTrim.length();
				}
			}
			value = Float.parseFloat(aTTrim.substring(numStart, numEnd));
			if ((value > 0) && (value < 1.0F)) {
				return value;
			} else {
				return UNSET;
			}
		}
		return value;
	}

	/**
	 * Takes the raw Y of the last tenured size point for gencon, or of the last flat heap size
	 * point otherwise, giving UNSET when either is absent; gcMode must already be set.
	 */
	@SuppressWarnings("boxing")
	private double getCurrentHeapSize(DataBuilder rootData) {
		double value = UNSET;

		SubsystemDataBuilder gcData = ((SubsystemDataBuilder) rootData
				.getTopLevelData(JVMLabels.GARBAGE_COLLECTION));
		if (gcData != null) {

			DataPointBuilder heapPoint = null;
			TwoDimensionalData graph = null;
			if (gcMode.equals(GENCON)) { // gencon
				graph = getTwoDimensionalData(gcData, GCLabels.TENURED_SIZE);
				if (graph != null) {
					heapPoint = (DataPointBuilder) graph.getLastDataPoint();
				}
			} else { // all other modes
				graph = getTwoDimensionalData(gcData, GCLabels.FLAT_HEAP_SIZE);
				if (graph != null) {
					heapPoint = (DataPointBuilder) graph.getLastDataPoint();

				}
			}
			if (heapPoint != null) {
				value = heapPoint.getRawY();
			}
		}
		return value;
	}

	/**
	 * The last free flat heap point after all GCs, converted to bytes, or UNSET when absent.
	 */
	private double getCurrentFreeHeapSize(DataBuilder rootData) {
		double value = UNSET;

		SubsystemDataBuilder gcData = ((SubsystemDataBuilder) rootData
				.getTopLevelData(JVMLabels.GARBAGE_COLLECTION));
		if (gcData != null) {
			TwoDimensionalData graph = null;
			graph = getTwoDimensionalData(gcData,
					GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS);
			if (graph != null) {
				DataPointBuilder freeHeapPoint = (DataPointBuilder) graph
						.getLastDataPoint();
				if (freeHeapPoint != null) {
					value = ((DataPointBuilder) graph.getLastDataPoint()).getY(UnitLabels.BYTES);
				}
			}
		}
		return value;
	}

	/**
	 * Parses the -Xmx digits and scales a single trailing m/M by 1024*1024 or k/K by 1024; for
	 * example digits 512 followed by a final m give 536870912. Any other suffix, or text after it,
	 * gives UNSET. A digit run too large for an int makes parseInt throw NumberFormatException.
	 */
	private long getMaxHeapSize(DataBuilder rootData)
			throws NumberFormatException {
		final String param = "-Xmx"; //$NON-NLS-1$
		long value = UNSET;

		Data envLabel = rootData
				.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (envLabel instanceof EnvironmentDataImpl) {
			EnvironmentDataImpl envLabelImpl = (EnvironmentDataImpl) envLabel;
			String aTTrim = envLabelImpl.getJavaParameter(param);

			int numStart = UNSET;
			int numEnd = UNSET;

			if (aTTrim == null) {
				return value = UNSET;
			}
			aTTrim = aTTrim.trim();

			/*
			 * Skip leading +/- The code assumes that the value is positive because
			 * XMX can not be negative.
			 */
			for (int i = 1; i < aTTrim.length(); i++) {
				char ch = aTTrim.charAt(i);
				if (Character.isDigit(ch)) {
					numStart = i;
					break;
				}
			}
			if (numStart == -1) {
				return value = UNSET;
			}
			for (int i = numStart; i < aTTrim.length(); i++) {
				char ch = aTTrim.charAt(i);
				if (!(Character.isDigit(ch))) {
					numEnd = i;
				}
				if (numEnd == -1) {
					numEnd = aTTrim.length();
				}
			}
			value = Integer.parseInt(aTTrim.substring(numStart, numEnd));
			if (numEnd == aTTrim.length()) {
				return value;
			}
			if (numEnd == (aTTrim.length() - 1)) {
				char units = aTTrim.charAt(numEnd);
				// The multiplications use long literals, so the scaled byte count cannot overflow
				// an int.
				if ((units == 'm') || (units == 'M')) {
					return (value = value * 1024L * 1024L);
				} else if ((units == 'k') || (units == 'K')) {
					return (value = value * 1024L);
				} else {
					return value = UNSET;
				}
			} else {
				return value = UNSET;
			}
		}
		return value;
	}

	/*
	 * Only applicable to non-gencon modes, need to add proportions for
	 * nursery and tenured to make it applicable to gencon mode.
	 */
	private void lowFreeHeapCheck(DataBuilder rootData) {
		try {
			// Setting up default vals.
			long maxHeap = UNSET;
			float xminf = UNSET;
			double heapSize = UNSET;
			double freeHeapSize = UNSET;

			// Reading max heap.
			maxHeap = getMaxHeapSize(rootData);

			// Reading XMINF value.
			xminf = getXminfValue(rootData);

			// The four readings are compared only when at least one of them was found.
			heapSize = getCurrentHeapSize(rootData);
			freeHeapSize = getCurrentFreeHeapSize(rootData);

			if (maxHeap == -1 && xminf == -1 && heapSize == -1
					&& freeHeapSize == -1) {
				return;
			}

			// Only applicable in the case when heap is >= 99% of
			// Heapmax and free heap is less then XMINF * heap size
			// and less than 30% of the heap size.

			if (heapSize > (maxHeap * 0.99f)) {
				// The free heap must be below both xminf times the heap and 30% of the heap; with
				// xminf UNSET the first product is negative, so no message is added.
				if (freeHeapSize < (heapSize * xminf)
						&& freeHeapSize < (heapSize * 0.3)) {
					String msg = Messages.getString("Summariser.low.free.heap"); //$NON-NLS-1$
					float frHeap;
					// The figure passed to the message is 70 when xminf is at least 0.3, otherwise
					// (1 - xminf) * 100; for example xminf 0.2 gives 80.
					if (xminf >= 0.3) {
						frHeap = 70.0f;
					} else {
						frHeap = ((1 - xminf) * 100);
					}
					commentData.addInformation(MessageFormat.format(msg, frHeap));
				}
			}
		} catch (NumberFormatException e) {
			System.err.print("NumberFormatException: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	private void loaRecommendations(DataBuilder rootData) {
		try {
			/*
			 * Large object allocation check:
			 * Can detect here if LOA was turned off. If turned off and large objects
			 * present in array buffer allocation, then inform
			 */

			final String parameterName = "-Xnoloa";
			// With -Xnoloa present, requests above 64 KB are counted; for example 30 of 50 points
			// gives 60%, above the 50% limit, so the share is reported.
			final int largeObjectKilobytes = 64;
			final int largeObjectPercentThreshold = 50;

			DataBuilder env = rootData
					.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);

			if (env instanceof EnvironmentDataImpl) {
				String aTTrim = ((EnvironmentDataImpl) env).getJavaParameter(parameterName);
				if (aTTrim != null) {
					Data gcData = rootData
							.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
					if (gcData instanceof SubsystemDataBuilder) {
						// The requested-bytes graph is looked up on the root data here, not on the
						// GC subsystem.
						TwoDimensionalData arraySizes = 
							getTwoDimensionalData(rootData, GCLabels.MINIMUM_REQUESTED_BYTES);
						if (arraySizes != null && !arraySizes.isEmpty()) {
							DataPointBuilder[] points = arraySizes.getDataPoints();
							int largeObjects = 0;
							for (int i = 0; i < points.length; i++) {
								if (points[i].getY(UnitLabels.KB) > largeObjectKilobytes) {
									largeObjects++;
								}
							}
							double percentLargeObjects = (((double)largeObjects) / ((double)points.length)) * 100.0;
							if (percentLargeObjects > largeObjectPercentThreshold) {
								String msg = Messages.getString("Summariser.loa.off.and.large.objects.present"); //$NON-NLS-1$
								commentData.addInformation(MessageFormat.format(msg, percentLargeObjects));
							}
						}

					} // ends if (gcData instanceof SubsystemDataBuilder)
				} // ends if aTTrim!=null 
			} // ends if env instanceof EnvironmentDataImpl

			/*
			 * XLOAMINIMUM
			 */
			float xloaminValue = getXloaMinimum(rootData);
			final float loaFracUsage = (float) 0.90;
			TwoDimensionalData totalLoaGraph = getTwoDimensionalData(rootData, GCLabels.TOTAL_LOA);
			boolean hasTotalLoa = totalLoaGraph != null && !totalLoaGraph.isEmpty();
			// Only a parsed -Xloaminimum in the range 0 to 100 percent, with a non-empty total LOA
			// graph, is checked against the latest LOA size.
			if ((xloaminValue > 0) && (xloaminValue <= 100) && hasTotalLoa) {
				DataPointBuilder t = (DataPointBuilder) ((TwoDimensionalData) getTwoDimensionalData(
						rootData, GCLabels.TOTAL_LOA))
						.getLastDataPoint();
				double totalLOASize = t.getY(UnitLabels.BYTES);
				double heapSize = getCurrentHeapSize(rootData);
				// The LOA counts as held at its minimum when its size is within 1% above that
				// share of the heap; for example 5% of a 1000 MB heap allows up to 50.5 MB, and
				// more than 90% of it free is then reported.
				if (totalLOASize <= heapSize * (xloaminValue / 100.0F) * 1.01) {
					//totalLOASize is <= xloaMin% of heap size. Warn if free
					//is > 90% of  totalLOASize
					DataPointBuilder t2 = (DataPointBuilder) ((TwoDimensionalData) getTwoDimensionalData(
							rootData, GCLabels.FREE_LOA_AFTER_GC))
							.getLastDataPoint();
					double currLoaFree = t2.getY(UnitLabels.BYTES);
					if (currLoaFree > (totalLOASize * loaFracUsage)) {
						final String msg = "Summariser.loa.min.set.warning";
						commentData.addInformation(MessageFormat.format(Messages.getString(msg), xloaminValue, loaFracUsage* 100.0f));
					}
				}
			}
			
			/*
			 * -Xloamaximum
			 */
			
			float xloamaxValue = getXloaMaximum(rootData);
			float loaFreeFracAllowed = (float) 0.30;
			// -Xloamaximum from 0 to 50 percent is checked with 1% slack below the limit; the LOA
			// at its cap with less than 30% of it free is reported. UNSET is excluded by the lower
			// bound.
			if ((xloamaxValue >= 0) && (xloamaxValue <= 50) && hasTotalLoa) {
				DataPointBuilder t = (DataPointBuilder) ((TwoDimensionalData) getTwoDimensionalData(
						rootData, GCLabels.TOTAL_LOA))
						.getLastDataPoint();
				final double totalLOASize = t.getY(UnitLabels.BYTES);
				final double heapSize = getCurrentHeapSize(rootData);
				if (totalLOASize >= heapSize * (xloamaxValue / 100.0F) * 0.99) {
					//totalLOASize is >= xloaMax% of heap size. Warn if free
					//is < 30% of  totalLOASize
					DataPointBuilder t2 = (DataPointBuilder) ((TwoDimensionalData) getTwoDimensionalData(
							rootData, GCLabels.FREE_LOA_AFTER_GC))
							.getLastDataPoint();
					double currLoaFree = t2.getY(UnitLabels.BYTES);
					if (currLoaFree < (totalLOASize * loaFreeFracAllowed)) {	
						final String msg = "Summariser.loa.max.set.warning"; //$NON-NLS-1$
						commentData.addInformation(MessageFormat.format(Messages.getString(msg), loaFreeFracAllowed* 100.0f));
					}
				}
			}
			
			// A maximum above 50 percent is reported on its own value, with no LOA data needed.
			if ((xloamaxValue > 50) && (xloamaxValue <= 100)) {
				//Special case, inform if xloamaxValue>50%
				final String msg = "Summariser.loa.max.set.extreme"; //$NON-NLS-1$
				commentData.addInformation(MessageFormat.format(Messages.getString(msg), xloamaxValue));

			}
		} catch (NumberFormatException e) {
			System.err.print("NumberFormatException: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * The fraction is scaled to a percentage, for example 0.05 becomes 5; there is no range check
	 * here, because loaRecommendations applies its own bounds. Absent data gives UNSET, and
	 * parseFloat can throw NumberFormatException into loaRecommendations' catch.
	 */
	private float getXloaMinimum(DataBuilder rootData)
			throws NumberFormatException {
		final String param = "-Xloaminimum"; 
		float value = UNSET;

		Data envLabel = rootData
				.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (envLabel instanceof EnvironmentDataImpl) {
			EnvironmentDataImpl envLabelImpl = (EnvironmentDataImpl) envLabel;
			String aTTrim = envLabelImpl.getJavaParameter(param);

			int numStart = UNSET;
			int numEnd = UNSET;

			if (aTTrim == null) {
				return UNSET;
			}
			aTTrim = aTTrim.trim(); 

			//Skip leading +/-
			for (int i = 1; i < aTTrim.length(); i++) {
				char ch = aTTrim.charAt(i);
				if (Character.isDigit(ch)) {
					numStart = i;
					break;
				}
			}
			if (numStart == -1) {
				return UNSET;
			}
			for (int i = numStart; i < aTTrim.length(); i++) {
				char ch = aTTrim.charAt(i);
				if (!(Character.isDigit(ch)) && ch !='.') {
					numEnd = i;
				}
				if (numEnd == -1) {
					numEnd = aTTrim.length();
				}
			}
			value = Float.parseFloat(aTTrim.substring(numStart, numEnd));
			value = value * 100.0f; //convert to percent
			return value;
		}
		else {
			return UNSET;
		}

	}
	
	/**
	 * Parsed the same way as -Xloaminimum and likewise scaled to a percentage, for example 0.6
	 * becomes 60, which loaRecommendations treats as the extreme case above 50.
	 */
	private float getXloaMaximum(DataBuilder rootData)
	throws NumberFormatException {
		final String param = "-Xloamaximum"; 
		float value = UNSET;
		
		Data envLabel = rootData
		.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (envLabel instanceof EnvironmentDataImpl) {
			EnvironmentDataImpl envLabelImpl = (EnvironmentDataImpl) envLabel;
			String aTTrim = envLabelImpl.getJavaParameter(param);
			
			int numStart = UNSET;
			int numEnd = UNSET;
			
			if (aTTrim == null) {
			return UNSET;
		}
		aTTrim = aTTrim.trim(); 
		
			//Skip leading +/-
		for (int i = 1; i < aTTrim.length(); i++) {
			char ch = aTTrim.charAt(i);
			if (Character.isDigit(ch)) {
				numStart = i;
				break;
			}
		}
		if (numStart == -1) {
		return UNSET;
		}
		for (int i = numStart; i < aTTrim.length(); i++) {
			char ch = aTTrim.charAt(i);
			if (!(Character.isDigit(ch)) && ch !='.') {
				numEnd = i;
			}
			if (numEnd == -1) {
				numEnd = aTTrim.length();
			}
		}
		value = Float.parseFloat(aTTrim.substring(numStart, numEnd));
		value = value * 100.0f; //convert to percent
		return value;
		}
		else {
			return UNSET;
		}
		
	}
}
