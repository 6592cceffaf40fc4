/*
 * Checked exception for corrupt input that records where the problem was found: a line, a column
 * and a source file name, all set only at construction.
 */
package com.ibm.java.diagnostics.common.datamodel.exceptions;

public class JavaDiagnosticsDataCorruptedException extends
		JavaDiagnosticsException {

	private static final long serialVersionUID = -7019596959369680016L;
	private int lineNumber;
	private int columnNumber;
    private String fileName;

	/**
	 * Keeps the underlying exception as the cause; the position values are stored as given, with
	 * no range check.
	 */
	public JavaDiagnosticsDataCorruptedException(Exception e, int lineNumber, int columnNumber, String fileName) {
		super(e);
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
        this.fileName = fileName;
	}

	public JavaDiagnosticsDataCorruptedException(String string, int lineNumber, int columnNumber, String fileName) {
		super(string);
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
        this.fileName = fileName;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}
	
    public String getSourceName() {
        return fileName;
    }
	
}
