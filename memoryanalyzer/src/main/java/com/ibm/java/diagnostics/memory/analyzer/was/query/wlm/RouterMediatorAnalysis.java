/*
 * A Memory Analyzer query that counts the keys of the static memberOutstandingCount map in every
 * class named RouterMediator found in the snapshot. Each key is grouped by its keyToString text.
 * Where that text holds the inUseMemberDistinction marker, the text is cut down to a thread pool
 * name by extractThreadPool. One HashMap gathers the counts across all matching classes. It is
 * then sorted by count, highest first, and written out as an HTML ordered list. Problems are
 * written into the result text rather than thrown.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.wlm;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.mat.inspections.collectionextract.CollectionExtractionUtils;
import org.eclipse.mat.inspections.collectionextract.ExtractedMap;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Router Mediator Analysis")
@Category("IBM Extensions/WebSphere Application Server/WLM")
@Help("Analyze the use of WLM Router Mediator.\n\n")
/**
 * A plugin to analyze use of WLM Router Mediator.
 * 
 *
 */
public class RouterMediatorAnalysis extends BasePlugin {

	public static final String ROUTER_MEDIATOR_CLASS = "com.ibm.ws.cluster.selection.RouterMediator";

	public static final String MAP_FIELD = "memberOutstandingCount";

	public static final String KEY_TO_STRING_SEARCH = "inUseMemberDistinction=";

	/**
	 * Matches a hyphen, one or more digits and a closing brace. Splitting "pool-1-thread-1016}" on
	 * it matches only "-1016}", because "-1" is followed by "-" and not "}". Element 0 is
	 * therefore "pool-1-thread".
	 */
	private static final Pattern threadPoolPattern = Pattern.compile("-[0-9]+}");
	
	@Argument public ISnapshot snapshot;

	public IResult execute(IProgressListener listener) throws Exception {
		StringBuilder result = new StringBuilder();
		IClass[] classes = BasePlugin.findClasses(snapshot, ROUTER_MEDIATOR_CLASS, false);
		Map<String,Integer> counts = new HashMap<String,Integer>();
		// Several classes can share this name, for example when different class loaders load it.
		// Their map keys are merged into the same counts.
		if (classes.length > 0) {
			for (IClass routerMediator : classes) {
				// resolveValue on the class object reads the static field. A null result, meaning
				// the field is missing or holds null, produces the error text below instead of a
				// count.
				IObject memberOutstandingCount = (IObject)routerMediator.resolveValue(MAP_FIELD);
				
				if (memberOutstandingCount != null) {
					ExtractedMap map = CollectionExtractionUtils.extractMap(memberOutstandingCount);
					// The progress task restarts for each matching class, sized to that class's
					// map.
					listener.beginTask("Processing " + ROUTER_MEDIATOR_CLASS, map.size());
					for (Iterator<Map.Entry<IObject,IObject>> iterator = map.iterator(); iterator.hasNext();) {
						Map.Entry<IObject,IObject> entry = iterator.next();
						IObject key = entry.getKey();
						String keyToString = MATHelper.resolveValueString(key, "keyToString");
						
						// Keys whose keyToString is null or empty are counted under "Unknown".
						// Keys without the marker are counted under their full text.
						String threadPool = "Unknown";

						if (keyToString != null && !keyToString.equals("")) {
							if (keyToString.contains(KEY_TO_STRING_SEARCH)) {
								threadPool = extractThreadPool(keyToString);
							}
							else {
								threadPool = keyToString;
							}
						}
						Integer count = counts.get(threadPool);
						// The first time a name is seen it has no entry, so the stored count
						// becomes 1.
						if (count == null) {
							count = 0;
						}
						counts.put(threadPool, count+1);
						listener.worked(1);
					}
					listener.done();
				}
				else {
					result.append("ERROR: " + MAP_FIELD + " field not found. Is this a PHD? A full core dump is required.");
				}
				
			}
			// The map is also empty when every field lookup failed. In that case the "Zero
			// entries" line follows the error text.
			if (counts.size() > 0) {
				List<Map.Entry<String,Integer>> countsList = new ArrayList<Map.Entry<String,Integer>>();
				for (Map.Entry<String,Integer> entry: counts.entrySet()) {
					countsList.add(entry);
				}
				// Sorts by count, highest first. List.sort is stable, so names with equal counts
				// keep the HashMap's iteration order.
				countsList.sort(new Comparator<Map.Entry<String,Integer>>() {
					@Override
					public int compare(Map.Entry<String,Integer> x, Map.Entry<String,Integer> y) {
						return y.getValue().compareTo(x.getValue());
					}});
				

				result.append("<p>Number of unique keys (thread pool names in the case of inUseMemberDistinction) in " + ROUTER_MEDIATOR_CLASS + " classes' " + MAP_FIELD + " maps</p><ol>");
				
				for (Map.Entry<String,Integer> entry: countsList) {
					result.append("<li>" + entry.getKey() + " = " + entry.getValue() + "</li>");
				}
				
				result.append("</ol>");
			}
			else {
				result.append("<p>Zero entries in " + ROUTER_MEDIATOR_CLASS + "</p>");
			}
		}
		else {
			result.append("ERROR: " + ROUTER_MEDIATOR_CLASS + " not found in dump");
		}
		// The true flag tells the TextResult to render the text as HTML, which the <p>, <ol> and
		// <li> tags need.
		return new TextResult(result.toString(), true);
	}

	/**
	 * Extract the thread pool name from the keyTostring string
	 * 
	 * The string is in format
	 *   {ORIGINAL_IOR_MEMBER=ORIGINAL_IOR_MEMBER, inUseMemberDistinction=pool-1-thread-1016}
	 *   
	 * @param keyToString The {@link String} to extract the thread pool
	 * @return The {@link String} containing the thread pool
	 */
	public static String extractThreadPool(String keyToString) {
		// For the documented example, the text after "inUseMemberDistinction=" is
		// "pool-1-thread-1016}", and the split gives "pool-1-thread".
		int i = keyToString.indexOf(KEY_TO_STRING_SEARCH);
		if (i != -1) {
			String threadName = keyToString.substring(i+KEY_TO_STRING_SEARCH.length());
			// Trim off the trailing -%d} 
			String threadPoolName = threadPoolPattern.split(threadName)[0];
			return threadPoolName;
		}
		// execute calls this only after checking that the marker is present, so that path never
		// reaches this throw.
		throw new RuntimeException("Unexpected format: " + keyToString);
	}

	/**
	 * Prints "pool-1-thread" for the sample key.
	 */
	public static void main(String... args) throws Throwable {
		String test = "{ORIGINAL_IOR_MEMBER=ORIGINAL_IOR_MEMBER, inUseMemberDistinction=pool-1-thread-1016}";
		System.out.println(extractThreadPool(test));
	}

}
