package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a string which can contain several pieces of information.
 * By default - this object will provide a summary (set of all of its children together).
 *
 * There are 4 subtypes of data - Informations ({@link Status#INFORMATION}), 
 * Problems ({@link Status#PROBLEM}), Warnings ({@link Status#WARNING}) and
 * Good things ({@link Status#HEALTHY}).
 *
 */
public class StructuredStringDataImpl extends StringDataImpl implements StructuredStringDataBuilder, Recommendations {
	
	/**
	 * A zero-length array that only gives toArray its element type.
	 */
	private static final String[] STRING_TEMPLATE_ARRAY = new String[]{};
	private static final String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Get an instance with an appropriate label.
	 */
	public StructuredStringDataImpl(String label)
	{
		super(label);
	}

	/**
	 * Get an instance, add a value to it
	 * @param label
	 * @param value
	 */
	public StructuredStringDataImpl(String label, String value)
	{
		this(label);
		// The value is stored as an information child, not as the raw string value.
		addInformation(value);
	}

	@Override
	public void addInformation(String comment) {
		addStringDataAsChild(comment, Status.INFORMATION);
	}

	@Override
	public void addGoodThing(String comment) {
		addStringDataAsChild(comment, Status.HEALTHY);
	}
	
	@Override
	public void addProblem(String problem) {
		addStringDataAsChild(problem, Status.PROBLEM);		
	}

	@Override
	public void addWarning(String warning) {
		addStringDataAsChild(warning, Status.WARNING);
	}

	@Override
	public String[] getInformations() {
		Status status = Status.INFORMATION;
		return getDataWithGivenStatus(status);
	}
	
	@Override
	public String[] getGoodThings() {
		Status status = Status.HEALTHY;
		return getDataWithGivenStatus(status);
	}

	@Override
	public String[] getProblems() {
		Status status = Status.PROBLEM;
		return getDataWithGivenStatus(status);
	}

	@Override
	public String[] getWarnings() {
		Status status = Status.WARNING;
		return getDataWithGivenStatus(status);
	}
	
	/**
	 * This returns a structured string of all the Problems, Warnings, Informations and Goods
	 *
	 * {@link StringDataImpl#getValue()}
	 */
	@Override
	public String getValue() {
		// Override the StringValue implementation to remember that I am a composite
		// of possibly many add{Problem,Warning,Information,GoodThing} calls.
		if (value == null) {
			StringBuffer buffer = new StringBuffer();
			appendContents(buffer, getProblems());
			appendContents(buffer, getWarnings());
			appendContents(buffer, getInformations());
			appendContents(buffer, getGoodThings());
			value = buffer.toString().trim();
		}
		return value;
	}
	
	/**
	 * Adds a string data as a child if valid, or throws away.
	 * @param comment
	 * @param status
	 */
	private void addStringDataAsChild(String comment, Status status) {
		// The cached summary is dropped even when the comment is rejected. Text appended directly
		// through addValue is replaced by the rebuilt summary on the next getValue.
		value = null;
		if (comment != null && comment.length() > 0) {
			// The comment serves both as the child's label and as its value.
			StringDataBuilder data = DataFactory.getFactory().createStringData(comment);
			data.addValue(comment);
			data.setStatus(status);
			addData(data);
		}
	}
	
	
	/**
	 * Add all of the elements on the list (if any) to the buffer.
	 * @param buffer
	 * @param strings
	 */
	private void appendContents(StringBuffer buffer,
			String[] strings) 
	{
		for (String string : strings) {
			buffer.append(string);
			buffer.append(NEWLINE);
		}
	}
	

	/**
	 * A StructuredStringData is empty if it has no Problems, Warnings, Informations or GoodThings
	 */
	@Override
	public boolean isEmpty() {
		if (getProblems().length   <= 0 && 
		    getWarnings().length   <= 0 &&
		    getGoodThings().length <= 0 && 
		    getInformations().length <= 0) return true;
		return false;
	}
	
	
	/**
	 * Looks for children with relevant status attached and collects them into a list.  The list is
	 * then returned.
	 * <p>
	 * If there is a matching child and that child has <code>Data</code> which is not of
	 * the type <code>StringData</code>, then no value is added for that child to the outcome list.
	 * <p>
	 * This method is a subroutine for get*() methods in this class.
	 * @return
	 */
	private String[] getDataWithGivenStatus(Status status) {
		Data[] children = getChildren();
		List<String> list = new ArrayList<String>();
		for (Data child:children) {
			// Only StringData children with exactly this status are collected, in child order.
			if (child.getStatus() == status && child instanceof StringData) {
				StringData stringData = (StringData)child; 
				String line = stringData.getValue();
				list.add(line);
			}
		}
		return list.toArray(STRING_TEMPLATE_ARRAY);
	}

	/**
	 * Find all {@link StringData} children and accumulate them in a Set 
	 * 
	 * @return {@link Set} of StringData objects
	 */
	@Override
	public Set<StringData> getAllRecommendations() {
		Data[] children = getChildren();
		// Duplicates are merged according to the StringData objects' own equality.
		Set<StringData> set = new HashSet<StringData>();
		for (Data child:children) {
			if (child instanceof StringData) {
				StringData stringData = (StringData) child;
				set.add(stringData);
			}
		}
		return set;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getRecommendations(Status status) {
		return getDataWithGivenStatus(status);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Status getStatus() {
		Status status;
		// Precedence is problem, then warning, then healthy, then information. With no children of
		// any of these statuses the result is BLANK.
		if (getProblems().length > 0) {
			status = Status.PROBLEM;
		} else if (getWarnings().length > 0) {
			status = Status.WARNING;
		} else if (getGoodThings().length > 0) {
			status = Status.HEALTHY;
		} else if (getInformations().length > 0) {
			status = Status.INFORMATION;
		} else {
			status = Status.BLANK;
		}
		return status;
	}	
}
