/*
 * A project builder that responds to changes in the project by scheduling a plugin reload job the
 * user can see. build routes incremental and auto builds to doIncrementalBuild and full and clean
 * builds to doFullBuild. It returns null, so it asks for no deltas from other projects on later
 * builds.
 */
package com.ibm.java.diagnostics.idde.services.plugins;

import com.ibm.java.diagnostics.idde.jobs.PluginReloadJob;
import com.ibm.java.diagnostics.idde.messages.MessageTypeServices;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class IncrementalPluginBuilder extends IncrementalProjectBuilder
{

    public static String getID()
    {
        // The builder's identifier, also given as the client id of each reload job it starts.
        return "com.ibm.java.diagnostics.idde.builders.plugins";
    }

    @Override
    public IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
    {
        switch (kind)
        {
            case INCREMENTAL_BUILD:
            case AUTO_BUILD:
                doIncrementalBuild(args, monitor);
                break;
            // Full and clean builds have no break and fall into the empty default case, which
            // changes nothing.
            case FULL_BUILD:
            case CLEAN_BUILD:
                doFullBuild(args, monitor);
            default:

        }
        return null;
    }

    private void doFullBuild(Map<String, String> args, IProgressMonitor monitor)
    {

    }

    private void doIncrementalBuild(Map<String, String> args, IProgressMonitor monitor)
    {
        // getDelta returns null when no delta is available for the project, and in that case no
        // reload is scheduled.
        IResourceDelta delta = getDelta(getProject());
        if (delta == null)
        {
            return;
        }

        // Something in the project has changed, reload the plugins
        PluginJob job = new PluginJob(MessageTypeServices.PLUGIN_RELOAD.getMessage());
        // Marks the job as user-initiated so the workbench can show its progress. Any change at
        // all triggers a reload, because the contents of the delta are not inspected.
        job.setUser(true);
        job.schedule();
    }

    /** Job used to reload the plugins */
    private class PluginJob extends PluginReloadJob
    {

        public PluginJob(String name)
        {
            super(name);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ibm.java.diagnostics.idde.jobs.PluginReloadJob#getClientID()
         */
        protected String getClientID()
        {
            // Reload jobs started from this builder identify themselves by the builder's id.
            return IncrementalPluginBuilder.getID();
        }
    }

}
