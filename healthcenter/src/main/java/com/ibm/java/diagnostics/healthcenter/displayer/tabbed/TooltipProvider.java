package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;

/**
 * This interface can be implemented to provide tooltip functionality for an {@link Axis}.
 */
public interface TooltipProvider {
	/**
	 * Returns the tooltip for the {@link Axis} provided.
	 *
	 * @param axis the axis we're getting the tooltip for
	 */
	String getTooltip(Axis axis);
}
