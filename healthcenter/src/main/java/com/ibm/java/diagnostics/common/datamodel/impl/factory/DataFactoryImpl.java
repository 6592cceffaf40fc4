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
 * Factory implementation used to construct {@link Data} objects within the
 * data model.
 * 
 */
public class DataFactoryImpl extends DataFactory {
	
	/**
	 * Constructs an X Axis.
	 * 
	 * @param label
	 *            the {@link Axis} label.
	 * @param units
	 *            the units associated with the {@link Axis}.
	 * @return an X axis with the specified label and units
	 */
	public XAxis createXAxis(String label, String units) {
		return new XAxisImpl(label, units);
	}
	
	/**
	 * Constructs a new X Axis with the specified label and preferred units.
	 * 
	 * @param label
	 *            the {@link Axis} label.
	 * @param preferredUnits
	 *            the preferred units associated with the {@link Axis}.
	 * @param axisType
	 *            the axis type
	 * @return an X axis with the specified label and units
	 */
	public XAxis createXAxis(String label, String preferredUnits, int axisType) {
		// axisType is passed through unchecked; XAxisImpl decides which values it accepts.
		return new XAxisImpl(label, preferredUnits, axisType);
	}

	/**
	 * Constructs a Y Axis.
	 * 
	 * @param label
	 *            the {@link Axis} label.
	 * @param units
	 *            the units associated with the {@link Axis}.
	 * @return a Y axis with the specified label and units
	 */
	public YAxis createYAxis(String label, String units) {
		return new YAxisImpl(label, units);
	}

	/**
	 * Constructs a new Y Axis with the specified label and preferred units.
	 * 
	 * @param label
	 *            the {@link Axis} label.
	 * @param preferredUnits
	 *            the preferred units associated with the {@link Axis}.
	 * @param axisType
	 *            the axis type
	 * @return an Y axis with the specified label and units
	 */

	@Override
	public YAxis createYAxis(String label, String preferredUnits, int axisType) {

		// axisType is passed through unchecked; YAxisImpl decides which values it accepts.
		return new YAxisImpl(label, preferredUnits, axisType);
	}

	/**
	 * Constructs a new {@link AxisPair} with the specified X and Y axes.
	 * 
	 * @param xDataAxis
	 *            the X axis.
	 * @param yDataAxis
	 *            the Y axis.
	 * @return a new {@link AxisPair} with the specified X and Y axes.
	 */
	public AxisPair createAxisPair(XDataAxis xDataAxis, YDataAxis yDataAxis) {
		// Every call builds a new pair, so two pairs made from the same axes are distinct objects.
		return new AxisPairImpl(xDataAxis, yDataAxis);
	}

	/**
	 * Constructs a new {@link StringData} with the specified label and content.
	 * 
	 * @param label
	 *            the {@link StringData} label.
	 * @param content
	 *            the {@link StringData} content.
	 * @return a new {@link StringData} instance with the specified label and
	 *         content.
	 */
	public StringData createStringData(String label, String content) {
		// Typed as read-only StringData although the instance is a StringDataImpl; the
		// single-argument overload returns the same class as a StringDataBuilder.
		return new StringDataImpl(label, content);
	}

	/**
	 * Constructs a new {@link TwoDimensionalDataBuilder} with the specified
	 * label and X/Y axis pair.
	 * 
	 * @param label
	 *            the {@link Data} label.
	 * @param axisPair
	 *            the {@link AxisPair} with which the {@link Data} will be
	 *            associated.
	 * @return a {@link TwoDimensionalDataBuilder} with the specified label and
	 *         X/Y axis pair
	 */
	public TwoDimensionalDataBuilder createTwoDimensionalData(String label, AxisPair axisPair) {
		// The given pair is stored by reference, so data sets built from one pair share the same
		// axis objects.
		return new TwoDimensionalDataImpl(label, axisPair);
	}

	/**
	 * Constructs a new {@link TwoDimensionalDataBuilder} with the specified
	 * label associated with the specified X and Y axes.
	 * 
	 * @param label
	 *            the {@link Data} label.
	 * @param xAxis
	 *            the X axis.
	 * @param yAxis
	 *            the Y axis.
	 * @return a {@link TwoDimensionalDataBuilder} with the specified label
	 *         associated with the specified X and Y axes.
	 */
	public TwoDimensionalDataBuilder createTwoDimensionalData(String label, XDataAxis xAxis, YDataAxis yAxis) {
		// Wraps the axes in a fresh AxisPairImpl, so data sets made this way never share a pair
		// object, even when given the same axes.
		return new TwoDimensionalDataImpl(label, new AxisPairImpl(xAxis, yAxis));
	}

	/**
	 * Constructs a {@link TableDataBuilder} object with the specified label.
	 * 
	 * @param label
	 *            the {@link TableData} label.
	 * @return a new {@link TableDataBuilder} instance with the specified label.
	 */
	public TableDataBuilder createTableData(String label) {
		// The table starts with only its label; rows and columns are added through the returned
		// builder.
		return new TableDataImpl(label);
	}

	/**
	 * Constructs a new {@link StringData} with the specified label.
	 * 
	 * @param label
	 *            the {@link StringData} label.
	 * @return a new {@link StringData} instance with the specified label.
	 */
	@Override
	public StringDataBuilder createStringData(String label) {
		return new StringDataImpl(label);
	}

	/**
	 * Constructs a new {@link StructuredStringData} with the specified label.
	 * 
	 * @param label
	 *            the {@link StructuredStringData} label.
	 * @return a new {@link StructuredStringData} instance with the specified
	 *         label.
	 */
	public StructuredStringDataBuilder createStructuredStringData(String label) {
		return new StructuredStringDataImpl(label);
	}

	@Override
	public SubsystemDataBuilder createSubsystemData(String label, String perspectiveID) {
		// perspectiveID is stored as given and may be null, as it is for the stub entries built in
		// MissingDataPostProcessor.
		return new SubsystemDataImpl(label, perspectiveID);
	}
	
}
