/*
 * Maps the four quantum type names (mark, sweep, classunload and postcollect) to integer codes and
 * back. It does this by delegating to one shared instance of the Enumerator base, which reads the
 * names through getStrings.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

public class WRTQuantumTypes extends Enumerator {
	public static final String MARK = "mark"; //$NON-NLS-1$
	public static final String SWEEP = "sweep"; //$NON-NLS-1$
	public static final String CLASSUNLOAD = "classunload"; //$NON-NLS-1$
	public static final String POSTCOLLECT = "postcollect"; //$NON-NLS-1$
	
	private static final String[] STRINGS = {MARK, SWEEP, CLASSUNLOAD, POSTCOLLECT}; //$NON-NLS-1$
	private static final String[] DISPLAY_NAMES = {"mark", "sweep", "classunload", "postcollect"};
	/**
	 * Static fields initialize in textual order, so STRINGS and instance must stay above the _INT
	 * fields that call nameToInt.
	 */
	private static final Enumerator instance = new WRTQuantumTypes();
	public static final int MARK_INT = nameToInt(MARK);
	public static final int SWEEP_INT = nameToInt(SWEEP);
	public static final int CLASSUNLOAD_INT = nameToInt(CLASSUNLOAD);
	public static final int POSTCOLLECT_INT = nameToInt(POSTCOLLECT);
	
	protected String[] getStrings() {
		return STRINGS;
	}
	
	public static int nameToInt(String name) {
		return instance.internalNameToInt(name);
	}
	
	public static String intToName(int number) {
		return instance.internalIntToName(number);
	}

	public static String intToDisplayName(int number) {
		// A number of 1 gives "sweep", while -1 or 4 give "unknown" instead of an array index
		// exception.
		if(number < 0 || number > DISPLAY_NAMES.length-1)
			return "unknown";
		return DISPLAY_NAMES[number];
	}
}
