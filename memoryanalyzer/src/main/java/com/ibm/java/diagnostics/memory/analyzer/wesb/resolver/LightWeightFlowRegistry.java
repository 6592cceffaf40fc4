/*
 * Labels a lightweight flow registry object in Eclipse MAT with a size. It follows the
 * lightweightFlows field to that object's elementData, then counts the objects of class
 * HASHMAP_ENTRY that BasePlugin.findOutboundObjectsByClass finds from it.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.scax.mediation.engine.LightweightFlowRegistry")
public class LightWeightFlowRegistry implements IClassSpecificNameResolver 
{
	private static final String HASHMAP_ENTRY = "java.util.HashMap$Entry";
		
	@Override
	public String resolve(IObject objectToResolve) {
		try 
		{
			IObject lightWeightFlows = MATHelper.resolveIObject(objectToResolve, "lightweightFlows");
			IObject elementData = MATHelper.resolveIObject(lightWeightFlows, "elementData");
			ISnapshot snapshot = objectToResolve.getSnapshot();
			// Any exception raised while following the fields or counting returns an empty label,
			// never a partial size.
			return "size = " + BasePlugin.findOutboundObjectsByClass(snapshot, elementData.getObjectId(), HASHMAP_ENTRY).length;
		} 
		catch (Exception e) 
		{
			return "";
		}
	}
}
