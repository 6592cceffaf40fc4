/*
 * Collects query details from every owner object of the given object whose class is in classNames.
 * It walks the owners with getFirstOwnerObject and getNextOwnerObject. For each distinct owner it
 * appends an XML-like fragment of address, query name, query definition name, row count and
 * elapsed time. Owners with neither name are skipped. The combined text, a link to the searched
 * object and the frames from searchOwnerObject form the result.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/*
 * Search query information:
 * QueryName, QueryDefName, RowCount and ElapsedTime
 */
public class BISearchQuery extends BISearchRule {

	public BISearchQuery(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {

		SearchResultValuePair soapValuePair = null;
		String text = new String();
		// Object ids already handled are kept here so that an owner returned twice by the walk
		// adds only one record.
		List<Integer> searched = new ArrayList<Integer>();
		try{
			IObject ownerObject = searchOwnerObject.getFirstOwnerObject(object, classNames);
			soapValuePair = new SearchResultValuePair();
			
			while (ownerObject != null){
				if (!searched.contains(ownerObject.getObjectId())){
					searched.add(ownerObject.getObjectId());
					
					long rowCount = 0;
					String queryName = MATHelper.resolveValueString(ownerObject, "mRefQueryName");
					String queryDefName = MATHelper.resolveValueString(ownerObject, "mName");
					// Null and empty count alike, so an owner needs at least one of the two names
					// to produce a record.
					if ((queryName == null || "".equalsIgnoreCase(queryName)) &&
					    (queryDefName == null || "".equalsIgnoreCase(queryDefName))){
						// The skip path advances the walk itself before continue, because continue
						// bypasses the advance at the bottom of the loop.
						ownerObject = searchOwnerObject.getNextOwnerObject();
						continue;
					}
					
				    long elapsedTime = 0;
					// If either ref is missing, the NullPointerException leaves the unread value
					// at 0. When elapsedTime fails, rowCount is not attempted at all.
					try{
						elapsedTime = MATHelper.resolveValueRefLong(ownerObject, Arrays.asList("elapsedTime"), "refId");
						rowCount = MATHelper.resolveValueRefLong(ownerObject, Arrays.asList("rowCount"), "refId");
					} catch (NullPointerException e){
						//skip
					}
					// The address written is that of the searched object, not the owner, so every
					// record repeats the same address.
					text += "<Address>" + MATHelper.toHex(object.getObjectAddress()) + "</Address>";
				    text += "<QueryName>" + queryName + "</QueryName>";
				    text += "<QueryDefName>" + queryDefName + "</QueryDefName>";
				    text += "<RowCount>" + String.valueOf(rowCount) + "</RowCount>";
				    text += "<ElapsedTime>" + String.valueOf(elapsedTime) + "</ElapsedTime>";
					
				}
				ownerObject = searchOwnerObject.getNextOwnerObject(); 
			}	
		} catch (Exception e){
			soapValuePair = null;
			 System.out.println("Covert failed");
		}
		
		// Returns null when no owner produced a record or the walk failed.
		if (soapValuePair == null || text.length() == 0){
			return null;
		}
		
		soapValuePair.addr = MATHelper.getObjectHtmlLink( object.getObjectAddress(), MATHelper.toHex(object.getObjectAddress()));
		soapValuePair.text = text;
		soapValuePair.frames = searchOwnerObject.getFrames();
		return soapValuePair;
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		return null;
	}
}
