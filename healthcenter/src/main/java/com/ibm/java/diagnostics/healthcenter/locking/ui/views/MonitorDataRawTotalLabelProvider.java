package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorData;

/**
 * Label provider for {@link MonitorData}, which retrieves the value for a specific data summary
 * column, using the data summary Y total raw value.
 * @see MonitorDataRawTotalsPercentLabelProvider
 */
public class MonitorDataRawTotalLabelProvider extends MonitorDataLabelProvider {

  /**
   * Label of the data summary column being returned.
   */
  private final String dataLabel;
  
  /**
   * Creates an instance of this label provider, which retrieves the data summary Y total raw value
   * for the specified data label.
   * @param label label of the column whose data is to be retrieved
   */
  public MonitorDataRawTotalLabelProvider(String label) {
    // The label selects the data summary entry whose Y total is shown, so it must match the
    // summary's own label.
    dataLabel = label;
  }

  @Override
  public String getText(Object element) {
    // Uses the base class's integer formatting unchanged.
    return super.getText(element);
  }
  
  @Override
  public double getValue(MonitorData monitorData) {
    return getTotalY(monitorData, dataLabel);
  }

}
