/*
 * Exports the attributes of a heap object, or the elements of a primitive array, as an Eclipse
 * Memory Analyzer query. execute picks the rows: primitive data goes through
 * COGNOSBIHelper.handlePrimitiveArray, and other objects go through the inherited getResult, using
 * the field names found by BIClassFieldQuery. resolveResult is the per-object hook that turns one
 * object id into a row. When outputFile is set the rows are written there, otherwise they are
 * shown in a BITableResult section headed by the attribute names.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.export;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.BIBaseResolver;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassBaseQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassFieldQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIMessage;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.File;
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
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name(value="Objects of Current Class")
@Category("IBM Extensions/Cognos Analytics Extensions/Export")
@Help(value="export objects of the current object class")
@CommandName("ExportCurrentObjectClass")
public class ExportCurrentObjectAttributes extends BIClassBaseQuery implements IQuery
{
	
	@Argument(isMandatory=false)
	public IObject object;
	
	@Argument(isMandatory=true)
	public boolean landscape;
	
	/**
	 * When set, execute maps this column name to "timeStamp" in the static
	 * BIMessage.convertFunction map, and the entry stays there after the query returns.
	 */
	@Argument(isMandatory=false)
	public String myTimeColumn=null;

	@Argument(isMandatory=false,advice = Argument.Advice.SAVE)
	public File outputFile;
	/**
	 * Row cap handed both to handlePrimitiveArray and to COGNOSBIHelper.output.
	 */
	@Argument(isMandatory=true)
	public int maximumOutput=50000000;
	
	public IResult execute(IProgressListener listener) throws Exception
	{
		String className = MATHelper.getClassName(object);
		List<BITableResultData> ret=null;
		
		SectionSpec results=new SectionSpec("Object "+ className +"'s attributes");
		String s="";
		if(COGNOSBIHelper.isPrimitiveDataType(object))
		{
			ret = COGNOSBIHelper.handlePrimitiveArray(object,snapshot,true,maximumOutput);
			s="result";
		}
		else 
		{
			BIClassFieldQuery fldQuery=new BIClassFieldQuery(className,snapshot);
			
			List<String> fs=fldQuery.getObjectAtttributes(true, snapshot);
			ret=getResult(className,fs);
			// The header text is taken after getResult runs, so it reflects fs as it stands then;
			// [ObjectID, name] becomes "ObjectID, name", which the table later splits on commas
			// into "ObjectID" and " name", keeping the leading space.
			s=fs.toString().substring(1, fs.toString().length()-1);
			
			if(myTimeColumn!=null)
			{
				BIMessage.convertFunction.put(myTimeColumn,"timeStamp");
			}
		}
		
		if(outputFile!=null)
		{
			COGNOSBIHelper.output(ret,outputFile,maximumOutput);
			return new TextResult("Exported -> " + object.toString() +" to "+ outputFile.getAbsolutePath()+" ["+ ret.size()+ " rows]",true);
		}
		else
		{
			results.add(new QuerySpec("Summary", new BITableResult(ret,snapshot,landscape,s.split(","))));
			return results;
		}
		
	}

	@Override
	protected Integer startExportObject(IObject object) {
		return 0;
	}

	@Override
	protected void resolveResult(List<String> attrs,
			List<BITableResultData> ret,
			int objectId) throws SnapshotException {
		BIBaseResolver resolver=new BIBaseResolver();
		List<String> rowData=new ArrayList<String>();
		IObject object2 = this.snapshot.getObject(objectId);
		// Class objects produce no row at all, so ret can end up with fewer rows than the ids
		// passed in.
		if(MATHelper.isClassObject(object2))return;
		// The first cell is an HTML link labelled with the hex address; it fills the ObjectID
		// column, which is why the loop below skips that attribute.
		String objectLink=MATHelper.getObjectHtmlLink(object2.getObjectAddress(), MATHelper.toHex(object2.getObjectAddress()));
		rowData.add(objectLink);
		
		for(String attr: attrs)
		{
			// The skip is case-insensitive, so "objectid" is also treated as the link column.
			if(attr.equalsIgnoreCase("ObjectID"))continue;
			else
			{
				resolver.setAttribute(attr);
				rowData.add(resolver.resolve(object2));
			}
		}
		BITableResultData biTableResultData = new BITableResultData(rowData);
		// Prepends ObjectID in place so the caller's list, used as the header, has a title for the
		// link cell; attrs [name, size] gives the row [link, name, size] and attrs becomes
		// [ObjectID, name, size], so later calls skip this block. This check is case-sensitive,
		// unlike the skip in the loop.
		if(!attrs.contains("ObjectID"))
		{
			List<String> re=new ArrayList<String>();
			re.add("ObjectID");
			re.addAll(attrs);
			attrs.clear();
			attrs.addAll(re);
		}
		ret.add(biTableResultData);
	}

	
}
