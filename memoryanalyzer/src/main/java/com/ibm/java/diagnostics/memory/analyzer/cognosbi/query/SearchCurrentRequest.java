/*
 * Finds the request text held by a selected heap object and shows it as an XML tree, as a
 * plain-text section, or writes it to a file. execute first asks BIRuleLibrary for the current
 * request. Only when that gives no text and the object's component names include CMScheduleRep
 * does it fall back to getCMScheduleRequest, which scans the object's outbound references. The
 * rows gathered in list along the way are filled by both paths, but only the text in the returned
 * SearchResultValuePair chooses the result.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.XMLTreeResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.SearchResultValuePair;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

@Name("Current")
@Category("IBM Extensions/Cognos Analytics Extensions/Find/Request")
@Help("Search current excuting request in the current thread\n\n")
@CommandName("current_request")
public class SearchCurrentRequest implements IQuery
{
	@Argument
	public ISnapshot snapshot;
	@Argument(isMandatory = true)
	public IObject object;	
	public int maxNestedObjects = 3;
	public int maxNestedXMLElements = 100;
	public int maxSiblingCount = 2000;
	@Argument(isMandatory = false, advice = Argument.Advice.SAVE)
	public File outputFile;
	/**
	 * Defaults to true, so the XML view is the default; outputFile is only consulted when this is
	 * false.
	 */
	@Argument(isMandatory = false)
	public boolean show_XML_Tree = true;
	
	public IResult execute(IProgressListener listener) throws Exception
	{		
		List<String> cmpNames = COGNOSBIHelper.getComponentName(snapshot, object);
		String sectionTitle = "Request";
		String notFound = "Not found ";

		SearchResultValuePair soapObject = BIRuleLibrary.getCurrentRequest(snapshot, object);		
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		// A pair with null text counts as not found, the same as a null pair.
		if (soapObject != null && soapObject.text != null){
			 COGNOSBIHelper.addRow(Arrays.asList(soapObject.addr, soapObject.text), list);
		}
		else if (cmpNames.contains("CMScheduleRep")){
			// The returned pair is never null, but its text stays null when no SDSAddPostMethod
			// reference exists, and the method then ends in the not-found section.
			soapObject = getCMScheduleRequest(object, list);
		}
		
		if (soapObject != null && soapObject.text != null){
			String outxml = soapObject.text;
			// With the tree view off, a given outputFile wins over showing the text; otherwise the
			// text is shown under a title carrying the request address.
			if (!show_XML_Tree){	
				if (outxml != null && outputFile != null)
				{
					COGNOSBIHelper.dumpToFile(outxml, outputFile);	
					// The count reported is the string's length in characters.
					return new TextResult(outxml.length() + " bytes are exported into " + outputFile.getAbsolutePath(), true);
				}
				else if (outxml != null){
					sectionTitle +=  " at " + soapObject.addr;
					return new QuerySpec(sectionTitle, new TextResult(outxml));
				}
			}
			else if (outxml != null){
				try {					
					// extractXML only decides whether a tree can be built; the DOM is parsed from
					// the whole outxml, not from this extract.
					String xmlRequest = COGNOSBIHelper.extractXML(outxml);
					if (xmlRequest==null)return new QuerySpec(sectionTitle, new TextResult(outxml));
					return new XMLTreeResult(snapshot, COGNOSBIHelper.getDOM(outxml));	
				} catch (NullPointerException e){
					return new QuerySpec(sectionTitle, new TextResult(outxml));				
				}
			}
		}
		return new QuerySpec(sectionTitle, new TextResult(notFound));
	}

	/**
	 * Walks the owner's direct references. Each SDSAddPostMethod referent adds a signedRequest row
	 * and overwrites ret, so the last one met is returned. A pendingNotifications_ ArrayList adds
	 * a count row whose number is the length of the last array among the list's referents; for
	 * example a referenced array of length 10 gives "there are 10 pending schedule sync requests".
	 */
	private SearchResultValuePair getCMScheduleRequest(IObject ownerObj,
			List<BITableResultData> list) throws SnapshotException {
		List<NamedReference> outbound = ownerObj.getOutboundReferences();
		String objectAddressLink = MATHelper.getObjectHtmlLink(ownerObj.getObjectId());
		SearchResultValuePair ret = new SearchResultValuePair();
		for (NamedReference n: outbound){
			if ("com.cognos.cm.connectors.SDSConnector.SDSAddPostMethod".equalsIgnoreCase(MATHelper.getClassName(n.getObject()))){
				byte[] request = MATHelper.resolveValueBytes(n.getObject(), "signedRequest_");
				COGNOSBIHelper.addRow(Arrays.asList("signedRequest["+objectAddressLink+"]", new String(request)), list);	
				// The bytes are decoded with the platform default charset.
				ret.text = new String(request);
				ret.addr = objectAddressLink;
			} else if ("pendingNotifications_".equalsIgnoreCase(n.getName()) && 
					"java.util.ArrayList".equalsIgnoreCase(MATHelper.getClassName(n.getObject()))){
				List<NamedReference> arrayElements = n.getObject().getOutboundReferences();
				int size = 0;
				for (NamedReference elRef: arrayElements)
				{
					IObject ele = elRef.getObject();
					if (MATHelper.isArrayObject(ele)){
						IArray arr = (IArray)ele;
						int eleSize = arr.getLength();
						size = eleSize;
					}
				}
				COGNOSBIHelper.addRow(Arrays.asList("pendingNotifications", "there are " + String.valueOf(size) +" pending schedule sync requests"), list);
			}
		}
		return ret;
	}	
}
