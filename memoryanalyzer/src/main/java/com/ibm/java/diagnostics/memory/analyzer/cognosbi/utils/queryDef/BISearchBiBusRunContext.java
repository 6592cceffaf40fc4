/*
 * Builds a SOAP-style summary record for a matched heap object, using the object returned by
 * fastResolve as the SOAP object. It reads hop count, request context and session context from its
 * header.tracking child, and the search path from the SOAP object itself. It then hands these
 * values to getMockupSoap. When there is no tracking object, every text field keeps the "NA"
 * default and the hop count stays 0.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

public class BISearchBiBusRunContext extends BISearchRule {

	public BISearchBiBusRunContext(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}

	public BISearchBiBusRunContext(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr,
			int nestedObject, boolean skipNoneCognosFrame) {
		super(snapshot, componentName, classNames, classNamesRef, attr, nestedObject,
				skipNoneCognosFrame);
	}

	/**
	 * Returns null when fastResolve finds nothing or when a SnapshotException is raised while
	 * walking the fields; other exceptions propagate to the caller.
	 */
	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		IObject soapObj = fastResolve(object, true);
		
		if (soapObj != null){
			try{

				// Resolving the chain header, then tracking, gives one object that holds the three
				// tracking values read below.
				IObject tracking = MATHelper.resolveIObjectRef(soapObj, Arrays.asList("header", "tracking"));

				int hopCount = 0;
				String requestContext = "NA";
				String searchPath = "NA";
				String sessionContext = "NA";
				String attachment ="";
				//get the search path from the innerobjetc
				if (tracking != null){
					hopCount = MATHelper.resolveValueBigInt(MATHelper.resolveIObject(tracking, "hopCount"));
					requestContext = MATHelper.resolveValueString(tracking, "requestContext");
					// searchPath is read from the SOAP object rather than from tracking, but only
					// once tracking exists.
					searchPath = MATHelper.resolveValueString(soapObj, "searchPath", true);
					IObject attachmentObj = MATHelper.resolveIObject(soapObj, "attachments");
					if (attachmentObj != null){
						attachment = "<attachment>True</attachment>";
					}
					// A null direct field falls back to the value field of monitorable.m_path.
					if (searchPath == null){
						//try resolve this differently
						searchPath = MATHelper.resolveValueRefString(soapObj, Arrays.asList( "monitorable", "m_path"), "value");
					}
					sessionContext = MATHelper.resolveValueString(tracking, "sessionContext");
				}
				// The attachment marker is appended straight onto the search path text, so it ends
				// up inside that field of the record.
				soapValuePair = getMockupSoap(soapObj,"BiBusRunSpec", sessionContext, requestContext, searchPath+attachment, hopCount);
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
}
