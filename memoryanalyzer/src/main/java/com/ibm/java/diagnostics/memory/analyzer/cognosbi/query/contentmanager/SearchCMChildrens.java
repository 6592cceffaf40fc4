/*
 * Lists the direct children of one cache entry chosen by the user, one table row per child,
 * showing its address, CMID, type name, localized name, parent CMID and decoded flag bits. execute
 * checks that the object belongs to one of three cache entry classes. It then follows firstChild
 * and the sibling chain to gather every child before emitting at most maximumChildren rows.
 * constructBitString turns each child's "bits" field into a "|"-joined list of flag names.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.CMCacheEntry;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Search all child objects in current CMCacheEntry")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("SearchChildObjectInCMCache")
@CommandName("SearchChildObjectInCMCache")
public class SearchCMChildrens implements IQuery{


	@Argument
	public ISnapshot snapshot;
	
	@Argument(isMandatory = true)
	public IObject object;

	/**
	 * Upper limit on emitted rows. The whole sibling chain is still walked, and a value of zero or
	 * less yields an empty table.
	 */
	@Argument(isMandatory = false)
	public int maximumChildren = 1000;

	private HashMap<Integer, String> classIDCache;

	
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		
		
		
		classIDCache = COGNOSBIHelper.initClassIDNameCache(snapshot);
		
		// Only the keys are used, as an exact match on the class name; the attribute path values
		// are not read here.
		HashMap<String, String[]> searchArea = new HashMap<String, String[]>();
		
		searchArea.put("com.cognos.cm.cache.entry.LinkedCacheEntry",
				"mlStrings.head.value, objectId,parent.objectId,type,mlStrings.head.timestampValue".split("\\s*,\\s*"));
		searchArea.put("com.cognos.cm.cache.entry.UnsortedChildrenCacheEntry",
				"mlStrings.entry.value, objectId,parent.objectId,type,mlStrings.entry.timestampValue".split("\\s*,\\s*"));
		searchArea.put("com.cognos.cm.cache.entry.BaseCacheEntry",
				"mlStrings.entry.value, objectId,parent.objectId,type,mlStrings.entry.timestampValue".split("\\s*,\\s*"));
		
		if(!searchArea.containsKey(MATHelper.getClassName(object))){
			throw new Exception("Invalid Object");
		}
		
		// The chain starts at firstChild. An entry without children gives an empty table.
		IObject obj = MATHelper.resolveIObject(object, "firstChild");
		
		ArrayList<IObject> children = new ArrayList<IObject>();
		
		// walk the sibling chain until it ends or hits an invalid entry
		while(obj!=null && !"com.cognos.cm.cache.entry.InvalidCacheEntry".equalsIgnoreCase(MATHelper.getClassName(obj))){
			children.add(obj);
			obj = MATHelper.resolveIObject(obj, "sibling");
		}
		
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		int count = 0;
		for(IObject child: children){
			
			// The count is raised before the check, so with a limit of 1000, children 1 to 1000
			// are emitted and the loop stops at the 1001st.
			count++;
			
			if(count > maximumChildren){
				break;
			}
			
			Integer objectid = MATHelper.resolveValueInt(child, "objectId");
			Integer pid = MATHelper.resolveValueRefInt(child, Arrays.asList(new String[]{"parent"}), "objectId");
			// The short type is widened to int to look up its name in classIDCache.
			Short objtype = MATHelper.resolveValueShort(child, "type");
			String name = COGNOSBIHelper.resolveMultipleLocaleName(child);
			
			String bitString = constructBitString(child);
			
			// Cell order must match the six titles built below.
			BITableResultData row = new BITableResultData( Arrays.asList(new String[]{
					COGNOSBIHelper.getObjectHtmlLink(child.toString(), child)
					,String.valueOf(objectid)
				,classIDCache.get((int)objtype.shortValue())
				, name
				, String.valueOf(pid)
				, bitString
				
			} ) );
			
			list.add(row);
		}
		
		List<String> title = new ArrayList<String>();
		title.add("Address");
		title.add("CMID");
		title.add("Object Type");
		title.add("Object Name");
		title.add("Parent CMID");
		title.add("Bit String");
		
		SectionSpec results = new SectionSpec("Child entries of " + object.toString());
		results.add(new QuerySpec("Search result",
				new BITableResult(list, snapshot, false, title.toArray(new String[title.size()]))));
		
		return results;
	}

	/**
	 * Decodes the "bits" int through CMCacheEntry and joins the names of the set flags. Every flag
	 * after HasBurstChildren is prefixed with "|", so without that first flag the string begins
	 * with "|" (for example "|HasSecurity|Disabled"). With no flags set it is empty.
	 */
	private String constructBitString(IObject child) throws SnapshotException {
		int bits = MATHelper.resolveValueInt(child,  "bits");
		
		CMCacheEntry checker = new CMCacheEntry(bits);
		
		String ret = "";
		if(checker.getHasBurstChildren()){
			ret += "HasBurstChildren";
		}
		if(checker.getHasBurstChildrenOnly()){
			ret += "|HasBurstChildrenOnly";
		}
		if(checker.getHasChildWithPolicy()){
			ret += "|HasChildWithPolicy";
		}
		if(checker.getHasChildMutex()){
			ret += "|HasChildMutex";
		}
		if(checker.getHasCredNamespace()){
			ret += "|HasCredNamespace";
		}
		if(checker.getHasExclusiveLock()){
			ret += "|HasExclusiveLock";
		}
		if(checker.getHasExID()){
			ret += "|HasExID";
		}
		if(checker.getHasMessage()){
			ret += "|HasMessage";
		}
		if(checker.getHasRecipients()){
			ret += "|HasRecipients";
		}
		if(checker.getHasRecipientsEmail()){
			ret += "|HasRecipientsEmail";
		}
		if(checker.getHasSecurity()){
			ret += "|HasSecurity";
		}
		if(checker.getInCognosNS()){
			ret += "|InCognosNS";
		}
		if(checker.getFirstChildHasMaxName()){
			ret += "|FirstChildHasMaxName";
		}
		if(checker.getDisabled()){
			ret += "|Disabled";
		}
		
		return ret;
	}

}
