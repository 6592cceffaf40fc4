package com.ibm.java.diagnostics.memory.analyzer.util.legacy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;

public abstract class BasePlugin implements IQuery {
	private static final boolean DEFAULT_SUBCLASS_SEARCH = true;
	
	@Argument
	public ISnapshot snapshot;
	
	/**
	 * Includes subclasses by default. The list overloads append one array per class that has
	 * instances; classes with none are skipped.
	 */
	public static void findObjects(ISnapshot snapshot, List<int[]> ids,String className) throws SnapshotException {
		findObjects(snapshot, ids, className, true);
	}
	
	public static void findObjects(ISnapshot snapshot, List<int[]> ids,String className, boolean subclasses) throws SnapshotException {
		Collection<IClass> classesColl = snapshot.getClassesByName(className,subclasses);
		if (classesColl != null){
			int[] tempObjectArray;
			for (IClass clz: classesColl){
				tempObjectArray = clz.getObjectIds();
				
				if (tempObjectArray == null || tempObjectArray.length==0){
					continue;
				}
				ids.add(tempObjectArray);
			}
		}
	}
	
	public static void findObjects(ISnapshot snapshot, SetInt ids,String className) throws SnapshotException {
		findObjects(snapshot, ids, className, DEFAULT_SUBCLASS_SEARCH);
	}
	
	/**
	 * Adding to a SetInt removes duplicate IDs, unlike the list overload.
	 */
	public static void findObjects(ISnapshot snapshot, SetInt ids,String className, boolean subclasses) throws SnapshotException {
		Collection<IClass> classesColl = snapshot.getClassesByName(className,subclasses);
		if (classesColl != null){
			int[] tempObjectArray;
			for (IClass clz: classesColl){
				tempObjectArray = clz.getObjectIds();
				
				if (tempObjectArray == null || tempObjectArray.length==0){
					continue;
				}
				for (int tempObject : tempObjectArray) {
					ids.add(tempObject);
				}
			}
		}
	}
		
	/**
	 * Matches on a display-name prefix, so "Foo" also matches "FooBar"; getSpecificReferrent does
	 * the same for outbound references.
	 */
	public static List<IObject> getSpecificReferrer(ISnapshot s , IObject o, String targetClassName) throws SnapshotException{
		ArrayInt refs = new ArrayInt(s.getInboundRefererIds(o.getObjectId()));
		List<IObject> list = new ArrayList<IObject>();
		IObject object = null;
		for (int i =0; i <refs.size(); i++){
			object = s.getObject(refs.get(i));
			if (object.getDisplayName().startsWith(targetClassName)){
				list.add(object);
			}
		}
		return list;
	}

	public static List<IObject> getSpecificReferrent(ISnapshot s , IObject o, String targetClassName) throws SnapshotException{
		ArrayInt refs = new ArrayInt(s.getOutboundReferentIds(o.getObjectId()));
		List<IObject> list = new ArrayList<IObject>();
		IObject object = null;
		for (int i =0; i <refs.size(); i++){
			object = s.getObject(refs.get(i));
			if (object.getDisplayName().startsWith(targetClassName)){
				list.add(object);
			}
		}
		return list;
	}
	
	/**
	 * Pads with trailing spaces up to length and never truncates; a longer string comes back as
	 * is.
	 */
	public static String assuredLengthString(String s, int length){
		int sLen = s.length();
		if (length < sLen){
			return s;
		}
		int delta = length - s.length();
		for (int i = 0; i < delta; i++){
			s += " ";
		}
		return s;
	}
	
	public static IClass[] findClasses(ISnapshot snapshot, String className, boolean subclasses) throws SnapshotException {
		Collection<IClass> classesColl = snapshot.getClassesByName(className,subclasses);
		if (classesColl != null){
			IClass[] result = new IClass[classesColl.size()];
			int i = 0;
			for (IClass clz : classesColl) {
				result[i++] = clz;
			}
			return result;
		}
		return new IClass[]{};
	}
	
	/**
	 * Create an integer array containing id of all objects belonging to class <code>className</code>
	 *
	 * @param snapshot
	 * @param className
	 * @return The list of indices of objects of className
	 * @throws SnapshotException
	 */
	public static int[] findObjects(ISnapshot snapshot, String className) throws SnapshotException {
		return findObjects(snapshot, className, true);
	}
	
	/**
	 * Create an integer array containing id of all objects belonging to class <code>className</code>
	 *
	 * @param snapshot
	 * @param className
	 * @param subclasses
	 *            also includes objects of the subclasses
	 * @return The list of indices of objects of className
	 * @throws SnapshotException
	 */
	public static int[] findObjects(ISnapshot snapshot, String className,
	                                boolean subclasses) throws SnapshotException {
		List<int[]> ids = new ArrayList<int[]>();
		findObjects(snapshot, ids, className, subclasses);
		return BasePlugin.getArray(ids);
	}
	
	public static IResult getErrorNoInstancesFound(String className) {
		return BasePlugin.getError("No instances of " + className
				                           + " were found in the dump file.");
	}
	
	/**
	 * Produces a standard error style TextResult
	 *
	 * @param message
	 */
	public static IResult getError(String message) {
		return new TextResult(message, true);
	}
	
	/**
	 * Concatenates in list order; an empty list gives an empty array.
	 */
	public static int[] getArray(List<int[]> ids) {
		int totalSize = 0;
		for (int[] idlist : ids) {
			totalSize += idlist.length;
		}
		int[] objectArray = new int[totalSize];
		int offset = 0;
		for (int[] idlist : ids) {
			System.arraycopy(idlist, 0, objectArray, offset, idlist.length);
			offset += idlist.length;
		}
		return objectArray;
	}
	
	/**
	 * A null element would throw NullPointerException when it is unboxed.
	 */
	public static int[] getArrayIntegers(List<Integer> ids) {
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}
	
	/**
	 * Find the outbound objects referenced by an object. Only objects whose
	 * class name starts with clazz are added.
	 *
	 * @param snapshot
	 * @param obj
	 * @param clazz
	 * @throws SnapshotException
	 */
	public static int[] findOutboundObjectsByClass(ISnapshot snapshot, int obj,
	                                               String clazz) throws SnapshotException {
		// List of integers
		List<Integer> result = new ArrayList<Integer>();
		// Get outbound objects from passed obj
		int[] outbounds = snapshot.getOutboundReferentIds(obj);
		
		// Foreach outbound object see if starts with clazz
		for (int outbound : outbounds) {
			IObject object = snapshot.getObject(outbound);
			// Class objects are skipped before the prefix test, so only instances are returned.
			if (MATHelper.isClassObject(object)) {
				continue;
			}
			String objclazz = MATHelper.getClassName(object);
			if (objclazz.startsWith(clazz)) {
				// If yes, add to list
				result.add(outbound);
			}
		}
		return BasePlugin.getArrayIntegers(result);
	}
}
