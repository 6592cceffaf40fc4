/*
 * Gives the seven allocation action labels read from Messages fixed codes 0 to 6 through one
 * shared Enumerator instance, so callers can turn a label into its code and back. A code outside
 * the table maps to UNKNOWN and can be traced.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.constants;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GCActions extends Enumerator {

	private static final Logger TRACE = LogFactory.getTrace(GCActions.class);

	public static final String ACTION0 = Messages
			.getString("VGCActions.pinned.freelist.af"); //$NON-NLS-1$
	public static final String ACTION1 = Messages
			.getString("VGCActions.non.wildnerness.af"); //$NON-NLS-1$
	public static final String ACTION2 = Messages
			.getString("VGCActions.wilderness.af"); //$NON-NLS-1$
	public static final String ACTION3 = Messages
			.getString("VGCActions.expanding.heap"); //$NON-NLS-1$
	public static final String ACTION4 = Messages
			.getString("VGCActions.clearing.soft.refs"); //$NON-NLS-1$
	public static final String ACTION5 = Messages
			.getString("VGCActions.using.transient.heap"); //$NON-NLS-1$
	public static final String ACTION6 = Messages
			.getString("VGCActions.low.on.heap"); //$NON-NLS-1$

	/**
	 * Array order sets the codes, so ACTION3 is code 3; reordering changes what every stored code
	 * means.
	 */
	private static final String[] STRINGS = {ACTION0, ACTION1, ACTION2, ACTION3, ACTION4, ACTION5, ACTION6};
	private static final Enumerator instance = new GCActions();

	@Override
	protected String[] getStrings() {
		return STRINGS;
	}

	public static int nameToInt(String name) {
		return instance.internalNameToInt(name);
	}

	public static String intToName(int number) {
		String name = instance.internalIntToName(number);
		// Only at FINE level, a code such as -1 or 7 that maps to UNKNOWN is traced together with
		// the number.
		if (TRACE.isLoggable(Level.FINE) && UNKNOWN.equals(name)) {
			TRACE.fine(number + Messages.getString("VGCActions.7")); //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * Returns seven, one more than the largest valid code.
	 */
	public static int maxInt() {
		return STRINGS.length;
	}

}
