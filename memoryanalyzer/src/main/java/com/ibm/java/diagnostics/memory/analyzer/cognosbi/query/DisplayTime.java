/*
 * Shows a time value as a two-column table of Type and Detail rows. The value comes from timeLong
 * when that is non-zero, otherwise from the long field named value on the chosen object. The
 * helper formats it with the snapshot.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.List;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Display Time")
@Category("IBM Extensions/Cognos Analytics Extensions/Utilities")
@Help("Display time information\n\n")
@CommandName("display_time_info")
public class DisplayTime implements IQuery {
	@Argument
	public ISnapshot snapshot;
	@Argument(isMandatory = false)
	public IObject object;
	/**
	 * A value of 0 counts as not given, so an object supplied with it takes over.
	 */
	@Argument(isMandatory = false)
	public long timeLong;

	public IResult execute(IProgressListener listener) throws Exception {
		String sectionTitle = "Time";
		long startTime = timeLong;
		// When timeLong is 0 and no object is given, 0 is passed on to be formatted.
		if(timeLong==0 && object!=null){
			startTime = MATHelper.resolveValueLong(object, "value");
		}
		List<BITableResultData> list = COGNOSBIHelper.displayTime(startTime, snapshot);
			return new QuerySpec(sectionTitle, new BITableResult(list, snapshot, new String[]{"Type","Detail"}));		
	}
}
