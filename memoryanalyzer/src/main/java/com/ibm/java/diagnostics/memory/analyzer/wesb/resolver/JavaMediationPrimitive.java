/*
 * Labels a Java mediation primitive in Eclipse MAT with the simple class name of the first
 * outbound reference whose class extends AbstractMediation. If none does, the label is an empty
 * string.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;

@Subject("com.ibm.ws.sibx.scax.mediation.engine.JavaMediationPrimitive")
public class JavaMediationPrimitive implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			// the first referenced mediation names the primitive
			for (Object object : objectToResolve.getOutboundReferences()) {
				NamedReference ref = (NamedReference)object;
				if (ref.getObject().getClazz().doesExtend("com.ibm.wsspi.sibx.mediation.AbstractMediation")) {
					String associatedPrimitive = ref.getObject().getClazz().getName();
					// Keeps the text after the last dot, so a class named a.b.XMediation yields
					// "XMediation". A name with no dot is kept whole, because lastIndexOf returns
					// -1 and the substring starts at 0.
					return associatedPrimitive.substring(associatedPrimitive.lastIndexOf(".") + 1, associatedPrimitive.length());					
				}
			}			
		} catch (Exception e) {
		}
		// Also reached when an exception, such as a failed cast, is swallowed by the catch above.
		return "";
	}
}
