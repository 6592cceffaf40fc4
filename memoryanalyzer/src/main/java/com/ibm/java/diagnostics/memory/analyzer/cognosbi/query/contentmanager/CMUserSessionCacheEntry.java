/*
 * Adds a query that tables cached Content Manager user sessions and, above that table, a summary
 * of the users holding the most sessions. resolveResult builds one row per session object and, as
 * a side effect, records each display name in usernames. execute calls retrieveResult before
 * generateTopUserSessionSummary, so the summary counts whatever names were collected by then. The
 * summary is added to the section before the entries.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMUserSessionCacheEntryResolver;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassBaseQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("User Sessions")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("Cognos Content Manager User Session Cache")
@CommandName("cm_user_sessions")
public class CMUserSessionCacheEntry extends BIClassBaseQuery implements IQuery {

    /**
     * Display names in resolution order with duplicates kept, so counting them gives the number of
     * sessions per user.
     */
    List<String> usernames = new ArrayList<>();
    @Override
    public IResult execute(IProgressListener listener) throws Exception {
        // Fields read from each session entry; their order is the column order of the entries
        // table, and currentUserDisplayName_ among them is what feeds the summary.
        String[] attrs = {"currentUser_",
                "currentUserDisplayName_",
                "creationTime_",
                "lastAuthenticateTimeMillis_",
                "currentUserAccountObjectID_",
                "accManPassportID_",
                "currentUserNamespaces_",
                "currentUserDirectoryName_",
                "currentUserSearchPath_",
                "isAdministrator_",
                "currentUserPath_",
                "currentUserInternalPath_",
                "sessionContext_"
        };
        String className = "com.cognos.cm.server.UserSessionCacheEntry";
        SectionSpec results = new SectionSpec("User Session Entries");
        QuerySpec querySpec1 = retrieveResult(className, "Entries", attrs, false);
        generateTopUserSessionSummary(results);
        results.add(querySpec1);
        return results;
    }

    /**
     * Counts sessions per display name, sorts those counts from highest to lowest, and uses the
     * tenth count as the cut-off for which names enter the summary table.
     */
    private void generateTopUserSessionSummary(SectionSpec results) throws SnapshotException {
        HashMap<String, Integer> summary = COGNOSBIHelper.createSummaryHashMapFromList(usernames);
        List<Integer> topCount = new ArrayList<>(summary.values());
        // Descending order, so index 9 holds the tenth-highest count; for example counts 3, 7, 5
        // sort to 7, 5, 3.
        Collections.sort(topCount, new Comparator<Integer>(){
            public int compare(Integer o1, Integer o2) {
                if(o1 < o2)
                    return 1;
                else if(o1 > o2)
                    return -1;
                else
                    return 0;
            }
        });
        String[] title = {"UserName",
                "Count"};
        List<BITableResultData> list = new ArrayList<>();
        // Rows are added in the map's iteration order, not in count order.
        for( Map.Entry<String, Integer> entry : summary.entrySet() ) {
            // With more than ten distinct users, only those whose count reaches the tenth-highest
            // are kept; ties at that value are all kept, so more than ten may show. With ten
            // or fewer, every user is listed.
            if(!(topCount.size() > 9 && entry.getValue() < topCount.get(9))) {
                COGNOSBIHelper.addRow(Arrays.asList(entry.getKey(), entry.getValue().toString()), list);
            }
        }
        // No summary section is added when no names were collected, such as when no session
        // objects were resolved.
        if(list.size() > 0) {
            COGNOSBIHelper.indentationRemoval(list, 0);
            results.add(new QuerySpec("top ten users with the most sessions",
                    new BITableResult(list, snapshot, true, title)));
        }
    }

    @Override
    protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objectId) throws SnapshotException {
        CMUserSessionCacheEntryResolver s = new CMUserSessionCacheEntryResolver();
        List<String> rowData = new ArrayList<>();

        for(String attr : attrs){
            s.setAttribute(attr);
            String value = s.resolve(snapshot.getObject(objectId));
            rowData.add(value);
            // The name match ignores case, but the value is stored exactly as resolved, so names
            // that differ only in case count as separate users.
            if("currentUserDisplayName_".equalsIgnoreCase(attr))
                usernames.add(value);
        }
        BITableResultData biTableResultData = new BITableResultData(rowData);
        ret.add(biTableResultData);
    }

    @Override
    protected Integer startExportObject(IObject object) {
        return null;
    }
}
