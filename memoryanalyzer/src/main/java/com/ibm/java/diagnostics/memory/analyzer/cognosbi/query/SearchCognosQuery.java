/*
 * Looks up the query text linked to a chosen heap object through BIRuleLibrary.getQuery and
 * presents it in one of three forms. If no pair or no text comes back, the result is a "Not found"
 * text section. With show_XML_Tree off, the text is written to outputFile when one is given and
 * the result reports its length and path; without a file, it is shown as plain text. With
 * show_XML_Tree on, the text is parsed into a DOM and shown as an XML tree.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.XMLTreeResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.SearchResultValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Query")
@Category("IBM Extensions/Cognos Analytics Extensions/Find")
@Help("Search query in the current thread\n\n")
@CommandName("search_query_info")
public class SearchCognosQuery implements IQuery {
	@Argument
	public ISnapshot snapshot;
	
	@Argument(isMandatory=true)
	public IObject object;
	
	public int maxNestedObjects = 3;
	public int maxNestedXMLElements = 100;
	public int maxSiblingCount  = 2000;
	
	@Argument(isMandatory=false, advice=Argument.Advice.SAVE)
	public File outputFile;
	
	@Argument(isMandatory=false)
	public boolean show_XML_Tree = true;
	
	public IResult execute(IProgressListener listener) throws Exception {
		String sectionTitle = "Query";
		String notFound="Not found";
		
		SearchResultValuePair soapObject = BIRuleLibrary.getQuery(snapshot, object);
		
		// 1. build a table that includes the following fields,
		//     - object address
		//     - query text
        List<BITableResultData> list = new ArrayList<BITableResultData>();
		
		// The row takes the address and text from the found pair; both null checks keep a missing
		// pair or a pair without text out of the table.
		if (soapObject!=null && soapObject.text!=null)			
			COGNOSBIHelper.addRow(Arrays.asList( soapObject.addr, 
					                             soapObject.text),
					              list);
		
	    // 2. return the output.
		if (soapObject!=null && soapObject.text!=null) {
			String outxml = soapObject.text;
			if(!show_XML_Tree){
				if(outxml!=null && outputFile!=null) {
			        COGNOSBIHelper.dumpToFile(outxml, outputFile);
			        // The reported figure is outxml.length(), a character count of the string,
			        // e.g. a 1200-character query is reported as "1200 bytes are exported into"
			        // the absolute file path.
			        return new TextResult(outxml.length() + " bytes are exported into " + outputFile.getAbsolutePath(),true);	
				} else if (outxml!=null) {
					return new QuerySpec(sectionTitle, new TextResult(outxml));
				}
			} else {
		        if(outxml!=null) {
		    		try {
		    			// If building the DOM or the tree throws a NullPointerException, the raw
		    			// text is returned as a plain text section instead, so the query text
		    			// still appears.
		    			return new XMLTreeResult(snapshot, COGNOSBIHelper.getDOM(outxml));
		    			
		    		} catch (NullPointerException e) {
		    			return new QuerySpec(sectionTitle, new TextResult(outxml));
		    		}
		        }
			}
		}
		
		// Reached when getQuery gives null or a pair whose text is null.
		return new QuerySpec(sectionTitle, new TextResult(notFound));
	}
}
