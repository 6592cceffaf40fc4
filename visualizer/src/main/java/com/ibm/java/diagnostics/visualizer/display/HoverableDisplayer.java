package com.ibm.java.diagnostics.visualizer.display;

import org.eclipse.swt.graphics.Point;

/**
 * Interface for all displayers which can display hover information. The
 * typical use of an implementation should be to create a SWT listener which on
 * a mouse hover event checks to see if the displayer is hoverable. If so it
 * should use the getDescription method to retrieve the description from the
 * displayer.
 * 
 */
public interface HoverableDisplayer extends DataDisplayer {

	/**
	 * Get the description of the data at a given point. Such as the GC policy,
	 * the sequenceUID or descritpion of the point on the graph.
	 * 
	 * @param onDisplay display at which point.
	 * @return the description
	 */
	public String getDescription(Point onDisplay);

}//HoverableDisplayer
