package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorData;

/**
 * Label provider for {@link MonitorData}, which retrieves the numerator-to-denominator percentage
 * for specific data summary columns, using the data summary Y total raw value.
 * @see MonitorDataRawTotalLabelProvider
 */
public class MonitorDataRawTotalsPercentLabelProvider extends MonitorDataRawTotalsRatioLabelProvider {
    
  /**
   * Creates an instance of this label provider, which retrieves the data summary Y total raw value
   * of the numerator to denominator, as a percentage.
   * @param numeratorLabel label of the column whose data is to be used as the numerator
   * @param denominatorLabel label of the column whose data is to be used as the denominator
   */
  public MonitorDataRawTotalsPercentLabelProvider(
      String numeratorLabel, String denominatorLabel) {
    super(numeratorLabel, denominatorLabel);
  }
  
  @Override
  public double getValue(MonitorData monitorData) {
    // Scales the ratio to a percentage, for example 25 slow out of 200 non-recursive gives 0.125
    // and shows as 13.
    return 100D * super.getValue(monitorData);
  }
  
}
