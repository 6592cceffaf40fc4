/*
 * Reads and writes table cells on any row type by reflection. A column's header text becomes a
 * bean method name, and the element's public methods are searched for a method with that name. The
 * label provider uses the getter path and the cell modifier uses the setter path. Failures are
 * logged as warnings and yield empty text or an unchanged element.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DynamicPreferencesProvider {

	protected final static Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PREFERENCES);
	
	protected AbstractTableFieldEditor<?> parent = null;
	
	public DynamicPreferencesProvider(AbstractTableFieldEditor<?> parent) {
		this.parent = parent;
		
	}
	
	/**
	 * Matching is by name only. If an invoke throws, the warning is logged and the search moves on
	 * to any other method of the same name, ending with the header warning and "" if none
	 * succeeds.
	 */
	public String getObjectValue(Object element, int index) {
		String name = getBeanName("get", parent.getHeaders()[index]);
		for (Method method : element.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				try {
					Object result = method.invoke(element, (Object[])null);
					if (result == null) return "";
					return result.toString();
				} catch (Exception e) {
					logger.log(Level.WARNING, MessageTypePrefs.PROVIDER_ERROR_INVOKE.getMessage(method.getName()));
				}
			}
		}
		logger.log(Level.WARNING, MessageTypePrefs.PROVIDER_ERROR_HEADER.getMessage(index));
		return "";
	}
	
	/**
	 * Uppercases only the first character and drops whitespace after it. For example, "get" with
	 * "User Name" gives get, then U, then ser, the space is skipped, then Name, so the result is
	 * getUserName.
	 */
	private String getBeanName(String prefix, String name) {
		StringBuilder bname = new StringBuilder();
		bname.append(prefix);
		for (int i=0; i<name.length(); i++) {
			char c = name.charAt(i);
			switch (i) {
			case 0: bname.append(Character.toUpperCase(c)); break;
			default: 
				if (!Character.isWhitespace(c))
					bname.append(c);
			}
		}
		return bname.toString();
	}
	
	public void setObjectValue(Object element, int index, String value) {
		String name = getBeanName("set", parent.getHeaders()[index]);
		for (Method method : element.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				try {
					// Passes a single String. A same-named method with other parameters throws
					// here and is logged, and the loop continues.
					method.invoke(element, value);
					return;
				} catch (Exception e) {
					logger.log(Level.WARNING, MessageTypePrefs.PROVIDER_ERROR_INVOKE.getMessage(method.getName()), e);
				}
			}
		}
		logger.log(Level.WARNING, MessageTypePrefs.PROVIDER_ERROR_HEADER_SET.getMessage(index));
	}
	
}
