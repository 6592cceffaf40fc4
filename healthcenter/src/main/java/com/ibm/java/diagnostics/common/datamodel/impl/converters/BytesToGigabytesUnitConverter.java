/*
 * Converts byte counts to gigabytes by handing MemoryUnitConverter a factor of 1/2^30 and a
 * bytes-to-GB definition.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;

public class BytesToGigabytesUnitConverter extends MemoryUnitConverter {

    /**
     * E.g. 3,221,225,472 bytes become 3.0 GB.
     */
    private final static double GIGABYTE_PER_BYTE = 1.0 / (1024 * 1024 * 1024);

    /**
     * Shared by every no-argument instance; the String constructor builds its own definition with
     * the caller's label instead.
     */
    private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
            UnitLabels.BYTES, LABEL, UnitLabels.GB);

    public BytesToGigabytesUnitConverter() {
        this(definition);
    }

    public BytesToGigabytesUnitConverter(String label) {
        this(new UnitConverterDefinitionImpl(UnitLabels.BYTES, label, UnitLabels.GB));
    }

    private BytesToGigabytesUnitConverter(UnitConverterDefinition definition) {
        super(definition, GIGABYTE_PER_BYTE);
    }

}
