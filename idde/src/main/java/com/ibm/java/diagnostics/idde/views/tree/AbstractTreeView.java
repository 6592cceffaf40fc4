/*
 * Base Eclipse view that hosts a tree of TreeObject nodes, builds its viewer through the
 * ITreeViewConfiguration hooks in createPartControl, and turns tree gestures into node actions.
 * Expanding, collapsing or double-clicking an INodeActions node starts that node's action with a
 * job listener. When the job is done, processJobEvent records the selected context for each
 * resource, posts ContextEvents to IDDEEventService and requests a refresh. Refreshes run on the
 * SWT display thread through one shared ViewUpdater guarded by a one-permit semaphore. Expansion
 * state is written per node ID in saveState, read back in init, and reapplied level by level by
 * restoreState.
 */
package com.ibm.java.diagnostics.idde.views.tree;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.services.ContextEvent;
import com.ibm.java.diagnostics.idde.services.IDDEEventService;
import com.ibm.java.diagnostics.idde.status.AsyncJobStatus;
import com.ibm.java.diagnostics.idde.views.pdnavigator.ContextNode;
import com.ibm.java.diagnostics.idde.views.pdnavigator.INodeActions;
import com.ibm.java.diagnostics.idde.views.pdnavigator.JobChangeListener;
import com.ibm.java.diagnostics.idde.views.pdnavigator.PDArtifactErrorNode;
import com.ibm.java.diagnostics.idde.views.pdnavigator.TenantNode;
import com.ibm.java.diagnostics.idde.views.tree.refresh.IRefreshAction;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshContextChange;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshEditorSync;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractTreeView extends ViewPart implements ITreeViewConfiguration
{
	/**
	 * Holds the refresh actions from the latest refresh call and runs them after refreshing the
	 * viewer; one instance is shared by every refresh call.
	 */
	private class ViewUpdater
	{
		private IRefreshAction[] actions = null;

		void setRefreshActions(IRefreshAction... actions)
		{
			this.actions = actions;
		}

		void run()
		{
			// A run that finds the semaphore already taken returns at once without refreshing, so
			// overlapping runs fold into the one in progress instead of queueing.
			if (updateLock.tryAcquire() == false)
			{
				return;
			}

			try
			{
				viewer.refresh();

				// actions is set by refresh before the run is posted; a refresh with no arguments
				// gives an empty array, so only the viewer refresh happens.
				for (IRefreshAction action : actions)
				{
					action.run();
				}
			}
			finally
			{
				// Released in finally so an exception from the viewer or an action does not leave
				// the semaphore held and block every later refresh.
				updateLock.release();
			}

		}
	}

	/**
	 * Saved mementos keyed by TreeObject ID, filled in init and consulted by restoreState to
	 * decide which nodes to expand.
	 */
	protected Map<String, IMemento> restoredState	= new HashMap<String, IMemento>();
	/**
	 * Initialized during the base class's field setup, so the subclass's getLoggerID runs before
	 * the subclass's own fields are assigned.
	 */
	protected final Logger			logger			= LoggerFactory.getLoggerFor(getLoggerID());
	protected TreeViewer			viewer;
	protected Shell					shell;
	protected TreeLabelProvider		labelProvider	= null;
	protected TreeToolTip			tooltip			= null;
	protected TreeObject			selectedNode	= null;
	/**
	 * Last element reported by a tree expand or collapse event.
	 */
	protected Object				expandedNode	= null;
	private RefreshEditorSync		esync			= null;
	protected ContextNode			selectedContextNode = null;
	/**
	 * Latest selected ContextNode for each resource, so selecting a new context in the same
	 * resource can deselect the previous one.
	 */
	protected HashMap<IResource, ContextNode> selectedContexts = new HashMap<IResource, ContextNode>();
	private final Semaphore			updateLock		= new Semaphore(1);
	private final ViewUpdater		updater			= new ViewUpdater();

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		super.init(site, memento);

		if (memento == null)
		{
			return;
		}

		// Saved state sits under a child named after this view's ID, which keeps each view's
		// entries apart; a missing child means nothing is restored.
		IMemento state = memento.getChild(getViewID());
		if (state == null)
		{
			return;
		}

		// Each saved entry is keyed by the node's path ID, e.g. node b under root a is stored as
		// a/b.
		for (IMemento child : state.getChildren("TreeObject"))
		{
			restoredState.put(child.getID(), child);
		}
	}

	public TreeViewer getViewer()
	{
		return viewer;
	}

	@Override
	public void saveState(IMemento memento)
	{
		super.saveState(memento);

		IMemento state = memento.createChild(getViewID());

		ArrayList<TreeItem> items = new ArrayList<TreeItem>();
		// Flattens the tree items that carry data, at every depth, into one list.
		getItems(items, viewer.getTree().getItems());

		for (TreeItem item : items)
		{
			Object node = item.getData();
			if (node instanceof TreeObject)
			{
				TreeObject tobj = (TreeObject) node;
				if (node instanceof TreeParent)
				{
					TreeParent container = (TreeParent) tobj;
					// A container whose only child is a PDArtifactErrorNode is skipped, so its
					// expanded state is not saved.
					if ((container.getChildCount() == 1) && (container.getChild(PDArtifactErrorNode.class) != null))
					{
						continue;
					}
				}
				// One child per node, keyed by the same ID that init uses to read it back.
				IMemento nodestate = state.createChild("TreeObject", tobj.getID());
				nodestate.putBoolean("expanded", item.getExpanded());
			}
		}
	}

	public void createPartControl(Composite parent)
	{
		shell = parent.getShell();
		// Order matters: the viewer must exist before providers, tooltips, menus and listeners
		// attach to it, and setInput comes last so content is requested once everything is wired.
		viewer = getTreeViewer(parent);
		labelProvider = getLabelProvider();
		setContentProvider();
		viewer.setLabelProvider(labelProvider);

		// Editor-sync refresh action limited to the active editor; it is passed to the refresh
		// after every expand, collapse and double-click job.
		esync = new RefreshEditorSync(viewer);
		esync.setScanActiveEditorOnly(true);

		createActions();
		createCommands();
		createToolbar();
		registerWithServices();
		setupToolTips(viewer.getTree());
		createMenu();
		addListeners();

		viewer.setInput(this); // This view is the content provider's input
	}

	protected void createMenu()
	{
		// Create menu manager.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Removes all items each time the menu is shown; the contents come from the subclass's
		// createMenu(MenuManager).
		menuMgr.setRemoveAllWhenShown(true);
		createMenu(menuMgr);
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets other contributions be added to this popup menu based on
		// the viewer's selection.
		getSite().registerContextMenu(menuMgr, viewer);
	}
	
	/**
	 * Empty hooks for subclasses; createPartControl calls createActions, createCommands,
	 * createToolbar and then this one.
	 */
	protected void registerWithServices()
	{
	}

	protected void createActions()
	{
	}

	protected void createCommands()
	{
	}

	protected void createToolbar()
	{
	}

	public void setFocus()
	{
		viewer.getControl().setFocus();
	}

	/**
	 * Reached only after the selection listener has stored a TreeObject in selectedNode; empty or
	 * non-TreeObject selections never call it.
	 */
	protected void selectionChanged(SelectionChangedEvent event)
	{
	}

	public TreeLabelProvider getLabelProvider()
	{
		return new TreeLabelProvider();
	}

	protected void setupToolTips(Control control)
	{
		tooltip = new TreeToolTip(control);
		tooltip.activate();

		// Offsets the tooltip by 15 pixels horizontally and 0 vertically.
		Point shift = new Point(15, 0);
		tooltip.setShift(shift);
	}

	/**
	 * Reapplies saved expansion starting with the top-level items; nodesToExpand accumulates
	 * across levels so each setExpandedElements call keeps earlier levels expanded.
	 */
	public void restoreState()
	{
		ArrayList<TreeObject> nodesToExpand = new ArrayList<TreeObject>();
		setItems(nodesToExpand, viewer.getTree().getItems());
	}

	private void setItems(ArrayList<TreeObject> nodesToExpand, TreeItem[] nodes)
	{

		if (nodes.length == 0)
		{
			return;
		}

		for (TreeItem item : nodes)
		{
			Object node = item.getData();
			if (node instanceof TreeObject)
			{
				TreeObject tobj = (TreeObject) item.getData();

				if (restoredState.containsKey(tobj.getID()))
				{
					Boolean expanded = restoredState.get(tobj.getID()).getBoolean("expanded");
					if ((expanded != null) && expanded)
					{
						nodesToExpand.add(tobj);
						// expandNode fires the node's nodeExpanded action reflectively with no job
						// listener, so no refresh or context event follows from it.
						expandNode(tobj);
					}
				}
			}
		}

		// Descends only when this level or an earlier one added a node; e.g. if no top-level node
		// was saved as expanded, deeper levels are never visited.
		if (nodesToExpand.size() > 0)
		{
			// Passes the whole accumulated list, because setExpandedElements collapses every
			// element not in it.
			viewer.setExpandedElements(nodesToExpand.toArray());

			for (TreeItem item : nodes)
			{
				// Recurses into the children of every item at this level, expanded or not.
				setItems(nodesToExpand, item.getItems());
			}
		}
	}

	protected void expandNode(TreeObject tobj)
	{
		if (!(tobj instanceof TreeParent))
		{
			return;
		}

		fireNodeAction(tobj, "nodeExpanded");
	}

	protected void collapseNode(TreeObject tobj)
	{
		if (!(tobj instanceof TreeParent))
		{
			return;
		}

		fireNodeAction(tobj, "nodeCollapsed");
	}

	/**
	 * Invokes the named node action reflectively with no job listener.
	 * 
	 * @param tobj
	 * @param name
	 */
	protected void fireNodeAction(TreeObject tobj, String name)
	{
		// Walks up the class chain until a class implementing INodeActions is found, then searches
		// the methods declared on the node's runtime class for the given name.
		Class<?> clazz = tobj.getClass();
		while (clazz != null)
		{
			if (INodeActions.class.isAssignableFrom(clazz))
			{
				for (Method method : tobj.getClass().getDeclaredMethods())
				{
					if (method.getName().equals(name))
					{
						try
						{
							IJobChangeListener listener = null;
							// Supplies one null argument, matching action methods that take a
							// single IJobChangeListener; any exception from the lookup or the
							// action is logged as a warning.
							method.invoke(tobj, listener);
						}
						catch (Exception e)
						{
							logger.log(Level.WARNING, MessageTypeView.ERROR_NODE_EXPANSION.getMessage(), e);
						}

						// Stops after the first method whose name matches, whether the call
						// succeeded or not.
						return;
					}
				}
			}

			clazz = clazz.getSuperclass();
		}
	}

	/**
	 * Depth-first collection of items with non-null data; children of items without data are still
	 * visited.
	 */
	private void getItems(ArrayList<TreeItem> items, TreeItem[] nodes)
	{
		TreeItem[] nodeArray = nodes;
		for (TreeItem item : nodeArray)
		{
			if (item.getData() != null)
			{
				items.add(item);
			}
			getItems(items, item.getItems());
		}
	}

	/**
	 * Stores the actions on the shared updater now and runs it later on the display thread, so a
	 * second refresh before that run replaces the stored actions.
	 */
	protected void refresh(final IRefreshAction... actions)
	{
		updater.setRefreshActions(actions);

		// asyncExec hands the work to the UI thread, letting job listeners on other threads
		// request a refresh.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					updater.run();
				}
				catch (SWTException e)
				{
					// ignored
				}
			}
		});
	}

	protected void addListeners()
	{
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Cleared first so an empty or non-TreeObject selection leaves selectedNode null
				// and skips the subclass hook.
				selectedNode = null;
				if (event.getSelection() instanceof TreeSelection)
				{
					TreeSelection selected = (TreeSelection) event.getSelection();
					if (!selected.isEmpty() && selected.getFirstElement() instanceof TreeObject)
					{
						selectedNode = (TreeObject) selected.getFirstElement();
						AbstractTreeView.this.selectionChanged(event);
					}
				}
			}
		});

		viewer.addTreeListener(new ITreeViewerListener()
		{
			public void treeExpanded(TreeExpansionEvent event)
			{
				expandedNode = event.getElement();

				// Unlike expandNode in restoreState, a user expansion passes a listener that
				// refreshes with the editor sync once the node's job is done.
				if (expandedNode instanceof INodeActions)
				{
					((INodeActions) expandedNode).nodeExpanded(new JobChangeListener()
					{
						@Override
						public void done(IJobChangeEvent event)
						{
							processJobEvent(event, esync);
						}
					});
				}
			}

			public void treeCollapsed(TreeExpansionEvent event)
			{
				expandedNode = event.getElement();

				if (expandedNode instanceof INodeActions)
				{
					((INodeActions) expandedNode).nodeCollapsed(new JobChangeListener()
					{
						@Override
						public void done(IJobChangeEvent event)
						{
							processJobEvent(event, esync);
						}
					});
				}
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				if (!(event.getSelection() instanceof ITreeSelection))
				{
					return;
				}

				ITreeSelection sel = ((ITreeSelection) event.getSelection());
				Iterator<?> nodes = sel.iterator();
				while (nodes.hasNext())
				{
					Object node = nodes.next();
					if (node instanceof INodeActions)
					{
						((INodeActions) node).dblClick(new JobChangeListener()
						{
							@Override
							public void done(IJobChangeEvent event)
							{
								// Resets the editor sync to the active editor before it is reused
								// in this refresh.
								esync.setScanActiveEditorOnly(true);

								// Only jobs whose result adapts to AsyncJobStatus lead to a
								// refresh, using the status's own actions plus the editor sync.
								AsyncJobStatus status = AsyncJobStatus.adaptStatus(AsyncJobStatus.class, event.getResult());
								if (status != null)
								{
									List<IRefreshAction> newActions = status.getActions();

									// Adds to the list returned by getActions, so that list must
									// accept additions.
									newActions.add(esync);
									IRefreshAction[] actionArray = new IRefreshAction[newActions.size()];
									processJobEvent(event, newActions.toArray(actionArray));
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * For each RefreshContextChange among the actions, records the new context for its resource,
	 * deselects and announces the previous one if it differs, then announces the new context with
	 * its selected sub-context; afterwards a refresh is requested unless a status says none is
	 * required.
	 */
	protected void processJobEvent(IJobChangeEvent event, IRefreshAction... actions)
	{
		for (IRefreshAction action : actions)
		{
			if (action instanceof RefreshContextChange)
			{
				ContextNode newNode = ((RefreshContextChange) action).getNode();
				IResource newResource = ((RefreshContextChange) action).getResource();
				ContextNode oldNode = selectedContexts.get(newResource);
				
				// oldNode is null on the first selection in the resource (project)
				if (oldNode != null && !oldNode.equals(newNode)) {
					oldNode.setSelected(false);
					ContextEvent deselect = new ContextEvent(new int[] {oldNode.getId()}, newResource, false, false); // selection event, not connected
					IDDEEventService.getService().processEvent(deselect);
				}
				// Stored even when the same node is selected again, so the map holds the latest
				// context per resource.
				selectedContexts.put(newResource, newNode);
				// Sent as the sub-context when no child is selected.
				int newSubContextId = -1;
				// next iterate through children to find the selected child
				if (newNode.hasChildSelected()) {
					TreeObject [] children = newNode.getChildren();
					for (TreeObject child : children) {
						if (child.isSelected()) {
							// A selected child must be a TenantNode, since it is cast without a
							// check.
							newSubContextId = ((TenantNode)child).getSubContextId();
							break; // found at most 1 child.
						}
					}
				}

				// Notify anyone that we have a context and sub-context
				ContextEvent ce = new ContextEvent(new int[] { newNode.getId(), newSubContextId }, newNode.getResource(), false, true);
				IDDEEventService.getService().processEvent(ce);
				
			}
		}

		// A refresh is skipped only when the event adapts to an AsyncJobStatus whose
		// isRefreshRequired is false.
		AsyncJobStatus status = AsyncJobStatus.adaptStatus(AsyncJobStatus.class, event);
		if (status == null)
		{
			// No status to consult, always refresh
			refresh(actions);
		}
		else if (status.isRefreshRequired())
		{
			// The status asks for a refresh
			refresh(actions);
		}
	}

	protected TreeItem find(TreeObject node)
	{
		return find(viewer.getTree().getItems(), node);
	}

	/**
	 * Depth-first search matching by TreeObject.equals, that is same name and equal parent chain;
	 * returns the first match or null.
	 */
	protected TreeItem find(TreeItem[] items, TreeObject node)
	{
		TreeItem result = null;
		for (TreeItem item : items)
		{
			if (item.getData() != null && item.getData().equals(node))
			{
				result = item;
			}
			if (result != null)
			{
				break;
			}
			// A null subtree result lets the loop move to the next sibling; a match is returned
			// through the break on the next pass or at the end of the loop.
			result = find(item.getItems(), node);
		}
		return result;
	}

	/**
	 * Used to get a list of the open projects with a given nature
	 * 
	 * @param id
	 *            the ID of the nature.
	 * @return an empty list or a list of the projects with the specified nature
	 */
	protected List<IProject> getProjects(String id)
	{
		List<IProject> list = new ArrayList<IProject>();

		IWorkspace ws = ResourcesPlugin.getWorkspace();

		IProject[] projects = ws.getRoot().getProjects();

		// If the list is empty then nothing can be done. End it now.
		if (projects.length == 0)
		{
			return list;
		}

		// Go ahead and go through the list of projects
		for (IProject project : projects)
		{
			try
			{
				// Closed projects are skipped, since their description can only be read when open.
				if (project.isOpen())
				{
					// Get the description of the project so we can get the natures
					IProjectDescription desc = project.getDescription();
					String[] currentNatureIDs = desc.getNatureIds();

					// We have the nature IDs, go through the list, and check them
					for (String nature : currentNatureIDs)
					{
						if (nature.equals(id))
						{
							// They have the nature we are looking for. Add the project to the list
							list.add(project);
						}
					}
				}
			}
			catch (Exception e)
			{
				// A project whose description cannot be read is logged and skipped, and the scan
				// goes on.
				logger.log(Level.WARNING, MessageTypeView.ERROR_NATURE_TYPE.getMessage(project.getName()), e);
			}
		}
		return list;
	}
}
