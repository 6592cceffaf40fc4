/*
 * Provides static lookups on DOM documents and elements. The only method with a body reads a named
 * element's value through XPath, trying the nested item text first and falling back to the direct
 * value text.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class COGNOSDOMHelper {
	
	public static String getChildElementText(Element node, String expectedName){
		return null;
		
	}
	
	public static Element getItemElementWithName(Element xml, String name) {
		return null;

	}
	
	// Looks up the value of the named element, first as an item list, then as plain text
	public static String getChildNodeWithName(Document xmloutput, String tagname, String name) throws XPathExpressionException{
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();
		// The tag and name are pasted straight into the expression, so a name containing a single
		// quote breaks the compile step.
		XPathExpression expr = xpath.compile("//" + tagname + "[@name='" + name + "']/value/item/text()");
		// STRING evaluation yields the text of the first match in document order, or an empty
		// string when nothing matches, and an empty result triggers the second lookup.
		String ret = (String) expr.evaluate(xmloutput, XPathConstants.STRING);
		if(ret == null || ret.isEmpty()){
			expr = xpath.compile("//" + tagname + "[@name='" + name + "']/value/text()");
			ret = (String) expr.evaluate(xmloutput, XPathConstants.STRING);
		}
		return ret;
	}

}
