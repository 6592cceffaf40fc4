/*
 * Holds the static lookup tables for column titles and cell values. excludedList gives name
 * prefixes that BIClassFieldQuery leaves out. messages maps a field name to a display label, and
 * convertFunction marks columns whose numeric values are shown as timestamps. getMessage and
 * getConvertedValue trim the column name before each lookup.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;

import java.math.BigInteger;
import java.util.HashMap;

import org.eclipse.mat.snapshot.ISnapshot;

public class BIMessage {
	/**
	 * Matched as prefixes, so "<" alone already covers the two longer entries that begin with "<".
	 */
	public static final String[] excludedList = {"defaults","observers","<constant","_init","password","[<constant pool", "<"};
	
	public static final HashMap<String,String>messages = new HashMap<String,String>();
	static {
		messages.put("reauthenticateTimeoutSecondsDefault_","inactivityTimeout / 20");
		messages.put("lastAuthenticateTimeMillis_","Last Authentication Time");
		messages.put("requestContext","RequestID");
		messages.put("sessionContext","SessionID");
	}
	
	public final static HashMap<String,String>convertFunction = new HashMap<String,String>();
	static {
		convertFunction.put("lastAuthenticateTimeMillis_","TimeStamp");
		convertFunction.put("startTime","TimeStamp");
		convertFunction.put("nStartTime","TimeStamp");
		convertFunction.put("nStartTime_","TimeStamp");
		convertFunction.put("startTime_","TimeStamp");
		convertFunction.put("sendStartTime","TimeStamp");
		convertFunction.put("dateEntered","TimeStamp");
		convertFunction.put("lastUsed","TimeStamp");
		convertFunction.put("timeStamp","TimeStamp");
		convertFunction.put("actualExecutionTime","TimeStamp");
		convertFunction.put("actualCompleteTime","TimeStamp");
		convertFunction.put("arrival_time","TimeStamp");
		convertFunction.put("time","TimeStamp");
		convertFunction.put("mLastAccessTime","TimeStamp");
        convertFunction.put("m_timestamp","TimeStamp");
	}
	
	/**
	 * Lookup uses the trimmed key, but an unknown key is returned as given, including any
	 * surrounding spaces.
	 */
	static String getMessage(String key) {
		if(messages.containsKey(key.trim())) {
    		return messages.get(key.trim());
    	}else{
    		return key;
    	}
	}
	
	/**
	 * Null or empty values, and columns not mapped to TimeStamp, pass through unchanged. A value
	 * of "0" or a negative number becomes "". A positive number such as "123" is formatted by
	 * COGNOSBIHelper for the snapshot's time zone. BigInteger throws NumberFormatException for
	 * non-numeric text.
	 */
	public static String getConvertedValue(String value, String columnName, ISnapshot snapshot) {
		String ret = value;
		
		if (convertFunction.containsKey(columnName.trim())){
			if("TimeStamp".equalsIgnoreCase(convertFunction.get(columnName.trim()))){
				if (value != null && value.length() > 0){
					if (new BigInteger(value).longValue() > 0)
						ret = COGNOSBIHelper.getTimeStringWithLocalTimeZone(new BigInteger(value).longValue(),snapshot);
					else
						ret = "";
				}
			}
		}
		
		return ret;
	}

}
