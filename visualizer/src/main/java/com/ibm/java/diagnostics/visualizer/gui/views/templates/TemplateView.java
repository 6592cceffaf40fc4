/*
 * Shows the templates from a TemplateList in a single-selection table. It wires a content provider
 * and a label provider to the list and builds a set of template actions. The same ordered action
 * list fills both the right-click menu and the view's pulldown menu. createPartControl must build
 * the actions before either menu is filled, because both menus read the actions list and the apply
 * and import fields. Focus handling works as a pair: losing focus clears the selection, and
 * setFocus then selects the first row again.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.templates;

import com.ibm.java.diagnostics.visualizer.gui.actions.templates.ApplyTemplateAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.templates.DeleteTemplateAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.templates.ExportTemplateAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.templates.ImportTemplateAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.templates.ShowDefaultTemplatesAction;
import com.ibm.java.diagnostics.visualizer.gui.listeners.TableViewerHoverListener;
import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.ViewPart;

public class TemplateView extends ViewPart implements FocusListener {

    public final static String ID = "com.ibm.java.diagnostics.visualizer.gui.views.templates.TemplateView"; //$NON-NLS-1$
    private Composite parent;
    /**
     * A single list is made with the view and shared as the viewer input and by the delete,
     * import, export and default-template actions. Changes made through any of them therefore act
     * on the same data.
     */
    private TemplateList list = new TemplateList();
    private TableViewer viewer;
    private Listener tableListener;
    /**
     * A raw list that mixes actions with Separator items; its order is the menu order, and
     * fillMenu handles each entry according to its type.
     */
    private List actions; // actions that populate toolbar/menu
    private ApplyTemplateAction applyTemplateAction;
    private ImportTemplateAction importTemplateAction;
    private DeleteTemplateAction deleteTemplateAction;

    /**
     * The constructor.
     */
    public TemplateView() {
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent) {
        this.parent = parent;
        viewer = new TableViewer(parent, SWT.SINGLE);
        parent.setLayout(new FillLayout());

        viewer.setContentProvider(new TemplateContentProvider());
        viewer.setLabelProvider(new TemplateLabelProvider());
        // Set after the providers, so the content provider's inputChanged records this list and
        // getElements returns its templates.
        viewer.setInput(list);

        // Must come before the two menu calls, which iterate actions and dereference
        // applyTemplateAction and importTemplateAction.
        createActions();
        hookContextMenu();
        contributeToActionBars();

        // hover listener for the table's tooltips
        tableListener = new TableViewerHoverListener(viewer);
        Table table = viewer.getTable();
        // The Dispose event is also routed to the hover listener so it is notified when the table
        // goes away.
        table.addListener(SWT.Dispose,    tableListener);
        table.addListener(SWT.KeyDown,    tableListener);
        table.addListener(SWT.MouseMove,  tableListener);
        table.addListener(SWT.MouseHover, tableListener);

        table.addFocusListener(this);
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        viewer.getTable().setFocus();
        // if nothing is selected yet, select the first row
        TableItem[] selection = viewer.getTable().getSelection();
        // For example, a table with three templates and no selection gets row 0 selected, while an
        // empty table is left with nothing selected.
        if ( (selection == null || selection.length==0) && viewer.getTable().getItemCount() > 0) {
            viewer.getTable().setSelection(0);
        }
    }

    private void createActions() {
        actions = new ArrayList();
        applyTemplateAction = new ApplyTemplateAction(viewer);
        actions.add(applyTemplateAction);
        deleteTemplateAction = new DeleteTemplateAction(list, viewer);
        actions.add(deleteTemplateAction);

        actions.add(new Separator());

        importTemplateAction = new ImportTemplateAction(list, viewer);
        actions.add(importTemplateAction);
        actions.add(new ExportTemplateAction(list, viewer));

        actions.add(new Separator());

        actions.add(new ShowDefaultTemplatesAction(list, viewer));

        // initialise actions that are workbench-window-dependent
        for(Object o : actions) {
            if (o instanceof IWorkbenchWindowActionDelegate) {
                ((IWorkbenchWindowActionDelegate) o).init(getSite().getWorkbenchWindow());
            }
        }

        final Action doubleClickAction = applyTemplateAction;
        // double click is same as apply
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // A double-click runs the apply action directly, as if it had been chosen from a
                // menu.
                doubleClickAction.run();
            }
        });
    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied each time it is shown, so the listener rebuilds it from actions on
        // every showing.
        menuMgr.setRemoveAllWhenShown(true);
        // refresh apply enablement and always enable import when the menu is shown
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
                // Apply's enablement is recomputed from the current selection each time the menu
                // opens, while import is forced on.
                applyTemplateAction.setEnablement();
                importTemplateAction.setEnabled(true) ;
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registration lets other plug-ins contribute entries to this popup.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        // The pulldown is filled only once here, unlike the context menu.
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());

        // need listener to check the selection (pulldown only)
        bars.getMenuManager().addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                applyTemplateAction.setEnablement();
                importTemplateAction.setEnabled(true);
            }
        });

    }

    private void fillLocalPullDown(IMenuManager manager) {
        fillMenu(manager);
    }

    private void fillContextMenu(IMenuManager manager) {
        fillMenu(manager);
    }

    private void fillMenu(IMenuManager manager) {
        for(Object o : actions) {
            // Separators are contribution items and are added directly; actions are wrapped in an
            // ActionContributionItem.
            if (o instanceof IContributionItem) {
                manager.add((IContributionItem)o);
            }
            else if (o instanceof IAction) {
                IAction action = (IAction)o;
                manager.add(new ActionContributionItem(action));
                action.isHandled();
            }
        }

        // Other plug-ins can contribute their actions here
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    /**
     * No toolbar items are added; the actions appear only in the menus.
     */
    private void fillLocalToolBar(IToolBarManager manager) {
    }

    public Composite getComposite() {
        // Null until createPartControl has run.
        return parent;
    }

    public TableViewer getTableViewer() {
        // Null until createPartControl has run, which is why focusLost checks for null.
        return viewer;
    }

    public TemplateList getTemplateList() {
        return list;
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        if (getTableViewer() != null && getTableViewer().getTable() != null) {
            // Clearing the selection here means that the next setFocus selects row 0 again.
            getTableViewer().getTable().deselectAll();
        }
    }

}
