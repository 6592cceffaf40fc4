package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;
import com.ibm.java.diagnostics.idde.ui.UIDataItem;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * A workspace project is an IDDE Workspace related project matching the name of
 * an project in the workspace. Only valid Java projects will be shown, the
 * validation just checks that a project with the same name is there. The name
 * can also be given as a number to represent an index, so 0 will be the first
 * project in the list, 1 the 2nd and so on.
 * 
 */
public class WorkspaceProject extends UIDataItem
{
    /**
     * @param value
     *            the workspace project name.
     */
    public WorkspaceProject(String value)
    {
        // Passes the value straight to the superclass, so the index lookup in setName applies only
        // if that constructor calls setName; this class does not call it itself.
        super(value);
    }

    /**
     * @param list
     *            the list containing the workspace project name.
     */
    public WorkspaceProject(List<String> list)
    {
        // Copies the list into an array so the array constructor's empty check applies; an empty
        // list throws IllegalArgumentException.
        this(list.toArray(new String[list.size()]));
    }

    /**
     * @param values
     *            the array containing the workspace project entries, must not
     *            be empty, with the first one being the name.
     */
    public WorkspaceProject(String[] values)
    {
        // Only the first entry is kept as the name; any later entries, such as extra
        // comma-separated fields, are dropped.
        if (values.length == 0)
            throw new IllegalArgumentException(
                    MessageTypePrefs.WORKSPACEPROJECT_ERROR_COMMUNITY
                            .getMessage());
        name = values[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.java.diagnostics.idde.ui.UIDataItem#getName()
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * @return true if this workspace project is valid meaning is it currently
     *         in the workspace.
     */
    public boolean validate()
    {
        // A project counts as valid if any project with the same name exists, open or closed,
        // whatever its nature.
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        for (IProject project : ws.getRoot().getProjects())
        {
            if (project.getName().equals(name))
                return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.java.diagnostics.idde.ui.UIDataItem#setName(java.lang.String)
     */
    @Override
    public void setName(String s)
    {
        // Look to see if the name entered is an integer value,
        // if it is an integer, use the name of the project in the workspace at
        // that index. Otherwise, use the value itself as the name rather than
        // calling super.

        try
        {
            // A purely numeric entry is read as an index into the workspace project array, so "0"
            // becomes the first project's name. A project whose name is all digits can therefore
            // never be chosen by typing that name.
            Integer index = Integer.parseInt(s);
            if (index < 0)
            {
                // A negative index stores the error message as the name, so validate() returns
                // false for it unless a project has that exact name.
                name = MessageTypePrefs.WORKSPACEPROJECT_ERROR.getMessage();
                setTooltip(MessageTypePrefs.WORKSPACEPROJECT_ERROR_NAME
                        .getMessage());
                return;
            }
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            IProject[] projects = ws.getRoot().getProjects();
            // An index past the end also stores the error message, but without the tooltip set in
            // the negative case.
            if (index < projects.length)
            {
                name = projects[index].getName();
            }
            else
                name = MessageTypePrefs.WORKSPACEPROJECT_ERROR.getMessage();
        }
        catch (NumberFormatException ex)
        {
            // Any text that is not a plain integer, including the empty string or an out-of-range
            // number, is kept as it was typed.
            name = s; // assume it is a name.
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.java.diagnostics.idde.ui.UIDataItem#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        if (o instanceof WorkspaceProject)
        {
            WorkspaceProject compareTo = (WorkspaceProject) o;
            // Equality and hashCode both use the name alone, so two entries with the same name
            // count as one in a set.
            return name.equals(compareTo.name);
        }
        // Also equals an IProject with the same name. The reverse comparison does not hold, so
        // equals is not symmetric across the two types.
        if (o instanceof IProject)
        {
            IProject compareTo = (IProject) o;
            return name.equals(compareTo.getName());
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.java.diagnostics.idde.ui.UIDataItem#hashCode()
     */
    @Override
    public int hashCode()
    {
        return name.hashCode();
    }
}
