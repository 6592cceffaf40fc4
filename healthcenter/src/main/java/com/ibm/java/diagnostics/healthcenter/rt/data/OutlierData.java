package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;

public class OutlierData extends SubsystemDataImpl
{
    public OutlierData(String id, String name)
    {
        super(id, name);
    }

    /**
     * 
     * @see DataBuilder#removeOldDataBeforeTime(double, String)
     */
    @Override
    public void removeOldDataBeforeTime(double minX, String xUnits)
    {
        // A negative cut-off removes nothing.
        if (minX < 0) return;
        
        // Children are captured before evaluating this level.
        DataBuilder[] children = getChildren();
        
        // Evaluate this DataBuilder, all children of this level, but do not recursively
        // remove children, because histogram children will get removed when the master
        // data child is processed.
        evaluateDataForDeletion(minX, xUnits);
        
        // Remove for all applicable children recursively downwards.
        for (DataBuilder childBuilder : children)
        {
            // HistogramData ignores removal, and its bars are rebuilt from the master data.
            if (!(childBuilder instanceof HistogramData))
            {
                childBuilder.removeOldDataBeforeTime(minX, xUnits);
            }
        }
    }

}
