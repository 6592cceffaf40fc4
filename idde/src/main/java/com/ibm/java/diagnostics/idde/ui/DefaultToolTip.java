package com.ibm.java.diagnostics.idde.ui;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DefaultToolTip extends ToolTip {
	
	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);

	
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private CLabel label = null;
	private String text=null;

	public DefaultToolTip(Control control) {
		super(control);
	}
	
	public DefaultToolTip(Control control, int style, boolean manualActivation) {
		super(control, style, manualActivation);
	}

	/**
	 * Stores the label so setToolTipText can update an open tooltip later.
	 */
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		label = new CLabel(parent, SWT.NONE);
		label.setText(text);
		return label;
	}
	
	/**
	 * Must run before createToolTipContentArea, since that method shows the text cached here; an
	 * empty string means no tooltip appears.
	 */
	protected boolean shouldCreateToolTip(Event event) {
		text = getText(event);
		// A null tooltip from a data item would throw here, because equals is called on the text.
		return !text.equals(EMPTY_STRING);
	}
	
	/**
	 * Gets the tooltip text.
	 * @param event
	 * 			event
	 * @return tooltip text
	 */
	
	private String getText(Event event) {
		if (event.widget instanceof Tree) {
			return getText((Tree) event.widget, event);
		} else if (event.widget instanceof Table) {
			return getText((Table) event.widget, event);
		} 
		
		return EMPTY_STRING;
	}
	
	/**
	 * Gets the tree tooltip text.
	 *
	 * @param tree tree
	 * @param event event
	 * @return String tooltip text
	 */
	private String getText(Tree tree, Event event) {
		/*
		 * Tree can have one tooltip per item, per se. Getting tooltip text based on event coordinates
		 */
		
		Point point = new Point(event.x, event.y);
		TreeItem item = tree.getItem(point);
		
		if (item != null && item.getData() instanceof UIDataItem) {
		    UIDataItem dataItem = (UIDataItem)item.getData();
		    return dataItem.getTooltip();
		}else {
		  return EMPTY_STRING;
		}
	}
	
	/**
	 * Gets the tooltip text based on the tooltip text for the column we're currently on.
	 * 
	 * @param table the editable table
	 * @param event event
	 * @return tooltip text
	 */

	private String getText(Table table, Event event) {
		// The x coordinate is fixed at 0 because getItem with a point only finds a row when the
		// point falls in the first column; the real column comes from getColumnIndex.
		Point point = new Point(0, event.y);
		TableItem item = table.getItem(point);
		
		if (item != null && item.getData() instanceof UIDataItem) {
		     UIDataItem dataItem = (UIDataItem)item.getData();
		     int index = getColumnIndex(event, table);
		     return dataItem.getTooltip(index); 
		}
		return EMPTY_STRING;	
	}
	
	/**
	 * Returns the column index based on event coordinates.
	 * 
	 * @param e event
	 * @param table table widget
	 * @return column index
	 */
	private int getColumnIndex(Event e, Table table){
		// Column widths are added left to right, so with widths 100 and 50, x = 120 gives index 1.
		int total = 0;
		TableColumn[] columns = table.getColumns();
		
		for (int i = 0; i < columns.length; i++){
			total = total + columns[i].getWidth();
			if (e.x <= total)
				return i;
		}
		// A point past the last column logs a warning and falls back to column 0.
		logger.log(Level.WARNING, MessageTypeGeneral.ERROR_COLUMN_INDEX.getMessage() );
		return 0; // default to first column 
	}


	public void setToolTipText(String text) {
		if (label != null) {
			label.setText(text);
		}
	}

}
