/*
 * Defines a method trace summary table whose six columns are fixed at construction: method name,
 * call count, maximum, minimum, mean and total. The column index constants name positions in the
 * shared titles array, and each label is resolved through Messages once, when the class is
 * initialised.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

@SuppressWarnings("serial")
public class MethodTraceTableDataImpl extends TableDataImpl {

  public static final int NAME_COLUMN = 0;
  public static final int COUNT_COLUMN = 1;
  public static final int MAX_COLUMN = 2;
  public static final int MIN_COLUMN = 3;
  public static final int MEAN_COLUMN = 4;
  public static final int TOTAL_COLUMN = 5;

  public static final String COUNT_LABEL = Messages.getString("MethodTrace.summary.table.column.count");
  public static final String NAME_LABEL = Messages.getString("MethodTrace.summary.table.column.name");
  public static final String MEAN_LABEL = Messages.getString("MethodTrace.summary.table.column.mean");
  public static final String MAX_LABEL = Messages.getString("MethodTrace.summary.table.column.max");
  public static final String MIN_LABEL = Messages.getString("MethodTrace.summary.table.column.min");
  public static final String TOTAL_LABEL = Messages.getString("MethodTrace.summary.table.column.total");
  
  /**
   * The order must match the index constants above, so NAME_COLUMN 0 selects the name title and
   * TOTAL_COLUMN 5 the total title; reordering one without the other mislabels columns.
   */
  static final String[] COLUMN_TITLES = new String[] {
      NAME_LABEL,
      COUNT_LABEL,
      MAX_LABEL,
      MIN_LABEL,
      MEAN_LABEL,
      TOTAL_LABEL };
  
  private static final Logger TRACE = LogFactory.getTrace(MethodTraceTableDataImpl.class);
  
  public MethodTraceTableDataImpl(String label) {
    super(label, COLUMN_TITLES);
  }
  
}
