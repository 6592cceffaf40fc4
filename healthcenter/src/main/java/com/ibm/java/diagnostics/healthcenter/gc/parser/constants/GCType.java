/*
 * Gives collection scope names codes by their position in STRINGS, with a parallel DISPLAY_NAMES
 * array that differs only at code 0, where "nursery" is shown in place of the NURSERY message
 * text.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.constants;

public class GCType extends Enumerator {
	public static final String IMMORTAL = Messages
	.getString("VGCGCScopes.immortal"); //$NON-NLS-1$
	public static final String PERMANENT = Messages
	.getString("VGCGCScopes.permanent"); //$NON-NLS-1$
	public static final String HEAP = Messages
	.getString("VGCGCScopes.heap"); //$NON-NLS-1$
	public static final String GLOBAL = Messages
	.getString("VGCGCScopes.global"); //$NON-NLS-1$
	public static final String PGC = "pgc"; //$NON-NLS-1$
	public static final String GMP = "gmp"; //$NON-NLS-1$
	public static final String NURSERY_DISPLAY = "nursery"; //$NON-NLS-1$
	public static final String NURSERY = Messages
	.getString("VGCGCScopes.scavenger"); //$NON-NLS-1$
	
	/**
	 * Codes are NURSERY 0, GLOBAL 1, HEAP 2, IMMORTAL 3, PERMANENT 4, PGC 5 and GMP 6; if two
	 * message texts were equal, nameToInt would return the lower code for both.
	 */
	private static final String[] STRINGS = {NURSERY, GLOBAL,
			HEAP, IMMORTAL, PERMANENT, PGC, GMP};
	private static final String[] DISPLAY_NAMES = {NURSERY_DISPLAY, GLOBAL,
		HEAP, IMMORTAL, PERMANENT, PGC, GMP};
	private static final Enumerator instance = new GCType();
	
	/**
	 * As in GCReasons, these rely on instance being initialised above them; for example, PGC_INT
	 * becomes 5.
	 */
	public static final int GLOBAL_INT = nameToInt(GLOBAL);
	public static final int NURSERY_INT = nameToInt(NURSERY);
	public static final int GMP_INT = nameToInt(GMP);
	public static final int PGC_INT = nameToInt(PGC);
	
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

	public static String intToDisplayName(int number) {
		if (number >= 0 && number <= DISPLAY_NAMES.length - 1) {
			return DISPLAY_NAMES[number];
		}
		return UNKNOWN;
	}
	
}
