/*
 * Renders lists of BITableResultData rows as HTML table text for a MAT TextResult. In portrait
 * layout there is one header row of labels, then one row per data object. In landscape layout
 * there is one row per heading: its label, then one cell per data object. Every cell value goes
 * through BIMessage.getConvertedValue with the heading of its column.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import java.util.List;

import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;

/**
 * To display the produced data for this plugin
 */
public class BITableResult extends TextResult {

    /**
     * Splits between a non-uppercase character and an uppercase one, and between a lowercase
     * letter and a digit. "nStartTime" gives n, Start, Time, which the header code turns into "N
     * Start Time"; "time1" gives "Time 1".
     */
    private static final String DIVIDER_PATTERN = "(?<=[^\\p{Upper}])(?=\\p{Upper})|(?<=[\\p{Lower}])(?=\\d)";
    private List<?> dataObjs;
    private String[] headings;

    /**
     * This constructor always produces the portrait layout.
     */
    public BITableResult(List<?> objects, ISnapshot snapshot, String... headings) {
        // Starts with empty text flagged as HTML; the constructor body then replaces the text with
        // the built table.
        super("", true);
        this.dataObjs = objects;
        this.headings = headings;
        setText(createTable(snapshot));
    }

    public BITableResult(List<?> objects, ISnapshot snapshot,boolean landscape, String... headings) {
        super("", true);
        this.dataObjs = objects;
        this.headings = headings;
        if (!landscape) {
        	setText(createTable(snapshot));
        }else{
        	setText(createLandScapeTable(snapshot));
        }
    }

    private String createTable(ISnapshot snapshot) {
        StringBuffer html = new StringBuffer();
        html.append("<table class=\"result\">");
        html.append("<thead><tr>");
        for (String heading : headings) {
            html.append("<th>");
            // Labels from BIMessage are split as well, then each piece is capitalised and the
            // pieces are joined with spaces.
            String[] tokens = BIMessage.getMessage(heading.trim()).split(DIVIDER_PATTERN);
            String header = "";
            for (String token : tokens) {
                header += token.substring(0, 1).toUpperCase();
                header += token.substring(1);
                header += " ";
            }
            html.append(header.trim());
            html.append("</th>");
        }
        html.append("</thead><tbody>");
        for (Object data : dataObjs) {
            html.append("<tr>");
            for (int col = 0; col < headings.length; col++) {
                html.append("<td>");
                try {
                    BITableResultData dataObj = (BITableResultData) data;
                    Object obj = null;
                    try {
                        // A row shorter than the headings gives a null here, which shows as
                        // "<null>".
                        obj = dataObj.getValue(col);
                    }catch(IndexOutOfBoundsException e) {
                        obj = null;
                    }

                    String value = "<null>";
                    if (obj != null) {
                        value = obj.toString();
                    }
                    
                    // NumberFormatException is an IllegalArgumentException, so a non-numeric value
                    // in a timestamp column is caught below and leaves the cell empty.
                    String convertedValue = BIMessage.getConvertedValue(value, headings[col], snapshot);
                    html.append(convertedValue);

                } catch (SecurityException | IllegalArgumentException e) {
                }
                html.append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</tbody></table>");
        return html.toString();
    }
    
    private String createLandScapeTable(ISnapshot snapshot) {
        StringBuffer html = new StringBuffer();
        html.append("<table class=\"result\">");
        html.append("<tbody>");
        for (int col = 0; col < headings.length; col++) {
            html.append("<tr>");
            html.append("<td>");
            // Landscape labels are used as returned, without camel-case splitting.
            html.append(BIMessage.getMessage(headings[col]));
            html.append("</td>");
            for (Object data : dataObjs) {
                try {
                    html.append("<td>");
                    BITableResultData dataObj = (BITableResultData) data;
                    // Unlike createTable, an index past the end of a row is not caught here.
                    Object obj = dataObj.getValue(col);
                    String value = "<null>";
                    if (obj != null) {
                        value = obj.toString();
                    }
                    
                    String convertedValue = BIMessage.getConvertedValue(value, headings[col], snapshot);

                    html.append(convertedValue);

                } catch (SecurityException | IllegalArgumentException e) {
                }
                html.append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</tbody></table>");
        return html.toString();
    }
}
