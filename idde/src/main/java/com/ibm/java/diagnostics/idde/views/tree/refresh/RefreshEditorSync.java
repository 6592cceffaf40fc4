package com.ibm.java.diagnostics.idde.views.tree.refresh;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.views.pdnavigator.AbstractImageSourceNode;
import com.ibm.java.diagnostics.idde.views.pdnavigator.ConnectionNode;
import com.ibm.java.diagnostics.idde.views.pdnavigator.INodeActions;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Refresh handler used for syncing the PD Navigator view with the open editors
 */
public class RefreshEditorSync implements IRefreshAction {
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
	private TreeViewer view = null;
	private boolean scanActiveEditorOnly = true;

	public RefreshEditorSync(TreeViewer view) {
		this.view = view;
	}

	public void setScanActiveEditorOnly(boolean scanActiveOnly) {
		this.scanActiveEditorOnly = scanActiveOnly;
	}

	@Override
	public void run() {
		IWorkbenchPage page = null;
		try {
			// Any failure, including no active window, is logged and shown as a warning instead of
			// being thrown.
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			List<String> paths = scanActiveEditorOnly ? scanActiveEditor(page) : scanAllEditors(page);
			syncPaths(paths, view.getTree().getItems());
			// Refreshed after syncing so expansions and any nodeExpanded changes show up.
			view.refresh();
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeView.ERROR_TITLE_TREE_EDITOR_SYNC.getMessage(), e);
			PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_TREE_EDITOR_SYNC.getMessage(), MessageTypeView.ERROR_TREE_EDITOR_SYNC.getMessage());
		}
	}

	private List<String> scanActiveEditor(IWorkbenchPage page) {
		ArrayList<String> paths = new ArrayList<String>();

		if (page != null) {
			IEditorPart part = page.getActiveEditor();

			// Skip over any editors that are not an InvestigationLog
			if (part instanceof InvestigationLog) {
				InvestigationLog iddeeditor = (InvestigationLog) part;
				IFile input = DataFile.getCoreFile(iddeeditor.getIDDEFile());
				// The path has the form "/project/relative/path", the same form as the node IDs
				// compared in syncPaths.
				paths.add("/" + input.getProject().getName() + "/" + input.getProjectRelativePath());
			}
		}

		return paths;
	}

	private List<String> scanAllEditors(IWorkbenchPage page) {
		ArrayList<String> paths = new ArrayList<String>();

		if (page != null) {
			// Scan all of the open editors
			final IEditorReference[] editorReferences = page.getEditorReferences();

			for (IEditorReference editor : editorReferences) {
				// Skip over any editors that are not an InvestigationLog
				if (editor.getId().equals("com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog")) {
					// The editor part is an InvestigationLog
					InvestigationLog iddeeditor = (InvestigationLog) editor.getPart(true);
					if (iddeeditor != null) {
						IFile input = DataFile.getCoreFile(iddeeditor.getIDDEFile());
						paths.add("/" + input.getProject().getName() + "/" + input.getProjectRelativePath());
					}
				}
			}

			// This return and the one below give the same list; a null page gives an empty list.
			return paths;
		}

		return paths;
	}

	private void syncPaths(List<String> paths, TreeItem[] items) {
		// Walk the tree which is currently owned by the PD Navigator
		for (TreeItem item : items) {
			// An image source node ends the descent: its children are only examined if its ID
			// matches an open editor path.
			if (item.getData() instanceof AbstractImageSourceNode) {
				// Determine whether or not it is a TreeParent to check for editors
				if (item.getData() instanceof TreeParent) {
					// Get the tree parent
					TreeParent parent = (TreeParent) item.getData();

					// Check to see if the path is used in an editor is in the list..
					if (paths.contains(parent.getID())) {
						TreeItem[] childItems = item.getItems();

						// Expand the connection nodes below the matching node
						for (TreeItem childItem : childItems) {
							if (childItem.getData() instanceof ConnectionNode) {
								// Expanding the item alone does not load its children, so the node
								// is told it was expanded as well.
								childItem.setExpanded(true);
								if (childItem.getData() instanceof INodeActions)
									((INodeActions) childItem.getData()).nodeExpanded(null);

							}
						}
					}
				}
			} else {
				// Nodes of any other type are containers, so the search continues below them.
				syncPaths(paths, item.getItems());
			}
		}
	}
}
