package com.ibm.java.diagnostics.visualizer.gui.editors.text;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a file outside the workspace, named by its path in the file system. Two inputs
 * for the same path are equal, so the workbench finds an editor already open on that file.
 */
public class PathEditorInput extends PlatformObject implements IPathEditorInput {

	private final IPath path;

	public PathEditorInput(IPath path) {
		// A null path is refused here so that every other method can use the field without a
		// check.
		if (path == null) {
			throw new IllegalArgumentException();
		}
		this.path = path;
	}

	public IPath getPath() {
		return path;
	}

	public boolean exists() {
		return path.toFile().exists();
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		// lastSegment returns null for a path with no segments, such as a root.
		return path.lastSegment();
	}

	/**
	 * Not kept across restarts: the workbench does not reopen files.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return path.toOSString();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode both rest on the path alone, so they stay consistent.
		return obj instanceof PathEditorInput && path.equals(((PathEditorInput) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
