/*
 * Turns the abstract creation calls of DataFactory into concrete axis, axis-pair and data objects
 * from the impl packages. Each data method passes the label and display name straight through and
 * adds the inherited category field, so every object made by one factory instance shares that
 * category. Methods that take their content up front (a map, a string or a point array) build a
 * finished object, while the shorter overloads return builder types for callers to fill in
 * afterwards.
 */
package com.ibm.java.diagnostics.visualizer.impl.factory;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.impl.axes.AxisPairImpl;
import com.ibm.java.diagnostics.visualizer.impl.axes.XAxisImpl;
import com.ibm.java.diagnostics.visualizer.impl.axes.YAxisImpl;
import com.ibm.java.diagnostics.visualizer.impl.data.StructuredDataImpl;
import com.ibm.java.diagnostics.visualizer.impl.data.TupleDataImpl;
import com.ibm.java.diagnostics.visualizer.impl.data.UnstructuredDataImpl;

import java.util.Map;

public class DataFactoryImpl extends DataFactory {

	public XAxis createXAxis(String id, String label, String units) 
	{
		return new XAxisImpl(id,label,units);
	}
	
	public YAxis createYAxis(String id, String label, String units) 
	{
		// A Y axis created without a depth gets depth 0, so the two overloads give equal axes when
		// the longer one is passed 0.
		return createYAxis(id,label,units,0);
	}
	
	public YAxis createYAxis(String id, String label, String units, int depth) 
	{
		return new YAxisImpl(id,label,units,depth);
	}
	
	public AxisPair createAxisPair(XDataAxis xAxis, YDataAxis yAxis)
	{
		return new AxisPairImpl(xAxis, yAxis); 
	}
	
	public StructuredData createStructuredData(String label, String displayName, Map dataPairs)
	{
		return new StructuredDataImpl(label, displayName, category, dataPairs);
	}
	
	public UnstructuredData createUnstructuredData(String label, String displayName, String content)
	{
		return new UnstructuredDataImpl(label, displayName, category, content);
	}
	
	public TupleDataBuilder createTupleData(String label, String displayName, AxisPair axisPair, DataPoint [] dataPoints)
	{
		return new TupleDataImpl(label, displayName, category, axisPair, dataPoints);
	}

	public TupleDataBuilder createTupleData(String label, String displayName, AxisPair axisPair)
	{
		return new TupleDataImpl(label, displayName, category, axisPair);
	}

	
	public TupleDataBuilder createTupleData(String label, String displayName, XDataAxis xAxis, YDataAxis yAxis)
	{
		// Same result as calling createAxisPair and then the AxisPair overload: the two axes are
		// paired here so callers need not build the pair themselves.
		return new TupleDataImpl(label, displayName, category, new AxisPairImpl(xAxis, yAxis) );
	}


	public StructuredDataBuilder createStructuredData(String label, String displayName)
	{
		// Unlike the three-argument overload, this returns the builder interface, so the caller
		// adds the data pairs after creation.
		return new StructuredDataImpl(label, displayName, category);
	}

	@Override
	public UnstructuredDataBuilder createUnstructuredData(String label, String displayName)
	{
		return new UnstructuredDataImpl(label, displayName, category);
	}
	



}
