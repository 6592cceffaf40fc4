package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The controller for the Locking views that allows them to coordinate their actions. Table data
 * sets and table column sorts are managed here.
 */
public class LockingViewController {

  private static final String JAVA_MONITORS_LABEL = LockingLabels.JAVA_MONITORS_LABEL;
  
  private static final String GETS_LABEL = LockingLabels.GETS_LABEL;
  
  /**
   * Shared by every Locking view, so the selected table and sort stay in step across them.
   */
  private static LockingViewController controllerInstance = null;
  
  /**
   * List of listeners who listen to changes in table selections.
   */
  private final Set<MonitorTableSelectionListener> listeners = new HashSet<MonitorTableSelectionListener>();
  
  /**
   * Default table to be loaded when the view is first opened.
   */
  private String selectedMonitorTableLabel = JAVA_MONITORS_LABEL;
  
  /**
   * Default sorted column to be used when the view is first opened.
   */
  private Comparator<Object> comparator = Collections.reverseOrder(new MonitorDataRawTotalLabelProvider(GETS_LABEL));
  
  /**
   * Singleton view controller. The instance is created lazily on first use.
   * @return the global controller instance
   */
  public static synchronized LockingViewController getViewController() {
    if(controllerInstance == null) {
      controllerInstance = new LockingViewController();
    }
    return controllerInstance;
  }
  
  /**
   * Creates a view controller.
   * <br><b>Note</b> this constructor is hidden, as there should only be one instance
   * of this class, thus this class is a singleton. Use {@link #getViewController()}
   * to retrieve that singleton instance. See the Design Pattern <em>Singleton</em> for more
   * information.
   */
  private LockingViewController() {
    // singleton
  }
  
  /**
   * Adds a monitor table selection listener to this controller.
   * @param listener monitor table selection listener to be added
   */
  public void addMonitorTableSelectionListener(MonitorTableSelectionListener listener) {
    synchronized(listeners) {
      listeners.add(listener);
    }
  }
  
  /**
   * Removes a monitor table selection listener belonging to this controller.
   * @param listener monitor table selection listener to be removed
   * @see #addMonitorTableSelectionListener(MonitorTableSelectionListener)
   * @see MonitorTableSelectionListener
   */
  public void removeMonitorTableSelectionListener(MonitorTableSelectionListener listener) {
    synchronized(listeners) {
      listeners.remove(listener);
    }
  }
  
  /**
   * Retrieves the label for the currently selected monitor data table.
   * @return label associated with the currently selected monitor data table
   * @see #setMonitorTableLabel(String)
   */
  public String getMonitorTableLabel() {
    synchronized(this) {
      return selectedMonitorTableLabel;
    }
  }
  
  /**
   * Sets the label for the currently selected monitor data table. If this table is already
   * selected, no listeners will be notified.
   * @param tableLabel label associated with the currently selected monitor data table
   * @see #getMonitorTableLabel()
   * @see #addMonitorTableSelectionListener(MonitorTableSelectionListener)
   */
  public void setMonitorTableLabel(String tableLabel) {
    final String oldTableLabel;
    // The swap is atomic, but listeners are called outside this lock so a listener can read the
    // controller back.
    synchronized(this) {
      oldTableLabel = selectedMonitorTableLabel;
      selectedMonitorTableLabel = tableLabel;
    }
    // Listeners run only on a real change; a null old label always notifies. Setting null after a
    // non-null label also notifies, with a null new label.
    if(oldTableLabel == null || !oldTableLabel.equals(tableLabel)) {
      // Listeners run while the set is locked, so a listener that adds or removes listeners from
      // another thread will block until all have been called.
      synchronized(listeners) {
        final Iterator<MonitorTableSelectionListener> listenerIt = listeners.iterator();
        while(listenerIt.hasNext()) {
          listenerIt.next().monitorTableSelected(tableLabel, oldTableLabel);
        }
      }
    }
  }
  
  /**
   * Retrieves the currently selected comparator.
   * @return currently selected comparator
   * @see #setComparator(Comparator)
   */
  public Comparator<Object> getComparator() {
    synchronized(this) {
      return comparator;
    }
  }
  
  /**
   * Sets the currently selected comparator. If the same comparator is set (see {@link Comparator#equals(Object)}), then
   * no listeners will be notified.
   * @param newComparator currently selected comparator
   * @see #getComparator()
   * @see #addMonitorTableSelectionListener(MonitorTableSelectionListener)
   */
  public void setComparator(final Comparator<Object> newComparator) {
    Comparator<Object> oldComparator = null;
    synchronized(this) {
      oldComparator = comparator;
      comparator = newComparator;
    }
    // Comparators with no equals override only compare equal by identity, so a fresh instance of
    // the same sort still notifies.
    if(oldComparator == null || !oldComparator.equals(newComparator)) {
      synchronized(listeners) {
        final Iterator<MonitorTableSelectionListener> listenerIt = listeners.iterator();
        while(listenerIt.hasNext()) {
          listenerIt.next().monitorTableSortChanged(oldComparator, newComparator);
        }
      }
    }
  }
  
}
