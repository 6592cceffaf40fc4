package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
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
 * Holds one reverse call tree rooted at a synthetic node, plus an index from method unique id to
 * every node for that method. Both query methods build new merged trees from these.
 */
public class MethodTree extends DataImpl {

	private MethodNode syntheticReverseRoot;
	private final Map<String, Collection<MethodNode>> methodNodesIndex;
	private DataBuilder profileGenerators;
	private DataBuilder cumulativeCounts;
	private AxisPair axisPair;

	/**
	 * Guards methodNodesIndex and the lists inside it.
	 */
	private Object nodesLock = new Object();

	private static final Logger TRACE = LogFactory.getTrace(MethodTree.class);

	public MethodTree(OutputProperties properties, TraceMetaData meta) {

		super(ProfilingLabels.PROFILE_DATA);

		syntheticReverseRoot = ReverseMethodNode.createRootNode();
		
		methodNodesIndex = new HashMap<String, Collection<MethodNode>>();

		profileGenerators = new StringDataImpl(ProfilingLabels.METHOD_COUNTS);
		addData(profileGenerators);
		cumulativeCounts = new StringDataImpl(ProfilingLabels.CUMULATIVE_METHOD_COUNTS);
		addData(cumulativeCounts);

		DataFactory df = DataFactory.getFactory();

		DataAxis xAxis = AxisUtil.prepareXAxis(properties);
		DataAxis yAxis = df.createYAxis(Messages.getString("MethodTree.count"), UnitLabels.NUMBER_SIGN, 1)
				.createDataAxis(properties, UnitLabels.NUMBER_SIGN);
		axisPair = df.createAxisPair((XDataAxis) xAxis, (YDataAxis) yAxis);

	}

	/**
	 * Adds the passed method to the tree of methods.
	 * 
	 * @param method
	 * @param callee
	 * @return MethodNode for method or null if no callee was given
	 */
	private MethodNode addMethod(Method method, MethodNode callee) {

		// Returns null when callee is null. The caller stops adding rows for the rest of the stack
		// once that happens.
		MethodNode node = null;
		if (callee != null) {
			node = callee.findChild(method);
			if (node != null) {
				node.incrementRefCount();
			} else {
				// The node is indexed only when it is first created; a repeat visit just bumps its
				// count, so each tree position appears once in the index.
				node = callee.createChild(method);
				callee.addChild(node);
				if (node != null) {
					addToMethodNodeSets(node);
				}
			}
		}
		return node;
	}

	/**
	 * Adds the passed call stack to the tree of methods starting from
	 * syntheticReverseRoot.
	 * 
	 * @param callStack
	 * @param timeInMS
	 */
	public void addCallStack(List<Method> callStack, double timeInMS) {

		// An empty stack adds nothing and notifies no listeners.
		int stackSize = callStack.size();
		if (stackSize == 0) {
			return;
		}

		Set<Method> methodsWeSawInTheStack = new HashSet<Method>();

		MethodNode currentMethodNode = syntheticReverseRoot;
		Method currentMethod = null;

		// The stack is walked from its last element to its first, so the last element hangs
		// directly off the reverse root.
		for (int i = stackSize - 1; i >= 0; i--) {
			currentMethod = callStack.get(i);
			currentMethodNode = addMethod(currentMethod, currentMethodNode);

			// The set makes a recursive method add only one cumulative row per stack. For example,
			// with A calling B calling A, A gets one point, not two.
			if (currentMethodNode != null && methodsWeSawInTheStack.add(currentMethod)) {
				addRow(currentMethod, currentMethodNode.getCount(), timeInMS, cumulativeCounts);
			}
		}
		// After the loop this is the first element of the stack, the deepest node in the path, and
		// it is the one credited in profileGenerators.
		Method rootMethod = currentMethod;
		MethodNode rootMethodNode = currentMethodNode;

		addRow(rootMethod, rootMethodNode.getCount(), timeInMS, profileGenerators);

		notifyListeners();

	}

	/**
	 * Adds the passed node to methodNodesSets.
	 * 
	 * @param methodNode
	 */
	private void addToMethodNodeSets(MethodNode methodNode) {

		synchronized (nodesLock) {
			Method method = methodNode.getMethod();
			String uniqueId = method.getUniqueId();
			// The same list is put back each time, so put only matters when the list is new.
			Collection<MethodNode> nodes = getMethodNodes(uniqueId);
			if (nodes == null) {
				nodes = new ArrayList<MethodNode>();
			}
			nodes.add(methodNode);
			methodNodesIndex.put(uniqueId, nodes);
		}
	}

	/**
	 * Adds an event data point at the given time to the row of the method in
	 * methodCountData, creating the row if it doesn't exist yet.
	 * 
	 * @param method
	 * @param count
	 * @param timeInMS
	 * @param methodCountData
	 */
	public void addRow(Method method, int count, double timeInMS, DataBuilder methodCountData) {

		// Rows are keyed by method unique id, so each method gets at most one row per holder.
		MethodTwoDimensionalDataImpl existingRow = (MethodTwoDimensionalDataImpl) methodCountData.getTopLevelData(method.getUniqueId());

		if (existingRow == null) {

			existingRow = new MethodTwoDimensionalDataImpl(method, axisPair);
			methodCountData.addData(existingRow);

		}

		// Sets the shared x axis before the point is made, so the point is stamped with timeInMS.
		// This needs the call to be single threaded.
		axisPair.getXAxis().setX(timeInMS);
		DataPointBuilder point = axisPair.createEventDataPoint();
		existingRow.addDataPointBuilder(point);

	}

	private Collection<MethodNode> getMethodNodes(String methodId) {
		return methodNodesIndex.get(methodId);
	}

	/**
	 * Given a MethodNode, add a child for its method to targetRootNode, or
	 * increase the count of the existing child for that method.
	 * 
	 * @param methodNodeToClone
	 * @param targetRootNode
	 * @return
	 */
	private MethodNode addClonedChildMethodNode(MethodNode methodNodeToClone, MethodNode targetRootNode, int count) {

		Method currentMethod = methodNodeToClone.getMethod();
		MethodNode existingNode = targetRootNode.findChild(currentMethod);
		if (existingNode == null) {
			existingNode = targetRootNode.createChild(currentMethod, count);
			targetRootNode.addChild(existingNode);
		} else {
			// A merged node adds the count that was passed in, just as a new node starts from it.
			existingNode.incrementRefCount(count);
		}
		return existingNode;
	}

	/**
	 * Returns the root for a forward method tree of the methods that call a
	 * particular method
	 * 
	 * @param methodId
	 * @return
	 */
	public MethodNode getMethodsThatCall(String methodId) {

		// Each indexed node is walked up to the reverse root, cloning every step into a forward
		// chain, so the callers of the method become children under it.
		synchronized (nodesLock) {
			Collection<MethodNode> nodes = getMethodNodes(methodId);
			if (nodes == null) {
				return null;
			}

			MethodNode rootNode = ForwardMethodNode.createRootNode();

			for (MethodNode methodNode : nodes) {

				MethodNode previousNode = rootNode;

				MethodNode currentNode = methodNode;
				while (currentNode != syntheticReverseRoot) {
					// add the current node on the end of the last added node
					MethodNode existingNode = addClonedChildMethodNode(currentNode, previousNode, methodNode.getCount());

					previousNode = existingNode;

					currentNode = currentNode.getParent();
				}

			}
			return rootNode;
		}
		
	}

	/**
	 * Returns the root for a reverse method tree of the methods that are called
	 * by a particular method
	 * 
	 * @param methodId
	 * @return
	 */
	public MethodNode getMethodsCalledBy(String methodId) {

		// Reads the index before taking nodesLock, unlike getMethodsThatCall.
		Collection<MethodNode> nodes = getMethodNodes(methodId);
		if (nodes == null) {
			return null;
		}

		MethodNode rootNode = ReverseMethodNode.createRootNode();

		synchronized (nodesLock) {

			// Every occurrence of the method is merged under a single child of the new root,
			// together with its whole subtree.
			for (MethodNode methodNode : nodes) {

				MethodNode existingNode = addClonedChildMethodNode(methodNode, rootNode, methodNode.getCount());

				// clone and merge the tree of this node
				cloneAndMergeChildren(methodNode, existingNode);
			}

			return rootNode;
		}
	}

	/**
	 * Recursively clone all children of sourceNode through merging into
	 * targetNode
	 * 
	 * @param sourceNode
	 * @param targetNode
	 */
	private void cloneAndMergeChildren(MethodNode sourceNode, MethodNode targetNode) {

		if (sourceNode == null) {
			return;
		}

		Data[] childNodes = sourceNode.getChildren();

		if (childNodes.length <= 0) {
			return;
		}

		for (Data data : childNodes) {

			if (data instanceof MethodNode) {

				MethodNode methodNode = (MethodNode) data;
				MethodNode existingNode = addClonedChildMethodNode(methodNode, targetNode, methodNode.getCount());

				// clone and merge the tree of this node
				cloneAndMergeChildren(methodNode, existingNode);
			}

		}

	}

	/**
	 * Always reports empty whatever the tree holds.
	 */
	public boolean isEmpty() {
		return true;
	}

	public MethodNode getReverseRoot() {
		return syntheticReverseRoot;
	}

}
