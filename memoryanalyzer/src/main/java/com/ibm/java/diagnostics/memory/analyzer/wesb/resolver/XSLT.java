/*
 * Labels XSLT mediation objects by combining the TRACE_MEDIATION_IDENTIFIER field with the
 * xslTransform field. Each field is read through MATHelper and included only when non-empty. A
 * snapshot read failure gives an empty label.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.xslt.XSLTMediation") 
public class XSLT implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try{
			// get name and file attributes
			String name = MATHelper.resolveValueString(object,"TRACE_MEDIATION_IDENTIFIER");
			// Both fields are read raw from the object, with no metadata processing.
			String file = MATHelper.resolveValueString(object,"xslTransform");
				
			// generate resolved string
			if (name == null || name.equals("")) {
				name = "";
			} else {
				// The trailing space separates this part from the file part. Name "X1" with file
				// "t.xsl" gives "name = X1 file = t.xsl".
				name = "name = " + name + " ";
			}
			
			if (file == null || file.equals("")) {
				file = "";
			} else {
				// When only the file is present, the label is just "file = …" with no leading
				// space.
				file = "file = " + file;
			}
			
			// return resolved string
			return name + file;
		
		} catch (SnapshotException e) {
			return "";
		} 
	}		  
}
