/*
 * Base for string enumerations: a subclass lists its names in code order, and lookups map names to
 * codes and back, giving -1 or "unknown" outside the table.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

/**
 * Simple class to help handle enumerations.
 */
public abstract class Enumerator {

	protected static final String UNKNOWN = "unknown"; //$NON-NLS-1$
	private int lastIndex;
	
	/**
	 * @return the internal names, indexed by their values
	 */
	protected abstract String[] getStrings();
	protected Enumerator() {
		
	}
	public int internalNameToInt(String name) {
		int number = -1;
		int index = lastIndex;
		String[] strings = getStrings();
		// Starts at the last hit and wraps, visiting each entry once; with duplicate names, the
		// first match after the last hit wins.
		do {
			String string = strings[index];
			if (string.equals(name)) {
					number = index;
					lastIndex = index;
					return number;
				}
			index = (index + 1) % strings.length;
		} while (index != lastIndex);
		return number;
	}
	public String internalIntToName(int number) {
		String[] strings = getStrings();
		if (number >= 0 && number <= strings.length - 1) {
			return strings[number];
		} else {
			return UNKNOWN;
		}
	}

	
}
