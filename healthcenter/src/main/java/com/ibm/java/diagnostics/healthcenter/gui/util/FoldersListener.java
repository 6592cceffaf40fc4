/*
 * Callback interface whose foldersChanged method the recent-folders helper calls after each folder
 * is added.
 */
package com.ibm.java.diagnostics.healthcenter.gui.util;

public interface FoldersListener
{
	public void foldersChanged();
}
