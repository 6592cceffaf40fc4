/* Stand-in for the DTFJ dump viewer's table helper (not served by any registry): only the members the
 * project calls. */
package com.ibm.dtfj.tools.jdmpview.extensions;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A text table: a header row, then rows of cells printed in columns as wide as their widest cell.
 * Column property 1 aligns a column left, 2 aligns it right.
 */
public class BasicTable {
	public static final int LEFT = 1;
	public static final int RIGHT = 2;

	private final String[] headers;
	private int[] properties;
	private final List<String[]> rows = new ArrayList<String[]>();

	public BasicTable(String... headers) {
		this.headers = headers;
		this.properties = new int[headers.length];
		java.util.Arrays.fill(properties, LEFT);
	}

	public void setColProperties(int[] properties) {
		this.properties = properties;
	}

	public void addRow(Object... cells) {
		String[] row = new String[headers.length];
		for (int i = 0; i < row.length; i++) {
			row[i] = i < cells.length && cells[i] != null ? cells[i].toString() : "";
		}
		rows.add(row);
	}

	public int getNumRows() {
		return rows.size();
	}

	public void clear() {
		rows.clear();
	}

	public void displayData(PrintStream out) {
		out.print(toString());
	}

	public String toString() {
		int[] widths = new int[headers.length];
		for (int i = 0; i < headers.length; i++) {
			widths[i] = headers[i].length();
			for (String[] row : rows) {
				widths[i] = Math.max(widths[i], row[i].length());
			}
		}
		StringBuilder text = new StringBuilder();
		appendRow(text, headers, widths);
		for (int i = 0; i < headers.length; i++) {
			text.append(i == 0 ? "" : "  ").append("-".repeat(widths[i]));
		}
		text.append('\n');
		for (String[] row : rows) {
			appendRow(text, row, widths);
		}
		return text.toString();
	}

	private void appendRow(StringBuilder text, String[] cells, int[] widths) {
		for (int i = 0; i < cells.length; i++) {
			boolean right = i < properties.length && properties[i] == RIGHT;
			String format = "%" + (right ? "" : "-") + widths[i] + "s";
			text.append(i == 0 ? "" : "  ").append(String.format(format, cells[i]));
		}
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == ' ') {
			end--;
		}
		text.setLength(end);
		text.append('\n');
	}
}
