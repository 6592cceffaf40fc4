/*
 * Maps between a subclass's string table and integer codes, each code being the string's index in
 * getStrings(); a lookup that misses gives -1 or UNKNOWN.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.constants;

public abstract class Enumerator {

	protected static final String UNKNOWN = Messages.getString("Enumerator.unknown"); //$NON-NLS-1$

	protected abstract String[] getStrings();

	private int lastIndex;

	protected Enumerator() {
	}

	/**
	 * Scans upward from lastIndex and returns the first index whose string equals name, or -1 when
	 * none does.
	 */
	protected int internalNameToInt(String name) {
		int number = -1;
		int index = lastIndex;
		String[] strings = getStrings();
		while (number  == -1 && index < strings.length) {
			if (strings[(index % strings.length)].equals(name)) {
				number = index;
			}
			index++;
		}
		return number;
	}

	protected String internalIntToName(int number) {
		String[] strings = getStrings();
		if (number < 0 || number > strings.length - 1) {
			return UNKNOWN;
		}
		return strings[number];
	}

}
