/*
 * Collects SQL text held in JDBC statement objects of two driver implementations and shows each
 * next to a link to its object. execute runs retrieveAttributeFromObjectIDs once per driver class,
 * and each call appends rows to the same list. As a result, the jnetdirect rows come before the
 * Oracle rows. The combined list becomes one table in a section titled JDBC SQL Usage List.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Provide JDBC SQL statement usage.
 */
@Name("JDBC SQL Statements")
@Category("IBM Extensions/Cognos Analytics Extensions/Overview")
@Help("JDBC SQL Statement")
@CommandName("JDBC_SQL_statement")
public class JDBCSQLStatement implements IQuery {

    @Argument
    /** snapshot is provided by MAT. */
    public ISnapshot snapshot;

    @Override
	public IResult execute(IProgressListener monitor) throws Exception {

		List<BITableResultData> list = new ArrayList<BITableResultData>();

		/* retrieve jnetdirect JDBC contents */
		retrieveAttributeFromObjectIDs("com.jnetdirect.jsql.JSQLPreparedStatement", "sqlCommand", list);
		/* retrieve oracle JDBC contents */
		retrieveAttributeFromObjectIDs("oracle.jdbc.driver.OracleSql", "processedSql", list);


		// build section specific table
		SectionSpec results = new SectionSpec("JDBC SQL Usage List");		
		// Column order matches the rows built in retrieveAttributeFromObjectIDs: object link, then
		// SQL text.
		String[] title = { "Address","sqlCommand" };
        results.add(new QuerySpec("SQL Statement Objects", new BITableResult(list, snapshot, false, title )));

		return results;
	}
    
	/**
	 * Looks up all instances of className and adds one row per instance, holding its address link
	 * and the string value of the named field. Exceptions are caught inside, so an error stops
	 * only this call's remaining rows and leaves rows already added in the list.
	 */
	private void retrieveAttributeFromObjectIDs(String className, String attribute, List<BITableResultData> list)
			throws SnapshotException {
		int[] ids = null;
		try {
            ids = COGNOSBIHelper.getObjectIDs(className, snapshot);

			// A null ID array adds no rows.
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					IObject socketObj = snapshot.getObject(ids[i]);
					String objectLink = MATHelper.getObjectHtmlLink(socketObj.getObjectAddress(),
							MATHelper.toHex(socketObj.getObjectAddress()));
					/*get SQL statement as string.*/
					String sql = MATHelper.resolveValueString(socketObj, attribute);
					COGNOSBIHelper.addRow(Arrays.asList(objectLink, sql), list);

				}
			}
		} catch (Exception e) {
			// After the stack trace is printed, execute goes on to the next driver class.
			e.printStackTrace();
		}
	}

}
