/*
 * Holds the pixel rectangle a plot occupies inside a canvas of a given width and height. A border
 * derived from the width is kept on every side, and each offset setter pushes one edge further
 * inward and recomputes plotWidth or plotHeight, so the getters reflect the latest offsets.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class PlotDimensions
{
	protected static final int PREFERRED_BORDER = 20;
	protected static final int MINIMUM_BORDER = 2;
	protected final int border;
	protected int tickLength = 10;
	protected final int width;
	protected final int height;

	protected int plotLeft;
	protected int plotRight;
	protected int plotTop;
	protected int plotBottom;

	protected int plotHeight;
	protected int plotWidth;

	public PlotDimensions(int width, int height)
	{
		super();
		this.width = width;
		this.height = height;

		// The border is 5% of the width plus 2, capped at 20: a 200-pixel canvas gets 12, and any
		// canvas 360 or wider gets 20.
		border = Math.min(PREFERRED_BORDER, (int)(width * 0.05) + MINIMUM_BORDER);

		// Each setter recomputes the width or height from two fields, so those values are
		// consistent only after both left and right, and both bottom and top, have been set.
		setLeftOffset(0);
		setRightOffset(0);
		setBottomOffset(0);
		setTopOffset(0);

	}

	public int getPlotLeft()
	{
		return plotLeft;
	}

	public void setLeftOffset(int leftOffset)
	{
		this.plotLeft = border + leftOffset;
		refreshPlotWidth();
	}

	public int getPlotRight()
	{
		return plotRight;
	}

	public void setRightOffset(int rightOffset)
	{
		this.plotRight = width - (border + rightOffset);
		refreshPlotWidth();
	}

	public int getPlotTop()
	{
		return plotTop;
	}

	public void setTopOffset(int topOffset)
	{
		plotTop = border + topOffset;
		refreshPlotHeight();
	}

	private void refreshPlotHeight()
	{
		plotHeight = plotBottom - plotTop;
	}

	private void refreshPlotWidth()
	{
		plotWidth = plotRight - plotLeft;
	}

	public int getPlotBottom()
	{
		return plotBottom;
	}

	public void setBottomOffset(int plotBottom)
	{
		this.plotBottom = height - (border + plotBottom);
		refreshPlotHeight();
	}

	public int getPlotHeight()
	{
		return plotHeight;
	}

	public int getPlotWidth()
	{
		return plotWidth;
	}

	public int getBorder()
	{
		return border;
	}

	public boolean isPointWithinPlotBounds(Point e)
	{
		// The comparisons are strict, so a point lying exactly on an edge counts as outside.
		if
		(
			(e.x>plotLeft) &&
			(e.x<plotRight) &&
			(e.y>plotTop) &&
			(e.y<plotBottom)
		)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Rectangle getRectangle()
	{
		return new Rectangle(plotLeft, plotTop, plotWidth, plotHeight);
	}
}
