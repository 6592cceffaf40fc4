/*
 * Holds a series of two-dimensional points for one axis pair and answers queries on them. The
 * master list stays sorted by raw x, and master extremes and raw totals describe every point in
 * it. Readers see a cropped view instead: when the cached array is null, crop() builds it from the
 * points inside any axis bounds, along with its own extremes and raw totals. Each mutator sets
 * that array to null so the next read rebuilds it, and listLock guards the list and all caches.
 * Adds also feed raw values to both axes' normalisation and then notify listeners.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisPairImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.XDataAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.YDataAxisImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

public class TwoDimensionalDataImpl
      extends DataImpl
      implements TwoDimensionalDataBuilder {
   /** Cached Logger */
   private final static Logger TRACE = LogFactory.getTrace(TwoDimensionalDataImpl.class);

   /**
    * Shared by every point this class creates; the constructor casts its axes to the Impl types,
    * so the pair must supply those or construction fails with a ClassCastException.
    */
   protected AxisPair axisPair;

   /**
    * Cached cast of the pair's x axis; it supplies sequence UIDs, the current x for axis-driven
    * adds, conversion of raw sums and the x crop bounds.
    */
   private XDataAxisImpl xAxis;
   private YDataAxisImpl yAxis;

   /* Derived values, cached here for faster access */
   protected DataPointBuilder minX = null;
   protected DataPointBuilder minY = null;
   protected DataPointBuilder maxX = null;
   protected DataPointBuilder maxY = null;

   /**
    * Extremes and raw totals over the whole master list, compared by raw value; the cropped
    * minX/maxX/minY/maxY are instead compared by processed getX/getY inside crop().
    */
   protected DataPointBuilder masterMaxX = null;
   protected DataPointBuilder masterMaxY = null;
   protected DataPointBuilder masterMinX = null;
   protected DataPointBuilder masterMinY = null;
   protected double masterRawTotalX = 0;
   protected double masterRawTotalY = 0;
   /**
    * The -1 start is never returned: the cached array starts null, so every reader runs crop(),
    * which assigns these totals first.
    */
   protected double rawTotalX = -1;
   protected double rawTotalY = -1;

   /**
    * Cropped view of the master list; null means stale, and every getter that finds it null calls
    * crop() before answering.
    */
   protected DataPointBuilder[] dataPointBuilders;
   /**
    * Kept in ascending raw x order by addDataPointBuilder(DataPointBuilder); the raw-x binary
    * search depends on that order.
    */
   protected List<DataPointBuilder> dataPointBuilderList;
   /**
    * Passed to xAxis.checkSequenceUID and replaced by its result on every add; starts as UNSET.
    */
   private int lastSequence;
   /**
    * Insertion cursor kept between out-of-order adds, so a run of late points landing near the
    * same place scans only a short distance.
    */
   private int index = 0;

   private static final DataPointBuilder[] DATA_POINT_TEMPLATE_ARRAY = new DataPointBuilder[0];
   private static final int UNSET = -1;

   /**
    * Single monitor for the list, cached array and all caches; getListLock exposes it so callers
    * can hold it across several reads and see one consistent state.
    */
   private Object listLock = new Object();

   public Object getListLock() {
      return listLock;
   }

   /**
    * Create a new TwoDimensionalData.
    * @param label Unique identifier, and reporting label
    * @param axisPair Represents the type of data points
    */
   public TwoDimensionalDataImpl(String label, AxisPair axisPair) {
      // Uses the label as the id too.
      this(label, label, axisPair);
   }

   /**
    * @param id
    *            the data id
    * @param label
    *            the data label
    * @param axisPair
    */
   public TwoDimensionalDataImpl(String id, String label, AxisPair axisPair) {
      super(id, label);

      this.axisPair = axisPair;
      dataPointBuilders = null;

      // These casts throw if the pair's axes are not the Impl types, before any list exists.
      xAxis = (XDataAxisImpl) axisPair.getXAxis();
      yAxis = (YDataAxisImpl) axisPair.getYAxis();

      lastSequence = UNSET;

      dataPointBuilderList = new ArrayList<DataPointBuilder>();

      ((AxisPairImpl) axisPair).addListener(this);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.common.datamodel.data.Data#setLabel(java.lang.String)
    */
   @Override
   public void setLabel(String label) {
      this.label = label;
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getMaxX()
    */
   @Override
   public DataPointBuilder getMaxX() {
      // Lazily crops, then returns the point with the largest processed x within the bounds; null
      // when no point passes the bounds.
      synchronized (listLock) {
         if (dataPointBuilders == null) {
            crop();
         }
         return maxX;
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getMaxY()
    */
   @Override
   public DataPointBuilder getMaxY() {
      synchronized (listLock) {
         if (dataPointBuilders == null) {
            crop();
         }
         return maxY;
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getMinX()
    */
   @Override
   public DataPointBuilder getMinX() {
      synchronized (listLock) {
         if (dataPointBuilders == null) {
            crop();
         }
         return minX;
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getMinY()
    */
   @Override
   public DataPointBuilder getMinY() {
      synchronized (listLock) {
         if (dataPointBuilders == null) {
            crop();
         }
         return minY;
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getTotalX()
    */
   @Override
   public double getTotalX() {
      // The x axis converts the cropped raw sum, so totals follow the axis's current conversion
      // without touching any stored point.
      synchronized (listLock) {
         // Convert the raw sum to get the processed value
         return xAxis.convert(getRawTotalX());
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getTotalY()
    */
   @Override
   public double getTotalY() {
      synchronized (listLock) {
         // Convert the raw sum to get the processed value
         return yAxis.convert(getRawTotalY());
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getMeanX()
    */
   @Override
   public double getMeanX() {
      synchronized (listLock) {
         // Convert the raw mean for processed value
         return xAxis.convert(getRawMeanX());
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getMeanY()
    */
   @Override
   public double getMeanY() {
      synchronized (listLock) {
         // Convert the raw mean for processed value
         return yAxis.convert(getRawMeanY());
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getRawTotalX()
    */
   @Override
   public double getRawTotalX() {
      // Sums raw x over only the points that passed the last crop, not the whole master list.
      synchronized (listLock) {
         // This is a raw sum - as DataPoint contains no conversion details.
         if (dataPointBuilders == null) {
            crop();
         }
         return rawTotalX;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getRawTotalY()
    */
   @Override
   public double getRawTotalY() {
      synchronized (listLock) {

         if (dataPointBuilders == null) {
            crop();
         }
         // This is a raw sum - as DataPoint contains no conversion details.
         return rawTotalY;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getRawMeanX()
    */
   @Override
   public double getRawMeanX() {
      // Divides the cropped raw total by the cropped point count, e.g. raw x values 2, 4 and 9
      // give 15 / 3 = 5; an empty view gives 0 rather than NaN.
      synchronized (listLock) {
         // This is a raw mean - as DataPoint contains no conversion details. To get the processed
         // value, convert
         if (dataPointBuilders == null) {
            crop();
         }
         if (dataPointBuilders != null && dataPointBuilders.length > 0) {
            return rawTotalX / dataPointBuilders.length;
         } else {
            return 0;
         }
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getRawMeanY()
    */
   @Override
   public double getRawMeanY() {
      synchronized (listLock) {
         // This is a raw mean - as DataPoint contains no conversion details. To get the processed
         // value, convert
         if (dataPointBuilders == null) {
            crop();
         }
         if (dataPointBuilders != null && dataPointBuilders.length > 0) {
            return rawTotalY / dataPointBuilders.length;
         } else {
            return 0;
         }
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getDataPoints()
    */
   @Override
   public DataPointBuilder[] getDataPoints() {
      // Returns the cached array itself, so callers share one instance until the next mutation
      // nulls it and crop() builds a fresh one.
      synchronized (listLock) {
         if (dataPointBuilders == null) {
            crop();
         }
         return dataPointBuilders;
      }
   }

   /**
    * {@inheritDoc}
    *
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getAllDataPoints()
    */
   @Override
   public List<DataPointBuilder> getAllDataPoints() {
      // Copies the full, uncropped master list without taking listLock.
      return new ArrayList<DataPointBuilder>(dataPointBuilderList);
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.Data#getLastDataPoint()
    */
   @Override
   public DataPointBuilder getLastDataPoint() {
      // Because the list is sorted by raw x, the last cropped element has the largest raw x within
      // the bounds; null for an empty view.
      synchronized (listLock) {
         if (dataPointBuilders == null) {
            crop();
         }
         if (dataPointBuilders.length > 0) {
            return dataPointBuilders[dataPointBuilders.length - 1];
         } else {
            return null;
         }
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#getCurrentNodeBiggestXAxisValue()
    */
   @Override
   protected DataPointBuilder getCurrentNodeBiggestXAxisValue() {
      // The base class gets the uncropped master extremes, so axis bounds never affect its
      // decisions.
      return getUncroppedMaxX();
   }

   @Override
   protected DataPointBuilder getCurrentNodeSmallestXAxisValue() {
      return getUncroppedMinX();
   }

   /**
    * Accepts a unit only if the x axis lists it among its possible units.
    */
   private boolean isValidUnitForDeletion(String units) {
      if (getXAxis().getAxis().getPossibleUnits().contains(units))
         return true;
      else
         return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#evaluateDataForDeletion(double, java.lang.String)
    */
   @Override
   protected void evaluateDataForDeletion(double valueToCompareTo, String units) {

      // An unknown unit only logs a warning and leaves the data untouched.
      if (!isValidUnitForDeletion(units)) {
         TRACE.warning(Messages.getString("TwoDimensionalDataImpl.incompatible.x.units") + xAxis.getUnits());
         return;
      }

      synchronized (listLock) {

         if (this.dataPointBuilderList == null) {
            return; // no work required
         }

         // Invalidate the cropped view before the list changes under it.
         dataPointBuilders = null;
         ListIterator<DataPointBuilder> points = this.dataPointBuilderList.listIterator();

         while (points.hasNext()) {
            DataPointBuilder dataPointBuilder = points.next();
            // Drops only points strictly below the threshold in the given units, e.g. threshold 10
            // keeps a point at exactly 10.
            if (dataPointBuilder.getX(units) < valueToCompareTo) {
               points.remove();
            }

         }

         // Rebuild all aggregates
         // Re cache all values
         ListIterator<DataPointBuilder> remainingPoints = this.dataPointBuilderList.listIterator();

         // Removed points may have been the extremes, so the master values are rebuilt from
         // scratch over the survivors instead of being adjusted.
         masterMinX = null;
         masterMaxX = null;
         masterMinY = null;
         masterMaxY = null;
         masterRawTotalX = 0;
         masterRawTotalY = 0;

         while (remainingPoints.hasNext()) {
            DataPointBuilder dataPointBuilder = remainingPoints.next();
            if (masterMinX == null || dataPointBuilder.getRawX() < masterMinX.getRawX())
               masterMinX = dataPointBuilder;
            if (masterMaxX == null || dataPointBuilder.getRawX() > masterMaxX.getRawX())
               masterMaxX = dataPointBuilder;
            if (masterMinY == null || dataPointBuilder.getRawY() < masterMinY.getRawY())
               masterMinY = dataPointBuilder;
            if (masterMaxY == null || dataPointBuilder.getRawY() > masterMaxY.getRawY())
               masterMaxY = dataPointBuilder;
            masterRawTotalX += dataPointBuilder.getRawX();
            masterRawTotalY += dataPointBuilder.getRawY();
         }

         // Clears the cropped extremes and array so the next read crops the shrunken list.
         resetCropping();

         return;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#deleteHalfTheData()
    */
   @Override
   protected void deleteHalfTheData() {

      synchronized (listLock) {

         if (this.dataPointBuilderList == null) {
            return; // no work required
         }

         // A list with fewer than two points is never trimmed, though the aggregates below are
         // still rebuilt.
         if (this.dataPointBuilderList.size() >= 2) {

            // Position in the master list of the cropped max-x point; -1 (not found or null) or 0
            // leaves the list as it is.
            int lastIndex = this.dataPointBuilderList.indexOf(getMaxX());

            if (lastIndex > 0) {
               int midIndex = 0;
               int listSize = this.dataPointBuilderList.size() - 1;

               // this code is keeping the mid point though the determine of the biggest, this is ok
               // as it is very unlikely the highest x axis value will be zero, and handles the case
               // where the highest value is in the middle of the data set
               if (lastIndex < listSize) {
                  // Max is not the last element: with 11 points listSize is 10, so lastIndex 7
                  // gives midIndex 5 and keeps indices 5 and 6; lastIndex 1 gives midIndex 1 and
                  // an empty list.
                  midIndex = listSize / 2;
                  if (midIndex > lastIndex)
                     midIndex = lastIndex;
               } else {
                  // Max is the last element: with 10 points lastIndex 9 gives midIndex 4, and
                  // subList(4, 9) keeps indices 4 through 8.
                  midIndex = lastIndex / 2;
               }

               // Copying the subList gives a list that no longer depends on the old one.
               this.dataPointBuilderList = new ArrayList<DataPointBuilder>(this.dataPointBuilderList.subList(midIndex, lastIndex));
            }
         }

         // Rebuild all aggregates
         // Re cache all values
         ListIterator<DataPointBuilder> remainingPoints = this.dataPointBuilderList.listIterator();

         // Extremes and totals are recomputed from the kept points, since the halving may have
         // removed any of them.
         masterMinX = null;
         masterMaxX = null;
         masterMinY = null;
         masterMaxY = null;
         masterRawTotalX = 0;
         masterRawTotalY = 0;

         while (remainingPoints.hasNext()) {
            DataPointBuilder dataPointBuilder = remainingPoints.next();
            if (masterMinX == null || dataPointBuilder.getRawX() < masterMinX.getRawX())
               masterMinX = dataPointBuilder;
            if (masterMaxX == null || dataPointBuilder.getRawX() > masterMaxX.getRawX())
               masterMaxX = dataPointBuilder;
            if (masterMinY == null || dataPointBuilder.getRawY() < masterMinY.getRawY())
               masterMinY = dataPointBuilder;
            if (masterMaxY == null || dataPointBuilder.getRawY() > masterMaxY.getRawY())
               masterMaxY = dataPointBuilder;
            masterRawTotalX += dataPointBuilder.getRawX();
            masterRawTotalY += dataPointBuilder.getRawY();
         }

         resetCropping();
         return;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#updateDataPointXValues(double)
    */
   @Override
   protected void updateDataPointXValues(double changeInSeed) {
      synchronized (listLock) {

         if (this.dataPointBuilderList == null) {
            return; // no work required
         }

         // Invalidate the cropped view because every raw x is about to change.
         dataPointBuilders = null;
         ListIterator<DataPointBuilder> points = this.dataPointBuilderList.listIterator();

         while (points.hasNext()) {
            DataPointBuilder dataPointBuilder = points.next();
            // Shifts every point down by the same amount, so the sorted order and the master
            // extreme references stay correct.
            dataPointBuilder.setRawX(dataPointBuilder.getRawX() - changeInSeed);
            // Runs once per point, so the total falls by count times change, e.g. 3 points shifted
            // by 100 lower it by 300.
            masterRawTotalX -= changeInSeed;
         }
         resetCropping();
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getDataPoint(int)
    */
   @Override
   public DataPointBuilder getDataPoint(int sequenceUID) {
      synchronized (listLock) {
         DataPointBuilder dataPointBuilder = null;

         // Searches the cropped view; the binary search assumes sequence UIDs rise along the
         // array, and the linear scan covers arrays where they don't.
         DataPointBuilder[] dataPoints = getDataPoints();

         // Try a binary search
         dataPointBuilder = binarySearch(sequenceUID, dataPoints, 0, dataPoints.length - 1);

         if (dataPointBuilder == null) {
            // Give Up - do a linear scan
            dataPointBuilder = linearSearch(sequenceUID, dataPoints);
         }

         return dataPointBuilder;
      }
   }

   @Override
   public DataPointBuilder getDataPointFromUncroppedData(int sequenceUID) {
      synchronized (listLock) {
         DataPointBuilder dataPointBuilder = null;

         // Snapshot of the whole master list, so points outside the axis bounds are found too.
         DataPointBuilder[] dataPoints = this.dataPointBuilderList.toArray(DATA_POINT_TEMPLATE_ARRAY);

         // Try a binary search
         dataPointBuilder = binarySearch(sequenceUID, dataPoints, 0, dataPoints.length - 1);

         if (dataPointBuilder == null) {
            // Give Up - do a linear scan
            dataPointBuilder = linearSearch(sequenceUID, dataPoints);
         }

         return dataPointBuilder;
      }
   }

   /**
    * Searches the inclusive range from startPoint to endPoint; the unsigned shift keeps the
    * midpoint right even if the int sum overflows. Example: UID 7 in [2, 5, 7, 9] checks index 1
    * (5), then range 1 to 3 checks index 2 and matches.
    */
   private DataPointBuilder binarySearch(int sequenceUID, DataPointBuilder[] points, int startPoint, int endPoint) {
      if (points.length > 0) {
         // Check the converted sequence UID
         int check = (startPoint + endPoint) >>> 1;
         DataPointBuilder point = points[check];
         int checkSequenceID = point.getSequenceUID();

         if (sequenceUID == checkSequenceID) {
            return point;
         }

         // A one-element range that didn't match ends the search with null, which sends the caller
         // to the linear scan.
         if (startPoint == endPoint) {
            return null;
         }

         // In a two-element range the midpoint equals startPoint, already checked, so only
         // endPoint is left; without this the range would never shrink.
         if (endPoint - startPoint == 1) {
            return binarySearch(sequenceUID, points, endPoint, endPoint);
         }

         if (checkSequenceID > sequenceUID) {
            // Ranges stay inclusive of check, and the two-element case above keeps this recursion
            // shrinking.
            return binarySearch(sequenceUID, points, startPoint, check);
         } else {
            return binarySearch(sequenceUID, points, check, endPoint);
         }
      }
      // Also covers an empty array, where the caller passes endPoint -1.
      return null;
   }

   private DataPointBuilder linearSearch(int sequenceUID, DataPointBuilder[] points) {
      // Returns the first match in array order, or null.
      for (int i = 0; i < points.length; i++) {
         // Check the converted sequence UID
         DataPointBuilder point = points[i];
         int checkSequenceID = point.getSequenceUID();
         if (sequenceUID == checkSequenceID) {
            return point;
         }
      }
      return null;

   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getDataPoint(double)
    */
   @Override
   public DataPointBuilder getDataPoint(double rawX) {
      // Matches raw x exactly with ==, so a value that differs by rounding error finds nothing.
      synchronized (listLock) {
         DataPointBuilder dataPointBuilder = null;
         DataPointBuilder[] dataPoints = getDataPoints();

         // Try a binary search
         dataPointBuilder = binaryRawXSearch(rawX, dataPoints, 0, dataPoints.length - 1);

         if (dataPointBuilder == null) {
            // Give Up - do a linear scan
            for (int i = 0; i < dataPoints.length; i++) {
               // Check the raw x value
               DataPointBuilder point = dataPoints[i];
               if (rawX == point.getRawX()) {
                  return point;
               }
            }
         }

         return dataPointBuilder;
      }
   }

   /**
    * Same range rules as binarySearch, keyed on raw x, which the cropped array holds in ascending
    * order.
    */
   private DataPointBuilder binaryRawXSearch(double rawX, DataPointBuilder[] points, int startPoint, int endPoint) {
      if (points.length > 0) {
         // Check the raw x value
         int check = (startPoint + endPoint) >>> 1;
         DataPointBuilder point = points[check];
         double checkRawX = point.getRawX();

         if (rawX == checkRawX) {
            return point;
         }

         if (startPoint == endPoint) {
            return null;
         }

         if (endPoint - startPoint == 1) {
            return binaryRawXSearch(rawX, points, endPoint, endPoint);
         }

         if (checkRawX > rawX) {
            return binaryRawXSearch(rawX, points, startPoint, check);
         } else {
            return binaryRawXSearch(rawX, points, check, endPoint);
         }
      }
      return null;
   }

   /**
    * {@inheritDoc}
    *
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getXAxis()
    */
   @Override
   public XDataAxis getXAxis() {
      return axisPair.getXAxis();
   }

   /**
    * {@inheritDoc}
    *
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getYAxis()
    */
   @Override
   public YDataAxis getYAxis() {
      return axisPair.getYAxis();
   }

   /**
    * {@inheritDoc}
    *
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder#
    *             addDataPointBuilder (double, java.lang.String)
    */
   @Override
   public final DataPointBuilder addDataPointBuilder(double y, String comment) {
      synchronized (listLock) {
         // Refreshes lastSequence first; the new point then takes the axis's current sequence UID
         // and x, so the caller supplies only y (and a comment).
         lastSequence = xAxis.checkSequenceUID(lastSequence);
         DataPointBuilder dataPointBuilder = new FullDataPointImpl(xAxis.getSequenceUID(), xAxis.getX(), y, comment, axisPair);
         addDataPointBuilder(dataPointBuilder);
         return dataPointBuilder;
      }
   }

   @Override
   public final DataPointBuilder addDataPointBuilder(double y) {
      synchronized (listLock) {
         lastSequence = xAxis.checkSequenceUID(lastSequence);
         DataPointBuilder dataPointBuilder = new DataPointImpl(xAxis.getSequenceUID(), xAxis.getX(), y, axisPair);
         addDataPointBuilder(dataPointBuilder);
         return dataPointBuilder;
      }
   }

   @Override
   public final void addDataPoint(int sequenceNumber, double x, double y, String comment) {
      synchronized (listLock) {
         // The caller gives the sequence number and x, but lastSequence still goes through the
         // axis check as in the axis-driven adds.
         lastSequence = xAxis.checkSequenceUID(lastSequence);
         DataPointBuilder dataPointBuilder = new FullDataPointImpl(sequenceNumber, x, y, comment, axisPair);
         addDataPointBuilder(dataPointBuilder);
      }

   }

   @Override
   public final void addDataPoint(int sequenceNumber, double x, double y) {
      synchronized (listLock) {
         lastSequence = xAxis.checkSequenceUID(lastSequence);
         DataPointBuilder dataPointBuilder = new DataPointImpl(sequenceNumber, x, y, axisPair);
         addDataPointBuilder(dataPointBuilder);
      }
   }

   /**
    * {@inheritDoc}
    *
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder#
    *             addDataPointBuilder(com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder)
    */
   @Override
   public void addDataPointBuilder(DataPointBuilder dataPointBuilder) {
      // Cache the values to be looked at
      double x = dataPointBuilder.getRawX();
      // Raw values are read before locking, to feed axis normalisation after the lock is released.
      double y = dataPointBuilder.getRawY();
      synchronized (listLock) {
         // Wipe our convenience cached arrays, they are now out of date
         dataPointBuilders = null; // to be recreated on demand

         // Add new DataPoint
         if (dataPointBuilderList.size() > 0) {
            // Fast path: a point at or beyond the last raw x is appended, so equal x values keep
            // their arrival order.
            double previousX = dataPointBuilderList.get(dataPointBuilderList.size() - 1).getRawX();
            if (x >= previousX) {
               dataPointBuilderList.add(dataPointBuilder);
            } else {
               // The list may have shrunk since the cursor was set by pruning, halving or
               // setDataPoints, so it is clamped back into range.
               index = Math.min(index, dataPointBuilderList.size() - 1);
               previousX = dataPointBuilderList.get(index).getRawX();
               // In this branch x is below the last element's raw x, so a suitable slot always
               // exists before the end.
               if (previousX > x) {
                  // Scan backwards to find a suitable place for adding
                  // the data point
                  while (previousX > x && index > 0) {
                     --index;
                     previousX = dataPointBuilderList.get(index).getRawX();
                  }
                  // Example: raw x [1, 3, 5, 8], cursor 3, adding 4: scans back past 8 and 5,
                  // stops at 3, inserts at 2 giving [1, 3, 4, 5, 8]; if every point is greater, it
                  // inserts at the front.
                  if (x >= previousX) {
                     // Add after the last point looked at
                     dataPointBuilderList.add(index + 1, dataPointBuilder);
                  } else {
                     // Beginning of the list - <Begin>index<current>
                     dataPointBuilderList.add(0, dataPointBuilder);
                  }
               } else {
                  // Scan forwards to find a suitable place for adding the
                  // data point
                  while (previousX < x && index < dataPointBuilderList.size() - 1) {
                     // Example: raw x [1, 3, 5, 8], cursor 0, adding 6: advances to index 3 (value
                     // 8) and inserts there giving [1, 3, 5, 6, 8]; the last element is known to
                     // exceed x, so this never appends.
                     ++index;
                     previousX = dataPointBuilderList.get(index).getRawX();
                  }
                  // <Begin>current<index>
                  // Add before the last element looked at
                  dataPointBuilderList.add(index, dataPointBuilder);
               }
            }
         } else {
            dataPointBuilderList.add(dataPointBuilder);
         }
         // Update cache of important values (maxs, mins and running totals)
         if (masterMinX == null || dataPointBuilder.getRawX() < masterMinX.getRawX()) {
            // Master aggregates are updated by comparing against the one new point rather than
            // rescanning the list.
            masterMinX = dataPointBuilder;
         }
         if (masterMaxX == null || dataPointBuilder.getRawX() > masterMaxX.getRawX()) {
            masterMaxX = dataPointBuilder;
         }
         if (masterMinY == null || dataPointBuilder.getRawY() < masterMinY.getRawY()) {
            masterMinY = dataPointBuilder;
         }
         if (masterMaxY == null || dataPointBuilder.getRawY() > masterMaxY.getRawY()) {
            masterMaxY = dataPointBuilder;
         }
         masterRawTotalX += dataPointBuilder.getRawX();
         masterRawTotalY += dataPointBuilder.getRawY();
      }

      // Update any dynamically sized axes as necessary
      xAxis.updateNormalisation(x);
      yAxis.updateNormalisation(y);

      /* notify listeners */
      notifyListeners();
   }

   @Override
   public void setDataPoints(DataPointBuilder[] newDataPoints) {
      synchronized (listLock) {
         // Clears the cropped extremes and array along with the master state.
         resetDerivedValues();

         /*
          * This does not use the cached dataPointBuilders, because we need to set them :)
          */
         this.dataPointBuilders = null;
         dataPointBuilderList.clear();
         masterMaxX = null;
         masterMaxY = null;
         masterMinX = null;
         masterMinY = null;
         masterRawTotalX = 0;
         masterRawTotalY = 0;

         for (DataPointBuilder point : newDataPoints) {
            // Re-adding through the single-point add sorts the points and rebuilds the master
            // aggregates; each add also updates normalisation and notifies listeners. The nested
            // lock is taken by the same thread, which Java monitors allow.
            addDataPointBuilder(point);
         }
      }
   }

   protected void resetDerivedValues() {
      synchronized (listLock) {
         resetMaximaAndMinima();
         this.dataPointBuilders = null;
      }
   }

   /**
    * Caller must hold listLock; both callers do.
    */
   private void resetMaximaAndMinima() {
      this.minX = null;
      this.minY = null;
      this.maxX = null;
      this.maxY = null;
   }

   /**
    * Public way to force the next read to crop again, for example after bounds change; it has the
    * same effect as resetDerivedValues.
    */
   public void resetCropping() {
      synchronized (listLock) {
         resetMaximaAndMinima();
         this.dataPointBuilders = null;
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#isEmpty()
    */
   @Override
   public boolean isEmpty() {
      // Reflects the cropped view: true when no point lies within the bounds, even if the master
      // list holds points.
      synchronized (listLock) {
         if (dataPointBuilders == null) {
            crop();
         }
         return (dataPointBuilders == null || dataPointBuilders.length == 0);
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData#getAxisPair()
    */
   @Override
   public AxisPair getAxisPair() {
      return axisPair;
   }

   /**
    * Master values come from incremental adds and rebuilds, never from crop(), so bounds don't
    * affect them.
    */
   public DataPointBuilder getUncroppedMinX() {
      synchronized (listLock) {
         return masterMinX;
      }
   }

   public DataPointBuilder getUncroppedMaxX() {
      synchronized (listLock) {
         return masterMaxX;
      }
   }

   public DataPointBuilder getUncroppedMinY() {
      synchronized (listLock) {
         return masterMinY;
      }
   }

   /**
    * Rebuilds the cached point array and derived values, keeping only the points that lie
    * within any bounds set on the axes.
    */
   protected void crop() {
      // Obtain shortcuts and external bounds
      DataAxis yAxis = axisPair.getYAxis();
      // The y axis is read from the pair through a local that hides the field, while x uses the
      // cached field; both bounds are processed points, not raw.
      DataPoint minXBound = xAxis.getMinimumBound();
      DataPoint maxXBound = xAxis.getMaximumBound();
      DataPoint minYBound = yAxis.getMinimumBound();
      DataPoint maxYBound = yAxis.getMaximumBound();
      /*
       * Cropping is only needed if bounds have been set on the X axis or the Y axis
       */
      boolean hasXLimits = minXBound != null || maxXBound != null;
      boolean hasYLimits = minYBound != null || maxYBound != null;
      if (hasXLimits || hasYLimits) {
         // Establish values for min (not *raw* min) of each
         // value that is set, and Double.MAX_VALUE for each one that isn't
         double minXVal = -Double.MAX_VALUE;
         double minYVal = -Double.MAX_VALUE;
         double maxXVal = Double.MAX_VALUE;
         double maxYVal = Double.MAX_VALUE;
         if (minXBound != null) {
            minXVal = minXBound.getX();
         }
         if (minYBound != null) {
            minYVal = minYBound.getY();
         }
         if (maxXBound != null) {
            maxXVal = maxXBound.getX();
         }
         if (maxYBound != null) {
            maxYVal = maxYBound.getY();
         }
         // Ready to go...
         // Reset derived values
         rawTotalX = 0;
         rawTotalY = 0;
         List<DataPointBuilder> newPoints = new ArrayList<DataPointBuilder>();

         // Getters already hold listLock when they call this, and the monitor is reentrant; the
         // bound reads above run before this block.
         synchronized (listLock) {
            ListIterator<DataPointBuilder> it = dataPointBuilderList.listIterator();
            while (it.hasNext()) {
               DataPointBuilder dataPointBuilder = it.next();
               boolean fitsX = true;
               boolean fitsY = true;
               // If the bounds have been set, check for each axis
               if (hasXLimits) {
                  double xval = dataPointBuilder.getX();
                  // Bounds are inclusive on processed x, e.g. bounds 10 to 20 keep points at 12
                  // and 20 but not 5.
                  fitsX = xval >= minXVal && xval <= maxXVal;
               }
               if (hasYLimits) {
                  double yval = dataPointBuilder.getY();
                  fitsY = yval >= minYVal && yval <= maxYVal;
               }
               // If the point fits within the bounds, update derived
               // values
               if (fitsX && fitsY) {
                  newPoints.add(dataPointBuilder);

                  // Cache assorted values
                  if (minX == null || dataPointBuilder.getX() < minX.getX()) {
                     minX = dataPointBuilder;
                  }
                  if (maxX == null || dataPointBuilder.getX() > maxX.getX()) {
                     maxX = dataPointBuilder;
                  }
                  if (minY == null || dataPointBuilder.getY() < minY.getY()) {
                     minY = dataPointBuilder;
                  }
                  if (maxY == null || dataPointBuilder.getY() > maxY.getY()) {
                     maxY = dataPointBuilder;
                  }
                  // Filtering uses processed values, but the totals add raw values so the total
                  // getters can convert them once.
                  rawTotalX += dataPointBuilder.getRawX();
                  rawTotalY += dataPointBuilder.getRawY();
               }
            }
            dataPointBuilders = newPoints.toArray(DATA_POINT_TEMPLATE_ARRAY);
         }
      } else {
         // With no bounds there is no per-point scan: the whole list is copied and the master
         // values reused.
         dataPointBuilders = dataPointBuilderList.toArray(DATA_POINT_TEMPLATE_ARRAY);
         // Just use the master values
         maxX = masterMaxX;
         maxY = masterMaxY;
         minX = masterMinX;
         minY = masterMinY;
         rawTotalX = masterRawTotalX;
         rawTotalY = masterRawTotalY;
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#countDataPoints()
    */
   @Override
   protected long countDataPoints() {
      // Adds up each point's own getDataPointSize over the master list, so the result is a size
      // total, not a point count; a null list gives 0.
      long size = 0;
      synchronized (listLock) {
         if (dataPointBuilderList == null) {
            return size; // no work required
         }
         ListIterator<DataPointBuilder> points = this.dataPointBuilderList.listIterator();
         while (points.hasNext()) {
            DataPointBuilder dataPointBuilder = points.next();
            size += dataPointBuilder.getDataPointSize();
         }

      }
      return size;
   }
}
