/*
 * Parses a plain-text garbage collection dump into chart tuples: intervals between cycles, phase
 * durations, heap sizes, deleted segments and collected classes. parse first scans a preamble for
 * an absolute-time option and the BEGIN DUMP marker. It then skips a header block with
 * readStructuredData and calls parseEntry repeatedly; parseEntry reads a fixed series of logical
 * lines and pulls values out with nextValue. Logical lines come from readLine, which keeps one raw
 * line of lookahead in nextLine, joins '+' continuations and uppercases the text, so every marker
 * compared later is in upper case. The parsed maps are kept in chartData and replayed in cycle
 * order into the tuples that createTuples builds first, and most of those tuples are then added to
 * the source data at variant level.
 */
package com.ibm.java.diagnostics.visualizer.gc.i5classic.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.gc.i5support.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCPlainTextParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCNumberConverter;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstanceI5ClassicParser extends VGCPlainTextParser {

    
    /**
     * Reports timestamps as not relative; getTime below produces milliseconds since the epoch, not
     * offsets from the start of the log.
     */
    protected boolean isTimeStampRelative() { return false;}
    
    /**
     * Works in two passes: the first reads every entry into a map so the lowest cycle number can
     * be found, and the second replays the maps from that entry into the tuples. Any failure comes
     * out as GCAndMemoryVisualizerException, and the exit trace is logged only on success.
     */
    public SourceData parse(Source source, OutputProperties properties)
			throws GCAndMemoryVisualizerException {
		TRACE.entering(className, "parse");

		try {
			// Must run before the replay loop, since it creates the axes, the converter and the
			// tuple builders used there.
			createTuples(source, properties);

			sourceName = source.getName();
			String variantIdentifier = source.getVariantIdentifier();
			sourceData = SOURCE_DATA_FACTORY.createSourceData(variantIdentifier);

			trace( "Ready to open input" ) ;
			BufferedReader reader = new BufferedReader(new InputStreamReader(source.getStream()));

			chartData = new ArrayList(300);
	
			String line;
			// Preamble scan; readLine uppercases, so the option is matched in upper case. Reaching
			// end of stream before BEGIN DUMP makes readLine fail on a null line, and the
			// catch-all below reports it.
			do {
				line = readLine( reader );
				if ( line.trim().startsWith( "OPTION ABSOLUTE_TIME" ) ) {
					absoluteTime = true;
					trace( "Absolute time specified" );
				}
		
			} while ( !line.trim().startsWith( "******** BEGIN DUMP" ) );

			// Leaves the reader positioned so the next logical line is the first line of the first
			// entry.
			readStructuredData( reader );

			// Zero means no entry has been replayed yet, so the first replayed entry gets an
			// interval of 0.
			long lastTime = 0;

			// The loop normally stops when parseEntry meets the END DUMP marker and returns null;
			// ready() also stops it once the reader reports nothing it can read without blocking.
			while ( reader.ready() ) {
				trace( "Ready to read an entry" );
				HashMap entryData = parseEntry(reader, properties);
				if ( entryData == null ) break;
				if ( tracing() ) trace( "Entry " + chartDataIndex + " parsed" );
				chartData.add( entryData );
				// Tracks the index of the smallest cycle number; on a tie the earlier entry is
				// kept because the comparison is strict.
				if ( entryData.containsKey( CYCLE ) ) {
					final int cycleNum = Integer.parseInt((String) entryData.get(CYCLE));
				if ( cycleNum < lowestCycleNumber ) {
						lowestCycleNumber = cycleNum;
						lowestCycleNumberEntry = chartDataIndex;
					}
				}
				chartDataIndex++;
			}

			trace( "Input source processing complete" );

			// Walk the entries in cycle order, starting from the lowest cycle number and wrapping around.
			int nextEntry = lowestCycleNumberEntry;
			
			// Example: cycles read in file order 7, 8, 9, 4, 5, 6 give lowestCycleNumberEntry 3,
			// so entries 3, 4, 5, 0, 1, 2 are replayed, cycles 4 to 9. Each entry is visited once,
			// because the index wraps at chartDataIndex and the loop stops when it comes back to
			// the start. With no entries, get(0) throws and the catch-all reports it.
			do {
				final HashMap entryData = (HashMap)chartData.get(nextEntry);

			if ( !entryData.containsKey( TIME_START ) )
					throw new GCAndMemoryVisualizerException( "Could not find " + TIME_START );
		
				// Time:Start holds the millisecond value that parseEntry built with getTime.
				currentTime = Long.parseLong(((String)entryData.get(TIME_START)));
				if ( lastTime == 0 ) lastTime = currentTime;
				// setX runs before the converter call and before every data point added for this
				// entry.
				xAxis.setX( currentTime );

				int cycleNumber = -1;
				if ( entryData.containsKey( CYCLE ) ) {
					cycleNumber = Integer.parseInt((String)entryData.get(CYCLE));
					// Records the cycle number against the x axis's current sequence ID; a cycle
					// value that is not numeric fails in parseInt before this line.
					gcNumberConverter.addPoint( xAxis.getSequenceUID(), cycleNumber );
				}

				// Example: start times 1000, 1500 and 2300 give intervals 0, 500 and 800, because
				// lastTime is seeded from the first entry.
				final long interval = ( currentTime - lastTime );
				addDataPoint(gcInterval, interval);

				// Each call logs a severe message and adds nothing when the key is absent; a key
				// that is present with a null or non-numeric value throws NumberFormatException
				// from Long.parseLong.
				conditionallyAddNumericPoint(segmentsDeleted, entryData, "SegmentsDeleted");
				conditionallyAddNumericPoint(unloadedClasses, entryData, "CollectedClasses");
				conditionallyAddNumericPoint(cycleTimes, entryData, "Duration:Cycle");
				conditionallyAddNumericPoint(markGlobalsTimes, entryData, "Duration:MarkGlobals");
				conditionallyAddNumericPoint(sync1Times, entryData, "Duration:Sync1");
				conditionallyAddNumericPoint(sync12Times, entryData, "Duration:Sync1->Sync2");
				conditionallyAddNumericPoint(sync2Times, entryData, "Duration:Sync2");
				conditionallyAddNumericPoint(sync2ATimes, entryData, "Duration:Sync2->Async");
				conditionallyAddNumericPoint(asyncHandshakeTimes, entryData, "Duration:AsyncHandshake");
				conditionallyAddNumericPoint(asyncFinishTimes, entryData, "Duration:Async->FinishTrace");
				conditionallyAddNumericPoint(finishTimes, entryData, "Duration:FinishTrace");
				conditionallyAddNumericPoint(sweepTimes, entryData, "Duration:Sweep");

				// Heap.
				conditionallyAddNumericPoint(usedHeap, entryData, "Size:Heap:End");
				conditionallyAddNumericPoint(freeHeap, entryData, "Size:Free:End");
				conditionallyAddNumericPoint(heapSize, entryData, "Size:Total:End");

				lastTime = currentTime;
				
				if ( tracing() ) trace( "Finished writing entry for cycle #" + cycleNumber );

				nextEntry++;
				if ( nextEntry >= chartDataIndex ) nextEntry = 0;
			} while ( nextEntry != lowestCycleNumberEntry );

			// Tuples are added only after the replay, so each one already holds its points in
			// cycle order.
			sourceData.addData(gcInterval, DataLevel.VARIANT);
			sourceData.addData(segmentsDeleted, DataLevel.VARIANT);
			sourceData.addData(unloadedClasses, DataLevel.VARIANT);

			sourceData.addData(cycleTimes, DataLevel.VARIANT);
			sourceData.addData(markGlobalsTimes, DataLevel.VARIANT);
			sourceData.addData(sync1Times, DataLevel.VARIANT);
			sourceData.addData(sync12Times, DataLevel.VARIANT);
			sourceData.addData(sync2Times, DataLevel.VARIANT);
			sourceData.addData(sync2ATimes, DataLevel.VARIANT);
			sourceData.addData(asyncHandshakeTimes, DataLevel.VARIANT);
			sourceData.addData(asyncFinishTimes, DataLevel.VARIANT);
			sourceData.addData(finishTimes, DataLevel.VARIANT);
			sourceData.addData(sweepTimes, DataLevel.VARIANT);

			sourceData.addData(freeHeap, DataLevel.VARIANT);
			sourceData.addData(heapSize, DataLevel.VARIANT);
			
			// Normalisation is skipped when the preamble asked for absolute time.
			if ( !absoluteTime ) xAxis.updateNormalisation( sourceData );

			trace( "Parser output written" );
		} catch(GCAndMemoryVisualizerException ex){
			throw ex;
		}catch (java.io.IOException ex) {
			LOGGER.log(Level.SEVERE, " -- IOException while parsing source: ", ex);
			throw new GCAndMemoryVisualizerException(ex);
		} catch (Throwable ex) {
			LOGGER.log(Level.SEVERE, " -- Exception while parsing source: ", ex);
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);
			throw new GCAndMemoryVisualizerException("Caught:\n" + stringWriter.toString());
		}
		TRACE.exiting(className, "parse");
		return sourceData;
	}

    /**
     * Reads up to and including the second occurrence of the cycle heading. The heading is
     * compared after trimming and in upper case, which matches readLine's output.
     */
    private void readStructuredData( final BufferedReader reader ) throws IOException {

		String line;
		
		do {
			line = readLine( reader );
		} while ( !line.trim().equals( "GARBAGE COLLECTION CYCLE INFORMATION.  DURATION TIMES IN MILLISECONDS:" ) );
		
		do {
			line = readLine( reader );
		} while ( !line.trim().equals( "GARBAGE COLLECTION CYCLE INFORMATION.  DURATION TIMES IN MILLISECONDS:" ) );

	}
	
	/**
	 * Reads one entry as a fixed series of logical lines and stores each value under a key. The
	 * value's position on the line decides its key; the text before '=' is not checked. Without
	 * optional lines an entry spans nine logical lines, and a FIND DELETABLE line and a REUSE
	 * SEGMENTS DELETED line each add one.
	 */
	private HashMap parseEntry(BufferedReader reader, 
            OutputProperties properties) throws IOException {

		HashMap result = new HashMap();

String line = readLine( reader );
line = line.trim();

// End of the dump ?
if ( line.trim().startsWith( "******** END DUMP" ) ) return null;

// A one-element array lets nextValue advance a shared cursor; it is reset to 0 for each new line.
final int[] cursor = { 0 };

String value;
		
/// Cycle ///
value = nextValue(line, cursor);
result.put(CYCLE, value);

/// cycle time ///
value = nextValue(line, cursor);
result.put("Duration:Cycle", value);

/// empty mark set ///
value = nextValue(line, cursor);
result.put("Duration:EmptyMarkSet", value);

/// before mark globals sync ///
value = nextValue(line, cursor);
result.put("Duration:Sync1", value);

/// after mark roots sync ///
value = nextValue(line, cursor);
result.put("Duration:Sync1->Sync2", value);

/// after mark roots async (not recorded) ///
value = nextValue(line, cursor);

line = readLine( reader );
line = line.trim();
cursor [ 0 ] =  0;

/// sync2 ///
value = nextValue( line, cursor );
result.put("Duration:Sync2", value);

/// sync2 to async ///
value = nextValue(line, cursor);
result.put("Duration:Sync2->Async", value);

/// async handshake ///
value = nextValue(line, cursor);
result.put("Duration:AsyncHandshake", value);

/// async to finish trace ///
value = nextValue(line, cursor);
result.put("Duration:Async->FinishTrace", value);

line = readLine( reader );
line = line.trim();
cursor[0] = 0;

/// Mark roots time ///
value = nextValue(line, cursor);
result.put("Duration:MarkGlobals", value);

/// Finish trace time ///
value = nextValue(line, cursor);
result.put("Duration:FinishTrace", value);

/// Mark reference object ///
value = nextValue(line, cursor);
result.put("Duration:ReferenceObject", value);

/// sweep ///
value = nextValue(line, cursor);
result.put("Duration:Sweep", value);

line = readLine( reader );
line = line.trim();
// An optional FIND DELETABLE line can come before the heap line, and it is skipped.
if ( line.startsWith( "FIND DELETABLE" ) ) {
line = readLine( reader );
line = line.trim();
}

cursor [ 0 ] =  0;
value = nextValue( line, cursor );
result.put("Size:Heap:Start", value);

// End size = "Old object storage"
value = nextValue( line, cursor );
// Parsed here so the total can be computed below; a null value throws at this point.
final long heapEnd = Long.parseLong( value );
result.put( "Size:Heap:End", value );

// Start Time stamp //
int timePos = line.indexOf( "START TIMESTAMP=" );
// Cuts the line at the timestamp text so getTime's pattern starts there; if the text is absent,
// indexOf gives -1 and substring throws.
String timeLine = line.substring( timePos );
long longTime = getTime( timeLine );

result.put( "Time:Start", Long.toString( longTime ) );

line = readLine( reader );
line = line.trim();
line = line.trim();
cursor[0] = 0;

// Size = "Old free memory"
value = nextValue( line, cursor );
result.put( "Size:Free:Start", value );

// End size = free memory after collection
value = nextValue( line, cursor );
final long freeEnd = Long.parseLong( value );
result.put( "Size:Free:End", value );

// The total is the heap end value plus the free end value; for example, 6000 and 2000 give 8000.
result.put( "Size:Total:End", Long.toString( heapEnd + freeEnd ) );

line = readLine( reader );
line = line.trim();
cursor[0] = 0;

// Collected Classes
value = nextValue(line, cursor);
result.put("CollectedClasses", value);

// The line after collected classes is read and not used.
line = readLine( reader );
line = line.trim();
line = readLine( reader );
line = line.trim();
// When this optional line is present, its value is taken and one more line is consumed; when it is
// absent, the count is recorded as 0. In both cases one further line is skipped below.
if ( line.trim().startsWith( "REUSE SEGMENTS DELETED" ) ) {
cursor[0] = 0;
value = nextValue(line, cursor);
result.put("SegmentsDeleted", value);
line = readLine( reader );
line = line.trim();
} else result.put("SegmentsDeleted", "0");

// ** skipline **
line = readLine( reader );
line = line.trim();

return result;
}

/**
 * Returns the next logical line, trimmed and uppercased, keeping one raw line of lookahead in
 * nextLine so that a trailing '+' can be joined with the line after it. Example: 'CYCLE=1 TIME=+'
 * followed by '25' gives 'CYCLE=1 TIME=25'. Only one continuation is joined per call.
 */
private String readLine( final BufferedReader reader ) throws IOException {

if ( nextLine == null ) {
// The current line is being read, read the next one telescoped
nextLine = readRawLine( reader );
}
// The next line is being read telescoped, read the next one in
String line = nextLine;
nextLine = readRawLine( reader );
if ( line.trim().endsWith( "+" ) ) {
// Continuation line detected, append the following line in place of the '+'
line = line.substring( 0, line.lastIndexOf( '+' ) );
line += nextLine;
nextLine = readRawLine( reader );
}
// Return the line now
return line.trim().toUpperCase();

}

// Skips DISPLAY/ALTER/DUMP lines
private String readRawLine( final BufferedReader reader ) throws IOException {

String line;
do {
// A null result at end of stream ends the loop and is returned to the caller.
line = reader.readLine();
} while ( line != null && line.trim().startsWith( "DISPLAY/ALTER/DUMP" ) );
return line;

}

/**
 * Returns the text between the next '=' at or after the cursor and the following space or end of
 * line, and moves the cursor past that space. Example: on 'A=5 B=7' from cursor 0, '=' is at 1 and
 * the space at 3, giving '5' and cursor 4; the next call gives '7' and cursor 8. A space right
 * after '=' gives an empty string.
 */
private String nextValue( final String line, final int[] cursor ) {

int position = line.indexOf( '=', cursor[ 0 ] );

// No '=' at or after the cursor
if ( position == -1 ) return null;

int next = line.indexOf( ' ', position );

if ( next == -1 ) next = line.length();

String val = line.substring( position + 1, next );

cursor[ 0 ] = next + 1;

return val;

}

/**
 * Turns 'START TIMESTAMP=MM/DD/YYYY HH:MM:SS.mmm' into milliseconds since the epoch, reading the
 * date and hour in the default time zone.
 */
private long getTime( final String timeStamp ) {

final Matcher matcher = DATE_PATTERN.matcher( timeStamp );
// With no match, the group calls below throw IllegalStateException.
matcher.find();

int month = Integer.parseInt( matcher.group( 1 ) );
int day = Integer.parseInt( matcher.group( 2 ) );
int year = Integer.parseInt( matcher.group( 3 ) );
int hour = Integer.parseInt( matcher.group( 4 ) );
int minute = Integer.parseInt( matcher.group( 5 ) );
int second = Integer.parseInt( matcher.group( 6 ) );
long ms = Integer.parseInt( matcher.group( 7 ) );

// Only whole hours are taken from the calendar; minutes, seconds and milliseconds are added exactly
Calendar cal = Calendar.getInstance();
cal.set( year, month - 1, day, hour, 0, 0 );
long		msFlaky = cal.getTimeInMillis();
// set leaves the calendar's MILLISECOND field at its current value, so the result can be up to 999
// ms past the hour. Adding half an hour before dividing rounds it to the whole hour count.
long		hours = ( msFlaky + 1800000 ) / 3600000;

// Example: minute 4, second 5 and 678 ms add 240000 + 5000 + 678 = 245678 ms to the hour count
// times 3600000.
ms = ( ( hours * 60 + minute ) * 60 + second ) * 1000 + ms;

return ms;

}

/**
 * Missing keys are logged but do not stop the parse, so an entry without a field simply lacks that
 * point in one tuple.
 */
private void conditionallyAddNumericPoint(	final TupleData tupleData,
										final HashMap entryData, final String id ) {

		if ( entryData.containsKey( id ) ) {
			addNumericPoint( tupleData, (String)entryData.get( id ) );
		} else LOGGER.log( Level.SEVERE, new StringBuilder("ID not found:").append(id).toString());
		
		}
		
		private void addNumericPoint( final TupleData tupleData, final String value ) {
		
		// Values must be plain integers; text such as '1.5' throws NumberFormatException.
		addDataPoint( tupleData, Long.parseLong(value) );
		
	}

	
	private void addDataPoint( TupleData tuple, long val ) {
		tuple.addDataPoint( val, "" );
	}

	/**
	 * Builds the converter first because prepareXAxis takes it, then the y axes, then one tuple
	 * per series labelled with a message key. Each tuple gets metadata listing mean, min and max,
	 * and markGlobalsTimes, sweepTimes, segmentsDeleted and unloadedClasses also list a total.
	 */
	private void createTuples( final Source source, final OutputProperties properties )
    throws GCAndMemoryVisualizerException {

		gcNumberConverter = new GCNumberConverter();
		
		xAxis = VGCAxes.prepareXAxis( source, gcNumberConverter, properties );
		heapAxis = VGCAxes.prepareHeapAxis( properties );
		numberAxis = VGCAxes.prepareNumberAxis( properties );
		timeAxis = VGCAxes.prepareTimeAxis( properties );

		segmentsDeleted = createTuple( "I5ClassicLabels.segments.deleted", xAxis, numberAxis );
		unloadedClasses = createTuple( "VGCLabels.classes.unloaded", xAxis, numberAxis );

		cycleTimes = createPauseTuple( "I5ClassicLabels.total.cycle.times", xAxis, timeAxis );
		markGlobalsTimes = createPauseTuple( "I5ClassicLabels.time.taken.to.scan.roots", xAxis, timeAxis );
		sync1Times = createPauseTuple( "I5ClassicLabels.sync1", xAxis, timeAxis );
		sync12Times = createPauseTuple( "I5ClassicLabels.sync1.to.sync2", xAxis, timeAxis );
		sync2Times = createPauseTuple( "I5ClassicLabels.sync2", xAxis, timeAxis );
		sync2ATimes = createPauseTuple( "I5ClassicLabels.sync2.to.async", xAxis, timeAxis );
		asyncHandshakeTimes = createPauseTuple( "I5ClassicLabels.async.handshake", xAxis, timeAxis );
		asyncFinishTimes = createPauseTuple( "I5ClassicLabels.async.to.finish.trace", xAxis, timeAxis );
		finishTimes = createPauseTuple( "I5ClassicLabels.finish.trace", xAxis, timeAxis );
		sweepTimes = createPauseTuple( "VGCLabels.sweep.times", xAxis, timeAxis );
		usedHeap = createHeapTuple( "I5ClassicLabels.used.heap.after.collection", xAxis, heapAxis );
		freeHeap = createHeapTuple( "VGCLabels.free.flat.heap", xAxis, heapAxis );
		heapSize = createHeapTuple( "VGCLabels.flat.heap.size", xAxis, heapAxis );
		gcInterval = createTuple( "VGCLabels.trigger.intervals", xAxis, timeAxis );

		TupleMetaData cycleTimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		TupleMetaData markGlobalsTimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL
		});

		TupleMetaData sync1TimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		TupleMetaData sync12TimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		TupleMetaData sync2TimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
			TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		TupleMetaData sync2ATimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
			TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		TupleMetaData asyncHandshakeTimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
			TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		TupleMetaData asyncFinishTimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
			TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		TupleMetaData finishTimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		TupleMetaData sweepTimesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL
		});

		TupleMetaData usedHeapMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});
		TupleMetaData freeHeapMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});
		TupleMetaData heapSizeMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});
		TupleMetaData segmentsDeletedMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
			TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL
		});
		TupleMetaData unloadedClassesMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
			TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL
		});
		TupleMetaData gcIntervalMetaData = new TupleMetaData( TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[]{
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX
		});

		cycleTimes.setTupleMetaData( cycleTimesMetaData );
		markGlobalsTimes.setTupleMetaData( markGlobalsTimesMetaData );
		sync1Times.setTupleMetaData( sync1TimesMetaData );
		sync12Times.setTupleMetaData( sync12TimesMetaData );
		sync2Times.setTupleMetaData( sync2TimesMetaData );
		sync2ATimes.setTupleMetaData( sync2ATimesMetaData );
		asyncHandshakeTimes.setTupleMetaData( asyncHandshakeTimesMetaData );
		asyncFinishTimes.setTupleMetaData( asyncFinishTimesMetaData );
		finishTimes.setTupleMetaData( finishTimesMetaData );
		sweepTimes.setTupleMetaData( sweepTimesMetaData );
		usedHeap.setTupleMetaData( usedHeapMetaData );
		freeHeap.setTupleMetaData( freeHeapMetaData );
		heapSize.setTupleMetaData( heapSizeMetaData );
		segmentsDeleted.setTupleMetaData( segmentsDeletedMetaData );
		unloadedClasses.setTupleMetaData( unloadedClassesMetaData );
		gcInterval.setTupleMetaData( gcIntervalMetaData );
		
	}

	/**
	 * Resolves the label key to display text through Messages and pairs the x axis with the given
	 * y axis; createHeapTuple and createPauseTuple do the same with the heap and pause factories.
	 */
	private TupleDataBuilder createTuple( String label, XDataAxis xAxis, YDataAxis yAxis ) {

		AxisPair axisPair = factory.createAxisPair( xAxis, yAxis );
		return factory.createTupleData( label, Messages.getString( label), axisPair );
		
	}


	private TupleDataBuilder createHeapTuple( String label, XDataAxis xAxis, YDataAxis yAxis ) {

		AxisPair axisPair = heapFactory.createAxisPair( xAxis, yAxis );
		return heapFactory.createTupleData( label, Messages.getString( label ), axisPair );
		
	}


	private TupleDataBuilder createPauseTuple( String label, XDataAxis xAxis, YDataAxis yAxis ) {

		AxisPair axisPair = pauseFactory.createAxisPair( xAxis, yAxis );
		return pauseFactory.createTupleData( label, Messages.getString( label), axisPair );
		
	}


	/**
	 * Guards trace messages that build strings, so the concatenation happens only when FINE is
	 * enabled.
	 */
	private boolean tracing() {

		return LOGGER.isLoggable( Level.FINE );

	}

	
	private void trace( final String message ) {

		LOGGER.log( Level.FINE, message );

    }

    
	protected String getSourceName() {
		return sourceName;
	}

	/**
	 * Instance logger taken from the Parser class's trace channel and used for progress and error
	 * messages; TRACE records method entry and exit.
	 */
	private final Logger LOGGER = LogFactory.getTrace(Parser.class);
	private static final Logger TRACE = LogFactory.getTrace(InstanceI5ClassicParser.class);
	
	private boolean absoluteTime = false;
 

    private ArrayList chartData;
	/**
	 * Number of entries read, which is also the bound at which the replay index wraps to 0.
	 */
	private int chartDataIndex = 0;
	/**
	 * Starts at Integer.MAX_VALUE so the first entry's cycle number always replaces it.
	 */
	private int lowestCycleNumber = Integer.MAX_VALUE;
	private int lowestCycleNumberEntry = 0;

    private long currentTime;
	
    /**
     * Raw lookahead line that readLine keeps between calls; it is null before the first read and
     * at end of stream.
     */
    private String nextLine;
    private SourceData sourceData;
    
    // Axes.
    private XDataAxis xAxis;
	private GCNumberConverter gcNumberConverter;

    private YDataAxis heapAxis;
    private YDataAxis numberAxis;
    private YDataAxis timeAxis;
    
    // Tuples.
    private TupleDataBuilder cycleTimes;
    private TupleDataBuilder markGlobalsTimes;
    private TupleDataBuilder sync1Times;
    private TupleDataBuilder sync12Times;
    private TupleDataBuilder sync2Times;
    private TupleDataBuilder sync2ATimes;
    private TupleDataBuilder asyncHandshakeTimes;
    private TupleDataBuilder asyncFinishTimes;
    private TupleDataBuilder finishTimes;
    private TupleDataBuilder sweepTimes;
    private TupleDataBuilder usedHeap;
    private TupleDataBuilder freeHeap;
    private TupleDataBuilder heapSize;
	private TupleDataBuilder segmentsDeleted;
	private TupleDataBuilder unloadedClasses;
	private TupleDataBuilder gcInterval;

    private String sourceName;
	private static final SourceDataFactory SOURCE_DATA_FACTORY;
	private static final String CYCLE = "Cycle";
	private static final String TIME_START = "Time:Start";
	/**
	 * Groups 1 to 7 are read by getTime as month, day, year, hour, minute, second and
	 * milliseconds; the pattern is in upper case because readLine uppercases its input.
	 */
	private static final Pattern DATE_PATTERN;
	static {
		SOURCE_DATA_FACTORY = SourceDataFactory.getFactory();
                
		DATE_PATTERN = Pattern.compile( "START TIMESTAMP=([0-9][0-9])/([0-9][0-9])/([0-9][0-9][0-9][0-9]) " +
										"([0-9][0-9]):([0-9][0-9]):([0-9][0-9])\\." +
										"([0-9][0-9][0-9])" );

	}
	
}
