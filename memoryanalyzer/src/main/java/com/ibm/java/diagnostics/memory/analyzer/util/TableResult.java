/*
 * Builds an HTML table from a list of row objects and column headings, once, in the constructor,
 * as the text of a MAT text result. Each heading is split at case changes into capitalized words
 * for the header cell. Each cell value comes from calling, by reflection, the row's no-argument
 * get-method named after the heading. Getters annotated with ObjectLink have their non-null values
 * wrapped in object links.
 */
package com.ibm.java.diagnostics.memory.analyzer.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.mat.query.results.TextResult;

public class TableResult extends TextResult {
	private List<?> dataObjs;
	private String[] headings;
	
	private static final String DIVIDER_PATTERN = "(?<=[^\\p{Upper}])(?=\\p{Upper})|(?<=[\\p{Lower}])(?=\\d)"; // In order: before upper case preceded by a non-upper case, and before digits preceded by a lower-case letter
	
	public TableResult(List<?> objects, String... headings) {
		super("", true);
		this.dataObjs = objects;
		this.headings = headings;
		setText(createTable());
	}
	
	/**
	 * Create the HTML required to display the table
	 * @return HTML string for a MAT results table
	 */
	private String createTable() {
		StringBuffer html = new StringBuffer();
		html.append("<table class=\"result\">");
		html.append("<thead><tr>");
		for (String heading : headings) {
			html.append("<th>");
			// For example, "heapSize2" splits into "heap", "Size" and "2" and becomes "Heap Size
			// 2".
			String[] tokens = heading.split(DIVIDER_PATTERN);
			String header = "";
			for (String token : tokens) {
				// Capitalize
				header += token.substring(0,1).toUpperCase();
				header += token.substring(1);
				header += " ";
			}
			html.append(header.trim());
			html.append("</th>");
		}
		html.append("</thead><tbody>");
		
		for (Object data : dataObjs) {
			html.append("<tr>");
			for (String heading : headings) {
				html.append("<td>");
				String methodName = heading.substring(0,1).toUpperCase() + heading.substring(1); // Capitalize
				methodName = "get" + methodName;
				Method getter;
				try {
					// getDeclaredMethod finds only methods declared on the row's own class, not
					// inherited ones; if the lookup or the call fails, the cell stays empty.
					getter = data.getClass().getDeclaredMethod(methodName);
					Object obj = getter.invoke(data);
					String value = "<null>";
					if (obj != null) {
						value = obj.toString();
					}
					if (getter.isAnnotationPresent(ObjectLink.class) && obj != null) {
						html.append("<a href=\"mat://object/");
						html.append(value);
						html.append("\">");
						html.append(value);
						html.append("</a>");
					} else {
						html.append(value);
					}
				} catch (SecurityException e) {
					
				} catch (NoSuchMethodException e) {
					
				} catch (IllegalArgumentException e) {
					
				} catch (IllegalAccessException e) {
					
				} catch (InvocationTargetException e) {
					
				}
				html.append("</td>");
			}
			html.append("</tr>");
		}
		html.append("</tbody></table>");
		return html.toString();
	}

}
