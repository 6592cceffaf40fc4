/*
 * Builds a PD Navigator tree node for one process context from a ContextMetaTag, adding runtime,
 * blob and tenant children, and tracks whether the context or one of its tenant children is
 * selected. The metadata constructor fills in the name, tooltip and children, then registers the
 * node with the shared IDDEEventService so that selectContext calls reach it; the id-and-resource
 * constructor does none of this. The selection state set by dblClick or selectContext drives
 * getImage. dblClick reports a context switch to its listener through a synthetic job event that
 * carries a RefreshContextChange action.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.ContextMetaTag;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.services.EventListener;
import com.ibm.java.diagnostics.idde.services.IDDEEventService;
import com.ibm.java.diagnostics.idde.status.AsyncJobStatus;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshContextChange;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

public class ContextNode extends PDNavigatorTreeParent implements EventListener {

	/**
	 * True when the metadata reports a JVM or at least one blob; it chooses between the jvm and
	 * nojvm icon sets in getImage.
	 */
	private boolean hasRecognisedContent;
	private int contextId;
	

	public ContextNode(ContextMetaTag meta) {
		super();
		setName(meta.getName());
		this.contextId = meta.getId();
		this.hasRecognisedContent = meta.hasJVM() || meta.getBlobs().size() > 0 ;
		setTooltip(meta);
		createChildNodes(meta);
		// Registration comes last, after the name, tooltip and children exist, so the node is
		// complete before it can receive events.
		registerWithServices();
		super.setMultiChildSelect(false);
	}
	
	/**
	 * With a JVM, present blobs give "pid, version" and no blobs give "pid, runtimeId, version";
	 * without a JVM only the process id is shown.
	 */
	private void setTooltip(ContextMetaTag meta) {
		if (meta.hasJVM()) {
			if(meta.hasBlobs())
				setTooltip(meta.getProcessId() + ", "+ meta.getVersion());
			else
				setTooltip(meta.getProcessId() + ", " + meta.getRuntimeId() + ", "+ meta.getVersion());
		} else {
			setTooltip("Process ID : " + meta.getProcessId());
		}
	}
	
	/**
	 * Runtime and blob children are added only when blobs exist: the runtime node first if a JVM
	 * is present, then one node per blob named "key vvalue", so "abc" mapped to "1.2" gives "abc
	 * v1.2". Tenant nodes follow in iteration order.
	 */
	private void createChildNodes(ContextMetaTag meta) {
		
		if(meta.hasBlobs())
		{							
			TreeObject runtime = null;
			
			if(meta.hasJVM())
			{
				runtime = new TreeObject(meta.getRuntimeId());
				addChild(runtime);
			}
			for(Map.Entry<String, String> s: meta.getBlobs().entrySet()){
				runtime = new TreeObject(s.getKey() + " v" + s.getValue());
				addChild(runtime);
			}
		}
		if (meta.hasTenants()) {
			TreeObject runtime = null;
			for (Iterator<String> it = meta.getTenants().iterator(); it.hasNext();) {
				// Each tenant entry must hold a "-" with a decimal id before it; "3-42" yields a
				// TenantNode with id 3 named "Tenant:T3-" plus NumberUtils.toHexString("42"). A
				// missing "-" makes t[1] throw, and a non-numeric id makes parseInt throw.
				String[] t = it.next().split("-");
				StringBuilder name = new StringBuilder();
				name.append("Tenant:T");
				name.append(t[0]);
				name.append("-");
				name.append(NumberUtils.toHexString(t[1]));
				runtime = new TenantNode(Integer.parseInt(t[0]), name.toString());
				this.addChild(runtime);
			}
		}
	}
		
	/**
	 * Builds a bare node keyed by id and log resource, with no name, tooltip, children or event
	 * registration.
	 */
	public ContextNode(int contextId, IResource inv_log) {
		super();
		this.contextId = contextId;
		setResource(inv_log);
	}
	
	@Override
	public void registerWithServices() {
		IDDEEventService es = IDDEEventService.getService();
		es.addListener(this);
	}
	
	@Override
	public void selectContext(final int[] contextId, IResource inv_log, final boolean select) {
		// Only the first element of contextId is compared, and the log resource must match as
		// well.
		if (inv_log.equals(getResource()) && contextId[0] == getId()) {
			setSelected(select);
			
			IJobChangeEvent e = new IJobChangeEvent() {
				@Override
				public IStatus getResult() {
					AsyncJobStatus status = new AsyncJobStatus(IStatus.OK, MessageTypeView.CONTEXT_SELECTED.getMessage());
					status.addAction(null);
					return status;
				}
				
				@Override
				public Job getJob() {
					return null;
				}
				
				@Override
				public long getDelay() {
					return 0;
				}
				
				@Override
				public IStatus getJobGroupResult() {
					return null;
				}
			};
		}
		
	}
	
	@Override
	public String getImage() {
		// A selected context whose tenant child is also selected returns the unselected JVM icon;
		// a context without recognised content ignores child selection.
		if (selected) { 
			if (hasRecognisedContent) {
				if (hasChildSelected()) {
					return "icons/ui_repository/context_jvm_unselected.gif";
				} else 
					return "icons/ui_repository/context_jvm_selected.gif";
			} else 
				return "icons/ui_repository/context_nojvm_selected.gif";
		} else {
			if (hasRecognisedContent)
				return "icons/ui_repository/context_jvm_unselected.gif";
			else
				return "icons/ui_repository/context_nojvm_unselected.gif";
		}
	}
	
	@Override
	public void dblClick(IJobChangeListener listener) {
		// Double-click selects this context and clears every child's selection, so getSubContextId
		// returns -1 afterwards.
		selected = true;
		for (TreeObject o : getChildren())
			o.setSelected(false);
		
		if (listener != null) {
			IJobChangeEvent e = new IJobChangeEvent() {
				@Override
				public IStatus getResult() {
					AsyncJobStatus status = new AsyncJobStatus(IStatus.OK, MessageTypeView.CONTEXT_SWITCHED.getMessage());
					// The action carries this node's id, the node and its log resource; getResult
					// builds a fresh status on each call.
					status.addAction(new RefreshContextChange(ContextNode.this.getId(), ContextNode.this, ContextNode.this.getResource()));
					return status;
				}
				
				@Override
				public Job getJob() {
					return null;
				}
				
				@Override
				public long getDelay() {
					return 0;
				}
				
				@Override
				public IStatus getJobGroupResult() {
					return null;
				}
			};
			
			listener.done(e);
		}
	}
	
	public int getId() {
		return this.contextId;
	}
	
	/**
	 * Returns -1 when no tenant child is selected.
	 */
	public int getSubContextId() {
		TenantNode st = getSelectedSubContext();
		if (st == null)
			return -1;
		return st.getSubContextId();
	}
	
	/**
	 * Two nodes are equal when their ids match and their resources have the same name, so both
	 * resources must be non-null; same-named resources in different folders still compare equal.
	 */
	public boolean equals(Object compare) {
		if (compare == null)
			return false;
		if (!(compare instanceof ContextNode))
			return false;
			
		ContextNode other = (ContextNode)compare;
		if (other.getId() == getId()) {
			if (other.getResource().getName().equals(getResource().getName())){
				return true;
			}
		}
		return false;
	}
	
	public boolean hasSubContexts() {
		// Any child counts, including runtime and blob nodes, not only tenants.
		if (children.size() > 0)
			return true;
		return false;
	}
	
	public TenantNode getSelectedSubContext() {
		// Returns the first selected tenant in child order, or null.
		for (TenantNode o : getChildren(TenantNode.class, false))
			if (o.isSelected())
				return o;
		return null;
	}

}
