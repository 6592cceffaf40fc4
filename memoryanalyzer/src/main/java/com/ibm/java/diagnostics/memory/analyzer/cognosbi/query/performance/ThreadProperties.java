/*
 * Shows one object's JVM thread properties as a Name/Value table. BIRuleLibrary looks up a map of
 * property names to values for the object, each entry becomes a row, and the rows are added to a
 * single section through COGNOSBIHelper.addToQuerySpec.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.performance;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Thread Properties")
@Category("IBM Extensions/Cognos Analytics Extensions/Performance")
@Help("Thread Properties")
@CommandName("thread_properties")
public class ThreadProperties implements IQuery {
	
	@Argument
	public ISnapshot snapshot;
	
	
	/**
	 * The object whose thread properties are looked up. It is optional and is passed to the lookup
	 * unchanged.
	 */
	@Argument(isMandatory =  false)
	public IObject object;

	public IResult execute(IProgressListener listener) throws Exception {
		
		SectionSpec results = new SectionSpec("Process and Thread Information");

		List<BITableResultData> props = new ArrayList<BITableResultData>();

		String[] threadTitle = new String[] { "Name","Value"};
		HashMap<String, String> threadInfo = BIRuleLibrary.lookingupTimeArrayFromJVMThread(this.object, snapshot,listener);
	    // The rows follow HashMap iteration order, so their order is not fixed between runs.
	    Iterator it = threadInfo.entrySet().iterator();
	    while (it.hasNext()) {
	    	Map.Entry pair = (Map.Entry)it.next();
	    	BITableResultData rec = new BITableResultData(Arrays.asList((String)pair.getKey(),(String)pair.getValue()));
	    	props.add(rec);
	    }
		COGNOSBIHelper.addToQuerySpec(snapshot, "Thread properties",
				results, threadTitle, props);
	     
	    // This replaces the section name given at construction.
	    results.setName("Thread properties");

		return results;
	}
}
