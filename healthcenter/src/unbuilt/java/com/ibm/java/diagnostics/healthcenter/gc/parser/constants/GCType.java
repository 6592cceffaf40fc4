package com.ibm.java.diagnostics.healthcenter.gc.parser.constants;

/**
 * Maps GC type names to ints by their position in STRINGS.
 */
public class GCType extends Enumerator {
		
		
		/**
		 * Several names come from localised messages, so the stored strings depend on locale while
		 * the ints depend only on order.
		 */
		public static final String IMMORTAL = Messages.getString("VGCGCScopes.immortal"); //$NON-NLS-1$
		public static final String PERMANENT = Messages.getString("VGCGCScopes.permanent"); //$NON-NLS-1$
		public static final String HEAP = Messages.getString("VGCGCScopes.heap"); //$NON-NLS-1$
		public static final String GLOBAL = Messages.getString("VGCGCScopes.global"); //$NON-NLS-1$
		public static final String PGC = "pgc"; //$NON-NLS-1$
		public static final String GMP = "gmp"; //$NON-NLS-1$
		
		public static final String NURSERY = Messages.getString("VGCGCScopes.scavenger"); //$NON-NLS-1$ 
		
		/**
		 * Position sets each type's int; reordering changes stored values.
		 */
		private static final String[] STRINGS = new String[]{
			NURSERY,  
			GLOBAL, 
			HEAP,
			IMMORTAL, 
			PERMANENT,
			PGC,
			GMP
		};
		
		
		
		
		/**
		 * Must precede the *_INT fields, which call nameToInt during static initialisation.
		 */
		private final static Enumerator instance = new GCType();
		
		public static final int GLOBAL_INT = GCType.nameToInt(GLOBAL);
		public static final int NURSERY_INT = GCType.nameToInt(NURSERY);
		public static final int GMP_INT = GCType.nameToInt(GMP);
		public static final int PGC_INT = GCType.nameToInt(PGC);
		
		@Override
		protected String[] getStrings() {
			return STRINGS;
		}
		
		/**
		 * @param name
		 * @return The integer associated with the GC type enumeration value
		 */
		public static int nameToInt(String name){
			return instance.internalNameToInt(name);
		}

		/**
		 * @param value
		 * @return The enumeration string associated with the integer value for the GC type
		 */
		public static String intToName(int value) {
			return instance.internalIntToName(value);
		}


}
