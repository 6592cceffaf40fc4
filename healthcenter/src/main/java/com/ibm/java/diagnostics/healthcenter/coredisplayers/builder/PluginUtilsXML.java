package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PluginUtilsXML {

    /**
     * A LinkedHashMap keeps insertion order, so "&" is always replaced first when encoding; if it
     * came later, the "&" inside "&lt;" etc. would be encoded a second time.
     */
    private static final HashMap<String, String> encodings;
    
    static {
        encodings = new LinkedHashMap<String, String>();
        encodings.put("&", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
        encodings.put("<", "&lt;");  //$NON-NLS-1$//$NON-NLS-2$
        encodings.put(">", "&gt;");  //$NON-NLS-1$//$NON-NLS-2$
        encodings.put("\"", "&quot;"); //$NON-NLS-1$//$NON-NLS-2$
    }
    
	/**
	 * Builds a leading-space attribute fragment, e.g. createAttr("a", "x<y") gives  a="x&lt;y".
	 */
	public static String createAttr(String name, String value) {
		StringBuilder builder = new StringBuilder();
		builder.append(" "); //$NON-NLS-1$
		builder.append(name);
		builder.append("=\""); //$NON-NLS-1$
		// A null or empty value yields an empty attribute such as  name="" rather than failing.
		if (value != null && value.length() > 0) {
			builder.append(encode(value));
		}
		builder.append("\""); //$NON-NLS-1$
		return builder.toString();
	}
	
	/**
	 * Replaces the XML special characters in the given string with their entities.
	 * @param data the text to encode
	 * @return the encoded text
	 */
	public static String encode(String data) {		
		String result = data;
		for (String key : encodings.keySet()) {
			result = result.replace(key, encodings.get(key));
		}
		return result;
	}
	
	/**
	 * Like encode(), but also replaces characters that are not valid in XML
	 * with numeric character references.
	 * @param original the text to encode
	 * @return the encoded text
	 */
	public static String encodeData(String original) {
		String result = original;
		StringBuilder escaped = new StringBuilder();
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			// A Java char is at most 0xFFFF, so the 0x10000..0x10FFFF range never matches;
			// surrogate halves fall into the else branch one char at a time.
			if (c == 0x9 || c == 0xA || c == 0xD || 
					(c >= 0x20 && c <= 0xD7FF) ||
					(c >= 0xE000 && c <= 0xFFFD) ||
					(c >= 0x10000 && c <= 0x10FFFF)) {
				// This is a valid character - copy
				escaped.append(c);
			} else {
				escaped.append(String.format("&#%d;", (int)c)); //$NON-NLS-1$
			}
		}
		// Invalid characters become references first, then the entity pass turns their "&" into
		// "&amp;", e.g. char 1 ends up as "&amp;#1;".
		result = escaped.toString();
		
		for (String key : encodings.keySet()) {
			result = result.replace(key, encodings.get(key));
		}
		return result;
	}
	
	/**
	 * Numeric references are decoded before named entities; an input ending mid-reference (after
	 * "&" or inside "&#") drops those trailing characters.
	 */
	public static String decode(String xml) {
		String result = xml;
		/* Numeric character references are decoded in a single scan first;
		 * the named entities are replaced afterwards.
		 */
		
		//Keep track of the state so entities can be decoded correctly 
		DecodeState state = DecodeState.SCANNING;
		StringBuilder decoded = new StringBuilder();
		StringBuilder code = new StringBuilder();

		
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			switch (state) {
				case SCANNING:
					if (c == '&') {
						state = DecodeState.AMP_FOUND;
					} else {
						decoded.append(c);
					}
					break;
					
				case AMP_FOUND:
					if (c == '#') {
						state = DecodeState.DECODING;
						code = new StringBuilder();
					} else {
						decoded.append("&"); //$NON-NLS-1$
						decoded.append(c);
						state = DecodeState.SCANNING;
					}
					break;
					
				case DECODING:
					if (c == ';') {
						// Only decimal digits reach here; "&#;" gives an empty string and parseInt
						// throws NumberFormatException, and values above 0xFFFF are truncated by
						// the cast.
						int pt = Integer.parseInt(code.toString());
						decoded.append((char)pt);
						state = DecodeState.SCANNING;
					} else if(Character.isDigit(c)) {
						code.append(c);
					} else {
						decoded.append("&"); //$NON-NLS-1$
						decoded.append("#"); //$NON-NLS-1$
						decoded.append(c);
						state = DecodeState.SCANNING;
					}
					break;						
			}
		}
		
		String decString = decoded.toString();
		// Named entities are replaced in map order, so "&amp;" is decoded first.
		for (String key : encodings.keySet()) {
			decString = decString.replace(encodings.get(key), key);
		}
		return decString;
	}

	/**
	 * Returns defvalue, which may be null, when the attribute is absent.
	 */
	public static String getValue(NamedNodeMap attrs, String name, String defvalue) {
		Node attr = attrs.getNamedItem(name);
		if(attr == null) {
			if(defvalue == null) {
				return null;
			}
			return defvalue;
		} else {
			return attr.getNodeValue();
		}
	}

	/**
	 * Only boolean, int and long count as primitive here; other primitive types return false.
	 */
	public static boolean isReturnTypePrimitive(Method method) {
		Class<?> type = method.getReturnType();
		if(type.equals(boolean.class)) {
			return true;
		} else if(type.equals(int.class)) {
			return true;
		} else if(type.equals(long.class)){
			return true;
		} else {
			return false;
		}
	}

	private enum DecodeState{SCANNING, AMP_FOUND, DECODING};
}
