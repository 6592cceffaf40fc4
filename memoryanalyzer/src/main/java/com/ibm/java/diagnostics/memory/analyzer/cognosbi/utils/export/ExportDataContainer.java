/*
 * Exports the elements of a container object, such as an object array or a BitSet, either into a
 * file or as a table, as an Eclipse Memory Analyzer query. execute sends BitSet objects to
 * handleBitSetObject and primitive arrays to COGNOSBIHelper.handlePrimitiveArray. For any other
 * container it collects the member object ids, reads the chosen attributes of each through
 * COGNOSBIHelper.getAllRowData, and keeps the rows that match matchExpression. Those rows are then
 * written to outputFile, bucketed into a histogram, or shown with one header per attribute.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.export;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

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

@Name(value="Data Container")
@CommandName("ExportDataContainer")
@Category("IBM Extensions/Cognos Analytics Extensions/Export")
@Help(value="Export data container element to a file.\n\n")
public class ExportDataContainer implements IQuery{
	@Argument
	public ISnapshot snapshot;
	
	@Argument(isMandatory=true)
	public IObject object;
	/**
	 * By default each element's key and value attributes are read.
	 */
	@Argument(isMandatory=true)
	public String userAttrs="key,value";
	@Argument(isMandatory=true)
	public String matchExpression="";
	@Argument(isMandatory=true)
	public int maximumOutput=50000000;
	
	@Argument(isMandatory=false,
			advice = Argument.Advice.SAVE)
	public File outputFile;
	/**
	 * Passed unchanged to getAllRowData.
	 */
	@Argument(isMandatory=true)
	public int maxStringLength=-1;
	
	@Argument(isMandatory=false)
	public COGNOSBIHelper.HistogramType histgramBucketSize=COGNOSBIHelper.HistogramType.DEFAULT;

	public IResult execute(IProgressListener listener) throws Exception
	{
		List<BITableResultData> list=new ArrayList<BITableResultData>();
		String[] attrsList=userAttrs.split("\\s*,\\s*");
		// The class name is compared case-insensitively, and this branch returns before any other
		// argument is read, outputFile included.
		if("java.util.BitSet".equalsIgnoreCase(MATHelper.getClassName(object)))
		{
			return handleBitSetObject(list);
		}
		else
		{
			if(!COGNOSBIHelper.isPrimitiveDataType(object))
			{
				IObject[] members=COGNOSBIHelper.getArrayObjectList(object);
				// datalimit is the smaller of maximumOutput and the member count; 100 with 1,200
				// members gives 100 ids, while the default 50,000,000 gives all 1,200.
				int datalimit=maximumOutput;
				if(maximumOutput > members.length)
				{
					datalimit=members.length;					
				}
				
				// This runs after datalimit is fixed, so ids stay capped by the original value,
				// while maximumOutput, as seen by getAllRowData, output and the result message,
				// becomes the member count.
				if(!"".equalsIgnoreCase(matchExpression))
				{
					maximumOutput=members.length;
				}

				int[] ids=new int[datalimit];
				for(int i=0;i<datalimit;i++)
				{
					ids[i]=members[i].getObjectId();				
				}
				
				
				List<List<String>> allrows=COGNOSBIHelper.getAllRowData(ids, attrsList, maximumOutput, outputFile!=null, snapshot,true,maxStringLength);
				Pattern p=Pattern.compile(matchExpression.toLowerCase());
				for (int i =0; i< allrows.size();i++)
				{
					// An empty expression keeps every row without compiling a match against it.
					if("".equalsIgnoreCase(matchExpression))
					{
						COGNOSBIHelper.addRow(allrows.get(i), list);
					}
					else
					{
						if(COGNOSBIHelper.contain(allrows.get(i), p))
						{
							COGNOSBIHelper.addRow(allrows.get(i), list);
						}
					}
				}
			}
			else 
			{
				// Primitive arrays are read with the flag set to false.
				list = COGNOSBIHelper.handlePrimitiveArray(object,snapshot,false,maximumOutput);
			}
			
			
			if(outputFile!=null)
			{
				COGNOSBIHelper.output(list,outputFile,maximumOutput);
				return new TextResult("Exported -> " + object.toString() +" truncated to "+maximumOutput+" into "+ outputFile.getAbsolutePath()+" ["+ list.size()+ " rows]",true);
			}
			else{
				List<String> title=new ArrayList<String>();
				// In histogram mode, produceHistgram is given list and returns the bucket value
				// shown in the section title, and the table gets only Bucket/Count headers.
				if(histgramBucketSize!=COGNOSBIHelper.HistogramType.DEFAULT)
				{
					title.add("Bucket");
					title.add("Count");
					
					int bucket = COGNOSBIHelper.produceHistgram(list,histgramBucketSize);
					SectionSpec results=new SectionSpec("Export Histgram of Object -> " + object.toString());
					results.add(new QuerySpec("Export Result with bucket " + String.valueOf(bucket), new BITableResult(list,snapshot,false,title.toArray(new String[title.size()]))));
					return results;
				}
				// Headers run: address, id, each user attribute in the order given, then retained
				// heap.
				title.add("Object Address");
				title.add("Object ID");
				for(String id: attrsList)
				{
					title.add(id);
				}
				title.add("Retain Heap");
				SectionSpec results=new SectionSpec("Export Object -> " + object.toString());
				results.add(new QuerySpec("Export Result", new BITableResult(list,snapshot,false,title.toArray(new String[title.size()]))));
				
				return results;
			}

			
		}
	}

	private IResult handleBitSetObject(List<BITableResultData> list) throws SnapshotException {
		long[] numbers = MATHelper.getBitSetFromObject(object);
		// A null array means the BitSet could not be read, and a text message is returned in place
		// of a table.
		if(numbers==null)
		{
			return new TextResult("Can not resolve object-> " + object.toString()+" please contact Cognos support L3");
		}
		else
		{
			// Each long becomes a one-cell row under the single "Numbers" header, so three longs
			// give three rows.
			for(int i=0;i<numbers.length;i++) {
				COGNOSBIHelper.addRow(Arrays.asList(new String[]{String.valueOf(numbers[i])}),list);
			}
		}

		List<String> title=new ArrayList<String>();
		title.add("Numbers");
		SectionSpec results=new SectionSpec("Export Bitset Object -> " + object.toString());
		results.add(new QuerySpec("Export Result", new BITableResult(list,snapshot,false,title.toArray(new String[title.size()]))));

		return results;
	}
	

}
