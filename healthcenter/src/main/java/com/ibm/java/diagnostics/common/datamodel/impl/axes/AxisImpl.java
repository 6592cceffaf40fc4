/*
 * Holds the shared label, type and chosen units of an axis and pushes unit changes out to every
 * DataAxisImpl registered with it. Each data axis registers itself through addAxisUnitListener.
 * setUnits then switches each listener's units and afterwards asks each one to correct its bounds,
 * while getPossibleUnits unions the unit names offered by all listeners. Each instance gets a
 * fresh RMI UID string, which toString appends to the label unless the type is 1.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.util.weak.WeakHashSet;

import java.rmi.server.UID;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.prefs.Preferences;

public abstract class AxisImpl implements Axis {
	final private String defaultUnits;
	/**
	 * Unique per instance, so two axes with the same label still give different toString and
	 * hashCode results unless the type is 1.
	 */
	final private String axisIdentifier = (new UID()).toString();
	final private String baseLabel;
	private Set<DataAxisImpl> unitAxisListeners;
	private String units;
	final private int type;
	private Preferences preferences;
	final static private String CLOSE_PARENTHESIS = ")";
	final static private String OPEN_PARENTHESIS = " (";
	private String unitsKey;

	public AxisImpl(String label, String units) {
		this(label, units, 0);
	}

	public AxisImpl(String label, String units, int type) {
		this.defaultUnits = units;
		this.baseLabel = label;
		this.unitAxisListeners = new WeakHashSet<DataAxisImpl>();
		this.type = type;

		this.units = units;
	}

	/**
	 * Add a data axis as being a listener to this axis for changes in the units
	 * setting
	 * 
	 * @param axis
	 */
	public void addAxisUnitListener(DataAxisImpl axis) {
		this.unitAxisListeners.add(axis);
	}

	/**
	 * @see Axis#getUnits
	 */
	public String getUnits() {
		// A null units value, left by setUnits(null), falls back to the constructor's units, which
		// may themselves be null.
		if (this.units != null) {
			return this.units;
		} else {
			return this.defaultUnits;
		}
	}

	/**
	 * @see Axis#getPossibleUnits
	 */
	public Set<String> getPossibleUnits() {
		Set<String> possibilities = new HashSet<String>();

		// Iterates a snapshot array of the listeners rather than the set itself.
		DataAxisImpl[] axisArray = this.unitAxisListeners.toArray(new DataAxisImpl[0]);
		for (DataAxisImpl dataAxis : axisArray) {
			String[] units = dataAxis.getPossibleUnits();
			for (int j = 0; j < units.length; j++) {
				possibilities.add(units[j]);
			}
		}

		return possibilities;
	}

	/**
	 * @see Axis#setUnits
	 */
	public void setUnits(String units) {
		this.units = units;

		// Reads back through getUnits so that a null argument sends the default units, not null,
		// to the listeners.
		String unitName = getUnits();
		for (Iterator<DataAxisImpl> it = this.unitAxisListeners.iterator(); it.hasNext();) {
			DataAxisImpl dataAxis = it.next();
			dataAxis.setUnits(unitName);
		}

		if (preferences != null && units != null) {
			preferences.put(unitsKey, unitName);
		}

		// Now check if we need to go and normalise / correct any nonlinear
		// bounds
		for (Iterator<DataAxisImpl> it = this.unitAxisListeners.iterator(); it.hasNext();) {
			DataAxisImpl dataAxis = it.next();
			dataAxis.correctObsoleteBounds();
		}
	}

	public String getAxisIdentifierName() {
		return this.axisIdentifier;
	}

	public int getType() {
		return this.type;
	}

	public String getLabel() {
		return this.baseLabel;
	}

	public boolean equals(Object object) {
		boolean equal = false;

		if (this == object) {
			equal = true;
		} else if (!(object instanceof AxisImpl)) {
			equal = false;
		} else {
			AxisImpl axis = (AxisImpl) object;
			if (this.baseLabel != null && !this.baseLabel.equals(axis.baseLabel))
				equal = false;
			else
				equal = true;
		}

		return equal;
	}

	public int hashCode() {
		// Derived from toString, so for types other than 1 the hash includes the per-instance UID.
		return toString().hashCode();
	}

	public String toString() {
		// Type 1 yields the bare label. Any other type yields the label, a space and the UID in
		// parentheses. String.valueOf turns a null label into "null".
		if (type != 1) {
			return new StringBuilder(String.valueOf(baseLabel)).append(OPEN_PARENTHESIS).append(
					axisIdentifier).append(CLOSE_PARENTHESIS).toString();
		} else {
			return baseLabel;
		}
	}

}
