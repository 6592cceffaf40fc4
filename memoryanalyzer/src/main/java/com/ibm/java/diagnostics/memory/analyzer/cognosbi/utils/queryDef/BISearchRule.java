/*
 * Base for rules that start from a heap object in an Eclipse MAT snapshot, walk to an owner object
 * matching a class-name chain, and turn fields reachable from that owner into text. The
 * SearchOwnerObject in searchOwnerObject does the owner walk and records the frames it passes, and
 * each result copies those frames. Subclasses either supply resolvObjectAsString or override
 * search outright. Settings such as searchFromTop and the frame-skip choice are pushed into the
 * walker before it is asked for the first owner, and getNextOwnerObject continues from the state
 * left by getFirstOwnerObject.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchOwnerObject;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * This search rule uses the source object to find the owner object which has
 * the same class name. If any of the class missing, it search util it found the
 * owner that has the class. Once it finds it, it starts from this object the
 * attempt to find the attr object and get its value.
 * 
 * 
 */
public abstract class BISearchRule {
	protected String componentName = null;
	protected List<String> classNames;
	protected List<String> classNamesRef;
	protected List<String> attrs;
	/**
	 * Holds walk state between getFirstOwnerObject and the no-argument getNextOwnerObject, so one
	 * rule instance runs one search at a time.
	 */
	protected SearchOwnerObject searchOwnerObject;
	protected ISnapshot snapshot;
	/**
	 * When true, search keeps asking the walker for further owners after an owner yields empty
	 * text; when false it stops after the first owner.
	 */
	private boolean doAdditionalSearch = false;
	/**
	 * Only ever set to true in this class; nothing here clears it.
	 */
	private boolean find = false;
	private boolean isRawRequest = true;
	private boolean searchFromTop = true;
	private boolean _skipNoneCognosFrame = true;

	/**
	 * A nesting depth of 3 is passed to the walker by default; the constructors that take an int
	 * let callers choose the depth.
	 */
	public BISearchRule(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef,
			List<String> attrs) {
		this.componentName = componentName;
		this.classNames = classNames;
		this.classNamesRef = classNamesRef;
		this.attrs = attrs;
		this.snapshot = snapshot;
		this.searchOwnerObject = new SearchOwnerObject(
				snapshot, 3);
	}

	public BISearchRule(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		this.componentName = componentName;
		this.classNames = classNames;
		this.classNamesRef = classNamesRef;
		// Wraps the single attribute in a fixed-size one-element list, so nothing can be added to
		// attrs afterwards.
		this.attrs = Arrays.asList(attr);
		this.snapshot = snapshot;
		this.searchOwnerObject = new SearchOwnerObject(
				snapshot, 3);
	}

	public BISearchRule(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr,
			int nestedObj) {
		this.componentName = componentName;
		this.classNames = classNames;
		this.classNamesRef = classNamesRef;
		this.attrs = Arrays.asList(attr);
		this.snapshot = snapshot;
		this.searchOwnerObject = new SearchOwnerObject(
				snapshot, nestedObj);
	}

	public BISearchRule(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr,
			int nestedObj, boolean skipNoneCognosFrame) {
		this.componentName = componentName;
		this.classNames = classNames;
		this.classNamesRef = classNamesRef;
		this.attrs = Arrays.asList(attr);
		this.snapshot = snapshot;
		// Stored before the walker is created; search derives the walker's skip setting from it on
		// each call.
		this._skipNoneCognosFrame = skipNoneCognosFrame;
		this.searchOwnerObject = new SearchOwnerObject(
				snapshot, nestedObj);
	}
	
	/**
	 * @param searchFromTop
	 *            the searchFromTop to set
	 */
	public void setSearchFromTop(boolean searchFromTop) {
		this.searchFromTop = searchFromTop;
		// Forwarded so that the walker and this rule report the same direction.
		searchOwnerObject.setSearchFromTop(searchFromTop);
	}

	public boolean isSearchFromTop() {
		return this.searchFromTop;
	}
	
	
	/**
	 * @param isCurrentOriginalRule
	 *            whether this rule works on the raw request
	 */
	public void setIsRawReqest(boolean isCurrentOriginalRule) {
		this.isRawRequest = isCurrentOriginalRule;
	}
	public boolean isRequestRaw() {
		return this.isRawRequest;
	}
	
	/**
	 * Returns true only when skipping is enabled and the component name either has no entry in
	 * COGNOSBIHelper.componentName or maps to a value containing "cognos". A mapping to any other
	 * value gives false.
	 */
	public boolean skipNoneCognosFrame(IObject obj){
		if(this._skipNoneCognosFrame){
			String componentAPI =
				COGNOSBIHelper.componentName
				.get(this.componentName);
			if(componentAPI ==null || componentAPI.indexOf("cognos")>=0){
				return true;
			}
		}
		return false;
	}

	public SearchResultValuePair search(IObject obj) throws Exception {
		SearchResultValuePair soapValuePair = null;
		try {
			// Set on every call because the walker is shared and fastResolve may have left a
			// different value in it.
			searchOwnerObject.setSkipNoneCognosFrame(skipNoneCognosFrame(obj));
			IObject ownerObject = searchOwnerObject.getFirstOwnerObject(obj,
					this.classNames);
			while(ownerObject!=null) {
				soapValuePair = new SearchResultValuePair();
				soapValuePair.addr = MATHelper
						.getObjectHtmlLink(ownerObject.getObjectAddress(),
								MATHelper.toHex(ownerObject.getObjectAddress()));
				String text = "";
				// Null values from the subclass are skipped, so an owner whose attributes all
				// resolve to null yields empty text.
				for (String attr : this.attrs) {
					String value = resolvObjectAsString(ownerObject, this.classNamesRef,
							attr);
					if (value != null)
						text += value;
				}
				soapValuePair.text = text;
				soapValuePair.frames = searchOwnerObject.getFrames();
				// Because text starts as "" and is only appended to, it is never null here. An
				// empty result depends on the subclass returning empty strings or null.
				if (soapValuePair.text != null
						&& !"".equalsIgnoreCase(soapValuePair.text)) {
					return soapValuePair;
				}else{
					soapValuePair = null;
					// Without additional search only the first owner is tried. With it, empty
					// owners are passed over until one gives text or the walker returns null, and
					// in the second case null is returned.
					if(!isDoAdditionalSearch())
						break;
				}
				ownerObject = searchOwnerObject.getNextOwnerObject();
			}
			
		} catch (Exception e) {
			soapValuePair = null;
			System.out.println("Covert failed");
		}
		
		return soapValuePair;
	}

	public String getClassName() {
		// Returns the last entry of classNames; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		return classNames.get(classNames.size() - 1);
	}

	public void setComponentName(String cmp) {
		this.componentName = cmp;
	}

	public String getComponentName() {
		return this.componentName;
	}

	/**
	 * Builds a SOAP-like envelope with the given values appended as given. For example, action
	 * "GET" and hopCount 0 produce a hopCount element holding 0 and a body element <GET
	 * encodingStyle=...> wrapping objectPath. The address link points at soapObj, and the frames
	 * come from the walker's most recent walk.
	 */
	protected SearchResultValuePair getMockupSoap(IObject soapObj, String action, String sessionContext, String requestContext, String searchPath, int hopCount){
		StringBuilder soap = new StringBuilder();
		soap.append("<Envelope><Header><biBusHeader><tracking type=\"ns1:tracking\"><hopCount type=\"xsd:integer\">");
		soap.append(hopCount);
		soap.append("</hopCount><requestContext type=\"xsd:string\">");
		soap.append(requestContext);
		soap.append("</requestContext><sessionContext type=\"xsd:string\">");
		soap.append(sessionContext);
		soap.append("</sessionContext></tracking></biBusHeader></Header>");
		soap.append("<Body>");
		soap.append("<"+action+" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><objectPath type=\"ns3:searchPathSingleObject\">");
		soap.append(searchPath);
		soap.append("</objectPath></"+action+">");
		soap.append("</Body>");
		soap.append("</Envelope>");
		SearchResultValuePair soapValuePair = new SearchResultValuePair();
		soapValuePair.addr = MATHelper
				.getObjectHtmlLink(soapObj.getObjectAddress(),
						MATHelper.toHex(soapObj.getObjectAddress()));
		soapValuePair.text = soap.toString();
		soapValuePair.frames = searchOwnerObject.getFrames();
		return soapValuePair;
	}
	/**
	 * First tries to follow classNamesRef straight from object. Only if that yields nothing does
	 * it walk to an owner matching classNames and follow classNamesRef from there. With a null or
	 * empty classNamesRef, the owner itself is returned.
	 */
	protected IObject fastResolve(IObject object, boolean skipNoneCognosFrame) throws SnapshotException, Exception{
		IObject soapObj = null;
		if(classNamesRef!=null && classNamesRef.size()>0)
			soapObj = MATHelper.resolveIObjectRef(object, classNamesRef);
		if(soapObj==null){
			// The caller's flag, not the rule's own setting, controls this walk.
			searchOwnerObject.setSkipNoneCognosFrame(skipNoneCognosFrame);
			soapObj = searchOwnerObject.getFirstOwnerObject(object, this.classNames);
			if(soapObj!=null && classNamesRef!=null && classNamesRef.size()>0){

				soapObj = MATHelper.resolveIObjectRef(soapObj, classNamesRef);
			}
		}
		return soapObj;
	}

	protected abstract String resolvObjectAsString(IObject ownerObject,
			List<String> classNames, String attr);
	
	
	/**
	 * @param doAdditionalSearch
	 *            the doAdditionalSearch to set
	 */
	public void setDoAdditionalSearch(boolean doAdditionalSearch) {
		this.doAdditionalSearch = doAdditionalSearch;
	}

	public boolean isDoAdditionalSearch() {
		return doAdditionalSearch;
	}

	public void setFind() {
		this.find = true;
	}

	public boolean isFind() {
		return find;
	}
	/**
	 * @param max
	 *            the maximum number of frames to set
	 */
	public void setMaxFrames(int max) {
		this.searchOwnerObject.setMaxFrames(max);
	}

}
