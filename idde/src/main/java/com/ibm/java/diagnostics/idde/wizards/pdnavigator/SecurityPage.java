package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.cache.CacheManager;
import com.ibm.java.diagnostics.core.security.IDDESecurityManager;
import com.ibm.java.diagnostics.core.security.aes.AESPBEncryption;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.PluginUtilsFile;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.security.SecureFile;
import com.ibm.java.diagnostics.idde.views.pdnavigator.ProjectNode;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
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
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for asking the user's workspace password and other details
 *
 */
public class SecurityPage extends WizardPage {

	/** The echo character used by the password control */
	private static final char ECHO_CHAR = '*';

	/** An empty string */
	private static final String BLANK = "";

	/** A logger */
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SECURITY);

	/** Field for receiving the new password */
	private Text newPassword = null;

	/** Field for receiving the confirmation of the new password */
	private Text confirmPassword = null;

	/** Label field for warning that password and confirm password values do not match */
	private Label invalidPassword = null;
	
	/** Encryption object built from the new password, used to re-encrypt existing files */
	private AESPBEncryption newEncryptionObject;

	/** Set when an encrypted log file could not be re-encrypted with the new encryption object */
	private boolean reencryptFailed;

	/** Log files already re-encrypted with the new encryption object */
	private final List<SecureFile> reencryptedFiles = new ArrayList<SecureFile>();

	/**
	 * Create a wizard page for setting cache encryption details
	 *
	 * @param pageName The name of this page
	 */
	public SecurityPage(final String pageName) {
		super(pageName);
		setTitle(MessageTypeWizard.SECURITY_TITLE.getMessage());
		setMessage(MessageTypeWizard.SECURITY_DESCRIPTION.getMessage());
	}

	@Override
	public void createControl(final Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Two columns pair each label with its field; the container already holds this layout
		// object, so setting the count after setLayout still takes effect.
		layout.numColumns = 2;

		Label label1 = new Label(container, SWT.NONE); 
		label1.setText(MessageTypeWizard.SECURITY_PASSWORD.getMessage()); 

		newPassword = new Text(container, SWT.BORDER | SWT.SINGLE);
		newPassword.setText(BLANK);
		newPassword.setEchoChar(ECHO_CHAR);
		newPassword.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(final KeyEvent e) {
				
			}

			@Override
			public void keyReleased(final KeyEvent e) {
				// The minimum password length is 8 characters; anything shorter clears and
				// disables the confirm field, which in turn keeps the page incomplete.
				if(newPassword.getText().isEmpty() || newPassword.getText().length() < 8){
					confirmPassword.setText(BLANK);
					confirmPassword.setEnabled(false);
				} else {
					confirmPassword.setEnabled(true);
					// Re-checks the match on every key release of the first field, so editing it
					// after confirming can turn the page back to incomplete.
					confirmPassword();
				}
			}
		});
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		newPassword.setLayoutData(gd);

		Label label2 = new Label(container, SWT.NONE); 
		label2.setText(MessageTypeWizard.SECURITY_CONFIRM_PASSWORD.getMessage()); 

		confirmPassword = new Text(container, SWT.BORDER | SWT.SINGLE);
		confirmPassword.setText(BLANK);
		confirmPassword.setEchoChar(ECHO_CHAR);
		// Stays disabled until the first field holds at least 8 characters; updatePassword reads
		// this enabled state to decide whether encryption is being set up.
		confirmPassword.setEnabled(false);
		confirmPassword.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(final KeyEvent e) {
				
			}

			@Override
			public void keyReleased(final KeyEvent e) {
				confirmPassword();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		confirmPassword.setLayoutData(gd);

		invalidPassword = new Label(container, SWT.NONE);
		invalidPassword.setText(MessageTypeWizard.SECURITY_PASSWORD_NOT_MATCHING.getMessage());
		invalidPassword.setVisible(false);
		
		// The extra notice only appears when no password and token are already stored; calling
		// useCurrentPassword here also loads any stored values into IDDESecurityManager.
		if(!useCurrentPassword()) {
			gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
			Label label3 = new Label(container, SWT.NONE);
			label3.setLayoutData(gd);
			label3.setText(MessageTypeWizard.SECURITY_CACHE_DISABLE.getMessage());
		}
		
		setControl(container);
		// Finish is unavailable until confirmPassword sees two equal, non-empty entries.
		setPageComplete(false);
	}
	
	private void confirmPassword() {
		// Both fields must be non-empty and equal for the page to complete; for example "abcdefgh"
		// in both fields enables Finish.
		if( (!confirmPassword.getText().isEmpty()) && (confirmPassword.getText().equals(newPassword.getText()))) {
			invalidPassword.setVisible(false);
			setPageComplete(true);
		} else if (!confirmPassword.getText().isEmpty() && !newPassword.getText().isEmpty() && !confirmPassword.getText().equals(newPassword.getText())){
			//The text entered doesn't match
			invalidPassword.setVisible(true);
			setPageComplete(false);
		} else if (newPassword.getText().isEmpty()){
			confirmPassword.setEnabled(false);
			confirmPassword.setText(BLANK);
			invalidPassword.setVisible(false);
			setPageComplete(false);
		} else {
			//Anything else
			invalidPassword.setVisible(false);
			setPageComplete(false);
		}
	}

	/**
	 * Try to recover cached password and security token
	 *
	 * @return true if cached values are available and already set
	 */
	public static boolean useCurrentPassword() {
		// Returns false when either stored value is missing, so a half-written pair is treated as
		// no password at all.
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		ISecurePreferences node = preferences.node(IDDESecurityManager.getIDDESecurePreference());

		String storePassword = null;
		String storeToken = null;

		try {
			storePassword = node.get(IDDESecurityManager.getIDDEPreferencePassword(), null);
			storeToken = node.get(IDDESecurityManager.getIDDEPreferenceToken(), null);

			if(storePassword == null || storeToken == null) return false;

			// Side effect: a successful lookup installs the stored password and token into
			// IDDESecurityManager, with the encryption object built from them.
			IDDESecurityManager.setupSecurity(storePassword, storeToken);
			
			return true;
		} catch (StorageException e) {
			logger.log(Level.WARNING, e.toString());
		}

		return false;
	}

	/**
	 * Update all relevant security information.
	 */
	protected void updatePassword() {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		ISecurePreferences node = preferences.node(IDDESecurityManager.getIDDESecurePreference());
		
		// A disabled confirm field means no valid password was entered, so the caches and
		// investigation log encryption are switched off instead.
		if(confirmPassword.isEnabled()) {	
				try {
					if(newPassword.getText() != null) {
						try {
							// With no encryption object yet this is first-time setup: a fresh
							// token is generated and both password and token are stored.
							if(IDDESecurityManager.getEncrytionObject() == null) {
								IDDESecurityManager.setPassword(newPassword.getText());
								IDDESecurityManager.generateNewToken();
								IDDESecurityManager.updateEncryptionObject();
								node.put(IDDESecurityManager.getIDDEPreferenceToken(), IDDESecurityManager.getToken(), true);
								node.put(IDDESecurityManager.getIDDEPreferencePassword(), IDDESecurityManager.getPassword(), true);
							} else {
								// The new object reuses the existing token, so only the password
								// changes; files are re-encrypted before the global password is
								// replaced because processResource still decrypts with the old
								// object from IDDESecurityManager.
								newEncryptionObject = new AESPBEncryption();
								newEncryptionObject.init(newPassword.getText(), IDDESecurityManager.getToken());
								reencryptFailed = false;
								reencryptedFiles.clear();
								scanWorkspaceForLogFiles();
								// If any log file could not be re-encrypted, the files already
								// rewritten are returned to the current key and the password is kept.
								if(reencryptFailed) {
									AESPBEncryption currentEncryptionObject = new AESPBEncryption();
									currentEncryptionObject.init(IDDESecurityManager.getPassword(), IDDESecurityManager.getToken());
									restoreLogFiles(currentEncryptionObject);
									return;
								}
								IDDESecurityManager.setPassword(newPassword.getText());
								IDDESecurityManager.updateEncryptionObject();
								// Only the password is written here, since the token is unchanged.
								node.put(IDDESecurityManager.getIDDEPreferencePassword(), IDDESecurityManager.getPassword(), true);
							}

							// Encrypted cache entries were written under the old key and cannot be
							// read with the new one, so they are purged.
							if(CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call").isEncrypted()) {
								CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call").purge();
							}
							if(CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.j9model").isEncrypted()) {
								CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.j9model").purge();
							}
						} catch (com.ibm.java.diagnostics.core.security.SecurityException e) {
							logger.log(Level.WARNING, e.toString());
						}
					} else {
						if(useCurrentPassword()) return;
						CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call").setEncrypted(false);
						CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.j9model").setEncrypted(false);
						IDDESecurityManager.setInvestigationLogEncrpytion(false);
						return;
					}
				} catch (StorageException e) {
					// If the secure store fails, encryption is turned off entirely and the
					// encryption object cleared, so no data is written with a key that was not
					// saved.
					logger.log(Level.WARNING, e.toString());
					CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call").setEncrypted(false);
					CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.j9model").setEncrypted(false);
					IDDESecurityManager.setInvestigationLogEncrpytion(false);
					IDDESecurityManager.setEncrytionObject(null);
					return;
				}
	
			} else {
				CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call").setEncrypted(false);
				CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.j9model").setEncrypted(false);
				IDDESecurityManager.setInvestigationLogEncrpytion(false);
			}
		}
		
	/* Returns log files already re-encrypted with the new encryption object to the given one. */
	private void restoreLogFiles(final AESPBEncryption currentEncryptionObject) {
		for (SecureFile file : reencryptedFiles) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				newEncryptionObject.decrypt(PluginUtilsFile.getFileFromResource(file), bos);
				file.setContents(new ByteArrayInputStream(bos.toByteArray()), IFile.FORCE, null, currentEncryptionObject);
			} catch (com.ibm.java.diagnostics.core.security.SecurityException e) {
				logger.log(Level.WARNING, e.toString());
			} catch (CoreException e) {
				logger.log(Level.WARNING, e.toString());
			}
		}
	}

	/* Scans the open workspace projects and re-encrypts encrypted log files with the new encryption object. */
	private void scanWorkspaceForLogFiles() {
		// The root node only collects the tree while walking; the scan is done for its
		// re-encryption side effect.
		final TreeParent root = new TreeParent(BLANK);
		final IWorkspace ws = ResourcesPlugin.getWorkspace();
		final IProject[] projects = ws.getRoot().getProjects();
		ProjectNode node;
		// first pass - scan all the projects.
		for (IProject project : projects) {
			if(project.isOpen()){
				// create a node for each project.
				node = new ProjectNode(project);
				node.setResource(project);
				scanProjectsForLogs(node);
				root.addChild(node);
			}
		}
	}

	/**
	 * Scans an IDDE project for log files to re-encrypt
	 * @param project The project to scan
	 */
	private void scanProjectsForLogs(final ProjectNode project){
		try {
			// Clears any previous children so repeated scans do not duplicate nodes.
			project.removeChildren();
			if (project.getProject().isOpen()) {
				if (project.isIDDEProject()) {
					// scan all existing files
					final IProject prj = project.getProject();
					scanContainer(project, prj);
				}
			} else{
				// remove it as a child from the root node
				project.getParent().removeChild(project);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, e.toString());
		}
	}

	/**
	 * Scans a container and processes its members.
	 * @param root The tree node the container's members are added under
	 * @param container The container to scan
	 */
	private void scanContainer(final TreeParent root, final IContainer container)
	{
		try {
			// Phantom and team-private members are included so that no encrypted file is skipped.
			final IResource[] members = container.members(IContainer.INCLUDE_PHANTOMS | IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
			// we sort the members in alphabetical order first
			// give it a comparator
			final Map<IPath, IResource> resources = new TreeMap<IPath, IResource>(new Comparator<IPath>() {
				@Override
				public int compare(final IPath object1, final IPath object2)  {
					return object1.toOSString().compareTo(object2.toOSString());
				}
			});
			// insert them all into the map, wrapping files so they can be re-encrypted
			for (IResource member : members) {
				resources.put(member.getProjectRelativePath(),
						member instanceof IFile ? new SecureFile ((IFile) member) : member);
			}
			// get the values and process them
			for (Map.Entry<IPath, IResource> entry : resources.entrySet()) {
				processResource(root, entry.getValue());
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, e.toString());
		}
	}

	/**
	 * Re-encrypts encrypted log files and descends into folders.
	 * @param root The tree node the resource is added under
	 * @param resource The resource to process
	 */
	private void processResource(final TreeParent root, final IResource resource) {
		DataFile.DataFileType dt;
		switch (resource.getType()) {
		case IResource.FOLDER:
			final TreeParent folder = new TreeParent(resource.getName());
			folder.setResource(resource);
			root.addChild(folder);
			if (resource instanceof IContainer) {
				scanContainer(folder, (IContainer)resource);
			}
			break;
		case IResource.FILE:
			try {
				// if it is an encrypted log file then re-encrypt it with the new encryption object
				dt = DataFile.isEditorFile(resource);
				// Only editor data files and links are candidates; other files are left untouched.
				if(dt.equals(DataFile.DataFileType.TYPE_FILE) ||
						dt.equals(DataFile.DataFileType.TYPE_LINK)){
					if(resource instanceof SecureFile) {
						if(((SecureFile)resource).isEncrypted() && IDDESecurityManager.getEncrytionObject() != null) {
							try {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// The whole file is decrypted into memory with the current object,
								// then written back through newEncryptionObject.
								IDDESecurityManager.getEncrytionObject().decrypt(PluginUtilsFile.getFileFromResource(resource), bos);
								ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
								try {
									((SecureFile)resource).setContents(bis, IFile.FORCE, null, newEncryptionObject);
									reencryptedFiles.add((SecureFile)resource);
								} catch (CoreException e) {
									reencryptFailed = true;
									logger.log(Level.WARNING, e.toString());
								}
							} catch (com.ibm.java.diagnostics.core.security.SecurityException e) {
								reencryptFailed = true;
								logger.log(Level.WARNING, e.toString());
							}
						}
					}
				}
			} catch (CoreException e) {
				logger.log(Level.WARNING, e.toString());
			}
			break;
		default:
			//We don't care
			break;
		}
	}

	protected boolean cancelPressed() {
		// With a stored password, cancelling just closes the wizard; otherwise the user must agree
		// to run without encryption or the wizard stays open.
		if(!useCurrentPassword()) {
			if(PluginUtils.showQuestionWarning(MessageTypeWizard.SECURITY_CONFIRM_CACHE_TITLE.getMessage(),
					MessageTypeWizard.SECURITY_CONFIRM_CACHE_DISABLE.getMessage())){
				// The encryption flags are saved as preferences as well as applied to the live
				// caches, so the choice lasts beyond this session.
				Activator.getPrefsStore().setValue("com.ibm.java.diagnostics.idde.core.cache.rest.call.encrypted", "false");
				Activator.getPrefsStore().setValue("com.ibm.java.diagnostics.idde.core.cache.j9model.encrypted", "false");
				CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call").setEncrypted(false);
				CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.j9model").setEncrypted(false);
				// The user prefers to persist engineering data
				Activator.getPrefsStore().setValue("IlogPreference", false);
				IDDESecurityManager.setInvestigationLogEncrpytion(false);
				return true;
			}
			return false;
		}
		return true;
	}
}
