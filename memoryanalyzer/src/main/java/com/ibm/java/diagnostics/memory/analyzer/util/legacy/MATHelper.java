/*
 * Reads values out of an Eclipse MAT heap snapshot and turns them into plain Java data, through
 * static helpers: field readers for primitives, boxed values, strings and primitive arrays;
 * walkers for dumped map, tree and list layouts; and lookups of dump-wide facts such as time zone,
 * creation time, command line, system properties and bit mode. Lookups that cost time store their
 * answer as a SnapshotInfo property under a SNAPSHOT_PROPERTY_* key, and a DummySerializable there
 * marks a search that found nothing, so it is not repeated. The lookups depend on each other in a
 * fixed order: the time zone reads system properties, and the date format, calendars and startup
 * time all need the time zone first. Messages go to the Eclipse platform log through raiseMessage.
 * Other helpers format byte sizes, durations, hex addresses and MAT query links. Commands are run
 * against the dump by reflection on DTFJ classes, or through DDRInteractive.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.legacy;

import com.ibm.j9ddr.tools.ddrinteractive.DDRInteractive;
import com.ibm.java.diagnostics.memory.analyzer.util.DummySerializable;
import com.ibm.java.diagnostics.memory.analyzer.util.EnhancedInstant;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.inspections.collectionextract.CollectionExtractionUtils;
import org.eclipse.mat.inspections.collectionextract.ExtractedCollection;
import org.eclipse.mat.inspections.collectionextract.ExtractedMap;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.Spec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.SnapshotInfo;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IInstance;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.model.PrettyPrinter;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

public class MATHelper {

	/**
	 * Yields count bytes starting at a DTFJ image pointer by calling its getByteAt method
	 * reflectively with offsets 0, 1, ..., count-1. The method object is passed in, so this class
	 * needs no DTFJ types at compile time.
	 */
	public static class RawDataIterator implements Iterator<Byte> {

		private final long count;
		private final Object imagePointer;
		private final Method ImagePointer_getByteAt;
		/**
		 * Offset of the next byte, relative to the image pointer; starts at 0 and advances only
		 * after a successful read.
		 */
		private long pos;

		public RawDataIterator(long count, Object imagePointer, Method ImagePointer_getByteAt) {
			this.count = count;
			this.imagePointer = imagePointer;
			this.ImagePointer_getByteAt = ImagePointer_getByteAt;
		}

		public boolean hasNext() {
			if (pos < count) {
				return true;
			}
			return false;
		}

		/**
		 * Iterator.next cannot throw checked exceptions, so every reflective failure is rethrown
		 * wrapped in a RuntimeException and pos is not advanced.
		 */
		public Byte next() {
			Byte result = null;

			try {
				result = (Byte) ImagePointer_getByteAt.invoke(imagePointer, pos);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}

			pos++;
			return result;
		}

		/**
		 * Removal has no meaning for a memory image; any call throws Error.
		 */
		public void remove() {
			throw new Error();
		}

	}

	/**
	 * Collects every object id by copying each class's instance ids into one array at a running
	 * offset. For example, classes with 3 and 2 instances fill slots 0-2 and then 3-4. The array
	 * is sized from the snapshot's object count. Progress counts one unit per class, but
	 * workedAnotherOne reports nothing when the class count reaches MAX_LISTENER_WORKABLE.
	 */
	public static int[] getAllObjects(ISnapshot snapshot, IProgressListener listener)
			throws SnapshotException {

		int totalObjects = snapshot.getSnapshotInfo().getNumberOfObjects();
		int[] ids = new int[totalObjects];

		Collection<IClass> classes = snapshot.getClasses();
		int offset = 0;
		try {
			int l = classes.size();
			listener.beginTask("Reading " + l + " classes...", l);

			for (IClass clazz : classes) {
				checkCanceled(listener);

				int[] classIds = clazz.getObjectIds();
				System.arraycopy(classIds, 0, ids, offset, classIds.length);
				offset += classIds.length;

				workedAnotherOne(listener, l);
			}
		} finally {
			// done() runs even when cancellation or a snapshot error ends the loop early, so the
			// listener is always closed.
			listener.done();
		}

		// The loop checks for cancel only before each class, so a cancel during the last class is
		// caught here rather than returning the array as complete.
		checkCanceled(listener);
		return ids;
	}

	public static final String CLAZZ_SYSTEM = System.class.getCanonicalName();

	public static final Date MIN_DATE = new Date(Date.UTC(1970, 1, 1, 0, 0, 0));

	/**
	 * Task size at or above which workedAnotherOne stops reporting single units. Defaults to 500
	 * and is overridden by a system property named after this class plus ".MAX_LISTENER_WORKABLE".
	 */
	private static int MAX_LISTENER_WORKABLE = 500;

	public static final String newline;
	static {
		// The default is turned into a string so that an unset property falls back to 500. A
		// non-numeric value throws NumberFormatException during class initialization.
		MAX_LISTENER_WORKABLE = Integer.parseInt(System.getProperty(MATHelper.class.getName() + ".MAX_LISTENER_WORKABLE", new StringBuilder().append(MAX_LISTENER_WORKABLE).toString()));

		newline = System.getProperty("line.separator");
	}
	/**
	 * Static initializers run in the order they appear in the source, so newline is already set by
	 * the block above when this field is built.
	 */
	public static final String htmlnewline = new StringBuilder().append("<br />").append(newline).toString();
	/**
	 * Groups digits by thousands with no fraction digits; for example, 1234567 formats as
	 * "1,234,567".
	 */
	private static DecimalFormat df = new DecimalFormat("###,###,###,###,##0");

	private static final String ENC = "UTF-8";
	public static final Logger LOG = Logger.getLogger("com.ibm.java.diagnostics.memory.analyzer.util");

	/**
	 * Keys for values cached per snapshot in its SnapshotInfo properties; see the methods that
	 * read and set each one.
	 */
	public static final String SNAPSHOT_PROPERTY_DEFAULT_TIME_ZONE = "SNAPSHOT_PROPERTY_DEFAULT_TIME_ZONE";
	public static final String SNAPSHOT_PROPERTY_DEFAULT_DATE_FORMAT = "SNAPSHOT_PROPERTY_DEFAULT_DATE_FORMAT";
	public static final String SNAPSHOT_PROPERTY_APPROXIMATE_STARTUP_TIME = "SNAPSHOT_PROPERTY_APPROXIMATE_STARTUP_TIME";
	public static final String SNAPSHOT_PROPERTY_IS_CHILD_CLASSLOADER = "SNAPSHOT_PROPERTY_IS_CHILD_CLASSLOADER";
	public static final String SNAPSHOT_PROPERTY_IS_MISSING_CONTENTS = "SNAPSHOT_PROPERTY_IS_MISSING_CONTENTS";
	public static final String SNAPSHOT_PROPERTY_JAVA_VERSION = "SNAPSHOT_PROPERTY_JAVA_VERSION";

	public static final String DEFAULT_LOG_SOURCE = MATHelper.class
			.getCanonicalName();

	public static final String MAP_FIELD_KEY = "key";
	public static final String MAP_FIELD_VALUE = "value";

	/**
	 * Finds an 8-digit run, a dot and a 6-digit run anywhere in a file name; group 1 is parsed
	 * with PATTERN_DUMP_FORMAT1 as yyyyMMdd.HHmmss.
	 */
	public static final Pattern PATTERN_DUMP_FILENAME_DATE = Pattern.compile(".*(\\d\\d\\d\\d\\d\\d\\d\\d\\.\\d\\d\\d\\d\\d\\d).*");
	/**
	 * Finds a 10-digit run between two dots; getSnapshotCreationDate reads it as seconds since the
	 * epoch.
	 */
	public static final Pattern PATTERN_DUMP_FILENAME_DATE2 = Pattern.compile(".*\\.(\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d)\\..*");
	public static final DateTimeFormatter PATTERN_DUMP_FORMAT1 = DateTimeFormatter.ofPattern("yyyyMMdd.HHmmss");

	public static String getNewline(boolean isHtml) {
		return isHtml ? htmlnewline : newline;
	}

	/**
	 * Only "\n" is replaced, so in "\r\n" the carriage return is kept before the HTML break; null
	 * is returned unchanged.
	 */
	public static String toHtml(String str) {
		if (str != null)
			str = str.replace("\n", htmlnewline);

		return str;
	}

	/**
	 * Returns null both when the field is missing or null and when it holds a primitive value
	 * rather than a dumped object.
	 */
	public static IObject resolveIObject(IObject parent, String variableName) throws SnapshotException {
		IObject result = null;
		Object obj = parent.resolveValue(variableName);
		if (obj != null && obj instanceof IObject) {
			result = (IObject) obj;
		}
		return result;
	}

	/**
	 * Concatenates x then y; for example, {1, 2} and {3} give {1, 2, 3}. Both arrays must be
	 * non-null.
	 */
	public static int[] combineArrays(int[] x, int[] y) {
		int[] result = new int[x.length + y.length];
		System.arraycopy(x, 0, result, 0, x.length);
		System.arraycopy(y, 0, result, x.length, y.length);
		return result;
	}

	public static void raiseMessage(int status, String msg) {
		raiseMessage(status, msg, null);
	}

	public static void raiseMessage(int status, String msg, String source) {
		raiseMessage(status, msg, source, null);
	}

	/**
	 * Writes a Status to the platform log of the util bundle, with DEFAULT_LOG_SOURCE as the
	 * plug-in id when source is null. A failure to log is printed rather than thrown, so callers
	 * never fail because of logging. Whether or not logging works, the finally block also prints a
	 * given exception's stack trace to stderr.
	 */
	public static void raiseMessage(int status, String msg, String source,
			Throwable exception) {
		try {
			if (source == null)
				source = DEFAULT_LOG_SOURCE;

			Platform.getLog(Platform.getBundle("com.ibm.java.diagnostics.memory.analyzer.util"))
					.log(new Status(status, source, msg, exception));
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (exception != null) {
				exception.printStackTrace();
			}
		}
	}

	public static void raiseInfo(String message) {
		raiseMessage(Status.INFO, message, null);
	}

	public static void raiseWarning(String message) {
		raiseMessage(Status.WARNING, message, null);
	}

	public static void raiseError(String msg) {
		raiseError(msg, null);
	}

	public static void raiseError(String msg, String source) {
		raiseMessage(Status.ERROR, msg, source);
	}

	public static void raiseException(Throwable exception) {
		raiseException(exception, null);
	}

	/**
	 * The exception's localized message becomes the status text, so exception must be non-null.
	 */
	public static void raiseException(Throwable exception, String source) {
		raiseMessage(Status.ERROR, exception.getLocalizedMessage(), source, exception);
	}

	public static QuerySpec getNoMemoryContentsResult() {
		return new QuerySpec("Warning", new TextResult("<b>Warning</b>: It does not appear that this dump contains memory contents. If you are using IBM PHDs, you would need to switch to jextracted system dumps instead.", true));
	}

	/**
	 * Finds the time zone the dumped JVM ran in. First it tries the user.timezone system property.
	 * If that is absent, it tries the ID of the static defaultTimeZone held by the dump's TimeZone
	 * class. The answer, or a DummySerializable when neither source gives one, is cached in
	 * SnapshotInfo, so later calls return at once, with null for the marker. The method is
	 * synchronized so that concurrent callers do not both run the search.
	 */
	public static synchronized TimeZone getSnapshotTimeZone(ISnapshot snapshot)
			throws SnapshotException {
		TimeZone result = null;

		SnapshotInfo info = snapshot.getSnapshotInfo();
		Object cached = info.getProperty(SNAPSHOT_PROPERTY_DEFAULT_TIME_ZONE);
		if (cached != null) {
			if (cached instanceof DummySerializable)
				return null;

			result = (TimeZone)cached;
		}

		if (result == null) {
			// try jvm property
			String userTimezone = getSystemProperty(snapshot, "user.timezone");
			if (userTimezone != null && userTimezone.length() > 0) {
				// TimeZone.getTimeZone returns GMT for an ID it cannot understand, so any
				// non-empty property value gives a zone and the class-object fallback is skipped.
				result = TimeZone.getTimeZone(userTimezone);
			}

			// try VM class object
			if (result == null) {
				IClass[] classes = BasePlugin.findClasses(snapshot, TimeZone.class.getCanonicalName(), false);
				// Used only when the class lookup gives exactly one match; zero or several matches
				// skip this source.
				if (classes.length == 1) {
					IObject defaultTimeZone = (IObject) classes[0].resolveValue("defaultTimeZone");
					if (defaultTimeZone != null) {
						String defaultTimeZoneId = resolveValueString(defaultTimeZone, "ID");
						if (defaultTimeZoneId != null) {
							result = TimeZone.getTimeZone(defaultTimeZoneId);
						}
					}
				}
			}

			if (result == null) {
				raiseMessage(Status.INFO, "Could not find time zone.");

				// The marker is cached so that a dump with no zone is not searched again on each
				// call.
				info.setProperty(SNAPSHOT_PROPERTY_DEFAULT_TIME_ZONE, new DummySerializable());
			} else {
				raiseMessage(Status.INFO, new StringBuilder().append("Found snapshot time zone: ").append(result.getID()).toString());

				info.setProperty(SNAPSHOT_PROPERTY_DEFAULT_TIME_ZONE, result);
			}
		}

		return result;
	}

	/**
	 * Builds one SimpleDateFormat per snapshot and caches it. The format shows the zone name (z)
	 * only when a zone is known and is set to it. Without a zone, it formats in the analyzing
	 * JVM's default zone. The same cached instance is returned to every caller.
	 */
	public static synchronized DateFormat getSnapshotDateFormat(ISnapshot snapshot)
			throws SnapshotException {
		DateFormat result = null;

		SnapshotInfo info = snapshot.getSnapshotInfo();
		result = (DateFormat)info.getProperty(SNAPSHOT_PROPERTY_DEFAULT_DATE_FORMAT);

		if (result == null) {
			TimeZone tz = getSnapshotTimeZone(snapshot);
			if (tz == null) {
				result = new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS yyyy");
			} else {
				result = new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS z yyyy");
				result.setTimeZone(tz);
			}

			info.setProperty(SNAPSHOT_PROPERTY_DEFAULT_DATE_FORMAT, result);
		}

		return result;
	}

	public static Date resolveDate(IObject dateObject) throws SnapshotException {
		Date result = null;
		// fastTime is the milliseconds-since-epoch field of a dumped java.util.Date; null when it
		// cannot be read as a long.
		Long l = resolveValueLong(dateObject, "fastTime");
		if (l != null) {
			result = new Date(l);
		}
		return result;
	}

	public static Calendar resolveDateAsCalendar(IObject dateObject) throws SnapshotException {
		Calendar result = null;

		Date dt = resolveDate(dateObject);
		if (dt != null) {
			result = convertDateToCalendar(dateObject.getSnapshot(), dt);
		}

		return result;
	}

	/**
	 * Returns null rather than a calendar in the local zone when the snapshot's zone is unknown,
	 * so a null result can mean either no date or no zone.
	 */
	public static Calendar convertDateToCalendar(ISnapshot snapshot, Date dt) throws SnapshotException {
		Calendar result = null;
		TimeZone tz = getSnapshotTimeZone(snapshot);
		if (tz != null) {
			result = new GregorianCalendar();
			result.setTimeZone(tz);
			result.setTime(dt);
		}

		return result;
	}

	/**
	 * Estimates JVM startup as the earliest of several timestamps in the dump: the static lastRead
	 * of the com.ibm.ws.ffdc.FFDC class, and lastAccess of each VirtualHostMgrImpl instance. Only
	 * positive values count. Nothing is searched when the time zone is unknown. The result, or a
	 * DummySerializable marker when there is none, is cached like the time zone.
	 */
	public static Calendar getSnapshotApproximateStartupTime(ISnapshot snapshot)
			throws SnapshotException {
		Calendar result = null;

		SnapshotInfo info = snapshot.getSnapshotInfo();
		Object cached = info.getProperty(SNAPSHOT_PROPERTY_APPROXIMATE_STARTUP_TIME);
		if (cached != null) {
			if (cached instanceof DummySerializable)
				return null;

			result = (Calendar)cached;
		}

		if (result == null) {
			TimeZone tz = getSnapshotTimeZone(snapshot);
			if (tz != null) {
				List<Date> dates = new ArrayList<Date>();

				// FFDC lastRead
				IClass[] ffdc = BasePlugin.findClasses(snapshot, "com.ibm.ws.ffdc.FFDC", false);
				// The static field is read only when exactly one class of that name is found.
				if (ffdc.length == 1) {
					Long val = resolveValueLong(ffdc[0], "lastRead");
					if (val != null && val > 0) {
						dates.add(new Date(val));
					}
				}

				// VirtualHost lastAccess
				for (int vhmi : BasePlugin.findObjects(snapshot, "com.ibm.ws.runtime.component.VirtualHostMgrImpl")) {
					IObject vhmiObj = snapshot.getObject(vhmi);
					Long val = resolveValueLong(vhmiObj, "lastAccess");
					if (val != null && val > 0) {
						dates.add(new Date(val));
					}
				}

				if (dates.size() > 0) {
					// find the earliest date
					Collections.sort(dates);
					result = convertDateToCalendar(snapshot, dates.get(0));
				}

				if (result != null) {
					raiseMessage(Status.INFO, new StringBuilder().append("Guessing startup time for snapshot: ").append(getSnapshotDateFormat(snapshot).format(result.getTime())).toString());
				}
			}

			if (result == null) {
				info.setProperty(SNAPSHOT_PROPERTY_APPROXIMATE_STARTUP_TIME, new DummySerializable());
			} else {
				info.setProperty(SNAPSHOT_PROPERTY_APPROXIMATE_STARTUP_TIME, result);
			}
		}

		return result;
	}

	/**
	 * Tries several sources in order and stops at the first that gives a value. First comes a
	 * yyyyMMdd.HHmmss stamp in the file name, read as local time in the snapshot zone. Next, a
	 * 10-digit epoch-seconds run in the name. Then the creation date MAT recorded. Then
	 * currentApproxTime of the first QuickApproxTimeT object. Last comes the core file's
	 * timestamp, which is the only source built without a zone.
	 */
	public static EnhancedInstant getSnapshotCreationDate(ISnapshot snapshot)
			throws SnapshotException {
		EnhancedInstant result = null;

		TimeZone tz = getSnapshotTimeZone(snapshot);

		File pathFile = new File(snapshot.getSnapshotInfo().getPath());
		if (pathFile != null) {
			// Only the file name is matched, so digits in directory names are ignored.
			String path = pathFile.getName();
			if (path.length() > 0) {
				Matcher m = PATTERN_DUMP_FILENAME_DATE.matcher(path);
				if (m.matches()) {
					// LocalDateTime.parse throws DateTimeParseException to the caller when a field
					// is out of range, such as month 13; parse errors in the second pattern are
					// not thrown.
					result = new EnhancedInstant(LocalDateTime.parse(m.group(1), PATTERN_DUMP_FORMAT1), tz);
				} else {
					m = PATTERN_DUMP_FILENAME_DATE2.matcher(path);
					if (m.matches()) {
						// interpret as seconds from 1970 epoch
						try {
							// Seconds are multiplied by 1000 to get milliseconds. Any parse
							// failure is swallowed, which leaves result null so the later sources
							// are tried.
							result = new EnhancedInstant(Long.parseLong(m.group(1))*1000, tz);
						} catch (Throwable e) {
						}
					}
				}
			}
		}
		if (result == null) {
			Date dt = snapshot.getSnapshotInfo().getCreationDate();
			if (dt != null) {
				result = new EnhancedInstant(dt, tz);
			}
		}
		if (result == null) {
			int[] quickApproxIds = BasePlugin.findObjects(snapshot, "com.ibm.ws.timeutils.QuickApproxTimeT");
			if (quickApproxIds != null && quickApproxIds.length > 0) {
				IObject quickApprox = snapshot.getObject(quickApproxIds[0]);
				Long currentApproxTime = resolveValueLong(quickApprox, "currentApproxTime");
				if (currentApproxTime != null) {
					result = new EnhancedInstant(currentApproxTime.longValue(), tz);
				}
			}
		}
		if (result == null) {
			long coreFileTime = getCoreFileTimestamp(snapshot);
			// getCoreFileTimestamp returns 0 when it found nothing, so 0 is treated as no value.
			if (coreFileTime != 0) {
				result = new EnhancedInstant(coreFileTime);
			}
		}

		return result;
	}

	/**
	 * Reads the _pid string of the first PmiRmProcessLevelInfo object; null when there is none or
	 * the string is empty.
	 */
	public static Long getPID(ISnapshot snapshot)
			throws SnapshotException {
		Long result = null;

		int[] pmiIds = BasePlugin.findObjects(snapshot, "com.ibm.ws.pmi.reqmetrics.PmiRmProcessLevelInfo");
		if (pmiIds != null && pmiIds.length > 0) {
			IObject pmi = snapshot.getObject(pmiIds[0]);
			String pidString = resolveValueString(pmi, "_pid");
			if (pidString != null && pidString.length() > 0) {
				try {
					result = Long.parseLong(pidString);
				} catch (NumberFormatException e) {
					// Tried only after decimal parsing fails; for example, "1a2b" fails as decimal
					// and then reads as hex 6699. A string that is neither throws
					// NumberFormatException.
					result = Long.parseLong(pidString, 16);
				}
			}
		}

		return result;
	}

	public static Map<String, String> resolveProperties(IObject object) throws SnapshotException {
		Map<IObject, IObject> map = resolveMap(object);
		return resolveMapWithStringKeysAndValues(map);
	}

	/**
	 * Relies on MAT's collection extraction to recognize the map layout. A null or unrecognized
	 * object gives an empty map, never null. Keys are dumped objects, so two equal-looking keys
	 * stay separate here.
	 */
	public static Map<IObject, IObject> resolveMap(IObject object) throws SnapshotException {
		Map<IObject, IObject> result = new HashMap<IObject, IObject>();
		if (object != null) {
			ExtractedMap map = CollectionExtractionUtils.extractMap(object);
			if (map != null) {
				for (Map.Entry<IObject, IObject> kv : map) {
					result.put(kv.getKey(), kv.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Returns the entry objects themselves, not keys and values. Two layouts are handled. In the
	 * segmented one, a "segments" (or else "map") array holds segment objects, and the table of
	 * each is walked. Otherwise a single "table" array is walked. "table" is read only when
	 * neither segment field exists.
	 */
	public static List<IObject> resolveConcurrentHashMap(IObject object) throws SnapshotException {
		List<IObject> result = new ArrayList<IObject>();
		IObject segments = (IObject) object.resolveValue("segments");
		IObject tableAttr = null;
		if (segments == null) {
			segments = (IObject) object.resolveValue("map");
		}
		if (segments == null) {
			tableAttr = (IObject) object.resolveValue("table");
		}

		if (segments != null) {
			for (NamedReference ref : segments.getOutboundReferences()) {
				try {
					IObject table = (IObject) ref.getObject().resolveValue("table");
					if (table != null) {
						processHashTableOfConcurrentMap(result, table);
					}
				} catch (SnapshotException se) {
					raiseException(se);
				}
			}
		} else if (tableAttr != null) {
			processHashTableOfConcurrentMap(result, tableAttr);
		}
		return result;
	}

	/**
	 * Appends each bucket's head entry and then every entry reached through its next chain. The
	 * array's own class appears among its outbound references, so it is skipped.
	 */
	private static void processHashTableOfConcurrentMap(List<IObject> result, IObject mapArray) {
		for (NamedReference ref : mapArray.getOutboundReferences()) {
			try {
				IObject element = ref.getObject();
				if (isClassObject(element)) {
					continue;
				}
				extractEntry(result, element);

				// follow the collision chain of this bucket
				IObject nextEntry = (IObject) element.resolveValue("next");
				while (nextEntry != null) {
					extractEntry(result, nextEntry);
					nextEntry = (IObject) nextEntry.resolveValue("next");
				}
			} catch (SnapshotException se) {
				raiseException(se);
			}
		}
	}

	private static void extractEntry(List<IObject> result, IObject element) {
		result.add(element);
	}

	/**
	 * Like processHashTableOfConcurrentMap, but stores key to value pairs. Entries with a null key
	 * are dropped, and a later entry with the same key object replaces the earlier one.
	 */
	private static void processHashTable(Map<IObject, IObject> result, IObject mapArray) {
		for (NamedReference ref : mapArray.getOutboundReferences()) {
			try {
				IObject element = ref.getObject();
				if (isClassObject(element)) {
					continue;
				}
				extractKeyAndValue(result, element);

				IObject nextEntry = (IObject) element.resolveValue("next");
				while (nextEntry != null) {
					extractKeyAndValue(result, nextEntry);
					nextEntry = (IObject) nextEntry.resolveValue("next");
				}
			} catch (SnapshotException se) {
				raiseException(se);
			}
		}
	}

	/**
	 * Keys and values are turned into trimmed strings. A key that gives no string drops the pair.
	 * Values may become null. When two keys give the same string, whichever HashMap iteration
	 * reaches last wins.
	 */
	public static Map<String, String> resolveMapWithStringKeysAndValues(Map<IObject, IObject> map)
			throws SnapshotException {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<IObject, IObject> kv : map.entrySet()) {
			String key = getStringObjectValue(kv.getKey(), true, true);
			if (key != null) {
				String val = getStringObjectValue(kv.getValue(), true, true);
				result.put(key, val);
			}
		}
		return result;
	}

	private static void extractKeyAndValue(Map<IObject, IObject> result, IObject element) throws SnapshotException {
		IObject key = (IObject) element.resolveValue("key");
		if (key != null) {
			IObject val = (IObject) element.resolveValue("value");
			result.put(key, val);
		}
	}

	/**
	 * Field names are tried in the order elementData, array, table, backingMap, map, and the first
	 * non-null one is returned; null when none exists.
	 */
	public static IObject resolveMapArray(IObject object) throws SnapshotException {
		IObject result = null;
		result = (IObject) object.resolveValue("elementData");
		if (result == null) {
			result = (IObject) object.resolveValue("array");
		}
		if (result == null) {
			result = (IObject) object.resolveValue("table");
		}
		if (result == null) {
			result = (IObject) object.resolveValue("backingMap");
		}
		if (result == null) {
			result = (IObject) object.resolveValue("map");
		}
		return result;
	}

	/**
	 * Walks the tree iteratively with an explicit stack rather than recursion, so a deep tree
	 * cannot overflow the Java stack. Each node's key and value come from key/value, or from
	 * keys/values for nodes that hold arrays. A missing field stores a null key or value. The
	 * result is an unordered HashMap.
	 */
	public static Map<IObject, IObject> resolveTreeMap(IObject object) throws SnapshotException {
		Map<IObject, IObject> result = new HashMap<IObject, IObject>();
		IObject root = (IObject) object.resolveValue("root");
		if (root != null) {
			IObject key = (IObject) root.resolveValue("key");
			if (key == null) {
				key = (IObject) root.resolveValue("keys");
			}
			IObject value = (IObject) root.resolveValue("value");
			if (value == null) {
				value = (IObject) root.resolveValue("values");
			}
			result.put(key, value);

			List<IObject> pending = new ArrayList<IObject>();
			addTreeMapChildren(pending, root);
			while (!pending.isEmpty()) {
				// Taking from the end makes pending a stack. For example, a root with children L
				// and R pushes L then R, so R's subtree is handled first.
				IObject ref = pending.remove(pending.size() - 1);
				addTreeMapChildren(pending, ref);
				IObject k = (IObject) ref.resolveValue("key");
				if (k == null) {
					k = (IObject) ref.resolveValue("keys");
				}
				IObject v = (IObject) ref.resolveValue("value");
				if (v == null) {
					v = (IObject) ref.resolveValue("values");
				}
				result.put(k, v);
			}
		}
		return result;
	}

	/**
	 * Three layouts are tried: header/element, voidLink/data and first/item. The element field
	 * name follows the head that was found. The walk reads exactly "size" elements, starting after
	 * a sentinel head or at the first node.
	 */
	public static List<IObject> resolveLinkedList(IObject object) throws SnapshotException {
		List<IObject> result = new LinkedList<IObject>();
		String elementName = "element";
		IObject first = resolveIObject(object, "header");
		if (first == null) {
			first = resolveIObject(object, "voidLink");
			elementName = "data";
		}
		// When header is absent, elementName has already become "data" even if voidLink is absent
		// too; this check then switches both the head and the name to first/item.
		if (first == null) {
			first = resolveIObject(object, "first");
			elementName = "item";
		}
		if (first != null) {
			IObject ref = first;
			int size = resolveValueInt(object, "size");
			for (int i = 0; i < size; i++) {
				// Sentinel heads (header, voidLink) hold no element, so the walk steps to next
				// before every read. With first/item, the first node already holds element 0, so
				// stepping starts at i = 1. For size 2 this reads first.item and then
				// first.next.item.
				if (i > 0 || !"item".equals(elementName)) {
					ref = resolveIObject(ref, "next");
				}
				result.add(resolveIObject(ref, elementName));
			}
		}
		return result;
	}

	/**
	 * Reads the backing array from "array" or "elementData" and places each element by its
	 * reference name. Returns null when neither field holds an array. The result has one slot for
	 * each outbound reference except the array's class reference.
	 */
	public static IObject[] resolveArrayList(IObject object) throws SnapshotException {
		IObject[] result = null;
		Object arrayObj = object.resolveValue("array");
		if (arrayObj == null) {
			arrayObj = object.resolveValue("elementData");
		}
		if (arrayObj != null && arrayObj instanceof IArray) {
			IArray array = (IArray) arrayObj;
			List<NamedReference> outbounds = array.getOutboundReferences();
			result = new IObject[outbounds.size() - 1];
			for (NamedReference ref : outbounds) {
				try {
					if (isClassObject(ref.getObject())) {
						continue;
					}
					String refName = ref.getName();
					// Reference names look like "[3]"; the digits between the brackets give the
					// slot, so "[3]" fills result[3]. Names that do not parse are skipped by the
					// inner catch.
					if (refName != null && refName.charAt(0) == '[') {
						// reference names look like [index]
						try {
							int index = Integer.parseInt(refName.substring(1, refName.length() - 1));
							result[index] = ref.getObject();
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					System.out.print("hello");
				}
			}
		}
		return result;
	}

	/**
	 * MAT's list extraction gives entry ids in list order, and each id is loaded from the
	 * snapshot. A null or unrecognized object gives an empty list.
	 */
	public static List<IObject> resolveList(IObject object, ISnapshot snapshot) throws SnapshotException {
		List<IObject> listItems = new ArrayList<IObject>();
		if (object != null) {
			ExtractedCollection collection = CollectionExtractionUtils.extractList(object);
			if (collection != null) {
				int[] listItemIds = collection.extractEntryIds();
				for (int i = 0; i < listItemIds.length; i++) {
					listItems.add(snapshot.getObject(listItemIds[i]));
				}
			}
		}
		return listItems;
	}

	/**
	 * When two references share a name, the later one replaces the earlier in the map.
	 */
	public static Map<String, IObject> resolveOutboundReferences(IObject object) throws SnapshotException {
		Map<String, IObject> result = new HashMap<String, IObject>();
		if (object != null) {
			List<NamedReference> outbounds = object.getOutboundReferences();
			for (NamedReference ref : outbounds) {
				result.put(ref.getName(), ref.getObject());
			}
		}
		return result;
	}

	/**
	 * Returns next only when next and previous both exist and are different objects; a node whose
	 * next and previous are the same object gives null.
	 */
	public static IObject getNext(IObject linkedListElement) throws SnapshotException {
		IObject nextRef = resolveIObject(linkedListElement, "next");
		IObject previousRef = resolveIObject(linkedListElement, "previous");
		if (nextRef != null && previousRef != null && nextRef != previousRef) {
			return nextRef;
		}
		return null;
	}

	public static IObject getNextLeaf(IObject treeMapEntry) throws SnapshotException {
		IObject ref = resolveIObject(treeMapEntry, "left");
		if (ref != null) {
			return ref;
		}
		return null;
	}

	/**
	 * Pushes left before right, so resolveTreeMap takes the right child off the stack first.
	 */
	private static void addTreeMapChildren(List<IObject> pending, IObject entry) throws SnapshotException {
		IObject left = getNextLeaf(entry);
		if (left != null) {
			pending.add(left);
		}
		IObject right = resolveIObject(entry, "right");
		if (right != null) {
			pending.add(right);
		}
	}

	/**
	 * Reads only the entry objects held directly in the backing array found by resolveMapArray;
	 * entries chained through next are not followed. Keys that give no string are dropped. A null
	 * map argument throws IllegalArgumentException rather than returning empty.
	 */
	public static Map<String, IObject> resolveMapWithStringKeys(IObject object) throws SnapshotException {
		if (object == null) {
			throw new IllegalArgumentException("Map is null");
		}
		Map<String, IObject> result = new HashMap<String, IObject>();
		IObject mapArray = resolveMapArray(object);
		if (mapArray != null) {
			for (NamedReference ref : mapArray.getOutboundReferences()) {
				IObject element = ref.getObject();
				IObject key = (IObject) element.resolveValue("key");
				if (key != null) {
					String keyVal = getStringObjectValue(key);
					if (keyVal != null) {
						IObject val = (IObject) element.resolveValue("value");
						result.put(keyVal, val);
					}
				}
			}
		}
		return result;
	}

	public static IObject findSingleton(ISnapshot snapshot, String className) throws SnapshotException {
		IObject result = null;
		int[] ids = BasePlugin.findObjects(snapshot, className, true);
		// Null when the lookup returns no ids or more than one.
		if (ids.length == 1) {
			result = snapshot.getObject(ids[0]);
		}
		return result;
	}

	/**
	 * Tries three sources and uses a later one only when the earlier ones gave nothing. First, the
	 * static cachedVMArgs of com.ibm.oti.vm.VM. Second, the same field on java.lang.ClassLoader.
	 * Third, the vmArgs list of the sole VMManagementImpl object. Each class source needs exactly
	 * one matching class, and the last needs exactly one object.
	 */
	public static List<String> getCommandLineArgs(ISnapshot snapshot) throws SnapshotException {
		List<String> result = new ArrayList<String>();
		IClass[] classes = BasePlugin.findClasses(snapshot, "com.ibm.oti.vm.VM", true);
		if (classes.length == 1) {
			IClass clz = classes[0];
			processCachedVMArgs(result, clz);
		}

		if (result.size() == 0) {
			classes = BasePlugin.findClasses(snapshot, "java.lang.ClassLoader", false);
			if (classes.length == 1) {
				IClass clz = classes[0];
				processCachedVMArgs(result, clz);
			}
		}

		if (result.size() == 0) {
			int[] managementObjects = BasePlugin.findObjects(snapshot, "sun.management.VMManagementImpl");
			if (managementObjects.length == 1) {
				IObject managementObject = snapshot.getObject(managementObjects[0]);
				Object vmArgsObject = managementObject.resolveValue("vmArgs");
				if (vmArgsObject != null) {
					IObject vmArgs = (IObject) vmArgsObject;
					IObject[] vmArgsArray = resolveArrayList(vmArgs);
					if (vmArgsArray != null) {
						// Elements are added even when they convert to null, and slots
						// resolveArrayList left empty add null too; processCachedVMArgs instead
						// drops null and empty strings.
						for (IObject vmArg : vmArgsArray) {
							result.add(getStringObjectValue(vmArg));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Converts each element the cachedVMArgs array references into a string, keeping only
	 * non-empty ones.
	 */
	private static void processCachedVMArgs(List<String> result, IClass clz) throws SnapshotException {
		IObject cachedVMArgs = (IObject) clz.resolveValue("cachedVMArgs");
		if (cachedVMArgs != null) {
			for (NamedReference ref : cachedVMArgs.getOutboundReferences()) {
				IObject strObj = ref.getObject();
				String arg = getStringObjectValue(strObj);
				if (arg != null && arg.length() > 0) {
					result.add(arg);
				}
			}
		}
	}

	/**
	 * A delimiter goes in only once the builder is non-empty, so leading empty strings add none.
	 * For example, ["", "a"] with "," gives "a", while ["a", "", "b"] gives "a,,b".
	 */
	public static String combineList(List<String> list, String delimiter) {
		StringBuilder sb = new StringBuilder();
		for (String str : list) {
			if (sb.length() > 0) {
				sb.append(delimiter);
			}
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * Maps the object id to its heap address, then follows DTFJ by reflection: runtime, then
	 * JavaVM, then address space, then the image pointer at that address, then the JavaObject
	 * there, and finally getHashcode. Returns 0 when there is no runtime or any step gives null.
	 * Any reflective or DTFJ failure is rethrown as a SnapshotException.
	 */
	public static long getRuntimeHashcode(int objectId, ISnapshot snapshot, IProgressListener listener)
			throws SnapshotException {
		long result = 0;
		long heapAddress = snapshot.mapIdToAddress(objectId);
		Object javaRuntime = getDTFJJavaRuntime(snapshot, listener);
		if (javaRuntime != null) {
			try {
				Object javaVM = javaRuntime.getClass().getMethod("getJavaVM").invoke(javaRuntime);
				if (javaVM != null) {
					Object addressSpace = javaVM.getClass().getMethod("getAddressSpace").invoke(javaVM);
					if (addressSpace != null) {
						Object ip = addressSpace.getClass().getMethod("getPointer", java.lang.Long.TYPE).invoke(addressSpace, heapAddress);
						if (ip != null) {
							Class<?> imagePointerInterface = Class.forName("com.ibm.dtfj.image.ImagePointer");
							Method getObjectAtAddress = javaRuntime.getClass().getMethod("getObjectAtAddress", imagePointerInterface);
							Object obj = getObjectAtAddress.invoke(javaRuntime, ip);
							if (obj != null) {
								Method getHashcode = obj.getClass().getMethod("getHashcode");
								Long l = (Long) getHashcode.invoke(obj);
								if (l != null) {
									result = l;
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				throw new SnapshotException("DTFJ error", e);
			}
		}
		return result;
	}

	/**
	 * Loads the DTFJ JavaRuntime interface by name and asks the snapshot for an add-on of that
	 * type; null when the snapshot provides none. Class.forName throws rather than returning null,
	 * and any failure, including a missing DTFJ, becomes a SnapshotException.
	 */
	public static Object getDTFJJavaRuntime(ISnapshot snapshot, IProgressListener listener) throws SnapshotException {
		Object result = null;
		try {
			Class<?> jrclass = Class.forName("com.ibm.dtfj.java.JavaRuntime");
			if (jrclass != null) {
				result = snapshot.getSnapshotAddons(jrclass);
			}
			return result;
		} catch (Throwable e) {
			throw new SnapshotException("Could not load DTFJ", e);
		}
	}

	/**
	 * Sums the shallow heap of every object reachable from objectId within maxDepth reference
	 * steps, counting each object once. Unlike MAT's retained size, it counts objects that are
	 * also reachable from elsewhere. Class objects count only when their loader is the start
	 * object's loader or a descendant of it; skipClasses leaves out all of them.
	 */
	public static Statistics calculateNaiveRetainedHeapSize(ISnapshot snapshot, int objectId, int maxDepth,
			boolean skipClasses, IProgressListener listener) throws SnapshotException {
		Statistics result = new Statistics();
		BitSet visited = new BitSet();
		int classloaderId = snapshot.getObject(objectId).getClazz().getClassLoaderId();
		calculateNaiveRetainedHeapSize(snapshot, result, visited, objectId, 0, maxDepth, skipClasses, listener, classloaderId);
		return result;
	}

	/**
	 * Depth-first and recursive, so the Java stack grows with depth. Marking an object visited
	 * before the filters means an object rejected as a class is never looked at again and its
	 * references are not followed. With maxDepth 1, the start object is counted at depth 0, its
	 * direct referents are counted at depth 1, and HitMaxDepth is set.
	 */
	private static void calculateNaiveRetainedHeapSize(ISnapshot snapshot, Statistics stats, BitSet visited,
			int objectId, int currentDepth, int maxDepth, boolean skipClasses, IProgressListener listener,
			int classloaderId) throws SnapshotException {
		if (visited.get(objectId)) {
			return;
		}
		visited.set(objectId);

		checkCanceled(listener);

		boolean isClass = snapshot.isClass(objectId);
		if (skipClasses && isClass) {
			return;
		}

		int clid;
		if (isClass) {
			clid = ((IClass) snapshot.getObject(objectId)).getClassLoaderId();
		} else {
			clid = snapshot.getClassOf(objectId).getClassLoaderId();
		}

		// classes from unrelated class loaders are not counted
		if (isClass && clid != classloaderId && !isChildClassloader(snapshot, clid, classloaderId)) {
			return;
		}

		stats.Total += snapshot.getHeapSize(objectId);

		if (currentDepth >= maxDepth) {
			stats.HitMaxDepth = true;
			return;
		}

		int[] children = snapshot.getOutboundReferentIds(objectId);
		if (children.length > 0) {
			// Raised once for all children, so every direct referent is visited at the same depth.
			currentDepth++;
			for (int child : children) {
				calculateNaiveRetainedHeapSize(snapshot, stats, visited, child, currentDepth, maxDepth, skipClasses, listener, classloaderId);
			}
		}
	}

	/**
	 * Walks the "parent" field chain up from the child loader and reports whether potentialParent
	 * appears on it; equal ids are not treated as a match here. Each answer is cached per ordered
	 * pair, under a key such as SNAPSHOT_PROPERTY_IS_CHILD_CLASSLOADER plus "12:7" for child 12
	 * and parent 7.
	 */
	private static boolean isChildClassloader(ISnapshot snapshot, int potentialChild, int potentialParent)
			throws SnapshotException {
		String key = new StringBuilder().append(potentialChild).append(":").append(potentialParent).toString();
		Serializable cached = snapshot.getSnapshotInfo().getProperty(new StringBuilder().append(SNAPSHOT_PROPERTY_IS_CHILD_CLASSLOADER).append(key).toString());
		if (cached != null) {
			return (Boolean) cached;
		}

		boolean result = false;
		IObject potentialChildObject = snapshot.getObject(potentialChild);
		for (IObject obj = (IObject) potentialChildObject.resolveValue("parent"); obj != null; obj = (IObject) obj.resolveValue("parent")) {
			if (obj.getObjectId() == potentialParent) {
				result = true;
				break;
			}
		}

		snapshot.getSnapshotInfo().setProperty(new StringBuilder().append(SNAPSHOT_PROPERTY_IS_CHILD_CLASSLOADER).append(key).toString(), result);
		return result;
	}

	/**
	 * Splits the class path on ':' or ';' and each entry on '/' or '\'. After an "installedApps"
	 * segment, the segment two further on is the ear name with ".ear" removed, and the one three
	 * further on is the module. The first value found is kept for each across all entries. For
	 * example, ".../installedApps/cell/App.ear/web.war/x" gives "war:App/web.war". A module ending
	 * in "jar" gives "jar:", and an ear alone gives "app:App". Null when nothing matches.
	 */
	public static String inferApplicationFromClasspath(IObject object, String classPath) {
		String result = null;
		if (classPath != null) {
			String ear = null;
			String extra = null;
			String[] pieces = classPath.split("[:;]");
			for (String piece : pieces) {
				String[] pathPieces = piece.split("[/\\\\]");
				for (int i = 0; i < pathPieces.length; i++) {
					String pathPiece = pathPieces[i];
					if (pathPiece.equals("installedApps")) {
						if (ear == null && i + 2 < pathPieces.length) {
							ear = pathPieces[i + 2].replace(".ear", "");
						}
						if (extra == null && i + 3 < pathPieces.length) {
							extra = pathPieces[i + 3];
						}
					}
				}
			}

			if (extra != null) {
				if (extra.endsWith("jar")) {
					result = new StringBuilder().append("jar:").append(ear).append("/").append(extra).toString();
				} else {
					result = new StringBuilder().append("war:").append(ear).append("/").append(extra).toString();
				}
			} else if (ear != null) {
				result = new StringBuilder().append("app:").append(ear).toString();
			}
		}
		return result;
	}

	public static boolean isHashtable(ISnapshot snapshot, int objectId) throws SnapshotException {
		String className = getClassName(snapshot.getObject(objectId));
		// Exact name match, so subclasses of Hashtable give false.
		if (className.equals("java.util.Hashtable")) {
			return true;
		}
		return false;
	}

	/**
	 * Adds up the lengths of every array the object references directly, which counts bucket slots
	 * rather than stored entries; a table of length 11 holding 3 entries counts 11.
	 */
	public static int getHashtableEntryCount(ISnapshot snapshot, int objectId) throws SnapshotException {
		int count = 0;
		int[] outbounds = snapshot.getOutboundReferentIds(objectId);
		for (int outbound : outbounds) {
			IObject obj = snapshot.getObject(outbound);
			if (obj instanceof IArray) {
				IArray ar = (IArray) obj;
				count += ar.getLength();
			}
		}
		return count;
	}

	public static int getHashMapSize(IObject object) throws SnapshotException {
		// -1 when neither an elementCount nor a size field holds a value.
		int result = -1;
		Integer i = (Integer) object.resolveValue("elementCount");
		if (i == null) {
			i = (Integer) object.resolveValue("size");
		}
		if (i != null) {
			result = i;
		}
		return result;
	}

	public static Spec getPHDWarningSpec() {
		return new QuerySpec("Warning", new TextResult("This appears to be a PHD heapdump which has limited information. A <a href=\"http://docs.example/memoryanalyzer/index.html\">system dump</a> will have much more information.", true));
	}

	/**
	 * The buffer is sized from file.length(), and read is called until the buffer is full or read
	 * returns -1 at end of file. A file that ends early throws IOException. The stream is closed
	 * in every case.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		byte[] bytes = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			long length = file.length();
			bytes = new byte[(int) length];

			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}

			if (offset < bytes.length) {
				throw new IOException(new StringBuilder().append("Could not completely read file ").append(file.getName()).toString());
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return bytes;
	}

	public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
		OutputStream os = new FileOutputStream(file);
		os.write(bytes);
		os.close();
	}

	/**
	 * FileWriter uses the platform default charset. Closing the BufferedWriter also closes the
	 * FileWriter, so the outer close has no further effect.
	 */
	public static void writeStringToFile(File file, String str) throws IOException {
		FileWriter fw = null;
		try {
			fw = new FileWriter(file);
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(fw);
				bw.write(str);
				bw.flush();
			} finally {
				if (bw != null) {
					bw.close();
				}
			}
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
	}

	public static byte[] resolveValueBytes(IObject object,
			String valueName) throws SnapshotException {
		Object o = object.resolveValue(valueName);
		return getBytesFromObject(o);
	}

	public static byte[] getBytesFromObject(Object o) {
		return getBytesFromObject(o, 0);
	}

	/**
	 * len 0, or a len longer than the array, returns the whole array; for example, len 4 on a
	 * 10-byte array gives the first 4 bytes, and len 20 gives all 10. An array whose elements are
	 * not bytes throws ClassCastException.
	 */
	public static byte[] getBytesFromObject(Object o, int len) {
		byte[] result = null;
		if (o != null && o instanceof IPrimitiveArray) {
			IPrimitiveArray arr = (IPrimitiveArray) o;
			if (len != 0 && len <= arr.getLength()) {
				result = (byte[]) arr.getValueArray(0, len);
			} else {
				result = (byte[]) arr.getValueArray(0, arr.getLength());
			}
		}
		return result;
	}

	public static String resolve(IObject object) throws SnapshotException {
		return resolve(object, null);
	}

	/**
	 * With no name, the object itself is resolved through MAT's class-specific name resolvers.
	 * With a name, a field that holds an object is resolved the same way; otherwise the parent
	 * object's toString is returned. A null object gives null.
	 */
	public static String resolve(IObject object, String name)
			throws SnapshotException {
		String result = null;
		if (object != null) {
			if (name != null && name.length() > 0) {
				Object obj = object.resolveValue(name);
				if (obj instanceof IObject) {
					object = (IObject) obj;
					result = ClassSpecificNameResolverRegistry.resolve(object);
				} else {
					result = object.toString();
				}
			} else {
				result = ClassSpecificNameResolverRegistry.resolve(object);
			}
		}
		return result;
	}

	public static String resolveValueString(IObject object, String valueName)
			throws SnapshotException {
		return resolveValueString(object, valueName, true);
	}

	// this will be 0 for compressed strings
	public static int resolveValueStringCharLength(IObject object, String valueName)
			throws SnapshotException {
		try {
			// Only a char[] field gives a non-zero length. A missing field, a byte[] or other
			// primitive array, an object value, or any exception all give 0.
			Object o = object.resolveValue(valueName);
			if (o == null) {
				return 0;
			}

			if (o instanceof IPrimitiveArray) {
				IPrimitiveArray ar = (IPrimitiveArray) o;
				Object data = ar.getValueArray();
				if (data instanceof char[]) {
					char[] d = (char[])data;
					return d.length;
				}
			} else if (o instanceof IObject) {
				return 0;
			}
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * A missing field, or any exception, gives "" rather than null. A char[] becomes a String,
	 * trimmed if asked. An object value goes through getStringObjectValue. A primitive value, or a
	 * primitive array of another type, gives null.
	 */
	public static String resolveValueString(IObject object, String valueName, boolean trim)
			throws SnapshotException {
		try {
			Object o = object.resolveValue(valueName);
			String result = null;
			if (o == null) {
				return "";
			}
	
			if (o instanceof IPrimitiveArray) {
				IPrimitiveArray ar = (IPrimitiveArray) o;
				Object data = ar.getValueArray();
				if (data instanceof char[]) {
					char[] d = (char[])data;
					// A char array whose first char is NUL gives the literal "0"; for example,
					// {'\0', 'a'} gives "0", not "a".
					if (d.length > 0 && d[0] == 0) {
						result = "0";
					} else {
						result = new String((char[]) data);
						if (trim) {
							result = result.trim();
						}
					}
				}
			} else if (o instanceof IObject) {
				IObject resolvedObj = (IObject)o;
				result = getStringObjectValue(resolvedObj, trim);
			}
	
			return result;
		} catch (Exception e) {
			return "";
		}
	}

	public static int resolveValueIntFallback(IObject object, String valueName)
			throws SnapshotException {
		return resolveValueIntFallback(object, valueName, 0);
	}

	/**
	 * For example, a missing field with fallback 5 returns 5.
	 */
	public static int resolveValueIntFallback(IObject object, String valueName, int fallback)
			throws SnapshotException {
		int result = fallback;
		Integer i = resolveValueInt(object, valueName);
		if (i != null) {
			result = i;
		}
		return result;
	}

	/**
	 * Accepts two forms: a primitive int field, which MAT hands over as an Integer, or a reference
	 * to a dumped java.lang.Integer, whose "value" field is read. Any other value, a null object
	 * or a missing field gives null. The Long, Double, Byte and Short readers below follow the
	 * same two forms for their own types.
	 */
	public static Integer resolveValueInt(IObject object, String valueName)
			throws SnapshotException {
		if (object != null) {
			Object o = object.resolveValue(valueName);
			if (o != null) {
				if (o instanceof Integer) {
					return (Integer)o;
				} else if (o instanceof IInstance) {
					IInstance inst = (IInstance) o;
					String instClassName = getClassName(inst);
					if (Integer.class.getName().equals(instClassName)) {
						Object val = inst.resolveValue("value");
						if (val != null) {
							return (Integer) val;
						}
					}
				}
			}
		}
		return null;
	}

	public static Long resolveValueLong(IObject object, String valueName)
			throws SnapshotException {
		Object o = object.resolveValue(valueName);
		if (o != null) {
			if (o instanceof Long) {
				return (Long)o;
			} else if (o instanceof IInstance) {
				IInstance inst = (IInstance) o;
				String instClassName = getClassName(inst);
				if (Long.class.getName().equals(instClassName)) {
					Object val = inst.resolveValue("value");
					if (val != null) {
						return (Long) val;
					}
				}
			}
		}
		return null;
	}

	public static Double resolveValueDouble(IObject object, String valueName)
			throws SnapshotException {
		Object o = object.resolveValue(valueName);
		if (o != null) {
			if (o instanceof Double) {
				return (Double)o;
			} else if (o instanceof IInstance) {
				IInstance inst = (IInstance) o;
				String instClassName = getClassName(inst);
				if (Double.class.getName().equals(instClassName)) {
					Object val = inst.resolveValue("value");
					if (val != null) {
						return (Double) val;
					}
				}
			}
		}
		return null;
	}

	public static Byte resolveValueByte(IObject object, String valueName)
			throws SnapshotException {
		Object o = object.resolveValue(valueName);
		if (o != null) {
			if (o instanceof Byte) {
				return (Byte)o;
			} else if (o instanceof IInstance) {
				IInstance inst = (IInstance) o;
				String instClassName = getClassName(inst);
				if (Byte.class.getName().equals(instClassName)) {
					Object val = inst.resolveValue("value");
					if (val != null) {
						return (Byte) val;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only a primitive boolean field is accepted; a reference to a dumped java.lang.Boolean gives
	 * null, unlike the numeric readers.
	 */
	public static Boolean resolveValueBool(IObject object, String valueName)
			throws SnapshotException {
		Object o = object.resolveValue(valueName);
		if (o == null || !(o instanceof Boolean)) {
			return null;
		}

		return (boolean)(Boolean)o;
	}

	/**
	 * Keeps the display name up to '@', trimmed, and then replaces each bracketed number with
	 * "[]"; for example, "int[12] @ 0x10" gives "int[]". The display name must contain '@';
	 * otherwise substring(0, -1) throws.
	 */
	public static String getClassName(IObject referer) {
		String clazz = referer.getDisplayName();

		// display name strips out any extra data like string values, so it's safe to just trim values off the end here.
		clazz = clazz.substring(0, clazz.indexOf('@')).trim();

		// example input: class char[339:2998]
		// example output: char[]
		clazz = clazz.replaceAll("\\[[0-9]+\\]", "[]");

		return clazz;
	}

	public static IObject findChild(IObject object, String name, String type)
			throws SnapshotException {
		return findChild(object, name, type, 1);
	}

	/**
	 * In a dump marked as missing memory contents, field values cannot be read. There, the method
	 * returns the count-th outbound referent whose class extends type, where a null type matches
	 * any. For example, count 2 gives the second match. In other dumps the field is read directly
	 * by name, and type and count are ignored.
	 */
	public static IObject findChild(IObject object, String name, String type, int count)
			throws SnapshotException {
		if (isProbablyMissingMemoryContents(object.getSnapshot())) {
			for (int child : object.getSnapshot().getOutboundReferentIds(object.getObjectId())) {
				IObject childObj = object.getSnapshot().getObject(child);
				if (type == null || childObj.getClazz().doesExtend(type)) {
					count--;
					if (count == 0) {
						return childObj;
					}
				}
			}
			return null;
		} else {
			return (IObject) object.resolveValue(name);
		}
	}

	/**
	 * Always searches by outbound references and returns the first referent whose class extends
	 * type, whatever kind of dump it is.
	 */
	public static IObject findChild(IObject object, String type) throws SnapshotException {
		for (int child : object.getSnapshot().getOutboundReferentIds(object.getObjectId())) {
			IObject childObj = object.getSnapshot().getObject(child);
			if (type == null || childObj.getClazz().doesExtend(type)) {
				return childObj;
			}
		}
		return null;
	}

	/**
	 * Finds the root node and its values (or else value) Object[], and returns that array's
	 * referents without the first outbound reference. The result therefore has one slot fewer than
	 * the referent list. A snapshot error is printed, and whatever has been built so far, possibly
	 * null, is returned.
	 */
	public static IObject[] getValuesFromTreeMap(IObject treeMap) {
		IObject result[] = null;
		try {
			IObject root = findChild(treeMap, "root", "java.util.TreeMap$Node");
			if (root == null) {
				return result;
			}

			IObject values = findChild(root, "values", "java.lang.Object[]");
			if (values == null) {
				values = findChild(root, "value", "java.lang.Object[]");
			}
			if (values == null) {
				return result;
			}

			int[] childRefs = values.getSnapshot().getOutboundReferentIds(
					values.getObjectId());
			result = new IObject[childRefs.length - 1];
			int i = 0;
			for (int child : childRefs) {
				if (child == childRefs[0]) {
					continue; // skip the first outbound reference
				}
				IObject childObj = values.getSnapshot().getObject(child);
				result[i] = childObj;
				i++;
			}

		} catch (SnapshotException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static IObject resolveValueIObject(IObject object, String valueName)
			throws SnapshotException {
		Object o = object.resolveValue(valueName);

		IObject result = null;
		if (o != null) {
			if (o instanceof IObject) {
				result = (IObject)o;
			}
		}

		return result;
	}

	public static String getStringObjectValue(IObject object) throws SnapshotException {
		return getStringObjectValue(object, true, false);
	}

	public static String getStringObjectValue(IObject object, boolean trim)
			throws SnapshotException {
		return getStringObjectValue(object, trim, false);
	}

	/**
	 * Renders the object with MAT's PrettyPrinter at no length limit, and falls back to the
	 * class-specific name resolver when that gives null. A SnapshotException, or a null object,
	 * gives null.
	 */
	public static String getStringObjectValue(IObject object, boolean trim,
			boolean allowFallback) throws SnapshotException {
		final String result;
		String temp = null;
		if (object != null) {
			try {
				temp = PrettyPrinter.objectAsString(object, Integer.MAX_VALUE);
				if (temp == null) {
					temp = ClassSpecificNameResolverRegistry.resolve(object);
				}

				if (trim && temp != null) {
					temp = temp.trim();
				}
			} catch (SnapshotException e) {
				temp = null;
			}
		}

		result = temp;
		return result;
	}

	/**
	 * String objects give their contents. Other dumped objects give MAT's display name, and plain
	 * values give toString. Null gives "".
	 */
	public static String getDisplay(ISnapshot snapshot, Object o) throws SnapshotException {
		String result = "";
		if (o != null) {
			if (o instanceof IObject) {
				IObject obj = (IObject) o;
				String clazz = getClassName(obj);
				if (String.class.getCanonicalName().equals(clazz)) {
					result = getStringObjectValue(obj);
				} else {
					result = obj.getDisplayName();
				}
			} else {
				result = o.toString();
			}
		}
		return result;
	}

	public static String toHex(IObject obj) {
		return toHex(obj.getObjectAddress());
	}

	/**
	 * Pads the hex digits with zeros to 8, or to 16 once there are more than 8. For example, 255
	 * gives "0x000000ff", and a 9-digit value such as 0x123456789 gives "0x0000000123456789".
	 */
	public static String toHex(long l) {

		String str = Long.toString(l, 16);
		if (str.length() > 8) {
			while(str.length() < 16) {
				str = new StringBuilder().append("0").append(str).toString();
			}
		} else {
			while(str.length() < 8) {
				str = new StringBuilder().append("0").append(str).toString();
			}
		}
		return new StringBuilder().append("0x").append(str).toString();
	}

	/**
	 * The object id itself is formatted in hex for both the href and the link text.
	 */
	public static String getObjectHtmlLink(int objectId) {
		return getObjectHtmlLink(objectId, toHex(objectId));
	}

	public static String getObjectHtmlLink(int objectId, String link) {
		return new StringBuilder().append("<a href=\"mat://object/").append(toHex(objectId)).append("\">").append(link).append("</a>").toString();
	}

	public static String getOQLHtmlLink(String description, String query) {
		return getQueryHtmlLink(description, new StringBuilder().append("oql \"").append(query).append("\"").toString());
	}

	public static String getDominatorHtmlLink(long objectAddress) {
		return getQueryHtmlLink(toHex(objectAddress), new StringBuilder().append("show_dominator_tree ").append(toHex(objectAddress)).toString());
	}

	public static String getHistogramHtmlLink(IObject obj) {
		return getQueryHtmlLink(toHex(obj.getObjectAddress()), new StringBuilder().append("histogram \"").append(getClassName(obj).replace("class ", "")).append("\"").toString());
	}

	public static String getOutgoingReferencesHtmlLink(String description, IObject obj) {
		return getQueryHtmlLink(description, new StringBuilder().append("list_objects ").append(toHex(obj.getObjectAddress())).toString());
	}

	/**
	 * The query is form-encoded as UTF-8 (a space becomes '+'), while description goes into the
	 * HTML as it is. Every Java platform must support UTF-8, so the encoding exception cannot
	 * happen in practice and is raised as an Error.
	 */
	public static String getQueryHtmlLink(String description, String query) {
		try {
			return new StringBuilder().append("<a href=\"mat://query/").append(URLEncoder.encode(query, ENC)).append("\">").append(description).append("</a>").toString();
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}

	/**
	 * Joins one condition per id with "or"; for example, ids {5, 9} give "... where o.@objectId =
	 * 5 or o.@objectId = 9". An empty array leaves the query ending in "where".
	 */
	public static String getQueryHtmlLinkObjects(String description, int[] objectIds) {
		String query = "SELECT * from instanceof java.lang.Object o where";
		boolean first = true;
		for (int objectId : objectIds) {
			if (first) {
				first = false;
			} else {
				query = new StringBuilder().append(query).append(" or").toString();
			}

			query = new StringBuilder().append(query).append(" o.@objectId = ").append(objectId).toString();
		}

		return getOQLHtmlLink(description, query);
	}

	/**
	 * For example, 2048 gives "2.0 KB (2048)".
	 */
	public static String formatNumberWithBytesWithRaw(long num) {
		return new StringBuilder().append(formatNumberWithBytes(num)).append(" (").append(num).append(")").toString();
	}

	/**
	 * Powers of 1024, from 1024^5 down to 1024.
	 */
	private static final BigDecimal PB = new BigDecimal("1125899906842624");
	private static final BigDecimal TB = new BigDecimal("1099511627776");
	private static final BigDecimal GB = new BigDecimal("1073741824");
	private static final BigDecimal MB = new BigDecimal("1048576");
	private static final BigDecimal KB = new BigDecimal("1024");

	public static String formatNumberWithBytes(BigInteger num) {
		return formatNumberWithBytes(num, true, 2);
	}

	/**
	 * Thresholds are strictly greater-than, so exactly 1024 stays "1024 B". Division always rounds
	 * HALF_UP to 2 places, and decimalPrecision can then only cut digits; for example, 1536 gives
	 * 1.50 and then "1.50 KB".
	 */
	public static String formatNumberWithBytes(BigInteger num, boolean showDecimalPart, int decimalPrecision) {
		BigDecimal val = new BigDecimal(num);
		String decorator = "B";
		if (val.compareTo(PB) > 0) {
			val = val.divide(PB, 2, RoundingMode.HALF_UP);
			decorator = new StringBuilder().append("P").append(decorator).toString();
		} else if (val.compareTo(TB) > 0) {
			val = val.divide(TB, 2, RoundingMode.HALF_UP);
			decorator = new StringBuilder().append("T").append(decorator).toString();
		} else if (val.compareTo(GB) > 0) {
			val = val.divide(GB, 2, RoundingMode.HALF_UP);
			decorator = new StringBuilder().append("G").append(decorator).toString();
		} else if (val.compareTo(MB) > 0) {
			val = val.divide(MB, 2, RoundingMode.HALF_UP);
			decorator = new StringBuilder().append("M").append(decorator).toString();
		} else if (val.compareTo(KB) > 0) {
			val = val.divide(KB, 2, RoundingMode.HALF_UP);
			decorator = new StringBuilder().append("K").append(decorator).toString();
		}

		String result;
		if (showDecimalPart) {
			result = formatPrecision(val, decimalPrecision);
		} else {
			result = val.toPlainString();
		}
		return new StringBuilder().append(result).append(" ").append(decorator).toString();
	}

	public static String formatNumberWithBytes(long num) {
		return formatNumberWithBytes(num, true, 2);
	}

	/**
	 * Same thresholds as the BigInteger version but with double division; for example, 1536 gives
	 * "1.5 KB" and 500 gives "500.0 B". Without the decimal part the value is truncated, so 1900
	 * gives "1 KB". Long.MAX_VALUE divided by 1024^5 stays below 8192, so Double.toString never
	 * switches to exponent notation here.
	 */
	public static String formatNumberWithBytes(long num, boolean showDecimalPart, int decimalPrecision) {
		double val = num;
		String decorator = "B";
		if (num > 1125899906842624L) {
			val = num / 1125899906842624.0;
			decorator = new StringBuilder().append("P").append(decorator).toString();
		} else if (num > 1099511627776L) {
			val = num / 1099511627776.0;
			decorator = new StringBuilder().append("T").append(decorator).toString();
		} else if (num > 1073741824L) {
			val = num / 1073741824.0;
			decorator = new StringBuilder().append("G").append(decorator).toString();
		} else if (num > 1048576L) {
			val = num / 1048576.0;
			decorator = new StringBuilder().append("M").append(decorator).toString();
		} else if (num > 1024L) {
			val = num / 1024.0;
			decorator = new StringBuilder().append("K").append(decorator).toString();
		}

		String result;
		if (showDecimalPart) {
			result = formatPrecision(val, decimalPrecision);
		} else {
			result = new Long((long)val).toString();
		}

		return new StringBuilder().append(result).append(" ").append(decorator).toString();
	}

	public static String formatPrecision(BigDecimal value, int precision) {
		String result = value.toPlainString();

		result = cutPrecision(precision, result);

		return result;
	}

	public static String formatPrecision(double value, int precision) {
		String result = new Double(value).toString();

		result = cutPrecision(precision, result);

		return result;
	}

	/**
	 * Truncates, without rounding, the digits after the last '.'; for example, "3.14159" with
	 * precision 2 gives "3.14". Precision 0 leaves the period with no digits, "3.", because
	 * cutRight returns "" rather than null.
	 */
	private static String cutPrecision(int precision, String result) {
		int periodIndex = result.lastIndexOf('.');
		if (periodIndex != -1) {
			String decimalPortion = cutRight(result.substring(periodIndex + 1), precision);
			result = result.substring(0, periodIndex);
			if (decimalPortion != null) {
				result = new StringBuilder().append(result).append(".").append(decimalPortion).toString();
			}
		}
		return result;
	}

	public static String cutRight(String str, int resultingLength) {
		if (str != null) {
			if (str.length() > resultingLength) {
				str = str.substring(0, resultingLength);
			}
		}
		return str;
	}

	public static String processMilliseconds(long ms) {
		return processMilliseconds(ms, false);
	}

	/**
	 * Peels off weeks, days, hours, minutes and seconds with strictly greater-than tests, then
	 * adds any leftover milliseconds. For example, 90061001 gives "1 day 1 hour 1 minute 1 second
	 * 1 millisecond". An exact unit such as 1000 reads "1000 milliseconds", 0 gives "0", and a
	 * negative input gives "".
	 */
	public static String processMilliseconds(long ms, boolean decimalParts) {
		StringBuilder sb = new StringBuilder();

		if (ms > 604800000L) {
			long val = ms / 604800000L;
			sb.append(val);
			sb.append(" week");
			if (val > 1) {
				sb.append('s');
			}
			sb.append(' ');

			ms -= val * 604800000L;
		}

		if (ms > 86400000L) {
			long val = ms / 86400000L;
			sb.append(val);
			sb.append(" day");
			if (val > 1) {
				sb.append('s');
			}
			sb.append(' ');

			ms -= val * 86400000L;
		}

		if (ms > 3600000L) {
			long val = ms / 3600000L;
			sb.append(val);
			sb.append(" hour");
			if (val > 1) {
				sb.append('s');
			}
			sb.append(' ');

			ms -= val * 3600000L;
		}

		if (ms > 60000L) {
			long val = ms / 60000L;
			sb.append(val);
			sb.append(" minute");
			if (val > 1) {
				sb.append('s');
			}
			sb.append(' ');

			ms -= val * 60000L;
		}

		if (ms > 1000L) {
			long val = ms / 1000L;
			sb.append(val);
			sb.append(" second");
			if (val > 1) {
				sb.append('s');
			}
			sb.append(' ');

			ms -= val * 1000L;
		}

		if (ms >= 0L) {
			boolean hasSomething = sb.length() > 0;
			if (ms == 0L) {
				if (!hasSomething) {
					sb.append('0');
				}
			} else {
				sb.append(ms);
				sb.append(" millisecond");
				if (ms > 1) {
					sb.append('s');
				}
			}
		}

		return sb.toString();
	}

	public static String formatNumberWithCommas(long n) {
		return df.format(n);
	}

	/**
	 * Reads the static theEnvironment map of the first class named java.lang.ProcessEnvironment.
	 * Gives null rather than an empty map when the class or the field is missing.
	 */
	public static Map<String, String> getEnvironmentVariables(ISnapshot snapshot)
			throws SnapshotException {
		Collection<IClass> processEnvs = snapshot.getClassesByName(
				"java.lang.ProcessEnvironment", false);

		Map<String, String> env = null;
		if (processEnvs != null && !processEnvs.isEmpty()) {
			Object[] processEnvsArray = processEnvs.toArray();
			IClass processEnv = (IClass) processEnvsArray[0];
			IObject envObj = (IObject) processEnv
					.resolveValue("theEnvironment");
			if (envObj != null) {
				env = resolveMapWithStringKeysAndValues(resolveMap(envObj));
			}
		}

		return env;
	}

	public static Integer getSystemPropertyInt(String val) throws SnapshotException {
		Integer result = null;
		// Null or "" gives null; non-numeric text throws NumberFormatException.
		if (val != null && val.length() > 0) {
			result = Integer.parseInt(val);
		}

		return result;
	}

	public static boolean isEmpty(String str){
		return (str == null || str.length() == 0);
	}

	/**
	 * Several classes named java.lang.System can exist, one per loader. The first one whose
	 * systemProperties (or else props) field is set is used. Nothing is cached, so each caller
	 * extracts the whole map again. Gives an empty map when none is found.
	 */
	public static Map<String, String> getSystemProperties(ISnapshot snapshot)
			throws SnapshotException {
		Collection<IClass> classesColl = snapshot.getClassesByName(CLAZZ_SYSTEM, false);
		if (classesColl != null && classesColl.size() > 0) {
			for (Iterator iterator = classesColl.iterator(); iterator.hasNext();) {
				IClass clz = (IClass) iterator.next();
				IObject obj = (IObject) clz.resolveValue("systemProperties");
				if (obj == null) {
					obj = (IObject) clz.resolveValue("props");
				}
				if (obj != null) {
					Map<IObject, IObject> props = resolveMap(obj);
					return resolveMapWithStringKeysAndValues(props);
				}
			}
		}
		return new HashMap<String, String>();
	}

	public static String getSystemProperty(ISnapshot snapshot, String key)
			throws SnapshotException {
		String result = null;
		Map<String, String> props = getSystemProperties(snapshot);
		if (props != null) {
			result = props.get(key);
		}
		return result;
	}

	/**
	 * Reads the VM bit-mode property first, then sun.arch.data.model. Gives 0 when neither is
	 * present. A non-numeric value throws.
	 */
	public static int getBitMode(ISnapshot snapshot) throws SnapshotException {
		Map<String, String> props = getSystemProperties(snapshot);
		Integer result = null;
		if (props != null) {
			String prop = props.get("com.ibm.vm.bitmode");
			if (prop != null)
				result = getSystemPropertyInt(prop);
			if (result == null) {
				prop = props.get("sun.arch.data.model");
				if (prop != null)
					result = getSystemPropertyInt(prop);
			}
		}

		if (result == null) {
			result = 0;
		}

		return result;
	}

	/**
	 * A bit mode of 0 means no system properties could be read, which is taken as a sign of a dump
	 * without object field data. The answer is cached. If reading fails, the error is logged and
	 * false is cached.
	 */
	public static boolean isProbablyMissingMemoryContents(ISnapshot snapshot)
			throws SnapshotException {
		SnapshotInfo info = snapshot.getSnapshotInfo();
		Object cached = info.getProperty(SNAPSHOT_PROPERTY_IS_MISSING_CONTENTS);
		if (cached != null)
			return ((Boolean)cached).booleanValue();

		boolean result = false;
		try {
			result = getBitMode(snapshot) == 0;
		} catch (SnapshotException s) {
			MATHelper.raiseException(s);
		}

		info.setProperty(SNAPSHOT_PROPERTY_IS_MISSING_CONTENTS, result);
		return result;
	}

	public static IResult getRequiredMemoryContentsResult() {
		return new TextResult("This dump appears to be a PHD which does not have memory contents required for this query. Use a system dump instead.");
	}

	/**
	 * A class object's display name starts with "class ", and that prefix is how the array and map
	 * walkers skip the class reference among outbound references.
	 */
	public static boolean isClassObject(IObject outgoingRefObj) {
		String className = getClassName(outgoingRefObj);
		if (className != null && className.startsWith("class ")) {
			return true;
		}
		return false;
	}

	public static boolean isArrayObject(IObject obj) {
		return obj instanceof IArray;
	}

	public static void checkCanceled(IProgressListener listener) {
		if (listener.isCanceled()) {
			// MAT's unchecked cancel exception, so callers need not declare it.
			throw new IProgressListener.OperationCanceledException();
		}
	}

	public static final void workedAnotherOne(IProgressListener listener, int total) {
		workedAnotherOne(listener, total, false);
	}

	/**
	 * force reports the unit even for large tasks.
	 */
	public static final void workedAnotherOne(IProgressListener listener, int total, boolean force) {
		if (total < MAX_LISTENER_WORKABLE || force) {
			listener.worked(1);
		}
	}

	/**
	 * Cuts at the first space at least two characters after '@', which skips the space just after
	 * it. For example, "java.lang.String @ 0x10 abc" gives "java.lang.String @ 0x10".
	 */
	public static String getShortDisplay(IObject obj) {
		String result = obj.getDisplayName();
		int i = result.indexOf('@');
		if (i != -1) {
			i = result.indexOf(' ', i + 2);
			if (i != -1) {
				result = result.substring(0, i);
			}
		}
		return result;
	}

	/**
	 * Scans the entries held directly in the map's "table" object array and compares each key's
	 * display text by suffix. Every match overwrites the result, so the last matching bucket wins.
	 * Gives null when "table" is not an object array or nothing matches.
	 */
	public static IObject getMapValueEndsWithKey(IObject map, String key) throws SnapshotException {
		ISnapshot snapshot = map.getSnapshot();

		IObject result = null;
		Object tableObj = map.resolveValue("table");
		if (!(tableObj instanceof IObjectArray)) {
			return result;
		}

		IObjectArray tableArray = (IObjectArray)tableObj;
		List<NamedReference> tableEntries = tableArray.getOutboundReferences();

		for (NamedReference ref : tableEntries) {
			IObject tableEntry = ref.getObject();
			Object keyObj = tableEntry.resolveValue("key");
			if (keyObj != null) {
				String keyval = MATHelper.getDisplay(snapshot, keyObj);
				if (keyval.endsWith(key)) {
					Object valueObj = tableEntry.resolveValue("value");
					if (valueObj != null && valueObj instanceof IObject) {
						result = (IObject)valueObj;
					}
				}
			}
		}
		return result;
	}

	public static void log(String message) {
		// LOG_TO_FILE is set during class initialization, before any call can reach here.
		if (LOG_TO_FILE) {
			logToFile(message);
		}
	}

	private static boolean firstLogToFile = true;
	/**
	 * Appends to "matdebug.txt" in the working directory. The first call in the process deletes
	 * any old file. Synchronized so that the first-call flag and the appends from different
	 * threads do not overlap. Write errors are logged rather than thrown.
	 */
	private static synchronized void logToFile(String message) {
		try {
			FileWriter fw = null;
			try {
				final File file = new File("matdebug.txt");
				if (firstLogToFile) {
					firstLogToFile = false;
					MATHelper.raiseInfo(new StringBuilder("Writing debug to ").append(file.getAbsolutePath()).toString());

					if (file.exists()) {
						file.delete();
					}
				}

				fw = new FileWriter(file, true);

				BufferedWriter bw = null;
				try {
					bw = new BufferedWriter(fw);

					PrintWriter out = null;
					try {
						out = new PrintWriter(bw);
						out.println(message);
						out.flush();
					} finally {
						if (out != null) {
							out.close();
						}
					}

				} finally {
					if (bw != null) {
						bw.close();
					}
				}

			} finally {
				if (fw != null) {
					fw.close();
				}
			}
		} catch (IOException e) {
			MATHelper.raiseException(e);
		}
	}

	/**
	 * Keeps major.minor of java.version and parses it as a float; for example, "1.8.0_292" gives
	 * 1.8 and "11.0.2" gives 11.0. The result is cached, including 0 when the property is missing.
	 */
	public static float getJavaVersion(ISnapshot snapshot)
			throws SnapshotException {
		float result = 0;

		SnapshotInfo info = snapshot.getSnapshotInfo();
		Object cached = info.getProperty(SNAPSHOT_PROPERTY_JAVA_VERSION);
		if (cached != null)
			return (Float)cached;

		Map<String, String> systemProps = getSystemProperties(snapshot);
		String javaVersion = systemProps.get("java.version");
		if (javaVersion != null && javaVersion.length() > 0) {
			int i = javaVersion.indexOf('.');
			if (i != -1) {
				int j = javaVersion.indexOf('.', i + 1);
				if (j != -1) {
					javaVersion = javaVersion.substring(0, j);
				}
			}
			result = Float.parseFloat(javaVersion);
		}

		info.setProperty(SNAPSHOT_PROPERTY_JAVA_VERSION, result);

		return result;
	}

	public static boolean isString(IObject obj) {
		// Matches by substring anywhere in the display name, not by exact class.
		if (obj.getDisplayName().indexOf("java.lang.String") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the snapshot path as a zip and takes the modification time of the largest entry. Ties
	 * keep the first, so entries of sizes 10, 30 and 30 give the first 30-byte entry. If the path
	 * cannot be opened as a zip, the file's last-modified time is used. Gives 0 when neither is
	 * found.
	 */
	public static long getCoreFileTimestamp(ISnapshot snapshot) {
		long largest = 0;
		long coreTimeStamp = 0;

		try {
			String pathFile = snapshot.getSnapshotInfo().getPath();
			ZipFile zipFile = new ZipFile(pathFile);

			Enumeration<? extends ZipEntry> entry = zipFile.entries();
			while (entry.hasMoreElements()) {
				ZipEntry ent = entry.nextElement();
				if (largest != 0 && largest >= ent.getSize()) {
					continue;
				}
				largest = ent.getSize();
				coreTimeStamp = ent.getTime();
			}
			zipFile.close();
		} catch (IOException e) {
			String pathFile = snapshot.getSnapshotInfo().getPath();
			File file = new File(pathFile);
			if (file.exists()) {
				largest = file.lastModified();
			}
		}
		if (coreTimeStamp == 0 && largest != 0) { // ISnapshot was not for a .zip
													// file
			coreTimeStamp = largest;
		}
		return coreTimeStamp;
	}

	/**
	 * Size of the largest zip entry, or the plain file's length when the path is not a zip; 0 when
	 * neither is found.
	 */
	public static long getCoreFileSize(ISnapshot snapshot) {
		long largest = 0;

		try {
			String pathFile = snapshot.getSnapshotInfo().getPath();
			ZipFile zipFile = new ZipFile(pathFile);

			Enumeration<? extends ZipEntry> entry = zipFile.entries();
			while (entry.hasMoreElements()) {
				ZipEntry ent = entry.nextElement();
				if (largest != 0 && largest >= ent.getSize()) {
					continue;
				}
				largest = ent.getSize();
			}
			zipFile.close();
		} catch (IOException e) {
			String pathFile = snapshot.getSnapshotInfo().getPath();
			File file = new File(pathFile);
			if (file.exists()) {
				largest = file.length();
			}
		}
		return largest;
	}

	/**
	 * Resolves each string in turn as a field name on the previous result. Gives null as soon as a
	 * step is missing or fails. An empty list returns the object itself.
	 */
	public static IObject resolveIObjectRef(IObject object, List<String> classNames) {
		IObject ref = null;
		for (String className : classNames) {
			try {
				ref = MATHelper.resolveIObject(object, className);
				if (ref != null) {
					object = ref;
				} else {
					object = null;
					break;
				}
			} catch (SnapshotException e) {
				object = null;
				break;
			}
		}
		return object;
	}

	/**
	 * A broken chain gives "", and a null or empty list reads the field directly on object.
	 */
	public static String resolveValueRefString(IObject object, List<String> classNames, String attr) throws SnapshotException {
		if (classNames != null && classNames.size() != 0) {
			IObject ref = resolveIObjectRef(object, classNames);
			if (ref == null) {
				return "";
			}

			return MATHelper.resolveValueString(ref, attr);
		}
		return MATHelper.resolveValueString(object, attr);
	}

	/**
	 * A broken chain or a missing value gives 0.
	 */
	public static int resolveValueRefInt(IObject object, List<String> classNames, String attr) throws SnapshotException {
		if (classNames != null && classNames.size() != 0) {
			IObject ref = resolveIObjectRef(object, classNames);
			if (ref == null) {
				return 0;
			}
			if (MATHelper.resolveValueInt(ref, attr) == null) {
				return 0;
			}
			return MATHelper.resolveValueInt(ref, attr);
		}
		return resolveValueIntFallback(object, attr);
	}

	public static long resolveValueRefLong(IObject object, List<String> classNames, String attr) throws SnapshotException {
		if (classNames != null && classNames.size() != 0) {
			IObject ref = resolveIObjectRef(object, classNames);
			if (ref == null) {
				return 0;
			}
			Long refValue = MATHelper.resolveValueLong(ref, attr);
			return refValue == null ? 0 : refValue;
		}
		Long value = MATHelper.resolveValueLong(object, attr);
		return value == null ? 0 : value;
	}

	/**
	 * A broken chain gives null, the same as a field that is not a primitive array.
	 */
	public static byte[] resolveValueRefBytes(IObject object, List<String> classNames, String attr) throws SnapshotException {
		if (classNames != null && classNames.size() != 0) {
			IObject ref = resolveIObjectRef(object, classNames);
			if (ref == null) {
				return null;
			}
			return MATHelper.resolveValueBytes(ref, attr);
		}
		return MATHelper.resolveValueBytes(object, attr);
	}

	public static Boolean resolveValueRefBool(IObject object, List<String> classNames, String attr) throws SnapshotException {
		if (classNames != null && classNames.size() != 0) {
			IObject ref = resolveIObjectRef(object, classNames);
			if (ref == null) {
				return null;
			}
			return MATHelper.resolveValueBool(ref, attr);
		}
		return MATHelper.resolveValueBool(object, attr);
	}

	public static String getObjectHtmlLink(long address, String link) {
		return new StringBuilder().append("<a href=\"mat://object/").append(toHex(address)).append("\">").append(link).append("</a>").toString();
	}

	// count non-null values from the FreeCons array
	public static int getArraySize(IObject freeCons) throws SnapshotException {
		int size = 0;
		if (freeCons != null && freeCons instanceof IObjectArray) {
			for (NamedReference ref : ((IObjectArray)freeCons).getOutboundReferences()) {
				try {
					// A reference whose object cannot be loaded is still counted by the catch
					// below.
					if (ref.getObject() != null && !MATHelper.isClassObject(ref.getObject())) {
						size++;
					}
				} catch (Exception e) {
					size++;
				}
			}
		}
		return size;
	}

	/**
	 * Counts every non-class outbound referent of the object, field references included, not only
	 * stored entries.
	 */
	public static int getMapSize(IObject usedCons) throws SnapshotException {
		int size = 0;
		if (usedCons != null) {
			for (NamedReference ref : usedCons.getOutboundReferences()) {
				if (!MATHelper.isClassObject(ref.getObject()) && ref.getObject() != null) {
					size++;
				}
			}
		}
		return size;
	}

	/**
	 * Reads the "words" long[] of a dumped bit set; null when the field is missing or not a
	 * primitive array.
	 */
	public static long[] getBitSetFromObject(IObject o) throws SnapshotException {
		long[] result = null;
		o = MATHelper.resolveIObject(o, "words");
		if (o != null && o instanceof IPrimitiveArray) {
			IPrimitiveArray arr = (IPrimitiveArray) o;
			result = (long[]) arr.getValueArray(0, arr.getLength());
		}
		return result;

	}

	/**
	 * These typed getters return the whole primitive array; an array of another element type
	 * throws ClassCastException.
	 */
	public static int[] getIntsFromObject(Object o) {
		int[] result = null;
		if (o != null && o instanceof IPrimitiveArray) {
			IPrimitiveArray arr = (IPrimitiveArray) o;
			result = (int[]) arr.getValueArray(0, arr.getLength());
		}
		return result;
	}

	public static long[] getLongsFromObject(Object o) {
		long[] result = null;
		if (o != null && o instanceof IPrimitiveArray) {
			IPrimitiveArray arr = (IPrimitiveArray) o;
			result = (long[]) arr.getValueArray(0, arr.getLength());
		}
		return result;
	}

	public static double[] getDoublesFromObject(IObject o) {
		double[] result = null;
		if (o != null && o instanceof IPrimitiveArray) {
			IPrimitiveArray arr = (IPrimitiveArray) o;
			result = (double[]) arr.getValueArray(0, arr.getLength());
		}
		return result;
	}

	public static short[] getShortsFromObject(IObject o) {
		short[] result = null;
		if (o != null && o instanceof IPrimitiveArray) {
			IPrimitiveArray arr = (IPrimitiveArray) o;
			result = (short[]) arr.getValueArray(0, arr.getLength());
		}
		return result;
	}

	/**
	 * Returns mag[0], the first int of the magnitude array, and does not read the sign. An empty
	 * magnitude, a missing field or an error gives 0, and for a magnitude of several ints only the
	 * first is returned.
	 */
	public static int resolveValueBigInt(IObject obj) {

		int ret = 0;
		try {
			IObject mag = MATHelper.resolveIObject(obj, "mag");
			if (mag != null) {
				int[] y = MATHelper.getIntsFromObject(mag);
				// a zero value has an empty magnitude
				if (y != null && y.length > 0) {
					ret = y[0];
				}
			}
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static char[] getCharsFromObject(Object o) {
		char[] result = null;
		if (o != null && o instanceof IPrimitiveArray) {
			IPrimitiveArray arr = (IPrimitiveArray) o;
			result = (char[]) arr.getValueArray(0, arr.getLength());
		}
		return result;
	}

	/**
	 * Orders ids by retained heap, largest first, and keeps at most maxCount of them, where 0 or
	 * less keeps all. For example, maxCount 2 on five ids gives the two largest. A snapshot error
	 * during the sort escapes as a RuntimeException.
	 */
	public static int[] sortByRetainedSize(final ISnapshot snapshot, int[] objectIds, int maxCount) {
		if (maxCount <= 0)
			maxCount = Integer.MAX_VALUE;

		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i=0; i < objectIds.length; i++) {
			result.add(objectIds[i]);
		}

		// largest retained heap first
		Collections.sort(result, new Comparator<Integer>() {

			public int compare(Integer x, Integer y) {
				try {
					Long retainedHeapX = snapshot.getRetainedHeapSize(x);
					Long retainedHeapY = snapshot.getRetainedHeapSize(y);
					return retainedHeapY.compareTo(retainedHeapX);
				} catch (SnapshotException e) {
					throw new RuntimeException(e);
				}
			}

		});

		int[] resultArray = new int[maxCount == Integer.MAX_VALUE? result.size() : Math.min(maxCount, result.size())];
		for (int i=0; i < result.size() && maxCount > 0; i++, maxCount--) {
			resultArray[i] = result.get(i);
		}

		return resultArray;
	}

	/**
	 * Follows DTFJ by reflection to an image pointer at startAddress and returns an iterator over
	 * endAddress - startAddress bytes, where the end is exclusive; for example, 0x1000 to 0x1010
	 * gives 16 bytes. The SnapshotExceptions thrown inside the try are also caught below and
	 * rewrapped as "DTFJ error".
	 */
	public static RawDataIterator getRawDataIterator(ISnapshot snapshot, long startAddress, long endAddress, IProgressListener listener) throws SnapshotException {
		Object javaRuntime = getDTFJJavaRuntime(snapshot, listener);
		if (javaRuntime != null) {
			try {
				Object javaVM = javaRuntime.getClass().getMethod("getJavaVM").invoke(javaRuntime);
				if (javaVM == null) {
					throw new SnapshotException("Could not find JavaVM");
				}

				Object addressSpace = javaVM.getClass().getMethod("getAddressSpace").invoke(javaVM);
				if (addressSpace == null) {
					throw new SnapshotException("Could not get address space");
				}

				Object ip = addressSpace.getClass().getMethod("getPointer", java.lang.Long.TYPE).invoke(addressSpace, startAddress);
				if (ip == null) {
					throw new SnapshotException("Could not get image pointer");
				}

				return new RawDataIterator(endAddress - startAddress,
						ip, ip.getClass().getMethod("getByteAt", java.lang.Long.TYPE));
			} catch (Throwable e) {
				throw new SnapshotException("DTFJ error", e);
			}
		}
		throw new SnapshotException("Could not find DTFJ Java Runtime");
	}

	/**
	 * For example, (null, "a") gives "a", ("a", "b") gives "a b", and ("a", "") leaves "a". An
	 * empty str returns result unchanged, even if it is null.
	 */
	public static String setOrAppend(String result, String str) {
		return setOrAppend(result, str, " ");
	}

	public static String setOrAppend(String result, String str, String delimiter) {
		if (str != null && str.length() > 0) {
			if (result == null) {
				result = "";
			}
			if (result.length() > 0) {
				result = new StringBuilder().append(result).append(delimiter).toString();
			}
			result = new StringBuilder().append(result).append(str).toString();
		}
		return result;
	}

	/**
	 * Computes the retained set of all ids together, so an object kept alive only by the group is
	 * counted once, and then sums its shallow heap.
	 */
	public static long getCustomizedRetainedSetSize(ISnapshot snapshot, IProgressListener listener, int[] ids) throws SnapshotException {
		int[] retainedSet = snapshot.getRetainedSet(ids, listener);
		return snapshot.getHeapSize(retainedSet);
	}

	/**
	 * Only a null list reads the field directly. An empty list resolves to the object itself, so a
	 * missing field then gives 0.0 instead of null.
	 */
	public static Double resolveValueRefDouble(IObject object, List<String> classNames, String attr) throws SnapshotException {
		if (classNames == null) {
			return MATHelper.resolveValueDouble(object, attr);
		}
		IObject ref = resolveIObjectRef(object, classNames);
		if (ref == null) {
			return 0.0d;
		}
		if (MATHelper.resolveValueDouble(ref, attr) == null) {
			return 0.0d;
		}
		return MATHelper.resolveValueDouble(ref, attr);
	}

	/**
	 * A broken chain or a missing value gives 0; the constant is boxed to a Short.
	 */
	public static Short resolveValueRefShort(IObject object, List<String> classNames, String attr) throws SnapshotException {
		if (classNames == null) {
			return MATHelper.resolveValueShort(object, attr);
		}
		IObject ref = resolveIObjectRef(object, classNames);
		if (ref == null) {
			return 0;
		}
		if (MATHelper.resolveValueShort(ref, attr) == null) {
			return 0;
		}
		return MATHelper.resolveValueShort(ref, attr);
	}

	public static Short resolveValueShort(IObject object, String valueName)
			throws SnapshotException {
		if (object != null) {
			Object o = object.resolveValue(valueName);
			if (o != null) {
				if (o instanceof Short) {
					return (Short)o;
				} else if (o instanceof IInstance) {
					IInstance inst = (IInstance) o;
					String instClassName = getClassName(inst);
					if (Short.class.getName().equals(instClassName)) {
						Object val = inst.resolveValue("value");
						if (val != null) {
							return (Short) val;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Each class name is searched from the referer found for the previous one. Once a step gives
	 * null, every later step returns null at once.
	 */
	public static IObject findIncomingRefererByClassChain(ISnapshot snapshot, IObject search, int maxDepth, String... searchClassNames) throws SnapshotException {
		IObject result = search;
		for (String searchClassName : searchClassNames) {
			result = findIncomingRefererByClass(snapshot, result, searchClassName, maxDepth);
		}

		return result;
	}

	public static IObject findIncomingRefererByClass(ISnapshot snapshot, IObject search, String searchClassName) throws SnapshotException {
		return findIncomingRefererByClass(snapshot, search, searchClassName, 1, 0);
	}

	public static IObject findIncomingRefererByClass(ISnapshot snapshot, IObject search, String searchClassName, int maxDepth) throws SnapshotException {
		return findIncomingRefererByClass(snapshot, search, searchClassName, maxDepth, 0);
	}

	/**
	 * Checks the inbound referers of search for an exact class-name match and recurses depth-first
	 * into those that do not match. With maxDepth 1, the top call raises depth to 1 and recurses,
	 * and the nested call checks referers of referers but goes no deeper, so two levels are
	 * examined. There is no visited set; maxDepth alone limits cycles.
	 */
	public static IObject findIncomingRefererByClass(ISnapshot snapshot, IObject search, String searchClassName, int maxDepth, int depth) throws SnapshotException {
		if (search == null) {
			return null;
		}

		depth++;

		for (int refererId : snapshot.getInboundRefererIds(search.getObjectId())) {
			IObject referer = snapshot.getObject(refererId);

			String className = getClassName(referer);
			if (searchClassName.equals(className)) {
				return referer;
			} else {
				if (depth <= maxDepth) {
					IObject recursiveResult = findIncomingRefererByClass(snapshot, referer, searchClassName, maxDepth, depth);
					if (recursiveResult != null) {
						return recursiveResult;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Only the property value "true", in any letter case, turns file logging on.
	 */
	public static final boolean LOG_TO_FILE = Boolean.parseBoolean(System.getProperty("MATHELPER_LOG_TO_FILE", Boolean.FALSE.toString()));

	public static String runJdmpviewCommand(ISnapshot snapshot, IProgressListener listener, String command) throws SnapshotException {
		// A single command is not echoed; the varargs form below echoes each one with "> ".
		return MATHelper.runJdmpviewCommands(snapshot, listener, false, command);
	}

	public static String runJdmpviewCommands(ISnapshot snapshot, IProgressListener listener, String... commands) throws SnapshotException {
		return MATHelper.runJdmpviewCommands(snapshot, listener, true, commands);
	}

	/**
	 * Opens a jdmpview session on the dump path by reflection and picks the JVM context. When the
	 * $runtimeId property holds a '.', the part before the first '.' selects the address space
	 * through a private method. Commands run in order into a UTF-8 buffer. Any failure gives null,
	 * so the caller can fall back to DDRInteractive.
	 */
	private static String runJdmpviewCommandsDTFJView(ISnapshot snapshot, IProgressListener listener, boolean showCommands, String... commands) throws SnapshotException {
		try {
			String dump = snapshot.getSnapshotInfo().getPath();

			Class<?> sessionClass = Class.forName("com.ibm.jvm.dtfjview.Session");
			Method getInstance = sessionClass.getMethod("getInstance", String[].class);
			Object session = getInstance.invoke(null, (Object)new String[]{"-core", dump});
			Method findAndSetContextWithJVM = session.getClass().getMethod("findAndSetContextWithJVM");
			findAndSetContextWithJVM.invoke(session);

			String contextIdStr = (String) snapshot.getSnapshotInfo().getProperty("$runtimeId");
			if (contextIdStr != null && contextIdStr.length() > 0) {
				System.out.println(new StringBuilder().append("contextId: ").append(contextIdStr).toString());

				if (contextIdStr.indexOf(".") != -1) {
					String[] pieces = contextIdStr.split(Pattern.quote("."));

					Method switchContextByASID = session.getClass().getDeclaredMethod("switchContextByASID", String.class);
					switchContextByASID.setAccessible(true);
					switchContextByASID.invoke(session, pieces[0]);
					System.out.println(new StringBuilder().append("Switched to context: ").append(pieces[0]).toString());
				}
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The stream is closed before the buffer is read, so all output has been written by
			// then.
			try (PrintStream ps = new PrintStream(baos, true, StandardCharsets.UTF_8.name())) {
				for (String command : commands) {
					if (isValidJdmpviewCommand(command)) {
						if (showCommands) {
							ps.println(new StringBuilder().append("> ").append(command).toString());
						}
						Method execute = session.getClass().getMethod("execute", String.class, PrintStream.class);
						execute.invoke(session, command, ps);
					}
				}
			}
			String result = baos.toString(StandardCharsets.UTF_8.name());
			if (result == null) {
				result = "";
			}

			return result;
		} catch (ClassNotFoundException e) {
			System.err.println("To access all plugins, you must run MAT with a J9 JVM");
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}

	private static boolean isValidJdmpviewCommand(String command) {
		if (command != null && command.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Feeds each command line to DDRInteractive over the snapshot's DTFJ Image add-on and gives
	 * the captured UTF-8 output. The outer catch takes any Throwable, so even the inner "Error in
	 * runJdmpviewCommand" reaches the caller rewrapped as "Could not load DTFJ".
	 */
	private static String runJdmpviewCommandsDDRInteractive(ISnapshot snapshot, IProgressListener listener, boolean showCommands, String... commands) throws SnapshotException {
		try {
			Class<?> jrclass = Class.forName("com.ibm.dtfj.image.Image");
			if (jrclass == null) {
				throw new SnapshotException("Could not find DTFJ image class");
			}

			Object image = snapshot.getSnapshotAddons(jrclass);

			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			try {
				try (PrintStream ps = new PrintStream(baos, true, StandardCharsets.UTF_8.name())) {
					DDRInteractive jdmpview=new DDRInteractive(image,ps);

					for (String command : commands) {
						if (isValidJdmpviewCommand(command)) {
							if (showCommands) {
								ps.println(new StringBuilder().append("> ").append(command).toString());
							}
							jdmpview.processLine(command);
						}
					}
				}

				return baos.toString(StandardCharsets.UTF_8.name());
			} catch (Exception e) {
				throw new SnapshotException("Error in runJdmpviewCommand", e);
			}
		} catch (Throwable e) {
			throw new SnapshotException("Could not load DTFJ", e);
		}
	}

	/**
	 * When every non-empty command starts with '!', DDRInteractive runs them directly. Otherwise
	 * the jdmpview session is tried first, and DDRInteractive runs only when that gives null; for
	 * example, {"!a", "b"} takes the session path. Null or no commands gives null.
	 */
	public static String runJdmpviewCommands(ISnapshot snapshot, IProgressListener listener, boolean showCommands, String... commands) throws SnapshotException {
		if (commands != null && commands.length > 0) {
			boolean allInteractive = true;
			for (String command : commands) {
				if (isValidJdmpviewCommand(command) && !command.startsWith("!")) {
					allInteractive = false;
					break;
				}
			}

			if (allInteractive) {
				return runJdmpviewCommandsDDRInteractive(snapshot, listener, showCommands, commands);
			} else {
				String result = runJdmpviewCommandsDTFJView(snapshot, listener, showCommands, commands);
				if (result == null) {
					result = runJdmpviewCommandsDDRInteractive(snapshot, listener, showCommands, commands);
				}
				return result;
			}
		}

		return null;
	}

	public static String[] splitIntoLines(String str) {
		// Accepts "\n" and "\r\n" endings; String.split drops trailing empty lines.
		return str.split("\\r?\\n");
	}

	public static String throwableToString(Throwable t) {
		try {
			try (
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw)
			) {
				t.printStackTrace(pw);
				return sw.toString();
			}
		} catch (IOException e) {
			// StringWriter unlikely to throw IOException
			throw new RuntimeException(e);
		}
	}

	public static EnhancedInstant getDumpInstantFromMilliseconds(ISnapshot snapshot, long d) throws SnapshotException {
		// The zone may be null when the snapshot's zone is unknown.
		return new EnhancedInstant(d, getSnapshotTimeZone(snapshot));
	}

	/**
	 * Walks the superclass chain and compares exact names; interfaces are not checked. For an
	 * IClass argument, the class itself is tested rather than java.lang.Class. Null gives false.
	 */
	public static boolean isInstanceof(IObject test, String checkClass) {
		if (test != null) {
			IClass clazz = null;
			if (test instanceof IClass) {
				clazz = (IClass)test;
			} else {
				clazz = test.getClazz();
			}
			while (clazz != null) {
				String className = clazz.getName();
				if (className.equals(checkClass)) {
					return true;
				}

				clazz = clazz.getSuperClass();
			}
			return false;
		} else {
			return false;
		}
	}
}
