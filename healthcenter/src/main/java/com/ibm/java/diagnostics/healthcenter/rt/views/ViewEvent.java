/*
 * Describes one kind of trace event for display. It holds a component and trace point ID, optional
 * positions of a key and an extra info value among a trace point's parameters, and a recorded
 * trace type with a display category derived from it. The constructors leave the type, text and
 * count fields unknown (INVALID, the empty INVALID_STRING, or -1). The index and ID setters
 * validate their input and keep each valid flag in step with its value. getInfo reads the info
 * parameter from a TracePoint, while equality, hashing and toString depend only on the component,
 * the ID and the two indices.
 */
package com.ibm.java.diagnostics.healthcenter.rt.views;

import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

public class ViewEvent implements Cloneable{

	/**
	 * Recorded trace type, one of the TTYPE_ constants or INVALID; only setActualType changes it,
	 * and that call also sets selectedType to match.
	 */
	int actualType;
	/**
	 * Cached text built by getCompleteText; INVALID_STRING means it has not been built yet.
	 */
	String completeText;
	String component;

	/**
	 * Display category, one of ETYPE_ENTRY, ETYPE_EXIT, ETYPE_INFO or INVALID.
	 */
	int selectedType;

	String symbol;
	String formatString;
	/**
	 * Number of parameters the event carries, or -1 when unknown; when known it bounds the indices
	 * accepted by setInfoIndex and setKeyIndex.
	 */
	int nParams;

	private int infoIndex;
	private int keyIndex;

	private int tpID;
	/**
	 * Each valid flag records whether its paired index or ID holds a usable value, so callers test
	 * the flag rather than the sign of the number.
	 */
	private boolean validInfoIndex;
	private boolean validKeyIndex;
	private boolean validTracePointID;

	/**
	 * ETYPE_ values are display categories held in selectedType and TTYPE_ values are recorded
	 * types held in actualType; the two sets share numbers (ETYPE_ENTRY and TTYPE_EVENT are both
	 * 0), so they must not be mixed.
	 */
	public static final int ETYPE_ENTRY = 0;

	public static final int ETYPE_EXIT = 1;
	public static final int ETYPE_INFO = 2;
	public static final int TTYPE_EVENT = 0;
	public static final int TTYPE_EXCEPTION = 1;
	public static final int TTYPE_ENTRY = 2;
	public static final int TTYPE_EXIT = 4;
	public static final int TTYPE_EXCEPTION_EXIT = 5;
	public static final int TTYPE_MEM = 6;

	public static final int INVALID = -1;
	public static final String INVALID_STRING = "";
	public static final String SEPARATOR = ":";
	public static final String SPACE = " ";
	
	private static final String ENTRY = Messages.getString("rt.entry"); //$NON-NLS-1$
	private static final String EXIT = Messages.getString("rt.exit"); //$NON-NLS-1$
	private static final String OTHER = Messages.getString("rt.other"); //$NON-NLS-1$
	private static final String INFO = Messages.getString("rt.info"); //$NON-NLS-1$
	
	/**
	 * Only the component and ID are set here; an ID of 0 or below is flagged invalid, and both
	 * indices start absent.
	 */
	public ViewEvent(String component, int tpid) {
		this();
		this.component = component;
		this.tpID = tpid;
		this.validTracePointID = (tpid > 0);
		this.keyIndex = -1;
		this.validKeyIndex = false;
		this.infoIndex = -1;
		this.validInfoIndex = false;
		this.nParams = -1;
		this.actualType = INVALID;
		this.selectedType = INVALID;
		this.completeText = INVALID_STRING;
		this.formatString = INVALID_STRING;
		this.symbol = INVALID_STRING;
	}

	/*
	 * index of the key in the parameter array, if < 0 then there isn't one
	 * index of the extra info in trace event, if < 0 then there isn't any
	 */
	public ViewEvent(String component, int tpid, int keyIndex, int infoIndex) {
		// Indices are stored as given without checking them against the parameter count; any
		// non-negative index counts as valid.
		this.component = component;
		this.tpID = tpid;
		this.validTracePointID = (tpid > 0);
		this.keyIndex = keyIndex;
		this.validKeyIndex = (keyIndex >= 0);
		this.infoIndex = infoIndex;
		this.validInfoIndex = (infoIndex >= 0);
		this.nParams = -1;
		this.actualType = INVALID;
		this.selectedType = INVALID;
		this.completeText = INVALID_STRING;
		this.formatString = INVALID_STRING;
		this.symbol = INVALID_STRING;
	}
    
    public Object clone(){
        try{
            super.clone();
        }
        catch(java.lang.CloneNotSupportedException cnse){}
        // The new instance from the no-arg constructor receives every field except completeText,
        // which stays INVALID_STRING and is rebuilt on the clone's first getCompleteText call.
        ViewEvent e = new ViewEvent();
        e.component = this.component;
        e.tpID = this.tpID;
        e.infoIndex = this.infoIndex;
        e.keyIndex = this.keyIndex;
        e.actualType = this.actualType;
        e.selectedType = this.selectedType;
        e.formatString = this.formatString;
        e.symbol = this.symbol;
        e.nParams = this.nParams;
        e.validInfoIndex = this.validInfoIndex;
        e.validKeyIndex = this.validKeyIndex;
        e.validTracePointID = this.validTracePointID;        
        return e;
    }

	public ViewEvent() {
		this.tpID = -1;
		this.validTracePointID = false;
		this.keyIndex = -1;
		this.validKeyIndex = false;
		this.infoIndex = -1;
		this.validInfoIndex = false;
		this.actualType = INVALID;
		this.selectedType = INVALID;
		this.completeText = INVALID_STRING;
		this.formatString = INVALID_STRING;
		this.symbol = INVALID_STRING;
		this.nParams = -1;
	}

	/*
	 * return an extra info which may be attached to the event NOTE - NEVER
	 * modifies the passed tracepoint
	 */
	public Object getInfo(TracePoint tp) {
		// the tracepoint may carry no parameters
		Object[] params = tp.getParameters();
		if (params == null) {
			return null;
		}
		// The bound check returns null for an index past the last parameter; for example, two
		// parameters with infoIndex 2 gives 1 >= 2, which is false, so the result is null.
		if (hasValidInfoIndex() && ((params.length - 1) >= this.infoIndex)) {
			Object info = null;
			try {
				info = params[this.infoIndex];
			} catch (ArrayIndexOutOfBoundsException aiobe) {
				// If the read still fails, the info index is dropped for good, so later calls
				// return null without trying the read again.
				this.validInfoIndex = false;
				this.infoIndex = -1;
			}
			return info;
		} else {
			return null;
		}
	}

	/*
	 * returns the index of the extra info in the set of parameters in a given
	 * tracepoint event
	 */
	public int getInfoIndex() {
		return this.infoIndex;
	}

	/*
	 * given an event returns the thread
	 */
	public Object getKey(TracePoint tp) {
		// The key is always the trace point's thread; keyIndex is not used here.
		return tp.getThread();
	}

	/*
	 * returns the index of the key in the parameters, -1 if there isn't one
	 */
	public int getKeyIndex() {
		return this.keyIndex;
	}

	public int getTpID() {
		return this.tpID;
	}
	public String getComponentTpIDString(){
		// Gives, for example, "comp.12" for component comp and ID 12.
		return component+"."+this.tpID;
	}
	public boolean hasValidInfoIndex() {
		return this.validInfoIndex;
	}

	public boolean hasValidKeyIndex() {
		return this.validKeyIndex;
	}

	public boolean hasValidTracePointID() {
		return this.validTracePointID;
	}

	/* Java bean style setters */
	public void setInfoIndex(int index) {
		// An index is kept only if it is non-negative and, when the parameter count is known,
		// below that count. With nParams 3, index 3 is rejected and the index reset to -1, while
		// an unknown count (-1) accepts any non-negative index.
		if ((index >= 0) && ((this.nParams == -1) || (index < this.nParams))) {
			this.infoIndex = index;
			this.validInfoIndex = true;
		} else {
			this.infoIndex = -1;
			this.validInfoIndex = false;
		}
	}

	public void setKeyIndex(int index) {
		// Same acceptance rule as setInfoIndex.
		if ((index >= 0) && ((this.nParams == -1) || (index < this.nParams))) {
			this.keyIndex = index;
			this.validKeyIndex = true;
		} else {
			this.keyIndex = -1;
			this.validKeyIndex = false;
		}
	}

	public void setTPID(int tpid) {
		// Zero is accepted here as a valid ID; only negative values are reset to -1 and flagged
		// invalid.
		if (tpid < 0) {
			this.tpID = -1;
			this.validTracePointID = false;
		} else {
			this.tpID = tpid;
			this.validTracePointID = true;
		}
	}

	public String toString() {
		// For example, "comp:12:-1:-1" when neither index is set.
		return this.component + SEPARATOR + this.tpID + SEPARATOR + this.infoIndex + SEPARATOR + this.keyIndex;
	}

	/*********** Extras *********/
	/* NON java bean style getters */
	public String getComponent() {
		return this.component;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public int getActualEventType() {
		return this.actualType;
	}

	public String getActualEventTypeString() {
		// Both exit kinds show as exit, and every other recorded type, INVALID included, shows as
		// other.
		switch (this.actualType) {
		case TTYPE_ENTRY:
			return ENTRY;
		case TTYPE_EXIT:
		case TTYPE_EXCEPTION_EXIT:
			return EXIT;
		default:
			return OTHER;
		}
	}

	public void setSelectedType(int type) {
		// Any value outside the three ETYPE_ constants collapses to INVALID.
		if ((type == ETYPE_ENTRY) || (type == ETYPE_EXIT) || (type == ETYPE_INFO)) {
			this.selectedType = type;
		} else {
			this.selectedType = INVALID;
		}
	}

	public int getSelectedEventType() {
		return this.selectedType;
	}

	/*
	 * returns -1 if the number of parameters in the event is unknown
	 */
	public int getParameterCount() {
		return this.nParams;
	}

	public String getSelectedEventTypeString() {
		switch (this.selectedType) {
		case ETYPE_ENTRY:
			return ENTRY;
		case ETYPE_EXIT:
			return EXIT;
		case ETYPE_INFO:
			return INFO;
		default:
			// INVALID maps to null rather than to a label, so callers must check for it.
			return null;
		}
	}

	/*
	 * format string that is used to display the data NOTE - may be an empty
	 * string, USE length() to check
	 */
	public String getFormatString() {
		return this.formatString;
	}

	public String getCompleteText() {
		// A reference comparison with the INVALID_STRING constant marks the not-yet-built state.
		// The text is built once and kept, so later setter calls do not change it; for example,
		// "comp 12 2 sym 3 fmt".
		if (this.completeText == INVALID_STRING) {
			this.completeText = this.component + SPACE + this.tpID + SPACE + this.actualType + SPACE + this.symbol + SPACE + this.nParams + SPACE
					+ this.formatString;
		}
		return this.completeText;
	}

	/* NON java bean style setters */
	public void setComponent(String component) {
		this.component = component;
	}

	/*
	 * unknown types mark both the actual and the selected type as INVALID
	 */
	public void setActualType(int actualType) {
		// Event, exception and memory types become info, entry becomes entry, and both exit kinds
		// become exit. Any other value, such as 3, sets both the actual and the selected type to
		// INVALID.
		switch (actualType) {
		case TTYPE_EVENT:
		case TTYPE_EXCEPTION:
		case TTYPE_MEM:
			this.actualType = actualType;
			setSelectedType(ETYPE_INFO);
			break;
		case TTYPE_ENTRY:
			this.actualType = actualType;
			setSelectedType(ETYPE_ENTRY);
			break;
		case TTYPE_EXIT:
		case TTYPE_EXCEPTION_EXIT:
			this.actualType = actualType;
			setSelectedType(ETYPE_EXIT);
			break;
		default:
			this.actualType = INVALID;
			setSelectedType(INVALID);
			break;
		}
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}

	public void setParameterCount(int nParams) {
		// Every negative count is stored as -1, the unknown marker.
		if (nParams < 0) {
			this.nParams = -1;
		} else {
			this.nParams = nParams;
		}
	}

	/*************** Overrides *****************/
	public boolean equals(Object obj) {
		// Like hashCode, equality uses only the component, the ID and the two indices, so events
		// that differ just in type, symbol or format compare equal.
		if (!(obj instanceof ViewEvent)) {
			return false;
		} else {
			ViewEvent e = (ViewEvent) obj;
			if ((e.component.equals(component)) && (e.tpID == tpID) && (e.infoIndex == infoIndex) && (e.keyIndex == keyIndex)) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		int result = 17;
		// Combines, with the 17/37 scheme, the same four fields that equals compares, so equal
		// events always get equal hashes.
		result = 37 * result + component.hashCode();
		result = 37 * result + tpID;
		result = 37 * result + infoIndex;
		result = 37 * result + keyIndex;
		return result;
	}

}
