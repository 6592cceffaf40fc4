/*
 * Writes a depth-first dump of everything reachable from one object through outbound references
 * into outputFile, one display name per line and one space of indent per level, then reports how
 * many lines it wrote. startExportObject opens the writers and hands them to the recursive
 * exportObject. The whole walk shares the objSearched id list, a set of visited objects and a
 * Stats counter.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.export;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name(value="Current Object")
@CommandName("ExportCurrentObject")
@Category("IBM Extensions/Cognos Analytics Extensions/Export")
@Help(value="Export current object to a file.\n\n")
public class ExportObjectStrings extends BasePlugin{
	//Ids of objects already visited, to guard against reference loops
	List<Integer> objSearched = new ArrayList<Integer>();
	private static final String	CLAZZ_STRING	= String.class
														.getCanonicalName();
	
	@Argument(isMandatory = true, advice = Argument.Advice.SAVE)
	public File outputFile;

	@Argument(isMandatory = true)
	public IObject object;
	
	/**
	 * Depth starts at 0 and calls return when depth exceeds maxDepth, so the default of 100 writes
	 * up to 101 levels.
	 */
	@Argument
	public int maxDepth=100;
	
	public IResult execute(IProgressListener listener) throws Exception {
		Stats stats=startExportObject(object);
		return new TextResult("Wrote "+stats.count +" objects to "+outputFile.getAbsolutePath(),true);
	}
	
	private Stats startExportObject(IObject obj) throws IOException,
	Exception {
		Stats stats = new Stats();
		Set<IObject> set = new HashSet<IObject>();
		FileWriter fw = null;
		try {
			fw = new FileWriter(this.outputFile, false);
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(fw);
				exportObject(set,bw, obj, stats, "", 0);
				bw.flush();
			} finally {
				if (bw != null)
					bw.close();
			}
		} finally {
			if (fw != null)
				fw.close();
		}
		return stats;
	}
	private class Stats {
		public int count;
	}

	private void exportObject(Set<IObject> set, BufferedWriter writer, IObject obj, Stats stats, String indent, int depth) throws Exception {
		// The depth test runs before the object is recorded as visited, so an object first reached
		// too deep is not marked and can still be written when reached along a shorter path.
		if (depth > maxDepth) {
			return;
		}
		if(objSearched.contains(obj.getObjectId())) {
			return;
		}
		objSearched.add(obj.getObjectId());
		set.add(obj);
		// Class objects are marked visited but are neither written nor followed.
		if (MATHelper.isClassObject(obj)) {
			return;
		}
		if(obj.getDisplayName().indexOf("org.dom4j.tree.QNameCache")>=0) {
			return;
		}
		// Indent grows by one space per level, so an object at depth 3 is written after three
		// spaces.
		if (indent.length() > 0) {
			writer.write(indent);
		}
		stats.count++;
		writer.write(obj.getDisplayName());
		writer.write(MATHelper.newline);
		
		if (MATHelper.getClassName(obj).equals(CLAZZ_STRING)) {
			// Don't bother to go any further with a string
			return;
		}
		// snapshot comes from BasePlugin; each unvisited referent is walked one level deeper
		// before the next sibling, giving depth-first order.
		for (int outbound : snapshot.getOutboundReferentIds(obj.getObjectId())) {
			IObject child = snapshot.getObject(outbound);
			if (!set.contains(child)) {
				exportObject(set, writer, child, stats, indent + " ", depth + 1);
			}
		}
	}
}
