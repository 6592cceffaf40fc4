/*
 * Maps collection-scope names to integer codes and back, and also to display names, through the
 * shared Enumerator lookup. A code is its position in STRINGS, and DISPLAY_NAMES holds the label
 * for the same position, so the two arrays must stay aligned. Static constants fix the codes of
 * the common scopes when the class loads.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

public class VGCGCScopes extends Enumerator {
	/**
	 * WARNING: The internal value is also used in string matching.
	 */
	public static final String GLOBAL = "global";
	/**
	 * WARNING: The internal value is also used in string matching.
	 */
	public static final String NURSERY = "nursery";
	/**
	 * WARNING: The internal value is also used in string matching.
	 */
	public static final String SCAVENGE = "scavenge";
	/**
	 * WARNING: The internal value is also used in string matching.
	 */
	public static final String PARTIAL = "partial gc";
	/**
	 * WARNING: The internal value is also used in string matching.
	 */
	public static final String GMP = "global mark phase";
	/**
	 * WARNING: The internal value is also used in string matching.
	 */
	public static final String GGC = "global garbage collect";

	public static final String YOUNG = "young";
	
	public static final String PERMANENT = "permanent";
	
	public static final String HEAP = "heap";
	public static final String IMMORTAL = "immortal";
	public static final String G1_PARTIAL = "partial";
	
	public static final String FULL_GC = "full gc";
	public static final String FOREGROUND = "foreground GC";

	public static final String CONCURRENT_MARK = "conc mark";
	public static final String CONCURRENT_CLEANUP = "conc cleanup";
	public static final String CONCURRENT_REMARK = "conc remark";
	
	public static final String MARK_SWEEP = "mark-sweep";
	public static final String NODE_SCAVENGE = "scavenge";
	public static final String SCAVENGER 		= "scavenger";
	
	/**
	 * SCAVENGE and NODE_SCAVENGE hold the same text, at positions 5 and 13, and nursery is not in
	 * this table at all.
	 */
	private static final String[] STRINGS = {
		SCAVENGER,
		GLOBAL,
		HEAP,
		IMMORTAL,
		PERMANENT,
		SCAVENGE,
		PARTIAL,
		GMP,
		GGC,
		YOUNG,
		G1_PARTIAL,
		FULL_GC,
		MARK_SWEEP,
		NODE_SCAVENGE,
		CONCURRENT_MARK,
		CONCURRENT_CLEANUP,
		CONCURRENT_REMARK
	};

	
	/**
	 * Positions 0 and 5 both display as nursery, and position 11 shows full gc as foreground GC.
	 */
	private static final String[] DISPLAY_NAMES = {
		NURSERY,
		GLOBAL,
		HEAP,
		IMMORTAL,
		PERMANENT,
		NURSERY,
		PARTIAL,
		GMP,
		GGC,
		YOUNG,
		G1_PARTIAL,
		FOREGROUND,
		MARK_SWEEP,
		NODE_SCAVENGE,
		CONCURRENT_MARK,
		CONCURRENT_CLEANUP,
		CONCURRENT_REMARK
	};
	
	
	
	@Override
	protected  String[] getStrings() {
		return STRINGS;
	}
	
	/**
	 * Declared before the _INT constants so it exists when their initialisers call nameToInt.
	 */
	private static final Enumerator instance = new VGCGCScopes();
	
	public static int nameToInt(String name) {
		int internalNameToInt = instance.internalNameToInt(name);		
		return internalNameToInt;
	}
	public static String intToName( int number) {
		return instance.internalIntToName(number);
	}
	
	public static String intToDisplayName( int number) {
		if (number >= 0 && number <= DISPLAY_NAMES.length - 1) {
			return DISPLAY_NAMES[number];
		} else {
			return UNKNOWN;
		}
	}
	public static final int GLOBAL_INT = nameToInt(VGCGCScopes.GLOBAL); 

	/**
	 * nursery has no entry in STRINGS, so this is the scavenger code, 0, whose display name is
	 * nursery.
	 */
	public static final int NURSERY_INT = nameToInt(VGCGCScopes.SCAVENGER);

	/**
	 * The search starts at the previous hit, scavenger at 0, so it finds the first scavenge, at 5.
	 */
	public static final int SCAVENGE_INT = nameToInt(VGCGCScopes.SCAVENGE);

	public static final int PARTIAL_INT = nameToInt(VGCGCScopes.PARTIAL);

	public static final int GMP_INT = nameToInt(VGCGCScopes.GMP);

	public static final int GGC_INT = nameToInt(VGCGCScopes.GGC);

	public static final int YOUNG_INT = nameToInt(VGCGCScopes.YOUNG);

	public static final int G1_PARTIAL_INT = nameToInt(VGCGCScopes.G1_PARTIAL);

	public static final int FULL_GC_INT = nameToInt(VGCGCScopes.FULL_GC);

	public static final int MARK_SWEEP_INT = nameToInt(MARK_SWEEP);
	/**
	 * Here the previous hit is mark-sweep at 12, so the search reaches the second scavenge first
	 * and yields 13. A later nameToInt of scavenge returns 5 or 13, depending on where the
	 * previous lookup ended.
	 */
	public static final int NODE_SCAVENGE_INT = nameToInt(NODE_SCAVENGE);

	public static final int CONCURRENT_MARK_INT = nameToInt(CONCURRENT_MARK);
	public static final int CONCURRENT_CLEANUP_INT = nameToInt(CONCURRENT_CLEANUP);

	
	public static final int CONCURRENT_REMARK_INT = nameToInt(CONCURRENT_REMARK);

}
