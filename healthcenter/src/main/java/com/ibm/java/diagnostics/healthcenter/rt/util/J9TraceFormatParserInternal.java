/*
 * Turns one space-separated trace format line (component, tracepoint id, type, symbol, parameter
 * count, then a quoted format string) into a ViewEvent, reading the parameter count from the line.
 */
package com.ibm.java.diagnostics.healthcenter.rt.util;

import com.ibm.java.diagnostics.healthcenter.rt.views.ViewEvent;

import java.util.StringTokenizer;

public class J9TraceFormatParserInternal extends J9TraceFormatParser {

	@Override
	public ViewEvent parseLine(String line) {
		// A missing token or an unparsable number throws, and parseFile drops that line.
		StringTokenizer st = new StringTokenizer(line, " ");
		
		String component = st.nextToken();
		short tpID = Short.parseShort(st.nextToken());
		byte actualType = Byte.parseByte(st.nextToken());
		String symbol = st.nextToken();
		byte parameterCount = Byte.parseByte(st.nextToken());
		
		//format string
		String formatString = null;
		// The format string runs from the first quote to the line end, quotes included: `c 3 0 s 1
		// "x %d"` yields `"x %d"`.
		int firstQuote = line.indexOf("\"");
		if (firstQuote > 0){
			formatString = line.substring(firstQuote);
		}
		
		//Missing format strings default to empty
		if (formatString == null) formatString = "";
			
		ViewEvent event = new ViewEvent();
		event.setComponent(component);
		event.setTPID(tpID);
		event.setActualType(actualType);
		event.setSymbol(symbol);
		event.setFormatString(formatString);
		event.setParameterCount(parameterCount);
		
		return event;
	}
}
