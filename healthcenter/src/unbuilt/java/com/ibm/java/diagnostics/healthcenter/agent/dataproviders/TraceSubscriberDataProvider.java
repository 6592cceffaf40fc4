package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentInfo;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/*
 * This provider collects trace data through the native trace subscriber into
 * circular buffers. The data is sent back as a byte array that can be directly
 * written out to a file if need be, preceded by the trace metadata whenever a
 * header is required.
 */
public class TraceSubscriberDataProvider extends TraceDataProvider {
	
	private static String TRACESOURCE_JVMTI_VERSION = "2.0";
	/**
	 * Used when no size is given or the given value is negative or not a number.
	 */
	private final static int DEFAULT_MAX_CIRCULAR_BUFFER_SIZE = 4000000;
	private final static String TAG = "TRACESubscriberSource";	
	static final byte[] METADATA_EYE_CATCHER = {'H', 'C', 'T', 'H'};
	private boolean isSubscriberServiceAvailable;
	
	private native byte[] getTraceMetadata();
	private native boolean startTraceSubscriber(long maxCircularBufferSize, int bufferSize);
	private native void flushTraceBuffers();
	private native byte[] getTraceBuffers(int maxBytes);
	
	/**
	 * Main constructor for the plugin
	 * 
	 * @param pid The process id
	 * @param handler Provides access to the user supplied options
	 * @param info The AgentInfo block to add any info about this source
	 */
	public TraceSubscriberDataProvider(int pid, HealthCenterOptionHandler handler, AgentInfo info) {
		super(pid, handler, info);
	}
	
	@Override
	public boolean isDataSupported() {
		return isSubscriberServiceAvailable;
	}

	@Override
	protected void init() {
		// Agent Options may have supplied a max circular buffer size
		long maxCircularBufferSize = DEFAULT_MAX_CIRCULAR_BUFFER_SIZE;
		if(handler != null) {
			String propertyValue = handler.getMaxCircularBufferSize();
			if(propertyValue != null) {
				try {
					// A zero value passes this check and is sent to the native subscriber as it
					// is.
					maxCircularBufferSize = Long.valueOf(propertyValue);
					if(maxCircularBufferSize < 0) { // Invalid negative number
						maxCircularBufferSize = DEFAULT_MAX_CIRCULAR_BUFFER_SIZE;
						String message = Messages.getString("TraceDataProvider.negativeBufferSize"); //$NON-NLS-1$
						String formatted = MessageFormat.format(message,DEFAULT_MAX_CIRCULAR_BUFFER_SIZE);
						logger.warning(formatted);
					}
				} catch(NumberFormatException e) {
					maxCircularBufferSize = DEFAULT_MAX_CIRCULAR_BUFFER_SIZE;
					String message = Messages.getString("TraceDataProvider.invalidBufferSize"); //$NON-NLS-1$
					logger.warning(MessageFormat.format(message,propertyValue,DEFAULT_MAX_CIRCULAR_BUFFER_SIZE));
				}
			}
		}
		
		// Retrieve the metadata. If sent to Agent
		// it will be encapsulated with the trace data.
		try{
			byte[] metaDataBytes = getTraceMetadata();
		//Returned byte array is the trace "file header". It is opaque data that is shipped to the client with the trace data
			if( metaDataBytes != null && metaDataBytes.length > 0){
				initialiseTraceFileHeader(metaDataBytes);
			}
		}catch(UnsatisfiedLinkError e){
			System.out.println(e.getLocalizedMessage());
		}
		// The subscriber starts only once metadata is known, since every first send needs the
		// header.
		if( traceFileHeader != null){
			boolean startTraceSubscriber = false;
			try{
				startTraceSubscriber = startTraceSubscriber(maxCircularBufferSize, traceBufferSize);
			}catch(UnsatisfiedLinkError e){
				if(HealthCenter.isDebug) System.out.println(e.getLocalizedMessage());
			}
			if( startTraceSubscriber ) {
				// The only place availability is set; if the native start fails, isDataSupported
				// stays false.
				isSubscriberServiceAvailable = true;
				if(HealthCenter.isDebug) System.out.println("add jvmti trace to source");
			}
		}
	}
	/*
	 * Extracts the trace information as a byte array from the native
	 * layer and then formats it in form of : eye catcher ('HCTH'), followed by an 8-byte long length of trace  metadata bytes, then followed by trace metadata bytes, then followed by actual trace data.
	 */
	@Override
	public byte[] getJMXData() {
		byte[] bufferBytes;
		
		{
			if(HealthCenter.isDebug){
				System.out.println("returning TraceData");
			}

			// Assumes the native call never returns null; a null here throws on the length below.
			bufferBytes = getTraceBuffers( maxSendBytes );
			int bufferLength = bufferBytes.length;
			//To indicate that we have no more data and need to flush the out of date buffers
			if (bufferLength < maxSendBytes) {
				if(HealthCenter.isDebug){
					System.out.println("flushing trace buffers");
				}
				flushTraceBuffers();
			}
			
			//modify array to contain metadata
			//need to add headers
			if(needTraceHeader) {				
				// Layout: 4-byte "HCTH", an 8-byte big-endian metadata length, the metadata, then
				// the trace data.
				int dataLength = METADATA_EYE_CATCHER.length + 8 + sizeOfHeader + bufferLength;
				byte[] returnBytes = new byte[dataLength];
				ByteBuffer sendBuffer = ByteBuffer.wrap(returnBytes);
				sendBuffer.put(METADATA_EYE_CATCHER);
				sendBuffer.putLong(sizeOfHeader);
				sendBuffer.put(traceFileHeader);
				sendBuffer.put(bufferBytes);
				if( HealthCenter.isDebug) {
					String msg = MessageFormat.format("Sending {0} bytes including {1} bytes for trace metadata", dataLength, sizeOfHeader);
					System.err.println(msg);
				}
				// The header is sent only once, until restartProvider or headlessFileInitialise
				// asks for it again.
				needTraceHeader = false;
				return returnBytes;
			} else {
				if( HealthCenter.isDebug) {
					String msg = MessageFormat.format("Sending {0} bytes", bufferLength);
					System.err.println(msg);
				}
				return bufferBytes;
			}
		}
	
	}
	
	@Override
	protected void enableGCTracePoint(String tp) throws ProviderModificationException {
		// Remove all 'normal' trace points but add exception trace points
		// to the global set which will ensure they are always ON.
		disableNormalTracePoint(tp);
		// Exception trace points go into the global set, so GC points stay on even when normal
		// ones are cleared.
		enableExceptionTracePoint(tp);
	}
	
	@Override
	protected void disableGCTracePoint(String tp) throws ProviderModificationException {
		// Remove all trace points
		disableNormalTracePoint(tp);
		disableExceptionTracePoint(tp);
	}

	/**
	 * Describes the source in a map of additional information fields.
	 * 
	 * @return A String map of additional information fields.
	 */
	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> map = new HashMap<String, String>();
		
		// Get info on the source
		map.put("name", getSourceName());
		map.put("version", TRACESOURCE_JVMTI_VERSION);
		map.put("suggested_update_frequency", "5");
		map.put("state", getEnabledTracePointsString());		
		map.put("max_bytes_to_send", Integer.toString(maxSendBytes - (maxSendBytes % traceBufferSize)));//rounded down to a multiple of the trace buffer size
		// The header reported here includes the eye catcher and the 8-byte length field that
		// getJMXData prepends.
		map.put("size_of_header", Integer.toString(sizeOfHeader + METADATA_EYE_CATCHER.length + 8));
		map.put("complete_chunks_data", Boolean.TRUE.toString());
		
		return map;
	}

	/** The name of the source */
	protected String getSourceName() {
		return TAG;
	}

	@Override
	protected boolean setNoDynamicProperties(HealthCenterOptionHandler handler) {
		int rc = 0;//no problem by default
		boolean nodynamic = false;		
		// Unlike the file provider, this applies on any VM, not just real-time ones.
		if ( !handler.isDynamicOverride()){		
			try {
				//the code is to call : 
				//rc = trace.set("buffers=nodynamic");
				Class[] paramString = new Class[1];
				paramString[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");
				Constructor<?> traceConstruct = traceClass.getDeclaredConstructors()[0];
				traceConstruct.setAccessible(true);
				Object traceObj = traceConstruct.newInstance();
				Method traceMethod = traceClass.getDeclaredMethod("set", paramString);
				rc = (Integer)traceMethod.invoke(traceObj, "buffers=nodynamic");
				if (rc != 0) {
					if (HealthCenter.isDebug){			
						System.out.println(MessageFormat.format("failed to set buffers=nodynamic (rc={0})", rc)); //$NON-NLS-1$			
					}			
				}else{
					nodynamic = true;
				}			
				
			}catch(Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		return nodynamic;
	}

	@Override
	protected void disableProviderSpecificTracePoints() {
		// Nothing to do
	}
	
	@Override
	public void restartProvider() {
		// The next getJMXData will prepend the metadata again for the new consumer.
		needTraceHeader = true;
		if(HealthCenter.isDebug) System.out.println("restarting trace provider");
	}

	@Override
	public void headlessFileInitialise() {
		this.needTraceHeader = true;
	}
}
