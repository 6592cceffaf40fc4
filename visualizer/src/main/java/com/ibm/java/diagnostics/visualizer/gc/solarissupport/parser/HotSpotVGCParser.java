package com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the parsers for HotSpot verbose GC logs, with the helpers their instance parsers share
 * for timestamps, pauses and heap sizes.
 */
public abstract class HotSpotVGCParser implements VGCParser {
	private static final Logger TRACE = LogFactory.getTrace(HotSpotVGCParser.class);

	/** A whole-heap size change such as "972M->299M(1024M)": used before, used after, size after. */
	public static final Pattern HEAP_ELEMENT2 = Pattern
			.compile("([0-9]+(?:[\\.,][0-9]+)?[BKMG])->([0-9]+(?:[\\.,][0-9]+)?[BKMG])\\(([0-9]+(?:[\\.,][0-9]+)?[BKMG])\\)"); //$NON-NLS-1$

	/** A pause written in milliseconds, such as "3.456ms". */
	private static final Pattern PAUSE_IN_MILLISECONDS = Pattern.compile(" ([0-9]+(?:[\\.,][0-9]+)?) ?ms\\b"); //$NON-NLS-1$

	/** "12.345: [GC" (seconds since start, then the event) */
	private static final Pattern TIMESTAMP = Pattern.compile("([0-9]+[\\.,][0-9]+): \\[([A-Za-z\\-]*)"); //$NON-NLS-1$

	/** "[12.345s]" (unified logging uptime decoration) */
	private static final Pattern UPTIME = Pattern.compile("\\[([0-9]+[\\.,][0-9]+)s\\]"); //$NON-NLS-1$

	/** "GC(12)", the collection a unified logging line belongs to */
	private static final Pattern COLLECTION = Pattern.compile("GC\\([0-9]+\\)"); //$NON-NLS-1$

	/**
	 * Names the concrete subclass in trace entries.
	 */
	protected final String className = getClass().getName();

	/**
	 * The markers, any of which near the start of a source shows this parser's format.
	 */
	protected abstract String[] getParseableCriteria();

	/**
	 * Markers which show that the source belongs to the other HotSpot parser.
	 */
	protected abstract String[] getExcludingCriteria();

	public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "isParseableSource"); //$NON-NLS-1$
		// Both checks scan only near the start. Any source that also shows an excluding marker is
		// rejected.
		boolean answer = source.containsWithinReasonableDistanceOfStart(getParseableCriteria())
				&& !source.containsWithinReasonableDistanceOfStart(getExcludingCriteria());
		TRACE.exiting(className, "isParseableSource"); //$NON-NLS-1$
		return answer;
	}

	/**
	 * @return the pause in milliseconds written on the line as "n.nnnms", or -1 if there is none
	 */
	public static double tryFindPauseInMilliseconds(String line) {
		// The number must follow a space, and the \b after "ms" lets " 3ms," match but not "
		// 3msec".
		Matcher matcher = PAUSE_IN_MILLISECONDS.matcher(line);
		if (matcher.find()) {
			// A comma decimal separator is accepted: " 3,5ms" gives 3.5.
			return Double.parseDouble(matcher.group(1).replace(',', '.'));
		}
		return -1;
	}

	/**
	 * @param value a size with its unit, such as "1835K" or "1.5G"
	 * @return the size in bytes
	 */
	public static double calculateHeapValueInBytes(String value) {
		// The last character is the unit, and anything other than G, M or K (such as B) is taken
		// as bytes. For example, "1.5G" gives 1610612736. The value must not be empty.
		char unit = value.charAt(value.length() - 1);
		double number = Double.parseDouble(value.substring(0, value.length() - 1).replace(',', '.'));
		switch (unit) {
		case 'G':
			return number * 1024 * 1024 * 1024;
		case 'M':
			return number * 1024 * 1024;
		case 'K':
			return number * 1024;
		default:
			return number;
		}
	}

	/**
	 * Finds the first timestamp (written in seconds since the JVM started) on the line; its value
	 * is in milliseconds, the unit of the time axis and of datestamps.
	 *
	 * @param lastCollection the collection ("GC(n)") of the last line that gave a timestamp
	 */
	public static TimestampResult extractTimestamp(String line, String lastCollection) {
		Matcher matcher = TIMESTAMP.matcher(line);
		if (matcher.find()) {
			// The event is the word after "[", and the remaining line starts right after the
			// number, at ": [". For example, "12.345" gives 12345.0.
			return new TimestampResult(parse(matcher.group(1)), matcher.group(2), line.substring(matcher.end(1)));
		}
		// As "12.345: [GC" stamps an event once, an uptime stamps the first line of a collection
		// ("GC(n)"), not its later lines nor the start-up and exit lines around them.
		matcher = UPTIME.matcher(line);
		Matcher collection = COLLECTION.matcher(line);
		// Only a change of collection yields a stamp, so later lines of the same GC(n) return -1
		// and leave the caller's x unchanged.
		if (matcher.find() && collection.find() && !collection.group().equals(lastCollection)) {
			String remaining = line.substring(matcher.end());
			// The type is the trimmed text after the last "]" of the remainder.
			String type = remaining.substring(remaining.lastIndexOf(']') + 1).trim();
			TimestampResult result = new TimestampResult(parse(matcher.group(1)), type, remaining);
			result.collection = collection.group();
			return result;
		}
		// When there is no stamp, the result is -1, an empty event and the whole line.
		return new TimestampResult(-1, "", line); //$NON-NLS-1$
	}

	private static double parse(String number) {
		// Seconds become milliseconds, and a comma counts as the decimal point: "1,5" gives
		// 1500.0.
		return Double.parseDouble(number.replace(',', '.')) * 1000;
	}

	/**
	 * A timestamp found on a line: its value in milliseconds (-1 if none), the event named after it and
	 * the rest of the line after it.
	 */
	public static class TimestampResult {
		public final double Timestamp;
		private final String matchRemaining;
		private final String remainingLine;
		/**
		 * This is set only when the stamp comes from an uptime decoration, and is null otherwise.
		 */
		private String collection;

		TimestampResult(double timestamp, String matchRemaining, String remainingLine) {
			this.Timestamp = timestamp;
			this.matchRemaining = matchRemaining;
			this.remainingLine = remainingLine;
		}

		public boolean hasResult() {
			// Any value other than -1 counts as a result, including 0.
			return Timestamp != -1;
		}

		public String getMatchRemaining() {
			return matchRemaining;
		}

		public String getRemainingLine() {
			return remainingLine;
		}

		/** @return the collection ("GC(n)") of a unified logging line, else null */
		public String getCollection() {
			return collection;
		}
	}
}
