package com.ibm.java.diagnostics.healthcenter.displayer.structured;

/**
 * Copies the selected rows of the tprof tree to the clipboard, one tab-separated line a row.
 */
public class TprofTreeCopyAction extends TreeCopyAction {

	/**
	 * Adds nothing to TreeCopyAction; the displayer is passed straight through.
	 */
	public TprofTreeCopyAction(TreeDataDisplayer displayer) {
		super(displayer);
	}
}
