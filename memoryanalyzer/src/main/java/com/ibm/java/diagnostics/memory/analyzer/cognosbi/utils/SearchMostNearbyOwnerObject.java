/*
 * Finds an object near a given heap object by walking the stack of the thread that holds it, then
 * resolving what it finds to a related object through a per-class reference path.
 * getFirstOwnerObjectNearBy loads the class-to-path map and starts the search, and
 * getNextOwnerObjectNearby resumes after the last matching frame, with currentFrame acting as a
 * cursor shared between calls. In each frame the locals are checked first, then their outbound
 * references depth-first up to maxNestedObject levels, with nestedLevel tracking the current
 * depth. A candidate counts only if resolveKnownObjectsReference can follow its path to a non-null
 * object.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.NamedReference;

public class SearchMostNearbyOwnerObject {
	private ISnapshot snapshot;
	int nestedLevel =0;
	private int maxNestedObject = 4;
	/**
	 * 1-based position of the frame last returned; later calls only look at frames after it, so
	 * each call yields a match from a deeper frame.
	 */
	private int currentFrame=0;
	/**
	 * Maps an owner class name to the reference path that MATHelper.resolveIObjectRef follows from
	 * it.
	 */
	private Map<String,List<String>> ownerClassNamesList = new HashMap<String,List<String>>();
	private IObject obj;
	
	public String getCurrentMethod() {
		return currentMethod;
	}
	public boolean isWaitOnClientSocket() {
		return currentMethod.contains("java.net");
	}
	private boolean skipNoneCognosFrame = true;
	private boolean searchFromTop = true;
	/**
	 * -1 means no limit; otherwise frames past this count are not examined.
	 */
	private int maxFrames =-1;
	private int foundFrames = -1;
	private String currentMethod="Unknown";
	private boolean searchObject=false;

	public SearchMostNearbyOwnerObject(ISnapshot snapshot,int maxNestedObject) {
		this.snapshot = snapshot;
		this.maxNestedObject = maxNestedObject;
	}
	public int getFrames() {
		return foundFrames;
	}
	private void setSearchObject() {
		searchObject=true;
	}
	public void setSearchFromTop(boolean searchFromTop) {
		this.searchFromTop = searchFromTop;
	}
	public void setMaxFrames(int maxFrames) {
		this.maxFrames=maxFrames;
	}
	public SearchMostNearbyOwnerObject(ISnapshot snapshot) {
		this.snapshot = snapshot;
		
	}
	
	/**
	 * Each inner list holds a class name followed by the path to resolve from it, e.g. [A, f, g]
	 * maps A to [f, g]. An empty inner list throws IndexOutOfBoundsException, and a repeated class
	 * name keeps the last path.
	 */
	public IObject getFirstOwnerObjectNearBy(IObject obj,List<List<String>> ownerClassNamesList) throws Exception
	{
		this.obj=obj;
		for (int i=0;i <ownerClassNamesList.size();i++)
		{
			List<String> classNames = ownerClassNamesList.get(i);
			String className = classNames.get(0);
			List<String> nestedClasses = new ArrayList<String>();
			for (int j=1;j<classNames.size();j++)
			{
				nestedClasses.add(classNames.get(j));
			}
			this.ownerClassNamesList.put(className,nestedClasses);
		}
		return getNextOwnerObjectNearby();
		
	}
	public IObject getNextOwnerObjectNearby() throws Exception 
	{
		// If obj is itself a known owner whose path resolves, that result is returned without
		// looking at any frame, on this call and on every later one.
		IObject thisObject = resolveKnownObjectsReference(obj);
		if (thisObject!=null) return thisObject;
		IStackFrame []frames = getFrames(obj);
		int frameLocation = 0;
		if (frames!=null)
			for (IStackFrame frame:frames)
			{
				String method = frame.getText();
				// frameLocation is 1-based and also counts skipped frames; with maxFrames 3 the
				// loop stops on the fourth frame.
				if (maxFrames<++frameLocation && maxFrames!=-1) break;
				if (isSkipNoneCognosFrame() && !isCognosFrame(method)) continue;
				if (method!=null && currentFrame < frameLocation)
				{
					// Depth restarts for each frame, so the outbound search gets the full
					// maxNestedObject levels.
					nestedLevel = 0;
					IObject ownerObject=null;
					try {
						ownerObject = findFirstLocal(frame);
					} catch (SnapshotException e) {
						e.printStackTrace();
					}
					if (ownerObject !=null) {
						IObject o = ownerObject;
						if (continueNestedSearch(o))
						{
						// Saving the position makes the next call resume after this frame; the
						// returned object has already been resolved through its path.
						currentFrame=frameLocation;
						foundFrames = currentFrame;
						this.currentMethod = method;
						return ownerObject;
						}
					}
				}
			}
		return null;
	}
	private IObject resolveKnownObjectsReference(IObject obj) {
		IObject ret=null;
		// An exact key match is needed first; the case-insensitive loop then resolves with the
		// exact key's path.
		if (ownerClassNamesList.containsKey(MATHelper.getClassName(obj)))
			{
			for (Map.Entry<String, List<String>> entry : ownerClassNamesList.entrySet())
				if (entry.getKey().equalsIgnoreCase(MATHelper.getClassName(obj))) {
					IObject o = MATHelper.resolveIObjectRef (obj,ownerClassNamesList.get(MATHelper.getClassName(obj)));
					if (o!=null) {
						ret = o;
						break;
					}
				}
			
			}
		return ret;
	}
	private IStackFrame[] getFrames(IObject obj) {
		IStackFrame[] frames = null;
		try {
			int threadId = COGNOSBIHelper.getShortestThreadID(snapshot,obj);
			frames = COGNOSBIHelper.getThreadStack(snapshot, threadId,searchFromTop);
		} catch (Exception e) {
			// On failure the stack stays null, and getNextOwnerObjectNearby then returns null.
			System.out.println(e.getMessage() + "Name: "+obj.getDisplayName()+"Address:"+MATHelper.toHex(obj));
		}
		return frames;
	}
	private boolean isCognosFrame(String method) {
		return method.contains("cognos");
	}
	private boolean isSkipNoneCognosFrame() {
		return skipNoneCognosFrame;
	}
	public boolean setSkipNoneCognosFrame(boolean skipNoneCognosFrame) {
		return this.skipNoneCognosFrame=skipNoneCognosFrame;
	}
	public IObject findFirstLocal(IStackFrame frame) throws SnapshotException {
		int[] locals = frame.getLocalObjectsIds();
		for (int localId : locals)
		{
			IObject localObj = getObject(localId);
			if (localObj==null) continue;
			// With skipping on, locals whose display name lacks cognos are ignored.
			if (localObj.getDisplayName()!=null && isSkipNoneCognosFrame() && !isCognosFrame(localObj.getDisplayName())) continue; 
			String cname=null;
			cname = MATHelper.getClassName(localObj);
			if (skipOtherThreadOrClasses(cname)) continue;
			
			// A local that is itself an owner is taken only if it has a non-class referent and its
			// path resolves; otherwise its outbound graph is searched, which may still find an
			// owner below it.
			if (ownerClassNamesList.containsKey(cname) && 
					containObjects(localObj)
				&& continueNestedSearch(localObj)
					&&   resolveKnownObjectsReference (localObj)!=null) 
				{
				return resolveKnownObjectsReference (localObj);
				}
			{
				IObject co=null;
			
				co = findFirstOutboundReferenceObj(localObj);			
				if (co !=null){
					IObject obj = resolveKnownObjectsReference (co);
					if (obj !=null) return obj;
				}
			}
		}
		return null;
	}
	private boolean skipOtherThreadOrClasses(String cname) throws SnapshotException {
		// These are prefix tests, so a name such as java.lang.ThreadLocal is skipped as well.
		return (cname.startsWith("class")||cname.startsWith("java.lang.Thread"))?true:false;
		 
	}
	private IObject getObject(int localId) {
		IObject localObj =null;
		try {
			localObj = snapshot.getObject(localId);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return localObj;
	}
	/**
	 * True as soon as one outbound referent is not a class object; a read failure counts as false.
	 */
	private boolean containObjects(IObject localObj) {
		List<NamedReference> refs = localObj.getOutboundReferences();
		for (NamedReference ref:refs)
		{
			IObject locO;
			try {
				locO = ref.getObject();
				if (MATHelper.isClassObject(locO)) continue;
				return true;
			} catch (SnapshotException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	private List<NamedReference> getOutboundReferences(IObject localObj){
		try {
			return localObj.getOutboundReferences();
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			return null;
		}
	}
	/**
	 * Depth-first search that returns the first owner under localObj whose path resolves, not the
	 * resolved object, so callers resolve it again. The counter goes up on entry and down on each
	 * exit; with maxNestedObject 4, levels 1 to 4 are searched and the fifth returns null. Thread
	 * objects are not entered.
	 */
	private IObject findFirstOutboundReferenceObj(IObject localObj) throws SnapshotException {
		nestedLevel++;
		if (nestedLevel > maxNestedObject || COGNOSBIHelper.isThreadClass(snapshot,localObj)) 
			{
			--nestedLevel;
			return null;
			}
		IObject ret = null;
		List<NamedReference> refs = getOutboundReferences(localObj);
				
		if (refs!=null)
			for (NamedReference ref:refs)
			{
				IObject locO = getObjectByReference(ref);
				if (locO==null) continue;
				String cname=null;
				try {
				cname = MATHelper.getClassName(locO);
				}
				catch (Exception e)
				{
					continue;
				}
				if (skipOtherThreadOrClasses(cname)) continue;
				// Here containObjects is checked on the parent, not on the candidate.
				if (ownerClassNamesList.containsKey(cname)
						&& containObjects(localObj)
						&& continueNestedSearch(locO)
						)
				{
					IObject ob= resolveKnownObjectsReference (locO);
					if (ob!=null) 
						{
						ret = locO;
						break;
						}
				}
					// Every referent not accepted above, owner or not, is searched one level
					// deeper.
					IObject oc = findFirstOutboundReferenceObj(locO);
					if (oc !=null) 
						{
						IObject ob= resolveKnownObjectsReference (oc);
						if (ob!=null) 
							{
							ret = oc;
							break;
							}
						}
			}
						
		--nestedLevel;
		return ret;
	}
	private boolean continueNestedSearch(IObject locO) {
		// searchObject starts false, so every object passes unless setSearchObject has been
		// called; after that, only objects whose toString equals an owner class name, ignoring
		// case, pass.
		if (!searchObject) return true;
		for (Map.Entry<String,List<String>> entry:ownerClassNamesList.entrySet())
		{
		if (entry.getKey().equalsIgnoreCase(locO.toString()))
			{
			return true;
			}
		}
		return false;
	}
	private IObject getObjectByReference(NamedReference ref) {
		try
			{
			return ref.getObject();
			}
		catch (Exception e)		
			{
			System.out.println(e.getMessage());
			return null;
			}
	}
}
