/*
 * Writes an HTML table that reports, for one tuple data ID, how many data points each tuple holds.
 * The table has a single Total heading, plus a Variant heading when the data set has more than one
 * variant.
 */
package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * Class for writing a tuple data table containing a count of the number of data
 * points.
 * 
 *
 */
public class CountTableTupleDataWriter extends TupleDataWriter {
    private static final String TOTAL = Messages.getString("HTMLReportDisplayer.total");

    /**
     * Constructor
     * 
     * @param ds
     * @param props
     * @param agd
     * @param output
     * @param id
     * @param reportFile
     */
    protected CountTableTupleDataWriter(DataSet ds, OutputProperties props,
            AggregateData agd, BufferedWriter output, ID id, File reportFile) {
        super(ds, props, agd, output, id, reportFile);

    }

    @Override
    protected void writeColumnHeadings() throws IOException {
        buffer.write(NEWLINE);
        openRow();
        if (dataSet.getVariants().length > 1) {
            // Span 1 suffices because this table has only one heading row.
            addTableHeader(VARIANT, 1);
        }
        addTableHeader(TOTAL, 1);

        closeRow();
        oddRow = false;
    }

    @Override
    protected void addRow(TupleData tupleData) throws IOException {
        if (tupleData != null) {
            buffer.write(NEWLINE);
            // The count is taken from tupleData.length(), written as a plain decimal string.
            addTableCell(Integer.toString(tupleData.length()));
            buffer.write(NEWLINE);
        } else {
            // A missing tuple is reported as a count of 0 rather than as a blank cell, unlike the
            // arithmetic and frequency writers.
            buffer.write(NEWLINE);
            addTableCell(Integer.toString(0));
            buffer.write(NEWLINE);
        }
    }
}
