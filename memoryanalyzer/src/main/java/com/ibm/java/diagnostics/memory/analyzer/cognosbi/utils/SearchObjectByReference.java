/*
 * Searches the heap graph one level at a time, following outbound or inbound references from a set
 * of objects, for the first object that matches a class name or technical name, and records one
 * technical name per level in stack.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

public class SearchObjectByReference {

	

	public static List<IObject> findOutboudReferenceObject(List<IObject> objs, String className,
			List<IObject> in, int level, HashMap<Integer, String> stack, int maxNestedObjects, ISnapshot snapshot,
			boolean outbound) {
		return findReferenceObject(objs, className, in, level, stack,maxNestedObjects,snapshot,outbound);
	}

	public static List<IObject> findReferenceObject(List<IObject> objs, String className,List<IObject> in, int level, HashMap<Integer, String> stack, int maxNestedObjects, ISnapshot snapshot, boolean outbound) {
		level++;
		// With maxNestedObjects 4, a call entered at level 16 goes on and one at 17 returns null,
		// which then propagates up through the recursion. An empty objs list keeps recursing until
		// it reaches this cap.
		if (level>maxNestedObjects*4) return null;
		if (in==null) in = new ArrayList<IObject>();
			try {
				List<IObject> searchChildren = new ArrayList<IObject>();
				jsonProperties : for (IObject obj:objs)
				{
					if (MATHelper.isClassObject(obj)) continue;
					// Later objects at the same level overwrite this entry.
					stack.put(level,obj.getTechnicalName());				
					int [] refs=null;
					if (outbound) refs = snapshot.getOutboundReferentIds(obj.getObjectId());
					else 		refs = snapshot.getInboundRefererIds(obj.getObjectId());
					for (int i=0;i< refs.length;i++)
					{
						IObject referent = snapshot.getObject(refs[i]);
						if (MATHelper.isClassObject(referent)) continue;
						// && binds tighter than ||, so a technical-name match is accepted even
						// when className contains @, while a class-name match requires that it
						// does not.
						if ((className.indexOf("@")==-1) && className.equalsIgnoreCase(MATHelper.getClassName(referent)) ||
								 referent.getTechnicalName().equalsIgnoreCase(className))
						{
							level++;
							stack.put(level,referent.getTechnicalName());
							in.add(referent);
							break;
						}
						else
							searchChildren.add(referent);
						
					}
					// One match ends the search; otherwise every referent collected at this level
					// becomes the next level.
					if (in.size() >0) break jsonProperties;
				}
				if (in.size()==0)
					return findReferenceObject(searchChildren,className,in,level,stack,maxNestedObjects,snapshot,outbound);
						
			} catch (SnapshotException e) {
				e.printStackTrace();
			}
			return in;
		}
		
		
	}
