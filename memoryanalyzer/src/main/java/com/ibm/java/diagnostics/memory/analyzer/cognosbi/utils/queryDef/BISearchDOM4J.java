/*
 * Renders a DOM4J document found in the heap as XML text. fastResolve locates the document object,
 * and ProcessorFourXML serialises it within the nesting and sibling limits from COGNOSBIHelper.
 * postProcess then removes a leading declaration. The result also carries an HTML link to the
 * document's address and the frames held by searchOwnerObject. The third constructor additionally
 * sets the raw-request flag through setIsRawReqest.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xml.ProcessorFourXML;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.IOException;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/*
 * Search a DOM4J document and render it as XML text
 */
public class BISearchDOM4J extends BISearchRule {

	public BISearchDOM4J(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}
	
	public BISearchDOM4J(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr,
			int nestedObject) {
		super(snapshot, componentName, classNames, classNamesRef, attr, nestedObject);
	}
	

	public BISearchDOM4J(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr,
			int nestedObject, boolean isRawRequest) {
		super(snapshot, componentName, classNames, classNamesRef, attr, nestedObject);
		this.setIsRawReqest(isRawRequest);
	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		// Unlike the fixed true used by sibling searches, the second argument here is computed per
		// object by skipNoneCognosFrame.
		IObject soapObj = fastResolve(object, skipNoneCognosFrame(object));
		
		if (soapObj != null){
			try{
				ProcessorFourXML xmlProcessor = new ProcessorFourXML(soapObj, COGNOSBIHelper.MAX_NESTED_XML_Elements, COGNOSBIHelper.MAX_SIBLING);
				soapValuePair = new SearchResultValuePair();
				soapValuePair.addr = MATHelper.getObjectHtmlLink( soapObj.getObjectAddress(), MATHelper.toHex(soapObj.getObjectAddress()));
				soapValuePair.text = xmlProcessor.getString();
				// postProcess rewrites the text already stored in the record, so it must run after
				// getString has filled it.
				soapValuePair.text = postProcess(soapValuePair);
				soapValuePair.frames = searchOwnerObject.getFrames();
			} catch (IOException e) {
				soapValuePair = null;
			    e.printStackTrace();
			} catch (SnapshotException e) {
				soapValuePair = null;
			    e.printStackTrace();
			}
		}
		return soapValuePair;
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		return null;
	}
	
	// strips the leading xml declaration from the rendered text
	private String postProcess(SearchResultValuePair soapValuePair) {
		if (soapValuePair.text == null){
			return null;
		}
		// The cut happens only when "xml version" is found past index 0. If it is found, the first
		// 39 characters are dropped and the remainder trimmed; text starting exactly with that
		// phrase is left unchanged.
		int prefix = soapValuePair.text.indexOf("xml version");
		if (prefix > 0){
			soapValuePair.text = soapValuePair.text.substring(39);
			soapValuePair.text = soapValuePair.text.trim();
		}
		return soapValuePair.text;
	}
}
