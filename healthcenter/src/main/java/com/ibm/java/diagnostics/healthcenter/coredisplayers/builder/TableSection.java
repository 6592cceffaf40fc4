/*
 * Holds a table section whose output depends on the format. XML output takes the text written to a
 * byte stream shared with the caller, while JSON output builds an object from the titles, rows and
 * optional totals given through the setters. Both store the chosen text with setData before
 * handing over to the parent's rendering.
 */
package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

import java.io.ByteArrayOutputStream;

public class TableSection extends Container {

	private String[][] table;
	private String[] titles;
	private String[] totals;
	/**
	 * Supplied by the caller and only assigned here, so toXML sees whatever has been written to it
	 * by the time it runs.
	 */
	private final ByteArrayOutputStream bytes;

	public TableSection(Container parent, ByteArrayOutputStream bytes) {
		super(parent, "section"); //$NON-NLS-1$
		this.bytes = bytes;
		this.setAttribute("type", "table"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setData(String[][] table) {
		this.table = table;
	}

	@Override
	protected String toXML() {
		// The String argument selects a setData overload other than this class's String[][]
		// setter.
		setData(bytes.toString()); 
		return super.toXML();
	}

	@Override
	protected String toJSON() {
		StringBuilder sb = new StringBuilder();
		sb.append("{ \"titles\" : ["); //$NON-NLS-1$
		for (int i = 0; i < titles.length; i++) {
			sb.append("\""); //$NON-NLS-1$
			sb.append(titles[i]);
			sb.append("\""); //$NON-NLS-1$
			// Every element except the last is followed by a comma.
			if (i != titles.length - 1) {
				sb.append(",");  //$NON-NLS-1$
			}
		}
		sb.append("], \"table\" : [");  //$NON-NLS-1$
		for (int i = 0; i < table.length; i++) {
			sb.append("[");		  //$NON-NLS-1$
			for (int j = 0; j < table[i].length; j++) {
				sb.append("\"");  //$NON-NLS-1$
				sb.append(table[i][j]);
				sb.append("\"");  //$NON-NLS-1$
				if (j != table[i].length - 1) {
					sb.append(",");  //$NON-NLS-1$
				}
			}
			sb.append("]");  //$NON-NLS-1$
			if (i != table.length - 1) {
				sb.append(",");  //$NON-NLS-1$
			}
		}
		sb.append("]");  //$NON-NLS-1$
		if (totals != null) {
			sb.append(", \"totals\" : [");  //$NON-NLS-1$
			for (int i = 0; i < totals.length; i++) {
				sb.append("\"");  //$NON-NLS-1$
				sb.append(totals[i]);
				sb.append("\"");  //$NON-NLS-1$
				if (i != totals.length - 1) {
					sb.append(",");  //$NON-NLS-1$
				}
			}
			sb.append("]");  //$NON-NLS-1$
		}
		sb.append("}");  //$NON-NLS-1$
		setData(sb.toString());
		return super.toJSON();
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public void setTotals(String[] totals) {
		this.totals = totals;
	}
}
