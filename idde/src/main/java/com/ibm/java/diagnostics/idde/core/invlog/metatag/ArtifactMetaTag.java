/*
 * Records the type and format of the artifacts in an operation result as MetaTag data entries,
 * serialised under the artifact; name. The constructor seeds default values, and setTag runs the
 * XPath //artifact over the result. More than one artifact collapses to type multi-context with
 * format zip. A single artifact copies its type and, if present, its format attribute. No
 * artifacts leaves the defaults in place. Any failure is logged and rethrown as MetaTagException.
 */
package com.ibm.java.diagnostics.idde.core.invlog.metatag;

import com.ibm.java.diagnostics.idde.core.messages.MessageTypeTags;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArtifactMetaTag extends MetaTag {
	
	private static final String META_TAG_NAME = "artifact;";
	
	public ArtifactMetaTag() {
		//Default values
		data.put("type", MessageTypeTags.DEFAULT_TYPE.getMessage());
		data.put("format", MessageTypeTags.DEFAULT_FORMAT.getMessage());
	}
	
	@Override
	protected String getMetaTagName() {
		return META_TAG_NAME;
	}
	
	public void setTag(OpResult dtp) throws MetaTagException {
		
		try {
			NodeList nodes;
			nodes = (NodeList) dtp.xpath("//artifact", XPathConstants.NODESET);
			
			String attrib;
			if (nodes.getLength() > 1){
				
				data.put("type", "multi-context");
				data.put("format", "zip");
			} else {
				for (int i = 0; i< nodes.getLength();i++) {
				    // The type attribute is read without a presence check, so an artifact lacking
				    // it throws and surfaces as MetaTagException; format is optional.
				    attrib = nodes.item(i).getAttributes().getNamedItem("type").getNodeValue();
				    data.put("type", attrib);
				    if(hasAttribute(nodes.item(i), "format")) {
				    	attrib = nodes.item(i).getAttributes().getNamedItem("format").getNodeValue();
				    	data.put("format", attrib);
				    }
				}
			}
			
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeTags.ERROR_CONTEXT_PARSE.getMessage(), e);
			throw new MetaTagException(MessageTypeTags.ERROR_CONTEXT_PARSE.getMessage(), e);
		}
	}
	
	private boolean hasAttribute(Node node, String attributeToFind) {
		if (node.hasAttributes() && (node.getAttributes().getNamedItem(attributeToFind) != null))
			return true;
		else
			return false;
	}
	
	public String getType(){
		return data.get("type");
		}
		
	public String getFormat(){
		return data.get("format");
	}

}
