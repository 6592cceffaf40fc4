/*
 * Builds the garbage-collection summary and tuning advice for a loaded data model. addSummaryData
 * first reads environment and VM-level information into fields. For the collection subsystem it
 * then adds a two-column summary table of overhead, counts, pauses, intervals and memory totals,
 * followed by a structured set of problems, warnings, information and good things; the first entry
 * of the most severe non-empty level becomes the subsystem's status and value. The checks share
 * per-run fields: the detected policy mode, the type record that matches each point to a
 * collection scope by sequence UID, the pause overhead, and a map of recommended options keyed by
 * option prefix that is joined into a recommended command line. The table must be built before the
 * advice, because the advice reads the overhead field and, for Node.js, the unpaused-time row of
 * that table.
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
 * Holds the state of one summarising run; the fields below are set during addSummaryData and read
 * by the private checks it triggers.
 */
public class Summariser {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private static final String SPACE = " "; //$NON-NLS-1$
	
	private static final String XNOCLASSGC = "-Xnoclassgc"; //$NON-NLS-1$
	
	private static final String MEGABYTES_UNITS_FOR_COMMANDS = "m";
	
	/**
	 * Captures the policy name lazily up to the first "@@@" after -Xgcpolicy:, so for
	 * "-Xgcpolicy:gencon@@@-Xmx1g" group 1 is "gencon"; a policy with no "@@@" after it is not
	 * matched.
	 */
	private static final Pattern GCPOLICYMATCHER = Pattern.compile("-Xgcpolicy:(.*?)@@@"); //$NON-NLS-1$
	
	/**
	 * Smallest time span, in x-axis units, treated as non-zero when the total freed amount is
	 * divided by the span.
	 */
	private static final double ALMOST_ZERO = 0.000000001;

	/**
	 * Overhead, in percent, above which the high-occupancy warning also reports the time spent in
	 * pauses.
	 */
	private static final int MINIMUM_OVERHEAD_FOR_OCCUPANCY_WARNING = 5;

	/**
	 * The occupancy series needs strictly more than this many points before leak analysis runs.
	 */
	private static final int NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS = 100;
	
	/**
	 * Appended directly to -Xmaxf, which gives the option text -Xmaxf0.9.
	 */
	private static final double RECOMMENDED_MAXF = 0.9;

	private static final String XMAXF = "-Xmaxf"; //$NON-NLS-1$
	
	private static final String MX = "-Xmx"; //$NON-NLS-1$
	
	private static final String NURSERY_SIZE = "-Xmn"; //$NON-NLS-1$

	private static final String XGCPOLICY_GENCON = "-Xgcpolicy:gencon"; //$NON-NLS-1$


	private static final String XGCPOLICY = "-Xgcpolicy:"; //$NON-NLS-1$

	/**
	 * Cap in megabytes on a suggested -Xmx, applied when the largest observed heap is no larger
	 * than this value.
	 */
	private static final int MAX_32_BIT_HEAP_SIZE = 1500; // max of 1.5 GB heap
	
	private static final String OPTIMAL_OCCUPANCY_MESSAGE = Messages.getString("SummarisingPostProcessor.optimal.occupancy.message"); //$NON-NLS-1$

	private static final String TIMEOUTSIDE_GC_MESSAGE = Messages.getString("SummarisingPostProcessor.time.spent.outsideGC"); //$NON-NLS-1$

	private static final String HIGH_OCCUPANCY_MESSAGE = Messages.getString("SummarisingPostProcessor.high.occupancy.message"); //$NON-NLS-1$

	private static final String HIGH_OCCUPANCY_OVERHEAD_MESSAGE = Messages
			.getString("SummarisingPostProcessor.high.occupancy.overhead.message"); //$NON-NLS-1$

	private static final String HIGH_OCCUPANCY_OVERHEAD_OPTAVGPAUSE_MESSAGE = Messages.getString("SummarisingPostProcessor.high.occupancy.overhead.optavgpause.message"); //$NON-NLS-1$;

	private static final String RATE_PLUS_UNITS = Messages.getString("Summariser.rate.plus.units"); //$NON-NLS-1$
	
	private static final String TRY_GENCON_NOT_OPTAVGPAUSE = Messages.getString("SummarisingPostProcessor.try.gencon.not.optavgpause"); //$NON-NLS-1$
	
	/**
	 * A version string that contains a match for this pattern marks gencon as available for the
	 * recommendations.
	 */
	private static final Pattern J9REGEX = Pattern.compile("20[0-9][0-9][0-9][0-9][0-9][0-9]_[A-Z][A-Z]"); //$NON-NLS-1$

	private static final String MEAN_INTERVAL = Messages.getString("SummarisingPostProcessor.mean.interval"); //$NON-NLS-1$

	private static final String HEAP_GROWING_COLLECTIONS_SHRINKING = Messages.getString("SummarisingPostProcessor.heap.growing.collections.shrinking"); //$NON-NLS-1$
	
	private static final String TUNE_NURSERY = Messages.getString("SummarisingPostProcessor.tune.nursery"); //$NON-NLS-1$
	
	private static final String JUST_USE_GENCON = Messages.getString("SummarisingPostProcessor.use.gencon"); //$NON-NLS-1$
	
	private static final String JUST_USE_GENCON_FROM_OPTAVGPAUSE = EMPTY_STRING; 

	private static final String COLLECTIONS_INCREASING_HEAP_SHRINKING = Messages
			.getString("SummarisingPostProcessor.collections.increasing.heap.shrinking"); //$NON-NLS-1$
	
	private static final String COMMAND_LINE = Messages.getString("SummarisingPostProcessor.recommended.command.line"); //$NON-NLS-1$
	
	private static final String USAGE_GROWING_HEAP_GROWING = Messages.getString("SummarisingPostProcessor.usage.growing.heap.growing"); //$NON-NLS-1$

	private static final String HEAP_INCREASING_WHILE_COLLECTIONS_STEADY = Messages
			.getString("SummarisingPostProcessor.4"); //$NON-NLS-1$

	private static final String LEAK_WARNING = Messages.getString("SummarisingPostProcessor.leak.warning"); //$NON-NLS-1$

	private static final String HOW_TO_FIX_LEAK = Messages.getString("SummarisingPostProcessor.how.to.fix.leak"); //$NON-NLS-1$

	private static final String USAGE_GROWING = Messages.getString("SummarisingPostProcessor.heap.usage.growing"); //$NON-NLS-1$

	private static final String LOW_OCCUPANCY_MESSAGE = Messages.getString("SummarisingPostProcessor.low.occupancy.message"); //$NON-NLS-1$

	private static final String HIGH_OCCUPANCY_GENCON_RECOMMENDATION = Messages.getString("SummarisingPostProcessor.high.occupancy.gencon.recommendation"); //$NON-NLS-1$

	private static final String NO_LEAK_COMMENT = Messages.getString("SummarisingPostProcessor.no.leaks"); //$NON-NLS-1$

	private static final String FRAGMENTATION_WARNING = Messages.getString("SummarisingPostProcessor.high.fragmentation"); //$NON-NLS-1$

	private static final String OPTAVGPAUSE_FRAGMENTATION_WARNING = Messages.getString("SummarisingPostProcessor.optavgpause.fragmentation.warning"); //$NON-NLS-1$

	private static final String GENCON_FRAGMENTATION_WARNING = Messages.getString("SummarisingPostProcessor.gencon.fragmentation.warning"); //$NON-NLS-1$

	private static final String OPTTHRUPUT_FRAGMENTATION_WARNING = Messages.getString("SummarisingPostProcessor.optthruput.fragmentation.warning"); //$NON-NLS-1$

	private static final String LARGE_OBJECT_WARNING = Messages.getString("SummarisingPostProcessor.large.object.warning"); //$NON-NLS-1$

	private static final String LARGE_PAUSE_WARNING = Messages.getString("SummarisingPostProcessor.large.pause.warning"); //$NON-NLS-1$

	private static final String REALTIME_LARGE_PAUSE_WARNING = Messages.getString("SummarisingPostProcessor.realtime.large.pause.warning"); //$NON-NLS-1$

	private static final String LOTS_SYSTEM_GCS_WARNING = Messages.getString("SummarisingPostProcessor.lots.system.gcs.warning"); //$NON-NLS-1$

	private static final String REALTIME_SYSTEM_GCS_WARNING = Messages.getString("SummarisingPostProcessor.realtime.system.gcs.warning"); //$NON-NLS-1$

	private static final String LOTS_SYNCH_GCS_WARNING = Messages.getString("SummarisingPostProcessor.lots.synch.gcs.warning"); //$NON-NLS-1$
	
	public static final String TOTAL_NUMBER_OF_SYNCHGC_COLLECTIONS = Messages.getString("SummarisingPostProcessor.total.synchgc"); //$NON-NLS-1$
	
	public static final String APPLICATION_LEAKING = Messages.getString("application.leaking"); //$NON-NLS-1$
	
	private static final int ONE_HUNDRED_PERCENT = 100;
	
	public static final String SUBPOOL = "subpool";

	public static final String OPTTHRUPUT = "optthruput";

	public static final String OPTAVGPAUSE = "optavgpause";

	public static final String GENCON = "gencon";
	
	public static final String BALANCED = "balanced";

	public static final String REALTIME = Messages.getString("Summariser.realtime.gc.mode");

	public static final String UNKNOWN = Messages.getString("SummarisingPostProcessor.unknown"); //$NON-NLS-1$
	
	private static final String DASH = " - "; //$NON-NLS-1$

	/**
	 * Factory tied to the garbage-collection subsystem; it creates the comment builder for each
	 * run.
	 */
	private DataFactory factory = DataFactory.getFactory(JVMLabels.GARBAGE_COLLECTION);

	/**
	 * Advice collected by the current run; generateRecommendation replaces it, so anything adding
	 * to it must run after that.
	 */
	private StructuredStringDataBuilder commentData;

	/**
	 * Policy name chosen by calculateGCMode; never null, and UNKNOWN when no rule matched.
	 */
	private String gcMode;

	/**
	 * The GC type record series; isCollectionOfGivenScope looks up each point's sequence UID in it
	 * to decide the point's scope.
	 */
	private TwoDimensionalDataBuilder scopeRecord;

	/**
	 * Percentage of elapsed time spent in pauses. It is reset to UNSET for each run and set only
	 * when calculateMeanOverhead finds at least a second of data; messages cast it to int, so an
	 * unset value appears as -1.
	 */
	private double overhead;

	/**
	 * Marks an uncomputed value; as a scope identifier it means every collection.
	 */
	private static final int UNSET = -1;
	
	public static final String DEFAULT = Messages.getString("Summariser.default.gc.mode"); //$NON-NLS-1$
	
	/**
	 * Options to recommend, keyed by option prefix so that a later suggestion for the same option
	 * replaces an earlier one; as a HashMap its joined order is not fixed.
	 */
	private Map<String, String> recommendedCommandLine;

	/**
	 * Supplies the occupancy, leak, pause, fragmentation, request size and system-GC thresholds
	 * used by the checks.
	 */
	private SummarisingPostProcessorPreferenceHelper helper;
	
	/**
	 * Full command line taken from the environment data; it keeps an earlier value when new
	 * environment data has none.
	 */
	private String commandLine;

	private String vmVersion;

	/**
	 * Set when calculateGCMode falls back to a version default, so that the mode row is shown
	 * through the DEFAULT message.
	 */
	private boolean isDefaultPolicy =false;
	
	private boolean isVMRealtime = false;
	
	private boolean isVMSoftRealtime = false;

	/**
	 * True for a Node.js runtime; most Java heap checks are then skipped and only the unpaused
	 * time is reported as a good thing.
	 */
	private boolean isNode = false;

	/**
	 * Decides whether zero counts for a collection reason are still shown as summary rows.
	 */
	private boolean hasAFCounts = false;

	private boolean genconAvailable = false;
	
	// Default thresholds for the proportion of missing collection records
	private static final double DEFAULT_MINOR_THRESHOLD = 0.1;
	/**
	 * A missing share above this uses the moderate message, for example 0.35 missing.
	 */
	private static final double DEFAULT_MODERATE_THRESHOLD = 0.3;
	/**
	 * A missing share above this uses the major message, for example 0.7 missing.
	 */
	private static final double DEFAULT_MAJOR_THRESHOLD = 0.6;

	/**
	 * calculateGCMode trusts vmVersion and the realtime flag only after a VM level checker was
	 * found.
	 */
	private boolean vm_data_initialized = false;

	public Summariser() {
		helper = new SummarisingPostProcessorPreferenceHelper();
	}

	/**
	 * Entry point. It fills the environment fields, the VM flags and gencon availability, then
	 * summarises the collection subsystem if that subsystem is a SubsystemDataBuilder. The
	 * environment steps must come first, because mode detection and every check read the fields
	 * they set.
	 */
	public void addSummaryData(DataBuilder data) {

		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL); 
		
		extractEnvironmentInformation(environmentData);

		// Checking VM level
		if (environmentData instanceof EnvironmentData){
			EnvironmentData environment = (EnvironmentData)environmentData;

			VMLevelChecker checker = environment.getVMLevelChecker();
			// The cast assumes that the root of the model is a JVMDataImpl.
			JVMDataImpl rootData = (JVMDataImpl)data.findRootData();

			if (checker!=null){
				vmVersion = checker.getVMVersion();
				isVMRealtime = rootData.isRealtimeVM();
				isVMSoftRealtime = rootData.isSoftRealtimeVM();

				// A VM counts as realtime when the checker or either root flag says so, so soft
				// realtime also sets isVMRealtime; later code tests isVMSoftRealtime to tell the
				// two apart.
				if (checker.isVMRealtime() || rootData.isRealtimeVM() || rootData.isSoftRealtimeVM()) {
					isVMRealtime = true;
				}

				// AF counts are not used for realtime VMs
				if (!isVMRealtime) {
					hasAFCounts=checker.isJava6AfterSr1();
				}
				// calculateGCMode relies on this flag before it uses vmVersion.
				vm_data_initialized = true;
			}
		}

		Data version = data.getData(UnitLabels.VERSION);
		if (version instanceof StringData){
			String versionData = ((StringData)version).getValue().trim();
			Matcher matcher = J9REGEX.matcher(versionData);
			if (matcher.find()){
				genconAvailable=true;
			}
		}

		// Without a collection subsystem, no summary or advice is added.
		Data gcData = data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		if (gcData instanceof SubsystemDataBuilder) {
			addGCSummaryData((SubsystemDataBuilder)gcData, data);
		}
	}

	/**
	 * Both values stay in fields for lookForUnwiseCommandLineOptions, calculateGCMode and
	 * generateRecommendation.
	 */
	private void extractEnvironmentInformation(Data environmentData) {
		commandLine = findCommandLine(environmentData);

		isNode = checkIsNode(environmentData);
	}

	/**
	 * Per-run reset: a fresh option map, the detected mode, the type record used for scoping and
	 * an unset overhead. The table is built before the advice, because the advice reads overhead
	 * and the table's unpaused-time row.
	 */
	private void addGCSummaryData(SubsystemDataBuilder data, DataBuilder topLevelData) {
		recommendedCommandLine = new HashMap<String, String>();
		gcMode=calculateGCMode(data);
		scopeRecord = getTwoDimensionalData(data,GCLabels.GC_TYPE_RECORD);
		overhead = UNSET;
		addNewStructuredData(data);	
		addNewStringData(data, topLevelData);		
	}

	/**
	 * Adds the advice as a child when it has text or children. It then replaces the subsystem's
	 * value and status with the first entry of the most severe non-empty level, checked in the
	 * order problems, warnings, information, good things.
	 */
	private void addNewStringData(SubsystemDataBuilder data, DataBuilder topLevelData) {
		StructuredStringDataBuilder unstructuredData = generateRecommendation(data, topLevelData);
		
		if (unstructuredData != null) {
			if (!unstructuredData.isEmpty() || unstructuredData.hasChildren()){
				data.addData(unstructuredData);
			}
		}

		// Clearing first stops a value from an earlier run staying beside the new one.
		data.clearValue();
		data.setStatus(Status.UNKNOWN); // Clear any status from previous runs

		// Set the status and value
		String[] problems = unstructuredData.getProblems();
		if (problems != null && problems.length > 0) {
			data.setStatus(Status.PROBLEM);
			data.addValue(problems[0]);
		} else {
			String[] warnings = unstructuredData.getWarnings();
			if (warnings != null && warnings.length > 0) {
				data.setStatus(Status.WARNING);
				data.addValue(warnings[0]);
			} else {
				String[] informations = unstructuredData.getInformations();
				if (informations != null && informations.length > 0) {
					data.setStatus(Status.INFORMATION);
					data.addValue(informations[0]);
				} else {
					String[] goodThings = unstructuredData.getGoodThings();
					if (goodThings != null && goodThings.length > 0) {
						data.setStatus(Status.HEALTHY);
						data.addValue(goodThings[0]);
					}
				}
			}
		}
	}

	/**
	 * Builds the two-column summary table. Rows are added in call order, so overhead comes first
	 * and the mode row last; the table is attached only when it has at least one row.
	 */
	private void addNewStructuredData(DataBuilder data) {

		TableDataBuilder summary = new TableDataImpl(SummarisingPostProcessorLabels.SUMMARY, new String[] { EMPTY_STRING,
				EMPTY_STRING });

		// Overhead should be first
		calculateMeanOverhead(data, summary, gcMode);

		// Gencon reports the nursery and global scopes with prefixed labels, then all collections
		// (UNSET) with no prefix.
		if (GENCON.equals(gcMode)) {
			calculateSummaryStructuredProperties(data, summary, GCType.NURSERY_INT,
					SummarisingPostProcessorLabels.MINOR_COLLECTIONS);
			calculateSummaryStructuredProperties(data, summary, GCType.GLOBAL_INT,
					SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS);
			calculateSummaryStructuredProperties(data, summary, UNSET, null);

		} else if (BALANCED.equals(gcMode)) {
			// Balanced reports the GMP, PGC and global scopes, each with its own prefix.
			calculateSummaryStructuredProperties(data, summary, GCType.GMP_INT,
					SummarisingPostProcessorLabels.GMP_COLLECTION_COUNT);
			calculateSummaryStructuredProperties(data, summary, GCType.PGC_INT,
					SummarisingPostProcessorLabels.PGC_COLLECTION_COUNT);
			calculateSummaryStructuredProperties(data, summary, GCType.GLOBAL_INT,
					SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS);
		} else {
			// Every other mode reports global collections with unprefixed labels.
			calculateSummaryStructuredProperties(data, summary, GCType.GLOBAL_INT, null);
		}

		calculateCollectionCounts(data, summary, GCReasons.AF_INT, SummarisingPostProcessorLabels.ALLOCATION_FAILURE_COUNT);

		calculateCollectionCounts(data, summary, GCReasons.CON_INT, SummarisingPostProcessorLabels.CONCURRENT_COLLECTION_COUNT);

		calculateCollectionCounts(data, summary, GCReasons.SYS_INT, SummarisingPostProcessorLabels.FORCED_COLLECTION_COUNT);

		calculateRateOfGarbageGeneration(data, summary);

		// Quantum and synch counts are only gathered for realtime VMs.
		if (isVMRealtime) {
			calculateTotalNumberOfQuantum(data, summary);
			calculateTotalNumberOfSynchGC(data, summary);
		}

		if (BALANCED.equals(gcMode)) {
			calulateGMPCycleData(data, summary);
		}

		if (summary.size() > 0) {
			
			String modeLabel = SummarisingPostProcessorLabels.GC_MODE;
			String modeDescription = gcMode;
			
			// For a default policy the mode is shown through the DEFAULT pattern, with the policy
			// name as its argument.
			if (isDefaultPolicy) {
				modeDescription = MessageFormat.format(DEFAULT, gcMode); // $NON-NLS-1$
			}
			// An unknown mode gets no row.
			if (!UNKNOWN.equals(modeDescription)) {
				summary.addRow(new Object[] {modeLabel, modeDescription});
			}
			
			data.addData(summary);
		}
	}

	/**
	 * Reports the number of GMP cycles, taken as the point count of the GMP series, and that
	 * series' mean Y.
	 */
	private void calulateGMPCycleData(DataBuilder data, TableDataBuilder summary) {
		TwoDimensionalData gmpCollections = getTwoDimensionalData(data, GCLabels.GMP_COLLECTIONS);

		if (gmpCollections != null && !gmpCollections.isEmpty()) {
			summary.addRow(new Object[] { SummarisingPostProcessorLabels.GMP_CYCLE_COUNT,
					Integer.valueOf(gmpCollections.getDataPoints().length) });
			summary.addRow(new Object[] { SummarisingPostProcessorLabels.GMP_MEAN_COLLECTIONS,
					gmpCollections.getMeanY() });
		}
	}

	private StructuredStringDataBuilder generateRecommendation(Data data, DataBuilder topLevelData) {
		// Creates a fresh comment builder and runs the checks in a fixed order; that order sets
		// the order of entries within each level and so decides which entry becomes the subsystem
		// value. Java checks are skipped for Node.js, realtime checks run only for realtime VMs,
		// and fragmentation is skipped for realtime VMs.
		commentData = factory.createStructuredStringData(SummarisingPostProcessorLabels.TUNING_RECOMMENDATION);

		if (!isNode) {
			lookForMissingCollections(data);
			checkForOptavgpause(data);
			if (GENCON.equals(gcMode)) {
				generateNurseryOccupancyRecommendation(data);
				generateTenuredOccupancyRecommendation(data);
			} else {
				generateOccupancyRecommendation(data);
			}
			lookForLongPauses(data);

			lookForExcessiveSystemGCs(data);

			lookForExcessiveCompaction(data);
		}

		if (isNode) {
			
			// For Node.js only the unpaused proportion is reported. It is read from the summary
			// table added earlier in the same run, whose second column holds the formatted
			// percentage.
			String timeUnpaused = null;
			if (data != null) {
				TableData summaryTable = (TableData) data.getData(SummarisingPostProcessorLabels.SUMMARY);
				if (summaryTable != null) {
					TableDataRow timeUnpausedRow = summaryTable.get(SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_UNPAUSED);
					if (timeUnpausedRow != null) {
						timeUnpaused = (String) timeUnpausedRow.get(1);
					}
				}
			}

			if (timeUnpaused != null) {
				commentData.addGoodThing(MessageFormat.format(TIMEOUTSIDE_GC_MESSAGE, timeUnpaused));
			}
		}

		if (isVMRealtime) {
			generateRealtimeRecommendations(data);
			lookForSynchGCs(data);
		}

		if (!isNode) {
			lookForLeaks(data);

		}

		if (!isVMRealtime) {
			considerFragmentation(data);
		}

		if (!isNode) {
			lookForPatternsInAllocation(data);
			lowFreeHeapCheck(topLevelData);
			loaRecommendations(topLevelData);
			lookForUnwiseCommandLineOptions();
		}

		StringBuffer recommendation = new StringBuffer();

		// The options are joined with single spaces; for example, the entries -Xgcpolicy:gencon
		// and -Xmn256m give "-Xgcpolicy:gencon -Xmn256m" or the reverse, depending on map order.
		if (recommendedCommandLine.size() > 0) {
			Iterator<String> commands = recommendedCommandLine.values().iterator();
			StringBuffer line = new StringBuffer();
			while (commands.hasNext()) {
				line.append(commands.next());
				if (commands.hasNext()) {
					line.append(SPACE);
				}
			}

			recommendation.append(MessageFormat.format(COMMAND_LINE, line.toString()));
		}
		// Finish with the recommended command line as an informational comment.
		commentData.addInformation(recommendation.toString());

		return commentData;
	}

	/**
	 * Adds a row with the number of reason points equal to QUANTUM_INT; no row is added when the
	 * reason series is missing or empty.
	 */
	private void calculateTotalNumberOfQuantum(Data data, TableDataBuilder summary) {

		TwoDimensionalData reasons = getTwoDimensionalData(data, GCLabels.GC_REASON_RECORD);

		if (reasons != null && !reasons.isEmpty()) {

			// Only count if the largest reason can include quantum collections
			if (reasons.getMaxY().getRawY() >= GCReasons.QUANTUM_INT) {

				DataPointBuilder[] reasonPoints = reasons.getDataPoints();
				int quantumCount = 0;
				for (int i = 0; i < reasonPoints.length; i++) {
					if (reasonPoints[i].getRawY() == GCReasons.QUANTUM_INT) {
						quantumCount++;
					}
				}
				summary.addRow(new Object[] { SummarisingPostProcessorLabels.TOTAL_NUMBER_OF_QUANTUM_COLLECTIONS,
						Integer.valueOf(quantumCount) });
			}
		}
	}

	/**
	 * Adds a row with the number of reason points equal to SYNCH_INT, labelled by the public
	 * TOTAL_NUMBER_OF_SYNCHGC_COLLECTIONS text.
	 */
	private void calculateTotalNumberOfSynchGC(Data data, TableDataBuilder summary) {
		
		TwoDimensionalData reasons = getTwoDimensionalData(data, GCLabels.GC_REASON_RECORD);

		if (reasons != null && !reasons.isEmpty()) {
			
			// Only count if the largest reason can include synch collections
			if (reasons.getMaxY().getRawY() >= GCReasons.SYNCH_INT) {

				DataPointBuilder[] reasonPoints = reasons.getDataPoints();
				int synchCount = 0;
				for (int i = 0; i < reasonPoints.length; i++) {
					if (reasonPoints[i].getRawY() == GCReasons.SYNCH_INT) {
						synchCount++;
					}
				}
			
				summary.addRow(new Object[] { TOTAL_NUMBER_OF_SYNCHGC_COLLECTIONS, Integer.valueOf(synchCount) });
			}
		}
	}

	/*
	 * Look for records that are missing. 
	 */
	private void lookForMissingCollections(Data data) {
		// Collection numbers are expected to run without gaps from the lowest to the highest, so
		// the expected count is max + 1 - min.
		TwoDimensionalData gcNumbers = getTwoDimensionalData(data, GCLabels.GC_NUMBER_TUPLE);

		if (gcNumbers != null && !gcNumbers.isEmpty()) {

			long lowestGC = (long) gcNumbers.getMinY().getY();
			long maxGC = (long) gcNumbers.getMaxY().getY();

			long range = maxGC + 1 - lowestGC;

			DataPoint[] points = gcNumbers.getDataPoints();
			if (points.length != range) {

				// Example: numbers 1 to 100 give a range of 100; with 80 points, 20 / 100 = 0.2 is
				// above 0.1 but not above 0.3, so the minor message is used with the value 20.
				double missingRate = (double) (range - points.length) / (double) range; 
				// No message is added while at most a tenth of the collections is missing.
				if (missingRate > DEFAULT_MINOR_THRESHOLD) {
					String msgTemplateLabel;
					if (missingRate > DEFAULT_MAJOR_THRESHOLD) {
						msgTemplateLabel = "SummarisingPostProcessor.major.dropped";
					} else if (missingRate > DEFAULT_MODERATE_THRESHOLD) {
						msgTemplateLabel = "SummarisingPostProcessor.moderate.dropped";
					} else {
						msgTemplateLabel = "SummarisingPostProcessor.minor.dropped";
					}
					String msgTemplate = Messages.getString(msgTemplateLabel);
					// The share is truncated to a whole percent, so 0.257 becomes 25.
					String msg = MessageFormat.format(msgTemplate, (int)(missingRate * ONE_HUNDRED_PERCENT));
					commentData.addInformation(msg);
				}
			}

		}
			
	}

	/**
	 * Warns on -Xnoclassgc for soft realtime and non-realtime VMs, which leaves out only hard
	 * realtime, and on -Xcompactgc for non-realtime VMs. Both are substring checks on the whole
	 * command line.
	 */
	private void lookForUnwiseCommandLineOptions(){			
		if (commandLine != null) {
			if ((isVMSoftRealtime && commandLine.indexOf(XNOCLASSGC) >= 0)
					|| (!isVMRealtime && commandLine.indexOf(XNOCLASSGC) >= 0)) {
				commentData.addWarning(Messages.getString("Summariser.do.not.use.xnoclassgc")); //$NON-NLS-1$
			}
			
			if (!isVMRealtime && commandLine.indexOf("-Xcompactgc") >= 0) {
				commentData.addWarning(Messages.getString("Summariser.do.not.use.xcompactgc")); //$NON-NLS-1$
			}
		}		
	}

	/**
	 * Divides the total freed amount by the span between the first and last x values, in axis
	 * units; for example, 1200 MB freed over 600 seconds gives 2 MB per second. No row is added
	 * when the span is at most ALMOST_ZERO.
	 */
	private void calculateRateOfGarbageGeneration(Data data, TableDataBuilder summary) {
		TwoDimensionalData amountFreed = getTwoDimensionalData(data, GCLabels.AMOUNT_FREED);

		if (amountFreed != null && !amountFreed.isEmpty()) {
			double totalAmountFreed = amountFreed.getTotalY();
			double timeSpan = amountFreed.getMaxX().getX() - amountFreed.getMinX().getX();

			if (timeSpan > ALMOST_ZERO) {
				double rate = totalAmountFreed / timeSpan;

				String xUnits = amountFreed.getXAxis().getUnits();
				String yUnits = amountFreed.getYAxis().getUnits();

				// Time and date axes are reported per millisecond, and plural unit names become
				// singular so the text reads as a rate.
				if (xUnits.equals(UnitLabels.TIME) || xUnits.equals(UnitLabels.DATE)) {
					xUnits = UnitLabels.MILLISECONDS;
				}

				if (xUnits.equals(UnitLabels.MINUTES)) {
					xUnits = UnitLabels.MINUTE;
				}

				if (xUnits.equals(UnitLabels.HOURS)) {
					xUnits = UnitLabels.HOUR;
				}

				if (xUnits.equals(UnitLabels.DAYS)) {
					xUnits = UnitLabels.DAY;
				}

				summary.addRow(new Object[] { SummarisingPostProcessorLabels.RATE_OF_GARBAGE_COLLECTION,
						MessageFormat.format(RATE_PLUS_UNITS, new Object[] { NumberFormatter.prettyString(rate), yUnits, xUnits }) });
			}
		}
	}

	/**
	 * Overhead is the total pause divided by the span from the first pause to the end of the last
	 * one. Both axes are switched to seconds for the calculation and restored in the finally
	 * block, even on the early return.
	 */
	private void calculateMeanOverhead(Data data, TableDataBuilder summary, String gcMode) {
		TwoDimensionalData pauseTimeData = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);

		if (pauseTimeData != null && !pauseTimeData.isEmpty()) {

			DataPointBuilder[] pauseTimes = pauseTimeData.getDataPoints();

			// At least two points are needed to form a span.
			if (pauseTimes.length > 1) {
				// Lock the axes in seconds
				Axis xAxis = pauseTimeData.getXAxis().getAxis();
				String originalXUnits = xAxis.getUnits();
				xAxis.setUnits(GCAxes.SECONDS);

				Axis yAxis = pauseTimeData.getYAxis().getAxis();
				String originalYUnits = yAxis.getUnits();
				yAxis.setUnits(GCAxes.SECONDS);

				try {
					double totalPause = 0;
					double totalElapsedTime = 0;

					totalPause = pauseTimeData.getTotalY();

					double finalPause = pauseTimes[pauseTimes.length - 1].getY();
					double endTime = pauseTimes[pauseTimes.length - 1].getX();
					double startTime = pauseTimes[0].getX();
					double elapsedTime = endTime - startTime;

					// Less than a second of data leaves overhead at UNSET and adds no rows.
					if (elapsedTime < 1.0) {
						return;
					}

					// Adding the final pause counts time up to the end of the last collection.
					// Example: first point at 10 s, last at 110 s with a 0.5 s pause, and 2 s of
					// pauses in total: 2 / 100.5 * 100 is about 1.99 percent overhead and about
					// 98.01 percent unpaused.
					totalElapsedTime = finalPause + elapsedTime;

					overhead = ((totalPause / totalElapsedTime) * ONE_HUNDRED_PERCENT);

					double worktime = ONE_HUNDRED_PERCENT - overhead;

					summary.addRow(new Object[] { SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES,
							NumberFormatter.prettyString(overhead) + UnitLabels.PERCENT_SIGN });
					summary.addRow(new Object[] { SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_UNPAUSED,
							NumberFormatter.prettyString(worktime) + UnitLabels.PERCENT_SIGN });
				} finally {
					xAxis.setUnits(originalXUnits);
					yAxis.setUnits(originalYUnits);
				}
			}
		}
	}

	/**
	 * Fallback used when the pause or live-heap series is missing; it reports only the mean pause
	 * in the axis units, and adds nothing when there is no pause series.
	 */
	private void calculateGlobalProperties(Data data, TableDataBuilder summary) {
		TwoDimensionalData globalPauseTimeData = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);

		if (globalPauseTimeData != null && !globalPauseTimeData.isEmpty()) {
			String pauseUnits = globalPauseTimeData.getYAxis().getUnits();

			summary.addRow(new Object[] { Messages.getString("SummarisingPostProcessor.mean.pause"), //$NON-NLS-1$
					NumberFormatter.prettyString(globalPauseTimeData.getMeanY()) + SPACE + pauseUnits });
		}
	}

	private void calculateSummaryStructuredProperties(Data data, TableDataBuilder summary, int identifier, String label) {
		// Memory rows are added before pause rows for each scope.
		calculateSummaryMemoryProperties(data, summary, identifier, label);
		calculateSummaryPauseProperties(data, summary, identifier, label);
	}

	private void generateRealtimeRecommendations(Data data) {
		// Realtime limits, in pause axis units: soft realtime allows a mean of 3.2 and a maximum
		// of 6, hard realtime allows 0.5 and 1.0.
		double meanPauseLimit = 0;
		double maxPauseLimit = 0;
		if (isVMSoftRealtime) {
			meanPauseLimit = 3.2;
			maxPauseLimit = 6;
		} else if (isVMRealtime) {
			meanPauseLimit = 0.5;
			maxPauseLimit = 1.0;
		}

		TwoDimensionalData globalPauseTimeData = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		TwoDimensionalData gcReasonData = getTwoDimensionalData(data, GCLabels.GC_REASON_RECORD);

		// Without reasons the cause of the longest pause cannot be found, so no realtime advice is
		// given.
		if (gcReasonData == null || gcReasonData.isEmpty()) {
			return;
		}

		if (globalPauseTimeData != null && !globalPauseTimeData.isEmpty()) {

			boolean meanPauseOK = false;
			if (globalPauseTimeData.getMeanY() > meanPauseLimit) {
				commentData.addWarning(Messages.getString("SummarisingPostProcessor.realtime.mean.not.optimal")); //$NON-NLS-1$
			} else {
				meanPauseOK = true;
			}

			boolean maxPauseOK = false;
			if (globalPauseTimeData.getMaxY().getY() > maxPauseLimit) {
				// The reason recorded at the same sequence UID as the longest pause decides which
				// warning is given.
				int seqID = globalPauseTimeData.getMaxY().getSequenceUID();

				DataPoint dataPoint = gcReasonData.getDataPoint(seqID);
				// If no reason matches that UID, no warning is added, but the maximum still counts
				// as not optimal, so no good thing is added either.
				if (dataPoint != null) {
					if (dataPoint.getY() == GCReasons.SYNCH_INT) {
						commentData.addWarning(Messages.getString("SummarisingPostProcessor.realtime.pause.due.to.synchgc")); //$NON-NLS-1$
					} else if (dataPoint.getY() == GCReasons.SYS_INT) {
						String comment = MessageFormat
								.format(Messages
										.getString("SummarisingPostProcessor.realtime.pause.due.to.sysgc"), new Object[] { globalPauseTimeData.getMaxY().formatYWithUnits() }); //$NON-NLS-1$
						commentData.addWarning(comment);
					} else {
						commentData.addWarning(Messages.getString("SummarisingPostProcessor.realtime.max.not.optimal")); //$NON-NLS-1$
					}
				}
			} else {
				maxPauseOK = true;
			}

			// The good thing is added only when both the mean and the maximum are within the
			// limits.
			if (maxPauseOK && meanPauseOK) {
				commentData.addGoodThing(Messages.getString("SummarisingPostProcessor.realtime.optimal")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * For one scope, adds the number of collections, the mean interval, the mean pause and, for
	 * realtime VMs, the overall maximum and minimum pause, plus the largest request. The count
	 * series depends on the scope: flipped amounts for the nursery, live flat heap for PGC and
	 * GMP, and pause times otherwise, so the count includes only collections that recorded that
	 * value.
	 */
	private void calculateSummaryPauseProperties(Data data, TableDataBuilder summary, int identifier, String label) {
		TwoDimensionalData pauseTimeData = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);

		TwoDimensionalData gcDataArray = null;

		if (identifier == GCType.NURSERY_INT) {
			gcDataArray = getTwoDimensionalData(data, GCLabels.AMOUNT_FLIPPED);
		} else if (BALANCED.equals(gcMode) && identifier == GCType.GLOBAL_INT) {
			gcDataArray = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		} else if (identifier == GCType.GLOBAL_INT) {
			gcDataArray = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		} else if (identifier == GCType.PGC_INT) {
			gcDataArray = getTwoDimensionalData(data, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		} else if (identifier == GCType.GMP_INT) {
			gcDataArray = getTwoDimensionalData(data, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		} else {
			gcDataArray = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		}

		if (pauseTimeData != null) {
			DataPointBuilder[] pauseTimes = pauseTimeData.getDataPoints();

			DataPointBuilder[] gcDataPoints = null;
			if (gcDataArray != null) {
				int pauseNumber = 0;

				gcDataPoints = gcDataArray.getDataPoints();

				for (int i = 0; i < gcDataPoints.length; i++) {
					// Each point is matched to its scope through its sequence UID in scopeRecord.
					if (isCollectionOfGivenScope(gcDataPoints[i], identifier)) {
						pauseNumber++;
					}
				}

				summary.addRow(new Object[] { makeLabel(label, SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS),
						Integer.valueOf(pauseNumber) });
			}
 
			double totalPause = 0;
			int pauseCount = 0;
			String pauseUnits = pauseTimeData.getYAxis().getUnits();
			for (int i = 0; i < pauseTimes.length; i++) {
				if (isCollectionOfGivenScope(pauseTimes[i], identifier)) {
					totalPause += pauseTimes[i].getY();
					pauseCount++;
				}
			}

			// Global scopes measure intervals between collection x values; other scopes use
			// addIntervalRow, which also subtracts pause lengths.
			if (GCType.GLOBAL_INT == identifier) {
				
				calculatePausePropertiesForGlobals(summary, identifier, label, pauseTimes);
				
			} else {
				
				addIntervalRow(summary, identifier, label, pauseTimes);
			}
			
			
			double meanPause = totalPause / pauseCount;
			summary.addRow(new Object[] { makeLabel(label, Messages.getString("SummarisingPostProcessor.mean.pause")), //$NON-NLS-1$
					NumberFormatter.prettyString(meanPause) + SPACE + pauseUnits });

			// The maximum and minimum are taken over all pauses, not just this scope, and carry no
			// scope prefix.
			if (isVMRealtime && !pauseTimeData.isEmpty()) {
				summary.addRow(new Object[] { Messages.getString("SummarisingPostProcessor.max.pause"), //$NON-NLS-1$
						NumberFormatter.prettyString(pauseTimeData.getMaxY().getY()) + SPACE + pauseUnits });
				summary.addRow(new Object[] { Messages.getString("SummarisingPostProcessor.min.pause"), //$NON-NLS-1$
						NumberFormatter.prettyString(pauseTimeData.getMinY().getY()) + SPACE + pauseUnits });
			}

			// calculateSummaryMemoryProperties adds the same largest-request row as well.
			TwoDimensionalData sizes = getTwoDimensionalData(data, GCLabels.MINIMUM_REQUESTED_BYTES);
			if (sizes != null) {
				DataPoint maxY = sizes.getMaxY();
				if (maxY != null) {
					double maxSize = maxY.getY();
					summary.addRow(new Object[] { SummarisingPostProcessorLabels.LARGEST_MEMORY_REQUEST,
							NumberFormatter.prettyString(maxSize) + SPACE + sizes.getYAxis().getUnits() });
				}
			}

		} else {
			// Without a pause series, only the fallback mean pause is attempted.
			calculateGlobalProperties(data, summary);
		}
	}

	/**
	 * Mean gap between collections of a scope, taking x as the end time and y as the pause length.
	 * Each matching point i adds x[i] - previous matched x - y[i] + y[i-1], where y[i-1] belongs
	 * to the point just before it in the array, whatever its scope. Example: points (1000, 10) and
	 * (2000, 20), both matching, give 2000 - 1000 - 20 + 10 = 990; the point at index 0 only sets
	 * the start.
	 */
	private void addIntervalRow(TableDataBuilder summary, int scopeIdentifier, String label, DataPointBuilder[] intervals) {
		
		if (intervals.length > 0) {
			
			double previousGCEndTime = intervals[0].getRawX();
			double totalInterval = 0.0;
			int intervalNumber = 0;
			
			// loop through pause times. Calculate the time from the start of
			// each collection to the end of the previous collection.
			for (int i = 1; i < intervals.length; i++) {
				
				if (isCollectionOfGivenScope(intervals[i], scopeIdentifier)) {
					
					double currentEndTime = intervals[i].getRawX();
					double interval = currentEndTime - previousGCEndTime - intervals[i].getRawY() + intervals[i - 1].getRawY();
					totalInterval += interval;
					previousGCEndTime = currentEndTime;
					
					intervalNumber++;
				}
			}
			
			double interval = totalInterval / intervalNumber;
			
			// The row is added only when at least one interval was counted; it is built from raw
			// values and labelled as milliseconds.
			if (intervalNumber > 0) {
				summary.addRow(new Object[] { makeLabel(label, MEAN_INTERVAL),
						NumberFormatter.prettyString(interval) + SPACE + UnitLabels.MILLISECONDS });
			}
		}
	}

	/**
	 * Global variant: x values are read in milliseconds, and each matching point adds the time
	 * since the last matched point. Example: index 0 at 0 ms and matching points at 1000, 4000 and
	 * 10000 ms give intervals of 1000, 3000 and 6000, a mean of about 3333.3 ms.
	 */
	private void calculatePausePropertiesForGlobals(TableDataBuilder summary, int identifier, String label, DataPointBuilder[] intervals) {
		
		if (intervals.length > 0) {
			
			double totalInterval = 0.0;
			int intervalCount = 0;
			
			String timeUnits = UnitLabels.MILLISECONDS;
			
			double startTime = intervals[0].getX(timeUnits); 
			
			// loop through pause times. Calculate the time between
			// consecutive collections of the given scope.
			for (int i = 1; i < intervals.length; i++) {
				
				if (isCollectionOfGivenScope(intervals[i], identifier)) {
					
					double time = intervals[i].getX(timeUnits); 
					
					double interval = time - startTime;
					totalInterval += interval;
					
					startTime = time;
					
					intervalCount++;
				}
			}
			
			// The interval is measured from the previous matching collection, or from the first
			// point for the first match after index 0. The point at index 0 adds no interval.
			double interval = totalInterval / intervalCount;
			
			if (intervalCount > 0) {
				summary.addRow(new Object[] { makeLabel(label, MEAN_INTERVAL),
						NumberFormatter.prettyString(interval) + SPACE + timeUnits });
			}
		}
	}

	/**
	 * Adds mean unusable heap, total flipped and total tenured for a scope when the live flat heap
	 * series exists; otherwise it falls back to the mean pause row.
	 */
	private void calculateSummaryMemoryProperties(Data data, TableDataBuilder summary, int identifier, String label) {
		TwoDimensionalData fragmentation = getTwoDimensionalData(data, GCLabels.UNUSED_HEAP);

		if (fragmentation != null) {
			// The unusable-heap value is not filtered by scope, so only its label prefix differs
			// between scopes.
			summary.addRow(new Object[] { makeLabel(label, Messages.getString("SummarisingPostProcessor.mean.unusable.heap")), //$NON-NLS-1$
					NumberFormatter.prettyString(fragmentation.getMeanY()) + SPACE + fragmentation.getYAxis().getUnits() });
		}

		TwoDimensionalData bytesFlipped = getTwoDimensionalData(data, GCLabels.AMOUNT_FLIPPED);
		TwoDimensionalData bytesTenured = getTwoDimensionalData(data, GCLabels.AMOUNT_TENURED);

		TwoDimensionalData calculatedLiveData = getTwoDimensionalData(data, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);

		if (calculatedLiveData != null) {

			DataPointBuilder[] flipped = null;
			if (bytesFlipped != null) {
				flipped = bytesFlipped.getDataPoints();
			}
			DataPointBuilder[] tenured = null;
			if (bytesTenured != null) {
				tenured = bytesTenured.getDataPoints();
			}

			double totalTenured = 0;
			double totalFlipped = 0;

			if (bytesFlipped != null) {
				for (int i = 0; i < flipped.length; i++) {
					if ((isCollectionOfGivenScope(flipped[i], identifier))) {
						totalFlipped += flipped[i].getY();
					}
				}
			}

			if (bytesTenured != null) {
				for (int i = 0; i < tenured.length; i++) {
					if ((isCollectionOfGivenScope(tenured[i], identifier))) {
						totalTenured += tenured[i].getY();
					}
				}
			}

			if (bytesFlipped != null && GCType.GLOBAL_INT != identifier) {
				// Only reported for non-global scopes.
				summary.addRow(new Object[] { makeLabel(label, Messages.getString("SummarisingPostProcessor.total.flipped")), //$NON-NLS-1$
						NumberFormatter.prettyString(totalFlipped) + SPACE + bytesFlipped.getYAxis().getUnits() });
			}

			// A zero tenured total gives no row.
			if (bytesTenured != null && totalTenured > 0.0) {
				summary.addRow(new Object[] { makeLabel(label, Messages.getString("SummarisingPostProcessor.total.amount.tenured")), //$NON-NLS-1$
						NumberFormatter.prettyString(totalTenured) + SPACE + bytesTenured.getYAxis().getUnits() });
			}

			TwoDimensionalData sizes = getTwoDimensionalData(data, GCLabels.MINIMUM_REQUESTED_BYTES);
			if (sizes != null) {
				DataPoint maxY = sizes.getMaxY();
				if (maxY != null) {
					double maxSize = maxY.getY();
					summary.addRow(new Object[] { SummarisingPostProcessorLabels.LARGEST_MEMORY_REQUEST,
							NumberFormatter.prettyString(maxSize) + SPACE + sizes.getYAxis().getUnits() });
				}
			}
		} else {
			calculateGlobalProperties(data, summary);
		}
	}

	/**
	 * Counts reason points with the given reason code. Zero counts are shown only when hasAFCounts
	 * is set, and concurrent counts are shown only for optavgpause and gencon.
	 */
	private void calculateCollectionCounts(Data data, TableDataBuilder summary, int identifier, String label) {

		TwoDimensionalData reasonData = getTwoDimensionalData(data, GCLabels.GC_REASON_RECORD);

		if (reasonData != null) {
			DataPointBuilder[] reasons = reasonData.getDataPoints();

			int number = 0;

			for (int i = 0; i < reasons.length; i++) {
				if (reasons[i].getRawY() == identifier) {
					number++;
				}
			}

			if(!hasAFCounts && number<=0){
				return;
			}

			if (identifier == GCReasons.CON_INT) {
				if (!gcMode.equalsIgnoreCase(OPTAVGPAUSE) && !gcMode.equalsIgnoreCase(GENCON)) {
					return;
				}
				summary.addRow(new Object[] { label, Integer.valueOf(number) });			
			} else {
				summary.addRow(new Object[] { label, Integer.valueOf(number) });
			}
		}
	}

	/**
	 * Detection order: realtime VMs first, then a -Xgcpolicy: on the command line, then a version
	 * default of optthruput for 2.3 or 2.4 and gencon for 2.6. The data rules below are tried only
	 * when the result is still UNKNOWN.
	 */
	private String calculateGCMode(Data data) {
		
		String mode = UNKNOWN;
		
		if (vm_data_initialized && vmVersion != null){

			if (isVMRealtime) {
				mode = REALTIME;
			} else if (commandLine != null) {
				
				Matcher policyMatcher = GCPOLICYMATCHER.matcher(commandLine);
				if (policyMatcher.find()) {
					mode = policyMatcher.group(1);
				} else {
					if (vmVersion.equals("2.4") || vmVersion.equals("2.3")) {
						mode = OPTTHRUPUT;
					} else if (vmVersion.equals("2.6")) {
						mode = GENCON;
					}
					// This is set even when the version has no default; the mode then stays
					// UNKNOWN and is found from the data below.
					isDefaultPolicy =true;
				}
			}
		}

		if (mode.equals(UNKNOWN)) {
			// Any nursery size point means gencon.
			TwoDimensionalData nurseryTotal = getTwoDimensionalData(data, GCLabels.NURSERY_SIZE);
			if (nurseryTotal != null && nurseryTotal.getDataPoints().length > 0) {
				mode = GENCON;
			} else {
				TwoDimensionalData reasonRecord = getTwoDimensionalData(data, GCLabels.GC_TYPE_RECORD);
				
				if (reasonRecord != null && reasonRecord.getDataPoints().length > 0) {

					// A type record that reaches PGC_INT or GMP_INT means balanced.
					if (reasonRecord.getMaxY().getRawY() >= GCType.PGC_INT || reasonRecord.getMaxY().getRawY() >= GCType.GMP_INT) {
						mode = BALANCED;
					} else {
						// Otherwise, intended kickoff data, or any type-record value equal to the
						// code of "con", means optavgpause; if neither is found the mode stays
						// UNKNOWN.
						TwoDimensionalData kickoffRecord = getTwoDimensionalData(data, GCLabels.INTENDED_KICKOFF);
						if (kickoffRecord != null && kickoffRecord.getDataPoints().length > 0) {
							mode = OPTAVGPAUSE;
						} else {
							DataPoint[] points = reasonRecord.getDataPoints();
							for (int i = 0; i < points.length; i++) {
								double reason = points[i].getY();
								if (GCReasons.nameToInt("con") == reason){
									mode = OPTAVGPAUSE;	
								}
							}
						}
					}
				}
			}
		}
		return mode;
	}

	/**
	 * Looks up the VM name row of the JRE table and checks its second column, lowercased, for
	 * "node.js"; returns false when any part is missing.
	 */
	private boolean checkIsNode(Data environmentData) {
		if (environmentData != null) {
			
			TableData jreTable = (TableData) environmentData.getData(EnvironmentLabels.JRE_INFORMATION);
			if (jreTable != null) {
				TableDataRow vmNameRow = jreTable.get(EnvironmentLabels.VM_NAME);
				
				if (vmNameRow != null) {
					return ((String) vmNameRow.get(1)).toLowerCase().contains("node.js"); //$NON-NLS-1$
				}
			}
		}
		return false;
	}

	/**
	 * Updates the commandLine field when the environment has a string command line and returns the
	 * field, so a missing value keeps the previous one.
	 */
	private String findCommandLine(Data environmentData) {
		
		if (environmentData != null) {
			
			Data commandLineData = environmentData.getData(EnvironmentLabels.COMMAND_LINE);
			if (commandLineData instanceof StringData) {
				commandLine = ((StringData) commandLineData).getValue();
			}
		}
		return commandLine;
	}

	/**
	 * Compares mean live nursery after GC with mean nursery size. Above the high threshold it
	 * warns and suggests an -Xmn scaled by occupancy / 60: at 90 percent with a 200 MB mean
	 * nursery, 1.5 * 200 gives -Xmn300m. Below the low threshold the result is a good thing,
	 * otherwise it is information.
	 */
	private void generateNurseryOccupancyRecommendation(Data data) {
		TwoDimensionalData occupancy = getTwoDimensionalData(data, GCLabels.LIVE_NURSERY_HEAP_AFTER_GC);
		if (occupancy != null) {
			int meanOccupancy = getMeanAsPercent(occupancy, getTwoDimensionalData(data, GCLabels.NURSERY_SIZE));
			// A result of -1 from getMeanAsPercent, or a zero result, skips all messages.
			if (meanOccupancy > 0) {
				if (meanOccupancy > helper.getHighOccupancyThreshold()) {
					String string = Messages.getString("SummarisingPostProcessor.high.nursery.occupancy.message", //$NON-NLS-1$
							new Object[] { meanOccupancy, (int) overhead });
					commentData.addWarning(string);
					TwoDimensionalData nurserySize = getTwoDimensionalData(data, GCLabels.NURSERY_SIZE);
					double increase = meanOccupancy / 60.0; 
					int meanNurserySize = getMeanAsMB(nurserySize);
					int suggestedNurserySize = (int) Math.round(meanNurserySize * increase);
					recommendedCommandLine.put(NURSERY_SIZE, NURSERY_SIZE + suggestedNurserySize + MEGABYTES_UNITS_FOR_COMMANDS);
				} else if (meanOccupancy < helper.getLowOccupancyThreshold()) {
					String string = Messages.getString("SummarisingPostProcessor.low.nursery.occupancy.message", //$NON-NLS-1$
							new Object[] { meanOccupancy, (int) overhead });
					commentData.addGoodThing(string);
				} else {
					String string = Messages.getString("SummarisingPostProcessor.medium.nursery.occupancy.message", //$NON-NLS-1$
							new Object[] { meanOccupancy, (int) overhead });
					commentData.addInformation(string);
				}
			}
		}
	}	

	/**
	 * Uses the same bands for the tenured area, but suggests no option and reports the low band as
	 * information.
	 */
	private void generateTenuredOccupancyRecommendation(Data data) {
		TwoDimensionalData occupancy = getTwoDimensionalData(data, GCLabels.LIVE_TENURED_HEAP_AFTER_GC);
		if (occupancy != null) {
			int meanOccupancy = getMeanAsPercent(occupancy, getTwoDimensionalData(data, GCLabels.TENURED_SIZE));
			if (meanOccupancy > 0) {
				if (meanOccupancy > helper.getHighOccupancyThreshold()) {
					String string = Messages.getString("SummarisingPostProcessor.high.tenured.area.occupancy.message", //$NON-NLS-1$
							new Object[] { meanOccupancy, (int) overhead });
					commentData.addWarning(string);
				} else if (meanOccupancy < helper.getLowOccupancyThreshold()) {
					String string = Messages.getString("SummarisingPostProcessor.low.tenured.area.occupancy.message", //$NON-NLS-1$
							new Object[] { meanOccupancy, (int) overhead });
					commentData.addInformation(string);
				} else {
					String string = Messages.getString("SummarisingPostProcessor.medium.tenured.area.occupancy.message", //$NON-NLS-1$
							new Object[] { meanOccupancy, (int) overhead });
					commentData.addInformation(string);
				}
			}
		}
	}	

	/**
	 * Rounded ratio of the two series means; for example, 300 over 500 gives 60. Returns -1 when
	 * either series is missing.
	 */
	private int getMeanAsPercent(TwoDimensionalData tuple, TwoDimensionalData heapSize) {
		if (tuple != null && heapSize != null) {
			double numerator = tuple.getMeanY();
			double denominator = heapSize.getMeanY();
			return (int) Math.round(((numerator / denominator) * ONE_HUNDRED_PERCENT));
		}
		return UNSET; // Cannot calculate this
	}

	private int getMeanAsMB(TwoDimensionalData tuple) {
		return getMeanInUnits(tuple, GCAxes.MB);
	}

	/**
	 * Sets the axis units for the duration of the read and takes the rounded mean only if the axis
	 * then reports the requested unit; the previous units are restored after reading, and -1 is
	 * returned otherwise.
	 */
	private int getMeanInUnits(TwoDimensionalData tuple, String units) {
		int mean = UNSET;
		DataAxis axis = tuple.getYAxis();

		String originalUnits = axis.getAxis().getUnits();
		axis.getAxis().setUnits(units);
		String newUnits = axis.getUnits();

		if (newUnits.indexOf(units) > -1) {
			try {
				mean = (int) Math.round(tuple.getMeanY());
			} finally {
				axis.getAxis().setUnits(originalUnits);
			}
		}

		return mean;
	}

	/**
	 * Same approach as getMeanInUnits, for the largest Y value in megabytes.
	 */
	private int getMaxAsMB(TwoDimensionalData tuple) {
		int max = UNSET;
		DataAxis axis = tuple.getYAxis();

		String originalUnits = axis.getAxis().getUnits();
		axis.getAxis().setUnits(GCAxes.MB);
		String units = axis.getUnits();

		if (units.indexOf(GCAxes.MB) > -1) {
			try {
				max = (int) Math.round(tuple.getMaxY().getY());
			} finally {
				axis.getAxis().setUnits(originalUnits);
			}
		}

		return max;
	}

	/**
	 * Bands for flat heap occupancy, checked from the bottom: below low (also a problem when below
	 * critically low), above critically high with an -Xmx suggestion, above high, and otherwise
	 * optimal. Realtime VMs and non-positive results get no message.
	 */
	private void generateOccupancyRecommendation(Data data) {
		TwoDimensionalData occupancy = getTwoDimensionalData(data, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		if (occupancy != null) {
			int meanOccupancy = getMeanAsPercent(occupancy, getTwoDimensionalData(data, GCLabels.FLAT_HEAP_SIZE));
			if (!isVMRealtime && meanOccupancy > 0) {
				if (meanOccupancy < helper.getLowOccupancyThreshold()) {
					String string = MessageFormat.format(LOW_OCCUPANCY_MESSAGE, Integer.valueOf(meanOccupancy));
					if (meanOccupancy < helper.getCriticallyLowOccupancyThreshold()) {
						commentData.addProblem(string);
					}
					// Also report this as a warning
					commentData.addWarning(string);
				} else if (meanOccupancy > helper.getCriticallyHighOccupancyThreshold()) {
					String string = MessageFormat.format(HIGH_OCCUPANCY_MESSAGE, new Object[] { Integer.valueOf(meanOccupancy),
							Integer.valueOf((int) overhead) });
					commentData.addProblem(string);
					suggestOccupancy(data);
				} else if (meanOccupancy > helper.getHighOccupancyThreshold()) {
					// The high-band warning includes the overhead only when it is above five
					// percent, and uses an optavgpause-specific wording for that policy.
					StringBuffer string = new StringBuffer();
					string.append(MessageFormat.format(HIGH_OCCUPANCY_MESSAGE, Integer.valueOf(meanOccupancy)));
					if (overhead > MINIMUM_OVERHEAD_FOR_OCCUPANCY_WARNING) {
						if (OPTAVGPAUSE.equals(gcMode)) {
							string.append(MessageFormat.format(HIGH_OCCUPANCY_OVERHEAD_OPTAVGPAUSE_MESSAGE,
									Integer.valueOf((int) overhead)));
						} else {
							string.append(MessageFormat.format(HIGH_OCCUPANCY_OVERHEAD_MESSAGE, Integer.valueOf((int) overhead)));
						}
					}

					commentData.addWarning(string.toString());

					// The suggested fix is a gencon policy when gencon is available and not in
					// use; otherwise, outside balanced mode, it is a larger -Xmx together with
					// -Xmaxf0.9.
					if (!GENCON.equals(gcMode) && genconAvailable) {
						string.append(HIGH_OCCUPANCY_GENCON_RECOMMENDATION);
						recommendedCommandLine.put(XGCPOLICY, XGCPOLICY_GENCON);
					} else if (!BALANCED.equals(gcMode)) {
						suggestOccupancy(data);
						recommendedCommandLine.put(XMAXF, XMAXF + RECOMMENDED_MAXF);
					}
				} else {
					commentData.addGoodThing(MessageFormat.format(OPTIMAL_OCCUPANCY_MESSAGE, Integer.valueOf(meanOccupancy)));
				}
			}
		}
	}

	/**
	 * Suggests a heap large enough that the mean live data fills 30 percent of it and the peak
	 * fills 80 percent. Example: a mean of 300 MB and a peak of 600 MB give max(1000, 750) = 1000,
	 * so -Xmx1000m; the result is capped at 1500 MB when the largest heap seen was at most 1500
	 * MB.
	 */
	private void suggestOccupancy(Data data) {
		TwoDimensionalData occupancy = getTwoDimensionalData(data, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		if (occupancy != null) {
			int meanOccupancyInMB = getMeanAsMB(occupancy);

			int maxOccupancyInMB = getMaxAsMB(occupancy);

			int suggestedHeap = (int) Math.max(meanOccupancyInMB / 0.3, maxOccupancyInMB / 0.8);

			TwoDimensionalData heapSize = getTwoDimensionalData(data, GCLabels.FLAT_HEAP_SIZE);

			int maxHeapInMB = getMaxAsMB(heapSize);

			if (maxHeapInMB <= MAX_32_BIT_HEAP_SIZE) {
				suggestedHeap = Math.min(MAX_32_BIT_HEAP_SIZE, suggestedHeap);
			}
			recommendedCommandLine.put(MX, MX + suggestedHeap + MEGABYTES_UNITS_FOR_COMMANDS);
		}
	}

	/**
	 * Matches a point to a scope by the type record value at the same sequence UID.
	 */
	private boolean isCollectionOfGivenScope(DataPointBuilder point, int identifier) {
		// Without a matching scope record, only global collections match.
		boolean is = identifier == GCType.GLOBAL_INT;

		// UNSET matches every point; it is used for the unprefixed all-collections rows in gencon
		// mode.
		if (identifier == UNSET) {
			return true;
		}

		if (scopeRecord != null) {
			DataPointBuilder reason = scopeRecord.getDataPoint(point.getSequenceUID());
			if (reason != null) {
				is = reason.getRawY() == identifier;
			}
		}

		return is;
	}

	/**
	 * Joins the label and content with " - "; a null label leaves the content unchanged.
	 */
	private String makeLabel(String label, String content) {
		if (label == null) {
			return content;
		}
		return label + DASH + content;
	}

	/**
	 * Leak analysis uses the live flat heap after each collection and needs more than
	 * NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS points.
	 */
	private void lookForLeaks(Data data) {
		
		TwoDimensionalData occupancy = getTwoDimensionalData(data, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
		if (occupancy != null) {
			if (occupancy.isEmpty()) {
				return;
			}

			DataPointBuilder[] dataPoints = occupancy.getDataPoints();
			if (dataPoints.length > NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS) {
				
				lookForLeaksBasedOnOccupancy(occupancy, dataPoints, getTwoDimensionalData(data, GCLabels.FLAT_HEAP_SIZE));
			}
		}
	}

	/**
	 * Splits the time range into three equal buckets and compares the last bucket with the middle
	 * one, both for mean occupancy and for number of collections. The heap size series is used to
	 * tell growth in a growing heap apart from growth in a steady heap.
	 */
	private void lookForLeaksBasedOnOccupancy(TwoDimensionalData occupancy, DataPointBuilder[] dataPoints, TwoDimensionalData heapSize) {
		
		// break the data into buckets 
		final double[] buckets = new double[3]; // should be greater than or equal to 3
		double fraction = 1.0/buckets.length;
		
		double minTime = occupancy.getMinX().getRawX();
		double maxTime = occupancy.getMaxX().getRawX();
		double timeDifference = maxTime - minTime;
		
		int[] bucketCounts = new int[buckets.length];
		
		// Put the data points in the appropriate buckets.
		for (int i = 0; i < dataPoints.length; i++) {
			DataPointBuilder point = dataPoints[i];
			double time = point.getRawX();
			double usedHeap = point.getY();
			
			// A point exactly at the maximum time falls into index 3 and is dropped by the range
			// check below.
			int bucket = (int) Math.floor((time - minTime) / (timeDifference*fraction));
			// Don't let rounding error cause incorrect bucket
			if ((bucket < buckets.length) && (bucket>=0)) {
				// Running mean: a bucket with a mean of 100 over 3 points that receives 140
				// becomes (300 + 140) / 4 = 110.
				buckets[bucket] = ((buckets[bucket] * bucketCounts[bucket]) + usedHeap) / (bucketCounts[bucket] + 1);
				bucketCounts[bucket]++;
			}
		}
		
		final int lastBucket = buckets.length - 1;
		// With three buckets the comparison uses indexes 2 and 1, so the first third of the run is
		// ignored.
		final int middleBucket = lastBucket - 1;

		// Checks for used heap size increase and collection frequency increase.
		if (!isVMRealtime && bucketCounts[middleBucket] != 0 && buckets[middleBucket] != 0) {
			// Compare the last bucket with the middle one
			
			int percentHeapIncrease = (int)((buckets[lastBucket]/buckets[middleBucket])*ONE_HUNDRED_PERCENT - ONE_HUNDRED_PERCENT);
			
			// Example: a middle bucket mean of 400 and a last bucket mean of 520 give 30 percent
			// heap growth; 40 and 50 collections give 25 percent more collections.
			double doublePercentCollectionIncrease = ((bucketCounts[lastBucket]/(double)bucketCounts[middleBucket])*ONE_HUNDRED_PERCENT -ONE_HUNDRED_PERCENT);
			int percentCollectionIncrease = (int)Math.round(doublePercentCollectionIncrease);

			int leakThreshold = helper.getLeakThreshold();
			// Both percentages are compared with the same leak threshold from the preferences.
			boolean heapIncreasing = percentHeapIncrease > leakThreshold;
			boolean countIncreasing = percentCollectionIncrease > leakThreshold;

			if (heapIncreasing) {
				
				String usageComment = MessageFormat.format(USAGE_GROWING, Integer.valueOf(percentHeapIncrease));
				// Growth in both occupancy and collections is reported as a leak problem.
				if (countIncreasing) {
					String comment = usageComment + MessageFormat.format(LEAK_WARNING, Integer.valueOf(percentCollectionIncrease)) + " " + HOW_TO_FIX_LEAK; //$NON-NLS-1$ 
					commentData.addProblem(comment);
				} else {
				
					// check to see if heap size growing, to better distinguish leaks ...
					double[] heapBuckets = new double[buckets.length];
					int[] heapBucketCounts = new int[buckets.length];

					// Without heap size data the buckets stay empty, so no size increase is found.
					DataPointBuilder[] heapSizePoints = new DataPointBuilder[0];
					if (heapSize != null) {
						heapSizePoints = heapSize.getDataPoints();
					}

					for (int i = 0; i < heapSizePoints.length; i++) {
						
						DataPointBuilder point = heapSizePoints[i];
						double time = point.getRawX();
						double size = point.getY();
						
						int bucket = (int) Math.floor((time - minTime) / (timeDifference*fraction));
						if ((bucket < buckets.length) && (bucket>=0)) {
							// The mean heap size of each of the used heap's time buckets, kept
							// with its own count.
							heapBuckets[bucket] = ((heapBuckets[bucket] * heapBucketCounts[bucket]) + size) / (heapBucketCounts[bucket] + 1);
							heapBucketCounts[bucket]++;
						}
					}

					// Heap size growth is judged against half the occupancy growth: with 30
					// percent occupancy growth, a size growth above 15 percent with collections
					// not falling gives the growing-heap problem.
					int percentSizeIncrease = (int)((heapBuckets[lastBucket]/heapBuckets[middleBucket])*ONE_HUNDRED_PERCENT - ONE_HUNDRED_PERCENT);

					if ( (percentSizeIncrease>percentHeapIncrease/2) && (percentCollectionIncrease>=0) ) {
						String comment = usageComment + MessageFormat.format(USAGE_GROWING_HEAP_GROWING, new Object[]{Integer.valueOf(percentSizeIncrease), Integer.valueOf(percentCollectionIncrease)}) + HOW_TO_FIX_LEAK; //$NON-NLS-1$ 
						commentData.addProblem( comment );
					} else if (percentCollectionIncrease<0) {
						String comment = MessageFormat.format(usageComment + HEAP_GROWING_COLLECTIONS_SHRINKING, Integer.valueOf(Math.abs(percentCollectionIncrease)));
						commentData.addInformation(comment);
					} else {
						String comment = MessageFormat.format(usageComment + HEAP_INCREASING_WHILE_COLLECTIONS_STEADY + HOW_TO_FIX_LEAK, Integer.valueOf(percentCollectionIncrease));
						commentData.addProblem(comment);
					
					}
					
				}
			} else {
				// Without occupancy growth, an increase in collections is information, with
				// nursery tuning advice for gencon; otherwise the absence of a leak is reported as
				// a good thing.
				if (countIncreasing) {
					String comment = MessageFormat.format(COLLECTIONS_INCREASING_HEAP_SHRINKING, new Object[] { Integer.valueOf(percentHeapIncrease),
							Integer.valueOf(percentCollectionIncrease) }); 
					if (GENCON.equals(gcMode)) {
						comment += " " + TUNE_NURSERY; //$NON-NLS-1$ 
					}
					commentData.addInformation(comment);
				} else {
					commentData.addGoodThing(NO_LEAK_COMMENT);
				}
			}
		}
	}

	/**
	 * Public variant of the fragmentation check. Outside balanced mode it switches the unused heap
	 * axis to percent, reads the mean and adds a policy-specific warning when the mean exceeds the
	 * threshold. It adds to commentData and reads gcMode, so addSummaryData must have run first.
	 */
	public void recommend(Data data) {
		
		TwoDimensionalData fragmentation = getTwoDimensionalData(data, GCLabels.UNUSED_HEAP);

		if (!BALANCED.equals(gcMode)) {
			StringBuffer comment = new StringBuffer();
			if (fragmentation != null && !fragmentation.isEmpty()) {
				fragmentation.getYAxis().getAxis().setUnits(GCAxes.PERCENT_SIGN);
				double meanFragmentation = fragmentation.getMeanY();
				if (meanFragmentation > helper.getFragmentationThreshold()) {
					comment.append(MessageFormat.format(FRAGMENTATION_WARNING, new Double(meanFragmentation)));
					if (OPTAVGPAUSE.equals(gcMode)) {
						comment.append(OPTAVGPAUSE_FRAGMENTATION_WARNING);

						if (genconAvailable) {
							comment.append(JUST_USE_GENCON_FROM_OPTAVGPAUSE);
						}
					} else if (GENCON.equals(gcMode)) {
						comment.append(GENCON_FRAGMENTATION_WARNING);
					} else if (OPTTHRUPUT.equals(gcMode)) {
						comment.append(OPTTHRUPUT_FRAGMENTATION_WARNING);
						if (genconAvailable) {
							comment.append(JUST_USE_GENCON);
							
						}
					}

					commentData.addWarning(comment.toString());
				}
			}
		}
	}

	/**
	 * Compares mean unused heap with the fragmentation threshold. The warning adds policy-specific
	 * advice, and for optthruput with gencon available it also suggests gencon. The axis units are
	 * restored in the finally block.
	 */
	private void considerFragmentation(Data data) {

		TwoDimensionalData fragmentation = getTwoDimensionalData(data, GCLabels.UNUSED_HEAP);

		StringBuffer comment = new StringBuffer();
		if (fragmentation != null && !fragmentation.isEmpty()) {
			String originalUnits = fragmentation.getYAxis().getUnits();
			try {
				fragmentation.getYAxis().getAxis().setUnits(GCAxes.PERCENT_SIGN);
				double meanFragmentation;

				if (GCAxes.PERCENT_SIGN.equals(fragmentation.getYAxis().getUnits())) {
					meanFragmentation = fragmentation.getMeanY();
				} else {
					TwoDimensionalData totalHeap = getTwoDimensionalData(data, GCLabels.FLAT_HEAP_SIZE);

					if (totalHeap != null) {
						// Fall back to a ratio when the axis cannot be shown as a percentage
						meanFragmentation = fragmentation.getMeanY()/ totalHeap.getMeanY();


					} else {
						meanFragmentation = 0;
					}
				}

				if (meanFragmentation > helper.getFragmentationThreshold()) {
					comment.append(MessageFormat.format(FRAGMENTATION_WARNING, new Double(meanFragmentation)));
					if (OPTAVGPAUSE.equals(gcMode)) {
						comment.append(OPTAVGPAUSE_FRAGMENTATION_WARNING);
						if (genconAvailable) {
							comment.append(JUST_USE_GENCON_FROM_OPTAVGPAUSE);
						}
					} else if (GENCON.equals(gcMode)) {
						comment.append(GENCON_FRAGMENTATION_WARNING);
					} else if (OPTTHRUPUT.equals(gcMode)) {
						comment.append(OPTTHRUPUT_FRAGMENTATION_WARNING);
						if (genconAvailable) {
							comment.append(JUST_USE_GENCON);

						}
					}

					commentData.addWarning(comment.toString());
				}
			} finally {
				fragmentation.getYAxis().getAxis().setUnits(originalUnits);
			}
		}

	}

	/**
	 * Warns when the largest minimum requested size, in bytes, exceeds the request size threshold;
	 * realtime VMs are skipped.
	 */
	private void lookForPatternsInAllocation(Data data) {
		TwoDimensionalData requests = getTwoDimensionalData(data, GCLabels.MINIMUM_REQUESTED_BYTES);

		if (requests != null && !requests.isEmpty()) {
			DataPointBuilder maxY = requests.getMaxY();
			if (maxY != null) {
				double maxRawRequest = maxY.getY(UnitLabels.BYTES);
				if (!isVMRealtime && maxRawRequest > helper.getRequestSizeThreshold()) {
					String comment = MessageFormat.format(LARGE_OBJECT_WARNING, maxY.formatYWithUnits());
					commentData.addWarning(comment);
				}
			}
		}
	}

	/**
	 * Compares the longest pause, in milliseconds, with the long pause threshold; realtime VMs get
	 * their own wording.
	 */
	private void lookForLongPauses(Data data) {
		TwoDimensionalData pauses = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
		if (pauses != null && !pauses.isEmpty()) {
			DataPointBuilder maxY = pauses.getMaxY();
			if (maxY != null) {
				double maxPause = maxY.getY(UnitLabels.MILLISECONDS);
				if (maxPause > helper.getLongPauseThreshold()) {
					String comment;
					if (isVMRealtime) {
						comment = MessageFormat.format(REALTIME_LARGE_PAUSE_WARNING, maxY.formatYWithUnits());
					} else {
						comment = MessageFormat.format(LARGE_PAUSE_WARNING, maxY.formatYWithUnits());
					}
					commentData.addWarning(comment);
				}
			}
		}
	}

	/**
	 * Classifies each compaction by the reason text in its point comment, compared ignoring case.
	 * A single low-memory compaction gives a problem; failing that, a single forced compaction
	 * does; failing that, fragmented compactions are compared with the number of global pauses.
	 */
	private void lookForExcessiveCompaction(Data data) {
		final String COMPACT_FORCED = "forced gc with compaction"; //$NON-NLS-1$
		final String COMPACT_ALWAYS = "forced compaction"; //$NON-NLS-1$
		final String COMPACT_FRAGMENTED = "heap fragmented"; //$NON-NLS-1$
		final String COMPACT_AVOID_DESPERATE = "low free space (less than 4%)"; //$NON-NLS-1$
		final String COMPACT_MEMORY_INSUFFICIENT = "very low free space (less than 128kB)"; //$NON-NLS-1$

		TwoDimensionalData amountCompacted = getTwoDimensionalData(data, GCLabels.AMOUNT_COMPACTED);

		// The comment on each compaction point gives the reason for compaction

		if (amountCompacted != null && !amountCompacted.isEmpty()) {
			DataPoint[] compacts = amountCompacted.getDataPoints();
			int forced = 0;
			double fragmented = 0d;
			int lowMem = 0;

			for (DataPoint compact : compacts) {
				String comment = compact.getComment();
				if (COMPACT_FORCED.equalsIgnoreCase(comment) || COMPACT_ALWAYS.equalsIgnoreCase(comment)){
					forced++;
				} else if (COMPACT_FRAGMENTED.equalsIgnoreCase(comment)) {
					fragmented += 1d;
				} else if (COMPACT_AVOID_DESPERATE.equalsIgnoreCase(comment) || COMPACT_MEMORY_INSUFFICIENT.equalsIgnoreCase(comment)) {
					lowMem++;
				}
			}
			if (lowMem > 0) {
				commentData.addProblem(SummarisingPostProcessorLabels.COMPACTION_LOW_MEMORY + SummarisingPostProcessorLabels.INCREASE_HEAP);
			} else if (forced > 0) {
				commentData.addProblem(SummarisingPostProcessorLabels.COMPACTION_FORCED);
			} else if (fragmented > 0) {
				// The global count comes from the scope record. It can be 0, which makes the
				// percentage infinite and triggers the problem.
				double globals = countGlobalPauses(data, gcMode);
				// Example: 3 fragmented compactions over 40 global pauses give 7.5 percent, which
				// is a problem under gencon (over 5) but not under optavgpause or optthruput (over
				// 15).
				double percent = (fragmented/globals)*ONE_HUNDRED_PERCENT;
				
				if (GENCON.equalsIgnoreCase(gcMode)) {
					if (percent > 5.0) {
						commentData.addProblem(SummarisingPostProcessorLabels.COMPACTION_FRAGMENTED + SummarisingPostProcessorLabels.INCREASE_HEAP);								
					}
				} else if (OPTAVGPAUSE.equalsIgnoreCase(gcMode) || OPTTHRUPUT.equalsIgnoreCase(gcMode)) {
					if (percent > 15.0) {
						commentData.addProblem(SummarisingPostProcessorLabels.COMPACTION_FRAGMENTED + SummarisingPostProcessorLabels.INCREASE_HEAP);								
					}
				}
			}
		
		}
	}

	/**
	 * Counts pause points whose scope is global; returns 0 when there is no pause series.
	 */
	private double countGlobalPauses(Data data, String gcMode) {
		double pauseNumber = 0d;
		TwoDimensionalData globalPauseTimeData = getTwoDimensionalData(data, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);

		if (globalPauseTimeData != null) {
			DataPointBuilder[] scopePoints = globalPauseTimeData.getDataPoints();
			for (int i = 0; i < scopePoints.length; i++) {
				if (isCollectionOfGivenScope(scopePoints[i], GCType.GLOBAL_INT)) {
					pauseNumber++;
				}
			}
		} else {
			return pauseNumber;
		}

		return pauseNumber;
	}

	/**
	 * Counts system collections among all reason points.
	 */
	private void lookForExcessiveSystemGCs(Data data) {
		TwoDimensionalData reasons = getTwoDimensionalData(data, GCLabels.GC_REASON_RECORD);

		if (reasons != null && !reasons.isEmpty()) {

			// Only count if the largest reason can include system collections
			if (reasons.getMaxY().getRawY() >= GCReasons.SYS_INT) {

				DataPointBuilder[] reasonPoints = reasons.getDataPoints();
				int sysCount = 0;
				for (int i = 0; i < reasonPoints.length; i++) {
					if (reasonPoints[i].getRawY() == GCReasons.SYS_INT) {
						sysCount++;
					}
				}

				// The arithmetic is done in integers before widening, so 1 system collection out
				// of 3 gives 100 * 1 / 3 = 33 and the percentage is truncated.
				double percent = ONE_HUNDRED_PERCENT * sysCount / reasonPoints.length;

				// Realtime VMs get a warning for any system collection and skip the percentage
				// checks.
				if (isVMRealtime && sysCount > 0) {
					commentData.addWarning(MessageFormat.format(REALTIME_SYSTEM_GCS_WARNING, new Object[] { Integer.valueOf(sysCount) })); 
					return;
				}

				// Above the threshold the message is a problem; any smaller non-zero share reuses
				// the same message as information.
				if (percent > helper.getSystemGCProportionThreshold()) {
					commentData.addProblem(MessageFormat.format(LOTS_SYSTEM_GCS_WARNING, new Object[] { Integer.valueOf(sysCount),
							Integer.valueOf(reasonPoints.length), Double.valueOf(percent) })); 
				} else if (percent > 0) {
					commentData.addInformation(MessageFormat.format(LOTS_SYSTEM_GCS_WARNING, new Object[] { Integer.valueOf(sysCount),
							Integer.valueOf(reasonPoints.length), Double.valueOf(percent) })); 
				}
			}
		}
	}

	/**
	 * Any synch collection on a realtime VM gives a warning with the count.
	 */
	private void lookForSynchGCs(Data data) {
		TwoDimensionalData reasons = getTwoDimensionalData(data, GCLabels.GC_REASON_RECORD);

		if (reasons != null && !reasons.isEmpty()) {

			// Only count if the largest reason can include synch collections
			if (reasons.getMaxY().getRawY() >= GCReasons.SYNCH_INT) {

				DataPointBuilder[] reasonPoints = reasons.getDataPoints();
				int synchCount = 0;
				for (int i = 0; i < reasonPoints.length; i++) {
					if (reasonPoints[i].getRawY() == GCReasons.SYNCH_INT) {
						synchCount++;
					}
				}

				if (synchCount > 0) {
					commentData.addWarning(MessageFormat.format(LOTS_SYNCH_GCS_WARNING, new Object[] { Integer
							.valueOf(synchCount) }));
				}
			}
		}
	}

	private void checkForOptavgpause(Data data) {
		// Only for optavgpause with gencon available. Example for the nursery: a 1024 MB mean heap
		// gives -Xmn256m; the gencon entry replaces any earlier policy suggestion in the map.
		if (OPTAVGPAUSE.equals(gcMode) && genconAvailable) {
			commentData.addWarning(TRY_GENCON_NOT_OPTAVGPAUSE); 
			recommendedCommandLine.put(XGCPOLICY, XGCPOLICY_GENCON);
			Data heapSizeData = data.getData(GCLabels.FLAT_HEAP_SIZE);
			
			//Only add a nursery size recommendation if heap size can be determined
			if (heapSizeData instanceof TwoDimensionalData && !heapSizeData.isEmpty()) {
				TwoDimensionalData heapSize = (TwoDimensionalData) heapSizeData;
				double mean = getMeanAsMB(heapSize);
				//suggest a nursery of a quarter of the mean heap size
				int nurserySize = (int)Math.round(mean * 0.25);
				recommendedCommandLine.put(NURSERY_SIZE, NURSERY_SIZE + nurserySize + MEGABYTES_UNITS_FOR_COMMANDS);
					
			}
		}
	}

	/**
	 * Returns the child with the label only when it is a TwoDimensionalDataBuilder and null
	 * otherwise, so callers test for null rather than for the type.
	 */
	private TwoDimensionalDataBuilder getTwoDimensionalData(Data data, String label) {
		Data twodddata = data.getData(label);
		if (twodddata instanceof TwoDimensionalDataBuilder) {
			return (TwoDimensionalDataBuilder)twodddata;		
		}
		return null;
	}	

	/**
	 * Returns the text before the first period, or the whole string when there is no period or the
	 * string starts with one.
	 */
	protected String getFirstSentence(String string) {
		int periodIndex = string.indexOf('.');
		if (periodIndex > 0) {
			return string.substring(0, periodIndex);
		}

		return string;
	}

	public boolean isVMRealtime() {
		return isVMRealtime;
	}

	/**
	 * True when the series exists and has a last point, which the LOA checks need before they read
	 * that point.
	 */
	private boolean hasLastPoint(TwoDimensionalData series) {
		return series != null && series.getLastDataPoint() != null;
	}

	/**
	 * 
	 * @param data
	 *            with -Xminf value
	 * @return -Xminf value as float
	 * @throws NumberFormatException
	 */
	private float getXminfValue(DataBuilder data) throws NumberFormatException {
		// Returns the -Xminf value as a fraction strictly between 0 and 1, or -1. The scan starts
		// at index 1 and keeps digits and periods, so "-Xminf0.3" parses as 0.3.
		final String parameter = "-Xminf"; //$NON-NLS-1$

		float xminfValue = -1;

		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (environmentData instanceof EnvironmentDataImpl) {
			String xminfArg = ((EnvironmentDataImpl) environmentData).getJavaParameter(parameter);
			int startPosition = -1;
			int endPosition = -1;

			if (xminfArg == null) {
				return -1;
			}

			xminfArg = xminfArg.trim();

			// look for first digit
			for (int i = 1; i < xminfArg.length(); i++) {
				if (Character.isDigit(xminfArg.charAt(i))) {
					startPosition = i;
					break;
				}
			}

			// no digits found
			if (startPosition == -1) {
				return -1;
			}

			// look for last digit (or decimal point)
			for (int i = startPosition; i < xminfArg.length(); i++) {
				if (!Character.isDigit(xminfArg.charAt(i)) && xminfArg.charAt(i) != '.') {
					endPosition = i;
				}

				// endPosition is set to the string end on the first pass and then moved to each
				// later character that is neither a digit nor a period, so it ends at the last
				// such character.
				if (endPosition == -1) {
					endPosition = xminfArg.length();
				}
			}

			// Float.parseFloat can throw NumberFormatException, which lowFreeHeapCheck catches.
			xminfValue = Float.parseFloat(xminfArg.substring(startPosition, endPosition));
			if (xminfValue <= 0.0f || xminfValue >= 1.0f) {
				return -1;
			}

			return xminfValue;
		}

		return xminfValue;
	}

	private double getCurrentHeapSize(DataBuilder data) {

		// Returns the last raw heap size: the tenured size for gencon, the flat heap size
		// otherwise, and -1 when the data is missing.
		SubsystemDataBuilder gcTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		double totalHeapSize = -1.0;

		if (gcTopLevel != null) {
			TwoDimensionalData totalHeapSizeData = null;
			if (gcMode.equals(GENCON)) {
				totalHeapSizeData = getTwoDimensionalData(gcTopLevel, GCLabels.TENURED_SIZE);
				if ((totalHeapSizeData != null) && (totalHeapSizeData.getLastDataPoint() != null)) {
					totalHeapSize = totalHeapSizeData.getLastDataPoint().getRawY();
				}
			} else {
				totalHeapSizeData = getTwoDimensionalData(gcTopLevel, GCLabels.FLAT_HEAP_SIZE);
				if ((totalHeapSizeData != null) && (totalHeapSizeData.getLastDataPoint() != null)) {
					totalHeapSize = totalHeapSizeData.getLastDataPoint().getRawY();
				}
			}
		}
		return totalHeapSize;
	}

	private double getCurrentFreeHeapSize(DataBuilder data) {

		// Returns the last free flat heap after any collection, in bytes, or -1 when the data is
		// missing.
		SubsystemDataBuilder gcTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		double totalFreeHeapSize = -1.0;

		if (gcTopLevel != null) {
			TwoDimensionalData totalFreeHeapSizeData = getTwoDimensionalData(gcTopLevel, GCLabels.FREE_FLAT_HEAP_AFTER_ALL_GCS);
			if ((totalFreeHeapSizeData != null) && (totalFreeHeapSizeData.getLastDataPoint() != null)) {
				totalFreeHeapSize = totalFreeHeapSizeData.getLastDataPoint().getY(UnitLabels.BYTES);
			}
		}
		return totalFreeHeapSize;
	}

	/**
	 * 
	 * @param data
	 *            with -Xmx value
	 * @return -Xmx value as long
	 * @throws NumberFormatException
	 */

	private long getMaxHeapSize(DataBuilder data) throws NumberFormatException {
		// Returns the -Xmx value in bytes, or -1 when it is absent or not understood. Example: for
		// "-Xmx512m" the digits start at index 4, endPosition moves to the "m" at index 7, and
		// "512" is parsed and scaled by 1024 * 1024 to 536870912.
		final String parameter = "-Xmx";
		long maxHeapSizeScaled = -1;

		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (environmentData instanceof EnvironmentDataImpl) {
			String maxHeapSizeArg = ((EnvironmentDataImpl) environmentData).getJavaParameter(parameter);
			int startPosition = -1;
			int endPosition = -1;

			if (maxHeapSizeArg == null) {
				return -1;
			}

			maxHeapSizeArg = maxHeapSizeArg.trim();

			// look for first digit
			for (int i = 1; i < maxHeapSizeArg.length(); i++) {
				if (Character.isDigit(maxHeapSizeArg.charAt(i))) {
					startPosition = i;
					break;
				}
			}

			// no digits found
			if (startPosition == -1) {
				return -1;
			}

			// look for last digit (or non-digit)
			for (int i = startPosition; i < maxHeapSizeArg.length(); i++) {
				if (!Character.isDigit(maxHeapSizeArg.charAt(i))) {
					endPosition = i;
				}

				if (endPosition == -1) {
					endPosition = maxHeapSizeArg.length();
				}
			}

			long maxHeapSize = Long.parseLong(maxHeapSizeArg.substring(startPosition, endPosition));
			// With no trailing non-digit, the plain number is returned unscaled.
			if (endPosition == maxHeapSizeArg.length()) {
				maxHeapSizeScaled = maxHeapSize;
				return maxHeapSizeScaled;
			}

			// convert value to bytes if a scaler is present
			if (endPosition == maxHeapSizeArg.length() - 1) {

				// Only a single trailing k or m is understood; any other suffix leads to -1.
				char scaler = maxHeapSizeArg.charAt(endPosition);

				if (scaler == 'm' || scaler == 'M') {
					maxHeapSizeScaled = maxHeapSize * 1024 * 1024;
					return maxHeapSizeScaled;
				} else if (scaler == 'k' || scaler == 'K') {
					maxHeapSizeScaled = maxHeapSize * 1024;
					return maxHeapSizeScaled;
				}
			}

		}
		return -1;
	}

	/*
	 * This method checks to see if the FreeHeap is lower than it should be according
	 * to XMINF. The idea is that we are not getting the full benefit of the XMINF
	 * setting. If the heap is filling up, and the free content hasn't dropped
	 * below the XMINF setting, then the heap could be obviously smaller
	 * and XMINF could be more optimally set.
	 * The INFORMATIONAL is there to let the user know that XMINF isn't
	 * quite being utilized to its fullest extent
	 */
	
	private void lowFreeHeapCheck(DataBuilder data) {
		// Gathers the four inputs; a parse failure in either option is printed to standard error
		// and the check is skipped.
		try {

			long maxHeapSize = getMaxHeapSize(data);

			float xminfValue = getXminfValue(data);

			double currentHeapSize = getCurrentHeapSize(data);

			double currentFreeHeapSize = getCurrentFreeHeapSize(data);

			// defining the % of heap max to start caring about flagging this
			float threshold = 0.99f;
			
			// base free heap threshold
			double minf_for_XMINF = 0.3;

			// Example: a heap of 1000 with an -Xmx of 1000, an xminf of 0.2 and 150 free meets all
			// three conditions, since 1000 is above 990 and 150 is below both 200 and 300.
			if (((maxHeapSize != -1) || (xminfValue != -1) || (currentHeapSize != -1) || (currentFreeHeapSize != -1))
					// Logic: if the committed heap is approaching close maxHeapSize
					// AND the currentFreeHeapSize is below the threshold of xminf
					// AND the currentFreeHeapSize is below the base threshold
					&& (currentHeapSize > (maxHeapSize * threshold) && currentFreeHeapSize < (currentHeapSize * xminfValue) && currentFreeHeapSize < (currentHeapSize * minf_for_XMINF))
					) {

				String message = Messages.getString("Summariser.low.free.heap");
				float occupancy;
				// The reported target occupancy is 70 percent when xminf is at least 0.3, and
				// otherwise 100 minus xminf in percent, for example 80 for 0.2.
				if (xminfValue >= minf_for_XMINF) {
					occupancy = 70f;
				} else {
					occupancy = (1 - xminfValue) * 100f;
				}

				commentData.addInformation(MessageFormat.format(message, occupancy));
			}

		} catch (NumberFormatException e) {
			System.err.print("NumberFormatException in Summariser: " + e.getMessage());
		}
	}
	
	/**
	 * Runs three LOA checks, each adding information: with -Xnoloa, many large requests; with
	 * -Xloaminimum, a LOA at its minimum that is mostly free; with -Xloamaximum, a LOA at its
	 * maximum that is nearly full, or a maximum above half the heap.
	 */
	private void loaRecommendations(DataBuilder data) {
		try {
			final String parameter = "-Xnoloa";
			final int largeObjectThreshold = 64;
			final int largeObjectPercentageThreshold = 50;

			Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
			if (environmentData instanceof EnvironmentDataImpl){
				if (((EnvironmentDataImpl) environmentData).getJavaParameter(parameter) != null ) {
					Data gcData = data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);

					if (gcData instanceof SubsystemDataBuilder) {
						TwoDimensionalData requests = getTwoDimensionalData(data, GCLabels.MINIMUM_REQUESTED_BYTES);

						if (requests != null && !requests.isEmpty()) {
							DataPointBuilder[] allocationFailureArray = requests.getDataPoints();
							int largeObjectCount = 0;
							for (int i = 0; i < allocationFailureArray.length; i++) {
								// Requests above 64 KB count as large; for example, 30 of 40 gives
								// 75 percent, which is above the 50 percent threshold.
								if (allocationFailureArray[i].getY(UnitLabels.KB) > largeObjectThreshold) {
									largeObjectCount++;
								}
							}
							double percentLargeObjectFailures = ((double) largeObjectCount / allocationFailureArray.length) * ONE_HUNDRED_PERCENT;

							if (percentLargeObjectFailures > largeObjectPercentageThreshold) {
								String message = Messages.getString("Summariser.loa.off.and.large.objects.present");
								commentData.addInformation(MessageFormat.format(message, percentLargeObjectFailures));
							}
						}
					}
				}
			}
			// A percent value, or -1 when the option is absent, so the range test below skips it.
			float XloaMinimumPercent = getXloaMinimum(data);
			float maxFreeLOAThreshold = 0.9f;
			TwoDimensionalData LOASize = getTwoDimensionalData(data, GCLabels.TOTAL_LOA);
			TwoDimensionalData freeLOASize = getTwoDimensionalData(data, GCLabels.FREE_LOA_AFTER_GC);
			// The LOA checks below need both LOA series with a last point.
			if (XloaMinimumPercent > 0f && XloaMinimumPercent <= 100f && hasLastPoint(LOASize) && hasLastPoint(freeLOASize)) {
				// look at current LOA size and current LOA free
				double currentLOASize = LOASize.getLastDataPoint().getY(UnitLabels.BYTES);
				// Example: with a heap of 1000 MB and -Xloaminimum0.05 (5 percent), a LOA of up to
				// 50.5 MB counts as being at its minimum, and more than 90 percent of it being
				// free triggers the message.
				double currentHeapSize = getCurrentHeapSize(data);		
				// check if LOA is essentially at min size
				if (currentLOASize <= currentHeapSize * (XloaMinimumPercent / 100f) * (1.01) ) {
					double currentFreeLOASize = freeLOASize.getLastDataPoint().getY(UnitLabels.BYTES);
					if (currentFreeLOASize > currentLOASize * maxFreeLOAThreshold) {
						String message = Messages.getString("Summariser.loa.min.set.warning");
						commentData.addInformation(MessageFormat.format(message, XloaMinimumPercent, maxFreeLOAThreshold * (100f)));
						}
					}
				} 		
			// -1 when the option is absent, which the >= 0 test below excludes.
			float XloaMaximumPercent = getXloaMaximum(data);
			float minFreeLOAThreshold = 0.3f;
			//'Set too small' case
			if (XloaMaximumPercent >= 0f && XloaMaximumPercent <= 50f && hasLastPoint(LOASize) && hasLastPoint(freeLOASize)) {
				// look at current LOA size and current LOA free
				double currentLOASize = LOASize.getLastDataPoint().getY(UnitLabels.BYTES);
				// A LOA at 99 percent or more of its maximum share, with under 30 percent of it
				// free, is reported as set too small.
				double currentHeapSize = getCurrentHeapSize(data);		
				// check if LOA is essentially at max size
				if (currentLOASize >= currentHeapSize * (XloaMaximumPercent / 100f) * (.99) ) {
					double currentFreeLOASize = freeLOASize.getLastDataPoint().getY(UnitLabels.BYTES);
					if (currentFreeLOASize < currentLOASize * minFreeLOAThreshold) {
						String message = Messages.getString("Summariser.loa.max.set.warning");
						commentData.addInformation(MessageFormat.format(message,  minFreeLOAThreshold * (100f)));
					}
				}
			}
			// A maximum above half the heap is reported whatever the LOA data shows.
			if (XloaMaximumPercent > 50f && XloaMaximumPercent <= 100f) {
				String message = Messages.getString("Summariser.loa.max.set.extreme");
				commentData.addInformation(MessageFormat.format(message, XloaMaximumPercent));
			}
		} catch (NumberFormatException e) {
			System.err.print("NumberFormatException: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the -Xloaminimum value scaled to a percent, so 0.05 becomes 5; parsing mirrors
	 * getXminfValue but without the range check.
	 */
	private float getXloaMinimum(DataBuilder data) throws NumberFormatException {
		final String parameter = "-Xloaminimum";
		float loaMinimumPercent = -1;
		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (environmentData instanceof EnvironmentDataImpl) {
			String loaMinimumArg = ((EnvironmentDataImpl) environmentData).getJavaParameter(parameter);
			int startPosition = -1;
			int endPosition = -1;

			if (loaMinimumArg == null) {
				return -1;
			}

			loaMinimumArg = loaMinimumArg.trim();

			// look for first digit
			for (int i = 1; i < loaMinimumArg.length(); i++) {
				if (Character.isDigit(loaMinimumArg.charAt(i))) {
					startPosition = i;
					break;
				}
			}

			// no digits found
			if (startPosition == -1) {
				return -1;
			}

			// look for last digit (or decimal point)
			for (int i = startPosition; i < loaMinimumArg.length(); i++) {
				 if (!Character.isDigit(loaMinimumArg.charAt(i)) && loaMinimumArg.charAt(i) != '.') {
					endPosition = i;
				}

				if (endPosition == -1) {
					endPosition = loaMinimumArg.length();
				}
			}

			float loaMinimum = Float.parseFloat(loaMinimumArg.substring(startPosition, endPosition));
			// convert to %
			loaMinimumPercent = loaMinimum * ONE_HUNDRED_PERCENT;
			return loaMinimumPercent;
		}
		return -1;
	}

	/**
	 * Parses -Xloamaximum the same way and returns it as a percent; -1 means the option is absent
	 * or not understood.
	 */
	private float getXloaMaximum(DataBuilder data) throws NumberFormatException {
		final String parameter = "-Xloamaximum";
		float loaMaximumPercent = -1;
		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (environmentData instanceof EnvironmentDataImpl) {
			String loaMaximumArg = ((EnvironmentDataImpl) environmentData).getJavaParameter(parameter);
			int startPosition = -1;
			int endPosition = -1;

			if (loaMaximumArg == null) {
				return -1;
			}

			loaMaximumArg = loaMaximumArg.trim();

			// look for first digit
			for (int i = 1; i < loaMaximumArg.length(); i++) {
				if (Character.isDigit(loaMaximumArg.charAt(i))) {
					startPosition = i;
					break;
				}
			}

			// no digits found
			if (startPosition == -1) {
				return -1;
			}

			// look for last digit (or decimal point)
			for (int i = startPosition; i < loaMaximumArg.length(); i++) {
				 if (!Character.isDigit(loaMaximumArg.charAt(i)) && loaMaximumArg.charAt(i) != '.') {
					endPosition = i;
				}

				if (endPosition == -1) {
					endPosition = loaMaximumArg.length();
				}
			}

			float loaMaximum = Float.parseFloat(loaMaximumArg.substring(startPosition, endPosition));
			// convert to %
			loaMaximumPercent = loaMaximum * ONE_HUNDRED_PERCENT;
			return loaMaximumPercent;
		}
		return -1;
	}

}
