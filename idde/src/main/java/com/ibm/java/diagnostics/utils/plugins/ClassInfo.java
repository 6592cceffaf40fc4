package com.ibm.java.diagnostics.utils.plugins;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * What a scan found out about a class: its name, where it was loaded from and the values of its
 * annotations, keyed by annotation class name.
 */
public class ClassInfo {

	private final String classname;
	private final URL url;
	/**
	 * A second addAnnotation for the same annotation replaces the earlier values. The map passed
	 * in is stored as given.
	 */
	private final Map<String, Map<String, Object>> annotations = new HashMap<String, Map<String, Object>>();

	public ClassInfo(String classname, URL url) {
		this.classname = classname;
		this.url = url;
	}

	public String getClassname() {
		return classname;
	}

	public URL getURL() {
		return url;
	}

	public void addAnnotation(String annotationClassname, Map<String, Object> values) {
		annotations.put(annotationClassname, values);
	}

	/**
	 * True even when the annotation was added with a null values map.
	 */
	public boolean hasAnnotation(String annotationClassname) {
		return annotations.containsKey(annotationClassname);
	}

	/**
	 * @return the annotation's values by member name, or null if the class does not carry it
	 */
	public Map<String, Object> getAnnotationValues(String annotationClassname) {
		// Also returns null when the annotation was stored with a null map; hasAnnotation tells
		// the two cases apart.
		return annotations.get(annotationClassname);
	}
}
