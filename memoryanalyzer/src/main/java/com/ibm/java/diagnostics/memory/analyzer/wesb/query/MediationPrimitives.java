/*
 * Lists the mediation primitive classes present in a snapshot: every subclass of AbstractMediation
 * except three excluded names. The remaining names are de-duplicated, sorted and handed to
 * WESBUtils.getObjectInformation. The HTML it returns becomes the single result section.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.WESBHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.util.IProgressListener;

@Name("WESB Mediation Primitives")
@Category(WESBHelper.WESB_CATEGORY)
@Help(
		"Provides overview information about the WebSphere Enterprise Service Bus Mediation Primitives\n\n" //$NON-NLS-1$
)
public class MediationPrimitives implements IQuery {
	@Argument
	public ISnapshot snapshot;

	public static final String CLAZZ_WAS_PRODUCT = "com.ibm.websphere.product.WASProduct";//$NON-NLS-1$

	public IResult execute(IProgressListener progressListener) throws Exception {

		SectionSpec result = new SectionSpec("WESB - Mediation Primitives"); //$NON-NLS-1$
		boolean isSystemDump = !MATHelper.isProbablyMissingMemoryContents(snapshot);
		
		if (!isSystemDump) {
			result.add(MATHelper.getPHDWarningSpec());
		}

		
		ArrayList<String> mediationPrimitives = new ArrayList<String>();
		StringBuilder html = new StringBuilder();
		
		// Resolve the base class together with all of its subclasses
		Collection<IClass> abstractMediations = snapshot.getClassesByName("com.ibm.wsspi.sibx.mediation.AbstractMediation", true);
		
		// Null or empty means no class of that name was found, so the query stops with a message
		// section.
		if(abstractMediations == null || abstractMediations.isEmpty()){
			html.append("<p>No Mediation Primitives were identified.");
			result.add(new QuerySpec("Mediation Primitive Information", new TextResult(html.toString(), true)));
			return result;
		}

		for (IClass primitive : abstractMediations) {
			String className = primitive.getName().trim();
			// The same class name can come back once per class loader, and contains keeps one
			// entry. For example, a primitive loaded by two loaders appears once. The base class
			// and two further classes are excluded, so only the remaining subclasses are listed.
			if (className != null && !mediationPrimitives.contains(className) 
					&& !className.equals("com.ibm.wsspi.sibx.mediation.esb.ESBMediationPrimitive") 
					&& !className.equals("com.ibm.wsspi.sibx.mediation.AbstractMediation") 
					&& !className.equals("com.ibm.ws.sibx.mediation.esb.SIBXMediationPrimitive")){
				mediationPrimitives.add(primitive.getName());
			}
		}
		// Sorted alphabetically, so the output order does not depend on the order in which the
		// snapshot returns classes.
		Collections.sort(mediationPrimitives);

		result.add(new QuerySpec("Mediation Primitive Information", new TextResult(WESBUtils.getObjectInformation(snapshot, 
				mediationPrimitives.toArray(new String[mediationPrimitives.size()])), true)));

		return result;
	}
}
