/*
 * Gathers field names of a class found by name in a heap snapshot, for use as table column titles.
 * The constructor keeps the first class that matches the name, including subclasses. Each method
 * then walks from that class, and up the superclass chain when getSupper is set, collecting names
 * level by level. Names are filtered by the prefixes in BIMessage.excludedList, except primitive
 * instance fields, which are added without that check. The object variant also reads the actual
 * class of one instance per level. The long-only variant keeps just long-typed fields.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObject.Type;

public class BIClassFieldQuery {
 
    /**
     * Stays null when the name matches no class but the collection is empty; every method then
     * returns an empty list because its loop never starts.
     */
    private IClass ic = null;
    
    public BIClassFieldQuery(String className, ISnapshot snapshot) throws Exception{
		Collection<IClass> context = snapshot.getClassesByName(className, true);
        if (context != null) {
            Object[] contextClasses = context.toArray();
			// Takes whichever class the collection yields first; any other matches are ignored.
			if (contextClasses.length > 0) 
				ic = (IClass) contextClasses[0];
        }else{
        	throw new Exception("Object for Class "+className + " is not found in this dump");
        }
    }

	
	/**
	 * A name is excluded if it is null or empty, or if it starts with any listed prefix. Because
	 * "<" is in the list, every name starting with "<" is excluded.
	 */
	private boolean exclude(String fldName){
		List<String> ignoreList = Arrays.asList( BIMessage.excludedList);
		for (String name : ignoreList) {
			if (fldName == null || "".equalsIgnoreCase(fldName))
				return true;
			if (fldName.startsWith(name))
				return true;		
		}
		
		return false;
	}
	
	/**
	 * A list, not a set, so a name declared at several levels of the hierarchy appears once for
	 * each level.
	 */
	public List<String> getStaticAtttributes(boolean getSupper){
		List<String> ret = new ArrayList<String>(); 
		IClass curClass = ic;
		while (curClass != null ) {
			List<org.eclipse.mat.snapshot.model.Field> stFlds = curClass.getStaticFields();
			for (Field fd : stFlds) {
				if (!exclude(fd.getName()))
					ret.add(fd.getName());
			}

			List<FieldDescriptor> flds = curClass.getFieldDescriptors();
	        for (FieldDescriptor flddesc : flds) {
	            // Primitive instance fields skip the exclude filter, unlike the static fields
	            // above.
	            if (flddesc.getType() != Type.OBJECT) {
	                ret.add(flddesc.getName());
	            }
	        }
	        
	        // Without getSupper only the starting class is read.
	        if (getSupper)
	        	curClass = curClass.getSuperClass();
	        else
	        	break;
		}
		return ret;
	}

	public List<String> getObjectAtttributes(boolean getSupper, ISnapshot snapshot) throws Exception{
		// The set merges names repeated across levels and instance classes; the order of the
		// returned list is therefore not defined.
		HashSet<String> ret = new HashSet<String>(); 
		IClass curClass = ic;
		while (curClass != null ) {

			try{
				int[] objectIds = curClass.getObjectIds();
				for (int j = 0; j < objectIds.length; j++) {
					IObject obj = snapshot.getObject(objectIds[j]);
					// The instance may belong to a subclass, so that subclass's own declared
					// fields are added as well.
					IClass cls = obj.getClazz();
					List<FieldDescriptor> x = cls.getFieldDescriptors();
					for (FieldDescriptor fdesc : x) {
						if (!exclude(fdesc.getName()))
							ret.add(fdesc.getName());
					}
					break; //One object is enough.
				}
			}catch(SnapshotException e){
				// The SnapshotException is replaced, and its cause is not kept.
				throw new Exception("Class not found");
			}
			List<org.eclipse.mat.snapshot.model.Field> stFlds = curClass.getStaticFields();
			for (Field fd : stFlds) {
				if (!exclude(fd.getName()))
					ret.add(fd.getName());
			}

			List<FieldDescriptor> flds = curClass.getFieldDescriptors();
	        for (FieldDescriptor flddesc : flds) {
	            if (flddesc.getType() != Type.OBJECT) {
	                ret.add(flddesc.getName());
	            }
	        }
	        
	        if (getSupper)
	        	curClass = curClass.getSuperClass();
	        else
	        	break;
		}
		List<String> lst1 = new ArrayList<String>(ret);
		return lst1;
	}
	
            /**
             * Works the same way as getObjectAtttributes but keeps only fields of type long.
             */
            public List<String> getTimeLikeObjectAtttributes(boolean getSupper, ISnapshot snapshot) throws Exception{
                      HashSet<String> ret = new HashSet<String>(); 
                      IClass curClass = ic;
                      while (curClass != null ) {
                         try{
                            int[] objectIds = curClass.getObjectIds();
                            for (int j = 0; j < objectIds.length; j++) {
                               IObject obj = snapshot.getObject(objectIds[j]);
                               IClass cls = obj.getClazz();
                               List<FieldDescriptor> x = cls.getFieldDescriptors();
                               for (FieldDescriptor fdesc : x) {
                            	   if (!exclude(fdesc.getName())) {
                            		   if (fdesc.getType() == Type.LONG)
                            			   ret.add(fdesc.getName());
                            	   }
                               }
                               break; //One object is enough.
                            }
                         }catch(SnapshotException e){
                            throw new Exception("Class not found");
                         }
                         List<org.eclipse.mat.snapshot.model.Field> stFlds = curClass.getStaticFields();
                         for (Field fd : stFlds) {
                            if (!exclude(fd.getName())) {
                            	if (fd.getType() == Type.LONG)
                            		ret.add(fd.getName());
                            }
                         }

                         List<FieldDescriptor> flds = curClass.getFieldDescriptors();
                         for (FieldDescriptor flddesc : flds) {
                        	 // These long fields are added without the exclude check.
                        	 if (flddesc.getType() == Type.LONG) {
                        		 ret.add(flddesc.getName());
                        	 }
                         }
        
                         if (getSupper)
                            curClass = curClass.getSuperClass();
                         else
                            break;
                      }
                      List<String> lst1 = new ArrayList<String>(ret);
                      return lst1;
            }
}
