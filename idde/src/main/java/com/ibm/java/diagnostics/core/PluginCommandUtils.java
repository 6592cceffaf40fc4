package com.ibm.java.diagnostics.core;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Utility that can convert command-line style String commands into the Plugin commands
 * 
 *
 */
@SuppressWarnings("deprecation")
public class PluginCommandUtils {

	/**
	 * Given a command-line style String, converts it into a form usable by plugins:
	 *  command param1 param2 becomes
	 *  /ext/command?param1=ESCAPED_PARAM1&param2=ESCAPED_PARAM2
	 *  
	 * @param cmdStr
	 * @return The string in a format usable by plugins
	 */
	public static String encodeCommandLine(String cmdStr) {
		// Splits on runs of whitespace. Leading whitespace makes args[0] empty, which then becomes
		// the command name. A null cmdStr throws NullPointerException.
		String[] args = cmdStr.split("\\s+");
		
		StringBuilder escapedQS = new StringBuilder();
		
		// This checks the whole string, not args[0], so one leading "!" is removed only when it is
		// the first character.
		if (cmdStr.startsWith("!")) {
			escapedQS.append(args[0].substring(1));
		} else {
			escapedQS.append(args[0]);
		}
		
		// The "?" is always added, so a command with no arguments ends as "/ext/cmd?".
		escapedQS.append("?");
		
		String arg;
		for (int i=1; i<args.length; i++) {
			arg = encode(args[i]);
			// Arguments are named by position, starting at param1. Only the values are encoded;
			// the command name is not.
			escapedQS.append("param" + i + "=" + arg);
			if (i!=args.length-1) {
				escapedQS.append("&");
			}
		}

		String plugUri = "/ext/" + escapedQS.toString();
		return plugUri;
	}
	
	/**
	 * Encodes the String passed to it
	 * 
	 * @param data
	 * @return The encoded value
	 */
	public static String encode(String data) {
		// The one-argument URLEncoder form uses the platform default charset and turns spaces into
		// '+'.
		return URLEncoder.encode(data);
	}

	/**
	 * Decodes the String passed to it
	 * 
	 * @param data
	 * @return The decoded value
	 */
	public static String decode(String data) {
		// Uses the platform default charset, so it reverses encode only on the same platform
		// settings.
		return URLDecoder.decode(data);
	}
}
