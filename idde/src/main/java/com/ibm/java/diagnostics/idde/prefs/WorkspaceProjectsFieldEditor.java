/*
 * Edits the preference's list of workspace project names as a one-column table. doLoad hands the
 * plugin's preference store to the viewer, and the content provider parses the stored lines into
 * the inherited data list, keeping a blank row for new input. doFillIntoGrid offers open Java
 * projects in a combo cell editor, and the label provider flags names that no workspace project
 * has. doStore writes the rows back, dropping the blank row and any name that fails validation.
 * getProjects returns the same live list the table edits.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Allows the user to enter the names of the projects thay want us to listen for
 * compile changes on.
 * 
 */
public class WorkspaceProjectsFieldEditor extends
        AbstractTableFieldEditor<WorkspaceProject>
{

    private class WorkspaceProjectsContentProvider implements
            IStructuredContentProvider
    {

        public void dispose()
        {
            // not required

        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            // Only a preference store input is parsed; any other input, including null when the
            // viewer is cleared, leaves data as it is. Parsed rows are appended to data.
            if (newInput != null && newInput instanceof IPreferenceStore)
            {
                IPreferenceStore store = (IPreferenceStore) newInput;
                String value = store.getString(prefname);
                if (value != null && value.length() > 0)
                {
                    String[] lines = value.split("\n"); //$NON-NLS-1$
                    for (String line : lines)
                    {
                        // Only the first comma-separated part of a line becomes the name, so
                        // "app,x" gives the project "app"; a line of only commas splits to an
                        // empty array, which the constructor rejects with
                        // IllegalArgumentException.
                        String[] parts = line.split(","); //$NON-NLS-1$
                        WorkspaceProject project = new WorkspaceProject(parts);
                        data.add(project);
                    }
                }
            }

        }

        public Object[] getElements(Object inputElement)
        {
            // Each call makes sure a row named ID_EMPTY_ROW exists and adds one at the end if it
            // is missing, so the user always has an empty row to type into; generateBlankEntry
            // also records it in blankEntry for later comparisons.
            boolean hasBlankEntry = false;
            for (WorkspaceProject project : data)
            {
                if (project.getName().equals(ID_EMPTY_ROW))
                {
                    hasBlankEntry = true;
                    break;
                }
            }
            if (!hasBlankEntry)
            {
                data.add(generateBlankEntry());
            }

            return data.toArray();
        }

    }

    private class WorkspaceProjectLabelProvider extends PreferenceLabelProvider
    {

        public WorkspaceProjectLabelProvider()
        {
            super(WorkspaceProjectsFieldEditor.this);
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex)
        {
            Image image = super.getColumnImage(element, columnIndex);
            // The error icon is only a fallback behind any image from the parent provider, and the
            // blank row is never flagged. validate compares the name against every workspace
            // project, open or not and Java or not.
            if (image == null && element instanceof WorkspaceProject)
            {
                WorkspaceProject project = (WorkspaceProject) element;
                if (!element.equals(blankEntry))
                {
                    if (!project.validate())
                        return Activator
                                .getImage("icons/ui_repository/s_error.png"); //$NON-NLS-1$
                }
            }
            return image;
        }
    }

    /** Columns to show for options **/
    private static final String[] headers = {
            MessageTypePrefs.WORKSPACEPROJECT_NAME.getMessage() };

    /** created lazily on first request **/
    private WorkspaceProjectsContentProvider contentProvider = null;
    /** created lazily on first request **/
    private WorkspaceProjectLabelProvider labelProvider = null;

    /**
     * Construct a new workspace projects field editor.
     * 
     * @param prefname
     *            preference name to load and store values from
     * @param parent
     *            the parent we will get created on.
     */
    public WorkspaceProjectsFieldEditor(String prefname,
            Composite parent)
    {
        super(prefname, parent);
    }

    /**
     * Return the current list of projects in use.
     * 
     * @return the list of projects.
     */
    public List<WorkspaceProject> getProjects()
    {
        return data;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.java.diagnostics.idde.prefs.AbstractTableFieldEditor#getHeaders()
     */
    @Override
    protected String[] getHeaders()
    {
        return headers;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.java.diagnostics.idde.prefs.AbstractTableFieldEditor#
     * generateBlankEntry()
     */
    @Override
    protected WorkspaceProject generateBlankEntry()
    {
        // blankEntry is replaced on each call, but equals checks against it still hold because
        // WorkspaceProject equality compares names only.
        blankEntry = new WorkspaceProject(ID_EMPTY_ROW);
        return blankEntry;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditor#doLoad()
     */
    @Override
    protected void doLoad()
    {
        // Setting the store as viewer input makes JFace call the content provider's inputChanged,
        // which is where the stored rows are read.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        viewer.setInput(store);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
     */
    @Override
    protected void doLoadDefault()
    {
        // no defaults to load.
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditor#doStore()
     */
    @Override
    protected void doStore()
    {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        StringBuilder csv = new StringBuilder();
        for (WorkspaceProject project : data)
        {
            // Blank rows are skipped silently, while names no longer in the workspace are dropped
            // with one warning dialog each; for data [app, blank, gone] only app is written and
            // one warning appears.
            if (project.equals(blankEntry))
                continue;
            if (!project.validate())
            {
                PluginUtils.showWarning(
                        MessageTypePrefs.WORKSPACEPROJECT_ERROR_SAVE
                                .getMessage(),
                        MessageTypePrefs.WORKSPACEPROJECT_ERROR_SKIP
                                .getMessage());
                continue;
            }
            csv.append(project.toString());
            csv.append('\n');
        }
        if (csv.length() != 0)
            csv.setCharAt(csv.length() - 1, '\n');
        store.setValue(prefname, csv.toString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.
     * swt.widgets.Composite, int)
     */
    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns)
    {
        super.doFillIntoGrid(parent, numColumns);

        // hasNature is called only for open projects because of the short-circuit; a project whose
        // check throws is logged and left out while the loop goes on.
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IProject[] projects = ws.getRoot().getProjects();
        ArrayList<String> names = new ArrayList<String>();

        for (int i = 0; i < projects.length; i++)
        {
            try
            {
                if (projects[i].isOpen()
                        && projects[i].hasNature(JavaCore.NATURE_ID))
                    names.add(projects[i].getName());
            }
            catch (Exception e)
            {

                logger.log(Level.WARNING,
                        MessageTypePrefs.WORKSPACEPROJECT_ERROR_CHECK
                                .getMessage(),
                        e);
            }
        }
        // now get editor with names in it as a list

        String[] items = new String[names.size()];
        names.toArray(items);
        // One cell editor for the single column; the names are fixed when the grid is filled, so
        // projects created afterwards are not offered.
        ComboBoxCellEditor editor = new ComboBoxCellEditor(viewer.getTable(),
                items);
        CellEditor[] editors = { editor };
        viewer.setCellEditors(editors);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.java.diagnostics.idde.prefs.AbstractTableFieldEditor#
     * getContentProvider()
     */
    @Override
    protected IStructuredContentProvider getContentProvider()
    {
        // Created once and reused so every caller gets the same provider instance.
        if (contentProvider == null)
            contentProvider = new WorkspaceProjectsContentProvider();
        return contentProvider;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.java.diagnostics.idde.prefs.AbstractTableFieldEditor#getLabelProvider
     * ()
     */
    @Override
    protected ITableLabelProvider getLabelProvider()
    {
        if (labelProvider == null)
            labelProvider = new WorkspaceProjectLabelProvider();
        return labelProvider;
    }
}
