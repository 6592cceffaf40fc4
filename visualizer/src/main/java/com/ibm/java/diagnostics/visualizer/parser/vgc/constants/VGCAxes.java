/*
 * Builds and caches the chart axes used for verbose GC data, and holds the ids, localized labels
 * and unit names those axes carry. Each private get...Axis method looks in the supplied
 * OutputProperties under a fixed string key and creates an axis through a DataFactory only when
 * none is stored yet, then stores it, so later calls with the same properties object return that
 * same instance. Each public prepare...Axis method calls one of these getters and asks the cached
 * axis for a fresh data axis bound to the same properties. Most then attach the unit converters
 * that let values be shown in other units. The OutputProperties object is the shared state; the
 * class declares no non-final fields.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

import com.ibm.java.diagnostics.visualizer.data.axes.XAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.axes.AxisUnits;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.InstanceVGCParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.ActionUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.BytesToGigabytesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.BytesToKilobytesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.BytesToMegabytesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.DateUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.DaysUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCNumberConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCReasonUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCScopeUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.HoursUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.HundredsUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.MicroSecondsUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.MillisecondsToSecondsUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.MinutesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.SecondsUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.WRTEventUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.WRTQuantumTypeConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

/**
 * A helper class that contains the constants for the axes ids and names.
 * 
 * Also there are a set of methods that create the axes, cache them in the
 * output properties and add unit converters to them.
 *
 */
public class VGCAxes
{

	/**
	 * Logger the prepare methods use to record, as warnings, unit converters that fail to attach;
	 * the axis is still returned in that case.
	 */
	private static final Logger TRACE = LogFactory.getTrace(VGCAxes.class);

	/**
	 * Unit names are copied from AxisUnits, so each equals the AxisUnits constant it is read from.
	 */
	public static final String PERCENT_SIGN    = AxisUnits.PERCENT_SIGN;
	/**
	 * Each *_ID string serves twice: as the key passed to Messages and as the id given to
	 * createYAxis, so changing one renames the axis and also changes which message its label is
	 * read from.
	 */
	public static final String PERCENT_ID	   = "VGCAxes.percent"; //$NON-NLS-1$
	/**
	 * Localized labels are resolved once, when the class is initialised, and every later use sees
	 * that stored string.
	 */
	public static final String PERCENT  	   = Messages.getString(PERCENT_ID);
	
	public static final String TIMES_SIGN      = AxisUnits.TIMES_SIGN;
	public static final String RATE_ID  	   = "VGCAxes.rate"; //$NON-NLS-1$
	public static final String RATE     	   = Messages.getString(RATE_ID);
	
	public static final String HITS_ID  	   = "VGCAxes.hits"; //$NON-NLS-1$
	public static final String HITS     	   = Messages.getString(HITS_ID);
	public static final String HASH_SIGN  	   = AxisUnits.HASH_SIGN;
	
	public static final String NUMBER_ID  	   = "VGCAxes.number"; //$NON-NLS-1$
	public static final String NUMBER          = Messages.getString(NUMBER_ID);
	public static final String HUNDREDS        = AxisUnits.HUNDREDS;
	
	public static final String KB   	   	   = AxisUnits.KB;
	public static final String MB      	 	   = AxisUnits.MB;
	public static final String GB              = AxisUnits.GB;
	public static final String BYTES      	   = AxisUnits.BYTES;
	public static final String DATA_ID    	   = "VGCAxes.data"; //$NON-NLS-1$
	public static final String DATA       	   = Messages.getString(DATA_ID);
	
	public static final String HEAP_ID    	   = "VGCAxes.heap"; //$NON-NLS-1$
	public static final String HEAP       	   = Messages.getString(HEAP_ID);
	
	public static final String TIME_ID    	   = "VGCAxes.time"; //$NON-NLS-1$
	public static final String TIME       	   = Messages.getString(TIME_ID);
	public static final String NORMALISED_TIME_ID = "VGCAxes.time.from.start"; //$NON-NLS-1$
	public static final String NORMALISED_TIME = Messages.getString(NORMALISED_TIME_ID);
	public static final String SECONDS		   = AxisUnits.SECONDS;
	public static final String MICROSECONDS    = AxisUnits.MICROSECONDS;
	public static final String NUMBER_OF_FLIPS = AxisUnits.NUMBER_OF_FLIPS;
	public static final String NO_UNIT         = AxisUnits.NO_UNIT;
	
	public static final String AGE_ID    	   = "VGCAxes.age"; //$NON-NLS-1$
	public static final String AGE       	   = Messages.getString(AGE_ID);
	
	public static final String THREADS_ID  	   = "VGCAxes.threads"; //$NON-NLS-1$
	public static final String THREADS         = Messages.getString(THREADS_ID);
	public static final String PARALLEL_THREADS_ID = "VGCAxes.parallel.threads"; //$NON-NLS-1$
	public static final String PARALLEL_THREADS    = Messages.getString(PARALLEL_THREADS_ID);
	
	public static final String OBJECTS         = AxisUnits.OBJECTS;
	public static final String NUMBER_FLIPPED  = AxisUnits.NUMBER_FLIPPED;
	/**
	 * COLLECTION and TIMESTAMP have no exported id constant; their message keys appear only here.
	 */
	public static final String COLLECTION      = Messages.getString("VGCAxes.collection"); //$NON-NLS-1$
	public static final String TIMESTAMP	   = Messages.getString("VGCAxes.timestamp"); //$NON-NLS-1$
	
	public static final String GC_NUMBER_ID    = "VGCAxes.gc.number"; //$NON-NLS-1$
	/**
	 * GC_NUMBER is a unit name taken from AxisUnits, while GC_NUMBER_ID is an id in message-key
	 * form; neither is derived from the other.
	 */
	public static final String GC_NUMBER	   = AxisUnits.GC_COUNT;
	public static final String DAYS	     	   = AxisUnits.DAYS;
	
	/**
	 * These heap labels are read with keys under other message prefixes, so editing those message
	 * entries changes the text here too.
	 */
	public static final String TOTAL_HEAP      = Messages.getString( "StrictJ950VGCParser.total.heap" ); //$NON-NLS-1$
	public static final String TENURED_HEAP    = Messages.getString( "StrictJ950VGCParser.tenured.heap" ); //$NON-NLS-1$
	public static final String NURSERY_HEAP    = Messages.getString( "StrictJ950VGCParser.nursery.heap" ); //$NON-NLS-1$
	public static final String PERMANENT_HEAP  = Messages.getString( "VGCLabels.permanent.heap" ); //$NON-NLS-1$
	public static final String DATE            = AxisUnits.DATE;
	
	public static final String ACTION_ID	   = "VGCAxes.action"; //$NON-NLS-1$
	public static final String ACTION          = Messages.getString(ACTION_ID);
	public static final String MILLISECONDS    = AxisUnits.MILLISECONDS;
	public static final String HOURS           = AxisUnits.HOURS;
	public static final String MINUTES         = AxisUnits.MINUTES;
	public static final String ACTIONCODE      = AxisUnits.ACTION_CODE;
	public static final String REASONCODE      = AxisUnits.REASON_CODE;
	public static final String EVENTCODE       = AxisUnits.EVENT_CODE;
	public static final String EVENTUNITS      = AxisUnits.EVENT_TYPE;
	public static final String SCOPECODE       = AxisUnits.TYPE_CODE;;
	public static final String QUANTUMTYPECODE = AxisUnits.QUANTUM_TYPE_CODE;
	public static final String AFSUCCESS_ID    = "VGCAxes.af.success"; //$NON-NLS-1$
	public static final String AFSUCCESS	   = Messages.getString(AFSUCCESS_ID);
	public static final String GCPERCOLATED_ID = "VGCAxes.gc.percolated"; //$NON-NLS-1$
	public static final String GCPERCOLATED	   = Messages.getString(GCPERCOLATED_ID);
	public static final String SCOPE_ID        = "VGCAxes.gc.scope"; //$NON-NLS-1$
	public static final String SCOPE           = Messages.getString(SCOPE_ID);
	public static final String REASON_ID       = "VGCAxes.gc.type"; //$NON-NLS-1$
	public static final String REASON          = Messages.getString(REASON_ID);
	public static final String EVENT_ID        = "VGCAxes.event.type"; //$NON-NLS-1$
	public static final String EVENT           = Messages.getString(EVENT_ID);	
	/**
	 * The quantum type id uses a key from the WRTLabels prefix rather than VGCAxes, yet it is
	 * still the id given to the quantum type axis.
	 */
	public static final String QUANTUM_TYPE_ID = "WRTLabels.quantum.type"; //$NON-NLS-1$
	public static final String QUANTUM_TYPE    = Messages.getString(QUANTUM_TYPE_ID);	

	/**
	 * FACTORY, obtained for the category "TRACE", is used only by getYAxis; factory, for
	 * InstanceVGCParser.CATEGORY, creates every other axis here. Which factory built an axis is
	 * fixed at first creation, since the result is then cached.
	 */
	private static final DataFactory FACTORY = DataFactory.getFactory("TRACE"); //$NON-NLS-1$
	private static final DataFactory factory   = DataFactory.getFactory(InstanceVGCParser.CATEGORY);
    
    
    /**
     * Returns the axis stored under "OBJECTS_MOVED_AXIS", creating it in bytes on first use; its
     * id and label come from the literal key "VGCAxes.moved" rather than a named constant.
     */
    private static YAxis getObjectsMovedAxis(OutputProperties outputProperties)
    {
    	YAxis axis;
    	
    	// The assignment inside the test fetches and checks in one step; only a null from getYAxis
    	// triggers creation, so any axis already stored under this key is reused as is.
    	if ((axis = outputProperties.getYAxis("OBJECTS_MOVED_AXIS")) == null) //$NON-NLS-1$
    	{
    		axis = factory.createYAxis("VGCAxes.moved",Messages.getString("VGCAxes.moved"),BYTES); //$NON-NLS-1$ //$NON-NLS-2$
    		// Storing the new axis means later prepare calls on the same properties share this
    		// instance instead of building duplicates.
    		outputProperties.setYAxis("OBJECTS_MOVED_AXIS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
    }
    
    
    /**
     * Byte axis cached under "OBJECTS_COPIED_AXIS", with id and label from the literal key
     * "VGCAxes.copied"; it is separate from the moved axis even though both use bytes.
     */
    private static YAxis getObjectsCopiedAxis(OutputProperties outputProperties)
    {
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("OBJECTS_COPIED_AXIS")) == null) //$NON-NLS-1$
    	{
    		axis = factory.createYAxis("VGCAxes.copied",Messages.getString("VGCAxes.copied"),BYTES); //$NON-NLS-1$ //$NON-NLS-2$
    		outputProperties.setYAxis("OBJECTS_COPIED_AXIS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
    }

    /**
     * Unlike the Y getters, the X axis has its own slot in OutputProperties rather than a string
     * key, so there is one X axis per properties object, measured in milliseconds from start.
     * Being protected, it is reachable from this package and from subclasses as well as through
     * prepareXAxis.
     */
    protected static XAxis getXAxis(OutputProperties outputProperties)
	{
    	XAxis axis;

		if ((axis = outputProperties.getXAxis()) == null)
		{
			axis = factory.createXAxis(VGCAxes.NORMALISED_TIME_ID, VGCAxes.NORMALISED_TIME, MILLISECONDS);
			outputProperties.setXAxis(axis);
		}

		return axis;
	}
    
    /**
     * Millisecond time axis cached under "TIME_AXIS". It shares TIME_ID and TIME with
     * getDiscreteTimeAxis, but the two are stored under different keys, so they are separate
     * objects.
     */
    private static YAxis getTimeAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("TIME_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(VGCAxes.TIME_ID, VGCAxes.TIME, MILLISECONDS);
			outputProperties.setYAxis("TIME_AXIS",axis); //$NON-NLS-1$
        }
    	
    	return axis;
	}
   
    
    private static YAxis getDiscreteTimeAxis(OutputProperties outputProperties)
    {
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("DISCRETE_TIME_AXIS")) == null) //$NON-NLS-1$
    	{
			// The trailing 2 is an extra createYAxis argument that the plain time axis omits; the
			// action, reason, event, quantum type, scope, percolated, discrete number and hits
			// axes pass 2 as well, while the restart axis passes 1.
			axis = factory.createYAxis(VGCAxes.TIME_ID,VGCAxes.TIME, MILLISECONDS,2);
			
			outputProperties.setYAxis("DISCRETE_TIME_AXIS",axis); //$NON-NLS-1$
        }
    	
    	return axis;
    }
    
    /**
     * Axis of action codes cached under "ACTION_AXIS"; its unit is the action code unit, which
     * prepareActionAxis pairs with ActionUnitConverter.
     */
    private static YAxis getActionAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("ACTION_AXIS")) == null) //$NON-NLS-1$
    	{
    		axis = factory.createYAxis(ACTION_ID, ACTION, ACTIONCODE,2);
    		outputProperties.setYAxis("ACTION_AXIS", axis); //$NON-NLS-1$
        }
    	
    	return axis;
	}
    
    
    /**
     * Heap size axis in bytes under "HEAP_AXIS"; getBytesAxis builds a similar byte axis under its
     * own key and id, so heap and general data series do not share an axis object.
     */
    private static YAxis getHeapAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("HEAP_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(HEAP_ID, HEAP, BYTES);
			outputProperties.setYAxis("HEAP_AXIS",axis); //$NON-NLS-1$
        }
    	
    	return axis;
	}
    
    private static YAxis getBytesAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("BYTES_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(DATA_ID, DATA, BYTES);
			outputProperties.setYAxis("BYTES_AXIS",axis); //$NON-NLS-1$
        }
    	
    	return axis;
	}
    
    
    /**
     * Count axis with the hash sign as unit, cached under "NUMBER_AXIS"; getDiscreteNumberAxis
     * uses the same id and label under a different key and with the extra argument 2.
     */
    private static YAxis getNumberAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("NUMBER_AXIS")) == null) //$NON-NLS-1$
    	{
    		axis = factory.createYAxis(NUMBER_ID, NUMBER, HASH_SIGN);
    		outputProperties.setYAxis("NUMBER_AXIS",axis); //$NON-NLS-1$
        }
    	
    	return axis;
	}
    
    
    /**
     * Rate axis with the times sign as its unit, cached under "RATE_AXIS".
     */
    private static YAxis getRateAxis(OutputProperties outputProperties)
   	{
       	YAxis axis;
       	
       	if ((axis = outputProperties.getYAxis("RATE_AXIS")) == null) //$NON-NLS-1$
       	{
       		axis = factory.createYAxis(RATE_ID, RATE, TIMES_SIGN);
       		outputProperties.setYAxis("RATE_AXIS",axis); //$NON-NLS-1$
           }
       	
       	return axis;
   	}
    
    /**
     * Percentage axis with the percent sign as its unit, cached under "PERCENT_AXIS".
     */
    private static YAxis getPercentAxis(OutputProperties outputProperties)
   	{
       	YAxis axis;
       	
       	if ((axis = outputProperties.getYAxis("PERCENT_AXIS")) == null) //$NON-NLS-1$
       	{
       		axis = factory.createYAxis(PERCENT_ID, PERCENT, PERCENT_SIGN);
       		outputProperties.setYAxis("PERCENT_AXIS",axis); //$NON-NLS-1$
           }
       	
       	return axis;
   	}
    
    
    /**
     * Age axis whose unit is the number of flips, cached under "AGE_AXIS".
     */
    private static YAxis getAgeAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("AGE_AXIS")) == null) //$NON-NLS-1$
    	{
    		axis = factory.createYAxis(AGE_ID, AGE, NUMBER_OF_FLIPS);
    		outputProperties.setYAxis("AGE_AXIS",axis); //$NON-NLS-1$
        }
    	
    	return axis;
	}
    
    
    /**
     * Both thread axes use NO_UNIT and differ only in id, label and cache key, so callers can
     * chart thread counts and parallel thread counts on separate axes.
     */
    private static YAxis getThreadsAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("THREADS_AXIS")) == null) //$NON-NLS-1$
    	{
    		axis = factory.createYAxis(THREADS_ID, THREADS, NO_UNIT);
    		outputProperties.setYAxis("THREADS_AXIS",axis); //$NON-NLS-1$
        }
    	
    	return axis;
	}
    
    
    private static YAxis getParallelThreadsAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("PARALLEL_THREADS_AXIS")) == null) //$NON-NLS-1$
    	{
    		axis = factory.createYAxis(PARALLEL_THREADS_ID, PARALLEL_THREADS, NO_UNIT);
    		outputProperties.setYAxis("PARALLEL_THREADS_AXIS",axis); //$NON-NLS-1$
        }
    	
    	return axis;
	}
    
    
    /**
     * The cache key is "TYPE_AXIS" while the id is REASON_ID; the key alone decides which cached
     * axis is returned, so renaming the key and renaming the id affect different things.
     */
    private static YAxis getReasonAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("TYPE_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(REASON_ID, REASON, REASONCODE, 2);
			outputProperties.setYAxis("TYPE_AXIS", axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    
    /**
     * Event code axis cached under "EVENT_AXIS", later paired with WRTEventUnitConverter.
     */
    private static YAxis getEventAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("EVENT_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(EVENT_ID, EVENT, EVENTCODE, 2);
			outputProperties.setYAxis("EVENT_AXIS", axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    /**
     * Quantum type code axis cached under "QUANTUM_TYPE_AXIS", later paired with
     * WRTQuantumTypeConverter.
     */
    private static YAxis getQuantumTypeAxis(OutputProperties outputProperties)
   	{
       	YAxis axis;
       	
       	if ((axis = outputProperties.getYAxis("QUANTUM_TYPE_AXIS")) == null) //$NON-NLS-1$
       	{
   			axis = factory.createYAxis(QUANTUM_TYPE_ID, QUANTUM_TYPE, QUANTUMTYPECODE, 2);
   			outputProperties.setYAxis("QUANTUM_TYPE_AXIS", axis); //$NON-NLS-1$
       	}
       	
       	return axis;
   	}

    
    /**
     * GC scope code axis cached under "SCOPE_AXIS", later paired with GCScopeUnitConverter.
     */
    private static YAxis getScopeAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("SCOPE_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(SCOPE_ID,SCOPE,SCOPECODE, 2);
			outputProperties.setYAxis("SCOPE_AXIS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    
    /**
     * The unit here is the localized NUMBER label rather than a unit name from AxisUnits, and no
     * extra argument is passed, unlike getGCPercolatedAxis, which is otherwise built the same way.
     */
    private static YAxis getAFSuccessAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("AFSUCCESS_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(AFSUCCESS_ID,AFSUCCESS,NUMBER);
			outputProperties.setYAxis("AFSUCCESS_AXIS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    
    private static YAxis getGCPercolatedAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("GC_PERCOLATED_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(GCPERCOLATED_ID,GCPERCOLATED,NUMBER, 2);
			outputProperties.setYAxis("GC_PERCOLATED_AXIS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    /**
     * Restart axis whose id, label and unit label all come from literal message keys; it is
     * created with 1 as the extra argument, where the other axes that pass one use 2.
     */
    private static YAxis getRestartAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("RESTART_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis("VGCAxes.restart", Messages.getString("VGCAxes.restart"), Messages.getString("VGCAxes.restart.units"), 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			outputProperties.setYAxis("RESTART_AXIS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
	//--------------------------------------------
	//----- Methods to add unit converters to axes
	//--------------------------------------------
    
    public static XDataAxis prepareXAxis(Source source, GCNumberConverter gcNumberConverter, OutputProperties properties)
	{
		// A new data axis bound to the given source is created on each call, while the XAxis
		// beneath it is the cached one shared by every call with these properties.
		XDataAxis xAxis = getXAxis(properties).createDataAxis(source, properties);
		
		try {
			// The GC number converter is optional and is added first when present; a null simply
			// skips it.
			if (gcNumberConverter != null) xAxis.addUnitConverter(gcNumberConverter);

			// Converters are added in a fixed order, and a throw skips the rest. For example, if
			// HoursUnitConverter fails, the Minutes, Seconds, Date and Days converters are never
			// attached.
			xAxis.addUnitConverter(new HoursUnitConverter());
			xAxis.addUnitConverter(new MinutesUnitConverter());
			xAxis.addUnitConverter(new SecondsUnitConverter());
			xAxis.addUnitConverter(new DateUnitConverter());
			xAxis.addUnitConverter(new DaysUnitConverter());

		} catch (GCAndMemoryVisualizerException e) {
		
			// The failure is only logged as a warning, so the caller still gets an axis holding
			// whichever converters were attached before the exception.
			TRACE.warning(e.toString());
		}
		
		return xAxis;
	}
    
    
    public static XDataAxis prepareXAxis(Source source, GCNumberConverter gcNumberConverter, OutputProperties properties, boolean supportNormalisation)
	{
		// Same steps as the three-argument overload, except that supportNormalisation is passed to
		// createDataAxis along with the source.
		XDataAxis xAxis = getXAxis(properties).createDataAxis(source , supportNormalisation, properties);
		
		try {
			if (gcNumberConverter != null) xAxis.addUnitConverter(gcNumberConverter);

			xAxis.addUnitConverter(new HoursUnitConverter());
			xAxis.addUnitConverter(new MinutesUnitConverter());
			xAxis.addUnitConverter(new SecondsUnitConverter());
			xAxis.addUnitConverter(new DateUnitConverter());
			xAxis.addUnitConverter(new DaysUnitConverter());

		} catch (GCAndMemoryVisualizerException e) {
		
			TRACE.warning(e.toString());
		}
		
		return xAxis;
	}
	
    /**
     * Wraps the cached heap axis in a data axis and attaches kilobyte, megabyte and gigabyte
     * converters, in that order, so byte values can be shown at those scales.
     */
    public static YDataAxis prepareHeapAxis(OutputProperties properties)
    {
    	YDataAxis heapAxis = getHeapAxis(properties).createDataAxis(false, properties);
    	
    	try {
    		heapAxis.addUnitConverter(new BytesToKilobytesUnitConverter());
    		heapAxis.addUnitConverter(new BytesToMegabytesUnitConverter());
    		heapAxis.addUnitConverter(new BytesToGigabytesUnitConverter());
    			
		}catch(GCAndMemoryVisualizerException e){
			
			TRACE.warning(e.toString());
		}
    	
    	return heapAxis;
    }
    
    
    /**
     * Same converter set as prepareHeapAxis, but on the separate axis cached under "BYTES_AXIS".
     */
    public static YDataAxis prepareBytesAxis(OutputProperties properties)
    {
    	YDataAxis bytesAxis = getBytesAxis(properties).createDataAxis(false, properties);
    	
    	try {
    		bytesAxis.addUnitConverter(new BytesToKilobytesUnitConverter());
    		bytesAxis.addUnitConverter(new BytesToMegabytesUnitConverter());
    		bytesAxis.addUnitConverter(new BytesToGigabytesUnitConverter());
    			
		}catch(GCAndMemoryVisualizerException e){
			
			TRACE.warning(e.toString());
		}
    	
    	return bytesAxis;
    }
    
    
    /**
     * Attaches the same byte converters as the heap axis, but a failure here is reported through
     * printStackTrace rather than the TRACE logger.
     */
    public static YDataAxis prepareObjectsMovedAxis(OutputProperties properties)
    {
    	YDataAxis axis = getObjectsMovedAxis(properties).createDataAxis(false,properties);
    	
    	try {
    		axis.addUnitConverter(new BytesToKilobytesUnitConverter());
    		axis.addUnitConverter(new BytesToMegabytesUnitConverter());
    		axis.addUnitConverter(new BytesToGigabytesUnitConverter());

    	}catch(GCAndMemoryVisualizerException e){

    		// Throwable.printStackTrace writes to standard error, so this failure does not appear
    		// in the trace log.
    		e.printStackTrace();
    	}  	

    	return axis;
    }
    
    
    /**
     * Byte converters on the copied-objects axis, with the same printStackTrace handling on
     * failure as prepareObjectsMovedAxis.
     */
    public static YDataAxis prepareObjectsCopiedAxis(OutputProperties properties)
    {
    	YDataAxis axis = getObjectsCopiedAxis(properties).createDataAxis(false,properties);
    	
    	try {
    		axis.addUnitConverter(new BytesToKilobytesUnitConverter());
    		axis.addUnitConverter(new BytesToMegabytesUnitConverter());
    		axis.addUnitConverter(new BytesToGigabytesUnitConverter());

    	}catch(GCAndMemoryVisualizerException e){

    		e.printStackTrace();
    	}
    	
    	return axis;
    }
    
    
    /**
     * Attaches one GCScopeUnitConverter to the scope code axis; if it fails, the axis is returned
     * with no converter.
     */
    public static YDataAxis prepareGCScopeAxis(OutputProperties properties)
	{
    	YDataAxis axis = getScopeAxis(properties).createDataAxis(false,properties);
    	
    	try {
    		GCScopeUnitConverter scopeUnitConverter = new GCScopeUnitConverter();
    		axis.addUnitConverter(scopeUnitConverter);
    	}catch (GCAndMemoryVisualizerException e) {
    		
    		TRACE.warning(e.toString());
    	}

		
		return axis;
	}
    
    
    /**
     * No converter is attached, so values are shown only in the axis's own unit.
     */
    public static YDataAxis prepareAFSuccessAxis(OutputProperties properties)
	{
    	YDataAxis axis = getAFSuccessAxis(properties).createDataAxis(false, properties);
    	
    	return axis;
	}
    
    
    /**
     * Like prepareAFSuccessAxis, this returns the data axis with no converters.
     */
    public static YDataAxis prepareGCPercolatedAxis(OutputProperties properties)
	{
    	YDataAxis axis = getGCPercolatedAxis(properties).createDataAxis(false, properties);
    	
    	return axis;
	}
    
    
    /**
     * Attaches one GCReasonUnitConverter to the axis cached under "TYPE_AXIS".
     */
    public static YDataAxis prepareGCReasonsAxis(OutputProperties properties)
	{
    	YDataAxis axis = getReasonAxis(properties).createDataAxis(false, properties);
    	
    	try {
    		GCReasonUnitConverter reasonUnitConverter = new GCReasonUnitConverter();
    		axis.addUnitConverter(reasonUnitConverter);
    	}catch(GCAndMemoryVisualizerException e) {
    		
    		TRACE.warning(e.toString());
    	}
		
		return axis;
	}
    
    /**
     * Attaches one WRTEventUnitConverter; on failure the event axis is returned bare.
     */
    public static YDataAxis prepareEventAxis(OutputProperties properties)
	{
    	YDataAxis axis = getEventAxis(properties).createDataAxis(false, properties);
    	
    	try 
	    {
	        WRTEventUnitConverter converter = new WRTEventUnitConverter();
	    	axis.addUnitConverter(converter);
	    }catch(GCAndMemoryVisualizerException e) {
    		
    		TRACE.warning(e.toString());
    	}

	    return axis;
	}
    
    /**
     * Attaches one WRTQuantumTypeConverter; on failure the quantum type axis is returned bare.
     */
    public static YDataAxis prepareQuantumTypeAxis(OutputProperties properties)
	{
    	YDataAxis axis = getQuantumTypeAxis(properties).createDataAxis(false, properties);
    	
    	try 
	    {
	    	WRTQuantumTypeConverter converter = new WRTQuantumTypeConverter();
	    	axis.addUnitConverter(converter);
	    }catch(GCAndMemoryVisualizerException e) {
    		
    		TRACE.warning(e.toString());
    	}
		
		return axis;
	}
    
    /**
     * Only the milliseconds-to-seconds converter is attached here, whereas prepareTimeAxis also
     * adds a microseconds converter.
     */
    public static YDataAxis prepareDiscreteTimeAxis(OutputProperties properties)
    {
    	YDataAxis discreteTimeAxis = getDiscreteTimeAxis(properties).createDataAxis(false, properties);
    	
    	try 
	    { 
	    	discreteTimeAxis.addUnitConverter(new MillisecondsToSecondsUnitConverter());
    	
	    }catch(GCAndMemoryVisualizerException e){
	    	
	    	TRACE.warning(e.toString());
	    }
	 
	    return discreteTimeAxis;   
    }
    
    
    private static YAxis getDiscreteNumberAxis(OutputProperties outputProperties) {
		YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("DISCRETE_NUMBER_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(NUMBER_ID, NUMBER, HASH_SIGN, 2);
			outputProperties.setYAxis("DISCRETE_NUMBER_AXIS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    
    /**
     * Gives the discrete number axis the same hundreds converter that prepareNumberAxis gives the
     * plain number axis.
     */
    public static YDataAxis prepareDiscreteNumberAxis(OutputProperties properties)
    {
    	YDataAxis axis = getDiscreteNumberAxis(properties).createDataAxis(false, properties);
    	
    	try 
	    { 
	    	HundredsUnitConverter hundredsConverter = new HundredsUnitConverter();
		    
	    	axis.addUnitConverter(hundredsConverter);
    	
	    }catch(GCAndMemoryVisualizerException e){
	    	
	    	TRACE.warning(e.toString());
	    }
	 
	    return axis;   
    }
    
    
    public static YDataAxis prepareTimeAxis(OutputProperties properties)
    {
    	YDataAxis axis = getTimeAxis(properties).createDataAxis(false, properties);
    	
    	try 
	    { 
	    	MillisecondsToSecondsUnitConverter secondsUnitConverter = new MillisecondsToSecondsUnitConverter();
		    
	    	// The microseconds converter is attached before the seconds one, although the seconds
	    	// converter was built first; if attaching microseconds throws, the seconds converter
	    	// is never added.
	    	axis.addUnitConverter(new MicroSecondsUnitConverter());
	    	axis.addUnitConverter(secondsUnitConverter);
    	
	    }catch(GCAndMemoryVisualizerException e){
	    	
	    	TRACE.warning(e.toString());
	    }
	 
	    return axis;   
    }
    
    /**
     * Attaches one ActionUnitConverter to the action code axis.
     */
    public static YDataAxis prepareActionAxis(OutputProperties properties)
    {
    	YDataAxis axis = getActionAxis(properties).createDataAxis(false, properties);
    	
    	try 
	    { 
	    	ActionUnitConverter unitConverter = new ActionUnitConverter();
		    
	    	axis.addUnitConverter(unitConverter);
    	
	    }catch(GCAndMemoryVisualizerException e){
	    	
	    	TRACE.warning(e.toString());
	    }
	 
	    return axis;   
    }
    
    /**
     * Attaches a HundredsUnitConverter to the count axis cached under "NUMBER_AXIS".
     */
    public static YDataAxis prepareNumberAxis(OutputProperties properties)
    {
    	YDataAxis axis = getNumberAxis(properties).createDataAxis(false, properties);
    	
    	try 
	    { 
	    	HundredsUnitConverter hundredsConverter = new HundredsUnitConverter();
		    
	    	axis.addUnitConverter(hundredsConverter);
    	
	    }catch(GCAndMemoryVisualizerException e){
	    	
	    	TRACE.warning(e.toString());
	    }
	 
	    return axis;   
    }
    
    /**
     * This method and the rate, age, thread, restart, hits, processed buffers and termination
     * attempts methods below use the createDataAxis overload that takes only properties and attach
     * no converters; the byte, code, time and number axes above pass false as an extra first
     * argument.
     */
    public static YDataAxis preparePercentAxis(OutputProperties properties)
   	{
    	return getPercentAxis(properties).createDataAxis(properties);
   	}
    
    
    public static YDataAxis prepareRateAxis(OutputProperties properties)
   	{
    	return getRateAxis(properties).createDataAxis(properties);
   	}
    
    
    public static YDataAxis prepareAgeAxis(OutputProperties properties)
    {
    	return getAgeAxis(properties).createDataAxis(properties);
    }
    
    
    public static YDataAxis prepareThreadsAxis(OutputProperties properties)
    {
    	return getThreadsAxis(properties).createDataAxis(properties);
    }
    
    
    public static YDataAxis prepareParallelThreadsAxis(OutputProperties properties)
    {
    	return getParallelThreadsAxis(properties).createDataAxis(properties);
    }
    
    
    public static YDataAxis prepareRestartAxis(OutputProperties properties)
    {
    	return getRestartAxis(properties).createDataAxis(properties);
    }
    
    /**
     * The only getter that uses FACTORY rather than factory; it builds a hits axis with the hash
     * sign as unit under the generic key "Y_AXIS".
     */
    private static YAxis getYAxis(OutputProperties outputProperties)
	{
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("Y_AXIS")) == null) //$NON-NLS-1$
    	{
			axis = FACTORY.createYAxis(HITS_ID, HITS, HASH_SIGN, 2);
			outputProperties.setYAxis("Y_AXIS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    /**
     * Returns a data axis over the cached hits axis, with no converters attached.
     */
    public static YDataAxis prepareYAxis(OutputProperties properties)
    {
    	return getYAxis(properties).createDataAxis(properties);
    }



	/**
	 * The G1 processed buffers and termination attempts axes keep their id and label constants
	 * next to their getters. Both use NO_UNIT, and their cache keys match neither their ids nor
	 * the *_AXIS form of the other keys.
	 */
	public static final String PROCESSED_BUFFERS_ID = "VGCAxes.g1.processedbuffers"; //$NON-NLS-1$ 
	public static final String PROCESSED_BUFFERS = Messages.getString(PROCESSED_BUFFERS_ID);
    /**
     * Cached under "PROCESSED_BUFFERS" and created with the standard factory on first request.
     */
    private static YAxis getProcessedBuffersAxis(OutputProperties outputProperties) {
		YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("PROCESSED_BUFFERS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(PROCESSED_BUFFERS_ID, PROCESSED_BUFFERS, NO_UNIT);
			outputProperties.setYAxis("PROCESSED_BUFFERS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    /**
     * Returns a data axis over the processed buffers axis, with no converters attached.
     */
    public static YDataAxis prepareProcessedBuffersAxis(OutputProperties properties)
    {
    	return getProcessedBuffersAxis(properties).createDataAxis(properties);
    }
    

	public static final String TERMINATIONATTEMPTS_ID = "VGCAxes.g1.terminationattempts";//$NON-NLS-1$
	public static final String TERMINATIONATTEMPTS = Messages.getString(TERMINATIONATTEMPTS_ID);
    /**
     * Cached under "TERMINATION_ATTEMPTS" and created with the standard factory on first request.
     */
    private static YAxis getTerminationAttemptsAxis(OutputProperties outputProperties) {
    	YAxis axis;
    	
    	if ((axis = outputProperties.getYAxis("TERMINATION_ATTEMPTS")) == null) //$NON-NLS-1$
    	{
			axis = factory.createYAxis(TERMINATIONATTEMPTS_ID, TERMINATIONATTEMPTS, NO_UNIT);
			outputProperties.setYAxis("TERMINATION_ATTEMPTS",axis); //$NON-NLS-1$
    	}
    	
    	return axis;
	}
    
    /**
     * Returns a data axis over the termination attempts axis, with no converters attached.
     */
    public static YDataAxis prepareTerminationAttemptsAxis(OutputProperties properties)
    {
    	return getTerminationAttemptsAxis(properties).createDataAxis(properties);
    }
    
}
