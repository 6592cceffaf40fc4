/*
 * Maps a dump object's class name to the writer class that renders it. The lookup strips the
 * package and lowercases the name, so the keys are simple names in lower case. The map is static
 * and is filled by the constructor, which getInstance runs on its first use.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import java.util.HashMap;

public class JSONFactory {

	static HashMap<String, Class<?>> classProcessors = new HashMap<String, Class<?>>();
	private static JSONFactory instance = null;

	protected JSONFactory() {
		initializeClasses();
	}
	public static JSONFactory getInstance() {
		if(instance == null) {
			instance = new JSONFactory();
		}
		return instance;
	}

	private static void initializeClasses(){
		try {
		// All registrations share one try block, so a class that fails to load leaves its own key
		// and every later key unregistered.
		classProcessors.put("jsonarray", Class.forName("com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.JSONArray"));
		classProcessors.put("boolean", Class.forName("com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.JSONBoolean"));
		classProcessors.put("double", Class.forName("com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.JSONDouble"));
		classProcessors.put("integer", Class.forName("com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.JSONInteger"));
		classProcessors.put("long", Class.forName("com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.JSONLong"));
		classProcessors.put("jsonobject", Class.forName("com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.JSONObject"));
		classProcessors.put("string", Class.forName("com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.JSONString"));
		classProcessors.put("orderedjsonobject", Class.forName("com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.OrderedJSONObject"));
		}
		catch (ClassNotFoundException ce) {
			ce.printStackTrace();
		}
	}
	
	/**
	 * Example: "java.lang.Double" becomes "double" and maps to JSONDouble, and "x.y.JSONArray"
	 * becomes "jsonarray". A name with no match throws an Exception, which callers do not catch,
	 * so it ends the whole rendering.
	 */
	public  Class<?> getClass(String className) throws Exception {
		
		if (className.contains(".")) {
			className = className.substring(className.lastIndexOf(".")+1);
		}
		className = className.toLowerCase();
		if (!classProcessors.containsKey(className)) {			
			throw new Exception("Uknown class:" + className);
		}
		
		return classProcessors.get(className);
	    
			
	}

}
