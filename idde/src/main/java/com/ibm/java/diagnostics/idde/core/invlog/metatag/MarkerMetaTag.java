package com.ibm.java.diagnostics.idde.core.invlog.metatag;

import com.ibm.java.diagnostics.idde.core.messages.MessageTypeTags;

/**
 * Carries a severity and message used to place an annotation in the investigation log editor.
 */
public class MarkerMetaTag extends MetaTag {
	
	private static final String META_TAG_NAME = "marker;";
	private static final String KEY_SEVERITY = "severity";
	private static final String KEY_MESSAGE = "message";
	
	public MarkerMetaTag() {
		
		// Default values
		data.put(KEY_SEVERITY, "0");
		data.put(KEY_MESSAGE, MessageTypeTags.DEFAULT_MESSAGE.getMessage());
		
	}
	
	@Override
	protected String getMetaTagName() {
		return META_TAG_NAME;
	}
	
	/**
	 * Sets values for the meta tag.
	 * 
	 * @param severity int value of the marker's severity.
	 * @param message string text for the marker's message.
	 */
	public void setTag(Integer severity, String message) {
		// A null severity throws NullPointerException here.
		data.put(KEY_SEVERITY, severity.toString());
		data.put(KEY_MESSAGE, message);
	}
	
	/**
	 * Gets the severity of the marker.
	 * 
	 * @return severity
	 */
	public int getSeverity(){
		// A severity read from tag text that is not a number throws NumberFormatException.
		Integer severity = Integer.parseInt(data.get(KEY_SEVERITY));
		return severity;
	}
	
	/**
	 * Gets the text message of the marker.
	 * 
	 * @return message
	 */
	public String getMessage(){
		return data.get(KEY_MESSAGE);
	}
	
	/**
	 * Gets an annotation type based on the Marker's severity.
	 * 
	 * @return annotation
	 */
	public String getAnnotationType(){
		// 0 is info, 1 warning, 2 error; any other value falls back to info.
		switch(getSeverity()){
		case 0: return "com.ibm.java.diagnostics.idde.editors.invlog.info";
		case 1: return "com.ibm.java.diagnostics.idde.editors.invlog.warning";
		case 2: return "com.ibm.java.diagnostics.idde.editors.invlog.error";
		default: return "com.ibm.java.diagnostics.idde.editors.invlog.info";
		}
	}
	
	/**
	 * Gets the IDE marker type string
	 * 
	 * @return markerType
	 */
	public static String getMarkerType(){
		return "com.ibm.java.diagnostics.idde.editors.invlog.marker.Investigation";
	}

}
