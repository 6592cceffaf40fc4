/*
 * Base of the HTML report table writers. It holds the data set, the ID being reported, the
 * representative aggregate data and the output writer, and supplies helpers that emit headings,
 * tables, rows and cells as raw HTML strings. write() is the entry point and calls the subclass's
 * writeData only when the representative data has an entry for the ID. Row tags are emitted only
 * when usingTable is set, while cell and header tags are always emitted, so subclasses set
 * usingTable before opening rows. The oddRow flag, shared with subclasses, picks the cell style
 * for striping.
 */
package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Abstract parent class for writing a data table.
 * 
 *
 */
public abstract class DataWriter {
    private static final String REPRESENTATIVE = Messages.getString("DataWriter.representative"); //$NON-NLS-1$
    protected static final String VARIANT = Messages.getString("HTMLReportDisplayer.variant"); //$NON-NLS-1$
    protected static final String NA = Messages.getString("DataWriter.data.not.available"); // //$NON-NLS-1$
    private static final String TD_HEADER_OPEN = "<td class=\"header\" rowspan=\"";
    private static final String TD_HEADER_OPEN_HORIZONTAL = "<td class=\"header\" colspan=\"";
    private static final String ANCHOR_OPEN = "<a tabindex=\"0\"  name=\"";
    private static final String ANGLE_BRACKET_CLOSE = "\">";
    private static final String PARAGRAPH_COMPLETE = "<p/>";
    private static final String ANCHOR_CLOSE = "</a>";
    protected static final String CLOSE_ANGLE_BRACKET = "\">";
    protected static final String EMPTY_STRING = "";
    private static final String SPACE = " ";
    protected static final double FRACTION_OF_WINDOW_WIDTH_TO_FILL = 0.7;
    protected static final double HEIGHT_WIDTH_RATIO = 0.75;
    /**
     * Platform line separator, used only to lay out the HTML source; browsers treat it as
     * whitespace.
     */
    protected static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
    private static final String TABLE_ROW_CLOSE = "</tr>";
    /**
     * Each row starts on a new source line.
     */
    private static final String TABLE_ROW_OPEN = NEWLINE + " <tr>";
    private static final String DATA_HEADER_CLOSE = "</h2> " + NEWLINE; //$NON-NLS-1$
    private static final String DATA_HEADER_OPEN = "<h2> " + NEWLINE; //$NON-NLS-1$
    private static final String TABLE_CLOSE = "</table>"; //$NON-NLS-1$
    private static final String TABLE_OPEN = "<table class=\"results\">"; //$NON-NLS-1$
    private static final String TABLE_CELL_CLOSE = "</td>"; //$NON-NLS-1$
    private static final String TABLE_CELL_OPEN = "<td class=\"results\">"; //$NON-NLS-1$
    private static final String TABLE_CELL_OPEN_ODD = "<td class=\"resultsodd\">"; //$NON-NLS-1$
    private static final String TABLE_HEADER_CLOSE = "</td>"; //$NON-NLS-1$
    protected static final boolean SHOW_ONLY_TOP_LEVEL_DATA = true;
    protected static final boolean SHOW_COMMENTS = false;
    protected static final int MIN_NUMBER_TO_SHOW_LABEL = 1;
    protected static final Logger TRACE = LogFactory
            .getTrace(DataWriter.class);
    protected static final String NBSP = "&nbsp;";

    // dataSet containing the data
    protected DataSet dataSet = null;

    // file directory
    protected File directory;

    // data to display
    protected ID id;
    // stream to write to
    protected BufferedWriter buffer;
    // aggregate data
    protected AggregateData representativeData;

    // is this data represented as a table (as opposed to simple values)
    protected boolean usingTable;
    /**
     * Toggled by subclasses after each data row; openCell reads it to choose the odd or normal
     * cell class.
     */
    protected boolean oddRow = false;

    /**
     * A new helper is created for each writer; writeData implementations read report preferences
     * through it, such as whether to show tuple stats.
     */
    protected HTMLReportPreferencesHelper preferencesHelper;

    /**
     * Constructor
     * 
     * @param ds
     * @param id
     * @param agd
     * @param output
     */
    protected DataWriter(DataSet ds, ID id, AggregateData agd,
            BufferedWriter output) {
        this.dataSet = ds;
        this.id = id;
        this.buffer = output;
        this.representativeData = agd;
        preferencesHelper = new HTMLReportPreferencesHelper();

    }

    /**
     * Write the data.
     */
    public void write() throws IOException {
        // Nothing at all, not even the heading, is written when the representative data has no
        // entry for this ID.
        if (representativeData.getData(id) != null) {
            writeData();
        }
    }

    /**
     * Template method for writing the data
     * 
     * @throws IOException
     */
    protected abstract void writeData() throws IOException;

    /**
     * Close a table.
     * 
     * @throws IOException
     */
    protected void closeTable() throws IOException {
        buffer.write(TABLE_CLOSE);
        buffer.write(NEWLINE);
    }

    /**
     * Close a table row element.
     * 
     * @throws IOException
     */
    protected void closeRow() throws IOException {
        // usingTable starts false, so until a subclass sets it no row tags appear, although cells
        // are still written.
        if (usingTable) {
            buffer.write(TABLE_ROW_CLOSE);
        }
    }

    /**
     * Open a table row element.
     * 
     * @throws IOException
     */
    protected void openRow() throws IOException {
        if (usingTable) {
            buffer.write(TABLE_ROW_OPEN);
        }
    }

    /**
     * Write a table cell.
     * 
     * @param text
     * @throws IOException
     */
    protected void addTableCell(String text) throws IOException {
        openCell();
        buffer.write(text);
        closeCell();
    }

    /**
     * End a cell.
     * 
     * @throws IOException
     */
    protected void closeCell() throws IOException {
        buffer.write(TABLE_CELL_CLOSE);
    }

    /**
     * Begin a cell.
     * 
     * @throws IOException
     */
    protected void openCell() throws IOException {
        // Header cells written by addTableHeader ignore this flag; only data cells are striped.
        if (oddRow) {
            buffer.write(TABLE_CELL_OPEN_ODD);
        } else {
            buffer.write(TABLE_CELL_OPEN);
        }
    }

    /**
     * Write a table header.
     * 
     * @param text
     * @param span
     *            number of rows spanned by the header
     * @throws IOException
     */
    protected void addTableHeader(String text, int span) throws IOException {

        // The span becomes a rowspan, so span 2 makes this header cover its own row and the next
        // one; use addHorizontalTableHeader to span columns instead.
        buffer.write(TD_HEADER_OPEN + span + CLOSE_ANGLE_BRACKET);
        buffer.write(text);
        buffer.write(TABLE_HEADER_CLOSE);

    }
    
    /**
     * Same as addTableHeader, but the span is a colspan, so the header stretches across that many
     * columns.
     */
    protected void addHorizontalTableHeader(String text, int span) throws IOException {

        buffer.write(TD_HEADER_OPEN_HORIZONTAL + span + CLOSE_ANGLE_BRACKET);
        buffer.write(text);
        buffer.write(TABLE_HEADER_CLOSE);

    }

    /**
     * Writes the visible text inside an h2 element, followed by an empty anchor named after the id
     * with spaces removed, giving the heading a link target.
     */
    private void addHeading(String id, String text) throws IOException {
        buffer.write(DATA_HEADER_OPEN);
        buffer.write(text);
        buffer.write(ANCHOR_OPEN);
        buffer.write(stripSpaces(id));
        buffer.write(ANGLE_BRACKET_CLOSE);
        buffer.write(ANCHOR_CLOSE);
        buffer.write(DATA_HEADER_CLOSE);
    }

    private String stripSpaces(String string) {
        // replaceAll treats its first argument as a regex. A single space matches only literal
        // spaces, so tabs and other whitespace remain; for example, Pause times becomes
        // Pausetimes.
        return string.replaceAll(SPACE, EMPTY_STRING);
    }

    protected void openTable() throws IOException {
        // A paragraph break goes before the table to separate it from the preceding output.
        newLine();
        buffer.write(TABLE_OPEN);
    }

    protected void newLine() throws IOException {
        buffer.write(NEWLINE);
        buffer.write(PARAGRAPH_COMPLETE);
    }

    protected void addDataHeading() throws IOException {

        // The label becomes the anchor name and the display name the visible heading text.
        // getData(id) must be non-null here, which write() checks before calling writeData.
        String label = representativeData.getData(id).getLabel();
        String name = representativeData.getData(id).getDisplayName();
        addHeading(label, name);
    }

}
