package com.ibm.java.diagnostics.healthcenter.agent;

/**
 * A class encapsulating the required JVMTI calls to:
 * 
 * (1) Set dump options (2) Query the current dump options (3) Reset the dump options to their defaults
 * 
 */
public class VmDump {

	/**
	 * Native hooks; calling any of them before the agent library is loaded raises
	 * UnsatisfiedLinkError, which the public wrappers below catch.
	 */
	private native static int setVmDump(String options);

	private native static String queryVmDump();

	private native static int resetVmDump();

	private final static String ALLOCATION_EVENT_DUMP_SILENT = "silent:";
	private final static String ALLOCATION_EVENT_DUMP_OPTIONS = "events=allocation,filter=#";
	public final static String ALLOCATION_FILTER_SIZE_SEPARATOR = "..";
	private final static String EMPTY_STRING = "";
	private final static String MAX_32_BIT_THRESHOLD_VALUE = "4294967295";
	private final static String MAX_64_BIT_THRESHOLD_VALUE = "18446744073709551615";
	/**
	 * Widened to the 64-bit ceiling on the first call to setAllocationThresholdTrigger when the
	 * bitmode property reads "64".
	 */
	private static String maxThreshold = MAX_32_BIT_THRESHOLD_VALUE;
	private static boolean is64bit = false;
	static private String bitmode = null;
	private final static String bitmode64 = "64";
	private final static String COM_IBM_VM_BITMODE = "com.ibm.vm.bitmode";

	/**
	 * Sets vmdump options.
	 * 
	 * @param options
	 *            The options to set.
	 * @return 0 if dump options were successfully set, or non-zero (JVMTI) error code otherwise.
	 */
	public static int setVmDumpOptions(String options) {
		
		try {
			return setVmDump(options);
		} catch (UnsatisfiedLinkError e) {
			System.err.println(e.getLocalizedMessage());
		}
		// A missing native library reports 0, so callers cannot tell it apart from a successful
		// set.
		return 0;
	}

	/**
	 * Queries current vmdump options.
	 * 
	 * @return the current options settings, or null if they could not be queried.
	 */
	public static String queryVmDumpOptions() {

		try {
			return queryVmDump();
		} catch (UnsatisfiedLinkError e) {
			System.err.println(e.getLocalizedMessage());
		}
		return null;
	}

	
	/**
	 * Resets vmdump options to default.
	 */
	public static int resetVmDumpOptions() {

		try {
			return resetVmDump();
		} catch (UnsatisfiedLinkError e) {
			System.err.println(e.getLocalizedMessage());
		}
		// As with setVmDumpOptions, an unlinked native library reports 0.
		return 0;
	}

	/*
	 * This is a convenience method that sets the allocation byte thresholds based on the parameter supplied...
	 */
	private static int setAllocationThresholds(String thresholds, boolean force) {
		// Read before resetting, so the old filter can be restored if the new one is rejected.
		String currentThresholds = getAllocationThresholds();
        // Do we need to set the thresholds?
		// NB if getAllocationThresholds returns null then it looks as though 
		// setAllocationThresholds was not called in the first place, so flow will continue 
		// into block below, and set the thresholds anyway.
		if (!force && currentThresholds != null && currentThresholds.equals(thresholds)) {
		
			// Unchanged thresholds skip the reset and set, unless force is given.
			return 0;
		}
		String command = new StringBuilder().append(ALLOCATION_EVENT_DUMP_SILENT).append(ALLOCATION_EVENT_DUMP_OPTIONS)
				.append(thresholds).toString();
		
		// The native call is made directly here, so an UnsatisfiedLinkError from it is not caught.
		resetVmDump(); // reset the options, so we dont keep chaining similar settings onto each other...
		int rc = setVmDumpOptions(command);
		// Rollback happens only when an old filter existed; with none, a failed set leaves the
		// defaults from the reset in place.
		if (rc != 0 && currentThresholds != null) { // we had a previous threshold. Set it back to what it was...
			command = new StringBuilder().append(ALLOCATION_EVENT_DUMP_SILENT).append(ALLOCATION_EVENT_DUMP_OPTIONS)
					.append(currentThresholds).toString();
			resetVmDump(); // reset the options, so we dont keep chaining similar settings onto each other...
			setVmDumpOptions(command);
		}
		return rc;
	}

	/**
	 * Sets a threshold based trigger that is used to generate a diagnostic data snap dump
	 * 
	 * @param lowThreshold
	 *            - must either be a null or empty object, or a numeric literal that is represented as a string
	 * @param highThreshold
	 *            - must either be a null or empty object, or a numeric literal that is represented as a string
	 * @return 0 success or non-zero (JVMTI) error code otherwise.
	 */
	public static int setAllocationThresholdTrigger(String lowThreshold, String highThreshold) {
		// The bitmode is looked up once; later calls reuse maxThreshold.
		if (bitmode == null){
			bitmode = System.getProperty(COM_IBM_VM_BITMODE);
			if (bitmode64.equals(bitmode)){
				is64bit = true;
				maxThreshold = MAX_64_BIT_THRESHOLD_VALUE;
			}
		}
		String threshold = lowThreshold == null ? EMPTY_STRING : lowThreshold.trim();
		String high = highThreshold == null ? EMPTY_STRING : highThreshold.trim();
		
		if (threshold.equals(EMPTY_STRING)) {
			// No low value means the filter sits at the maximum on both ends, e.g.
			// "4294967295..4294967295" on 32-bit, so in effect nothing triggers and any high value
			// given is ignored.
			threshold = maxThreshold;
			high =  maxThreshold;
		}
		
		// A low value with no high gives a single size, e.g. "1024"; with one it gives a range,
		// e.g. "1024..2048".
		if (!high.equals(EMPTY_STRING)) {
			threshold += ALLOCATION_FILTER_SIZE_SEPARATOR;
			threshold += high;
		}
		int rc = setAllocationThresholds(threshold, false);
		return rc;
	}
	
	/**
	 * Gets the current allocation thresholds.
	 * 
	 * @return the allocation filter as set in the dump options, or null if none is set.
	 */
	public static String getAllocationThresholds() {
		String threshold = null;

		String dumpOptions = queryVmDumpOptions();
		
		if (dumpOptions != null) {
			// The last occurrence is used, so the most recently added allocation filter wins.
			int index = dumpOptions.lastIndexOf(ALLOCATION_EVENT_DUMP_OPTIONS);
			if (index >= 0) {
				// Lets extract the options!
				String optionString = dumpOptions.substring(index + ALLOCATION_EVENT_DUMP_OPTIONS.length());
				// This assumes another option follows the filter; with no comma after it, indexOf
				// gives -1 and substring throws.
				threshold = optionString.substring(0, optionString.indexOf(","));
				
			}
		}
		return threshold;
	}

	/**
	 * Sets the allocation threshold back to that string currently returned by vm.
	 */
	public static void resetAllocationThresholdsToCurrent() {
		String currentThresholds = getAllocationThresholds();
		if (currentThresholds != null) {
			// Forced, so the same value is written again even though it matches what is already
			// set.
			setAllocationThresholds(currentThresholds, true);
		}
	}
}
