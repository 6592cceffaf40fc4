package com.ibm.java.diagnostics.healthcenter.agent;

/* Provides access to the VM dump option negotiation API.   */
public class VmDump {
    
    private static final String ALLOCATION_EVENT_DUMP_SILENT = "silent:"; //$NON-NLS-1$ 

    private static final String ALLOCATION_EVENT_DUMP_OPTIONS = "events=allocation,filter=#"; //$NON-NLS-1$ 
    
    
    public static final String ALLOCATION_FILTER_SIZE_SEPARATOR = ".."; //$NON-NLS-1$   
    
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    
    /**
     * Upper bound used when no low threshold is given, so the filter then matches only allocations
     * of this exact size; 4294967295 is 2^32 - 1.
     */
    private static final String MAX_32_BIT_THRESHOLD_VALUE = "4294967295"; //$NON-NLS-1$
    
    /**
     * Used instead of the 32-bit bound once com.ibm.vm.bitmode reports "64"; 18446744073709551615
     * is 2^64 - 1.
     */
    private static final String MAX_64_BIT_THRESHOLD_VALUE = "18446744073709551615"; //$NON-NLS-1$
    
    /**
     * Starts at the 32-bit bound and is switched at most once, on the first call of
     * setAllocationThresholdTrigger.
     */
    private static String maxThreshold = MAX_32_BIT_THRESHOLD_VALUE;
    
    private static boolean is64bit = false;
    
    /**
     * Stays null until first read from com.ibm.vm.bitmode; if the property is absent it stays
     * null, so the lookup is repeated on every call.
     */
    private static String bitmode;
    
	private static final String bitmode64 = "64"; //$NON-NLS-1$
	
	private static final String COM_IBM_VM_BITMODE = "com.ibm.vm.bitmode"; //$NON-NLS-1$
    	
    private native static int setVmDump(String command);
    
    private native static String queryVmDump();
    
    private native static int resetVmDump();
    
    
    /**
     * set VM dump options
     * @param command
     * @return	error code 
     * 
     */
    public static int setVmDumpOptions(String command) {
        return setVmDump(command); 
    }
    

    /**
     * Expose query method to other components
     * @return query string
     */
    public static String queryVmDumpOptions() {
        return queryVmDump();
    }
    
    /**
     * Expose reset method to other components
     * @return 0 for success
     */
    public static int resetVmDumpOptions() {
        return resetVmDump();
    }
       
     
    
    /**
     * Replaces the allocation dump filter with threshold, such as "1024..4096". Unless force is
     * set, an equal current filter is left alone and 0 is returned. On failure the previous
     * filter, if any, is reapplied and the failing code is still returned.
     */
    private static int setAllocationThresholds(String threshold, boolean force){
        
        // Read before the reset, because the reset clears the filter this value is needed to
        // restore.
        String oldEvent = getAllocationThresholds();
        
        if (!force) {
            if (oldEvent != null && oldEvent.equals(threshold)){
                return 0;
            }
        }

        /* 
         * Reset the dump options and apply the new allocation filter straight afterwards.
         */
        String queryFilter = ALLOCATION_EVENT_DUMP_SILENT + ALLOCATION_EVENT_DUMP_OPTIONS + threshold;
        // All dump options are reset, not only the allocation filter, so any other dump settings
        // are cleared as well.
        resetVmDump();

        int rc = setVmDumpOptions(queryFilter);
        
        // With no previous filter there is nothing to restore, so the options stay in their reset
        // state.
        if (rc != 0 && oldEvent != null) {
            /* The new DumpOptions caused an error, so reapply the old one 
             */
            queryFilter = ALLOCATION_EVENT_DUMP_SILENT + ALLOCATION_EVENT_DUMP_OPTIONS + oldEvent;

            resetVmDump();

            // The return code of the restore is ignored; the caller only sees the failure of the
            // new filter.
            setVmDumpOptions(queryFilter);
        }
        
        return rc;
    }
    
    /**
     *  Sets the allocation dump filter.
     *  
     *  If low threshold is null or empty, set the range to the maximum value only
     *  If low threshold is not empty, and high threshold is null or empty, filter on the low threshold alone
     *  If low threshold is not empty, and neither is high threshold, set range from lowthreshold to highthreshold
     */
       
    public static int setAllocationThresholdTrigger(String lowThreshold, String highThreshold) {

        String range = EMPTY_STRING;
        
        // On a 64-bit VM the maximum becomes 18446744073709551615, so an empty low threshold gives
        // "18446744073709551615..18446744073709551615".
        if (bitmode == null) {
        	bitmode = System.getProperty(COM_IBM_VM_BITMODE);
			if (bitmode64.equals(bitmode)) {
				is64bit = true;
				maxThreshold = MAX_64_BIT_THRESHOLD_VALUE;
			}
        }
        
        if (lowThreshold == null) {
            lowThreshold = EMPTY_STRING;
        } else {
        	lowThreshold = lowThreshold.trim();
        }
        if (highThreshold == null) {
            highThreshold = EMPTY_STRING;
        } else {
        	highThreshold = highThreshold.trim();
        }
        
        // An empty low threshold overrides any high threshold the caller gave.
        if (lowThreshold.equals(EMPTY_STRING)) {
            /* If low threshold is empty, set range to the maximum value */
            lowThreshold = maxThreshold;
            highThreshold = maxThreshold;
        }
        
        // Example: low "1024", high "4096" gives "1024..4096"; low "1024", high "" gives "1024".
        if (!highThreshold.equals(EMPTY_STRING)) {
            range = lowThreshold;
            range += ALLOCATION_FILTER_SIZE_SEPARATOR;
            range += highThreshold;
        } else {
            range = lowThreshold;
        }
        
        int rc = setAllocationThresholds(range, false);
        
        return rc;
    }
    
    /**
     * Get the current allocation threshold
     */
    public static String getAllocationThresholds() {
        String allocRange = null;

        String optionString = queryVmDumpOptions();
        
        if (optionString != null) {
            
            String searchString = ALLOCATION_EVENT_DUMP_OPTIONS;
                    
            // The last occurrence is taken, so when the query holds several allocation filters the
            // most recent one wins.
            int index = optionString.lastIndexOf(searchString);
            if (index < 0) {
                /* No allocation filter is currently set */
                return null;
            }
            
            String rangeString = optionString.substring(index + searchString.length());
            // Assumes a comma follows the range in the query string; without one, indexOf returns
            // -1 and substring throws StringIndexOutOfBoundsException.
            allocRange = rangeString.substring(0, rangeString.indexOf(",")); //$NON-NLS-1$
        }
        // Null when the query returns null or holds no allocation filter.
        return allocRange;
    }
    
    /**
     * Forces allocation filtering to be set to the current threshold.  
     */
    public static void resetAllocationThresholdsToCurrent() {
        String compareString = getAllocationThresholds();
        if (compareString != null) {
            setAllocationThresholds(compareString, true);
        }
    }
}
