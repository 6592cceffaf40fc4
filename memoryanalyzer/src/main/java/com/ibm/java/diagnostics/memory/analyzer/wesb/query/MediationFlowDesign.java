/*
 * Scans a snapshot for XSLT mediation primitive objects and turns two patterns into design advice,
 * reported as HTML sections under one SectionSpec. For each primitive it records the owning module
 * when the transform's root is named SMO_ROOT. It also records the module when a connection of the
 * primitive's first inbound referrer points at another object of the same class. Module names are
 * kept in two de-duplicated lists in first-seen order, and each non-empty list becomes its own
 * section. A fallback section appears only when both lists are empty, and snapshots that probably
 * lack memory contents get a warning and no scan at all.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.WESBHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("WESB Mediation Flow Design")
@Category(WESBHelper.WESB_CATEGORY)
@Help(
		"Provides recommendations on WebSphere Enterprise Service Bus Mediation Flow design\n\n" //$NON-NLS-1$
)
public class MediationFlowDesign implements IQuery {
	/**
	 * Filled in by MAT before execute runs, and every object lookup below reads from it.
	 */
	@Argument
	public ISnapshot snapshot;

	public static final String CLAZZ_WAS_PRODUCT = "com.ibm.websphere.product.WASProduct";//$NON-NLS-1$

	public IResult execute(IProgressListener progressListener) throws Exception {

		SectionSpec result = new SectionSpec("WESB - Mediation Flow Design"); //$NON-NLS-1$
		// Field values such as root and moduleName are read below. A snapshot flagged as probably
		// missing memory contents therefore ends the query early, with the warning and a single No
		// Recommendations section.
		boolean isSystemDump = !MATHelper.isProbablyMissingMemoryContents(snapshot);

		if (!isSystemDump) {
			result.add(MATHelper.getPHDWarningSpec());
			StringBuilder html = new StringBuilder();
			html.append("<p>No design recommendations can be made at this time.");
			result.add(new QuerySpec("No Recommendations", new TextResult(html
					.toString(), true)));

			return result;
		}

		String clazz = "com.ibm.ws.sibx.mediation.primitives.xslt.XSLTMediation";
		// Object ids found for this class name. The same string is compared against class names of
		// referents in the chained check, so both checks look for the same class.
		int[] xsltPrimitives = BasePlugin.findObjects(snapshot, clazz);
		ArrayList<String> xsltOnRootApplications = new ArrayList<String>();
		ArrayList<String> concurrentXSLTapplications = new ArrayList<String>();


		for (int xslt : xsltPrimitives) {
			IObject xsltObject = snapshot.getObject(xslt);
			
			/* ********************************************************************************
			 * Look for XSLT mediation primitives directly performing 
			 * a transformation on the root of the SMO.
			 */
			String root = MATHelper.resolveValueString((IObject) xsltObject.resolveValue("root"),"name");
			// Checking for null first avoids a NullPointerException when root has no name, and
			// only the exact value SMO_ROOT counts.
			if (root != null && root.equals("SMO_ROOT")){
				String moduleName = MATHelper.resolveValueString((IObject) xsltObject.resolveValue("scaServices"),"moduleName");
				// contains keeps each module once even when several of its primitives match. For
				// example, three matching primitives in module A add A a single time, in the order
				// modules are first met.
				if (!xsltOnRootApplications.contains(moduleName)){
					xsltOnRootApplications.add(moduleName);
				}
			}
			
			/* ********************************************************************************
			 * Look for chained XSLT mediation primitives
			 */
			int[] parentJavaMediationPrimitives = snapshot.getInboundRefererIds(xslt);
			// Only the first inbound referrer's id is used, and the connections returned for it
			// are then checked for references to objects of the XSLT class.
			List<IObject> connections = WESBUtils.getConnections(snapshot, parentJavaMediationPrimitives[0]); 
			for (IObject connection : connections){
				for (int outbound : snapshot.getOutboundReferentIds(connection.getObjectId())){
					// Any outbound referent of a connection whose class name equals the XSLT class
					// flags the current primitive's module. One match is enough, and later ones
					// are dropped by the contains check.
					if (clazz.equals(MATHelper.getClassName(snapshot.getObject(outbound)))){
						String moduleName = MATHelper.resolveValueString((IObject) xsltObject.resolveValue("scaServices"),"moduleName");
						if (!concurrentXSLTapplications.contains(moduleName)){
							concurrentXSLTapplications.add(moduleName);
						}
					}
				}
			}
		}

		
		StringBuilder html = new StringBuilder();
		/* ********************************************************************************
		 * Output the xslt applications that perform the transformation on the SMO root
		 */
		if (!xsltOnRootApplications.isEmpty()){
			html = new StringBuilder();
			html.append("<p>The following Mediation Modules contain XSL Transform Mediation Primitives that perform a transformation on the root of the SMO:"); //$NON-NLS-1$
			for (String application : xsltOnRootApplications){
				html.append( "<li>" + application + "</li>");
			}
			html.append("<p>The BOMapper Mediation Primitive provides a mapping technology that can deliver significant improvements in runtime performance in these cases. It is recommended to test with this alternative mapping technology if you are experiencing issues with performance.</p>");
			result.add(new QuerySpec("Mapping Technologies", new TextResult(html
					.toString(), true)));
		}

		/* ********************************************************************************
		 * Output the xslt applications that contain chained xslt transformations
		 */
		if (!concurrentXSLTapplications.isEmpty()){
			html = new StringBuilder();
			html.append("<p>The following Mediaiton Modules contain chained XSL Transformation Mediation Primitives:"); //$NON-NLS-1$
			for (String application : concurrentXSLTapplications){
				html.append( "<li>" + application + "</li>");
			}
			html.append("<p>If applicable, combining these XSLT Mediation primitives can significantly improve runtime performance.</p>");
			result.add(new QuerySpec("Chained XSL Transformation Mediation Primitives", new TextResult(html
					.toString(), true)));
		}
		
		/* ********************************************************************************
		 * Output - We couldn't find any issues
		 */
		if (xsltOnRootApplications.isEmpty() && concurrentXSLTapplications.isEmpty()){
			html = new StringBuilder();
			html.append("<p>Neither of the following have been detected in the system:");
			html.append("<li>Chained XSL Transformation Mediaiton Primitives</li>");
			html.append("<li>XSL Transformation Mediaiton Primitives performing a transform on the root of the SMO</li>");

			html.append("No design recommendations can be made at this time.</p>");
			result.add(new QuerySpec("No Recommendations", new TextResult(html
					.toString(), true)));
		}
		return result;
	}
}
