/*
 * Returns a fixed placeholder record built by getMockupSoap when the component name is "jmx",
 * ignoring case. Every field of that record is "jmx" and the hop count is 0; any other component
 * yields null.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import java.util.List;

import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/*
 * Produces a placeholder soap result for the jmx component
 */
public class BISearchCognosJMX extends BISearchRule {

	public BISearchCognosJMX(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		if ("jmx".equalsIgnoreCase(componentName)){
			// The input object is passed through unchanged as the record's source object; none of
			// its fields are read.
			soapValuePair = getMockupSoap(object,"jmx", "jmx", "jmx", "jmx", 0);
		} 
		return soapValuePair;
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		return null;
	}
}
