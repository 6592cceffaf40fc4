/*
 * Turns data points into pixel positions through an X and a Y converter and records extra facts
 * along the way. Each converted point is tallied into a corner count used to pick the legend
 * corner, and sampled points go into a pixel-to-data map so a cursor position can be traced back
 * to data. Callers set limits with refreshLimits and ranges with updateLabelsAndAxes before
 * converting, and reset the corner counts before a new drawing pass.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

public class PointConverter
{
	/**
	 * Corner counts indexed 0 NW, 1 NE, 2 SW, 3 SE. This is a private copy, so the caller's array
	 * is not updated. Legend calculation and reset both index it, so a null array needs
	 * setCalculateLegendPosition(false).
	 */
	private final int[] quadrantDensities;
	private int plotHeight;
	private int plotWidth;
	private int plotLeft;
	private int plotBottom;
	private int plotRight;
	private int plotTop;

	private boolean calculateLegendPosition = true;
	private boolean storingMapping = true;
	
	private XPositionConverter xConverter;
	private YPositionConverter yConverter;
	/**
	 * The pixel of the previous converted point; a repeat of the same pixel is neither sampled nor
	 * stored.
	 */
	private int lastX = -1;
	private int lastY = -1;
	private int samplingFrequency = 1;
	private int samplingPosition = 0;
	private Map<Point, DataPoint> points;
	private int maxSearchRadius;
	private boolean isBinary;

	public PointConverter(XPositionConverter xConverter, YPositionConverter yConverter, int[] quadrantDensities, boolean isBinary)
	{
		super();
		if (quadrantDensities != null)
		{
			this.quadrantDensities = new int[quadrantDensities.length];
			System.arraycopy(quadrantDensities, 0, this.quadrantDensities, 0, quadrantDensities.length);
		}
		else
		{
			this.quadrantDensities = null;
		}
		this.xConverter = xConverter;
		this.yConverter = yConverter;
		this.isBinary = isBinary;
		
		points = new HashMap<Point, DataPoint>();
		LinePlotPreferenceHelper prefs = new LinePlotPreferenceHelper();
		maxSearchRadius = prefs.getCursorFuzziness();
		samplingPosition = 0;
	}
	
	/**
	 * Set to false if the legend position is not being calculated
	 * @param b
	 */
	public void setCalculateLegendPosition(boolean b)
	{
		calculateLegendPosition = b;
	}

	public void refreshLimits(int plotLeft, int plotRight, int plotBottom, int plotTop)
	{
		// Each edge moves one pixel inward so plotted points stay inside the frame. Screen y grows
		// downward, so bottom is the larger value and the height uses abs. With left 20 and right
		// 380, the usable span runs from 21 to 379, a width of 358.
		this.plotLeft = plotLeft +1;
		this.plotRight = plotRight -1;
		this.plotBottom = plotBottom -1;
		this.plotTop = plotTop +1;
		this.plotWidth=this.plotRight-this.plotLeft;
		this.plotHeight = Math.abs(this.plotTop-this.plotBottom);
		xConverter.updateLimits(this.plotLeft, this.plotRight);
		yConverter.updateLimits(this.plotBottom, this.plotTop);
	}

	public Point convertToPoint(DataPoint point)
	{
		int x = xConverter.convertToPosition(point.getX());
		int y = yConverter.convertToPosition(point.getY());

		if (calculateLegendPosition)
		{
			// Only the outer third of each axis counts, so points in the middle band of either
			// axis are tallied nowhere.
			if (isExtremeLeft(x))
			{
				if (isExtremeTop(y))
				{
					quadrantDensities[0]++;
				}
				else if (isExtremeBottom(y))
				{
					quadrantDensities[2]++;
				}
			}
			else if (isExtremeRight(x))
			{
				if (isExtremeTop(y))
				{
					quadrantDensities[1]++;
				}
				else if (isExtremeBottom(y))
				{
					quadrantDensities[3]++;
				}
			}
		}

		Point plotPoint = new Point(x, y);
		
		// Of successive distinct pixels, only every samplingFrequency-th is stored; with frequency
		// 3, the 1st, 4th and 7th are kept. A later point at a pixel already stored replaces the
		// earlier one.
		if ((x != lastX) || (y != lastY))
		{	
			if ((samplingPosition % samplingFrequency) == 0)
			{
				if (storingMapping)
				{
					points.put(plotPoint, point);
				}
			}
			lastX = x;
			lastY = y;
			samplingPosition++;
		}
		return plotPoint;
	}

	private boolean isExtremeBottom(int y)
	{
		// With plotTop 21 and plotBottom 279, a third is 86 pixels, so y above 193 is bottom and y
		// below 107 is top.
		if (y > (plotBottom - (plotHeight / 3)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean isExtremeTop(int y)
	{
		if (y < (plotTop + (plotHeight / 3)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean isExtremeRight(int x)
	{
		if (x > (plotRight - (plotWidth / 3)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean isExtremeLeft(int x)
	{
		if (x < (plotLeft + (plotWidth / 3)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void updateLabelsAndAxes(OutputProperties properties, TwoDimensionalData data)
	{
		xConverter.updateLabelsAndAxes(properties, data);
		yConverter.updateLabelsAndAxes(properties, data);
	}

	public void resetQuadrantDensities()
	{
		for (int i = 0; i < quadrantDensities.length; i++)
		{
			quadrantDensities[i] = 0;
		}
	}

	public int[] getQuadrantDensities()
	{
		if (quadrantDensities != null)
		{
			int[] tempQuadrantDensities = new int[quadrantDensities.length];
			System.arraycopy(quadrantDensities, 0, tempQuadrantDensities, 0, quadrantDensities.length);
			return tempQuadrantDensities;
		}
		else
		{
			return null;
		}
	}

	/*
	 * 0 : NW
	 * 1 : NE
	 * 2 : SW
	 * 3 : SE
	 */
	public int calculateLegendPosition()
	{
		int position = 3; // start at south-east
		//Select corner with lowest density

		int startPosition = position;
		// Visits quadrants 3, 0, 1, 2 and moves only on a strictly lower count, so ties favour SE,
		// then NW, NE, SW. The result is one-based (1 NW to 4 SE), which is what legendIsTop and
		// legendIsLeft expect: counts {5,2,2,7} settle on quadrant 1 and return 2, NE.
		for (int i = startPosition; i < (startPosition + quadrantDensities.length); i++)
		{
			int newQuadrant = (i % quadrantDensities.length);

			if (quadrantDensities[newQuadrant] < quadrantDensities[position])
			{
				position = newQuadrant;
			}

		}

		position++;

		return position;
	}

	public boolean legendIsTop(int position)
	{
		if (position <= 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean legendIsLeft(int position)
	{
		if (position % 2 != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public YPositionConverter getYConverter()
	{
		return yConverter;
	}

	public void setYConverter(YPositionConverter converter)
	{
		this.yConverter = converter;
	}

	public XPositionConverter getXConverter()
	{
		return xConverter;
	}

	/**
	 * Finds the data point drawn at or near a pixel, or returns null. The exact pixel is tried
	 * first; for binary plots the whole column at that x is then scanned from the top. Failing
	 * that, square rings of growing radius up to maxSearchRadius are scanned in this order: right
	 * column, left column, whole left and right columns for binary plots, then top and bottom
	 * rows. Nearer rings, and the right side within a ring, win.
	 */
	public DataPoint findDataPointBuilder(Point point)
	{
		DataPoint dataPoint = null;
		dataPoint = points.get(point);
		if ((dataPoint == null) && (isBinary))
		{
			int newX = point.x;
			for ( int newY = plotTop ; newY <= plotBottom ; newY++ )
			{
				if (dataPoint == null)
				{
					Point newPoint = new Point(newX, newY);
					dataPoint = points.get(newPoint);
				}
			}
		}
		for (int radius = 1 ; (dataPoint == null) && (radius <= maxSearchRadius) ; radius++)
		{
			int newX = point.x + radius;
			for (int i = -radius; i <= radius; i++)
			{
				if (dataPoint == null)
				{
					int newY = point.y + i;
					Point newPoint = new Point(newX, newY);
					dataPoint = points.get(newPoint);
				}
			}
			if (dataPoint == null)
			{
				newX = point.x - radius;
				for (int i = -radius; i <= radius; i++)
				{
					if (dataPoint == null)
					{
						int newY = point.y + i;
						Point newPoint = new Point(newX, newY);
						dataPoint = points.get(newPoint);
					}	
				}
			}
			if ((dataPoint == null) && (isBinary))
			{
				 newX = point.x - radius;
				 for ( int newY = plotTop ; newY <= plotBottom ; newY++ )
				 {
					 if (dataPoint == null)
					 {
						 Point newPoint = new Point(newX, newY);
						 dataPoint = points.get(newPoint);
					 }
				 }
				 newX = point.x + radius;
				 for ( int newY = plotTop ; newY <= plotBottom ; newY++ )
				 {
					 if (dataPoint == null)
					 {
						 Point newPoint = new Point(newX, newY);
						 dataPoint = points.get(newPoint);
					 }
				 }
			}
			
			if (dataPoint == null)
			{
				int newY = point.y - radius;
				for (int i = -radius; i <= radius; i++)
				{
					if (dataPoint == null)
					{
						newX = point.x + i;
						Point newPoint = new Point(newX, newY);
						dataPoint = points.get(newPoint);
					}	
				}
			}
			
			if (dataPoint == null)
			{
				int newY = point.y + radius;
				for (int i = -radius; i <= radius; i++)
				{
					if (dataPoint == null)
					{
						newX = point.x + i;
						Point newPoint = new Point(newX, newY);
						dataPoint = points.get(newPoint);
					}	
				}
			}
		}

		return dataPoint;
	}

	public void setSamplingFrequency(int f)
	{
		this.samplingFrequency = f;
		if (this.samplingFrequency<1)
		{
			this.samplingFrequency = 1;
		}
	}
	
	public int getSamplingFrequency()
	{
		return this.samplingFrequency ;
	}
	
	/* To allow for reusable objects  */
	public void refreshLimits(PlotDimensions plot)
	{
		refreshLimits(plot.getPlotLeft(),plot.getPlotRight(),plot.getPlotBottom(),plot.getPlotTop());
	}
}
