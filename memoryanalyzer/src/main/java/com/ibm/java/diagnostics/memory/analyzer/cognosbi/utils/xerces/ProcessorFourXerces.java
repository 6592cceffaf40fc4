/*
 * Turns a cached set of Xerces node tables into XML text. getString fetches the tables through
 * processStringPools, which reads them once per document, and prints from index 0. print switches
 * on the node type and recurses into children through printChildren, and into attributes for
 * elements. Types without a case, such as attribute or doctype nodes, add nothing to the output. A
 * document with zero nodes gives "".
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xerces;

import org.eclipse.mat.snapshot.model.IObject;

/**
 * Entry point: rebuilds the XML text of a Xerces deferred document from the node tables that
 * DeferredDocumentImplNodeCacheRef.processStringPools read. Children are found through the last
 * child and the previous siblings, attributes through the extra slot of an element and the
 * previous siblings of the attributes.
 */
public class ProcessorFourXerces {
	/**
	 * These are the W3C DOM node type codes that Xerces stores in fNodeType.
	 */
	private static final int ELEMENT_NODE = 1;
	private static final int TEXT_NODE = 3;
	private static final int CDATA_SECTION_NODE = 4;
	private static final int PROCESSING_INSTRUCTION_NODE = 7;
	private static final int COMMENT_NODE = 8;
	private static final int DOCUMENT_NODE = 9;

	private IObject doc;

	public ProcessorFourXerces(IObject doc) {
		this.doc = doc;
	}

	public String getString() throws Exception {
		DeferredDocumentImplNodeCacheRef nodes = DeferredDocumentImplNodeCacheRef.processStringPools(doc);
		StringBuilder out = new StringBuilder();
		// Index 0 is taken as the document root.
		if (nodes.nodeCount > 0) {
			print(nodes, 0, out, 0);
		}
		return out.toString();
	}

	private void print(DeferredDocumentImplNodeCacheRef nodes, int node, StringBuilder out, int level) {
		// Indexes of -1 (left unset by readInts) or beyond the table return at once. The level cap
		// stops deep or looping links before they overflow the stack.
		if (node < 0 || node >= nodes.nodeCount || level > 1000) {
			return;
		}
		String name = nodes.nodeName[node];
		String value = nodes.nodeValue[node];
		switch (nodes.nodeType[node]) {
		case DOCUMENT_NODE:
			printChildren(nodes, node, out, level);
			break;
		case ELEMENT_NODE:
			// A null element name is appended by StringBuilder as the text "null".
			out.append('<').append(name);
			printAttributes(nodes, node, out);
			out.append('>');
			printChildren(nodes, node, out, level);
			out.append("</").append(name).append('>');
			break;
		case TEXT_NODE:
			out.append(escape(value));
			break;
		case CDATA_SECTION_NODE:
			// CDATA content and comment content are written as they are, without escaping.
			out.append("<![CDATA[").append(value == null ? "" : value).append("]]>");
			break;
		case COMMENT_NODE:
			out.append("<!--").append(value == null ? "" : value).append("-->");
			break;
		case PROCESSING_INSTRUCTION_NODE:
			out.append("<?").append(name).append(' ').append(value == null ? "" : value).append("?>");
			break;
		default:
			break;
		}
	}

	/** Children are linked from the last one backwards; they are printed in document order. */
	private void printChildren(DeferredDocumentImplNodeCacheRef nodes, int node, StringBuilder out, int level) {
		java.util.LinkedList<Integer> children = new java.util.LinkedList<Integer>();
		// The loop walks backwards through nodePrevSib and stops at an index of 0 or less (the
		// root or an unset link), at an index out of range, or once more links have been followed
		// than there are nodes. For example, lastChild 7, prevSib[7]=4, prevSib[4]=2 and
		// prevSib[2]=-1 give [2, 4, 7].
		for (int child = nodes.nodeLastChild[node]; child > 0 && child < nodes.nodeCount && children.size() <= nodes.nodeCount; child = nodes.nodePrevSib[child]) {
			children.addFirst(child);
		}
		for (int child : children) {
			print(nodes, child, out, level + 1);
		}
	}

	private void printAttributes(DeferredDocumentImplNodeCacheRef nodes, int element, StringBuilder out) {
		java.util.LinkedList<Integer> attrs = new java.util.LinkedList<Integer>();
		// An element's attributes form a chain of their own, starting at nodeExtra and linked
		// backwards through nodePrevSib. The stop rules and the reversal are the same as for
		// children.
		for (int attr = nodes.nodeExtra[element]; attr > 0 && attr < nodes.nodeCount && attrs.size() <= nodes.nodeCount; attr = nodes.nodePrevSib[attr]) {
			attrs.addFirst(attr);
		}
		for (int attr : attrs) {
			// Double quotes are escaped as well, so a value cannot end the quoted attribute early.
			out.append(' ').append(nodes.nodeName[attr]).append("=\"").append(escape(nodes.nodeValue[attr]).replace("\"", "&quot;")).append('"');
		}
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// The & is replaced first, so the & of the entities added afterwards is not escaped a
		// second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
