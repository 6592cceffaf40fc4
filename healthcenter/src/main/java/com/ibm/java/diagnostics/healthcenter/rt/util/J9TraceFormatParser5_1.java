package com.ibm.java.diagnostics.healthcenter.rt.util;

import com.ibm.java.diagnostics.healthcenter.rt.views.ViewEvent;

import java.util.StringTokenizer;

/**
 * Parser for version 5.1 lines: component, trace point id and type, three ignored ids, then the
 * symbol and a quoted format string.
 */
public class J9TraceFormatParser5_1 extends J9TraceFormatParser {

	@Override
	public ViewEvent parseLine(String line) {
		// Both space and dot are delimiters, so "comp.12.1" yields three tokens; a component or
		// symbol containing a dot would shift every later field.
		StringTokenizer st = new StringTokenizer(line, " .");
		
		/*
		 * Format of this line will be:
		 * component name . trace point id . explicit type (byte)
		 * [ ignore ids ]
		 * symbol . format string
		 * 
		 */
		String component = st.nextToken();
		short tpID = Short.parseShort(st.nextToken());
		byte actualType = Byte.parseByte(st.nextToken());
		st.nextToken(); //ignore ids
		st.nextToken();
		st.nextToken();
		String symbol = st.nextToken();
		
		//format string
		String formatString = null;
		// A quote at index 0 is treated as no format string, since the component must come first.
		int firstQuote = line.indexOf("\""); //lines always start with component
		if (firstQuote > 0){
			formatString = line.substring(firstQuote);
		}
		
		//Missing format strings default to empty
		if (formatString == null) formatString = "";
		
		//Search for param count in format string
		byte paramCount = 0;
		// Counting starts at the first quote, so a '%' in the fields before the format string is
		// not counted; with no quote the search starts at -1, which indexOf treats as 0.
		int pos = firstQuote;
		
		while((pos = line.indexOf('%', pos)) >= 0){
			// A trailing '%' on its own is not counted as a parameter.
			if(pos == line.length() -1)	break;
			
			int nextPos = line.indexOf('%', pos +1);
			if(nextPos < 0){
				// The last '%' in the line counts as one parameter, e.g. "a %d b %s" counts the
				// first via the branch below and the second here, giving 2.
				paramCount++;
				break;
			}else if(nextPos == pos + 1){
				//This was an escaped percent sign 
				pos = nextPos +1;
				continue;
			}
			
			//There was at least one param				
			paramCount++;
			// Advancing by one makes the next search land on nextPos, so each '%' is examined
			// once.
			pos++;
		}
			
		ViewEvent event = new ViewEvent();
		event.setComponent(component);
		event.setTPID(tpID);
		event.setActualType(actualType);
		event.setSymbol(symbol);
		event.setFormatString(formatString);
		event.setParameterCount(paramCount);
		
		return event;
	}

}
