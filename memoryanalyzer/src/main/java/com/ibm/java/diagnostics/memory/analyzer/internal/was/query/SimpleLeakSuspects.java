/*
 * Runs the leak suspects analysis and renders each suspect as an HTML paragraph. The paragraph
 * gives the suspect's name, instance count, retained heap and optional accumulation point and
 * suspect collection. LeakSuspectsJSON first computes the suspects and then turns them into maps
 * of named values, which this query reads by key. A per-suspect set removes names already printed,
 * so the same name isn't repeated within one paragraph.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was.query;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

/**
 * List simple leak suspects
 */
@Name("Simple Leak Suspects")
@Category("IBM Extensions/Utilities")
@Help("Print simple leak suspects\n\n")
public class SimpleLeakSuspects implements IQuery
{
	/**
	 * Separates suspect paragraphs in the generated text using the platform's line separator.
	 */
	private static final String newline = System.getProperty("line.separator");
	
	/**
	 * At most two decimals, for example 45.678 becomes "45.68" and 2.0 becomes "2".
	 */
	private static final DecimalFormat df = new DecimalFormat("#.##");
	private static final DecimalFormat commas = new DecimalFormat("#,###");
	
	private static final double KB = 1024;
	private static final double MB = KB * KB;
	private static final double GB = MB * KB;
	
	@Argument
	public ISnapshot snapshot;
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception
	{
        StringBuilder sb = new StringBuilder();
        
        List<Map<String, Object>> suspects = LeakSuspectsJSON.getSuspectsJSON(snapshot, LeakSuspectsJSON.runSuspects(snapshot, listener));
        sb.append("<p>Suspects: " + suspects.size() + "</p>");
        
        for (int i = 0; i < suspects.size(); i++)
        {
	        // Fresh for each suspect, so a name can still reappear in a later suspect's paragraph.
	        Set<String> used = new HashSet<String>();
	        
	        Map<String, Object> suspect = suspects.get(i);
	        sb.append(newline + newline + "<p>Suspect #" + (i + 1) + ": ");
	        
	        sb.append("<b>" + getAndUse((String)suspect.get("TechnicalName"), used) + "</b>");
	        
	        int numberOfObjects = (Integer)suspect.get("NumberOfObjects");
	        // The instance count is shown only for groups of more than one object; for example,
	        // 12345 prints as "12,345".
	        if (numberOfObjects > 1)
	        	sb.append(" (in " + commas.format(numberOfObjects) + " instances)");
	        
	        // RetainedHeapPercent is a fraction: 0.4567 prints as "45.67%".
	        sb.append(" retains <b>" + df.format((Double)suspect.get("RetainedHeapPercent") * 100) + "% (" + formatBytes((Long)suspect.get("RetainedHeap")) + ")</b> of live heap.");
	        
	        String accumulationPoint = getAndUse((String)suspect.get("AccumulationPointTechnicalName"), used);
	        if (accumulationPoint != null)
	        	sb.append(" This accumulates into <b>" + accumulationPoint + "</b>.");
	        
	        String suspectCollection = getAndUse((String)suspect.get("SuspectCollectionTechnicalName"), used);
	        if (suspectCollection != null)
	        {
	        	sb.append(" Along the shortest path to a garbage collection root, there is a collection <b>" + suspectCollection + "</b>.");
	        
	        	String suspectCollectionIncomingReference = getAndUse((String)suspect.get("SuspectCollectionIncomingReferenceTechnicalName"), used);
	        	if (suspectCollectionIncomingReference != null)
	        		sb.append(" An incoming reference into this collection is <b>" + suspectCollectionIncomingReference + "</b>.");
	        }
	        
	        sb.append("</p>");
        }
        
        // The second argument marks the text as HTML, so the tags are rendered rather than shown.
        return new TextResult(sb.toString(), true);
	}
	
	// returns null for values already printed for the current suspect
	private static String getAndUse(String value, Set<String> used)
	{
		// A null value passes through as null, and the callers then skip that sentence.
		if (used.contains(value))
			return null;
		used.add(value);
 		return value;
	}
	
	private static String formatBytes(long bytes)
	{
		// Picks the largest unit the value reaches. For example, 1536 bytes gives 1536 / 1024 =
		// 1.5, which prints as "1.5 KB", while 1023 stays as "1023 B".
		if (bytes >= GB)
		{
			return df.format(bytes / GB) + " GB";
		}
		if (bytes >= MB)
		{
			return df.format(bytes / MB) + " MB";
		}
		if (bytes >= KB)
		{
			return df.format(bytes / KB) + " KB";
		}
		return String.valueOf(bytes) + " B";
	}
}
