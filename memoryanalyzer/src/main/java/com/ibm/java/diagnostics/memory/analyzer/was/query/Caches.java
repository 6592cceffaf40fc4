/*
 * Builds a report section listing two kinds of cache found in a heap snapshot:
 * com.ibm.ws.cache.Cache objects and com.ibm.ejs.util.cache.Cache objects. Each cache's fields are
 * read through resolveValue into a row object of strings. Each list is then shown as a table whose
 * columns are named after the row getters. When the dump probably lacks object contents, a warning
 * is added first and field-based columns read "Not available", while address and heap sizes are
 * still filled.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.LinkableListResult;
import com.ibm.java.diagnostics.memory.analyzer.util.PluginUtils;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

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
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("WAS Cache Analysis")
@Category("IBM Extensions/WebSphere Application Server")
@Help("Provides information about the WAS caches\n\n")
public class Caches implements IQuery {
    /**
     * Filled in by the query framework before execute runs.
     */
    @Argument
    public ISnapshot snapshot;

    /**
     * Lists the WAS caches and the EJS caches found in the snapshot.
     */
    public IResult execute(IProgressListener listener) throws Exception {
        // Set once before either loop and read by both, so a dump without object contents never
        // has its instance fields dereferenced.
        boolean phd = false;
        SectionSpec result = new org.eclipse.mat.report.SectionSpec("WebSphere Cache Analysis");
        // The warning spec is added before any table, so it appears first in the section.
        if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
            phd = true;
            result.add(MATHelper.getPHDWarningSpec());
        }

        // Find all WAS caches
        int[] wasCaches = PluginUtils.getObjects(snapshot,"com.ibm.ws.cache.Cache");
        // With no WAS caches a note takes the place of the WAS table, and the EJS caches are
        // still listed below.
        if (wasCaches.length == 0) {
            result.add(new QuerySpec("No WAS Caches Found", new TextResult("No WAS caches were found in the dump file.")));
        }
        else {

            List<WASCacheTableData> wasCacheEntries = new ArrayList<WASCacheTableData>();
            for (int i = 0; i < wasCaches.length; i++) {
                IObject cache = snapshot.getObject(wasCaches[i]);

                IObject cacheConfig = (IObject) cache.resolveValue("cacheConfig");
                IObject entries = (IObject) cache.resolveValue("entryHashtable");
                // Current size tries the "size" field, then "count", else "0"; e.g. a table with
                // no size field and count 12 yields "12". Without memory contents it stays "Not
                // available".
                String size= "Not available";
                if(!phd){
                    Object sizeVal=entries.resolveValue("size");
                    if(sizeVal!=null)
                        size = ((Integer) sizeVal).toString();
                    else{
                        sizeVal=entries.resolveValue("count");
                        if(sizeVal!=null)
                            size = ((Integer) sizeVal).toString();
                        else
                            size = "0";
                    }
                }
                // Address is unpadded lowercase hex, e.g. 7936 gives "0x1f00". The disk offload
                // column shows the config's cacheNameNonPrefixed when enableDiskOffload is true,
                // otherwise "disabled".
                wasCacheEntries.add(new WASCacheTableData(cache.getObjectId(),
                        "0x" + Long.toHexString(Long.valueOf(cache.getObjectAddress())),
                        !phd ? ( (IObject) cache.resolveValue("cacheNameNonPrefixed")).getClassSpecificName() : "Not available",
                                size,
                        !phd ? ((Integer)cacheConfig.resolveValue("cacheSize")).toString() : "Not available",
                                !phd ?  (((Boolean)cacheConfig.resolveValue("enableDiskOffload")).booleanValue() ? ( (IObject) cacheConfig.resolveValue("cacheNameNonPrefixed")).getClassSpecificName() : "disabled") : "Not available",
                                        Long.toString(cache.getUsedHeapSize()),
                                        Long.toString(cache.getRetainedHeapSize())));
            }
            // Column names match getter names, not field names: "currentCacheSize" is served by
            // getCurrentCacheSize, which returns the cacheSize field. objectId is kept in each row
            // but not listed.
            result.add(new QuerySpec("WAS Caches Found", new LinkableListResult(WASCacheTableData.class, wasCacheEntries, new String[] {"address", "cacheName", "currentCacheSize", "cacheSizeLimit", "diskOffload", "shallowHeap", "retainedHeap" })));
        }

        // Find all EJS caches
        int[] ejsCaches = PluginUtils.getObjects(snapshot,"com.ibm.ejs.util.cache.Cache");
        // The EJS table is always added, even when no EJS caches exist, so it can appear with no
        // rows.
        List<EJSCacheTableData> ejsCacheEntries = new ArrayList<EJSCacheTableData>();
        for(int i = 0; i < ejsCaches.length; i++) {
            IObject cache = snapshot.getObject(ejsCaches[i]);

            // Read even without memory contents, but only dereferenced when phd is false.
            IObject limitStrategy = (IObject) cache.resolveValue("limitStrategy");
            String evictionStrategy = "Not available";
            if( !phd ) {
                // Eviction strategy shows the object's class-specific name, falling back to its
                // class name when that is null or empty; a null field keeps "Not available".
                Object evictionStrategyObject = cache.resolveValue("evictionStrategy");
                if( evictionStrategyObject != null ) {
                    IObject evictionStrategyIObject = (IObject) evictionStrategyObject;
                    evictionStrategy = evictionStrategyIObject.getClassSpecificName();
                    if( evictionStrategy == null || evictionStrategy.length() == 0 )
                        evictionStrategy = MATHelper.getClassName(evictionStrategyIObject);
                }
            }

            // Entries come from numObjects, while both limits come from the limitStrategy object
            // rather than the cache itself.
            ejsCacheEntries.add( new EJSCacheTableData(cache.getObjectId(),
                    "0x" + Long.toHexString( Long.valueOf( cache.getObjectAddress() ) ), 
                    !phd ?  ((IObject) cache.resolveValue("ivName")).getClassSpecificName(): "Not available", 
                    !phd ? ((Integer)cache.resolveValue("numObjects")).toString():  "Not available",
                    !phd ? ((Integer)limitStrategy.resolveValue("softLimit")).toString():  "Not available", 
                    !phd ? ((Integer)limitStrategy.resolveValue("hardLimit")).toString():  "Not available", 
                    evictionStrategy, 
                    Long.toString( cache.getUsedHeapSize() ), 
                    Long.toString( cache.getRetainedHeapSize() ) 
                    ) );
        }
        // Columns follow the EJSCacheTableData getters, e.g. "softLimit" is read through
        // getSoftLimit.
        result.add( new QuerySpec("EJS Caches Found", new LinkableListResult(EJSCacheTableData.class, ejsCacheEntries, new String[] { "address", "cacheName", "entries", "softLimit", "hardLimit", "evictionStrategy", "shallowHeap", "retainedHeap"})) );

        return result;
    }

    /**
     * Non-static inner class, so each row keeps a reference to the enclosing Caches instance; all
     * values are preformatted strings except objectId.
     */
    public class WASCacheTableData {
        public int    objectId;
        public String address;
        public String cacheName;
        public String cacheSize;
        public String cacheSizeLimit;
        public String diskOffload;
        public String shallowHeap;
        public String retainedHeap;

        /**
         * The currentCacheSize argument is stored in the cacheSize field and exposed again as
         * getCurrentCacheSize.
         */
        WASCacheTableData(final int objectId, final String address, final String cacheName, final String currentCacheSize, final String cacheSizeLimit, final String diskOffload, final String shallowHeap, final String retainedHeap) {
            this.objectId = objectId;
            this.address = address;
            this.cacheName = cacheName;
            this.cacheSize = currentCacheSize;
            this.cacheSizeLimit = cacheSizeLimit;
            this.diskOffload = diskOffload;
            this.shallowHeap = shallowHeap;
            this.retainedHeap = retainedHeap;
        }

        public int getObjectId() {
            return objectId;
        }
        public String getAddress() {
            return address;
        }

        public String getCacheName() {
            return cacheName;
        }

        /**
         * Its name, not the field name, is what the "currentCacheSize" column is bound to.
         */
        public String getCurrentCacheSize() {
            return cacheSize;
        }

        public String getCacheSizeLimit() {
            return cacheSizeLimit;
        }

        public String getDiskOffload() {
            return diskOffload;
        }

        public String getShallowHeap() {
            return shallowHeap;
        }

        public String getRetainedHeap() {
            return retainedHeap;
        }
    }

    /**
     * Row for one EJS cache, built like WASCacheTableData: strings only, apart from objectId, with
     * getter names giving the column names.
     */
    public class EJSCacheTableData {
        public int    objectId;
        public String address;
        public String cacheName;
        public String entries;
        public String softLimit;
        public String hardLimit;
        public String evictionStrategy;
        public String shallowHeap;
        public String retainedHeap;

        /**
         * Arguments are stored as given, with no null checks; "Not available" placeholders are
         * chosen by the caller.
         */
        EJSCacheTableData(final int objectId, final String address, final String cacheName, final String entries, final String softLimit, final String hardLimit, final String evictionStrategy, final String shallowHeap, final String retainedHeap) {
            this.objectId = objectId;
            this.address = address;
            this.cacheName = cacheName;
            this.entries = entries;
            this.softLimit = softLimit;
            this.hardLimit = hardLimit;
            this.evictionStrategy = evictionStrategy;
            this.shallowHeap = shallowHeap;
            this.retainedHeap = retainedHeap;
        }

        public int getObjectId() {
            return objectId;
        }
        public String getAddress() {
            return address;
        }

        public String getCacheName() {
            return cacheName;
        }

        public String getEntries() {
            return entries;
        }

        public String getSoftLimit() {
            return softLimit;
        }

        public String getHardLimit() {
            return hardLimit;
        }

        public String getEvictionStrategy() {
            return evictionStrategy;
        }

        public String getShallowHeap() {
            return shallowHeap;
        }

        public String getRetainedHeap() {
            return retainedHeap;
        }
    }
}
