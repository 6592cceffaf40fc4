package com.ibm.java.diagnostics.common.extensions.display;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Point;

/**
 * Implemented by a DataDisplayer that provides a user with the ability to change the amount of data in view component
 * For example a tool may process a data set that contains data for six hours of data. If the
 * user wants to see how the data performs over the first 2 hours then they can sut the upper bounds
 * and the value will be 2 hours. There is more information in the individual methods.
 * 
 */
public interface LocateableDisplayer extends DataDisplayer
{	
	
	/**
	 * Attempts to set the minimum X position that will be displayed.
	 * The minimum or lower bounds is the lowest X value that will be shown in the graph
	 * @param locationAsPixels The location of the mouse pointer as pixel values
	 * @return true/false depending upon whether the action succeeded or failed
	 */
	public boolean setMinimumX(Point locationAsPixels);
	
	/**
	 * Attempts to set the minimum Y position that will be displayed.
	 * The minimum or lower bound is the lowest Y value that the tool will show on any graph
	 * @param locationAsPixels The location of the mouse pointer as pixel values
	 * @return true/false depending upon whether the action succeeded or failed
	 */
	public boolean setMinimumY(Point locationAsPixels);
	
	/**
	 * Attempts to set the maximum X position that will be displayed.
	 * The maximum or upper bound is the highest X value that the tool will show on any graph
	 * @param locationAsPixels The location of the mouse pointer as pixel values
	 * @return true/false depending upon whether the action succeeded or failed
	 */
	public boolean setMaximumX(Point locationAsPixels);
	
	/**
	 * Attempts to set the maximum Y position that will be displayed.
	 * The maximum or upper bound is the highest Y value that the tool will show on any graph
	 * @param locationAsPixels The location of the mouse pointer as pixel values
	 * @return true/false depending upon whether the action succeeded or failed
	 */
	public boolean setMaximumY(Point locationAsPixels);
	
	/**
	 * Method to reset the minimum and maximum axes.
	 * This method, if it wishes, can reset the axes to their original state.
	 * You must ensure that this method fires an event indicating that the axes have changed.
	 */
	public void resetAxes();
	
	/**
	 * This method should return a selection provider which is capable of identifying which objects
	 * within the graph are selected and will return the correct properties for it. This method must
	 * not return null otherwise the tool will throw exceptions.
	 * @return The selection provider for this displayer
	 */
	public ISelectionProvider getSelectionProvider();
	
}
