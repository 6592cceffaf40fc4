/*
 * Builds one heap for the database queries. It holds a DB2 data source whose pool manager holds
 * two connection wrappers, and a thread that holds one of them through a local transaction. It
 * also gives that thread a stack whose frame references a prepared statement, and a managed
 * connection whose statement cache holds two statements. NOW fixes both the heap's date and the
 * in-use wrapper's hold start, so the connection has been held for 5000 ms when the dump is taken.
 * The tests run the queries and check rows of their rendered tables.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Data sources, connection pools, connections held by threads, running queries and statement caches. */
class DatabaseTest {
	/**
	 * Shared by the heap date and holdTimeStart so that hold times are exact rather than depending
	 * on the clock.
	 */
	static final long NOW = 1_700_000_000_000L;
	static WasHeap h;
	static long thread;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date(NOW));
		// Field names prefixed with "int " or "long " declare primitive fields, which obj then
		// fills with numbers. Classes used only through obj, such as PmiData, are not declared
		// first.
		h.cls("java.lang.Thread", "java.lang.Object", "name", "wsThreadLocals");
		h.cls("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl", "java.lang.Object", "jndiName",
				"dataSourceProperties", "dataStoreHelper", "int statementCacheSize", "connMgr", "int initialMaxPoolSize");
		h.cls("com.ibm.ws.rsadapter.spi.WSRdbDataSource", "java.lang.Object", "mcf", "dataSourceImplClass");
		h.cls("com.ibm.ejs.j2c.PoolManager", "java.lang.Object", "int totalConnectionCount", "int waiterCount",
				"int minConnections", "int maxConnections", "int connectionTimeout", "mcToMCWMap");
		h.cls("com.ibm.ejs.j2c.MCWrapper", "java.lang.Object", "int state", "long holdTimeStart", "pmiData");
		h.cls("com.ibm.ws.LocalTransaction.LocalTranCurrentImpl", "java.lang.Object", "_coord");
		h.cls("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "java.lang.Object", "sql");
		// The wrapper the thread holds: state 3, held since 5000 ms before NOW, and carrying PMI
		// data named after the pool's JNDI name.
		long inUse = h.obj("com.ibm.ejs.j2c.MCWrapper", "state", 3, "holdTimeStart", NOW - 5000L,
				"pmiData", h.obj("com.ibm.ejs.j2c.PmiData", "name", "jdbc/orders"));
		long free = h.obj("com.ibm.ejs.j2c.MCWrapper", "state", 1);
		// Pool counters of 2 connections, 1 waiter, min 1, max 10 and timeout 180. The map holds
		// both wrappers under plain object keys.
		long pm = h.obj("com.ibm.ejs.j2c.PoolManager", "totalConnectionCount", 2, "waiterCount", 1, "minConnections", 1,
				"maxConnections", 10, "connectionTimeout", 180, "mcToMCWMap", h.map(h.obj("java.lang.Object"), inUse, h.obj("java.lang.Object"), free));
		long mcf = h.obj("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl", "jndiName", "jdbc/orders",
				"dataSourceProperties", h.map(h.str("serverName"), h.str("db.example.com"), h.str("user"), h.str("app")),
				"dataStoreHelper", h.obj("com.ibm.websphere.rsadapter.DB2DataStoreHelper", "productName", "DB2"),
				"statementCacheSize", 10, "connMgr", h.obj("com.ibm.ejs.j2c.ConnectionManager", "pm", pm), "initialMaxPoolSize", 10);
		h.root(h.obj("com.ibm.ws.rsadapter.spi.WSRdbDataSource", "mcf", mcf, "dataSourceImplClass", "com.ibm.db2.jcc.DB2ConnectionPoolDataSource"));
		// a thread in a local transaction holding the in-use connection and running a query
		long synch = h.obj("com.ibm.ejs.j2c.LocalTransactionWrapper", "mcWrapper", inUse);
		long tran = h.obj("com.ibm.ws.LocalTransaction.LocalTranCurrentImpl", "_coord",
				h.obj("com.ibm.ws.LocalTransaction.LocalTranCoordImpl", "_interposedSynchronizations", h.list(synch)));
		thread = h.obj("java.lang.Thread", "name", "WebContainer : 4", "wsThreadLocals", h.array("java.lang.Object[]", tran));
		h.root(thread);
		long stmt = h.obj("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "sql", "UPDATE ORDERS SET STATE = ?");
		// The frame and locals lists are parallel. The statement is a local of the first frame
		// (executeUpdate), and the other two frames have none.
		h.heap.addThreadStack(thread, List.of("at com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement.executeUpdate(WSJdbcPreparedStatement.java:200)",
				"at com.ibm.ws.rsadapter.jdbc.WSJdbcUtil.run(WSJdbcUtil.java:10)", "at com.acme.OrderDao.save(OrderDao.java:77)"),
				List.of(new long[] { stmt }, new long[0], new long[0]));
		// a managed connection's statement cache with two statements
		long s1 = h.obj("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "sql", "SELECT 1");
		long s2 = h.obj("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "sql", "SELECT 2");
		// The cache keeps its statements in an array nested inside its keys array.
		long cache = h.obj("com.ibm.ws.rsadapter.spi.CacheMap", "keys", h.array("java.lang.Object[]", h.array("java.lang.Object[]", s1, s2)));
		h.root(h.obj("com.ibm.ws.rsadapter.spi.WSRdbManagedConnectionImpl", "statementCache", cache));
		h.finish();
	}

	@Test
	void dataSourcesAndTheirPools() throws Exception {
		String sources = h.run("data_sources");
		// The row gives the JNDI name, the data source implementation class and the statement
		// cache size of 10.
		assertTrue(sources.contains("| jdbc/orders | com.ibm.db2.jcc.DB2ConnectionPoolDataSource | 10"), sources);
		String factories = h.run("connection_factories");
		// The factory row starts with the pool's counters after its JNDI name, beginning with the
		// total of 2 and the 1 waiter.
		assertTrue(factories.contains("jdbc/orders | 2 | 1 | 1 | 0 | 1"), factories);
		assertTrue(factories.contains("db.example.com") && factories.contains("| app |") && factories.contains("DB2"), factories);
	}

	@Test
	void connectionsAndQueriesOfTheThreads() throws Exception {
		String held = h.run("connections_held_by_threads");
		assertTrue(held.contains("WebContainer : 4") && held.contains("jdbc/orders"), held);
		String queries = h.run("running_queries");
		// The SQL comes from the statement local on the stack, and the caller comes from the
		// OrderDao frame below it.
		assertTrue(queries.contains("UPDATE ORDERS SET STATE = ?") && queries.contains("com.acme.OrderDao.save"), queries);
		String statements = h.run("statement_caches");
		// One row per statement class, counting the two cached statements.
		assertTrue(statements.contains("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement | 2 | 48"), statements);
	}
}
