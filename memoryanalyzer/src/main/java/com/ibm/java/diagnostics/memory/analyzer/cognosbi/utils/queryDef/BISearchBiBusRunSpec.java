/*
 * Extracts request context, session context, search path, hop count and an attachment flag from a
 * resolved SOAP object and packages them with getMockupSoap. The tracking values come from the
 * header.tracking path. The search path is read from the SOAP object, with a fallback through
 * monitorable.m_path. A missing tracking object leaves the text fields as "NA" and the hop count
 * as 0.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/*
 * Search base soap information:
 * RequestContext, SessionContext, SearchPath,HopCount and Attachment field
 * 
 */
public class BISearchBiBusRunSpec extends BISearchRule {

	public BISearchBiBusRunSpec(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		// The second argument is fixed at true here, whatever object is passed in.
		IObject soapObj = fastResolve(object, true);
		
		if (soapObj != null){
			try{

				// Everything inside the following block depends on this lookup, so a SOAP object
				// without header.tracking still produces a record, just one made of defaults.
				IObject tracking = MATHelper.resolveIObjectRef(soapObj, Arrays.asList("header", "tracking"));

				int hopCount = 0;
				String requestContext = "NA";
				String searchPath = "NA";
				String sessionContext = "NA";
				String attachment ="";
				//get the search path from the innerobjetc
				if (tracking != null){
					// The BigInt field value is narrowed into an int hop count.
					hopCount = MATHelper.resolveValueBigInt(MATHelper.resolveIObject(tracking, "hopCount"));
					requestContext = MATHelper.resolveValueString(tracking, "requestContext");
					searchPath = MATHelper.resolveValueString(soapObj, "searchPath", true);
					// Only the presence of an attachments reference is recorded; its contents are
					// not read.
					IObject attachmentObj = MATHelper.resolveIObject(soapObj, "attachments");
					if (attachmentObj != null){
						attachment = "<attachment>True</attachment>";
					}
					if (searchPath == null){
						//try resolve this differently
						searchPath = MATHelper.resolveValueRefString(soapObj, Arrays.asList( "monitorable", "m_path"), "value");
					}
					sessionContext = MATHelper.resolveValueString(tracking, "sessionContext");
				}
				soapValuePair = getMockupSoap(soapObj,"BiBusRunSpec", sessionContext, requestContext, searchPath+attachment, hopCount);
			} catch (SnapshotException e) {
				// A snapshot read failure discards any partial result and reports nothing to the
				// caller beyond a null return.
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
