/*
 * Shows locking monitor data as a sortable table and keeps it in step with the shared
 * LockingViewController. The view registers with the controller when constructed, and
 * createPartControl puts a SelectMonitorTableAction on its toolbar. When that action changes the
 * table label, the controller calls monitorTableSelected, which picks the matching table out of
 * the current data set through updateDataList and redraws. Column header selections go the other
 * way: widgetSelected pushes the displayer's comparator to the controller. Six numeric columns use
 * MonitorData label providers that also serve as their sort comparators.
 */
package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceColumnLabelProviderFactory;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.TableView;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.Messages;
import com.ibm.java.diagnostics.healthcenter.locking.actions.SelectMonitorTableAction;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorTableData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;

/**
 * The table view of monitoring data.
 */
public class MonitorTableView extends TableView implements MonitorTableSelectionListener, SelectionListener {

  /** The ID of this view */
  public static final String ID = "com.ibm.java.diagnostics.healthcenter.locking.ui.views.MonitorTableView";
  
  /**
   * Width passed when the monitor name column is added.
   */
  private static final int DEFAULT_MONITOR_NAME_WIDTH = 260;
  
  /** Monitor data table label. */
  private String tableLabel = null;
  
  /** The locking table displayer. */
  private final JFaceTableDisplayer displayer;
  
  /**
   * Constructs a <code>MonitorTableView</code> object. This adds this as a listener to the
   * current {@link LockingViewController}.
   */
  public MonitorTableView() {
    // The singleton keeps listeners in a strong set, so this registration must be undone in
    // dispose or the closed view would stay referenced and keep receiving events.
    final LockingViewController viewController = LockingViewController.getViewController();
    viewController.addMonitorTableSelectionListener(this);
    displayer = (JFaceTableDisplayer)super.displayer;
  }
  
  @Override
  protected JFaceTableDisplayer instantiateDisplayer() {
    final JFaceTableDisplayer displayer = new JFaceTableDisplayer(new MonitorTableDataContentProvider(), Messages.getString("monitorTableViewName")); //$NON-NLS-1$
    // Column header selections on the table arrive in widgetSelected below.
    displayer.addColumnListener(this);
    // %Miss is 100 × slow total ÷ non-recursive total; for example, 30 slow out of 200
    // non-recursive shows as 15, and a zero denominator shows 0.
    MonitorDataLabelProvider missProvider = new MonitorDataRawTotalsPercentLabelProvider(LockingLabels.SLOW_LABEL, LockingLabels.NONRECURSIVE_LABEL);
    displayer.addColumn(LockingLabels.PERCENT_MISS_LABEL, missProvider, LockingLabels.PERCENT_MISS_TOOLTIP, missProvider, SWT.RIGHT, 0, 1024);
    
    MonitorDataLabelProvider getsProvider = new MonitorDataRawTotalLabelProvider(LockingLabels.GETS_LABEL);
    displayer.addColumn(LockingLabels.GETS_LABEL, getsProvider, LockingLabels.GETS_TOOLTIP, getsProvider, SWT.RIGHT, 1024);
    
    MonitorDataLabelProvider slowProvider = new MonitorDataRawTotalLabelProvider(LockingLabels.SLOW_LABEL);
    displayer.addColumn(LockingLabels.SLOW_LABEL, slowProvider, LockingLabels.SLOW_TOOLTIP, slowProvider, SWT.RIGHT, 1024);
    
    MonitorDataLabelProvider recursiveProvider = new MonitorDataRawTotalLabelProvider(LockingLabels.RECURSIVE_LABEL);
    displayer.addColumn(LockingLabels.RECURSIVE_LABEL, recursiveProvider, LockingLabels.RECURSIVE_TOOLTIP, recursiveProvider, SWT.RIGHT, 1024);
    
    // Utilisation is 100 × hold time total ÷ interval time total, formatted as a whole number.
    MonitorDataLabelProvider utilisationProvider = new MonitorDataRawTotalsPercentLabelProvider(LockingLabels.HOLD_TIME_LABEL, LockingLabels.INTERVAL_TIME_LABEL);
    displayer.addColumn(LockingLabels.PERCENT_UTIL_LABEL, utilisationProvider, LockingLabels.PERCENT_UTIL_TOOLTIP, utilisationProvider, SWT.RIGHT, 1024);

    // This is a ratio, not a percentage: a hold time of 1500 over 400 non-recursive gets is 3.75,
    // which the integer formatter shows as 4.
    MonitorDataLabelProvider averageHoldTimeProvider = new MonitorDataRawTotalsRatioLabelProvider(LockingLabels.HOLD_TIME_LABEL, LockingLabels.NONRECURSIVE_LABEL);
    displayer.addColumn(LockingLabels.AVERAGE_HOLD_TIME_LABEL, averageHoldTimeProvider, LockingLabels.AVERAGE_HOLD_TIME_TOOLTIP, averageHoldTimeProvider, SWT.RIGHT, 1024);
    
    // The name column uses a generic data label provider and is given no comparator, unlike the
    // numeric columns.
    displayer.addColumn(LockingLabels.MONITOR_NAME_LABEL, JFaceColumnLabelProviderFactory.getDataLabelInstance(), LockingLabels.MONITOR_NAME_TOOLTIP, SWT.LEFT, DEFAULT_MONITOR_NAME_WIDTH);
    
    // The controller's starting comparator is likewise built on the Gets total, in reverse order.
    displayer.setDefaultSortColumn(LockingLabels.GETS_LABEL);
    
    return displayer;
  }
  
  @Override
  public void dispose() {
    super.dispose();
    final LockingViewController viewController = LockingViewController.getViewController();
    // Pairs with the registration in the constructor.
    viewController.removeMonitorTableSelectionListener(this);
  }
  
  @Override
  public void createPartControl(Composite parent) {
    super.createPartControl(parent);
    // retrieve the view controller and populate the toolbar view selection menu
    final LockingViewController viewController = LockingViewController.getViewController();
    final SelectMonitorTableAction selectMonitorTableAction = new SelectMonitorTableAction(viewController);

    final IViewSite viewSite = getViewSite();
    // Without a view site the toolbar action is skipped, but the content description is still set.
    if(viewSite != null) {
      final IToolBarManager mgr = viewSite.getActionBars().getToolBarManager();
      mgr.add(selectMonitorTableAction);
    }
    
    // Uses the same lock as monitorTableSelected and getTableDataLabel, which also read or write
    // tableLabel.
    synchronized(this) {
      tableLabel = viewController.getMonitorTableLabel();
      setContentDescription(tableLabel);
    }
  }
  
  /**
   * Returns an empty list when the data set has no locking subsystem data; otherwise it always
   * returns exactly one table for the current label.
   */
  protected List<Data> updateDataList(Data dataSet) {
    final List<Data> dataToDisplay = new ArrayList<Data>();
    final Data lockingData = dataSet.getTopLevelData(LockingLabels.LOCKING_SUBSYSTEM_DATA_LABEL);
    if (lockingData != null) {
      final String tableLabel = getTableDataLabel();
      final Data tableData = lockingData.getTopLevelData(tableLabel);
      final MonitorTableData monitorTableData;
      // A missing entry, or one of another type, is replaced by a new MonitorTableData built from
      // the label and the marshaller's output properties.
      if (tableData instanceof MonitorTableData) {
        monitorTableData = (MonitorTableData) tableData;
      } else {
        OutputProperties props = MarshallerImpl.getMarshaller().getOutputProperties(null);
        monitorTableData = new MonitorTableData(tableLabel, props);
      }
      dataToDisplay.add(monitorTableData);
    }
    return dataToDisplay;
  }
  
  public Comparator<Object> getComparator() {
    return displayer.getComparator();
  }
  
  @Override
  public void monitorTableSelected(String newTableLabel, final String oldTableLabel) {
    synchronized(this) {
      if(tableLabel == null || !tableLabel.equals(newTableLabel)) {
        tableLabel = newTableLabel;
        setContentDescription(tableLabel);
        // The redisplay flag is set before the data list is rebuilt and the display is updated.
        needsRedisplay = true;
        dataToDisplay = updateDataList(dataSet);
        updateDisplay();
      }
    }
  }
  
  @Override
  public void monitorTableSortChanged(Comparator<Object> oldComparator, Comparator<Object> newComparator) {
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    // do nothing
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // specific column sort selected: notify controller
    final LockingViewController viewController = LockingViewController.getViewController();
    // The controller notifies listeners only when this comparator is not equal to the one it held
    // before.
    viewController.setComparator(getComparator());
  }
  
  /**
   * Lazily retrieves the locking monitor data table label.
   * @return label of the locking monitor data table
   */
  private String getTableDataLabel() {
    // synchronised on this instance, as the table label is also updated on table selection
    synchronized(this) {
      // Covers updateDataList running before createPartControl has stored a label, by falling back
      // to the controller's current label.
      if(tableLabel == null) {
        tableLabel = LockingViewController.getViewController().getMonitorTableLabel();
      }
      return tableLabel;
    }
  }
  
  @Override
  protected TableColumnSortAction constructSortAction(String columnName, int sortDirection, Set<Character> sortKeys) {
    // Each sort action is bound to this view's displayer.
    return new TableColumnSortAction(columnName, sortDirection, sortKeys, displayer);
  }

  /**
   * Titles are listed in the same order as the columns added in instantiateDisplayer.
   */
  protected String[] getColumnTitles() {
    return new String[] {
      LockingLabels.PERCENT_MISS_LABEL,
      LockingLabels.GETS_LABEL,
      LockingLabels.SLOW_LABEL,
      LockingLabels.RECURSIVE_LABEL,
      LockingLabels.PERCENT_UTIL_LABEL,
      LockingLabels.AVERAGE_HOLD_TIME_LABEL,
      LockingLabels.MONITOR_NAME_LABEL
    };
  }

  @Override
  protected TableCopyAction constructCopyAction() {
    // The copy action works on the same displayer as the table.
    return new TableCopyAction(displayer);
  }

}
