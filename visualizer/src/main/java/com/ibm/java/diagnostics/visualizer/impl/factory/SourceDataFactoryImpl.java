/*
 * Supplies SourceData objects for SourceDataFactory by wrapping the given identifier in a new
 * SourceDataImpl on each call.
 */
package com.ibm.java.diagnostics.visualizer.impl.factory;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.impl.data.SourceDataImpl;

public class SourceDataFactoryImpl extends SourceDataFactory {

    public SourceData createSourceData(String identifier)
    {
        return new SourceDataImpl(identifier);
    }

}
