/*
 * Collapses tree items in the viewer of a TreeDataDisplayer, working both as a JFace action
 * through run and as a command handler whose execute just calls run. A displayer must be set,
 * through the constructor or setDisplayer, before run, because every tree access goes through its
 * treeViewer field. The action registers for selection events on the displayer but ignores them,
 * since run reads the tree's current selection itself.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeCollapseAllAction extends Action implements
        SelectionListener, IHandler {

    private TreeDataDisplayer displayer;

    public TreeCollapseAllAction() {
        setText(Messages.getString("TreeCollapseAllAction.label")); //$NON-NLS-1$
        // Stays disabled until setDisplayer supplies a displayer to work on.
        setEnabled(false);
    } 

    public TreeCollapseAllAction(TreeDataDisplayer displayer) {
        setText(Messages.getString("TreeCollapseAllAction.label")); //$NON-NLS-1$

        setDisplayer(displayer);
    } 

    public void setDisplayer(TreeDataDisplayer displayer) {
        this.displayer = displayer;

        // The displayer keeps this listener and attaches it to each tree it builds later, so the
        // registration survives a rebuilt tree.
        displayer.addSelectionListener(this);

        setEnabled(true);
    } 

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent arg0) {
        widgetSelected(arg0);
    } 

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
    } 

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        // With nothing selected the first root item is used; an empty tree is left as it is.
        TreeItem[] items = getTree().getSelection();
        
        if (items.length == 0) {
            if (getTree().getItemCount() == 0) {
                return;
            }
            items = new TreeItem[]
                                 { displayer.treeViewer.getTree().getItem(0) };
        } 
        
        for (TreeItem item : items) {
            
            // The depth of the item within the tree
            int level = 1;
            // Counts the item's depth by walking up its parents: a root item gives 1, a child of a
            // root gives 2 and a grandchild gives 3.
            TreeItem node = item;
            while (node.getParentItem() != null) {
                node = node.getParentItem();
                level += 1;
            }
            
            // The viewer identifies the node by the item's data element, not by the TreeItem, and
            // the depth found above is passed as the level.
            displayer.treeViewer.collapseToLevel(item.getData(), level);
        } 
    } 

    protected Tree getTree() {
        return displayer.treeViewer.getTree();
    } 


    public void addHandlerListener(IHandlerListener handlerListener) {

    } 

    public void dispose() {

    } 

    public Object execute(ExecutionEvent event) throws ExecutionException {
        run();
        return null;
    } 

    public void removeHandlerListener(IHandlerListener handlerListener) {

    } 

}
