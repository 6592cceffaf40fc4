/*
 * Field action for UnstructuredData. Its only specialization is returning the unstructured-fields
 * tracker from the output properties to hold which of these fields are displayed.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.properties.IDsToDisplayProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

public class UnstructuredFieldAction extends FieldAction {

  public UnstructuredFieldAction(UnstructuredData data, OutputProperties outputProperties) {
    super(data, outputProperties);
  }

  @Override
  protected IDsToDisplayProperties getFieldsToDisplayTracker(OutputProperties outputProperties) {
    return outputProperties.getUnstructuredFieldsToDisplay();
  }
}
