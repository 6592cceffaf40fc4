package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.colours.Colours;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.StyledTextSelectionFocusListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Tree;

/**
 * A generic tree displayer that displays trees of Data where both parent and leaf data may be given to the display() method.
 * 
 *
 */
public class TreeDataDisplayer extends DataDisplayerImpl implements DataDisplayer{
	
	private static final Logger TRACE = LogFactory.getTrace(TreeDataDisplayer.class);

	protected TreeViewer treeViewer;
	
	protected Composite composite;
	
	
	
	protected String emptyLabel = null;

	protected Composite emptyLabelComposite  = null;
	

	protected Composite treeComposite = null;
	
	private Font font = null;

	private StyledText emptyText = null;
	
	protected boolean showContents = true;
	
	/**
	 * Holds every listener added; initialiseTree attaches them to each tree it
	 * builds.
	 */
	private Set<ISelectionChangedListener> changeListeners = null;
	
	private Set<SelectionListener> listeners = null;

	private Colours colours;
	
	/**
	 * Copy of the last full data list, compared by ID to decide whether the tree must be rebuilt.
	 */
	private List<Data> previousData;

	public TreeDataDisplayer(){
		this(true);
	}
	
	public TreeDataDisplayer(boolean showContents){
		super();
		
		this.showContents = showContents;
		this.previousData = new ArrayList<Data>();
		
	}
	
	public ISelectionProvider getSelectionProvider(){
		
		synchronized (this) {
			if (treeViewer != null) {
				return treeViewer;
			}else{
				return null;
			}
		}
		
	} 
	
	
	public void dispose(){
		 

		
		if(font!=null){
			font.dispose();
		}
		
		if(treeViewer!=null){

			// Disposing the composite also destroys the viewer's tree, so both references are
			// cleared to let display() rebuild them.
			disposeOfComposite(treeComposite);
			
			treeComposite = null;
			
			treeViewer = null;
			
		}
		
		if(emptyLabelComposite!=null){

			disposeOfComposite(emptyLabelComposite);

			emptyLabelComposite = null;
			
		}
		
		if(colours != null) {
			colours.dispose();
		}
		
		
	}

	private void disposeOfComposite(Composite c) {
	
		if(c!=null && !c.isDisposed()){
			
			Control[] children = c.getChildren();
			
			for(int i=0;i<children.length;i++){
		
				children[i].dispose();
				
			}
	
			c.dispose();
		}
	}

	public void update(Data data) {
		
		if(treeViewer!=null){
			
			treeViewer.update(new Data[]{data}, null);
			
		}
		
		
	}
	
	public String[] getFileSaveExtensions() {	
		return null;
	}

	public boolean isSaveAsDirectory() {
		return false;
	}

	public void print(Printer printer) throws JavaDiagnosticsException {
		
		
		
	}
	public Object display(List<Data> dataList, OutputProperties outputProperties) {
		
		TRACE.entering(className, "display");
		
		if(composite==null){
			String template = Messages.getString("TreeDataDisplayer.could.not.find.composite");
			String formattedMessage = MessageFormat.format(template, this.getClass().getName());
			TRACE.warning(formattedMessage);
			
		}
		
		if(composite != null && !composite.isDisposed()){
			
			// An empty list with no empty label falls through and still builds an empty tree.
			if(dataList.size()<=0 && emptyLabel!=null){
				// an empty list has been passed in and a label to say why is empty has been set
				
				if(emptyLabel!=null && treeViewer==null){
					makeLabelExplainingWhyEmpty();
				}
				
			}else{
				
				boolean isFirstDisplay = false;

				// should have a non-empty list, lets get a tree for it
				
				if(emptyLabelComposite!=null){
					// previous displays were empty
					
					disposeOfComposite(emptyLabelComposite);

					emptyLabelComposite = null;
					emptyText = null;

					composite.layout();
					composite.redraw();
					
				}
				
				// A tree disposed from outside is treated as uninitialised and rebuilt.
				if(treeViewer==null || treeViewer.getTree().isDisposed()){
					// not initialised yet
					
					initialiseTree();
					isFirstDisplay = true;
					treeComposite.layout();
					
				}
				
				StructuredTree structuredTree = (StructuredTree)treeViewer.getContentProvider();
				
				if(structuredTree==null){
					Tree tree = treeViewer.getTree();
					if(tree!=null && !tree.isDisposed()){
						
						structuredTree = new StructuredTree(showContents);
						treeViewer.setContentProvider(structuredTree);
						treeViewer.setInput(structuredTree);
						
						setLabelProvider(dataList);
					}
					
				}
				
				// Combined with the value set above, so a rebuilt tree always repopulates; otherwise
				// only when the data IDs differ from previousData. clearTreeAndReinstateEmptyLabel
				// empties previousData to force this.
				isFirstDisplay = workOutIfThisDataHasBeenDisplayedBefore(previousData, dataList) || isFirstDisplay;

				// Copying guards against the caller changing dataList while it is being added.
				List<Data> copyOfData = new ArrayList<Data>();
				copyOfData.addAll(dataList);

				
				if(isFirstDisplay){
				
					previousData.clear();
				
					for (Data data : copyOfData) {
					
						previousData.add(data);
						
					}
				}
								
				if(isFirstDisplay){
					
					TreeDataLabelProvider labelProvider = (TreeDataLabelProvider)treeViewer.getLabelProvider();
					
					labelProvider.removeAllData();
					
					structuredTree.removeAll();
					
					for (Data data : copyOfData) {
					
						// Null entries are skipped here, but they still force a rebuild via the ID
						// comparison.
						if(data!=null){
							structuredTree.addData(data);
							
							labelProvider.addData(data);
						}
					
					}
					
					
					postInitialDisplayInitialise();
					
				}
				
				// Refreshes labels on every call, including when only the contents of
				// already-shown Data changed.
				treeViewer.refresh(true);
	
				
				
				
			}
			
		}
			
		TRACE.exiting(className, "display");
		return composite;
	}

	protected boolean workOutIfThisDataHasBeenDisplayedBefore(List<Data> previousData, List<Data> dataList) {
		
		boolean isFirstDisplay = true;
		
		// Lists of differing size always count as new data; equal sizes are compared in order, so
		// a reordering also counts as new.
		if(dataList.size()==previousData.size()){
		
			isFirstDisplay = false;
			
			Iterator<Data> iterator = dataList.iterator();
			
			Iterator<Data> pit = previousData.iterator();
			
			while (iterator.hasNext()) {
			
				Data data = iterator.next();
				
				Data previous = pit.next();
				
				if(data!=null && previous!=null){
					
					// both pieces of data are not null
				
					if(!(data.getID().equals(previous.getID()))){
						
						// have a mis-match, so this mut be a first display
						isFirstDisplay = true;
						
					}
					
				}else{
					// at least one piece of data is null, which should not really happen
					isFirstDisplay = true;

					
				}
			
			}
			
		}
		
		return isFirstDisplay;
	}

	protected void postInitialDisplayInitialise() {

	}

	/**
	 * Does nothing if the label already exists or no parent composite has been set.
	 */
	protected void makeLabelExplainingWhyEmpty() {
		
		if(composite!=null && emptyLabelComposite==null){
			
			emptyLabelComposite = new Composite(composite, SWT.NONE);
			
			emptyLabelComposite.setLayout(new GridLayout());
			
			emptyLabelComposite.setBackground(emptyLabelComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			
			emptyText = new StyledText(emptyLabelComposite, SWT.NONE);
			
			emptyText.setAlignment(SWT.CENTER);
			
			emptyText.setText(emptyLabel);
			
			emptyText.setEditable(false);
			
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			
			gridData.grabExcessVerticalSpace = true;
			
			gridData.verticalAlignment = SWT.CENTER;
			
			gridData.horizontalAlignment = SWT.CENTER;
			
			emptyText.setLayoutData(gridData);
			
			FontData[] fontData = emptyLabelComposite.getFont().getFontData();
			
			fontData[0].setStyle(SWT.BOLD);
			
			// The bold font is kept in a field so dispose() can release it; each new label creates
			// a new font and the old reference is overwritten.
			font = new Font(emptyLabelComposite.getDisplay(), fontData);

			emptyText.setFont(font);
		
			// Needs initialiseDisplayer to have run first, as colours is created there.
			emptyText.setForeground(colours.getGreyTextColour());
			
			emptyText.setWordWrap(true);
			
			emptyText.addFocusListener(new StyledTextSelectionFocusListener());
			
			composite.layout();
			
			emptyLabelComposite.layout();
			
				
			
		}
		
	}

	public void clearTreeAndReinstateEmptyLabel() {
		
		previousData.clear();
		
		disposeOfComposite(treeComposite);
		
		treeComposite = null;
		
		treeViewer = null;
		
		makeLabelExplainingWhyEmpty();
		
	}
	

	
	
	/**
	 * Only the first non-null composite is accepted; later calls are ignored.
	 */
	public void initialiseDisplayer(Composite composite) {
		
		if(this.composite==null && composite!=null){
			this.composite = composite;
			
			colours = new Colours(composite.getDisplay());
			
		}
		
	}

	protected void initialiseTree() {
		
		if (composite.isDisposed()) {
			return;
		} 
		
		treeComposite = new Composite(composite, SWT.NONE);
		
		Layout l = new FillLayout();
		
		treeComposite.setLayout(l);
		
		composite.layout();
		treeComposite.layout();
		
		treeViewer = new TreeViewer(treeComposite);
		
		if (changeListeners != null) {
			
			Iterator<ISelectionChangedListener> it = changeListeners.iterator();
			
			while (it.hasNext()) {
			
				treeViewer.addSelectionChangedListener(it.next());
				
			}
		}
		
		if (listeners != null) {
			
			Iterator<SelectionListener> it = listeners.iterator();
			
			while (it.hasNext()) {
			
				SelectionListener listener = it.next();
				
				treeViewer.getTree().addSelectionListener(listener);
			}
			
		}
		
		
	}
	
	protected void setLabelProvider(List<Data> dataList){
		
		// A label provider will get notified by the viewer that tree data has changed
		// It will then pass this notification on to the labels, thus avoiding the need
		// to individually pass on every update as Data objects are received.
		treeViewer.setLabelProvider(new TreeDataLabelProvider());
		
	}

	public void addSelectionListener(ISelectionChangedListener listener) {
		
		if(treeViewer != null) {
			treeViewer.addSelectionChangedListener(listener);
		}
		// kept for each tree built after this one is cleared or disposed
		if(changeListeners == null) {
			
			changeListeners = new HashSet<ISelectionChangedListener>();
			
		}
		
		changeListeners.add(listener);
		
		
	}
	

	/**
	 * Same deferral as the ISelectionChangedListener overload, kept in a separate set and
	 * registered on the SWT tree.
	 */
	public void addSelectionListener(SelectionListener listener) {
		
		if(treeViewer != null) {
			treeViewer.getTree().addSelectionListener(listener);
		}
		// kept for each tree built after this one is cleared or disposed
		if(listeners == null) {
			
			listeners = new HashSet<SelectionListener>();
			
		}
		
		listeners.add(listener);
		
		
	}

	

	public void save(String fileName) throws JavaDiagnosticsException {
		
	}

	
	/**
	 * Set the text which will appear if the display has no contents and is
	 * unable to display anything.
	 * @param explanation The text explaining why there is no data.
	 */
	public void setTextWhenEmpty(String explanation) {
		
		this.emptyLabel=explanation;
		
		if(emptyText!= null && emptyLabelComposite != null) {
		
			emptyText.setText(emptyLabel);
			emptyLabelComposite.layout();
			
		}
	}
	

}
