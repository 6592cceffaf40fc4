package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.PluginUtils;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Find the object/structure that allocated a structure of objects
 */
@Name("Find Allocation Sites")
@Category("IBM Extensions/Utilities")
@Help("Find locations that contain the same structure of references as the object supplied.\n\n")
public class FindAllocationSites implements IQuery
{
  @Argument
  public ISnapshot snapshot;
  @Argument
  public IObject object;
  @Argument
  public int maxdepth = 1;

  /**
   * Execute the query to find objects with the same reference structure
   * 
   * @param listener
   *          Progress listener
   * @return Structured results
   * @throws Exception
   */
  public IResult execute(IProgressListener listener) throws Exception
  {
    // Candidates are all objects of exactly the master's class.
    int[] typeMatches = PluginUtils.getObjects(snapshot, object.getClazz().getName());
    StringBuffer resultBuffer = new StringBuffer();

    resultBuffer.append("Master Object: " + object.getDisplayName() + "\n");
    List<Integer> masterChildrenArray = getChildObjectList(object.getObjectId());
    resultBuffer.append("Master Children Array Size : " + masterChildrenArray.size() + "\n");

    listener.beginTask("Locating objects matching " + object.getClazz().getName() + " unreachable objects", 0);

    List<Integer> matches = new ArrayList<Integer>();

    for (int typeMatch : typeMatches)
    {
      // Ignore the object you are starting from
      if (typeMatch == object.getObjectId())
        continue;

      // Skip objects that are unreachable roots
      GCRootInfo[] rootInfo = snapshot.getObject(typeMatch).getGCRootInfo();
      // Only the first root entry is checked.
      if ((rootInfo != null) && (rootInfo[0].getType() == GCRootInfo.Type.UNREACHABLE))
      {
        continue;
      }

      // Now find matches of transitive children of objects
      if (matchChildren(object.getObjectId(), typeMatch, 0))
      {
        matches.add(typeMatch);
      }
    }
    int[] resultArray = new int[matches.size()];
    for (int i = 0; i < resultArray.length; i++)
      resultArray[i] = matches.get(i);
    return new OutgoingReferencesTree(snapshot, resultArray, listener);
  }

  /**
   * Finds all transitive children of the object and compares recursively to another for structural equality
   * @param masterObject the object to start searching from
   * @param matchObject a possible match of the same type as the master
   * @param depth the depth now at
   * @return true if they are the same structure to the designated depth
   * @throws SnapshotException if there is a problem reading the object
   */
  private boolean matchChildren(int masterObject, int matchObject, int depth) throws SnapshotException {
    
    // maxdepth 0 makes every candidate match. maxdepth 1 compares only the classes of direct
    // referents.
    if (depth == maxdepth) return true;
    
    depth++;
    
    List<Integer> masterObjectChildren = getChildObjectList(masterObject);
    List<Integer> matchObjectChildren = getChildObjectList(matchObject);
    
    Iterator<Integer> matchIterator = matchObjectChildren.iterator();
    Iterator<Integer> masterIterator = null;
    
    while (matchIterator.hasNext()){
      // get the types
      int matchChild = matchIterator.next();
      IClass matchChildClass = snapshot.getClassOf(matchChild);
      
      // Matched heads are removed, so each match child is paired with the first remaining master
      // child. The comparison is positional, in referent order.
      masterIterator = masterObjectChildren.iterator();
      // If the master runs out of children, remaining match children stay in the list and the
      // final check fails.
      if (masterIterator.hasNext()){
        int masterChild = masterIterator.next();
        if (matchChildClass == snapshot.getClassOf(masterChild)){
          if (matchChildren(masterChild, matchChild, depth)){
            matchIterator.remove();
            masterIterator.remove();
          } else return false;
        } else return false;
      }
    }
    
    // True only when both lists were fully paired: the same number of referents, with the same
    // classes in order.
    if (matchObjectChildren.isEmpty() && masterObjectChildren.isEmpty())
      return true;
    else return false;
  }

  /**
   * Returns the objectIds of children referenced to the object passed in
   * @param object the object ID
   * @return a list of object IDs that are referenced directly from the object
   * @throws SnapshotException
   */
  private List<Integer> getChildObjectList(int object) throws SnapshotException {
    int[] objChildren = snapshot.getOutboundReferentIds(object);
    List<Integer> childObjectList = new ArrayList<Integer>();
    for (int objChild : objChildren){
      childObjectList.add(objChild);
    }
    return childObjectList;
  }
}
