/*
 * Walks outbound references depth-first from a chosen object, down to max_depth levels. For every
 * visited object it asks BIClassFieldQuery for the object's time-like attributes and resolves each
 * one as a long. Values newer than one year before the dump's creation time become rows holding an
 * object link, the attribute name, the formatted time and the elapsed milliseconds. An object's
 * children are processed before the object itself, so deeper objects appear first in the table.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.experiment;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassFieldQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

public class TimeRegistration implements IQuery{
	
	@Argument
	public ISnapshot snapshot;

	@Argument(isMandatory=false)
	public IObject object;
	
	@Argument(isMandatory=false)
	public long max_depth = 3;

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		List<BITableResultData> list = new ArrayList();
		// With no object given, the table is reported empty.
		if(object != null){
			// The starting depth is 0 because the method increments depth on entry.
			discoveryTimeAttributes(object, list,0);
		}
		
		return new QuerySpec(new StringBuilder("The following attritbutes look like timestamp").toString(), 
				new BITableResult(list, snapshot, new String[] {"ClassName", "Attribute", "Time", "Elapsed Time"}));
		
		
	}
	private List<BITableResultData> discoveryTimeAttributes(IObject obj, List<BITableResultData> list, int depth) throws Exception, SnapshotException {
		depth ++;
		if(depth>this.max_depth){
			return list;
		}
		
		int [] outbounds =  snapshot.getOutboundReferentIds(obj.getObjectId());
		for(int i=0;i<outbounds.length;i++){
			try{
				IObject o = this.snapshot.getObject(outbounds[i]);
				if(MATHelper.isClassObject(o)){
					continue;
				}
				discoveryTimeAttributes(o, list, depth);
			}
			catch(Exception e){
				continue;
			}
		}
		
		// Any failure in the field lookup drops only the remaining rows for this object; rows
		// already added from its children stay.
		try{
			String className = MATHelper.getClassName(obj);
			BIClassFieldQuery fldQuery = new BIClassFieldQuery(className, this.snapshot);
			List<String> fs = fldQuery.getTimeLikeObjectAtttributes(true, snapshot);
			
			long baselineTimeStamp = COGNOSBIHelper.getDumpCreateTime(this.snapshot);
			for(String attr:fs){
				Long attrValue = MATHelper.resolveValueLong(obj, attr);
				if(attrValue == null)
					continue;

				// only values within the year before the dump time
				if(attrValue >  baselineTimeStamp - 24L*60*60*1000*365){
					String objlink = MATHelper.getObjectHtmlLink(obj.getObjectAddress(),MATHelper.getClassName(obj)+"@"+ COGNOSBIHelper.toHexShort(obj.getObjectAddress()));
					// For example, a value 5000 ms before the dump time gives an elapsed time of
					// 5000.
					long elapsedTime = baselineTimeStamp - attrValue;
					COGNOSBIHelper.addRow(Arrays.asList(new String[] {objlink, 
							attr, 
							COGNOSBIHelper.getTimeStringWithLocalTimeZone(attrValue, snapshot), 
							String.valueOf(elapsedTime) }), list);
				}
			}
		}
		catch(Exception e1){
			
		}
			
		
		return list;
	}
}
