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
 * This Displayer implementation shows the list of data passed to it in a JFace tree.
 * When there is no data and an explanation has been set, a label with that explanation is shown instead.
 */
public class TreeDataDisplayer extends DataDisplayerImpl implements DataDisplayer{
	private static final Logger TRACE = LogFactory.getTrace(TreeDataDisplayer.class);

	protected TreeViewer treeViewer;
	protected Composite composite;
	protected String emptyLabel = null;
	protected Composite emptyLabelComposite = null;
	protected Composite treeComposite = null;
	
	private Font font = null;
	private StyledText emptyText = null;
	
	protected boolean showContents = true;
	private Set<ISelectionChangedListener> changeListeners = null;
	private Set<SelectionListener> listeners = null;
	
	private Colours colours;
	
	private List<Data> previousData;
	
	public TreeDataDisplayer(){
		this(true);
	}
	public TreeDataDisplayer(boolean showContents){
		super();
		
		this.showContents = showContents;
		
		previousData = new ArrayList<Data>();
	}
	
	public ISelectionProvider getSelectionProvider() {
		synchronized (this) {
			return (treeViewer != null ? treeViewer : null);
		}
	}
	
	/**
	 * The font exists only once the empty-state label has been built; the tree and label
	 * composites are released separately because either one may be the one showing.
	 */
	public void dispose() { 
		if (font != null) { // Do any required clean up
			font.dispose();
		}
		if (treeViewer != null) {
			disposeOfComposite(treeComposite);
			treeComposite = null;
			treeViewer = null;
		}
		
		if (emptyLabelComposite != null) {
			disposeOfComposite(emptyLabelComposite);
			emptyLabelComposite = null;
		}
		if (colours != null) {
			colours.dispose();
		}
	}

	private void disposeOfComposite(Composite c) {
		// Children are disposed before their parent, and an already disposed composite is skipped
		// so repeated dispose calls do nothing.
		if ((c != null) && !c.isDisposed()) {
            Control[] children = c.getChildren();
            for (int i=0; i < children.length; i++) {
                    children[i].dispose();
            }
            c.dispose();
		}
	}

	public void update(Data data){
		if(treeViewer!=null){
			treeViewer.update(new Data[]{data}, null);
		}
	}
	
	public String[] getFileSaveExtensions() {
		//no particular file type
		return null;
	}

	public boolean isSaveAsDirectory() {
		return false;
	}
	
	public void print(Printer printer) throws JavaDiagnosticsException {
	}
	
	
	public Object display(List<Data> dataList, OutputProperties outputProperties) {
		TRACE.entering(className, "display");
		// Only a warning is logged here; with no composite the method does no work and returns
		// null.
		if (composite == null) { // This shouldn't happen
			String template = Messages.getString("TreeDataDisplayer.could.not.find.composite"); //$NON-NLS-1$
			String warning = MessageFormat.format(template, this.getClass().getName());
			TRACE.warning(warning);
        } 
        if (composite != null && !composite.isDisposed()) {
        	// With no data the tree is still shown unless an explanation text has been set through
        	// setTextWhenEmpty.
        	if ((dataList.size() > 0) || (emptyLabel == null)) {
        		// If here, there is data to show or we don't have a label to display instead

        		boolean isFirstDisplay = false;

        		// The empty-state label is removed before the tree is built, so the two are never
        		// shown together.
        		if (emptyLabelComposite != null) {
	    			disposeOfComposite(emptyLabelComposite);
	    			emptyLabelComposite = null;
	    			emptyText = null;
	    			composite.layout();
	    			composite.redraw();
        		}

        		if ((treeViewer == null) || (treeViewer.getTree().isDisposed())) {                         
        			initialiseTree();
        			isFirstDisplay = true;
        			treeComposite.layout();
        		}
        		
        		// A new TreeViewer has no content provider yet, so st is null after initialiseTree
        		// and the provider and label provider are created below.
        		StructuredTree st = (StructuredTree) treeViewer.getContentProvider();
        		
        		if (st == null) {
        			Tree swtTree = treeViewer.getTree();
        			if (swtTree != null && !swtTree.isDisposed()){
        				st = new StructuredTree(showContents);
       				
        				treeViewer.setContentProvider(st);
        				treeViewer.setInput(st);
        				setLabelProvider(dataList);
        			}
        		}
        		
        		/*
        		 * Compare an internal version of the previous refreshes list of data with the current refreshes list of data
        		 * - if the lists are different this is our first time displaying this data
        		 */
        		{
        			// Combined with the value set when the tree was created, so a rebuilt tree
        			// always reloads.
        			isFirstDisplay = workOutIfThisDataHasBeenDisplayedBefore(dataList) || isFirstDisplay;
            		
        			/*
        			 * If it is the first display - keep our internal copy of the current data up to date
        			 * so we know if the next display is the first display or not
        			 */
            		
            		List<Data> copyOfData = new ArrayList<Data>();
            		copyOfData.addAll(dataList);
        			// previousData is replaced only when the list changed, so repeated calls with
        			// the same IDs skip the reload and only refresh.
        			if (isFirstDisplay) {
         				previousData.clear();
        				Iterator<Data> it = copyOfData.iterator();
        				
        				while (it.hasNext()) {
        					Data item = (Data)it.next();
        					previousData.add(item);
        				}
        			}
        			
            		if(isFirstDisplay){
            			TreeDataLabelProvider labelProvider = (TreeDataLabelProvider) treeViewer.getLabelProvider();
            			
            			labelProvider.removeAllData();
            			st.removeAll();
            			
            			Iterator<Data> it = copyOfData.iterator();
            			while (it.hasNext()) { 
            				Data data = (Data) it.next();
            				
            				// Null entries are skipped here, but they still make the next
            				// comparison count as changed, which forces a reload on every call.
            				if(data!=null){
            					st.addData(data);
            					labelProvider.addData(data);
            				}
            			}
            			postInitialDisplayInitialise();
            		}
        			
        		}
        		
        		// The refresh runs on every call so that changes inside unchanged Data objects
        		// still reach the labels.
        		treeViewer.refresh(true);
			} else if (treeViewer == null) {
				makeLabelExplainingWhyEmpty();
			}
		}
        TRACE.exiting(className, "display");
		return composite;
	}
	/**
	 * Compare an internal version of the previous refreshes list of data with the current refreshes list of data
	 * @param dataList
	 * @return true if the data differs from the previously displayed data
	 */
	private boolean workOutIfThisDataHasBeenDisplayedBefore(List<Data> dataList) {
		boolean isFirstDisplay = true;
		// Lists differ when their sizes differ, or when any position holds a different ID or a
		// null on either side; order matters, so [A, B] against [B, A] counts as changed.
		if (dataList.size() == previousData.size()) {
			isFirstDisplay = false;
			Iterator<Data> it = dataList.iterator();
			Iterator<Data> pit = previousData.iterator();
			while (it.hasNext()) {
				Data item = (Data) it.next();
				Data pitem = (Data)pit.next();
				if (item != null && pitem != null) {
					if (!item.getID().equals(pitem.getID())) {
						isFirstDisplay = true;
					}
				} else {
					/*
					 * If we ever get a null we can't compare against one we do - so we must redisplay
					 */
					isFirstDisplay = true;
				}
			}
			
		}
		return isFirstDisplay;
	}
	protected void postInitialDisplayInitialise() {
		// Subclasses can override this to perform post initial display actions
	}
	private void makeLabelExplainingWhyEmpty() {
		if(composite!=null){
			if(emptyLabelComposite == null){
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

				// Only the first FontData entry is made bold, and this font is disposed in
				// dispose.
				FontData fontData[] = emptyLabelComposite.getFont().getFontData();
				fontData[0].setStyle(SWT.BOLD);
				font = new Font(emptyLabelComposite.getDisplay(), fontData);
				emptyText.setFont(font);
				emptyText.setForeground(colours.getGreyTextColour());

				
				emptyText.setWordWrap(true);

				emptyText.addFocusListener(new StyledTextSelectionFocusListener());
				
				composite.layout();
				emptyLabelComposite.layout();
			}
		}
	}

	/**
	 * Clearing previousData makes the next display with data count as changed and rebuild the tree
	 * contents.
	 */
	public void clearTreeAndReinstateEmptyLabel(){
		previousData.clear();
		disposeOfComposite(treeComposite);
		treeComposite = null;
		treeViewer = null;
		makeLabelExplainingWhyEmpty();
	}
	
	public void initialiseDisplayer(Composite composite) {
		// Only the first non-null composite is kept; later calls are ignored, so colours is
		// created once.
		if (this.composite==null && composite!=null) {
			this.composite = composite;
			colours = new Colours(composite.getDisplay());
		}		
	}
	protected void initialiseTree() {		
		if(composite.isDisposed()){
			return;
		}
		treeComposite = new Composite(composite, SWT.NONE);
		Layout l = new FillLayout();				
		treeComposite.setLayout(l);
		composite.layout();
		treeComposite.layout();
		this.treeViewer = new TreeViewer(treeComposite);
	
		// Listeners added before the tree existed are attached here, and again to each tree
		// built after this one is cleared or disposed.
		if (this.changeListeners != null) {
			Iterator<ISelectionChangedListener> it = this.changeListeners.iterator();
			while (it.hasNext()) {
				this.treeViewer.addSelectionChangedListener((ISelectionChangedListener) it.next());
			}
		}
		if (this.listeners != null) {
			Iterator<SelectionListener> it = this.listeners.iterator();
			while (it.hasNext()) {
				SelectionListener listener = (SelectionListener) it.next();
				treeViewer.getTree().addSelectionListener(listener);
			}
		}
	}
	protected void setLabelProvider(List<Data> list) {
		treeViewer.setLabelProvider(new TreeDataLabelProvider());
	}
	/**
	 * Before the tree exists, listeners are held in a set, so adding the same listener twice
	 * registers it once.
	 */
	public void addSelectionListener(ISelectionChangedListener listener) {
		if (treeViewer != null) {
			this.treeViewer.addSelectionChangedListener(listener);
		}
		// kept for each tree built after this one is cleared or disposed
		if (this.changeListeners == null) {
			this.changeListeners = new HashSet<ISelectionChangedListener>();
		}
		this.changeListeners.add(listener);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		if (treeViewer != null) {
			treeViewer.getTree().addSelectionListener(listener);
		}
		// kept for each tree built after this one is cleared or disposed
		if (this.listeners == null) {
			this.listeners = new HashSet<SelectionListener>();
		};
		this.listeners.add(listener);
	}
	public void save(String fileName) throws JavaDiagnosticsException {
		// We have nothing to save!
	}
	/**
	 * When the empty-state label is already showing, its text and layout are updated right away.
	 */
	public void setTextWhenEmpty(String explanation) {
		this.emptyLabel = explanation;
		if ((emptyText != null) && (emptyLabelComposite != null)){
			emptyText.setText(this.emptyLabel);
			emptyLabelComposite.layout();
		}
	}
}
