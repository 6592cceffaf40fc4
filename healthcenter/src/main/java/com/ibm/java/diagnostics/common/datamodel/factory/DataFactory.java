package com.ibm.java.diagnostics.common.datamodel.factory;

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

/**
 * A factory class to create new Data objects.
 */
public abstract class DataFactory {

    /**
     * The implementation is loaded by name at run time, so this class has no compile-time link to
     * it.
     */
    private final static String DATA_FACTORY_IMPL_CLASSNAME =
		"com.ibm.java.diagnostics.common.datamodel.impl.factory.DataFactoryImpl"; //$NON-NLS-1$

    /**
     * The category for the data.
     */
	protected String category;

	/**
	 * Holds the loaded implementation class. It is not synchronized, so concurrent first calls may
	 * each load it, which is harmless since they get the same class.
	 */
	private static Class<?> clazz = null;

	 /**
     * The creator method for Data.
     * 
     * @param category
     *            the category for the data.
     */
    public static DataFactory getFactory(String category) {
        try {
        	if(clazz == null) {
                clazz =
				Class.forName(DATA_FACTORY_IMPL_CLASSNAME);
        	}
            // Each call returns a new instance; the implementation needs a public no-argument
            // constructor.
            DataFactory factory = (DataFactory) clazz.newInstance();
            factory.setCategory(category);
            return factory;
        } catch (Exception e) {
            System.out.println(Messages.getString("DataFactory.could.not.instantiate") //$NON-NLS-1$
               + e);
        }
        // Reached only after a failure, when null is returned.
        return null;
    }

    /**
     * The creator method for Data.
     */
    public static DataFactory getFactory() {
        try {
        	// Same lazy loading as getFactory(String), but the category is left unset (null).
        	if(clazz == null) {
                clazz =
				Class.forName(DATA_FACTORY_IMPL_CLASSNAME);
        	}
            DataFactory factory = (DataFactory) clazz.newInstance();
            return factory;
        } catch (Exception e) {
            System.out.println(Messages.getString("DataFactory.could.not.instantiate") //$NON-NLS-1$
               + e);
        }
        return null;
    }


    private void setCategory(String category) {
        this.category= category;
    }

    /**
     * The creator method for an XAxis.
     * 
     * @param id The id of this axis
     * @param displayName A representation of the data for this axis.
     * 
     * @return an XAxis instance.
     */
	public abstract XAxis createXAxis(String id, String displayName); 
	
    /**
     * The creator method for an XAxis.
     * 
     * @param id The id of this axis
     * @param displayName A representation of the data for this axis.
     * @param xAxisType The type associated with this axis
     * 
     * @return an XAxis instance.
     */

	public abstract XAxis createXAxis(String id, String displayName, int xAxisType);
   
    /**
     * The creator method for a YAxis.
     * 
     * @param id The id of this axis
     * @param displayName A representation of the data for this axis.
     * 
     * @return a YAxis instance.
     */
	public abstract YAxis createYAxis(String id, String displayName);

    /**
     * The creator method for an YAxis.
     * 
     * @param id The id of this axis
     * @param displayName A representation of the data for this axis.
     * @param yAxisType The type associated with this axis
     * 
     * @return a YAxis instance.
     */
	public abstract YAxis createYAxis(String id, String displayName, int yAxisType);

    /**
	 * Create a pair of axis.
	 * 
	 * @param xDataAxis
	 *            the XDataAxis
	 * @param yDataAxis
	 *            the YDataAxis
	 *            
	 * @return a new AxisPair instance.
	 */
	public abstract AxisPair createAxisPair(XDataAxis xDataAxis, YDataAxis yDataAxis);

	/**
	 * The creator method for an TableData.
	 * 
	 * @return a TableDataBuilder instance.
	 */
	public abstract TableDataBuilder createTableData(String typeId);

	/**
	 * The creator method for a StringData.
	 * 
	 * @return a StringDataBuilder instance.
	 */
	public abstract StringDataBuilder createStringData(String typeId);

	/**
	 * The creator method for a StructuredStringData.
	 * 
	 * @return a StructuredStringDataBuilder instance.
	 */
	public abstract StructuredStringDataBuilder createStructuredStringData(String typeId);

	/**
     * The creator method for a TwoDimensionalData.
     * 
	 * @param id The identifier for this data
	 * @param axisPair The pair of axes for this data
	 * 
     * @return a TwoDimensionalDataBuilder instance.
     */
	public abstract TwoDimensionalDataBuilder createTwoDimensionalData(String id, AxisPair axisPair);

	/**
	 * The creator method for a TwoDimensionalData.
	 * 
	 * @param id The identifier for this data
	 * @param xAxis The X Axis
	 * @param yAxis The Y Axis
	 * 
	 * @return a TwoDimensionalDataBuilder instance.
	 */
	public abstract TwoDimensionalDataBuilder createTwoDimensionalData(String id, XDataAxis xAxis, YDataAxis yAxis);

	/**
	 * The creator method for a SubsystemData.
	 * 
	 * @param id The identifier for this data
	 * @param displayName The name as presented in displays
	 * 
	 * @return a SubsystemDataBuilder instance.
	 */
	public abstract SubsystemDataBuilder createSubsystemData(String id, String displayName);
	

	

	
}
