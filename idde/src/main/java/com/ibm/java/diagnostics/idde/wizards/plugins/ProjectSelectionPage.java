package com.ibm.java.diagnostics.idde.wizards.plugins;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.prefs.WorkspaceProject;
import com.ibm.java.diagnostics.idde.prefs.WorkspaceProjects;
import com.ibm.java.diagnostics.idde.views.pdnavigator.ProjectNode;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Requires the user select a Java source location
 */
@SuppressWarnings("restriction")
public class ProjectSelectionPage extends NewTypeWizardPage {

	/** Logger */
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PREFERENCES);
			
	/** Jars added to the build path */
	private static final Map<String,String> requiredJars = new HashMap<String, String>();
	static {
		requiredJars.put("dtfj.jar", "com.ibm.dtfj.j9");
		requiredJars.put("dtfj-interface.jar", "com.ibm.dtfj.api");
		requiredJars.put("dtfjview.jar", "com.ibm.dtfj.view");
		requiredJars.put("dtfjext1.jar", "com.ibm.dtfj.java.ext1");
	}
	
	/** Projects previously selected */
	private WorkspaceProjects wsprojects = new WorkspaceProjects();
	
	/** Group for prompting to add projects to the preference */
	private Group addProjectGroup = null;
	private Button addToList = null;
	
	/** Button for adding jars to the buildpath */
	private Button addJars = null;
	
	/** Selected project */
	private WorkspaceProject wsproject = null;
	
	/** Visibility of the "add project" group */
	private boolean projectGroupVisible = false;
	
	/**
	 * @see ProjectSelectionPage#getPackageText()
	 */
	public String getPackage() {
		return super.getPackageText();
	}
	
	/**
	 * @see ProjectSelectionPage#getPackageFragmentRootText()
	 */
	public String getSourcePath() {
		return super.getPackageFragmentRootText();
	}
	
	/**
	 * @return Jars required for this project
	 */
	public Map<String,String> getRequiredJars() {
		// Returns the shared static map itself; changes made through it affect every page.
		return requiredJars;
	}
	
	/**
	 * Constructor
	 */
	public ProjectSelectionPage() {
		super(true , "standardConfiguration");
		
		// Loads the projects chosen in earlier runs; this key is used to decide whether the "add
		// to list" option is offered.
		wsprojects.loadFromPreferenceStore("prfPluginsWorkspaceProjects");
		
		setTitle(MessageTypeWizard.SELECTION_TITLE.getMessage());
		setDescription(MessageTypeWizard.SELECTION_DESCRIPTION.getMessage());		
	}

	/**
	 * @return Selected project or null if the user has not selected yet
	 */
	public WorkspaceProject getWorkspaceProject() {		
		return wsproject;
	}
	
	/**
	 * @return Java project of the selected source folder
	 */
	public IJavaProject getJavaProject() {		
		return getPackageFragmentRoot().getJavaProject();
	}
	
	/**
	 * @return True if project should be added to project preference
	 */
	public boolean updatePreferences() {
		// Checkbox state counts only while the group is shown; a hidden group means nothing to do.
		if(projectGroupVisible && addToList.getSelection()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return True if classpath should be updated
	 */
	public boolean updateClasspath() {
		if(projectGroupVisible && addJars.getSelection()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets the package fragment root from the given selection.
	 * 
	 * @param selection Current selection
	 */
	public void setSelection(ISelection selection) {

		if (selection == null) {
			return;
		}
		
		// Any non-null selection is cast directly, so a selection that is not structured throws
		// ClassCastException.
		IStructuredSelection ssel = (IStructuredSelection) selection;
		IJavaElement jel = getInitialJavaElement(ssel);
		
		/* Set package root */
		if (jel != null) {
			if (setFromJavaElement(jel)) {
				return;
			}
		}
		
		/* Select java nature for selected directory resource */
		Object obj = ssel.getFirstElement();
		if (obj != null && obj instanceof TreeObject) {
			TreeObject node = (TreeObject)obj;
			// Walks up from the selected tree node until it reaches a ProjectNode or the root. If
			// the root is reached first, node is not a ProjectNode and nothing is selected.
			while(node.getParent() != null && !(node instanceof ProjectNode)) {
				node = node.getParent();
			}
			if(node instanceof ProjectNode) {
				IProject project = ((ProjectNode) node).getProject();
				try {
					IProjectNature nature = project.getNature(JavaCore.NATURE_ID);
					if (nature != null) {
						ssel = new StructuredSelection(project);
						jel = getInitialJavaElement(ssel);
						if (jel != null) {
							if (setFromJavaElement(jel)) {
								return;
							}
						}
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, MessageTypeWizard.ERROR_SELECTION_NATURE.getMessage(project.getName()), e);
					// A project whose nature cannot be read leaves the current root unchanged.
					return;
				}
			}
		}
	}

	/**
	 * @param jel Java element
	 * @return True if package root set
	 */
	private boolean setFromJavaElement(IJavaElement jel) {
		if(jel instanceof IPackageFragmentRoot) {
			setPackageFragmentRoot((IPackageFragmentRoot)jel, true);
			return true;
		} else if (jel instanceof IPackageFragment) {
			// Climbs the Java element parents from a package fragment to its enclosing package
			// fragment root. If none is found, jel ends as null and the root is set to null.
			while(jel != null && jel instanceof IPackageFragmentRoot == false) {
				jel = jel.getParent();
			}
			setPackageFragmentRoot((IPackageFragmentRoot)jel, true);
			return true;
		} else if (jel instanceof IJavaProject) {
			try {
				IPackageFragmentRoot[] roots = ((IJavaProject) jel).getPackageFragmentRoots();
				if(roots.length == 0) {
					return false;
				}
				// The project's first source root is used (the JRE's library roots may come
				// first). A project with no source root makes the caller fall back to the tree
				// selection.
				for (IPackageFragmentRoot jroot : roots) {
					if (jroot.getKind() == IPackageFragmentRoot.K_SOURCE) {
						setPackageFragmentRoot(jroot, true);
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeWizard.ERROR_SELECTION_ROOTS.getMessage(), e);
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Creates the page controls.
	 * 
	 * @param parent
	 *            Parent control
	 */
	@Override
	public void createControl(Composite parent) {
		// The same column count is used for the container row, the package row and the group span.
		// createSeparator hard-codes 4 to match.
		int cols = 4;
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;

		container.setLayout(layout);

		createContainerControls(container, cols);
		createPackageControls(container, cols);
		
		/* Add project composite */
		addProjectGroup = new Group(container, SWT.NONE);
		addProjectGroup.setText(MessageTypeWizard.SELECTION_ADD_WS.getMessage());
		layout = new GridLayout();
		layout.numColumns = 2;
		addProjectGroup.setLayout(layout);
		GridData gd = new GridData();
		gd.horizontalSpan = cols;
		addProjectGroup.setLayoutData(gd);
		Label label = new Label(addProjectGroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		label.setText(MessageTypeWizard.SELECTION_WS_NOT_SELECTED.getMessage());
		label.setLayoutData(gd);
		label = new Label(addProjectGroup, SWT.NONE);
		label.setText(MessageTypeWizard.SELECTION_ADD_PROJECT.getMessage());
		addToList = new Button(addProjectGroup, SWT.CHECK);
		// Both options default to checked, so accepting the page adds the project and the jars
		// unless the user unchecks them.
		addToList.setSelection(true);
		label = new Label(addProjectGroup, SWT.NONE);
		label.setText(MessageTypeWizard.SELECTION_ADD_JARS.getMessage());
		addJars = new Button(addProjectGroup, SWT.CHECK);
		addJars.setSelection(true);
		// Sets the initial visibility from whatever root setSelection chose before the controls
		// existed.
		updateAddProjectGroup();
		
		setControl(container);
	}
	
	@Override
	protected void createSeparator(Composite composite, int nColumns) {
		Label label= new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan= 4;
		label.setLayoutData(gd);
	}
	
	@Override
	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		
		/* Update "add project" group */
		if (fieldName.equals(CONTAINER)) {
			// Reset before updateAddProjectGroup, which sets it again when it shows the group; a
			// container with no package root leaves the group hidden and this false.
			projectGroupVisible = false;
			updateAddProjectGroup();
		}
		
		if(getWizard() != null) {
			// Refreshes the wizard buttons so Next and Finish follow isPageComplete after every
			// field edit.
			getWizard().getContainer().updateButtons();
		}		
	}
	
	/**
	 * Update "add to list" button
	 */
	private void updateAddProjectGroup() {
		// handleFieldChanged can fire before createControl has built the group.
		if(addProjectGroup == null) {
			/* Control not yet created */
			return;
		}
		if(getPackageFragmentRoot() == null) {
			/* Hide composite */
			addProjectGroup.setVisible(false);
		} else {
			String name = getPackageFragmentRoot().getJavaProject().getElementName();
			wsproject = new WorkspaceProject(name);
			// Adding is offered only for projects not already stored in the preference list,
			// compared by project element name.
			addToList.setEnabled(!wsprojects.contains(wsproject));
			
			/* Check if we have the required jars on the build path */
			addJars.setEnabled(!hasValidClasspath());
			
			// The group is shown only when there is something to offer. It is hidden when the
			// project is already in the preference list and all required jars are already on the
			// classpath.
			addProjectGroup.setVisible(addToList.getEnabled() || addJars.getEnabled());
			projectGroupVisible = addToList.getEnabled() || addJars.getEnabled();
		}
	}
	
	/**
	 * @return True if the project has the required jar files at the build path
	 */
	private boolean hasValidClasspath() {
		try {
			IClasspathEntry[] entries = getPackageFragmentRoot().getJavaProject().getResolvedClasspath(true);
			
			/* Classpath resource */
			Set<String> buildJars = new HashSet<String>();
			for(IClasspathEntry entry : entries) {
				// Jar names are compared lowercased, because the keys of requiredJars are all
				// lowercase. For example, an entry ".../DTFJ.JAR" matches "dtfj.jar".
				String name = entry.getPath().lastSegment().toLowerCase();
				if(!name.endsWith(".jar")) {
					continue;
				}
				buildJars.add(name);
			}
			
			/* Check its set is a super set of the required jars */			
			for(String requiredJar : requiredJars.keySet()) {
				if(!buildJars.contains(requiredJar)) {
					return false;
				}
			}
			
			return true;
		} catch(Exception e) {
			// A classpath that cannot be resolved counts as invalid, so the option to add the jars
			// is offered.
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_SELECTION_SCAN_CLASSPATH.getMessage(), e);
			return false;
		}
	}
	
	@Override
	public boolean isPageComplete() {
		// The page is complete only with a named, non-default package inside a named source
		// folder.
		if((getPackageFragment() == null) || (getPackageFragment().getPath().toString().length() == 0)) {
			return false;
		}
		if((getPackageFragmentRoot() == null) || (getPackageFragmentRootText().length() == 0)) {
			return false;
		}
		if(getPackageFragment().isDefaultPackage()) {
			return false;
		}
		
		/* Pass this type page on to the command page */
		if(getNextPage() instanceof CommandPage) {
			((CommandPage)getNextPage()).setNewTypePage(this);
		}
		
		return true;
	}
}
