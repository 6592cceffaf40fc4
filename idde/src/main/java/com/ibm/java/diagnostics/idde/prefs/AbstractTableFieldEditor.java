/*
 * A preference field editor that shows a list of entries as an editable table, with one
 * text-edited column per header and a right-click menu for deleting and adding rows. Subclasses
 * supply the headers and the content and label providers. The constructor fetches the providers
 * and then builds the table, so all four hooks run during construction. Mouse moves are recorded
 * so the context menu can work out which row it was opened on; that row decides what delete
 * removes and how the action is labelled.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;
import com.ibm.java.diagnostics.idde.ui.DefaultToolTip;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Provides a field editor for editing tabular data.
 */
public abstract class AbstractTableFieldEditor<T> extends FieldEditor {
	
	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PREFERENCES);
	
	/**
	 * Text of the placeholder row. The menu compares a row's first cell with this so the
	 * placeholder cannot be deleted.
	 */
	protected final static String ID_EMPTY_ROW = MessageTypePrefs.TABLE_CLICK_TO_ADD.getMessage(); 
	
	protected final String prefname;
	protected TableViewer viewer = null;
	protected Action deleteAction = null;
	protected Action addAction = null;
	/**
	 * Last mouse position over the table, read when the menu opens to find the row under the
	 * pointer.
	 */
	protected MouseEvent lastMouseEvent = null;
	/**
	 * Row the context menu acts on, chosen afresh in menuShown each time the menu opens.
	 */
	protected TableItem selectedItem = null;
	/**
	 * The delete action removes a row's element from this list when the element belongs to it.
	 */
	protected List<T> data = new ArrayList<T>();
	protected T blankEntry = null;
	
	
	private final IStructuredContentProvider contentProvider;
	private final ITableLabelProvider labelProvider;
	private DefaultToolTip tooltip = null;
	
	// ---------------------------------------------------
	//  Constructor
	// ---------------------------------------------------
	
	public AbstractTableFieldEditor(String prefname, Composite parent){
		super();
		this.prefname = prefname;
		
		// These calls run before the subclass constructor body and its field initialisers, so
		// overrides must not depend on subclass instance fields.
		contentProvider = getContentProvider();
		labelProvider = getLabelProvider();
		
		doFillIntoGrid(parent, getNumberOfControls());
	}
	
	// ------------------------------------------------------------
	//  Field Editor Inherited
	// ------------------------------------------------------------
		
	@Override
	protected void adjustForNumColumns(int numColumns) {}
	
	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		
		final String[] headers = getHeaders();
		
		viewer = new TableViewer(parent);
		
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		
		// Each header becomes a left-aligned 100-pixel column. After the loop, column 0 is widened
		// to 150, which requires getHeaders to return at least one header.
		for(String header : headers){
			TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
			column.setText(header);
			column.setWidth(100);
		}
		
		// fix widths
		viewer.getTable().getColumns()[0].setWidth(150);
		
		viewer.getTable().setHeaderVisible(true);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		viewer.getTable().setLayoutData(gd);
		
		CellEditor[] editors = new CellEditor[headers.length];
		for(int i = 0; i < editors.length; i++){
			editors[i] = new TextCellEditor(viewer.getTable());
		}
		viewer.setCellEditors(editors);
		viewer.setCellModifier(new PreferencesModifier(this));
		// The header texts serve as column property names, so the cell modifier receives a header
		// string to tell which column is being read or edited.
		viewer.setColumnProperties(headers);
		
		createMenu();
		
		// Recording each move lets menuShown hit-test the row last under the pointer rather than
		// rely on the current selection.
		viewer.getTable().addMouseMoveListener(new MouseMoveListener(){
			public void mouseMove(MouseEvent e) {
				lastMouseEvent = e;
			}
		});
		
		setupToolTips(viewer.getTable());
	}
	
	@Override
	public int getNumberOfControls() {
		return 1;
	}
	
	// ------------------------------------------------------------
	//  General
	// ------------------------------------------------------------
	
	/**
	 * Sets up tool-tips for the given control.
	 */
	protected void setupToolTips(Control control){
		tooltip = new DefaultToolTip(control);
		tooltip.activate();
		// Offsets the tooltip 15 pixels horizontally and none vertically.
		Point shift = new Point(15,0);
		tooltip.setShift(shift);
	}
	
	// ------------------------------------------------------------
	//  Abstract
	// ------------------------------------------------------------
	
	/**Get the headers for the table column */
	protected abstract String[] getHeaders();
	
	/** Generate a blank entry to be added to the table. */
	protected abstract T generateBlankEntry();
	
	/** Provides a content provider for the tabular data */
	protected abstract IStructuredContentProvider getContentProvider();
	
	/**Provides a label provider for the tabular data */
	protected abstract ITableLabelProvider getLabelProvider();
	
	
	// ------------------------------------------------------------
	//  Menu
	// ------------------------------------------------------------
	
	@SuppressWarnings({ "unchecked"})
	protected void createMenu() {
		
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		
		// Delete
		deleteAction= new Action(){
			@Override
			public void run(){
				// Nothing happens when the menu opened with no row chosen. An element held in data
				// is removed from that list before the refresh. Any other row is located by
				// matching its TableItem and removed from the widget directly.
				if(selectedItem != null){
					if(!data.contains(selectedItem.getData())){
						int index = 0;
						for(TableItem item : viewer.getTable().getItems()){
							if(item.equals(selectedItem)){
								break;
							}
							index++;
						}
						// When no item matches, the loop leaves index equal to the item count, so
						// this guard skips removal.
						if(index < viewer.getTable().getItems().length){
							viewer.getTable().remove(index);
						}
					} else {
						data.remove(selectedItem.getData());
					}
					viewer.refresh();
				}
			}
		};
		deleteAction.setText(MessageTypePrefs.TABLE_DELETE.getMessage());
		deleteAction.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/action_delete.gif"));
		menuMgr.add(deleteAction);
		
		// Add
		addAction = new Action(){
			@Override
			public void run(){
				// Starts editing column 0 of the last row, so the table must hold at least one
				// row; with none, getItem is given index -1 and rejects it.
				TableItem lastItem = viewer.getTable().getItem(viewer.getTable().getItemCount()-1);
				viewer.getTable().setSelection(lastItem);
				viewer.getCellEditors()[0].setFocus();
				viewer.editElement(lastItem.getData(), 0);
			}
		};
		addAction.setText(MessageTypePrefs.TABLE_NEW_ENTRY.getMessage());
		addAction.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/add_exc.gif"));
		
		menuMgr.add(addAction);
		
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		
		menu.addMenuListener(new MenuListener(){
			public void menuShown(MenuEvent e) {
				TableItem[] items = viewer.getTable().getSelection();
				if(lastMouseEvent != null){
					// Only the pointer's y is used and x is fixed at the table's left edge, so
					// opening the menu over any column resolves to the row at that height.
					Point pt = new Point (0, lastMouseEvent.y);
					TableItem item = viewer.getTable().getItem(pt);
					if(item == null){
						// When the pointer was below the last row, the first row is used instead,
						// or nothing if the table is empty.
						if(viewer.getTable().getItemCount() != 0){
							selectedItem = viewer.getTable().getItem(0);
						} else {
							selectedItem = null;
						}
					} else {
						selectedItem = item;
					}
					if(selectedItem != null){
						viewer.getTable().setSelection(selectedItem);
					}
				} else {
					selectedItem  = items.length > 0 ? items[0] : null;
				}
				
				// Delete is enabled only for a real row. The placeholder row, whose first cell
				// equals ID_EMPTY_ROW, keeps the generic label and a disabled action, while any
				// other row gets a label naming its first cell.
				boolean state = selectedItem != null &&
							  !selectedItem.getText(0).equals(ID_EMPTY_ROW);
				if(state){
					deleteAction.setText(MessageTypePrefs.TABLE_DELETE_ITEM.getMessage(selectedItem.getText(0)));
				} else {
					deleteAction.setText(MessageTypePrefs.TABLE_DELETE.getMessage());
				}
				deleteAction.setEnabled(state);
			}
			public void menuHidden(MenuEvent e) {}
		});
		viewer.getTable().setMenu(menu);
	}
}
