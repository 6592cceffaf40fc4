/*
 * Turns each factory request into a new concrete object from the impl packages: X and Y axes,
 * optionally tagged with a plotter ID; an AxisPairImpl that joins one X and one Y axis; and
 * string, structured string, table, subsystem and two-dimensional data. The factory keeps no
 * state, and each method builds its result with a single constructor call, so every call returns a
 * fresh object.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.factory;

import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisPairImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.XAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.YAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;

/**
 *  Default implementation of the {@link DataFactory} façade. 
 * 
 */
public class DataFactoryImpl extends DataFactory{

	/**
	 * {@inheritDoc}
	 */
	public XAxis createXAxis(String title, String inputUnits) {
		// This two-argument form sets no plotter ID, so XAxisImpl decides its own; use the
		// three-argument overload to choose one.
		return new XAxisImpl(title, inputUnits);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public XAxis createXAxis(String title, String inputUnits, int dataPlotterID) {
		return new XAxisImpl(title, inputUnits, dataPlotterID);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public YAxis createYAxis(String title, String inputUnits) {
		// Mirrors createXAxis, building a YAxisImpl instead.
		return new YAxisImpl(title, inputUnits);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public YAxis createYAxis(String title, String inputUnits, int dataPlotterID) {
		return new YAxisImpl(title, inputUnits, dataPlotterID);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public AxisPair createAxisPair(XDataAxis xAxis, YDataAxis yAxis){
		return new AxisPairImpl(xAxis,yAxis);
	}
	
	/**
	 * Creates string data with the given label and content.
	 */
	public StringData createStringData(String label, String value){
		// Unlike the one-argument createStringData, this sets the value at construction and
		// returns the StringData type rather than a StringDataBuilder.
		return new StringDataImpl(label, value);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public TwoDimensionalDataBuilder createTwoDimensionalData(String baseLabel, AxisPair axisPair) {
		// The given pair is passed on unchanged, so several data sets built from one AxisPair
		// share the same axes.
		return new TwoDimensionalDataImpl(baseLabel, axisPair);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public TwoDimensionalDataBuilder createTwoDimensionalData(String baseLabel, XDataAxis xAxis, YDataAxis yAxis) {
		// Wraps the two axes in a new AxisPairImpl first, which gives the same result as calling
		// createAxisPair and then the AxisPair overload.
		return new TwoDimensionalDataImpl(baseLabel, new AxisPairImpl(xAxis, yAxis));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public TableDataBuilder createTableData(String baseLabel){
		return new TableDataImpl(baseLabel);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public StringDataBuilder createStringData(String baseLabel) {
		// No content is passed here, unlike the two-argument form; the result is returned as a
		// builder.
		return new StringDataImpl(baseLabel);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public StructuredStringDataBuilder createStructuredStringData(String baseLabel) {
		return new StructuredStringDataImpl(baseLabel);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public SubsystemDataBuilder createSubsystemData(String baseLabel, String perspectiveId) {
		// The perspective ID is handed to SubsystemDataImpl unchanged, next to the label.
		return new SubsystemDataImpl(baseLabel, perspectiveId);
	}
}
