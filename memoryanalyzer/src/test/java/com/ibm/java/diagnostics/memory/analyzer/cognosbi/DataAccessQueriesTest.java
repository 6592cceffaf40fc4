package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The data access queries on a heap holding a data source connection and query cache objects. */
class DataAccessQueriesTest {
	/**
	 * Built once for the whole class and only read by the tests.
	 */
	static CognosHeap heap;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		// Each field that the connection query prints sits in its own object with a value field,
		// and all three values are checked.
		heap.obj("com.cognos.developer.schemas.bibus._3.DataSourceConnection",
				"searchPath", heap.obj("com.cognos.developer.schemas.bibus._3.SearchPathSingleObject", "value", "CAMID(\"::sales\")"),
				"defaultName", heap.obj("com.cognos.developer.schemas.bibus._3.TokenProp", "value", "sales db"),
				"connectionString", heap.obj("com.cognos.developer.schemas.bibus._3.StringProp", "value", "^User ID:^?Password:;LOCAL;OL;DBInfo_Type=MS"));
		// Two indexers that nothing else holds, so the cache usage counts both of them.
		heap.obj("com.cognos.xqe.cache.StringKeyIndexer", "capacity", 64);
		heap.obj("com.cognos.xqe.cache.StringKeyIndexer", "capacity", 32);
		// One MemberStorage and one MemberStorageConfig: the secure cache section sums the two
		// rows, 40 + 40 = 80 bytes.
		heap.obj("com.cognos.xqe.data.providers.olap.securecache.MemberStorage", "size", 8);
		heap.obj("com.cognos.xqe.data.providers.olap.securecache.MemberStorageConfig", "limit", 16);
		heap.finish();
	}

	@Test
	void connectionsAndCacheUsage() throws Exception {
		String connections = heap.run("DatabaseConnection");
		assertTrue(connections.contains("CAMID(\"::sales\")") && connections.contains("sales db") && connections.contains("DBInfo_Type=MS"), connections);

		// two indexers of 16 + 4 bytes each, held by nothing else
		String cache = heap.runNamed("Dynamic Query Service Cache Usage");
		assertTrue(cache.contains("cache usage [48 bytes]") && cache.contains("com.cognos.xqe.cache.StringKeyIndexer"), cache);

		assertEquals("Under Construction", heap.runNamed("XQE SQL Statement").trim());
	}

	@Test
	void eachCacheClassShowsItsOwnSize() throws Exception {
		// two secure cache classes of one instance each: each row holds its own class's size, the section both
		String cache = heap.runNamed("Dynamic Query Service Cache Usage");
		assertTrue(cache.contains("Secure cache usage [80 bytes]") && cache.contains("securecache.MemberStorage | 40 | 2")
				&& cache.contains("securecache.MemberStorageConfig | 40 | 2"), cache);
	}
}
