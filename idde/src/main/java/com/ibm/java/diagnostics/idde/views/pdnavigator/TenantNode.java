package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.status.AsyncJobStatus;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshContextChange;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshNodeSelect;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Model class representing a tenant.
 * A tenant node represents a subcontext as defined by MR.
 *
 */
public class TenantNode extends PDNavigatorTreeObject {

	/**
	 * The subcontext id of the tenant
	 */
	private int subContextId;
	
	/**
	 * Create a tenant node.
	 * 
	 * @param subContextId The id of the tenant
	 * @param name The name
	 */
	public TenantNode(int subContextId, String name) {
		super(name);
		this.subContextId = subContextId;
	}
	
	/**
	 * Double click action on a tenant node is to select the tenant and 
	 * reload the current node in the navigator (which enables only the
	 * current tenant to be displayed).
	 * </p>
	 * It is expected that a reload on the Investigation Log will also
	 * occur to provide a filtered MR feed to support the currently selected 
	 * tenant.
	 */
	@Override
	public void dblClick(final IJobChangeListener listener) {
		// A double click toggles this tenant; the loop below then clears the selection on every
		// sibling, so at most one tenant under the parent stays selected.
		selected = !isSelected();
		// "Select" only one node at a time
		for (TreeObject grandparent : getParent().getChildren()) {
			if (equals(grandparent) == false) { 
				grandparent.setSelected(false);
			}
		}
		// Async call
		if (listener != null) { 
			// The listener is called directly and synchronously with a fabricated event instead of
			// a real job; with a null listener, no refresh follows.
			listener.done(new IJobChangeEvent() {
				
				@Override
				public IStatus getResult() {
					AsyncJobStatus status = new AsyncJobStatus(IStatus.OK, MessageTypeView.CONTEXT_SWITCHED.getMessage());
					status.addAction(new RefreshNodeSelect(TenantNode.this));
					// Refresh investigation log with new targetted context
					ContextNode ctxNode = (ContextNode)getParent();
					status.addAction(new RefreshContextChange(ctxNode.getId(), ctxNode, ctxNode.getResource()));
					return status;
				}
				
				@Override
				public Job getJob() {
					// Not required
					return null;
				}
				
				@Override
				public long getDelay() {
					// Not required
					return 0;
				}

				@Override
				public IStatus getJobGroupResult() {
					// Not required
					return null;
				}
			});
		}
	}
	
	@Override
	public String getImage() {
		// The icon follows the selection flag, so it changes after a double click.
		if (selected) { 
			return "icons/ui_repository/context_jvm_selected.gif";
		}
		return "icons/ui_repository/context_jvm_unselected.gif";
	}

	/**
	 * Get the subcontext id of this tenant.
	 * 
	 * @return The subcontext id
	 */
	public int getSubContextId() {
		return subContextId;
	}
	
}
