/*
 * Finds every com.ibm.ws.classloader.CompoundClassLoader instance in the snapshot and keeps those
 * that CompoundClassLoader.isLiveLoader reports as not live, treating them as leaked. With none
 * left it returns a one-line text section. With debug set it returns text sections listing
 * deployed applications, class loader managers, app loaders and module loaders. Otherwise it shows
 * the paths from the leaked loaders to GC roots.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.PathToGCRootsTree;
import com.ibm.java.diagnostics.memory.analyzer.was.resolver.CompoundClassLoader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Presents a list of leaked app class loaders and path to GC roots
 * 
 */
@Name("Paths to Leaked Application Class Loaders (Experimental)")
@Category("IBM Extensions/WebSphere Application Server/Class Loaders")
@Help("List all leaked application classloaders with path to GC roots.\n\n")
public class LeakedCompoundClassLoaders extends BasePlugin {
	@Argument
	public ISnapshot snapshot;
	
	/**
	 * Replaces the GC root paths with listings of the state the liveness check draws on; it only
	 * takes effect when at least one leaked loader is found.
	 */
	@Argument
	public boolean debug;

	public IResult execute(IProgressListener listener) throws Exception {
		
		int[] ccls = findObjects(snapshot, "com.ibm.ws.classloader.CompoundClassLoader");
		List<Integer> list = new ArrayList<Integer>();
		for (int ccl : ccls) {
			IObject loader = snapshot.getObject(ccl);
			if (!CompoundClassLoader.isLiveLoader(loader)) {
				list.add(ccl);
			}
		}
		
		// Converted to an int array because the path tree takes the object ids as int[].
		int[] filteredCCLs = getArrayIntegers(list);
		
		if (filteredCCLs.length == 0) {
			SectionSpec result = new SectionSpec("Application Class Loader Leaks");
			result.add(new QuerySpec("Application Class Loader Leaks", new TextResult("No leaking application Class Loaders found\n")));
			return result;
		} else {
			// The non-debug result passes all leaked loaders together as roots of one
			// path-to-GC-roots tree.
			if (debug) {
				SectionSpec result = new SectionSpec("Application Class Loader Leaks");

				result.add(new QuerySpec("Deployed applications", new TextResult(CompoundClassLoader.getDeployedApplications(snapshot)
						.toString())));
				result.add(new QuerySpec("Class loader managers", new TextResult(CompoundClassLoader.getClassLoaderManagers(snapshot)
						.toString())));
				result.add(new QuerySpec("App loaders", new TextResult(CompoundClassLoader.getAppLoaders(snapshot)
						.toString())));
				result.add(new QuerySpec("Module loaders", new TextResult(CompoundClassLoader.getModuleLoaders(snapshot)
						.toString())));

				
				return result;
			} else {
				// TODO possibly produce a PathToGCRootsTree for each element individually?
				return new PathToGCRootsTree(snapshot, filteredCCLs, listener);
			}
		}
	}
}
