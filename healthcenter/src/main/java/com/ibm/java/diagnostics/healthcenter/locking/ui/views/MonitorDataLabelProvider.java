package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorData;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for information derived from {@link MonitorData} into something that can be output
 * for the user, such as numbers in table data cells.
 */
public abstract class MonitorDataLabelProvider extends ColumnLabelProvider implements Comparator<Object> {

  @Override
  public String getText(Object element) {
    final MonitorData monitorData = (MonitorData)element;
    final double value = getValue(monitorData);
    // Integer format with grouping off, so 12345.6 shows as 12346 and not as 12,346.
    final NumberFormat formatter = NumberFormat.getIntegerInstance();
    if(formatter instanceof DecimalFormat) {
      final DecimalFormat decimalFormatter = (DecimalFormat)formatter;
      decimalFormatter.setGroupingSize(0);
    }
    
    return formatter.format(value);
  }
  
  @Override
  public int compare(Object o1, Object o2) {
    final MonitorData data1 = (MonitorData)o1;
    final MonitorData data2 = (MonitorData)o2;
    final double value1 = getValue(data1);
    final double value2 = getValue(data2);
    // NaN on either side falls through to 0, so NaN values count as equal to anything.
    if(value1 < value2) {
      return -1;
    } else if(value1 > value2) {
      return 1;
    }
    return 0;
  }
  
  /**
   * Retrieves the information value for the specified {@link MonitorData} object.
   * @param monitorData monitor data object from which to derive the value
   * @return information value for the specified monitor data object, or zero
   * if no applicable value could be derived
   */
  public abstract double getValue(MonitorData monitorData);
  
  /**
   * Retrieves the specified data summary top level data from the specified {@link MonitorData} object, if present.
   * @param monitorData monitor data object from which to retrieve the data summary
   * @param label label of the data to be returned
   * @return data summary top level data if present, otherwise null
   */
  protected static TwoDimensionalData getTwoDimensionalData(MonitorData monitorData, String label) {
    // monitorData must be non-null. An absent or non-two-dimensional entry yields null.
    final DataBuilder topLevelData = monitorData.getTopLevelData(label);
    if(topLevelData != null && topLevelData instanceof TwoDimensionalData) {
      final TwoDimensionalData twoDimensionalData = (TwoDimensionalData)topLevelData;
      return twoDimensionalData;
    }
    return null;
  }
     
  /**
   * Retrieves the specified data summary total Y value from the specified {@link MonitorData} object, if present.
   * @param monitorData monitor data object from which to retrieve the data summary
   * @param label label of the data to be returned
   * @return data summary total Y value if present, otherwise zero
   */
  protected static double getTotalY(MonitorData monitorData, String label) {
    final TwoDimensionalData twoDimensionalData = getTwoDimensionalData(monitorData, label);
    if(twoDimensionalData != null) {
      return twoDimensionalData.getTotalY();
    }
    // Missing data counts as zero, so the sort treats it as the lowest value.
    return 0;
  }
  
}
