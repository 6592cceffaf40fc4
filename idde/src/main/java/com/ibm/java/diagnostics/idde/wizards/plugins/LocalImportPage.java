/*
 * Lets the user type or browse to a plug-in jar and checks it as they go. The path must be
 * non-empty, must name an existing regular file, and must open as a JarFile. isPageComplete runs
 * these checks and, as a side effect, writes the reason for any failure into the message label.
 * The path's modify listener then shows that message with a matching icon and refreshes the wizard
 * buttons. getFile hands the entered path on as a File; the jar's contents are not checked here.
 */
package com.ibm.java.diagnostics.idde.wizards.plugins;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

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
 * <h1>LocalImportPage</h1>
 * <p>Page to obtain the file name and location of the plug-in to import. Basic constraints are
 * checked such as an existing file that can be opened by 
 * <code>JarFile</code> as a likely file. No validation of the correct internals is performed
 * by this page.
 * </p>
 *
 */
public class LocalImportPage extends WizardPage {
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.WIZARDS);
	/**
	 * Filters for the browse dialog: jar files first, with a match-all entry as a fallback.
	 */
	private static final String[] filterExtensions = { "*.jar", "*.*" };	
	private Text path = null;
	private Label validationIcon = null;								// Icon to indicate state
	private Label validationText = null;

	public LocalImportPage() {
		super("Select local plugin jar");
		setTitle(MessageTypeWizard.IMPORT_PAGE_TITLE.getMessage());
		setMessage(MessageTypeWizard.IMPORT_PAGE_DESCRIPTION.getMessage());
		setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/default_page.gif"));
	}
	
	public void createControl(Composite parent) {
		int cols = 1;
		Composite container = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayout(layout);
		container.setLayoutData(gd);
		createBrowseControl(container);
		setControl(container);
	}

	private void createBrowseControl(Composite parent) {
		final Group group = new Group(parent,SWT.NONE);				// Group to contain plugin jar location controls
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayout(layout);
		group.setLayoutData(gd);
		group.setText(MessageTypeWizard.IMPORT_FILE_LOCATION.getMessage());
		path = new Text(group,SWT.SINGLE | SWT.BORDER);
		path.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every change re-runs the full check, including opening the jar. isPageComplete
				// has already set any failure message, so only the success message is set here.
				if (isPageComplete()) {
					validationIcon.setImage(Activator.getImage("icons/ui_repository/testok.gif"));	//$NON-NLS-1$
					validationText.setText(MessageTypeWizard.IMPORT_FINISH.getMessage());
				} else {
					validationIcon.setImage(Activator.getImage("icons/ui_repository/action_delete.gif"));	//$NON-NLS-1$
				}
				// Both labels start hidden, so nothing is shown until the first edit of the path.
				validationIcon.setVisible(true);
				validationText.setVisible(true);
				getWizard().getContainer().updateButtons();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// The path field takes two of the three columns and the browse button the third; the icon
		// and message fall on the next row.
		gd.horizontalSpan = 2;
		path.setLayoutData(gd);
		final Button browse = new Button(group,SWT.PUSH);
		browse.setText(MessageTypeWizard.BROWSE.getMessage());
		browse.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(group.getShell());
				dialog.setText(MessageTypeWizard.SELECT_FILE.getMessage());
				dialog.setFilterExtensions(filterExtensions);
				// The dialog returns null on cancel, leaving the path unchanged. A chosen file is
				// written into the field, which fires the modify listener and so validates it.
				String file = dialog.open();
				if (file != null)
					path.setText(file);
			}
		});
		validationIcon = new Label(group,SWT.NONE);
		validationIcon.setVisible(false);
		// Placeholder image; the modify listener replaces it before the icon is first shown.
		validationIcon.setImage(Activator.getImage("icons/ui_repository/s_error.png"));	//$NON-NLS-1$
		validationText = new Label(group,SWT.NONE);
		validationText.setVisible(false);
		validationText.setText(MessageTypeWizard.ERROR_IMPORT_FILE.getMessage());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		validationText.setLayoutData(gd);
	}
	
	public String getPath() {
		return path.getText();
	}
	
	/**
	 * @return File for the entered path
	 */
	public File getFile() {
		// Not validated. A relative path resolves against the process working directory, so
		// callers check isPageComplete first, as the import wizard does before passing the file
		// on.
		return new File(path.getText());
	}
	
	@Override
	public boolean isPageComplete() {
		// Before createControl there is no field, so the page is incomplete; this also covers the
		// wizard's canFinish being called before the page is built.
		if (path == null)
			return false;
		if (path.getText().length() == 0) {
			validationText.setText(MessageTypeWizard.ERROR_IMPORT_FILE_EMPTY.getMessage());
			return false;
		}
		File file = new File(path.getText());
		// A directory or missing path fails with the "exists" message; an existing file that
		// cannot be opened as an archive fails with the "contents" message.
		if (file.exists() && file.isFile()) {
			if (isContentRecognised(file))
				return true;
			validationText.setText(MessageTypeWizard.ERROR_IMPORT_FILE_CONTENTS.getMessage());
			return false;
		} else {
			validationText.setText(MessageTypeWizard.ERROR_IMPORT_FILE_EXISTS.getMessage());
			return false;
		}
	}
	
	/**
	 * @param file
	 * @return true if this <code>JarFile</code> can be opened
	 */
	private boolean isContentRecognised(File file) {
		try {
			// Opening reads the archive structure and throws on a non-archive file. The jar is
			// closed at once because only whether it opens matters.
			JarFile jarfile = new JarFile(file);
			jarfile.close();
		} catch (IOException e) {
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_IMPORT_FILE_PROCESS.getMessage(), e);
			return false;
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_IMPORT_FILE_PROCESS.getMessage(), e);
			return false;
		}
		return true;
	}

}
