/*
 * Turns JVM trace points from the j9jit component into chart data under the JIT subsystem group of
 * a data model. handleTraceStart clears stale JIT data and builds the shared x axis and the axis
 * pairs that every later handler uses, so it must run before handleTracePoint. handleTracePoint
 * picks a private handler by trace point ID. Each handler finds or creates its named
 * two-dimensional group inside the JIT subsystem data and appends one data point, unless the
 * marshaller is in event-only mode. The compile-end handlers also mark earlier compiled methods
 * whose code range overlaps the new one as expired, and they feed the queue-size and
 * compiled-methods groups.
 */
package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemData;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.EventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullDataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds per-run state: the axis pairs and x axis are fields set by handleTraceStart and read by
 * the private handlers. A second handleTraceStart on the same instance logs a warning and replaces
 * them.
 */
@SuppressWarnings("deprecation")
public class JITTracePointHandler implements TracePointHandler {

    /**
     * Logger for entry and exit tracing, for warnings about reused axes, and for fine-level notes
     * when a compiled method is expired.
     */
    private static final Logger TRACE = LogFactory.getTrace(JITTracePointHandler.class);
    private static final String CLASSNAME = JITTracePointHandler.class.getName();
    /**
     * Shared factory that creates the axis pairs and the JIT subsystem group.
     */
    private static final DataFactory factory = DataFactory.getFactory();

    /**
     * Separators used by generateMethodName to split "class.method(signature)" text and to turn
     * slash-separated names into dotted ones.
     */
    private static final String L_BRACKET = "(";
    private static final String DOT = ".";
    private static final String F_SLASH = "/";

    /**
     * Returned by convertHotnessToString for any level outside 0 to 5.
     */
    private static String EMTPY_STRING = "";

    /**
     * Saved by handleTraceStart and used to build the axes; the handlers do not read the props
     * argument that handleTracePoint receives.
     */
    private OutputProperties props;

    /**
     * Pair with the binary y axis, used for the event-style groups, shared cache info, code cache
     * allocation and the compiled-methods group.
     */
    private AxisPair axisPair = null;
    /**
     * Pair with the number y axis, used for queue size, low virtual memory, profiler cap and
     * compilation failure counts.
     */
    private AxisPair numberAxisPair = null;
    private AxisPair amountAxisPair = null;
    /**
     * Pair with the time y axis; compile-end points carry the compile time as their value on it.
     */
    private AxisPair timeAxisPair = null;
    /**
     * Pair with the percent y axis, used only for overall compilation CPU usage.
     */
    private AxisPair percentAxisPair = null;
    /**
     * The x axis shared by all five pairs, so every JIT series is placed on the same timeline.
     */
    private XDataAxis xAxis = null;

    /**
     * Prepares for a new trace. It drops leftover JIT data whose perspective ID is null, then
     * builds the x axis and five y axes from props and pairs each y axis with the shared x axis.
     * The handlers read the pairs built here, so before this runs they would get null pairs.
     */
    public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) {

        final String METHODNAME = "handleTraceStart"; //$NON-NLS-1$
        TRACE.entering(CLASSNAME, METHODNAME);

        this.props = props;
        // Clear existing data as required

        DataBuilder topLevelData = data.getTopLevelData(JVMLabels.JIT);
        // Only a SubsystemData entry is checked; an absent entry or one of another type is left as
        // it is.
        if (topLevelData instanceof SubsystemData) {
            SubsystemData subsystemData = (SubsystemData) topLevelData;
            String perspectiveID = subsystemData.getPerspectiveID();

            // A null perspective ID marks a group that an earlier clear did not reset. The whole
            // JIT top-level entry is removed, and getJITSubsystemData rebuilds it on the next
            // matching trace point.
            if (perspectiveID == null) { // This indicates a clear
                // hasn't worked so remove the top level
                // JIT data
                data.removeData(JVMLabels.JIT);
                if (TRACE.isLoggable(Level.FINE)) {
                    TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
                }
            }
        }

        // Prepare axes for data
        if (xAxis != null) {
            // A non-null xAxis means handleTraceStart already ran on this instance; the warning is
            // logged and the axis is rebuilt rather than reused.
            TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, "xAxis already exists"); //$NON-NLS-1$  
        }
        xAxis = AxisUtil.prepareXAxis(this.props);

        // For JIT 
        YDataAxis timeAxis = AxisUtil.prepareTimeAxis(props);
        YDataAxis yAxis = AxisUtil.prepareBinaryAxis(this.props);
        YDataAxis numberYDataAxis = AxisUtil.prepareNumberAxis(this.props);
        YDataAxis amountYDataAxis = AxisUtil.prepareAmountAxis(this.props);
        // The percent axis gets the percent sign as its unit label.
        YDataAxis percentYDataAxis = AxisUtil.PERCENT_AXIS.createDataAxis(props, UnitLabels.PERCENT_SIGN);

        if (axisPair != null) {
            TRACE.logp(Level.WARNING, CLASSNAME, METHODNAME, Messages.getString("JITTracePointHandler.axis.pair.already.exists"));
        }
        // Every pair shares xAxis, so points from different series line up on one time scale.
        axisPair = factory.createAxisPair(xAxis, yAxis);
        numberAxisPair = factory.createAxisPair(xAxis, numberYDataAxis);
        amountAxisPair = factory.createAxisPair(xAxis, amountYDataAxis);
        timeAxisPair = factory.createAxisPair(xAxis, timeAxis);
        percentAxisPair = factory.createAxisPair(xAxis, percentYDataAxis);

        TRACE.exiting(CLASSNAME, METHODNAME);
    }

    /**
     * Returns the JIT top-level group, creating and attaching one when none exists. It is called
     * only from matched switch cases, so trace points with other IDs never create an empty JIT
     * group. If the entry under the JIT label is not a SubsystemDataBuilder, a new group is
     * created and added anyway.
     */
    private SubsystemDataBuilder getJITSubsystemData(DataBuilder parentData) {
        DataBuilder existingData = parentData.getTopLevelData(JVMLabels.JIT);
        SubsystemDataBuilder jitData;
        if (existingData instanceof SubsystemDataBuilder) {
            jitData = (SubsystemDataBuilder) existingData;
        } else {
            jitData = createJITSubsystemData();
            parentData.addData(jitData);
        }
        return jitData;
    }

    /**
     * Creates the JIT group with the JIT perspective class name passed as its perspective ID.
     */
    private SubsystemDataBuilder createJITSubsystemData() {
        SubsystemDataBuilder jitData = factory.createSubsystemData(JVMLabels.JIT,
                "com.ibm.java.diagnostics.healthcenter.jit.perspective.JITPerspective"); //$NON-NLS-1$
        return jitData;
    }

    /**
     * Entry point for each trace point. Only component "j9jit" is handled; other components and
     * unlisted IDs are ignored. Each matched case fetches the JIT group, creating it on first use,
     * and passes it with the metadata to its handler.
     */
    public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder data, OutputProperties props) {

        final String METHODNAME = "handleTracePoint"; //$NON-NLS-1$
        String component = tp.getComponent();

        // The constant is on the left, so a null component fails the check without throwing.
        if ("j9jit".equals(component)) { //$NON-NLS-1$
            // IDs 18 and 44 both add compile-end points, but they read compile time from different
            // parameter positions (9 and 7), and only 44 carries queue size and memory usage.
            switch (tp.getID()) {

            case 1:
                handleCacheFull(tp, getJITSubsystemData(data), meta);
                break;

            case 18:
                handleCompileEnd(tp, getJITSubsystemData(data), meta);
                break;

            case 20:
                handleMethodPrexInvalidated(tp, getJITSubsystemData(data), meta);
                break;

            case 21:
                handleIProfilerCapReached(tp, getJITSubsystemData(data), meta);
                break;

            case 22:
                handleIncompatibleAOTHeader(tp, getJITSubsystemData(data), meta);
                break;

            case 23:
                handleManyCompFailures(tp, getJITSubsystemData(data), meta);
                break;

            case 24:
                handleLowUserVirtualMemory(tp, getJITSubsystemData(data), meta);
                break;

            case 28:
                handleDataCacheFull(tp, getJITSubsystemData(data), meta);
                break;

            case 29:
                handleCodeCacheAllocated(tp, getJITSubsystemData(data), meta);
                break;

            case 43:
                handleCompRequest(tp, getJITSubsystemData(data), meta);
                break;
                
            case 44:
                handleCompileEnd15(tp, getJITSubsystemData(data), meta);
                break;
                
            case 45:
                handleAotLoadEnd(tp, getJITSubsystemData(data), meta);
                break;
                
            case 46:
                handleOverallCompCPU(tp, getJITSubsystemData(data), meta);
                break;
                
            case 47:
                handleSCCInfo(tp, getJITSubsystemData(data), meta);
                break;

            default:
                break;
            }
        }

    }
    
    /**
     * Records one shared cache snapshot per trace point in the SCC info group. The group is
     * created even when the point has no parameters. Thirteen parameters are read by position: two
     * strings, ten longs, then the disabled-reason ordinal. A parameter of another type throws
     * ClassCastException.
     */
    private void handleSCCInfo(TracePoint tp, SubsystemDataBuilder jitSubsystemData, TraceMetaData meta) {
      
      double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
      String label = JITLabels.SCC_INFO;

      DataBuilder sccInfo = jitSubsystemData.getData(label);

      // In event-only mode nothing is recorded and the group is not created.
      if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
          return;
      }
      // Check if the JIT Data point group already exists or not
      if (sccInfo == null) {
          sccInfo = new TwoDimensionalDataImpl(label, axisPair);
          jitSubsystemData.addData(sccInfo);
      }

      Object []parameters = tp.getParameters();

      if (parameters == null) {
          return;
      }

      // The cache details are carried in the point's fields, which are filled from the parameters
      // below, not in a plotted value.
      SharedCacheDataPointImpl dataPoint = new SharedCacheDataPointImpl(0, timestamp, axisPair);

/*
      CacheName, CacheDir, TotalCacheBytes, FreeBytes, SoftMaxBytes,
      ROMClassBytes, AOTBytes, AOTDataBytes,
      JITHintDataBytes, JITProfileDataBytes,
      numROMClasses, numAOTMethods, disabledReason
*/
      dataPoint.cacheName = (String) parameters[0]; 
      dataPoint.cacheDir = (String) parameters[1]; 
      
      // TOTAL_CACHE_BYTES
      dataPoint.cacheSize = (Long) parameters[2]; 

      dataPoint.freeBytes = (Long) parameters[3];

      dataPoint.softMaxBytes = (Long) parameters[4];

      dataPoint.ROMClassBytes = (Long) parameters[5];
      dataPoint.AOTBytes = (Long) parameters[6];
      dataPoint.AOTDataBytes = (Long) parameters[7];
      dataPoint.JITHintDataBytes = (Long) parameters[8];
      dataPoint.JITProfileDataBytes = (Long) parameters[9];

      dataPoint.numROMClasses = (Long) parameters[10];
      dataPoint.numAOTMethods = (Long) parameters[11];  
  
      // The reason arrives as a long and is used as an ordinal of SharedCacheDisabledReason. The
      // int cast keeps only the low 32 bits, and an ordinal outside 0 to values().length minus 1
      // throws ArrayIndexOutOfBoundsException.
      long disabledReasonId = (Long) parameters[12];
      dataPoint.disabledReason = SharedCacheDisabledReason.values()[(int)disabledReasonId];     
     
      ((TwoDimensionalDataBuilder) sccInfo).addDataPointBuilder(dataPoint);     
    }
    
    /**
     * Records overall compilation CPU usage on the percent axis. Parameter 0 is the percentage as
     * a long, so 37 plots as 37. As in handleSCCInfo, the group is created before the parameters
     * are checked, so it exists even if the first point has none.
     */
    private void handleOverallCompCPU(TracePoint tp, SubsystemDataBuilder jitSubsystemData, TraceMetaData meta) {
        
        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);   
        String label = JITLabels.COMP_CPU;

        DataBuilder jitCpuUsage = jitSubsystemData.getData(label);      

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }
        // Check if the JIT Data point group already exists or not
        if (jitCpuUsage == null) {
            jitCpuUsage = new TwoDimensionalDataImpl(label, percentAxisPair);
            jitSubsystemData.addData(jitCpuUsage);
        }

        Object []parameters = tp.getParameters();

        if (parameters == null) {
            return;
        }
       
        long cpuPercent  = (Long) parameters[0];      

        
        // The point uses the same percent pair as its group and has an empty comment.
        DataPointBuilder point = new FullDataPointImpl(0, timestamp, cpuPercent, "", percentAxisPair); //$NON-NLS-1$
        ((TwoDimensionalDataBuilder) jitCpuUsage).addDataPointBuilder(point);   
        
    }

    /**
     * Gaps in the trace leave the JIT series unchanged; no point records the missing bytes.
     */
    public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp,
            int bytesMissing, DataBuilder data, OutputProperties props) {
    	// Do nothing
    }

    /**
     * Adds an event point at the trace point's time to the cache-full group. Parameters are never
     * read, so a point without any still counts.
     */
    private void handleCacheFull(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {
        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        String label = JITLabels.CACHE_FULL;
        DataBuilder jitCacheFull = jitData.getData(label);
        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }
        // Check if the JIT Data point group already exists or not
        if (jitCacheFull == null) {
            jitCacheFull = new TwoDimensionalDataImpl(label, axisPair);
            jitData.addData(jitCacheFull);

        }

        DataPointBuilder point = new EventDataPoint(0, timestamp, axisPair);
        ((TwoDimensionalDataBuilder) jitCacheFull).addDataPointBuilder(point);
    }

    /**
     * Handles trace point 18. It reads hotness, method name, compile time and code range, adds a
     * compile-end point on the time axis, expires older overlapping methods, then adds a
     * compiled-methods entry. Parameters are read and cast before the event-only check, so a
     * malformed point throws even when nothing would be recorded.
     */
    private void handleCompileEnd(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

    	double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

        Object[] parameters = tp.getParameters();
        if (parameters == null) {
            return;
        }
        
        String hotness = (String) parameters[1];
        String methodName = (String) parameters[2];
        // Parameter 9 is divided by 1000.0, so 2500 becomes 2.5 on the time axis.
        double compileTime = ((Long) parameters[9]).longValue() / 1000.0;
        // compiled size is the total size of both code and data part
        long compiledSize = (Long)parameters[4] - (Long)parameters[3];
        // Example: with parameters 3 to 6 set to 0x1000, 0x1400, 0x2000 and 0x2100, the size is
        // 1024 + 256 = 1280. With parameter 5 at zero the data part is skipped and the size stays
        // 1024.
        if ( ((Long)parameters[5]).longValue() != 0 ) {
        	compiledSize += (Long)parameters[6] - (Long)parameters[5];
        }
        String attrib = (String) parameters[0];
        // The start and end of the code range are kept on the point so that later compilations can
        // test for overlap against it.
        long startpc = (Long)parameters[3];
        long endpc = (Long)parameters[4];

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }
         
        String label = JITLabels.COMPILE_END;
        DataBuilder jitCompileEnd = jitData.getData(label);
        
        if (jitCompileEnd == null) {
            jitCompileEnd = new TwoDimensionalDataImpl(label, timeAxisPair);
            jitData.addData(jitCompileEnd);
        }
            
        // Converts the trace's slash-separated name with generateMethodName, so the compile-end
        // point and the compiled-methods entry carry the same name.
        String newMethodName = generateMethodName(methodName);
        JITCompileDataPointImpl compileEnd = new JITCompileDataPointImpl(0, timestamp, compileTime, newMethodName, timeAxisPair, convertHotnessToInt(hotness), startpc, endpc);
        
		// Below loop finds out the previously compiled methods which are in 
		// the same range as the method being newly compiled. 
        // The elements are sorted in time order
        for ( DataPointBuilder dpoint : ((TwoDimensionalDataBuilder) jitCompileEnd).getAllDataPoints()) {
        	// Stops at the first point not strictly earlier than the new one. Because the points
        	// are in time order, only earlier compilations can be expired, and two compiles with
        	// equal timestamps never expire each other.
        	if (dpoint.getRawX() >= compileEnd.getRawX()) {
        		break;
        	}
        	
        	// Other point types in the group are skipped.
        	if ( dpoint instanceof JITCompileDataPointImpl ) {
        		JITCompileDataPointImpl cend = (JITCompileDataPointImpl)dpoint;

				// check to see if the code range of this old compiled method has 
				// overlaps with the one currently being compiled. 
				if ( !cend.isExpired() ) {
					// The three tests cover every overlap. Example: old range 0x1000 to 0x1400 and
					// new range 0x0F00 to 0x1500. Neither new end lies in the old range, but the
					// old start 0x1000 lies in the new one, so the old method expires. Methods
					// already expired are not moved to a later time.
					if (cend.pcInRange(compileEnd.getStartPC()) ||
						cend.pcInRange(compileEnd.getEndPC()) ||
						compileEnd.pcInRange(cend.getStartPC()) ) {
						// set the old compiled method to expire at the current 
						// point of time
						cend.setExpireTime(compileEnd.getRawX());
						TRACE.fine(String.format("Expired jitted method %s %f\t replaced by %s %f\n", cend.getComment(), cend.getRawX(), methodName, timestamp));
					}
				}
        	}
        }

        ((TwoDimensionalDataBuilder) jitCompileEnd).addDataPointBuilder(compileEnd);
        
		// parameters to be consumed by the Compiled Methods perspective
        Object[] os = new Object[7];
        // Seven-slot layout that handleCompileEnd15 also passes: hotness, name, start time,
        // compile time, memory usage, size and attributes. Slot 4 is not set here and stays null.
        os[0] = hotness;
        os[1] = newMethodName;
        // The start time is the end timestamp minus the compile time, so 1000.0 and 2.5 give
        // 997.5.
        os[2] = timestamp-compileTime;
        os[3] = compileTime;   
        os[5] = compiledSize;
        os[6] = attrib;
        
        addCompiledMethodDataPoint(tp, jitData, meta, os);
    }
    
    /**
     * Handles trace point 44 with the same flow as handleCompileEnd. Compile time comes from
     * parameter 7, and the compile queue size from parameter 11 goes into the queue-size series.
     * Memory usage from parameter 13 fills slot 4 of the compiled-methods entry, and the
     * attributes combine parameters 14 and 0.
     */
    private void handleCompileEnd15(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

        Object[] parameters = tp.getParameters();
        if (parameters == null) {
            return;
        }
        
        String hotness = (String) parameters[1];
        String methodName = (String) parameters[2];
        // Same scaling as handleCompileEnd: 2500 becomes 2.5.
        double compileTime = ((Long) parameters[7]).longValue() / 1000.0;
        long queueSize = (Long) parameters[11];
        long memoryUsage = (Long) parameters[13];
        
        // compiled method size is the total size of both code and data part
        long compiledSize = (Long)parameters[4] - (Long)parameters[3];
        if ( ((Long)parameters[5]).longValue() != 0 ) {
        	compiledSize += (Long)parameters[6] - (Long)parameters[5];
        }
        // the attribute is one long string where spaces have been inserted between
        // the smaller bits - resulting in very long spaces. We replace multiple 
        // spaces with one ", "
        String attribs = new StringBuilder(String.valueOf((String)parameters[14])).append(" ").append(parameters[0]).toString().trim().replaceAll("[ ]+", ", "); //$NON-NLS-1$ //$NON-NLS-2$
        long startpc = (Long)parameters[3];
        long endpc = (Long)parameters[4];

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }
         
        String label = JITLabels.COMPILE_END;
        DataBuilder jitCompileEnd = jitData.getData(label);

        // Check if the JIT Data point group already exists or not 
        if (jitCompileEnd == null) {
            jitCompileEnd = new TwoDimensionalDataImpl(label, timeAxisPair);
            jitData.addData(jitCompileEnd);
        }

        String newMethodName = generateMethodName(methodName);
        JITCompileDataPointImpl compileEnd = new JITCompileDataPointImpl(0, timestamp, compileTime, newMethodName, timeAxisPair, convertHotnessToInt(hotness), startpc, endpc);
        
        // Below loop finds out the previously compiled methods which are in 
        // the same range as the method being newly compiled. 
        // The elements are sorted in time order
        for ( DataPointBuilder dpoint : ((TwoDimensionalDataBuilder) jitCompileEnd).getAllDataPoints()) {
        	// Same time-ordered scan as handleCompileEnd, so only strictly earlier points can be
        	// expired.
        	if (dpoint.getRawX() >= compileEnd.getRawX()) {
        		break;
        	}
        	
        	if ( dpoint instanceof JITCompileDataPointImpl ) {
        		JITCompileDataPointImpl cend = (JITCompileDataPointImpl)dpoint;
        		
        		// check to see if the code range of this old compiled method has 
        		// overlaps with the one currently being compiled. 
        		if ( !cend.isExpired() ) {
        			// Same three overlap tests as in handleCompileEnd.
        			if (cend.pcInRange(compileEnd.getStartPC()) ||
        				cend.pcInRange(compileEnd.getEndPC()) ||
        				compileEnd.pcInRange(cend.getStartPC()) ) {
        				// set the old compiled method to expire at the 
        				// current point of time
        				cend.setExpireTime(compileEnd.getRawX());
						TRACE.fine(String.format("Expired jitted method %s %f\t replaced by %s %f\n", cend.getComment(), cend.getRawX(), methodName, timestamp));
        			}
        		}
        	}
        }

        ((TwoDimensionalDataBuilder) jitCompileEnd).addDataPointBuilder(compileEnd);
        
        // The queue length is added to the number-axis series that trace points 43 and 45 also
        // feed.
        addQueueSizePoint(jitData, timestamp, queueSize);
        
        // parameters to be consumed by the Compiled Methods perspective
        addCompiledMethodDataPoint(tp, jitData, meta, (new Object[]{
            hotness, newMethodName, timestamp-compileTime, compileTime, memoryUsage, compiledSize, attribs}));
    }
    
    /**
     * Appends one compiled-methods point carrying the seven-slot info array; the group uses the
     * binary axis pair. This method does not check event-only mode itself, but both callers return
     * before reaching it in that mode. The timestamp is recomputed from the trace point, so it
     * matches the caller's value.
     */
    private void addCompiledMethodDataPoint(TracePoint tp, DataBuilder jitData, TraceMetaData meta, Object[] compilationInfo) {
        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        String label = JITLabels.COMPILED_METHODS;

        DataBuilder jitCompiledMethods = jitData.getData(label);
        // Check if the JIT Data point group already exists or not
        if (jitCompiledMethods == null) {
            jitCompiledMethods = new TwoDimensionalDataImpl(label, axisPair);
            jitData.addData(jitCompiledMethods);
        }
        DataPointBuilder point = new JITMethodDataPointImpl(0, timestamp, axisPair, compilationInfo);
        ((TwoDimensionalDataBuilder) jitCompiledMethods).addDataPointBuilder(point);
    }

    /**
     * Trace point 43 only feeds the queue-size series, from parameter 5; no other parameters are
     * read.
     */
    private void handleCompRequest(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {
    	double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }
        
        Object[] parameters = tp.getParameters();
        if (parameters == null) {
            return;
        }
        
        long queueSize = (Long) parameters[5];
        addQueueSizePoint(jitData, timestamp, queueSize);
    }

    /**
     * Trace point 45 only feeds the queue-size series, from parameter 8.
     */
    private void handleAotLoadEnd(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {
        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }
        
        Object[] parameters = tp.getParameters();
        if (parameters == null) {
            return;
        }

        long queueSize = (Long) parameters[8];
        addQueueSizePoint(jitData, timestamp, queueSize);
    }

    /**
     * Shared by the handlers for trace points 43, 44 and 45, so all three add to one queue-size
     * series in arrival order. The group is created on the first call.
     */
    private void addQueueSizePoint(DataBuilder jitData, double timestamp, long queueSize ) {
        String label = JITLabels.QUEUE_SIZE;
        DataBuilder jitQueueSize = jitData.getData(label);
        // Check if the JIT Data point group already exists or not
        if (jitQueueSize == null) {
            jitQueueSize = new TwoDimensionalDataImpl(label, numberAxisPair);
            jitData.addData(jitQueueSize);
        }
        // The point uses the number pair and has an empty comment.
        DataPointBuilder point = new FullDataPointImpl(0, timestamp, queueSize, "", numberAxisPair); //$NON-NLS-1$
        ((TwoDimensionalDataBuilder) jitQueueSize).addDataPointBuilder(point);
    }
    
    /**
     * Splits a name such as "java/lang/String.indexOf(I)I" into class "java.lang.String", method
     * "indexOf" and signature "(I)I". The slashes in the signature also become dots. JavaMethod
     * then formats the final name.
     */
    private String generateMethodName(String comment) {
        JavaMethod method = new JavaMethod((long)1);
        // Both indices are found before the slashes are replaced. Because the replacement keeps
        // the length, the indices still apply. Searching back from "(" keeps the signature out of
        // the split. A name without "(" yields -1 for both indices, and substring then throws
        // StringIndexOutOfBoundsException.
        int signatureStart = comment.indexOf(L_BRACKET);
        int methodStart = comment.lastIndexOf(DOT, signatureStart);
        comment = comment.replace(F_SLASH, DOT);
        String className = comment.substring(0, methodStart);
        String methodName = comment.substring(methodStart + 1, signatureStart);
        String signatureName = comment.substring(signatureStart);
        method.setName(className, methodName, signatureName);
        return method.getName();
    }
    
    // Maps hotness level names to their display ordering
    private int convertHotnessToInt(String hotness) {
        // Values run from 0 for no-opt to 5 for scorching. "very-hot" is matched with contains, so
        // longer names that hold it also map to 4. Any other name gives -1, and a null hotness
        // throws NullPointerException.
        if (hotness.equals("cold")) { //$NON-NLS-1$
            return 1;
        }
        if (hotness.equals("hot")) { //$NON-NLS-1$
            return 3;
        }
        if (hotness.equals("scorching")) { //$NON-NLS-1$
            return 5;
        }
        if (hotness.contains("very-hot")) { //$NON-NLS-1$
            return 4;
        }
        if (hotness.equals("warm")) { //$NON-NLS-1$
            return 2;
        }
        if (hotness.equals("no-opt")) { //$NON-NLS-1$
            return 0;
        }
        return -1;
    }

    // Inverse of convertHotnessToInt
    public static String convertHotnessToString(int hotness) {
        // -1 and any other value outside 0 to 5 map to the empty string, so an unknown name
        // converted and back comes out as "".
        if (hotness == 1) {
            return "cold"; //$NON-NLS-1$
        }
        if (hotness == 3) {
            return "hot"; //$NON-NLS-1$
        }
        if (hotness == 5) {
            return "scorching"; //$NON-NLS-1$
        }
        if (hotness == 4) {
            return "very-hot"; //$NON-NLS-1$
        }
        if (hotness == 2) {
            return "warm"; //$NON-NLS-1$
        }
        if (hotness == 0) {
            return "no-opt"; //$NON-NLS-1$
        }
        return EMTPY_STRING;
    }

    /**
     * Adds an event point to the data-cache-full group. No parameters are read, and nothing is
     * added in event-only mode.
     */
    private void handleDataCacheFull(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        String label = JITLabels.DATA_CACHE_FULL;

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }

        DataBuilder jitDataCacheFull = jitData.getData(label);

        // Check if the JIT Data point group already exists or not
        if (jitDataCacheFull == null) {
            jitDataCacheFull = new TwoDimensionalDataImpl(label, axisPair);
            jitData.addData(jitDataCacheFull);
        }

        DataPointBuilder point = new EventDataPoint(0, timestamp, axisPair);
        ((TwoDimensionalDataBuilder) jitDataCacheFull).addDataPointBuilder(point);
    }

    /**
     * Adds an event point to the incompatible-header group. No parameters are read, and nothing is
     * added in event-only mode.
     */
    private void handleIncompatibleAOTHeader(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        String label = JITLabels.INCOMPATIBLE_HEADER;

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }

        DataBuilder jitIncompatibleHeader = jitData.getData(label);

        // Check if the JIT Data point group already exists or not
        if (jitIncompatibleHeader == null) {
            jitIncompatibleHeader = new TwoDimensionalDataImpl(label, axisPair);
            jitData.addData(jitIncompatibleHeader);
        }

        DataPointBuilder point = new EventDataPoint(0, timestamp, axisPair);
        ((TwoDimensionalDataBuilder) jitIncompatibleHeader).addDataPointBuilder(point);
    }

    /**
     * Parameter 0 becomes lower-case hex text, so 255 becomes "ff", and that text is attached to
     * the event point. The parameter is read before the event-only check.
     */
    private void handleMethodPrexInvalidated(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        Object[] parameters = tp.getParameters();
        if (parameters == null) {
            return;
        }

        Long temp = (Long) parameters[0];
        String methodID = Long.toHexString(temp);
        
        String label = JITLabels.METHOD_PREX_INVALIDATED;

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }

        DataBuilder jitMethodPrex = jitData.getData(label);

        // Check if the JIT Data point group already exists or not
        if (jitMethodPrex == null) {
            jitMethodPrex = new TwoDimensionalDataImpl(label, axisPair);
            jitData.addData(jitMethodPrex);
        }

        DataPointBuilder point = new FullEventDataPoint(0, timestamp, methodID, axisPair);
        ((TwoDimensionalDataBuilder) jitMethodPrex).addDataPointBuilder(point);
    }

    /**
     * Parameter 0 is multiplied by 1024 * 1024 before plotting on the number axis, so 3 becomes
     * 3145728.
     */
    private void handleLowUserVirtualMemory(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        Object[] parameters = tp.getParameters();

        if (parameters == null) {
            return;
        }

        Long virtualMemory = (Long) parameters[0];
        virtualMemory = virtualMemory * 1024 * 1024; // Converted to Bytes
                                                     // from MB

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }

        String label = JITLabels.LOW_VIRTUAL_MEMORY;
        DataBuilder jitLowVirtualMemory = jitData.getData(label);

        // Check if the JIT Data point group already exists or not
        if (jitLowVirtualMemory == null) {
            jitLowVirtualMemory = new TwoDimensionalDataImpl(label, numberAxisPair);
            jitData.addData(jitLowVirtualMemory);
        }

        DataPointBuilder point = new DataPointImpl(0, timestamp, virtualMemory.longValue(), numberAxisPair);
        ((TwoDimensionalDataBuilder) jitLowVirtualMemory).addDataPointBuilder(point);
    }

    /**
     * Parameter 0 is multiplied by 1024 before plotting on the number axis, so 512 becomes 524288.
     */
    private void handleIProfilerCapReached(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        Object[] parameters = tp.getParameters();

        if (parameters == null) {
            return;
        }

        Long memoryCap = (Long) parameters[0];
        memoryCap = memoryCap * 1024; // Converted to Bytes from KB
        String label = JITLabels.PROFILER_CAP_REACHED;

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }

        DataBuilder jitProfilerCap = jitData.getData(label);

        // Check if the JIT Data point group already exists or not
        if (jitProfilerCap == null) {
            jitProfilerCap = new TwoDimensionalDataImpl(label, numberAxisPair);
            jitData.addData(jitProfilerCap);
        }

        DataPointBuilder point = new DataPointImpl(0, timestamp, memoryCap.longValue(), numberAxisPair);
        ((TwoDimensionalDataBuilder) jitProfilerCap).addDataPointBuilder(point);
    }

    /**
     * Parameter 0, the failure count, is plotted unchanged on the number axis.
     */
    private void handleManyCompFailures(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        Object[] parameters = tp.getParameters();

        if (parameters == null) {
            return;
        }

        Long compFailures = (Long) parameters[0];
        String label = JITLabels.MANY_COMPILATION_FAILURES;

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }

        DataBuilder jitCompFailures = jitData.getData(label);

        // Check if the JIT Data point group already exists or not
        if (jitCompFailures == null) {
            jitCompFailures = new TwoDimensionalDataImpl(label, numberAxisPair);
            jitData.addData(jitCompFailures);
        }

        DataPointBuilder point = new DataPointImpl(0, timestamp, compFailures.longValue(), numberAxisPair);
        ((TwoDimensionalDataBuilder) jitCompFailures).addDataPointBuilder(point);
    }

    /**
     * The cache ID in parameter 0 is recorded as hex text, so 4096 becomes "1000". The heap base
     * and top from parameters 1 and 2 are kept as Longs on the point.
     */
    private void handleCodeCacheAllocated(TracePoint tp, DataBuilder jitData, TraceMetaData meta) {

        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
        Object[] parameters = tp.getParameters();
        if (parameters == null) {
            return;
        }

        long cacheID = (Long) parameters[0];
        String cID = Long.toHexString(cacheID);
        Long heapBase = (Long) parameters[1];
        Long heapTop = (Long) parameters[2];
        String label = JITLabels.CODE_CACHE_ALLOCATED;

        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
            return;
        }

        DataBuilder jitCodeCache = jitData.getData(label);

        // Check if the JIT Data point group already exists or not
        if (jitCodeCache == null) {
            jitCodeCache = new TwoDimensionalDataImpl(label, axisPair);
            jitData.addData(jitCodeCache);
        }

        DataPointBuilder point = new JITDataPointImpl(0, timestamp, cID, heapBase, heapTop, axisPair);
        ((TwoDimensionalDataBuilder) jitCodeCache).addDataPointBuilder(point);
    }

}
