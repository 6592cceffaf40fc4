/*
 * Converts byte counts to megabytes by handing MemoryUnitConverter a factor of 1/2^20 and a
 * bytes-to-MB definition.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;

public class BytesToMegabytesUnitConverter extends MemoryUnitConverter {
    
    /**
     * E.g. 5,242,880 bytes become 5.0 MB.
     */
    private final static double MEGABYTE_PER_BYTE = 1.0 / (1024 * 1024);

    /**
     * Shared by every no-argument instance; the String constructor builds its own definition with
     * the caller's label instead.
     */
    private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
            UnitLabels.BYTES, LABEL, UnitLabels.MB);

    public BytesToMegabytesUnitConverter() {
        this(definition);
    }

    public BytesToMegabytesUnitConverter(String label) {
        this(new UnitConverterDefinitionImpl(UnitLabels.BYTES, label, UnitLabels.MB));
    }

    private BytesToMegabytesUnitConverter(UnitConverterDefinition definition) {
        super(definition, MEGABYTE_PER_BYTE);
    }

}
