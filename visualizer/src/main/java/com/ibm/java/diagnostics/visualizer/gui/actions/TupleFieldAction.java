/*
 * Field action for TupleData that records its displayed state in the tuple-fields tracker. It can
 * optionally label itself with the field name plus its X and Y axes.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.properties.IDsToDisplayProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.text.MessageFormat;

public class TupleFieldAction extends FieldAction {

  private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
  
  /**
   * Name, then a platform line break, then the axes in brackets. For example, name "Used heap"
   * with axes "time" and "MB" formats as "Used heap", a new line, then " [time, MB]".
   */
  private static final String QUALIFIED_FORMAT = "{0} " + NEWLINE + " [{1}, {2}]"; //$NON-NLS-1$ //$NON-NLS-2$

  public TupleFieldAction(TupleData data, OutputProperties outputProperties) {
    this(data, outputProperties, false);
  }

  public TupleFieldAction(TupleData data, OutputProperties outputProperties, boolean qualifyWithAxes) {
    super(data, outputProperties);
    if (qualifyWithAxes) {
      // Only the qualified constructor replaces the label; otherwise the text set by the
      // FieldAction constructor is kept.
      setText(MessageFormat.format(QUALIFIED_FORMAT, data.getDisplayName(), data.getXAxis(), data.getYAxis()));
    }
  }

  @Override
  protected IDsToDisplayProperties getFieldsToDisplayTracker(OutputProperties outputProperties) {
    return outputProperties.getTupleFieldsToDisplay();
  }

}
