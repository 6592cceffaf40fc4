/*
 * Draws contended locking monitors as a bar chart. updateDataList finds the monitor table named by
 * the selected table label inside the locking data, sorts its monitors with the current comparator
 * and turns at most the first twenty into two-factor bars: slow-acquire data plus a percent-miss
 * value. The view registers with the shared LockingViewController when built and unregisters on
 * dispose. Table-selection and sort-change callbacks update tableLabel or comparator under the
 * instance lock, then rebuild and redisplay the chart. After construction, tableLabel and
 * comparator are read and written only inside synchronized blocks.
 */
package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoFactorTwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoFactorTwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.bar.TwoFactorBarChartDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.Messages;
import com.ibm.java.diagnostics.healthcenter.locking.actions.SelectMonitorTableAction;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorData;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorTableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;

public class MonitorsBarChartView extends PlotDataView implements MonitorTableSelectionListener {

	/**
	 * Upper bound on bars: with 35 monitors only the first 20 after sorting are charted, while
	 * with 5 monitors all 5 are.
	 */
	private final static int MAX_BARS_TO_DISPLAY = 20;
	
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.locking.ui.views.MonitorsBarChartView"; //$NON-NLS-1$
	
	private static final String LOCK_XLABEL = Messages.getString("Locking.x.label"); //$NON-NLS-1$
	
	private static final String LOCKING_DATA_LABEL = LockingLabels.LOCKING_SUBSYSTEM_DATA_LABEL;
	private static final String NONRECURSIVE_LABEL = LockingLabels.NONRECURSIVE_LABEL;
	private static final String PERCENT_MISS_LABEL = LockingLabels.PERCENT_MISS_LABEL;
	private static final String SLOW_LABEL = LockingLabels.SLOW_LABEL;
	private static final String PERCENT_UNIT_LABEL = LockingLabels.PERCENT_UNIT_LABEL;
	
	private String tableLabel = null;
	/**
	 * Applied before the twenty-bar cap, so it decides which monitors appear at all; replaced
	 * through monitorTableSortChanged.
	 */
	private Comparator<Object> comparator;
	

	public MonitorsBarChartView() {
		LockingViewController controller = LockingViewController.getViewController();
		controller.addMonitorTableSelectionListener(this);
		comparator = controller.getComparator();
	}

	protected TwoFactorBarChartDisplayer instantiateDisplayer() {
		TwoFactorBarChartDisplayer twoFactorBarChartDisplayer = new TwoFactorBarChartDisplayer();
		twoFactorBarChartDisplayer.setXLabel(LOCK_XLABEL);
		twoFactorBarChartDisplayer.setTextWhenEmpty(Messages.getString("MonitorsBarChartView.no.contended.monitors")); //$NON-NLS-1$
		return twoFactorBarChartDisplayer;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Removes this view from the controller's listeners so a disposed view stops receiving
		// selection and sort callbacks.
		LockingViewController.getViewController().removeMonitorTableSelectionListener(this);
	}
	
	/**
	 * Adds the monitor table selection action to the toolbar and shows the
	 * current table label as the content description.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		
		LockingViewController viewController = LockingViewController.getViewController();
		SelectMonitorTableAction selectMonitorTableAction = new SelectMonitorTableAction(viewController);
		
		IViewSite viewSite = this.getViewSite();
		if (viewSite!=null)
		{
			IActionBars barmanager = viewSite.getActionBars();
			IToolBarManager mgr = barmanager.getToolBarManager();
			mgr.add(selectMonitorTableAction);
		}
		
		// Guarded because monitorTableSelected and getTableDataLabel also write tableLabel under
		// the same lock.
		synchronized(this)
		{
			tableLabel = viewController.getMonitorTableLabel();
			setContentDescription(tableLabel);
		}
	
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data lockingData = dataSet.getTopLevelData(LOCKING_DATA_LABEL);
		if(null != lockingData){
			Data tableData = lockingData.getTopLevelData(getTableDataLabel());
			if(tableData instanceof MonitorTableData)
			{	
				MonitorTableData monitorTableData = (MonitorTableData)tableData;
				MonitorData[] monitors = monitorTableData.getMonitors();
				
				// Copied into a local under the lock so the whole sort uses one comparator even if
				// a sort change arrives meanwhile; the sort itself runs outside the lock.
				Comparator<Object> comparator;
				synchronized (this)
				{
					comparator = this.comparator;
				}
				Arrays.sort(monitors,comparator);
				
				int cap = monitors.length < MAX_BARS_TO_DISPLAY ? monitors.length : MAX_BARS_TO_DISPLAY ;
				for( int i=0; i < cap; i++){
					MonitorData monitor = monitors[i];
					TwoFactorTwoDimensionalData wrappedData = getChartableData(monitor);
					dataToDisplay.add(wrappedData);
				}
			}
		}
		return dataToDisplay;
	}

	@Override
	public void monitorTableSelected(String newTableLabel, String oldTableLabel) {
		synchronized (this)
		{
			// Refreshes only on an actual change of table; a still-null current label always
			// counts as a change.
			if (tableLabel==null || !tableLabel.equals(newTableLabel))
			{
				tableLabel = newTableLabel;
				setContentDescription(tableLabel);
				refresh();
			}
		}
	}

	@Override
	public void monitorTableSortChanged(Comparator<Object> oldComparator,Comparator<Object> newComparator) {
		synchronized (this)
		{
			comparator = newComparator;
			refresh();
		}
	}
	
	private String getTableDataLabel()
	{
		synchronized(this)
		{
			// Fills the label lazily for when updateDataList runs before createPartControl has
			// stored it.
			if (tableLabel==null)
			{
				tableLabel = LockingViewController.getViewController().getMonitorTableLabel();
			}
			return tableLabel;
		}
	}

	/**
	 * Rebuilds the bars from the last dataSet and redisplays them; both callbacks call it while
	 * holding the lock, so the synchronized blocks in updateDataList re-enter the same monitor.
	 */
	private void refresh() {
		needsRedisplay = true;
		dataToDisplay = updateDataList(dataSet);
		updateDisplay();
	}
	
	
	private static TwoFactorTwoDimensionalData getChartableData(MonitorData monitorData) {
		
		String monitorName = monitorData.getLabel();
		TwoDimensionalDataBuilder slowData = (TwoDimensionalDataBuilder) monitorData.getTopLevelData(SLOW_LABEL);
		if(null == slowData){
			return null;
		}
		double slowCount = slowData.getRawTotalY(); 
				
		TwoDimensionalDataBuilder nonrecursiveData=(TwoDimensionalDataBuilder) monitorData.getTopLevelData(NONRECURSIVE_LABEL);
		// Absent nonrecursive data counts as zero, which leaves percentMiss at zero.
		double nonrecursiveCount = nonrecursiveData==null ? 0 : nonrecursiveData.getRawTotalY();
		
		double percentMiss = 0;
		// Avoids dividing by zero; for example 15 slow acquires out of 60 nonrecursive ones gives
		// 15 / 60 * 100 = 25 percent.
		if(nonrecursiveCount>0){
			percentMiss = slowCount/nonrecursiveCount*100;
		}
		// The slow data forms the bar's series, and percentMiss is attached as the second factor
		// with its own label and unit.
		TwoFactorTwoDimensionalData wrappedData = new TwoFactorTwoDimensionalDataImpl(monitorName, 
				slowData, PERCENT_MISS_LABEL, PERCENT_UNIT_LABEL, percentMiss);
	
		return wrappedData;
		
	}

}
