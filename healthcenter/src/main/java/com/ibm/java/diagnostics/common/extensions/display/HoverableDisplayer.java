package com.ibm.java.diagnostics.common.extensions.display;

import org.eclipse.swt.graphics.Point;

/**
 * Implemented by a DataDisplayer that can respond to the mouse hovering over it.
 * The Displayer is given information about where the mouse was when it hovered
 * and then the displayer provides a String containing information about what
 * is under the hovered area
 * 
 *
 */
public interface HoverableDisplayer extends DataDisplayer 
{
	/**
	 * Called when the mouse hovers over the displayer.
	 * @param mouseLocation The coordinates of where over the displayer the mouse pointer lies. This is a SWT Point object
	 * @return Information about what is under the mouse cursor
	 */
	public String getDescription(Point mouseLocation);
}
