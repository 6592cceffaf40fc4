/*
 * Serves as a base for MAT queries that receive a snapshot and an optional object as arguments.
 * extractSingletonClassAtrribute follows a slash-separated path from each instance of a class
 * through SearchByObjectPath and appends the values it finds to a text buffer.
 * generateResultByObject walks outbound references depth-first. It adds a QueryResultData row for
 * each leaf that is a string, and passes other leaves to printJavaField, which uses genRet to add
 * a row per primitive field. One searchedIDs list is shared by the whole walk, so each object is
 * expanded at most once, and depth stops the recursion.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObject.Type;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.model.PrettyPrinter;

public class BaseQuery {
	@Argument
	public ISnapshot snapshot;

	@Argument(isMandatory = false)
	public IObject object;
	
	/**
	 * Output is the class name, a blank line, then one line per instance for which the path gave a
	 * value. Instances of subclasses are included.
	 */
	protected void extractSingletonClassAtrribute(String className, String searchPath, StringBuffer ret) throws SnapshotException{
		Collection<IClass> context = snapshot.getClassesByName(className, true);
        if (context == null) {
        	ret.append("No class "+className+" is found in this dump");
        } else {
            Object[] contextClasses = context.toArray();
            SearchByObjectPath search = new SearchByObjectPath(snapshot);
            StringBuffer retTemp = new StringBuffer();
            for (int i = 0; i < contextClasses.length; i++) {
                IClass connectionPoolClass = (IClass)contextClasses[i];
        	    int[] objectIds = connectionPoolClass.getObjectIds();
                for (int j = 0; j < objectIds.length; j++){
                    // "a/b/c" is passed as the segments a, b and c, starting at index 0.
                    String s = search.searchValueBySearchPath(snapshot.getObject(objectIds[j]), searchPath.split("/"),0, null);
                    if (s != null) {
                    	retTemp.append(s+"\n");
                    }
                }
            }
            ret.append(className+"\n\n");
            ret.append(retTemp+"\n\n\n");
        }
	}

	/**
	 * Never returns null: a missing or null field becomes the text "Unknown".
	 */
	protected Object getAttribute(IObject connection, String attrName)
			throws SnapshotException {
		Object value = connection.resolveValue(attrName);
		if (value != null) {
			return value;
		}
		return "Unknown";
	}

	/**
	 * Only fields declared on this class that are not object references; inherited fields are not
	 * listed.
	 */
	protected List<String> getWritableClassFields(IClass connectionPoolClass) {
		List<FieldDescriptor> flds = connectionPoolClass.getFieldDescriptors();
		List<String> ret = new ArrayList<String>();
		Iterator<FieldDescriptor> fldsIter = flds.iterator();
		while (fldsIter.hasNext()) {
			FieldDescriptor flddesc = fldsIter.next();
			if (flddesc.getType() != Type.OBJECT) {
				ret.add(flddesc.getName());
			}
		}

		return ret;
	}

	protected List<String> getNonWritableClassFields(IClass connectionPoolClass) {
		List<FieldDescriptor> flds = connectionPoolClass.getFieldDescriptors();
		List<String> ret = new ArrayList<String>();
		Iterator<FieldDescriptor> fldsIter = flds.iterator();
		while (fldsIter.hasNext()) {
			FieldDescriptor flddesc = fldsIter.next();
			if (flddesc.getType() == Type.OBJECT) {
				ret.add(flddesc.getName());
			}
		}

		return ret;
	}

	/**
	 * Class objects add nothing. A string adds one row with its full text. Any other object adds
	 * one row per named field, with the value's text.
	 */
	protected void genRet(List<QueryResultData> ret, String name,
			List<String> flds, IObject obj) throws SnapshotException {
		if (MATHelper.isClassObject(obj))
			return;

		if (MATHelper.isString(obj)) {
			// Integer.MAX_VALUE as the limit keeps the whole string.
			String prettyString = PrettyPrinter.objectAsString(obj,
					Integer.MAX_VALUE);
			if (prettyString == null) {
				return;
			}
			ret.add(new QueryResultData(name, obj.getDisplayName(), prettyString
					.trim()));
		} else if (MATHelper.isArrayObject(obj) && MATHelper.isString(obj)) {
			ret.add(new QueryResultData(name, "key", "Strange"));
		} else {
			for (int k = 0; k < flds.size(); k++) {
				Object attrValue = getAttribute(obj, flds.get(k));
				if (attrValue == null) {
					return;
				}

				ret.add(new QueryResultData(name, flds.get(k), attrValue
						.toString()));
			}
		}
	}

	/**
	 * depth is a boxed value local to each call, so every recursive call sees its parent's depth
	 * plus one. Calls at depth 0 to 100 expand; depth 101 stops.
	 */
	protected void generateResultByObject(List<QueryResultData> ret,
			String name, IObject obj, Integer depth,
			ArrayList<Integer> searchedIDs) throws SnapshotException {
		int objectID = obj.getObjectId();
		// searchedIDs is a list, so the check scans it, and it also breaks reference cycles.
		if (depth > 100 || searchedIDs.contains(objectID)) {
			return;
		}
		searchedIDs.add(objectID);
		depth++;

		List<NamedReference> flds = obj.getOutboundReferences();
		Iterator<NamedReference> fldsIter = flds.iterator();

		while (fldsIter.hasNext()) {
			NamedReference ref = fldsIter.next();
			IObject outgoingObj = ref.getObject();
			String nameChild = ref.getName();
			// Class objects are never expanded or printed.
			if (snapshot.isClass(outgoingObj.getObjectId()))
				continue;
			// Skips these reference names, compared case-insensitively, so the walk does not climb
			// back to parent or factory objects.
			if(nameChild.equalsIgnoreCase("parent") || nameChild.equalsIgnoreCase("parentBranch") || nameChild.equalsIgnoreCase("documentFactory")) {
				continue;
			}

			if (isLeaf(outgoingObj)) {
				if (MATHelper.isString(outgoingObj)) {
					String prettyString = PrettyPrinter.objectAsString(
							outgoingObj, Integer.MAX_VALUE);
					// Returning here also drops the remaining references of obj, not just this
					// one.
					if (prettyString == null) {
						return;
					}

					ret.add(new QueryResultData(nameChild, outgoingObj
							.getDisplayName(), prettyString.trim()));
				} else {
					// Non-string leaves are recorded under the parent's name, not the reference
					// name.
					printJavaField(ret, name, outgoingObj, searchedIDs, objectID);
				}
			} else {
				generateResultByObject(ret, name, outgoingObj, depth, searchedIDs);
			}
		}

		depth--;
	}

	private void printJavaField(List<QueryResultData> ret, String name,
			IObject obj, ArrayList<Integer> searchedIDs, int objectID)
			throws SnapshotException {
		// Uses the class of obj itself, so the field list matches obj.
		IClass objectClass = snapshot.getClassOf(obj.getObjectId());
		// Rows come from the primitive fields of the leaf's own class only.
		List<String> writableFields = getWritableClassFields(objectClass);
		genRet(ret, name, writableFields, obj);

		List<String> nonWritableFields = getNonWritableClassFields(objectClass);
		Iterator<String> nonWritableFieldsIter = nonWritableFields.iterator();
		while (nonWritableFieldsIter.hasNext()) {
			String nonWritableField = nonWritableFieldsIter.next();
			Object attrObj = getAttribute(obj, nonWritableField);

			if (attrObj.toString().equalsIgnoreCase("Unknown")) {
				continue;
			}

		}
	}

	/**
	 * A leaf is a string or an object with no outbound references. When the lookup fails the trace
	 * is printed and the object counts as a non-leaf, so it is recursed into.
	 */
	private boolean isLeaf(IObject obj) {
		try {
			if (MATHelper.isString(obj))
				return true;

			int[] childOutbound = snapshot.getOutboundReferentIds(obj
					.getObjectId());
			if (childOutbound.length == 0)
				return true;
			return false;
		} catch (SnapshotException e) {
			e.printStackTrace();
		}

		return false;
	}
}
