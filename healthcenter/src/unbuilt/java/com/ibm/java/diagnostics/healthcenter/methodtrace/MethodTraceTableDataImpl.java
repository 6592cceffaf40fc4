/*
 * Table model for per-method trace summaries that fixes six columns, takes their localized titles
 * from the message bundle and passes them to the generic table base.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

public class MethodTraceTableDataImpl extends TableDataImpl {

    /**
     * Each index constant matches the position of its title in COLUMN_TITLES, so name is column 0
     * and total is column 5, and reordering one list requires reordering the other.
     */
    public static final int NAME_COLUMN = 0; 
    public static final int COUNT_COLUMN = 1; 
    public static final int MAX_COLUMN = 2; 
    public static final int MIN_COLUMN = 3; 
    public static final int MEAN_COLUMN = 4; 
    public static final int TOTAL_COLUMN = 5; 
    /**
     * A key missing from the bundle yields the key wrapped in exclamation marks instead of an
     * exception.
     */
    public static final String COUNT_LABEL = Messages.getString("MethodTrace.summary.table.column.count"); //$NON-NLS-1$
    public static final String NAME_LABEL = Messages.getString("MethodTrace.summary.table.column.name"); //$NON-NLS-1$
    public static final String MEAN_LABEL = Messages.getString("MethodTrace.summary.table.column.mean"); //$NON-NLS-1$
    public static final String MAX_LABEL = Messages.getString("MethodTrace.summary.table.column.max"); //$NON-NLS-1$
    public static final String MIN_LABEL = Messages.getString("MethodTrace.summary.table.column.min"); //$NON-NLS-1$
    public static final String TOTAL_LABEL = Messages.getString("MethodTrace.summary.table.column.total"); //$NON-NLS-1$
    static final String[] COLUMN_TITLES;

    static {
        COLUMN_TITLES = new String[] {
                NAME_LABEL, COUNT_LABEL, MAX_LABEL, MIN_LABEL, MEAN_LABEL, TOTAL_LABEL };
    }

	private static final Logger TRACE = LogFactory.getTrace(MethodTraceTableDataImpl.class);

    public MethodTraceTableDataImpl(String tableTitle) {
        super(tableTitle, COLUMN_TITLES);
    }
}
