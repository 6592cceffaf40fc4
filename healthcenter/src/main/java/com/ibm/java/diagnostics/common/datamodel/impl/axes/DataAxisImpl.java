/*
 * Base for one dimension of plotted data. It keeps a map from unit name to UnitConverter, uses the
 * current converter to convert, format and parse values, and tracks minimum and maximum bound
 * points. The constructor installs an identity converter for the base unit, registers with its
 * AxisImpl as a unit listener and adopts that axis's current units. Converters added later through
 * addUnitConverter become selectable by unit name, and a raw offset lowered by updateNormalisation
 * is pushed into each of them. When a unit switch involves a non-linear converter, setUnits
 * recomputes the bounds from the listening data sets, and correctObsoleteBounds later re-applies
 * them with notifications off.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.NonLinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.common.util.weak.WeakHashSet;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DataAxisImpl implements DataAxis, Comparable<Object> {

	private static final String CLOSE_PARENTHESIS = ")";
	private static final String OPEN_PARENTHESIS = " (";

	/**
	 * Cached copy of the converter map's keys. It is set to null whenever the map changes and
	 * rebuilt on the next getPossibleUnits call.
	 */
	private String[] possibleUnits;
	/**
	 * Keyed by unit name, so a later converter with the same unit name replaces the earlier one.
	 * Every access synchronizes on the map itself.
	 */
	private final Map<String, UnitConverter> converters;

	/**
	 * Always the definition of the current converter, because setConverter assigns both together.
	 */
	private UnitConverterDefinition definition;
	private UnitConverter converter;

	private static final String[] UNIT_TEMPLATE_ARRAY = new String[0];

	protected AxisImpl axis;
	protected OutputProperties properties;
	/**
	 * Starts at Double.MAX_VALUE so that the first finite value passed to updateNormalisation is
	 * lower and becomes the offset.
	 */
	protected double rawOffset = Double.MAX_VALUE;
	/**
	 * Data sets that are told to reset cropping and are scanned for bounds. Access is guarded by
	 * synchronizing on the set.
	 */
	private final Set<TwoDimensionalDataImpl> axisListeners = new WeakHashSet<TwoDimensionalDataImpl>();
	/**
	 * Bounds cached by resetCropping and updateBounds and replaced by cropTuples.
	 * correctObsoleteBounds re-applies them.
	 */
	private DataPoint minimum;
	private DataPoint maximum;
	private final String baseUnit;
	/**
	 * True when the last successful unit switch had a non-linear converter on either side. It is
	 * the only trigger for correctObsoleteBounds to act.
	 */
	private boolean boundsObsolete;

	private static final Logger TRACE = LogFactory.getTrace(DataAxisImpl.class);

	public DataAxisImpl(Axis axis, OutputProperties properties, String unit) {
		this.converters = new HashMap<String, UnitConverter>();
		this.axis = (AxisImpl) axis;
		this.properties = properties;
		this.baseUnit = unit;

		// register this axis with the property handler
		registerWithProperties();

		// Register a plain identity converter for the base unit
		UnitConverter plainConverter = new IdentityConverter(axis.getLabel(), unit);
		// setConverter must run first, because the next line reads the definition it assigns.
		setConverter(plainConverter);
		this.converters.put(this.definition.getUnitName(), plainConverter);

		// Registering first means the axis's later unit changes reach this object. setUnits
		// switches only if a converter for those units is already in the map, and at this point
		// the map holds only the base-unit converter.
		this.axis.addAxisUnitListener(this);
		setUnits(axis.getUnits());
	}

	protected abstract void registerWithProperties();

	/**
	 * @see DataAxis#getLabel()
	 */
	public String getLabel() {
		String label = null;

		if (definition != null && definition.getLabel() != null) {
			label = definition.getLabel();
		}

		if (label == null) {
			label = axis.getLabel();
		}

		return label;
	}

	/**
	 * @see DataAxis#getUnits()
	 */
	public String getUnits() {
		return definition.getUnitName();
	}

	/**
	 * @see DataAxis#getBaseUnitName()
	 */
	public String getBaseUnitName() {
		return baseUnit;
	}

	/**
	 * @see DataAxis#addUnitConverter(UnitConverter)
	 * @throws JavaDiagnosticsException
	 */
	public void addUnitConverter(UnitConverter unitConverter) throws JavaDiagnosticsException {

		if (unitConverter != null) {
			UnitConverterDefinition newDefinition = unitConverter.getDefinition();

			// Check that the base unit of the new converter matches this one
			if (baseUnit.equals(newDefinition.getBaseUnitName()) == false) {
				// A converter whose base unit differs from this axis's base unit is rejected
				// before anything is stored or changed.
				throw new JavaDiagnosticsException(MessageFormat.format(com.ibm.java.diagnostics.common.datamodel.impl.util.Messages.getString("DataAxisImpl.units.warning"), //$NON-NLS-1$ 
						baseUnit, unitConverter.getDefinition().getBaseUnitName()));
			}

			// Set the current raw offset on the unit converter
			// so new data is normalised by this offset too
			unitConverter.setOffset(rawOffset);

			// Register this converter for its unit name
			synchronized (converters) {
				// Replaces any converter already registered under the same unit name.
				converters.put(newDefinition.getUnitName(), unitConverter);
			}
			// Forces getPossibleUnits to rebuild its cached list.
			possibleUnits = null;

			// If this converter matches the axis's current units, change to this one
			if (axis != null && unitConverter != null) {
				// If the axis's current units map to the new converter, it becomes current at
				// once. Otherwise the current converter is kept.
				UnitConverterDefinition units = getConverterDefinition(axis.getUnits());

				if (units != null && units.equals(unitConverter.getDefinition())) {
					setConverter(unitConverter);
				}
			}
		}
	}

	private UnitConverter getUnitConverter(String units) {

		synchronized (converters) {
			return converters.get(units);
		}

	}

	/**
	 * @see DataAxis#getPossibleUnits()
	 */
	public String[] getPossibleUnits() {
		// Lazy evaluation of possible units

		if (possibleUnits == null) {
			synchronized (converters) {
				// The snapshot is taken while holding the map lock.
				possibleUnits = converters.keySet().toArray(UNIT_TEMPLATE_ARRAY);
			}
		}
		if (possibleUnits != null) {
			// Returns a fresh copy on each call, so callers cannot alter the cache.
			String[] tempPossibleUnits = new String[possibleUnits.length];
			System.arraycopy(possibleUnits, 0, tempPossibleUnits, 0, possibleUnits.length);
			return tempPossibleUnits;
		}
		return null;
	}

	/**
	 * @see DataAxis#getConverterDefinition(String)
	 */
	public UnitConverterDefinition getConverterDefinition(String unitName) {
		UnitConverterDefinition definition = null;

		UnitConverter possibleConverter = getUnitConverter(unitName);
		if (possibleConverter != null) {
			definition = possibleConverter.getDefinition();
		}

		return definition;
	}

	/**
	 * Switches to the converter registered for the given unit name, if any
	 */
	public void setUnits(String unitName) {
		TRACE.finer("setUnits - " + unitName + " listeners: " + axisListeners.size()); //$NON-NLS-1$ //$NON-NLS-2$
		if (unitName != null) {
			// A null or unknown unit name leaves both the current converter and boundsObsolete
			// unchanged.
			UnitConverter possibleConverter = getUnitConverter(unitName);
			if (possibleConverter != null) {

				boolean newConverterIsNonLinear = possibleConverter instanceof NonLinearUnitConverter;
				boolean oldConverterIsNonLinear = converter instanceof NonLinearUnitConverter;

				// For example, switching from the identity converter to a non-linear one, or back,
				// sets this true, while switching from linear to linear sets it false.
				boundsObsolete = oldConverterIsNonLinear || newConverterIsNonLinear;

				// crop tuples to display with new units
				if (boundsObsolete)
					cropTuples();

				// cropTuples has already run while the old converter was still current.
				setConverter(possibleConverter);

				if (TRACE.isLoggable(Level.FINER)) {
					TRACE.finer("Successfully changed units to " + unitName); //$NON-NLS-1$
				}
			}
		}
	}

	public void correctObsoleteBounds() {
		if (boundsObsolete) {
			// disable notifications around this point so that the accessors and mutators
			// do not miss fire notifications
			properties.disableNotifications();

			// Feeds the cached bounds back through the abstract setters. Notifications stay off
			// from the disable call to the enable call.
			if (minimum != null)
				setMinimumBound(minimum);
			if (maximum != null)
				setMaximumBound(maximum);

			// Notifications come back on even when neither bound was set.
			properties.enableNotifications();
		}
	}

	/**
	 * Recomputes the bounds from the listening data sets as the point with the lowest getValue
	 * among each set's getMinimum and the highest among each set's getMaximum. For example, sets
	 * whose minima are 5 and 2 give the point valued 2. It only runs when a cached bound is
	 * non-null and not a DataPointBuilder.
	 */
	private void cropTuples() {
		DataPointBuilder newMinimum = null;
		DataPointBuilder newMaximum = null;
		double minValue = Double.MAX_VALUE;
		// Uses -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double, not the
		// most negative.
		double maxValue = -Double.MAX_VALUE;

		if ((minimum != null && !(minimum instanceof DataPointBuilder)) || (maximum != null && !(maximum instanceof DataPointBuilder))) {
			synchronized (axisListeners) {
				for (Iterator<TwoDimensionalDataImpl> it = axisListeners.iterator(); it.hasNext();) {
					TwoDimensionalData tuple = it.next();
					tuple.getDataPoints();

					DataPointBuilder min = getMinimum(tuple);
					if (min != null && getValue(min) < minValue) {
						newMinimum = min;
						minValue = getValue(min);
					}

					DataPointBuilder max = getMaximum(tuple);
					if (max != null && getValue(max) > maxValue) {
						newMaximum = max;
						maxValue = getValue(max);
					}

				}
			}

			// if min and max are not DataPointBuilders then they hold
			// constants rather than data points from a data set
			if (minimum != null) {
				// A bound that was null stays null. A non-null bound is replaced, and it becomes
				// null if no data set supplied a point.
				minimum = newMinimum;
			}

			if (maximum != null)
				maximum = newMaximum;
		}
	}

	protected abstract DataPointBuilder getMinimum(TwoDimensionalData tuple);

	protected abstract DataPointBuilder getMaximum(TwoDimensionalData tuple);

	protected abstract double getValue(DataPointBuilder minimum);

	private final void setConverter(UnitConverter possibleConverter) {
		// The raw offset is pushed into whichever converter becomes current.
		converter = possibleConverter;
		definition = converter.getDefinition();
		converter.setOffset(rawOffset);
	}

	/* 
	 * Use current converter with no tuple information - only fixed converters should be used in this case
	 */
	public final double convert(double n) {

		// Passes sequence number 0, since no data set is involved.
		if (converter != null)
			return converter.convert(n, 0);
		else
			return n;
	}

	/* 
	 * Use the converter for the given units with no tuple information - only fixed converters should be used in this case
	 */
	public final double convert(double n, String units) {

		if (converter != null) {
			UnitConverter possibleConverter = getUnitConverter(units);
			if (possibleConverter != null)
				return possibleConverter.convert(n, 0);

			// An unknown unit name gives NaN rather than the unconverted value.
			return Double.NaN;
		} else
			return n;
	}

	/* (non-Javadoc)
	 * 
	 * @see UnitConverter#convert(double, int)
	 */
	public final double convert(double number, int sequenceNumber) {
		if (converter != null)
			return converter.convert(number, sequenceNumber);
		else
			return number;
	}

	/* 
	 * Use the converter for the given units
	 */
	public final double convert(double number, int sequenceNumber, String units) {
		if (converter != null) {
			UnitConverter possibleConverter = getUnitConverter(units);
			if (possibleConverter != null)
				return possibleConverter.convert(number, sequenceNumber);
			else {
				return Double.NaN;
			}
		} else
			return number;
	}

	public final String format(double number, int sequenceNumber) {
		if (converter != null) {
			return converter.format(number, sequenceNumber);
		} else {
			// Reached only while no converter has been set. The constructor's setConverter call
			// ends that state, and converter is never assigned null afterwards.
			return NumberFormatter.prettyString(number);
		}
	}

	public final String format(double number, int sequenceNumber, int digits) {
		if (converter != null) {
			return converter.format(number, sequenceNumber, digits);
		} else {
			return NumberFormatter.prettyString(number, digits);
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see UnitConverter#unconvertedFormat(double)
	 */
	public String formatUnconverted(double n) {
		if (converter != null) {
			return converter.unconvertedFormat(n);
		} else {
			return NumberFormatter.prettyString(n);
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see UnitConverter#unconvertedFormat(double, int)
	 */
	public String formatUnconverted(double n, int digits) {
		if (converter != null) {
			return converter.unconvertedFormat(n, digits);
		} else {
			return NumberFormatter.prettyString(n, digits);
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see DataAxis#parse(String)
	 */
	public final double parse(String number) {
		if (converter != null) {
			return converter.parseUnconverted(number);
		} else {
			return Double.parseDouble(number);
		}
	}

	public String toString() {
		if (definition != null) {
			String label = definition.getLabel();
			if (label == null) {
				label = axis.getLabel();
			}

			// For example, the label "Time" with the unit name "ms" gives "Time (ms)". Type 1 axes
			// show only the label.
			if (axis.getType() != 1) {
				return new StringBuilder(String.valueOf(label)).append(OPEN_PARENTHESIS).append(
						definition.getUnitName()).append(CLOSE_PARENTHESIS).toString();
			} else {
				return label;
			}
		} else {
			return axis.toString();
		}
	}

	public boolean equals(Object object) {
		// Uses identity only, unlike AxisImpl.equals.
		if (this == object)
			return true;
		else
			return false;
	}

	/* (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		if (this == o)
			return 0;
		else if (o instanceof DataAxisImpl) {
			// Orders data axes by getLabel. This axis counts as greater than any object that is
			// not a DataAxisImpl.
			return getLabel().compareTo(((DataAxisImpl) o).getLabel());
		}
		return 1;
	}

	public int hashCode() {
		// Follows toString, so the hash changes when the units or the converter label change.
		return toString().hashCode();
	}

	public void resetCropping() {
		// Cache the current bounds for use later
		minimum = getMinimumBound();
		maximum = getMaximumBound();

		synchronized (axisListeners) {
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.finer("setNorm:" + axisListeners.size());
			}

			for (Iterator<TwoDimensionalDataImpl> it = axisListeners.iterator(); it.hasNext();) {
				TwoDimensionalDataImpl twoDimensionalData = it.next();
				twoDimensionalData.resetCropping();

			}
		}

	}

	private void setOffset(double offset) {
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer(getLabel() + " updating normalisation offset to " + offset + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The offset goes into every registered converter, not just the current one, so a later
		// unit switch keeps it.
		rawOffset = offset;
		synchronized (converters) {
			for (Iterator<UnitConverter> it = converters.values().iterator(); it.hasNext();) {
				UnitConverter entry = it.next();
				entry.setOffset(offset);

			}
		}
	}

	public abstract DataPoint getMaximumBound();

	public abstract DataPoint getMinimumBound();

	public abstract void setMaximumBound(DataPoint bound);

	public abstract void setMinimumBound(DataPoint bound);

	public double getNormalisationOffset() {
		return rawOffset;
	}

	public void addListener(TwoDimensionalDataImpl tuple) {

		synchronized (axisListeners) {
			// Every 1000th registration is traced at FINER as a sign that listeners are piling up.
			if (TRACE.isLoggable(Level.FINER) && axisListeners.size() > 0 && axisListeners.size() % 1000 == 0) {
				TRACE.finer("Potential memory leak: add # " + axisListeners.size() + " " + tuple.toString());
			}
			axisListeners.add(tuple);
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see DataAxis#shouldFormatWithUnits()
	 */
	public boolean shouldFormatWithUnits() {
		if (converter != null) {
			return converter.shouldFormatWithUnits();
		} else {
			return true;
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see DataAxis#updateNormalisation(double)
	 */
	public void updateNormalisation(double value) {
		// The offset only ever decreases. With an offset of 10, a value of 4 sets it to 4 and a
		// value of 12 is ignored.
		if (value < rawOffset) {
			setOffset(value);
		}
	}

	/**
	 * @see DataAxis#getAxis()
	 */
	public Axis getAxis() {
		return axis;
	}

	public void updateBounds() {
		// check for changes to the max and min values

		DataPoint newminimum = getMinimumBound();
		DataPoint newmaximum = getMaximumBound();

		// Compared by reference, so a new but equal point object still triggers resetCropping.
		if (newmaximum != maximum || newminimum != minimum) {
			minimum = newminimum;
			maximum = newmaximum;
			resetCropping();
		}
	}

	public void disableNonlinearUnitConverters() {
		synchronized (converters) {
			for (Iterator<UnitConverter> it = converters.values().iterator(); it.hasNext();) {
				UnitConverter converter = it.next();
				if (converter instanceof NonLinearUnitConverter) {
					// Removes through the iterator to avoid a ConcurrentModificationException. The
					// current converter field is left unchanged even if it was removed from the
					// map.
					it.remove();
					possibleUnits = null;
				}
			}
		}
	}

	/**
	 * @see DataAxis#isLinearConversions()
	 */
	public boolean isLinearConversions() {

		// False for non-linear converters and for any converter that does not implement
		// LinearUnitConverter.
		return (converter instanceof LinearUnitConverter);

	}

	/**
	 * @see DataAxis#getConverter()
	 */
	public UnitConverter getConverter() {

		return converter;

	}
}
