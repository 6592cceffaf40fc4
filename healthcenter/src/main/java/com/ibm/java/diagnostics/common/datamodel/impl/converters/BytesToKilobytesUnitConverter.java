/*
 * Converts byte counts to kilobytes by handing MemoryUnitConverter a factor of 1/1024 and a
 * bytes-to-KB definition.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;

public class BytesToKilobytesUnitConverter extends MemoryUnitConverter {
    
    /**
     * E.g. 2,048 bytes become 2.0 KB.
     */
    private final static double KILOBYTE_PER_BYTE = 1.0 / 1024;

    /**
     * Shared by every no-argument instance; the String constructor builds its own definition with
     * the caller's label instead.
     */
    private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
            UnitLabels.BYTES, LABEL, UnitLabels.KB);

    public BytesToKilobytesUnitConverter() {
        this(definition);
    }

    public BytesToKilobytesUnitConverter(String label) {
        this(new UnitConverterDefinitionImpl(UnitLabels.BYTES, label, UnitLabels.KB));
    }

    private BytesToKilobytesUnitConverter(UnitConverterDefinition definition) {
        super(definition, KILOBYTE_PER_BYTE);
    }

}
