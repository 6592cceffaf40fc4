/*
 * Writes an HTML table of arithmetic summaries for one tuple data ID: maximum, minimum, mean and
 * total. It writes one row per tuple. Column order comes from the TupleMetaData table fields.
 * writeColumnHeadings reads those fields from the representative aggregate data, and addRow reads
 * them from each tuple, so the cells line up with the headings only while both give the same field
 * order. Headings take two rows: the field names, then a unit label repeated under each field. A
 * null tuple yields a row of blank cells sized from the representative metadata.
 */
package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Class for writing a tuple data table containing arithmetic stats
 *
 */
public class ArithmeticTableTupleDataWriter extends TupleDataWriter {
    private static final String MAXIMUM = Messages.getString("HTMLReportDisplayer.maximum");
    private static final String MEAN = Messages.getString("HTMLReportDisplayer.mean");
    private static final String MINIMUM = Messages.getString("HTMLReportDisplayer.minimum");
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
    protected ArithmeticTableTupleDataWriter(DataSet ds,
            OutputProperties props, AggregateData agd, BufferedWriter output,
            ID id, File reportFile) {
        super(ds, props, agd, output, id, reportFile);

    }

    @Override
    protected void writeColumnHeadings() throws IOException {
        buffer.write(NEWLINE);
        openRow();
        if (dataSet.getVariants().length > 1) {
            // A span of 2 makes the variant cell cover both heading rows, the field-name row and
            // the unit row written below it.
            addTableHeader(VARIANT, 2);
        }

        // If this metadata is null, no field or unit headings are written and the single row
        // opened above is simply closed at the end.
        TupleMetaData metaData = representativeData.getTupleData(id)
                .getTupleMetaData();

        if (metaData != null) {
            for (TupleMetaData.TableField field : metaData.getTableFields()) {
                // Fields other than these four produce no header, and addRow skips them in the
                // same way, so columns stay aligned.
                switch (field) {
                case MAX:
                    addTableHeader(MAXIMUM, 1);
                    break;
                case MIN:
                    addTableHeader(MINIMUM, 1);
                    break;
                case MEAN:
                    addTableHeader(MEAN, 1);
                    break;
                case TOTAL:
                    addTableHeader(TOTAL, 1);
                    break;
                }
            }
            closeRow();
            openRow();
            String unitHeading = axis.getLabel();

            String units = outputProperties.getUnits(axis.getAxis());

            // axis type 1 gets no units suffix
            if (axis.getAxis().getType() != 1) {
                if (!units.isEmpty()) {
                    // For example, a label of Pause with units ms becomes Pause (ms); an empty
                    // units string leaves the label unchanged.
                    unitHeading = MessageFormat.format("{0} ({1})", unitHeading, units); //$NON-NLS-1$
                }
            }

            // One unit cell per table field, so the second heading row is as wide as the
            // field-name row.
            for (int i = 0; i < metaData.getTableFields().length; ++i) {
                addTableHeader(unitHeading, 1);
            }
        }

        closeRow();
        // Reset the striping so the first data row opens its cells with the non-odd class.
        oddRow = false;
    }

    @Override
    protected void addRow(TupleData tupleData) throws IOException {
        if (tupleData != null) {
            // Units are looked up per tuple, and each statistic below is both computed and
            // formatted in those units.
            String yUnits = outputProperties.getYUnits(tupleData);
            TupleMetaData metaData = tupleData.getTupleMetaData();
            // A tuple without metadata writes nothing at all, not even the newlines.
            if (metaData != null) {
                buffer.write(NEWLINE);
                for (TupleMetaData.TableField field : metaData.getTableFields()) {
                    switch (field) {
                    case MAX:
                        addTableCell(tupleData.getYAxis().formatUnconverted(
                                tupleData.getMaxY(yUnits), yUnits));
                        break;
                    case MIN:
                        addTableCell(tupleData.getYAxis().formatUnconverted(
                                tupleData.getMinY(yUnits), yUnits));
                        break;
                    case MEAN:
                        addTableCell(tupleData.getYAxis().formatUnconverted(
                                tupleData.getMeanY(yUnits), yUnits));
                        break;
                    case TOTAL:
                        addTableCell(tupleData.getYAxis().formatUnconverted(
                                tupleData.getTotalY(yUnits), yUnits));
                        break;
                    }
                }

                buffer.write(NEWLINE);
            }
        } else {
            // With no tuple for this variant, one blank cell per representative table field keeps
            // the row as wide as the headings.
            buffer.write(NEWLINE);
            TupleMetaData metaData = representativeData.getTupleData(id)
                    .getTupleMetaData();
            if (metaData != null) {
                for (int i = 0; i < metaData.getTableFields().length; ++i) {
                    addTableCell(NBSP);
                }
            }

            buffer.write(NEWLINE);
        }
    }

}
