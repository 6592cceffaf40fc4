package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * ArrayList node used to build visual (HTML) representation of flows.  Each Mediation primitive in a flow will be
 * an individual node.
 *
 */
public class PrimitiveNode implements Comparable<PrimitiveNode>
{
	// Connections for tree node.
	ArrayList<PrimitiveNode> outboundConnections;
	ArrayList<PrimitiveNode> inboundConnections;

	// Constructor data for this tree node.
	String name;
	String type;
	String address;

	/**
	 * Constructor
	 * @param name	- Name
	 * @param type	- Type
	 */
	public PrimitiveNode(String name, String type) {
		outboundConnections = new ArrayList<PrimitiveNode>();
		inboundConnections = new ArrayList<PrimitiveNode>();

		this.name = name;
		this.type = type;
	}

	/**
	 * Constructor
	 * @param name		- Name
	 * @param type		- Type
	 * @param address	- Memory address
	 */
	public PrimitiveNode(String name, String type, String address) {
		outboundConnections = new ArrayList<PrimitiveNode>();
		inboundConnections = new ArrayList<PrimitiveNode>();

		this.name = name;
		this.type = type;
		this.address = address;
	}

	/**
	 * Function to add outbound connection (next node in the mediation flow)
	 * @param next	- Next node
	 */
	public void addOutboundConnection(PrimitiveNode next) {
		outboundConnections.add(next);
	}

	/**
	 * Function to add inbound connection (previous node in the mediation flow)
	 * @param previous	- Previous node
	 */
	public void addInboundConnection(PrimitiveNode previous) {
		inboundConnections.add(previous);
	}

	/**
	 * Function to compare two nodes, overrides normal compare.  Just compares the string representation of each object
	 */
	@Override
	public boolean equals(Object o) {
		// Equality compares types along the sorted outbound tree, not names or addresses, so
		// structurally equal flows match. hashCode is not overridden to agree with this.
		return this.toString().equals(o.toString());
	}

	/**
	 * Function to return string representation of the node, overrides toString
	 * @return String representation of the node
	 */
	@Override
	public String toString() {
		return toString(Collections.newSetFromMap(new IdentityHashMap<PrimitiveNode, Boolean>()));
	}

	private String toString(Set<PrimitiveNode> path) {
		if (!path.add(this)) {
			return type;
		}
		String result = type;
		// Sorting makes the string independent of insertion order. A node already on the
		// current path is written by type only, so a cyclic flow ends.
		Collections.sort(outboundConnections);
		for (PrimitiveNode next : outboundConnections) {
			result += next.toString(path);
		}
		path.remove(this);
		return result;
	}

	/**
	 * Wrapper for process(String, ArrayList)
	 * @param indent - Indent for readability
	 * @return Visual representation of node
	 */
	public String process(String indent) {
		return process(indent, new ArrayList<String>());
	}

	/**
	 * Function to process this node and its children.
	 * @param indent - Indent for readability
	 * @param addresses	- Memory addresses already seen in this flow
	 * @return Visual representation of node (and children)
	 */
	public String process(String indent, ArrayList<String> addresses) {

		// Loop detection, don't process again if already been processed.
		if (addresses.contains(address)) {
			return "<p>" + indent + "See Previous... (" + address + ")</p>";
		}

		String result = (name != null ? "<p title=\"" + name + "\">" : "<p>") + indent + type + " (" + address + ")</p>";
		addresses.add(address);

		// Process all Primitives in the outbound connection order.
		Collections.sort(outboundConnections);
		for (PrimitiveNode next : outboundConnections) {
			// Each level adds one "-" to the indent, e.g. the grandchildren of the root get "--".
			String next_str = next.process(indent + "-", addresses);
			result += next_str;
		}

		// Return processed string.
		return result;
	}

	/**
	 * Compare to method, required for implements Comparable
	 */
	@Override
	public int compareTo(PrimitiveNode o) {
		// Ordering uses type only, so nodes of the same type keep no set order among themselves.
		return type.compareTo(o.type);
	}
}
