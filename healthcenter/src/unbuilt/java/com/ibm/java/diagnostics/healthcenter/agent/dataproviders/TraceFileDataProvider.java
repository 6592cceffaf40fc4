package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentInfo;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.TraceCommandParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/*
 * This provider adds trace data read from the trace output file named in the JVM arguments.
 * This data is returned to the user as a byte array that can be directly written to a file. As such
 * the header information from the trace file is also sent back. The bytes read so far are recorded
 * so subsequent updates sends new data only. However as the the file header is only relevant for the
 * first JMX call it is added only for the first update. See getJMXData for implementation details.
 */
public class TraceFileDataProvider extends TraceDataProvider {
		
	private static String TRACESOURCE_SCOOPING_VERSION = "1.0";
	private final static String TAG = "TRACEFileSource";
	private File traceFileToRead= null;
	/**
	 * Offset into the trace file of the next byte to send; it only ever grows.
	 */
	private long bytesRead= 0;

	public TraceFileDataProvider(int pid, HealthCenterOptionHandler handler, AgentInfo info) {
		super(pid, handler, info);
	}	
	
	@Override
	public boolean isDataSupported() {
		boolean available= false;
		File traceFile= getTraceFileToRead();
		if (traceFile != null) {
			available= true;
		} else {
			if(HealthCenter.isDebug)
				System.out.println(Messages.getString("TraceDataProvider.trace.file.not.available") ); //$NON-NLS-1$
		}		
		return available;
	}

	protected File getTraceFileToRead() {
		if(traceFileToRead == null) {
			// Determine the filename to be read by parsing the JVM arguments
			String vmargs[] = handler.getVMArgs();
			if(vmargs != null) {
				// The result is cached, so the trace file is found only once per provider.
				traceFileToRead = TraceCommandParser.getTraceOutputFile(vmargs, _processID);
			}
		}
		return traceFileToRead;
	}


	@Override
	public synchronized byte[] getJMXData() {
		int cachedHeaderCorrection = 0;
		byte[] bufferToReturn;
		byte[] buf;
		
		File traceFile = getTraceFileToRead();
		if (traceFile == null) {
			bufferToReturn = new byte[0];
		} else {
			buf = new byte[0];
			try {
				// 1 - determine the max size of data we're prepared to send back.
				//     That is, they cannot exceed the maximum packet size set by the JMX configuration
				long fileSize= traceFile.length();
				if(HealthCenter.isDebug)
					System.out.println(MessageFormat.format("File size of trace file is {0}", fileSize) ); //$NON-NLS-1$

				long bytesAvailableToSend= fileSize - bytesRead;
				// The cast is safe because the value is capped by the int maxSendBytes; it goes
				// negative only if the file shrank below bytesRead, and then the array allocation
				// throws.
				int _numBytesToTransmit= (int) Math.min(bytesAvailableToSend, maxSendBytes);
				if(HealthCenter.isDebug)
					System.out.println(MessageFormat.format("Max bytes to send: {0} , sending back: {1} bytes", maxSendBytes, _numBytesToTransmit) ); //$NON-NLS-1$
				
				// On a failure after this point, the Throwable handler leaves buf at this size,
				// zero-filled past whatever was read.
				buf = new byte[_numBytesToTransmit];

				// 2 - open the trace file. read only, binary, single-pass.
				FileInputStream in = new FileInputStream(traceFile);
				BufferedInputStream bin = new BufferedInputStream(in);
				try {
					// skip the chunks of data that have been read so far
					long bytesActuallySkipped = bin.skip(bytesRead);
					
					if(HealthCenter.isDebug) {
						System.out.println(MessageFormat.format("_numBytesToTransmit is {0}", _numBytesToTransmit)); //$NON-NLS-1$
						// A short skip is only logged; the read still goes on from wherever the
						// stream stopped.
						if(bytesActuallySkipped != bytesRead) { 
							System.out.println("Expected to skip " + bytesRead +" bytes but actually skipped " + bytesActuallySkipped + " bytes in " +traceFile.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					
					// 3 - read info from the file (up to the first _numBytesToTransmit)
					int bytesActuallyRead= bin.read(buf, 0, _numBytesToTransmit);
					
					//if our buffer isn't full. this should only ever be possible on last file read.
					if(HealthCenter.isDebug && (bytesActuallyRead != _numBytesToTransmit)) {
						System.out.println("Expected to read " + _numBytesToTransmit + " but actually read " + bytesActuallyRead + " bytes in " +traceFile.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					
				} finally {
					bin.close();
					in.close();
				}

				// these fields get populated the first time through this method so afterwards they will just be reused
				if(traceFileHeader == null) {
					if(buf.length > 0) {
						// The first non-empty read holds the file header itself, so the header and
						// block size are learned from it.
						initialiseTraceFileHeader(buf);
						//now that we know our trace format, make sure buffer is divisible by buffer size
						maxSendBytes = maxSendBytes / traceBufferSize * traceBufferSize;
					}	
				} else {
					//if we need header shift by that much
					if(needTraceHeader) {
						// On later calls buf holds no header, so the cached header has to be
						// prepended and must not count toward bytesRead.
						cachedHeaderCorrection = sizeOfHeader;
					}
				}
				
			}catch(Throwable e) {
				// unexpected exception has occurred so soak it up. Should be
				// ok to return whatever trace points were read up to now.
				e.printStackTrace();
			}
		
			// If the file header is needed by the Agent then send it back and update the buffer. 
			// Clients of this get the header anyway.
			if (needTraceHeader) {
				if(traceFileHeader != null){ //if we have a trace file header to forward to client add this too...
					needTraceHeader = false;
					
					//ensure that buffer is multiple of block size
					int numberOfCompleteBuffers;
					if(buf != null){
						// Whole trace buffers after the header; a partly written buffer is held
						// back and sent next time.
						numberOfCompleteBuffers = (buf.length - sizeOfHeader) / traceBufferSize;//round down
					}else{
						numberOfCompleteBuffers = 0;
					}		
					int sizeToSendBack = numberOfCompleteBuffers * traceBufferSize + sizeOfHeader;
					bufferToReturn = new byte[sizeToSendBack];
					if(cachedHeaderCorrection > 0){ //the header is not part of the data just read
						System.arraycopy(traceFileHeader, 0, bufferToReturn, 0, sizeOfHeader); //add header data first...
						System.arraycopy(buf, 0, bufferToReturn, sizeOfHeader,  numberOfCompleteBuffers * traceBufferSize); //then copy the buffer
					}else{ //or the header is already in the data we have read
						// On the first read the header is already at the start of buf and is
						// copied along with the data.
						System.arraycopy(buf, 0, bufferToReturn, 0,  sizeToSendBack); //then copy the buffer
					}
				}else{
					// With no header yet nothing is sent, and bytesRead stays the same so the same
					// bytes are read again.
					bufferToReturn = new byte[0];
				}
			}else{
				//ensure that buffer is multiple of block size
				int numberOfCompleteBuffers = buf.length / traceBufferSize;
				// Drops a trailing partial buffer, e.g. 9000 bytes with 4096-byte buffers sends
				// 8192.
				int sizeToSendBack = numberOfCompleteBuffers * traceBufferSize;
				if(sizeToSendBack != buf.length){
					bufferToReturn = new byte[sizeToSendBack];
					System.arraycopy(buf, 0, bufferToReturn, 0, sizeToSendBack);
				}else{
					bufferToReturn = buf;
				}
			}
			
		}

		// update the total bytes read (NB the actual number of bytes added not the number read)
		bytesRead += bufferToReturn.length - cachedHeaderCorrection;
		return bufferToReturn;
	}

	
	
	protected void enableGCTracePoint(String tracePoint) throws ProviderModificationException {
		enableNormalTracePoint(tracePoint);		
	}

	protected void disableGCTracePoint(String tracePoint) throws ProviderModificationException {
		disableNormalTracePoint(tracePoint);
	}

	@Override
	protected boolean setNoDynamicProperties(HealthCenterOptionHandler handler) {
		int rc = 0;//no problem by default
		boolean nodynamic = false;		
		// Only applies on a real-time VM, unless the handler allows a dynamic override.
		if (Util.isRealTimeVM() && !handler.isDynamicOverride()){
			
			try {
				Class[] paramString = new Class[1];
				paramString[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");
				// Trace is loaded reflectively so the class still loads on VMs without
				// com.ibm.jvm.Trace; its first declared constructor is taken to take no arguments.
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


	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> map = new HashMap<String, String>();
		
		// Get info on the source
		map.put("name", getSourceName());
		map.put("version", TRACESOURCE_SCOOPING_VERSION);
		map.put("suggested_update_frequency", "5");
		map.put("state", getEnabledTracePointsString());
		if(traceFileHeader != null) {
			map.put("max_bytes_to_send", Integer.toString(maxSendBytes));
		} else {
			// Until the header is known a small limit of 10 is advertised, since the buffer size
			// is not yet known.
			map.put("max_bytes_to_send", Integer.toString(10));
		}

		map.put("size_of_header", Integer.toString(sizeOfHeader));
		map.put("complete_chunks_data", Boolean.TRUE.toString());
		
		return map;
	}
	
	protected String getSourceName() {
		return TAG;
	}

	@Override
	protected void init() {
		// Does not need to do anything extra
	}
	
	@Override
	protected void disableProviderSpecificTracePoints() {
		// Retrieve the data collection level.
		DataCollectionLevel level = handler.getDataCollectionLevel();

		// Only switch off the default trace when collection is off and the handler asks for it
		if (level.ordinal() == DataCollectionLevel.OFF.ordinal() && handler.shouldDisableDefaultTrace() ) {
			try {
				synchronized(this) {
					int rc = 0;
					try {
						Class[] paramString = new Class[1];
						paramString[0] = String.class;
						Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");
						Constructor<?> traceConstruct = traceClass.getDeclaredConstructors()[0];
						traceConstruct.setAccessible(true);
						Object traceObj = traceConstruct.newInstance();
						Method traceMethod = traceClass.getDeclaredMethod("set", paramString);
						// Turns off all maximal tracing; a non-zero rc is reported as a
						// ProviderModificationException.
						rc = (Integer)traceMethod.invoke(traceObj, "maximal=none");
						if (rc != 0) {
							throw new ProviderModificationException(Messages.getString("TraceDataProvider.exception.disabling.default.trace")); 
						}
					} catch(Exception e) {
						throw new ProviderModificationException(e);
					}
				}
			} catch (ProviderModificationException e) {
				if(HealthCenter.isDebug)
					System.out.println(e);
			}
		} 
	}
	

	@Override
	public void restartProvider() {
		//don't need to do anything
	}

	@Override
	public void headlessFileInitialise() {
		//don't need to do anything
	}
}
