package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class to store a container and it's contents (child containers). Treats
 * everything as a list, there should be no difference between an array,
 * list, or set of records (other than the arbitrary naming).
 */
public class Container implements Comparable<Container> {
	protected final String name;
	protected List<Container> children = null;
	protected Map<String, String> attribs = new LinkedHashMap<>();
	protected String data = null;
	protected Format format = Format.XML;
	protected boolean dirty = false;
	protected Container parent = null;
	protected String comment = null;
	protected boolean startArray = false;
	protected boolean endArray = false;
	
	Container(Container parent, final String name) {
		super();
		this.name = name;
		this.parent = parent;
	}
	
	public void reset() {
		this.dirty = false;
	}
	
	public boolean isDirty() {
		return this.dirty;
	}
	
	@Override
	public String toString() {
		return this.toString(this.format);
	}
	
	public String toString(Format format) {
		switch (format) {
		default:
		case XML:
			return toXML();
		case JSON:
			return toJSON();
		}
	}
	
	public void addChild(Container c) {
		this.dirty = true;
		c.parent = this;
		if (this.children == null) {
			this.children = new LinkedList<Container>();
		}
		children.add(c);
	}
	
	/**
	 * Add a child tag (container)
	 * @param name The child tag name
	 * @return The added container
	 */
	public Container addChild(String name) {
		this.dirty = true;
		final Container c = new Container(this, name);
		addChild(c);
		return c;
	}
	
	/**
	 * Create XML output
	 * @return XML output string for this container
	 */
	protected String toXML() {
		final StringBuilder builder = new StringBuilder();
		// Comment
		if (this.comment != null) {
			builder.append("<!-- "); //$NON-NLS-1$
			builder.append(PluginUtilsXML.encode(this.comment));
			builder.append(" -->\n"); //$NON-NLS-1$
		}
		// Container name
		builder.append("<"); //$NON-NLS-1$
		builder.append(PluginUtilsXML.encode(this.name));
		
		// Attributes
		if (this.attribs.size() > 0) {
			builder.append(" "); //$NON-NLS-1$
			for (String key : attribs.keySet()) {
				builder.append(key);
				builder.append("=\""); //$NON-NLS-1$
				builder.append(PluginUtilsXML.encode(attribs.get(key)));				
				builder.append("\" "); //$NON-NLS-1$
			}
		}
		
		// End of container
		final int mark = builder.length();
		builder.append(">"); //$NON-NLS-1$
		if (this.data != null) {
			builder.append(PluginUtilsXML.encode(this.data));
		} else {
			//Just the start, there is more...
			builder.append("\n"); //$NON-NLS-1$
		}
		
		// Child containers
		if (this.children != null) {
			for (Container child : children) {
				builder.append(child.toXML());
			}
		}
		
		// Close off tag
		if (data == null && children == null) {
			// overwrite ">"
			builder.replace(mark, builder.length(), " />\n"); //$NON-NLS-1$
		} else {
			builder.append("</"); //$NON-NLS-1$
			// Only the opening name goes through encode. The closing name is written raw, so the
			// two only agree when encoding leaves the name unchanged.
			builder.append(this.name);
			builder.append(">\n"); //$NON-NLS-1$
		}
		return builder.toString();
	}
	
	/**
	 * Convert container to JSON format. Remember to account for the delimiting commas!
	 * @return String of JSON format data for the container.
	 */
	protected String toJSON() {
		
		final StringBuilder builder = new StringBuilder();
		
		if (this.comment != null) {
			builder.append("#"); //$NON-NLS-1$
			builder.append(PluginUtilsJSON.encode(this.comment));
			builder.append("\n"); //$NON-NLS-1$
		}		
		
		if (this.startArray) {
			builder.append("[\n"); //$NON-NLS-1$
		}
		
		// Start container
		builder.append("\""); //$NON-NLS-1$
		builder.append(this.name);
		builder.append("\" : {\n"); //$NON-NLS-1$
		
		// Add data/attributes
		int count = 0;
		for (String key : this.attribs.keySet()) {
			addJSONAttrib(builder, key, this.attribs.get(key), count++);
		}
		if (this.data != null) {
			addJSONAttrib(builder, "data", this.data, count++); //$NON-NLS-1$
		}
		
		// Add children
		if (this.children != null) {
			for (Container child : this.children) {
				// A comma parts each child from the attributes and children before it.
				if (count++ > 0) {
					builder.append(",\n"); //$NON-NLS-1$
				}
				builder.append(child.toJSON());
			}
		}

		// Close container
		builder.append("\n}"); //$NON-NLS-1$
		
		if (this.endArray) {
			builder.append("]\n"); //$NON-NLS-1$
		}
		
		return builder.toString();
	}
	
	/**
	 * Add single JSON attribute to JSON builder. If there is already an
	 * attribute in the builder to the new one needs a comma before it, else 
	 * the count would be zero and we dont need the leading comma.
	 * 
	 * @param builder String builder to append data to
	 * @param name Attribute name
	 * @param value Attribute value
	 * @param count Number of current commas needed
	 */
	private void addJSONAttrib(final StringBuilder builder,
			final String name, final String value, final int count) {
			if (count > 0) {
				builder.append(",\n"); //$NON-NLS-1$
			} 
			builder.append("\""); //$NON-NLS-1$
			builder.append(name);
			builder.append("\" : \""); //$NON-NLS-1$
			builder.append(PluginUtilsJSON.encode(value));
			builder.append("\""); //$NON-NLS-1$
	}

	/**
	 * Add attribute to the container.
	 * @param name Attribute name
	 * @param value Attribute value
	 */
	public void setAttribute(String name, String value) {
		this.dirty = true;
		this.attribs.put(name, value);
	}

	/**
	 * Set the container data value.
	 * @param data String value data.
	 */
	public void setData(String data) {
		this.dirty = true;
		this.data = data;
	}

	/**
	 * Add a comment/description to the container to be output
	 * before the container name (XML) or above the container (JSON).
	 * Use for information not relevant to the containers hierarchy.
	 * @param comment Comment to add to container.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public int compareTo(Container o) {
		// Ordering compares names only, so different containers with the same name compare as
		// equal.
		return name.compareTo(o.name);
	}
	
}
