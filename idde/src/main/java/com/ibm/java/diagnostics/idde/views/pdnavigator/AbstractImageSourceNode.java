package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.core.PluginUtilsURL;
import com.ibm.java.diagnostics.core.cache.CacheManager;
import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Node which can contain an image source.
 * 
 */
public abstract class AbstractImageSourceNode extends PDArtifactNode {
	protected ConnectionNode connection = null;
	protected URL sourceURL;

	/**
	 * IDs of the caches whose entries are cleared when this artefact is disposed.
	 */
	private String[] cacheArray = new String[] { "com.ibm.java.diagnostics.idde.core.cache.j9model",
			"com.ibm.java.diagnostics.idde.core.cache.rest.call" };

	public AbstractImageSourceNode(IResource resource) {
		super(resource);
	}

	public AbstractImageSourceNode(String name) {
		super(name);
	}

	/**
	 * @return the URL of the image source, if available. May be null if being populated by a callback.
	 */
	public URL getSourceURL() {
		return sourceURL;
	}

	/**
	 * Utility method to dispose the artifact, including an associated ConnectionNode if required.
	 * 
	 * @param message
	 *            if not null, display as a confirmation dialog before proceeding with the deletion and use as the
	 *            dialog's message
	 * @param res
	 *            the resource that should be deleted.
	 */
	protected void dispose(String message, final IResource res) {
		// Without a connection node nothing is closed, cleared or deleted, and no confirmation is
		// shown.
		if (connection == null) {
			return;
		}

		// ensure any existing editor doesn't have unsaved changes
		IEditorPart editor = PluginUtils.getAssociatedEditor(connection);
		if (editor != null) {
			// Unsaved editor changes abort the whole dispose before any confirmation or deletion.
			if (PluginUtils.hasUnsavedChanges(editor)) {
				PluginUtils.showWarning(MessageTypeGeneral.TITLE_UNSAVED.getMessage(), MessageTypeGeneral.UNSAVED_CHANGES.getMessage());
				return;
			}
		}

		if (message != null) {
			boolean result = PluginUtils.showQuestionInformation(MessageTypeView.CONFIRM_DELETE.getMessage(), message);
			if (!result) {
				return;
			}
		}

		// close any associated editors
		closeAssociatedEditors();

		// invalidate cache entries
		deleteAssociatedCacheEntries();

		// Disconnect any associated clients and then delete
		ConnectionNode cnode = getChild(ConnectionNode.class);
		// The resource is deleted only from the job listener, and only when disconnection
		// succeeds; with no ConnectionNode child it is never deleted.
		if (cnode != null) {
			cnode.disconnectAllClients(new IJobChangeListener() {
				public void sleeping(IJobChangeEvent event) {
				}

				public void scheduled(IJobChangeEvent event) {
				}

				public void running(IJobChangeEvent event) {
				}

				public void done(IJobChangeEvent event) {
					if (event.getResult().isOK()) {
						if (res != null) {
							try {
								// Forced delete, so a resource out of sync with the file system is
								// still removed.
								res.delete(true, null);
							} catch (CoreException e) {
								logger.log(Level.WARNING, MessageTypeView.ERROR_DELETE_FILE.getMessage(), e);

								PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_DELETE_FAIL.getMessage(), MessageTypeView.ERROR_DELETE_FAIL.getMessage()
										+ MessageTypeServices.ERROR_SEE_LOG.getMessage());
							}
						}
					}
				}

				public void awake(IJobChangeEvent event) {
				}

				public void aboutToRun(IJobChangeEvent event) {
				}
			});
		}
	}

	/**
	 * Close any EditorParts for which we can find an association.
	 */
	private void closeAssociatedEditors() {
		if (connection != null) {
			IEditorPart editor = PluginUtils.getAssociatedEditor(connection);
			if (editor != null) {
				IWorkbenchPage page = editor.getEditorSite().getPage();
				page.closeEditor(editor, true);
			}
		}
	}

	/**
	 * Delete any cache entries which represent documents derived from this artefact to prevent stale information being
	 * used should the artefact be recreated or replaced.
	 */
	protected void deleteAssociatedCacheEntries() {
		for (String cacheID : cacheArray) {
			ICacheInstance cacheInstance = CacheManager.getCache(cacheID);
			if (cacheInstance != null && sourceURL != null) {
				// Skipped while sourceURL is still unset; the entry key is a hash of the
				// file URI, not the cache ID.
				File file = PluginUtilsURL.getFileFromURL(sourceURL.toString());
				if (file != null) {
					cacheID = PluginUtilsURL.getHash(file.toURI());
					cacheInstance.deleteEntry(cacheID);
				}
			}
		}
	}
}
