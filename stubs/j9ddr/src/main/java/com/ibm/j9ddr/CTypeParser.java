/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr;

/** Splits a C type declaration such as "struct J9Object*" into its parts. */
public class CTypeParser {
	private final String declaredType;
	private final String suffix;

	private CTypeParser(String declaredType, String suffix) {
		this.declaredType = declaredType;
		this.suffix = suffix;
	}

	public static CTypeParser fromBlob(String type) {
		String t = type.trim();
		for (String prefix : new String[] { "const ", "volatile ", "struct ", "class ", "enum ", "union " }) {
			if (t.startsWith(prefix)) {
				t = t.substring(prefix.length()).trim();
			}
		}
		int end = t.length();
		while (end > 0 && (t.charAt(end - 1) == '*' || t.charAt(end - 1) == ' ' || t.charAt(end - 1) == ']')) {
			end = t.charAt(end - 1) == ']' ? t.lastIndexOf('[', end) : end - 1;
		}
		return new CTypeParser(t.substring(0, end).trim(), t.substring(end).trim());
	}

	public String getDeclaredType() {
		return declaredType;
	}

	public String getSuffix() {
		return suffix;
	}
}
