/*
 * Collects the settings for a new plug-in command (name, parameters, short help, detailed help and
 * whether to extend from jdmpview) and exposes each through a getter that reads the widgets built
 * by createControl. setNewTypePage must supply the type-creation page before this page is shown,
 * because setVisible uses it to fill an empty name with a suggestion from getCommandName that
 * avoids source files already in the chosen package. The page is complete once the name has text,
 * and each edit to the name refreshes the wizard buttons.
 */
package com.ibm.java.diagnostics.idde.wizards.plugins;

import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.wizards.BasePage;

import java.util.logging.Level;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * <h1>CommandPage</h1>
 * <p>Page to extract and confirm the commands configuration.</p>
 */
public class CommandPage extends BasePage {
	/**
	 * Base for the suggested command name and, when the name field is empty, for the derived class
	 * name.
	 */
	private static final String DEFAULT_COMMAND_NAME = MessageTypeWizard.PLUGIN_DEFAULT_NAME.getMessage();
	
	/**
	 * Widget fields stay null until createControl runs, so the getters, getClassName and
	 * isPageComplete must not be called before then.
	 */
	private Text name = null;
	private Button extend = null;
	private Text parameters = null;
	private Text detailedHelp = null;
	private Text help = null;
	private NewTypeWizardPage page = null;

	public CommandPage() {
		super("CommandConfiguration");
		setTitle(MessageTypeWizard.PLUGIN_TITLE.getMessage());
		setDescription(MessageTypeWizard.PLUGIN_DESCRIPTION.getMessage());
	}
	
	public String getHelp() {
		return help.getText();
	}
	
	public String getDetailedHelp() {
		return detailedHelp.getText();
	}

	public boolean extendFromJdmpview() {
		return extend.getSelection();
	}
	
	public String getName() {
		return name.getText();
	}
	
	public String getParameters() {
		return parameters.getText();
	}
	
	/**
	 * @return Class name - non-Java Part characters are discarded
	 */
	public String getClassName() {
		// Builds the class name from the command name. For example, "my-cmd" keeps "M"
		// (upper-cased), "y", drops the hyphen, then keeps "cmd", giving "Mycmd". An empty field
		// falls back to the default name. Only characters after the first are filtered; the first
		// is only upper-cased.
		String s = name.getText();
		if (s == null || s.length() == 0)
			s = DEFAULT_COMMAND_NAME;
		StringBuilder classname = new StringBuilder();
		classname.append(Character.toUpperCase(s.charAt(0)));
		for (int i = 1; i < s.length(); i++) {
			if (Character.isJavaIdentifierPart(s.charAt(i)))
				classname.append(s.charAt(i));
		}
		return classname.toString();
	}

	/**
	 * Set a default name for the command. It should be unique within the project.
	 * Also ensure that another page has provided the necessary data for generating this, known by the incidence of null.
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (page != null) {
				// Only an empty field is filled, so a name the user typed survives moving back and
				// forth through the wizard; with no type page set, no suggestion is made.
				if (name.getText() != null && name.getText().length() == 0) {
					String command = getCommandName(page);
					name.setText(command);
				}
			}
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		int cols = 2;										//	Container variables
		Composite container = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		container.setLayout(layout);
		GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		container.setLayoutData(gd);
		Label label = new Label(container,SWT.NONE);
		label.setText(MessageTypeWizard.PLUGIN_NAME.getMessage());
		name = new Text(container,SWT.SINGLE | SWT.BORDER);
		name.setToolTipText(MessageTypeWizard.PLUGIN_NAME_HELP.getMessage());
		gd = new GridData(SWT.FILL,SWT.NONE,true,false);
		name.setLayoutData(gd);
		// Completion depends on the name, so each edit asks the container to re-evaluate
		// isPageComplete and refresh the Next and Finish buttons.
		name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getWizard().getContainer().updateButtons();
			}
		});
		label = new Label(container,SWT.NONE);
		label.setText(MessageTypeWizard.PLUGIN_PARAMETERS.getMessage());
		parameters = new Text(container,SWT.SINGLE | SWT.BORDER);
		parameters.setToolTipText(MessageTypeWizard.PLUGIN_PARAMETERS_HELP.getMessage());
		gd = new GridData(SWT.FILL,SWT.NONE,true,false);
		parameters.setLayoutData(gd);
		label = new Label(container,SWT.NONE);
		label.setText(MessageTypeWizard.PLUGIN_HELP.getMessage());
		help = new Text(container,SWT.SINGLE | SWT.BORDER);
		help.setToolTipText(MessageTypeWizard.PLUGIN_HELP_HELP.getMessage());
		gd = new GridData(SWT.FILL,SWT.NONE,true,false);
		help.setLayoutData(gd);
		label = new Label(container,SWT.NONE);
		label.setText(MessageTypeWizard.PLUGIN_EXTEND.getMessage());
		extend = new Button(container,SWT.CHECK);
		extend.setToolTipText(MessageTypeWizard.PLUGIN_EXTEND_HELP.getMessage());
		extend.setSelection(true);
		Group group = new Group(container,SWT.NONE);				// Group containing the detailed help
		group.setText(MessageTypeWizard.PLUGIN_DETAILED_HELP.getMessage());
		layout = new GridLayout();
		layout.numColumns = 2;
		group.setLayout(layout);
		gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		// The group spans both columns and grows vertically, keeping at least 100 pixels of height
		// for the multi-line detailed help.
		gd.horizontalSpan = 2;
		gd.grabExcessVerticalSpace = true;
		gd.minimumHeight = 100;
		group.setLayoutData(gd);
		detailedHelp = new Text(group,SWT.MULTI | SWT.BORDER);
		detailedHelp.setLayoutData(gd);
		detailedHelp.setToolTipText(MessageTypeWizard.PLUGIN_DETAILED_HELP_HELP.getMessage());
		setControl(container);
	}

	/**
	 * Produce a default command name for the current package location.
	 * If necessary a trailing number is used. Therefore ensure 2 digit integers
	 * are included.
	 * @param page
	 * @return command name to suggest
	 */
	private String getCommandName(NewTypeWizardPage page) {
		if (page == null)
			return DEFAULT_COMMAND_NAME;
		// Only called while the name field is empty, so getClassName here yields the capitalised
		// default name.
		IJavaProject jproj = page.getPackageFragmentRoot().getJavaProject();
		IPath srcpath = page.getPackageFragment().getPath().append(getClassName() + ".java");
		int segcount = page.getPackageFragmentRoot().getPath().segmentCount();
		// Strips the source root's leading segments so the path is relative to that root, the form
		// findElement looks up: package folder plus ClassName.java.
		srcpath = srcpath.removeFirstSegments(segcount);
		try {
			// A null result means no such source exists, so the plain default name is free.
			if (jproj.findElement(srcpath) == null) {	// First try the one without suffix
				return DEFAULT_COMMAND_NAME;
			}
			// Otherwise suffixes 1 to 99 are tried in order. If Default and Default1 exist,
			// Default2 is the first free one and the suggestion is the default name followed by 2.
			for (int i = 1; i < 100; i++) {
				srcpath = page.getPackageFragment().getPath().append(getClassName() + i + ".java");
				srcpath = srcpath.removeFirstSegments(segcount);
				if (jproj.findElement(srcpath) == null)
					return DEFAULT_COMMAND_NAME + i; 
			}
		} catch (Exception e) {
			// A Java model failure is logged and the plain default is returned, as it also is when
			// all 99 suffixes are taken.
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_JAVA_MODEL.getMessage(),e);	//error accessing the project objects
		}
		return DEFAULT_COMMAND_NAME;
	}
	
	@Override
	public boolean isPageComplete() {
		// Only the name is required; parameters and both help texts may stay empty.
		if (name.getText().length() > 0)
			return true;
		return false;
	}

	/**
	 * Must be called before the page becomes visible for the default-name suggestion in setVisible
	 * to run.
	 */
	public void setNewTypePage(NewTypeWizardPage page) {
		this.page = page;
	}
}
