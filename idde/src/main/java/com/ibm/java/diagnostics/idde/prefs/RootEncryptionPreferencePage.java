/*
 * Preference page with three checkboxes that switch encryption on or off for the investigation
 * log, the command cache and the model cache, and that carries out any change when the user
 * presses OK. setVisible takes a snapshot of the stored values, and performOk compares each
 * checkbox with its snapshot to find what changed. performOk then asks the user to confirm, and it
 * may open the security wizard when encryption is wanted but no encryption object exists yet. A
 * changed cache setting schedules a background update job for that cache. A changed log setting
 * walks every open IDDE project and rewrites its matching data files, either encrypted or
 * decrypted. An extra button lets the user run the security wizard again.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.cache.CacheManager;
import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.core.security.IDDESecurityManager;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.PluginUtilsFile;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.jobs.UpdateEncryptionJob;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;
import com.ibm.java.diagnostics.idde.security.SecureFile;
import com.ibm.java.diagnostics.idde.views.pdnavigator.ProjectNode;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.SecurityWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;

public class RootEncryptionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage	{

	// preference ids
	protected final String logEncryptedID;
	/**
	 * These keys name the field editors and are also the keys that performOk and the extra button
	 * write to the store directly.
	 */
	protected final String commandCacheEncryptedID;
	protected final String maCacheEncryptedID;

	// preference objects
	protected BooleanFieldEditor logEncrypted = null;
	protected BooleanFieldEditor commandCacheEncrypted = null;
	protected BooleanFieldEditor maCacheEncrypted = null;

	/**
	 * Snapshots read from the store by setVisible; performOk XORs each with its checkbox, so true
	 * means the user changed that setting, and the snapshot is updated once the change has been
	 * acted on.
	 */
	private boolean logencrypted = false;
	private boolean commandencrypted = false;
	private boolean maencrypted = false;

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SECURITY);

	/**
	 * Symbolic name of the bundle whose presence, checked once in the constructor, decides whether
	 * the model cache checkbox can be edited.
	 */
	private static final String MA_BRIDGE = "com.ibm.java.diagnostics.idde.mabridge";
	private boolean maBridgeInstalled = false;

	/*
	 * Constructor
	 *  
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#FieldEditorPreferencePage(int style)
	 */
	public RootEncryptionPreferencePage() {

		super(FieldEditorPreferencePage.GRID); // initialise parent using the 1-column grid layout
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(MessageTypePrefs.ENCRYPTION_DESCRIPTION.getMessage());

		logEncryptedID = "IlogPreference";
		commandCacheEncryptedID = "com.ibm.java.diagnostics.idde.core.cache.rest.call.encrypted";
		maCacheEncryptedID = "com.ibm.java.diagnostics.idde.core.cache.j9model.encrypted";
		// Platform.getBundle returns null when no such bundle is installed, which leaves
		// maBridgeInstalled false and the model cache option disabled.
		Bundle maBridge = Platform.getBundle(MA_BRIDGE);

		if (maBridge != null)
			maBridgeInstalled = true;
	}

	/**
	 * Creates the field editors
	 *
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	public void createFieldEditors() {
		this.logEncrypted = new BooleanFieldEditor(logEncryptedID, MessageTypePrefs.PREFS_LOG_ENCRYPTED.getMessage(), getFieldEditorParent());
		this.commandCacheEncrypted = new BooleanFieldEditor(commandCacheEncryptedID, MessageTypePrefs.PREFS_COMMAND_CACHE_ENCRYPTED.getMessage(), getFieldEditorParent());
		this.maCacheEncrypted = new BooleanFieldEditor(maCacheEncryptedID, MessageTypePrefs.PREFS_MA_CACHE_ENCRYPTED.getMessage(), getFieldEditorParent());

		// Disabled rather than left out, so the page still loads and stores this value even when
		// the bridge is absent.
		this.maCacheEncrypted.setEnabled(maBridgeInstalled, getFieldEditorParent());
		
		this.addField(logEncrypted);
		this.addField(commandCacheEncrypted);
		this.addField(maCacheEncrypted);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(final IWorkbench workbench) {

	}

	@Override
	protected void contributeButtons(Composite parent) {

		// delete button
		final Button delete = new Button(parent, SWT.PUSH);
		delete.setText(MessageTypePrefs.ENCRYPTION_CHANGE_STORED_PASSWORD.getMessage());
		delete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// if there are unsaved chages then dont allow action
				if (PluginUtils.hasUnsavedChanges()) {
					PluginUtils.showWarning(MessageTypeGeneral.TITLE_UNSAVED.getMessage(), MessageTypeGeneral.UNSAVED_CHANGES.getMessage());
					return;
				}

				int ret = PluginUtils.openWizard(SecurityWizard.class, null);
				// Any result other than Window.OK, such as a cancel, sets all three encryption
				// keys to false in the store.
				switch (ret) {
				case Window.OK:
					// do nothing
					break;
				default:
					getPreferenceStore().setValue(commandCacheEncryptedID, false);
					getPreferenceStore().setValue(maCacheEncryptedID, false);
					getPreferenceStore().setValue(logEncryptedID, false);
					break;
				}
			}
		});

		// make room for the extra button
		((GridLayout) parent.getLayout()).numColumns++;
	}

	@Override
	public boolean performOk() {
		// Switching log encryption while editors are open is refused; returning false keeps the
		// dialog open and stores nothing, because super.performOk is never reached.
		if (logencrypted ^ this.logEncrypted.getBooleanValue()) {
			if (PluginUtils.hasOpenEditors()) {
				PluginUtils.showWarning(MessageTypePrefs.PREFS_LOG_OPEN_TITLE.getMessage(), MessageTypePrefs.PREFS_LOG_OPEN.getMessage());
				return false;
			}
		}

		if ((logencrypted ^ this.logEncrypted.getBooleanValue()) || (commandencrypted ^ this.commandCacheEncrypted.getBooleanValue()) || (maencrypted ^ maCacheEncrypted.getBooleanValue())) {
			// Every change needs confirmation, and declining also returns before anything is
			// stored or rewritten.
			boolean result = PluginUtils.showQuestionWarning(MessageTypePrefs.PREFS_CACHE_WARN_CHANGE_TITLE.getMessage(),
					MessageTypePrefs.PREFS_CACHE_WARN_CHANGE_INFO.getMessage());

			if (!result)
				return false;

			if ((logencrypted ^ this.logEncrypted.getBooleanValue()) || (commandencrypted ^ this.commandCacheEncrypted.getBooleanValue()) || (maencrypted ^ this.maCacheEncrypted.getBooleanValue()))
			{
				// The wizard is only needed when at least one setting ends up on and there is no
				// encryption object yet.
				if (logEncrypted.getBooleanValue() || commandCacheEncrypted.getBooleanValue() || maCacheEncrypted.getBooleanValue())
				{
					if (IDDESecurityManager.getEncrytionObject() == null)
					{
						// Example: all snapshots false, the user ticks only the command cache, and
						// the wizard is cancelled; the reload below puts that checkbox back to
						// false, so false ^ false skips the job and the cache is set unencrypted.
						int ret = PluginUtils.openWizard(SecurityWizard.class, null);
						switch (ret) {
						case Window.OK:
							break;
						// On cancel the log, command cache and model cache switches are reset and
						// reloaded.
						default:
							getPreferenceStore().setValue(logEncryptedID, false);
							this.logEncrypted.load();
							getPreferenceStore().setValue(commandCacheEncryptedID, false);
							this.commandCacheEncrypted.load();
							getPreferenceStore().setValue(maCacheEncryptedID, false);
							this.maCacheEncrypted.load();
							break;
						}
					}
				}
				
				// Both caches are fetched even when only the log changed, because setEncrypted is
				// applied to each of them at the end.
				ICacheInstance cache = CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call");
				if (commandencrypted ^ this.commandCacheEncrypted.getBooleanValue())
				{
					// The snapshot is updated before scheduling so that the final setEncrypted
					// call uses the new value; schedule returns at once and the job runs in the
					// background as a user job.
					commandencrypted = this.commandCacheEncrypted.getBooleanValue();
					UpdateEncryptionJob job = new UpdateEncryptionJob(cache);
					job.setUser(true);
					job.schedule();
				}

				ICacheInstance macache = CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.j9model");
				if (maencrypted ^ this.maCacheEncrypted.getBooleanValue())
				{
					maencrypted = this.maCacheEncrypted.getBooleanValue();
					UpdateEncryptionJob job = new UpdateEncryptionJob(macache);
					job.setUser(true);
					job.schedule();
				}
				
				
				// The security manager flag is set first, and then the workspace scan rewrites
				// files synchronously on this thread before OK completes.
				if (logencrypted ^ this.logEncrypted.getBooleanValue()) {
					logencrypted = this.logEncrypted.getBooleanValue();

					IDDESecurityManager.setInvestigationLogEncrpytion(logencrypted);

					// need to scan all projects in the workspaces aswell
					if (logencrypted)
					{
						scanWorkspaceForLogFiles(true);
					}
					else
					{
						scanWorkspaceForLogFiles(false);
					}
				} 
				
				// The caches receive the snapshot values, which now match the checkboxes for every
				// setting acted on above.
				cache.setEncrypted(commandencrypted);
				macache.setEncrypted(maencrypted);
			}
		}

		// Stores the field editor values; after a cancelled wizard these are the reloaded false
		// values.
		return super.performOk();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Refreshed on every show or hide, so performOk compares against the store as it stood
		// when the page was last shown or hidden.
		logencrypted = getPreferenceStore().getBoolean(logEncryptedID);
		commandencrypted = getPreferenceStore().getBoolean(commandCacheEncryptedID);
		maencrypted = getPreferenceStore().getBoolean(maCacheEncryptedID);
		super.setVisible(visible);
	}

	/**
	 * set all log files to either be encrypted or set all files to be not
	 * encrypted
	 * 
	 * @param encrypt
	 */
	private void scanWorkspaceForLogFiles(boolean encrypt)
	{
		// The tree is only a holder for the nodes the scan methods add, and it is dropped when the
		// method returns.
		TreeParent root = new TreeParent("");

		final IWorkspace ws = ResourcesPlugin.getWorkspace();

		// Closed projects are skipped, since their members cannot be listed.
		for (IProject project : ws.getRoot().getProjects()) {
			if (project.isOpen()) {
				ProjectNode node = new ProjectNode(project);

				node.setResource(project);

				scanProjectsForLogs(node, encrypt);

				root.addChild(node);
			}
		}
	}

	/**
	 * Method for refreshing the projects. Scans for all child resources.
	 */
	private void scanProjectsForLogs(ProjectNode project, boolean encrypt) {
		try {
			project.removeChildren();
			if (project.getProject().isOpen()) {
					// Only projects accepted by isIDDEProject are scanned; other open projects are
					// left untouched.
					if (project.isIDDEProject())
					{
						scanContainer(project, project.getProject(), encrypt);
					}
			} else {
				// remove the project node if the project is not open
				project.getParent().removeChild(project);
			}
		} catch (Exception e) {
			// A failure is logged as a warning and swallowed, so one project does not stop the
			// scan of the others.
			RootEncryptionPreferencePage.logger.log(Level.WARNING, e.toString());
		}
	}

	/**
	 * Automatically scans all resources in a container (project or folder) for
	 * children resources.
	 * @param root
	 * @param container
	 * @param encrypt 
	 */
	private void scanContainer(TreeParent root, IContainer container, boolean encrypt) {
		try {
			// Phantom and team-private members are included, so those files are processed as well.
			IResource[] members = container.members(IContainer.INCLUDE_PHANTOMS | IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);

			// Sorting by the OS path string fixes the processing order. Keys are project-relative
			// paths, which differ between members of one container, so no entry overwrites
			// another.
			TreeMap<IPath, IResource> resources = new TreeMap<IPath, IResource>(new Comparator<IPath>() {

				@Override
				public int compare(IPath object1, IPath object2) {
					return object1.toOSString().compareTo(object2.toOSString());
				}
			});

			// store the resources into a sorted list
			for (IResource member : members) 
				resources.put(member.getProjectRelativePath(), member instanceof IFile ? new SecureFile((IFile) member) : member);

			// Files were wrapped as SecureFile above, and both process methods only convert
			// resources of that type.
			for (Map.Entry<IPath, IResource> entry : resources.entrySet())
			{
				if (encrypt)
					processResourceAndEncrypt(root, entry.getValue(), encrypt);
				else
					processResourceAndDecrypt(root, entry.getValue(), encrypt);
			}
		} catch (Exception e) {
			// A failure ends this container's loop but is logged and swallowed, so the caller
			// carries on with the sibling resources.
			RootEncryptionPreferencePage.logger.log(Level.WARNING, e.toString());
		}
	}

	/**
	 * Process the resources to ensure that they are correctly imported. If
	 * resources have are not SecureFiles or SecureFolders they will not be
	 * converted
	 * 
	 * @param root
	 * @param resource
	 */
	private void processResourceAndDecrypt(TreeParent root, IResource resource, boolean encrypt) {
		switch (resource.getType()) {
		// ------------------------------ FILE ------------------------------
		case IResource.FILE:
			try {
				// Only files that DataFile classifies as TYPE_FILE or TYPE_LINK are converted; all
				// other files are left as they are.
				DataFile.DataFileType dt = DataFile.isEditorFile(resource);

				if (dt.equals(DataFile.DataFileType.TYPE_FILE) || dt.equals(DataFile.DataFileType.TYPE_LINK)) {
					if (resource instanceof SecureFile) {

						SecureFile file = (SecureFile) resource;

						// Files not marked encrypted are skipped, as is every file when there is
						// no encryption object, so those files stay unchanged.
						if (file.isEncrypted() && IDDESecurityManager.getEncrytionObject() != null ) {
							try {
								// The whole plaintext is buffered in memory before being written
								// back, so each file must fit in the heap.
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// output decrypted results into byte array
								IDDESecurityManager.getEncrytionObject().decrypt(PluginUtilsFile.getFileFromResource(resource), bos);
								// take byte array and create an input stream
								ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

								try {
									// Here the encrypted flag is cleared before the write, whereas
									// the encrypt path sets it only after a write that succeeds.
									file.setEncrypted(false);
									file.setContents(bis, IResource.FORCE, null, IDDESecurityManager.getEncrytionObject());

								} catch (CoreException e) {
									RootEncryptionPreferencePage.logger.log(Level.WARNING, e.toString());
								}

							} catch (com.ibm.java.diagnostics.core.security.SecurityException e) {
								// A decrypt failure leaves the file as it was, since nothing has
								// been written or flagged at that point.
								RootEncryptionPreferencePage.logger.log(Level.WARNING, e.toString());
							}
						}
					}
				}
			} catch (CoreException e1) {
				RootEncryptionPreferencePage.logger.log(Level.WARNING, e1.toString());
			}
			break;
		// ------------------------------ FOLDER ------------------------------
		case IResource.FOLDER:
			// Folders become tree nodes and are scanned recursively in the same direction; other
			// resource types fall through and are ignored.
			TreeParent folder = new TreeParent(resource.getName());
			folder.setResource(resource);
			root.addChild(folder);

			if (resource instanceof IContainer)
				scanContainer(folder, (IContainer) resource, encrypt);
			break;
		}
	}

	/**
	 * Process the resources to ensure that they are correctly imported. If
	 * resources have are not SecureFiles or SecureFolders they will not be
	 * converted
	 * 
	 * @param root
	 * @param resource
	 */
	private void processResourceAndEncrypt(TreeParent root, IResource resource, boolean encrypt) {
		switch (resource.getType()) {
		// ------------------------------ FILE ------------------------------
		case IResource.FILE:
			try {
				DataFile.DataFileType dt = DataFile.isEditorFile(resource);

				if (dt.equals(DataFile.DataFileType.TYPE_FILE) || dt.equals(DataFile.DataFileType.TYPE_LINK))
				{
					if (resource instanceof SecureFile) 
					{
						SecureFile file = (SecureFile) resource;

						// Without an encryption object nothing is written. Otherwise the current
						// contents are read and written back with the encryption object, and the
						// file is marked encrypted only if setContents did not throw.
						if ( IDDESecurityManager.getEncrytionObject() != null ) {
							try {
								file.setContents(file.getContents(), IResource.FORCE, null, IDDESecurityManager.getEncrytionObject());
								file.setEncrypted(true);
							} catch (CoreException e) {
								RootEncryptionPreferencePage.logger.log(Level.WARNING, e.toString());
							}
						}
					}
				}
			} catch (CoreException e1) {
				RootEncryptionPreferencePage.logger.log(Level.WARNING, e1.toString());
			}
			break;
		// ------------------------------ FOLDER ------------------------------
		case IResource.FOLDER:
			// Same recursion as in the decrypt path; scanContainer chooses the direction again
			// from encrypt.
			TreeParent folder = new TreeParent(resource.getName());
			folder.setResource(resource);
			root.addChild(folder);

			if (resource instanceof IContainer)
				scanContainer(folder, (IContainer) resource, encrypt);
			break;
		}
	}

}
