package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.Activator;

import java.util.HashSet;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Keeps a reference to the list of workspace project strings for the user.
 * 
 */
public class WorkspaceProjects extends HashSet<WorkspaceProject>
{

    /**
     * Needed because HashSet is Serializable.
     */
    private static final long serialVersionUID = -6176935754125301564L;

    public WorkspaceProjects()
    {
    }

    /**
     * Load the projects from the preference store
     * 
     * @param name
     *            of the preference
     */
    public void loadFromPreferenceStore(String name)
    {
        // Loading replaces the current contents rather than merging with them.
        this.clear();
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        String value = store.getString(name);
        if (value != null && value.length() > 0)
        {
            // Each line becomes one entry. Because this is a set, duplicate names collapse to one,
            // and their order is not kept.
            String[] lines = value.split("\n"); //$NON-NLS-1$
            for (String line : lines)
            {
                // The whole line becomes the name. The field editor instead splits on commas, so
                // the two readers can disagree on a line containing a comma.
                WorkspaceProject project = new WorkspaceProject(line);
                add(project);
            }
        }
    }

    /**
     * Save the workspace projects to the preference store.
     * 
     * @param name
     *            of the preference
     */
    public void saveToPreferenceStore(String name)
    {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        StringBuilder csv = new StringBuilder();
        for (WorkspaceProject project : this)
        {
            // Each entry is written as its toString() on its own line, which must match the
            // line-per-entry format the loaders split on.
            csv.append(project.toString());
            csv.append('\n');
        }
        // the last entry ends with a line break.
        if (csv.length() != 0)
            csv.setCharAt(csv.length() - 1, '\n');
        // An empty set stores an empty string, which loads back as an empty set.
        store.setValue(name, csv.toString());
    }

}
