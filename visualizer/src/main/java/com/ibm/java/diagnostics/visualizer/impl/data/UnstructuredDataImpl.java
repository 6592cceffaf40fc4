package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.UnstructuredIDImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnstructuredDataImpl extends DomainDataImpl implements UnstructuredDataBuilder {

	private final static String[] STRING_ARRAY = new String[0];
	private final static String NEWLINE = System.getProperty("line.separator");
	private String value;

	private List problems = new ArrayList();

	private List warnings = new ArrayList();

	private List comments = new ArrayList();

	private List goodthings = new ArrayList();

	/**
	 * Constructor - an ID will be made from the label
	 * 
	 * @param label
	 *            the label for the data
	 * @param displayName
	 *            the display name for the domain
	 * @param category
	 *            the application-wide unique category for this data
	 */
	public UnstructuredDataImpl(String label, String displayName, String category) {
		super(label, displayName, category);
	}

	/**
	 * Constructor theis will call UnstructuredDataImpl(String label, String displayName, String category) and then add a comment
	 * 
	 * @param label
	 *            the label for the data
	 * @param displayName
	 *            the display name for the domain
	 * @param category
	 *            the application-wide unique category for this data
	 * @param value
	 *            the intial comment
	 */
	public UnstructuredDataImpl(String label, String displayName, String category, String value) {
		this(label, displayName, category);
		addComment(value);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder#addComment(java.lang.String)
	 */
	public void addComment(String comment) {
		// Clearing the cached text forces getValue to rebuild it, even when the comment is then
		// ignored.
		value = null;
		// Null and empty strings are dropped and never stored.
		if (comment != null && comment.length() > 0)
			comments.add(comment);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder#addGoodThing(java.lang.String)
	 */
	public void addGoodThing(String comment) {
		value = null;
		if (comment != null && comment.length() > 0)
			goodthings.add(comment);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder#addProblem(java.lang.String)
	 */
	public void addProblem(String problem) {
		value = null;
		if (problem != null && problem.length() > 0)
			problems.add(problem);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder#addWarning(java.lang.String)
	 */
	@Override
	public void addWarning(String warning) {
		// Unlike the other add methods, the cached text is only cleared when a warning is actually
		// stored.
		if (warning != null && warning.length() > 0) {
			value = null;
			warnings.add(warning);
		}
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredData#getComments()
	 */
	public String[] getComments() {
		// The template array is zero-length, so toArray always allocates a new array and callers
		// cannot alter the lists.
		return (String[]) comments.toArray(STRING_ARRAY);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredData#getGoodThings()
	 */
	public String[] getGoodThings() {
		return (String[]) goodthings.toArray(STRING_ARRAY);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredData#getProblems()
	 */
	public String[] getProblems() {
		return (String[]) problems.toArray(STRING_ARRAY);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredData#getWarnings()
	 */
	public String[] getWarnings() {
		return (String[]) warnings.toArray(STRING_ARRAY);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.UnstructuredData#getValue()
	 */
	@Override
	public String getValue() {
		if (value == null) {
			// Text is built once and cached until the next add; order is problems, warnings, good
			// things, then comments.
			StringBuffer buffer = new StringBuffer();
			Iterator it = problems.iterator();
			appendContents(buffer, it);
			it = warnings.iterator();
			appendContents(buffer, it);
			it = goodthings.iterator();
			appendContents(buffer, it);
			it = comments.iterator();
			appendContents(buffer, it);
			value = buffer.toString();
		}
		return value;
	}

	/**
	 * Appends each remaining entry followed by a line separator.
	 */
	private void appendContents(StringBuffer buffer, Iterator it) {
		while (it.hasNext()) {
			buffer.append(it.next());
			// Every entry, including the last, ends with the platform line separator.
			buffer.append(NEWLINE);
		}
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.impl.data.DomainDataImpl#generateID()
	 */
	@Override
	protected ID generateID() {
		return new UnstructuredIDImpl(label);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.DomainData#isEmpty()
	 */
	public boolean isEmpty() {
		if (problems.size() == 0 && warnings.size() == 0 && comments.size() == 0 && goodthings.size() == 0)
			return true;
		return false;
	}
}
