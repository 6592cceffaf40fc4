package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

public class PluginUtilsJSON {

	/**
	 * Escapes the characters that may not stand unescaped inside a JSON string value.
	 * @param data the text to encode
	 * @return the encoded text
	 */
	public static String encode(String data) {
		// A null argument throws a NullPointerException.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			switch (c) {
			case '"':
				builder.append("\\\""); //$NON-NLS-1$
				break;
			case '\\':
				builder.append("\\\\"); //$NON-NLS-1$
				break;
			case '\n':
				builder.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				builder.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				builder.append("\\t"); //$NON-NLS-1$
				break;
			default:
				// Any other control character below 0x20 becomes a backslash-u escape with four
				// hex digits, so char 1 becomes backslash-u0001. Everything else passes through
				// unchanged.
				if (c < 0x20) {
					builder.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
				} else {
					builder.append(c);
				}
			}
		}
		return builder.toString();
	}
}
