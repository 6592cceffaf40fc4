/*
 * Preference page holding the list of workspace projects to watch and a checkbox for automatic
 * refresh. The constructor counts Java-nature projects once; with none it shows a warning and
 * createFieldEditors adds nothing. setVisible records the checkbox state, and performOk compares
 * against it after the field editors have stored their values: a change makes
 * configureProjectBuilders add or remove the incremental plugin builder on listed Java projects,
 * and then the plugin monitor service is stopped and started again.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtilsProject;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;
import com.ibm.java.diagnostics.idde.services.plugins.IncrementalPluginBuilder;
import com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to allow the user to change the settings and projects we
 * should listen to for compiles
 * 
 * 
 */
public class WorkspaceProjectsPreferencePage extends
        FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    private final static Logger logger = LoggerFactory
            .getLoggerFor(LoggerFactory.loggers.PREFERENCES);

    /** Auto update compiled code? */
    private BooleanFieldEditor fieldAutoUpdate = null;
    /** initial state of the checkbox for auto update */
    private boolean initialAutoUpdateValue = false;

    private WorkspaceProjectsFieldEditor wsprojectsEditor = null;
    private List<String> headers = new ArrayList<String>();
    /**
     * Set only in the constructor; when false the field editors are never created, so each later
     * use of fieldAutoUpdate is guarded by it.
     */
    private boolean enabled = true;

    /**
     * Construct the preference page for this.
     */
    public WorkspaceProjectsPreferencePage()
    {
        super(GRID);
        headers.add(MessageTypePrefs.WORKSPACEPROJECT_NAME.getMessage());

        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        setPreferenceStore(store);
        // Check if any Java projects in the workspace, if not, show warning to
        // the user.
        if (PluginUtilsProject
                .getNatureCount(org.eclipse.jdt.core.JavaCore.NATURE_ID) == 0)
        {
            // The count is taken once at construction, so Java projects created while the page
            // exists do not enable it.
            setDescription(MessageTypePrefs.WORKSPACEPROJECT_ERROR_NOJAVA
                    .getMessage());
            setImageDescriptor(Activator
                    .getImageDescriptor("icons/ui_repository/alert-warn.png")); //$NON-NLS-1$
            enabled = false;
        }
        else
        {
            setDescription(MessageTypePrefs.WORKSPACEPROJECT_SPECIFY_PROJECTS
                    .getMessage());
            enabled = true;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
     * createFieldEditors()
     */
    @Override
    public void createFieldEditors()
    {
        if (enabled)
        {
            setDescription(MessageTypePrefs.WORKSPACEPROJECT_SPECIFY_PROJECTS
                    .getMessage());
            wsprojectsEditor = new WorkspaceProjectsFieldEditor(
                    "prfPluginsWorkspaceProjects", //$NON-NLS-1$
                    getFieldEditorParent());
            addField(wsprojectsEditor);
            fieldAutoUpdate = new BooleanFieldEditor(
                    "prfMPluginsWorkspaceAutoRefresh", //$NON-NLS-1$
                    MessageTypePrefs.WORKSPACEPROJECT_AUTO_REFRESH
                            .getMessage(),
                    getFieldEditorParent());
            fieldAutoUpdate.load();
            addField(fieldAutoUpdate);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.preference.PreferencePage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible)
    {
        // The value is captured on each show, giving performOk its baseline; the guard matters
        // because fieldAutoUpdate is null on a disabled page.
        super.setVisible(visible);
        // Grab the initial value
        if (enabled)
            initialAutoUpdateValue = fieldAutoUpdate.getBooleanValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    @Override
    public boolean performOk()
    {
        // super.performOk stores the field editors first, so the list and checkbox are saved
        // before builders change; the method returns true either way.
        if (super.performOk() && enabled)
        {
            // Builders are touched only when the checkbox changed since the page was shown;
            // editing just the list leaves them as they are, though the service is still
            // restarted.
            if (initialAutoUpdateValue != fieldAutoUpdate.getBooleanValue())
            {
                configureProjectBuilders();
            }
            // Reset the service...
            PluginMonitorService service = PluginMonitorService.getService();
            // When getService returns null the restart is skipped.
            if (service != null)
            {
                service.stopService();
                service.startService();
            }
        }
        return true;
    }

    /**
     * Configure the builder type for a project based on the preference setting
     * and the type of project.
     * 
     */
    private void configureProjectBuilders()
    {
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        for (IProject project : ws.getRoot().getProjects())
        {
            try
            {
                // Do our best here.
                WorkspaceProject wsproject = new WorkspaceProject(
                        project.getName());

                // Only Java projects in the edited list are changed; other projects keep whatever
                // builders they have. Membership uses WorkspaceProject equality, which compares
                // names.
                if (wsprojectsEditor.getProjects().contains(wsproject)
                        && project
                                .hasNature(org.eclipse.jdt.core.JavaCore.NATURE_ID))
                {
                    ICommand[] currentBuilders = project.getDescription()
                            .getBuildSpec();
                    boolean found = false;
                    for (ICommand command : currentBuilders)
                    {
                        if (command.getBuilderName().equals(
                                IncrementalPluginBuilder.getID()))
                        {
                            found = true;
                            break;
                        }
                    }
                    // Checkbox on with the builder missing adds it; checkbox off with it present
                    // removes it; the other two combinations already match the setting.
                    if (!found && fieldAutoUpdate.getBooleanValue())
                    {
                        addBuilderToProject(project, currentBuilders);
                    }
                    if (found && !fieldAutoUpdate.getBooleanValue())
                    {
                        removeBuilderFromProject(project, currentBuilders);
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure on one project, such as a closed project whose description cannot be
                // read, is logged with its name and the loop continues.
                logger.log(Level.WARNING,
                        MessageTypePrefs.WORKSPACEPROJECT_ERROR_PROJECT
                                .getMessage()
                                + project.getName(),
                        ex);
            }
        }
    }

    /**
     * Remove the incremental plugin builder from this project.
     * 
     * @param project
     *            to remove it from
     * @param currentBuilders
     *            existing builders
     * @throws CoreException
     *             if it fails
     */
    private void removeBuilderFromProject(IProject project,
            ICommand[] currentBuilders) throws CoreException
    {
        if (currentBuilders.length == 0)
            return;

        IProjectDescription description = project.getDescription();

        // Every command with the builder's ID is dropped and the rest keep their order; [java,
        // incremental] becomes [java].
        ArrayList<ICommand> builders = new ArrayList<ICommand>();
        for (ICommand command : currentBuilders)
            if (!command.getBuilderName()
                    .equals(IncrementalPluginBuilder.getID()))
                builders.add(command);
        ICommand[] newbuilders = new ICommand[builders.size()];
        builders.toArray(newbuilders);
        description.setBuildSpec(newbuilders);
        project.setDescription(description, null);
    }

    /**
     * Add the incremental plugin builder to this project and put it last in
     * the build order.
     * 
     * @param project
     *            to add it to
     * @param currentBuilders
     *            existing builders
     * @throws CoreException
     *             if it fails
     */
    private void addBuilderToProject(IProject project,
            ICommand[] currentBuilders) throws CoreException
    {
        IProjectDescription description = project.getDescription();

        // The new command goes in the extra last slot, so [java] becomes [java, incremental] and
        // the plugin builder runs after the existing ones.
        ICommand[] builders = new ICommand[currentBuilders.length + 1];
        if (currentBuilders.length > 0)
            System.arraycopy(currentBuilders, 0, builders, 0,
                    currentBuilders.length);

        ICommand command = description.newCommand();
        command.setBuilderName(IncrementalPluginBuilder.getID());
        builders[builders.length - 1] = command;
        description.setBuildSpec(builders);
        project.setDescription(description, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    @Override
    public void init(IWorkbench workbench)
    {
    }

}
