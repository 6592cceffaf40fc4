/*
 * Holds the localized unit labels used on axes and translates between a label and the message key
 * that produced it. Each label is read once from Messages at class load under a key starting with
 * AxisUnits., and a static map records label to key for getPreferenceKey. getUnits goes the other
 * way: it accepts either such a key or one of a few plain unit words, and falls back step by step
 * until it finds something usable.
 */
package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.impl.util.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to reuse various units like: %, #.
 * 
 */
public class AxisUnits {
	
	/**
	 * Prefix shared by every message key below; getUnits also prepends it to a plain unit word for
	 * its second lookup.
	 */
	private static final String UNIT_PREFIX = "AxisUnits."; //$NON-NLS-1$
	
	/**
	 * Plain unit words that getUnits recognizes directly when they are not themselves message
	 * keys, each mapped to the matching localized label; note that scope code maps to TYPE_CODE.
	 */
	private static final String PERCENT_VALUE = "%"; //$NON-NLS-1$
	private static final String HASH_VALUE = "#"; //$NON-NLS-1$
	private static final String GC_COUNT_VALUE = "gc count"; //$NON-NLS-1$
	
	private static final String NUMBER_OF_FLIPS_VALUE = "number of flips"; //$NON-NLS-1$
	private static final String COLLECTION_TYPE_VALUE = "collection type"; //$NON-NLS-1$
	private static final String REASON_CODE_VALUE = "reason code"; //$NON-NLS-1$
	private static final String TYPE_CODE_VALUE = "scope code"; //$NON-NLS-1$
	private static final String EVENT_CODE_VALUE = "event code"; //$NON-NLS-1$
	private static final String EVENT_TYPE_VALUE = "event type"; //$NON-NLS-1$
	private static final String ACTION_CODE_VALUE = "action code"; //$NON-NLS-1$

	/**
	 * Reverse index from localized label to its message key, filled by the static block below; it
	 * is declared before that block because static initializers run in textual order.
	 */
	private static final Map<String, String> unitsToKeys = new HashMap<String, String>();
	
/*
 * Preference Keys
 */
	private static final String HASH_SIGN_KEY = UNIT_PREFIX + "number.sign";//$NON-NLS-1$
	public static final String HASH_SIGN = Messages.getString(HASH_SIGN_KEY);

	private static final String HUNDREDS_KEY = UNIT_PREFIX + "100s";//$NON-NLS-1$
	public static final String HUNDREDS = Messages.getString(HUNDREDS_KEY);

	private static final String TIMES_SIGN_KEY = UNIT_PREFIX + "x";//$NON-NLS-1$
	public static final String TIMES_SIGN = Messages.getString(TIMES_SIGN_KEY);

	private static final String GC_COUNT_KEY = UNIT_PREFIX + "gc.number"; //$NON-NLS-1$
	public static final String GC_COUNT = Messages.getString(GC_COUNT_KEY);
	
	private static final String PERCENT_SIGN_KEY = UNIT_PREFIX + "percent.sign"; //$NON-NLS-1$
	public static final String PERCENT_SIGN = Messages.getString(PERCENT_SIGN_KEY);

	private static final String OBJECTS_KEY = UNIT_PREFIX + "objects"; //$NON-NLS-1$
	public static final String OBJECTS = Messages.getString(OBJECTS_KEY);
	
	private static final String BYTES_KEY = UNIT_PREFIX+"bytes"; //$NON-NLS-1$
	public static final String BYTES = Messages.getString(BYTES_KEY);
	
	private static final String KB_KEY = UNIT_PREFIX+"KB"; //$NON-NLS-1$
	public static final String KB = Messages.getString(KB_KEY);
	
	private static final String MB_KEY = UNIT_PREFIX+"MB"; //$NON-NLS-1$
	public static final String MB = Messages.getString(MB_KEY);
	
	private static final String GB_KEY = UNIT_PREFIX+"GB"; //$NON-NLS-1$
	public static final String GB = Messages.getString(GB_KEY);
	
	private static final String MICROSECONDS_KEY = UNIT_PREFIX+"us"; //$NON-NLS-1$
	public static final String MICROSECONDS = Messages.getString(MICROSECONDS_KEY);
	
	private static final String MILLISECONDS_KEY = UNIT_PREFIX+"ms"; //$NON-NLS-1$
	public static final String MILLISECONDS = Messages.getString(MILLISECONDS_KEY);
	
	private static final String SECONDS_KEY = UNIT_PREFIX+"seconds"; //$NON-NLS-1$
	public static final String SECONDS = Messages.getString(SECONDS_KEY);
	
	private static final String MINUTES_KEY = UNIT_PREFIX+"minutes"; //$NON-NLS-1$
	public static final String MINUTES = Messages.getString(MINUTES_KEY);
	
	private static final String HOURS_KEY = UNIT_PREFIX+"hours"; //$NON-NLS-1$
	public static final String HOURS = Messages.getString(HOURS_KEY);
	
	private static final String DAYS_KEY = UNIT_PREFIX+"days"; //$NON-NLS-1$
	public static final String DAYS = Messages.getString(DAYS_KEY);
	
	private static final String DATE_KEY = UNIT_PREFIX + "date"; //$NON-NLS-1$
	public static final String DATE = Messages.getString(DATE_KEY);
	
	private static final String COLLECTION_TYPE_KEY = UNIT_PREFIX + "collection.type"; //$NON-NLS-1$
	public static final String COLLECTION_TYPE = Messages.getString(COLLECTION_TYPE_KEY);
	
	private static final String ACTION_CODE_KEY = UNIT_PREFIX + "action.code"; //$NON-NLS-1$
	public static final String ACTION_CODE = Messages.getString(ACTION_CODE_KEY);
	
	private static final String REASON_CODE_KEY = UNIT_PREFIX + "reason.code"; //$NON-NLS-1$
	public static final String REASON_CODE = Messages.getString(REASON_CODE_KEY);
	
	private static final String EVENT_CODE_KEY = UNIT_PREFIX + "event.code"; //$NON-NLS-1$
	public static final String EVENT_CODE = Messages.getString(EVENT_CODE_KEY);
	
	private static final String QUANTUM_TYPE_CODE_KEY = UNIT_PREFIX + "quantum.type.code"; //$NON-NLS-1$
	public static final String QUANTUM_TYPE_CODE = Messages.getString(QUANTUM_TYPE_CODE_KEY);
	/**
	 * Its key is written out in full but equals UNIT_PREFIX followed by quantum.type.
	 */
	public static final String QUANTUM_TYPE = Messages.getString("AxisUnits.quantum.type"); //$NON-NLS-1$
	
	private static final String EVENT_TYPE_KEY = UNIT_PREFIX + "event.type"; //$NON-NLS-1$
	public static final String EVENT_TYPE = Messages.getString(EVENT_TYPE_KEY);
	
	private static final String TYPE_CODE_KEY = UNIT_PREFIX + "type.code"; //$NON-NLS-1$
	public static final String TYPE_CODE = Messages.getString(TYPE_CODE_KEY);
	
	private static final String REGION_KEY = UNIT_PREFIX + "region"; //$NON-NLS-1$
	public static final String REGION = Messages.getString(REGION_KEY);
	
	private static final String NUMBER_OF_FLIPS_KEY = UNIT_PREFIX + "number.of.flips"; //$NON-NLS-1$
	public static final String NUMBER_OF_FLIPS = Messages.getString(NUMBER_OF_FLIPS_KEY);
	
	private static final String NUMBER_FLIPPED_KEY = UNIT_PREFIX + "number.flipped"; //$NON-NLS-1$
	public static final String NUMBER_FLIPPED = Messages.getString(NUMBER_FLIPPED_KEY);
	
	private static final String NO_UNIT_KEY = UNIT_PREFIX + "no.unit"; //$NON-NLS-1$
	public static final String NO_UNIT = Messages.getString(NO_UNIT_KEY);


	static {
		// Every label constant has already been read by this point because it appears above. If
		// two labels resolve to the same text, the later put replaces the earlier key, so
		// getPreferenceKey returns the last one.
		unitsToKeys.put(HASH_SIGN, HASH_SIGN_KEY);
		unitsToKeys.put(HUNDREDS, HUNDREDS_KEY);
		unitsToKeys.put(TIMES_SIGN, TIMES_SIGN_KEY);
		unitsToKeys.put(GC_COUNT, GC_COUNT_KEY);
		unitsToKeys.put(PERCENT_SIGN, PERCENT_SIGN_KEY);
		
		unitsToKeys.put(OBJECTS, OBJECTS_KEY);
		unitsToKeys.put(BYTES, BYTES_KEY);
		unitsToKeys.put(KB, KB_KEY);
		unitsToKeys.put(MB, MB_KEY);
		unitsToKeys.put(GB, GB_KEY);
		unitsToKeys.put(MICROSECONDS, MICROSECONDS_KEY);
		unitsToKeys.put(MILLISECONDS, MILLISECONDS_KEY);
		unitsToKeys.put(SECONDS, SECONDS_KEY);
		unitsToKeys.put(MINUTES, MINUTES_KEY);
		unitsToKeys.put(HOURS, HOURS_KEY);
		unitsToKeys.put(DAYS, DAYS_KEY);
		unitsToKeys.put(DATE, DATE_KEY);
		unitsToKeys.put(COLLECTION_TYPE, COLLECTION_TYPE_KEY);
		unitsToKeys.put(ACTION_CODE, ACTION_CODE_KEY);
		unitsToKeys.put(REASON_CODE, REASON_CODE_KEY);
		unitsToKeys.put(EVENT_CODE, EVENT_CODE_KEY);
		unitsToKeys.put(EVENT_TYPE, EVENT_TYPE_KEY);
		unitsToKeys.put(TYPE_CODE, TYPE_CODE_KEY);
		unitsToKeys.put(REGION, REGION_KEY);
		unitsToKeys.put(NUMBER_FLIPPED, NUMBER_FLIPPED_KEY);
		unitsToKeys.put(NUMBER_OF_FLIPS, NUMBER_OF_FLIPS_KEY);
		unitsToKeys.put(NO_UNIT, NO_UNIT_KEY);
	}
	
	
	/**
	 * Returns the message key for a known label, e.g. the label read for AxisUnits.MB gives back
	 * AxisUnits.MB. Any other string, including null, is returned as given so it can serve as its
	 * own key.
	 */
	public static String getPreferenceKey(String units){
		String key = unitsToKeys.get(units);
		if(key==null)
			return units;
		return key;
	}
	
	
	/**
	 * Resolves a key to a label in up to three steps: a direct message lookup, then the fixed
	 * plain-word table, then a lookup with UNIT_PREFIX prepended. The key itself is the final
	 * fallback, and a null or empty first lookup returns null.
	 */
	public static String getUnits(String preferenceKey){
		String units = Messages.getString(preferenceKey);
		if(units==null || units.length()==0)
			return null;
		// A lookup result beginning with '!' is treated as not found; anything else is the label
		// and is returned.
		if(units.charAt(0)!='!')
			return units;
		// For example, % resolves to PERCENT_SIGN here when its own lookup starts with '!'.
		if(preferenceKey.equals(PERCENT_VALUE))
			return PERCENT_SIGN;
		if(preferenceKey.equals(HASH_VALUE))
			return HASH_SIGN;
		if(preferenceKey.equals(GC_COUNT_VALUE))
			return GC_COUNT;
		if(preferenceKey.equals(COLLECTION_TYPE_VALUE))
			return COLLECTION_TYPE;
		if(preferenceKey.equals(REASON_CODE_VALUE))
			return REASON_CODE;
		if(preferenceKey.equals(TYPE_CODE_VALUE))
			return TYPE_CODE;
		if(preferenceKey.equals(EVENT_CODE_VALUE))
			return EVENT_CODE;
		if(preferenceKey.equals(EVENT_TYPE_VALUE))
			return EVENT_TYPE;
		if(preferenceKey.equals(ACTION_CODE_VALUE))
			return ACTION_CODE;
		if(preferenceKey.equals(NUMBER_OF_FLIPS_VALUE))
			return NUMBER_OF_FLIPS;
		
		// A plain word such as MB becomes AxisUnits.MB, so it resolves to the MB label.
		String key = UNIT_PREFIX+preferenceKey;
		units = Messages.getString(key);
		
		if(units.charAt(0)!='!')
			return units;
		// Neither lookup found a message, so the input string is returned unchanged, e.g. a custom
		// unit such as pages.
		return preferenceKey;
	}
}
