package com.ibm.java.diagnostics.visualizer.parser.vgc.j9;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.InstanceVGCParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.parser.xml.VGCXMLParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

@SuppressWarnings({"nls", "unchecked", "rawtypes"})
public class InstanceJ950VGCParser extends VGCXMLParser {
	private static final String MAX_SOFT_REFERENCE_THRESHOLD = "maxSoftReferenceThreshold";
	private static final String DYNAMIC_SOFT_REFERENCE_THRESHOLD = "dynamicSoftReferenceThreshold";
	public static final String COUNT = "count";
	public static final String TIMETAKENMS = "timetakenms";
	public static final String OBJECTSQUEUED = "objectsqueued";
	public static final String INTERVALMS = "intervalms";
	public static final String TOTALBYTES = "totalbytes";
	public static final String FREEBYTES = "freebytes";
	public static final String EXCLUSIVEACCESSMS = "exclusiveaccessms";
	public static final String TOTALMS = "totalms";
	public static final String DURATIONMS = "durationms";
	public static final String TRACETARGET = "tracetarget";
	public static final String INTENDED_KICKOFF = "kickoff";
	public static final String ACTUAL_KICKOFF = "tenurefreebytes";
	public static final String TRACERATE = "tracerate";
	public static final String TRACED = "traced";
	public static final String CARDSCLEANED = "cardscleaned";
	public static final String FAILED = "failed";
	private static final String COMPLETED_FULL_SWEEP = "completed full sweep";
	private static final String CONNECTTIME = "connecttime";
	private static final String J9VGC_CONTENT_TYPE = "j9vgc";
	public static final Logger TRACE = LogFactory.getTrace(InstanceJ950VGCParser.class);
	private static final String COLON = ": ";
	private static final String EXCLUSIVE_ACCESS = "exclusive access";
	private static final String EXCESSIVE_GC = "excessive gc activity detected";
	private static final String OBJECT_COUNT = "objectcount";
	private static final String EVENT = "event";
	private static final String COLLECTION = "collection";
	private static final String SCAVENGER = "scavenger";
	private static final String MINIMUM = "minimum";
	private static final String REQUESTEDBYTES = "requested_bytes";
	private static final String CLASSUNLOADING = "classunloading";
	private static final String CLASSES = "classes";
	private static final String CLASSLOADERS = "classloaders";
	private static final String SYSTEM_GC = "sys";
	private static final String REFS_CLEARED = "refs_cleared";
	private static final String REFS = "refs";
	private static final String COMPACTION = "compaction";
	private static final String FLIPPED = "flipped";
	private static final String STATS = "stats";
	private static final String TIMESMS = "timesms";
	private static final String TIME = "time";
	private static final String AF = "af";
	private static final String CON = "con";
	private static final String SYS = "sys";
	private static final String INITIALIZED = "initialized";
	private boolean isNestedGC = false;
	private boolean ignoreStanza = false;
	// Set by the first nursery element and never cleared in this class, so from then on tenured
	// values are combined with nursery values to derive flat heap figures.
	private boolean isGencon = false;
	private double cardCleaningTime = 0;
	private double sweepConnectTime = 0;
	// These counts are reset at each collection start. Outside a gc, the first tenured, soa, loa
	// or nursery element holds the state before the collection, and any later one holds the state
	// after all gcs.
	private int tenuredCount = 0;
	private int soaCount = 0;
	private int loaCount = 0;
	private int nurseryCount = 0;
	private Source source;
	// True from the start of a trigger stanza until the first closing gc tag. A refs element seen
	// while this is true holds before-collection counts, and one seen afterwards holds
	// after-collection counts.
	private boolean beforeCollection = false;

	@Override
	public SourceData parse(Source source, OutputProperties properties)
			throws GCAndMemoryVisualizerException {
		this.source = source;
		sourceName = source.getName();
		this.properties = properties;
		initialisePreferences();
		String variantIdentifier = source.getVariantIdentifier();
		sourceData = SOURCE_DATA_FACTORY.createSourceData(variantIdentifier);
		dataManager = new VGCDataManager(source, sourceData, properties);
		initialiseAttributeData();

		// Parsing the data
		try {
			FriendlyXMLParser parser = new FriendlyXMLParser();
			// SAXParseException must stay caught before SAXException, its superclass. A badly
			// formed file that J950VGCParser does not accept is not reported: parsing stops and
			// whatever was collected is still returned.
			parser.parse(source,this);
		} catch (SAXParseException e) {
			// If this file is a parseable source then let the
			// exception proceed up
			if (new J950VGCParser().isParseableSource(source)) {
				throw new GCAndMemoryVisualizerParsedDataCorruptedException(
						Messages.getString(
								"GCAndMemoryVisualizerXMLParser.badly.formed.xml",new Object[] {e.getMessage()}),
						e.getLineNumber(), e.getColumnNumber(), source.getName());
			}
		} catch (SAXException se) {
			throw new GCAndMemoryVisualizerException(se);
		} catch (ParserConfigurationException pe) {
			throw new GCAndMemoryVisualizerException(pe);
		} catch (IOException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		} catch (Exception e) {
			throw new GCAndMemoryVisualizerException(e);
		}
		source.addSpecificContentType(J9VGC_CONTENT_TYPE);
		source.addGeneralContentType("xml");
		return sourceData;
	}

	// A file element always initialises the general source data, even while a stanza is ignored.
	// Every other element is dispatched only when no stanza is ignored.
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		String name = qName;
		if (name != null) {
			if ("file".equals(name)) {
				initialiseGeneralSourceData(source, properties);
			}

			// If we are not dealing with an ignored stanza, process this
			// stanza
			if (!ignoreStanza) {
				processStanza(atts, name);
			}
		}
	}

	// Af, sys and con with a timestamp are trigger starts and must be tested before the gc check
	// and the generic fallback. Without a timestamp the same names go to handleElement.
	private void processStanza(Attributes atts, String name) {
		if ("file".equals(name)) {
			ignoreStanza = false;
		} else if ("verbosegc".equals(name)) {
			handleVerboseGC(atts);
		} else if (INITIALIZED.equals(name)) {
			handleInitialized(atts);
		} else if (isStartOfGCStanza(atts, name)) {
			handleStartOfGCStanza(atts, name);
		} else if ("gc".equals(name)) {
			handleGC(atts);
		} else if ("warning".equals(name)) {
			handleWarning(atts);
		} else if ("attribute".equals(name)) {
			// Attribute elements go to the system attributes once a system element has been seen,
			// and to the GC attributes otherwise.
			if (inSystemAttributes) {
				handleSystemAttribute(name, atts);
			} else {
				handleGCAttribute(name, atts);
			}
		} else if ("system".equals(name)) {
			inSystemAttributes = true;
		} else {
			handleElement(atts, name);
		}
	}

	protected boolean isStartOfGCStanza(Attributes atts, String name) {
		// Only af, sys and con elements that carry a timestamp open a GC stanza.
		if (atts.getValue("timestamp") != null) {
			// AF, CON and SYS starts
			if ("af".equals(name) || SYS.equals(name) || CON.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private void handleInitialized(Attributes atts) {
		// irrelevant

	}

	private void handleWarning(Attributes atts) {
		// Warnings are matched by prefix and appended to the last recorded comment after a colon
		// separator. Other warnings are dropped.
		String details = atts.getValue("details");
		if (details != null) {
			if (details.startsWith(EXCLUSIVE_ACCESS)) {
				String exclusiveAccessComment = details;
				dataManager.updateLastComment("VGCLabels.exclusive.access.times", COLON
						+ exclusiveAccessComment);
			} else if (details.startsWith(EXCESSIVE_GC)) {
				String excessiveGCComment = details;
				dataManager.updateLastComment("VGCLabels.free.flat.heap", COLON
						+ excessiveGCComment);
			}
		}
	}

	private void handleElement(Attributes atts, String name) {
		boolean ignoreThisElement = false;
		// A stats element with fewer than two attributes is skipped entirely, so it neither
		// replaces the card cleaning and connect times nor records data.
		if (STATS.equals(name)) {
			// According to the schema all stats tags should have 4 attributes
			// (card stats). If this stats does not have all 4 then it shouldn't
			// be parsed.
			// A stanza should contain 2 attributes (IGC stats)
			if (atts.getLength() < 2) {
				ignoreThisElement = true;
			}
		}
		// We don't want to the element if we are
		// ingoring this data
		if (!ignoreThisElement) {
			if (name.equals(STATS)) {
				// A missing durationms or connecttime converts to -1 and is turned into 0, because
				// both values are later added to the timesms total and a -1 would lower the pause.
				cardCleaningTime = convertStringToNumber(atts.getValue(DURATIONMS));
				// If a -1 is returned the value was not set in the XML so it
				// should be 0. This will make the following calculations easier
				// and
				// less complicated
				if (cardCleaningTime == -1) {
					cardCleaningTime = 0;
				}
				sweepConnectTime = convertStringToNumber(atts.getValue(CONNECTTIME));

				// If a -1 is returned the value was not set in the XML so it
				// should be 0. This will make the following calculations easier
				// and
				// less complicated
				if (sweepConnectTime == -1) {
					sweepConnectTime = 0;
				}
				// Only record cleaned and traced cards when cards were cleaned
				if (atts.getValue(CARDSCLEANED) != null) {
					addAttribute("VGCLabels.cards.cleaned", CARDSCLEANED, atts);
					addAttribute("VGCLabels.cards.traced", TRACED, atts);
				}
				addAttribute("VGCLabels.card.cleaning.times", DURATIONMS, atts);
				// Kickoff, trace rate and trace target are only recorded for stats outside a gc
				// element.
				if (!isNestedGC) {
					addAttribute("VGCLabels.intended.kickoff", INTENDED_KICKOFF, atts);
					addAttribute("VGCLabels.trace.rate", TRACERATE, atts);
					addAttribute("VGCLabels.trace.target", TRACETARGET, atts);
					addAttribute("VGCLabels.concurrent.kickoff", ACTUAL_KICKOFF, atts);
				}
			} else if (name.equals("tenured")) {
				handleTenuredElement(atts);
			} else if (name.equals("nursery")) {
				handleNurseryElement(atts);
			} else if (name.equals("soa")) {
				handleSOAElement(atts);
			} else if (name.equals("loa")) {
				handleLOAElement(atts);
			} else if (name.equals(FLIPPED)) {
				handleFlippedElement(atts);
			} else if (name.equals(FAILED)) {
				handleFailedElement(atts);
			} else if (name.equals(TIMESMS)) {
				handleTimesMSElement(atts);
			} else if (name.equals(TIME)) {
				handleTimeElement(atts);

			} else if (isNestedGC) {
				// Compaction, reference clearing, class unloading, finalization and scavenger
				// details are only taken inside a gc element. Outside one, these names are
				// ignored.
				if (name.equals(COMPACTION)) {
					String comment = atts.getValue("reason");
					addAttribute("VGCLabels.amount.compacted", "movebytes",
							atts, comment);
					addAttribute("VGCLabels.objects.compacted", "movecount",
							atts, comment);

				} else if (name.equals(REFS_CLEARED)) {
					addAttribute("VGCLabels.soft.references.cleared", "soft",
							atts);
					addAttribute("VGCLabels.phantom.references.cleared",
							"phantom", atts);
					addAttribute("VGCLabels.weak.references.cleared", "weak",
							atts);
				} else if (name.equals("classesunloaded")) {
					addAttribute("VGCLabels.classes.unloaded", COUNT, atts);
					addAttribute("VGCLabels.class.unloading.time", TIMETAKENMS,
							atts);
				} else if (name.equals("classloadersunloaded")) {
					addAttribute("VGCLabels.class.loaders.unloaded", COUNT, atts);
					addAttribute("VGCLabels.classloader.unloading.time",
							TIMETAKENMS, atts);
				} else if (name.equals(CLASSUNLOADING)) {
					addAttribute("VGCLabels.classes.unloaded", CLASSES, atts);
					addAttribute("VGCLabels.class.unloading.time", TIMETAKENMS,
							atts);
					addAttribute("VGCLabels.class.loaders.unloaded",
							CLASSLOADERS, atts);
				} else if (name.equals("finalization")) {
					addAttribute("VGCLabels.objects.queued.for.finalization",
							OBJECTSQUEUED, atts);
				} else if (name.equals(SCAVENGER)) {
					addAttribute("VGCLabels.tilt.ratio", "tiltratio", atts);
				}
			} else if (name.equals(MINIMUM)) {
				addAttribute("VGCLabels.request.sizes.which.triggered.failures", REQUESTEDBYTES, atts);
			} else if (name.equals(REFS)) {
				handleRefsElement(atts);
			}
		}
	}

	// A refs element with neither threshold attribute carries no data and is skipped. Cleared
	// counts are derived as before minus after, e.g. 120 soft references before and 100 after give
	// 20 cleared, so a before refs element should have been parsed earlier in the same collection.
	private void handleRefsElement(Attributes atts) {
		// If the refs doesn't have any data then don't process this stanza
		if (atts.getValue(DYNAMIC_SOFT_REFERENCE_THRESHOLD) == null
		 && atts.getValue(MAX_SOFT_REFERENCE_THRESHOLD) == null) {
			return;
		}
		// Before the collection started
		if (beforeCollection) {
			// And we are starting the beforeCollection refs stanza
			addAttribute("VGCLabels.soft.references.before.collection", "soft", atts);
			addAttribute("VGCLabels.phantom.references.before.collection", "phantom", atts);
			addAttribute("VGCLabels.weak.references.before.collection", "weak", atts);
		} else {
			// And we are starting the afterCollection refs stanza
			addAttribute("VGCLabels.soft.references.after.collection", "soft", atts);
			addAttribute("VGCLabels.phantom.references.after.collection", "phantom", atts);
			addAttribute("VGCLabels.weak.references.after.collection", "weak", atts);

			// Add the infered values to the Data
			double softCleared = dataManager.getLastValue("VGCLabels.soft.references.before.collection") -
					dataManager.getLastValue("VGCLabels.soft.references.after.collection");

			addDataPoint("VGCLabels.soft.references.cleared", softCleared, currentComment);
			double phantomCleared = dataManager.getLastValue("VGCLabels.phantom.references.before.collection") -
					dataManager.getLastValue("VGCLabels.phantom.references.after.collection");

			addDataPoint("VGCLabels.phantom.references.cleared", phantomCleared, currentComment);

			double weakCleared = dataManager.getLastValue("VGCLabels.weak.references.before.collection") -
					dataManager.getLastValue("VGCLabels.weak.references.after.collection");

			addDataPoint("VGCLabels.weak.references.cleared", weakCleared, currentComment);

			addAttribute("VGCLabels.dynamic.soft.reference.threshold", DYNAMIC_SOFT_REFERENCE_THRESHOLD, atts);
			addAttribute("VGCLabels.max.soft.reference.threshold", MAX_SOFT_REFERENCE_THRESHOLD, atts);
		}
	}

	private void handleGC(Attributes atts) {
		// Marks the start of an individual collection. The scope is appended to the current
		// comment so later points in this gc carry both reason and scope. Scope and interval are
		// recorded only when a type attribute is present.
		isNestedGC = true;
		// Store the interval value so that it can
		// be used with the correct collection type.
		double interval = convertStringToNumber(atts.getValue(INTERVALMS));
		if (atts.getValue("type") != null) {
			String type = atts.getValue("type");
			currentComment += SCOPE_COMMENT.format(new Object[] { VGCGCScopes
					.intToDisplayName(VGCGCScopes.nameToInt(type)) });
			addDataPoint("VGCLabels.gc.scopes", VGCGCScopes.nameToInt(type), type);
			addDataPoint("VGCLabels.gc.intervals", interval, currentComment);
		}
	}

	/**
	 * Stores the interval based on the GC trigger scope
	 * @param name
	 * @param interval
	 */
	private void storeTriggerIntervals(String name,
			double interval) {
		if (AF.equals(name)) {
			addDataPoint("VGCLabels.af.intervals", interval, currentComment);
		} else if (SYS.equals(name)) {
			addDataPoint("VGCLabels.sys.intervals", interval, currentComment);
		} else if (CON.equals(name)) {
			addDataPoint("VGCLabels.con.intervals", interval, currentComment);
		}
	}

	private void handleStartOfGCStanza(Attributes atts, String name) {
		// The comment is rebuilt from the trigger name, which drops any scope text added by the
		// previous gc.
		currentComment = REASON_COMMENT.format(new Object[] { name });
		// Reset these values for the next GC
		// These are set with stanzas at the end of
		// the GC after these stanzas need to be
		// reset.
		cardCleaningTime = 0;
		sweepConnectTime = 0;
		beforeCollection = true;
		double interval = convertStringToNumber(atts.getValue(INTERVALMS));
		// The stanza is skipped only when intervalms is missing (-1) and the event is a completed
		// full sweep.
		if (interval > -1 || !"completed full sweep".equals(atts.getValue(EVENT))) {
			calculateTimestamp(atts, name, interval);
			addAttribute("VGCLabels.trigger.intervals", INTERVALMS, atts);
			// Only af, sys, and a con whose event is collection count as a collection. These
			// record a reason and a trigger interval, reset the before and after counters, and
			// mark the data as worth writing out.
			if ("af".equals(name)
					|| "sys".equals(name)
					|| ("con".equals(name) && COLLECTION.equals(atts
							.getValue(EVENT)))) {
				addDataPoint("VGCLabels.gc.reasons", VGCGCReasons.nameToInt(name),name);
				storeTriggerIntervals(name, interval);
				// Reset the counts, as this is overwritten with each
				// collection, and data must only be stored for the
				// first and last instance
				soaCount = 0;
				loaCount = 0;
				tenuredCount = 0;
				nurseryCount = 0;
				isGoodData = true;
			}
		}
	}

	private void handleVerboseGC(Attributes atts) {
		// Every verbosegc element counts as a JVM start. A restart point is only added when the
		// data manager already has a current x position above -1.
		restartCount++;
		if (dataManager.getCurrentX() > -1) {
			addDataPoint("VGCLabels.jvm.restarts", 1, "");
		}
		workOutVersion(atts);
	}

	private void handleTimeElement(Attributes atts) {
		// Inside a gc, totalms is a pause without exclusive access. In the trigger stanza outside
		// a gc, it includes exclusive access. When totalms is missing outside a gc, the exclusive
		// access time is recorded instead.
		double y = convertStringToNumber(atts.getValue(TOTALMS));
		if (y > -1) {
			if (isNestedGC) {
				addDataPoint("VGCLabels.pause.times.without.exclusive.access", y, currentComment);
				// We are within a GC stanza
			}

			if (y > -1) {
				durations[reasonIndex] = y;
			}
			// if this element is not the <time .../> from underneath a
			// GC trigger stanza
			if (!isNestedGC) {
				addDataPoint("VGCLabels.pause.times.with.exclusive.access", y, currentComment);
			}
		} else if (!isNestedGC) {
			// this stanza is within a GC stanza, so we should get the
			// exclusive access details
			addAttribute("VGCLabels.exclusive.access.times", EXCLUSIVEACCESSMS, atts);
		}
	}

	private void handleTimesMSElement(Attributes atts) {
		double time = convertStringToNumber(atts.getValue("total"));
		double y = time;
		// some stats tags may come before this total which
		// will be added to the time we are already parsing but
		// if there isn't any they will be set to 0 so this
		// will have no effect on the final total
		y += cardCleaningTime;
		y += sweepConnectTime;
		addDataPoint("VGCLabels.pause.times.without.exclusive.access", y,
				currentComment);
		if (isNestedGC) {
			addAttribute("VGCLabels.mark.times", "mark", atts);
			addAttribute("VGCLabels.sweep.times", "sweep", atts);
			addAttribute("VGCLabels.compact.times", "compact", atts);
		}

	}

	private void handleFlippedElement(Attributes atts) {
		double numberFlipped = convertStringToNumber(atts.getValue(OBJECT_COUNT));
		// Flipped data is recorded only inside a gc, and only when objectcount parses to zero or
		// more.
		if (numberFlipped >= 0) {
			if (isNestedGC) {
				addAttribute("VGCLabels.amount.flipped", "bytes", atts);
				addAttribute("VGCLabels.objects.flipped", OBJECT_COUNT, atts);
			}
		}
	}

	private void handleFailedElement(Attributes atts) {
		String type = atts.getValue("type");
		// Only failed elements of type flipped or tenured are recorded.
		if (type.equals(FLIPPED)) {
			// The first set of data points here represent the total
			// Flipped, is this correct?
			addAttribute("VGCLabels.amount.failed.flipped", "bytes", atts);
			addAttribute("VGCLabels.objects.failed.flipped", OBJECT_COUNT, atts);
		}else if(type.equals("tenured")) {
			addAttribute("VGCLabels.amount.failed.tenured", "bytes", atts);
			addAttribute("VGCLabels.objects.failed.tenured", OBJECT_COUNT, atts);
		}
	}

	private void handleTenuredElement(Attributes atts) {
		if (isNestedGC) {
			// As in the deltas stanza, some of the data only exists
			// in some of the stanzas we are dealing with, so we
			// have to specifically look for that data and parse and
			// store it at the right moment. Store the reason on the
			// x axis as this is the most obvious thing to look for
			// in the graph.
			String totalBytes = atts.getValue(TOTALBYTES);
			if (totalBytes != null) {
				double heapSize = convertStringToNumber(totalBytes);
				// Store the flat heap size if this is not a gencon heap
				if(!isGencon){
					addDataPoint("VGCLabels.flat.heap.size", heapSize, currentComment);
					String freeBytes = atts.getValue(FREEBYTES);
					if(freeBytes != null){
						double free = convertStringToNumber(freeBytes);
						addDataPoint("VGCLabels.free.flat.heap",free,currentComment);
					}

				} else {
					// Calculate the flat heap size
					addDataPoint("VGCLabels.tenured.heap.size", heapSize, currentComment);
					addAttribute("VGCLabels.free.tenured.heap", "freebytes", atts);
					double nurserySize = dataManager.getLastValue("VGCLabels.nursery.size");
					// For gencon the flat heap is derived as tenured plus the latest nursery size,
					// e.g. 800 MB tenured and 200 MB nursery give 1000 MB. This relies on the
					// nursery element having been parsed first within the same gc.
					double derivedFlatSize = heapSize + nurserySize;
					addDataPoint("VGCLabels.flat.heap.size", derivedFlatSize,currentComment);
					// Calculate the flat heap free
					String freeTenuredBytes = atts.getValue(FREEBYTES);
					if(freeTenuredBytes != null){
						double freeNurseryBytes = dataManager.getLastValue("VGCLabels.free.nursery.heap");
						// Flat free is tenured free plus the latest free nursery value, e.g. 300
						// plus 50 gives 350.
						double derivedFlatFree = convertStringToNumber(freeTenuredBytes)
								+ freeNurseryBytes;
						addDataPoint("VGCLabels.free.flat.heap",derivedFlatFree,currentComment);
					}

				}
			}
		} else {
			tenuredCount++;
			String totalBytes = atts.getValue(TOTALBYTES);
			if (totalBytes != null) {
				String freeBytes = atts.getValue(FREEBYTES);
				double heapSize = convertStringToNumber(totalBytes);
				double free = convertStringToNumber(freeBytes);
				// Store the first occurance of heap free & total
				if (tenuredCount == 1) {
					if (freeBytes != null) {
						// Store the flat heap size if this is not a gencon heap
						if (!isGencon) {
							addDataPoint("VGCLabels.free.flat.heap.before.gc", free, currentComment);
							addDataPoint("VGCLabels.total.flat.heap.before.gc", heapSize, currentComment);
						} else {
							addDataPoint("VGCLabels.free.tenured.heap.before.gc", free, currentComment);
							addDataPoint("VGCLabels.total.tenured.heap.before.gc", heapSize, currentComment);
							// Calculate the flat heap free before gc
							double freeNurseryBytes = dataManager.getLastValue("VGCLabels.free.nursery.heap.before.gc");
							double totalNurseryBytes = dataManager.getLastValue("VGCLabels.nursery.size.before");
							double derivedFlatFree = freeNurseryBytes + free;
							double derivedHeapSize = totalNurseryBytes + heapSize;
							addDataPoint("VGCLabels.free.flat.heap.before.gc",derivedFlatFree,currentComment);
							addDataPoint("VGCLabels.total.flat.heap.before.gc",derivedHeapSize,currentComment);
						}
					}
				} else {
					// Not the first tenured element parsed, so store as flat heap
					// though if this is a gencon heap and we have this data from the
					// the nursery then also add it in and calculate the derived flat
					// heap value.
					if (!isGencon) {
						addDataPoint("VGCLabels.free.flat.heap.after.all.gcs",free, currentComment);
						addDataPoint("VGCLabels.total.flat.heap.after.all.gcs",heapSize, currentComment);
					} else {
						// We have both Nursery and the current Tenured Free & Total
						double freeNurseryBytes = dataManager.getLastValue("VGCLabels.free.nursery.heap.after.all.gcs");
						double totalNurseryBytes = dataManager.getLastValue("VGCLabels.total.nursery.heap.after.all.gcs");

						addDataPoint("VGCLabels.free.tenured.heap.after.all.gcs", free, currentComment);
						double derivedFlatFree = freeNurseryBytes + free;
						double derivedHeapSize = totalNurseryBytes + heapSize;
						addDataPoint("VGCLabels.free.flat.heap.after.all.gcs",derivedFlatFree,currentComment);
						addDataPoint("VGCLabels.total.flat.heap.after.all.gcs",derivedHeapSize,currentComment);
					}
				}
			}
		}
		// As we only store the first instance of free & total then the information
		// regarding amount promoted is useful.
		addAttribute("VGCLabels.amount.tenured", "bytes", atts);
		addAttribute("VGCLabels.objects.tenured", OBJECT_COUNT, atts);
	}

	private void handleSOAElement(Attributes atts) {
		// When we are parsing GC stanza's we are only interested in tenure free,
		// total and reason not in gencon either
		if(!isNestedGC){
			soaCount++;
			String freeBytes = atts.getValue(FREEBYTES);
			String totalBytes = atts.getValue(TOTALBYTES);
			if(freeBytes != null){
				double free = convertStringToNumber(freeBytes);
				double total = convertStringToNumber(totalBytes);
				// Store the first occurance of soa heap free & total
				if(soaCount == 1){
					addDataPoint("VGCLabels.free.soa.before.collection", free, currentComment);
					addDataPoint("VGCLabels.total.soa.before", total, currentComment);
				}
			}
		} else {
			// The SOA stanza seems to take its position as after the limits attrubute, i.e. on the second line
			// of the VGC, therefore we have to store the data for combining in the same chart.
			addAttribute("VGCLabels.free.soa.after.collection", FREEBYTES, atts);
			addAttribute("VGCLabels.total.soa.after", TOTALBYTES, atts);
		}
	}

	private void handleLOAElement(Attributes atts) {
		// When we are parsing GC stanza's we are only interested in tenure free,
		// total and reason not in gencon either
		if(!isNestedGC){
			loaCount++;
			String freeBytes = atts.getValue(FREEBYTES);
			String totalBytes = atts.getValue(TOTALBYTES);
			if(freeBytes != null){
				double free = convertStringToNumber(freeBytes);
				double total = convertStringToNumber(totalBytes);
				// Store the first occurance of loa heap free & total
				if(loaCount == 1){
					addDataPoint("VGCLabels.free.loa.before.collection", free, currentComment);
					addDataPoint("VGCLabels.total.loa.before", total, currentComment);
				}
			}
		} else {
			// The LOA stanza seems to take its position as after the limits attrubute, i.e. on the second line
			// of the VGC, therefore we have to store the data for combining in the same chart.
			addAttribute("VGCLabels.free.loa.after.collection", FREEBYTES, atts);
			addAttribute("VGCLabels.total.loa.after", TOTALBYTES, atts);
		}
	}

	private void handleNurseryElement(Attributes atts) {
		// We know that this is therefore a gencon heap
		isGencon = true;
		// As we may encounter multiple nursery stanzas depending on the
		// GC reason, ensure that the we only add data points once to the
		// AxisChart.  Store free & total. Reason labels are added in
		// the Tenured stanza
		String totalBytes = atts.getValue(TOTALBYTES);
		if (totalBytes != null) {
			// Inside a gc, the nursery size and free bytes are after-collection values that the
			// tenured handling later adds to its own.
			if (isNestedGC) {
				double heapSize = convertStringToNumber(totalBytes);
				addDataPoint("VGCLabels.nursery.size", heapSize, currentComment);
				// This must be free AFTER the GC, therefore we will use the chart to
				// calculate the before free value and add an associated derived dataset
				addAttribute("VGCLabels.free.nursery.heap", "freebytes", atts);
				addAttribute("VGCLabels.tenure.age", "tenureage", atts);
			} else {
				// Outside a gc, the first nursery element per collection is the before-GC state,
				// and later ones are the after-all-gcs state.
				nurseryCount++;
				String freeBytes = atts.getValue(FREEBYTES);
				if (nurseryCount == 1) {
					double heapSize = convertStringToNumber(totalBytes);
					addDataPoint("VGCLabels.nursery.size.before", heapSize, currentComment);
					if(freeBytes != null){
						double free = convertStringToNumber(freeBytes);
						addDataPoint("VGCLabels.free.nursery.heap.before.gc", free, currentComment);
					}
				} else {
					double free = convertStringToNumber(freeBytes);
					addDataPoint("VGCLabels.free.nursery.heap.after.all.gcs", free, currentComment);
					double heapSize = convertStringToNumber(totalBytes);
					addDataPoint("VGCLabels.total.nursery.heap.after.all.gcs", heapSize, currentComment);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = qName;
		// Closing a gc returns to trigger-stanza handling and makes later refs elements
		// after-collection values. Closing the file writes out everything collected.
		if (name.equals("gc")) {
			isNestedGC = false;
			beforeCollection = false;
		} else if(name.equals(SYSTEM_GC)){
			ignoreStanza = false;
		}else if(name.equals("file")){
			writeOutSourceData();
		}

	}

	private void writeOutSourceData() {
		// Metronome logs produce no data points, though the attributes below are still written.
		if (version != null && version.indexOf("-Metronome") >= 0) {
			isGoodData = false;
		}

		// Attributes are written whether or not the data points are kept.
		if (!gcAttributes.isEmpty()){
			sourceData.addData(gcAttributes, DataLevel.VARIANT);
		}
		if (!systemAttributes.isEmpty()) {
			sourceData.addData(systemAttributes, DataLevel.VARIANT);
		}
		if (isGoodData) {

			// Ensure that the dataset exist to calculate the combined free nursery and tenured heap
			// Ensure thatt the dataset exists to add the free heap and total derived heap to, so that
			// tenured and nursery heaps can be added together to visualise as Flat heap values.
			dataManager.ensureExistanceOf("VGCLabels.free.tenured.heap.before.gc");
			dataManager.ensureExistanceOf("VGCLabels.free.nursery.heap.before.gc");
			dataManager.ensureExistanceOf("VGCLabels.free.tenured.heap.after.all.gcs");
			dataManager.ensureExistanceOf("VGCLabels.free.nursery.heap.after.all.gcs");

			dataManager.ensureExistanceOf("VGCLabels.free.nursery.heap");
			dataManager.ensureExistanceOf("VGCLabels.tenured.heap.size");
			dataManager.ensureExistanceOf("VGCLabels.free.tenured.heap");

			dataManager.ensureExistanceOf("VGCLabels.free.flat.heap.before.gc");
			dataManager.ensureExistanceOf("VGCLabels.free.flat.heap.after.all.gcs");

			dataManager.ensureExistanceOf("VGCLabels.nursery.size.before");
			dataManager.ensureExistanceOf("VGCLabels.nursery.size");
			dataManager.ensureExistanceOf("VGCLabels.total.nursery.heap.after.all.gcs");

			dataManager.ensureExistanceOf("VGCLabels.amount.flipped");
			dataManager.ensureExistanceOf("VGCLabels.amount.tenured");

			dataManager.ensureExistanceOf("VGCLabels.amount.failed.tenured");
			dataManager.ensureExistanceOf("VGCLabels.amount.failed.flipped");


			dataManager.ensureExistanceOf("VGCLabels.concurrent.kickoff");
			dataManager.ensureExistanceOf("VGCLabels.max.soft.reference.threshold");
			dataManager.ensureExistanceOf("VGCLabels.phantom.references.after.collection");
			dataManager.ensureExistanceOf("VGCLabels.phantom.references.before.collection");
			dataManager.ensureExistanceOf("VGCLabels.soft.references.after.collection");
			dataManager.ensureExistanceOf("VGCLabels.soft.references.before.collection");
			dataManager.ensureExistanceOf("VGCLabels.weak.references.after.collection");
			dataManager.ensureExistanceOf("VGCLabels.weak.references.before.collection");

			dataManager.ensureExistanceOf("VGCLabels.tenure.age");
			dataManager.ensureExistanceOf("VGCLabels.tilt.ratio");

			dataManager.ensureExistanceOf("VGCLabels.classloader.unloading.time");
			dataManager.ensureExistanceOf("VGCLabels.class.loaders.unloaded");
			dataManager.ensureExistanceOf("VGCLabels.classes.unloaded");
			dataManager.ensureExistanceOf("VGCLabels.class.unloading.time");

			dataManager.ensureExistanceOf("VGCLabels.request.sizes.which.triggered.failures");
			dataManager.ensureExistanceOf("VGCLabels.dynamic.soft.reference.threshold");
			dataManager.ensureExistanceOf("VGCLabels.card.cleaning.times");
			dataManager.ensureExistanceOf("VGCLabels.cards.cleaned");
			dataManager.ensureExistanceOf("VGCLabels.cards.traced");
			dataManager.ensureExistanceOf("VGCLabels.intended.kickoff");
			dataManager.ensureExistanceOf("VGCLabels.trace.rate");
			dataManager.ensureExistanceOf("VGCLabels.trace.target");
			dataManager.ensureExistanceOf("VGCLabels.gc.reasons");
			// restartCount counts verbosegc elements, so a value above 1 means the JVM restarted
			// within this file.
			if (restartCount > 1) {
				String message = MessageFormat.format(
						VM_RESTART_WARNING_CONTENTS, restartCount);
				UnstructuredData restarts = factory.createUnstructuredData("VGCLabels.restart.warning",
						Messages
						.getString("VGCLabels.restart.warning"), message);
				sourceData.addData(restarts, DataLevel.VARIANT);
			}
			// A fallback version label is recorded when the log gave none.
			if (version == null) {
				version = "IBM J9 ";
			}

			recordVersion();

			// Record the name of the source file
			if (sourceName != null) {
				recordSourceName();
			}

			// The data manager is completed only when at least one collection marked the data as
			// good.
			dataManager.complete();
		}
	}

	// Results are grouped under the same category as InstanceVGCParser.
	protected String getCategory() {
		return InstanceVGCParser.CATEGORY;
	}

	@Override
	protected void initialiseSpecificSourceData(OutputProperties properties) {
		// Nothing specific to initialise

	}
}
