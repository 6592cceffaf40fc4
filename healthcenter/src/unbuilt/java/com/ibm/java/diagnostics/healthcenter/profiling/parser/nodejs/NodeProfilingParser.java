/*
 * Turns Node.js profiling rows into Health Center profiling data. handleData sends rows that carry
 * the eyecatcher on by type. A Start row opens a profile with its timestamp. Node rows build a
 * call tree keyed by node id, and an End row walks that tree to emit every sampled stack. Methods
 * are shared across profiles through a dictionary keyed by script, function and line, so a
 * repeated function keeps its id. Each stack is sent as a profiling event and, unless the
 * marshaller is in event-only mode, is also added to a MethodTree once per sample.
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
import com.ibm.java.diagnostics.healthcenter.profiling.MethodTree;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingDataImpl;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NodeProfilingParser extends CSVParser{

	/**
	 * Columns are addressed by ordinal(); these first two fields are read from every row before
	 * its type is known.
	 */
	public enum CommonColumns {
		EYECATCHER,
		TYPE
	}
	
	/**
	 * A row is handled only when its length equals the matching enum's size: 3 for Start, 8 for
	 * Node, 2 for End.
	 */
	public enum StartColumns {
		EYECATCHER,
		TYPE,
		TIME
	}

	public enum NodeColumns {
		EYECATCHER,
		TYPE,
		METHOD_ID,
		PARENT_ID,
		SCRIPT,
		FUNCTION,
		LINE,
		SELF_SAMPLES
	}

	public enum EndColumns {
		EYECATCHER,
		TYPE
	}
	
	public static final String EYECATCHER = "NodeProfData";
	public static final String TYPE_START = "Start";
	public static final String TYPE_NODE = "Node";
	public static final String TYPE_END = "End";
	
	private static final Logger TRACE = LogFactory.getTrace(NodeProfilingParser.class);
	private final String CLASSNAME = TraceParser.class.getName();
    private static final String BAD_DATA_PROVIDED = Messages.getString("GCDataCSVParser.bad.data");
    /**
     * Reset in prepare and set by the first row with the eyecatcher; handleData returns it, so
     * rows before that one report false.
     */
    private boolean seenGoodEyecatcher;

    /**
     * Keyed by "script function line" and never cleared in prepare, so a method keeps its JSMethod
     * and id across profiles.
     */
    private Map<String, JSMethod> methodDictionary = new HashMap<String, JSMethod>();
    private int nextMethodId = 1;
    /**
     * Holds the profile being built between a Start and an End row; it is null before the first
     * Start and after each End.
     */
    private Profile currentProfile;
    OutputProperties props;

	@Override
	protected void prepare(DynamicSource source, OutputProperties props) { 
        this.seenGoodEyecatcher = false;
        this.props = props;
	}
	
    /**
     * A call-tree node: samples holds the node's own samples and is zeroed as extractStack
     * consumes them, and dead marks a subtree that has no samples left.
     */
    class MNode {
    	public JSMethod method;
    	public int id;
    	public MNode parent;
    	public List<MNode> children;
    	public int samples;
    	public boolean dead;
    	public MNode(JSMethod method, int id, MNode parent, int samples) {
			this.method = method;
			this.id = id;
			this.parent = parent;
			this.samples = samples;
			this.children = new ArrayList<MNode>();
			this.dead = false;
    	}
    }
    
    private static class Profile {
    	public Map<Integer, MNode> nodes = new HashMap<Integer, MNode>();
    	public MNode root;
    	public double timestamp;
    	
    	//timestamp is also like an eyecatcher
    }
    
    // Returns # of hits found
    private int extractStack(MNode node, List<Method> methods) {
    	// Depth-first search for the first node still holding samples. It returns that count,
    	// zeroes it, and leaves the root-to-node path in methods. Example: root(0) -> a(0) -> b(2)
    	// gives 2 with [root, a, b]; the next call marks b, a and root dead and returns 0 with the
    	// list empty.
    	if(node.samples > 0) {
    		int ret = node.samples;
    		node.samples = 0;
    		methods.add(node.method);
    		return ret;
    	}
    	
    	methods.add(node.method);
    	for(MNode child : node.children) {
    		if(child.dead) continue;
    		int n = extractStack(child, methods);
    		if(n > 0) return n;
    	}
    	
    	// Neither this node nor any live child has samples, so it is skipped on later passes and
    	// popped off the path.
    	node.dead = true;
    	methods.remove(methods.size() - 1);
    	return 0;
    }
    
    private SubsystemDataBuilder createProfilingData(OutputProperties properties) {
        SubsystemDataBuilder dataBuilder = new ProfilingDataImpl(); 
        MethodTree profileData = new MethodTree(properties, null); 
        dataBuilder.addData(profileData); 
        return dataBuilder;
    }
    
    /**
     * Reuses the builder under DATA_LABEL when it is a ProfilingDataImpl; otherwise it registers a
     * new one holding an empty MethodTree.
     */
    private SubsystemDataBuilder getProfilingData(DataBuilder dataBuilder, OutputProperties properties) { 
        DataBuilder profilingBuilder = dataBuilder.getTopLevelData(ProfilingLabels.DATA_LABEL); 
        SubsystemDataBuilder pdatabuilder;

        if(profilingBuilder instanceof ProfilingDataImpl) { 
            pdatabuilder = (ProfilingDataImpl)profilingBuilder; 
        } else { 
            pdatabuilder = createProfilingData(properties); 
            dataBuilder.addData(pdatabuilder); 
        } 

        return pdatabuilder; 
    }

    private void handleStart(double timestamp) {
    	currentProfile = new Profile();
    	currentProfile.timestamp = timestamp;
    }
    
    private void handleNode(int id, int parent, String script, String function, int line, int samples) {
    	String dictKey = script + " " + function + " " + line;
    	if(!methodDictionary.containsKey(dictKey)) {
    		JSMethod jsm = new JSMethod(nextMethodId++, script, function, line);
    		methodDictionary.put(dictKey, jsm);
    	}
    	JSMethod method = methodDictionary.get(dictKey);
		assert method != null;
    	// The dictionary has already been updated at this point, so Node rows seen outside a
    	// profile still reserve method ids.
    	if(currentProfile == null) return;
    	// The parent is looked up among nodes already added, so a parent row must come before its
    	// children; an unknown parent id gives null.
    	MNode node = new MNode(method, id, currentProfile.nodes.get(parent), samples);
    	// The first Node row after a Start becomes the root, whatever its parent id.
    	if(currentProfile.root == null) {
    		assert node.parent == null;
    		currentProfile.root = node;
    	} else {
    		assert node.parent != null;
    		node.parent.children.add(node);
    	}
    	currentProfile.nodes.put(node.id, node);
    }
    
    private boolean isValid(Profile p) {
    	// A zero timestamp counts as invalid, as does a profile with no nodes.
    	if(p == null || p.timestamp == 0.0 || p.root == null || p.nodes.size() == 0) return false;
    	return true;
    }
    
    private void handleEnd(DataBuilder dataBuilder) {
    	if(!isValid(currentProfile)) {
    		System.err.println("Bad profile");
    		return;
    	}
    	
        DataBuilder profilingBuilder = (DataBuilder)getProfilingData(dataBuilder, props);      
        MethodTree data = (MethodTree)((DataBuilder)profilingBuilder).getData(ProfilingLabels.PROFILE_DATA);
        
    	List<Method> methods = new ArrayList<Method>();
        int hits;
        
        // Each pass yields one root-to-node path and that node's sample count, ending when the
        // tree has no samples left. Each path is sent as one profiling event. Example: a node with
        // 3 self samples makes its stack be added 3 times.
        while((hits = extractStack(currentProfile.root, methods)) > 0) {
        	// The "(root)" frame is dropped. Reversing the list puts the method that held the
        	// samples first, which becomes mArray[0] and the event's root method.
        	if("(root)".equals(methods.get(0).getName())) methods.remove(0);
        	Collections.reverse(methods);
        	if(methods.size() > 0) { 
        	    Method rootMethod; 
        	    Method mArray[]; 
        	    ProfilingInternalObject profilingInternalObject;             
        	     
        		mArray = methods.toArray(new Method[methods.size()]); 
        		rootMethod = mArray[0]; 

        		// The double timestamp is truncated to a long for the event.
        		profilingInternalObject = new ProfilingInternalObject((long)currentProfile.timestamp, rootMethod); 
        		profilingInternalObject.setCallStack(mArray); 
        		MarshallerImpl.getMarshaller().getProfilingEvent().triggerProfiling(profilingInternalObject); 
        	}
        	if(!(MarshallerImpl.getMarshaller().isEventOnlyMode())) { 
	        	for(int i = 0; i < hits; i++) {
	        		// The same path is added once for each of its hits, so the tree's counts match
	        		// the self-sample totals.
	        		data.addCallStack(methods, currentProfile.timestamp);
	        	}
        	} 
        	// extractStack appends to this list, so it must be empty before the next pass.
        	methods.clear();
        }
    	
    	// Clearing the profile makes handleNode skip Node rows that come before the next Start
    	// instead of adding to a finished profile.
    	currentProfile = null;
    }
    
	@Override
	protected boolean handleData(DataBuilder dataBuilder, String[] elements) {
		if(EYECATCHER.equals(elements[CommonColumns.EYECATCHER.ordinal()])) {
			seenGoodEyecatcher = true;
			if(TYPE_START.equals(elements[CommonColumns.TYPE.ordinal()]) && elements.length == StartColumns.values().length) {
				try {
					// If parsing fails, the row is logged and skipped and no profile is opened, so
					// the Node rows that follow are ignored until a valid Start.
					double time = new Double(elements[StartColumns.TIME.ordinal()]);
					handleStart(time);
				} catch(NumberFormatException e) {
					TRACE.logp(Level.WARNING, CLASSNAME, "parse", BAD_DATA_PROVIDED, e);
				}
			} else if(TYPE_NODE.equals(elements[CommonColumns.TYPE.ordinal()]) && elements.length == NodeColumns.values().length) {
				try {
					int methodid = Integer.parseInt(elements[NodeColumns.METHOD_ID.ordinal()]);
					int parentid = Integer.parseInt(elements[NodeColumns.PARENT_ID.ordinal()]);
					String script = elements[NodeColumns.SCRIPT.ordinal()];
					String func = elements[NodeColumns.FUNCTION.ordinal()];
					int line = Integer.parseInt(elements[NodeColumns.LINE.ordinal()]);
					int samples = Integer.parseInt(elements[NodeColumns.SELF_SAMPLES.ordinal()]);
					handleNode(methodid, parentid, script, func, line, samples);
				} catch(NumberFormatException e) {
					TRACE.logp(Level.WARNING, CLASSNAME, "parse", BAD_DATA_PROVIDED, e);
				}
			} else if(TYPE_END.equals(elements[CommonColumns.TYPE.ordinal()]) && elements.length == EndColumns.values().length) {
				handleEnd(dataBuilder);
			}
		}
		
		// Returns true once any eyecatcher row has been seen, even if this row itself was ignored.
		return seenGoodEyecatcher;
	}
	
}
