package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;

import java.text.MessageFormat;

/**
 * This is a data object which is little more than a {@link String}
 *
 */
public class StringDataImpl extends DataImpl implements StringDataBuilder {
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	protected String value = EMPTY_STRING;
	private long creationTime = System.currentTimeMillis();


	/**
	 * Get an instance with an appropriate label.
	 */
	public StringDataImpl(String label)
	{
		super(label);
	}

	/**
	 * Get an instance, add a value to it
	 * @param label
	 * @param value
	 */
	public StringDataImpl(String label, String value)
	{
		this(label);
		addValue(value);
	}

	@Override
	public void addValue(String value) {
		// We simply append to the existing value if one is provided.
		if (value != null && value.length() > 0) {
			// New text is appended rather than replacing the old value; for example, "ab" followed
			// by "c" gives "abc". Null or empty input is ignored and sends no notification.
			this.value = this.value + value;
			notifyListeners();
		}
	}


	@Override
	public void clearValue() {
		// Unlike addValue, clearing does not notify listeners.
		value = EMPTY_STRING;
	}
	
	@Override
	public String getValue() {
		return value;
	}


	@Override
	public boolean isEmpty() {
		// Empty means the value equals ""; a null value counts as not empty.
		return EMPTY_STRING.equalsIgnoreCase(value);
	}


	@Override
	public String toString() {
		return MessageFormat.format(Messages.getString("StringDataImpl.data.tostring.template"), new Object[] { label, value });  //$NON-NLS-1$
	}
	
	/**
	 * Creation time of this {@link StringDataImpl}
	 * 
	 * @return long value of the time this was created (in ms)
	 */
	public long getCreationTime() {
		return this.creationTime;
	}
}
