/*
 * Copies the selected rows of an SWT tree to the system clipboard as plain text. Cells are
 * tab-separated, and each row ends with the platform line separator only when more than one row is
 * selected. The action follows the tree's selection events and turns itself on while items are
 * selected. The tree is either given to the constructor or, on every call to getTree, taken from
 * the displayer's viewer.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class JFaceTreeTableCopyAction extends Action implements SelectionListener {

	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String TAB = "\t";
	
	private Tree tree;
	private JFaceTreeTableDisplayer displayer;
	
	protected JFaceTreeTableCopyAction() {
		setEnabled(false);
	}

	public JFaceTreeTableCopyAction(JFaceTreeTableDisplayer displayer) {
		this.displayer = displayer;
		displayer.addSelectionListener(this);
		setEnabled(false);
		
	}
	
	public JFaceTreeTableCopyAction(Tree tree){
		this.tree = tree;
		tree.addSelectionListener(this);
		setEnabled(tree.getSelectionCount() > 0);
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (getTree().getSelectionCount() > 0){
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	@Override
	public void run() {

		TreeItem[] items = getTree().getSelection();

		int columnCount = getTree().getColumnCount();
		StringBuffer text = new StringBuffer();
		for (TreeItem item : items){
			
			// A tree with no columns still copies each item's main text.
			if (columnCount == 0){
				text.append(item.getText());
			}
			for (int col = 0; col < columnCount; col++){
				// Output the content of the cell in the selected column
				text.append(item.getText(col));
				if (col < columnCount-1){
					text.append(TAB);
				}
			}
			// A single selected row gets no trailing newline, so pasting it inserts no line break.
			if (items.length>1){
				text.append(NEWLINE);
			}
			
			
		}

		if (text.length()>0){
			TextTransfer textTransfer = TextTransfer.getInstance();
			Clipboard clipboard = new Clipboard(getTree().getDisplay());
			clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { textTransfer });
			// Disposing right after setting the contents releases the clipboard's native
			// resources.
			clipboard.dispose();
		}
	}

	protected Tree getTree() {
		
		if (this.tree != null){
			return this.tree;
			
		} else {
			return displayer.treeViewer.getTree();
		}
	}
}
