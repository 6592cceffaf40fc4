/*
 * Holds one MonitorData child per monitor name and presents them as a locking table.
 * addMonitorMetrics routes each incoming metrics record to the child named after it, creating that
 * child on first sight with data axes shared by the whole table. Row accessors such as get,
 * getContents and getRow build rows on demand from each monitor's current totals, so their results
 * reflect the data at the time of the call.
 */
package com.ibm.java.diagnostics.healthcenter.locking.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.LockingTableData;
import com.ibm.java.diagnostics.healthcenter.locking.LockingTableRow;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class to represent a locking table. Each MonitorData object inside the locking table
 * represents a monitor in the monitored JVM.
 * 
 * For details about the fields contained in each row of the locking table there are
 * convenience getters provided in LockingTableRow.
 *
 */
public class MonitorTableData extends DataImpl implements
		TableData, LockingTableData {
	/**
	 * Empty typed array for List.toArray, so it returns a MonitorData array sized to the list.
	 */
	private static final MonitorData[] TEMPLATE_MONITORDATA_ARRAY = new MonitorData[0];

	private static final Logger TRACE = LogFactory.getTrace(MonitorTableData.class);
	
	private static final DataFactory dataFactory = DataFactory.getFactory();
	
	private static final String CLOCK_CYCLES_UNIT_LABEL = LockingLabels.CLOCK_CYCLES_UNIT_LABEL;
	private static final String NUMBER_UNIT_LABEL = LockingLabels.NUMBER_UNIT_LABEL;
	private static final String COUNT_LABEL = LockingLabels.COUNT_LABEL;
	private static final String TIME_LABEL = LockingLabels.TIME_LABEL;
	/**
	 * Axis definitions shared by every table; each instance derives its own data axes from them in
	 * the constructor.
	 */
	private static final YAxis COUNT_AXIS = 
			dataFactory.createYAxis(COUNT_LABEL, NUMBER_UNIT_LABEL);
	public static final YAxis CYCLES_AXIS = 
			dataFactory.createYAxis(TIME_LABEL, CLOCK_CYCLES_UNIT_LABEL);
	
	private final XDataAxis timeDataAxis;
	private final YDataAxis countAxis; 
	private final YDataAxis cyclesAxis;


	public MonitorTableData(String label, OutputProperties props) {
		super(label);
		// The data axes are built once from the given properties and passed to every monitor this
		// table creates, so all series of all monitors share them.
		timeDataAxis = AxisUtil.prepareXAxis(props);
		countAxis = COUNT_AXIS.createDataAxis(props, NUMBER_UNIT_LABEL);
		cyclesAxis = CYCLES_AXIS.createDataAxis(props, CLOCK_CYCLES_UNIT_LABEL);
	}
	
	public XDataAxis getXAxis() {
		return timeDataAxis;
	}
	
	// TableData implementation
	@Override
	public boolean contains(String rowHeader) {
		// True for any child with this label, whether or not it is a MonitorData.
		Data monitorData = getTopLevelData(rowHeader);
		if (monitorData != null) {
			return true;
		}
		return false;
	}

	
	@Override
	public TableDataRow get(String rowHeader) {
		Data data = getTopLevelData(rowHeader);
		if (data == null) {
			return null;
		}
		
		if (data instanceof MonitorData) {
			MonitorData monitorData = (MonitorData) data;
			// Builds a plain table row, not a LockingTableRowImpl, from the monitor's current
			// totals.
			return new TableDataRowImpl(monitorData.toArray());
		}
		
		String template = Messages.getString("MonitorTableData.not.monitor.data"); //$NON-NLS-1$
		String formattedMessage = MessageFormat.format(template, rowHeader);
		TRACE.warning(formattedMessage);
		return null;
	}

	@Override
	public String[] getColumnTitles() {
		return MonitorData.getColumnTitles();
	}

	@Override
	public LockingTableRow[] getContents() {
		// Children that are not MonitorData are skipped, so rows follow getMonitors' order.
		MonitorData[] monitors = getMonitors();
		LockingTableRow[] contents = new LockingTableRow[monitors.length];
		
		int rowIndex = 0;
		for (MonitorData monitorData : monitors) {			
			Object[] rowData = monitorData.toArray();
			contents[rowIndex] = new LockingTableRowImpl(rowData);
			rowIndex++;
		}
		
		return contents;
	}
	
	@Override
	public LockingTableRow getRow(int index) {
		// Rebuilds every row on each call; an index outside 0 to the monitor count minus one
		// throws ArrayIndexOutOfBoundsException.
		LockingTableRow[] list = getContents();
		return list[index];
	}

	@Override
	public int size() {
		// Counts every child, MonitorData or not; a null child array counts as zero.
		int numberOfChildren = 0;
		Data[] children = getChildren();
		if (children != null) {
			numberOfChildren = children.length;
		}
		return numberOfChildren;
	}

	@Override
	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		}
		return false;
	}

	public MonitorData[] getMonitors() {
		List<MonitorData> monitorList = new ArrayList<MonitorData>();
		Data[] monitors = getChildren();
		for (Data data : monitors) {
			if (data instanceof MonitorData) {
				MonitorData monitorData = (MonitorData) data;
				monitorList.add(monitorData);
			}
		}
		return monitorList.toArray(TEMPLATE_MONITORDATA_ARRAY);
	}
		
	public void addMonitorMetrics(MonitorMetrics metrics, int sequenceNumber, OutputProperties props) {		
		// A null record is ignored. props is used only when a monitor is first created; later
		// calls for the same name keep that monitor's original properties.
		if (metrics == null) {
			return;
		}
		String monitorName = metrics.getName();
		DataBuilder data = getTopLevelData(monitorName);
		if (data == null) {
			// The first record for a monitor name creates its entry with the table's shared axes.
			data = new MonitorData(monitorName, props, timeDataAxis, countAxis, cyclesAxis);
			addData(data);
		}
		if (data instanceof MonitorData) {
			MonitorData monitorData = (MonitorData) data;
			monitorData.addMonitorMetrics(metrics, sequenceNumber);
		}
	}
	
}
