/*
 * A node in a call-site tree, labelled by its stack entry's text. It holds the number of stacks
 * that passed through it and a link to its parent, which CallSiteTreeData sets when it adds the
 * node.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;

public class CallSiteNode extends DataImpl
{
	private final StackEntry callSite;
	private int count = 0;
	private CallSiteNode parentNode = null;
	
	
	public CallSiteNode(StackEntry site)
	{
		super(site.getEntry());
		this.callSite = site;
	}
	
	/**
	 * Always reports non-empty, even for a leaf with no children.
	 */
	@Override
	public boolean isEmpty()
	{
		return false;
	}
	
	public StackEntry getCallSite()
	{
		return callSite;
	}
	
	public void incrementCount()
	{
		count++;
	}
	
	public void incrementCount( int update )
	{
		count += update;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public void setParentNode(CallSiteNode parentNode)
	{
		this.parentNode = parentNode;
	}
	
	public CallSiteNode getParentNode()
	{
		return parentNode;
	}
}
