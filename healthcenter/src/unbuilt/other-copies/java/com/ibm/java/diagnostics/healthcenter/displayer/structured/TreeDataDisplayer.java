/*
 * Shows a list of Data as a tree inside the parent composite passed once to initialiseDisplayer.
 * When the list is empty and an empty-text is set, it shows a centred, bold, grey message instead.
 * display builds the tree composite and viewer on demand and installs a StructuredTree as both
 * content provider and input, plus a TreeDataLabelProvider. It refills both only when the tree is
 * new or the list differs in size or element IDs from the last one shown; otherwise it just
 * refreshes. Selection listeners are stored so each newly built tree gets them, and dispose and
 * clearTreeAndReinstateEmptyLabel tear the composites down.
 */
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
 * Base class for displaying trees of DataModels.
 * 
 */

public class TreeDataDisplayer extends DataDisplayerImpl implements DataDisplayer {

    private static final Logger TRACE = LogFactory.getTrace(TreeDataDisplayer.class);

    protected TreeViewer treeViewer;

    protected Composite composite;

    protected String emptyLabel = null; //When not null used to display a label when the data list is empty

    /**
     * Holds the empty message; it is non-null only while the message is on screen.
     */
    protected Composite emptyLabelComposite = null;

    /**
     * Parent of the viewer's tree; it is disposed and nulled together with treeViewer.
     */
    protected Composite treeComposite = null;

    /**
     * Bold font made for the empty message, kept here so dispose can free it.
     */
    private Font font = null;

    private StyledText emptyText = null;

    /**
     * Passed to every StructuredTree that display creates.
     */
    protected boolean showContents = true;

    /**
     * Both sets keep each listener once and are replayed onto every tree that initialiseTree
     * builds.
     */
    private Set<ISelectionChangedListener> changeListeners = null;

    private Set<SelectionListener> listeners = null;

	private Colours colours;

	/**
	 * Elements of the list last loaded into the tree, compared by position and ID on the next
	 * display.
	 */
	private List<Data> previousData;	

    public TreeDataDisplayer() {
        this(true);
    }

    public TreeDataDisplayer(boolean showContents) {
        this.showContents = showContents;
        previousData = new ArrayList<Data>();
    }

    @Override
    public ISelectionProvider getSelectionProvider() {
        // Returns null before any tree is built or after it has been cleared.
        synchronized (this) {
            if (treeViewer != null) {
                return treeViewer;
            }
        }

        return null;
    }

    @Override
    public void dispose() {

        if (font != null) {
            font.dispose();
        }

        // Nulling the viewer as well as its composite makes the next display build a fresh tree.
        if (treeViewer != null) {
            disposeOfComposite(treeComposite);
            treeComposite = null;
            treeViewer = null;
        }

        if (emptyLabelComposite != null) {
            disposeOfComposite(emptyLabelComposite);
            emptyLabelComposite = null;
        }
        
        if(colours != null){
        	colours.dispose();
        }

    }

    /**
     * Children are disposed first, then the composite. Null or already disposed composites are
     * skipped, so repeated calls have no effect.
     */
    private void disposeOfComposite(Composite c) {
        if ((c != null) && !c.isDisposed()) {
            Control[] children = c.getChildren();
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }

            c.dispose();
        }
    }

    @Override
    public void update(Data data) {
        if (treeViewer != null) {
            // A null property array asks the viewer for a full update of that element's label and
            // image.
            treeViewer.update(new Data[] { data }, null);
        }
    }

    @Override
    public String[] getFileSaveExtensions() {
        return null;
    }

    @Override
    public boolean isSaveAsDirectory() {
            return false;
    }

    @Override
    public void print(Printer printer) throws JavaDiagnosticsException {
    }

    @Override
    public Object display(List<Data> dataList, OutputProperties outputProperties) {
        TRACE.entering(className, "display"); //$NON-NLS-1$

        // Only a warning is logged; nothing is drawn and the null composite is returned.
        if (composite == null) {
            String template = Messages.getString("TreeDataDisplayer.could.not.find.composite"); //$NON-NLS-1$
            String formattedMessage = MessageFormat.format(template, this.getClass().getName());
            TRACE.warning(formattedMessage);
        }
        if (composite != null && !composite.isDisposed()) {

            // With data, or with no empty-text set, the tree is shown. With an empty list and an
            // empty-text set, the message appears only if no tree exists. An empty list arriving
            // after a tree was shown therefore leaves the old tree and its contents as they are.
            if ((dataList.size() > 0) || (this.emptyLabel == null)) {

                boolean isFirstDisplay = false;
                // Switching from the message to the tree: the message is removed and the parent is
                // laid out again before the tree is built.
                if (emptyLabelComposite != null) {
                    disposeOfComposite(emptyLabelComposite);
                    emptyLabelComposite = null;
                    emptyText = null;
                    composite.layout();
                    composite.redraw();

                }

                if ((treeViewer == null) || treeViewer.getTree().isDisposed()) {
                    initialiseTree();
                    isFirstDisplay = true;
                    treeComposite.layout();
                }

                // A newly built viewer has no content provider yet, so a StructuredTree is
                // installed below; on later calls the existing one is reused.
                StructuredTree structuredTree = (StructuredTree) treeViewer.getContentProvider();
                if (structuredTree == null) {
                    Tree tree = treeViewer.getTree();
                    if ((tree != null) && !tree.isDisposed()) {
                        structuredTree = new StructuredTree(showContents);

                        treeViewer.setContentProvider(structuredTree);
                        treeViewer.setInput(structuredTree);
                        setLabelProvider(dataList);
                    }
                }
                //the tree is rebuilt when it is new or the data differs from what was last displayed
                isFirstDisplay = workOutIfThisDataHasBeenDisplayedBefore(previousData, dataList) || isFirstDisplay;
                // A separate snapshot of the caller's list, so previousData holds its own elements
                // for the next comparison.
                List<Data> copyOfData = new ArrayList<Data>(); 
                copyOfData.addAll(dataList);                

                if (isFirstDisplay) {
                	// previousData is replaced only when the tree is rebuilt, so it always matches
                	// what was last loaded.
                	previousData.clear();
                	Iterator<Data> iterator = copyOfData.iterator();
                	while (iterator.hasNext()) {
						Data data = iterator.next();
						previousData.add(data);
					}
                }
                
                if (isFirstDisplay) {
                    TreeDataLabelProvider labelProvider = (TreeDataLabelProvider) treeViewer.getLabelProvider();
                    // Tree content and label-provider data are cleared and refilled in one pass,
                    // so both hold the same elements.
                    labelProvider.removeAllData();
                    structuredTree.removeAll();

	                Iterator<Data> iterator = copyOfData.iterator();
					while (iterator.hasNext()) {
						Data data = iterator.next();
						// Null entries are skipped here but kept in previousData, and a null never
						// compares as equal, so a list containing a null is reloaded on every
						// display.
						if (data != null) {
						    structuredTree.addData(data);
						    labelProvider.addData(data);
						}
					}

                    postInitialDisplayInitialise();
                }

                // Runs even without a reload, so the labels of unchanged elements are recomputed.
                treeViewer.refresh(true);

            }
            else if ((this.emptyLabel != null) && (treeViewer == null)) {
                //Only display the "empty" label if the label is not null and the tree has never been shown. 
                makeLabelExplainingWhyEmpty();
            }
        }
        TRACE.exiting(className, "display"); //$NON-NLS-1$
        return composite;
    }

	/**
	 * Returns true when the current data differs in size or IDs from the previous data.
	 */
	protected boolean workOutIfThisDataHasBeenDisplayedBefore(List<Data> previousData, List<Data> currentData) {
		// For example, previous [A, B] and current [A, C] have equal size but differ in the second
		// ID, giving true; [A] against [A, B] gives true straight away from the size check.
		boolean dataIsDifferent = true;
		if(currentData.size() == previousData.size()){
			dataIsDifferent = false;
			Iterator<Data> iterator = currentData.iterator();
			Iterator<Data> pit = previousData.iterator();
			while (iterator.hasNext()) {
				Data data = iterator.next();
				// The sizes are equal, so pit has an element for each one in iterator.
				Data previous = pit.next();
				if(data != null && previous != null){
					if(data.getID().equals(previous.getID()) == false){
						dataIsDifferent = true;
					}
				} else {
					dataIsDifferent = true;
				}
			}
			return dataIsDifferent;
		}
		return dataIsDifferent;
	}

	protected void postInitialDisplayInitialise() {
        //For subclasses to override: Code to run after first display
    }

    protected void makeLabelExplainingWhyEmpty() {

        // The guard keeps only one message composite, and does nothing before a parent is set.
        if (composite != null && emptyLabelComposite == null) {

            emptyLabelComposite = new Composite(composite, SWT.NONE);
            final GridLayout gridLayout = new GridLayout();
            emptyLabelComposite.setLayout(gridLayout);

            emptyLabelComposite.setBackground(emptyLabelComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            emptyText = new StyledText(emptyLabelComposite, SWT.NONE);
            emptyText.setAlignment(SWT.CENTER);
            emptyText.setText(emptyLabel);
            emptyText.setEditable(false);
            
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.grabExcessVerticalSpace = true;
            gridData.verticalAlignment = GridData.CENTER;
            gridData.horizontalAlignment = GridData.CENTER;
            emptyText.setLayoutData(gridData);
            // Copies the parent's font data with a bold style; the new Font is kept in a field so
            // dispose can free it.
            FontData[] fontData = emptyLabelComposite.getFont().getFontData();
            fontData[0].setStyle(SWT.BOLD);
            font = new Font(emptyLabelComposite.getDisplay(), fontData);
            emptyText.setFont(font);
            // colours is created in initialiseDisplayer along with the parent composite.
            emptyText.setForeground(colours.getGreyTextColour());
            emptyText.setWordWrap(true);
            emptyText.addFocusListener(new StyledTextSelectionFocusListener());
            
            composite.layout();
            emptyLabelComposite.layout();
        }
    }

    /**
     * Clearing previousData makes any later non-empty list count as new, and the null viewer makes
     * the next display with data build a new tree.
     */
    public void clearTreeAndReinstateEmptyLabel() {
    	previousData.clear();
        disposeOfComposite(treeComposite);
        treeComposite = null;
        treeViewer = null;
        makeLabelExplainingWhyEmpty();
    }

    @Override
    public void initialiseDisplayer(Composite composite) {
        // Only the first non-null composite is accepted; later calls are ignored.
        if (this.composite == null && composite != null) {
            this.composite = composite;
            this.colours = new Colours(composite.getDisplay());
        }
    }

    /**
     * Listeners added before the tree existed are attached here, and again to each tree built
     * after this one is cleared or disposed.
     */
    protected void initialiseTree() {

        // If the parent is already disposed, nothing is built and treeViewer keeps its previous
        // value.
        if (this.composite.isDisposed()) {
            return;
        }

        //the tree gets its own composite with a fill layout
        treeComposite = new Composite(this.composite, SWT.NONE);

        // FillLayout lets the viewer's single tree fill treeComposite.
        Layout l = new FillLayout();
        treeComposite.setLayout(l);
        this.composite.layout();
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

    /**
     * Sets the labels for the nodes in the tree.
     * 
     * @param dataList
     */
    protected void setLabelProvider(List<Data> dataList) {
        // display casts the provider back to TreeDataLabelProvider on each reload, so an override
        // must supply that type or a subclass.
        treeViewer.setLabelProvider(new TreeDataLabelProvider());
    }

    @Override
    public void addSelectionListener(ISelectionChangedListener listener) {
        // Until the tree exists, listeners are queued and attached by initialiseTree; each tree built later gets them too.
        if (treeViewer != null) {
            treeViewer.addSelectionChangedListener(listener);
        }
        // kept for each tree built after this one is cleared or disposed
        if (changeListeners == null) {
            changeListeners = new HashSet<ISelectionChangedListener>();
        }
        changeListeners.add(listener);
    }

    @Override
    public void addSelectionListener(SelectionListener listener) {
        if (treeViewer != null) {
            treeViewer.getTree().addSelectionListener(listener);
        }
        // kept for each tree built after this one is cleared or disposed
        if (listeners == null) {
            listeners = new HashSet<SelectionListener>();
        }
        listeners.add(listener);
    }

    @Override
    public void save(String fileName) throws JavaDiagnosticsException {
    }

    @Override
    public void setTextWhenEmpty(String explanation) {
        // If the message is showing, its text is updated in place; otherwise the new text is used
        // the next time the message is built.
        this.emptyLabel = explanation;
        if (emptyText != null && emptyLabelComposite != null) {
            emptyText.setText(emptyLabel);
            emptyLabelComposite.layout();
        }
    }

}
