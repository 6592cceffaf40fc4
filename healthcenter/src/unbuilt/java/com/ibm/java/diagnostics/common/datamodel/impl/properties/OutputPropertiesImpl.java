package com.ibm.java.diagnostics.common.datamodel.impl.properties;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.DataAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.common.util.weak.WeakHashSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds per-unit axis bounds, per-displayer settings and cached axes for one data set, and tells
 * property listeners and registered axes when the bounds change.
 */
public class OutputPropertiesImpl implements OutputProperties {


    private static final Logger TRACE = LogFactory.getTrace(OutputProperties.class);
    private final String CLASSNAME = this.getClass().getName();
    private static final String CONSTRUCTOR = "constructor";

    /**
     *Maps units to the minimum for this OutputProperties object.
     */
    private final Map<String, DataPoint> minimumX;

    /**
     *Maps units to the maximum for this OutputProperties object.
     */
    private final Map<String, DataPoint> maximumX;
    /**
     *Maps units to the minimum for this OutputProperties object.
     */
    private final Map<String, DataPoint> minimumY;

    /**
     *Maps units to the maximum for this OutputProperties object.
     */
    private final Map<String, DataPoint> maximumY;

    /**
     * Keyed by displayer id; as a HashMap it accepts null ids and null values.
     */
    private final Map<String, Object> displayerProperties;


    /** The xAxis is referenced internally */
    private XAxis xAxis;

    /** The yAxis is cached by name */
    private Hashtable<String, YAxis> yAxisCache;

    /** The xAxis is referenced internally */
    private XDataAxis xDataAxis;

    /** The yAxis is cached by name */
    private Hashtable<String, YDataAxis> yDataAxisCache;

    /**
     * The Data argument is not kept. Every map starts empty and the axes stay unset until their
     * setters are called.
     */
    public OutputPropertiesImpl(Data ds) {
    	TRACE.entering(CLASSNAME, CONSTRUCTOR);
        displayerProperties = new HashMap<String, Object>();
        listeners = new WeakHashSet<OutputPropertiesListener>();
        // Weak keys: a units entry stays only while its unit string is strongly reachable
        // elsewhere, after which it may be discarded along with its registered axes.
        xboundsListeners = new WeakHashMap<String, Set<DataAxisImpl>>();
        yboundsListeners = new WeakHashMap<String, Set<DataAxisImpl>>();
        // The bound maps are TreeMaps with natural ordering, so a null units key throws
        // NullPointerException on both get and put.
        minimumX = new TreeMap<String, DataPoint>();
        maximumX = new TreeMap<String, DataPoint>();
        minimumY = new TreeMap<String, DataPoint>();
        maximumY = new TreeMap<String, DataPoint>();
        // Hashtable rejects null keys and values, so setYAxis and setYDataAxis need both to be
        // non-null.
        yAxisCache = new Hashtable<String, YAxis>();
        yDataAxisCache = new Hashtable<String, YDataAxis>();
        xAxis = null;

    	TRACE.exiting(CLASSNAME, CONSTRUCTOR);
    }

	public Object getDisplayerProperties(String displayerId) {
		return displayerProperties.get(displayerId);
	}

	public void setDisplayerProperties(String displayerId, Object object) {
		displayerProperties.put(displayerId, object);
	}

    /**
     * Axes registered for these units update their bounds before the property listeners see the
     * event. notifyListeners then refreshes every registered axis again, including these.
     */
    public void setMinimumX(String units, DataPoint value) {
        minimumX.put(units, value);
        notifyXBoundsListeners(units);
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }

    public void setMaximumX(String units, DataPoint value) {
        maximumX.put(units, value);
        notifyXBoundsListeners(units);
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }

    public void setMinimumY(String units, DataPoint value) {
        minimumY.put(units, value);
        notifyYBoundsListeners(units);
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }

    public void setMaximumY(String units, DataPoint value) {
        maximumY.put(units, value);
        notifyYBoundsListeners(units);
        notifyListeners(new OutputPropertiesChangedEvent(true));

    }

    /**
     * Null when no minimum has been set for these units, or after clearMinimumX.
     */
    public DataPoint getMinimumX(String units) {
        DataPoint value = minimumX.get(units);
        return value;
    }

    public DataPoint getMaximumX(String units) {
        DataPoint value = maximumX.get(units);
        return value;
    }

    public DataPoint getMinimumY(String units) {
        DataPoint value = minimumY.get(units);
        return value;
    }

    public DataPoint getMaximumY(String units) {
        DataPoint value = maximumY.get(units);
        return value;
    }

	/**
	 * Clears the bound for every unit. No per-unit call is made here; the axes are refreshed
	 * through notifyListeners, which updates all registered axes.
	 */
	public void clearMaximumX() {
		maximumX.clear();
        notifyListeners(new OutputPropertiesChangedEvent(true));
	}

	/**
	 * Holds listenerLock while iterating; each notifyXBoundsListeners call enters the same
	 * monitor again, which is reentrant.
	 */
	private void notifyAllXBoundsListeners() {
		synchronized (listenerLock) {
			Iterator<String> keys = xboundsListeners.keySet().iterator();
			while (keys.hasNext()) {
				String units = keys.next();
				notifyXBoundsListeners(units);
			}
		}
	}

	public void clearMaximumY() {
		maximumY.clear();
        notifyListeners(new OutputPropertiesChangedEvent(true));
	}

	public void clearMinimumX() {
		minimumX.clear();
        notifyListeners(new OutputPropertiesChangedEvent(true));
	}

	public void clearMinimumY() {
		minimumY.clear();
        notifyListeners(new OutputPropertiesChangedEvent(true));
	}

	private void notifyAllYBoundsListeners() {
		// Holding the lock while iterating works because notifyYBoundsListeners enters the same
		// monitor again, and Java monitors are reentrant.
		synchronized (listenerLock) {
			Iterator<String> keys = yboundsListeners.keySet().iterator();
			while (keys.hasNext()) {
				String units = keys.next();
				notifyYBoundsListeners(units);
			}
		}
	}

    /**
     * Weak set so listeners will be removed automatically if they have been
     * GCed and to prevent them from stopping us from being GCed.
     */
    private final Set<OutputPropertiesListener> listeners;


    public void addListener(OutputPropertiesListener opl) {
        listeners.add(opl);
    }

    public void removeListener(OutputPropertiesListener opl) {
        listeners.remove(opl);
    }


    /**
     * Notifications are enabled initially. While they are disabled, neither
     * the property listeners nor the bounds listeners are invoked.
     */
    private boolean notificationsEnabled = true;


    /**
     * Nothing is queued while disabled: bound changes made meanwhile reach no listener, and
     * enableNotifications fires nothing, so callers must notify afterwards.
     */
    public void disableNotifications() {
    	notificationsEnabled=false;
	}

    public void enableNotifications() {
    	notificationsEnabled=true;
	}

	/**
     * Invokes the listeners for this output properties object.
     */
    public void notifyListeners(boolean b) {
        // Wraps the flag in an OutputPropertiesChangedEvent; the setters and clear methods always
        // pass true.
        notifyListeners(new OutputPropertiesChangedEvent(b));
    }

    /**
     * Invokes the bounds listeners and then the listeners for this output properties object.
     * @param evt the event passed to each listener
     */
    public void notifyListeners(OutputPropertiesChangedEvent evt) {

		/* Check if we have notifications enabled. If not, just return. */
		if (   notificationsEnabled   )  {

		    // Every registered axis, for every unit, is refreshed on each notification, not only
		    // those whose units changed.
		    notifyAllXBoundsListeners();
		    notifyAllYBoundsListeners();

		    Iterator<OutputPropertiesListener> it = listeners.iterator();
		    while (it.hasNext()) {
		        OutputPropertiesListener opl = it.next();
		        if (TRACE.isLoggable(Level.FINE)) {
		            TRACE.fine("Notifying " + opl);
		        }
		        opl.outputPropertiesChanged(evt);
		    }
		}
    }

    /**
     * Listeners on the X-axis are differentiated by the units of the axis.
     * A listener will be invoked when the X properties
     * for the specific units change.
     */
    private final Map<String, Set<DataAxisImpl>> xboundsListeners;

    /**
     * When the X bounds for the axis' units change, the axis will be
     * asked to update its bounds.
     */
    public void registerXAxisListener(XDataAxis a) {
        registerAxis(a, xboundsListeners);
    }

    /**
     * When the Y bounds for the axis' units change, the axis will be
     * asked to update its bounds.
     */
    public void registerYAxisListener(YDataAxis a) {
        registerAxis(a, yboundsListeners);
    }

    private final Object listenerLock = new Object();

    /**
     * Listeners on the Y-axis are differentiated by the units of the axis.
     * A listener will be invoked when the Y properties
     * for the specific units change.
     */
    private final Map<String, Set<DataAxisImpl>> yboundsListeners;

    /**
     * The axis must be a DataAxisImpl or the cast throws ClassCastException. Axes are grouped by
     * base unit name, and registering the same axis twice keeps one entry.
     */
    private void registerAxis(DataAxis a, Map<String, Set<DataAxisImpl>> listeners) {
        synchronized (listenerLock) {
            String units = a.getBaseUnitName();
            Set<DataAxisImpl> s = listeners.get(units);
            if (s == null) {
                s = new HashSet<DataAxisImpl>();
                listeners.put(units, s);
            }
            s.add((DataAxisImpl) a);
        }
    }

    private void notifyXBoundsListeners(String units) {
		/* Check if we have notifications enabled. */
		if (notificationsEnabled == true) {
	    	synchronized (listenerLock) {
	            Set<DataAxisImpl> boundsListeners = xboundsListeners.get(units);
	            if (boundsListeners != null) {
	                Iterator<DataAxisImpl> it = boundsListeners.iterator();
	                while (it.hasNext()) {
	                    DataAxisImpl a = it.next();
	                    a.updateBounds();
	                }
	            }
	        }
		}

    }

    private void notifyYBoundsListeners(String units) {

		/* Check if we have notifications enabled. */
		if (notificationsEnabled == true) {
    		synchronized (listenerLock) {
	            Set<DataAxisImpl> boundsListeners = yboundsListeners.get(units);
	            if (boundsListeners != null) {
	                Iterator<DataAxisImpl> it = boundsListeners.iterator();
	                while (it.hasNext()) {
	                    DataAxisImpl a = it.next();
	                    a.updateBounds();
	                }
	            }
	        }
		}
    }

    /**
     * Registered axes get no more bound updates until they register again; property listeners are
     * kept.
     */
    public void clearListenerCaches(){
        synchronized (listenerLock){
            xboundsListeners.clear();
            yboundsListeners.clear();
        }
    }

    private double rawOffset = Double.MAX_VALUE;

    public double getRawXOffset() {
		return rawOffset;
	}

	public void setRawXOffset(double d) {
		rawOffset = d;
	}

	public XAxis getXAxis(){
        return xAxis;
    }

    public XDataAxis getXDataAxis() {
        return xDataAxis;
    }

    public void setXDataAxis(XDataAxis xDA) {
        this.xDataAxis = xDA;
    }

   public YAxis getYAxis(String key){
        return yAxisCache.get(key);
   }

    public void setXAxis(XAxis xAxis) {
        this.xAxis = xAxis;
    }

    public void setYAxis(String key, YAxis yAxis) {
        yAxisCache.put(key, yAxis);
    }

    public YDataAxis getYDataAxis(String key){
    	return yDataAxisCache.get(key);
    }

    public void setYDataAxis(String key, YDataAxis yDA) {
        yDataAxisCache.put(key, yDA);
    }

	/**
	 * Removes only property listeners; axes registered for bound updates stay until
	 * clearListenerCaches.
	 */
	public void removeAllListeners() {
		listeners.clear();
	}

	private TimeZone zone;

	/**
	 * Null until setTimeZone is called.
	 */
	public TimeZone getTimeZone() {
        return zone;
    }

    public void setTimeZone(TimeZone tz) {
        zone = tz;
    }

}
