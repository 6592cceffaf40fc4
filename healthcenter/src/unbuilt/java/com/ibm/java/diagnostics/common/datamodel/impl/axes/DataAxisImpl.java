/*
 * Presents an axis in a selectable unit. It keeps a map from unit name to converter, the current
 * converter and its definition, and a normalisation offset pushed to every registered converter.
 * Construction registers with properties, installs an identity converter for the base unit,
 * subscribes to the axis and then applies the axis's units. Conversion and formatting go to the
 * current converter, with NumberFormatter as the fallback when none is set. Registered
 * TwoDimensionalDataImpl listeners supply the points used to recompute bounds after switching to
 * or from a non-linear converter, and correctObsoleteBounds then passes those bounds to the
 * subclass setters.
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

	private static final String CLOSE_PARENTHESIS = ")"; //$NON-NLS-1$
	private static final String OPEN_PARENTHESIS = " ("; //$NON-NLS-1$
	/**
	 * Keyed by unit name and guarded by synchronizing on the map itself; adding a converter with
	 * an existing unit name replaces the earlier one.
	 */
	private final Map<String, UnitConverter> converters = new HashMap<String, UnitConverter>();
	private UnitConverterDefinition definition;
	private UnitConverter converter;
	protected AxisImpl axis;
	protected OutputProperties properties;
	/**
	 * Cached copy of the map's keys. getPossibleUnits rebuilds it lazily, and addUnitConverter and
	 * disableNonlinearUnitConverters reset it to null.
	 */
	private String[] possibleUnits;
	private static final String[] UNIT_TEMPLATE_ARRAY = new String[0];
	/**
	 * Starts at Double.MAX_VALUE so the first smaller value passed to updateNormalisation becomes
	 * the offset; it is only ever lowered.
	 */
	protected double rawOffset = Double.MAX_VALUE;
	private final Set<TwoDimensionalDataImpl> axisListeners = new WeakHashSet();
	private DataPoint minimum;
	private DataPoint maximum;
	private final String baseUnit;
	/**
	 * Recomputed on each successful setUnits: true when that switch went to or from a non-linear
	 * converter.
	 */
	private boolean boundsObsolete;

	private static final Logger TRACE = LogFactory.getTrace(DataAxisImpl.class);

	public DataAxisImpl(Axis axis, OutputProperties properties, String baseUnit) {
		this.axis = (AxisImpl) axis;
		this.properties = properties;
		this.baseUnit = baseUnit;
		// Runs before any converter is set, so a subclass override sees converter and definition
		// still null.
		this.registerWithProperties();
		final UnitConverter plainConverter = new IdentityConverter(axis
				.getLabel(), baseUnit);
		// Must run before the next line, which reads definition to get the key; for the identity
		// converter that key is the base unit.
		setConverter(plainConverter);
		converters.put(definition.getUnitName(), plainConverter);
		this.axis.addAxisUnitListener(this);
		// This switches only if a converter for the axis's units is already registered; otherwise
		// the identity converter stays current.
		setUnits(axis.getUnits());
	}

	protected abstract void registerWithProperties();

	public String getLabel() {
		String label = null;

		// Prefers the current definition's label and falls back to the axis label when the
		// definition or its label is missing.
		if ((definition != null) && (definition.getLabel() != null)) {
			label = definition.getLabel();
		}

		if (label == null) {
			label = axis.getLabel();
		}

		return label;
	}

	public String getUnits() {
		return definition.getUnitName();
	}

	public String getBaseUnitName() {
		return baseUnit;
	}

	/**
	 * Registers a new unit converter for this axis.
	 * 
	 * @param unitConverter
	 * @throws JavaDiagnosticsException
	 */
	public void addUnitConverter(UnitConverter unitConverter)
			throws JavaDiagnosticsException {
		// A null converter is ignored without error.
		if (unitConverter != null) {
			final UnitConverterDefinition newDefinition = unitConverter
					.getDefinition();

			// Rejects a converter whose base unit differs from this axis's base unit, raising a
			// localized message that names both units.
			if (!this.baseUnit.equals(newDefinition.getBaseUnitName())) {
				throw new JavaDiagnosticsException(MessageFormat.format(com.ibm.java.diagnostics.common.datamodel.impl.util.Messages.getString("DataAxisImpl.units.warning"), this.baseUnit, unitConverter.getDefinition().getBaseUnitName())); //$NON-NLS-1$		
			}

			// Gives the newcomer the current offset so that it agrees with the converters already
			// registered.
			unitConverter.setOffset(rawOffset);
			synchronized (converters) {
				converters.put(newDefinition.getUnitName(), unitConverter);
			}

			possibleUnits = null;

			// if the new units match those of the axis, then switch to them
			// automatically
			if ((axis != null) && (unitConverter != null)) {
				// Looks up the axis's preferred units in the map that was just updated. For
				// example, if the axis prefers "MB" and this converter is keyed "MB", the lookup
				// returns its definition and it becomes the current converter.
				final UnitConverterDefinition definition = getConverterDefinition(axis
						.getUnits());
				if ((definition != null)
						&& definition.equals(unitConverter.getDefinition())) {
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
	 * Gets the list of possible units for this axis.
	 * 
	 * @return the list of possible units
	 */
	public String[] getPossibleUnits() {
		// Rebuilds the cache from the map's keys on the first call after a change; the order
		// follows HashMap iteration.
		if (possibleUnits == null) {
			synchronized (converters) {
				possibleUnits = converters.keySet().toArray(UNIT_TEMPLATE_ARRAY);
			}
		}
		if (possibleUnits != null) {
			// Hands out a copy so callers cannot alter the cached array.
			final String[] tempPossibleUnits = new String[possibleUnits.length];
			System.arraycopy(possibleUnits, 0, tempPossibleUnits, 0, possibleUnits.length);
			return tempPossibleUnits;
		} else {
			return null;
		}
	}

	/**
	 * Gets the definition for a particular unit converter.
	 * 
	 * @param unitName
	 * @return the definition for the specified unit converter.
	 */
	public UnitConverterDefinition getConverterDefinition(String unitName) {
		// Returns null when no converter is registered under that unit name.
		UnitConverterDefinition definition = null;
		final UnitConverter possibleConverter = getUnitConverter(unitName);
		if (possibleConverter != null) {
			definition = possibleConverter.getDefinition();
		}
		return definition;
	}

	/**
	 * Sets the units for this axis.
	 * 
	 * @param unitName
	 *            the units to use.
	 */
	public void setUnits(String unitName) {
		TRACE.finer("setUnits - " + unitName + " listeners: " + axisListeners.size()); //$NON-NLS-1$ //$NON-NLS-2$		
		// Null or unregistered unit names leave the current converter unchanged.
		if (unitName != null) {
			final UnitConverter possibleConverter = getUnitConverter(unitName);
			if (possibleConverter != null) {

				final boolean newConverterIsNonLinear = possibleConverter instanceof NonLinearUnitConverter;
				final boolean oldConverterIsNonLinear = converter instanceof NonLinearUnitConverter;
				boundsObsolete = oldConverterIsNonLinear
						|| newConverterIsNonLinear;
				if (boundsObsolete) {
					// We've switched to or from a non-linear converter, so the
					// existing bounds for this axis are invalid.
					cropTuples();
				}
				// cropTuples has already run at this point, while the old converter is still
				// current.
				setConverter(possibleConverter);

				if (TRACE.isLoggable(Level.FINER)) {
					TRACE.finer("Successfully changed units to " + unitName); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Does nothing unless the last setUnits flagged the bounds obsolete. Otherwise it reapplies
	 * the minimum and maximum recorded by cropTuples through the subclass setters, with property
	 * notifications suspended around both calls.
	 */
	public void correctObsoleteBounds() {
		if (boundsObsolete) { // Check that we have inconsistancies between the
								// axis and its listeners and knock on some
								// doors
			properties.disableNotifications();
			if (minimum != null) {
				setMinimumBound(minimum);
			}

			if (maximum != null) {
				setMaximumBound(maximum);
			}
			properties.enableNotifications();
		}
	}

	/**
	 * Recomputes minimum and maximum as the smallest and largest values across all registered data
	 * sets, using the subclass getMinimum, getMaximum and getValue. It runs only when a stored
	 * bound is a plain DataPoint rather than a DataPointBuilder. It replaces only bounds that were
	 * non-null, and a replaced bound becomes null if no data set yields a point.
	 */
	private void cropTuples() {
		DataPointBuilder newMinimum = null;
		DataPointBuilder newMaximum = null;
		// The start values sit at opposite extremes so any finite value found replaces them.
		double minValue = Double.MAX_VALUE;
		double maxValue = -Double.MAX_VALUE;
		if (((minimum != null) && !(minimum instanceof DataPointBuilder))
				|| ((maximum != null) && !(maximum instanceof DataPointBuilder))) {
			// Recalculate min and max
			synchronized (axisListeners) {
				final Iterator<TwoDimensionalDataImpl> it = axisListeners.iterator();
				while (it.hasNext()) {
					final TwoDimensionalData tuple = it.next();
					// The returned points are not used; the call happens before each data set is
					// queried.
					tuple.getDataPoints();

					final DataPointBuilder min = getMinimum(tuple);
					if ((min != null) && (getValue(min) < minValue)) {
						newMinimum = min;
						minValue = getValue(min);
					}
					final DataPointBuilder max = getMaximum(tuple);
					if ((max != null) && (getValue(max) > maxValue)) {
						newMaximum = max;
						maxValue = getValue(max);
					}
				}
			} /* synchronized */
			if (minimum != null) {
				minimum = newMinimum;
			}

			if (maximum != null) {
				maximum = newMaximum;
			}
		}
	}

	protected abstract DataPointBuilder getMinimum(TwoDimensionalData tuple);

	protected abstract DataPointBuilder getMaximum(TwoDimensionalData tuple);

	protected abstract double getValue(DataPointBuilder dataPointBuilder);

	/**
	 * Every converter switch passes through here, keeping converter and definition in step and
	 * giving the new converter the current offset.
	 */
	private final void setConverter(UnitConverter possibleConverter) {
		this.converter = possibleConverter;
		this.definition = this.converter.getDefinition();
		converter.setOffset(rawOffset);
	}

	public final double convert(double n) {
		if (converter != null) {
			// Sequence number 0 is passed for the single-argument form.
			return converter.convert(n, 0);
		}
		return n;
	}

	public final double convert(double n, String units) {
		if (converter != null) {
			// Uses the named unit's converter whatever the current one is; an unregistered unit
			// yields NaN.
			final UnitConverter possibleConverter = getUnitConverter(units);
			if (possibleConverter != null) {
				return possibleConverter.convert(n, 0);
			}
			return Double.NaN;
		}
		return n;
	}

	public final double convert(double number, int sequenceNumber) {
		if (converter != null) {
			return converter.convert(number, sequenceNumber);
		}
		return number;
	}

	public final double convert(double number, int sequenceNumber, String units) {
		if (converter != null) {
			// Same lookup as convert(double, String), but passes the given sequence number; an
			// unregistered unit yields NaN.
			final UnitConverter possibleConverter = getUnitConverter(units);
			if (possibleConverter != null) {
				return possibleConverter.convert(number, sequenceNumber);
			}
			return Double.NaN;
		}
		return number;
	}

	public final String format(double number, int sequenceNumber) {
		if (converter != null) {
			return converter.format(number, sequenceNumber);
		}
		// Without a converter, the number is formatted as given, with magnitude-based rounding.
		return NumberFormatter.prettyString(number);
	}

	public final String format(double number, int sequenceNumber, int digits) {
		if (converter != null) {
			return converter.format(number, sequenceNumber, digits);
		}
		return NumberFormatter.prettyString(number, digits);
	}

	public String formatUnconverted(double n) {
		if (converter != null) {
			return converter.unconvertedFormat(n);
		}
		return NumberFormatter.prettyString(n);
	}

	public String formatUnconverted(double n, int digits) {
		if (converter != null) {
			return converter.unconvertedFormat(n, digits);
		}
		return NumberFormatter.prettyString(n, digits);
	}

	public final double parse(String number) {
		if (converter != null) {
			return converter.parseUnconverted(number);
		}
		return Double.parseDouble(number);
	}

	@Override
	public String toString() {
		if (definition != null) {
			String label = definition.getLabel();
			if (label == null) {
				label = axis.getLabel();
			}
			// axes of type 1 are labelled without units
			if (axis.getType() != 1) {
				return label + OPEN_PARENTHESIS + definition.getUnitName()
						+ CLOSE_PARENTHESIS;
			} else {
				return label;
			}
		} else {
			return axis.toString();
		}
	}

	@Override
	public boolean equals(Object object) {
		// Equality is identity only, so two distinct data axes are never equal even when their
		// labels and units match.
		if (this == object) {
			return true;
		}
		return false;
	}

	/**
	 * Orders data axes by label; any object that is not a DataAxisImpl makes this axis compare as
	 * greater.
	 */
	public int compareTo(Object d) {
		if (this == d) {
			return 0;
		} else if (d instanceof DataAxisImpl) {
			return getLabel().compareTo(((DataAxisImpl) d).getLabel());
		} else {
			return 1;
		}
	}

	@Override
	public int hashCode() {
		// The hash follows toString, so it changes whenever the label or the current units change.
		return toString().hashCode();
	}

	public void resetCropping() {
		// Re-reads both bounds from the subclass. Then, while holding the listener set's lock,
		// each registered data set resets its own cropping.
		minimum = getMinimumBound();
		maximum = getMaximumBound();

		synchronized (axisListeners) {
			final Iterator<TwoDimensionalDataImpl> i = axisListeners.iterator();
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.finer("setNorm:" + axisListeners.size()); //$NON-NLS-1$
			}
			while (i.hasNext()) {
				final TwoDimensionalDataImpl twoDimensionalData = i.next();
				twoDimensionalData.resetCropping();
			}
		} /* synchronized */
	}

	private void setOffset(double offset) {
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer(getLabel() + " updating normalisation offset to " //$NON-NLS-1$
					+ offset + "."); //$NON-NLS-1$
		}

		// The offset is recorded and pushed to every registered converter, not just the current
		// one, so switching units keeps the same normalisation.
		rawOffset = offset;
		synchronized (converters) {
			final Iterator<UnitConverter> it = converters.values().iterator();
			while (it.hasNext()) {
				final UnitConverter unitConverter = it.next();
				unitConverter.setOffset(offset);
			}
		}
	}

	public double getNormalisationOffset() {
		return rawOffset;
	}

	public void addListener(TwoDimensionalDataImpl tuple) {
		synchronized (axisListeners) {
			// With FINER tracing on, a warning is logged on each addition made when the set
			// already holds a nonzero multiple of 1000 entries, such as 1000 or 2000.
			if (TRACE.isLoggable(Level.FINER) && (axisListeners.size() > 0)
					&& ((axisListeners.size() % 1000) == 0)) {
				TRACE.finer("Potential memory leak: add # " + axisListeners.size() + " " + tuple.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			axisListeners.add(tuple);
		}
	}

	public boolean shouldFormatWithUnits() {
		if (converter != null) {
			return converter.shouldFormatWithUnits();
		}
		// Without a converter, values are formatted with units by default.
		return true;
	}

	public void updateNormalisation(double value) {
		// Keeps the smallest value seen. For example, calls with 50, then 20, then 30 leave the
		// offset at 20, and each lowering is propagated to every converter.
		if (value < rawOffset) {
			setOffset(value);
		}
	}

	public Axis getAxis() {
		return axis;
	}

	public abstract DataPoint getMaximumBound();

	public abstract DataPoint getMinimumBound();

	public abstract void setMaximumBound(DataPoint maximum);

	public abstract void setMinimumBound(DataPoint minimum);

	public void updateBounds() { // Looks at the axis and updates internal min
									// and max
		final DataPoint newminimum = getMinimumBound();
		final DataPoint newmaximum = getMaximumBound();
		// Compares by reference, so a new DataPoint object with equal values still counts as a
		// change and triggers resetCropping.
		if ((newmaximum != maximum) || (newminimum != minimum)) {
			minimum = newminimum;
			maximum = newmaximum;
			resetCropping(); // Force update.
		}
	}

	// Removes all non-linear unit converters from this axis.
	public void disableNonlinearUnitConverters() {
		synchronized (converters) {
			// Removal goes through the iterator so the map can be modified during the loop. The
			// converter field is left as it was even if its entry is removed.
			final Iterator<UnitConverter> iterator = converters.values().iterator();
			while (iterator.hasNext()) {
				UnitConverter converter = iterator.next();
				if (converter instanceof NonLinearUnitConverter) {
					iterator.remove();
					possibleUnits = null;
				}
			}
		}
	}

	public boolean isLinearConversions() {
		// Returns false for non-linear converters and for any converter that is not a
		// LinearUnitConverter.
		return (converter instanceof LinearUnitConverter);
	}

	public UnitConverter getConverter() {
		return converter;
	}

}
