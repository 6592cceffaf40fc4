package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * This class is responsible for converting from data points with double values in actual units
 * to points on the screen.  It also determines which quadrant of the screen is most empty of data.
 */
public class PointConverter {

	private XPositionConverter xConverter;
	private YPositionConverter yConverter;
	private int plotLeft;
	private int plotBottom, plotTop, plotRight, plotHeight, plotWidth;
	/**
	 * Starting at -1 makes the first converted point count as a new position, so it is stored
	 * unless it lands exactly on (-1,-1).
	 */
	private int lastX = -1, lastY = -1;
	//count density of points in each quadrant: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
	private final int[] quadrantDensities = new int[4];
	private boolean calculateLegendPosition = true;
	private Map<Point,DataPoint> points;
	private int maxSearchRadius;
	private boolean storingMapping = true;
	private String xUnits, yUnits;
	
	
	/**
	 * @param xConverter
	 * @param yConverter
	 */
	public PointConverter(XPositionConverter xConverter,
			YPositionConverter yConverter) {
		this.xConverter = xConverter;
		this.yConverter = yConverter;
		this.points = new HashMap<Point,DataPoint>();
		// The radius is read once here. Later preference changes do not reach an existing
		// converter.
		maxSearchRadius = new LinePlotPreferenceHelper().getCursorFuzziness();
	}




	/**
	 * @param calculate whether the density of points in each quadrant should be calculated (if you don't want to show the
	 * legend you can turn this off)
	 */
	public void setCalculateLegendPosition(boolean calculate) {
		this.calculateLegendPosition = calculate;
	}
	

	/**
	 * @param plotLeft the left of the plot image in pixels
	 * @param plotRight the right of the plot image in pixels
	 * @param plotBottom the bottom of the plot image in pixels
	 * @param plotTop the top of the plot image in pixels
	 */
	public void refreshLimits(int plotLeft, int plotRight, int plotBottom, int plotTop) {
		//we set the limits slightly inside the image limits
		//otherwise lines drawn at plot extremes just disappear out of the image
		this.plotLeft = plotLeft + 1;
		// Example: left 0 and right 100 become 1..99, giving a width of 98.
		this.plotRight = plotRight - 1;
		this.plotBottom = plotBottom - 1;
		this.plotTop = plotTop + 1;
		plotWidth = this.plotRight - this.plotLeft;
		// Screen y grows downward, so plotBottom is the larger number. abs keeps the height
		// positive.
		plotHeight = Math.abs(this.plotTop - this.plotBottom);
		xConverter.updateLimits(this.plotLeft,this.plotRight);
		yConverter.updateLimits(this.plotBottom,this.plotTop);
		// The mapping is discarded because old screen positions no longer match the new limits.
		points = new HashMap<Point,DataPoint>();
	}
	
	
	
	/**
	 * Takes a {@link DataPoint} and converts it into a screen {@link Point}.
	 * As it does so it counts another point in the right quadrant if appropriate.
	 * 
	 * @param point the point to convert
	 * @return the converted point
	 */
	public Point convertToPoint(DataPoint point) {
		double xValue = point.getX(xUnits);
		int x = xConverter.convertToPosition(xValue);
		double yValue = point.getY(yUnits);
		int y = yConverter.convertToPosition(yValue);
		// Only points in the outer thirds are counted. With plotLeft 1 and width 90, "left" means
		// x < 31. Points in the middle band count toward no quadrant.
		if (calculateLegendPosition) {
			if (isExtremeLeft(x)) {
				if (isExtremeTop(y)) {
					quadrantDensities[0]++;
				} else if (isExtremeBottom(y)) {
					quadrantDensities[2]++;
				}
			} else if (isExtremeRight(x)) {
				if (isExtremeTop(y)) {
					quadrantDensities[1]++;
				} else if (isExtremeBottom(y)) {
					quadrantDensities[3]++;
				}
			}
		}
		Point plotPoint = new Point(x,y);
		// Of consecutive points on the same pixel, only the first is mapped. A later point on a
		// pixel used earlier overwrites that earlier mapping.
		if (x != lastX || y != lastY) {
			if (storingMapping) {
				points.put(plotPoint,point);
			}
			lastX = x;
			lastY = y;
		}
		return plotPoint;
	}
	
	/* Methods for deciding which "corner" of a screen edge a point is in
	 */
	private boolean isExtremeBottom(int y) {
		// Because y grows downward, the bottom third has y values greater than plotBottom -
		// plotHeight/3.
		if (y>plotBottom-plotHeight/3) {
			return true;
		}
		return false;
	}


	private boolean isExtremeTop(int y) {
		if (y<plotTop+plotHeight/3) {
			return true; 
		}
		return false;
	}


	private boolean isExtremeRight(int x) {
		if (x>plotRight-plotWidth/3) {
			return true;
		}
		return false;
	}


	private boolean isExtremeLeft(int x) {
		if (x<plotLeft+plotWidth/3) {
			return true;
		}
		return false;
	}


	/**
	 * Updates the units and lets the X and Y converters update their limits from the data.
	 * 
	 * @param properties the properties that store the units we want
	 * @param data the tupledata that contains the data points and limits to plot
	 */
	public void updateLabelsAndAxes(OutputProperties properties, TupleData data) {
		// Units are stored before the converters update, so convertToPoint reads values in the
		// same units the axis limits use.
		xUnits = properties.getXUnits(data);
		yUnits = properties.getYUnits(data);
		xConverter.updateLabelsAndAxes(properties,data);
		yConverter.updateLabelsAndAxes(properties,data);
	}
	
	/**
	 * @return the position of the legend in the quadrant of lowest point density.
	 * See <code>legendIsTop</code> and <code>legendIsLeft</code> for
	 * methods for determining whether the position will be on the left or right, top or bottom
	 */
	public int calculateLegendPosition() {
		// The search order is 3, 0, 1, 2. The strict < keeps the earliest minimum, so bottom-right
		// wins ties. The result is 1-based: 1 top-left, 2 top-right, 3 bottom-left, 4
		// bottom-right.
		int position = 3;
		//start from bottom right so that it wins ties
		int startPosition = position;
		for (int i = startPosition; i < startPosition+quadrantDensities.length; i++) {
			int newQuadrant = i % quadrantDensities.length;
			if (quadrantDensities[newQuadrant] < quadrantDensities[position]) {
				position = newQuadrant;
			}
		}
		//position is currently zero-based
		position++;
		return position;
	}
	/**
	 * @param position
	 * @return <code>true</code> if the specified position is at the top of the plot; <code>false</code> otherwise
	 */
	public boolean legendIsTop(int position) {
		// Expects the 1-based value from calculateLegendPosition. Here 1 and 2 are top, and odd
		// values are left.
		if (position <= 2) {
			return true;
		} 
		return false;
	}
	/**
	 * @param position
	 * @return <code>true</code> if position is on the left
	 */
	public boolean legendIsLeft(int position) {
		if (position % 2 != 0) {
			return true;
		}
		return false;
	}


	/**
	 * @return the yConverter
	 */
	public YPositionConverter getYConverter() {
		return yConverter;
	}


	/**
	 * @param converter the yConverter to set
	 */
	public void setYConverter(YPositionConverter converter) {
		yConverter = converter;
	}
	
	/**
	 * @return an {@link XPositionConverter} which you can use to convert data 
	 * points and zoom co-ordinates into pixels.
	 */
	public XPositionConverter getXConverter() {
		return xConverter;
	}
	
	/**
	 * @param point the point where the user has positioned the mouse cursor
	 * @return a DataPoint that has been plotted close to this point, unless there is none close enough. Should
	 * probably be enhanced to take account of the relative length and direction on screen of segments of the plot
	 * that meet at the given point
	 */
	public DataPoint findDataPoint(Point point) {
		// Tries the exact pixel first, then square rings of growing radius: right column, left
		// column, top row, bottom row. The first hit wins, so the right side is preferred. Returns
		// null if nothing lies within maxSearchRadius. A radius of 0 or less allows only an exact
		// hit.
		DataPoint dataPoint = null;
		dataPoint = points.get(point);
		int radius = 1;
		while (dataPoint == null && radius <= maxSearchRadius) {
			//do search in each square
			//right
			int newX = point.x + radius;
			for (int i = -radius; i <= radius; i++) {
				if (dataPoint == null) {
					int newY = point.y + i;
					Point newPoint = new Point(newX,newY);
					dataPoint = points.get(newPoint);
				}
			}
			//left
			if (dataPoint == null) {
				newX = point.x - radius;
				for (int i = -radius; i <= radius; i++) {
					if (dataPoint == null) {
						int newY = point.y + i;
						Point newPoint = new Point(newX,newY);
						dataPoint = points.get(newPoint);
					}
				}
			}
			//top
			if (dataPoint == null) {
				int newY = point.y - radius;
				for (int i = -radius; i <= radius; i++) {
					if (dataPoint == null) {
						newX = point.x + i;
						Point newPoint = new Point(newX,newY);
						dataPoint = points.get(newPoint);
					}
				}
			}
			//bottom
			if (dataPoint == null) {
				int newY = point.y + radius;
				for (int i = -radius; i <= radius; i++) {
					if (dataPoint == null) {
						newX = point.x + i;
						Point newPoint = new Point(newX,newY);
						dataPoint = points.get(newPoint);
					}
				}
			}
			radius++;
		}
		return dataPoint;
	}

	
}
