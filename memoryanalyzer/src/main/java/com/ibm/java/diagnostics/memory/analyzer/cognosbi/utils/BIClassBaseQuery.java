/*
 * Builds table rows for every object of a named class and its subclasses, then wraps them in a MAT
 * report. getResult gets each class object and each instance in turn and passes them to the
 * subclass hook resolveResult, which appends rows to a shared list. It then sorts that list in
 * descending order on one column. The column index lives in the static currentColumnPosition,
 * which getResult writes just before sorting and the static comparator reads, so the two must run
 * in that order. retrieveResult either takes column titles from BIClassFieldQuery or takes them
 * from the caller, and builds a BITableResult from the sorted rows.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;

public abstract class BIClassBaseQuery {
	@Argument 
	
    public ISnapshot snapshot;

    /**
     * Index of the sort column within attrs. It equals attrs.size() when no title matches or no
     * sort column is given: for titles [a,b,c], sort name "B" gives 1 and null gives 3.
     */
    static int currentColumnPosition = 0;

	protected List<BITableResultData> getResult(String className, List<String> attrs) throws Exception{
        return getResult(className, attrs,(String)null);
	}
	
	protected List<BITableResultData> getResult(String className, List<String> attrs, String sortColumnName) throws Exception{

		// Only this overload rejects an empty attribute list; the debug overloads pass it on
		// unchecked.
		if(attrs.size() == 0)
			throw new Exception("No attribute found from class "+className);
		return getResult(className, attrs, false,sortColumnName);
	}
	
	protected List<BITableResultData> getResult(String className, List<String> attrs, boolean debug) throws Exception {
        return getResult(className,attrs,debug,null);
    }

	protected List<BITableResultData> getResult(String className, List<String> attrs, boolean debug, String sortColumnName) throws Exception {
		// The true argument also matches subclasses, so each subclass adds its own class object
		// and instances below.
		Collection<IClass> context= snapshot.getClassesByName(className, true);
        if (context == null){
        	throw new Exception("No class "+className+" is found in this dump");
        } else {
            List<BITableResultData> ret = new ArrayList<BITableResultData>();
            // Reset before counting, because the field is static and still holds the index from
            // the previous call.
            currentColumnPosition = 0;

            /*
             * the attrs contain the column title, this is to find the column to be sorted
             */
            for (String title : attrs) {
                // Counts the titles before the first case-insensitive match; with no match or a
                // null name the loop runs to the end.
                if (sortColumnName == null || !sortColumnName.equalsIgnoreCase(title)){
                    currentColumnPosition ++;
                } else {
                    break;
                }
            }

            Object[] contextClasses = context.toArray();
            for (int i = 0; i < contextClasses.length; i++) {
                IClass connectionPoolClass = (IClass)contextClasses[i];
                // The class object itself is offered to resolveResult before its instances, so the
                // subclass decides whether it yields a row.
                resolveResult(attrs, ret, connectionPoolClass.getObjectId());

                int[] objectIds = connectionPoolClass.getObjectIds();
                for (int j = 0; j < objectIds.length; j++) {
                    resolveResult(attrs, ret, objectIds[j]);
                    // In debug mode every instance is also handed to startExportObject after its
                    // row is resolved.
                    if (debug){
                        startExportObject(snapshot.getObject(objectIds[j]));
                    }
                }
            }

            if (ret.size() > 1){
                // Ascending sort followed by reverse gives descending order; the sort is stable,
                // so reversing also flips the order of rows that compare equal.
                Collections.sort(ret, comp);
                Collections.reverse(ret);
            }

            return ret;
        }
    }

    private static Comparator<BITableResultData> comp = new Comparator<BITableResultData>() {

        @Override
        public int compare(BITableResultData l, BITableResultData r) {
            // Checks only the right-hand row's size. When the index is past it, the pair counts as
            // equal, which leaves the rows unordered when there is no sort column.
            if (currentColumnPosition >= r.size()){
                return 0;
            }

            String ls = l.getValue(currentColumnPosition);
            String rs = r.getValue(currentColumnPosition);

            // Empty cells count as zero, so they sort together with numeric zeros.
            if ("".equalsIgnoreCase(ls)){
                ls = "0";
            }

            if ("".equalsIgnoreCase(rs)){
                rs = "0";
            }

            // isInteger uses Integer.parseInt, so values outside int range fall to string
            // comparison: "3000000000" vs "5" compares as text, and "3000000000" sorts lower.
            if (isInteger(rs) && isInteger(ls)){

                Long rl;
                Long ll;

                rl = Long.parseLong(rs);
                ll = Long.parseLong(ls);

                return (ll.compareTo(rl));
            } else {
                return ls.compareTo(rs);
            }
        }
    };

    /**
     * True only when the text parses as a 32-bit int; null or "" also give false through
     * NumberFormatException.
     */
    public static boolean isInteger(String in){
        try {
            Integer.parseInt(in);
            return true;
        } catch (NumberFormatException nfe){
            return false;
        }
    }

	/**
	 * Called by getResult only in debug mode, once per instance; getResult ignores the returned
	 * value.
	 */
	protected abstract Integer startExportObject(IObject obj) throws IOException, Exception;

	/**
	 * Hook that appends zero or more rows for the object id to ret, in the column order of attrs.
	 */
	protected abstract void resolveResult(List<String> attrs, List<BITableResultData> ret, int objId) throws SnapshotException;

    protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objId, String sortColumnName) throws SnapshotException{}

    protected QuerySpec retrieveResult(String className, String title) throws Exception{
        return retrieveResult(className, title,true);
    }

    protected QuerySpec retrieveResult(String className, String title, boolean landScape) throws Exception{
        return retrieveResult(className,title,landScape,null);
    }
    
    protected QuerySpec retrieveResult(String className, String title, boolean landScape, String sortColumnName) throws Exception{
        // Creating query result for class name and object ID of each object                
        BIClassFieldQuery fldQuery = new BIClassFieldQuery(className,snapshot);
        // Column titles come from a HashSet, so their order is not fixed, but the same list feeds
        // both the rows and the headings, which keeps them aligned.
        List<String> fs = fldQuery.getObjectAtttributes(true,snapshot);
        List<BITableResultData> ret = getResult(className, fs, sortColumnName);

        // strip the surrounding brackets of the list text
        String s =  fs.toString().substring(1,fs.toString().length()-1);
        
        MATHelper.getSnapshotTimeZone(snapshot);
                
        // The list text is "a, b", so the split headings keep a leading space; BIMessage trims
        // before every lookup.
        return new QuerySpec(title, new BITableResult(ret, snapshot, landScape, s.split(",")));
    }

    protected QuerySpec retrieveResult(String className, String title, String[] attrs) throws Exception{
        return retrieveResult(className, title, attrs,true);
    }

    protected QuerySpec retrieveResult(String className, String title, String[] attrs,boolean landscape, String sortColumnName) throws Exception{
        // Always debug here, so every instance also goes through startExportObject.
        List<BITableResultData> ret = getResult(className, Arrays.asList(attrs), true, sortColumnName);

        MATHelper.getSnapshotTimeZone(snapshot);

        // The title argument is not used; this report is always titled "Summary".
        return new QuerySpec("Summary", new BITableResult(ret, snapshot, landscape, attrs));
    }

    protected QuerySpec retrieveResult(String className, String title, String[] attrs, boolean landscape) throws Exception{
        return retrieveResult(className,title,attrs,landscape,null);
    }
}
