/*
 * Lists the values held in the SIP transaction table, reached through the static
 * c_transactionTable.m_transactions field of each loaded TransactionTable class. Each extracted
 * map's values are gathered into a SetInt, so a value reachable from more than one class is listed
 * once. The ids are then handed to an outgoing-references tree for browsing. Dumps without field
 * contents get the helper's required-contents result instead.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.sip;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.inspections.collectionextract.CollectionExtractionUtils;
import org.eclipse.mat.inspections.collectionextract.ExtractedMap;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("SIP Global Transaction Table")
@Category("IBM Extensions/WebSphere Application Server/SIP")
@Help("List entries in SIP Global Transaction Table\n\n")
public class SIPGlobalTransactionTable extends BasePlugin {

	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener listener) throws Exception {

		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			return MATHelper.getRequiredMemoryContentsResult();
		}

		SetInt transactionMapValues = new SetInt();

		for (IClass clazz : findClasses(snapshot, "com.ibm.ws.sip.container.transaction.TransactionTable", false)) {
			// The path is resolved on the class object, so it reads a static field; a class
			// without it, or a field that cannot be extracted as a map, is skipped.
			IObject transactions = (IObject) clazz.resolveValue("c_transactionTable.m_transactions");
			if (transactions != null) {
				ExtractedMap map = CollectionExtractionUtils.extractMap(transactions);
				if (map != null) {
					listener.beginTask("Processing transaction table", map.size());
					for (Iterator<Map.Entry<IObject, IObject>> iterator = map.iterator(); iterator.hasNext();) {
						Map.Entry<IObject, IObject> kv = iterator.next();
						transactionMapValues.add(kv.getValue().getObjectId());
						listener.worked(1);
					}
					listener.done();
				}
			}
		}
		return new OutgoingReferencesTree(snapshot, transactionMapValues.toArray(), listener);
	}
}
