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
 * Storage for any data that shouldn't be held on the various components of the  
 * visual output.<p>
 *
 * It is shared between all of the components sharing the same set of visual output properties.  
 */
public class OutputPropertiesImpl implements OutputProperties {


    private static final String CONSTRUCTOR = "constructor"; //$NON-NLS-1$ 
    /**
     * Trace
     */
    private static final Logger TRACE = LogFactory.getTrace(OutputProperties.class);

    /**
     * Classname, used for tracing
     */
    private final String CLASSNAME = getClass().getName();
    
    /**
     * Stores the properties of the different displayers, keyed by displayer id.
     */
    private final Map<String, Object> displayerProperties;
    
	/**
	 * The minimum xAxis point per units.
	 */
	private final Map<String, DataPoint> minimumX;

	/**
	 * The maximum xAxis point.
	 */
	private final Map<String, DataPoint> maximumX;
	
	/**
	 * The minimum yAxis point.
	 */
	private final Map<String, DataPoint> minimumY;
	
	/**
	 * The maximum yAxis point.
	 */
	private final Map<String, DataPoint> maximumY;
	
	/**
	 * The x axes, keyed by base unit name, which require notification when there 
	 * is a change to the bounds of their axis.  This Map is populated by 
	 * 'registerXAxisListener()'.
	 */
	final private Map<String, Set<DataAxisImpl>> xboundsListeners;
	
	/**
	 * As per 'xboundsListeners'
	 */
	final private Map<String, Set<DataAxisImpl>> yboundsListeners;
	
	/**
	 * Whether listeners are notified of changes.
	 * 
	 * @see #disableNotifications()
	 */
	private boolean notificationsEnabled = true;
	
    /**
     * Listeners for changes to these properties.
     */
    private final Set<OutputPropertiesListener> listeners;
	
	/**
	 * The raw offset of the X axis.
	 */
	private double rawOffset = Double.MAX_VALUE;
    
	private final Object listenerLock = new Object();
	
	/**
	 * Cache to store various computed YAxis per partition Id
	 */
	private Hashtable<String,YAxis> yAxisCache;
    
    /**
     * XAxis to represent the displayers XAxis.
     */
    private XAxis xAxis;
    
    /**
     * Cache XAxis.
     */
    private XDataAxis xDataAxis;
    
    /**
     * Cache to store various computed YDataAxis per name
     */
    private Hashtable<String,YDataAxis> yDataAxisCache;
    
    /**
     * The time zone - available to all displayers.
     */
    private TimeZone zone;
	

	
	/**
	 * Creates empty output properties.
	 * 
	 */
	public OutputPropertiesImpl(Data data) {
		
	    TRACE.entering(CLASSNAME, CONSTRUCTOR);
		
        displayerProperties = new HashMap<String, Object>();
		// Listeners are held weakly, so a listener that nobody else references can stop receiving
		// events without removeListener.
		listeners = new WeakHashSet<OutputPropertiesListener>();
        // Weak keys let a units entry be dropped once nothing else holds that key string, so
        // registered axes may stop being notified.
        xboundsListeners = new WeakHashMap<String, Set<DataAxisImpl>>();
		yboundsListeners = new WeakHashMap<String, Set<DataAxisImpl>>();
		minimumX = new TreeMap<String, DataPoint>();
		maximumX = new TreeMap<String, DataPoint>();
		minimumY = new TreeMap<String, DataPoint>();
		maximumY = new TreeMap<String, DataPoint>();
        
		yAxisCache = new Hashtable<String,YAxis>();
		yDataAxisCache = new Hashtable<String,YDataAxis>();

		xAxis = null;
		
		TRACE.exiting(CLASSNAME, CONSTRUCTOR);

	}
	
    /**
     * Returns the properties for a particular data displayer, identified by its id.
     *  
     * @param id identifier of the data displayer whose properties should be returned.
     * @return the properties for a particular data displayer, identified by its id.
     */
    public Object getDisplayerProperties(String id) {
        Object result = displayerProperties.get(id);
        return result;
    }
    
    /**
     * Sets the properties for a particular data displayer, identified by its id.
     *  
     * @param id identifier of the data displayer whose properties should be set.
     * @param displayerSpecificProperties the displayer specific properties.
     */
    public void setDisplayerProperties(String id, Object displayerSpecificProperties) {
        displayerProperties.put(id, displayerSpecificProperties);
    }
    
    /**
     * Sets the units and value of the minimum X point for the current data.
     * 
     * @param units the units of the new minimum X axis value.
     * @param xValue the value of the new minimum X axis value.
     */
    public void setMinimumX(String units, DataPoint xValue) {
    	
    	minimumX.put(units, xValue);
    	// Axes are updated before the general listeners, so displayers see the new bounds when
    	// they reparse.
    	notifyXBoundsListeners(units);
        // Force all displayers to reparse.
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }
    
    /**
     * Sets the units and value of the maximum X point for the current data.
     * 
     * @param units the units of the maximum X value.
     * @param xValue the maximum X value.
     */
    public void setMaximumX(String units, DataPoint xValue) {
    	
    	maximumX.put(units, xValue);
    	notifyXBoundsListeners(units);
        // Force all displayers to reparse.
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }
    
    /**
     * Sets the units and value of the minimum Y point for the current data.
     * 
     * @param units the units of the minimum Y value.
     * @param yValue the minimum Y value.
     */
    public void setMinimumY(String units, DataPoint yValue) {
    	
    	minimumY.put(units, yValue);
    	notifyYBoundsListeners(units);
        // Force all displayers to reparse.
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }
    
    /**
     * Sets the units and value of the maximum Y point for the current data.
     * 
     * @param units the units of the maximum Y value.
     * @param yValue the maximum Y value.
     */
    public void setMaximumY(String units, DataPoint yValue) {
    	
    	maximumY.put(units, yValue);
    	notifyYBoundsListeners(units);
        // Force all displayers to reparse.
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }
    
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties#getMinimumX(java.lang.String)
     */
    public DataPoint getMinimumX(String units) {
    	DataPoint value = minimumX.get(units); 
    	return value;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties#getMaximumX(java.lang.String)
     */
    public DataPoint getMaximumX(String units) {
    	DataPoint value = maximumX.get(units); 
    	return value;
    }
    
    
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties#getMinimumY(java.lang.String)
     */
    public DataPoint getMinimumY(String units) {
    	DataPoint value = minimumY.get(units);
    	return value;
    }
    
    
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties#getMaximumY(java.lang.String)
     */
    public DataPoint getMaximumY(String units) {
    	DataPoint value = maximumY.get(units);
    	return value;
    }
    
    /**
     * Clear the value of the maximum X point.
     */
    public void clearMaximumX() {
        // Clearing bounds does not call the bounds listeners directly, but notifyListeners below
        // refreshes every registered axis.
        maximumX.clear();
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }

    /**
     * Notifies all listeners on the xAxis collection.
     */
    private void notifyAllXBoundsListeners() {

        // Holding the lock across the whole walk keeps registerAxis from changing the map during
        // iteration.
        synchronized (listenerLock) {
            Iterator<String> keys = xboundsListeners.keySet().iterator();
            while (keys.hasNext()) {
                String units = keys.next();
                notifyXBoundsListeners(units);
            }
        }
    }

    
    /**
     * Clears the value of the maximum Y point.
     */
    public void clearMaximumY() {
        maximumY.clear();
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }
    
    
    /**
     * Clears the value of the minimum X point.
     */
    public void clearMinimumX() {
        minimumX.clear();
        // Force all displayers to reparse.
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }
    
    
    /**
     * Clears the value of the minimum Y point.
     */
    public void clearMinimumY() {
        minimumY.clear();
        // Force all displayers to reparse.
        notifyListeners(new OutputPropertiesChangedEvent(true));
    }
    
    
    
    /**
     * Notifies all listeners on the yAxis collection.
     */
    private void notifyAllYBoundsListeners() {
    	
    	// Holding the lock across the whole walk keeps registerAxis from changing the map during
    	// iteration.
    	synchronized (listenerLock) {
    		
    		Iterator<String> keys = yboundsListeners.keySet().iterator();
    		while (keys.hasNext()) {
    			String units = keys.next();
    			notifyYBoundsListeners(units);
    		}
    	}
    }
    

    /**
     * Adds the given listener to the list of listeners notified when this object 
     * changes.  Listeners are stored using a 'WeakHashSet' containing weak 
     * references.<p>
     * 
     * Multiple adds of the same listener, as determined by 'equals' are ignored.  
     *
     * @param listener the listener to be added.
     */
    public void addListener(OutputPropertiesListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Removes the given listener from the list of listeners recipients of the 
     * 'outputPropertiesChanged' message.
     * 
     * @param listener the listener to be removed.
     */
    public void removeListener(OutputPropertiesListener listener) {
        listeners.remove(listener);
    }


	/**
	 * Stops listeners from being notified until notifications are enabled again.
	 */
    public void disableNotifications() {
    	
    	notificationsEnabled = false;
        
    }

    
    /**
     * Re-enables notification of listeners.
     */
    public void enableNotifications() {
    	
    	notificationsEnabled = true;
    }
	
    /**
     * Notify all listeners (with a 'OutputPropertiesChangedEvent).
     */
    public void notifyListeners(final boolean reparsingRequired) {
    	
    	notifyListeners(new OutputPropertiesChangedEvent(reparsingRequired));
    }


    /**
     * Informs all listeners that the output properties have changed so that they 
     * can redraw themselves. This is rather a 'blunt instrument'.<p>
     */
    public void notifyListeners(OutputPropertiesChangedEvent evt) {
    	
    	// While notifications are disabled, events are dropped, not queued; enableNotifications
    	// sends nothing, so callers must call notifyListeners afterwards.
    	if (notificationsEnabled == true) {
    	    
    	    // Axis bounds are refreshed first so that listeners redraw with current bounds.
    	    notifyAllXBoundsListeners();
    	    notifyAllYBoundsListeners();
    	    
    	    Iterator<OutputPropertiesListener> it = listeners.iterator();
    	    
    	    while (it.hasNext()) {
    	        
    	        OutputPropertiesListener listener = it.next();
    	        if (TRACE.isLoggable(Level.FINE))
    	        	TRACE.fine("Notifying " + listener ); //$NON-NLS-1$
    	        listener.outputPropertiesChanged(evt);

    	    }

    	}
    }
    
    /**
     * Registers an X axis so that its bounds are updated when the X bounds 
     * for its base unit change.
    */
    public void registerXAxisListener(XDataAxis axis) {
    
    	registerAxis(axis, xboundsListeners);
    }
    
    /**
     * 
     * Refer to javadoc for 'registerXAxisListener'.
     */
    public void registerYAxisListener(YDataAxis axis) {
        
    	registerAxis(axis, yboundsListeners);
    }
    

    
	private void registerAxis(DataAxis axis, Map<String, Set<DataAxisImpl>> boundsListeners) {

		
		synchronized (listenerLock) {
			
			final String axisName = axis.getBaseUnitName(); 
	    	
			Set<DataAxisImpl> set = boundsListeners.get(axisName);
			
			// Is this a new axis?
			if (set == null) {
				
				// A HashSet means registering the same axis twice keeps one entry and one
				// updateBounds call.
				set = new HashSet<DataAxisImpl>();
				boundsListeners.put(axisName, set);
				
			}
			
			// Add the implementation class
			set.add((DataAxisImpl)axis);
		}
		
	}
    

    /**
     * 'X' equivalent of the Y axis notification.<p>
     * 
     * @param units the units of the x axis for which listeners should be notified.
     */
    private void notifyXBoundsListeners(String units) {

    	// The flag is checked before the lock, so disabled notifications skip bounds updates too,
    	// not only listener events.
    	if (notificationsEnabled == true) {
    		
    		synchronized (listenerLock) {

    			Set<DataAxisImpl> listeners = xboundsListeners.get(units);
    			
    			if (listeners != null) {

    				Iterator<DataAxisImpl> it = listeners.iterator();

    				while (it.hasNext()) {

    					DataAxisImpl listener = it.next();
    					listener.updateBounds();

    				}

    			}
    		}
    	}
    }
    
    
    /**
     * Tells the registered y axes for the given units to update their bounds.
     * 
     * @param units the units of the y axis for which listeners should be notified.
     */
    private void notifyYBoundsListeners(String units) {
    	
    	if (notificationsEnabled == true) {
    		
    		synchronized (listenerLock) {
    			
    			Set<DataAxisImpl> listeners = yboundsListeners.get(units);
    			
    			if (listeners != null) {
    				Iterator<DataAxisImpl> it = listeners.iterator();
    				
    				while (it.hasNext()) {
    					
    					DataAxisImpl listener = it.next();
    					listener.updateBounds();

    				}
    			}
    			
    		}
    	}

    }
    
    
    
    public void clearListenerCaches() {
    	
    	synchronized (listenerLock) {
    		// Registered axes are forgotten and must register again to receive bounds updates; the
    		// general listeners are kept.
    		xboundsListeners.clear();
    		yboundsListeners.clear();
    	}
    	
    }


	/**
	 * Returns the raw offset of the X axis.<p>
	 *
	 * @return the offset.
	 */
	public double getRawXOffset() {
		
	    return rawOffset;
	}
	

	/**
	 * Sets the raw offset of the X axis.
	 *
	 * @param offset the offset.
	 */
	public void setRawXOffset(double offset) {
		
		this.rawOffset = offset;
	}

	/**
	 * @return the current XAxis
	 */
	public XAxis getXAxis() {
		return xAxis;
	}

	
    /**
     * @return the current XDataAxis
     */
	public XDataAxis getXDataAxis() {
		return xDataAxis;
	}

    /**
     * @param xDA the XDataAxis to set
     */
    public void setXDataAxis(XDataAxis xDA) {
		this.xDataAxis = xDA;
	}
    
    
    /**
     * Get YAxis
     * @param partitionId
     * @return the cached YAxis, or null
     */
	public YAxis getYAxis(String partitionId) {
		return yAxisCache.get(partitionId);
	}

    /**
     * @param axis the XAxis to set
     */
	public void setXAxis(XAxis axis) {
		this.xAxis = axis;
	}

    /**
     * @param partitionId
     * @param axis the YAxis to cache
     */
	public void setYAxis(String partitionId, YAxis axis) {
		yAxisCache.put(partitionId, axis);
	}
	
    /**
     * @param name
     * @return the cached YDataAxis, or null
     */
	public YDataAxis getYDataAxis( String name ) {
		return yDataAxisCache.get(name);
	}

    /**
     * @param name
     * @param yDA the YDataAxis to cache
     */
	public void setYDataAxis( String name, YDataAxis yDA) {
		this.yDataAxisCache.put(name, yDA);
	}

	public void removeAllListeners() {
		
		// This drops the general listeners only; registered axes are kept until
		// clearListenerCaches.
		listeners.clear();
	}

	/**
	 * Getter for time zone
	 * @return the time zone
	 */
	public TimeZone getTimeZone() {
		return zone;
	}

	/**
	 * Setter for time zone
	 */
	public void setTimeZone(TimeZone tz) {
		this.zone = tz;

	}
	
}
