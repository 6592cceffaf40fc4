package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import com.ibm.java.diagnostics.healthcenter.agent.VmDump;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary.MethodDictionaryDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;
import com.ibm.jvm.Trace;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for providers that collect data through VM tracepoints. The constructor calls the abstract
 * init() and the provider's other abstract methods, so a subclass's own fields are not yet
 * initialised when those run.
 */
public abstract class TraceDataProvider implements DataProvider {	
	
	protected static final String CAPABILITY_CLASSES_SUBSYSTEM = "classes_" + SUBSYSTEM; //$NON-NLS-1$
	protected static final String CAPABILITY_GC_SUBSYSTEM = "gc_" + SUBSYSTEM; //$NON-NLS-1$
	protected static final String CAPABILITY_PROFILING_SUBSYSTEM = "profiling_" + SUBSYSTEM; //$NON-NLS-1$
	protected static final String CAPABILITY_IO_SUBSYSTEM = "io_" + SUBSYSTEM; //$NON-NLS-1$
	private static final String DATA_PROVIDER_PARENT_NAME = "TRACESource"; //$NON-NLS-1$
	
	private static final String J9JIT_18 = "j9jit.18"; //$NON-NLS-1$
	private static final String J9JIT_17 = "j9jit.17"; //$NON-NLS-1$
	private static final String J9JIT_16 = "j9jit.16"; //$NON-NLS-1$
	private static final String J9JIT_15 = "j9jit.15"; //$NON-NLS-1$

	protected static final String J9MM_DOT = "j9mm."; //$NON-NLS-1$

	private static final String MAXIMAL = "maximal"; //$NON-NLS-1$
	private static final String EXCEPTION = "exception"; //$NON-NLS-1$
	
	protected static final String PARSERTIME = "5"; //$NON-NLS-1$
	
	protected final Logger logger;
	
	/**
	 * Raised to the trace buffer size in initialiseTraceFileHeader whenever that size is larger.
	 */
	protected int maxSendBytes = 100000;
	protected static final int BYTES_PER_LONG = 8;
    private static final int BIG_ENDIAN_SIG    = 0x12345678;
    private static final int LITTLE_ENDIAN_SIG = 0x78563412;
	
	/**
	 * Matches names such as "j9vm.entryexit"; group 1 is the component, here "j9vm".
	 */
	private static final Pattern ENTRYEXIT_PATTERN = Pattern.compile("(j9.*)\\.entryexit"); //$NON-NLS-1$
	
	private Set<String> enabledTracePoints = new HashSet<String>();
	private Set<String> exceptionTracePoints = new HashSet<String>();
	
	protected final HealthCenterOptionHandler handler;
	
	private boolean dataProviderActive = false;

	protected byte[] traceFileHeader = null;

	protected int traceBufferSize = 1;

	protected boolean needTraceHeader = true;

	protected int sizeOfHeader = 0;
	
	protected int _processID = 0;
	
	protected EnablementManager enablementManager;
	
	/**
	 * Constructor for a dataprovider that enables tracepoints. This constructor 
	 * should be used when the dataprovider is to collect data.
	 * 
	 * @param processID
	 */
	public TraceDataProvider(int processID, HealthCenterOptionHandler handler) {
		this.handler = handler;
		
		_processID = processID;
		logger = AgentLogFactory.setUpLogging(this.getClass());
		
		DataCollectionLevel level = handler.getDataCollectionLevel();
		
		enablementManager = constructEnablementManager(level);
		
		// Runs even at level OFF, so tracepoints are configured; the provider is marked active
		// only for levels above OFF.
		providerInitialisation(enablementManager);

		if (level.ordinal() > DataCollectionLevel.OFF.ordinal()) {
			dataProviderActive = true;
		}
		
	}
		
	/**
	 * This method is to initialise the set up for the DataProvider. This will be
	 * called when the provider is constructed.
	 */
	protected abstract void init();

	/**
	 * Indicates that a specific subclass tracepoint should not be enabled.
	 * This is provided as the DataProviders which use this class have some tracepoints
	 * which should not be enabled by default, regardless of level.
	 */
	protected abstract void disableProviderSpecificTracePoints();

	/*
	 * Applies the enablement state of each tracepoint held by the
	 * enablement manager
	 */
	private void initializeTracePoints(EnablementManager enablementManager) {

		for(Map.Entry<String, String> entry : enablementManager.getAllEntries()) {
			String verb = entry.getValue();
			String tracePoint = entry.getKey();
			// Subsystem entries are skipped here because they only record a group state; their
			// member tracepoints have entries of their own.
			if(!tracePoint.endsWith("subsystem")) {
				try {
					modify(verb, tracePoint);
				} catch (ProviderModificationException e) {
					System.out.println(MessageFormat.format(Messages.getString("TraceDataProvider.could.not.disable"), 
							tracePoint, e.toString()));
				}	
			}
		}
		// let the subclass switch off the tracepoints it does not want enabled
		disableProviderSpecificTracePoints();
		
	}

	private EnablementManager constructEnablementManager(DataCollectionLevel level) {

		EnablementManager manager = new EnablementManager(DATA_PROVIDER_PARENT_NAME, level);
		manager.addOverrides(getSourceName());
		return manager;
	}
	
	
	protected abstract boolean setNoDynamicProperties(HealthCenterOptionHandler handler);
	
	private boolean profilingTracepointAvailableInThisVM() {
		// Profiling tracepoints are treated as missing on Java 5 before service refresh 8.
		if(Util.getJavaLevel() == 5 && Util.getServiceRefreshNumber() < 8) {
			return false;
		}
		return true;
	}

	private boolean gcTracepointAvailableInThisVM() {
		// GC tracepoints j9mm.131 to j9mm.139 are treated as missing on Java 5 before service
		// refresh 9.
		if (Util.getJavaLevel() == 5 && Util.getServiceRefreshNumber() < 9) {
			return false;
		}
		return true;
	}

	public synchronized void startSession() {

		if (!dataProviderActive) {
			/*
			 * The data provider is not currently active, so rebuild the
			 * enablement state and re-enable all the trace points that are
			 * used by this provider, then mark it active.
			 */
			DataCollectionLevel level = handler.getDataCollectionLevel();
			enablementManager = constructEnablementManager(level);
			providerInitialisation(enablementManager);
			dataProviderActive = true;
		}

		// Every new session resends the trace file header, even when the provider was already
		// active.
		this.needTraceHeader = true;

	}

	/**
	 * Sets up any details held within the trace file header which will be
	 * required at a later date to allow access to the trace data for a
	 * particular application.
	 * 
	 * Header information:
	 * 
	 * offset 0 - 3 - ignore, offset 4 - 7 - size of
	 * header, offset 8 - 15 - ignore, offset 16 - 19 - buffer size,
	 * offset 20 - 23 - endian signature defined with constants
	 * 
	 * @param traceHeaderBuffer
	 */
	protected void initialiseTraceFileHeader(byte[] traceHeaderBuffer) {
		// This local hides the field; the field is set only from the copied header at the end.
		int sizeOfHeader = 0;
		try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(traceHeaderBuffer);

			/* Skip first four bytes */
			byteBuffer.getInt();

			// Read big-endian, the ByteBuffer default; it is byte-swapped below if the signature
			// shows little-endian data.
			sizeOfHeader = byteBuffer.getInt();

			/* Skip next 4 bytes */
			byteBuffer.getInt();

			/* Skip next 4 bytes */
			byteBuffer.getInt();

			traceBufferSize = byteBuffer.getInt();

			int endian = byteBuffer.getInt();

			switch (endian) {
				case BIG_ENDIAN_SIG:
					byteBuffer.order(ByteOrder.BIG_ENDIAN);
					break;
				case LITTLE_ENDIAN_SIG:
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					// Changing the buffer order does not affect values already read, so both are
					// swapped by hand.
					sizeOfHeader = convertEndian(sizeOfHeader);
					traceBufferSize = convertEndian(traceBufferSize);
					break;
				// An unknown signature leaves both values as read big-endian.
				default: 
					System.out.println(Messages.getString("TraceDataProvider.invalid.endian.signature")); //$NON-NLS-1$
					break;
			}

		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		}

		// Lets one send hold at least a whole trace buffer.
		if(traceBufferSize > maxSendBytes) {
			maxSendBytes = traceBufferSize;
		}
		
		// If the size is zero or negative, for example after an underflow, the previous header is
		// kept; with no previous header the next line throws NullPointerException.
		if (sizeOfHeader > 0) {
			// Throws if sizeOfHeader is greater than the length of traceHeaderBuffer.
			traceFileHeader = new byte[sizeOfHeader];
	
			System.arraycopy(traceHeaderBuffer, 0, traceFileHeader, 0, sizeOfHeader);
		}

		this.sizeOfHeader = traceFileHeader.length;
	}

	/**
	 * Endian converter
	 * 
	 * @param in
	 */
	protected static final int convertEndian(int in) {
		// Reverses the byte order: 0x11223344 becomes 0x44332211.
		return in >>> 24 | in << 24 | in << 8 & 0x00ff0000 | in >> 8 & 0x0000ff00;
	}
	
	
	@Override
	public void resetData() {
		// By default nothing to do as we don't hold state on the agent side
	}
	
	@Override
	public void modify(String command, String... parameters) throws ProviderModificationException {

		if (command.toLowerCase().equals(ON)) {
			if(parameters != null) {
				boolean enabled;
				for(String trace : parameters) {
					// A subsystem name matching no Subsystem is ignored without error.
					if(trace.endsWith(SUBSYSTEM)) {
						for(Subsystem subsystem : Subsystem.values()) {
							if(trace.equals(subsystem.getSubsystemName())) {
								enableSubsystem(subsystem);
							}
							
						}
					} else {
						Matcher matcher = ENTRYEXIT_PATTERN.matcher(trace);
						if (matcher.matches()) {
							String component = matcher.group(1);
							enabled = enableEntryAndExitTrace(component);
						} else {
							enabled = enableTracePoint(trace);
						}
						// A tracepoint this VM does not support is recorded as disabled, so the
						// enablement state matches what is really set.
						if(enabled) {
							enablementManager.enable(trace);
						} else {
							enablementManager.disable(trace);
						}
					}
				}
			}

		} else if (command.toLowerCase().equals(OFF)) {
			if(parameters != null) {
				for(String trace : parameters) {
					if(trace.endsWith(SUBSYSTEM)) {
						for(Subsystem subsystem : Subsystem.values()) {
							if(trace.equals(subsystem.getSubsystemName())) {
								disableSubsystem(subsystem);
							}	
						}
					} else {
						Matcher matcher = ENTRYEXIT_PATTERN.matcher(trace);
						if (matcher.matches()) {
							String component = matcher.group(1);
							disableEntryAndExitTrace(component);
						} else {
							disableTracePoint(trace);
						}
						// Recorded as disabled even when the tracepoint does not exist in this VM.
						enablementManager.disable(trace);
					}
				}
			}
		} else if (command.toLowerCase().equals(SET)) {
			
			if(parameters != null) {
				String lowThreshold = null;
				String highThreshold = null;
				
				for (String param : parameters) {
					// The split is limited to 2 so a value may itself contain "="; parameters
					// without "=" and unknown keys are ignored.
					String[] keyValuePair = param.split(EQUALS, 2);
					if(keyValuePair.length == 2) {
						if (keyValuePair[0].equals(STACKTRACEDEPTH)) {
							setStackTraceDepth(keyValuePair[1]);
						} else if (keyValuePair[0].equals(LOW_ALLOCATION_THRESHOLD)) {
							lowThreshold = keyValuePair[1];
						} else if (keyValuePair[0].equals(HIGH_ALLOCATION_THRESHOLD)) {
							highThreshold = keyValuePair[1];
						}
					}	
				} 
				
				/* Set the threshold if not null */
				if (lowThreshold != null) {
					setAllocationThresholds(lowThreshold, highThreshold);
				}
			}
		}
	}
	
	private void enableSubsystem(Subsystem subsystem) throws ProviderModificationException {
		assert(subsystem != null);
		String[] tracepoints = subsystem.getTracepoints();
		// Each member tracepoint goes through the usual path, so unsupported ones are skipped one
		// at a time.
		modify(ON, tracepoints);
		enablementManager.enable(subsystem.getSubsystemName());
	}
	
	private void disableSubsystem(Subsystem subsystem) throws ProviderModificationException {
		assert(subsystem != null);
		String[] tracepoints = subsystem.getTracepoints();
		modify(OFF, tracepoints);
		enablementManager.disable(subsystem.getSubsystemName());
	}
	
	private boolean enableEntryAndExitTrace(String component) throws ProviderModificationException {
		int rc;
		synchronized (this) {
			// The quoted braces make MessageFormat emit literal ones, giving for example
			// "maximal=j9vm{entry}".
			rc = Trace.set(MessageFormat.format(
					"{0}={1}'{'entry'}'", MAXIMAL, component)); //$NON-NLS-1$
			if (rc != 0) {
				throw new ProviderModificationException(MessageFormat.format(Messages.getString("TraceDataProvider.exception.disabling.component"), //$NON-NLS-1$
						component));
			}
			
			rc = Trace.set(MessageFormat.format(
					"{0}={1}'{'exit'}'", MAXIMAL, component)); //$NON-NLS-1$
			if (rc != 0) {
				throw new ProviderModificationException(MessageFormat.format(Messages.getString("TraceDataProvider.exception.disabling.component"), //$NON-NLS-1$
						component));
			}
		}		
		// Always true; failure is reported only through the exception.
		return true;
	}
	
	private boolean enableTracePoint(String tp) throws ProviderModificationException {
		boolean tracePointExists = tracePointExistsInThisVM(tp);
		if(tracePointExists) {
			if(tp.startsWith(J9MM_DOT)) {
				enableGCTracePoint(tp);
			} else {
				enableNormalTracePoint(tp);
			}	
			enabledTracePoints.add(tp);
		}
		return tracePointExists;
	}
	
	
	private boolean tracePointExistsInThisVM(String tp) {
		boolean isProfilingTracePoint = J9JIT_15.equals(tp) || 
				J9JIT_16.equals(tp) || 
				J9JIT_17.equals(tp) ||
				J9JIT_18.equals(tp);

		boolean profilingOK = profilingTracepointAvailableInThisVM()
				|| !isProfilingTracePoint;

		boolean gcOK = true;
		boolean realtimeOK = true;
		if (tp.startsWith(J9MM_DOT)) {
			// Throws NumberFormatException if the text after "j9mm." is not an integer.
			int number = Integer.parseInt(tp.substring(J9MM_DOT.length()));
			// A j9mm tracepoint is treated as missing unless its real-time kind matches the VM's.
			realtimeOK = Util.isRealTimeTracePoint(number) == Util
					.isRealTimeVM();
			if (!gcTracepointAvailableInThisVM() && number >= 131
					&& number <= 139) {
				gcOK = false;
			}
		}

		boolean methodDictionaryNeeded = true;

		if (tp.equals("j9vm.333")) { //$NON-NLS-1$  
			// A new provider is built on each check of j9vm.333 only to ask whether method
			// dictionary data is supported.
			MethodDictionaryDataProvider methodDictionary = new MethodDictionaryDataProvider(handler); 
			methodDictionaryNeeded = methodDictionary.isDataSupported();
		}

		boolean tracePointExists = (realtimeOK) && profilingOK && methodDictionaryNeeded && gcOK;
		return tracePointExists;
		
	}
	
	private void disableTracePoint(String tracePoint) throws ProviderModificationException {
		boolean tracePointExists = tracePointExistsInThisVM(tracePoint);
		if(tracePointExists) {
			if(tracePoint.startsWith(J9MM_DOT)) {
				disableGCTracePoint(tracePoint);
			} else {
				disableNormalTracePoint(tracePoint);
			}	
		}	
	}
	/**
	 * @return the name of the source where this data will be drawn from.
	 */
	abstract protected String getSourceName();

	
	protected String getEnabledTracePointsString() {
		return enablementManager.getEnablementString();
	}
	
	protected void disableExceptionTracePoint(String tp) throws ProviderModificationException {
		sendDisableCommandToVM(tp, EXCEPTION);
		exceptionTracePoints.remove(tp);
	}
	
	protected void enableExceptionTracePoint(String tp) throws ProviderModificationException {
		sendEnableCommandToVM(tp, EXCEPTION);
		exceptionTracePoints.add(tp);
	}
	
	protected void disableNormalTracePoint(String tp) throws ProviderModificationException {
		sendDisableCommandToVM(tp, MAXIMAL);
		enabledTracePoints.remove(tp);
	}
	
	protected void enableNormalTracePoint(String tp) throws ProviderModificationException {
		/**
		 * Attempt to enable the tracepoint.
		 */
		sendEnableCommandToVM(tp, MAXIMAL);
	}

	protected abstract void enableGCTracePoint(String tp) throws ProviderModificationException;

	protected abstract void disableGCTracePoint(String tp) throws ProviderModificationException;

	private void disableEntryAndExitTrace(String component) throws ProviderModificationException {
		synchronized (this) {

			int rc = Trace.set(MessageFormat.format(
					"{0}=!{1}'{'entry'}'", MAXIMAL, component)); //$NON-NLS-1$
			if (rc != 0) {
				throw new ProviderModificationException(MessageFormat.format(Messages.getString("TraceDataProvider.exception.disabling.component"), //$NON-NLS-1$
						component));
			}
			
			rc = Trace.set(MessageFormat.format(
					"{0}=!{1}'{'exit'}'", MAXIMAL, component)); //$NON-NLS-1$
			if (rc != 0) {
				throw new ProviderModificationException(MessageFormat.format(Messages.getString("TraceDataProvider.exception.disabling.component"), //$NON-NLS-1$
						component));
			}
		}
	}
	
	private void setStackTraceDepth(String stackDepth) throws ProviderModificationException {
		
		try {
			// The value is parsed only to check it; the original string is what is sent to the VM.
			Integer.parseInt(stackDepth);
		} catch (NumberFormatException e) {
			/* We received a bad stackdepth number, leave the stackdepth unchanged */
			return;
		}
		
		int rc = Trace.set(STACKDEPTH_COMMAND + stackDepth);
		if (rc != 0) {
			throw new ProviderModificationException(Messages.getString("TraceDataProvider.exception.setting.trigger.stackdepth")); //$NON-NLS-1$
		}
	}
	
	private void enableStackTraceTrigger(String tp) throws ProviderModificationException {
		// Gives for example "trigger=tpnid{j9mm.234,jstacktrace}", which collects a Java stack
		// trace each time the tracepoint fires.
		int rc = Trace.set(MessageFormat.format("trigger=tpnid'{'{0},jstacktrace'}'", tp)); //$NON-NLS-1$
		if (rc != 0) {
			throw new ProviderModificationException(MessageFormat.format(Messages.getString("TraceDataProvider.exception.enabling.trigger"), //$NON-NLS-1$
					tp));
		}
	}
	
	private void disableStackTraceTrigger(String tp) throws ProviderModificationException {
		int rc = Trace.set(MessageFormat.format("trigger=!tpnid'{'{0}'}'", tp)); //$NON-NLS-1$
		if (rc != 0) {
			throw new ProviderModificationException(MessageFormat.format(Messages.getString("TraceDataProvider.exception.disabling.trigger"), //$NON-NLS-1$
					tp));
		}
	}
	
	private void setAllocationThresholds(String low, String high) {
		VmDump.setAllocationThresholdTrigger(low, high);
	}
	
	/* Sends a command to the VM disabling a tracepoint in the given buffer */
	private void sendDisableCommandToVM(String tp, String buffer) throws ProviderModificationException {
		
		
		/* The trace tag is in the form j9mm.65, j9mm.10 etc.. */
		tp = tp.trim().toLowerCase();
		synchronized (this) {
			int rc = Trace.set(MessageFormat.format(
					"{0}=!tpnid'{'{1}'}'", buffer, tp)); //$NON-NLS-1$
			if (rc != 0) {
				throw new ProviderModificationException(MessageFormat.format(Messages.getString("TraceDataProvider.exception.disabling"), //$NON-NLS-1$
						tp));
			}
		}
	}
	
	/* Sends a command to the VM enabling a tracepoint in the given buffer */
	private void sendEnableCommandToVM(String tp, String buffer) throws ProviderModificationException {
		
		/* The trace tag is in the form j9mm.65, j9mm.10 etc.. */
		tp = tp.trim().toLowerCase();
		synchronized (this) {
			int rc = Trace.set(MessageFormat.format(
					"{0}=tpnid'{'{1}'}'", buffer, tp)); //$NON-NLS-1$
			if (rc != 0) {
				throw new ProviderModificationException(MessageFormat.format(Messages.getString("TraceDataProvider.exception.enabling"), //$NON-NLS-1$
						tp));
			}
			// Stores the normalised name, while modify records the name as the caller gave it.
			enabledTracePoints.add(tp);
			if (tp.equals(ALLOCATION_THRESHOLD_TRACEPOINT)) {
				/* If we just enabled the allocation threshold tracepoint, we have to add the trigger specific enables
				 * to get some stack frames for the allocation events 
				 */
				enableStackTraceTrigger(tp);
			} else if (tp.equals(SET_ALLOCATION_THRESHOLD_TRACEPOINT) && !allocationThresholdInitialized && handler != null) {
				/* If we are attempting to set the allocation threshold, and haven't set it yet, force threshold */
				setStackTraceDepth(handler.getStackTraceDepth());
				enableAllocationThreshold();
				allocationThresholdInitialized = true;
			}
		}
	}
	
	private void enableAllocationThreshold() {
		String low = null;
		String high = null;
		if (handler != null) {
			low = handler.getLowAllocationThreshold();
			high = handler.getHighAllocationThreshold();
			
			// With no configured low threshold the VM's current filter is reapplied instead of a
			// new one being built.
			if (low != null && !low.equals(EMPTY_STRING)) {
				setAllocationThresholds(low, high);
			} else {
				VmDump.resetAllocationThresholdsToCurrent();
			}
		}
	}
	
	private boolean allocationThresholdInitialized = false;
	
	/**
	 * Calls the provider init() method, then applies the tracepoint settings if the data is supported 
	 */
	private void providerInitialisation(EnablementManager enablementManager) {

		init();
		
		// Tracepoints are only touched when the provider reports its data as supported on this VM.
		if( isDataSupported()) {
			initializeTracePoints(enablementManager);
		}
	}
	
	protected static final String SET_ALLOCATION_THRESHOLD_TRACEPOINT = "j9mm.231"; //$NON-NLS-1$
	protected static final String ALLOCATION_THRESHOLD_TRACEPOINT = "j9mm.234"; //$NON-NLS-1$
	
	private static final String STACKTRACEDEPTH = "stacktracedepth"; //$NON-NLS-1$
	
	private static final String STACKDEPTH_COMMAND = "stackdepth="; //$NON-NLS-1$
	
	public static final String LOW_ALLOCATION_THRESHOLD = "lowallocationthreshold"; //$NON-NLS-1$
	public static final String HIGH_ALLOCATION_THRESHOLD = "highallocationthreshold"; //$NON-NLS-1$
	
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$

	private enum Subsystem {
		
		CLASSES(CAPABILITY_CLASSES_SUBSYSTEM, new String[] { "j9bcu.1", "j9shr.51", "j9bcverify.14", "j9bcverify.18" }), //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$ 
		/**
		 * j9jit.18 is in both GC and PROFILING, so turning either subsystem off also turns it off
		 * for the other.
		 */
		GC(CAPABILITY_GC_SUBSYSTEM,
				new String[] { "j9mm.1", "j9mm.2", "j9mm.50", "j9mm.51", "j9mm.52", "j9mm.53", "j9mm.54", "j9mm.55", "j9mm.56", //$NON-NLS-1$  //$NON-NLS-2$
						"j9mm.57", "j9mm.58", "j9mm.59", "j9mm.60", "j9mm.64", "j9mm.65", "j9mm.68", "j9mm.69", "j9mm.71", "j9mm.72", //$NON-NLS-1$  //$NON-NLS-2$
						"j9mm.73", "j9mm.74", "j9mm.75", "j9mm.85", "j9mm.86", "j9mm.90", "j9mm.91", "j9mm.94", "j9mm.131", "j9mm.132", //$NON-NLS-1$  //$NON-NLS-2$
						"j9mm.133", "j9mm.134", "j9mm.135", "j9mm.136", "j9mm.137", "j9mm.138", "j9mm.139", "j9mm.231", "j9mm.234", //$NON-NLS-1$  //$NON-NLS-2$
						"j9mm.279", "j9mm.280", "j9mm.281", "j9mm.282", "j9jit.2", "j9jit.4", "j9jit.5", "j9jit.6", "j9jit.9", "j9jit.11", "j9jit.12", "j9jit.18" }), //$NON-NLS-1$ //$NON-NLS-2$	
		PROFILING(CAPABILITY_PROFILING_SUBSYSTEM, new String[] {"j9jit.15","j9jit.16","j9jit.17", "j9jit.18" } ),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		IO(CAPABILITY_IO_SUBSYSTEM, new String[] { "IO.100", "IO.101", "IO.102", "IO.103", "IO.104", "IO.105", "IO.106", "IO.107", "IO.108", "JAVA.315", //$NON-NLS-1$  //$NON-NLS-2$
				"JAVA.316", "JAVA.317", "JAVA.318", "JAVA.319", "JAVA.320", "JAVA.321", "JAVA.322", "JAVA.323", "j9scar.35", "j9scar.36", //$NON-NLS-1$  //$NON-NLS-2$
				"j9scar.37", "j9scar.38", "j9scar.136", "j9scar.137", "j9scar.138", "j9scar.139", "j9scar.140" }); //$NON-NLS-1$  //$NON-NLS-2$
		
		private final String name;
		private final String[] tracepoints;
		
		private Subsystem(String name, String[] tracepoints) {
			this.name = name;
			this.tracepoints = tracepoints;
		}
		
		public String getSubsystemName() {
			return name;
		}
		
		public String[] getTracepoints() {
			return tracepoints;
		}
	}
}
