/*
 * Query that reports the workflow product's name, version, build date and build level by scanning
 * loaded classes named WASProductInfo in a heap snapshot. It returns an HTML text result built
 * from the first such class whose name field mentions the product, or a fallback message.
 */
package com.ibm.java.diagnostics.memory.analyzer.baw.queries;

import com.ibm.java.diagnostics.memory.analyzer.baw.BAWUtilities;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Collection;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.util.IProgressListener;

@Name("Version")
@Category(BAWUtilities.MENU_NAME)
@Help("Show version information\n\n")
public class Version implements IQuery {

	@Argument
	public ISnapshot snapshot;

	@SuppressWarnings("unchecked")
	public IResult execute(IProgressListener listener) throws Exception {

		// Returns early when the snapshot probably lacks field contents, since the version strings
		// cannot be read then.
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			return new TextResult("Version information only available with core dumps", true);
		}
		
		Collection<IClass> wasProductInfos = snapshot.getClassesByName("com.ibm.websphere.product.WASProductInfo", true);
		// no collection is returned when the class is not in the dump
		if (wasProductInfos != null) {
			for (IClass wasProductInfo : wasProductInfos) {
				String productName = MATHelper.resolveValueString(wasProductInfo, "m_sName");
				// Only the first matching class is reported; any later matches are ignored.
				if (productName != null && productName.contains("Business Automation Workflow")) {
					String result = productName + "<br />";
					// If a field resolves to null, string concatenation prints the word null here
					// instead of failing.
					result += "Version: " + MATHelper.resolveValueString(wasProductInfo, "m_sVersion") + "<br />";
					result+= "Build Date: " + MATHelper.resolveValueString(wasProductInfo, "m_sBuildDate") + "<br />";
					result+= "Build Level: " + MATHelper.resolveValueString(wasProductInfo, "m_sBuildLevel") + "<br />";
					return new TextResult(result, true);
				}
			}
		}

		return new TextResult("Could not find version information", true);
	}
}
