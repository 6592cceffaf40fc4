/*
 * Searches a heap snapshot for an object of a given class that can be reached from the local
 * variables of a thread's stack frames, returning one hit per call and remembering where the
 * search stopped. getFirstOwnerObject resets the frame cursor and stores the target names, and it
 * must run before getNextOwnerObject, which reads them. The frame search walks the frames from
 * COGNOSBIHelper, by default only those whose text mentions cognos or com.ibm.bi, and runs a
 * breadth-first search over outbound references from each frame's locals, bounded by
 * maxNestedObject levels. When more than one class name is given, each further name is searched
 * for outward from the previous hit. The path to a hit is pushed onto locationStack for
 * getStackInfo, and two static caches of references and resolved objects are shared by every
 * instance.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.NamedReference;

public class SearchOwnerObject
{

 /**
  * Holds the text of the frame where the last hit was found, or Unknown before any hit.
  */
 public  String  getCurrentMethod ()
  {
    return currentMethod;
  }

 public  boolean  isWaitOnClientSocket ()
  {
    // True only when the last matching frame's text contains java.net; with the initial Unknown
    // value it is false.
    return currentMethod.contains("java.net");
  }

  /**
   * HTML links for the objects on the path to a hit, pushed hit first and then its referrers, and
   * read back top-down by getStackInfo.
   */
  private Stack<String> locationStack = new Stack<String>();
  private ISnapshot snapshot;
  /**
   * Depth counter for findFirstOutboundReferenceObjs and findAllOutboundReferenceObj; only the
   * frame loop resets it to zero, so its value carries over between calls.
   */
  int nestedLevel = 0;
  /**
   * Maximum number of breadth-first levels searched from a frame's locals; it also caps the length
   * of the path recorded there.
   */
  private int maxNestedObject = 4;
  /**
   * 1-based position of the frame that gave the last hit; the next search only looks at frames
   * after it.
   */
  private int currentFrame = 0;
  private String ownerClassName;
  private List<String> ownerClassNames;
  private IObject obj;
  private boolean skipNoneCognosFrame = true;
  private boolean searchFromTop = true;
  /**
   * -1 means every frame is examined; otherwise frames past this position, counting skipped ones,
   * are ignored.
   */
  private int maxFrames = -1;
  /**
   * -1 until a hit is found, then the frame position of the most recent hit.
   */
  private int foundFrames = -1;
  private String currentMethod = "Unknown";
  /**
   * Set when the target name has the form class@id; a hit must then also have a toString equal,
   * ignoring case, to ownerObjectName.
   */
  private boolean searchObject = false;
  private String ownerObjectName = "";
  /**
   * Keyed by the snapshot's and the object's or reference's toString; shared by all instances,
   * never cleared here, and a lookup that threw is stored as null so it is not retried.
   */
  static HashMap<String, List<NamedReference>> outBoundReferenceCache = new HashMap<String, List<NamedReference>>();
  static HashMap<String, IObject> objectNamedReferenceCache = new HashMap<String, IObject>();

 
  public SearchOwnerObject (ISnapshot snapshot, int maxNestedObject)
  {
    this.snapshot = snapshot;
    this.maxNestedObject = maxNestedObject;
  }

  public int getFrames ()
  {
    return foundFrames;
  }

  private void setSearchObject ()
  {
    this.searchObject = true;
  }

  public void setSearchFromTop (boolean isTop)
  {
    this.searchFromTop = isTop;
  }

  public void setMaxFrames (int maxFrames)
  {
    this.maxFrames = maxFrames;
  }

  public SearchOwnerObject (ISnapshot snapshot)
  {
    this.snapshot = snapshot;

  }

  /**
   * Starts a new search: resets the frame cursor, stores the root object and the class names, and
   * prepares the first name, so the list must not be empty.
   */
  public IObject getFirstOwnerObject (IObject obj, List<String> ownerClassNames0) throws Exception
  {
    currentFrame = 0;
    this.obj = obj;
    this.ownerClassNames = ownerClassNames0;
    this.ownerClassName = ownerClassNames.get(0);

    processSearchObject(ownerClassName); 
    return getNextOwnerObject();
  }

  /**
   * Splits a name like com.x.Foo@0x10, with spaces removed first, into class com.x.Foo and object
   * name com.x.Foo [id=0x10], turning the id check on; a name without @ turns it off.
   */
  private void processSearchObject (String ownerClassName)
  {
     this.searchObject = false;
     this.ownerClassName = ownerClassName;
     if(ownerClassName.contains("@")) {
      ownerClassName = ownerClassName.replace(" ", "");
       this.setSearchObject();
     this.ownerObjectName= ownerClassName.replace("@", " [id=")+ "]";
     this.ownerClassName = ownerClassName.substring(0,ownerClassName.indexOf("@"));
    }  
  }
  
  /**
   * With more than one class name, the hit for the first name is only a starting point, and the
   * result is the object found for the last name, or null if any step finds nothing.
   */
  public IObject getNextOwnerObject () throws Exception
  {
    IObject ret = getNextOwnerObjectInternal();
    if( ret != null && ownerClassNames.size() > 1)
    {
      // Then find the nested object
      ret = getNestedOwnerObject(ret);

    }
    return ret;

  }

  /**
   * Each further name is searched outward from the previous result, doubling maxNestedObject first
   * (4 becomes 8, then 16); a SnapshotException keeps the previous result and moves on. The limit
   * and the first name's settings are restored so the next frame search is unaffected.
   */
  private IObject getNestedOwnerObject (IObject ret)
  {
    int prvMaxNestedObject = maxNestedObject;
    for(int i = 1; i < ownerClassNames.size(); i++)
      try {
        maxNestedObject *= 2;
        processSearchObject(ownerClassNames.get(i)); 
        ret = findFirstOutboundReferenceObjNEW(ownerClassName, ret, null);
        if( ret == null)
        {
          break;
        }
      }
      catch (SnapshotException e) {

      }
    maxNestedObject = prvMaxNestedObject;
    processSearchObject(ownerClassNames.get(0));
    return ret;
  }

  /**
   * Returns the root object itself when its class already matches, without moving the frame
   * cursor.
   */
  private IObject getNextOwnerObjectInternal () throws Exception
  {
    if (ownerClassName.equalsIgnoreCase(MATHelper.getClassName(obj)))
    {
      return obj;
    }

    IStackFrame[] frames = COGNOSBIHelper.getFrames(obj, snapshot, searchFromTop);
    if(frames != null)
    {
      int frameLocation = 0;
      for (IStackFrame frame : frames)
      {
        String method = frame.getText();
        // Counted before the skip checks, so positions and maxFrames include non-Cognos frames;
        // with maxFrames 3 the loop stops at the fourth frame.
        frameLocation++;
        if(maxFrames != -1 && maxFrames < frameLocation)
        {
          break;
        }
        // Skip frames that are not Cognos frames
        if( isSkipNoneCognosFrame() && !isCognosFrame(method))
         {
           continue;
         }
        
        // Only frames after the last hit are searched; if the last hit was frame 5, this call
        // starts at frame 6.
        if (method != null && currentFrame < frameLocation)
        {
          nestedLevel = 0;
          IObject ownerObject = null;
          try
          {
            // Clearing here keeps only the path found for this frame; nestedLevel is reset above
            // for the same reason.
            emptyStackInfo();
            ownerObject = findFirstLocalNEW(ownerClassName, frame);
          }
          catch (SnapshotException e)
          {
            e.printStackTrace();
          }
          if (ownerObject != null && (!searchObject || (searchObject && ownerObjectName.equalsIgnoreCase(ownerObject.toString()))))
          {
            currentFrame = frameLocation;
            foundFrames = currentFrame;
            this.currentMethod = method;
            return ownerObject;
          }

        }
      }
    } else
    {
      return null;
    }
    return null;
  }

  private boolean isCognosFrame (String method)
  {
    // True when the text contains cognos or com.ibm.bi.
    return !(false == method.contains("cognos") && !method.contains("com.ibm.bi"));
  }

  private boolean isSkipNoneCognosFrame ()
  {
    return skipNoneCognosFrame ;
  }
  /**
   * Returns the value just set.
   */
  public boolean setSkipNoneCognosFrame (boolean skipNoneCognosFrame)
  {
    this.skipNoneCognosFrame = skipNoneCognosFrame;
    return this.skipNoneCognosFrame;
  }



  /**
   * Locals that fail to load become null and are skipped later. On a hit the walk up the parents
   * map stops at a missing parent, when the stack reaches maxNestedObject entries, or at an object
   * recorded as its own parent.
   */
  public IObject findFirstLocalNEW (String className, IStackFrame frame) throws SnapshotException
  {
    int[] locals = frame.getLocalObjectsIds();
    List<IObject> localObjs = new ArrayList<IObject>();
    for (int localId : locals)
    {
      IObject localObj = getObject(localId);
      localObjs.add(localObj);
    }
    HashMap<IObject, IObject> parents = new HashMap<IObject, IObject>();
    List<IObject> searchedObjs = new ArrayList<IObject>();

    IObject ownerObject = findNearByObj(className, localObjs, parents, 0, searchedObjs);
    if (ownerObject != null)
    {
      // Collect the location stack information
      locationStack.push(MATHelper.getObjectHtmlLink(ownerObject.getObjectAddress(), MATHelper.getClassName(ownerObject)));
      IObject loopObj = parents.get(ownerObject);
      while (loopObj != null && locationStack.size() < maxNestedObject && parents.get(loopObj) != loopObj)
      {
        locationStack.push(MATHelper.getObjectHtmlLink(loopObj.getObjectAddress(), MATHelper.getClassName(loopObj)));
        loopObj = parents.get(loopObj);
      }
    }
    return ownerObject;
  }
  /**
   * One breadth-first level per call: nest counts levels, so with maxNestedObject 4 the locals and
   * three further levels are examined, recursing even when a level is empty. Objects already in
   * searchedObjs are skipped so cycles end, and parents records a referrer for each child,
   * skipping the edge back to lobj's own parent.
   */
  private IObject findNearByObj (String className, List<IObject> localObjs, HashMap<IObject, IObject> parents, int nest, List<IObject> searchedObjs)
  {
    nest++;
    if (nest > maxNestedObject)
    {
      return null;
    }
    List<IObject> childrenObjs = new ArrayList<IObject>();
    for (IObject lobj : localObjs)
    {
      try
      {
        try
        {
          if (lobj == null || MATHelper.isClassObject(lobj))
          {
            continue;
          }
          if( lobj.getDisplayName() != null)
          {
            // With the Cognos filter on, objects whose display name lacks both cognos and
            // com.ibm.bi are neither matched nor expanded.
            if( isSkipNoneCognosFrame() && !isCognosFrame(lobj.getDisplayName()))
            {
             continue;
            }
          }
        }
        catch(NullPointerException ne)
        {
          System.out.println("Hello");
        }

        String cname = MATHelper.getClassName(lobj);

        if (skipOtherThreadOrClasses(cname))
        {
          continue;
        }
        if (searchedObjs.contains(lobj))
        {
          continue;
        }
        searchedObjs.add(lobj);
        
        // A match also needs at least one outbound reference to a non-class object; with the id
        // check on, other objects of the same class are passed over without being expanded.
        if (cname.equalsIgnoreCase(className) && containObjects(lobj))
        {
          if (searchObject && !(searchObject && ownerObjectName.equalsIgnoreCase(lobj.toString())))
          {
            continue;
          }
          return lobj;
        }
        else
        {
          List<NamedReference> objRef = getOutboundReferences(lobj);
          for (NamedReference ref : objRef)
          {
            childrenObjs.add(ref.getObject());
            if (parents.containsKey(lobj) && parents.get(lobj).equals(ref.getObject()))
            {
              continue;
            }
            parents.put(ref.getObject(), lobj);
          }
        }
      }
      catch (SnapshotException e)
      {
        e.printStackTrace();
      }
    }
    return findNearByObj(className, childrenObjs, parents, nest, searchedObjs);
  }

  public void emptyStackInfo ()
  {
    if( locationStack != null && !locationStack.isEmpty())
    {
      locationStack.clear();
    }
  }

  /**
   * Joins from the top of the stack down with ->, so a stack of hit, parent, grandparent reads
   * grandparent->parent->hit.
   */
  public String getStackInfo ()
  {
    StringBuilder ret  = new StringBuilder();
       for( int i = locationStack.size() -1 ; i >= 0; i--)
       {
         if(i == 0)
         {
           ret.append(locationStack.get(i));
         }
         else {
           ret.append(locationStack.get(i)+"->");
         }
       }      
      return ret.toString();
  }

  /**
   * Prefix test, so class objects and any name starting with java.lang.Thread, such as
   * java.lang.ThreadGroup, are neither matched nor expanded.
   */
  private boolean skipOtherThreadOrClasses (String cname) throws SnapshotException
  {
    if (cname.startsWith("class") || cname.startsWith("java.lang.Thread"))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns null after printing the message if the object cannot be loaded.
   */
  private IObject getObject (int localId)
  {
    IObject localObj = null;
    try
    {
      localObj = snapshot.getObject(localId);
    }
    catch (Exception e) { 
      System.out.println(e.getMessage());
    }
    return localObj;
  }

 

  

  /**
   * True on the first outbound reference whose target is not a class object; false if there is
   * none or a reference fails to resolve first.
   */
  private boolean containObjects (IObject localObj)
  {
    List<NamedReference> refs = localObj.getOutboundReferences();
    for (NamedReference ref : refs)
    {
      try
      {
        IObject locO = ref.getObject();
        if (MATHelper.isClassObject(locO))
        {
          continue;
        }
        return true;
      }
      catch (SnapshotException e)
      {
        e.printStackTrace();
        return false;

      }
    }
    return false;
  }

  /**
   * Reads through the shared cache keyed by snapshot and object text; a failure is cached and
   * returned as null.
   */
  private List<NamedReference> getOutboundReferences (IObject localObj)
  {
    String key = snapshot.toString() + localObj.toString();
    try {
      if (outBoundReferenceCache.containsKey(key))
      {
        return outBoundReferenceCache.get(key);
      }
      List<NamedReference> refers = localObj.getOutboundReferences();
      outBoundReferenceCache.put(key, refers);
      return refers;
    } catch (Exception e)
    {
      System.out.println(e.getMessage());
      outBoundReferenceCache.put(key, null);
      return null;
    }
  }
  
  /**
   * The start object is marked as searched, so it can never be returned as its own match.
   */
  private IObject findFirstOutboundReferenceObjNEW (String className, IObject localObj, List<IObject> children) throws SnapshotException
  {
    List<IObject> objs = new ArrayList<IObject>();
    objs.add(localObj);
    ArrayList<IObject> searchedObjs = new ArrayList<>();
    searchedObjs.add(localObj);
    HashMap<IObject, IObject> parents = new HashMap<IObject, IObject>();

    return findFirstOutboundReferenceObjs(className, objs, parents, searchedObjs);
  }

  /**
   * Same level-by-level search as findNearByObj, but depth is counted in the nestedLevel field,
   * and thread objects, class objects and unresolvable references are skipped.
   */
  private IObject findFirstOutboundReferenceObjs (String className, List<IObject> localObjs, HashMap<IObject, IObject> parents, List<IObject> searchedObjs) throws SnapshotException
  {
    nestedLevel++;
    if (nestedLevel > maxNestedObject)
    {
      return null;
    }
    List<IObject> children = new ArrayList<IObject>();

    for (IObject localObj : localObjs)
    {
      if (COGNOSBIHelper.isThreadClass(snapshot, localObj))
      {
        continue;
      }
      if (MATHelper.isClassObject(localObj))
      {
        continue;
      }
      List<NamedReference> refs = getOutboundReferences(localObj);
      if (refs == null)
      {
        continue;
      }
      for (NamedReference ref : refs)
      {
        IObject locO = getObjectByReference(ref);

        if (locO == null || MATHelper.isClassObject(locO))
        {
          continue;
        }
        if (searchedObjs.contains(locO))
        {
          continue;
        }
        searchedObjs.add(locO);

        String cname = null;
        { // Take notice - continue inside catch block is on critical path 
          try
          {
            cname = MATHelper.getClassName(locO);

          }
          catch (Exception e)
          {
            continue;
          }
        }

        if (skipOtherThreadOrClasses(cname))
        {
          continue;
        }

        if (cname.equalsIgnoreCase(className) && containObjects(localObj))
        {
          if (searchObject && !(searchObject && ownerObjectName.equalsIgnoreCase(locO.toString())))
          {
            continue;
          }
          return locO;
        }
        else
        {
          children.add(locO);
          if (parents != null && parents.containsKey(locO) && parents.get(locO) != null && parents.get(locO).equals(localObj))
          {
            continue;
          }
          parents.put(locO, localObj);
        }
      } //For
    } // For
    // When a deeper level returns a hit, the hit and its chain of referrers from parents are
    // pushed onto locationStack.
    IObject ownerObject = findFirstOutboundReferenceObjs(className, children, parents, searchedObjs);
    if(ownerObject  != null){
      // Collect the location stack information
      locationStack.push(MATHelper.getObjectHtmlLink(ownerObject.getObjectAddress(), MATHelper.getClassName(ownerObject)));
       IObject loopObj = parents.get(ownerObject);
       while(loopObj != null)
       {
         locationStack.push(MATHelper.getObjectHtmlLink(loopObj.getObjectAddress(), MATHelper.getClassName(loopObj)));
         loopObj = parents.get(loopObj);
       }

      return ownerObject;
    }
    else
    {
      return ownerObject;
    }

  }

  /**
   * Resolves a reference through the shared cache; the key puts a dash between snapshot and
   * reference text, and failures are cached as null.
   */
  private IObject getObjectByReference (NamedReference ref)
  {
    String key = snapshot.toString() + "-" + ref.toString();
    try {
      if(objectNamedReferenceCache.containsKey(key))
      {
        return objectNamedReferenceCache.get(key);
      }
      IObject obj = ref.getObject();
      objectNamedReferenceCache.put(key, obj);
      return obj;
    } catch (Exception e) {
      objectNamedReferenceCache.put(key, null);
      System.out.println(e.getMessage());
      return null;
    } 
  }

  /**
   * Fills ret, keyed by object id so repeats collapse, with locals of the class and objects of
   * that class reached through references; nothing is collected unless className contains
   * com.cognos.
   */
  public void findAllLocal (String className, IStackFrame frame, HashMap<Integer, IObject> ret) throws SnapshotException
  {
    int[] locals = frame.getLocalObjectsIds();

    for (int localId : locals)
    {
      IObject localObj = getObject(localId);
      if (localObj == null)
      {
        continue;
      }
      if (className.contains("com.cognos"))
      {
        String cname = MATHelper.getClassName(localObj);
        if (cname.equalsIgnoreCase(className) && !cname.startsWith("class ") && containObjects(localObj))
        {
          ret.put(localObj.getObjectId(), localObj);
        }
        findAllOutboundReferenceObj(className, localObj, ret);
      }
    }
  }

  /**
   * A referenced object of the class is added and not expanded, and any other is expanded
   * recursively. Depth is relative to nestedLevel on entry: from zero, objects one and two
   * references from localObj are checked.
   */
  public void findAllOutboundReferenceObj (String className, IObject localObj, HashMap<Integer, IObject> ret) throws SnapshotException
  {
    nestedLevel++;
    // Depth is limited to 2 levels of nestedLevel; the increment is undone on every return.
    if (nestedLevel > 2)
    {
      nestedLevel--;
      return;
    }
    List<NamedReference> refs = localObj.getOutboundReferences();
    for (NamedReference ref : refs)
    {
      IObject locO = ref.getObject();
      String cname = MATHelper.getClassName(locO);
      if (cname.equalsIgnoreCase(className) && !cname.startsWith("class ") && containObjects(localObj))
      {
        ret.put(locO.getObjectId(), locO);
      }
      else
      {
        findAllOutboundReferenceObj(className, locO, ret);
      }
    }
    nestedLevel--;
  }

}
