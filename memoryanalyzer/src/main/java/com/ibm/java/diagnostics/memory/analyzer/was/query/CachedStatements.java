/*
 * Collects the objects held in WebSphere JDBC statement caches and presents them as a class
 * histogram. From each WSRdbManagedConnectionImpl it follows references to CacheMap objects. It
 * then steps through two levels of objects matched by the "java.lang.Object[" class name and
 * gathers every referent of the inner level that is not a class object. execute passes the
 * collected ids to the snapshot's histogram query.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.util.IProgressListener;

@Name("Statement Caches")
@Category("IBM Extensions/WebSphere Application Server")
@Help("Provide an overview of statement caches, include prepared statements.\n\n")
public class CachedStatements extends BasePlugin {

    @Override
    public IResult execute(IProgressListener listener) throws Exception {
        int[] ilist = getStatementCacheObjects(snapshot,listener);
        // The histogram query is looked up by name, given the ids as its "objects" argument, and
        // its result is returned unchanged.
        final SnapshotQuery histogram = SnapshotQuery.lookup("histogram", snapshot);
        histogram.setArgument("objects", ilist);
        return histogram.execute(listener);
    }

    /**
     * Ids go into a SetInt, so an object reached through several connections or arrays is counted
     * once; with no matching connections the result is an empty array.
     */
    public static int[] getStatementCacheObjects(ISnapshot snapshot,IProgressListener listener) throws SnapshotException {
        SetInt set=new SetInt();
        
        int[] connectionIds = findObjects(snapshot, "com.ibm.ws.rsadapter.spi.WSRdbManagedConnectionImpl");
        for(int connectionId : connectionIds){
            int[] cacheMaps = findOutboundObjectsByClass(snapshot,connectionId, "com.ibm.ws.rsadapter.spi.CacheMap");
            for(int cacheMap : cacheMaps){
                int[] objects = findOutboundObjectsByClass(snapshot,cacheMap, "java.lang.Object[");
                for(int obj:objects){
                    // A second hop from each outer array picks out the inner arrays, whose
                    // referents are gathered in one call below.
                    int[] objects2 = findOutboundObjectsByClass(snapshot, obj, "java.lang.Object[");
                    for(int outobj:snapshot.getOutboundReferentIds(objects2, listener)){
                        // Class objects show up among outbound referents and are skipped so only
                        // instances reach the histogram.
                        if(!snapshot.isClass(outobj))
                            set.add(outobj);
                    }
                }
            }
        }
        
        int[] ilist=set.toArray();
        return ilist;
    }
}
