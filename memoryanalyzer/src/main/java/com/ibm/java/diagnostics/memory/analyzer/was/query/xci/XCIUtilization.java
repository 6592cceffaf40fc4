/*
 * Measures how much heap the com.ibm.xml.xci classes hold. It gathers every instance of each class
 * whose name matches the pattern, together with the class objects, and computes the retained set
 * of that whole group. The result combines a class histogram of the retained set with a single pie
 * slice of its total size.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.xci;

import java.util.Collection;
import java.util.regex.Pattern;

import org.eclipse.mat.collect.ArrayIntBig;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.CompositeResult;
import org.eclipse.mat.snapshot.Histogram;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.util.IProgressListener;

@Name("XCI Utilization")
@Category("IBM Extensions/WebSphere Application Server/XCI")
@Help("Show com.ibm.xml.xci utilization\n\n")
public class XCIUtilization implements IQuery {

	@Argument
	public ISnapshot snapshot;

	private static final Pattern pattern = Pattern.compile("com.ibm.xml.xci.*");

	public IResult execute(IProgressListener listener) throws Exception {
		ArrayIntBig objects = new ArrayIntBig();

		// The true argument also includes subclasses of the matched classes.
		Collection<IClass> classes = snapshot.getClassesByName(pattern, true);
		if (classes != null) {
			for (IClass clazz : classes) {
				objects.addAll(clazz.getObjectIds());
				// The class object is added as well, so memory kept only through static fields is
				// counted.
				objects.add(clazz.getObjectId());
			}

		}

		CompositeResult results = new CompositeResult();

		// One retained set for the whole group, so objects kept alive only by several matched
		// objects together are counted once.
		int[] retainedSet = snapshot.getRetainedSet(objects.toArray(),
				listener);

		Histogram retainedSetHistogram = snapshot.getHistogram(retainedSet,
				listener);
		retainedSetHistogram.setLabel("com.ibm.xml.xci.* retained set");
		results.addResult(retainedSetHistogram);

		PieFactory pieFactory = new PieFactory(snapshot);
		// The slice has no single object, hence -1, a shallow size of 0, and the histogram's
		// summed shallow size as its retained size, which is the size of the whole retained set.
		pieFactory.addSlice(-1, "com.ibm.xml.xci.* retained set", 0,
				retainedSetHistogram.getUsedHeapSize());

		results.addResult(pieFactory.build());

		return results;
	}

}
