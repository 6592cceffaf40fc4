/*
 * Collects locking metrics per monitor name, keeping one MonitorData child for each name and
 * serving those children as table rows. addMonitorMetrics finds the child by name, creating it if
 * absent, and appends each interval's metrics with its sequence number. get, getContents, getRow
 * and getMonitors each turn children into rows through MonitorData.toArray. The time, count and
 * cycles axes are built once in the constructor and handed to every MonitorData this table
 * creates, so all rows share the same axes.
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
 * Stores locking data pertaining to a particular monitor type for multiple time points.
 */
@SuppressWarnings("deprecation")
public class MonitorTableData extends DataImpl implements TableData, LockingTableData {
    
    /**
     * Zero-length template for List.toArray, so getMonitors returns a typed MonitorData[] sized to
     * the list.
     */
    private static final MonitorData[] TEMPLATE_MONITORDATA_ARRAY = new MonitorData[0];
    private static final Logger TRACE = LogFactory.getTrace(MonitorTableData.class);
    
    private static final DataFactory dataFactory = DataFactory.getFactory();
    
    private static final String CLOCK_CYCLES_UNIT_LABEL = LockingLabels.CLOCK_CYCLES_UNIT_LABEL;
    private static final String NUMBER_UNIT_LABEL = LockingLabels.NUMBER_UNIT_LABEL;
    
    private static final String COUNT_LABEL = LockingLabels.COUNT_LABEL;
    private static final String TIME_LABEL = LockingLabels.TIME_LABEL;
    
    /** Data axis for count data axes */
    private static final YAxis COUNT_AXIS = dataFactory.createYAxis(COUNT_LABEL, NUMBER_UNIT_LABEL);

    /** Data axis for time data axes */
    public static final YAxis CYCLES_AXIS = dataFactory.createYAxis(TIME_LABEL, CLOCK_CYCLES_UNIT_LABEL);
    
    /**
     * Axes derived from the output properties at construction; every MonitorData created by
     * addMonitorMetrics receives these same instances.
     */
    private final XDataAxis timeDataAxis;
    private final YDataAxis countAxis;
    private final YDataAxis cyclesAxis;
    
    /**
     * @param label the label of this TableData
     * @param props output properties
     */
    public MonitorTableData(String label, OutputProperties props) {
        super(label);
        
        this.timeDataAxis = AxisUtil.prepareXAxis(props);
        // The unit label passed here matches the one COUNT_AXIS was created with, and the cycles
        // axis below follows the same pattern.
        this.countAxis = COUNT_AXIS.createDataAxis(props, NUMBER_UNIT_LABEL);
        this.cyclesAxis = CYCLES_AXIS.createDataAxis(props, CLOCK_CYCLES_UNIT_LABEL);
    }

    @Override
    public XDataAxis getXAxis() {
        return timeDataAxis;
    }

    @Override
    public boolean contains(String rowHeader) {
        // True for any child stored under this label, even one that is not a MonitorData; get
        // returns null for such a child.
        Data monitorData = getTopLevelData(rowHeader);
        if (monitorData != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TableDataRow get(String rowHeader) {
        Data data = getTopLevelData(rowHeader);
        
        if (data == null) {
            return null;
        } else if (data instanceof MonitorData) {
            MonitorData monitorData = (MonitorData)data;
            // Row cells come from MonitorData.toArray, whose order is expected to match the titles
            // from getColumnTitles.
            return new TableDataRowImpl(monitorData.toArray());
        } else {
            String template = Messages.getString("MonitorTableData.not.monitor.data"); //$NON-NLS-1$
            String formattedMessage = MessageFormat.format(template, rowHeader);
            TRACE.warning(formattedMessage);
            return null;
        }
    }

    @Override
    public String[] getColumnTitles() {
        return MonitorData.getColumnTitles();
    }

    @Override
    public LockingTableRow[] getContents() {
        // Only MonitorData children are included, so the result can be shorter than size(), which
        // counts every child.
        MonitorData[] monitors = getMonitors();
        LockingTableRow[] contents = new LockingTableRow[monitors.length];
        int i = 0;
        for (MonitorData monitorData : monitors) {
            Object[] rowData = monitorData.toArray();
            contents[i] = new LockingTableRowImpl(rowData);
            i++;
        }
        return contents;
    }

    public LockingTableRow getRow(int index) {
        // Rebuilds the whole row array on every call, so a loop over getRow costs quadratic time.
        // An index outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
        LockingTableRow[] list = getContents();
        return list[index];
    }

    public int size() {
        int numberOfChildren = 0;
        Data[] children = getChildren();
        // A null children array counts as zero rows, so isEmpty is true for a new table.
        if (children != null) {
            numberOfChildren = children.length;
        }
        return numberOfChildren;
    }

    @Override
    public boolean isEmpty() {
        if (size() == 0) { return true; }
        return false;
    }

    /**
     * @return The monitors that make up this table's rows.
     */
    public MonitorData[] getMonitors() {
        List<MonitorData> monitorList = new ArrayList<MonitorData>();
        Data[] monitors = getChildren();
        // Children of other types are skipped, and the order of getChildren is kept.
        for (Data data : monitors) {
            if (data instanceof MonitorData) {
                MonitorData monitorData = (MonitorData)data;
                monitorList.add(monitorData);
            }
        }
        return monitorList.toArray(TEMPLATE_MONITORDATA_ARRAY);
    }
    
    /**
     * Add a new set of metrics, recorded for a specific monitor, to this MonitorTableData.
     * If there's already a set for that monitor then add this new set to it.
     * @param metrics The new set of metrics recorded, during the last interval, for a locking monitor.
     * @param sequenceNumber The order in which this set of metrics were recorded
     * @param props output properties
     */
    public void addMonitorMetrics(MonitorMetrics metrics, int sequenceNumber, OutputProperties props) {
        // Null metrics are ignored rather than creating an empty row.
        if (metrics == null) { return; }
        
        String monitorName = metrics.getName();
        // Lookup by monitor name makes repeated reports accumulate in one row. For example,
        // metrics for "X" at sequence 0 and again at sequence 1 both go into the single
        // MonitorData "X".
        DataBuilder data = getTopLevelData(monitorName);
        if (data == null) {
            data = new MonitorData(monitorName, props, timeDataAxis, countAxis, cyclesAxis);
            // The new child is registered before metrics are added, so later calls with the same
            // name find it instead of creating a duplicate.
            addData(data);
        }
        // If a child with this name exists but is not a MonitorData, the metrics are dropped
        // without any warning.
        if (data instanceof MonitorData) {
            MonitorData monitorData = (MonitorData)data;
            monitorData.addMonitorMetrics(metrics, sequenceNumber);
        }
    }
}
