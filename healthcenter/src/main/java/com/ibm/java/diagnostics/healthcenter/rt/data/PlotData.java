package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Time-series data whose points stay sorted by raw X; each point carries the ThreadData whose
 * visibility decides whether it counts toward bounds and totals.
 */
public class PlotData extends TwoDimensionalDataImpl {
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	//specific to PlotData
	private ThreadDataBuilderImpl threadData;
	
	/**
	 * Convenience constructor.
	 * @param label The data label
	 * @param axisPair The axis pair for this data set
	 * @param threadData The ThreadDataBuilderImpl instance used to manage threads for this data set
	 */
	public PlotData(String label, AxisPair axisPair, ThreadDataBuilderImpl threadData) {
		super(label, axisPair);
		// The list is kept sorted by raw X; insertion and every range search below rely on that
		// order.
		dataPointBuilderList = new LinkedList<DataPointBuilder>();
		this.threadData = threadData;
	}

	/**
	 * Primary constructor
	 * @param id A String ID for this PlotData object
	 * @param label The data label
	 * @param axisPair The AxisPair for this data set
	 * @param threadData The ThreadDataBuilderImpl instance used to manage threads for this data set
	 */
	public PlotData(String id, String label, AxisPair axisPair, ThreadDataBuilderImpl threadData) {
		super(id, label, axisPair);
		dataPointBuilderList = new LinkedList<DataPointBuilder>();
		this.threadData = threadData;
	}

	public void addDataPoint(int sequenceNumber, double x, double y, String comment, ThreadData threadData) {
		// A null comment is stored as an empty string so each point always has a non-null comment.
		if(comment == null) {
			comment = EMPTY_STRING;
		}
		DataPointBuilder dataPointBuilder = new PlotDataPointImpl(sequenceNumber, x, y, comment, threadData, axisPair);
		addDataPointBuilder(dataPointBuilder);
	}
	
	private static final DataPointBuilder[] DATA_POINT_TEMPLATE_ARRAY = new DataPointBuilder[0];
	/**
	 * Adds one point under the list lock, clears the cached array so the next crop rebuilds it,
	 * and folds visible points into the master min, max and totals.
	 */
	public void addDataPointBuilder(DataPointBuilder dataPointBuilder) {
		double x = dataPointBuilder.getRawX();
		double y = dataPointBuilder.getRawY();
		
		synchronized(getListLock()) {
			// Dropping the cached array forces it to be rebuilt from the list, which now holds the
			// new point.
			dataPointBuilders = null;
			insertDataPoint(dataPointBuilder);

			// Points of hidden threads are still stored but leave the master bounds and totals
			// unchanged, so showing them again needs a full crop.
			if(((PlotDataPointImpl)dataPointBuilder).getThreadData().isVisible()) {
				//update the derived values
				if(masterMinX == null || dataPointBuilder.getRawX() < masterMinX.getRawX()) {
					masterMinX = dataPointBuilder;
				}
				if(masterMaxX == null || dataPointBuilder.getRawX() > masterMaxX.getRawX()) {
					masterMaxX = dataPointBuilder;
				}
				
				if(masterMinY == null || dataPointBuilder.getRawY() < masterMinY.getRawY()) {
					masterMinY = dataPointBuilder;
				}
				if(masterMaxY == null || dataPointBuilder.getRawY() > masterMaxY.getRawY()) {
					masterMaxY = dataPointBuilder;
				}
				
				masterRawTotalX += dataPointBuilder.getRawX();
				masterRawTotalY += dataPointBuilder.getRawY();
			}
		}

		// Axis normalisation runs outside the lock and uses every point, hidden or not.
		getXAxis().updateNormalisation(x);
		getYAxis().updateNormalisation(y);
		
		notifyListeners();
	}
	
	/*
	 * Inserts the provided DataPoint builder into the list of data builders maintaining a sort order on the X value via a binary insertion sort algorithm
	 * 
	 * @param dataPoint The DataPointBuilder to insert into the list of data builders provided the sort order
	 */
	private void insertDataPoint(DataPointBuilder dataPoint) {
		int size = dataPointBuilderList.size();
		// On an empty list the range is [0, -1]; the linear branch then appends at index 0.
		insertBinary(dataPoint, 0, size - 1);
	}
	
	/*
	 * 
	 * @param dataPoint The DataPointBuilder to insert in the to the list of data builder in sort order on the X value
	 * @param startIndex The starting index into the dataPointBuilderList variable in which to search for the insertion point (index)
	 * @param endIndex The ending index into the dataPointBuilderList variable in which to search for the insertion point index
	 */
	private void insertBinary(DataPointBuilder dataPoint, int startIndex, int endIndex) {
		double dataX = dataPoint.getRawX();
		// Short ranges are scanned linearly; the new point goes before the first entry with an
		// equal or larger X, so it lands ahead of existing equal X values.
		if(endIndex - startIndex <= 5) {
			//insert via a linear insertion sort
			for(int i = startIndex; i <= endIndex; i++) {
				if(dataPointBuilderList.get(i).getRawX() >= dataX) {
					dataPointBuilderList.add(i, dataPoint);
					return;
				}
			}
			
			// No entry in the range has X at or above the new one, so it goes right after the
			// range.
			dataPointBuilderList.add(endIndex + 1, dataPoint);
			return;
		}
		
		// The middle stays inside both halves; since the range is over 5 wide, each call still
		// shrinks it and ends in the linear branch.
		int middleIndex = startIndex + (endIndex - startIndex) / 2;
		double middleX = dataPointBuilderList.get(middleIndex).getRawX();
		if(middleX < dataX) {
			//the place to insert the new point lies in the range of [middleIndex, endIndex]
			insertBinary(dataPoint, middleIndex, endIndex);
		} else {
			//the place to insert the new point lies in the range of [startIndex, middleIndex]
			insertBinary(dataPoint, startIndex, middleIndex);
		}
	}
	
	/**
	 * Returns an array of DataPointBuilder objects whose start/stop time rage intersects the start/stop time range of the passed in <code>DataPointBuilder</code>.
	 * The start time is considered to be the x value of the the DataPointBuilder. The stop time is thus the start time plus the y value of the DataPointBuilder.
	 * @param dataPoint The DataPointBuilder around which to search for interecting points
	 * @return An Array of DataPointBuilder objects whose start time intersects the start/stop time range of the dataPoint DataPointBuilder, null if none
	 */
	public DataPointBuilder[] getIntersectingPoints(DataPointBuilder dataPoint) {
		// A set, so the right and left scans, which both visit the found index, add it only once.
		final Set<DataPointBuilder> points = new HashSet<DataPointBuilder>();
		List<DataPointBuilder> dataPoints = getAllDataPoints();
		int size = (dataPoints != null) ? dataPoints.size() : 0;
		if(size > 0) {
			double startTime = dataPoint.getRawX();
			// Y is taken as a duration: a point at X 10 with Y 5 matches points whose X lies in
			// [10, 15].
			double endTime = startTime + dataPoint.getRawY();
			int index = findFirstIntersectingPoint(startTime, endTime, dataPoints, 0, dataPoints.size() - 1);
			if(index >= 0) {
				//found a point that intersects. Checkout the two array slots, left and right, until dp is out of range
				//we already know that dataPoints.get(index) will be in, so add it
				points.add(dataPoints.get(index));
				
				int foundIndex = index;
				index++;
				PlotDataPointImpl pData = null;
				//check to the right
				for(; index < size; index++) {
					pData = (PlotDataPointImpl)dataPoints.get(index);
					if(pData.getRawX() >= startTime && pData.getRawX() <= endTime) {
						points.add(pData);
					} else {
						break;
					}
				}
				
				//check to the left
				for(index=foundIndex;index >= 0;index--) {
					pData = (PlotDataPointImpl)dataPoints.get(index);
					if(pData.getRawX() >= startTime && pData.getRawX() <= endTime) {
						points.add(pData);
					} else {
						break;
					}
				}
				
				// The query point is left out of its own result if it is in this data set.
				points.remove(dataPoint);
			}
			
			if(points.isEmpty()) {
				return null;
			} else {
				DataPointBuilder[] arr = points.toArray(DATA_POINT_TEMPLATE_ARRAY);
				
				// The set has no order, so the result is sorted by X again.
				Arrays.sort(arr, new Comparator<DataPointBuilder>() {
					public int compare(DataPointBuilder o1, DataPointBuilder o2) {
						double rawX1 = o1.getRawX();
						double rawX2 = o2.getRawX();
						if(rawX1 - rawX2 > 0) return 1;
						else if(rawX1 - rawX2 < 0) return -1;
						return 0;
					}
				});
				
				return arr;
			}
		}
		
		return null;
	}
	
	/**
	 * Binary search over a list sorted by X for any index whose X lies in [startTime, stopTime];
	 * it may not be the lowest such index, so callers scan both ways from it. Returns -1 if none.
	 */
	private int findFirstIntersectingPoint(double startTime, final double stopTime, final List<DataPointBuilder> list, final int startIndex, final int endIndex) {
		final int size = endIndex - startIndex + 1;
		if(size <= 5) {
			//check a linear scan of the array
			for(int i=startIndex;i<= endIndex;i++) {
				PlotDataPointImpl dataPoint = (PlotDataPointImpl)list.get(i);
				if(dataPoint.getRawX() >= startTime && dataPoint.getRawX() <= stopTime) {
					return i;
				}
			}
			
			return -1;
		}

		int middleIndex = startIndex + ((endIndex - startIndex) / 2);
		PlotDataPointImpl middleData = (PlotDataPointImpl)list.get(middleIndex);
		double rawX = middleData.getRawX();
		if(rawX >= startTime && rawX <= stopTime) {
			//found it. dispense with the recursion
			return middleIndex;
		}
			
		// The window is wholly to the right of the middle point when startTime exceeds its X,
		// otherwise wholly to the left.
		if(startTime > rawX) {
			return findFirstIntersectingPoint(startTime, stopTime, list, middleIndex + 1, endIndex);
		} else {
			return findFirstIntersectingPoint(startTime, stopTime, list, startIndex, middleIndex - 1);
		}		
	}

	@Override
	protected void crop() {
		DataAxis xAxis = axisPair.getXAxis();
		DataPoint minXBound = xAxis.getMinimumBound();
		DataPoint maxXBound = xAxis.getMaximumBound();
		
		boolean hasXLimits = minXBound != null || maxXBound != null;
		if(hasXLimits || threadData.threadSelectionChaged()) {
			// A missing bound means no limit on that side.
			double minXVal = -Double.MAX_VALUE;
			double maxXVal = Double.MAX_VALUE;
			if(minXBound != null) {
				minXVal = minXBound.getX();
			}
			
			if(maxXBound != null) {
				maxXVal = maxXBound.getX();
			}
			
			rawTotalX = 0;
			rawTotalY = 0;
			
			double minRawY = Double.MAX_VALUE;
			// Starts at the most negative double, so the first visible point always sets maxY.
			double maxRawY = -Double.MAX_VALUE;
			LinkedList<DataPointBuilder> newPoints = new LinkedList<DataPointBuilder>();

			synchronized(super.getListLock()) {
				int size = dataPointBuilderList.size();	
				int startIndex = 0;
				int endIndex = size - 1;
				if(hasXLimits) {
					// The end search starts at startIndex, so it never returns an index below it.
					startIndex = findFirstIndexGreaterThanOrEqualTo(minXVal, dataPointBuilderList, 0, size-1);
					if(startIndex < 0) {//no points within range
						minX = null;
						minY = null;
						maxX = null;
						maxY = null;
						dataPointBuilders = DATA_POINT_TEMPLATE_ARRAY;
						return;
					}
					
					endIndex = findLastIndexLessThanOrEqualTo(maxXVal, dataPointBuilderList, startIndex, size-1);
				}
			
				if(endIndex < 0 || startIndex > endIndex) { //no points within range
					minX = null;
					minY = null;
					maxX = null;
					maxY = null;
					dataPointBuilders = DATA_POINT_TEMPLATE_ARRAY;
					return;
				}
			
				for(int i=startIndex;i<=endIndex;i++) {
					DataPointBuilder dataPointBuilder = dataPointBuilderList.get(i);
					if(((PlotDataPointImpl)dataPointBuilder).getThreadData().isVisible()) {
						newPoints.addLast(dataPointBuilder);
						
						// minY and maxY are not cleared first; the null checks only pass when an
						// earlier empty crop left them null.
						if(minY == null || dataPointBuilder.getRawY() < minRawY) {
							minY = dataPointBuilder;
							minRawY = dataPointBuilder.getRawY();
						}
						
						if(maxY == null || dataPointBuilder.getRawY() > maxRawY) {
							maxY = dataPointBuilder;
							maxRawY = dataPointBuilder.getRawY();
						}
						
						rawTotalX += dataPointBuilder.getRawX();
						rawTotalY += dataPointBuilder.getRawY();
					}
				}
				
				
				dataPointBuilders = newPoints.toArray(DATA_POINT_TEMPLATE_ARRAY);
				if(dataPointBuilders != null && dataPointBuilders.length > 0) {
					// The array follows list order, so its first and last entries are the X
					// extremes of the visible points.
					minX = dataPointBuilders[0];
					maxX = dataPointBuilders[dataPointBuilders.length-1];
				}
			}
		} else {
			dataPointBuilders = dataPointBuilderList.toArray(DATA_POINT_TEMPLATE_ARRAY);
			maxX = masterMaxX;
			maxY = masterMaxY;
			minX = masterMinX;
			minY = masterMinY;
			rawTotalX = masterRawTotalX;
			rawTotalY = masterRawTotalY;
		}
	}
	
	/**
	 * Returns -1 when the range is empty or even the last, largest X is below xVal; otherwise some
	 * index qualifies.
	 */
	private static int findFirstIndexGreaterThanOrEqualTo(double xVal, List<DataPointBuilder> list, int startIndex, int endIndex) {
		if(endIndex - startIndex < 0 || list.get(endIndex).getX() < xVal) {
			return -1;
		} else {
			return findFirstIndexGreaterThanOrEqualToRecursive(xVal, list, startIndex, endIndex);
		}
	}
	
	private static int findFirstIndexGreaterThanOrEqualToRecursive(double xVal, List<DataPointBuilder> list, int startIndex, int endIndex) {
		// The upper half keeps the middle index, since it may be the answer; the linear scan on
		// ranges of at most 4 entries ends the recursion.
		if(endIndex - startIndex <= 3) {
			for(int i=startIndex;i<=endIndex;i++) {
				if(list.get(i).getX() >= xVal) {
					return i;
				}
			}
		}
		
		int middleIndex  = startIndex + ((endIndex - startIndex) / 2);
		double middleX = list.get(middleIndex).getX();
		if(middleX > xVal) {
			return findFirstIndexGreaterThanOrEqualToRecursive(xVal, list, startIndex, middleIndex);
		} else {
			return findFirstIndexGreaterThanOrEqualToRecursive(xVal, list, middleIndex, endIndex);
		}
	}
	
	private static int findLastIndexLessThanOrEqualTo(double xVal, List<DataPointBuilder> list, int startIndex, int endIndex) {
		// Returns -1 when the range is empty or even the first, smallest X is above xVal.
		if(endIndex - startIndex < 0 || list.get(startIndex).getX() > xVal) {
			return -1;
		} else {
			return findLastIndexLessThanOrEqualToRecursive(xVal, list, startIndex, endIndex);
		}
	}
	
	private static int findLastIndexLessThanOrEqualToRecursive(double xVal, List<DataPointBuilder> list, int startIndex, int endIndex) {
		if(endIndex - startIndex <= 3) {
			for(int i=endIndex;i>=startIndex;i--) {
				if(list.get(i).getX() <= xVal) {
					return i;
				}
			}
		}
		
		int middleIndex  = startIndex + ((endIndex - startIndex) / 2);
		double middleX = list.get(middleIndex).getX();
		if(middleX > xVal) {
			return findLastIndexLessThanOrEqualToRecursive(xVal, list, startIndex, middleIndex);
		} else {
			return findLastIndexLessThanOrEqualToRecursive(xVal, list, middleIndex, endIndex);
		}
	}
	
}
