/*
 * Base class for named templates whose preference data can be imported into the visualizer's
 * preferences. Subclasses supply the data through getStream, and importPreferences passes that
 * stream to the shared SmartPreferences and then closes it. compareTo defines the order used by
 * the sorted set in TemplateList: file templates first, then resource templates, each group
 * ordered by name and then by description.
 */
package com.ibm.java.diagnostics.visualizer.impl.templates;

import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.BackingStoreException;

public abstract class Template implements Comparable {

	protected static final String EPF_SUFFIX = ".epf";        //$NON-NLS-1$

	protected String name;

	protected String description;

	protected String iconUrl;

	public Template() {
		super();
	}
	
	protected Template(String name) {
		this();
		this.name = name;
		this.description = "";
		// Drops a trailing .epf only when something comes before it: heap.epf becomes heap, while
		// .epf stays as it is. For a three-char name such as abc both sides of the first test are
		// -1, and the length check stops it from being cut.
		if (name != null && name.lastIndexOf(EPF_SUFFIX) == name.length() - EPF_SUFFIX.length() && name.length() - EPF_SUFFIX.length() > 0) {
			this.name = name.substring(0, name.length() - EPF_SUFFIX.length());
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void importPreferences() throws IOException, BackingStoreException {
		
		SmartPreferences preferences = GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences();
		InputStream stream = getStream();
		if (stream!=null) {
			try {
				// A BackingStoreException from the import is printed and swallowed, so the close
				// below still runs.
				preferences.importPreferences(stream);
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
			stream.close();
		}
	}
	
	protected abstract InputStream getStream() throws FileNotFoundException;

	public int compareTo(Object o) {
		// A non-Template argument gives -1, so this template sorts before it.
		if (o instanceof Template) {
			if (this.equals(o)) {
				return 0;
			}
			
			Template template = (Template)o;
			
			// arbitrarily order files before resource
			if (o instanceof ResourceTemplate && this instanceof FileTemplate) {
				return -1;
			} else if (o instanceof FileTemplate && this instanceof ResourceTemplate) {
				return 1;
			}
			
			// Templates of the same kind are ordered by name and then by description; a result of
			// 0 makes the TreeSet in TemplateList keep only one of the two.
			int ret = name.compareTo(template.name);
			if (ret!=0) {
				return ret;
			}
			
			return description.compareTo(template.description);
		}
		return -1;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconUrl(String iconDescriptor) {
		this.iconUrl = iconDescriptor;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDisplayDescription() {
		return getDescription();
	}

	public String getDisplayName() {
		return getName();
	}
}
