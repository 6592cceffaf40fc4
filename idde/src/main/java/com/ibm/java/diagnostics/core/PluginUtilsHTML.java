package com.ibm.java.diagnostics.core;

/**
 * Provides static methods to encode and decode to and from HTML
 */
public class PluginUtilsHTML  {

	/**
	 * Internal states of the decoder state machine
	 */
	private static enum DecodeState{
		/**
		 * Starting state, no & found
		 */
		SCANNING,
		/**
		 * & found
		 */
		AMP_FOUND,
		/**
		 * &# found, now scanning a number
		 */
		DECODING
	}
	
	/**
	 * Encode every character other than letters and digits as a decimal character reference
	 * @param original input
	 * @return encoded string
	 */
	public static String encode(String original) {
		// Only ASCII letters and digits pass through unchanged; every other char, including each
		// half of a surrogate pair, becomes its own reference, so "a b" gives "a&#32;b".
		StringBuilder escaped = new StringBuilder();
				
		for(int i = 0; i < original.length(); i++){
			char c = original.charAt(i);
			if( 	(c >= 'A' && c <= 'Z') ||
					(c >= 'a' && c <= 'z') ||
					(c >= '0' && c <= '9')
					){
				escaped.append(c);
			}else{
				escaped.append(String.format("&#%d;", (int)c));
			}
		}		
		
		return escaped.toString();		
	}
	
	/**
	 * Converts decimal character references back to the characters they represent
	 * @param data data to convert
	 * @return decoded data
	 */
	public static String decode(String data){
		DecodeState state = DecodeState.SCANNING;
		
		StringBuilder decoded = new StringBuilder();
		StringBuilder code = new StringBuilder();
		
		// A reference cut off at the end of the input is dropped silently, and a lone trailing '&'
		// is dropped as well.
		for(int i = 0; i < data.length(); i++){
			char c = data.charAt(i);
			
			switch(state){			
			case SCANNING:		
				if(c == '&'){
					state = DecodeState.AMP_FOUND;
				}else{
				
					decoded.append(c);
				}
				break;
			case AMP_FOUND:
				if(c == '#'){
					state = DecodeState.DECODING;
					code = new StringBuilder();
				}else{
					
					decoded.append("&");
					decoded.append(c);
					
					state = DecodeState.SCANNING;										
				}
				break;
			case DECODING:
				if(c == ';'){
					// The collected digits are not checked here, so a non-numeric body such as
					// "&#x41;" throws NumberFormatException, and "&#;" does the same on the empty
					// string.
					int pt = Integer.parseInt(code.toString());
					// The cast keeps only the low 16 bits, so code points above 0xFFFF do not
					// round-trip.
					decoded.append((char)pt);
					state = DecodeState.SCANNING;
				}else{
					code.append(c);
				}				
			}
			
		}
			
		return decoded.toString();				
	}
	
	
		
}
