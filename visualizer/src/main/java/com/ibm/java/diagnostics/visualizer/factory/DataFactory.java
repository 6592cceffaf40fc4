package com.ibm.java.diagnostics.visualizer.factory;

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
import com.ibm.java.diagnostics.visualizer.util.Messages;

import java.util.Map;

/**
 * Data factory to provide convenient construction of the classes in 
 * in the data package.
 */
public abstract class DataFactory{
	/**
	 * String used to indicate that a value should not be displayed.
	 */
	public static final String HIDDEN = Messages.getString("DataFactory.hidden"); //$NON-NLS-1$

	/**
	 * Loaded by name so this abstract package compiles without the impl plug-in; renaming or
	 * moving the impl class breaks lookup silently, yielding null factories.
	 */
	private static final String DATA_FACTORY_IMPL_CLASSNAME = "com.ibm.java.diagnostics.visualizer.impl.factory.DataFactoryImpl"; //$NON-NLS-1$
	/**
	 * Caches only the Class, not an instance: every getFactory call builds a fresh factory, so
	 * each can hold its own category. The check-then-set is unsynchronized, so concurrent first
	 * calls may each load the class, which is harmless since they get the same Class.
	 */
	private static Class clazz = null;

	/** Returns a DataFactory object if you've installed the impl plugin/component.
	 * @param category : The category of the data created by the returned factory.
	 * @return the factory, or null if it could not be instantiated
	 */
	public static DataFactory getFactory(String category)  {
		// Any failure here, including a missing class or a failed constructor, is caught below and
		// turns into a null return, so callers must check for null.
		try {
			if (clazz == null) {
				clazz = Class.forName(DATA_FACTORY_IMPL_CLASSNAME);
			}
			// Needs a public no-argument constructor on the impl class; newInstance also passes
			// through any checked exception the constructor throws, which the catch below absorbs.
			DataFactory factory = (DataFactory) clazz.newInstance();
			// Category must be set before returning because it is private to this class and only
			// settable here; subclasses read it through the protected field.
			factory.setCategory(category);
			return factory;
		}
		catch (Exception exception) {
			//needs to write an error message somewhere unless cannot access the target plugin instance - ie. when this exception occurs
			System.out.println("Could not instantiate the data factory. Make sure the com.ibm.java.diagnostics.visualizer.impl plug-in is on the classpath. Exception: " + exception); //$NON-NLS-1$
			// Null, not an exception, is the failure contract; the cached class stays null, so a
			// later call retries the lookup.
			return null;
		}
	}

	/**
	 * Null until getFactory sets it; a factory built any other way keeps null here.
	 */
	protected String category;

	private void setCategory(String category){
		this.category = category;
	}
	
	/**
	 * Method to create an XAxisImpl. This is really just a fancy constructor.
	 * 
	 * @param minimum
	 * @param maximum
	 * @param label
	 * @return an XAxisImpl
	 */
	public abstract XAxis createXAxis(String minimum, String maximum, String label);

	/**
	 * Method to create an YAxisImpl. This is really just a fancy constructor.
	 * 
	 * @param minimum
	 * @param maximum
	 * @param label
	 * @return a YAxis
	 */
	public abstract YAxis createYAxis(String minimum, String maximum, String label);

	/**
	 * Method to create an YAxisImpl. This is really just a fancy constructor.
	 * 
	 * @param minimum
	 * @param maximum
	 * @param label
	 * @return a YAxis
	 */
	public abstract YAxis createYAxis(String minimum, String maximum, String label, int numberFormat);

	/**
	 * Method to create a new AxisPairImpl. This is really just a fancy constructor.
	 * 
	 * @param x
	 * @param y
	 * @return an AxisPairImpl
	 */
	public abstract AxisPair createAxisPair(XDataAxis x, YDataAxis y);

	/**
	 * Method to create a new StructuredDataImpl. This is really just a fancy constructor.
	 * @param name
	 * @param title
	 * @param configurationData
	 * @return a StructuredDataImpl
	 */
	public abstract StructuredData createStructuredData(String name, String title, Map configurationData);

	/**
	 * Method to create a new StructuredDataImpl. This is really just a fancy constructor.
	 * @param name
	 * @param title
	 * @return a StructuredDataBuilder
	 */
	public abstract StructuredDataBuilder createStructuredData(String name, String title);

	/**
	 * Method to create a new UnstructuredDataBuilderImpl.
	 * @param name.
	 * @param title.
	 * @return a UnstructuredDataBuilderImpl.
	 */
	public abstract UnstructuredDataBuilder createUnstructuredData(String name, String title);

	/**
	 * Method to create a new UnstructuredData object.
	 * @param name
	 * @param title
	 * @param text
	 * @return a UnstructuredDataImpl.
	 */
	public abstract UnstructuredData createUnstructuredData(String name, String title, String text);

	/**
	 * Constructor to create a new TupleData object.
	 * @param name
	 * @param title
	 * @param axisPair - the axes to be used.
	 * @param startData - the DataPoint with which to seed the returned TouppleData.
	 * @return a TupleDataImpl.
	 */
	public abstract TupleDataBuilder createTupleData(String name, String title, AxisPair axisPair, DataPoint[] startData);

	/**
	 * Constructor to create a new TupleData object with no initial data points.
	 * @param name
	 * @param title
	 * @param axisPair - the axes to be used.
	 * @return a TupleDataImpl
	 */
	public abstract TupleDataBuilder createTupleData(String name, String title, AxisPair axisPair);

	/**
	 * Constructor to create a new TupleData object with no initial data points.
	 * @param name
	 * @param title
	 * @param x
	 * @param y
	 * @return a TupleDataImpl
	 */
	public abstract TupleDataBuilder createTupleData(String name, String title, XDataAxis x, YDataAxis y);
}
