/*
 * Copies the selected rows of a tree to the system clipboard as plain text, with the columns
 * separated by tabs. The tree is either given directly to the constructor or taken from a
 * TreeDataDisplayer's viewer, and getTree prefers the direct one. Selection events keep the action
 * enabled only while at least one row is selected.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeCopyAction extends Action implements SelectionListener {

	private TreeDataDisplayer displayer;
	private Tree tree;
	
	// The OS specific new line separator
    private static final String NEWLINE = System.getProperty("line.separator");

    // Tabs go between columns
    private static final String TAB = "\t";
    
	protected TreeCopyAction(){		
		setEnabled(false);
	}
		
	public TreeCopyAction(TreeDataDisplayer displayer) {
		this.displayer = displayer;
		
	    // Starts disabled; the first selection event on the displayer's tree enables it.
	    displayer.addSelectionListener(this);
	    
	    setEnabled(false);
	    
	}
	
	public TreeCopyAction(Tree tree) {
		this.tree = tree;
		
		tree.addSelectionListener(this);
		    
		// Matches the tree's selection at this moment, since no selection event has arrived yet.
		setEnabled(tree.getSelectionCount() > 0);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {
		widgetSelected(arg0);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
	    if(getTree().getSelectionCount() > 0){
		    setEnabled(true);
	    }else{
	    	setEnabled(false);
	    }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		TreeItem[] items = getTree().getSelection();
		int columns = getTree().getColumnCount();
		
		StringBuffer buffer = new StringBuffer();

		for (TreeItem item : items) {
			
			// Handle trees with no columns
			if (columns == 0) {
				buffer.append(item.getText());
			}
			
			// Handle trees with 1+ columns
			for (int i = 0; i < columns; i++) {
				// Example: a row with cells a, b and c in three columns gives "a\tb\tc"; a tree
				// without columns uses only the item's main text, appended above.
				buffer.append(item.getText(i));
				
				// Append a tab if this isn't the last column
			    if (i < (columns-1)) {
			    	buffer.append(TAB);
			    }
			}
			// Rows are separated only when several are selected, and then every row, the last one
			// included, ends with the platform line separator; a single row gets none.
			if (items.length > 1) {
				buffer.append(NEWLINE);
			}

		}
		
		// An empty result leaves the clipboard untouched.
		if (buffer.length() > 0) {
			
		  TextTransfer textTransfer = TextTransfer.getInstance();
		  Clipboard clipboard = new Clipboard( getTree().getDisplay());
		  
		  clipboard.setContents(new Object[] {buffer.toString()}, 
				  new Transfer[] {textTransfer});
		  // The Clipboard holds native resources, so it is disposed right after the contents are
		  // set.
		  clipboard.dispose();
		}

	}
	protected Tree getTree(){
		if (tree != null) {
			return tree;
		} else {
			return displayer.treeViewer.getTree();
		}
	}

}
