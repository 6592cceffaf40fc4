/* Stand-in for the J9 DDR node.js support (not served by any registry): scripts. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

public class Scripts {
	protected Scripts() {
	}

	public static <T extends V8Pointer> T Name(V8Pointer script) throws CorruptDataException {
		return script.as(Kind.OBJECT, script.field(Layout.kScriptNameOffset));
	}

	public static String source(V8Pointer script) throws CorruptDataException {
		V8Pointer source = script.as(Kind.STRING, script.field(Layout.kScriptSourceOffset));
		return Objects.isString(source) ? Strings.toString(source).getData() : "";
	}

	/** The 1-based line of a position in the script's source. */
	public static int getLineNumber(V8Pointer script, int position) throws CorruptDataException {
		String source = source(script);
		int line = 1;
		for (int i = 0; i < position && i < source.length(); i++) {
			if (source.charAt(i) == '\n') {
				line++;
			}
		}
		return line;
	}
}
