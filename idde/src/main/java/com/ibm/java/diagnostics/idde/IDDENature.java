package com.ibm.java.diagnostics.idde;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature com.ibm.java.diagnostics.idde.nature of a problem determination project: the
 * projects the PD navigator shows. PluginUtilsProject adds and removes it together with the
 * Dump explorer builder.
 */
public class IDDENature implements IProjectNature {

	/**
	 * The workspace supplies the project through setProject when it creates the nature.
	 */
	private IProject project;

	@Override
	public void configure() throws CoreException {
		// the builder is added with the nature by PluginUtilsProject.addIDDENature
	}

	@Override
	public void deconfigure() throws CoreException {
		// the builder stays in the build spec; it has nothing to build without the nature
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
