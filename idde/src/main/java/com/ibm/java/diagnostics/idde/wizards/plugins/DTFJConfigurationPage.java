/*
 * Collects the DTFJ API version and runtime flag for a plug-in and turns them into the source text
 * of a DTFJPlugin annotation. The page is complete once the version field has text, and
 * getAnnotation returns an empty string until then.
 */
package com.ibm.java.diagnostics.idde.wizards.plugins;

import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.wizards.BasePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * <h1>DTFJConfigurationPage</h1>
 * <p>Page to extract and confirm the DTFJ configuration.</p>
 */
public class DTFJConfigurationPage extends BasePage {
	private Text level = null;
	private Button runtime = null;

	public String getAnnotation() {
		StringBuilder annotation = new StringBuilder();
		if (isPageComplete()) {
			annotation.append("@DTFJPlugin(version=\"");
			annotation.append(level.getText());
			annotation.append("\",runtime=");
			annotation.append(runtime.getSelection());
			annotation.append(")\n");
		}
		return annotation.toString();
	}
	
	public DTFJConfigurationPage() {
		super("DTFJConfiguration");
		setTitle(MessageTypeWizard.DTFJ_TITLE.getMessage());
		setDescription(MessageTypeWizard.DTFJ_DESCRIPTION.getMessage());
	}

	/**
	 * Normal JFace control creation
	 */
	@Override
	public void createControl(Composite parent) {
		int cols = 2;										//	Container variables
		Composite container = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		container.setLayout(layout);
		Label label = new Label(container,SWT.NONE);
		label.setText(MessageTypeWizard.DTFJ_API_VERSION.getMessage());
		level = new Text(container,SWT.SINGLE | SWT.BORDER);
		// Pre-filled so the page starts out complete.
		level.setText("1.*");	//$NON-NLS-1$
		level.setToolTipText(MessageTypeWizard.DTFJ_API_HELP.getMessage());
		level.addModifyListener(new TextChangeListener(MessageTypeWizard.DTFJ_API_MISSING.getMessage()));
		createValidationControls(container);
		label = new Label(container,SWT.NONE);
		label.setText(MessageTypeWizard.DTFJ_RUNTIME.getMessage());
		runtime = new Button(container,SWT.CHECK);
		runtime.setToolTipText(MessageTypeWizard.DTFJ_RUNTIME_HELP.getMessage());
		// Runtime defaults to on, giving runtime=true in the annotation unless cleared.
		runtime.setSelection(true);
		setControl(container);
	}

	/**
	 * Check if the page has the necessary information
	 */
	@Override
	public boolean isPageComplete() {
		// Only a non-empty version is required; its format is not checked.
		if (level.getText().length() > 0)
			return true;
		return false;
	}

}
