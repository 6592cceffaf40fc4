package com.ibm.java.diagnostics.healthcenter.locking.parser;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.ByteParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.locking.LockingData;
import com.ibm.java.diagnostics.healthcenter.locking.LockingDataImpl;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorMetrics;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorTableData;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.LockingInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * String data parser used for Locking data.
 * The LockingParser parses on 2 levels.
 * At a high level, simple eyecather strings are recognised to separate buffers that need to be parsed by a sub-parser.
 * These sub-parsers recognise simple sequences of comma separated tokens.
 * The high level eyecatcher tokens are defined in KNOWN_EYECATCHERS
 * The states of the sub parsing are defined by ParserState 
 */
public class LockingParser implements ByteParser {
    
    /**
     * Defines the state the LockingParser is in while parsing
     */
    private enum ParserState {
        /**
         * Between eyecatchers the parser walks the EXPECT_* states in declaration order, one
         * comma-terminated token per state, and then returns here.
         */
        EXPECT_EYECATCHER,      //Looking for one of the eyecatchers in KNOWN_EYECATCHERS 
        EXPECT_REPORT_TIME,     //This is the timestamp for an entire period of data
        EXPECT_INTERVAL_TIME,   //This is how long the period of data is
        EXPECT_PERCENT_MISS,    // These EXPECT_* states parse a flat, comma-separated, sequence of tokens for 
        EXPECT_GETS,            // a monitor's stats for a single time period.
        EXPECT_NON_RECURSIVE,
        EXPECT_SLOW,
        EXPECT_RECURSIVE,
        EXPECT_TIER2,
        EXPECT_TIER3,
        EXPECT_PERCENT_UTIL,
        EXPECT_AVERAGE_HOLD_TIME,
        EXPECT_MONITOR_NAME,    // EXPECT_MONITOR_NAME is the last EXPECT_* state
    }
    
    private static final String CLASSNAME = LockingParser.class.getName();
    private static final Logger TRACE = LogFactory.getTrace(LockingParser.class);
    
    public static final String JAVA_MONITORS_LABEL = LockingLabels.JAVA_MONITORS_LABEL;
    private static final String SYSTEM_MONITORS_LABEL = LockingLabels.SYSTEM_MONITORS_LABEL;
    
    private static final String REPORT_TIME_EYECATCHER = "reportTime,"; //$NON-NLS-1$
    private static final String INTERVAL_TIME_EYECATCHER = "IntervalTime,"; //$NON-NLS-1$
    private static final String REPORT_COMPLETE_EYECATCHER = "reportcomplete"; //$NON-NLS-1$
    
    private static final String JAVA_MONITOR_EYECATCHER = "javaMonitor,"; //$NON-NLS-1$
    private static final String SYSTEM_MONITOR_EYECATCHER = "systemMonitor,"; //$NON-NLS-1$
    
    private static final String[] KNOWN_EYECATCHERS = {
        REPORT_TIME_EYECATCHER, 
        INTERVAL_TIME_EYECATCHER, 
        REPORT_COMPLETE_EYECATCHER,
        JAVA_MONITOR_EYECATCHER,
        SYSTEM_MONITOR_EYECATCHER
    };
    
    private static final int PARSING_ERROR = -1;
    
    /**
     * Set once any eyecatcher is matched; after that, unrecognised text is treated as a
     * continuation of a monitor name rather than as non-locking data.
     */
    private boolean foundLockingReport = false;
    private ParserState state = ParserState.EXPECT_EYECATCHER;
    /**
     * Decoder state is kept across calls because decode is called with endOfInput false, so a
     * multi-byte character split across chunks is carried over.
     */
    private CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder(); //$NON-NLS-1$
    private SubsystemDataBuilder lockingData = null;
    private MonitorMetrics currentMonitorData = null; //data for the current/latest monitor parsed  
    private MonitorTableData javaMonitorTableData = null;
    private MonitorTableData systemMonitorTableData = null;
    private MonitorTableData currentMonitorTableData = null;
    /**
     * Characters decoded but not consumed by the last call; they are put in front of the next
     * chunk so a token split across chunks is reassembled.
     */
    private String partialToken = null;

    /**
     * Held across calls so every monitor in a report gets that report's time and interval.
     */
    private long reportTimeMillis;
    private long intervalTime;
    /**
     * Incremented on each reportcomplete, so it numbers reports, not monitors.
     */
    private int sequenceNumber = 0;

    @Override
    public ProgressIndicator parse(DynamicSource source, byte[] bytes, DataBuilder data, OutputProperties props) {
        
        TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$
        int bytesParsed = 0;

        // Worst case is one char per byte plus the carried-over characters, so the buffer cannot
        // overflow during decoding.
        int charBufferLength = bytes.length;
        if (partialToken != null) {
            charBufferLength += partialToken.length();
        }
        CharBuffer charBuffer = CharBuffer.allocate(charBufferLength);
        if (partialToken != null) {
            charBuffer.put(partialToken);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        CoderResult result = utf8Decoder.decode(buffer, charBuffer, false);
        if (result.isError()) {
            // decoding failed.
            if (TRACE.isLoggable(Level.FINE)) {
                TRACE.fine(Messages.getString("LockingParser.not.text")); //$NON-NLS-1$
            }
            if (foundLockingReport) {
                TRACE.warning(Messages.getString("LockingParser.corrupted.data")); //$NON-NLS-1$
            }
            TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
            // Undecodable input means this chunk is not locking text; it is only warned about as
            // corrupt once a report has been recognised.
            return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
        } else {
            // Counts bytes the decoder consumed; bytes of an incomplete character stay in the
            // decoder and are not counted.
            bytesParsed = buffer.position();
        }
        
        charBuffer.flip();
        if (!parse(charBuffer, data, props)) {
            TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
            return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
        }
        
        // Leftover characters, such as an incomplete token or eyecatcher, are kept for the next
        // call instead of being reported as parsed.
        if (charBuffer.hasRemaining()) {
            partialToken = charBuffer.toString();
        } else {
            partialToken = null;
        }
        TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
        return new ProgressIndicatorImpl(bytesParsed, bytesParsed);
    }
    
    /**
     * Parses the data found in the CharBuffer
     * @param charBuffer The data to be parsed
     * @param data the location into which parsed data will be placed
     * @param props output properties
     * @return <code>false</code> if the data provided is not locking data, otherwise <code>true</code>
     */
    public boolean parse(CharBuffer charBuffer, DataBuilder data, OutputProperties props) {
        
        // Each pass either consumes an eyecatcher, consumes one comma-terminated token, or returns
        // to wait for more data.
        parsing_loop:
        while (charBuffer.hasRemaining()) {
            if (state == ParserState.EXPECT_EYECATCHER) {
                int charsParsed = parseEyeCatcher(charBuffer, data, props);
                if (charsParsed == PARSING_ERROR) { //Something's gone wrong
                    return false;
                } else if (charsParsed == 0) { //Not enough data yet
                    return true;
                } else { //Found an eyecatcher
                    continue parsing_loop;
                }
            }
            
            String token = getNextToken(charBuffer);
            if (token == null) {
                // A token without a trailing comma may still be growing, so nothing is consumed
                // until its comma arrives.
                return true; //The token is incomplete; wait for more data
            }
            
            // Skips the token and its comma; the token itself is not trimmed, only its parsed
            // value.
            int newPosition = charBuffer.position() + token.length() + 1;
            charBuffer.position(newPosition);

            try {
                if (state == ParserState.EXPECT_REPORT_TIME) {
                    if (token != null) {
                        reportTimeMillis = Long.valueOf(token.trim());
                        state = ParserState.EXPECT_EYECATCHER;
                    }
                } else if (state == ParserState.EXPECT_INTERVAL_TIME) {
                    if (token != null) {
                        intervalTime = Long.valueOf(token.trim());
                        state = ParserState.EXPECT_EYECATCHER;
                    }
                } else if (state == ParserState.EXPECT_PERCENT_MISS) {
                    if (token != null) {
                        int val = Integer.valueOf(token.trim());
                        currentMonitorData.setPercentMiss(val);
                        state = ParserState.EXPECT_GETS;
                    }
                } else if (state == ParserState.EXPECT_GETS) {
                    if (token != null) {
                        int val = Integer.valueOf(token.trim());
                        currentMonitorData.setGets(val);
                        state = ParserState.EXPECT_NON_RECURSIVE;
                    }
                } else if (state == ParserState.EXPECT_NON_RECURSIVE) {
                    if (token != null) {
                        int val = Integer.valueOf(token.trim());
                        currentMonitorData.setNonRecursive(val);
                        state = ParserState.EXPECT_SLOW;
                    }
                } else if (state == ParserState.EXPECT_SLOW) {
                    if (token != null) {
                        int val = Integer.valueOf(token.trim());
                        currentMonitorData.setSlow(val);
                        state = ParserState.EXPECT_RECURSIVE;
                    }
                } else if (state == ParserState.EXPECT_RECURSIVE) {
                    if (token != null) {
                        int val = Integer.valueOf(token.trim());
                        currentMonitorData.setRecursive(val);
                        state = ParserState.EXPECT_TIER2;
                    }
                } else if (state == ParserState.EXPECT_TIER2) {
                    if (token != null) {
                        int val = Integer.valueOf(token.trim());
                        currentMonitorData.setTier2(val);
                        state = ParserState.EXPECT_TIER3;
                    }
                } else if (state == ParserState.EXPECT_TIER3) {
                    if (token != null) {
                        int val = Integer.valueOf(token.trim());
                        currentMonitorData.setTier3(val);
                        state = ParserState.EXPECT_PERCENT_UTIL;
                    }
                } else if (state == ParserState.EXPECT_PERCENT_UTIL) {
                    if (token != null) {
                        int val = Integer.valueOf(token.trim());
                        currentMonitorData.setPercentUtil(val);
                        state = ParserState.EXPECT_AVERAGE_HOLD_TIME;
                    }
                } else if (state == ParserState.EXPECT_AVERAGE_HOLD_TIME) {
                    if (token != null) {
                        long val = Long.valueOf(token.trim());
                        currentMonitorData.setAverageHoldTime(val);
                        state = ParserState.EXPECT_MONITOR_NAME;
                    }
                } else if (state == ParserState.EXPECT_MONITOR_NAME) {
                    if (token != null) {
                        // Name is the untrimmed token; later text that matches no eyecatcher is
                        // appended to it with a comma by correctCurrentMonitorName.
                        currentMonitorData.setName(token);
                        state = ParserState.EXPECT_EYECATCHER;
                    }
                }
            } catch (NumberFormatException e) {
                String template = Messages.getString("LockingParser.number.format.exception"); //$NON-NLS-1$
                String warning = MessageFormat.format(template, e);
                TRACE.warning(warning);
                // A bad number abandons the current monitor entirely; its later fields and name
                // are skipped until the next eyecatcher, and it is never added to a table.
                currentMonitorData = null;
                state = ParserState.EXPECT_EYECATCHER;
            }
        }
        return true;
    }

    /**
     * Parses an eyecatcher. A nominal eyecatcher is one of the set of Strings in KNOWN_EYECATCHERS.
     * If a token recognised as a nominal eyecatcher is parsed it is acted upon as appropriate
     * and the buffer's position is updated to position after that token.
     * If, however, a nominal eyecatcher is not found after a locking report has been seen,
     * the characters up to the next comma are treated as the rest of the current monitor name.
     * This is typically the case where a java monitor name token is split by a comma.
     * @param buffer The buffer into which to parse.
     * @param data the location into which parsed data will be placed
     * @param props output properties
     * @return the number of characters consumed, zero if more data is needed, or PARSING_ERROR if an error occurred
     */
    private int parseEyeCatcher(CharBuffer buffer, DataBuilder data, OutputProperties props) {
        String knownToken = getKnownToken(buffer, KNOWN_EYECATCHERS);
        
        if (knownToken == null) {
            //Sometimes class names get split by comma. So if we're in the midst of a list of monitor metrics
            //then try to correct names which have been split by a comma.
            int maxEyeCatcherLen = 0;
            for (String eyeCatcher : KNOWN_EYECATCHERS) {
                int eyeCatcherLength = eyeCatcher.length();
                if (eyeCatcherLength > maxEyeCatcherLen) {
                    maxEyeCatcherLen = eyeCatcherLength;
                }
            }
            if (buffer.remaining() < maxEyeCatcherLen) {
                return 0; //There's no more data available - take the rest when it's available.
            }

            if (foundLockingReport) {
                //We've already seen a valid locking report.
                int charsParsed = correctCurrentMonitorName(buffer);
                return charsParsed;
            } else {
                if (TRACE.isLoggable(Level.FINE)) {
                    TRACE.fine(Messages.getString("LockingParser.no.eyecatcher")); //$NON-NLS-1$
                }
                // Before any eyecatcher has been seen, unrecognised text means the stream is not
                // locking data.
                return PARSING_ERROR;
            }
            
        } else {
            foundLockingReport = true;
            int newPosition = buffer.position() + knownToken.length();
            buffer.position(newPosition);
            
            // Identity comparison works because getKnownToken returns the very String from
            // KNOWN_EYECATCHERS.
            if (knownToken == REPORT_TIME_EYECATCHER) {
                state = ParserState.EXPECT_REPORT_TIME;
            } else if (knownToken == INTERVAL_TIME_EYECATCHER) {
                state = ParserState.EXPECT_INTERVAL_TIME;
            } else if (knownToken == REPORT_COMPLETE_EYECATCHER) {
                // Flushes the last monitor of the report; clearing both fields stops it from being
                // added again by the next monitor eyecatcher.
                addCurrentMonitorData(props);
                currentMonitorData = null;
                currentMonitorTableData = null;
                sequenceNumber++;
            } else if (knownToken == JAVA_MONITOR_EYECATCHER) {
                state = ParserState.EXPECT_PERCENT_MISS;
                // Must run before getJavaMonitorTableData, which adds its table to lockingData.
                ensureLockingDataExists(data);
                // The previous monitor is complete only once the next monitor eyecatcher arrives,
                // so it is stored here, before being replaced.
                addCurrentMonitorData(props);
                currentMonitorData = new MonitorMetrics(reportTimeMillis);
                currentMonitorData.setIntervalTime(intervalTime);
                currentMonitorTableData = getJavaMonitorTableData(props);
            } else if (knownToken == SYSTEM_MONITOR_EYECATCHER) {
                state = ParserState.EXPECT_PERCENT_MISS;
                ensureLockingDataExists(data);
                addCurrentMonitorData(props);
                currentMonitorData = new MonitorMetrics(reportTimeMillis);
                currentMonitorData.setIntervalTime(intervalTime);
                currentMonitorTableData = getSystemMonitorTableData(props);
            } else {
                // This should never happen, but if it does, fail nicely
                String warning = Messages.getString("LockingParser.bad.eyecatcher"); //$NON-NLS-1$
                TRACE.warning(warning);
                return PARSING_ERROR;
            }
        }
        return knownToken.length();
    }

    /**
     * Makes sure the given data contains locking data, replacing any existing entry of the wrong type.
     * @param data the data into which the locking data is placed
     */
    private void ensureLockingDataExists(DataBuilder data) {
        Data existingLockingData = data.getTopLevelData(LockingDataImpl.DATA_LABEL);
        if (existingLockingData != null) {
            if (!(existingLockingData instanceof LockingData)) {
                data.removeData(LockingDataImpl.DATA_LABEL);
                if (TRACE.isLoggable(Level.FINE)) {
                    TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
                }
                // When locking data is recreated, cached tables belong to the old container, so
                // they are dropped and rebuilt on demand.
                lockingData = createLockingData();
                javaMonitorTableData = null;
                systemMonitorTableData = null;
                data.addData(lockingData);
            } else {
                lockingData = (LockingDataImpl)existingLockingData;
            }
        } else {
            lockingData = createLockingData();
            javaMonitorTableData = null;
            systemMonitorTableData = null;
            data.addData(lockingData);
        }
    }

    /**
     * Run through the buffer to scrub up to the next comma.
     * These characters are assumed to be a truncated list of classname characters.
     * Use these to correct the current monitor name
     * @param buffer The buffer to scan
     * @return The number of characters skipped
     */
    private int correctCurrentMonitorName(CharBuffer buffer) {
        int charsSkipped = 0;
        // Reads up to and including the next comma, or to the end of the buffer if there is no
        // comma; the comma itself is not kept.
        StringBuffer skippedChars = new StringBuffer(buffer.remaining());
        while (buffer.hasRemaining()) {
            char c = buffer.get();
            ++charsSkipped;
            if (c==',') {
                break;
            }
            skippedChars.append(c);
        }
        // With no current monitor, for example after a number error, the skipped characters are
        // discarded.
        if (currentMonitorData != null) {
            String originalName = currentMonitorData.getName();
            // Example: name "a" followed by text "b," becomes "a,b", restoring the comma that
            // split the name.
            StringBuffer newName = new StringBuffer(originalName.length() + 1 + skippedChars.length());
            newName.append(originalName);
            newName.append(',');
            newName.append(skippedChars.toString());
            currentMonitorData.setName(newName.toString());
        }
        return charsSkipped;
    }

    /**
     * Add the current monitor data to the right monitor table 
     * @param props output properties 
     */
    private void addCurrentMonitorData(OutputProperties props) {
        if (currentMonitorData == null || currentMonitorTableData == null) {
            return;
        } else {
            LockingInternalObject locking = new LockingInternalObject(currentMonitorData.getTimeMillis(), currentMonitorData.getName());
            locking.setAverageHoldTime(currentMonitorData.getAverageHoldTime());
            locking.setTotalGets(currentMonitorData.getGets());
            locking.setPercentMiss(currentMonitorData.getPercentMiss());
            locking.setPercentUtilisation(currentMonitorData.getPercentUtil());
            locking.setRecursiveAcquires(currentMonitorData.getRecursive());
            locking.setSlowAcquire(currentMonitorData.getSlow());
            locking.setTier2Spins(currentMonitorData.getTier2());
            locking.setTier3Spins(currentMonitorData.getTier3());
            locking.setJavaMonitor(currentMonitorTableData.getLabel().equals(JAVA_MONITORS_LABEL));
            // The event is always published; in event-only mode the table is not updated.
            MarshallerImpl.getMarshaller().getLockingEventHandler().addEvent(locking);
            if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
                return;
            }
            currentMonitorTableData.addMonitorMetrics(currentMonitorData, sequenceNumber, props);
        }
    }
    
    /**
     * Returns the first element of tokens which matches the start of the given buffer.
     * The tokens are checked in the order in which they appear in the array.
     * @param buf A CharSequence
     * @param tokens An array of Strings to search for in the given Charsequence
     * @return One of the tokens from the given array of Strings, if there's a match otherwise null
     */
    public static String getKnownToken(CharSequence buf, String[] tokens) {
        if ((buf == null) || (tokens == null)) { return null; }
        int numberOfTokens = tokens.length;
        for (int i = 0; i < numberOfTokens; i++) {
            String token = tokens[i];
            if (token != null) {
                int tokenLength = token.length();
                // Requires the whole token to be present; a buffer holding only a prefix of a
                // token does not match.
                if (buf.length() >= tokenLength) {
                    boolean match = true;
                    for (int j = 0; j < tokenLength; j++) {
                        if (buf.charAt(j) != token.charAt(j)) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        return token;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first comma separated String token.
     * @param buf A CharSequence
     * @return the first token in buf, or null if buf contains no comma
     */
    public static String getNextToken(CharSequence buf) {
        if (buf == null) { return null; }
        int bufLength = buf.length();
        for (int i = 0; i < bufLength; i++) {
            if (buf.charAt(i) == ',') {
                // Returns the text before the first comma, which may be empty; the comma itself is
                // not included.
                return buf.subSequence(0, i).toString();
            }
        }
        return null;
    }

    private SubsystemDataBuilder createLockingData() {
        return new LockingDataImpl();
    }

    private MonitorTableData getJavaMonitorTableData(OutputProperties props) {
        if (javaMonitorTableData == null) {
            javaMonitorTableData = new MonitorTableData(JAVA_MONITORS_LABEL, props);
            lockingData.addData(javaMonitorTableData);
        }
        return javaMonitorTableData;
    }
    
    private MonitorTableData getSystemMonitorTableData(OutputProperties props) {
        if (systemMonitorTableData == null) {
            systemMonitorTableData = new MonitorTableData(SYSTEM_MONITORS_LABEL, props);
            lockingData.addData(systemMonitorTableData);
        }
        return systemMonitorTableData;
    }
}
