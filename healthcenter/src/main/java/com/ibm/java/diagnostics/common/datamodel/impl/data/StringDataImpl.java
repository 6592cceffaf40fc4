package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;

import java.text.MessageFormat;

/**
 * Implementation class of the StringData interface. The value is kept as a java.lang.String.
 */
public class StringDataImpl extends DataImpl implements StringDataBuilder {

	/**
	 * The empty String.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * The "value" of the data.
	 */
	/*
	 * Concurrent notes: This is exposed outside the class, so what ever we do have to keep consistant.
	 */
	protected String value = EMPTY_STRING; 

	/**
	 * Time this data was created.
	 */
	private long creationTime;

	
	/**
	 * Constructor.
	 * 
	 * @param label
	 */
	public StringDataImpl(String label) {
		super(label);
		creationTime = System.currentTimeMillis();
	}

	/**
	 * Constructor. 
	 * 
	 * Add a value at construction time.
	 * The addValue method is used to actually do the work.
	 * 
	 * @param label, the label.
	 * @param value, the <code>String</code> value to be added to this <code>Data</code>.
	 */
	public StringDataImpl(String label, String value) {
		this(label);
		addValue(value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder#addValue(java.lang.String)
	 */
	public void addValue(final String value) {

		// Null and empty strings are skipped and listeners are not told.
		if (value != null && value.length() > 0) {
			String currentValue = this.value; // read the value once
			// The old value is read into a local once and then a new string is swapped in, so
			// readers see either the old or the full new value. Two writers at the same time can
			// still lose one append.
			this.value = new StringBuilder(String.valueOf(currentValue)).append(value).toString();
			notifyListeners();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder#clearValue()
	 */
	public void clearValue() {
		// Unlike addValue, clearing does not tell listeners.
		this.value = EMPTY_STRING;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.StringData#getValue()
	 */
	public String getValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Only the empty string counts as empty; a null value would give false here.
		return EMPTY_STRING.equalsIgnoreCase(value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#toString()
	 */
	@Override
	public String toString() {
		return MessageFormat.format(Messages.getString("StringDataImpl.data.tostring.template"), //$NON-NLS-1$
				new Object[] {label, value });
	}

	/**
	 * Returns the time of data creation.
	 * 
	 * @return the time of data creation.
	 */
	public long getCreationTime() {
		return creationTime;
	}
}
