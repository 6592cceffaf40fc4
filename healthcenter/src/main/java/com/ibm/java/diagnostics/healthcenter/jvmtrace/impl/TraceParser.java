package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.ByteParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceLabels;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.healthcenter.trace.TracePointHandlerList;
import com.ibm.jvm.trace.format.api.MissingDataException;
import com.ibm.jvm.trace.format.api.TraceContext;
import com.ibm.jvm.trace.format.api.TracePoint;
import com.ibm.jvm.trace.format.api.TraceThread;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns raw bytes from a dynamic source into trace contexts and forwards each trace point to the
 * configured handlers. One instance keeps state across calls to parse: the context, the buffer
 * size and the byte counters.
 */
public class TraceParser implements ByteParser{

	private static final int PARSED_TRACE_BYTES_REPORT_HEARTBEAT_INTERVAL_SECS = 10;
	private static final String INVALID_TRACE_HEADER = Messages.getString("TraceParser.invalid.header"); //$NON-NLS-1$
	private static final String INVALID_TRACE_BUFFER = Messages.getString("TraceParser.invalid.buffer"); //$NON-NLS-1$
	private static final String METHODNAME = "getTracePointHandlers"; //$NON-NLS-1$
	
	protected static final String J9TRACE_FORMAT_DAT = "/deps/J9TraceFormat.dat"; //$NON-NLS-1$
	protected static final String OMRTRACE_FORMAT_DAT = "/deps/OMRTraceFormat.dat"; //$NON-NLS-1$
	protected static final String TRACE_FORMAT_DAT = "/deps/TraceFormat.dat"; //$NON-NLS-1$
	protected static final String J9TRACE_FORMAT_DAT_REALTIME = "/deps/J9TraceFormatRT.dat"; //$NON-NLS-1$
	
	private static final Logger TRACE = LogFactory.getTrace(TraceParser.class);
	private final String CLASSNAME = TraceParser.class.getName();
	
	//Endian byte sequences
	private final int BIG_ENDIAN_SIG = 0x12345678;
	private final int LITTLE_ENDIAN_SIG = 0x78563412;

	/**
	 * Handlers are loaded once, when the instance is built, so changes to the JIT system property
	 * later have no effect on this parser.
	 */
	protected TracePointHandler[] handlers = getTracePointHandlers();

	//The meta data
	protected TraceMetaData metaData = null;
	
	//The TraceContext for this data to be added to
	protected TraceContext traceContext = null;
	
	//Flag to decide whether messages output to the Trace format process are actually sent to the output stream or not.
	//(Setting it too false is useful for debugging Trace problems - what Trace thinks is a log entry is not always!)
	protected boolean suppressTraceFormatMessages = true;
	
	/**
	 * Read from the file header on the first call and used to split every later chunk into buffers
	 * of this size.
	 */
	private int traceFileBufferSize = 0;
	private Map<TraceThread, TracedThreadImpl> traceThreadMap = new HashMap<TraceThread, TracedThreadImpl>();
	private AxisPair traceBytesDataAxisPair;
	private TwoDimensionalDataBuilder parsedTraceBytesData;
	private TwoDimensionalDataBuilder missingTraceBytesData;
	
    protected int unreportedMissingTraceBytes = 0;
    protected int unreportedParsedTraceBytes = 0;
    /**
     * NaN means no parsed-bytes point has been reported yet, which forces the first report.
     */
    private double lastReportedParsedTraceBytesTimeSecs = Double.NaN;

	@Override
	public ProgressIndicator parse(DynamicSource source, byte[] bytes, DataBuilder data, OutputProperties props){
		
		//Get the trace file header from the provided byte array
		int expectedBufferSize = 0;
		
		// Counts from the start of the given array. It includes the header on the first call and
		// then each whole buffer consumed.
		int bytesParsed = 0;
		//Initialise if this is being called for the first time i.e. we don't have a trace context yet
		if (traceContext == null){
			// The header is only looked for while no context exists, so it must sit at the start
			// of the first array passed in.
			byte[] traceFileHeader = getTraceFileHeader(bytes);
			if (traceFileHeader == null) return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
			// An empty header has only partly arrived: nothing is consumed until a larger slice holds it.
			if (traceFileHeader.length == 0) return new ProgressIndicatorImpl(0, 0L, 0);
			// With a zero or negative length in the header the method returns null and this call
			// gives up. A header of length L makes the buffer loop begin at offset L.
			bytesParsed = traceFileHeader.length;
			try{
				if (suppressTraceFormatMessages){
					// The four nulls are given in place of the message output streams, so
					// formatter messages are dropped while suppressTraceFormatMessages is set.
					traceContext = TraceContext.getContext(traceFileHeader, traceFileHeader.length, TraceParser.class.getResourceAsStream(J9TRACE_FORMAT_DAT), null, null, null, null);
				} else {
					traceContext = TraceContext.getContext(traceFileHeader, traceFileHeader.length, TraceParser.class.getResourceAsStream(J9TRACE_FORMAT_DAT));
				}
				//Add extra trace message definition files
				traceContext.addMessageData(TraceParser.class.getResourceAsStream(OMRTRACE_FORMAT_DAT));
				traceContext.addMessageData(TraceParser.class.getResourceAsStream(TRACE_FORMAT_DAT));
				VMLevelChecker checker = new VMLevelChecker(traceContext.getVmVersionString());
				// The realtime message file is added only after the VM version string has been
				// read from the header.
				if (checker.isVMRealtime()) traceContext.addMessageData(TraceParser.class.getResourceAsStream(J9TRACE_FORMAT_DAT_REALTIME));
				
				//Add some entryAndExit methods to the disable list
				if (source instanceof ConfigurableSource){
					// The source is told to disable the listed entry and exit tracepoints, so they
					// are not produced at all.
					Collection<String> collection = UnneededEntryAndExitTraceLister.getList();
					((ConfigurableSource)source).disable(collection);
				}
			} catch (IOException e){
				TRACE.logp(Level.WARNING, CLASSNAME, "parse", INVALID_TRACE_BUFFER, e); //$NON-NLS-1$
				return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
			}
			
			//Create the metaData object and notify the trace point handlers that we have started tracing
			metaData = new TraceMetaDataImpl(traceContext);
			
			//Let the time converter know we're parsing a new Trace archive
			TraceAxisUtil.clearConverter();
			
			// Handlers get their start call only after metaData exists, because they receive it
			// here.
			for (TracePointHandler tracePointHandler:this.handlers) {
				tracePointHandler.handleTraceStart(source, metaData, data, props);
			}
		}
		
		if (traceContext != null){
			Set<TraceThread> tracedThreadSet = new HashSet<TraceThread>();
			//Read the buffers which follow it
			int bufferSize = traceFileBufferSize;
			expectedBufferSize = bufferSize;
			int unparsedByteLength = bytes.length - bytesParsed;
			// Only whole buffers are consumed; a trailing partial buffer is left and reported
			// through bytesParsed so that the caller can resend it. unparsedByteLength is
			// refreshed after each buffer consumed, empty or not.
			while (bytesParsed < bytes.length && bufferSize <= unparsedByteLength){
				//Create a sub-array of bytes representing this buffer
				byte[] unparsedBytes = new byte[bufferSize];
				System.arraycopy(bytes, bytesParsed, unparsedBytes, 0, bufferSize);
				
				//Check we have some meaningful bytes
				boolean isEmpty = true;
				int index = 0;
				// The first 100 bytes are never tested. A buffer counts as non-empty only when a
				// byte after them is positive as a signed byte, so a buffer whose later bytes are
				// all 0x80 to 0xFF also counts as empty.
				for (byte b : unparsedBytes){
					index++;
					if (b > (byte)0x00 && index > 100){
						isEmpty = false;
						break;
					}
				}
				
				//If its empty, don't try to parse it; count it as missing and move on
				if (isEmpty){
					unreportedMissingTraceBytes += bufferSize;
					bytesParsed += bufferSize;
					unparsedByteLength = bytes.length - bytesParsed;
				} else {
					//Parse the buffer
					//TODO: Deal with a non-continuous buffer
					try{						
						// Any exception from here on abandons the whole chunk. Buffers consumed
						// earlier in this call are still counted in bytesParsed, but that count is
						// not returned.
						TraceThread thread = traceContext.addData(unparsedBytes);
						tracedThreadSet.add(thread);
						bytesParsed += bufferSize;
						unparsedByteLength = bytes.length - bytesParsed;
						// Every thread in the set is walked again after each buffer. Its iterator
						// yields only the new points, so the set grows across buffers within one
						// call.
						notifyTracePointHandlers(source, tracedThreadSet, data, props);
						
						/*
						 * We haven't thrown an exception, therefore the Trace format process has
						 * parsed this buffer without issue.
						 */
						unreportedParsedTraceBytes += bufferSize;
					} catch (IllegalArgumentException e){
						TRACE.logp(Level.WARNING, CLASSNAME, "parse", INVALID_TRACE_BUFFER, e); //$NON-NLS-1$
						//And exit
						return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
					} catch (Exception e){
						//Might be an invalid input stream or invalid trace buffer
						TRACE.logp(Level.WARNING, CLASSNAME, "parse", INVALID_TRACE_HEADER, e); //$NON-NLS-1$
						//And exit
						return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
					}
				}
			}
		}
		
		// On the first call the expected size is zero, because it is read before the header sets
		// traceFileBufferSize.
		return new ProgressIndicatorImpl(bytesParsed, expectedBufferSize);
	}
	
	protected void notifyTracePointHandlers(DynamicSource source, Set<TraceThread> tracedThreadSet, DataBuilder data, OutputProperties props){
		//Iterate over the thread set, obtain the thread bound iterator and pass each tracepoint to the trace
		//point handlers
		for (TraceThread thread : tracedThreadSet){
			TracedThreadImpl wrappedThread = getTracedThread(thread);
			Iterator<com.ibm.jvm.trace.format.api.TracePoint> tracepointIterator = thread.getIterator();
			while (tracepointIterator.hasNext()){
		        try{
					com.ibm.jvm.trace.format.api.TracePoint tp = tracepointIterator.next();
					com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint wrappedTracePoint = new TracePointImpl(wrappedThread, tp);
					// Parsed bytes are reported at most once per buffer, at its last trace point,
					// and at most once every 10 seconds of trace time.
					if (unreportedParsedTraceBytes > 0 && !tracepointIterator.hasNext()){
					    /*
					     * If we've been parsing and this is the last trace point in the thread trace buffer,
					     * use its time to report the amount of trace data which we've converted into the format
					     */
					    double time = TraceAxisUtil.getTimestampMS(wrappedTracePoint, metaData);
					    // Comparing with Double.compare is needed because NaN == NaN is false
					    // while compare returns 0 for two NaNs.
					    if (Double.compare(lastReportedParsedTraceBytesTimeSecs, Double.NaN) == 0 || 
					        (convertRawTimeToSeconds(props, time) - lastReportedParsedTraceBytesTimeSecs) > PARSED_TRACE_BYTES_REPORT_HEARTBEAT_INTERVAL_SECS){
					        // Only report that we've successfully parsed trace bytes if we haven't reported in the last 
					        // PARSED_TRACE_BYTES_REPORT_HEARTBEAT_INTERVAL_SECS
					        recordParsedTraceBytes(time, data, props);
					    } 
					}
					
					// Missing data is recorded before the handlers see the point, so it is stamped
					// with the time of the first point after the gap.
					handleMissingTraceData(source, data, props, wrappedThread, tp);
					for (TracePointHandler tracePointHandler:this.handlers) {
						try {
							tracePointHandler.handleTracePoint(source, metaData, wrappedTracePoint, data, props);
						} catch (Exception ex) {
							TRACE.logp(Level.WARNING, CLASSNAME, "parse", MessageFormat.format(Messages.getString("TraceParser.tracePointHandler.exception"), tracePointHandler), ex); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					// Component "dg" with ID 0x106 marks the end of a thread, so its wrapper and
					// accumulated missing-byte count are dropped.
					if (isThreadEnd(tp)){
						removeTracedThread(thread);
					}
		        } catch (MissingDataException e) {
					// Missing bytes from the formatter are added to the thread and reported at
					// that thread's next good point.
					long missingDataBytes = e.getMissingBytes();
					missingDataBytes += wrappedThread.getMissingDataBytes();
					wrappedThread.setMissingDataBytes(missingDataBytes);
		        }
			}
		}
	}
	
	/**
	 * Builds a throwaway point on the shared axis pair so that raw time is converted to seconds
	 * with the same converter used for reported points.
	 */
	private double convertRawTimeToSeconds(OutputProperties props, double rawTime) {
		AxisPair axisPair = getTraceBytesDataAxisPair(props, metaData);
		DataPointBuilder dp = new DataPointImpl(0, rawTime, unreportedParsedTraceBytes, axisPair);
		double time = dp.getX(UnitLabels.SECONDS);
		return time;
	}

	private boolean isThreadEnd(com.ibm.jvm.trace.format.api.TracePoint tp){
		if (tp == null) return false;
		String component = tp.getComponent();
		if (component == null) return false;
		if (component.equals("dg") && tp.getID() == 0x106) return true; //$NON-NLS-1$
		return false;
	}

	/**
	 * Wrappers are keyed by the library thread so that missing-byte counts survive across buffers
	 * and calls.
	 */
	private TracedThreadImpl getTracedThread(TraceThread thread){
		TracedThreadImpl wrappedThread = traceThreadMap.get(thread);
		if (wrappedThread == null){
			wrappedThread = new TracedThreadImpl(thread);
			traceThreadMap.put(thread, wrappedThread);
		}
		return wrappedThread;
	}
	
	/**
	 * Created lazily and added to the root data only once, on first use.
	 */
	private TwoDimensionalDataBuilder getParsedTraceBytesData(DataBuilder rootData, OutputProperties properties, TraceMetaData meta) {
	    if (parsedTraceBytesData == null) {
	        parsedTraceBytesData = createTraceBytesData(rootData, TraceLabels.PARSED_TRACE_DATA, properties, meta);
	        rootData.addData(parsedTraceBytesData);
	    }
	    return parsedTraceBytesData;
	}
	
	private TwoDimensionalDataBuilder getMissingTraceBytesData(DataBuilder rootData, OutputProperties properties, TraceMetaData meta) {
	    if (missingTraceBytesData == null) {
	        missingTraceBytesData = createTraceBytesData(rootData, TraceLabels.MISSING_TRACE_DATA, properties, meta);
	        rootData.addData(missingTraceBytesData);
	    }
	    return missingTraceBytesData;
	}
	
	   private AxisPair getTraceBytesDataAxisPair(OutputProperties properties, TraceMetaData meta) {
	        if (traceBytesDataAxisPair == null) {
	            traceBytesDataAxisPair = createTraceBytesDataAxisPair(properties, meta);
	        }
	        return traceBytesDataAxisPair;
	    }
	   
	   /**
	    * Parsed and missing series share one axis pair, so their times stay comparable.
	    */
	   private AxisPair createTraceBytesDataAxisPair(OutputProperties properties, TraceMetaData meta) {
	       DataFactory factory = DataFactory.getFactory();
	       XDataAxis xAxis = AxisUtil.prepareXAxis(properties);
	       YDataAxis yAxis = AxisUtil.prepareAmountAxis(properties);
	       return factory.createAxisPair(xAxis, yAxis);
	   }
	   
	   private TwoDimensionalDataBuilder createTraceBytesData(DataBuilder parent, String label, OutputProperties properties, TraceMetaData meta) {
           DataFactory factory = DataFactory.getFactory();
           AxisPair axisPair = getTraceBytesDataAxisPair(properties, meta);
           return factory.createTwoDimensionalData(label, axisPair);
	   }
	
	private void removeTracedThread(TraceThread thread) {
		traceThreadMap.remove(thread);
	}

	/**
	 * Reads six 4-byte header ints big-endian: identifier, length, unused, unused, buffer size and
	 * endian signature. Returns null when the signature is unknown, the array is shorter than 24
	 * bytes, or the length is not positive, and an empty array when the array is shorter than the
	 * length. As a side effect it sets traceFileBufferSize.
	 */
	protected byte[] getTraceFileHeader(byte[] array){
		//TODO This method is pretty ugly. Tidy it up.
		//Values to hold parsed buffer length, buffer size and endian signature and trace version
		int length = 0;
		try{
			ByteBuffer buffer = ByteBuffer.wrap(array);
			
			//Move over the header identifier
			buffer.getInt();
	
			//Read the length data
			length = buffer.getInt();
			
			//Move over the input source object
			buffer.getInt();
			
			//Move over the swap buffer pointer
			buffer.getInt();
			
			//Read the trace file buffer size 
			traceFileBufferSize = buffer.getInt();
			
			//Read the endian signature
			int endianSignature = buffer.getInt();
			switch(endianSignature){
				case BIG_ENDIAN_SIG:
					//TODO May need to amend this in future
					buffer.order(ByteOrder.BIG_ENDIAN);
					break;
				case LITTLE_ENDIAN_SIG:
					//TODO May need to amend this in future
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					// The ints were already read big-endian, so a little-endian file gives
					// byte-swapped values that are swapped back here.
					length = convertEndian(length);
					traceFileBufferSize = convertEndian(traceFileBufferSize);
					break;
				default:
					return null;
			}
		} catch (BufferUnderflowException e){
			//This signifies that the trace header wasn't found in the file
			//Perhaps its not a trace file
			TRACE.logp(Level.FINE, CLASSNAME, "parse", INVALID_TRACE_HEADER , e); //$NON-NLS-1$
			return null;
		}
		
		byte[] traceFileHeader=null;
		
		if (length>array.length){
			return new byte[0];
		}
		if (length>0){
			traceFileHeader = new byte[length];
			for (int i=0;i<length;i++){
				traceFileHeader[i]=array[i];
			}
			return traceFileHeader;
		}
		return traceFileHeader;
	}
	
	protected final static int convertEndian(int in) {
	  // Reverses the byte order: 0x78563412 becomes 0x12345678.
	  return (((in) >>> 24) | ((in) << 24) | (((in) << 8) & 0x00FF0000) | (((in) >> 8) & 0x0000FF00));
	}
  
    /**
     * Loads each listed handler by name with a no-arg constructor. Names not on the classpath are
     * skipped without logging.
     */
    private TracePointHandler[] getTracePointHandlers(){
    	
    	//Method variables
    	TRACE.entering(CLASSNAME, TraceParser.METHODNAME);
    	Class<?> clazz = null;
    	List<TracePointHandler> tpH = new ArrayList<TracePointHandler>();
    	
    	//Fetch the class names of all known trace point handlers
    	String[] tphl = TracePointHandlerList.getTracePointHandlers();
    	boolean noJIT = false;
    	// Any value of the property, even an empty one, turns off the JIT handler.
    	if (System.getProperty("com.ibm.java.diagnostics.healthcenter.jit.gui.disabled") != null) noJIT = true; //$NON-NLS-1$
    	
    	//For each one
	    for (String name:tphl){
	    	//If its a JIT trace point handler, check whether the JIT GUI is disabled
	    	if (name.equals("com.ibm.java.diagnostics.healthcenter.jit.JITTracePointHandler")){ //$NON-NLS-1$
	    		//If JIT should be disabled, don't add the class to the list of callbacks
	    		if (noJIT) continue;
	    	}
	    	//Attempt to find the class and instantiate it
	    	clazz = null;
	    	try{
	    		clazz = Class.forName(name);
	    		//If the Class is not found, don't bother instantiating it
	    		tpH.add((TracePointHandler)clazz.newInstance());
	    	} catch (ClassNotFoundException e){
	    		//Swallow - no need to report if it isn't found
	    	} catch (IllegalAccessException e){
	    		TRACE.logp(Level.WARNING, CLASSNAME, "parse", INVALID_TRACE_BUFFER, e); //$NON-NLS-1$
	    	} catch (InstantiationException e){
	    		TRACE.logp(Level.WARNING, CLASSNAME, "parse", INVALID_TRACE_BUFFER, e); //$NON-NLS-1$
	    	}
	    }
	    
	    TracePointHandler[] ret = tpH.toArray(new TracePointHandler [tpH.size()]);
	    return ret;
    }

    private void handleMissingTraceData(DynamicSource source, DataBuilder data, OutputProperties props, TracedThreadImpl wrappedThread, com.ibm.jvm.trace.format.api.TracePoint nextTracePoint) {
        com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint wrappedTracePoint = new TracePointImpl(wrappedThread, nextTracePoint);
        double timestamp = TraceAxisUtil.getTimestampMS(wrappedTracePoint, metaData);
        
        // Gaps from empty buffers belong to no thread and go to the handlers with a null thread.
        if (unreportedMissingTraceBytes > 0){
            handleMissingTraceData(null, timestamp, unreportedMissingTraceBytes, source, data, props);
            unreportedMissingTraceBytes = 0;
        }
        
        if (wrappedThread.getMissingDataBytes() > 0){
            // Narrowed to int; counts over Integer.MAX_VALUE wrap.
            int missingBytes = (int)wrappedThread.getMissingDataBytes();
            handleMissingTraceData(wrappedThread, timestamp, missingBytes, source, data, props);
            wrappedThread.setMissingDataBytes(0);
        }
    }
    
    /**
     * Records the missing bytes at the given time and passes them on to the trace point handlers.
     */
    protected void handleMissingTraceData(TracedThread thread, double rawTimeStamp, int bytesMissing, DynamicSource source, DataBuilder data, OutputProperties props) {
        // Pending parsed bytes are flushed first, so parsed and missing points stay in time order.
        if (unreportedParsedTraceBytes > 0){
            recordParsedTraceBytes(rawTimeStamp, data, props);
        }
        
        TwoDimensionalDataBuilder missingData = getMissingTraceBytesData(data, props, metaData);
        missingData.getAxisPair().getXAxis().setX(rawTimeStamp);
        missingData.addDataPointBuilder(bytesMissing);
        for (TracePointHandler tracePointHandler : this.handlers) {
            try {
                tracePointHandler.handleMissingData(source, metaData, thread, rawTimeStamp, bytesMissing, data, props);
            } catch (Exception ex) {
                TRACE.logp(Level.WARNING, CLASSNAME, "parse", MessageFormat.format(Messages.getString("TraceParser.tracePointHandler.exception"), tracePointHandler), ex); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Records the unreported parsed bytes at the given time and resets the count.
     */
    private void recordParsedTraceBytes(double rawTimeStamp, DataBuilder data, OutputProperties props) {
        TwoDimensionalDataBuilder parsedData = getParsedTraceBytesData(data, props, metaData);
        parsedData.getAxisPair().getXAxis().setX(rawTimeStamp);
        DataPointBuilder dp = parsedData.addDataPointBuilder(unreportedParsedTraceBytes);
        // Remembered in seconds to gate the next heartbeat in notifyTracePointHandlers.
        lastReportedParsedTraceBytesTimeSecs = dp.getX(UnitLabels.SECONDS);
        unreportedParsedTraceBytes = 0;
    }
    
    
}
