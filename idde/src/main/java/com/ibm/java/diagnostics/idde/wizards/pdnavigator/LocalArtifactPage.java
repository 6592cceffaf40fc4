/*
 * Lets the user pick an existing file on disk and either link it or copy it into a target
 * workspace folder. The wizard must supply that folder through setCreationLocation; without it, or
 * before the controls exist, the page never reports complete. Each edit of the path reruns
 * isPageComplete, which writes the reason for any failure into the validation label. The modify
 * listener then picks the icon and refreshes the wizard buttons. As an ILocationPage it offers
 * itself under the default location ID, and finish links or copies the chosen file according to
 * the selected option.
 */
package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.util.FileUtils;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.views.pdnavigator.LocalLinkRootNode;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.extensions.ILocationPage;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 *  This page selects an existing file on the local file system. This is linked or copied into place.
 */

public class LocalArtifactPage extends WizardPage implements ILocationPage{

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.WIZARDS);
	private Text path = null;
	private Label validationIcon = null;
	private Label validationText = null;
	private Button linkOption = null;
	private Button copyOption = null;
	/**
	 * Target for the artifact. Validation casts it to IContainer, so it must be a folder or
	 * project.
	 */
	private IResource folder = null;

	public LocalArtifactPage() {
		super("Select local artifact"); //$NON-NLS-1$
		setTitle(MessageTypeWizard.TITLE_LOCAL_ARTIFACT.getMessage());
		setMessage(MessageTypeWizard.LA_DESCRIPTION.getMessage());
		setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/default_page.gif")); //$NON-NLS-1$
	}

	public void setCreationLocation(IResource resource){
		folder = resource;
	}

	@Override
	public void createControl(Composite parent) {
		// create general layout for the page
		final int cols = 1;
		final Composite container = new Composite(parent, SWT.NULL);
		final GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayout(layout);
		container.setLayoutData(gd);

		createBrowseControl(container);
		createLinkOrCopyControls(container);

		//done
		setControl(container);
	}

	private void createBrowseControl(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayout(layout);
		group.setLayoutData(gd);
		group.setText(MessageTypeWizard.LA_FILE_LOCATION.getMessage());
		path = new Text(group, SWT.BORDER | SWT.SINGLE);
		path.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// isPageComplete already sets the failure text as a side effect, so only the
				// success text and the icon are chosen here. updateButtons makes the wizard
				// re-query completeness, enabling or disabling Finish.
				if (isPageComplete()){
					validationIcon.setImage(Activator.getImage("icons/ui_repository/testok.gif")); //$NON-NLS-1$
					validationText.setText(MessageTypeWizard.LA_CLICK_FINISH.getMessage());
				}else {
					validationIcon.setImage(Activator.getImage("icons/ui_repository/action_delete.gif")); //$NON-NLS-1$
				}
				validationIcon.setVisible(true);
				validationText.setVisible(true);
				getWizard().getContainer().updateButtons();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		path.setLayoutData(gd);
		final Button browse = new Button(group, SWT.PUSH);
		browse.setText(MessageTypeWizard.BROWSE.getMessage());
		browse.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// open a browser dialog
				FileDialog dialog = new FileDialog(group.getShell());
				dialog.setText(MessageTypeWizard.SELECT_FILE.getMessage());
				// open returns null when the dialog is cancelled, leaving the path unchanged.
				// Setting the text fires the modify listener above, so a browsed file is validated
				// just like a typed one.
				String file = dialog.open();
				// set the text
				if (file != null){
					path.setText(file);
				}
			}
		});
		// add the validation messages
		validationIcon = new Label(group, SWT.NONE);
		// Hidden until the first edit, so an untouched page shows no error.
		validationIcon.setVisible(false);
		validationIcon.setImage(Activator.getImage("icons/ui_repository/s_error.png")); //$NON-NLS-1$
		validationText = new Label(group, SWT.NONE);
		validationText.setVisible(false);
		validationText.setText(MessageTypeWizard.ERROR_LA_NO_FILE.getMessage());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		validationText.setLayoutData(gd);
	}

	private void createLinkOrCopyControls(Composite parent) {
		// create option create either a link or a copy
		Group group = new Group(parent, SWT.NONE);
		group.setText(MessageTypeWizard.LA_FILE_OPTIONS.getMessage());
		final GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);
		linkOption = new Button(group, SWT.RADIO);
		linkOption.setText(MessageTypeWizard.LA_LINK_ARTIFACT.getMessage());
		// Link is the default. Both radios share one group, so one is selected at a time, and
		// linkToArtifact returning false means copy.
		linkOption.setSelection(true);
		copyOption = new Button(group, SWT.RADIO);
		copyOption.setText(MessageTypeWizard.LA_COPY_ARTIFACT.getMessage());
	}

	public String getPath() {
		return path.getText();
	}

	@Override
	public boolean isPageComplete() {
		// validate
		if (path == null || folder == null) {
			// A null path means the controls are not built yet, and a null folder means no target
			// was set. Both fail here without touching the labels.
			return false;
		}
		// Checks stop at the first failure, so the label shows a single reason. For example, an
		// existing 5-byte file passes the existence check, fails the 8-byte check, and never
		// reaches the name or content checks.
		if (path.getText().length() == 0){
			validationText.setText(MessageTypeWizard.ERROR_LA_FILE_EMPTY.getMessage());
			return false;
		}
		File file = new File(path.getText());
		// check it is a file
		if (!file.exists() || !file.isFile()){
			validationText.setText(MessageTypeWizard.ERROR_LA_FILE_EXISTS.getMessage());
			return false;
		}
		// and at least 8 bytes long
		if (file.length() < 8){
			validationText.setText(MessageTypeWizard.ERROR_LA_FILE_SIZE.getMessage());
			return false;
		}
		// check that it has not already been added
		IFile iddefile = DataFile.getEditorFile((IContainer) folder, file.getName());
		if (iddefile.exists()){
			validationText.setText(MessageTypeWizard.ERROR_LA_ARTIFACT_EXISTS.getMessage());
			return false;
		}
		// check that the content is recognized by the tool
		if (isContentRecognised(file) == false){
			validationText.setText(MessageTypeWizard.ERROR_LA_ARTIFACT_UNKNOWN.getMessage());
			return false;
		}

		// otherwise it is valid
		return true;
	}

	private boolean isContentRecognised(File file) {
		return FileUtils.isDiagnosticArtifact(file);
	}

	/** Is the artifact to be linked ?
	 * @return true if linking is selected
	 */
	public boolean linkToArtifact() {
		return linkOption.getSelection();
	}

	@Override
	public boolean isApplicable(IStructuredSelection sel) {
		// Walks from the first selected node up through its parents. The page applies when that
		// node or any ancestor is a LocalLinkRootNode. An empty selection yields null and
		// therefore false, and every element met must be a TreeObject.
		TreeObject currentNode = (TreeObject) sel.getFirstElement();
		while (currentNode != null){
			if (currentNode instanceof LocalLinkRootNode){
				return true;
			}
			currentNode = currentNode.getParent();
		}
		return false;
	}

	@Override
	public String getID() {
		// Equals ArtifactLocationPage's starting selection, so this option's radio is the one
		// checked when that page opens.
		return ArtifactLocationPage.DEFAULT_LOCATION;
	}

	@Override
	public String getText() {
		return MessageTypeWizard.TITLE_LOCAL_ARTIFACT.getMessage();
	}

	@Override
	public boolean finish() {
		final File file = new File(getPath());
		try {
			if (linkToArtifact()){
				final URL newURL;
				// A plus sign in the path is percent-encoded as %2B, so a later decode that treats
				// "+" as a space still recovers the real character.
				newURL = new URL(file.toURI().toURL().toString().replace("+", "%2B")); //$NON-NLS-1$ //$NON-NLS-2$
				DataFile.linkToArtifact(folder, newURL);
			}else {
				DataFile.copyArtifact(folder, file);
			}

			return true;
		}catch (Exception e){
			// Any failure in either branch is logged, shown to the user as a warning, and reported
			// by returning false.
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_TITLE_LA_LINK.getMessage(), e);
			PluginUtils.showWarning(MessageTypeWizard.ERROR_TITLE_LA_LINK.getMessage(),
					MessageTypeWizard.ERROR_LA_LINK.getMessage());
		}
		return false;
	}
}
