/*
 * Runs the analyzeclleaks mode and passes three user-set limits into the heap configuration before
 * the analysis starts.
 */
package com.ibm.ws.heapdump.mat;

import com.ibm.ws.heapdump.Heap;

import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;

/**
 * Searches for class loader leaks of stopped applications.
 */
@Name("Stopped Application ClassLoader Leaks (WASHDA/WASCCLMLA)")
@Category("IBM Extensions/WebSphere Application Server/Class Loaders")
@CommandName("stopped_application_classloader_leaks")
@Help("-maxLeaks stops searching for leaks after that many have been found. -maxDepth limits the depth of levels to search for paths to each leak. -maxObjects limits the total number of objects to search while processing each leak. -pathtogcroots opens an additional query merging the shortest paths to GC roots for the leaked objects (if using this, consider setting -maxDepth and -maxObjects to a low number such as 2 since the GC roots query will provide richer information).")
public class ClassLoaderLeakQuery extends AbstractTextQuery {

	/**
	 * Caps the objects searched for each leak, while maxLeaks stops the search after that many
	 * leaks and maxDepth bounds the path depth per leak.
	 */
	@Argument
	public int maxObjects = 1000;

	@Argument
	public int maxLeaks = 100;

	@Argument
	public int maxDepth = 10;

	protected String getAnalyzerCommandName() {
		return "analyzeclleaks";
	}

	/**
	 * execute calls this on the bare adapter before the progress wrapper is added, so the three
	 * limits are in place before HeapAnalyzer runs.
	 */
	@Override
	protected void initializeHeap(Heap heap) {
		Heap.Config config = heap.getConfig();
		config.setMaxDepth(maxDepth);
		config.setMaxLeaks(maxLeaks);
		config.setMaxObjects(maxObjects);
	}
	
}
