package com.ibm.java.diagnostics.idde.core.invlog.metatag;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeTags;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MetaTag abstract class, implemented to provide generic and abstract methods for various MetaTags.
 * 
 */
public abstract class MetaTag {
	
	/**
	 * Meta Tag header. Extra characters to indicate that the following data is part of a MetaTag.
	 */
	protected static final String META_HEADER = "#meta=";
	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);
	
	/**
	 * Map of data, with each entry corresponding to a key value setting.
	 */
	protected final Map<String,String> data = new LinkedHashMap<String, String>();
	protected int lineNumber = -1;

	/**
	 * Formats the data values into a String, using proper deliminators that should be 
	 * implemented uniformly on different MetaTags.
	 * 
	 * @return formatted string
	 */
	public String getTag() {
		
		StringBuilder tag = new StringBuilder(META_HEADER);
		tag.append(getMetaTagName());
		
		for(Map.Entry<String, String> entry : data.entrySet()){
			tag.append(entry.getKey());
			tag.append("=");
			tag.append(entry.getValue());
			tag.append(",");
		}
		
		// Removes the trailing comma left by the last entry, when there are any entries.
		if(data.size() > 0){
			tag.deleteCharAt(tag.length() - 1);
		}
		
		return tag.toString();
	}
	
	/**
	 * Adds the specified text to the inner 'data' map
	 * 
	 * @param text, Expected to be formatted so that data tags
	 * can be added without any other parsing.
	 */
	public void setTag(String text) {
		int pos = text.indexOf(getMetaTagName());
		if (pos == -1) return;
		
		// Everything after the tag name is read as comma-separated key=value pairs.
		String values = text.substring(pos+getMetaTagName().length());
		for (String keypair : values.split(",")) {
			String[] items = keypair.split("=");
			// A pair with no "=" or with more than one is silently dropped, so values cannot
			// contain "=" or ",".
			if (items.length == 2) {
				data.put(items[0], items[1]);
			}
		}
	}
	

	public boolean recognises(String text) { 
		if (text == null) return false;
		// Guards the substring below against text shorter than header plus name.
		if (text.length() < META_HEADER.length() + getMetaTagName().length()) {
			return false;
		}

		if(text.startsWith(META_HEADER))
			return text.substring(META_HEADER.length(), META_HEADER.length() + getMetaTagName().length()).equals(getMetaTagName());
		else
			return false;
	}

	/**
	 * Provides the MetaTag readible name, so it doesn't need to be hardcoded for any given tag.
	 * Implemented as:
	 *   #meta='metaTagName''key'='value',...
	 *   
	 * @return metaTagName
	 */
	protected abstract String getMetaTagName();
	
	/**
	 * Creates a new MetaTag with the specified tag, which would hopefully include additional formatting
	 * so that it can be safely parsed using normal method calls. If the parsing fails, null is returned.
	 * 
	 * @param type, Specific type used to cast the description
	 * @param text, Parsed text
	 * @return tag
	 */
	public <T extends MetaTag> T newTag(Class<T> type, String text){
		
		try{
			// The tag type needs a public no-argument constructor, or null is returned.
			T tag = type.newInstance();
			tag.setTag(text);
			return tag; 
		}	catch(Exception e){
			logger.log(Level.WARNING, MessageTypeTags.ERROR_TAG_CREATE.getMessage(text), e);
			return null;
		}
	}

	
	/**
	 * This is an alternative way to acquire the MetaTag from a source, by pulling data directly from the object
	 */
	public <T extends MetaTag> T adaptTag(Class<T> type, Object obj){
		// Exact class match only; a subclass instance of the type is not adapted.
		if(obj.getClass().equals(type))
			return (T)obj;
		else
			return null;
	}

	/**
	 * Provides the MetaTag description as its string representation
	 * 
	 * @return tag
	 */
	@Override
	public String toString() {
		
		return getTag();
	}
	
	public int getLineNumber() {
		return this.lineNumber;
	}
	
	public void setLineNumber(int number) {
		this.lineNumber = number;
	}
}
