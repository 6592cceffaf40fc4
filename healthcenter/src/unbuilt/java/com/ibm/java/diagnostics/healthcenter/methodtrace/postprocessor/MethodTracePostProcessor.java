/*
 * Summarises method trace data after collection. For each method branch under the METHODTRACE
 * subsystem node it adds a table row with the exit count and the longest, mean and total
 * durations, plus an information line naming the thread of the longest call. It then adds a line
 * with the number of traced methods. postprocess creates a fresh recommendations object for each
 * run, which calculateMethodStatistics fills and attaches and addSummaryData finishes through
 * setHighLevelMessage, so both helpers need postprocess to have set that field first.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.methodtrace.Messages;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceLabels;
import com.ibm.java.diagnostics.healthcenter.methodtrace.data.MethodTraceExitDataPoint;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

/**
 * Postprocessor that builds a summary table and recommendations for Method Trace data.
 * 
 */

public class MethodTracePostProcessor extends PostProcessorBase implements PostProcessor {

  private static final Logger TRACE = LogFactory.getTrace(MethodTracePostProcessor.class);

  private static final String EMPTY_STRING = "";

  private final String className = getClass().getName();

  /**
   * This object is recreated by each postprocess call and shared by both helpers; it is added into
   * the subsystem node and also passed on as the high-level message.
   */
  private StructuredStringDataBuilder recommendations;

  /**
   * 
   * MethodTracePostProcessor data processor - scans Data model for Method Trace data
   * and calls appropriate postprocessing routines
   * 
   */

  public void postprocess(DataBuilder dataSet, OutputProperties properties) {
    TRACE.entering(className, "postprocess");

    recommendations = new StructuredStringDataImpl(MethodTraceLabels.RECOMMENDATION_LABEL);
    addSummaryData(dataSet);
    
    TRACE.exiting(className, "postprocess");
  }

  /**
   * Adds the method summary table and the count of traced methods to the method trace data.
   */
  private void addSummaryData(DataBuilder data) {
    SubsystemDataBuilder mtData = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.METHODTRACE);
    if (null == mtData) {
      return; /* No method trace data present */
    }
    // The table has five columns, with no minimum, and each row from calculateMethodStatistics
    // must supply its values in this order.
    TableDataBuilder summary = new TableDataImpl(MethodTraceLabels.METHOD_SUMMARY, new String[] { Messages.getString("MethodTrace.summary.table.column.name"), Messages
        .getString("MethodTrace.summary.table.column.count"),
        Messages.getString("MethodTrace.summary.table.column.max"), Messages.getString("MethodTrace.summary.table.column.mean"), Messages.getString("MethodTrace.summary.table.column.total") });
    // Statistics run before the table is added, so the table is not among the children scanned as
    // methods.
    calculateMethodStatistics(mtData, summary);
    mtData.addData(summary);
    DataBuilder children[] = mtData.getChildren();
    int numberOfTracedMethods = 0;
    if (children != null) {
      for (Data method : children) {
        // StructuredStringDataImpl children are skipped, so the recommendations attached during
        // the statistics pass are not counted as a method.
        if (method instanceof StringDataBuilder && !(method instanceof StructuredStringDataImpl)) {
          ++numberOfTracedMethods;
        }
      }
    }
    String msg = MessageFormat.format(Messages.getString("MethodTrace.postprocessor.number.methods"), numberOfTracedMethods);
    recommendations.addGoodThing(msg);
    setHighLevelMessage(mtData, recommendations);
  }

  private void calculateMethodStatistics(Data data, TableDataBuilder summary) {
    Data methods[] = data.getChildren();
    if (methods != null) {
      for (Data method : methods) {
        if (method instanceof StringDataBuilder) {
          Data threads[] = method.getChildren();
          // Figures are per method across all its thread timelines. threadName holds the timeline
          // label of the current maximum and stays null if no duration exceeds 0.
          double maxDuration = 0.0D;
          double minDuration = Double.MAX_VALUE;
          double totalTime = 0.0D;
          int numberOfExits = 0;
          String threadName = null;

          if (threads != null) {
            for (Data thread : threads) {
              if (thread instanceof TwoDimensionalDataBuilder) {
                List<DataPointBuilder> points = ((TwoDimensionalDataBuilder) thread).getAllDataPoints();
                ListIterator<DataPointBuilder> iterator = points.listIterator();
                while (iterator.hasNext()) {
                  DataPointBuilder point = iterator.next();
                  // Only exit points are counted, so an entry without an exit adds nothing.
                  if (point instanceof MethodTraceExitDataPoint) {
                    MethodTraceExitDataPoint exitPoint = (MethodTraceExitDataPoint) point;
                    double exitPointDurationTime = exitPoint.getDurationTime();
                    // Example: durations 5, 3 and 8 ms set max to 5, then min to 3, then max to 8,
                    // giving 3 exits, a total of 16 and a mean of 5.33 ms.
                    if (exitPointDurationTime > maxDuration) {
                      maxDuration = exitPointDurationTime;
                      threadName = thread.getLabel();
                    }
                    else if (exitPointDurationTime <= minDuration){
                      minDuration = exitPointDurationTime;
                    }
                    totalTime = totalTime + exitPointDurationTime;
                    ++numberOfExits;
                  }
                }
              }
            }
            String xUnits;
            int conversionFactor = 1;
            // If a method has thread timelines but no exits, the mean is 0.0 / 0, which Java
            // evaluates to NaN.
            xUnits = UnitLabels.MILLISECONDS;
            // Assume units are MS for now since this is the only ones we return.
            summary
                .addRow(new Object[] { method.getLabel(), numberOfExits, "" + NumberFormatter.prettyString(maxDuration / conversionFactor) + " " + xUnits,
                    "" + NumberFormatter.prettyString((totalTime / numberOfExits) / conversionFactor) + " " + xUnits,
                    "" + NumberFormatter.prettyString(totalTime / conversionFactor) + " " + xUnits });
            // One information line is added per method, naming the method and the thread of its
            // longest call.
            String msg = MessageFormat.format(Messages.getString("MethodTrace.postprocessor.longest.run"), method.getLabel(), threadName);
            recommendations.addInformation(msg);
            ((SubsystemDataBuilder) data).addData(recommendations);
          }
        }
      }
    }
  }
}
