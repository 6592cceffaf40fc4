/*
 * Table of memory rows under a label; addRow accepts only MemoryTableDataRowImpl rows and hands
 * them to TableDataImpl.
 */
package com.ibm.java.diagnostics.healthcenter.memory.data;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;

public class MemoryTableDataImpl extends TableDataImpl {

    public MemoryTableDataImpl(String label) {
        super(label);
    }

    public void addRow(String rowLabel, MemoryTableDataRowImpl rowData) {
        super.addRow(rowLabel, rowData);
    }    

}
