/*
 * Represents one memory table row: a name and the latest, minimum and maximum data points, which
 * get renders as formatted values with units. getRowData builds the full row by calling get for
 * each column index.
 */
package com.ibm.java.diagnostics.healthcenter.memory.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;

public class MemoryTableDataRowImpl implements TableDataRow
{
    /**
     * Columns run label 0, minimum 1, size 2, maximum 3; each index is defined from the one before
     * it.
     */
    public static final int LABEL_INDEX = 0;
    public static final int MIN_INDEX = LABEL_INDEX + 1;
    public static final int SIZE_INDEX = MIN_INDEX + 1;
    public static final int MAX_INDEX = SIZE_INDEX + 1;

    private boolean isEnabled = true;

    private DataPointBuilder lastValue;
    private DataPointBuilder minValue;
    private DataPointBuilder maxValue;

    private String name;

    public MemoryTableDataRowImpl(String theName, 
                                  DataPointBuilder theLast,
                                  DataPointBuilder penultimate, 
                                  DataPointBuilder theMinimum,
                                  DataPointBuilder theMaximum)
    {
        this.name = theName;
        this.lastValue = theLast;
        this.minValue = theMinimum;
        this.maxValue = theMaximum;
    }

    /**
     * Indexes other than 0 to 3 return null; the three value columns format their data point on
     * every call, so a null point there throws NullPointerException.
     */
    public Object get(int columnIndex) {
        
        if (columnIndex == LABEL_INDEX){
            return name;
        } else if (columnIndex == SIZE_INDEX){
            return lastValue.formatYWithUnits();
        } else if (columnIndex == MIN_INDEX){
            return minValue.formatYWithUnits();
        } else if (columnIndex == MAX_INDEX){
            return maxValue.formatYWithUnits();
        } else {
            return null;
        }
    }

    public Object[] getRowData()
    {
        // Four slots, one per column index up to MAX_INDEX.
        Object[] theRowData = new Object[4];
        
        theRowData[LABEL_INDEX] = get(LABEL_INDEX);
        theRowData[MIN_INDEX] = get(MIN_INDEX);
        theRowData[SIZE_INDEX] = get(SIZE_INDEX);
        theRowData[MAX_INDEX] = get(MAX_INDEX);
        
        return(theRowData);
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        isEnabled = enabled;
    }

}
