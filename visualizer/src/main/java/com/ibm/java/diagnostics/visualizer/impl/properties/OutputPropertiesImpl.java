/*
 * Keeps the display state for one data set's charts: which tuple, structured and unstructured IDs
 * to show, crop bounds for each axis keyed by unit name, zoom fractions, axis units, cached axis
 * objects, per-displayer objects and save dimensions. Setters compare the new value with the
 * current one and notify OutputPropertiesListener instances only on a real change, while zoom
 * changes go to a separate set of ZoomListener instances. Between disableNotifications and
 * enableNotifications, changes only set pending flags, and enableNotifications turns those flags
 * into at most one properties event and one zoom notification. Axis units are written to
 * SmartPreferences under a key built from the axis ID, and preferenceChange reads validated units
 * back when preferences change.
 */
package com.ibm.java.diagnostics.visualizer.impl.properties;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.axes.XAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YAxis;
import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.axes.AxisUnits;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.preferences.PreferencesImportListener;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.impl.properties.ids.StructuredIDsToDisplayPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.properties.ids.TupleIDsToDisplayPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.properties.ids.UnstructuredIDsToDisplayPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.util.weak.WeakHashSet;
import com.ibm.java.diagnostics.visualizer.properties.IDsToDisplayProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.visualizer.properties.ZoomListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * 
 * Houses information about fields and objects that should be displayed, and zooming.
 *
 */

public class OutputPropertiesImpl implements OutputProperties, PreferencesImportListener {

    /**
     * Method name passed to the trace entering and exiting calls in the constructor.
     */
    private static final String CONSTRUCTOR = "constructor"; // NON-NLS-1$

    /**
     * The logger is obtained for the OutputProperties interface, while CLASSNAME below uses the
     * runtime class, so a subclass is traced under its own name.
     */
    private static final Logger TRACE = LogFactory.getTrace(OutputProperties.class);
    private final String CLASSNAME = this.getClass().getName();

    /**
     * An object that facilitates the checking of whether a particular tuple field should be displayed
     */

    private IDsToDisplayProperties tupleFieldsToDisplay;

    /**
     * An object that facilitates the checking of whether a particular structured field should be displayed
     */

    private IDsToDisplayProperties structuredFieldsToDisplay;

    /**
     * An object that facilitates the checking of whether an unstructured field should be displayed
     */

    private IDsToDisplayProperties unstructuredFieldsToDisplay;

    /**
     * Opaque objects keyed by displayer ID, stored and returned as given; an unknown ID yields
     * null.
     */
    private Map<String, Object> displayerProperties;

    /**
     * Crop bounds keyed by unit name; as TreeMaps with natural ordering they reject a null unit
     * key with a NullPointerException, but they accept null bound values.
     */
    private Map<String, Double> minimumX;
    private Map<String, Double> maximumX;
    private Map<String, Double> minimumY;
    private Map<String, Double> maximumY;

    /**
     * While false, change notifications only set croppingChanged, unitsChanged, notificationQueued
     * or zoomChanged, which enableNotifications later flushes.
     */
    private boolean notificationsEnabled = true;
    private boolean croppingChanged = false;
    private boolean unitsChanged = false;
    private boolean notificationQueued = false;
    private SmartPreferences preferences;

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Joined with the axis ID to form the preference name under which each axis's units are saved.
     */
    private final String axisUnitPreferencePrefix = "OutputPropertiesImpl_axis.units_"; // NON-NLS-1$
    private Set<OutputPropertiesListener> listeners;

    /**
     * A Hashtable, so a null axis name or a null YAxis passed to setYAxis throws a
     * NullPointerException.
     */
    private Hashtable<String, YAxis> yAxisCache;
    private XAxis xAxis;

    /**
     * Null means no save size has been set.
     */
    private Integer saveHeight = null;
    private Integer saveWidth = null;


    private DataSet dataSet;

    public OutputPropertiesImpl(DataSet dataSet) {
        TRACE.entering(CLASSNAME, CONSTRUCTOR);
        this.dataSet = dataSet;

        this.displayerProperties = new HashMap<String, Object>();

        this.preferences = GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences();
        // Only instances with a data set follow preference changes; without one, preferenceChange
        // is never triggered through this registration.
        if (dataSet != null) preferences.addPreferenceListener(this);

        this.yAxisCache = new Hashtable<>();
        this.xAxis = null;

        // Property listeners are kept in a WeakHashSet, unlike the HashSet used for zoom
        // listeners.
        this.listeners = new WeakHashSet();

        this.minimumX = new TreeMap<String, Double>();
        this.maximumX = new TreeMap<String, Double>();

        this.minimumY = new TreeMap<String, Double>();
        this.maximumY = new TreeMap<String, Double>();


        // Runs last because each helper is constructed with a reference to this object, so every
        // map and set already exists.
        initialiseFieldsToDisplay();

        TRACE.exiting(CLASSNAME, CONSTRUCTOR);

    }

    public DataSet getDataSet() {
        return dataSet;
    }

    private void initialiseFieldsToDisplay() {

        this.tupleFieldsToDisplay = new TupleIDsToDisplayPropertiesImpl(this);
        this.structuredFieldsToDisplay = new StructuredIDsToDisplayPropertiesImpl(this);
        this.unstructuredFieldsToDisplay = new UnstructuredIDsToDisplayPropertiesImpl(this);

    }


    public Object getDisplayerProperties(String displayerId) {
        return displayerProperties.get(displayerId);
    }


    public void setDisplayerProperties(String displayerId, Object object) {
        displayerProperties.put(displayerId, object);
    }

    public IDsToDisplayProperties getTupleFieldsToDisplay() {
        return tupleFieldsToDisplay;
    }

    public IDsToDisplayProperties getStructuredFieldsToDisplay() {
        return structuredFieldsToDisplay;
    }

    public IDsToDisplayProperties getUnstructuredFieldsToDisplay() {
        return unstructuredFieldsToDisplay;
    }

    /**
     * Stores and notifies only when the bound really changes: with a current 5.0, passing 5.0 does
     * nothing and passing 7.0 stores 7.0 and fires. Passing null over an existing bound stores
     * null, which reads back the same as an absent bound.
     */
    public void setMinimumX(String units, Double minX) {
        Double currentMin = getMinimumX(units);
        if ((currentMin == null && minX != null) || (currentMin != null && !currentMin.equals(minX))) {
            minimumX.put(units, minX);
            notifyCroppingChanged();
        }
    }


    /**
     * Same change test as setMinimumX, applied to the upper X bound for these units.
     */
    public void setMaximumX(String units, Double maxX) {
        Double currentMax = getMaximumX(units);
        if ((currentMax == null && maxX != null) || (currentMax != null && !currentMax.equals(maxX))) {
            maximumX.put(units, maxX);
            notifyCroppingChanged();
        }
    }


    /**
     * Same change test as setMinimumX, applied to the lower Y bound for these units.
     */
    public void setMinimumY(String units, Double minY) {
        Double currentMin = getMinimumY(units);
        if ((currentMin == null && minY != null) || (currentMin != null && !currentMin.equals(minY))) {
            minimumY.put(units, minY);
            notifyCroppingChanged();
        }
    }


    /**
     * Same change test as setMinimumX, applied to the upper Y bound for these units.
     */
    public void setMaximumY(String units, Double maxY) {
        Double currentMax = getMaximumY(units);
        if ((currentMax == null && maxY != null) || (currentMax != null && !currentMax.equals(maxY))) {
            maximumY.put(units, maxY);
            notifyCroppingChanged();
        }
    }


    @Override
    public Double getMinimumX(String units) {
        return getDataPointFromMap(units, minimumX);
    }


    @Override
    public Double getMaximumX(String units) {
        return getDataPointFromMap(units, maximumX);
    }


    @Override
    public Double getMinimumY(String units) {
        return getDataPointFromMap(units, minimumY);
    }


    @Override
    public Double getMaximumY(String units) {
        return getDataPointFromMap(units, maximumY);
    }

    /**
     * Returns null both for units never set and for units whose bound was set to null.
     */
    private final Double getDataPointFromMap(String units, Map<String, Double> map) {

        Object value = map.get(units);

        return (Double) value;
    }


    /**
     * Drops the upper X bound for every unit at once, and notifies only if at least one bound was
     * present.
     */
    public void clearMaximumX() {
        if (!maximumX.isEmpty()) {
            maximumX.clear();
            notifyCroppingChanged();
        }
    }


    /**
     * Same as clearMaximumX for the Y upper bounds.
     */
    public void clearMaximumY() {
        if (!maximumY.isEmpty()) {
            maximumY.clear();
            notifyCroppingChanged();
        }
    }

    /**
     * Same as clearMaximumX for the X lower bounds.
     */
    public void clearMinimumX() {
        if (!minimumX.isEmpty()) {
            minimumX.clear();
            notifyCroppingChanged();
        }
    }

    /**
     * Same as clearMaximumX for the Y lower bounds.
     */
    public void clearMinimumY() {
        if (!minimumY.isEmpty()) {
            minimumY.clear();
            notifyCroppingChanged();
        }
    }


    public void addListener(OutputPropertiesListener listener) {
        listeners.add(listener);
    }


    public void removeListener(OutputPropertiesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stops events being fired, until enableNotifications() is called
     */

    public void disableNotifications() {
        // Changes made from now on are only recorded as pending flags.
        notificationsEnabled = false;
    }

    /**
     * Re-enables events being fired, meaning changed properties are
     * now propagated.
     */
    public void enableNotifications() {
        notificationsEnabled = true;
        // Any pending cropping, units or queued change produces a single properties event, which
        // is sent before the zoom notification.
        if (croppingChanged || unitsChanged || notificationQueued) notifyListeners();
        if (zoomChanged) notifyZoomListeners();
    }


    /**
     * When notifications are enabled the change is announced at once; otherwise it is remembered
     * for enableNotifications.
     */
    private void notifyCroppingChanged() {
        if (notificationsEnabled) {
            croppingChanged = false;
            notifyListeners();
        } else {
            croppingChanged = true;
        }

    }

    private void notifyUnitsChanged() {
        if (notificationsEnabled) {
            unitsChanged = false;
            notifyListeners();
        } else {
            unitsChanged = true;
        }
    }


    /**
     * Public entry point: fires a new event now, or queues one while notifications are disabled.
     */
    public void notifyListeners() {
        if (notificationsEnabled) {
            notifyListeners(new OutputPropertiesChangedEvent(this));
        } else {
            notificationQueued = true;
        }


    }


    /**
     * All three pending flags are cleared before the listeners run, because this one event covers
     * every change recorded so far.
     */
    private void notifyListeners(OutputPropertiesChangedEvent event) {
        if (notificationsEnabled) {
            croppingChanged = false;
            unitsChanged = false;
            notificationQueued = false;
            Iterator<OutputPropertiesListener> iter = listeners.iterator();
            while (iter.hasNext()) {
                OutputPropertiesListener listener = iter.next();
                listener.outputPropertiesChanged(event);
            }
        }

    }


    /**
     * Null until setXAxis is called.
     */
    public XAxis getXAxis() {
        return xAxis;
    }

    public void setXAxis(XAxis xAxis) {
        this.xAxis = xAxis;
    }


    /**
     * Null for an axis name that has no cached YAxis.
     */
    public YAxis getYAxis(String axisName) {
        return yAxisCache.get(axisName);
    }

    public void setYAxis(String axisName, YAxis yAxis) {
        yAxisCache.put(axisName, yAxis);
    }

    /**
     * Zoom values are fractions of the full range; the defaults of 0 and 1 show the whole axis.
     */
    public double getXZoomStart() {
        return xZoomStart;
    }

    public double getXZoomEnd() {
        return xZoomEnd;
    }

    public double getYZoomStart() {
        return yZoomStart;
    }

    public double getYZoomEnd() {
        return yZoomEnd;
    }

    private double xZoomStart = 0;
    private double xZoomEnd = 1;
    private double yZoomStart = 0;
    private double yZoomEnd = 1;

    /**
     * 
     * @param xZoomStart
     *            - value ranging from 0 to 1.
     * @param xZoomEnd
     *            - value ranging from 0 to 1.
     * @param yZoomStart
     *            - value ranging from 0 to 1.
     * @param yZoomEnd
     *            - value ranging from 0 to 1.
     */
    public void setZoomLimits(double xZoomStart, double xZoomEnd, double yZoomStart, double yZoomEnd) {
        // Any argument that differs triggers an update, and each value is clamped into 0 to 1
        // before it is stored, for example -0.2 becomes 0 and 1.3 becomes 1. Zoom listeners are
        // told; OutputPropertiesListener instances are not.
        if (xZoomStart != this.xZoomStart || xZoomEnd != this.xZoomEnd || yZoomStart != this.yZoomStart || yZoomEnd != this.yZoomEnd) {
            this.xZoomStart = Math.max(0.0f, Math.min(xZoomStart, 1.0f));
            this.xZoomEnd = Math.max(0.0f, Math.min(xZoomEnd, 1.0f));
            this.yZoomStart = Math.max(0.0f, Math.min(yZoomStart, 1.0f));
            this.yZoomEnd = Math.max(0.0f, Math.min(yZoomEnd, 1.0f));
            notifyZoomListeners();
        }
    }

    private Set<ZoomListener> zoomListeners = new HashSet<>();

    /**
     * Units chosen for each axis; getUnits falls back to axisToInitialUnits and then to the axis
     * base unit name.
     */
    private HashMap<Axis, String> axisToUnits = new HashMap<>();
    private HashMap<Axis, String> axisToInitialUnits = new HashMap<>();

    private boolean zoomChanged = false; /* if zoom is changed while property changes are disabled, this will record it. */


    /**
     * Fires each zoom listener now, or records zoomChanged for enableNotifications while
     * notifications are disabled.
     */
    public void notifyZoomListeners() {
        if (notificationsEnabled) {
            zoomChanged = false;
            for (ZoomListener listener : zoomListeners) {
                listener.zoomChanged();
            }
        } else {
            zoomChanged = true;
        }

    }


    public void addZoomListener(ZoomListener zoomListener) {
        zoomListeners.add(zoomListener);
    }


    public void removeZoomListener(ZoomListener zoomListener) {
        zoomListeners.remove(zoomListener);
    }


    /**
     * Stored as given, with no range check; null clears the value.
     */
    public void setSaveHeight(Integer saveHeight) {
        this.saveHeight = saveHeight;
    }

    public void setSaveWidth(Integer saveWidth) {
        this.saveWidth = saveWidth;
    }

    public Integer getSaveHeight() {
        return saveHeight;
    }

    public Integer getSaveWidth() {
        return saveWidth;
    }


    /**
     * Acts only on a real change: with "MB" already set, passing "MB" does nothing. The new units
     * are stored and saved to preferences before listeners hear of it.
     */
    public void setUnits(Axis axis, String newUnits) {
        String unitsSet = axisToUnits.get(axis);

        if ((unitsSet != null && !unitsSet.equals(newUnits)) || (unitsSet == null && newUnits != null)) {
            setAxisUnits(axis, newUnits);
            notifyUnitsChanged();
        }

    }

    /**
     * The preference is saved from getUnits rather than newUnits, so a null newUnits saves the key
     * for the fallback units from axisToInitialUnits or the axis base unit.
     */
    private void setAxisUnits(Axis axis, String newUnits) {
        axisToUnits.put(axis, newUnits);
        String unitKey = AxisUnits.getPreferenceKey(getUnits(axis));
        preferences.setValue(getAxisUnitPreferenceName(axis), unitKey);

    }


    /**
     * Resolution order is chosen units, then initial units, then the axis base unit name, so the
     * result is non-null whenever the axis base unit name is.
     */
    @Override
    public String getUnits(Axis axis) {
        String units = axisToUnits.get(axis);
        if (units != null) return units;

        units = axisToInitialUnits.get(axis);
        if (units != null) return units;
        else return axis.getBaseUnitName();
    }

    /**
     * Resolves the X axis through the tuple's axis pair and applies the same fallback rules as
     * getUnits.
     */
    @Override
    public String getXUnits(TupleData data) {
        return getUnits(data.getAxisPair().getXAxis().getAxis());
    }

    @Override
    public String getYUnits(TupleData data) {
        return getUnits(data.getAxisPair().getYAxis().getAxis());
    }


    /**
     * Writes both the initial and the current units and saves the preference, but fires no event.
     */
    public void setDefaultUnits(Axis axisType, String units) {
        axisToInitialUnits.put(axisType, units);
        setAxisUnits(axisType, units);
    }

    /**
     * For example, an axis ID "heap" gives "OutputPropertiesImpl_axis.units_heap".
     */
    private String getAxisUnitPreferenceName(Axis axis) {
        return new StringBuilder(axisUnitPreferencePrefix).append(axis.getID()).toString();
    }


    @Override
    public void preferenceChange() {
        // Units are written straight into axisToUnits below, bypassing setUnits. No preference is
        // rewritten; unitsChanged is set when any axis changes units, so enableNotifications fires
        // an event for it. Notifications are left enabled afterwards even if a caller had disabled
        // them.
        disableNotifications();

        /* see whether any preferences have changed on any axis and update */
        for (Axis axis : axisToUnits.keySet()) {
            // An empty string means no usable preference, so that axis keeps its current units.
            String preferredUnits = getPreferredUnits(axis);
            if (preferredUnits.length() > 0 && !preferredUnits.equals(getUnits(axis))) {
                axisToUnits.put(axis, preferredUnits);
                unitsChanged = true;
            }
        }

        /* save new prefs in the initial units
         * note that if a particular axis doesn't have a preference set, the current units are recorded,
         * in case another plugin's preferences then change. */
        for (Axis axis : axisToUnits.keySet()) {
            axisToInitialUnits.put(axis, getUnits(axis));
        }

        enableNotifications();
    }


    /**
     * Looks for a preference for the given axis; an empty string if none is set or it is not valid.
     * 
     * @param axis
     */
    public String getPreferredUnits(Axis axis) {
        // Reads the saved preference key for this axis, as written by setAxisUnits.
        String preferredUnits = preferences.getString(getAxisUnitPreferenceName(axis));

        if (preferredUnits.length() > 0) {
            // The stored key is mapped back to units; an unknown key or units that the data set's
            // axes reject both become the empty string.
            preferredUnits = AxisUnits.getUnits(preferredUnits);
            if (preferredUnits == null || !(validateUnitSetting(axis, preferredUnits))) preferredUnits = EMPTY_STRING;
        }

        return preferredUnits;
    }


    /**
     * Returns false at the first tuple in any variant whose X or Y axis is this axis but does not
     * accept the units; if no tuple uses the axis, the units are accepted.
     */
    private boolean validateUnitSetting(Axis axis, String units) {
        /* note that dataSet will be null when showing the preferences page out of a GC r Mem display.
        * Therefore, set is valid. */

        if (dataSet == null) return true;

        for (Variant variant : dataSet.getVariants()) {
            for (TupleData tuple : variant.getTupleData()) {
                // Axes are compared by identity, not with equals.
                if (tuple.getXAxis().getAxis() == axis) {
                    if (!tuple.getXAxis().isPossibleUnit(units)) {
                        return false;
                    }
                }
                if (tuple.getYAxis().getAxis() == axis) {
                    if (!tuple.getYAxis().isPossibleUnit(units)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
