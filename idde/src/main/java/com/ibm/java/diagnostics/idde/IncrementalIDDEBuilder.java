package com.ibm.java.diagnostics.idde;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The builder com.ibm.java.diagnostics.idde.IncrementalIDDEBuilder of problem determination
 * projects. Their artifacts (dumps, links, investigation logs) need no compiling: the PD navigator
 * scans them on each resource change, so a build has nothing more to do and depends on no other
 * project.
 */
public class IncrementalIDDEBuilder extends IncrementalProjectBuilder {

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		// Null means no other project's changes need tracking; every build kind returns at once.
		return null;
	}
}
