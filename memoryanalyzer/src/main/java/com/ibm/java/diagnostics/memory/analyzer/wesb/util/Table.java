/*
 * Builds an HTML table as a string. The header cells come from the constructor array, and the rows
 * are collected through addRow. toString puts together the inline stylesheet, the header and the
 * body, and the chosen style decides each row's CSS class.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import java.util.ArrayList;

public class Table {
	/**
	 * Defines the alternate0, alternate1 and highlight row classes that the generated or
	 * caller-supplied row classes refer to.
	 */
	public String tableStyle = "<style type=\"text/css\">table.sample {" +
			"\tborder-width: 1px;" +
			"\tborder-spacing: 0px;" +
			"\tborder-style: solid;" +
			"\tborder-color: black;" +
			"\tborder-collapse: collapse;" +
			"\t}table.sample th {" +
			"\tborder-width: 1px;" +
			"\tpadding: 1px;" +
			"\tborder-style: solid;" +
			"\tborder-color: black;" +
			"\tbackground-color: #CCCCCC;" +
			"\t-moz-border-radius: ;}table.sample td {" +
			"\tborder-width: 1px;" +
			"\tpadding: 1px;" +
			"\tborder-style: solid;" +
			"\tborder-color: black;" +
			"\tbackground-color: white;" +
			"\t-moz-border-radius: ;}table.sample tr.highlight td {" +
			"\tbackground-color: red; }table.sample tr.alternate0 td {" +
			"\tbackground-color: white; }table.sample tr.alternate1 td {" +
			"\tbackground-color: #F0F0F0; }</style>";
	private int style;
	/**
	 * These values match the literal cases 2 and 3 in generateTableRows; any other style renders
	 * rows with no class.
	 */
	public static int DEFAULT = 1;
	public static int ALTERNATE = 2;
	public static int HIGHLIGHT = 3;
	private String[] header;
	private ArrayList<String[]> rows;
	
	public Table(String[] header){
		style = DEFAULT;
		this.header = header;
		this.rows = new ArrayList<String[]>();
	}
	public Table(String[] header, int style){
		this.style = style;
		this.header = header;
		this.rows = new ArrayList<String[]>();
	}
	public void addRow(String[] row){
		rows.add(row);
	}

	private String generateHeaderRow(){
		StringBuilder result = new StringBuilder();
		result.append("<thead>");
		for(String column : header){
			// Column text is appended as given, with no escaping.
			result.append("<th>" + column + "</th>");
		}
		result.append("</thead>");
		return result.toString();
	}
	
	private String generateTableRows(){
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (String[] row : rows){
			String rowClass = "";
			int startPos = 0;
			switch(this.style){
			case 2:
				// Classes alternate row by row: rows 0, 1 and 2 get alternate0, alternate1 and
				// alternate0.
				rowClass = "alternate" + (i++ % 2);
				break;
			case 3:
				// Only the first row gets a class (alternate1), and every later row gets none.
				rowClass = (i++ == 0) ? "alternate1" : "";
				break;
			default:
				rowClass = "";
				break;
			}
			
			// an extra leading column carries the row's CSS class
			if(row.length > header.length){
				// This replaces any class chosen by the style. With a two-column header, the row
				// {"highlight","a","b"} gives <tr class=highlight> with cells a and b.
				rowClass = row[0];
				startPos = 1;
			}
			
			result.append("<tr" + (rowClass.equals("") ? "" : " class=" + rowClass) + ">");
			for(int item = startPos;item < row.length;item++){
				result.append("<td>" + row[item] + "</td>");
			}
			result.append("</tr>");
		}
		return result.toString();
		
	}
	@Override
	public String toString(){
		StringBuilder html = new StringBuilder();
		// The stylesheet is written out again on every toString call, in front of each table.
		html.append(tableStyle);
		html.append("<table class=sample>");
		html.append(generateHeaderRow());
		html.append(generateTableRows());
		html.append("</table>");
		return html.toString();
	}
}
