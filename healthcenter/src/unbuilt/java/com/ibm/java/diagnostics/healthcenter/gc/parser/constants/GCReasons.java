package com.ibm.java.diagnostics.healthcenter.gc.parser.constants;

/**
 * Maps GC reason strings to ints by their position in STRINGS.
 */
public class GCReasons extends Enumerator {
	
	
		/**
		 * priority GC
		 */
		public static final String PRIOGC = "priogc"; //$NON-NLS-1$
		/**
		 * heartbeat
		 */
		public static final String HEARTBEAT = "heartbeat"; //$NON-NLS-1$
		/**
		 * systemGC
		 */
		public static final String SYS = "sys"; //$NON-NLS-1$
		/**
		 * allocation failure
		 */
		public static final String AF = "af";  //$NON-NLS-1$
		/**
		 * These reasons have no int constant of their own; SYNCH and QUANTUM do.
		 */
		public static final String SYNCH = "synch";  //$NON-NLS-1$
		public static final String QUANTUM = "quantum";  //$NON-NLS-1$
		/**
		 * GC is not in STRINGS, so it has no enumeration value.
		 */
		public static final String GC = "gc"; //$NON-NLS-1$
		public static final String BALANCE = "balance"; //$NON-NLS-1$
		/**
		 * Concurrent GC
		 */
		public static final String CON = "con"; //$NON-NLS-1$
		
		
		/**
		 * Position sets each reason's int, so reordering or inserting changes the stored codes;
		 * append new entries at the end.
		 */
		private static final String[] STRINGS = new String[]{
			CON,
			AF,
			SYS,
			HEARTBEAT,
			PRIOGC,
			SYNCH,
			QUANTUM,
			BALANCE
		};
		
		
		
		
		/**
		 * Must be declared before the *_INT fields, because static initialisers run in order and
		 * nameToInt uses instance.
		 */
		private final static Enumerator instance = new GCReasons();
		
		public static final int AF_INT = GCReasons.nameToInt(AF);
		public static final int SYS_INT = GCReasons.nameToInt(SYS);
		public static final int CON_INT = GCReasons.nameToInt(CON);
		public static final int SYNCH_INT = GCReasons.nameToInt(SYNCH);
		public static final int QUANTUM_INT = GCReasons.nameToInt(QUANTUM);
		public static final int BALANCE_INT = GCReasons.nameToInt(BALANCE);
		
		@Override
		protected String[] getStrings() {
			return STRINGS;
		}
		
		/**
		 * @param name
		 * @return The integer associated with the gc reason enumeration value
		 */
		public static int nameToInt(String name){
			return instance.internalNameToInt(name);
		}
		
		/**
		 * @param value
		 * @return The enumeration string associated with the integer value for GC reason
		 */
		public static String intToName(int value) {
			return instance.internalIntToName(value);
		}

		/**
		 * Equals the count of reasons, not the largest index.
		 */
		public static int maxInt() {
			return STRINGS.length;
		}


	



}
