package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;

import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Shows TableData as an SWT tree with sortable, movable columns. Columns, filter and selection
 * listeners may be added before the tree exists; they are applied once initialiseTreeSpecificData
 * builds the viewer.
 */
public class JFaceTreeTableDisplayer extends DataDisplayerImpl {

	/**
	 * Each TreeColumn stores its ascending comparator under this key. getComparator(TreeColumn)
	 * reads it back and reverses it when needed.
	 */
	private static final String FORWARD_COMPARATOR_KEY = "com.ibm.java.diagnostics.healthcenter.displayer.tabbed.forwardComparator";
	
	private static final String HEADING_WITH_UNITS_TEMPLATE = "";
	
	private static final String className = JFaceTreeTableDisplayer.class.getName();
	
	protected TreeViewer treeViewer;
	
	// The column to sort by - this is the default sort that will be used 
	// by this displayer - but it can get overridden be the user.
	private String defaultSortColumnHeading = null;
	private int defaultSortColumnDirection = SWT.UP;
	
	private List<JFaceTreeDisplayerColumn> columns;
	private ViewerFilter filter;
	protected ITreeContentProvider contentProvider;
	private final Set<SelectionListener> columnListeners;
		
	private static final Logger TRACE = LogFactory.getTrace(JFaceTreeTableDisplayer.class);
	
	/**
	 * The file extension used for saving the table data 
	 */
	private static final String FILE_EXTENSION = ".txt";
	private static final String FILE_EXTENSION2 = ".csv";
	private static final String WILDCARD = "*";
	
	protected Composite composite;
	protected Tree tree;
	
	protected boolean displayNeedsDisposing = false;
	protected Display display = null;
	protected Shell shell = null;
	protected TreeItem anchor = null;
	protected Object anchorData = null;
	private boolean keyListenerAdded = false;
	
	/**
	 * Holds selection listeners added before the viewer exists. initialiseTreeSpecificData
	 * attaches them and then sets this to null.
	 */
	private Set<SelectionListener> listeners = null;
	
	public JFaceTreeTableDisplayer() {
		super();
		this.contentProvider = new TreeDataContentProvider();
		this.columns = new ArrayList<JFaceTreeDisplayerColumn>();
		this.columnListeners = new HashSet<SelectionListener>();
	}

	/**
	 * The filter is stored even when there is no viewer yet, so initialiseTreeSpecificData can
	 * apply it later. The old filter is removed before the new one is added, so at most one is
	 * active.
	 */
	public synchronized void applyFilter(ViewerFilter newFilter){
		
		if (this.treeViewer!=null){
			if (this.filter!=null){
				this.treeViewer.removeFilter(this.filter);
			}
			if (newFilter!=null){
				this.treeViewer.addFilter(newFilter);
			}
		}
		this.filter = newFilter;
	}
	
	public void addColumn(String heading, CellLabelProvider labelProvider){
		addColumn(heading, labelProvider, null, SWT.LEFT, 0, null, null);
	}
		
	public void addColumn(String heading, CellLabelProvider labelProvider, int columnStyle){
		addColumn(heading, labelProvider, null, columnStyle, 0, null, null);
	}
	
	public void addColumn(String heading, CellLabelProvider labelProvider, int columnStyle, int minimumWidth) {
		addColumn(heading, labelProvider, null, columnStyle, minimumWidth, null, null);
	}

	public void addColumn(String heading, CellLabelProvider labelProvider, int columnStyle, int minimumWidth, String tooltip) {
		addColumn(heading, labelProvider, null, columnStyle, minimumWidth, null, tooltip);
	}
	
	public void addColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> comparator) {
		addColumn(heading, labelProvider, comparator, SWT.LEFT, 0, null, null);
	}
	
	public void addColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> comparator, int columnStyle) {
		addColumn(heading, labelProvider, comparator, columnStyle, 0, null, null);
	}
	
	public void addColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> comparator, int columnStyle, Axis unitAxis) {
		addColumn(heading, labelProvider, comparator, columnStyle, 0, unitAxis, null);
	}
	
	public void addColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> comparator, int columnStyle, int minimumWidth) {
		addColumn(heading, labelProvider, comparator, columnStyle, minimumWidth, null, null);
	}
	
	/**
	 * Adds a new column to the display table.  If the comparator
	 * provided is null, the column is sorted with the default viewer comparator.
	 * @param heading
	 * @param labelProvider
	 * @param comparator
	 * @param columnStyle
	 * @param minimumWidth
	 */
	public void addColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> comparator, int columnStyle, 
						  int minimumWidth, Axis unitAxis, String tooltip) {
		JFaceTreeDisplayerColumn column = new JFaceTreeDisplayerColumn(heading, labelProvider, comparator, columnStyle, minimumWidth, unitAxis, tooltip);
		synchronized(this) {
			this.columns.add(column);
			// Without a viewer the column is only recorded; initialiseTreeSpecificData builds it
			// later.
			if (this.treeViewer!=null){
				column.constructColumn(this.treeViewer);
			}
		}
	}
	
	protected void removeColumn(int index){

		synchronized (this) {
			
			this.columns.remove(index);
			
			// Remove from the tree if already constructed
			if (this.tree != null){
				// The list index is also used as the tree column index, because columns are built
				// in list order.
				if (index >= 0  &&  index < this.tree.getColumnCount()){
					TreeColumn column = this.tree.getColumn(index);
					column.dispose();
					
					// Check if sorted by the deleted column
					if (column == this.tree.getSortColumn()) {
						this.tree.setSortColumn(null);
						this.treeViewer.setComparator(null);
					}
				}
			}
		}
	}

	public void addColumnListener(SelectionListener listener) {
		synchronized(this.columnListeners) {
			this.columnListeners.add(listener);
		}
	}
	
	public void removeColumnListener(SelectionListener listener) {
		synchronized(this.columnListeners) {
			this.columnListeners.remove(listener);
		}
	}
	
	public synchronized void setDefaultSortColumn(String heading, int direction){
		this.defaultSortColumnHeading = heading;
		this.defaultSortColumnDirection = direction;
	}
	
	/**
	 * Matches on the column's current text. A heading rewritten with units no longer equals the
	 * plain heading. If several columns match, the last one wins.
	 */
	protected void sortByDefaultColumn(){
		
		if (this.defaultSortColumnHeading != null){
			
			for (TreeColumn column : 	this.tree.getColumns()){
				if (this.defaultSortColumnHeading.equals(column.getText())){
					sortByColumn(column, this.defaultSortColumnDirection);
				}
			}
		}
	}
	
	/**
	 * Call when the tree has been constructed, to construct JFace specific stuff
	 */
	protected synchronized void initialiseTreeSpecificData(){

		this.treeViewer = new TreeViewer(this.tree);
		// Re-applies any filter set before the viewer existed.
		applyFilter(this.filter);
		
		if (this.contentProvider!=null) {
			this.treeViewer.setContentProvider(this.contentProvider);
		}
		// Column label providers override this one; it covers the tree's single text when there
		// are no columns.
		this.treeViewer.setLabelProvider(new TreeTableDataRowLabelProvider(0));
		
		for (JFaceTreeDisplayerColumn column : this.columns){
			column.constructColumn(this.treeViewer); 
		}
		
		
		// This sets a sort column, using the default heading when it matches a column and the
		// first column otherwise.
		if (tree.getColumnCount()>1){
			sortByDefaultColumn();
			if (tree.getSortColumn() == null) {
				sortByColumn(tree.getColumn(0), this.defaultSortColumnDirection);
			}
		}
		
		if(this.listeners!=null) {
			for (SelectionListener currentListener : this.listeners) {
				this.treeViewer.getTree().addSelectionListener(currentListener);
			}
			// From now on addSelectionListener attaches listeners straight to the tree.
			this.listeners = null;
		}
	}

	/**
	 * An empty dataSet leaves the tree untouched. treeViewer has to be built already (see
	 * initialiseTree).
	 */
	protected synchronized void writeToTree(List<Data> dataSet, OutputProperties outputProperties) {
		if (dataSet.size()>0) {
			
			Tree tree = this.treeViewer.getTree();
			
			if (tree == null || tree.isDisposed()) {
				return;
			}
			
			// Check that the data in the displayer is the same as the data we want to display.
			Object newInput = findDataToDisplay(dataSet);
			// Compares references. The input is reset only for a different TableData object. If
			// dataSet holds no TableData, the input becomes null.
			if (this.treeViewer.getInput() != newInput){
				this.treeViewer.setInput(newInput);
			}
			
			// Set the sort column if it has not been set yet
			if (tree.getSortColumn() == null ) {
				sortByDefaultColumn();
			}
			
			refresh();

			tree.layout();

		} 
	}
	
	
	/**
	 * Make sure all columns are the right width. 
	 */
	protected void pack(){
		
		for (TreeColumn column : tree.getColumns()){
			column.pack();
		}	
	}
	
	public void sortByColumn(String title, int order) {

		TreeColumn sortColumn = getTreeColumn(title);
		
		if (sortColumn != null){
			sortByColumn(sortColumn, order);
		}
		
	}
	
	/**
	 * Sorts the tree according to column and order specified.
	 * 
	 * If the column does not have a comparator then the default viewer comparator is used
	 * @param tc
	 * @param order
	 */
	private synchronized void sortByColumn(TreeColumn tc, int order) {
	
		this.tree.setSortColumn(tc);
		this.tree.setSortDirection(order);
		
		Comparator<Object> comparator = getComparator(tc);
		
		// Select the correct sorter depending on sort order
		ViewerComparator viewerComparator = null;
		// A column comparator is used as ascending order and reversed for descending. With no
		// comparator, ViewerComparator orders by the label text.
		if (comparator != null){
			if (order == SWT.UP){
				viewerComparator = new JFaceTableDisplayerViewerComparator(comparator);
			} else {
				viewerComparator = new JFaceTableDisplayerViewerComparator(Collections.reverseOrder(comparator));
			}
		} else {
			if (order == SWT.UP){
				viewerComparator = new ViewerComparator();
			} else {
				viewerComparator = new ViewerComparator(Collections.reverseOrder());
			}
		}
		

		this.treeViewer.setComparator(viewerComparator);
		
	}
	
	/**
	 * Returns the comparator set on the current sort column.
	 * 
	 * If the current sort direction is descending, then the returned comparator
	 * is wrapped in a call to Collections.reverseOrder
	 * @return The comparator
	 */
	public Comparator<Object> getComparator() {

		if (this.tree != null){
			
			int sortDirection = this.tree.getSortDirection();
			TreeColumn tc = this.tree.getSortColumn();
			Comparator<Object> comparator = getComparator(tc);

			if (sortDirection == SWT.UP){
				return comparator;
			} else {
				return Collections.reverseOrder(comparator);
			}
			
		} else {

			return null;
		}
	}
	
	/**
	 * Gets the comparator from the column data
	 * @param tc
	 * @return The comparator, if available. Null is returned if no comparator set.
	 */
	private static Comparator<Object> getComparator(TreeColumn tc){
		
		Object o = tc.getData(FORWARD_COMPARATOR_KEY);
		Comparator<Object> comparator = null;
		// Data that is not a Comparator is treated as no comparator.
		if (o != null  &&  (o instanceof Comparator)) {
			comparator = (Comparator<Object>)o;
		} 
		
		return comparator;
	}
	
	/**
	 * Sets the comparator required for the given TreeColumn
	 * @param tc
	 * @param c
	 */
	private static void setComparator(TreeColumn tc, Comparator<Object> c){
		
		tc.setData(FORWARD_COMPARATOR_KEY, c);
	}
	

	public ISelectionProvider getSelectionProvider() {
		
		synchronized (this) {
			if (this.treeViewer != null){
				return this.treeViewer;
			} else {
				return null;
			}
		}
	}

	
	/**
	 * Allows the treeviewer to refresh it's display.
	 * 
	 * If an update of the treeviewer input is required,
	 * use the setInput() method on the treeviewer.
	 */
	public synchronized void refresh() {
		if (this.treeViewer != null){
			this.treeViewer.refresh(true);
		}
	}
	
	private class JFaceTreeDisplayerColumn {
		private final String heading;
		private final String tooltip;
		private final CellLabelProvider labelProvider;
		private final Comparator<Object> forwardComparator;
		private final int columnStyle;
		private final int minimumWidth;
		private final Axis unitAxis;
		
		/**
		 * The characters used for padding the heading to ensure correct sizing
		 */
		private static final String SORT_PADDING = "*****";
		
		public JFaceTreeDisplayerColumn(String heading, CellLabelProvider labelProvider, Comparator<Object> forwardComparator, int columnStyle, int minimumWidth, Axis unitAxis, String tooltip) {
			this.heading = heading;
			this.labelProvider = labelProvider;
			this.columnStyle = columnStyle;
			this.forwardComparator = forwardComparator;
			this.minimumWidth = minimumWidth;
			this.unitAxis = unitAxis;
			if(tooltip==null) {
				this.tooltip = heading;
			} else {
				this.tooltip = tooltip;
			}
		}
		
		public void constructColumn(TreeViewer viewer) {

			//Construct column specific stuff
			final TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, this.columnStyle);
			// We should now always have a label provider
			// This ensures that we do not have a Label Owner-Draw without a Label Provider
			viewerColumn.setLabelProvider(this.labelProvider);
			// Owner-draw providers only paint once owner draw is set up on the viewer.
			if (this.labelProvider instanceof OwnerDrawLabelProvider) {
				OwnerDrawLabelProvider.setUpOwnerDraw(viewer);
			}
			final TreeColumn treeColumn = viewerColumn.getColumn();
			// Users can reorder columns, so the display order can differ from the creation order;
			// getTreeData follows getColumnOrder.
			treeColumn.setMoveable(true);
			
			String title = heading;
			if (title != null){
				/*
				 * Add the sort padding to the longest column title and pack the
				 * column, then reset the text. This ensures that the sort
				 * indicator (the arrow) is kept within the column boundary when
				 * the column is sorted for the first time. Default the widths
				 * where appropriate.
				 */
				treeColumn.setText(title + SORT_PADDING);
			}
				
			// The width comes from minimumWidth asterisks, not from the padded title. For example,
			// 10 packs to the width of "**********". The real title is set back afterwards.
			if(minimumWidth > 0) {
				char[] tempTitle = new char[minimumWidth];
				for (int i = 0; i < minimumWidth; i++)
					tempTitle[i] = '*';
				treeColumn.setText(new String(tempTitle));
				treeColumn.pack();
				treeColumn.setText(title);
				treeColumn.setToolTipText(this.tooltip );
			} 
			else {
				// Packs to the width of the title plus SORT_PADDING, then restores the bare title.
				treeColumn.pack();
				treeColumn.setText(title);
				treeColumn.setToolTipText(this.tooltip );
			}
				//Set the data
			JFaceTreeTableDisplayer.setComparator(treeColumn, this.forwardComparator);
			
			// Re-renders the heading whenever output properties change. Events for a disposed
			// column are ignored.
			if (this.unitAxis != null) {
				final Axis unitAxis = this.unitAxis;

				//Add a properties listener to update the text with the correct units
				MarshallerImpl.getMarshaller().getOutputProperties(new OutputPropertiesListener() {

			        @Override
			        public void outputPropertiesChanged(OutputPropertiesChangedEvent event) {
			        	if (treeColumn.isDisposed()) return;
			        	String headingWithUnits = generateColumnHeadingWithUnits(treeColumn, heading, unitAxis);
			        	treeColumn.setText(headingWithUnits);
			        }
				});
				
				// The heading is also set once here rather than left to the listener.
				title = generateColumnHeadingWithUnits(treeColumn, this.heading, unitAxis);
				
				treeColumn.setText(title);
				treeColumn.setToolTipText(title);
			}
		
			treeColumn.addSelectionListener(new SelectionAdapter(){
		
				public void widgetDefaultSelected(SelectionEvent e) {
					synchronized (columnListeners) {
						for (SelectionListener listener : columnListeners) {
							listener.widgetDefaultSelected(e);
						}
					}
				}
		
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					
					TreeColumn tc = (TreeColumn)e.getSource();
					Tree parentTree = tc.getParent();
					
					TreeColumn oldSort = parentTree.getSortColumn();
					
					// If we are already sorted by the clicked column, switch the sort order, otherwise just sort by the clicked column with the default
					// sort order
					int order = SWT.UP;
					// Clicking the current sort column flips it to DOWN only when it is UP; any
					// other direction goes back to UP. A newly clicked column always starts at UP.
					if (oldSort == tc){
						if (parentTree.getSortDirection() == SWT.UP){
							order = SWT.DOWN;
						}					
					} 
					sortByColumn(tc, order);
					
					// Listeners run after the sort, so they see the new sort column and direction.
					synchronized (columnListeners) {
						for (SelectionListener listener : columnListeners) {
							listener.widgetSelected(e);
						}
					}
				}
		
			});
		}

		private String generateColumnHeadingWithUnits(final TreeColumn treeColumn,
				String heading, Axis unitAxis) {
			String units = unitAxis.getUnits();
			String title = MessageFormat.format(HEADING_WITH_UNITS_TEMPLATE, heading , units);
			return title;
		}
		
	}

	@Override
	public void save(String name) throws JavaDiagnosticsException {

		TRACE.entering(className, "save");

		FileWriter writer;
		try {
			String tabbedData = getTreeData(this.tree);
			
			String saveName = name; 
			
			writer = new FileWriter(saveName);			
			writer.write(tabbedData);						
			writer.close();
		} catch (IOException e) {
			throw new JavaDiagnosticsException(e);
		} finally {
			TRACE.exiting(className, "save");
		}
	}

	@Override
	public String[] getFileSaveExtensions() {
		return new String[]{"*"+FILE_EXTENSION,"*"+FILE_EXTENSION2};
	}
	
	@Override
	public void print(Printer printer) throws JavaDiagnosticsException {
		
	}

	/**
	 * Writes a header line and then one line per top-level item, with columns in display order.
	 * For example, colOrder {2,0,1} writes column 2 first. Child items are not written.
	 */
	private String getTreeData(Tree tree) {
		
		String separator = new TabbedDataPreferenceHelper().getSeparator();
		String newline = System.getProperty("line.separator");
		
		StringBuffer buffer = new StringBuffer();
		int[] colOrder = tree.getColumnOrder();
		TreeColumn[] cols = tree.getColumns();
 		for (int i= 0 ; i < colOrder.length ; i++) {
			// Uses the displayed text, so headings include any units.
			buffer.append(cols[colOrder[i]].getText());
			if (i<colOrder.length-1) {
				buffer.append(separator);
			}
		}
		buffer.append(newline);
		TreeItem[] items = tree.getItems();
		for (int j = 0 ; j < items.length ; j++) {
			for (int i= 0 ; i < colOrder.length ; i++) {
				buffer.append(items[j].getText(colOrder[i]));
				if (i<colOrder.length-1) {				
					buffer.append(separator);
				}
			}
			buffer.append(newline);
		}
		return buffer.toString();
	}
	
	@Override
	public void dispose() {
		if(this.composite != null) {
			this.composite.dispose();
		}
		// The display is disposed only when display() created it.
		if(this.displayNeedsDisposing)
			this.display.dispose();
	}

	@Override
	public Object display(List<Data> dataSet, OutputProperties outputProperties) {
		TRACE.entering(className, "display");
		
		// A new composite is made when none exists or the old one was disposed. A Display and
		// Shell are created only on the first call with no display.
		if (this.composite == null || this.composite.isDisposed()) {
			if(this.display == null) {
				this.display = Display.getCurrent();
				if(this.display == null) {
					// No display on this thread, so create one that must be disposed later
					this.display = new Display();
					this.displayNeedsDisposing = true;
				}
				this.shell = new Shell(this.display);
			}
			this.composite = new Composite(this.shell,SWT.NONE);
			this.composite.setBounds(0,0,100,100);
		} else {
			// Reusing a live composite clears the flag, so dispose() then leaves the display
			// alone.
			this.displayNeedsDisposing = false;
		}
	
		FillLayout fLayout = new FillLayout();
		fLayout.type = SWT.VERTICAL;
		this.composite.setLayout(fLayout);
		this.composite.layout();
		
		initialiseTree();
		writeToTree(dataSet, outputProperties);
		this.composite.layout();
		TRACE.exiting(className, "display");
		return this.composite;
	}

	protected void initialiseTree() {
		// The tree is created only once. Later calls only re-apply the menu, header and lines; key
		// handling is added once.
		if (this.tree == null && !this.composite.isDisposed()){
			this.tree = new Tree(this.composite, SWT.MULTI | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			this.tree.setHeaderVisible(true);
			initialiseTreeSpecificData();
		}
		
		if (this.tree != null && !this.tree.isDisposed()){
			// Tree and composite level stuff
			this.tree.setMenu(null);
			Menu menu = this.composite.getMenu();
			this.tree.setMenu(menu);
		
			//Column specific stuff
			this.tree.setHeaderVisible(true); 
			this.tree.setLinesVisible(true); 
			if (!this.keyListenerAdded) {
				this.keyListenerAdded = true;
				this.tree.addKeyListener(new KeyAdapter() {

					public void keyPressed(KeyEvent event) {
						// Enter toggles expansion of every selected item, then the viewer is
						// refreshed.
						if (event.keyCode == SWT.CR) {
							
							for (TreeItem item : tree.getSelection()){
								item.setExpanded(!item.getExpanded());
							}
							refresh();
						}					
					}
					
				});
			}
		}
	}
	
	/**
	 * Ensures that the requested column is packed.
	 * @param title
	 */
	public void packColumn(String title){
		
		TreeColumn matchingColumn = getTreeColumn(title);
		
		if (matchingColumn != null){
			matchingColumn.pack();
		}
	}

	/**
	 * @param title
	 * @return null if tree not initialised, or if title cannot be found
	 */
	protected TreeColumn getTreeColumn(String title) {

		if (this.tree == null || this.tree.isDisposed()){
			return null;
		}
		
		TreeColumn[] columns = this.tree.getColumns();
		
		TreeColumn matchingColumn = null;
		
		for (TreeColumn column : columns){
			
			// Needs an exact match with the current text, so a heading with units must be given in
			// that form.
			if (column.getText().equals(title)){
				matchingColumn = column;
				break;
			}
		}
		return matchingColumn;
	}
	
	/**
	 * Returns the first TableData in the list, or null if there is none.
	 */
	private Object findDataToDisplay(List<Data> dataSet) {
		Object newInput = null;
		
		if (dataSet != null){
			
			Iterator<Data> iterator = dataSet.iterator();
			while (iterator.hasNext()){
				
				Data data = iterator.next();
				if (data instanceof TableData){
					newInput = data;
					break;
				}
			}
		}
		return newInput;
	}

	@Override
	public void initialiseDisplayer(Composite displayable) {
		
		this.composite = displayable;
	}
	
	public void addSelectionListener(SelectionListener listener){
		// Before the viewer exists, listeners are buffered and attached by
		// initialiseTreeSpecificData.
		if(this.treeViewer!=null) {
			this.treeViewer.getTree().addSelectionListener(listener);
		} else {
			if(this.listeners==null) {
				this.listeners = new HashSet<SelectionListener>();
			}
			this.listeners.add(listener);
		}
	}

	public TreeViewer getTreeViewer() {
		return this.treeViewer;
	}
}
