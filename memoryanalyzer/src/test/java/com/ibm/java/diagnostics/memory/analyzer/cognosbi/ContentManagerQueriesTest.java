/*
 * Builds one heap of Content Manager objects for the whole class, then runs each query by name
 * through CognosHeap and checks the text it returns. The objects are written field by field.
 * Reserve is used where two entries point at each other, and finish closes the heap before any
 * query runs. No test adds objects, so every test sees the same heap. Cache entry 11 can be
 * reached from a lock entry, from a store ID and from the name search.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Content Manager queries on a heap holding its pools, statements, sessions and cache entries. */
class ContentManagerQueriesTest {
	static CognosHeap heap;
	/**
	 * Kept so that a test can name the folder entry to a query: its string form goes straight into
	 * the -object argument.
	 */
	static CognosHeap.Ref folder;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		// The limits of 24 connections and a 5000 wait, plus the initialized flag, are the values
		// the pool table is checked for.
		heap.obj("com.cognos.cm.dbstore.CMDbConnectionPool", "bConnectPoolInitialized_", true, "maxDBConnections_", 24,
				"maxConnections_", 12, "maxConWait_", 5000, "minIdleTime_", 300, "cleanUpTime_", 60);
		// Two statements with durations 42 and 1200. The 1200 UPDATE must come out ahead of the 42
		// SELECT.
		heap.obj("com.cognos.cm.dbstore.StatementProxy", "connectionID_", 7, "statementID_", 3,
				"statement_", "SELECT NAME FROM CMOBJNAMES WHERE CMID = ?", "executeDuration", 42L);
		heap.obj("com.cognos.cm.dbstore.StatementProxy", "connectionID_", 8, "statementID_", 4,
				"statement_", "UPDATE CMOBJPROPS1 SET X = ?", "executeDuration", 1200L);
		// alice is listed twice, so her count is 2 and bob's is 1.
		for (String user : new String[] { "alice", "bob", "alice" }) {
			heap.obj("com.cognos.cm.server.UserSessionCacheEntry", "currentUser_", user, "currentUserDisplayName_", user,
					"isAdministrator_", false);
		}
		// Start times are 1000 and 3000, and the later one, worker-5, is expected to be listed
		// before worker-4.
		heap.obj("com.cognos.cm.server.CMExecutionContextData", "threadName_", "CM-worker-4", "sessionContext_", "S1",
				"requestContext_", "R1", "nStartTime_", 1000L);
		heap.obj("com.cognos.cm.server.CMExecutionContextData", "threadName_", "CM-worker-5", "sessionContext_", "S2",
				"requestContext_", "R2", "nStartTime_", 3000L);
		// This one MLString is both the head and the entry of the MLStrings below, which gives
		// entry 11 its name.
		CognosHeap.Ref name = heap.obj("com.cognos.cm.cache.MLString", "value", "Public Folders");
		// Entry 11 has a null parent, so its search path is a single step. Its type 5 is named
		// through the object class below.
		CognosHeap.Ref entry = heap.obj("com.cognos.cm.cache.entry.BaseCacheEntry", "objectId", 11, "owner", 2, "type", (short) 5,
				"mlStrings", heap.obj("com.cognos.cm.cache.MLStrings", "head", name, "entry", name), "parent", null);
		// Maps type id 5 to the name folder, which appears in the child listing and in the search
		// path.
		heap.obj("com.cognos.cm.dbstore.CMDbObjectClass", "id_", 5, "name_", "folder");
		// The exclusive lock count of 1 on entry 11 is what the owner thread search finds under
		// the name Public.
		heap.obj("com.cognos.cm.cache.LockHandlerObjectID_ListEntry", "cacheEntry_", entry, "sharedLocksCount", 0,
				"sharedAllDescendantsLocksCount", 0, "sharedExclusiveDescendantLocksCount", 0, "exclusiveLocksCount", 1,
				"childMutexLocksCount", 0);
		// sl1 0x1234 and sl2 0xabcd appear in the storeID argument as two 16-digit hex groups
		// after the leading i; that ID resolves to entry 11.
		heap.obj("com.cognos.cm.cache.storeid.CacheStoreId", "sl1", 0x1234L, "sl2", 0xabcdL, "entry_", entry);
		// The password property holds secret, so the test can check that the configuration table
		// leaves its value out.
		heap.obj("com.cognos.cm.server.CMConfiguration", "properties_", heap.props("CM.DbConnectPoolMax", "24", "password", "secret"));
		heap.obj("com.cognos.cm.server.CMServlet", "initialized_", true);
		// locksHaveBeenObtained_ is true, so this path's row ends in true.
		heap.obj("com.cognos.cm.store.path.CMStoreXPath", "originalSearchPath_", heap.obj("com.cognos.cm.store.path.Path", "value", "/content/folder[@name='Sales']"),
				"locksHaveBeenObtained_", true);
		// Reserved first because the folder's firstChild and the child's parent point at each
		// other. The second heap.obj call writes this ref.
		CognosHeap.Ref child = heap.reserve();
		folder = heap.obj("com.cognos.cm.cache.entry.BaseCacheEntry", "objectId", 20, "type", (short) 5, "firstChild", child);
		// bits is 4194304 + 262144 + 2048 = 4458496. The sibling is an InvalidCacheEntry.
		heap.obj(child, "com.cognos.cm.cache.entry.LinkedCacheEntry", "objectId", 21, "type", (short) 5, "parent", folder,
				"mlStrings", heap.obj("com.cognos.cm.cache.MLStrings", "head", heap.obj("com.cognos.cm.cache.MLString", "value", "Sales", "localeCode", 6029405)),
				"bits", (1 << 22) | (1 << 18) | (2 << 10), "sibling", heap.obj("com.cognos.cm.cache.entry.InvalidCacheEntry"));
		// Must follow the last obj call and come before any run.
		heap.finish();
	}

	@Test
	void tablesOfPoolsStatementsAndSessions() throws Exception {
		String pool = heap.run("cm_connection_pool");
		assertTrue(pool.contains("24") && pool.contains("5000") && pool.contains("true"), pool);

		// sorted on the duration, longest first
		String sql = heap.run("cm_SQL_statement");
		// The first check makes sure UPDATE is present, so a missing row cannot pass the order
		// check by indexOf returning -1.
		assertTrue(sql.indexOf("UPDATE CMOBJPROPS1") >= 0 && sql.indexOf("SELECT NAME") > sql.indexOf("UPDATE CMOBJPROPS1"), sql);

		String sessions = heap.run("cm_user_sessions");
		// users by name (the class object counts as a blank user) and their session counts
		assertTrue(sessions.contains("UserName |  | alice | bob") && sessions.contains("Count | 1 | 2 | 1"), sessions);

		String configuration = heap.run("cm_configuration");
		// The key must be shown but the secret value must not.
		assertTrue(configuration.contains("CM.DbConnectPoolMax") && !configuration.contains("secret"), configuration);

		String contexts = heap.run("cm_execution_context");
		assertTrue(contexts.indexOf("CM-worker-5") >= 0 && contexts.indexOf("CM-worker-4") > contexts.indexOf("CM-worker-5"), contexts);
	}

	@Test
	void lockedPathsAndStoreIds() throws Exception {
		String locked = heap.run("SearchPath_OwnerThread -searchPath Public");
		// Both the entry's name and its object ID 11 must appear.
		assertTrue(locked.contains("Public Folders") && locked.contains("11"), locked);

		String lockedPaths = heap.run("cm_Locked_Path -runnableOnly false");
		assertTrue(lockedPaths.contains("/content/folder[@name='Sales'] | true"), lockedPaths);

		String found = heap.run("SearchAnObjectInCMCache -objectName Public");
		assertTrue(found.contains("Public Folders"), found);

		// CMID, type, name, parent CMID and the flags packed in the bits of the entry (burst children, exclusive lock, not disabled)
		String children = heap.run("SearchChildObjectInCMCache -object " + folder);
		// The folder's child shows its parent's CMID 20, and its type 5 is named folder.
		assertTrue(children.contains("21 | folder | Sales | 20 | HasBurstChildren|HasExclusiveLock"), children);

		String path = heap.run("storeid_to_searchpath -storeID i0000000000001234000000000000abcd");
		// The path has one step, built from the type name and the MLString value.
		assertTrue(path.contains("/folder[@name=\"Public Folders\"]"), path);
	}

	@Test
	void aCacheHitIsListedOnce() throws Exception {
		// the three cache entry classes are searched in turn; the hit in the first is not listed again
		String found = heap.run("SearchAnObjectInCMCache -objectName Public");
		// Splitting with limit -1 keeps trailing pieces, so n matches give n + 1 pieces; one
		// listing leaves exactly 1.
		assertEquals(1, found.split("Public Folders\\(11\\)", -1).length - 1, found);
	}
}
