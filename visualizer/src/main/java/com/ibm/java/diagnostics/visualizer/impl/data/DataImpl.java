package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.Data;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;

/**
 * Skeletal implementation of <code>Data</code>.
 * <p>Subclasses must implement {@link #generateID()}.
 * 
 * @see #getID()
 * @see #generateID()
 */
public abstract class DataImpl implements Data
{
	protected String label;
	/**
	 * Null until getID() is first called.
	 */
	private ID id;
	protected static final String EMPTY_COMMENT = "";
	private String comment = EMPTY_COMMENT;
	
    protected DataImpl() {}
	
	protected DataImpl(String label)
	{
		this.label = label;
		this.id = null;
	}
	
	public String getLabel() {
		return label;
	}

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.Data#getID()
     */
    public final ID getID()
	{
		// Generated lazily and then cached, so generateID() runs only after subclass constructors
		// have set their fields. It runs once per object unless it returns null. getID() is final
		// so subclasses cannot bypass this.
		if (id == null)
			id = generateID();
		
		return id;
	}
    
    /**
     * Generate a unique ID for this data object.
     * <p>Subclasses must implement this method, setting  the ID to a 
     * unique identifier to this object instance.  This may be of the form
     * <pre>
     *   label '$' unique_identifier
     * </pre>
     * Subclasses should have knowledge as to whether the label is of sufficient
     * uniqueness.
     * 
     * @return unique identifier for this data object
     */
    protected abstract ID generateID();
    
    /**
     * Orders by ID. A non-Data argument is passed to ID.compareTo as its toString() value.
     */
    public int compareTo(Object obj)
    {
        if(obj instanceof Data)
        {
            ID compareToID = ((Data)obj).getID();
            return getID().compareTo(compareToID);
        }
        else
            return getID().compareTo(obj.toString());
    }

    public String getComment() {

        return comment;
    }

    public void setComment(String comment) {

        this.comment = comment;
    }
}
