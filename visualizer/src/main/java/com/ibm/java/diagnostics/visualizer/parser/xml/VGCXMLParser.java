/*
 * Holds the shared state and helpers for SAX handlers that turn verbose GC XML into data at the
 * variant level. The initialise methods set up the timestamp arrays, preferences and attribute
 * builders that later calls read, so they must run first. calculateTimestamp places each event on
 * the x axis through the data manager, and it can interpolate from per-reason arrays of timestamps
 * and durations. addAttribute and addDataPoint then record y values against the current comment.
 * Numeric text goes through convertStringToNumber, which falls back to date parsing.
 */
package com.ibm.java.diagnostics.visualizer.parser.xml;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.InstanceVGCParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParserPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.parser.vgc.j9.J950DateConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public abstract class VGCXMLParser extends GCAndMemoryVisualizerXMLParser
		implements InstanceVGCParser {

	public static final SourceDataFactory SOURCE_DATA_FACTORY = SourceDataFactory
			.getFactory();

	private static final String GLOBAL = "global"; //$NON-NLS-1$
	
	protected static final String IBM_J9 = "IBM J9 "; //$NON-NLS-1$

	public static final Logger TRACE = LogFactory.getTrace(VGCXMLParser.class);

	protected final String className = getClass().getName();

	/**
	 * Sentinel for an unknown reason index. It has the same value as the -1 that
	 * convertStringToNumber returns for missing input.
	 */
	protected static final int UNSET = -1;

	protected static final String INTERVALMS = "intervalms"; //$NON-NLS-1$

	protected static final String TYPE = "type"; //$NON-NLS-1$

	protected static final String GC = "gc";

	protected static final String VERBOSEGC_OPEN = "<verbosegc"; //$NON-NLS-1$

	protected static final String VERBOSEGC_CLOSE = "</verbosegc>"; //$NON-NLS-1$

	protected static final String VERBOSEGC = "verbosegc";

	/**
	   * Common initial part of comment for one scope type.
	   */
	protected static final MessageFormat SCOPE_COMMENT = new MessageFormat(
			Messages.getString("StrictJ950VGCParser.scope.comment")); //$NON-NLS-1$

	/**
	   * Common initial part of comment for all reasons.
	   */
	protected static final MessageFormat REASON_COMMENT = new MessageFormat(
			Messages.getString("StrictJ950VGCParser.reason.comment")); //$NON-NLS-1$

	/**
	   * Common initial part of comment for one scope/reason pair.
	   */
	protected static final MessageFormat COMBINED_COMMENT = new MessageFormat(
			Messages.getString("StrictJ950VGCParser.combined.comment")); //$NON-NLS-1$

	/**
	   * Contents of a VM restart warning.
	   */
	protected static final String VM_RESTART_WARNING_CONTENTS = Messages
			.getString("StrictJ950VGCParser.vm.restart.warning"); //$NON-NLS-1$

	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * 3 × 1024 × 1024 = 3,145,728.
	 */
	public static final int MAX_SOURCE_SIZE = 3 * 1024 * 1024;

	public static final String CLOSE_ANGLE_BRACKET = ">";

	public static final String OPEN_ANGLE_BRACKET = "<";

	public static final String TEMP_FILE_PREFIX = "j9vgcparser";

	public static final String FILENAME_EXTENSION = ".vgc";

	private static final String VERSION = Messages
			.getString("VGCXMLParser.j9.version");

	protected static final String ID = "id";

	protected static final String TIMESTAMP = "timestamp";

	protected static final String METRONOME_VERSION_SUFFIX = "-Metronome";

	protected static final String XML_CONTENT_TYPE = "xml";

	private static final VGCParserPreferenceHelper PLUGIN_PREFERENCES = new VGCParserPreferenceHelper();

	protected static final String SWEEP = "sweep";

	protected static final String MARK = "mark";

	protected static final String COMPACT = "compact";

	protected static final String WEAK = "weak";

	protected static final String PHANTOM = "phantom";

	protected static final String SOFT = "soft";

	protected static final String MOVEBYTES = "movebytes";

	protected static final String MOVECOUNT = "movecount";

	protected static final String NURSERY = "nursery";

	protected static final String BYTES = "bytes";

	protected static final String SOA = "soa";

	protected static final String LOA = "loa";

	protected static final String TOTAL = "total";

	protected static final String CLASSLOADERSUNLOADED = "classloadersunloaded";

	protected static final String CLASSESUNLOADED = "classesunloaded";

	protected static final String TENURED = "tenured";

	protected static final String FINALIZATION = "finalization";

	protected static final String TENUREAGE = "tenureage";
	
	protected static final String ACTIVETHREADS = "activeThreads";
	
	protected static final String TILTRATIO = "tiltratio";


	protected static final String NAME = "name";

	protected static final String VALUE = "value";

	protected static final String ATTRIBUTE = "attribute";

	protected static final String SYSTEM = "system";

	protected static final String WARNING = "warning";

	protected static final String DETAILS = "details";

	/**
	   * Current comment.
	   */
	protected String currentComment;

	/**
	   * Number to put in next comment.
	   */
	protected int currentGCNumber;

	protected boolean isGoodData;

	/**
	 * Indexed by reason, with the last slot used for global collections. A value of 0 means no
	 * event of that reason has been placed yet.
	 */
	protected double[] timestamps;

	/**
	 * Pause of the previous event for each reason, added to the interval when a timestamp is
	 * interpolated.
	 */
	protected double[] durations;

	protected int restartCount = 0;

	/**
	 * Set by calculateTimestamp and read by interpolateTimestamp, so the two must run in that
	 * order for each event.
	 */
	protected int reasonIndex = UNSET;

	/**
	 * Set by initialisePreferences. When false, calculateTimestamp always uses the nominal
	 * timestamp.
	 */
	protected boolean interpolateTimestamps;

	protected boolean filterSystemGCs;

	protected String version;

	protected String sourceName;

	protected OutputProperties properties;

	protected VGCDataManager dataManager;

	/**
	 * Created by initialiseAttributeData. handleGCAttribute needs this builder to exist before it
	 * is called.
	 */
	protected StructuredDataBuilder gcAttributes;

	protected StructuredDataBuilder systemAttributes;

	protected boolean inSystemAttributes = false;

	/**
	 * Removes spaces and parses the text as a double, so "1 024" gives 1024.0. Text that still is
	 * not numeric is parsed as a J9 date instead. Null or empty text returns -1.
	 */
	protected double convertStringToNumber(final String stringValue) {
		double value = -1;
		if (stringValue != null && stringValue.length() > 0) {
			try {
				value = Double.parseDouble(stringValue.replaceAll(" ", ""));
			} catch (NumberFormatException e) {
				value = J950DateConverter.parseDate(stringValue);
			}
		}
		return value;
	}

	/**
	 * Resets the comment, the GC counter and the restart count, and sizes both arrays. If
	 * VGCGCReasons.maxInt() is N, each array has N + 2 slots: indices 0 to N are for reasons and N
	 * + 1 is for global collections. The subclass hook runs last, after the common state is in
	 * place.
	 */
	protected void initialiseGeneralSourceData(Source source,
			OutputProperties properties) {
		currentComment = EMPTY_STRING;
		currentGCNumber = 0;
		// one slot per reason plus a final slot for global collections
		timestamps = new double[VGCGCReasons.maxInt() + 2];
		durations = new double[VGCGCReasons.maxInt() + 2];
		restartCount = 0;
		initialiseSpecificSourceData(properties);
	}

	protected abstract void initialiseSpecificSourceData(
			OutputProperties properties);

	/**
	 * All three overloads store their data at the VARIANT level of the source data.
	 */
	protected final void addData(TupleData data) {
		sourceData.addData(data, DataLevel.VARIANT);
	}

	protected final void addData(StructuredData data) {
		sourceData.addData(data, DataLevel.VARIANT);
	}

	protected final void addData(UnstructuredData data) {
		sourceData.addData(data, DataLevel.VARIANT);
	}

	/**
	 * Returns the input unchanged unless a subclass overrides it.
	 */
	protected String stripBadCharacters(String string) {
		return string;
	}

	/**
	 * Works out the reason slot, then chooses between the nominal timestamp and an interpolated
	 * one. The "global" type always uses the final array slot, whatever the reason.
	 */
	protected void calculateTimestamp(Attributes atts, String reason,
			double intervalInMilliseconds) {

		double currentTimeStamp = -1;
		reasonIndex = VGCGCReasons.nameToInt(reason);
		String type = atts.getValue(TYPE);

		if (GLOBAL.equals(type)) {
			// allocation failure/aggregated GC
			reasonIndex = timestamps.length - 1;
		}
		double nominalTimeStamp = convertStringToNumber(atts
				.getValue(TIMESTAMP));
		// A negative index cannot address the arrays, so the nominal time is used. Only an index
		// equal to UNSET is logged.
		if (reasonIndex < 0 || !interpolateTimestamps) {
			if (reasonIndex == UNSET) {
				TRACE.warning("Could not calculate timestamp for " + reason);
			}
			currentTimeStamp = nominalTimeStamp;
		} else {
			currentTimeStamp = interpolateTimestamp(intervalInMilliseconds,
					nominalTimeStamp);
		}
		// A result of -1, which a missing or empty timestamp attribute produces, leaves the data
		// manager's x position unchanged.
		if (currentTimeStamp != UNSET) {
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine("calculateTimestamp setX "
						+ new Date((long) currentTimeStamp));
			}
			dataManager.setX(currentTimeStamp);
		}
	}

	/**
	 * Derives this event's time as the last time for the same reason plus the reported interval
	 * plus the last pause. It accepts that value only if it lies within one second of the nominal
	 * time and is not before the previous x. For example, with a last time of 10000, an interval
	 * of 500 and a pause of 20, the derived time is 10520. A nominal time of 10900 and a previous
	 * x of 10400 give 10520. A previous x of 10600 gives 10600, and a nominal time of 12000 gives
	 * max(12000, previous).
	 */
	private double interpolateTimestamp(double intervalInMilliseconds,
			double nominalTimeStamp) {
		double currentTimeStamp;
		double previousTimestamp = dataManager.getCurrentX();
		double interval = intervalInMilliseconds;
		// last timestamp recorded for this reason
		double relevantTimestamp = timestamps[reasonIndex];

		// Stored values start at 0, so a value that is not positive means this reason has no
		// earlier event to chain from.
		if (relevantTimestamp > 0d) {
			// interpolate
			double pause = durations[reasonIndex];
			double derivedTimeStamp = relevantTimestamp + (interval + pause);
			// sanity check against the nominal and previous timestamps
			if (Math.abs(nominalTimeStamp - derivedTimeStamp) < MS_PER_SECOND
					&& derivedTimeStamp >= previousTimestamp) {
				currentTimeStamp = derivedTimeStamp;
			} else if (derivedTimeStamp < previousTimestamp) {
				if (TRACE.isLoggable(Level.FINER)) {
					TRACE.finer("Time appears to go backwards for type "
							+ VGCGCReasons.intToName(reasonIndex) + " by "
							+ (previousTimestamp - derivedTimeStamp)
							+ " s. \n" + "Reported interval is " + interval
							+ " ms.\n" + "Reported duration of last event is "
							+ pause + " ms.\n" + "Derived: "
							+ new Date((long) (MS_PER_SECOND * derivedTimeStamp))
							+ "\n previous: "
							+ new Date(
									(long) (MS_PER_SECOND * previousTimestamp))
							+ "\n last current: "
							+ new Date((long) (MS_PER_SECOND * relevantTimestamp)));
				}
				// place on axis where it more or less happened
				currentTimeStamp = previousTimestamp;
			} else {
				if (TRACE.isLoggable(Level.FINER)) {
					TRACE.finer("Slipped interpolating timestamp on type "
							+ VGCGCReasons.intToName(reasonIndex) + " by "
							+ (nominalTimeStamp - derivedTimeStamp) + " s. \n"
							+ "Reported interval is " + interval + " ms.\n"
							+ "Reported duration of last event is " + pause
							+ " ms.\n" + "Derived: "
							+ new Date((long) (MS_PER_SECOND * derivedTimeStamp))
							+ "\n nominal: "
							+ new Date((long) (MS_PER_SECOND * nominalTimeStamp))
							+ "\n last current: "
							+ new Date((long) (MS_PER_SECOND * relevantTimestamp)));
				}
				// move forwards in smallish discontinuity
				currentTimeStamp = Math.max(nominalTimeStamp, previousTimestamp);
			}
			// update timestamp
			timestamps[reasonIndex] = currentTimeStamp;
		} else {
			// only update origin if nominal time is after current graph origin
			currentTimeStamp = Math.max(nominalTimeStamp, previousTimestamp);
			// set origin
			timestamps[reasonIndex] = currentTimeStamp;
		}
		// Every branch has already written the result back into timestamps, so the next event of
		// the same reason chains from it.
		return currentTimeStamp;
	}

	protected final void addDataPoint(String fieldName, double y, String comment) {
		dataManager.addPoint(fieldName, y, comment);
	}

	/**
	 * Prefixes the version attribute, so "2.4" becomes "IBM J9 2.4". A missing attribute falls
	 * back to the localised default.
	 */
	protected void workOutVersion(Attributes atts) {
		version = atts.getValue("version");
		if (version == null) {
			version = VERSION;
		} else {
			version = IBM_J9 + version;
		}
	}

	/**
	 * Reads the version field, so workOutVersion must run first or a null value is recorded.
	 */
	protected void recordVersion() {

		UnstructuredData versionData = factory.createUnstructuredData(
				"VGCLabels.version", Messages.getString("VGCLabels.version"),
				version);
		addData(versionData);
	}

	/**
	 * Records sourceName as it currently stands, so the field has to be assigned before this call.
	 */
	protected void recordSourceName() {
		UnstructuredData sourceNameData = factory.createUnstructuredData(
				"VGCLabels.source.name",
				Messages.getString("VGCLabels.source.name"), sourceName);
		addData(sourceNameData);
	}

	/**
	 * Each call creates a new, empty attribute entry in the InstanceVGCParser category.
	 */
	protected UnstructuredData createAttributeData() {
		return DataFactory.getFactory(InstanceVGCParser.CATEGORY)
				.createUnstructuredData("Attributes",
						Messages.getString("attributes")); //$NON-NLS-1$
	}

	/**
	 * Must run before calculateTimestamp, otherwise both flags keep their default value of false.
	 */
	protected void initialisePreferences() {
		filterSystemGCs = PLUGIN_PREFERENCES.getFilterSystemGCs();
		interpolateTimestamps = PLUGIN_PREFERENCES.getInterpolateTimes();
	}

	protected void addAttribute(String fieldName, String attributeName,
			Attributes atts) {

		addAttribute(fieldName, attributeName, atts, currentComment);
	}

	/**
	 * Does nothing when the attribute is absent. An empty value still adds a point, at -1, because
	 * of convertStringToNumber.
	 */
	protected void addAttribute(String fieldName, String attributeName,
			Attributes atts, String comment) {
		String value = atts.getValue(attributeName);
		if (value != null) {
			double y = convertStringToNumber(value);
			dataManager.addPoint(fieldName, y, comment);
		}
	}

	/**
	 * Only pairs that have both a name and a value are stored. A later pair with the same name is
	 * passed to the builder again.
	 */
	protected void handleGCAttribute(String name, Attributes atts) {
		String attName = atts.getValue(NAME);
		String attValue = atts.getValue(VALUE);
		if ((attName != null) && (attValue != null)) {

			gcAttributes.put(attName, attValue);
		}
	}

	protected void handleSystemAttribute(String name, Attributes atts) {
		String attName = atts.getValue(NAME);
		String attValue = atts.getValue(VALUE);
		if ((attName != null) && (attValue != null)) {
			systemAttributes.put(attName, attValue);
		}
	}

	/**
	 * Both builders are replaced on every call, so attributes gathered earlier are dropped unless
	 * they were already recorded.
	 */
	protected void initialiseAttributeData() {
		gcAttributes = factory.createStructuredData(
				"VGCLabels.gc.attributes", Messages
						.getString("VGCLabels.gc.attributes"));
		systemAttributes = factory.createStructuredData(
				"VGCLabels.system.attributes", Messages
						.getString("VGCLabels.system.attributes"));
	}

}
