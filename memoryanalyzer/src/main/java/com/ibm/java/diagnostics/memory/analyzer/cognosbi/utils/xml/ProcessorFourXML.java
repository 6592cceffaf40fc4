package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xml;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.DOM4JProcessor;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.IOException;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.IObject;
import org.w3c.dom.Document;

/**
 * Entry point: rebuilds the XML held by a dom4j tree (or found under an object) as text, inside
 * an element named after the simple class name of the object, e.g.
 * {@code <DefaultDocument><parameters>...</parameters></DefaultDocument>}.
 */
public class ProcessorFourXML {

	private IObject obj;
	private int maxNestedXMLElements;
	private int maxSiblingCount;

	public ProcessorFourXML(IObject obj, int maxNestedXMLElements, int maxSiblingCount) {
		this.obj = obj;
		this.maxNestedXMLElements = maxNestedXMLElements;
		this.maxSiblingCount = maxSiblingCount;
	}

	public String getString() throws IOException, SnapshotException {
		DOM4JProcessor processor = new DOM4JProcessor(obj, maxNestedXMLElements, maxSiblingCount);
		String body = processor.getObjectAsXMLString();
		String className = MATHelper.getClassName(obj);
		// The tag is the simple class name with every character other than letters, digits,
		// underscore, dot and hyphen turned into an underscore, so Outer$Inner becomes
		// Outer_Inner; a name without a dot is used whole.
		String tag = className.substring(className.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9_.-]", "_");
		// The body is inserted as returned, without escaping.
		return "<" + tag + ">" + body + "</" + tag + ">";
	}

	/**
	 * The text as a W3C document (under the root x that COGNOSBIHelper.getDOM adds), or null when
	 * it does not parse.
	 */
	public Document getDOM() throws IOException, SnapshotException {
		return COGNOSBIHelper.getDOM(getString());
	}
}
