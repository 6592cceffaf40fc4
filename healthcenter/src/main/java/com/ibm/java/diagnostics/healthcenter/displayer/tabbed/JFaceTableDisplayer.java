/*
 * Shows rows of data in a JFace TableViewer built on the inherited SWT table, with sortable
 * columns, an optional filter and a selection that survives refreshes. Column descriptors are
 * collected in a list and only become SWT columns once initialiseTableSpecificData creates the
 * viewer, or at once if it already exists. A zero-width hidden column is always added first, so
 * its label text sits in item text 0 of every row. That text is read before a refresh and searched
 * for afterwards to reselect the same rows. Clicking a header sorts by that column's comparator,
 * or by label strings when it has none, and then forwards the click to the registered column
 * listeners.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class JFaceTableDisplayer extends TableDisplayer {
	
	/**
	 * Key under which each built TableColumn stores its descriptor via setData, so a clicked or
	 * sorted widget can be mapped back to its comparator and sort order.
	 */
	private final static String JFACE_TABLE_DISPLAYER_COLUMN_KEY = "com.ibm.java.diagnostics.healthcenter.displayer.tabbed.jFaceTableDisplayerColumn";
	   private final static Logger TRACE = LogFactory.getTrace(JFaceTableDisplayer.class);
	   
	   /**
	    * Null until initialiseTableSpecificData runs; writeToTable and getSelectedItems
	    * dereference it without a check, so they must only run after that.
	    */
	   protected TableViewer tableViewer;
	   /**
	    * Matched against the column's current text, which for unit columns is the formatted
	    * heading; null makes the default sort fall back to the first column.
	    */
	   private String defaultSortColumnHeading = null;
	   /**
	    * Descriptors in the order added, the hidden column at index 0; removeColumn(int) relies on
	    * this order matching the SWT column order.
	    */
	   protected List<JFaceTableDisplayerColumn> columns;
	   
	   /**
	    * Kept even while no viewer exists, so initialiseTableSpecificData can apply it to the
	    * viewer it creates.
	    */
	   private ViewerFilter filter;
	   protected final IStructuredContentProvider contentProvider;
	   /**
	    * Guarded by its own monitor rather than by this; its members are told of header clicks
	    * after the table has been re-sorted.
	    */
	   private final Set<SelectionListener> columnListeners;

	   private static final String EMPTY_STRING = "";

	   private String accessibleName;
	   
	   /**
	    * The column label provider is primarily used to determine what data the user last had
	    * selected across refreshes of the table.
	    */
	   private ColumnLabelProvider hiddenColumnLabelProvider;
	   
	   /**
	    * @param provider the table data provider
	    * @param accessibleName the value to set as the table's accessible name
	    * @param hiddenColumnLabelProvider the column label provider for the hidden first column that will be used to determine what the selected (JFace object) was (primarily used to work out what elements to re-select after a content table refresh)
	    */
	   public JFaceTableDisplayer(final IStructuredContentProvider provider, String accessibleName, ColumnLabelProvider hiddenColumnLabelProvider) {
	      // Columns are not built here; addHiddenColumn only records the descriptor, because
	      // tableViewer is still null.
	      super();
	      contentProvider = provider;
	      this.columns = new ArrayList<JFaceTableDisplayerColumn>();
	      columnListeners = new HashSet<SelectionListener>();
	      this.accessibleName = accessibleName;
	      this.hiddenColumnLabelProvider = hiddenColumnLabelProvider;
	      // Added before any caller-supplied column, so it always becomes SWT column 0.
	      addHiddenColumn(hiddenColumnLabelProvider);
	   }
	   
	   /**
	    * 
	    * @param provider the table data provider
	    * @param accessibleName the value to set as the table's accessible name
	    */
	   public JFaceTableDisplayer(final IStructuredContentProvider provider, String accessibleName) {
		   this(provider, accessibleName, new HiddenColumnLabelProvider());
	   }
	   
	   /**
	    * Swaps the viewer's filter for the new one; passing null removes the current filter, and
	    * the field is updated even with no viewer so the choice takes effect later.
	    */
	   public synchronized void applyFilter(ViewerFilter newFilter){
	      if (tableViewer != null){
	         if (filter != null){
	            tableViewer.removeFilter(filter);
	         }
	         if (newFilter != null){
	            tableViewer.addFilter(newFilter);
	         }
	      }
	      filter = newFilter;
	   }
	   
	   /**
	    * Add a column that will be able to determine what row was selected last time this table was rerun
	    */
	   private void addHiddenColumn(ColumnLabelProvider labelProvider){
		   // The empty heading, null comparator and zero width come from the hidden column class,
		   // which ignores heading and unit settings when it builds itself.
		   JFaceTableDisplayerColumn column = new JFaceTableDisplayerHiddenColumn(EMPTY_STRING,labelProvider);
		   
		   synchronized(this){
			   this.columns.add(column);
			   if (tableViewer != null){
				   column.constructColumn(tableViewer);
			   }
		   }
		  
	   }
	   /**
	    * The shorter addColumn overloads fill in defaults: tooltip equal to the heading, no
	    * comparator (so label-string sorting), SWT.LEFT, minimum width 0, no unit axis and SWT.UP
	    * as first sort order.
	    */
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider) {
		   addColumn(columnHeading, labelProvider, columnHeading, null, SWT.LEFT, 0, null);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip) {
		   addColumn(columnHeading, labelProvider, tooltip, null, SWT.LEFT, 0, null);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, int columnStyle) {
		   addColumn(columnHeading, labelProvider, tooltip, null, columnStyle, 0, null);
	   }
	   
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, int columnStyle, int len) {
		   addColumn(columnHeading, labelProvider, columnHeading, null, columnStyle, len, null);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, int columnStyle, int len) {
		   addColumn(columnHeading, labelProvider, tooltip, null, columnStyle, len, null);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, Comparator<Object> comp) {
		   addColumn(columnHeading, labelProvider, columnHeading, comp);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, Comparator<Object> comp) {
		   addColumn(columnHeading, labelProvider, tooltip, comp, SWT.LEFT, 0, null);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, Comparator<Object> comp, int columnStyle) {
		   addColumn(columnHeading, labelProvider, columnHeading, comp, columnStyle, 0, null);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, Comparator<Object> comp, int columnStyle) {
		   addColumn(columnHeading, labelProvider, tooltip, comp, columnStyle, 0, null);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, Comparator<Object> comp, int columnStyle, Axis unitAxis) {
		   addColumn(columnHeading, labelProvider, columnHeading, comp, columnStyle, 0, unitAxis);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, Comparator<Object> comp, int columnStyle, Axis unitAxis) {
		   addColumn(columnHeading, labelProvider, tooltip, comp, columnStyle, 0, unitAxis);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, Comparator<Object> comp, int columnStyle, int len) {
		   addColumn(columnHeading, labelProvider, columnHeading, comp, columnStyle, len, null);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, Comparator<Object> comp, int columnStyle, int defaultSortOrder) {
		   addColumn( columnHeading, labelProvider, tooltip,  comp, columnStyle, 0, null, defaultSortOrder);
	   }
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, Comparator<Object> comp, int columnStyle, int len, int defaultSortOrder) {
		   addColumn( columnHeading, labelProvider, tooltip,  comp, columnStyle, len, null, defaultSortOrder);
	   }
	   /**
	    * With no explicit sort order, the column's first click sorts ascending (SWT.UP).
	    */
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, Comparator<Object> comp, int columnStyle, int len, Axis unitAxis) {
		   addColumn(columnHeading,labelProvider,tooltip,comp,columnStyle, len,  unitAxis, SWT.UP);
	   }
	   
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, String tooltip, Comparator<Object> comp, int columnStyle, int len, Axis unitAxis, int defaultSortOrder) {
		   
		   JFaceTableDisplayerColumn column = new JFaceTableDisplayerColumn(columnHeading,labelProvider,comp,columnStyle,len,unitAxis, tooltip, defaultSortOrder);
		   addColumn(column);
	   }
	   /**
	    * Removes the descriptor and the SWT column at the same index; if that column was the sort
	    * column, the sort indicator and viewer comparator are both cleared so rows are no longer
	    * ordered by a disposed column.
	    */
	   protected void removeColumn(int index){
		   synchronized (this){
			   columns.remove(index);
			   if (table !=null && index >= 0 && index < table.getColumnCount()){
				   TableColumn column = table.getColumn(index);
				   column.dispose();
				   if (column == table.getSortColumn()){
					   table.setSortColumn(null);
					   tableViewer.setComparator(null);
				   }
			   }
		   }
	   }
	   public void addColumnListener(SelectionListener listener){
	      synchronized (columnListeners){
	         columnListeners.add(listener);
	      }
	   }
	   public void removeColumnListener(SelectionListener listener){
	      synchronized (columnListeners){
	         columnListeners.remove(listener);
	      }
	   }
	   
	   /**
	    * Only stored; it is used the next time writeToTable finds no sort column set.
	    */
	   public void setDefaultSortColumn(String columnHeading){
	      this.defaultSortColumnHeading = columnHeading;
	   }
	   
	   /**
	    * Every column whose text equals the heading is sorted in turn, so with duplicate headings
	    * the last match decides the order.
	    */
	   protected void sortByDefaultColumn() {
	      if (defaultSortColumnHeading != null){
	         for (TableColumn column: table.getColumns()){
	            if (defaultSortColumnHeading.equals(column.getText())){
	               sortByColumn(column);
	            }
	         }
	      }
	      else {
	         sortByFirstColumn();
	      }
	   }
	   
	   /**
	    * Table columns come in creation order, so cols[0] is the hidden column when it was built
	    * first.
	    */
	   protected void sortByFirstColumn() {
	      TableColumn[] cols = table.getColumns();
	      
	      if (cols != null && cols.length > 0) {
	         sortByColumn(cols[0]);
	      }
	   }
	   

	   
	   /**
	    * Runs under the displayer's lock so columns added concurrently are either built here or by
	    * addColumn, not both or neither.
	    */
	   protected synchronized void initialiseTableSpecificData(){
	      super.initialiseTableSpecificData();
	      tableViewer = new TableViewer(table);
	      // Re-adds the stored filter to the new viewer; the stored filter is also the one
	      // removed, then added again.
	      this.applyFilter(this.filter);
	      if (contentProvider != null){
	    	  tableViewer.setContentProvider(contentProvider);
	      }
	      // Builds the descriptors in list order, which makes the SWT column indices line up with
	      // the list indices.
	      for (final JFaceTableDisplayerColumn col : columns){
	         col.constructColumn(tableViewer);
	      }
	      
	      table.getAccessible().addAccessibleListener(
              new AccessibleAdapter() {
                  // Screen readers get the name passed to the constructor instead of one derived
                  // from the widget.
                  public void getName(AccessibleEvent e) {
                	  
                	  e.result = accessibleName;
                  }
              });

	      table.getAccessible().addAccessibleControlListener(
	    		  new AccessibleControlAdapter(){
	    			  // Forces the table role before delegating to the adapter.
	    			  public void getRole(AccessibleControlEvent e){
	    				  e.detail =  ACC.ROLE_TABLE;
	    				  super.getRole(e);
	    			  }	    	  
	    		  }
	      );
	      
	   }

	   @Override
	   protected void writeToTable(List<Data> data, OutputProperties outputProperties) {
	      // This local shadows the inherited table field; both refer to the viewer's table.
	      Table table = tableViewer.getTable();
	      
	      if (table != null && !table.isDisposed()){
		      Object newInput = null;
		      
		      // Uses the first non-null entry of data as the viewer input; an empty list or one
		      // holding only nulls leaves the input null, which refresh later replaces with a
		      // placeholder.
		      for (int i = 0; newInput == null && i < data.size(); i++) {
		 	         newInput = data.get(i);
		 	   }
		      
		      // user's selected data before the refresh
		      int[] indices = table.getSelectionIndices();
		      
		      // JFace objects that we'll try to use to calculate which rows to select in the new viewer
		      String[] initialSelection = getSelectedItems();
		      
		      // Resetting the input only when it is a different object avoids rebuilding the rows
		      // when the same model is passed again.
		      if (tableViewer.getInput() != newInput){
		          tableViewer.setInput(newInput);
		      }
		      
		      // Restoring needs both the old keys and the old row positions, since each key is
		      // searched for outward from where it used to be.
		      if (indices != null && initialSelection != null && initialSelection.length > 0) {
		         if (indices.length > 0){
		            restoreSelection(initialSelection, indices);
		          }
		      }
		      
		      // The default sort is applied only once; after that the user's chosen column and
		      // direction are kept across writes.
		      if (this.table.getSortColumn() == null) {
		    	  sortByDefaultColumn();
		      }
		      
		      refresh();
		      table.layout();
	      }

	   }
	   
	   public void sortByColumn(String title, int direction) {
	      //get the table column
	      TableColumn sortColumn = getTableColumn(title);
	      if (sortColumn != null) {
	         sortByColumn(sortColumn, direction);
	      } else {
	         TRACE.warning(MessageFormat.format("",title));
	      }
	   }
	   
	   
	   /**
	    * Sorts the table using the containing column's sort order
	    */
	   private void sortByColumn(TableColumn tc){
		   JFaceTableDisplayerColumn columnToSort = null;
		   columnToSort = getJFaceTableDisplayerColumn(tc);
		   if (columnToSort!=null){
			   sortByColumn(tc,columnToSort.getSortOrder());
		   } else {
			   TRACE.log(  Level.FINE , MessageFormat.format("Tried to sort, but column {0} didn't have an associated JFaceTableDisplayerColumn",tc.getText()));
		   }
	   }
	   
	   private void sortByColumn(TableColumn tc, int direction) {
	      if (tableViewer!=null && tableViewer.getTable()!=null){
	    	  // The old selection would point at rows that move once the comparator changes, so it
	    	  // is cleared first.
	    	  tableViewer.getTable().deselectAll();
	      }
	         
		  Comparator<Object> com = null;
	      ViewerComparator viewComparator = null;
	      
	      table.setSortColumn(tc);
	      table.setSortDirection(direction);
	      
	      // Get the forward comparator first
	      com = getComparator(tc);
	      
	      // If it exists, construct a ViewerComparator for it
	      if (com != null) {
	         // Descriptor comparators are always forward, so SWT.DOWN wraps them in a reversed
	         // comparator; any other direction keeps forward order.
	         if (direction == SWT.DOWN){
	            com = Collections.reverseOrder(com);
	         }
	         viewComparator = new JFaceTableDisplayerViewerComparator(com);
	      }
	      // We don't have one - get a string comparison on the column
	      else {
	         // No descriptor comparator: the viewer falls back to comparing label strings, plain
	         // for SWT.UP and reversed with Collections.reverseOrder() otherwise.
	         int columnPosition = findColumnIndex(tc);
	         com =  new TableDataRowComparator(columnPosition);
	         if (direction == SWT.UP){
	            viewComparator = new ViewerComparator();
	         } else{
	            com = Collections.reverseOrder(com);
	            viewComparator = new ViewerComparator(Collections.reverseOrder());
	         }
	      }
	      
	      // Allocate the ViewerComparator
	      tableViewer.setComparator(viewComparator);
	   }

	   /**
	    * Position in creation order, as getColumns returns; a column not found in the table gives
	    * 0 rather than -1.
	    */
	   private int findColumnIndex(TableColumn tc) {
	      int columnPosition = 0;
	      int currentPosition = 0;
	      
	      for (TableColumn col: table.getColumns()) {
	         if (col == tc) {
	            columnPosition = currentPosition;
	            break;
	         }
	         currentPosition++;
	      }
	      return columnPosition;
	   }

	   /**
	    * Returns the sort column's descriptor comparator adjusted for direction: SWT.UP gives it
	    * unchanged, any other direction, including SWT.NONE, gives it reversed; with no table it
	    * returns null.
	    */
	   public Comparator<Object> getComparator() {
	      if (table != null) {
	         final int direction = table.getSortDirection();
	         TableColumn tc = table.getSortColumn();
	         Comparator<Object> comparator = getComparator(tc);
	         if (direction == SWT.UP) {
	        	 return comparator;
	         }else {
	        	 return Collections.reverseOrder(comparator);
	         }
	      }
	      return null;
	   }
	   
	   /**
	    * Returns null when the widget has no descriptor stored under the key, as with the hidden
	    * column or columns created elsewhere.
	    */
	   private static JFaceTableDisplayerColumn getJFaceTableDisplayerColumn(TableColumn column) {
		   Object jFaceTableDisplayerColumn = column.getData(JFaceTableDisplayer.JFACE_TABLE_DISPLAYER_COLUMN_KEY);
		   JFaceTableDisplayerColumn jCol = null;
		   if (jFaceTableDisplayerColumn != null && jFaceTableDisplayerColumn instanceof JFaceTableDisplayerColumn){
			   jCol = (JFaceTableDisplayerColumn)jFaceTableDisplayerColumn;
		   }
		   return jCol;
	   }
	   
	   private static Comparator<Object> getComparator(TableColumn column){
		   JFaceTableDisplayerColumn jCol = null;
		   jCol = getJFaceTableDisplayerColumn(column);
		   Comparator<Object> comparator = null;
		   
		   if (jCol != null){
			   comparator = jCol.getForwardComparator();
		   	}
		   return comparator;
	   }
	   
	   private static void setJFaceTableDisplayerColumn(TableColumn column, JFaceTableDisplayerColumn jcolumn){
		   column.setData(JFaceTableDisplayer.JFACE_TABLE_DISPLAYER_COLUMN_KEY,jcolumn);
	   }
	   
	   
	   /**
	    * Null until the viewer exists, so callers registering selection listeners early get
	    * nothing.
	    */
	   public ISelectionProvider getSelectionProvider(){
		   synchronized(this){
			   if (tableViewer != null) {
				   return tableViewer;
			   }
		   }
		   return null;
	   }

	   
	   /**
	    * Maps each selected element to its hidden-column text in selection order, giving for
	    * example two keys for two selected rows; returns null when the selection is not a
	    * StructuredSelection.
	    */
	   private String[] getSelectedItems(){
		   String[] initialSelection = null;
		   final ISelection candidateSelection = tableViewer.getSelection();
		   if (candidateSelection instanceof StructuredSelection) {
			   StructuredSelection selection = (StructuredSelection)candidateSelection;
			   Object[] objects = selection.toArray();
			   initialSelection = new String[objects.length];
			   for (int i = 0; i < initialSelection.length; i++){
				   initialSelection[i] = this.hiddenColumnLabelProvider.getText(objects[i]);
			   }
			   return initialSelection;
			   
		   }
		   return initialSelection; 
	   }
	   
	   /**
	    * Re-reads labels from the current elements and reselects rows by hidden-column key, even
	    * when the rows changed order or position.
	    */
	   public void refresh(){
		   if (tableViewer != null){
			   if (tableViewer.getInput() == null){
				   // A placeholder input gives the content provider something to work from when no
				   // data has been written yet; the selection is then emptied so no stale rows
				   // stay selected.
				   tableViewer.setInput(new Object());
				   tableViewer.setSelection(new StructuredSelection());
			   }
			   final ISelection candidateSelection = tableViewer.getSelection();
			   if (candidateSelection instanceof StructuredSelection) {
				   StructuredSelection selection = (StructuredSelection)candidateSelection;
				   Object[] objects = selection.toArray();
				   String[] initialSelection = new String[objects.length];
				   for (int i = 0; i < initialSelection.length; i++){
					   initialSelection[i] = this.hiddenColumnLabelProvider.getText(objects[i]);
				   }
				   int[] initialIndices = table.getSelectionIndices();
				   // Updates labels of existing elements without revealing any row, so the scroll
				   // position is left alone.
				   tableViewer.refresh(true, false);
				   if (initialSelection.length > 0){
					   restoreSelection(initialSelection, initialIndices);
					   //Notification is added here so that as long as something was selected (e.g. using a programmatic keypress, or via the mouse),
					   // the UI can be notified that there might be a need to redraw the selection
					   table.notifyListeners(SWT.Selection, new Event());
				   }
			   }
		   }
	   }
	   
	   /**
	    * Each key is paired with the original index at the same position; keys not found in either
	    * direction are dropped, and any earlier selection is replaced, so finding none clears it.
	    */
	   private void restoreSelection(String[] selections, int[] originalIndices){
		   
		   final List<Integer> newSelectionIndices = new ArrayList<Integer>();
		   
		   for (int i = 0; i < selections.length; i++){
			   String key = selections[i];
			   if (key != null){
				   int startingIndex = 	originalIndices[i];
				   // First search down for the element in the original selection
				   int index = searchForRow(true, key, startingIndex);
				   if (index < 0){
					   index = searchForRow(false, key, startingIndex);
				   }
				   if (index >=0){
					   newSelectionIndices.add(index);
				   }
				   
			   }
		   }
		   
		   int[] newSelectionIndexArray = new int[newSelectionIndices.size()];
		   Iterator<Integer> indexIt = newSelectionIndices.iterator();
		   int arrayIndex = 0;
		   while (indexIt.hasNext()){
			   newSelectionIndexArray[arrayIndex] = indexIt.next();
			   arrayIndex++;
		   }
		   table.setSelection(newSelectionIndexArray);
		   
	   }

	   /**
	    * @return the index of the row that matches the key, or -1 if not found
	    */
	   private int searchForRow(boolean searchDown, String key, int startingIndex){
		   
		   int index = -1;
		   int increment;
		   if (searchDown){
			   // A true searchDown steps towards lower indices, a false one towards higher.
			   increment = -1;
		   } else {
			   increment = 1;
		   }
		   // Rows are compared on item text 0, the hidden column, so the table must have at least
		   // one column to search.
		   if (table.getColumnCount() > 0){
			   int maxToSearch = 1000;
			   int checked = 0;
			   int indexToCheck = Math.min(table.getItemCount() - 1,startingIndex);
			   while (checked<maxToSearch && index == -1 && (indexToCheck < table.getItemCount() && indexToCheck >= 0)){
				   checked++;
				   TableItem candidate = table.getItem(indexToCheck);
				   String candidateKey = candidate.getText(0);
				   if (candidateKey != null && candidateKey.equals(key )){
					   index = indexToCheck;
				   }
				   indexToCheck = indexToCheck + increment;
			   }
		   } 
		   return index;
	   }
	   
	   
	   /**
	    * Describes one visible column and builds it into a viewer on demand; its sortOrder is the
	    * only state that changes after construction, flipped when the user clicks the column that
	    * is already sorted.
	    */
	   protected class JFaceTableDisplayerColumn {
		   private final String heading;
		   private final CellLabelProvider labelProvider;
		   private final Comparator<Object> forwardComparator;
		   private final int columnStyle;
		   private final int minimumWidth;
		   private final Axis unitAxis;
		   private final String tooltip;
		   private final TooltipProvider tooltipProvider;
		   
		   /**
		    * SWT.UP or SWT.DOWN; used as the direction whenever this column becomes the sort
		    * column.
		    */
		   private int sortOrder;
		   
		   /**
		    * The listener to output property changes, such as which unit is selected
		    */
		   private OutputPropertiesListener outputPropertiesListener;
		   
		   /**
		    * Appended to the heading before packing, so the packed width leaves five characters
		    * beyond the bare heading.
		    */
		   private static final String SORT_PADDING = "*****";
		   
		   /**
		    * Tooltip defaults to the heading and the first sort is ascending.
		    */
		   public JFaceTableDisplayerColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> forwardComparator, int columnStyle, int minimumWidth, Axis unitAxis){
			   this(heading, labelProvider, forwardComparator, columnStyle, minimumWidth, unitAxis, heading,SWT.UP);
		   }
		   
		   /**
		    * Exactly one of tooltip and tooltipProvider is set; this form fixes the tooltip text.
		    */
		   public JFaceTableDisplayerColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> forwardComparator, int columnStyle, int minimumWidth, Axis unitAxis, String tooltip, int defaultSortOrder){
			   
			   this.heading = heading;
			   this.tooltipProvider = null;
			   this.tooltip = tooltip;
			   this.labelProvider = labelProvider;
			   this.columnStyle = columnStyle;
			   this.forwardComparator = forwardComparator;
			   this.minimumWidth = minimumWidth;
			   this.unitAxis = unitAxis;
			   this.sortOrder = defaultSortOrder;
		   }
		   
		   /**
		    * This form asks the provider for the tooltip, and again on every unit change.
		    */
		   public JFaceTableDisplayerColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> forwardComparator, int columnStyle, int minimumWidth, Axis unitAxis, TooltipProvider tooltipProvider, int defaultSortOrder){
			   
			   this.heading = heading;
			   this.tooltip = null;
			   this.tooltipProvider = tooltipProvider;
			   this.labelProvider = labelProvider;
			   this.columnStyle = columnStyle;
			   this.forwardComparator = forwardComparator;
			   this.minimumWidth = minimumWidth;
			   this.unitAxis = unitAxis;
			   this.sortOrder = defaultSortOrder;
		   }
		   
		   public int getSortOrder(){
			   return sortOrder;
		   }
		   
		   public Comparator<Object> getForwardComparator(){
			   return this.forwardComparator;
		   }
		   
		   /**
		    * May be called again for each new viewer, each call adding a fresh TableViewerColumn,
		    * storing this descriptor on it and attaching a new sort listener.
		    */
		   public void constructColumn(TableViewer viewer){
			   TableViewerColumn viewerColumn = new TableViewerColumn(viewer, columnStyle);
			   viewerColumn.setLabelProvider(labelProvider);
			   
			   /* Set up the table item for owner-drawn data. This ensures that editor and tooltip events aren't
			    * owner-drawn
			    */
			   
			   if (labelProvider instanceof OwnerDrawLabelProvider){
				   OwnerDrawLabelProvider.setUpOwnerDraw(viewer); 
			   }
			   
			   final TableColumn tableColumn = viewerColumn.getColumn();
			   tableColumn.setMoveable(true);
			   String title = heading;
			   
			   if (title != null){
				   tableColumn.setText(title+SORT_PADDING);
			   }
			   // A positive minimumWidth sizes the column to that many asterisks instead of the
			   // padded heading; for example 8 packs the column to fit "********", then shows the
			   // real heading.
			   if (minimumWidth > 0){
				   char[] tempTitle = new char[minimumWidth];
				   for (int charIndex = 0; charIndex < minimumWidth; charIndex++){
					   tempTitle[charIndex] = '*';
				   }
				   tableColumn.setText(new String(tempTitle));
				   tableColumn.pack();
				   tableColumn.setText(title);
			   } else {
				   tableColumn.pack();
				   tableColumn.setText(title);
			   }
			   
			   // Links the widget to this descriptor so sorting code can find the comparator and
			   // sort order from the TableColumn alone.
			   JFaceTableDisplayer.setJFaceTableDisplayerColumn(tableColumn, this);
			   
			   final Axis unitAxis = this.unitAxis;
			   
			   // With a unit axis the heading is treated as a MessageFormat pattern, and the title
			   // set just above is replaced by the formatted one.
			   if (this.unitAxis != null){
				   
				   // Rebuilds the heading and, when a provider exists, the tooltip each time
				   // output properties change; a disposed column is skipped so a late event
				   // touches no dead widget.
				   outputPropertiesListener = new OutputPropertiesListener(){
					   public void outputPropertiesChanged(OutputPropertiesChangedEvent e){
						   if (tableColumn.isDisposed()){
							   return;
						   }
						   String title = generateColumnHeadingWithUnits(tableColumn, heading, unitAxis);
						   tableColumn.setText(title);
						   if (JFaceTableDisplayerColumn.this.tooltipProvider !=null){
							   String s = JFaceTableDisplayerColumn.this.tooltipProvider.getTooltip(unitAxis);
							   tableColumn.setToolTipText(s);
						   }
					   }
				   };

				   MarshallerImpl.getMarshaller().getOutputProperties(outputPropertiesListener);
				   title = generateColumnHeadingWithUnits(tableColumn,heading, unitAxis);
				   tableColumn.setText(title);
			   }
			   

			   // A fixed tooltip wins over a provider; the unit listener only updates provider
			   // tooltips.
			   if (this.tooltip !=null ){
				   tableColumn.setToolTipText(this.tooltip);
			   }
			   else if (this.tooltipProvider !=null){
				   tableColumn.setToolTipText(this.tooltipProvider.getTooltip(unitAxis));
			   } 
			   
			   listenToColumnForSorting(tableColumn);
		   }
		   
		   private void listenToColumnForSorting(final TableColumn tableColumn){
			   tableColumn.addSelectionListener(new SelectionAdapter(){
				   
				   @Override 
				   public void widgetDefaultSelected(SelectionEvent event) {
					      synchronized(columnListeners){
						         for (SelectionListener listener : columnListeners){
							            listener.widgetDefaultSelected(event);
							         }
							         
					      }
				   }
				   
				   @Override
				   public void widgetSelected(SelectionEvent event){
					   super.widgetSelected(event);
					   final TableColumn tc = (TableColumn)event.getSource();
					   final Table parentTable = tc.getParent();
					   final TableColumn oldSort = parentTable.getSortColumn();
					   
					   // Clicking the current sort column reverses its sort order
					   if (oldSort == tc){
						   // Clicking a different column keeps that column's own stored order, so
						   // it resumes the last direction it had; only a second click on the
						   // current sort column flips it, for example SWT.UP to SWT.DOWN.
						   sortOrder = (sortOrder == SWT.UP ? SWT.DOWN : SWT.UP);
					   }

					   // The table is re-sorted before listeners are told, so they see the new
					   // sort column and direction.
					   sortByColumn(tc, sortOrder);
					   
					   synchronized(columnListeners){
						   for (SelectionListener listener : columnListeners){
							   listener.widgetSelected(event);
						   }
						   
					   }
				   }
			   
			   });
		   }
		   
		   /**
		    * The units become argument {0} of the heading pattern: a heading "Time ({0})" with
		    * units "ms" yields "Time (ms)".
		    */
		   private String generateColumnHeadingWithUnits(final TableColumn tableColumn, String heading, final Axis unitAxis) {
			   final String units = unitAxis.getUnits();
			   String title = MessageFormat.format(heading, units);
			   return title;
		   }
	   }
	   
	   
	   /**
	    * Holds the row keys used to restore selection; it stores no descriptor on its widget and
	    * adds no sort listener, so clicking it does not re-sort.
	    */
	   private class JFaceTableDisplayerHiddenColumn extends JFaceTableDisplayerColumn{
		   
		   public JFaceTableDisplayerHiddenColumn(String heading, CellLabelProvider labelProvider){
			   super(heading, labelProvider, null, SWT.LEFT, 0, null); 
		   }
		// Override the constructColumn to ensure the column is fixed in place and is invisible
		   public void constructColumn(TableViewer viewer){
			   TableViewerColumn viewerColumn = new TableViewerColumn(viewer, super.columnStyle);
			   viewerColumn.setLabelProvider(super.labelProvider);
			   TableColumn tableColumn = viewerColumn.getColumn();
			   tableColumn.setMoveable(false);
			   tableColumn.setResizable(false);
			   // Zero width with moving and resizing disabled keeps the column invisible and
			   // pinned at index 0, where searchForRow reads item text 0.
			   tableColumn.setWidth(0);
		   }
	   }
	   
	   /**
	    * Builds a column whose tooltip comes from the provider, with minimum width 0.
	    */
	   public void addColumn(String columnHeading, CellLabelProvider labelProvider, TooltipProvider tooltipProvider, Comparator<Object> comp, Axis unitAxis, int columnStyle, int defaultSortOrder) {
		   JFaceTableDisplayerColumn column = new JFaceTableDisplayerColumn(columnHeading,labelProvider,comp,columnStyle,0,unitAxis,tooltipProvider, defaultSortOrder);
		   addColumn(column);
	   }
	   
	   /**
	    * Builds the column at once when a viewer exists; otherwise initialiseTableSpecificData
	    * builds it later in list order.
	    */
	   protected void addColumn(JFaceTableDisplayerColumn column){
		   synchronized (this){
			   this.columns.add(column);
			   if (tableViewer != null){
				   column.constructColumn(tableViewer);
			   }
		   }
	   }
	   
	
	   /**
	    * Removes columns whose descriptor heading equals the given text; this is the unformatted
	    * heading, not a title filled in with units.
	    */
	   public void removeColumn(String columnHeading) {
		   synchronized (this){
			   for (int i = 0; i < columns.size(); i++){
				   JFaceTableDisplayerColumn column = columns.get(i);
				   if (column.heading != null && column.heading.equals(columnHeading)){
					   removeColumn(i); 
				   }
			   }
		   }
		   
	   }
	   
	   
	
	}
