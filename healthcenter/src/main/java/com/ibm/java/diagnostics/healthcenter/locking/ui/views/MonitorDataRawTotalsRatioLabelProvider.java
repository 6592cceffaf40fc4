package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorData;

/**
 * Label provider for {@link MonitorData}, which retrieves the numerator-to-denominator ratio
 * for specific data summary columns, using the data summary Y total raw value.
 * @see MonitorDataRawTotalLabelProvider
 */
public class MonitorDataRawTotalsRatioLabelProvider extends MonitorDataLabelProvider {

  /**
   * Label of the column whose raw data summary value is to be used as the numerator.
   */
  private final String dataLabel1;
  
  /**
   * Label of the column whose raw data summary value is to be used as the denominator.
   */
  private final String dataLabel2;
  
  /**
   * Creates an instance of this label provider, which retrieves the data summary Y total raw value
   * of the specified data labels.
   * @param numeratorLabel label of the column whose data is to be used as the numerator
   * @param denominatorLabel label of the column whose data is to be used as the denominator
   */
  public MonitorDataRawTotalsRatioLabelProvider(String numeratorLabel, String denominatorLabel) {
    dataLabel1 = numeratorLabel;
    dataLabel2 = denominatorLabel;
  }
  
  @Override
  public double getValue(MonitorData monitorData) {
    final double denominator = getTotalY(monitorData, dataLabel2);
    double ratio = 0;
    // A zero or negative denominator yields 0 rather than infinity or NaN, so the numerator is
    // only read when it can be used.
    if(denominator > 0) {
      final double numerator = getTotalY(monitorData, dataLabel1);
      // For example, a hold time of 500 over 20 non-recursive gets gives an average of 25.
      ratio = numerator / denominator;
    }
    return ratio;
  }
  
}
