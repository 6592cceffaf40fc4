/*
 * Models one trace event that a view can pick out: a component name and tracepoint id, optional
 * indexes into a tracepoint's parameter array, a tracepoint type, a symbol and a format string.
 * Setters check their input and fall back to INVALID (-1) with a cleared flag, so callers test
 * hasValid* before using an index or id. setActualType also sets the selected event type, so the
 * two stay in step. equals and hashCode use only component, id, info index and key index, and
 * getCompleteText builds and caches a text line from the other fields.
 */
package com.ibm.java.diagnostics.healthcenter.rt.views;

import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;

public class ViewEvent implements Cloneable {
	String component;
	int actualType;
	int selectedType;
	String symbol;
	String completeText;
	String formatString;
	int nParams;
	private boolean validTracePointID;
	private int tpID;
	private boolean validKeyIndex;
	private int keyIndex;
	private boolean validInfoIndex;
	private int infoIndex = INVALID;
	
	
	// Event types
	public final static int ETYPE_ENTRY = 0;
	public final static int ETYPE_EXIT = 1;
	public final static int ETYPE_INFO = 2;
	
	// Tracepoint types
	public final static int TTYPE_EVENT = 0;
	public final static int TTYPE_EXCEPTION = 1;
	public final static int TTYPE_ENTRY = 2;
	public final static int TTYPE_EXIT = 4;
	public final static int TTYPE_EXCEPTION_EXIT = 5;
	public final static int TTYPE_MEM = 6;
	
	public final static int INVALID = -1;
	public final static String INVALID_STRING = ""; //$NON-NLS-1$
	public final static String SEPARATOR = ":"; //$NON-NLS-1$
	public final static String SPACE = " "; //$NON-NLS-1$
	/**
	 * These labels are looked up once, when the class loads, and are shared by the two
	 * type-to-string methods.
	 */
	private final static String ENTRY = Messages.getString("rt.entry"); //$NON-NLS-1$
	private final static String EXIT = Messages.getString("rt.exit"); //$NON-NLS-1$
	private final static String OTHER = Messages.getString("rt.other"); //$NON-NLS-1$
	private final static String INFO = Messages.getString("rt.info"); //$NON-NLS-1$

	public ViewEvent(String component_i, int id) {
		this();
		this.component = component_i;
		tpID = id;
		// An id of 0 counts as invalid here, while setTPID accepts 0.
		validTracePointID = id > 0;
		this.keyIndex = INVALID;
		validKeyIndex = false;
		infoIndex = INVALID;
		validInfoIndex = false;
		this.nParams = INVALID;
		actualType = INVALID;
		selectedType = INVALID;
		completeText = INVALID_STRING;
		formatString = INVALID_STRING;
		symbol = INVALID_STRING;
	}
	/**
	 * Negative indexes are stored as given, with their flag false; these indexes are not checked
	 * against nParams, which is still INVALID at this point.
	 */
	public ViewEvent(String component_i, int id, int keyIndex_i, int infoIndex_i) {
		this.component =  component_i;
		tpID = id;
		validTracePointID = id > 0;
		keyIndex = keyIndex_i;
		validKeyIndex = keyIndex_i >= 0;
		infoIndex = infoIndex_i;
		validInfoIndex = infoIndex_i >= 0;
		nParams = INVALID;
		actualType = INVALID;
		selectedType = INVALID;
		completeText = INVALID_STRING;
		formatString = INVALID_STRING;
		symbol = INVALID_STRING;
	}
	/**
	 * Uses our clone method
	 * @see java.lang.Object#clone()
	 */
	@Override
    public Object clone(){
		try {
			// The result of super.clone() is dropped; the copy is built by hand below.
			super.clone();
		} catch (CloneNotSupportedException e) {
			/* We know this feature is supported */
		}
		// completeText is not copied, so the clone keeps INVALID_STRING and rebuilds its text on
		// first use.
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
		tpID = INVALID;
		validTracePointID = false;
		keyIndex = INVALID;
		validKeyIndex = false;
		infoIndex = INVALID;
		validInfoIndex = false;
		actualType = INVALID;
		selectedType = INVALID;
		completeText = INVALID_STRING;
		formatString = INVALID_STRING;
		symbol = INVALID_STRING;
		nParams = INVALID;
	}

	/**
	 * Get the info parameter of the trace point
	 * @return The parameter at the info index. If no valid 
	 * info can be found, null is returned.
	 */
	public Object getInfo(TracePoint tp) {
		Object[] params = tp.getParameters();		
		if(params==null){
			return null;
		}
		Object info = null;
		// The length check returns null without touching the index: with 2 parameters and
		// infoIndex 2, 2-1>=2 fails and info stays null. The catch below clears the index, so
		// later calls return null at once.
		if(hasValidInfoIndex() && ((params.length-1)>=infoIndex)){
			try {
				info = params[infoIndex];
			} catch (ArrayIndexOutOfBoundsException e) {
				validInfoIndex = false;
				infoIndex = INVALID;
				info = null;
			}
		}

		return info;
	}

	public int getInfoIndex() {
		return infoIndex;
	}
	
	/**
	 * Get the key for this tracepoint, the thread it was taken on.
	 * @param tp
	 * @return the key, rendered as an object.
	 */
	public Object getKey(TracePoint tp) {
		// The thread is used as the key; keyIndex plays no part here.
		return tp.getThread();
	}
	
	/**
	 * @return The keyIndex
	 */
	public int getKeyIndex() {
		return keyIndex;
	}
	public int getTpID() {
		return tpID;
	}
	
	public String getComponentTpIDString(){
		return component + "." + tpID; //$NON-NLS-1$
	}

	public boolean hasValidInfoIndex() {
		return validInfoIndex;
	}
	
	public boolean hasValidKeyIndex(){
		return validKeyIndex;
	}

	public boolean hasValidTracePointID(){
		return validTracePointID;
	}
	
	public void setInfoIndex(int j) {
		// The bound applies only once nParams is known: with nParams 3, j=3 is rejected and the
		// index becomes INVALID, while with nParams INVALID any j>=0 is accepted. Calling
		// setParameterCount first lets the bound take effect.
		if(j>=0 && (nParams==INVALID ||(j<nParams))){
			infoIndex = j;
			this.validInfoIndex = true;
		} else {
			infoIndex = INVALID;
			validInfoIndex = false;
		}
	}
	public void setKeyIndex(int i){
		if(i>=0 && (nParams==INVALID || (i < nParams))){
			keyIndex = i;
			this.validKeyIndex = true;
		} else {
			keyIndex = INVALID;
			validKeyIndex = false;
		}
	}

	/**
	 * Unlike the constructors, 0 is a valid id here; only negatives become INVALID.
	 */
	public void setTPID(int j) {
		if(j<0){
			tpID = INVALID;
			validTracePointID = false;
		} else {
			tpID = j; 
			this.validTracePointID = true;
		}		
	}
	
	@Override
    public String toString(){
		return component + SEPARATOR + tpID + SEPARATOR + infoIndex + SEPARATOR + keyIndex;
	}
	
	public String getComponent() {
		return component;
	}
	
	public String getSymbol() {
		return symbol;
	}

	public int getActualEventType() {
		return actualType;
	}
	
	/**
	 * INVALID and any unlisted value also give OTHER, so this never returns null.
	 */
	public String getActualEventTypeString() {
		switch (actualType) {
	
			case TTYPE_EXIT:
			case TTYPE_EXCEPTION_EXIT: {
				return EXIT;
			}
			case TTYPE_ENTRY: {
				return ENTRY;
			}
			case TTYPE_MEM: 
			case TTYPE_EVENT:
			case TTYPE_EXCEPTION:
			default: {
				return OTHER;
			}
		}
	}
	
	public void setSelectedType(int selectedType){
		if ((selectedType == ETYPE_ENTRY) || (selectedType == ETYPE_EXIT)
				|| (selectedType == ETYPE_INFO)) {
			this.selectedType = selectedType;
		} else {
			this.selectedType = INVALID;
		}
	}
	
	public int getSelectedEventType() {
		return selectedType;
	}
	
	public int getParameterCount() {
		return nParams;
	}
	
	/**
	 * Returns null when selectedType is INVALID.
	 */
	public String getSelectedEventTypeString() {
		switch (selectedType) {
			case ETYPE_EXIT: {
				return EXIT;
			}
			case ETYPE_ENTRY: {
				return ENTRY;
			}
			case ETYPE_INFO: {
				return INFO;
			}
		}
		return null;
	}
	
	public String getFormatString() {
		return formatString;
	}
	
	public String getCompleteText() {
		// The test is by reference against the INVALID_STRING constant, so the text is built once
		// and kept. Later changes to symbol, type or format string do not refresh it. For example,
		// component "gc", id 5, type 2, symbol "x", 0 params and format "f" give "gc 5 2 x 0 f".
		if (completeText == INVALID_STRING) {
			completeText = new StringBuilder().append(component).append(SPACE)
					.append(tpID).append(SPACE).append(actualType).append(SPACE)
					.append(symbol).append(SPACE).append(nParams).append(SPACE)
					.append(formatString).toString();
		}
		return completeText;
	}

	public void setComponent(String component2) {
		component = component2;	
	}
	
	/**
	 * Exit and exception-exit map to ETYPE_EXIT, entry to ETYPE_ENTRY, and memory, event and
	 * exception to ETYPE_INFO. Any other value sets both types to INVALID.
	 */
	public void setActualType(int actualType2){
		switch (actualType2) {		
			case TTYPE_EXIT:
			case TTYPE_EXCEPTION_EXIT: {
				actualType = actualType2;
				setSelectedType(ETYPE_EXIT);
				break;
			}
			case TTYPE_ENTRY: {
				actualType = actualType2;
				setSelectedType(ETYPE_ENTRY);
				break;
			}
			case TTYPE_MEM: 
			case TTYPE_EVENT:
			case TTYPE_EXCEPTION:{
				actualType = actualType2;
				setSelectedType(ETYPE_INFO);
				break;
			}
			default: {
				actualType = INVALID;
				setSelectedType(INVALID);
			}
		}
	}

	public void setSymbol(String string){
		symbol = string;
	}
	public void setFormatString(String string) {
		formatString = string;
	}
	
	public void setParameterCount(int i){
		// Any negative count becomes INVALID, which lifts the bound on later setKeyIndex and
		// setInfoIndex calls.
		if(i<0){
			nParams = INVALID;
		} else {
			nParams = i;
		}
	}
	
	@Override
    public boolean equals(Object arg0_i) {
		if (!(arg0_i instanceof ViewEvent))
			return false;
		ViewEvent e = (ViewEvent) arg0_i;
		// component must be non-null on the argument, or equals throws NullPointerException.
		if (!(e.component.equals(component)))
			return false;
		if (e.tpID != tpID)
			return false;
		if (e.infoIndex != infoIndex)
			return false;
		if (e.keyIndex != keyIndex)
			return false;
		return true;
	}
	
	@Override
    public int hashCode(){
		// Uses the same four fields as equals, so equal events hash alike; a null component throws
		// here as well.
		int result = 17;
		result = 37 * result + component.hashCode();
		result = 37 * result + tpID;
		result = 37 * result + infoIndex;
		result = 37 * result + keyIndex;
		return result;
	}
}
