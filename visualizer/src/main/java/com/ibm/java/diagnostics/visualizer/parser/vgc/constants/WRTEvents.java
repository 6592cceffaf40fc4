/*
 * Maps event names from WRT logs to integer codes and display names through the shared Enumerator
 * lookup. A code is its position in STRINGS, and DISPLAY_STRINGS at the same position gives the
 * label.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

/**
 * Simple class for holding string values of WRT Event names.
 */
public class WRTEvents extends Enumerator {
	public static final String HEARTBEAT = "heartbeat";

	public static final String TRIGGER_END_3 = "trigger-end"; //$NON-NLS-1$
	public static final String TRIGGER_END = "trigger end";//$NON-NLS-1$
	public static final String TRIGGER_START_3 = "trigger-start";//$NON-NLS-1$    
	public static final String TRIGGER_START = "trigger start";//$NON-NLS-1$
	
	public static final String SYSTEM_GC = "system GC";//$NON-NLS-1$
	public static  final String OOM = "out of memory";//$NON-NLS-1$
	public static final String SYNCHGC = "sync gc";//$NON-NLS-1$
	public static final String SYNCGC = "syncgc";//$NON-NLS-1$
	private static final String[] STRINGS = {
		TRIGGER_START, 
			TRIGGER_END, 
		HEARTBEAT, 
		SYNCHGC, 
		TRIGGER_START_3, 
			TRIGGER_END_3,
		SYNCGC,
		SYSTEM_GC,
		OOM
	};

	/**
	 * The hyphenated trigger names at 4 and 5 display the same as the spaced forms at 0 and 1,
	 * while syncgc and sync gc keep separate labels.
	 */
	private static final String[]	DISPLAY_STRINGS	= {
			TRIGGER_START, 
			TRIGGER_END, 
		HEARTBEAT, 
		SYNCHGC, 
		TRIGGER_START, 
			TRIGGER_END,
		SYNCGC,
		SYSTEM_GC,
		OOM
	};	
	
	@Override
	protected  String[] getStrings() {
		return STRINGS;
	}
	
	private static final Enumerator instance = new WRTEvents();
	
	public static int nameToInt(String name) {
		return instance.internalNameToInt(name);
		
	}
	public static String intToName( int number) {
		return instance.internalIntToName(number);
	}
	public static String intToDisplayName( int number) {
		if (number >= 0 && number <= DISPLAY_STRINGS.length - 1) {
			return DISPLAY_STRINGS[number];
		} else {
			return UNKNOWN;
		}
	}
	
	/**
	 * Each lookup starts at the previous hit, giving 0 here and then 1, 3, 4, 5 and 6 for the next
	 * five constants.
	 */
	public static final int TRIGGER_START_INT = nameToInt(TRIGGER_START);

	public static final int TRIGGER_END_INT = nameToInt(TRIGGER_END);

	public static final int SYNCHGC_INT = nameToInt(SYNCHGC);

	public static final int TRIGGER_START_3_INT = nameToInt(TRIGGER_START_3);

	public static final int TRIGGER_END_3_INT = nameToInt(TRIGGER_END_3);

	public static final int SYNCGC_INT = nameToInt(SYNCGC);

	/**
	 * Starting from syncgc at 6, the search wraps past the end of the table to find heartbeat at
	 * 2.
	 */
	public static final int HEARTBEAT_INT = nameToInt(HEARTBEAT);

}
