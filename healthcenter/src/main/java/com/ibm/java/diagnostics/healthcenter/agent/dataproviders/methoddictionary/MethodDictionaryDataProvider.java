package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Resolves requested method ids into class and method names.
 * 
 * SUGGESTED_UPDATE_FREQUENCY: number of seconds that the parser will update at
 * by default.
 * 
 * MAX_BYTES_TO_SEND: size of the name buffer passed to the native lookup.
 * 
 * COMPLETE_BUFFERS (optional): MethodDictionarySource does not send partial
 * lines.
 * 
 * SIZE_OF_HEADER (optional): the number of bytes of the header (EYE_CATCHER)
 * at the start of the first chunk of data.
 */
public class MethodDictionaryDataProvider implements DataProvider, DataProviderConstants {
	private static final String VERSION = "1.0";
	// tag for XML files
	private static final String TAG = "MethodDictionarySource"; 
	private static final String PARSERTIME = "5";
	private static final String COMPLETE_BUFFERS = "true";
	private static final String NEW_LINE = System.getProperty("line.separator");
	private static final byte[] NEW_LINE_UTF8_BYTES = getUTF8(NEW_LINE);
	
	// header line sent before the first data of a session
	static final String EYE_CATCHER = "#" + TAG + NEW_LINE;
	static final byte[] EYE_CATCHER_UTF8_BYTES = getUTF8(EYE_CATCHER);
	
	/**
	 * Widest decimal form of a long, the minimum value with its sign, so it also covers any hex id
	 * of at most 16 digits.
	 */
	private static final int MAX_BYTES_PER_LONG = Math.max(getUTF8(Long.MAX_VALUE).length, getUTF8(Long.MIN_VALUE).length);
	private static final byte[] EQUALS_UTF8_BYTES = getUTF8("=");
	private static final byte[] NAME_SEPARATOR_UTF8_BYTES = getUTF8(".");	//$NON-NLS-1$

	
	/**
	 * Fixed native name buffer; every lookup shares this one limit, however many ids are queued.
	 */
	private static final int NAME_BUFFER_SIZE = 200000;
		
	private static final int MAX_SEND_BYTES = NAME_BUFFER_SIZE;
		
	static final int JVMTI_ERROR_NONE = 0;
	static final int JVMTI_ERROR_INVALID_METHODID = 23;
	static final int JVMTI_ERROR_OUT_OF_MEMORY = 110;
	
	private final Logger logger = AgentLogFactory.setUpLogging(this.getClass());;
			
	private final Object methodQueryLock = new Object();
	/**
	 * Insertion-ordered and deduplicated, so repeated requests for one id cost a single lookup and
	 * ids go to the native call in request order.
	 */
	private final Set<Long> idsToLookup = new LinkedHashSet<Long>();
	private boolean sendEyeCatcher = true;
	private HealthCenterOptionHandler handler;
	

	
	/**
	 * Find the method and class names of the specified method ids.
	 * 
	 * @param methodIds the method ids to be queried
	 * @param results set to {@link #JVMTI_ERROR_NONE} for each method whose
	 * names were returned, or to an error code such as
	 * {@link #JVMTI_ERROR_INVALID_METHODID}
	 * @param classNameOffsets the offset in bytes of the start of the
	 * zero-terminated UTF-8 class name in {@code stringData}
	 * @param methodNameOffsets the offset in bytes of the start of the
	 * zero-terminated UTF-8 method name in {@code stringData}
	 * @param numberOfMethods number of methods
	 * @param stringData buffer receiving the names
	 */
	private static native void getMethodAndClassNames(long[] methodIds,
			int[] results, int[] classNameOffsets, int[] methodNameOffsets,
			int numberOfMethods, byte[] stringData);

	private static native String getAllRunningClassPointers();

	private static native boolean isSupported();

	public MethodDictionaryDataProvider(HealthCenterOptionHandler handler) {
		super();
		this.handler = handler;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider#isDataSupported()
	 */
	public boolean isDataSupported() {
		boolean isSupported = false;
		try {
			isSupported = isSupported();
		} catch (UnsatisfiedLinkError e) {
			logger.fine(e.toString());
		}
		return isSupported;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider#getJMXData()
	 */
	public byte[] getJMXData() {
		final boolean prependEyeCatcher;
		final int numberOfMethods;
		final long[] methodIds;
		
		// The queue is snapshotted under the lock and the native call made outside it, so modify
		// can keep adding ids during a lookup.
		synchronized (methodQueryLock) {
			prependEyeCatcher = sendEyeCatcher;
			// The header goes out once per session, on the first call after startSession.
			if (prependEyeCatcher)
				sendEyeCatcher = false;
			
			numberOfMethods = idsToLookup.size();
			
			if (HealthCenter.isDebug == true) {
				logger.info("MethodDictionary : number of methods to lookup "+numberOfMethods);
			}
			
			methodIds = new long[numberOfMethods];
			int i = 0;
			for (long id : idsToLookup){
				methodIds[i] = id;
				i++;
			}	
		}
		
		// With nothing queued, only the pending header or an empty array is returned, and no
		// native call is made.
		if (numberOfMethods == 0) {
			if (prependEyeCatcher)
				return EYE_CATCHER_UTF8_BYTES;
			
			return new byte[0];
		}
		
		final int[] results = new int[numberOfMethods];
		final int[] classNameOffsets = new int[numberOfMethods];
		final int[] methodNameOffsets = new int[numberOfMethods];
		

		final byte[] stringData = new byte[MAX_SEND_BYTES];

		getMethodAndClassNames(methodIds, results, classNameOffsets, methodNameOffsets, numberOfMethods, stringData);
		
		if (HealthCenter.isDebug == true) {
			logger.info("MethodDictionary : returning "+results.length+" method and classnames");
		}
		
		// Ids that resolved or are permanently invalid leave the queue; others, such as those
		// failing with out of memory, stay queued and are retried on the next call.
		synchronized (methodQueryLock) {
			for (int i=0;i<results.length;i++){
				final int result = results[i];
				// Ids added again by modify between the two locked sections are also removed here
				// if they were in the snapshot.
				if (isMethodReturnedOrInvalid(result)) {
					final long methodId = methodIds[i];
					// remove successful or invalid id's from idsToLookup 
					idsToLookup.remove(Long.valueOf(methodId));
				}
			}
		}
		
		if (HealthCenter.isDebug == true) {
			logger.info("MethodDictionary : ids left to lookup after removing successful" +
					" and invalids "+idsToLookup.size());
		}

		
		return formatMethodDictionaryData(methodIds, results, classNameOffsets, methodNameOffsets, numberOfMethods, stringData, prependEyeCatcher);
		
	}
	

	/**
	 * Formats the method dictionary data:
	 * <pre>
	 * #MethodDictionarySource\n
	 * mid1=package.class.methodName\n
	 * mid2=package.class$inner.methodName\n
	 * ...
	 * </pre>
	 * @param methodIds
	 * @param results
	 * @param classNameOffsets
	 * @param methodNameOffsets
	 * @param numberOfMethods
	 * @param stringData
	 * @param prependEyeCatcher
	 * @return the formatted data as UTF-8 bytes
	 */
	byte[] formatMethodDictionaryData(long[] methodIds, int[] results, int[] classNameOffsets, int[] methodNameOffsets, int numberOfMethods,
	byte[] stringData, boolean prependEyeCatcher) {
			
		// The mid (or method id) is a number (hex format).
		// This is followed by an equals sign '='.
		// classname dot ('.') methodname
		// i.e. mid=classname.methodname <newline>

		final int lineOverhead = MAX_BYTES_PER_LONG + 1 + 1 + NEW_LINE_UTF8_BYTES.length; // + 1 = for =, +1 = for .
		// Upper bound for the buffer: header, per-line overhead for each id, plus the whole name
		// buffer since names come from it. For example 3 ids with a 1-byte newline need 3 * (20 +
		// 3) = 69 bytes beyond the header and name buffer.
		final int maxByteSize = (prependEyeCatcher ? EYE_CATCHER_UTF8_BYTES.length : 0)
									+ (lineOverhead * numberOfMethods) + stringData.length;
		final ByteBuffer buffer = ByteBuffer.allocate(maxByteSize);
		
		if (prependEyeCatcher)
			buffer.put(EYE_CATCHER_UTF8_BYTES);
		
		for (int i = 0; i < numberOfMethods; i++) {
			final int result = results[i];
			// Only resolved ids are written; invalid or failed ids produce no line.
			if (isMethodReturned(result)) {
				final byte[] methodIdUTF8Bytes = getUTF8(methodIds[i]);
				buffer.put(methodIdUTF8Bytes);
				buffer.put(EQUALS_UTF8_BYTES);
				
				int offset = classNameOffsets[i];
				writeUTF8Bytes(stringData, offset, buffer);
				buffer.put(NAME_SEPARATOR_UTF8_BYTES);
				offset = methodNameOffsets[i];
				writeUTF8Bytes(stringData, offset, buffer);

				buffer.put(NEW_LINE_UTF8_BYTES);
			}
		}
		
		// Flip so that limit marks the bytes written, letting the array be trimmed to the actual
		// output size.
		buffer.flip();
		
		final byte[] returnBytes = new byte[buffer.limit()];
		buffer.get(returnBytes);
		
		return returnBytes;
	}
	
	private static final boolean isMethodReturned(final int result) {
		return result == JVMTI_ERROR_NONE;
	}
	
	private static final boolean isMethodReturnedOrInvalid(final int result) {
		return isMethodReturned(result) || result == JVMTI_ERROR_INVALID_METHODID;
	}
	
	/**
	 * Copies one zero-terminated name starting at offset; it stops at the buffer end if no
	 * terminator is found. Negative offsets and null arguments write nothing.
	 */
	private void writeUTF8Bytes(byte[] stringData, int offset, final ByteBuffer destination) {
		if (offset<0 || stringData == null || destination == null)
			return;
		
		for (;offset < stringData.length;offset++) {
			final byte b = stringData[offset];
			if (b == 0)
				break;
			
			destination.put(b);
		}
	}
	
	private static byte[] getUTF8(final String s) {
		try {
			return s.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/**
	 * A long is represented as hex digits without leading zeros
	 * @param methodId
	 * @return the UTF-8 bytes of the hex string
	 */
	private static byte[] getUTF8(final long methodId) {
		// Negative ids print as their 16-digit two's complement form, which modify parses back
		// only if it fits in a long.
		return getUTF8(Long.toHexString(methodId));
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider#getLiveSourceDetails()
	 */
	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", TAG);
		map.put("version", VERSION);
		map.put("suggested_update_frequency", PARSERTIME);
		map.put("max_bytes_to_send", String.valueOf(MAX_SEND_BYTES));
		// Tells the reader how many leading bytes of the first chunk are the header.
		map.put("size_of_header", String.valueOf(EYE_CATCHER_UTF8_BYTES.length));
		
		map.put("complete_chunks_data", COMPLETE_BUFFERS);
		
		return map;
	}
	
	public void modify(String command, String... params) throws ProviderModificationException {
		// Only "request" is accepted; any other command, including null, is logged and rejected
		// with an exception.
		if (command != null && command.equals("request")) {
			synchronized (methodQueryLock) {
				for (String methodId : params) {
					if (methodId != null) {
						final String s;
						// An optional "0x" prefix is removed; empty strings and null entries are
						// skipped.
						if (methodId.startsWith("0x"))
							s = methodId.substring(2);
						else s = methodId;
						
						if (s.length() > 0) {
							try {
								// Parsing is base 16, and a malformed id aborts the whole request,
								// though ids already added before it stay queued.
								final Long methodAsLong = Long.valueOf(s, 16);
								idsToLookup.add(methodAsLong);
							} catch (NumberFormatException e) {
								logger.warning(e.toString());
								throw new ProviderModificationException(e);
							}
						}
					}
				}
			}
			
			return;
		}
		
		final String description = MessageFormat.format(Messages.getString("MethodDictionaryDataProvider.unexpected.command"), getClass(), command); //$NON-NLS-1$
		logger.warning(description);
		throw new ProviderModificationException(description);
	}

	public void resetData() {
		synchronized (methodQueryLock) {
			idsToLookup.clear();
		}
	}

	public void startSession() {
		synchronized (methodQueryLock) {
			// resetData takes the same lock again; this works because Java monitors are reentrant.
			resetData();
			sendEyeCatcher = true;
		}
	}

	int getRequestQueueSize() {
		synchronized (methodQueryLock) {
			return idsToLookup.size();
		}
	}

	public void restartProvider() {
		// Do nothing
	}

	public void headlessFileInitialise() {
		startSession();
		final DataCollectionLevel level = this.handler.getDataCollectionLevel();
		// Only at HEADLESS level, every running class pointer is queued up front so names get
		// written without anyone asking for them.
		if (level.ordinal()==DataCollectionLevel.HEADLESS.ordinal()) { // at headless level request names for all running class pointers
			final String pointersList = getAllRunningClassPointers();
			if (pointersList != null) {
				final String[] result = pointersList.split(",");
				if (result.length > 0) {
					if (HealthCenter.isDebug == true) {
						logger.info("MethodDictionary : result of native lookup is a list of size "+result.length);
					}
					try {
						//method signature is modify(String command, String... params)
						modify("request", result);
					} catch (ProviderModificationException e) {
						logger.warning(e.toString());
					}
				}
			}
		}
	}
}
