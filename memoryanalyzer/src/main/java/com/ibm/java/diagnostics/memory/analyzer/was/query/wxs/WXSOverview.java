/*
 * Builds a report section holding a pie chart that splits the snapshot's used heap among WebSphere
 * eXtreme Scale parts. bakeWASPie finds the retained size of the index, map, session and diff-map
 * classes, together with their subclasses and instances, takes each from the heap total, and adds
 * one slice per part. Whatever remains positive becomes an Unknown slice.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.wxs;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Collection;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.Histogram;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.util.IProgressListener;

@Name("WXS Overview")
@Category("IBM Extensions/WebSphere eXtreme Scale")
@Help("Provide an overview of information related to WebSphere eXtreme Scale.\n\n")
public class WXSOverview extends BasePlugin {

	
	/**
	 * Progress is started with six units, but only one unit is reported before done is called.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec result = new SectionSpec("WebSphere eXtreme Scale Overview");


		int numTasks = 6;
		
		listener.beginTask("Interrogating Dump for WXS Information", numTasks);
		try {
			PieFactory pie = bakeWASPie(snapshot, listener);
			result.add(new QuerySpec("WXS Components", pie.build()));
			MATHelper.workedAnotherOne(listener, numTasks);
			
		} finally {
			// done runs in finally, so the progress listener is closed even when building the pie
			// throws.
			listener.done();
		}

		return result;
	}
	
	/**
	 * Example: used heap 1000, indices 100, maps retained 400, sessions 50 and diff maps 30 give
	 * slices of 300, 30, 100 and 50, plus Unknown 520.
	 */
	public static PieFactory bakeWASPie(ISnapshot snapshot, IProgressListener listener) throws SnapshotException {
		long total = snapshot.getSnapshotInfo().getUsedHeapSize();
		PieFactory pie = new PieFactory(snapshot, total);
		
		long indices = getRetainedSetSize(snapshot, listener, "com.ibm.websphere.objectgrid.plugins.index.HashIndex");
		total -= indices;
		
		long maps = getRetainedSetSize(snapshot, listener, "com.ibm.ws.objectgrid.map.BaseMap");
		// Index bytes are taken out of the map figure so that, when maps retain the indices, the
		// same bytes do not appear in both the Maps and Indices slices.
		maps -= indices;
		total -= maps;
		
		long sessions = getRetainedSetSize(snapshot, listener, "com.ibm.ws.objectgrid.SessionImpl");
		total -= sessions;
		
		long diffmaps = getRetainedSetSize(snapshot, listener, "com.ibm.ws.objectgrid.DiffMap");
		total -= diffmaps;
		
		pie.addSlice(-1, "WXS Maps", 0, maps);
		pie.addSlice(-1, "WXS Transactional State", 0, diffmaps);
		pie.addSlice(-1, "WXS Indices", 0, indices);
		pie.addSlice(-1, "WXS Sessions", 0, sessions);
		
		// The Unknown slice is added only when a positive remainder is left over after the four
		// parts are subtracted.
		if (total > 0) {
			pie.addSlice(-1, "Unknown", 0, total);
		}
		
		return pie;
	}
	
	

	/**
	 * getClassesByName with true also includes subclasses. Each class object and all its instances
	 * are gathered, and a null result gives 0.
	 */
	private static long getRetainedSetSize(ISnapshot snapshot, IProgressListener listener, String className) throws SnapshotException {
		Collection<IClass>  classes = snapshot.getClassesByName(className, true);
		ArrayInt objs = new ArrayInt();
		if (classes != null) {
			for (IClass clazz : classes) {
				objs.add(clazz.getObjectId());
				objs.addAll(clazz.getObjectIds());
			}
			return getRetainedSetSize(snapshot, listener, objs.toArray());
		}
		return 0;
	}
	 
	/**
	 * The retained set's histogram sums the shallow sizes of every retained object, which equals
	 * the retained size of the given objects taken together.
	 */
	private static long getRetainedSetSize(ISnapshot snapshot, IProgressListener listener, int[] objs) throws SnapshotException {
		int[] retainedSet = snapshot.getRetainedSet(objs, listener);
		Histogram histogram = snapshot.getHistogram(retainedSet, listener);
		long add = histogram.getUsedHeapSize();
		return add;
	}


}
