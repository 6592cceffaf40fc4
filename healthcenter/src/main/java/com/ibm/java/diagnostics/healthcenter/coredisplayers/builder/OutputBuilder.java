package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Output builder. This class will construct either XML or JSON
 * output depending on the currently set output type. Can be used
 * either to just build output or to switch between over time. Switching 
 * output types should be done before anything is entered into
 * the builder. Also provides support for legacy output via a 
 * PrintStream object (you can merge text output and built output
 * together to merge displayers with legacy and non-legacy custom
 * datasources).
 *
 */
public class OutputBuilder {
	
	private Container root = null;
	private Format format = Format.XML;
	/**
	 * This copies root while it is still null, so current stays null until the first
	 * startContainer or section. Calling addAttribute, addData or endContainer before then throws
	 * a NullPointerException.
	 */
	private Container current = root;
	private ByteArrayOutputStream bytes = null;
	private PrintStream legacyStream = null;

	public static void main(String[] args) {
		OutputBuilder builder = new OutputBuilder();
		builder.startContainer("top"); //$NON-NLS-1$
		builder.addAttribute("sattrib", "asdfas"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.addAttribute("lattrib", 1234l); //$NON-NLS-1$
		builder.addComment("comment"); //$NON-NLS-1$
		builder.startContainer("child"); //$NON-NLS-1$
		builder.addData("this is some data"); //$NON-NLS-1$
		builder.endContainer("child"); //$NON-NLS-1$
		builder.startContainer("array"); //$NON-NLS-1$
		builder.startContainer("element"); //$NON-NLS-1$
		builder.addAttribute("value", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.endContainer("element"); //$NON-NLS-1$
		builder.startContainer("middle"); //$NON-NLS-1$
		builder.addAttribute("mvalue", "test"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.endContainer("middle"); //$NON-NLS-1$
		builder.startContainer("element"); //$NON-NLS-1$
		builder.addAttribute("value", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.endContainer("element"); //$NON-NLS-1$
		builder.startContainer("element"); //$NON-NLS-1$
		builder.addAttribute("value", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.endContainer("element"); //$NON-NLS-1$
		System.out.println(builder.toXML());
		System.out.println(builder.toJSON());

		builder = new OutputBuilder();
		builder.startTreeSection();
		builder.startContainer("root"); //$NON-NLS-1$
		builder.startContainer("child1"); //$NON-NLS-1$
		builder.startContainer("child2"); //$NON-NLS-1$
		builder.startContainer("child3"); //$NON-NLS-1$
		System.out.println(builder.toString(Format.TEXT));
	}
	
	/**
	 * Default constructor - empty xml.
	 */
	public OutputBuilder() {
		super();
		this.format = Format.XML;
	}
	
	// Managing the object

	/**
	 * Set the output format.
	 * @param format
	 */
	public OutputBuilder(final Format format) {
		super();
		this.format = format;
	}
	
	/**
	 * Check if the output builder is empty (no data).
	 * @return Empty state, true for empty, false for data present.
	 */
	public boolean isEmpty() {
		if (root == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check if the output builder structure is dirty - has something
	 * been added?
	 * @return Dirty state, true for containing data.
	 */
	public boolean isDirty() {
		if (root != null && root.isDirty()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Set legacy output mode - this sets the builder to reflect
	 * legacy style text output with associated stream.
	 * @param stream PrintStream object that output is directed at.
	 */
	public void setLegacyStream(final PrintStream stream, ByteArrayOutputStream bytes) {
		this.bytes = bytes;
		this.legacyStream = stream;
	}

	/**
	 * Get the Builder associated PrintStream.
	 * @return PrintStream associated with this builder.
	 */
	public PrintStream getLegacyStream() {
		return this.legacyStream;
	}

	/**
	 * Set legacy output - this sets the builder to 
	 * provide legacy text output. 
	 */
	public void setToLegacy() {
		bytes = new ByteArrayOutputStream();
		legacyStream = new PrintStream(bytes);
	}

	/**
	 * Check for legacy text output mode.
	 * @return true if a legacy stream is set
	 */
	public boolean isLegacy() {
		if (legacyStream != null) {
			return true;
		}
		return false;
	}

	/**
	 * Get current builder output format.
	 * @return Builder output Format
	 */
	public Format getFormat() {
		return this.format;
	}

	/**
	 * Reset the dirty state of the builder.
	 */
	public void reset() {
		if (root != null) {
			root.reset();
		}
	}
	
	// Adding data
	
	/**
	 * Start a new container (tag in XML, section in JSON).
	 * This object becomes the active target for adding data.
	 * Exiting the container with endContainer will return to
	 * the parent.
	 * @param name Container name.
	 */
	public void startContainer(final String name) {
		if (root == null) {
			root = new Container(null, name);
			this.current = root;
		} else {
			// The new child becomes the target for later calls until endContainer moves back to
			// the parent.
			this.current = this.current.addChild(name);
		}
	}

	/**
	 * Add an attribute name/value pair to the current container.
	 * @param name Attribute name.
	 * @param value Atribute value.
	 */
	public void addAttribute(final String name, final String value) {
		this.current.setAttribute(name, value);
	}

	/**
	 * Add an attribute name/value pair to the current container.
	 * @param name Attribute name.
	 * @param value Atribute value.
	 */
	public void addAttribute(final String name, final Long value) {
		this.addAttribute(name, value.toString());
	}
	
	/**
	 * Set data value of current container. Will overwrite any existing
	 * data (will not add to current value).
	 * @param data String data value.
	 */
	public void addData(final String data) {
		this.current.setData(data);
	}
	
	/**
	 * Add data from another builder as a child to the current container in this builder.
	 * Use this method to add data/containers in from helper functions. Added data
	 * will take on the same output format as this builder, regardless of the 
	 * input builders format.
	 * @param builder Data added to the current container.
	 */
	public void addData(final OutputBuilder builder) {
		if (!builder.isEmpty()) {
			// The other builder's root object is linked in directly rather than copied. addChild
			// also resets its parent, so later changes through either builder show in both.
			this.current.addChild(builder.root);
		}
	}

	/**
	 * Merge a sub-builders data into this one as the format approproate for the
	 * input data. Use this to include legacy datasources in non-legacy displayers.
	 * For adding non-legacy data directly use add().
	 * @param builder Added brick of data.
	 */
	public void merge(final OutputBuilder builder) {
		if (builder.isLegacy()) {
			// Legacy output is taken as plain text, which overwrites the current container's data
			// instead of adding a child.
			addData(builder.toString());
		} else if (!builder.isEmpty()) {
			this.current.addChild(builder.root);
		}
	}
	
	/**
	 * Add the sub-builders data into this one as the same format of
	 * this builder. This builder must be targeted at an output format that
	 * supports the parts, legacy and structured are mutually exclusive.
	 * @param builder
	 */
	public void add(final OutputBuilder builder) {
		// Unlike addData, this does not check for an empty builder. A null root passed to addChild
		// throws a NullPointerException.
		this.current.addChild(builder.root);
	}

	/**
	 * Close container - return to the parent. Does nothing if current container is the root.
	 * @param name Container name. Unused.
	 */
	public void endContainer(final String name) {
		// At the root this does nothing, so extra endContainer calls are harmless. The name
		// argument is not checked against the container being closed.
		if (this.current.parent != null) {
			this.current = this.current.parent;
		}
	}
	
	/**
	 * Add a comment to the current container.
	 * @param comment String comment.
	 */
	public void addComment(final String comment) {
		this.current.setComment(comment);
	}

	public void addException(final Throwable e) {
		// The exception container nests under the current container, and current ends back where
		// it started. With no root yet, exception becomes the root and current stays on it.
		this.startContainer("exception"); //$NON-NLS-1$
		this.startContainer("message"); //$NON-NLS-1$
		// getMessage may be null, and a null data value makes the message element self-closing in
		// XML and omits it in JSON.
		this.addData(e.getMessage());
		this.endContainer("message"); //$NON-NLS-1$
		this.endContainer("exception"); //$NON-NLS-1$
	}
	
	/**
	 * Return the builders content as a XML document.
	 * @return String XML representation of the data.
	 */
	public String toXML() {
		// Both toXML and toJSON require at least one container. On an empty builder, toString()
		// returns "" instead.
		return root.toString(Format.XML);
	}

	/**
	 * Return the builders content as a JSON document.
	 * @return String JSON representation of the data.
	 */
	public String toJSON() {
		return root.toString(Format.JSON);
	}

	/**
	 * Get string representation in a specific format.
	 * @param format Format to build string in.
	 * @return String format of builder data.
	 */
	public String toString(final Format format) {
		switch (format) {
		default:
		case XML:
			return this.toXML();
		case JSON:
			return this.toJSON();
		case TEXT:
			return root.toString(Format.TEXT);
		}
	}
	
	@Override
	public String toString() {
		// A legacy builder takes its output only from the byte buffer, even if containers were
		// also added.
		if (this.isLegacy()) {
			if (this.bytes == null) {
				return ""; //$NON-NLS-1$
			} else {
				return this.bytes.toString();
			}
		} else {
			if (this.root == null) {
				return ""; //$NON-NLS-1$
			} else {
				return this.toString(this.format);
			}
		}
	}

	// TEXT section
	public PrintStream getTextSection() {
		TextSection s = new TextSection(this.current);
		addSection(s);
		return s.getStream();
	}

	/**
	 * Add a table section to the current container.
	 * @return the added table section
	 */
	public TableSection getTableSection() {
		// The table gets the legacy byte buffer, which is null unless a legacy stream was set.
		TableSection s = new TableSection(this.current, this.bytes);
		addSection(s);
		return s;
	}

	private void addSection(final Container c) {
		// The first section becomes the root and the current container. Later sections are
		// children of current, but current does not move to them.
		if (this.root == null) {
			this.root = c;
			this.current = c;
		} else {
			this.current.addChild(c);
		}
	}

	public void startTreeSection() {
		TreeSection s = new TreeSection(this.current);
		addSection(s);
	}

}
