package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;

import org.w3c.dom.NodeList;

/**
 * A class to hold the Xalan functions which the stylesheets may call.
 *
 */
public class XSLTFunctions {

	/**
	 * Convert data to lower case
	 * 
	 * @param data input data
	 * @return output data
	 */
	public static String lowercase(String data) {
		return data.toLowerCase();
	}
	
	/**
	 * Format a string (expected to be a long integer) to the specified number base and pad string out with "0" chars
	 * if the length is less than padding.
	 * 
	 * @param data The String to be formatted.  The String is expected to decode to a long integer.
	 * @param padding Number of digits the output string should be (padded out with "0" characters if necessary)
	 * @param radix The base that data should be converted into.  If the base is outside 2 to 36 then base 10 is used.
	 * @return The output data
	 */
	public static String formatString(String data, String padding, String radix) {
		Integer padLen = Integer.parseInt(padding);
		Integer baseVal = Integer.parseInt(radix);
				
		Long number = Long.parseLong(data);
		 
		// Long.toString falls back to base 10 when the radix is outside 2 to 36.
		String result = Long.toString(number.longValue(), baseVal.intValue());
		
		// Padding counts characters of the result, including any minus sign, e.g. data "255",
		// padding "4", radix "16" gives "00ff".
		if (padLen.intValue()>0 && result.length() < padLen.intValue()) {
			char[] prefix = new char[padLen.intValue()-result.length()];
			
			for (int i=0; i<prefix.length; i++) {
				prefix[i]='0';
			}
			
			return (new String(prefix)).concat(result);
		} else {
			return result;
		}
	}
	
	public static String formatString(NodeList nodes, String padding, String radix) {
		
		// Exactly one node is formatted; zero or several nodes return the too-many-nodes message
		// instead of a number.
		if (nodes.getLength()==1) {
			String data = nodes.item(0).getNodeValue();
			return formatString(data,padding,radix);
		} else {
			return MessageTypeServices.ERROR_XSL_TOO_MANY_NODES.getMessage();
		}
		
	}
	
}
