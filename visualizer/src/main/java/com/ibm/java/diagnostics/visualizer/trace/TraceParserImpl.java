/*
 * Counts how often each trace entry appears in a formatted trace text listing and returns one
 * count tuple per entry at variant level. isParseableSource accepts a source whose text contains
 * "Trace Summary" near its start. parse builds the axis pair and fresh maps, checks the heading,
 * skips ahead to the formatted data section and hands each later line to handleLine. handleLine
 * uses the axisPair and tuples fields that parse sets first, so it only works inside a parse call.
 */
package com.ibm.java.diagnostics.visualizer.trace;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceParserImpl implements Parser {

  private static final Logger TRACE = LogFactory.getTrace(TraceParserImpl.class);
  /**
   * Passed to the logger's entering and exiting calls; getClass gives the runtime class, so a
   * subclass logs under its own name.
   */
  private final String className = this.getClass().getName();

  /**
   * handleLine cuts longer trace entries to their first 50 characters, so two entries that share
   * those 50 characters are counted in one tuple.
   */
  private static final int MAX_LABEL_LENGTH = 50;

  private static final String TRACE_SUMMARY = "Trace Summary"; //$NON-NLS-1$
  /**
   * Expects a two-digit hours:minutes:seconds time, any single separator character and fractional
   * digits, then '*' or a space. Group 5 is the text after the last run of seven spaces that
   * follows a run of three, because the greedy .* before it takes as much as it can.
   */
  private static final Pattern TRACE_LINE_REGEX = Pattern.compile("([0-9][0-9]):([0-9][0-9]):([0-9][0-9]).([0-9][0-9]*)[\\* ].*   .*       (.*)"); //$NON-NLS-1$

  private Map<String, TupleData> tuples = null;
  private Map<String, Integer> tracePoints = null;

  private static final String CATEGORY = Messages.getString("TraceParserImpl.trace.category"); //$NON-NLS-1$
  private static final DataFactory factory = DataFactory.getFactory(CATEGORY);
  private static final YAxis Y_AXIS = factory.createYAxis("TraceParserImpl.tracepoint.hits", Messages.getString("TraceParserImpl.tracepoint.hits"), Messages.getString("TraceParserImpl.hits.unit"), 2);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  private AxisPair axisPair;


  public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
    TRACE.entering(className, "isParseableSource"); //$NON-NLS-1$
    boolean answer = source.containsWithinReasonableDistanceOfStart(TRACE_SUMMARY);
    TRACE.exiting(className, "isParseableSource"); //$NON-NLS-1$
    return answer;
  }

  public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
    TRACE.entering(className, "parse"); //$NON-NLS-1$

    XDataAxis xAxis = VGCAxes.prepareXAxis(source, null, properties);
    YDataAxis yAxis = Y_AXIS.createDataAxis(properties);
    // Kept in a field because handleLine creates each new entry's tuple against this pair.
    axisPair = factory.createAxisPair(xAxis, yAxis);

    // Tuple data keyed by trace entry, added to the variant once parsing is done.
    tuples = new HashMap<String, TupleData>();

    // Number of tracepoint instances keyed by tracepoint name.
    tracePoints = new HashMap<String, Integer>();

    String line;
    try {

      final String variantIdentifier = source.getVariantIdentifier();
      final SourceData sourceData = SourceDataFactory.getFactory().createSourceData(variantIdentifier);

      BufferedReader reader = source.getSafeBufferedStreamReader();

      // The first non-empty line must be the trace summary heading
      line = reader.readLine();
      // Blank lines before the heading are skipped. The first line with any characters, even only
      // spaces, must contain "Trace Summary", or the empty sourceData is returned at once; for
      // example "Header" returns, "Trace Summary" breaks out.
      while (line != null) {
        if ((line.length() > 0) && !contains(line, TRACE_SUMMARY)) {
          return sourceData;
        }
        if (contains(line, TRACE_SUMMARY)) {
          break;
        }
        line = reader.readLine();
      }

      // If no "Trace Formatted Data" line exists, line ends as null, the following reads also
      // return null, and the result stays empty.
      while ((line != null) && !contains(line, "Trace Formatted Data")) //$NON-NLS-1$
      {
        line = reader.readLine();
      }

      // skip the first two lines after the section heading
      line = reader.readLine();
      line = reader.readLine();

      // Read the formatted trace entries
      line = reader.readLine();
      // Every remaining line goes to handleLine, which ignores lines that do not match the
      // pattern.
      while (line != null) {
        handleLine(sourceData, line, reader);
        line = reader.readLine();
      }

      for (String tracePoint : tracePoints.keySet()) {
        TupleData tupleData = tuples.get(tracePoint);
        tupleData.addDataPoint(tracePoints.get(tracePoint).intValue(), tracePoint);
      }

      // Tuples are attached only after all lines are read, so each one holds every hit for its
      // entry.
      for (Iterator it = tuples.values().iterator(); it.hasNext();) {
        TupleData tupleData = (TupleData) it.next();
        sourceData.addData(tupleData, DataLevel.VARIANT);
      }

      xAxis.updateNormalisation(sourceData);

      reader.close();
      TRACE.exiting(className, "parse"); //$NON-NLS-1$
      return sourceData;

    } catch (IOException ie) {
      TRACE.exiting(className, "parse"); //$NON-NLS-1$
      throw new GCAndMemoryVisualizerException(ie);
    }
  }

  /**
   * Records one hit for the trace entry on the given line, if the line matches.
   *
   * @param sourceData
   * @param line
   * @param reader
   * @throws IOException
   */
  private void handleLine(SourceData sourceData, String line, BufferedReader reader) throws IOException {
    Matcher matcher = TRACE_LINE_REGEX.matcher(line);

    if (matcher.find()) {
      try {

        String traceEntry = matcher.group(5);

        if (traceEntry.length() > MAX_LABEL_LENGTH) {
          traceEntry = traceEntry.substring(0, MAX_LABEL_LENGTH);
        }

        Object o = tuples.get(traceEntry);

        // The first hit for an entry creates a COUNT-type tuple named and labelled by the entry,
        // and later hits reuse it from the map.
        if (o == null) {
          TupleDataBuilder newData = factory.createTupleData(traceEntry, traceEntry, axisPair);
          newData.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.COUNT, null));
          tuples.put(traceEntry, newData);
          o = newData;
        }

        ((TupleData) o).addDataPoint(1, traceEntry);

      } catch (NumberFormatException nfe) {

      } catch (Throwable te) {
        // Any other failure on a line is printed and swallowed, so the read loop in parse
        // continues with the next line.
        te.printStackTrace();
      }
    }
  }

  /**
   * Substring test that returns false for a null first string instead of throwing.
   */
  private boolean contains(String string1, String string2) {
    boolean bRet = false;

    if (string1 != null) {
      if (string1.indexOf(string2) != -1) {
        bRet = true;
      }
    }

    return bRet;
  }
}
