package com.ibm.java.diagnostics.visualizer.displayer.tabbed;

import com.ibm.java.diagnostics.visualizer.coredisplayers.selection.GCAndMemoryVisualizerSelectionProvider;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.display.AxisSelection;
import com.ibm.java.diagnostics.visualizer.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.visualizer.display.SequenceIDAwareDisplayer;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Uses a SWT Table to display a formatted data set. It displays all data points
 * into a table and uses scan list searching for the user feature that allows
 * the selection of a timestamp and move the table cursor automatically.
 * <p>
 * The displayer uses the selection listener framework to fire selection event
 * when the user changes the selected rows.
 * </p>
 */
public class TabbedDataDisplayer extends DataDisplayerImpl implements SequenceIDAwareDisplayer, SelectionListener, MouseMoveListener {
	
    /**
     * Data key set on title rows to tell them apart from data rows.
     */
    private static final String HEADER = "HEADER"; //$NON-NLS-1$

    private Composite composite;
    
    private ISelectionProvider selectionProvider;

    private DataSet dataSet = null;

    private Table table;

    /**
     * Returned when no sequence UID can be read or found.
     */
    private static final int UNSET = -1;

    /**
     * The number of non-data rows at the top: a units row, plus a variant-label row when there is
     * more than one variant.
     */
    private int titleRows = 0;
    
    private static final String COLON = ": "; //$NON-NLS-1$

    private static final String FILE_EXTENSION = ".txt"; //$NON-NLS-1$
    
    private static final String FILE_EXTENSION2 = ".csv"; //$NON-NLS-1$
    
    private static final String WILDCARD = "*"; //$NON-NLS-1$
    
    private static final String QUOTE = String.valueOf('"');

    private static final String DOUBLEQUOTES = new StringBuilder(String.valueOf(QUOTE)).append(QUOTE).toString();
    
    private static final Logger TRACE = LogFactory.getTrace(TabbedDataDisplayer.class);

    private static final String VARIANT = com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages.getString("TextDataDisplayer.variant"); //$NON-NLS-1$
    
    private static final String DATE_FORMAT = com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages.getString("DateUnitConverter.date.format"); //$NON-NLS-1$
    
    private static final String NORMALISED_DATE_FORMAT = com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages.getString("DateUnitConverter.normalised.date.format"); //$NON-NLS-1$
    
    private static final String NORMALISED_TIMESTAMP_FORMAT = com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages.getString("DateUnitConverter.normalised.timestamp.format"); //$NON-NLS-1$
    
    private Point lastMouse = new Point(0,0);
    
    /**
     * Maps column header text to the axis shown in that column. It is cleared on every display.
     */
    private final Map<String, DataAxis> axes = new HashMap<String, DataAxis>();

    private boolean gcNumberAvailable = false;
    
    private Shell shell = null;

    private static final String UID_LABEL = com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages.getString("TabbedDataDisplayer.unique.id.column.header"); //$NON-NLS-1$
    
    public TabbedDataDisplayer() {
        this.selectionProvider = new GCAndMemoryVisualizerSelectionProvider();
    }

    @Override
    public void dispose() {
        if (composite != null) {
            composite.dispose();
        }
    }

    @Override
    public void print() throws GCAndMemoryVisualizerException {
    }

    @Override
    public Object display(DataSet dataSet, OutputProperties outputProperties) {
        TRACE.entering(className, "display"); //$NON-NLS-1$
        axes.clear();
        String key = this.getClass().getName();
        composite = (Composite) outputProperties.getDisplayerProperties(key);
        // When no live composite is supplied, a private shell hosts the table so that save and
        // copy still have a table to read.
        if (composite == null || composite.isDisposed()) {
            Display display = Display.getCurrent();
            shell = new Shell(display);
            composite = new Composite(shell, SWT.NONE);
            composite.setBounds(0, 0, 100, 100);
        }
        FillLayout layout = new FillLayout();
        layout.type = SWT.VERTICAL;
        composite.setLayout(layout);
        composite.layout();
        // dataSet must be set before writeToTable, because calculateNumTitleRows reads the field
        // rather than the parameter.
        this.dataSet = dataSet;
        writeToTable(dataSet, outputProperties);
        composite.layout();
        TRACE.exiting(className, "display"); //$NON-NLS-1$
        return composite;
    }

    @Override
    public void save(String name) throws GCAndMemoryVisualizerException {
        TRACE.entering(className, "save"); //$NON-NLS-1$
        try {
            if (name != null) {
                FileWriter writer = new FileWriter(name);
                String separator = (new TabbedDataPreferenceHelper()).getSeparator();
                String newline = System.getProperty("line.separator"); //$NON-NLS-1$
                // The column order is taken from the table, so the file follows the column
                // arrangement the user sees.
                int[] colOrder = table.getColumnOrder();
                TableColumn[] cols = table.getColumns();
                for (int i = 0; i < colOrder.length; i++) {
                    // Column 0 is the hidden UID column and is left out of the output.
                    if (colOrder[i] != 0) { // don't write out the UID column
                        String fieldStr = cols[colOrder[i]].getText();
                        writer.write(escapeField(fieldStr, separator, newline));
                        if (i < colOrder.length - 1) {
                            writer.write(separator);
                        }
                    }
                }
                writer.write(newline);
                TableItem[] items = table.getItems();
                for (int j = 0; j < items.length; j++) {
                    for (int i = 0; i < colOrder.length; i++) {
                        if (colOrder[i] != 0) { // don't write out the UID column
                            String fieldStr = items[j].getText(colOrder[i]);
                            writer.write(escapeField(fieldStr, separator, newline));
                            if (i < colOrder.length - 1) {
                                writer.write(separator);
                            }
                        }
                    }
                    writer.write(newline);
                }
                writer.close();
            }
        } catch (IOException e) {
            throw new GCAndMemoryVisualizerException(e);
        } finally {
            TRACE.exiting(className, "save"); //$NON-NLS-1$
        }
    }

    @Override
    public void copyToClipboard() {
        TableItem[] items = table.getSelection();
        if (items != null && items.length != 0) {
            String text = getTableData(table, items);
            if (text.length() > 0) {
                Clipboard clipboard = new Clipboard(Display.getCurrent());
                TextTransfer transfer = TextTransfer.getInstance();
                clipboard.setContents(new Object[] {
                    text.toString()
                }, new Transfer[] {
                    transfer
                });
            }
        }
    }

    @Override
    public String[] getFileSaveExtensions() {
        return new String[] {
            WILDCARD + FILE_EXTENSION, WILDCARD + FILE_EXTENSION2
        };
    }

    @Override
    public String getDefaultFileSaveExtension() {
        return FILE_EXTENSION;
    }

    /**
     * Compares two strings of the appropriate formatting to produce a sensible ordering (ie: 1 < 10) 
     * 
     * @param s1
     * @param s2
     * @return the result of the comparison
     */
    public int compareTo(final String s1, final String s2) {

        // check to see if both strings are date strings
        try {
            // Each format is tried in turn, and the first that parses both strings decides the
            // order. Text that parses under no format falls through to the numeric and then the
            // lexical comparison.
            DateFormat timeFormat = new SimpleDateFormat(DATE_FORMAT);
            Date time1 = timeFormat.parse(s1);
            Date time2 = timeFormat.parse(s2);
            int ret = time1.compareTo(time2);
            return ret;
        } catch (ParseException e) {
            // continue on
        }

        try {
            DateFormat timeFormat = new SimpleDateFormat(NORMALISED_DATE_FORMAT);
            Date time1 = timeFormat.parse(s1);
            Date time2 = timeFormat.parse(s2);
            int ret = time1.compareTo(time2);
            return ret;
        } catch (ParseException e) {
            // continue on
        }       
        
        try {
            DateFormat timeFormat = new SimpleDateFormat(NORMALISED_TIMESTAMP_FORMAT);
            Date time1 = timeFormat.parse(s1);
            Date time2 = timeFormat.parse(s2);
            int ret = time1.compareTo(time2);
            return ret;
        } catch (ParseException e) {
            // continue on
        }

        // now check to see if the strings are time-like using standard java methods
        try {
            DateFormat timeFormat = new SimpleDateFormat("mm:ss"); //$NON-NLS-1$
            Date time1 = timeFormat.parse(s1);
            Date time2 = timeFormat.parse(s2);
            int ret = time1.compareTo(time2);
            return ret;
        } catch (ParseException e) {
            // continue on
        }

        // now check to see if both strings are numbers
        try {
            // Numeric comparison gives "9" < "10", where the string comparison would put "10"
            // first.
            double d1 = Double.parseDouble(s1);
            double d2 = Double.parseDouble(s2);
            int ret = Double.compare(d1, d2);
            return ret;
        } catch (NumberFormatException ex) {
            // not numbers, fall through to a plain string comparison
        }

        // finally, just compare the strings
        return s1.compareTo(s2);
    }

    /**
     * The table is rebuilt on every call. The first pass over the IDs builds the UID column, the X
     * column, the title rows and any per-variant x columns. The second pass adds one Y column per
     * tuple and fills in the rows.
     */
    private void writeToTable(DataSet dataSet, OutputProperties outputProperties) {
        Iterator ids = outputProperties.getTupleFieldsToDisplay().getAllIDsToDisplay();

        if (table != null) {
            table.setMenu(null);
            table.removeSelectionListener(this);
            table.dispose();
            table = null;
        }
        table = new Table(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        this.table.addSelectionListener(this);
        this.table.addMouseMoveListener(this);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        Menu menu = this.composite.getMenu();
        this.table.setMenu(menu);
        
        int cols = 0;
        // Indexed by variant. A value of 0 means no x column has been assigned yet; that is
        // unambiguous because column 0 is always the UID column.
        int[] colToUseForX = new int[dataSet.getVariants().length];

        calculateNumTitleRows();
        while (ids.hasNext()) {
            ID id = (ID) ids.next();
            Variant[] variants = dataSet.getVariants();
            for (int variantIndex = 0; variantIndex < variants.length; variantIndex++) {
                Variant variant = variants[variantIndex];
                TupleData td = variant.getTupleData(id);
                if (td != null) {
                    String originalUnits = outputProperties.getXUnits(td);
                    gcNumberAvailable = false;
                    String[] availableUnits = td.getXAxis().getPossibleUnits();
                    for (int i = 0; i < availableUnits.length; ++i) {
                        if (VGCAxes.GC_NUMBER.equals(availableUnits[i])) {
                            gcNumberAvailable = true;
                            break;
                        }
                    }
                    // Only the first tuple seen reaches this block. It creates the hidden UID
                    // column 0 and column 1, the GC-number or x column that every later column is
                    // aligned against, followed by the title rows, so data rows start at index
                    // titleRows.
                    if (cols == 0) {
                        TableColumn column = new TableColumn(table, SWT.RIGHT);
                        String label = UID_LABEL;
                        column.setText(label);
                        column.setResizable(false);
                        column.setWidth(0);
                        cols++;
                        column = new TableColumn(table, SWT.RIGHT);
                        XDataAxis axis = td.getXAxis();
                        String units = outputProperties.getUnits(axis.getAxis());
                        if (gcNumberAvailable) {
                            units = VGCAxes.GC_NUMBER;
                        }
                        // A converter that does not rename the axis (such as a CSV unit's) has no
                        // label of its own, and the axis's label is shown, as DataAxis.getLabel does.
                        String xLabel = axis.getConverterDefinition(units).getLabel();
                        column.setText(xLabel != null ? xLabel : axis.getAxis().getLabel());
                        column.addSelectionListener(new SortingListener());
                        cols++;
                        for (int k = 0; k < titleRows; k++) {
                            TableItem subtitle = new TableItem(table, SWT.NONE);
                            subtitle.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                            subtitle.setData(HEADER, new Object());
                        }
                        // Row 0 is the units row. Row 1, when present, holds the variant labels.
                        TableItem unittitle = table.getItem(0);
                        unittitle.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                        unittitle.setText(1, units);

                    }

                    // check to see if it's usable to align the x values 
                    // (ie: different types don't have a common x either as they have different x axis or the axis was displayed as gc#)
                    boolean useXCol = (!VGCAxes.GC_NUMBER.equals(originalUnits)) && gcNumberAvailable;
                    if (useXCol && (colToUseForX[variantIndex] == 0)) {
                        String label = td.getXAxis().getLabel();
                        String units = outputProperties.getXUnits(td);
                        // An existing column at this index is reused rather than a second one
                        // created.
                        TableColumn column = (cols >= table.getColumnCount()) ? new TableColumn(table, SWT.RIGHT) : table.getColumn(cols);
                        column.setMoveable(true);
                        column.setToolTipText(VARIANT + COLON + variant.getLabel());
                        column.addSelectionListener(new SortingListener());
                        colToUseForX[variantIndex] = cols;
                        column.setText(label);

                        TableItem unittitle = table.getItem(0);
                        unittitle.setText(cols, units);

                        addVariantLabels(cols, variant);

                        cols++;
                    }
                    addSubheaders(cols, variant);
                }

            }
        }
        // A fresh iterator is needed because the first pass consumed the previous one.
        ids = outputProperties.getTupleFieldsToDisplay().getAllIDsToDisplay();
        // we have the columns and headings, now populate it
        while (ids.hasNext()) {
            ID id = (ID) ids.next();
            Variant[] variants = dataSet.getVariants();
            for (int variantIndex = 0; variantIndex < variants.length; variantIndex++) {
                Variant variant = variants[variantIndex];
                TupleData td = variant.getTupleData(id);
                if (td != null) {
                    DataAxis axis = td.getXAxis();
                    String originalUnits = outputProperties.getXUnits(td);
                    // axes is keyed by column header text so that setSelection can map the hovered
                    // column back to its axis.
                    axes.put(td.getXAxis().getLabel(), axis);
                    gcNumberAvailable = false;
                    String[] availableUnits = td.getXAxis().getPossibleUnits();
                    for (int i = 0; i < availableUnits.length; ++i) {
                        if (VGCAxes.GC_NUMBER.equals(availableUnits[i])) {
                            gcNumberAvailable = true;
                            break;
                        }
                    }

                    // check to see if it's usable to align the x values 
                    // (ie: different types don't have a common x either as they have different x axis or the axis was displayed as gc#)
                    boolean useXCol = (!VGCAxes.GC_NUMBER.equals(originalUnits)) && gcNumberAvailable;
                    if (useXCol && (colToUseForX[variantIndex] == 0)) {
                        colToUseForX[variantIndex] = cols;
                        addVariantLabels(cols, variant);
                        cols++;
                    }

                    createYColumn(cols, variant, td, outputProperties);
                    addSubheaders(cols, variant);
                    // Used only when useXCol is true. Otherwise it may still be 0.
                    int currentColumn = colToUseForX[variantIndex];

                    populateColumn(cols, td, outputProperties, useXCol, currentColumn);
                    cols++;
                }
            }

        }
        // pack() resizes every column, including the UID column. That column is therefore forced
        // back to width 0 afterwards.
        for (int i = 0; i < table.getColumnCount(); i++) {
            table.getColumn(i).pack();
        }

        // Hide the UID column
        if (table.getColumnCount() > 0) {
            table.getColumn(0).setWidth(0);
        }

        final String label = com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes.COLLECTION;

        // Hide the Collection column
        if (table.getColumnCount() > 1 && table.getColumn(1).getText().equalsIgnoreCase(label)) {
            table.getColumn(1).setWidth(0);
        }

        // paint the title rows with a gradient background
        table.addListener(SWT.EraseItem, new Listener() {
            public void handleEvent(Event event) {
                int itemIndex = table.indexOf((TableItem) event.item);
                // Only the title rows get custom painting. Data rows keep the native background.
                if (itemIndex < titleRows) {
                    GC gc = event.gc;
                    gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                    gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                    // The bottom seventh of the row gets the gradient strip and the rest is filled
                    // flat. For example, a 21-pixel row gives a 3-pixel strip and an 18-pixel flat
                    // fill.
                    int gradientHeight = event.height / 7;
                    gc.fillGradientRectangle(event.x, event.y + event.height - gradientHeight, event.width, gradientHeight, true);

                    gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                    gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                    gc.fillRectangle(event.x, event.y, event.width, event.height - gradientHeight);

                    // draw separator line between item and header
                    int lineX = event.x + event.width - 2;
                    gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
                    gc.fillGradientRectangle(lineX, event.y + gradientHeight, 1, event.height - 2 * gradientHeight, false);

                    // Clearing SWT.BACKGROUND stops the native background from being painted over
                    // the custom fill.
                    event.detail &= ~SWT.BACKGROUND;
                }
            }
        });

        // Move the x value columns to the front if the preference asks for it
        if (new TabbedDataPreferenceHelper().getDateFirst()) {
            // The new order lists the x columns first, in variant order. It then appends every
            // other column in its current order, with the x columns marked -1 in order so they are
            // not listed twice.
            int[] order = table.getColumnOrder();
            int[] newOrder = new int[order.length];
            int i = 0;
            for (int v = 0; v < colToUseForX.length; v++) {
                if (colToUseForX[v] != 0) {
                    newOrder[i] = colToUseForX[v];
                    order[newOrder[i]] = -1;
                    i++;
                }
            }
            for (int col : order) {
                if (col != -1) {
                    newOrder[i] = col;
                    i++;
                }
            }
            table.setColumnOrder(newOrder);
        }
    }
    
    private void addVariantLabels(int cols, Variant variant) {
        // The variant-label row exists only when titleRows is greater than 1.
        if (titleRows > 1) {
            TableItem subtitle = table.getItem(1);
            subtitle.setText(cols, variant.getLabel());
        }
    }

    /**
     * Takes the tuple and prints it into the appropriate column doing and
     * fancy tricks to align the date column where possible.
     */
    private void populateColumn(int cols, TupleData td, OutputProperties outputProperties, boolean useXCol, int currentColumn) {
        // Now we need to sort the points into order
        PriorityQueue<DataPoint> sorted = td.getSortedDataPoints();
        String xUnits = outputProperties.getXUnits(td);
        String yUnits = outputProperties.getYUnits(td);
        TableItem[] items = new TableItem[sorted.size()]; // contain the set of
        // items we need to
        // update
        int xindex = 1; // start at the first column

        int itemRow = titleRows; // Set the item to be updated as the first row after the header stuff.
        //First add the gc numbers in order into a single column at the left of the table this is used
        //to align the other columns data. Also track the items that need to be populated.
        int k = 0;
        // Points are merged into the existing rows in one forward walk. Both the queue and the
        // rows below the title rows are ascending under compareTo on the GC number in column 1, so
        // itemRow never moves back. For example, rows "1","3" and points 1,2,3 reuse row "1",
        // insert "2" before "3", then reuse "3".
        DataPoint point = sorted.poll();
        while (point != null) {
            String xval = point.formatX(VGCAxes.GC_NUMBER);
            int comp = 1;
            while (itemRow < table.getItemCount()) {
                if ((comp = compareTo(xval, table.getItem(itemRow).getText(xindex))) > 0) {
                    itemRow++;
                } else {
                    break;
                }
            }
            // comp stays 1 when the walk runs off the end of the table, so the point is appended
            // as a new row. A second point with an equal GC number compares against the next row,
            // so it gets its own row rather than sharing one.
            if (comp == 0) {
                //The item exists, and we can get it
                items[k] = table.getItem(itemRow);
                itemRow++;
            } else {
                //The item doesn't exist, so insert a new row for it
                items[k] = new TableItem(table, SWT.NONE, itemRow);
                items[k].setText(1, xval);
                itemRow++;
            }

            point = sorted.poll();
            k++;
        }

        //Next we fill in the data into the table items
        PriorityQueue<DataPoint> sortedPoints = td.getSortedDataPoints();
        
        DataPoint dataPoint = sortedPoints.poll();
        for (int j = 0; dataPoint != null; dataPoint = sortedPoints.poll(), j++) {
            TableItem item = items[j];
            // Column 0 holds the sequence UID that getSequenceUID, scanSearch and the sort
            // tie-break read back. When several tuples share a row, the last one written wins.
            item.setText(0, dataPoint.getSequenceUID() + ""); //$NON-NLS-1$
            if (useXCol) {
                String xValue = dataPoint.formatX(xUnits);
                item.setText(currentColumn, xValue);
            }
            String yValue = dataPoint.formatY(yUnits);
            item.setText(cols, yValue);
        }
    }

    private void createYColumn(int cols, Variant variant, TupleData td, OutputProperties outputProperties) {
        String units = outputProperties.getYUnits(td);
        TableColumn column = (cols >= table.getColumnCount()) ? new TableColumn(table, SWT.RIGHT) : table.getColumn(cols);
        column.setText(td.getDisplayName());
        column.setMoveable(true);
        column.setToolTipText(VARIANT + COLON + variant.getLabel());
        column.addSelectionListener(new SortingListener());
        TableItem unittitle = table.getItem(0);
        unittitle.setText(cols, units);

        axes.put(td.getDisplayName(), td.getYAxis());
    }

    /**
     * Adds the variant sub header for the given column when there is more
     * than one variant.
     * 
     * @param cols
     * @param variant
     */
    private void addSubheaders(int cols, Variant variant) {
        // we need to populate these too
        if (titleRows > 1) {
            TableItem subtitle = table.getItem(1);
            // Column 1 of the variant row labels the row itself.
            subtitle.setText(1, VARIANT);
            subtitle.setText(cols, variant.getLabel());
        }
    }

    private String getTableData(Table table) {
        return getTableData(table, table.getItems());
    }

    private String getTableData(Table table, TableItem[] items) {
        String separator = (new TabbedDataPreferenceHelper()).getSeparator();
        String newline = System.getProperty("line.separator"); //$NON-NLS-1$
        StringBuffer buffer = new StringBuffer();
        int[] colOrder = table.getColumnOrder();
        TableColumn[] cols = table.getColumns();
        for (int i = 0; i < colOrder.length; i++) {
            if (colOrder[i] != 0) {
                String fieldStr = cols[colOrder[i]].getText();
                buffer.append(escapeField(fieldStr, separator, newline));
                if (i < colOrder.length - 1) {
                    buffer.append(separator);
                }
            }
        }
        buffer.append(newline);
        for (int j = 0; j < items.length; j++) {
            for (int i = 0; i < colOrder.length; i++) {
                if (colOrder[i] != 0) { // don't write out the UID column
                    String fieldStr = items[j].getText(colOrder[i]);
                    buffer.append(escapeField(fieldStr, separator, newline));
                    if (i < colOrder.length - 1) {
                        buffer.append(separator);
                    }
                }
            }
            buffer.append(newline);
        }

        return buffer.toString();
    }

    /**
     * Escapes the string so it can be written to a file safely. It quotes
     * all fields that include the separator or a newline. If it includes
     * one quote it escapes the quote with a different quote, we use the
     * double quote symbol.
     * 
     * @param field -
     *                the field to escape
     * @param seperator -
     *                the separator used
     * @param newline -
     *                the new line characters
     * @return the escaped string
     */
    public static String escapeField(String field, String seperator, String newline) {
        // Fields containing the separator, the newline or a quote are wrapped in quotes, with
        // inner quotes doubled. For example, a"b becomes "a""b". The quote has no special regex
        // meaning, so replaceAll treats it literally.
        if ((field.indexOf(seperator) >= 0) || (field.indexOf(newline) >= 0) || (field.indexOf(QUOTE) >= 0)) {
            return QUOTE + field.replaceAll(QUOTE, DOUBLEQUOTES) + QUOTE;
        }
        return field;
    }

    /**
     * Adds the possible titleRows to allow for a sub header that indicates the
     * Variant headers for the columns.
     * 
     */
    private void calculateNumTitleRows() {
        titleRows = 1;

        // a second title row holds the variant labels when there are several variants
        Variant[] variants = dataSet.getVariants();
        if (variants.length > 1) {
            titleRows++;
        }
    }

    /**
     * Returns the sequence UID of the first selected row, or -1 if there is none.
     */
    @Override
    public int getSequenceUID(ISelection selection) {
        TableItem[] items = table.getSelection();
        int sequenceUID = UNSET;
        if (items != null && items.length > 0) {
            TableItem item = items[0];
            try {
                // getText() returns column 0, the UID. Title rows and other rows without a number
                // leave the result at UNSET.
                sequenceUID = Integer.parseInt(item.getText());
            } catch (NumberFormatException e) {
                // return -1
            }
        }
        return sequenceUID;
    }

    /**
     * Goes to the specified sequence UID by finding the row that corresponds to
     * it and then selecting that row in the table and scrolling to show that row.
     */
    @Override
    public void goToSequenceUID(int sequenceUID) {
        int index = scanSearch(sequenceUID);
        if (index > -1) {
            table.select(index);
            TableItem[] selection = table.getSelection();
            if (selection != null && selection.length > 0) {
                table.showItem(selection[0]);
            }
        }
    }

    private int scanSearch(int sequenceUID) {
        // The linear scan starts below the title rows, which carry no UID.
        for (int i = titleRows; i < table.getItemCount(); i++) {
            TableItem item = table.getItem(i);
            if (item != null) {
                try {
                    int UID = Integer.parseInt(item.getText());
                    if (UID == sequenceUID) {
                        return i;
                    }
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }
        return -1;
    }

    public void addSelectionListener(SelectionListener listener) {
        table.addSelectionListener(listener);
    }

    @Override
    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    public void widgetSelected(SelectionEvent e) {
        if (selectionProvider != null) {
            final TableItem[] items = table.getSelection();
            // The whole row selection is published first. setSelection may then replace it with
            // the axis of the column under the mouse.
            selectionProvider.setSelection(new StructuredSelection(table.getSelection()));
            if (items != null && items.length > 0) {
                TableItem item = items[0];
                setSelection(item);
            }
        }
    }
    
    public void mouseMove(MouseEvent e) {
        lastMouse = new Point(e.x, e.y);
        if (selectionProvider != null) {
            // getItem(Point) returns null when the mouse is not over a row, and setSelection
            // ignores null.
            TableItem item = table.getItem(lastMouse);
            setSelection(item);
        }
    }

    /**
     * Publishes an axis selection for the column of the given row that is
     * under the mouse.
     */
    private void setSelection(TableItem item) {
        if (item != null) {
            int columnCount = table.getColumnCount();
            for (int i = 0; i < columnCount; ++i) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(lastMouse)) {
                    // Lookup is by header text. Columns with no entry, such as the UID column,
                    // publish nothing.
                    DataAxis axis = axes.get(table.getColumn(i).getText());
                    if (axis != null) {
                        AxisSelection selection = new AxisSelection(axis);
                        selectionProvider.setSelection(selection);
                    }
                }
            }

        }
    }

    /**
     * Sorts the data in the table according to the column that got selected.
     * 
     */
    private class SortingListener implements SelectionListener {

        public void widgetDefaultSelected(SelectionEvent ev) {
            widgetSelected(ev);
        }

        public void widgetSelected(SelectionEvent ev) {
            final TableColumn tc = (TableColumn) ev.getSource();
            Table parentTable = tc.getParent();
            final TableItem[] items = parentTable.getItems();
            final TableColumn[] cols = parentTable.getColumns();
            int i = 0;
            while (i < cols.length) {
                if (cols[i] == tc) {
                    break;
                }
                i++;
            }
            final int colnum = i;
            TableColumn oldSort = parentTable.getSortColumn();
            final int direction;
            // A second click on the ascending sort column flips it to descending. Any other click
            // sorts ascending.
            if (oldSort == tc && parentTable.getSortDirection() == SWT.UP) {
                direction = SWT.DOWN;
            } else {
                direction = SWT.UP;
            }

            // set the sort indicator
            parentTable.setSortColumn(tc);
            parentTable.setSortDirection(direction);

            // sort the data
            Comparator c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    TableItem ti1 = (TableItem) o1;
                    TableItem ti2 = (TableItem) o2;
                    int ret = compareTo(ti1.getText(colnum), ti2.getText(colnum));

                    // break ties using the UID column
                    if (ret == 0) {
                        // Ties fall back to the sequence UID, which compareTo orders numerically,
                        // so equal cells keep a stable order.
                        ret = compareTo(ti1.getText(0), ti2.getText(0));
                    }
                    if (direction == SWT.DOWN) {
                        ret = -ret;
                    }
                    return ret;
                }
            };
            // Only rows after the title rows are sorted, so the units and variant rows stay on
            // top.
            Arrays.sort(items, titleRows, items.length, c);

            // copy the data
            String[][] tableText = new String[items.length][parentTable.getColumnCount()];
            for (int row = titleRows; row < items.length; row++) {
                for (int column = 0; column < parentTable.getColumnCount(); column++) {
                    tableText[row][column] = items[row].getText(column);
                }
            }
            // paste in the data
            for (int row = titleRows; row < items.length; row++) {
                parentTable.getItem(row).setText(tableText[row]);
            }
        }
    }
}
