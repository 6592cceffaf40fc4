/*
 * Maps GC reason strings to integer codes and back through the shared Enumerator lookup, and
 * publishes the code of each common reason as a static constant. A code is the reason's position
 * in STRINGS, so af is 1 and sys is 2. Matching is exact, including the embedded newlines and
 * spaces that some reasons contain.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

public class VGCGCReasons extends Enumerator {

	public static final String SYNCHGC			= "synchgc";
	public static final String PRIOGC			= "priogc";
	public static final String HEARTBEAT		= "heartbeat";
	public static final String SYS				= "sys";
	public static final String AF				= "af";
	public static final String CON				= "con";
	public static final String FULL				= "full";
	public static final String IDLE				= "idle notification";
	public static final String DEBUG			= "debug";
	public static final String LOGGER			= "logger\nrequested";
	public static final String REQ				= "requested\ngc";
	public static final String ALLOC_F			= "allocation\nfailure";			
	public static final String LAST				= "last\nresort gc";
	public static final String LOW				= "low memory\n notification";
	public static final String NATIVE			= "native\n requested";
	public static final String HEAP				= "heap\nsnapshot";
	public static final String EXT_LIMIT		= "external memory allocation limit reached";

	public static final String INTERR = "gc interrupt";
	
	public static final String BALANCE			= "allocation taxation";

	/**
	 * This order fixes the codes: con is 0 and gc interrupt is 18. Reordering or inserting an
	 * entry changes every code after that point.
	 */
	private static final String[] STRINGS = new String[]{
		CON, AF, SYS, FULL, HEARTBEAT, PRIOGC, SYNCHGC, BALANCE, IDLE, DEBUG, LOGGER,
		REQ, 
			ALLOC_F,
			LAST, 
			LOW,
			NATIVE,
			HEAP,
			EXT_LIMIT,
			INTERR};
	@Override
	protected  String[] getStrings() {
		return STRINGS;
	}
	
	/**
	 * Must stay declared before the _INT constants, because static fields initialise in order and
	 * those constants call nameToInt on this instance.
	 */
	private static final Enumerator instance = new VGCGCReasons();
	
	public static int nameToInt(String name) {
		return instance.internalNameToInt(name);
	}
	public static String intToName( int number) {
		return instance.internalIntToName(number);
	}

	/**
	 * Returns 19, one past the highest code.
	 */
	public static int maxInt() {
		return STRINGS.length;
	}
	
	/**
	 * Resolved once at class load. Each search starts where the previous hit was, which only
	 * affects speed here because every name is distinct.
	 */
	public static final int AF_INT = nameToInt(VGCGCReasons.AF); 

	public static final int FULL_INT = nameToInt(VGCGCReasons.FULL); 

	public static final int SYS_INT = nameToInt(VGCGCReasons.SYS); 

	public static final int CON_INT = nameToInt(VGCGCReasons.CON); 

	public static final int BAL_INT = nameToInt(VGCGCReasons.BALANCE); 
	
	public static final int IDLE_INT = nameToInt(VGCGCReasons.IDLE); 
	
	public static final int DEBUG_INT = nameToInt(VGCGCReasons.DEBUG); 
	public static final int LOGGER_INT = nameToInt(VGCGCReasons.LOGGER); 

	public static final int REQ_INT = nameToInt(VGCGCReasons.REQ); 
	public static final int ALLOC_F_INT = nameToInt(VGCGCReasons.ALLOC_F); 
	public static final int LAST_INT = nameToInt(VGCGCReasons.LAST); 
	public static final int LOW_INT = nameToInt(VGCGCReasons.LOW); 
	public static final int NATIVE_INT = nameToInt(VGCGCReasons.NATIVE);
	public static final int HEAP_INT = nameToInt(VGCGCReasons.HEAP);
	public static final int EXT_LIMIT_INT = nameToInt(VGCGCReasons.EXT_LIMIT);
	
	public static final int INTERR_INT = nameToInt(VGCGCReasons.INTERR);

	
}
