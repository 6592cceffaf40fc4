/*
 * Renders a servlet request object found in the heap as a mock SOAP envelope showing its HTTP
 * method and parameters. search locates the request with fastResolve and reads the method name
 * through _request.request, either directly or through its message. For GET it collects the URI,
 * query string, path info and cookie from _srtRequestHelper; any other method takes the cached
 * request body bytes instead. getSessionContext supplies a passport value from the request's
 * header object when one is present.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Get ServletRequest object and converting into string
 * by finding the method field and decide if it is GET or POST
 */
public class BISearchSRTServletRequest extends BISearchRule {

	public BISearchSRTServletRequest(ISnapshot snapshot, String componentName,
			List<String>classNames, 
			List<String>classNamesRef,
			String attr) {
		super(snapshot, componentName, classNames,
				classNamesRef, attr);
		
	}
	/**
	 * The flag is stored through setIsRawReqest; this class does not read it itself.
	 */
	public BISearchSRTServletRequest(ISnapshot snapshot, String componentName,
			List<String>classNames, 
			List<String>classNamesRef,
			String attr,
			boolean isCurrentOriginalRule) {
		super(snapshot, componentName, classNames,
				classNamesRef, attr);
		super.setIsRawReqest(isCurrentOriginalRule);
		
	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		IObject soapObj = fastResolve(object, false);
			if (soapObj != null) {
				try {
					List<String> resolveSequeue = Arrays.asList(
							"_request", "request","myMethod"); 
					String method = MATHelper.resolveValueRefString(soapObj, resolveSequeue, "name");
					// Only an empty string triggers the message-level fallback. A method that
					// resolves to null skips the fallback and is handled as POST.
					if("".equalsIgnoreCase(method)){
						resolveSequeue = Arrays.asList(
								"_request", "request","message", "myMethod"); 
						method = MATHelper.resolveValueRefString(soapObj, resolveSequeue, "name");
					}
					// Any other value, including null, is rendered as POST; the comparison ignores
					// case.
					if("GET".equalsIgnoreCase(method)){
						StringBuilder searchPath = new StringBuilder();
						extractParms(soapObj, searchPath, Arrays.asList("_srtRequestHelper"), "_requestURI");
						extractParms(soapObj, searchPath, Arrays.asList("_srtRequestHelper"), "_queryString");
						extractParms(soapObj, searchPath, Arrays.asList("_srtRequestHelper"), "_pathInfo");
						extractParms(soapObj, searchPath, Arrays.asList("_srtRequestHelper"), "_cookie");
						String sessionContext = getSessionContext(soapObj);
						int hopCount = 0;
						
						String requestContext = "NA";
						String localQueryName = "NA";
 			            
			            // Drops the trailing semicolon of the last pair, so
			            // "_requestURI=/a;_pathInfo=/b;" becomes "_requestURI=/a;_pathInfo=/b". An
			            // empty buffer leaves the value as NA.
			            if(searchPath.length()>0) localQueryName = searchPath.toString().substring(0, searchPath.length()-1);
			            soapValuePair = getMockupSoap(soapObj, "GET", sessionContext, requestContext, localQueryName,hopCount);
					}else{
						StringBuilder searchPath = new StringBuilder();

						extractParmsByte(soapObj, searchPath, Arrays.asList("_request", "request"), "byteCache");
						String sessionContext = getSessionContext(soapObj);
						String postBody = searchPath.length()>0 ? searchPath.toString().substring(0, searchPath.length()-1) : "NA";
						// POST envelopes carry hop count 1, and GET envelopes carry 0.
						soapValuePair = getMockupSoap(soapObj, "POST", sessionContext, "NA",postBody,1);
					}
					
					return soapValuePair;
				} catch (SnapshotException e) {
					soapValuePair = null;
					e.printStackTrace();

				}

			}
		return soapValuePair;

	}


	/**
	 * Reads only the header object at _request.request.hdrSequence. When its keyName.name equals
	 * X-Cognos-CAM-passportID (ignoring case) and its sValue is non-empty, that value is returned;
	 * otherwise the result is NA.
	 */
	private String getSessionContext(IObject soapObj) throws SnapshotException {
		List<String> resolveSequeue = Arrays.asList(
		"_request", "request", "hdrSequence"); 
		IObject hdrSequence = MATHelper.resolveIObjectRef(soapObj, resolveSequeue);
		if(hdrSequence==null) return "NA";
		resolveSequeue = Arrays.asList("keyName"); 
		String keyName = MATHelper.resolveValueRefString(hdrSequence,resolveSequeue, "name");
		String sessionContext = "NA";
		if ("X-Cognos-CAM-passportID".equalsIgnoreCase(keyName)) {
			String value = MATHelper.resolveValueString(hdrSequence, "sValue");
			if(value!=null && value.length()>0){
				sessionContext = value;
			}
		} else if ("text/xml; charset=utf-8"
				.equalsIgnoreCase(keyName)) {

			String value = MATHelper.resolveValueString(hdrSequence, "sValue");
			if(value!=null && value.length()>0){
			}
		}
		return sessionContext;
	}

	/**
	 * Appends "attr=value;" for a non-empty value, for example "_queryString=b=1;", and nothing
	 * for a null or empty value.
	 */
	private void extractParms(IObject soapObj,
			StringBuilder searchPath, List<String> resolveSequeue, String attr) throws SnapshotException {
		
		String parameterValue = MATHelper.resolveValueRefString(soapObj, resolveSequeue, attr);

		if(parameterValue!=null && parameterValue.length()>0){
			searchPath.append(attr);
			searchPath.append("=");
			searchPath.append(parameterValue);
			searchPath.append(";");
		}			
	}

	private void extractParmsByte(IObject soapObj,
			StringBuilder searchPath, List<String> resolveSequeue, String attr) throws SnapshotException {
		
		// Bytes are read from byteCache on the request first and, if absent there, on its message.
		byte[] parameterValue = MATHelper.resolveValueRefBytes(soapObj, resolveSequeue, attr);
		if(parameterValue==null){
			// copy first, the given list may be fixed-size
			List<String> messageSequeue = new ArrayList<String>(resolveSequeue);
			messageSequeue.add("message");
			parameterValue = MATHelper.resolveValueRefBytes(soapObj, messageSequeue, attr);
		}
		if(parameterValue!=null && parameterValue.length>0){
			searchPath.append(attr);
			searchPath.append("=");
			// The bytes are decoded with the platform default charset.
			searchPath.append(new String(parameterValue));
			searchPath.append(";");
		}			
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNames, String attr) {
		return null;
	}

	
}
