/*
 * Rebuilds XML text from a heap-snapshot object graph by recognising dom4j tree classes by their
 * exact class name and emitting markup for each one through printoutText. prettyPrintAllDOM is the
 * dispatcher. The element, document and ArrayList handlers call back into it for children, and
 * objects of unknown classes are walked through all their outbound references. A walk shares
 * several pieces of state: objSearched marks visited object ids, depth bounds nesting and records
 * the deepest level, stats.count caps the work, and currentElement pairs opening and closing tags.
 * getObjectAsXMLString, getDOM and dumpToFile each start a walk from the root obj.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.model.PrettyPrinter;
import org.w3c.dom.Document;

public class DOM4JProcessor extends ObjectProcessor {
	
	/**
	 * Element names are pushed when a start tag is written and popped to write the matching end
	 * tag, so nested elements close in reverse order.
	 */
	Stack<String> currentElement = new Stack<String>();

	/**
	 * maxNestedXMLElement bounds recursion depth and maxSiblingCount bounds how many references
	 * each loop follows; the walk starts at depth 0.
	 */
	public DOM4JProcessor(IObject obj, int maxNestedXMLElement,int maxSiblingCount) {
		super();
		this.maxSiblingCount = maxSiblingCount;
		this.maxDepth = maxNestedXMLElement;
		this.obj = obj;
		this.depth = new ObjectProcessor.Depth();
		
		depth.depth = 0;
	}

	/**
	 * Replaces output with a new buffer before the walk and post-processes the buffer's text
	 * afterwards.
	 */
	@Override
	public String getObjectAsXMLString() throws IOException, SnapshotException {
		
		output = new StringBuffer();
		
		prettyPrintAllDOM(obj,stats, depth); 
		
		String ret = clean(output);
		
		return ret;
	}
	
	/**
	 * Same walk as getObjectAsXMLString, but the cleaned text is parsed into a Document by
	 * COGNOSBIHelper.
	 */
	public Document getDOM() throws IOException, SnapshotException
	{
		output = new StringBuffer();
		
		prettyPrintAllDOM(obj,stats, depth); 
		
		return COGNOSBIHelper.getDOM(clean(output));
	}

	/**
	 * Turns &quot; into a literal quote and removes the exact UTF-8 XML declaration wherever it
	 * occurs; for example, a=&quot;x&quot; becomes a="x". Attribute values escaped as &#34; are
	 * left untouched.
	 */
	private String clean(StringBuffer output) {
		String ret = output.toString();
		ret = ret.replace("&quot;","\"");
		ret = ret.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>","");
		return ret;
	}

	void prettyPrintAllDOM(IObject obj, Stats stats, Depth depth)
			throws IOException, SnapshotException {

		// This check runs before the object is marked visited, so an object reached too deep can
		// still be printed later through a shallower path.
		if(depth.depth > maxDepth){
			return;
		}
		
		// Class objects are not walked
		if(MATHelper.isClassObject(obj))
			return;
		// The visited set stops cycles and duplicates, so each object is emitted at most once per
		// walk.
		if(objSearched.contains(obj.getObjectId())) 
			return;
		objSearched.add(obj.getObjectId());
		
		// Post-increment: the root gets currentDepth 0 while depth.depth becomes 1 for its
		// children.
		int currentDepth = depth.depth ++;
		if(currentDepth > depth.maxWalkedDepth){
			depth.maxWalkedDepth = currentDepth;
		}

		// Matches exact class names, ignoring case; subclasses of these types fall through to the
		// generic walk.
		if ("org.dom4j.tree.DefaultDocument"
				.equalsIgnoreCase(MATHelper.getClassName(obj))) {
			printDefaultDocument(obj, stats, depth);
		} else if ("org.dom4j.tree.DefaultText"
				.equalsIgnoreCase(MATHelper.getClassName(obj))) {
			printDefaultText(obj);
		}else if ("org.dom4j.tree.DefaultElement"
				.equalsIgnoreCase(MATHelper.getClassName(obj))) {
			printDefaultElement(obj,stats, depth);
		} else if ("org.dom4j.tree.DefaultAttribute"
				.equalsIgnoreCase(MATHelper.getClassName(obj))) {
			printDefaultAttribute(obj);
		}  else if ("org.dom4j.tree.DefaultCDATA"
				.equalsIgnoreCase(MATHelper.getClassName(obj))) {
			printDefaultDefaultCDATA(obj);
	   }else {
			printChildDOM4JDocs(obj, stats, depth);
		}
		
		// Restores the level for siblings, but after the 200000-element cap sets depth to 1000 the
		// value stays high, so later calls keep returning at the depth check while maxDepth is
		// below it.
		depth.depth--;
	}

	/**
	 * Walks every outbound reference, stops at the sibling limit and skips any child that throws,
	 * so one unreadable reference does not end its siblings.
	 */
	private void printChildDOM4JDocs(IObject obj, Stats stats, Depth depth) throws IOException, SnapshotException {
		List<NamedReference> outbound = obj.getOutboundReferences();
		
		SiblingCounter sCounter = new SiblingCounter();
		
		for (NamedReference n : outbound) {
			try{
				if(sCounter.isSiblingCountExceeded(n.getObject()))  break;
				prettyPrintAllDOM(n.getObject(), stats, depth);
			} catch(Exception e){
				continue;
			}
		}
	}

	/**
	 * Follows only a content ArrayList or DefaultElement references; a SnapshotException is
	 * printed, and the output written so far is kept.
	 */
	private void printDefaultDocument(IObject obj, Stats stats, Depth depth) throws IOException {
		try {
			List<NamedReference> outbound = obj.getOutboundReferences();
			for (NamedReference n : outbound) {
				if ("content".equalsIgnoreCase(n.getName())
						&& "java.util.ArrayList"
								.equalsIgnoreCase(MATHelper.getClassName(n
										.getObject()))) {
					printArrayListElement(stats, n, depth);
				} else if ("org.dom4j.tree.DefaultElement"
						.equalsIgnoreCase(MATHelper.getClassName(n.getObject()))) {
					prettyPrintAllDOM(n.getObject(), stats, depth);
				}
			}
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first pass puts qname, attributes and content into fixed slots, so output order does not
	 * depend on reference order. The second pass walks the references again for content and
	 * element children.
	 */
	private void printDefaultElement(IObject obj, Stats stats, Depth depth) {
		boolean foundElement = false;
		// Reference names skipped in the second pass: the class pointer and parentBranch, which
		// would lead back up the tree.
		HashSet<String> OverheadReferehceObj = new HashSet<String>();
		OverheadReferehceObj.add("<class>");
		OverheadReferehceObj.add("parentBranch");
		try {
			List<NamedReference> outbound = obj.getOutboundReferences();
			SiblingCounter sCounter = new SiblingCounter();
			if ("org.dom4j.tree.DefaultElement".equalsIgnoreCase(MATHelper.getClassName(obj))) {
				IObject[] sorted = new IObject[3]; // 0-qname, 1-attribute,
				// 2-content
				String[] names = new String[3];
				for (NamedReference n : outbound) {
					String name = n.getName();
					IObject obj1 = n.getObject();
					if ("qname".equalsIgnoreCase(name)) {
						sorted[0] = obj1;
						names[0] = name;
					} else if ("attributes".equalsIgnoreCase(name)) {
						sorted[1] = obj1;
						names[1] = name;
					} else if ("content".equalsIgnoreCase(name)) {
						sorted[2] = obj1;
						names[2] = name;
					}
				}
				
				for (int i = 0; i < sorted.length; i++) {
					// With no attributes reference, a start tag that has been opened is still
					// closed with ">".
					if (i == 1 && sorted[i] == null) {
						if (foundElement)
							printoutText(">");
					} else if (sorted[i] != null) {
						
						if(sCounter.isSiblingCountExceeded(sorted[i])) break;
						stats.count ++;

						// stats.count grows once per non-null slot, not once per element; past
						// 200000 the depth is forced high so the rest of the walk unwinds.
						if (stats.count > 200000) {
							depth.depth = 1000; // force stop prettyprint due to so many elements
							break;
						}
						if ("qname".equalsIgnoreCase(names[i])) {
							printoutText("<");
							foundElement = true;
							// print_name_ByObj writes the name and returns it, so the same text
							// can be pushed for the end tag.
							String elementName = print_name_ByObj(sorted[i], "");
							if ("org.dom4j.tree.DefaultElement".equalsIgnoreCase(MATHelper.getClassName(obj)))
							currentElement.push(elementName);
						} else if ("attributes".equalsIgnoreCase(names[i])) {
							// The attributes may be a list of attribute objects, walked through
							// the dispatcher, or a single attribute.
							if("java.util.ArrayList".equalsIgnoreCase(MATHelper.getClassName(sorted[i]))){
								printArrayListElementByObject(stats, sorted[i],depth);
							}else
							printDefaultAttribute(sorted[i]);
							if (foundElement)
								printoutText(">");
						} else if ("content".equalsIgnoreCase(names[i])
								&& "java.util.ArrayList"
										.equalsIgnoreCase(MATHelper
												.getClassName(sorted[i]))) {
							printArrayListElementByObject(stats, sorted[i],depth);
						}
					}
				}
			}
			// Content that the first pass already printed is skipped here by the visited check in
			// prettyPrintAllDOM. Other DefaultElement references go straight to
			// printDefaultElement, bypassing the depth and visited checks.
			sCounter = new SiblingCounter();
			for (NamedReference n : outbound) {
				if(sCounter.isSiblingCountExceeded(n.getObject())) break;
				if ("content".equalsIgnoreCase(n.getName())) {
					if ("java.util.ArrayList".equalsIgnoreCase(MATHelper
							.getClassName(n.getObject()))) {
						printArrayListElement(stats, n, depth);
					} else {
						prettyPrintAllDOM(n.getObject(), stats,depth);
					}
				}else 
					if(OverheadReferehceObj.contains(n.getName()))
						continue;
					else if("org.dom4j.tree.DefaultElement".equalsIgnoreCase(MATHelper.getClassName(n.getObject())))
						printDefaultElement(n.getObject(), stats, depth);
			}
			// Uses the same condition as the push, so each pushed name is popped here once.
			if (foundElement && "org.dom4j.tree.DefaultElement".equalsIgnoreCase(MATHelper.getClassName(obj))) {
				String closeTag = currentElement.pop();
				printoutText("</"+ closeTag+">");
			}

		} catch (SnapshotException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void printArrayListElement(Stats stats, NamedReference n, Depth depth)
			throws SnapshotException, IOException {
		printArrayListElementByObject(stats, n.getObject(),depth);
	}

	/**
	 * Descends only into array-typed references (the list's backing array) and dispatches each
	 * non-class element, with separate sibling limits for the outer and inner loops.
	 */
	private void printArrayListElementByObject(Stats stats, IObject obj, Depth depth)
			throws SnapshotException, IOException {
		List<NamedReference> arrayElements = obj.getOutboundReferences();
		SiblingCounter sCounter = new SiblingCounter();
	       
		for (NamedReference elRef : arrayElements) {

			if(sCounter.isSiblingCountExceeded(elRef.getObject())) break;
			
			IObject ele = elRef.getObject();
			if (MATHelper.isClassObject(ele))
				continue;

			if (MATHelper.isArrayObject(ele)) {
				IArray arr = (IArray) ele;

				List<NamedReference> arrl = arr.getOutboundReferences();
				SiblingCounter sCounter1 = new SiblingCounter();
				for (NamedReference arrlRef : arrl) {
					if (MATHelper.isClassObject(arrlRef.getObject()))
						continue;

					if(sCounter1.isSiblingCountExceeded(arrlRef.getObject())) break;
					
					IObject arrEle = arrlRef.getObject();
					prettyPrintAllDOM(arrEle, stats, depth);

				}
			}

		}

	}

	private String print_qname(NamedReference n, String keepSpace)
			throws SnapshotException, IOException {
		String ret = print_name_ByObj(n.getObject(), keepSpace);
		return ret;
	}
	
	/**
	 * Prints the "name" reference with the keepSpace prefix and returns it; for keepSpace " " and
	 * name id it prints " id". Other unlisted references are printed as ref="uri". "Unknown" is
	 * returned when there is no name reference.
	 */
	private String print_name_ByObj(IObject obj, String keepSpace) throws SnapshotException, IOException {
		String ret;
		String s = "";
		List<NamedReference> nameList = obj.getOutboundReferences();
		ret = "Unknown";
		for (NamedReference nc : nameList) {
			if ("name".equalsIgnoreCase(nc.getName())) {
				ret = PrettyPrinter.objectAsString(nc.getObject(),
						Integer.MAX_VALUE);
				s = keepSpace + ret;
				printoutText(s);
			} else
				if("qualifiedName".equalsIgnoreCase(nc.getName()) || "documentFactory".equalsIgnoreCase(nc.getName())  
					|| "namespace".equalsIgnoreCase(nc.getName())  || "<class>".equalsIgnoreCase(nc.getName())       )
					continue;
			else {
				s = keepSpace + nc.getName() + "=\"";
				printoutText(s);
				String namepspaceValue = getOutboundValueByName(nc, "uri");
				s = cleanupWhiteCharsAndEncoding(namepspaceValue);
				printoutText(s);
				printoutText("\"");
			}
		}
		return ret;
	}

	/**
	 * Returns the first reference whose name matches case-insensitively, or "Unknown" if none
	 * does.
	 */
	private String getOutboundValueByName(NamedReference nc, String name)
			throws SnapshotException {
		List<NamedReference> namepspaceValue = nc.getObject()
				.getOutboundReferences();
		for (NamedReference namepspaceValueRef : namepspaceValue) {
			if (name.equalsIgnoreCase(namepspaceValueRef.getName())) {
				return PrettyPrinter.objectAsString(
						namepspaceValueRef.getObject(), Integer.MAX_VALUE);
			}
		}
		return "Unknown";
	}
	
	/**
	 * Prints the qname with a leading space and then ="value" escaped. If only the value is
	 * present, ="value" is written alone.
	 */
	private void printDefaultAttribute(IObject obj){
		try {
			List<NamedReference> outbound = obj.getOutboundReferences();
			NamedReference[] objects = new NamedReference[2];
			for(NamedReference n : outbound ){
				
				if(MATHelper.isClassObject(n.getObject()))
					continue;
				
				if("qname".equalsIgnoreCase(n.getName())){
					objects[0] = n;
				}else
					if("value".equalsIgnoreCase(n.getName())){
						objects[1] = n;
					}else
						continue;
			}
			
			if (objects[0] != null)
				this.print_qname(objects[0], " ");
			if(objects[1] != null){
				String ret = PrettyPrinter.objectAsString(objects[1].getObject(), Integer.MAX_VALUE);
				printoutText("=\"" + escapeAttributeValue(ret) + "\"");    
			}
		} catch (SnapshotException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String escapeAttributeValue(String value) {
		if (value == null)
			return null;
		// Ampersands are replaced first so that the entities added afterwards are not escaped
		// again; a<b"c becomes a&lt;b&#34;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&#34;");
	}
	
	/**
	 * Text goes through cleanupWhiteCharsAndEncoding, while CDATA text in printDefaultDefaultCDATA
	 * is written unchanged and without a CDATA wrapper.
	 */
	private void printDefaultText(IObject obj) throws IOException {
		try {
			List<NamedReference> outbound = obj.getOutboundReferences();
			for (NamedReference n : outbound) {
				if ("text".equalsIgnoreCase(n.getName())) {
					String text = PrettyPrinter.objectAsString(n.getObject(),Integer.MAX_VALUE);
					printoutText(cleanupWhiteCharsAndEncoding(text));
				}
			}
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
	}
	
	private void printDefaultDefaultCDATA(IObject obj) throws IOException {
		try {
			List<NamedReference> outbound = obj.getOutboundReferences();
			for (NamedReference n : outbound) {
				if ("text".equalsIgnoreCase(n.getName())) {
					String text = PrettyPrinter.objectAsString(n.getObject(),Integer.MAX_VALUE);
					printoutText(text);
				}
			}
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Class objects are not counted. With maxSiblingCount 2, the third counted object prints the
	 * TRUNCATED marker and returns true; the callers then break.
	 */
	private class SiblingCounter {
		public int counter = 0;
		public boolean truncated = false;
		public SiblingCounter(){
			
		}
		public boolean isSiblingCountExceeded(IObject obj) throws IOException{
			if(MATHelper.isClassObject(obj)) return false;
			counter ++;
			boolean ret = false;
			if(counter > maxSiblingCount && (! truncated)){
				truncated = true;
				printoutText("TRUNCATED, exceeded limit of :"+maxSiblingCount);
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * Assigns a new writer to the inherited bufferedWriter for the walk, then flushes and closes
	 * it; the method returns 0 on every normal exit.
	 */
	@Override
	public int dumpToFile(File outputFile) throws IOException, Exception
	{
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(outputFile, false);
			try
			{
				bufferedWriter = new BufferedWriter(fw);
				
				prettyPrintAllDOM(obj,stats, depth); 
				
				bufferedWriter.flush();
			}
			finally
			{
				if (bufferedWriter != null)
					bufferedWriter.close();
			}
		}
		finally
		{
			if (fw != null)
				fw.close();
		}
		
		return 0;
	}
	
	/**
	 * Reports slot visits from printDefaultElement; an element with a qname and content adds 2.
	 */
	public int getExportedCount()
	{
		return stats.count;
	}
	
	/**
	 * Deepest level entered, counted from 0 at the root.
	 */
	public int getWalkedDepth()
	{
		return depth.maxWalkedDepth;
	}
	
}
