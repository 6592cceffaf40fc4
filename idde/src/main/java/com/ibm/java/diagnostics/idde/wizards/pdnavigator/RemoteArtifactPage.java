/*
 * Location page that links a remote artifact, given as a URL typed by the user, into a workspace
 * folder passed in through setCreationLocation. It offers itself for selections inside a
 * RemoteShortcutNode subtree. It counts as complete only once the prefilled scheme text has been
 * replaced by something java.net.URL accepts. On finish it passes the folder and parsed URL to
 * DataFile.linkToArtifact, turning any failure into a logged warning and a false result.
 */
package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.views.pdnavigator.RemoteShortcutNode;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.extensions.ILocationPage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class RemoteArtifactPage extends WizardPage implements ILocationPage {

	private static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.WIZARDS);
	/**
	 * Key under which this page is stored among the wizard's location pages.
	 */
	private static final String ID = "remote";
	private static final String DEFAULT_URL = "http://";

	// Workspace location in which the link is created
	private IResource folder = null;
	private Text path = null;

	public RemoteArtifactPage() {
		super("Select remote artifact");
		setTitle(MessageTypeWizard.TITLE_REMOTE_ARTIFACT.getMessage());
		setMessage(MessageTypeWizard.RA_DESCRIPTION.getMessage());
		setImageDescriptor(Activator
				.getImageDescriptor("icons/ui_repository/webpage_obj.gif"));
	}

	public void createControl(Composite parent) {
		int cols = 1;
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;

		createLocationControls(container);

		container.setLayout(layout);
		setControl(container);
	}

	private void createLocationControls(Composite container) {
		Group group = new Group(container, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);
		group.setText(MessageTypeWizard.RA_LOCATION.getMessage());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		group.setLayoutData(gd);
		path = new Text(group, SWT.BORDER | SWT.SINGLE);
		path.setText(DEFAULT_URL);
		// Selecting the prefilled text means the first keystroke replaces it rather than appending
		// to it.
		path.selectAll();
		path.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each edit makes the container re-query completeness so Finish follows the URL
				// being typed.
				getWizard().getContainer().updateButtons();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		path.setLayoutData(gd);
	}

	public URL getURL() {
		try {
			// Returns null instead of throwing when the text does not parse.
			return new URL(path.getText());
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public boolean isPageComplete() {
		if (path == null)
			return false;
		if (path.getText().length() == 0)
			return false;
		// The untouched default never counts as complete, whatever the URL parser makes of it.
		if (path.getText().equals(DEFAULT_URL))
			return false;

		return isValidURL();
	}

	public boolean isValidURL() {
		try {
			new URL(path.getText());
		} catch (MalformedURLException e) {
			return false;
		}
		return true;
	}

	public boolean isApplicable(IStructuredSelection sel) {
		// Walks from the first selected node up through its parents, so a selection anywhere below
		// a RemoteShortcutNode qualifies; an empty selection gives a null node and false.
		TreeObject currentNode = (TreeObject) sel.getFirstElement();
		while (currentNode != null) {
			if (currentNode instanceof RemoteShortcutNode) {
				return true;
			}
			currentNode = currentNode.getParent();
		}
		return false;
	}

	public String getID() {
		return ID;
	}

	public String getText() {
		return MessageTypeWizard.TITLE_REMOTE_ARTIFACT.getMessage();
	}

	public void setCreationLocation(IResource resource) {
		folder = resource;
	}

	public boolean finish() {
		try {
			// Any exception from creating the link is logged and shown as a warning, and false is
			// returned instead of propagating it.
			DataFile.linkToArtifact(folder, getURL());
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_TITLE_LA_LINK
					.getMessage(), e);

			PluginUtils.showWarning(MessageTypeWizard.ERROR_TITLE_LA_LINK
							.getMessage(), MessageTypeWizard.ERROR_LA_LINK.getMessage());
			return false;
		}
		return true;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus moves to the URL box whenever the page is shown, so the user can type straight
		// away.
		if (visible)
			path.setFocus();
	}
}
