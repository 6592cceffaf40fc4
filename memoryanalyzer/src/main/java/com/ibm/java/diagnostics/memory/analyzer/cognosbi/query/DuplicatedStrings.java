/*
 * Counts identical char[] contents in a heap snapshot and reports those repeated often enough to
 * matter. The single execute pass walks the char[] instances and turns each array whose length
 * lies in the inclusive range set by the two length arguments into a String. It tallies
 * occurrences in a map keyed by that content. A second pass keeps only contents seen more than 10
 * times whose combined length exceeds 1024 characters. A third pass turns those contents into
 * table rows and running totals for the result title.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.util.IProgressListener;

/**
 * Find duplicated char arrays within a length range in the heap dump.
 */
@Name("String Usage Analysis")
@CommandName("string_usage_analysis")
@Category("IBM Extensions/Cognos Analytics Extensions/Utilities")
@Help("String Usage Analysis")
public class DuplicatedStrings implements IQuery {

    /**
     * Inclusive lower bound on array length. With the default of 2048, any array counted more than
     * 10 times also passes the 1024-character total check, so the count alone decides.
     */
    @Argument(isMandatory = true)
    /** minimal char array length. */
    public int char_length_range_smallest = 2048;

    /**
     * Inclusive upper bound; the default Integer.MAX_VALUE leaves the range open above.
     */
    @Argument(isMandatory = true)
    /** maximum char array length. */
    public int char_length_range_largest = Integer.MAX_VALUE;

    @Argument
    /** snapshot is provided by MAT. */
    public ISnapshot snapshot;

    @Override
    public IResult execute(IProgressListener monitor) throws Exception {
        // get all char[] items in the heap dump. 
        String className = "char[]";

        // The second argument asks MAT to include subclasses, but only the first class returned is
        // scanned for instances.
        Collection<IClass> context = snapshot.getClassesByName(className, true);
        Object[] objs = context.toArray();
        IClass connectionPoolClass = (IClass) objs[0];

        int[] allObjectIDs = connectionPoolClass.getObjectIds();

        HashMap<String, Integer> dup = new HashMap<String, Integer>();
        int totalCount = 0;
        for (int i = 0; i < allObjectIDs.length; i++) {
            try {
                IObject object = snapshot.getObject(allObjectIDs[i]);
                if (!MATHelper.isClassObject(object)) {
                    if (object != null && object instanceof IPrimitiveArray) {
                        // totalCount takes every char[] seen, not only those inside the length
                        // range, so the title shows the whole population the duplicates were drawn
                        // from.
                        ++totalCount;
                        int char_length = ((IPrimitiveArray) object).getLength();
                        if (char_length >= char_length_range_smallest && char_length <= char_length_range_largest) {
                            // Equal contents produce equal String keys, so arrays at different
                            // addresses with the same characters collapse into one map entry.
                            String sData = new String(MATHelper.getCharsFromObject(object));
                            //hashmap the duplicate string
                            String hashKey = sData;
                            if (dup.containsKey(hashKey)) {
                                Integer count = dup.get(hashKey);
                                count++;
                                dup.put(hashKey, count);
                            }
                            else {
                                dup.put(hashKey, 1);
                            }
                        }
                    }
                    else {
                        Exception e = new Exception("strange");
                        System.out.print(e.getMessage());
                    }
                }
            } catch (Exception e) {
                // A failure on one object only prints its message, and the scan continues with the
                // next ID.
                System.out.print(e.getMessage());
            }

        }

        HashMap<String, Integer> realDup = new HashMap<String, Integer>();
        // Example: content of length 2048 seen 11 times gives 11 * 2048 = 22528 > 1024 and is
        // kept. The same content seen 10 times fails the strict v > 10 test and is dropped.
        for (Map.Entry x : dup.entrySet()) {
            String key = (String) x.getKey();
            Integer v = (Integer) x.getValue();
            // more than 10 copies and accumulated length greater than 1024 characters
            if (v > 10 && v * key.length() > 1024) {
                realDup.put(key, v);
            }
        }

        List<BITableResultData> list = new ArrayList<BITableResultData>();
        Integer totalLength = 0;
        Integer totalActual = 0;

        if (realDup.size() > 0) {
            for (Map.Entry da : realDup.entrySet()) {
                Integer value = (Integer) da.getValue();
                String key = (String) da.getKey();
                // totalLength sums each distinct string once, while totalActual weights it by its
                // count. For entries of length 2048 seen 11 times and length 3000 seen 12 times,
                // they are 5048 and 58528.
                totalLength += key.length();
                totalActual += key.length() * value;
                // Row columns are the string itself, its length and its occurrence count, matching
                // the title array below. Map iteration order sets the row order.
                COGNOSBIHelper.addRow(Arrays.asList(key, String.valueOf(key.length()), value.toString()), list);
            }
        }

        // The table is returned when at least one row exists; with no qualifying string the
        // query falls through to the text result.
        if (list.size() > 0) {
            String[] title = { "String", "Length", "Count" };
            return new QuerySpec(
                    "Duplicated String Analysis [" + String.valueOf(totalCount) + "], " + "totallenght:"
                            + totalLength.toString() + " totalsize:" + totalActual.toString(),
                    new BITableResult(list, snapshot, title));
        }
        // Reached when no content met the thresholds, including when the length range matched
        // nothing.
        return new QuerySpec("Duplicated String Analysis", new TextResult("no major duplication is not found"));
    }

}
