/*
 * Rebuilds Node.js CPU profiles from CSV rows tagged "NodeProfData" and feeds their call stacks
 * into health-center profiling data. A Start row opens a profile with its timestamp, and Node rows
 * add tree nodes linked to their parents by id. An End row checks the profile, drains every
 * sampled path from the tree as a call stack, then drops the profile. JSMethod objects live in a
 * dictionary keyed by script, function and line that outlives each profile, so a function keeps
 * one id across profiles.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.parser.nodejs;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.Messages;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.impl.TraceParser;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingInternalObject;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.MethodTree;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingDataImpl;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NodeProfilingParser extends CSVParser {

	public static final String EYECATCHER = "NodeProfData"; //$NON-NLS-1$
	public static final String TYPE_START = "Start"; //$NON-NLS-1$
	public static final String TYPE_NODE = "Node"; //$NON-NLS-1$
	public static final String TYPE_END = "End"; //$NON-NLS-1$

	public enum CommonColumns {
		EYECATCHER, TYPE
	}

	public enum StartColumns {
		EYECATCHER, TYPE, TIME
	}
	
	/**
	 * Ordinals index the split fields, and a Node row must have exactly eight fields, a Start row
	 * three and an End row two.
	 */
	public enum NodeColumns {
		EYECATCHER, TYPE, METHOD_ID, PARENT_ID, SCRIPT, FUNCTION, LINE, SELF_SAMPLES
	}
	
	public enum EndColumns {
		EYECATCHER, TYPE
	}
	
	/**
	 * nodes maps row ids to tree nodes; root is the first Node row after Start.
	 */
	private static class Profile{
		public Map<Integer, MNode> nodes = new HashMap<Integer, MNode>();
		public MNode root;
		public double timestamp;
	}
	
	/**
	 * samples holds the self samples not yet drained; dead marks a subtree with nothing left to
	 * drain, so later walks skip it.
	 */
	class MNode {
		public JSMethod method;
		public int id;
		public MNode parent;
		public List<MNode> children;
		public int samples;
		public boolean dead;
		public MNode(final JSMethod method, final int nodeId, final MNode parent, final int samples) {
			this.method = method;
			this.id = nodeId;
			this.parent = parent;
			this.samples = samples;
			
			this.children = new ArrayList<MNode>();
			this.dead = false;
		}
	}


	private static final Logger TRACE = LogFactory.getTrace(NodeProfilingParser.class);
	private final String CLASSNAME = TraceParser.class.getName();
	private static final String BAD_DATA_PROVIDED = Messages.getString("GCDataCSVParser.bad.data"); //$NON-NLS-1$

	/**
	 * Reset by prepare for each batch, and returned by handleData as the batch's result.
	 */
	private boolean seenGoodEyecatcher;
	
	/**
	 * The dictionary and the id counter are not reset by prepare, so method ids keep rising from 1
	 * across batches.
	 */
	private Map<String, JSMethod> methodDictionary = new HashMap<String, JSMethod>();
	private int nextMethodId = 1;
	private Profile currentProfile;
	OutputProperties props;

	@Override
	protected void prepare(DynamicSource source, OutputProperties props) {
		this.seenGoodEyecatcher = false;
		this.props = props;
	}
	
	/**
	 * Walks depth first to the first node that still has samples, leaving the path from this node
	 * down to it in stack. It zeroes that node's samples and returns the old count. A node with no
	 * samples and no live children is marked dead and popped, and 0 means the subtree is drained.
	 * For example, root(0) with children a(2) and b(0), where b has child c(3): calls return
	 * [root,a] with 2, then [root,b,c] with 3, then 0. A node with its own samples returns before
	 * visiting its children, which are reached by later calls.
	 */
	private int extractStack(MNode node, List<Method> stack) {
		if(node.samples > 0){
			int times = node.samples;
			node.samples = 0;
			stack.add(node.method);
			return times;
		}
		stack.add(node.method);
		for(MNode child : node.children){
			if(child.dead){
				continue;
			}
			int times = extractStack(child, stack);
			if(times > 0){
				return times;
			}
		}
		
		node.dead = true;
		stack.remove(stack.size() - 1);
		return 0;
	}
	
	private SubsystemDataBuilder createProfilingData(OutputProperties properties) {
		SubsystemDataBuilder profilingData = new ProfilingDataImpl();
		MethodTree tree = new MethodTree(properties, null);
		profilingData.addData(tree);
		return profilingData;
	}

	/**
	 * Reuses the top-level profiling data when it exists, so successive profiles build up in one
	 * MethodTree; otherwise creates it and attaches it to parentData.
	 */
	private SubsystemDataBuilder getProfilingData(DataBuilder parentData, OutputProperties properties) {
		DataBuilder existingData = parentData.getTopLevelData(ProfilingLabels.DATA_LABEL);
		SubsystemDataBuilder profilingData;
		if (existingData instanceof ProfilingDataImpl) {
			profilingData = (ProfilingDataImpl) existingData;
		}else {
			profilingData = createProfilingData(properties);
			parentData.addData(profilingData);
		}
		return profilingData;
	}

	/**
	 * A second Start replaces any profile that has not reached End yet.
	 */
	private void handleStart(double timestamp) {
		this.currentProfile = new Profile();
		this.currentProfile.timestamp = timestamp;
	}

	private void handleNode(int nodeId, int parentId, String script, String function, int line, int selfSamples) {
		String methodKey = script+" "+function+" "+line;
		
		// The method is registered before the open-profile check, so a Node row outside a profile
		// still uses up an id.
		if(!methodDictionary.containsKey(methodKey)){
			JSMethod m = new JSMethod(this.nextMethodId++, script, function, line);
			methodDictionary.put(methodKey, m);
		}
		
		JSMethod method = methodDictionary.get(methodKey);
		assert method != null;
		
		if(this.currentProfile == null){
			return;
		}
		// The first node of a profile becomes the root whatever its parentId is; every later row's
		// parent must already have been read, because the parent is looked up by id.
		MNode node = new MNode(method, nodeId, this.currentProfile.nodes.get(parentId), selfSamples);
		if(this.currentProfile.root == null){
			assert node.parent == null;
			this.currentProfile.root = node;
		} else {
			assert node.parent != null;
			node.parent.children.add(node);
		}
		
		this.currentProfile.nodes.put(node.id, node);
	}
	
	/**
	 * A timestamp of exactly 0.0 marks the profile as unusable, like a missing root.
	 */
	private boolean isValid(Profile profile) {
		if(profile == null ||
			profile.timestamp == 0.0 ||
			profile.root == null ||
			profile.nodes.size() == 0) {
			return false;
		} 
		return true;
	}
	
	private void handleEnd(DataBuilder data) {
		if(!isValid(this.currentProfile)){
			System.err.println("Bad profile");
			return;
		}
		
		// props is the value captured by prepare for the current batch.
		SubsystemDataBuilder profilingData = getProfilingData(data, props);
		MethodTree methodTree = (MethodTree)profilingData.getData(ProfilingLabels.PROFILE_DATA);
		
		List<Method> stack = new ArrayList<Method>();
		
		int times;
		// Each drained path is turned from root-first to leaf-first after the "(root)" entry is
		// removed, sent as one profiling event, then added once per self sample. The stack is
		// cleared because extractStack appends to it.
		while((times = extractStack(this.currentProfile.root, stack)) > 0) {
			
			// chop off the synthetic root method, which isn't needed here
			if ("(root)".equals(stack.get(0).getName())) { //$NON-NLS-1$
				stack.remove(0);
			}
			
			// After reversing, the leaf comes first: [root,b,c] becomes [b,c] and then [c,b], so
			// callStack[0] is the method that owned the samples.
			Collections.reverse(stack);

			if (stack.size() > 0) {
				final Method[] callStack = stack.toArray(new Method[stack.size()]);	
				ProfilingInternalObject profiling = new ProfilingInternalObject((long)this.currentProfile.timestamp, callStack[0]);
				profiling.setCallStack(callStack);
				MarshallerImpl.getMarshaller().getProfilingEventHandler().addEvent(profiling);
			}

			// An event is sent once per path whatever the sample count, while the tree gets the
			// path times times, and only outside event-only mode.
			if(!MarshallerImpl.getMarshaller().isEventOnlyMode()) {
				for(int i = 0; i < times; i++) {
					methodTree.addCallStack(stack, this.currentProfile.timestamp);
				}
			}
			stack.clear();
		}
		// Clearing the profile makes handleNode skip any Node row before the next Start, since
		// it reads currentProfile.
		this.currentProfile = null;
	}

	@Override
	protected boolean handleData(DataBuilder data, String[] items) {

		if (EYECATCHER.equals(items[CommonColumns.EYECATCHER.ordinal()])) {

			seenGoodEyecatcher = true;
			final String type = items[CommonColumns.TYPE.ordinal()];

			// The field count must match exactly, for example "NodeProfData,Start,1234.5" splits
			// into three fields.
			if(TYPE_START.equals(type) && items.length == StartColumns.values().length) {
				try {
					// A malformed number is logged and the row skipped; the row still counts as
					// recognised.
					double timestamp = new Double(items[StartColumns.TIME.ordinal()]);
					handleStart(timestamp);
				} catch (NumberFormatException nfe) {
					TRACE.logp(Level.WARNING, CLASSNAME, "parse", BAD_DATA_PROVIDED, nfe); //$NON-NLS-1$
				}
			} else if(TYPE_NODE.equals(type) && items.length == NodeColumns.values().length) {
				try {
					int nodeId = Integer.parseInt(items[NodeColumns.METHOD_ID.ordinal()]);
					int parentId = Integer.parseInt(items[NodeColumns.PARENT_ID.ordinal()]);
					String script = items[NodeColumns.SCRIPT.ordinal()];
					String function = items[NodeColumns.FUNCTION.ordinal()];
					int line = Integer.parseInt(items[NodeColumns.LINE.ordinal()]);
					int selfSamples = Integer.parseInt(items[NodeColumns.SELF_SAMPLES.ordinal()]);
					handleNode(nodeId, parentId, script, function, line, selfSamples);
				} catch (NumberFormatException nfe) {
					TRACE.logp(Level.WARNING, CLASSNAME, "parse", BAD_DATA_PROVIDED, nfe); //$NON-NLS-1$
				}
			} else if(TYPE_END.equals(type) && items.length == EndColumns.values().length) {
				handleEnd(data);
			}
		}
		// True once any row in this batch carried the eyecatcher, even if every such row was
		// malformed.
		return seenGoodEyecatcher;
	}
}
