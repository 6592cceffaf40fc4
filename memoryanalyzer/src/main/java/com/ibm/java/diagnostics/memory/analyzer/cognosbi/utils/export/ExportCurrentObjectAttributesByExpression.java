/*
 * Exports chosen attributes of one object, or of every instance of its class, as a table or a
 * file, optionally keeping only rows that match a regular expression and adding a thread stack
 * link. execute fetches every row through COGNOSBIHelper.getAllRowData, filters them, and then
 * either writes them to outputFile or shows them in a BITableResult. With a non-default
 * histgramBucketSize the rows are bucketed by COGNOSBIHelper.produceHistgram and shown under
 * Bucket/Count headers instead. Primitive arrays skip the attribute path and are read by
 * handlePrimitiveArray.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.export;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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

@Name(value="Objects of Current Class By Expression")
@Category("IBM Extensions/Cognos Analytics Extensions/Export")
@Help(value="ExportObjectAttributes")
@CommandName("ExportObjectAttributes")
public class ExportCurrentObjectAttributesByExpression implements IQuery{
	
	@Argument
	public ISnapshot snapshot;
	@Argument(isMandatory=false)
	public IObject object;
	/**
	 * Comma-separated attribute names; spaces around commas are dropped, so "name , size" gives
	 * ["name","size"].
	 */
	@Argument(isMandatory=true)
	public String userAttrs="";
	/**
	 * Regular expression, matched after lowercasing; empty keeps every row.
	 */
	@Argument(isMandatory=true)
	public String matchExpression="";
	@Argument(isMandatory=true)
	public int maximumOutput=100;
	@Argument(isMandatory=false,advice = Argument.Advice.SAVE)
	public File outputFile;
	@Argument(isMandatory=false)
	public boolean includeThreadInfo=false;
	/**
	 * Read only when includeThreadInfo is true.
	 */
	@Argument(isMandatory=false)
	public boolean runnableOnly=false;
	@Argument(isMandatory=false)
	public int maxStringLength=-1;
	/**
	 * true exports only object; false exports every instance of object's class.
	 */
	@Argument(isMandatory=false)
	public boolean currentObjectOnly=true;
	
	@Argument(isMandatory=false)
	public COGNOSBIHelper.HistogramType histgramBucketSize=COGNOSBIHelper.HistogramType.DEFAULT;
	
	public IResult execute(IProgressListener listener) throws Exception
	{
		String className = MATHelper.getClassName(object);
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		String[] attrsList= userAttrs.split("\\s*,\\s*");
			
		if(!COGNOSBIHelper.isPrimitiveDataType(object))
		{
			int[] ids=null;
			if(currentObjectOnly)
			{
				ids = new int[]{object.getObjectId()};
			}
			else
			{
				ids= COGNOSBIHelper.getObjectIDs(className, snapshot);
			}
			
			// A non-empty filter sets maximumOutput to -1 on this instance, and that -1, not the
			// caller's cap, is what reaches both getAllRowData and output.
			if (!"".equalsIgnoreCase(matchExpression))
			{
				maximumOutput = -1;
			}
			List<List<String>> allrows=COGNOSBIHelper.getAllRowData(ids, attrsList, maximumOutput, outputFile!=null, snapshot, true, maxStringLength);
			// The pattern is compiled from the lowercased expression, so a class such as \D
			// becomes \d; an empty expression never reaches contain because the first test
			// short-circuits.
			Pattern p = Pattern.compile(matchExpression.toLowerCase());
			for (int i =0; i< allrows.size();i++)
			{
				if("".equalsIgnoreCase(matchExpression) || COGNOSBIHelper.contain(allrows.get(i), p))
				{
					if(includeThreadInfo)
					{
						// ids[i] is looked up by row position, so this needs allrows to hold one
						// row per id in the same order.
						String threadStack = COGNOSBIHelper.getThreadStackLink(snapshot.getObject(ids[i]), snapshot, listener);
						// With runnableOnly set, rows whose stack link text lacks "runnable" are
						// dropped; kept rows get the link appended to the end of their own list.
						if(!runnableOnly || (runnableOnly && threadStack.contains("runnable")))
						{
							List<String> rows = allrows.get(i);
							rows.add(threadStack);
							COGNOSBIHelper.addRow(rows,list);
						}
					}
					else
					{
						COGNOSBIHelper.addRow(allrows.get(i), list);
					}
				}
			}
		}
		else 
		{
			list = COGNOSBIHelper.handlePrimitiveArray(object,snapshot,true,maximumOutput);
		}
	
		
		if(outputFile!=null)
		{
			COGNOSBIHelper.output(list,outputFile,maximumOutput);
			return new TextResult("Exported -> " + className +" to "+ outputFile.getAbsolutePath()+" ["+ list.size()+ " rows]",true);
		}
		else{
			List<String> title=new ArrayList<String>();
			// In histogram mode, produceHistgram is given list and returns the bucket value shown
			// in the section title, and the table gets only the two Bucket/Count headers.
			if(histgramBucketSize!=COGNOSBIHelper.HistogramType.DEFAULT)
			{
				title.add("Bucket");
				title.add("Count");
				
				int bucket = COGNOSBIHelper.produceHistgram(list,histgramBucketSize);
				generateChart(list);
				SectionSpec results=new SectionSpec("Export Histgram of Object -> " + className);
				results.add(new QuerySpec("Export Result with bucket " + String.valueOf(bucket), new BITableResult(list,snapshot,false,title.toArray(new String[title.size()]))));
				return results;
			}
			// Headers run: address, id, each user attribute in the order given, Thread when
			// requested, then retained heap.
			title.add("Object Address");
			title.add("Object ID");
			for(String id: attrsList)
			{
				title.add(id);
			}
			if(includeThreadInfo){title.add("Thread");}
			title.add("Retain Heap");
			SectionSpec results=new SectionSpec("Export Object -> " + className);
			results.add(new QuerySpec("Export Result", new BITableResult(list,snapshot,false,title.toArray(new String[title.size()]))));
			
			return results;
		}
	
	}

	private void generateChart(List<BITableResultData> list) {
		List<Double> values=new ArrayList<Double>();
		List<Double> cats=new ArrayList<Double>();
		
		for(BITableResultData row:list)
		{
			values.add(Double.valueOf(row.getValue(1)));
			cats.add(Double.valueOf(row.getValue(0)));
		}
		
			
		System.out.println("hello");
	}
	
}
