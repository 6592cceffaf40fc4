package com.ibm.java.diagnostics.healthcenter.displayer.structured;

/**
 * Copies the selected rows of the profile tree to the clipboard, one tab-separated line a row.
 */
public class ProfileTreeCopyAction extends TreeCopyAction {

	/**
	 * Adds nothing to TreeCopyAction; the displayer is passed straight through.
	 */
	public ProfileTreeCopyAction(TreeDataDisplayer displayer) {
		super(displayer);
	}
}
