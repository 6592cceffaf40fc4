/*
 * Field action for StructuredData. It differs from the other field actions only in returning the
 * output properties' structured-fields tracker as the record of which field IDs are displayed.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.properties.IDsToDisplayProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

public class StructuredFieldAction extends FieldAction {

  public StructuredFieldAction(StructuredData data, OutputProperties outputProperties) {
    super(data, outputProperties);
  }

  @Override
  protected IDsToDisplayProperties getFieldsToDisplayTracker(OutputProperties outputProperties) {
    return outputProperties.getStructuredFieldsToDisplay();
  }

}
