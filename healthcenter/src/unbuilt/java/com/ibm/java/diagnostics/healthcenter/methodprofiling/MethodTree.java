package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A simple utility wrapper which provides support for adding a call stack to
 * the profile data
 */
public class MethodTree extends DataImpl{
	private MethodNode syntheticReverseRoot;
	private final Map<String, Collection<MethodNode>> methodNodesIndex;

	private DataBuilder profileGenerators,cumulativeCounts;
	private AxisPair axisPair;

	// Guards the method node index and the trees built from it.
	private Object nodesLock = new Object();

	private static final Logger TRACE = LogFactory.getTrace(MethodTree.class);
	
	
	public MethodTree(OutputProperties properties, TraceMetaData meta) {
		super(ProfilingLabels.PROFILE_DATA);
		syntheticReverseRoot = ReverseMethodNode.createRootNode();
		methodNodesIndex = new HashMap<String, Collection<MethodNode>>();
		profileGenerators = new StringDataImpl(
				ProfilingLabels.METHOD_COUNTS);
		addData(profileGenerators);
		cumulativeCounts = new StringDataImpl(
				ProfilingLabels.CUMULATIVE_METHOD_COUNTS);
		addData(cumulativeCounts);

		
		DataFactory df = DataFactory.getFactory();
		XDataAxis xAxis = AxisUtil.prepareXAxis(properties);
		YDataAxis yAxis = df.createYAxis(Messages.getString("MethodTree.count"), UnitLabels.NUMBER_SIGN, 1).createDataAxis(properties, UnitLabels.NUMBER_SIGN);   //$NON-NLS-1$
		axisPair = df.createAxisPair(xAxis, yAxis);
	}


	private MethodNode addMethod(Method aMethod, MethodNode callee) {
		MethodNode node=null;
		if(callee!=null){
			// A repeated path reuses the existing child and bumps its count, so the reverse tree
			// merges identical stack prefixes.
			node = (MethodNode) callee.findChild(aMethod);
			if( node!=null ) {
				node.incrementRefCount();
			} else {
				node = callee.createChild(aMethod);
				callee.addChild(node);
				if(node!=null){
					// Only newly created nodes enter the index, so each tree position appears once
					// per method id.
					addToMethodNodeSets(node);
				}
			}
		}
		
		return node;
	}
	
	public void addCallStack(List<Method> callStack, double timeInMS)  {
		int stackSize = callStack.size();
		if( stackSize == 0 ) {
			return;
		}
		
		Set<Method> methodsWeSawInTheStack = new HashSet<Method>();
		
		// Stacks are added in reverse: the last element becomes a child of the hidden root, and
		// each earlier element hangs below the one after it.
		MethodNode currentMethodNode = (MethodNode)syntheticReverseRoot;
		Method currentMethod = null;
		// Example: stack [a, b, c] is walked c, b, a, giving root -> c -> b -> a, so the first
		// element ends up deepest.
		for (int i = stackSize - 1 ; i >= 0; i--) {
			currentMethod = callStack.get(i);
			currentMethodNode = addMethod(currentMethod, currentMethodNode);
			// The set stops recursive stacks from counting a method twice; for [a, b, a] only the
			// first a visited gets a cumulative row.
			if(currentMethodNode!=null && methodsWeSawInTheStack.add(currentMethod)){
				//only add cumulative data the first time a method is seen in this stack
				addRow(currentMethod,currentMethodNode.getCount(),timeInMS, cumulativeCounts);
			}
		}
		
		//we will only add the last method node to the "top level" method count graph
		Method rootMethod = currentMethod;
		// After the loop this is the node for callStack.get(0), the deepest in the tree; only it
		// feeds the top-level method counts.
		MethodNode rootMethodNode = currentMethodNode;
		// addMethod never returns null when given a non-null callee here, since the walk starts at
		// the hidden root.
		addRow(rootMethod, rootMethodNode.getCount(), timeInMS, profileGenerators);
		
		notifyListeners();
	}
	
	/**
	 * Adds the method node to the index of nodes, keyed by the unique id of its method.
	 *
	 * @param methodNode the node to index
	 */
	private void addToMethodNodeSets(MethodNode methodNode){
		synchronized (nodesLock) {
			Method method = methodNode.getMethod();
			String uniqueId = method.getUniqueId();
			Collection<MethodNode> nodes = getMethodNodes(uniqueId);
			if (nodes == null) {
				nodes = new ArrayList<MethodNode>();
			}

			nodes.add(methodNode);
			// Putting the collection back is needed when it was just created; for an existing list
			// it replaces the entry with itself.
			methodNodesIndex.put(uniqueId, nodes);
		}
		
	}
	
	public void addRow(Method method, int count, double timestamp, DataBuilder methodCountData ){
		// Rows are keyed by the method's unique id, so one row per method collects all its data
		// points.
		MethodTwoDimensionalDataImpl existingRow	= (MethodTwoDimensionalDataImpl)methodCountData.getTopLevelData(method.getUniqueId());
		if(existingRow == null) {
			existingRow = new MethodTwoDimensionalDataImpl(method, axisPair);
			methodCountData.addData(existingRow);
		}
		
		// The shared X axis is set before the point is created so the point takes this timestamp.
		axisPair.getXAxis().setX(timestamp);
		DataPointBuilder point =  axisPair.createEventDataPoint();
		existingRow.addDataPointBuilder(point);

	}
	

	private Collection<MethodNode> getMethodNodes(String methodId){
		return methodNodesIndex.get(methodId);
	}

	
	
	/**
	 * This method takes the MethodNode provided and:
	 * If the targetRootNode contains a child for the same method, it adds the count of the MethodNode to
	 * that child.
	 * If the targetRootNode does not contain that child, it'll create a new child.
	 *
	 * @param methodNodeToClone: MethodNode to be merged into the children of targetRootNode
	 * @param targetRootNode: the node that will house the merged child
	 * @param count the initial count for a newly created child
	 * @return the existing or newly created child of targetRootNode
	 */
	private MethodNode addClonedChildMethodNode(MethodNode methodNodeToClone, MethodNode targetRootNode, int count){
		Method currentMethod = methodNodeToClone.getMethod();
		MethodNode existingNode= (MethodNode) targetRootNode.findChild(currentMethod);
		if (existingNode == null) {
			existingNode = targetRootNode.createChild(currentMethod, count);
			targetRootNode.addChild(existingNode);
		} else {
			// Merging adds the count passed in, just as a new child starts from it.
			existingNode.incrementRefCount(count);
		}
		return existingNode;
	}
	
	
	/**
	 * Builds a new tree of the methods that call the given method.
	 * @param methodId
	 * @return	hidden root method node: children are mapped of @param methodId -> <b>calling methods</b>; null if nothing found
	 */
	public MethodNode getMethodsThatCall(String methodId){
		synchronized (nodesLock) {
			Collection<MethodNode> nodes = getMethodNodes(methodId);
			
			if(nodes==null){
				return null;
			}
	
			// A fresh tree is built on every call, so the result can be changed without touching
			// the recorded reverse tree.
			MethodNode rootNode = ForwardMethodNode.createRootNode();	//new tree is created
			for(MethodNode methodNode : nodes){
				MethodNode previousNode=rootNode;
				
				MethodNode methodNodeToClone = methodNode;
				// Walks from each occurrence of the method up to the hidden root, copying the
				// callers in order below the forward root.
				while(methodNodeToClone!=syntheticReverseRoot){
					// Every node on the copied path gets the count of the occurrence itself, not
					// of the caller's own node.
					MethodNode existingNode = addClonedChildMethodNode(methodNodeToClone, previousNode, methodNode.getCount());
					previousNode = existingNode;
					methodNodeToClone = methodNodeToClone.getParent();
				}
			}
	
			return rootNode; 
		}
	}

	


	/**
	 * The method builds a method call hierarchy for a single method (identified by the method id). The call hierarchy
	 * is built up from the recorded reverse invocation tree data built up from addCallStack.
	 * @param methodId the method id to build the call tree for
	 * @return a method tree representing all the invocations made by the root method.
	 */
	public MethodNode getMethodsCalledBy(String methodId){
		// The index is read before the lock is taken, unlike getMethodsThatCall.
		Collection<MethodNode> nodes = getMethodNodes(methodId);
		
		if(nodes==null){
			return null;
		}
		
		MethodNode rootNode = ReverseMethodNode.createRootNode();	//new tree is created
		synchronized (nodesLock) {
			for(MethodNode methodNode : nodes){
				// All occurrences of the method merge into one child of the new root, their counts
				// summed.
				MethodNode existingNode = addClonedChildMethodNode(methodNode, rootNode, methodNode.getCount());
			
				cloneAndMergeChildren(methodNode, existingNode);
			}
	
	
			return rootNode; 
		}

	}
	
	/**
	 * Recursively merges the children of sourceNode into targetNode.
	 * @param sourceNode
	 * @param targetNode
	 */
	private void cloneAndMergeChildren(MethodNode sourceNode, MethodNode targetNode) {
		
		if(sourceNode==null){
			return;
		}
		
		// Recursion copies the whole subtree below the source, merging siblings that refer to the
		// same method.
		Data[] childNodes = sourceNode.getChildren();
		if(childNodes.length>0){
			for(Data child: childNodes){
				if(child instanceof MethodNode){
					MethodNode childNode = (MethodNode)child;
					MethodNode existingNode = addClonedChildMethodNode(childNode, targetNode, childNode.getCount());

					cloneAndMergeChildren(childNode, existingNode);
				
				}
			}
		}
	
	}
	
	/**
	 * We don't want this data to be added to the timeline, as it's dynamically created and this would make a big mess and be almost certain, wrong 
	 */
	public boolean isEmpty(){
		// Always true so the tree is kept off the timeline.
		return true;
	}
	
	public MethodNode getReverseRoot(){
		return syntheticReverseRoot;
	}

}
