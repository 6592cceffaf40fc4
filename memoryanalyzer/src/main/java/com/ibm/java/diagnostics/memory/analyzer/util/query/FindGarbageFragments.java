/*
 * Lists unreachable heap objects that have no inbound references and refer to at least two
 * objects, as the heads of multi-object garbage fragments. execute walks the snapshot's GC roots,
 * counts the roots whose first root info marks them UNREACHABLE, and filters those by their
 * reference counts. If there are no unreachable roots, it returns advice on keeping unreachable
 * objects during parsing. If none qualify, it points to the unreachable objects histogram;
 * otherwise the heads are shown in an OutgoingReferencesTree.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Analyse fragments of dead objects
 */
@Name("Find Garbage Fragments")
@Category("IBM Extensions/Utilities")
@Help("Identifies multi-object fragments of garbage on the Java heap\n\n")
public class FindGarbageFragments implements IQuery
{
  @Argument
  public ISnapshot snapshot;

  /**
   * Execute the query to find the garbage roots
   * 
   * @param listener
   *          Progress listener
   * @return Structured results
   * @throws Exception
   */
  public IResult execute(IProgressListener listener) throws Exception
  {
    int[] roots = snapshot.getGCRoots();
    List<Integer> fragments = new  ArrayList<Integer>();
    int unreachableCount = 0;
    listener.beginTask ("Processing "+roots.length+" unreachable objects", roots.length);
    for (int i=0; i<roots.length; i++) {
      // Cancelling aborts the whole query by exception rather than returning partial results.
      if(listener.isCanceled()){
        throw new IProgressListener.OperationCanceledException();
      }
      IObject root = snapshot.getObject(roots[i]);
      GCRootInfo[] rootInfo = root.getGCRootInfo();
      // Only the first root info entry of each root decides whether it counts as unreachable.
      if (rootInfo[0].getType() == GCRootInfo.Type.UNREACHABLE)
      {
        unreachableCount++;
        int[] parentRefs = snapshot.getInboundRefererIds (root.getObjectId());
        // An object with any referrer sits inside some other structure, so it is not the head of a
        // fragment.
        if (parentRefs.length > 0) continue;
        int[] childRefs = snapshot.getOutboundReferentIds (root.getObjectId());
        // Fewer than two outbound referents means the object has at most one referent, so it is
        // not treated as the head of a multi-object fragment.
        if (childRefs.length < 2) continue;
        fragments.add (root.getObjectId());
      }
      listener.worked(1);
    }
    // No unreachable roots means unreachable objects were not kept during parsing.
    if (unreachableCount == 0){
      SectionSpec result = new SectionSpec("Unreachable Fragment Analysis");
      result.add(new QuerySpec("No unreachable objects found", new TextResult("No unreachachable objects found. " +
      		 "You need to parse the heap dump from the command line providing the argument:\n" +
      		 "    -keep_unreachable_objects\n" + 
      		 "ie. ParseHeapDump.bat -keep_unreachable_objects <heap dump>\n")));
      return result;
    } else if (fragments.size() == 0){
      SectionSpec result = new SectionSpec("Unreachable Fragment Analysis");
      result.add(new QuerySpec("No unreachable fragments found", new TextResult("Only single unreachable objects found. " +
      		"Use \"Java Basics > Unreachable Objects Histogram\" to understand what they are\n")));
      return result;
      
    }
    
    // The IDs are unboxed into the plain int array that OutgoingReferencesTree takes.
    int[] objectArray = new int[fragments.size()];
    for(int i = 0; i < objectArray.length; i++)
      objectArray[i] = fragments.get(i);
    
    listener.done();
    return new OutgoingReferencesTree(snapshot, objectArray, listener);
  }
}
