package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.axes.XDataAxisImpl;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.TupleIDImpl;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Basic implementation of a TupleDataBuilder and TupleData. The data points for
 * this class can be added or provided at construction time. 
 */
public class TupleDataImpl extends DomainDataImpl implements TupleDataBuilder {

	protected AxisPair axisPair; // x and y axes information

	private XDataAxisImpl xAxis;

	// The following are always kept in the raw state for the x and y
	// values:
	private DataPoint minX = null;
	private DataPoint minY = null;
	private DataPoint maxX = null;
	private DataPoint maxY = null;
	private double totalRawX = 0;
	private double totalRawY = 0;

	private List<DataPoint> dataPointList; // contains data points
	// the lastSequence is used to ensure that two points do not have the same
	// sequence UID:
	private int lastSequence;
	private DataPoint[] dataPointArray;
	private final static DataPoint[] DATA_POINT_TEMPLATE_ARRAY = new DataPoint[0];

	// The converted values are computed lazily and only when they are needed.
	// When values are added/removed they are 'cleared' by setting them to null.
	// The first time something asks for a value that has been cleared it will
	// be populated. This reduces the number of times that the converted values
	// need to be computed for the case where points are incrementally added.
	// 
	// The mean values are always calculated on the fly (and not cached).
	// They return 0 if there are no data points.

	private Map<String, Double> unitToTotalX;
	private Map<String, Double> unitToMinX;
	private Map<String, Double> unitToMaxX;
	private Map<String, Double> unitToTotalY;
	private Map<String, Double> unitToMinY;
	private Map<String, Double> unitToMaxY;
	private double lastNormalisationOffset = -1;
	private Object convertedValuesLock = new Object();
	protected TupleMetaData metaData = null;

	/**
	 * Constructor that takes a label, displayName and category as well as the
	 * axisPair and a pre-amassed array of data points
	 * 
	 * @param label
	 *            the label for the tuple
	 * @param displayName
	 *            the display name for the domain
	 * @param category
	 *            application-unique category id
	 * @param axisPair
	 *            the axes to use
	 * @param initialDataPoints
	 *            may be null if empty
	 * @see com.ibm.java.diagnostics.visualizer.data.ids.ID
	 * @see AxisPair
	 */
	public TupleDataImpl(String label, String displayName, String category, AxisPair axisPair, DataPoint[] initialDataPoints) {
		this(label, displayName, category, axisPair);
		// Each point goes through addDataPoint, so the raw min/max/totals are rebuilt from
		// scratch; a null array leaves the tuple empty.
		setDataPoints(initialDataPoints);
	}

	/**
	 * Constructor that takes a label, displayName and category as well as the
	 * axisPair (no data points provided)
	 * 
	 * @param label
	 *            the label for the tuple
	 * @param displayName
	 *            the display name for the domain
	 * @param category
	 *            application-unique category id
	 * @param axisPair
	 *            the axes to use
	 * @see com.ibm.java.diagnostics.visualizer.data.ids.ID
	 * @see AxisPair
	 */
	public TupleDataImpl(String label, String displayName, String category, AxisPair axisPair) {
		super(label, displayName, category);
		this.axisPair = axisPair;
		// The x axis must be an XDataAxisImpl; any other axis type fails here with a
		// ClassCastException.
		xAxis = (XDataAxisImpl) axisPair.getXAxis();
		// Starts below any real sequence number so the first checkSequenceUID call has nothing to
		// collide with.
		lastSequence = -1;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getRawMaxX()
	 */
	@Override
	public double getRawMaxX() {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		// Non-empty list implies maxX was set by addDataPoint, so no null check is needed here.
		return maxX.getRawX();
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getRawMaxY()
	 */
	@Override
	public double getRawMaxY() {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		return maxY.getRawY();
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getRawMinX()
	 */
	@Override
	public double getRawMinX() {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		return minX.getRawX();
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getRawMinY()
	 */
	@Override
	public double getRawMinY() {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		return minY.getRawY();
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getRawTotalX()
	 */
	public double getRawTotalX() {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		return totalRawX;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getRawTotalY()
	 */
	public double getRawTotalY() {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		return totalRawY;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getRawMeanX()
	 */
	public double getRawMeanX() {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		// Mean is computed on demand from the running total; for raw x values 2, 4 and 9 this
		// gives 15 / 3 = 5.
		return totalRawX / dataPointList.size();
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getRawMeanY()
	 */
	public double getRawMeanY() {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		return totalRawY / dataPointList.size();
	}

	public final DataPoint[] getDataPoints() {
		if (dataPointList == null) {
			// Shared zero-length array, so callers get an empty result instead of null when no
			// points were ever added.
			return DATA_POINT_TEMPLATE_ARRAY;
		}
		if (dataPointArray == null) {
			// The array is cached until the next add or set clears it; callers share this array,
			// so writing into it changes what later callers see.
			dataPointArray = dataPointList.toArray(DATA_POINT_TEMPLATE_ARRAY);
		}
		return dataPointArray;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getSortedDataPoints()
	 */
	public PriorityQueue<DataPoint> getSortedDataPoints() {
		// Ordering comes from the points' own natural ordering, so DataPoint implementations must
		// be Comparable or add throws ClassCastException.
		PriorityQueue<DataPoint> points = new PriorityQueue<DataPoint>();

		DataPoint[] dataPoints = getDataPoints();

		for (DataPoint point : dataPoints) {
			points.add(point);
		}

		return points;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getLastDataPoint()
	 */
	public DataPoint getLastDataPoint() {
		if (dataPointList == null || dataPointList.size() == 0)
			return null;
		DataPoint dataPoint = dataPointList.get(dataPointList.size() - 1);
		return dataPoint;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getDataPoint(int)
	 */
	public DataPoint getDataPoint(int sequenceUID) {
		if (dataPointList == null)
			return null;
		DataPoint dataPoint = null;
		// Binary search assumes the list is ordered by ascending sequence UID; points added out of
		// order make lookups return null or the wrong point.
		int index = Collections.binarySearch(dataPointList, new DataPointImpl(sequenceUID, 0.0, 0.0, null, axisPair), new Comparator<DataPoint>() {
			@Override
			public int compare(DataPoint o1, DataPoint o2) {
				// Subtraction is fine while UIDs stay small; values far apart in sign could
				// overflow and invert the order.
				return o1.getSequenceUID() - o2.getSequenceUID();
			}
		});
		if (index >= 0) {
			dataPoint = dataPointList.get(index);
		}
		return dataPoint;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getXAxis()
	 */
	@Override
	public XDataAxis getXAxis() {
		return axisPair.getXAxis();
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getYAxis()
	 */
	@Override
	public YDataAxis getYAxis() {
		return axisPair.getYAxis();
	}

	/**
	 * Generate a TupleID
	 * @see com.ibm.java.diagnostics.visualizer.impl.data.DomainDataImpl#generateID()
	 */
	@Override
	protected ID generateID() {
		return new TupleIDImpl(label);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder#addDataPoint(double,
	 *      java.lang.String)
	 */
	public final void addDataPoint(double y, String comment) {
		// need to make sure that there is guaranteed to be a unique sequence
		// number:
		lastSequence = xAxis.checkSequenceUID(lastSequence);

		// The point takes its sequence UID and x value from the shared x axis, so all tuples on
		// that axis line up at the same x.
		DataPoint dataPoint = new DataPointImpl(xAxis.getSequenceUID(), xAxis.getX(), y, comment, axisPair);
		addDataPoint(dataPoint);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder#addDataPoint(int,
	 *      double, double, java.lang.String)
	 */
	public final void addDataPoint(int sequenceNumber, double x, double y, String comment) {
		// need to make sure that there is guaranteed to be a unique
		// sequence number:
		lastSequence = xAxis.checkSequenceUID(lastSequence);

		// The sequence check still advances the axis even though the caller's own sequence number
		// is used for the point.
		DataPoint dataPoint = new DataPointImpl(sequenceNumber, x, y, comment, axisPair);
		addDataPoint(dataPoint);
	}

	/**
	 * Add a DataPoint to the Tuple.
	 * 
	 * @param dataPoint
	 *            the dataPoint to add
	 */
	public final void addDataPoint(final DataPoint dataPoint) {
		if (dataPointList == null) {
			dataPointList = new ArrayList<DataPoint>();
		}

		dataPointList.add(dataPoint);
		// Invalidates the cached array so getDataPoints rebuilds it with the new point.
		dataPointArray = null; // will need to create a new one on demand

		// update the min/max/total info:

		if (minX == null || (dataPoint.getRawX()) < (minX.getRawX())) {
			minX = dataPoint;
		}
		if (maxX == null || (dataPoint.getRawX()) > (maxX.getRawX())) {
			maxX = dataPoint;
		}
		if (minY == null || (dataPoint.getRawY()) < (minY.getRawY())) {
			minY = dataPoint;
		}
		if (maxY == null || (dataPoint.getRawY()) > (maxY.getRawY())) {
			maxY = dataPoint;
		}
		// Running raw totals back getRawTotal and getRawMean without a pass over the list.
		totalRawX += dataPoint.getRawX();
		totalRawY += dataPoint.getRawY();

		// need to clear the 'converted' values (eg in seconds, minutes, memory gigs, liters etc). Will be calculated again if
		// required:
		clearConvertedMinMaxAndTotals();
	}

	/**
	 * 
	 * Set the data points overwriting any that might have been there before.
	 * 
	 * @param newDataPoints
	 *            may be null if empty
	 */
	public final void setDataPoints(DataPoint[] newDataPoints) {
		// Everything is reset before adding so stale extremes or totals from earlier points never
		// survive.
		dataPointList = null;
		minX = null;
		minY = null;
		maxX = null;
		maxY = null;

		totalRawX = 0;
		totalRawY = 0;
		dataPointArray = null;
		clearConvertedMinMaxAndTotals();

		if (newDataPoints == null)
			return;

		for (DataPoint dp : newDataPoints) {
			addDataPoint(dp);
		}
	}

	/**
	 * @return true if there is no data.
	 */
	public boolean isEmpty() {
		return (dataPointList == null || dataPointList.isEmpty()) ? true : false;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getAxisPair()
	 */
	@Override
	public AxisPair getAxisPair() {
		return axisPair;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getCroppedTupleData(com.ibm.java.diagnostics.visualizer.properties.OutputProperties)
	 * @see com.ibm.java.diagnostics.visualizer.data.TupleData#getCroppedTupleData
	 */
	@Override
	public TupleData getCroppedTupleData(OutputProperties properties) {

		if (!tupleIsCropped(properties))
			return this;

		// Crop bounds are set, so keep only the points inside them.

		DataPoint[] masterDataPoints = getDataPoints();
		
		DataAxis xAxis = getAxisPair().getXAxis();
		DataAxis yAxis = getAxisPair().getYAxis();
		
		String xBaseUnits = xAxis.getAxis().getBaseUnitName();
		String yBaseUnits = yAxis.getAxis().getBaseUnitName();
		
		Double minX = properties.getMinimumX(xBaseUnits);
		Double maxX = properties.getMaximumX(xBaseUnits);
		Double minY = properties.getMinimumY(yBaseUnits);
		Double maxY = properties.getMaximumY(yBaseUnits);

		// Missing bounds default to the full double range, so an axis with no crop set lets every
		// value through.
		double minXVal = -Double.MAX_VALUE;
		double minYVal = -Double.MAX_VALUE;
		double maxXVal = Double.MAX_VALUE;
		double maxYVal = Double.MAX_VALUE;

		if (minX != null) {
			minXVal = minX.doubleValue();
		}
		if (minY != null) {
			minYVal = minY.doubleValue();
		}
		if (maxX != null) {
			maxXVal = maxX.doubleValue();
		}
		if (maxY != null) {
			maxYVal = maxY.doubleValue();
		}

		List<DataPoint> newPoints = new ArrayList<DataPoint>();
		
		// Points are compared in the display units chosen in the properties, not in the base units
		// the bounds were looked up with.
		String xUnits = properties.getXUnits (this);
		String yUnits = properties.getYUnits(this);

		for (int j = 0; j < masterDataPoints.length; j++) {

			DataPoint dataPoint = masterDataPoints[j];
			// We 'know' here that we're comparing valid values
			double xval = dataPoint.getX(xUnits);
			double yval = dataPoint.getY(yUnits);

			// Bounds are inclusive; a point exactly on a crop edge is kept.
			if (xval >= minXVal && xval <= maxXVal && yval >= minYVal && yval <= maxYVal) {
				// point is good
				newPoints.add(dataPoint);
			}
		}
		
		DataPoint[] dataPoints = newPoints.toArray(new DataPoint[0]);

		// The cropped tuple is a new object sharing the same DataPoint instances and axis pair;
		// this tuple is left unchanged.
		TupleDataBuilder croppedTuple = new TupleDataImpl(getLabel(), getDisplayName(), getCategory(), getAxisPair(), dataPoints);

		// Metadata is not passed through the constructor, so it has to be copied explicitly.
		croppedTuple.setTupleMetaData(getTupleMetaData());

		return (TupleData) croppedTuple;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.TupleData#tupleIsCropped(com.ibm.java.diagnostics.visualizer.properties.OutputProperties)
	 */
	public boolean tupleIsCropped(OutputProperties properties) {
		
		DataAxis xAxis = getAxisPair().getXAxis();
		DataAxis yAxis = getAxisPair().getYAxis();
		
		String xBaseUnits = xAxis.getAxis().getBaseUnitName();
		String yBaseUnits = yAxis.getAxis().getBaseUnitName();
		
		Double minX = properties.getMinimumX(xBaseUnits);
		Double maxX = properties.getMaximumX(xBaseUnits);
		Double minY = properties.getMinimumY(yBaseUnits);
		Double maxY = properties.getMaximumY(yBaseUnits);

		// Any single bound on either axis counts as cropping.
		if (minX == null && maxX == null && minY == null && maxY == null) {

			// No crop bounds are set on either axis
			return false;
		}	
		
		return true;

	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#length()
	 */
	public int length() {
		if (dataPointList == null)
			return 0;
		return dataPointList.size();
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getMaxX(java.lang.String)
	 */
	@Override
	public double getMaxX(final String units) {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		double maxX = 0.0d;
		/*
		 * There is a slight delay in computing the converted values so that datasets that are incrementally updated don't end up
		 * recomputing repeatedly:
		 */
		synchronized (convertedValuesLock) {
			// Rebuilds when the cache was cleared, when the unit was never computed, or when the
			// axis normalisation offset changed since the last build.
			if (unitToMaxX == null || unitToMaxX.get(units) == null || xAxis.getNormalisationOffset() != lastNormalisationOffset) {
				populateConvertedMinMaxAndTotals();
			}
			Double maxXDouble = unitToMaxX.get(units);
			// A unit not among the axis's possible units stays absent after rebuilding, so the
			// method falls back to 0.
			if (maxXDouble != null) {
				maxX = maxXDouble.doubleValue();
			}
		}
		return maxX;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getMaxY(java.lang.String)
	 */
	@Override
	public double getMaxY(final String units) {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		double maxY = 0.0d;
		/*
		 * There is a slight delay in computing the converted values so that datasets that are incrementally updated don't end up
		 * recomputing repeatedly:
		 */
		synchronized (convertedValuesLock) {
			if (unitToMaxY == null || unitToMaxY.get(units) == null || xAxis.getNormalisationOffset() != lastNormalisationOffset) {
				populateConvertedMinMaxAndTotals();
			}
			Double maxYDouble = unitToMaxY.get(units);
			if (maxYDouble != null) {
				maxY = maxYDouble.doubleValue();
			}
		}
		return maxY;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getMinX(java.lang.String)
	 */
	@Override
	public double getMinX(final String units) {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		double minX = 0.0d;
		/*
		 * There is a slight delay in computing the converted values so that datasets that are incrementally updated don't end up
		 * recomputing repeatedly:
		 */
		synchronized (convertedValuesLock) {
			if (unitToMinX == null || unitToMinX.get(units) == null || xAxis.getNormalisationOffset() != lastNormalisationOffset) {
				populateConvertedMinMaxAndTotals();
			}
			Double minXDouble = unitToMinX.get(units);
			if (minXDouble != null) {
				minX = minXDouble.doubleValue();
			}
		}
		return minX;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getMinY(java.lang.String)
	 */
	@Override
	public double getMinY(final String units) {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		double minY = 0.0d;
		/*
		 * There is a slight delay in computing the converted values so that datasets that are incrementally updated don't end up
		 * recomputing repeatedly:
		 */
		synchronized (convertedValuesLock) {
			if (unitToMinY == null || unitToMinY.get(units) == null || xAxis.getNormalisationOffset() != lastNormalisationOffset) {
				populateConvertedMinMaxAndTotals();
			}
			Double minYDouble = unitToMinY.get(units);
			if (minYDouble != null) {
				minY = minYDouble.doubleValue();
			}
		}
		return minY;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getTotalX(java.lang.String)
	 */
	public double getTotalX(String units) {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		double totalX = 0.0d;
		synchronized (convertedValuesLock) {
			if (unitToTotalX == null || unitToTotalX.get(units) == null || xAxis.getNormalisationOffset() != lastNormalisationOffset) {
				populateConvertedMinMaxAndTotals();
			}
			Double totalXDouble = unitToTotalX.get(units);
			if (totalXDouble != null) {
				totalX = totalXDouble.doubleValue();
			}
		}
		return totalX;
	}

	/**
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getTotalY(java.lang.String)
	 */
	public double getTotalY(String units) {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		double totalY = 0.0;

		synchronized (convertedValuesLock) {
			if (unitToTotalY == null || unitToTotalY.get(units) == null || xAxis.getNormalisationOffset() != lastNormalisationOffset) {
				populateConvertedMinMaxAndTotals();
			}
			Double totalYDouble = unitToTotalY.get(units);
			if (totalYDouble != null) {
				totalY = totalYDouble.doubleValue();
			}
		}
		return totalY;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getMeanX(java.lang.String)
	 */
	public double getMeanX(String units) {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		// Uses the cached converted total, so the mean follows the same rebuild rules as
		// getTotalX.
		return getTotalX(units) / length();
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getMeanY(java.lang.String)
	 */
	public double getMeanY(String units) {
		if (dataPointList == null || dataPointList.size() == 0)
			return 0.0;
		return getTotalY(units) / length();
	}

	/**
	 * (RE)populate the calculated values (Min, Max, Totals for the different possible units that each of x and y axes may support.
	 * These are therefore for 'this' and for all possible 'overridden' units. Set the last normalisation offset so that we can tell
	 * if these need to be recalculated at some point in the future.
	 */
	private void populateConvertedMinMaxAndTotals() {
		synchronized (convertedValuesLock) {

			// Fresh maps replace the old ones so a reader never sees a half-updated map from an
			// earlier build.
			unitToTotalX = new HashMap<String, Double>();
			unitToMinX = new HashMap<String, Double>();
			unitToMaxX = new HashMap<String, Double>();

			unitToTotalY = new HashMap<String, Double>();
			unitToMinY = new HashMap<String, Double>();
			unitToMaxY = new HashMap<String, Double>();

			// This is for proactively 'updating' the converted offsets that are cached:
			lastNormalisationOffset = xAxis.getNormalisationOffset();

			String[] allXUnits = getXAxis().getPossibleUnits();
			String[] allYUnits = getYAxis().getPossibleUnits();

			// Pro-actively initialise the converted min/max figures for all possible units:

			for (String xUnit : allXUnits) {
				unitToTotalX.put(xUnit, 0d);
				// Seeded with the opposite extremes so the first point always replaces them.
				unitToMinX.put(xUnit, Double.MAX_VALUE);
				unitToMaxX.put(xUnit, -Double.MAX_VALUE);
			}
			for (String yUnit : allYUnits) {
				unitToTotalY.put(yUnit, 0d);
				unitToMinY.put(yUnit, Double.MAX_VALUE);
				unitToMaxY.put(yUnit, -Double.MAX_VALUE);
			}

			// Now populate for real...
			for (DataPoint p : dataPointList) {
				for (String xUnit : allXUnits) {
					double xValue = p.getX(xUnit);
					unitToTotalX.put(xUnit, unitToTotalX.get(xUnit).doubleValue() + xValue);
					unitToMinX.put(xUnit, Math.min(unitToMinX.get(xUnit).doubleValue(), xValue));
					unitToMaxX.put(xUnit, Math.max(unitToMaxX.get(xUnit).doubleValue(), xValue));
				}
				for (String yUnit : allYUnits) {
					double yValue = p.getY(yUnit);
					unitToTotalY.put(yUnit, unitToTotalY.get(yUnit).doubleValue() + yValue);
					unitToMinY.put(yUnit, Math.min(unitToMinY.get(yUnit).doubleValue(), yValue));
					unitToMaxY.put(yUnit, Math.max(unitToMaxY.get(yUnit).doubleValue(), yValue));
				}
			}
		}
	}

	/**
	 * Clear the converted values that have previously been computed.
	 */
	private void clearConvertedMinMaxAndTotals() {
		synchronized (convertedValuesLock) {
			// Nulling the maps is what marks the cache stale; getters test for null before
			// reading.
			unitToTotalX = null;
			unitToMinX = null;
			unitToMaxX = null;
			unitToTotalY = null;
			unitToMinY = null;
			unitToMaxY = null;
		}
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.SimpleTupleData#getTupleMetaData()
	 */
	public TupleMetaData getTupleMetaData() {
		return metaData;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder#setTupleMetaData(com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData)
	 */
	@Override
	public void setTupleMetaData(TupleMetaData metaData) {
		this.metaData = metaData;
	}

}
