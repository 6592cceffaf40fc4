/*
 * A template loaded from a classpath resource located next to TemplateList and named by adding
 * .epf to the given resource name. Its name and description hold message keys, which
 * getDisplayName and getDisplayDescription look up through Messages.
 */
package com.ibm.java.diagnostics.visualizer.impl.templates;

import com.ibm.java.diagnostics.visualizer.impl.util.Messages;

import java.io.InputStream;
import java.text.MessageFormat;

public class ResourceTemplate extends Template {

	private static final String TO_STRING_FORMAT = "Template: [{0} (resource from class {1})]";     //$NON-NLS-1$

	private static final Class clazz = TemplateList.class;

	private String resourceName;

	public ResourceTemplate() {
		super();
	}

	public ResourceTemplate(String name, String resource) {
		super(name);
		// For example, Memory becomes Memory.epf, which getResourceAsStream resolves relative to
		// the package of TemplateList.
		resourceName = resource + EPF_SUFFIX;
	}

	protected InputStream getStream() {
		InputStream stream = null;
		// Returns null when the resource is missing, and importPreferences then skips the import.
		stream=clazz.getResourceAsStream(resourceName);
		return stream;
	}

	public String toString() {
		return MessageFormat.format(TO_STRING_FORMAT,new Object[] { name, clazz });
	}

	public void setName(String name) {
		super.setName(name);
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		// Stored exactly as given, with no .epf added.
		this.resourceName = resourceName;
	}

	public String getDisplayDescription() {
		return Messages.getString(description);
	}

	public String getDisplayName() {
		return Messages.getString(name);
	}

}
