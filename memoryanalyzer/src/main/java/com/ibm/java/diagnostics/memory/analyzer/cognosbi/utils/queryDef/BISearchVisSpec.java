/*
 * A search rule for a visualization's specification. search passes the owner to fastResolve,
 * starting from what skipNoneCognosFrame gives, to reach the spec object. It then fills a
 * SearchResultValuePair with a link to that object, its text and the inherited frame count. When
 * nothing resolves, search returns null.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xml.ProcessorFourXML;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.List;

import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/*
 * Search the specification of a visualization: a String, or an XML tree rendered as text
 */
public class BISearchVisSpec extends BISearchRule {

	public BISearchVisSpec(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr,
			int nestedObject, boolean isRawRequest) {
		super(snapshot, componentName, classNames, classNamesRef, attr, nestedObject);
		this.setIsRawReqest(isRawRequest);
	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		// When specObj is null, soapValuePair stays null, and callers get null as a sign that this
		// rule found nothing.
		IObject specObj = fastResolve(object, skipNoneCognosFrame(object));
		if (specObj != null) {
			soapValuePair = new SearchResultValuePair();
			soapValuePair.addr = MATHelper.getObjectHtmlLink(specObj.getObjectAddress(), MATHelper.toHex(specObj.getObjectAddress()));
			if (MATHelper.isString(specObj)) {
				soapValuePair.text = MATHelper.getStringObjectValue(specObj);
			} else {
				// A spec that is not a String is rendered through dom4j as XML. The output is
				// wrapped in an element named after its class and limited by the helper's nesting
				// and sibling caps.
				soapValuePair.text = new ProcessorFourXML(specObj, COGNOSBIHelper.MAX_NESTED_XML_Elements, COGNOSBIHelper.MAX_SIBLING).getString();
			}
			// The frame count comes from the inherited searchOwnerObject, not from specObj.
			soapValuePair.frames = searchOwnerObject.getFrames();
		}
		return soapValuePair;
	}

	/**
	 * This rule gives no string form through this hook; its text is built in search instead.
	 */
	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		return null;
	}
}
