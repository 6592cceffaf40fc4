/*
 * Splits the snapshot's used heap among configured components by class loader, then shows a pie
 * chart, the configured loader definitions, any unmatched loaders and a summary. Each top-level
 * dominator (an object only the root dominates) is charged to a class loader, and per-loader
 * retained sizes are summed in a map keyed by loader id. A first pass matches each loader's
 * "manager.data.symbolicName" value against each component's regex patterns and removes matches,
 * or credits zero-address loaders to "Java runtime" and removes them. A second pass matches what
 * is left by the loader's class name. Whatever neither pass claims stays in the unaccounted total.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.PathfinderClassLoaders;

import java.util.HashMap;
import java.util.List;

import org.eclipse.mat.collect.HashMapIntObject;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.util.IProgressListener;

@Name("Pathfinder Overview")
@Category("IBM Extensions/Pathfinder")
@Help("Provides overview information about Pathfinder\n\n")
public class Pathfinder implements IQuery {

	@Argument
	public ISnapshot snapshot;
	
	public IResult execute(IProgressListener listener) throws Exception {

		SectionSpec result = new SectionSpec("Pathfinder - Overview");		
		PathfinderClassLoaders pfClassLoaders = new PathfinderClassLoaders();
		
		StringBuilder classDefnConfig = new StringBuilder();
		classDefnConfig.append(pfClassLoaders.listClassLoaderDefinitions());
		// Slices are sized against the used heap, so each slice is a share of the whole heap.
		PieFactory pie = new PieFactory(snapshot, snapshot.getSnapshotInfo().getUsedHeapSize());
		HashMap<String, List<String>> components = pfClassLoaders.getClassLoaderDefinitions();
		StringBuilder html = new StringBuilder();
		// Every component starts at zero so later get(...).longValue() calls always find a value
		// to add to.
		HashMap<String, Long> componentsRetained = new HashMap<String, Long>();
		for(String component:components.keySet()){
			componentsRetained.put(component, new Long(0L));
		}
		
		// Starts at the full used heap; each loader matched in either pass subtracts its retained
		// size, so the summary remainder is what no component claimed.
		long remainingToAccountFor = snapshot.getSnapshotInfo().getUsedHeapSize();
		
		// Passing -1 asks for the children of the dominator tree's virtual root, the objects no
		// other single object dominates.
		int[] dominatedIds = snapshot.getImmediateDominatedIds(-1);
		
		//classloader id and retained size
		HashMapIntObject<Node> classloaderDominators = new HashMapIntObject<Node>();
		// A class is charged to its defining loader, a loader to itself, and any other object to
		// its class's loader; e.g. two objects of classes from loader 42 retaining 100 and 250
		// bytes give loader 42 a node of 350.
		for(int dominatedId:dominatedIds){
			int classloaderId = -1;
			if (snapshot.isClass(dominatedId)){
				IClass cl = (IClass)snapshot.getObject(dominatedId);
				classloaderId = cl.getClassLoaderId();
			} else if(snapshot.isClassLoader(dominatedId)){
				classloaderId = dominatedId;
			} else {
				classloaderId = snapshot.getClassOf(dominatedId).getClassLoaderId();
			}
			
			Node node = classloaderDominators.get(classloaderId);
			if(node == null){
				node = new Node(classloaderId, true);
				classloaderDominators.put(classloaderId, node);
			}
			node.retainedHeap += snapshot.getRetainedHeapSize(dominatedId);
		}
		
		// Taken before the passes below remove entries, so it counts all loaders found.
		int numClassDominators = classloaderDominators.size();
		
		//First get things from JRE and match by declared name
		
		int matchedbyDclName = 0;
		for(int classloaderId:classloaderDominators.getAllKeys()){
			Node node = classloaderDominators.get(classloaderId);
			IObject obj = snapshot.getObject(node.objectId);
			String classloaderName = MATHelper.getClassName(obj);
			String dclname = MATHelper.resolveValueString(obj, "manager.data.symbolicName");
			boolean isDealtWith = false;
			// A loader at address zero is credited to "Java runtime" and is also written to the
			// unmatched-loader text with JRU markers.
			if(obj.getObjectAddress() != 0L){
				if(!isDealtWith){
					for(String component:components.keySet()){
						Long thisComponentRetained = componentsRetained.get(component);
						// String.matches needs the whole name to match, e.g. "com\\.ibm\\..*"
						// matches "com.ibm.x" but "ibm" alone matches nothing longer. Components
						// are tried in the map's iteration order and the first match wins; this
						// break leaves only the pattern loop, so the check below ends the
						// component loop.
						for(String packagePattern:components.get(component)){
							if(dclname != null){
								if(dclname.matches(packagePattern)){
									componentsRetained.put(component, new Long(thisComponentRetained.longValue() + node.retainedHeap));
									remainingToAccountFor -= node.retainedHeap;
									matchedbyDclName++;
					        		// Removing the matched loader keeps the second pass from
					        		// crediting it again.
					        		classloaderDominators.remove(classloaderId);	
					        		isDealtWith = true;
					        		break;
                          		}
				        	}  
						}
						if(isDealtWith){
							break;
						}
					}
				}
				 
			}else{
				componentsRetained.put("Java runtime", new Long(componentsRetained.get("Java runtime").longValue() + node.retainedHeap));
				html.append(classloaderName+" ,"+dclname+", JRU, JRU, "+node.retainedHeap+"</br>");
				remainingToAccountFor -= node.retainedHeap;
				classloaderDominators.remove(classloaderId);	
			} 
		}
		
		//Then match the remaining dominators by class loader name
		int matchedbyCLName = 0;
		// Matched loaders are not removed here; a loader with no component match is written to the
		// unknown list with its class and declared names.
		for(int classloaderId:classloaderDominators.getAllKeys()){
			Node node = classloaderDominators.get(classloaderId);
			IObject obj = snapshot.getObject(node.objectId);
			String classloaderName = MATHelper.getClassName(obj);
			String dclname = MATHelper.resolveValueString(obj, "manager.data.symbolicName");
			boolean isDealtWith = false;
			if(!isDealtWith){
				for(String component:components.keySet()){
					Long thisComponentRetained = componentsRetained.get(component);
					for(String packagePattern:components.get(component)){
						if(classloaderName != null){
							if(classloaderName.matches(packagePattern)){
								componentsRetained.put(component, new Long(thisComponentRetained.longValue() + node.retainedHeap));
								remainingToAccountFor -= node.retainedHeap;								
								matchedbyCLName++;
								isDealtWith = true;
								break;
	                      		}
				    	}  
					}
				
					if(isDealtWith){
						break;
					}
				}
				if(!isDealtWith){
					html.append(classloaderName+" ,"+dclname+", UNKNOWN, UNKNOWN, "+node.retainedHeap+" </br>");
				}
			}
		}
		
		StringBuilder summary = new StringBuilder();
		summary.append("Used heap size: "+snapshot.getSnapshotInfo().getUsedHeapSize()+"</br>");
		summary.append("Num of class loader dominators: "+numClassDominators+"</br>");
		summary.append("Num of class loader dominators matched by declared name: "+matchedbyDclName+"</br>");
		summary.append("Num of class loader dominators matched by class loader name: "+matchedbyCLName+"</br>");
		summary.append("Total unaccounted for: "+remainingToAccountFor+" </br>");
		
		// Only components with a positive total get a slice, so components with nothing matched
		// are left out of the chart.
		for(String component:components.keySet()){
        	Long thisComponentRetained = componentsRetained.get(component);
        	if(thisComponentRetained > 0){
        		pie.addSlice(-1, component, 0L, componentsRetained.get(component).longValue());
        	}
        
    	}
		
		result.add(new QuerySpec("Pie Chart", pie.build()));
		result.add(new QuerySpec("Configured class loaders", new TextResult(classDefnConfig.toString(), true)));
		
		// The unknown section appears only when some loader went unmatched or a zero-address
		// loader was listed.
		if(html.length() > 0){
			result.add(new QuerySpec("Unknown class loader dominators", new TextResult(html.toString(), true)));
		}
		result.add(new QuerySpec("Summary", new TextResult(summary.toString(), true)));
		return result;
	}

	
}
