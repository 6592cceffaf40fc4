/*
 * Assigns the raw garbage-collection reason tokens fixed codes by their position in STRINGS and
 * gives each code a display text from the parallel DISPLAY_NAMES array. The *_INT constants cache
 * codes that are looked up once at class load.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.constants;

public class GCReasons extends Enumerator {
	
	public static final String PRIOGC = "priogc"; //$NON-NLS-1$
	public static final String HEARTBEAT = "heartbeat"; //$NON-NLS-1$
	public static final String SYS = "sys"; //$NON-NLS-1$
	public static final String SYS_DIS = "system gc"; //$NON-NLS-1$
	public static final String AF = "af"; //$NON-NLS-1$
	public static final String AF_DIS = "allocation failure"; //$NON-NLS-1$
	public static final String SYNCH = "synch"; //$NON-NLS-1$
	public static final String QUANTUM = "quantum"; //$NON-NLS-1$
	public static final String SYNCH_DIS = "synch gc"; //$NON-NLS-1$
	public static final String QUANTUM_DIS = "quantum gc"; //$NON-NLS-1$
	public static final String GC = "gc"; //$NON-NLS-1$
	public static final String BALANCE = "balance"; //$NON-NLS-1$
	public static final String BALANCE_DIS = "balanced gc"; //$NON-NLS-1$
	public static final String CON = "con"; //$NON-NLS-1$
	public static final String CON_DIS = "concurrent gc"; //$NON-NLS-1$
	/**
	 * Order sets the codes: con 0, af 1, sys 2, heartbeat 3, priogc 4, synch 5, quantum 6, balance
	 * 7; DISPLAY_NAMES must keep the same order and length.
	 */
	private static final String[] STRINGS = {CON, AF, SYS, HEARTBEAT, PRIOGC, SYNCH, QUANTUM, BALANCE};
	private static final String[] DISPLAY_NAMES = {CON_DIS, AF_DIS, SYS_DIS, HEARTBEAT, PRIOGC, SYNCH_DIS, QUANTUM_DIS, BALANCE_DIS};
	private static final Enumerator instance = new GCReasons();

	/**
	 * These must stay below instance, because static fields initialise in textual order and
	 * nameToInt on a still-null instance would throw; for example, AF_INT becomes 1.
	 */
	public static final int AF_INT = nameToInt(AF);
	public static final int SYS_INT = nameToInt(SYS);
	public static final int CON_INT = nameToInt(CON);
	public static final int SYNCH_INT = nameToInt(SYNCH);
	public static final int QUANTUM_INT = nameToInt(QUANTUM);
	public static final int BALANCE_INT = nameToInt(BALANCE);


	
	@Override
	protected String[] getStrings() {
		return STRINGS;
	}

	public static int nameToInt(String name) {
		return instance.internalNameToInt(name);
	}

	public static String intToName(int number) {
		return instance.internalIntToName(number);
	}

	public static int maxInt() {
		return STRINGS.length;
	} 
	
	/**
	 * For example, 1 gives "allocation failure" and 3 gives "heartbeat", while -1 or 8 give
	 * UNKNOWN.
	 */
	public static String intToDisplayName(int number) {
		if (number >= 0 && number <= DISPLAY_NAMES.length - 1) {
			return DISPLAY_NAMES[number];
		}
		return UNKNOWN;
	}
	
}
