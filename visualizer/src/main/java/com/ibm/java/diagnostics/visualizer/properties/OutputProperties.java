package com.ibm.java.diagnostics.visualizer.properties;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.axes.XAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YAxis;

/**
 * Interface for properties related to the creation of a DataSet.
 * 
 * TODO:
 * It's currently unclear what the semantics should be of setZoomLimits -
 * should that, at some point, result in programmatic movement, or should
 * it only be considered a point-in-time thing that's to be used to answer
 * one question from a Displayer ("what is the zoom?") and then ignored.
 * 
 */
public interface OutputProperties {
	/**
	 * If the min/max values on an OutputPropertiesImpl
	 * are returning this value then they are not set.
	 */
	int UNSET = -1;
	
	/**
	 * Return the units to be used for the x-axis.
	 */
	public XAxis getXAxis();
	
	/**
	 * Specifies the units to be used for the x-axis. This
	 * method should be idempotent; if the currentUnits are already
	 * equal to newUnits then the method should be a no-op.
	 */
	public void setXAxis(XAxis newXAxis);
	
	
	/**
	 * Return the units to be used for the y-axis. 
	 * @param unitGroupID the unit group ID that the y-axis of the tuple data is in.
	 */
	public YAxis getYAxis(String unitGroupID);
	
	/**
	 * Specifies the units to be used for the y-axis. This
	 * method should be idempotent; if the currentUnits are already
	 * equal to newUnits then the method should be a no-op.
	 */
	public void setYAxis(String unitGroupID, YAxis yAxis);

	/**
	 * Specifies the units to be used for a given title on an axis.
	 * This method should be idempotent; if the currentUnits are already
	 * equal to newUnits then the method should be a no-op.
	 */
	public void setUnits(Axis axis, String units);
	
	/**
	 * Sets the title of the axis that the properties file requires to
	 * be shown. If this axis does not exist in the data set it will not 
	 * automatically appear.
	 * @param axis : the axis to have its title displayed
	 * @param units : the text that should be the suggested title.
	 */
	public void setDefaultUnits(Axis axis, String units);

	/**
	 * Gets the title of the axis that the properties file requires to
	 * be shown. If this axis does not exist in the data set it will not 
	 * automatically appear.
	 * 
	 * @return null if there is no default
	 */
	public String getPreferredUnits(Axis axis);

	/**
	 * Get the title to be used for the specified axis.
	 * @return the text for the title or null if it has no value.
	 */
	public String getUnits(Axis axis);
	
	/**
	 * Get the units to be used for the y-axis for the specified tuple data.
	 */
	public String getYUnits(TupleData tupleData);
	
	/**
	 * Get the units to be used for the x-axis for the specified tuple data.
	 */
	public String getXUnits(TupleData tupleData);
	
	/**
	 * @return the fields that should be shown for TupleData.
	 * Must not return null.
	 */
	public IDsToDisplayProperties getTupleFieldsToDisplay();
	
	/**
	 * @return the fields that should be shown for UnstructuredData.
	 * Must not return null.
	 */
	public IDsToDisplayProperties getUnstructuredFieldsToDisplay();
	
	/**
	 * @return the fields that should be shown for StructuredData.
	 * Must not return null.
	 */
	public IDsToDisplayProperties getStructuredFieldsToDisplay();
	
	/**
	 * Get the properties associated with the specified displayer.
	 * @param displayerID the ID of the displayer.
	 * @return the properties of the displayer.
	 */
	public Object getDisplayerProperties(String displayerID);

	/**
	 * Set the properties associated with the specified displayer.
	 * @param displayerID the ID of the displayer.
	 * @param properties the properties of the displayer.
	 */
	public void setDisplayerProperties(String displayerID, Object properties);

	/**
	 * Sets the suggested minimum x-value for the given unitGroupID. If the data contains a smaller
	 * value then that value should be used rather than the suggested minimum. To "unset"
	 * the minimum, pass Double.NaN as the value.
	 * @param unitGroupID the unit group.
	 */
	public void setMinimumX(String unitGroupID, Double a);
	
	/**
	 * Sets the suggested maximum x-value for the given unitGroupID. If the data contains a greater
	 * value then that value should be used rather than the suggested maximum. To "unset" the
	 * maxima, pass Double.NaN as the value.
	 * @param unitGroupID the unit group.
	 */
	public void setMaximumX(String unitGroupID, Double a);
	
	/**
	 * Sets the suggested minimum y-value for the given unitGroupID. If the data contains a smaller
	 * value then that value should be used rather than the suggested minimum. To "unset"
	 * the minimum, pass Double.NaN as the value.
	 * @param unitGroupID the unit group.
	 */
	public void setMinimumY(String unitGroupID, Double a);
	
	/**
	 * Sets the suggested maximum y-value for the given unitGroupID. If the data contains a greater
	 * value then that value should be used rather than the suggested maximum. To "unset" the
	 * maxima, pass Double.NaN as the value.
	 * @param unitGroupID the unit group.
	 */
	public void setMaximumY(String unitGroupID, Double a);
		
	/**
	 * Removes the suggested minimum x-value
	 */
	public void clearMinimumX();
	
	/**
	 * Removes the suggested maxima x-value
	 */
	public void clearMaximumX();
	
	/**
	 * Removes the suggested minimum y-value
	 */
	public void clearMinimumY();
	
	/**
	 * Removes the suggested maxima y-value
	 */
	public void clearMaximumY();
	
	/**
	 * @param unitGroupID the unit group.
	 * @return the suggested minimum value, or null if it has not been set
	 */
	public Double getMinimumX(String unitGroupID);
	
	/**
	 * @param unitGroupID the unit group.
	 * @return the suggested maximum value, or null if it has not been set
	 */
	public Double getMaximumX(String unitGroupID);
	
	/**
	 * @param unitGroupID the unit group.
	 * @return the suggested minimum value, or null if it has not been set
	 */
	public Double getMinimumY(String unitGroupID);
	
	/**
	 * @param unitGroupID the unit group.
	 * @return the suggested maximum value, or null if it has not been set
	 */	
	public Double getMaximumY(String unitGroupID);
		
	/**
	 * Suspend notifications of changes to the output properties
	 */	
	public void disableNotifications();
	
	/**
	 * Re-enable notifications of changes to the output properties
	 */	
	public void enableNotifications();
	
	/** 
	 * Manually triggers the notification of listeners. 
	 * */
	public void notifyListeners();
	
	
	/**
	 * Add an OutputProperties Listener. These will
	 * be called when units are switched etc.
	 */
	public void addListener(OutputPropertiesListener listener);
	
	/**
	 * Remove an OutputProperties Listener.
	 */
	public void removeListener(OutputPropertiesListener listener);
	
	/**
	 * Add an Zoom Listener. 
	 */
	public void addZoomListener(ZoomListener listener);
	
	/**
	 * Remove an Zoom Listener. 
	 */
	public void removeZoomListener(ZoomListener listener);	
	
	/**
	 * Get the DataSet that is associated with these OutputProperties. This is
	 * primarily useful for components that are being handed the TupleData that
	 * was selected but aren't handed the DataSet that it was generated from. 
	 * @return the DataSet associated with the data.
	 */
	public DataSet getDataSet();
	  
	/**
	 * Set to null if the printed image is to be printed with an unspecified height.
	 */
	public void setSaveHeight(Integer i);
	
	/**
	 * Set to null if the printed image is to be printed with an unspecified width.
	 */
	public void setSaveWidth(Integer i);

	/**
	 * @return The height of the printed image. 
	 */
	public Integer getSaveHeight();
	
	/**
	 * @return The width of the printed image. 
	 */
	public Integer getSaveWidth();
	
	/**
	 * Set the zoom extent.
	 * @param xStart starting zoom extent for x-axis.
	 * @param xEnd ending zoom extent for x-axis.
	 * @param yStart starting zoom extent for y-axis.
	 * @param yEnd ending zoom extent for y-axis.
	 */
	public void setZoomLimits(double xStart, double xEnd, double yStart, double yEnd);
	
	/**
	 * @return starting zoom extent for x-axis.
	 */
	public double getXZoomStart();
	
	/**
	 * @return ending zoom extent for x-axis.
	 */
	public double getXZoomEnd();
	
	/**
	 * @return starting zoom extent for y-axis.
	 */
	public double getYZoomStart();
	
	/**
	 * @return ending zoom extent for y-axis.
	 */
	public double getYZoomEnd();
	
	/** 
	 * Manually triggers the notification of zoom listeners. 
	 * */
	public void notifyZoomListeners();

}
