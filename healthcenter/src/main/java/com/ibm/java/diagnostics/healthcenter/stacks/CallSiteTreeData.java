/*
 * Builds a tree of call paths below one root call site. Each stack whose entry 0 equals the root
 * adds one to the root's count and to each node along entries 1 onward, creating child nodes keyed
 * by entry text as needed.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;

public class CallSiteTreeData extends DataImpl
{
	private CallSiteNode rootNode; 
	
	public CallSiteNode getRootNode()
	{
		return rootNode;
	}
	
	protected CallSiteTreeData(String root)
	{
		super(StackLabels.CALL_SITE_TREE);
		rootNode = new CallSiteNode(new StackEntry(root));
		addData(rootNode);
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	public void addCallStack(CallStack callStack)
	{
		int stackDepth = callStack.getStackSize();
		
		if (stackDepth == 0)
		{
			return;
		}
		
		StackEntry site = callStack.getStackEntry(0);
		
		// Stacks whose top entry is not the root are skipped without counting.
		if (!site.equals(rootNode.getCallSite()))
		{
			return;
		}
		
		rootNode.incrementCount();
		
		CallSiteNode currentNode = rootNode;
		
		for(int i = 1; i < stackDepth; i++)
		{
			StackEntry entry = callStack.getStackEntry(i);
			
			// A null entry stops the walk; the entries before it have already been counted.
			if (entry == null)
				break;
			
			// Children are found by entry text. For example, stacks [A,B,C] and [A,B,D] give
			// counts A=2, B=2, C=1 and D=1.
			DataBuilder node = currentNode.getTopLevelData(entry.getEntry());
			
			CallSiteNode csNode;
			
			if (node == null)
			{
				csNode = new CallSiteNode(entry);
				csNode.setParentNode(currentNode);
				currentNode.addData(csNode);
			}
			else
			{
				csNode = (CallSiteNode)node;
			}
			
			csNode.incrementCount();
			currentNode = csNode;
		}
	}
}
