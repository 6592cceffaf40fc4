/*
 * Lets time converters read base-60 strings such as "1:30:00" back into decimal units through
 * Base60Formatter.parse.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

public abstract class Base60UnitConverter extends NormalisedTimeUnitConverter {
    @Override
    public double parseUnconverted(String stringRepresentation) {
        return Base60Formatter.parse(stringRepresentation);
    }
}
