/*
 * Rebuilds an XML document from the in-memory node tree of an XCI object in a heap snapshot and
 * writes it either to a file or into the returned text result. execute picks the object holding
 * rootNode, then processNode walks the tree with a priority queue of Element entries ordered by
 * depth, writing open tags, attributes and text as it goes. processChild decides whether each
 * child becomes a queued element or inline text. Because a node is written before its children,
 * closing tags are deferred: a map from depth to the last open tag name lets processNode close
 * ancestors once the depth drops. write sends every fragment to the file when one is open,
 * otherwise to the shared StringBuilder.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.xci;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;
import org.w3c.dom.Document;

@Name("XCIExtractXML")
@Category("IBM Extensions/WebSphere Application Server/XCI")
@Help("Write an XCI XML object to a file.\n\n")
public class XCIExtractXML extends BasePlugin {
	
	@Argument(isMandatory = true)
	public IObject object;
	
	@Argument(isMandatory = true, advice = Argument.Advice.SAVE)
	public File outputFile;
	
	/**
	 * A queued node paired with its nesting depth in the output, where the document element is
	 * depth 0.
	 */
	public class Element implements Comparable<Element> {
		public IObject object;
		public int depth;
		
		public Element (IObject object, int depth) {
			this.object = object;
			this.depth = depth;
		}

		// Deeper elements come first
		@Override
		public int compareTo(Element that) {
			// Reversed comparison turns the min-heap into deepest-first: for depths 2 and 1 this
			// returns -1 for the depth-2 entry, so it is polled first.
			return Integer.compare(that.depth, this.depth);
		}
	}
	
	/**
	 * Not a query argument, so it stays false unless set in code; when true and no file is given,
	 * the built text is parsed back as a well-formedness check.
	 */
	@SuppressWarnings("unused")
	public boolean verifyXml = false;
	
	@Argument
	public boolean printObjectAddressAttribute = true;
	
	@Argument
	public boolean printObjectClassAttribute = false;
	
	@Argument
	public boolean debug = false;
	
	/**
	 * With an output file the StringBuilder receives no XML, only the closing "Written to" line,
	 * because write sends every fragment to the file.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		StringBuilder sb = new StringBuilder();
		FileWriter fw = null;
		BufferedWriter bw = null;
		if (outputFile != null) {
			fw = new FileWriter(outputFile, false);
			bw = new BufferedWriter(fw);
		}
		
		try {
			try {
				listener.beginTask("Processing ", 1);
		
				write("<?xml version=\"1.0\"?>", bw, sb);
				IObject root = null;
				
				// Either the object holds the root node itself or it has a cache that does
				if (MATHelper.resolveValueIObject(object, "rootNode") != null) {
					root = object;
				} else {
					root = MATHelper.resolveIObject(object, "cache");
					if (root == null) {
						throw new SnapshotException("Cannot find cache field");
					}
				}
		
				Map<String, String> namespaces = new HashMap<String, String>(); 
				// Only the first child of rootNode is queued, so that node becomes the depth-0
				// document element and the rootNode object itself is never written as a tag.
				processNode(listener, sb, MATHelper.resolveIObject(root, "rootNode.builtFirstChild"), namespaces, bw);

				write(MATHelper.newline, bw, sb);  

			} finally {			
				listener.done();
			}
			
			// On cancel the marker is appended after the partial output, so the text may end with
			// unclosed tags.
			if (listener.isCanceled()) {
				write(MATHelper.newline + "[...] Canceled!", bw, sb);
			} else {
				if (this.verifyXml && this.outputFile == null) {
					loadXMLFromString(sb.toString());
				}
			}
		} finally {
			if (bw != null) {
				bw.close();
			}
			if (fw != null) {
				fw.close();
			}
			
			if (this.outputFile != null) {
				sb.append("Written to " + this.outputFile.getAbsolutePath());
			}
		}
		return new TextResult(sb.toString());		
	}
	
	/**
	 * Flushing after each fragment keeps the file current even if a later resolve call throws.
	 */
	private void write(String str, BufferedWriter bw, StringBuilder sb) throws IOException {
		if (bw != null) {
			bw.write(str);			
			bw.flush();
		} else {
			sb.append(str);
		}		
	}
	
	/**
	 * Placeholder written wherever no name or text value can be resolved; resolveAttributeValue
	 * compares against it to try another source.
	 */
	public static final String UNKONWN = "TODO";

	/**
	 * Resolves the XML name of an XCI node, falling back to {@link #UNKONWN}.
	 */
	public static String getXMLName(IObject ccmRef) throws SnapshotException  {
		String result = null;		
		// Candidates are tried in order until one is non-blank: name.name.localPart,
		// name.localPart, name.localPartString, name.localName, then preceding and following
		// sibling names joined by "_", then the schema type name, then UNKONWN.
		IObject name = MATHelper.resolveValueIObject(ccmRef, "name");			
		if (name != null) {
			IObject qualifiedName = MATHelper.resolveValueIObject(name, "name");
			
			if (qualifiedName != null) { 
			String localPart = MATHelper.resolveValueString(qualifiedName, "localPart");
				if (localPart != null) {
					result = localPart;
				}
			}			
			
			if (isBlankNodeName(result)) {
				result = MATHelper.resolveValueString(name, "localPart");
			}
			
			if (isBlankNodeName(result)) {
				result = MATHelper.resolveValueString(name, "localPartString");
			}			

			if (isBlankNodeName(result)) {
				result = MATHelper.resolveValueString(name, "localName");
			}
		}
		
		if (isBlankNodeName(result)) {
			String preceding = MATHelper.resolveValueString(ccmRef, "preceding.name.localPartString");
			if (!isBlankNodeName(preceding)) {
				String following = MATHelper.resolveValueString(ccmRef, "following.name.localPartString");
				result = preceding + "_" + following;
			}	
		}
		
		if (isBlankNodeName(result)) {
			result = MATHelper.resolveValueString(ccmRef, "data.typedValue.xstype.fTypeName");
		}		
			
		if (isBlankNodeName(result)) {
			result = UNKONWN;
		}
		
		// A name such as "#text" becomes "_text", since '#' cannot appear in an XML tag name.
		result = processNodeName(result);
		
		return result;
	}
			
	public static boolean isBlankNodeName(String nodeName) {
		if (nodeName == null || nodeName.length() == 0) {
			return true;
		}
		return false;
	}
	
	public static String processNodeName(String nodeName) {		
		return nodeName.replace('#', '_');
	}
	
	private void processNode(IProgressListener listender, StringBuilder sb, IObject obj, Map<String, String> namespaces, BufferedWriter bw) throws SnapshotException, IOException {		
		SetInt visitedChildren = new SetInt();

		PriorityQueue<Element> nodes = new PriorityQueue<Element>();
		nodes.add(new Element(obj, 0));		
			
		// previousNodes maps each depth to the name of the last tag opened at that depth, which is
		// what the deferred closing tags need.
		int previousDepth = -1;					
		Map<Integer, String> previousNodes = new HashMap<Integer, String>();
			
		while (nodes.size() > 0) {
			// Next node to process
			Element element = nodes.poll();
			IObject node = element.object;
			int depth = element.depth;
					
			String prefix = getPrefix(depth);
			
			// A node at a shallower depth means every deeper subtree is finished. The node at
			// previousDepth was already closed inline or was text, so tags are closed from
			// previousDepth-1 down to the current depth; going from depth 3 to 1 closes the tags
			// recorded at depths 2 and 1.
			if (depth < previousDepth) {
				for (int i = previousDepth - 1; i >= depth; i--) {
					write(MATHelper.newline, bw, sb);
					write(getPrefix(i), bw, sb);
					write("</", bw, sb);
					write(previousNodes.get(i), bw, sb);
					write(">", bw, sb);
				}
			}
			
			String nodeName = getXMLName(node);
			String nodeClassName = MATHelper.getClassName(node);
					
			// Text nodes write escaped content only and record no tag name, so they never get a
			// closing tag.
			if (!nodeClassName.equals("com.ibm.xml.sdo.model.SDONodeFactory$SDOTextNode")) {
				write(MATHelper.newline, bw, sb);
				write(prefix, bw, sb);
				write("<", bw, sb);				
				
				previousNodes.put(depth, nodeName);
	
				write(nodeName, bw, sb);
							
				IObject attribute = MATHelper.resolveIObject(node, "builtFirstAttribute");
				while (attribute != null) {
					String attributeName = getXMLName(attribute);
					write(" " + attributeName + "=\"", bw, sb);
					String value = resolveAttributeValue(attribute);
					write(encodeXmlValue(value), bw, sb);
					write("\"", bw, sb);
		
					attribute = MATHelper.resolveIObject(attribute, "following");
				}
					
				if (printObjectAddressAttribute) {
					write(" obj=\"0x", bw, sb);
					write(Long.toHexString(node.getObjectAddress()), bw, sb);
					write("\"", bw, sb);
				}
				
				if (printObjectClassAttribute) {
					write(" class=\"", bw, sb);
					write(nodeClassName, bw, sb);
					write("\"", bw, sb);
				}
				
				if (debug) {
					write(" debug=\"", bw, sb);
					write("depth: " + depth, bw, sb);
					write("\"", bw, sb);
				}

				write(">", bw, sb);

				// Insert child nodes
				boolean hasChildren = false;
				// Ids of children reached through the mediator array, so the builtFirstChild chain
				// below can skip them instead of writing them a second time.
				SetInt internalChildIds = new SetInt();

				// Process internal nodes.
				IObject internalNodeData = MATHelper.resolveValueIObject(node, "internalNodeData");
				if (internalNodeData != null) {
					String internalNodeDataClassName = MATHelper.getClassName(internalNodeData);
					if (internalNodeDataClassName.equals("com.ibm.xml.sdo.model.mediator.FastAccessDataFactory$FastAccessData")) {
						IArray internalChildren = (IArray) MATHelper.resolveValueIObject(internalNodeData, "mediator.children");
						if (internalChildren != null) {
							List<NamedReference> internalChildrenList = internalChildren.getOutboundReferences();
							for (NamedReference internalChild : internalChildrenList) {
								IObject internalChildObj = internalChild.getObject();		
								if (!MATHelper.isClassObject(internalChildObj) && internalChildObj != null) {			
									internalChildIds.add(internalChildObj.getObjectId());		
									hasChildren = processChild(internalChildIds, nodes, depth, hasChildren, internalChildObj, sb, bw);
								}
							}
						}
					}
				}
				
				visitedChildren = new SetInt();
				IObject child = MATHelper.resolveIObject(node, "builtFirstChild");
				while (child != null) {
					// Stop on a cycle in the sibling chain
					if (visitedChildren.contains(child.getObjectId())) {
						break;
					}
					visitedChildren.add(child.getObjectId());
					
					if (!internalChildIds.contains(child.getObjectId())) {
						hasChildren = processChild(null, nodes, depth, hasChildren, child, sb, bw);
					}
					
					child = MATHelper.resolveIObject(child, "following");
				}

				// With nothing queued beneath it the element is closed on the same line; otherwise
				// its closing tag waits for the depth-drop logic.
				if (!hasChildren) {
					write("</", bw, sb);			
					write(nodeName, bw, sb);
					write(">", bw, sb);		
				}
			} else {				
				write(MATHelper.newline, bw, sb);
				write(prefix, bw, sb);
				
				// Text is taken from the first available source: raw bytes (decoded with the
				// platform charset), original chars, a string, an integer, and otherwise UNKONWN.
				byte[] data = MATHelper.resolveValueBytes(node, "data.bytes");					
				if (data != null) {
					write(encodeXmlValue(new String(data)), bw, sb);
				} else {
					String s = MATHelper.resolveValueString(node, "data.originalChars");
					if (s != null) {
						write(encodeXmlValue(s), bw, sb);
					} else {
						s = MATHelper.resolveValueString(node, "data.string");
						if (s != null) {
							write(encodeXmlValue(s), bw, sb);
						} else {
							Integer integer = MATHelper.resolveValueInt(node, "data.integer");
							if (integer != null) {
								write(integer + "", bw, sb);
							} else {
								write(UNKONWN, bw, sb);
							}
						}
					}
				}
			}		
					
			previousDepth = depth;
		}			
		
		// Closes the tags still open once the queue is empty; a previousDepth of 0 means the
		// document element had no queued children and is already closed.
		if (previousDepth > 0) {
			for (int i = previousDepth - 1; i >= 0; i--) {
				write(MATHelper.newline, bw, sb);
				write(getPrefix(i), bw, sb);
				write("</", bw, sb);
				write(previousNodes.get(i), bw, sb);
				write(">", bw, sb);
			}					
		}
	}
		
	/**
	 * Treats the attribute's data object like a node and uses its resolved name as the value,
	 * falling back to data.string when only the placeholder came back.
	 */
	private String resolveAttributeValue(IObject attribute) throws SnapshotException {
		String result = getXMLName(MATHelper.resolveIObject(attribute, "data"));
		if (UNKONWN.equals(result)) {
			String another = MATHelper.resolveValueString(attribute, "data.string");
			if (another != null) {
				result = another;
			}
		}
		return result;
	}
	
	/**
	 * A non-null children set marks mediator children, whose ids are recorded for skipping and
	 * whose java.lang and Date values are written inline as text; with null those values are
	 * dropped. ListAdapter contents are queued one level deeper. The returned flag turns true only
	 * when something was queued.
	 */
	private boolean processChild(SetInt children, PriorityQueue<Element> nodes, int depth, boolean hasChildren, IObject child, StringBuilder sb, BufferedWriter bw) throws SnapshotException, IOException {
		String clazz = MATHelper.getClassName(child);
		if (clazz.equals("com.ibm.xml.sdo.model.list.ListAdapter")) {
			IArray elementData = (IArray) MATHelper.resolveValueIObject(child, "elementData");

			List<NamedReference> internalChildrenList = elementData.getOutboundReferences();
			for (NamedReference internalChild : internalChildrenList) {				
				IObject internalChildObj = internalChild.getObject();		
				if (!MATHelper.isClassObject(internalChildObj) && internalChildObj != null) {					
					if (children != null) {
						children.add(internalChildObj.getObjectId());
					}
					if (addNode(null, nodes, new Element(internalChildObj, depth + 1))) {
						hasChildren = true;
					}
				}
			}			
		}
		else if (clazz.equals("java.lang.String")) {
			if (children != null) {
				children.add(child.getObjectId());
				write(MATHelper.newline, bw, sb);
				write(getPrefix(depth + 1) + encodeXmlValue(String.valueOf(MATHelper.getStringObjectValue(child))), bw, sb);
			}
		}
		else if (clazz.startsWith("java.lang.") || clazz.equals("java.util.Date")) {
			if (children != null) {
				children.add(child.getObjectId());			
				write(MATHelper.newline, bw, sb);
				write(getPrefix(depth + 1) + encodeXmlValue(String.valueOf(ClassSpecificNameResolverRegistry.resolve(child))), bw, sb);  
			}
		}
		else {
			if (children != null) {
				children.add(child.getObjectId());
			}
			if (addNode(null, nodes, new Element(child, depth + 1))) {
				hasChildren = true;
			}
		}
		
		return hasChildren;
		
	}

	/**
	 * With a null set, as every call here passes, the node is always queued and true is returned.
	 */
	private boolean addNode(SetInt set, PriorityQueue<Element> nodes, Element node) {
		// Already queued?
		if (set != null && set.contains(node.object.getObjectId())) {
			return false;
		}		
		nodes.offer(node);
		if (set != null) {
			set.add(node.object.getObjectId());
		}
		
		return true;
	}

	/**
	 * One space per level, so depth 3 gives three spaces and depth 0 or below gives an empty
	 * string.
	 */
	private String getPrefix(int depth) throws IOException {
		String prefix = ""; 
		
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				prefix += " ";
			}
			return prefix;
		}
				
		return prefix;		
	}

	/**
	 * The ampersand must be replaced first, or the entities added afterwards would be escaped
	 * again. For example, "<" becomes "&lt;" and not "&amp;lt;".
	 */
	public static String encodeXmlValue(String s) {  
		s = s.replace("&", "&amp;");
		s = s.replace("<", "&lt;");
		s = s.replace(">", "&gt;");
		s = s.replace("\"", "&quot;");
		s = s.replace("'", "&apos;");
		return s;
	}
	
	/**
	 * Parses with namespace awareness and DOCTYPE declarations refused; malformed output surfaces
	 * as an exception thrown from execute.
	 */
	public Document loadXMLFromString(String xml) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Heap content is untrusted; refuse DOCTYPE declarations and entity expansion
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
		return doc;
	}
}
