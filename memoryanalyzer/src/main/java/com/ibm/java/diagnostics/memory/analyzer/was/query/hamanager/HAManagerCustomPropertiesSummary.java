/*
 * Reports the custom properties found on CoreGroupConfig objects in a heap snapshot, grouped by
 * core group name. execute first returns a warning section when the dump probably lacks memory
 * contents. Otherwise it resolves each config's ivCustomProperties map into string pairs and names
 * them by the stackName of the first MBRStateXchg object that refers to the config. The coreGroups
 * field is rebuilt on each call and then rendered as one HTML text section.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

@Name("Custom Properties")
@Category("IBM Extensions/WebSphere Application Server/HA Manager")
@Help("Displays any defined DCS/HAM/Core Group custom properties\n\n")
public class HAManagerCustomPropertiesSummary extends BasePlugin {
	@Argument
	public ISnapshot _snapshot;
	/**
	 * Maps a core group name to its property map. A later config with the same name replaces an
	 * earlier one, and configs with no MBRStateXchg referrer are left out.
	 */
	private Map<String, Map<String,String>> coreGroups;
	
	
	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec report = new SectionSpec("WebSphere HAM/Core Group Custom Properties");
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			report.add(MATHelper.getPHDWarningSpec());
			report.add(MATHelper.getNoMemoryContentsResult());
			return report;
		}
		
		coreGroups = new HashMap<>();
		StringBuffer buffer = new StringBuffer();
		int cgcList[] = findObjects(_snapshot,"com.ibm.ws.hamanager.runtime.config.CoreGroupConfig");
		IObject cgc = null;		
		Map<String,String> _props;
		List<IObject> inRefs = null;
		String coreGroup = null;
		for (int cgcId : cgcList) {
			cgc = snapshot.getObject(cgcId);
			IObject propMapObject = MATHelper.resolveIObject(cgc, "ivCustomProperties");
			if (propMapObject != null) {
				Map<IObject,IObject> propMap = MATHelper.resolveMap(propMapObject);
				_props = MATHelper.resolveMapWithStringKeysAndValues(propMap); 
				inRefs = getSpecificReferrer(_snapshot, cgc, "com.ibm.ws.dcs.vri.membership.MBRStateXchg");
				// Only the first referrer names the group; with no referrer, these properties are
				// dropped from the report.
				if (inRefs.size() > 0) {
					coreGroup = MATHelper.resolveValueString(inRefs.get(0), "stackName");
					coreGroups.put(coreGroup, _props);
				}
			} else {
				// Added once per config without a property map, so several such configs produce
				// several identical sections.
				report.add(new QuerySpec("Properties", new TextResult("Did not find any custom properties defined.")));
			}
		}
		Set<String> cgs = coreGroups.keySet();
		Set<String>pSet;
		// HashMap iteration, so groups and properties come out in no fixed order. Each group
		// becomes a bold heading with a rule, followed by one indented "key : value" line per
		// property.
		for (String cg : cgs) {
			buffer.append("<b>"+cg+"</b><hr>");
			Map<String,String>p=coreGroups.get(cg);
			pSet = p.keySet();
			for (String val : pSet) {
				buffer.append("&nbsp;&nbsp;&nbsp;"+val+" : "+p.get(val)+"<br>");
			}
		}		
		// The true flag marks the text as HTML so the tags above render; when no groups were
		// found, the section is empty.
		report.add(new QuerySpec("Properties", new TextResult(buffer.toString(),true)));

		return report;
	}
	
	
	
}
