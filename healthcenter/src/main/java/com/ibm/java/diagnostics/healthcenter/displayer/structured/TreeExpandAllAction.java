/*
 * Expands the selected branches of a tree viewer to every depth, or the first top-level branch
 * when nothing is selected. It runs either as a JFace action through run or as a command handler
 * through execute, which only delegates to run. The viewer can be passed in directly or taken from
 * a TreeDataDisplayer, which also registers this object as a selection listener; the selection
 * callbacks themselves do nothing. The no-argument constructor leaves the action disabled and
 * without a viewer until setDisplayer is called.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TreeItem;

public class TreeExpandAllAction extends Action implements SelectionListener, IHandler {

    private TreeViewer viewer;

    public TreeExpandAllAction() {
        setText(Messages.getString("TreeExpandAllAction.label")); //$NON-NLS-1$
        // Disabled because there is no viewer yet; setDisplayer supplies one and enables the
        // action.
        setEnabled(false);
    }

    public TreeExpandAllAction(TreeViewer viewer) {
        setText(Messages.getString("TreeExpandAllAction.label")); //$NON-NLS-1$
        this.viewer = viewer;
        setEnabled(true);
    }

    public TreeExpandAllAction(TreeDataDisplayer displayer) {
        setText(Messages.getString("TreeExpandAllAction.label")); //$NON-NLS-1$
        setDisplayer(displayer);
    }

    public void setDisplayer(TreeDataDisplayer displayer) {
        viewer = displayer.treeViewer;
        // The displayer stores this listener and attaches it to any tree it builds later, so
        // registering here works even before its tree exists.
        displayer.addSelectionListener(this);
        setEnabled(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent arg0) {
        // A default selection, such as a double-click or Enter, is handled the same way as a plain
        // selection.
        widgetSelected(arg0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        // With no selection the first item is expanded; an empty tree has no item 0, so nothing
        // is expanded.
        TreeItem[] items = viewer.getTree().getSelection();

        // with no selection, expand from the first item
        if (items.length == 0 && viewer.getTree().getItemCount() > 0) {
            items = new TreeItem[] { viewer.getTree().getItem(0) };
        }

        for (TreeItem item : items) {
            // expandToLevel takes the viewer's element, which is the item's data, not the TreeItem
            // itself. ALL_LEVELS opens every descendant, so selecting two items expands both
            // subtrees completely.
            viewer.expandToLevel(item.getData(), TreeViewer.ALL_LEVELS);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
     */
    @Override
    public void addHandlerListener(IHandlerListener handlerListener) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.IHandler#dispose()
     */
    @Override
    public void dispose() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        run();
        // The handler has no result to return, so it returns null after running the action.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
     */
    @Override
    public void removeHandlerListener(IHandlerListener handlerListener) {

    }

}
