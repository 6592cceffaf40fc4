/*
 * Scans every byte[] instance in a heap snapshot and orders them by descending retained size. Each
 * array's text is read up to min_length bytes. Arrays longer than min_length+1000 are written to
 * numbered files and listed with a REMOTE_USER value pulled from their text. Arrays whose text
 * contains keyword are listed with session, request and context IDs, remote address and start time
 * parsed from XML-like markers. The two lists become two tables in one report section.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.experiment;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.util.IProgressListener;

public class AnalyzeByteObject implements IQuery {
	
	@Argument
	public ISnapshot snapshot;
	

	/***
	 * Orders objects by descending retained heap size.
	 */
	class HeapSizeComparator implements Comparator<IObject> {
			/**
			 * Retained sizes are looked up in this map, so every compared object must be a key in
			 * it.
			 */
			Map<IObject, Long> base;
		    public HeapSizeComparator(Map<IObject, Long> base) {
		        this.base = base;
		    }

			/**
			 * Never returns 0, so arrays of equal size stay as separate TreeMap keys instead of
			 * collapsing into one entry.
			 */
			@Override
			public int compare(IObject o1, IObject o2) {
				if(base.get(o1) > base.get(o2) ){
					return -1;
				}
				else {
					return 1;
				}
			}
	}
	
	/**
	 * Serves as both the peek length and the size threshold. With the default 1000000, only the
	 * first 1000000 bytes are read, and an array must hold more than 1001000 elements to count as
	 * large.
	 */
	@Argument(isMandatory=true)
	public int min_length = 1000000;
	
	@Argument(isMandatory=true)
	public String keyword = "Envelope";

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		
			String className = "byte[]";
			Collection<IClass> context = snapshot.getClassesByName(className, true);
			Object[] objs = context.toArray();
			// Only the first class returned for the name is scanned.
			IClass connectionPoolClass = (IClass) objs[0];
				
			int[] allObjectIDs = connectionPoolClass.getObjectIds();
			HashMap<IObject, Long> byteObjects = new HashMap<IObject, Long>();
			
			for(int i=0;i<allObjectIDs.length;i++){
				IObject obj = snapshot.getObject(allObjectIDs[i]);
				// Class objects are skipped so that only array instances are measured and read.
				if(MATHelper.isClassObject(obj)){
					continue;
				}
				byteObjects.put(obj, obj.getRetainedHeapSize());
			}
			
			HeapSizeComparator cmp = new HeapSizeComparator(byteObjects);
		    TreeMap<IObject, Long> sorted_map = new TreeMap<IObject, Long>(cmp);
		    sorted_map.putAll(byteObjects);
		    
		    List<BITableResultData> largeFilelist = new ArrayList();
		    List<BITableResultData> fileListWithKeyword = new ArrayList();
		    
		    int i = 0;
			//  Traverse map and print elements
			Set<Map.Entry<IObject, Long>> keys = sorted_map.entrySet();
			for (Map.Entry<IObject, Long> key : keys) {
				IObject object = key.getKey();
				// The bytes are decoded with the platform default charset.
				byte[] b = getCharsFromObject(object,min_length);
				String sData = new String(b);
				object.getRetainedHeapSize();
				
				// arrays longer than min_length
				if(((IPrimitiveArray) object).getLength() > min_length+1000){
					// The counter advances only for large arrays, and it numbers their dump files.
					dumpLargeString(largeFilelist, object, listener, sData, i++);
				}
				
				// search for keywords
				if(sData.indexOf(this.keyword)>=0){
					dumpStringWithKeyword( fileListWithKeyword, object, listener, sData, i);
				}

			}
			
			SectionSpec results = new SectionSpec("Byte Object Analysis");
			
			// The column order matches the row built in dumpLargeString: link, user, retained
			// size.
			String[] largeFileTitle  = {"Object Address", "User", "Heap Size"};
			results.add(new QuerySpec("Byte Object Analysis", new BITableResult(largeFilelist, this.snapshot, false, largeFileTitle)));
			
			String[] fileListWithKeywordTitle = {"Object Address","SessionID", "requestID", "contextID", "REMOTE_ADDR", "startTime"};
			results.add(new QuerySpec("Soap in bytes", new BITableResult(fileListWithKeyword, this.snapshot, false, fileListWithKeywordTitle)));
			
			return results;

	}

	private void dumpStringWithKeyword(List<BITableResultData> list, IObject object, IProgressListener listener, String sData, int i) {
		try {
			/*
				<sessionID value="277453723174"/>
				<requestID value="227976800000"/>
				<contextID value="00aa7299-af67-408a-a3d5-5800c2786656"/>
				<REMOTE_ADDR value="..."/>
				<startTime><![CDATA[2020/07/01 06:25:22:543 EDTJ  ]]></startTime>
				<endTime>2020/07/01 06:25:27:539 EDTJ </endTime>				
			 * */
			
			String sessionID = getID(sData, "<sessionID value=\"","\"/>");
			String requestID = getID(sData, "<requestID value=\"","\"/>");
			String contextID = getID(sData, "<contextID value=\"","\"/>");
			String remote_Adr = getID(sData, "<REMOTE_ADDR value=\"","\"/>");
			String startTime = getID(sData, "<startTime><![CDATA[","]]></startTime>");
			
			// getID returns "NA" for a missing start marker, so a row is dropped only when a
			// marker is present but encloses nothing. If an end marker is missing after its start
			// marker, getID throws, and the catch adds a row with just the histogram link.
			if("".equalsIgnoreCase(contextID)||"".equalsIgnoreCase(sessionID)||"".equalsIgnoreCase(requestID)||"".equalsIgnoreCase(contextID)
			   ||"".equalsIgnoreCase(remote_Adr) ||"".equalsIgnoreCase(startTime)){   
				return;
			}
			
			// If building the thread stack link throws, the catch below still records the object,
			// using a histogram link and blank fields.
			COGNOSBIHelper.addRow(Arrays.asList(new String[] { COGNOSBIHelper.getThreadStackLink(object, this.snapshot, listener),
					  sessionID, requestID, contextID, remote_Adr, startTime}), list);
							
		} catch (Exception e) {
			COGNOSBIHelper.addRow(Arrays.asList(new String[] { MATHelper.getHistogramHtmlLink(object),
					  "", "", "", "", ""}), list);
		}
	}

	private void dumpLargeString(List<BITableResultData> list, IObject object, IProgressListener listener,
			String sData, int i) throws FileNotFoundException, UnsupportedEncodingException {
		/*
		 * <bus:name>REMOTE_USER</bus:name>
				<bus:value xsi:type="soapenc:string" xsi:nil="false">...</bus:value>
				</bus:item>
		 * */
		//extract user IDs
		String user = getUesrInformation(sData);

		// dump file
		i ++;
		// Each large array is written to a fixed directory; no file is written if the directory
		// does not exist.
		try {
			// The caller passes the pre-increment counter and this method adds one, so the first
			// large array goes to out-1, the second to out-2.
			PrintWriter writer = new PrintWriter("c:/111_dump/out-"+String.valueOf(i), "UTF-8");	
			writer.print(sData.trim());
			writer.close();
		} catch (FileNotFoundException e) {
			// directory not available; the row is still added below
		}
		
		try {
			COGNOSBIHelper.addRow(Arrays.asList(new String[] { COGNOSBIHelper.getThreadStackLink(object, this.snapshot, listener),
					  user, String.valueOf(object.getRetainedHeapSize())}), list);
		} catch (Exception e) {
			COGNOSBIHelper.addRow(Arrays.asList(new String[] { MATHelper.getHistogramHtmlLink(object),
					 user, String.valueOf(object.getRetainedHeapSize())}), list);
		}
	}

	private String getUesrInformation(String sData) {
		/*
		 * <bus:name>REMOTE_USER</bus:name>
				<bus:value xsi:type="soapenc:string" xsi:nil="false">...</bus:value>
				</bus:item>
		 * */
		
		String user = "";
		// A match at index 0 is ignored, and the result stays empty when the marker is absent.
		int in = sData.indexOf("REMOTE_USER");
		if(in>0){
			// Only a 100-character window after the marker is searched. For
			// REMOTE_USER</bus:name><bus:value xsi:type="soapenc:string"
			// xsi:nil="false">u1</bus:value>, the text between the first "\">" and "</bus:value"
			// gives u1. Either marker falling outside the window yields an empty string.
			user = sData.substring(in,Math.min(in+100, sData.length()));
			int st = user.indexOf("\">");
			int end =user.indexOf("</bus:value");
			if(st < 0 || end < st + 2){
				return "";
			}
			
			user = user.substring(st+2, end);
		}
		return user;
	}

	/**
	 * Returns the text between the first start marker and the next end marker after it, or "NA"
	 * when the start marker is absent or sits at index 0.
	 */
	private String getID(String sData, String began, String end) {
		String id ="NA";
		int in = sData.indexOf(began);
		if(in>0){
			id = sData.substring(in+began.length());
			int et = id.indexOf(end);
			id = id.substring(0, et);
		}
		return id;
	}
	
	/**
	 * A peekLength of 0 reads the whole array, and a non-array argument yields null. For a
	 * 5-element array with peekLength 3, only elements 0 to 2 are returned. The cast assumes a
	 * byte array.
	 */
	public static byte[] getCharsFromObject(Object o, int peekLength) {
		byte[] result = null;
		if (o != null && o instanceof IPrimitiveArray) {
			IPrimitiveArray arr = (IPrimitiveArray) o;

			if (peekLength == 0 || arr.getLength() <= peekLength) {
				result = (byte[]) arr.getValueArray(0, arr.getLength());
			} else {
				result = (byte[]) arr.getValueArray(0, peekLength);
			}
		}

		return result;
	}

}
