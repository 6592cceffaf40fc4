/*
 * Builds up to two single-row tables from a snapshot, each taken from the first non-class instance
 * of a connection class: one for a data source connection and one for an MDDS connection. Both
 * builders read the same nine attribute names. Each attribute is first looked up as a referenced
 * object's value field, then through a further value reference's _value field, and an empty string
 * is used when both fail. execute puts each non-null table into one section, and adds a
 * placeholder entry only when both are null.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.dataAccess;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("DatabaseConnection")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Data Access")
@CommandName("DatabaseConnection")
@Help("Data Base Connection Information")
public class DatabaseConnectionUsage implements IQuery
{
	/**
	 * Injected by the query framework; both table builders read instances from it.
	 */
	@Argument
    public ISnapshot snapshot;
	
	public IResult execute(IProgressListener listener) throws Exception 
	{
		// The database table is built and added first, so it appears above the MDDS table in the
		// section.
		BITableResult databaseConnectionInfo = createDatabaseConnectionInfo();
		BITableResult mddsConnectionInfo = createMDDSConnectionInfo();
		SectionSpec results = new SectionSpec("Connection Info");
		if(databaseConnectionInfo != null)
			results.add(new QuerySpec("Database Connection Setting",databaseConnectionInfo));
		if(mddsConnectionInfo != null)
			results.add(new QuerySpec("MSSA Connection Information",mddsConnectionInfo));
		// Keeps the section from being empty when neither class has an instance in the heap.
		if(databaseConnectionInfo == null && mddsConnectionInfo == null)
		{
			results.add(new QuerySpec("no object found", new TextResult("")));
		}
		return results;
	}
	
	// return the first instance of this type object
	private BITableResult createMDDSConnectionInfo() throws Exception
	{
		List <BITableResultData> list = new ArrayList<BITableResultData>();
        String[] attributes = new String[]{"searchPath", "storeID", "defaultName", "tenantID","connectionString", "openConnectionCommands", "openSessionCommands", "closeConnectionCommands", "closeSessionCommands"};
		String className = "com.cognos.xqe.data.providers.olap.mdds.MDDSConnection";
		// The raw ids are filtered by instanceIDs first, so objIDs[0] is always an instance and
		// never the class object.
		int[] objIDs = instanceIDs(COGNOSBIHelper.getObjectIDs(className, this.snapshot));
		List <String> row = new ArrayList<String>();
		if(objIDs.length > 0)
		{
			IObject o = this.snapshot.getObject(objIDs[0]);
			
			// Every attribute adds exactly one cell, so a found instance always yields nine cells
			// that line up with the attributes header.
			for(String attr : attributes)
			{
				List<String> refers = new ArrayList<String>();
				refers.add(attr);
				String val = MATHelper.resolveValueRefString(o, refers, "value");
				if(val != null)
					row.add(val);
				else
				{
					// The path becomes [attr, "value"], so the second lookup reads _value one
					// object deeper; for example, a wrapped connectionString is read from
					// connectionString.value._value.
					refers.add("value");
					val =  MATHelper.resolveValueRefString(o, refers, "_value");
					if(val != null)
						row.add(val);
					else
						row.add("");
				}
			}
		}
		
		// The row is non-empty only when an instance was found, because the loop always adds nine
		// cells; null tells execute to leave this table out.
		if(row.size() > 0)
		{
			COGNOSBIHelper.addRow(row, list);
			return new BITableResult(list, this.snapshot, false, attributes);
		}
		return null;
	}
	
	private BITableResult createDatabaseConnectionInfo() throws Exception, SnapshotException
	{
		List <BITableResultData> list = new ArrayList<BITableResultData>();
        String[] attributes = new String[]{"searchPath", "storeID", "defaultName", "tenantID","connectionString", "openConnectionCommands", "openSessionCommands", "closeConnectionCommands", "closeSessionCommands"};

		// Same steps as createMDDSConnectionInfo; only the class looked up differs.
		String className = "com.cognos.developer.schemas.bibus._3.DataSourceConnection";
		int[] objIDs = instanceIDs(COGNOSBIHelper.getObjectIDs(className, this.snapshot));
		List <String> row = new ArrayList<String>();
		if(objIDs.length > 0)
		{
			IObject o = this.snapshot.getObject(objIDs[0]);
			
			for(String attr : attributes)
			{
				List<String> refers = new ArrayList<String>();
				refers.add(attr);
				String val = MATHelper.resolveValueRefString(o, refers, "value");
				if(val != null)
					row.add(val);
				else
				{
					refers.add("value");
					val =  MATHelper.resolveValueRefString(o, refers, "_value");
					if(val != null)
						row.add(val);
					else
						row.add("");
				}
			}
		}
		
		if(row.size() > 0)
		{
			COGNOSBIHelper.addRow(row, list);
			return new BITableResult(list, this.snapshot, false, attributes);
		}
		return null;
	
	}

	/** The ids that are no class objects (getObjectIDs gives the class objects too). */
	private int[] instanceIDs(int[] ids)
	{
		// Keeps the original order of the ids and drops each id that the snapshot reports as a
		// class.
		return java.util.Arrays.stream(ids).filter(id -> !this.snapshot.isClass(id)).toArray();
	}
}
