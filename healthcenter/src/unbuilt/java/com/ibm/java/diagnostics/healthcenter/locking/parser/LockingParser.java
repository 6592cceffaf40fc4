package com.ibm.java.diagnostics.healthcenter.locking.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.ByteParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.locking.LockingData;
import com.ibm.java.diagnostics.healthcenter.locking.LockingDataImpl;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorMetrics;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorTableData;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Parse string locktracer report data into the data model
 * {@link com.ibm.java.diagnostics.healthcenter.locking.LockingData}.
 */
public class LockingParser implements ByteParser {

	private static final String CLASSNAME = LockingParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(LockingParser.class);
	public static final String JAVA_MONITORS_LABEL = LockingLabels.JAVA_MONITORS_LABEL;
	private static final String SYSTEM_MONITORS_LABEL = LockingLabels.SYSTEM_MONITORS_LABEL;
	private static final String REPORT_TIME_EYECATCHER = "reportTime,";
	private static final String INTERVAL_TIME_EYECATCHER = "IntervalTime,";
	private static final String REPORT_COMPLETE_EYECATCHER = "reportcomplete";
	private static final String JAVA_MONITOR_EYECATCHER = "javaMonitor,";
	private static final String SYSTEM_MONITOR_EYECATCHER = "systemMonitor,";
	private static final String[] KNOWN_EYECATCHERS = new String[] {
		REPORT_TIME_EYECATCHER, INTERVAL_TIME_EYECATCHER,
			REPORT_COMPLETE_EYECATCHER, 
			JAVA_MONITOR_EYECATCHER, SYSTEM_MONITOR_EYECATCHER
	};
	private static final int PARSING_ERROR = -1;
	
	/**
	 * This stays set for the parser's lifetime. It changes how unrecognised text and binary input
	 * are handled.
	 */
	private boolean foundLockingReport = false;
	private enum ParserState {
		EXPECT_EYECATCHER, EXPECT_REPORT_TIME, EXPECT_INTERVAL_TIME,
		EXPECT_PERCENT_MISS, EXPECT_GETS, EXPECT_NON_RECURSIVE, EXPECT_SLOW, EXPECT_RECURSIVE
		, EXPECT_TIER2, EXPECT_TIER3, EXPECT_PERCENT_UTIL, EXPECT_AVERAGE_HOLD_TIME, EXPECT_MONITOR_NAME
	}
	private ParserState state = ParserState.EXPECT_EYECATCHER;
	private CharsetDecoder utf8Decoder;
	private SubsystemDataBuilder lockingData = null;
	private MonitorMetrics currentMonitorData = null;
	private MonitorTableData javaMonitorTableData = null;
	private MonitorTableData systemMonitorTableData = null;
	private MonitorTableData currentMonitorTableData = null;
	/**
	 * This holds undecoded tail text between calls and is null when the previous chunk ended
	 * cleanly.
	 */
	private String partialToken = null;
	private long reportTimeMillis;
	private long intervalTime;
	/**
	 * Incremented at each report completion and passed with every monitor added.
	 */
	private int sequenceNumber = 0;
	
	{
		// A CharsetDecoder keeps state and is not shared, so each parser has its own.
		utf8Decoder = Charset.forName("UTF-8").newDecoder();
	}
		
	/**
	 * Implementation of {@link ByteParser#parse(DynamicSource, byte[], DataBuilder,
	 * OutputProperties)}.  The given bytes are decoded as UTF-8 and
	 *  parsed into the data model.  Some of the
	 *  parameters of this method, in particular the {@link DynamicSource}, are not
	 *  used.
	 */
	public ProgressIndicator parse(DynamicSource source, byte[] bytes,
			DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASSNAME, "parse");
		int length = bytes.length;
		if (partialToken != null) {
			length += partialToken.length();
		}
		// UTF-8 never yields more chars than bytes, so the byte count plus the carried-over text
		// is enough capacity.
		CharBuffer charBuf = CharBuffer.allocate(length);
		if (partialToken != null) {
			charBuf.put(partialToken);
		}
		ByteBuffer byteBuf = ByteBuffer.wrap(bytes);
		// endOfInput is false, so an incomplete multi-byte sequence at the end is left undecoded
		// rather than treated as an error.
		if (utf8Decoder.decode(byteBuf, charBuf, false).isError()) {
			// not text
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine(Messages.getString("LockingParser.not.text"));
			}
			// Binary data after a report has already been recognised means the stream was damaged.
			// Before that, it simply is not locking data.
			if (foundLockingReport) {
				// data corrupted
				TRACE.warning(Messages.getString(
					"LockingParser.corrupted.data"));
			}
			TRACE.exiting(CLASSNAME, "parse");
			return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		// Only bytes that were fully decoded are reported as consumed. Trailing bytes of a split
		// character are not counted, so they can be offered again.
		int bytesComplete = byteBuf.position();
		charBuf.flip();
		if (! parse(charBuf, data, properties)) {
			TRACE.exiting(CLASSNAME, "parse");
			return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		if (charBuf.hasRemaining()) {
			// partial token found
			partialToken = charBuf.toString();
		}
		else {
			partialToken = null;
		}
		TRACE.exiting(CLASSNAME, "parse");
		return new ProgressIndicatorImpl(bytesComplete, bytesComplete);
	}
	
	/**
	 * 	Parses the contents of the given {@link CharBuffer}, until it reaches the
	 * end of its content, or reaches some point where it cannot be sure that it
	 * has handled the contents properly.  In the latter case, the offending
	 * text will be left at beginning of the buffer.
	 * @return <code>true</code>, in most cases.  Returns <code>false</code> if
	 * it is unable to handle <em>all</em> parts of the buffer content.
	 */
	public boolean parse(CharBuffer charBuf, DataBuilder data,
			OutputProperties properties) {
		// The state persists between calls, so a monitor record may be spread over several byte
		// chunks.
		while (charBuf.hasRemaining()) {
			if (state == ParserState.EXPECT_EYECATCHER) {
				int remaining = parseEyeCatcher(charBuf, data, properties);
				if (remaining == PARSING_ERROR) {
					return false;
				}
				else if (remaining == 0) {
					// Zero means a possible partial eyecatcher. Stop and keep the remaining text
					// rather than misreading it.
					return true;
				}
				continue;
			}
			// With no comma yet, the token may be incomplete. It stays in the buffer and is kept
			// as partialToken for the next call.
			String nextToken = getNextToken(charBuf);
			if (nextToken == null) {
				return true;
			}
			// Skip past the token and the comma that ended it; getNextToken only returns a token
			// once that comma is in the buffer.
			charBuf.position(charBuf.position() + nextToken.length() + 1);
			try {
				if (state == ParserState.EXPECT_REPORT_TIME) {
					if (nextToken != null) {
						reportTimeMillis = Long.valueOf(nextToken.trim()).longValue();
						state = ParserState.EXPECT_EYECATCHER;
					}
				}
				else if (state == ParserState.EXPECT_INTERVAL_TIME) {
					if (nextToken != null) {
						intervalTime = Long.valueOf(nextToken.trim()).longValue();
						state = ParserState.EXPECT_EYECATCHER;
					}
				}
				else if (state == ParserState.EXPECT_PERCENT_MISS) {
					if (nextToken != null) {
						int intVal = Integer.valueOf(nextToken.trim()).intValue();
						currentMonitorData.setPercentMiss(intVal);
						state = ParserState.EXPECT_GETS;
					}
				}
				else if (state == ParserState.EXPECT_GETS) {
					if (nextToken != null) {
						int intVal = Integer.valueOf(nextToken.trim()).intValue();
						currentMonitorData.setGets(intVal);
						state = ParserState.EXPECT_NON_RECURSIVE;
					}
				}
				else if (state == ParserState.EXPECT_NON_RECURSIVE) {
					if (nextToken != null) {
						int intVal = Integer.valueOf(nextToken.trim()).intValue();
						currentMonitorData.setNonRecursive(intVal);
						state = ParserState.EXPECT_SLOW;
					}
				}
				else if (state == ParserState.EXPECT_SLOW) {
					if (nextToken != null) {
						int intVal = Integer.valueOf(nextToken.trim()).intValue();
						currentMonitorData.setSlow(intVal);
						state = ParserState.EXPECT_RECURSIVE;
					}
				}
				else if (state == ParserState.EXPECT_RECURSIVE) {
					if (nextToken != null) {
						int intVal = Integer.valueOf(nextToken.trim()).intValue();
						currentMonitorData.setRecursive(intVal);
						state = ParserState.EXPECT_TIER2;
					}
				}
				else if (state == ParserState.EXPECT_TIER2) {
					if (nextToken != null) {
						int intVal = Integer.valueOf(nextToken.trim()).intValue();
						currentMonitorData.setTier2(intVal);
						state = ParserState.EXPECT_TIER3;
					}
				}
				else if (state == ParserState.EXPECT_TIER3) {
					if (nextToken != null) {
						int intVal = Integer.valueOf(nextToken.trim()).intValue();
						currentMonitorData.setTier3(intVal);
						state = ParserState.EXPECT_PERCENT_UTIL;
					}
				}
				else if (state == ParserState.EXPECT_PERCENT_UTIL) {
					if (nextToken != null) {
						int intVal = Integer.valueOf(nextToken.trim()).intValue();
						currentMonitorData.setPercentUtil(intVal);
						state = ParserState.EXPECT_AVERAGE_HOLD_TIME;
					}
				}
				else if (state == ParserState.EXPECT_AVERAGE_HOLD_TIME) {
					if (nextToken != null) {
						long longVal = Long.valueOf(nextToken.trim()).longValue();
						currentMonitorData.setAverageHoldTime(longVal);
						state = ParserState.EXPECT_MONITOR_NAME;
					}
				}
				else if (state == ParserState.EXPECT_MONITOR_NAME) {
					if (nextToken != null) {
						currentMonitorData.setName(nextToken);
						state = ParserState.EXPECT_EYECATCHER;
					}
				}
			}
			catch (NumberFormatException e) {
				String msg = MessageFormat.format(
						Messages.getString("LockingParser.number.format.exception"), e);
				TRACE.warning(msg);
				// The half-filled monitor is dropped so that the next eyecatcher does not add it
				// to a table. Parsing resumes by looking for an eyecatcher.
				currentMonitorData = null;
				state = ParserState.EXPECT_EYECATCHER;
			}
		}
		return true;
	}
	
	/*
	 * Assumes the parser is at a point which expects an eyecatcher.
	 * Returns  -1 for unrecoverable error, 0 for partial eyecatcher 
	 * detected, and otherwise  the number of characters successfully  consumed 
	 * from charBuf. 
	 */
	private int parseEyeCatcher(CharBuffer charBuf, DataBuilder data,
			OutputProperties properties) {
		String eyeCatcher = getKnownToken(charBuf, KNOWN_EYECATCHERS);
		if (eyeCatcher == null) {
			// Eyecatcher unknown as yet
			int maxEyeCatcherLength = 0;
			for (String eyeCatcherToTest : KNOWN_EYECATCHERS) {
				int length = eyeCatcherToTest.length();
				if (length > maxEyeCatcherLength) {
					maxEyeCatcherLength = length;
				}
			}
			// Fewer characters than the longest eyecatcher may be the start of one that is split
			// across reads. Returning 0 leaves the text in the buffer, and parse(byte[]...)
			// carries it over as partialToken. For example, "javaMon" (7 characters) is held until
			// at least 14 characters are available.
			if (charBuf.remaining() < maxEyeCatcherLength) {
				return 0;
			}
			else if (foundLockingReport) {
				// assume eyecatcher corrupted by custom monitor name
				return correctCurrentMonitorName(charBuf);
			}
			else {
				// string is text, but not a locktracer report
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine(Messages.getString("LockingParser.no.eyecatcher"));
				}
				return PARSING_ERROR;
			}
		}
		foundLockingReport = true;
		charBuf.position(charBuf.position() + eyeCatcher.length());
		// Identity comparison works because getKnownToken returns the very element from
		// KNOWN_EYECATCHERS, not a copy of the text.
		if (eyeCatcher == REPORT_TIME_EYECATCHER) {
			state = ParserState.EXPECT_REPORT_TIME;
		}
		else if (eyeCatcher == INTERVAL_TIME_EYECATCHER) { 
			state = ParserState.EXPECT_INTERVAL_TIME;
		}
		else if (eyeCatcher == REPORT_COMPLETE_EYECATCHER) { 
			// The last monitor of a report has no following monitor eyecatcher to flush it, so it
			// is flushed here.
			addCurrentMonitorData(properties);
			currentMonitorData = null;
			currentMonitorTableData = null;
			// Every monitor added between two "reportcomplete" markers shares one sequence number,
			// which ties them to the same report.
			++sequenceNumber;
		}
		else if (eyeCatcher == JAVA_MONITOR_EYECATCHER) {
			state = ParserState.EXPECT_PERCENT_MISS;
			ensureLockingDataExists(data);
			// The previous monitor must be flushed before currentMonitorTableData is reassigned.
			// Its metrics belong to the table that was current when it began, which may be the
			// other table.
			addCurrentMonitorData(properties);
			currentMonitorData = new MonitorMetrics(reportTimeMillis);
			currentMonitorData.setIntervalTime(intervalTime);
			currentMonitorTableData = getJavaMonitorTableData(properties);
		}
		else if (eyeCatcher == SYSTEM_MONITOR_EYECATCHER) {
			state = ParserState.EXPECT_PERCENT_MISS;
			ensureLockingDataExists(data);
			addCurrentMonitorData(properties);
			currentMonitorData = new MonitorMetrics(reportTimeMillis);
			currentMonitorData.setIntervalTime(intervalTime);
			currentMonitorTableData = getSystemMonitorTableData(properties);
		}
		else {
			// Should be unreachable.  Report parsing error in 
			// case there is such a place.
			String msg = Messages.getString("LockingParser.bad.eyecatcher");
			TRACE.warning(msg);
			return PARSING_ERROR;
		}
		return eyeCatcher.length();
	}
	
	/*
	 * Creates the <code>lockingData</code> object if it is not already present
	 */
	private void ensureLockingDataExists(DataBuilder data) {
		DataBuilder topLevelData = data.getTopLevelData(LockingDataImpl.DATA_LABEL);
		if (topLevelData != null) {
			// Data under the locking label that is not LockingData is replaced. The cached tables
			// are cleared because they were added to the old builder.
			if (! (topLevelData instanceof LockingData)) {
				data.removeData(LockingDataImpl.DATA_LABEL);
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: " +
							"Postprocessed data was not cleared properly - deleting existing data.");
				}
				this.lockingData = createLockingData();
				// The cached tables must be recreated under the new builder on next use.
				javaMonitorTableData = null;
				systemMonitorTableData = null;
				data.addData(this.lockingData);
			}
			else {
				// The existing data is reused so that successive reports accumulate in one model.
				this.lockingData = (LockingDataImpl) topLevelData;
			}
		}
		else {
			this.lockingData = createLockingData();
			javaMonitorTableData = null;
			systemMonitorTableData = null;
			data.addData(this.lockingData);
		}
	}
	
	/*
	 * Rectifies the situation where the current monitor name contains
	 * a comma (",") and would otherwise interfere with the regular 
	 * parsing process as a delimiter.  The text up to the next comma
	 * is appended to the current monitor name.
	 * @return the number of characters consumed from charBuf,
	 * including the terminating comma if one was found.
	 */
	private int correctCurrentMonitorName(CharBuffer charBuf) {
		// Number of characters we have to "skip over" to reach 
		// the buffer state after the eyecatcher has been corrected.
		int nameLength = 0;
		// Collect the characters up to the next comma.
		StringBuffer nameBuffer = new StringBuffer(charBuf.remaining());
		// Consumes up to and including the next comma. The returned count includes that comma, but
		// the comma is not added to the name text.
		while (charBuf.hasRemaining()) {
			char c = charBuf.get();
			++nameLength;
			if (c == ',') {
				break;
			}
			nameBuffer.append(c);
		}
		// Without a current monitor, the text is still consumed and reported as consumed, but it
		// is otherwise discarded.
		if (currentMonitorData != null) {
			String currentName = currentMonitorData.getName();
			StringBuffer buff = new StringBuffer(currentName.length() + 1 +
					nameBuffer.length());
			buff.append(currentName);
			// The comma that split the name was consumed as a delimiter, so it is restored here.
			buff.append(',');
			buff.append(nameBuffer.toString());
			currentMonitorData.setName(buff.toString());
		}
		return nameLength;
	}
	
	/*
	 * Adds the current monitor data, if there is any, to
	 * the current table data.
	 */
	private void addCurrentMonitorData(OutputProperties properties) {
		if (currentMonitorData == null) {
			return;
		}
		// Metrics are only stored once a table has been chosen by a monitor eyecatcher.
		if (currentMonitorTableData == null) {
			return;
		}
		currentMonitorTableData.addMonitorMetrics(
				currentMonitorData, sequenceNumber, properties);
	}
	
	/**
	 * Checks if one of the given tokens is at the beginning of the
	 * given character sequence.
	 * @param sequence	the sequence to test
	 * @param tokens	tokens to test, if any
	 * @return the token found, if any, otherwise returns <code>null</code>
	 */
	public static String getKnownToken(CharSequence sequence,
			String[] tokens) {
		if (sequence == null || tokens == null) {
			return null;
		}
		// Tokens are tried in array order and the first match wins, so no eyecatcher should be a
		// prefix of an earlier one.
		for (String tokenToTest : tokens) {
			if (tokenToTest == null) {
				continue;
			}
			int length = tokenToTest.length();
			// A sequence shorter than the token cannot match it, and the check avoids reading past
			// its end.
			if (sequence.length() >= length) {
				boolean isToken = true;
				for (int i = 0; i < length; ++i) {
					if (sequence.charAt(i) != tokenToTest.charAt(i)) {
						isToken = false;
						break;
					}
				}
				if (isToken) {
					return tokenToTest;
				}
			}
		}
		return null;
	}
	
	/**
	 * Obtains a {@link String} containing the complete content 
	 * of the current token of the given sequence.  Assumes 
	 * that a monitor name as yet contains no comma (this is
	 * checked for separately). 
	 * @return the complete token, or <code>null</code> if
	 * end of token not yet reached.
	 */
	public static String getNextToken(CharSequence sequence) {
		if (sequence == null) {
			return null;
		}
		int end = sequence.length();
		// The first comma ends the token, so a monitor name containing commas is cut short here
		// and repaired by correctCurrentMonitorName.
		for (int i = 0; i < end; ++i) {
			if (sequence.charAt(i) == ',') {
				return (sequence.subSequence(0, i)).toString();
			}
		}
		return null;
	}
	
	/*
	 * Creates a new {@link SubsystemDataBuilder} for building up the
	 * LockingData model object.
	 */
	private SubsystemDataBuilder createLockingData() {
		return new LockingDataImpl();
	}
	
	private MonitorTableData getJavaMonitorTableData(OutputProperties properties) {
		// The table is created once per locking data object and added to it at that moment. Later
		// monitors reuse it.
		if (javaMonitorTableData == null) {
			javaMonitorTableData = new MonitorTableData(JAVA_MONITORS_LABEL, properties);
			lockingData.addData(javaMonitorTableData);
		}
		return javaMonitorTableData;
	}
	
	private MonitorTableData getSystemMonitorTableData(OutputProperties properties) {
		if (systemMonitorTableData == null) {
			systemMonitorTableData = new MonitorTableData(SYSTEM_MONITORS_LABEL, properties);
			lockingData.addData(systemMonitorTableData);
		}
		return systemMonitorTableData;
	}
	
}
