package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import java.util.Comparator;

/**
 * Monitor table event: listener interface used by the Locking table.
 */
public interface MonitorTableSelectionListener {
  
  /**
   * Indicates that the displayed monitor table has changed.
   * @param newTableLabel label of the newly selected table
   * @param oldTableLabel label of the previously selected table
   */
  void monitorTableSelected(String newTableLabel, String oldTableLabel);
  
  /**
   * Indicates that current column sort has changed.
   * @param oldComparator previous comparator
   * @param newComparator the new comparator
   */
  void monitorTableSortChanged(Comparator<Object> oldComparator, Comparator<Object> newComparator);
  
}
