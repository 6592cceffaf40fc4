package com.ibm.java.diagnostics.visualizer.metadata;

/**
 * Used by a {@link com.ibm.java.diagnostics.visualizer.data.TupleData TupleData} object
 * for meta data about the tuple.
 *
 */
public class TupleMetaData {

    /**
     * COUNT is not described in the constructor's documentation.
     */
    public enum TableType { NONE, ARITHMETIC, FREQUENCY, COUNT }
	private TableType tableType;
    public enum TableField { MAX, MIN, MEAN, TOTAL }
	/**
	 * Stored and returned by reference, so changes to the caller's array show through this object;
	 * per the getter's note, copy before changing it.
	 */
	private TableField[] tableFields;
	
	/**
	 * Basic constructor
	 * @param tableType :
	 * 	If this is a data table - as opposed to just the graph of the data - then
	 * 	what kind of table?
	 * 	<ul>
	 * 	<li>
	 * 	NONE means it is just the graph of the data and there should not be a table of
	 * 	any kind
	 * 	</li><li>
	 * 	ARITHMETIC means it is a table presenting the observed values as "business"
	 * 	statistics
	 * 	</li><li>
	 * 	FREQUENCY means that it is the frequency with which events happen that is
	 * 	important
	 * 	</li>
	 * 	</ul>
	 * @param tableFields : If this is an ARITHMETIC table then which fields should be shown the table
	 */
	public TupleMetaData(TableType tableType, TableField[] tableFields){
		// No null check: a null type or fields array is kept as is and handed back from the
		// getters.
		this.tableType = tableType;
		this.tableFields = tableFields;
	}

	/**
	 * Gets the type of table required when displaying this data
	 * @return the type of table required when displaying this data
	 */
	public TableType getTableType() {
		return tableType;
	}

	/**
	 * Gets the fields to be displayed in the TupleData's table form.
	 * You should take a defensive copy of this array.
	 * 
	 * @return the fields to be displayed in the table
	 */
	public TableField[] getTableFields() {
		return tableFields;
	}
}
