/*
 * A single unit of refresh work, run by calling run.
 */
package com.ibm.java.diagnostics.idde.views.tree.refresh;

public interface IRefreshAction {
	void run();
}
