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
 * This implementation allows to add comments using a predefined Status say GoodThings or Problems.<br>
 * Adding those comments using the proper method will build a tree with sub node containing the comments with the provided status embedded.<br>
 * This information can then be retrieved by asking for the different type of Status contained in this element.
 */

public class StructuredStringDataImpl extends StringDataImpl implements
		StructuredStringDataBuilder, Recommendations {



    /**
	 * Staic template array.
	 */
	private static final String[] STRING_TEMPLATE_ARRAY = new String[0];

	/**
     * This is the line terminator for the producer of the content
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    public StructuredStringDataImpl(final String label) {
        super(label);
    }

    public StructuredStringDataImpl(final String label, final String value) {
        this(label);

        // Unlike the superclass, the initial text becomes an INFORMATION child rather than the raw
        // value.
        addInformation(value);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#addInformation(java.lang.String)
     */
    public void addInformation(final String comment) {
        addStringDataAsChild(comment, Status.INFORMATION);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#addGoodThing(java.lang.String)
     */
    public void addGoodThing(final String comment) {
        addStringDataAsChild(comment, Status.HEALTHY);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#addProblem(java.lang.String)
     */
    public void addProblem(final String problem) {
        addStringDataAsChild(problem, Status.PROBLEM);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#addWarning(java.lang.String)
     */
    public void addWarning(final String warning) {
        addStringDataAsChild(warning, Status.WARNING);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#getInformations()
     */
    public String[] getInformations() {
        final Status status = Status.INFORMATION;
        return getDataWithGivenStatus(status);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#getGoodThings()
     */
    public String[] getGoodThings() {
        final Status status = Status.HEALTHY;
        return getDataWithGivenStatus(status);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#getProblems()
     */
    public String[] getProblems() {
        final Status status = Status.PROBLEM;
        return getDataWithGivenStatus(status);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#getWarnings()
     */
    public String[] getWarnings() {
        final Status status = Status.WARNING;
        return getDataWithGivenStatus(status);
    }

    /*
     * <p>This implementation rebuilds the value from the children whenever it has been reset by adding a new entry.
     * 
     * @see com.ibm.java.diagnostics.common.datamodel.data.StringData#getValue()
     */
    @Override
    public String getValue() {
        // A null value means the cache is stale. It is rebuilt in severity order: problems,
        // warnings, information, good things, one per line, and the trailing newline is trimmed.
        if (value == null) {
            final StringBuffer buffer = new StringBuffer();

            appendContents(buffer, getProblems());
            appendContents(buffer, getWarnings());
            appendContents(buffer, getInformations());
            appendContents(buffer, getGoodThings());

            value = buffer.toString().trim();
        }

        return value;
    }

    /**
     * <p>This method will add a running entry to the containing node.</p>
     * @param comment, the node.
     * @param status, the Status of that entry.
     */
    private void addStringDataAsChild(String comment, Status status) {
        // value has no data, set to null
        // this will force recreation if call to getValue
        value = null;
        if (comment != null && comment.length() > 0) {
            // The comment is used as both the child label and its value; the factory's handling of
            // the value is not shown, so the explicit addValue may double it.
            final StringDataBuilder data = DataFactory.getFactory().createStringData(comment);
            data.addValue(comment);
            data.setStatus(status);

            // Children are keyed by label, so adding a comment text that is already there may
            // replace the earlier entry rather than add a second one.
            addData(data);
        }
    }

    /**
     * <p>This method append the content of one type of data status the the provided buffer.
     * @param buffer, the buffer to append the content to.
     * @param strings, the content to append to the buffer.
     */
    private void appendContents(final StringBuffer buffer, final String[] strings) {
        for (final String string : strings) {
            buffer.append(string);
            buffer.append(NEWLINE);
        }
    }


    /*
     * <p>This method will identify if those are not datas under the current instance. If no data at all, we can return true meaning this is empty, that no value has been added so far.
     * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Counts only children whose status is one of these four, so children with any other
        // status leave this data empty.
        if (getProblems().length > 0 || getWarnings().length > 0 || getGoodThings().length > 0 || getInformations().length > 0) {
            return false;
        }

        return true;
    }

    /**
     * <p>Wrapper method to avoid duplication.</p>
     * @param status, the status to be used to extract data back.
     * @return a RO duplicated array of <code>string</code>.
     */
    private String[] getDataWithGivenStatus(final Status status) {
        final Data[] children = getChildren();
        final List<String> list = new ArrayList<String>();

        for (final Data child : children) {
            // Statuses are compared by identity, which relies on Status being an enum.
            if (child.getStatus() == status) {
                if (child instanceof StringData) {
                    final StringData stringData = (StringData) child;
                    final String line = stringData.getValue();
                    list.add(line);
                }
            }
        }

        // Children come from getChildren, so the order within one status follows that method, not
        // the order they were added.
        return list.toArray(STRING_TEMPLATE_ARRAY);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.common.datamodel.data.Recommendations#getRecommendations(com.ibm.java.diagnostics.common.datamodel.data.Status)
	 */
    public String[] getRecommendations(final Status status) {
        return getDataWithGivenStatus(status);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.common.datamodel.data.Recommendations#getAllRecommendations()
	 */
    public Set<StringData> getAllRecommendations() {
        final Data[] children = getChildren();
        final Set<StringData>  set = new HashSet<StringData>();

        for (final Data child : children) {
                if (child instanceof StringData) {
                    final StringData stringData = (StringData) child;
                    set.add(stringData);
                }
        }

        return set;
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData#getStatus()
     */
    @Override
    public Status getStatus() {
        final Status status;

        // iterate through the statuses given the given structure the first one with some data to it gets returned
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
