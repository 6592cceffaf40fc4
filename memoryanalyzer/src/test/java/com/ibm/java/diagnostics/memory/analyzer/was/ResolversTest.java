/*
 * Checks that the registered name resolvers turn application-server objects into the expected
 * labels, built from the fields each resolver reads. Each row pairs an object address with its
 * expected name. The loop resolves every row after finish and collects the mismatches, so one
 * failed assertion lists every wrong resolver rather than stopping at the first. Inner objects
 * such as the status, method, request, store, pool and base map are made once and reused by the
 * rows of their wrapper classes, which expect the same name as the inner object.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.junit.jupiter.api.Test;

/** The application server's name resolvers, as plugin.xml registers them, on objects with the fields they read. */
class ResolversTest {
	@Test
	void objectsAreNamedFromTheirFields() throws Exception {
		WasHeap h = new WasHeap(new Date());
		// obj creates each unknown class with only the fields passed, typed from the values. An
		// Integer gives an int field and a Boolean a boolean field. A String becomes a new String
		// object and a Long is taken as an address.
		long status = h.obj("com.ibm.wsspi.http.channel.values.StatusCodes", "name", "404", "myPhrase", "Not Found");
		long method = h.obj("com.ibm.wsspi.http.channel.values.MethodValues", "name", "GET");
		long key = h.obj("com.ibm.wsspi.http.channel.values.HttpHeaderKeys", "name", "Host");
		long remote = h.obj("com.ibm.ws.tcpchannel.internal.TCPAddress", "name", "10.0.0.1:5000");
		long local = h.obj("com.ibm.ws.tcpchannel.internal.TCPAddress", "name", "10.0.0.2:9080");
		// The descriptor holds both addresses as String objects. The expected name joins them as
		// remote > local, so swapping the two fields would change the output.
		long vc = h.obj("com.ibm.ws.channel.framework.impl.InboundVirtualConnectionImpl", "connDesc", h.obj("com.ibm.ws.channel.framework.impl.ConnectionDescriptorImpl",
				"addrRemote", h.str("10.0.0.1:5000"), "addrLocal", h.str("10.0.0.2:9080")));
		long response = h.obj("com.ibm.ws.http.channel.impl.HttpResponseMessageImpl", "myStatusCode", status);
		long app = h.obj("com.ibm.ejs.csi.J2EENameImpl", "ivApplication", "orders");
		// The sizes are Integers, so they are stored as int fields. The expected row reads them as
		// 2 threads in a range of 1 -> 10.
		long pool = h.obj("com.ibm.ws.util.ThreadPool", "name", "ORB.thread.pool", "poolSize_", 2, "minimumPoolSize_", 1, "maximumPoolSize_", 10);
		long stat = h.obj("com.ibm.ws.pmi.stat.StatisticImpl", "count", 5L);
		long baseMap = h.obj("com.ibm.ws.objectgrid.map.BaseMap", "mapSetName", "mapSet1", "fullName", "Grid1.mapSet1.Orders", "name", "Orders");
		// The expected name joins the method, scheme, host header, path bytes and query bytes into
		// one request line, with the query after a question mark.
		long request = h.obj("com.ibm.ws.http.channel.impl.HttpRequestMessageImpl", "myMethod", method, "myScheme",
				h.obj("com.ibm.wsspi.http.channel.values.SchemeValues", "name", "https"), "sHdrHost", "shop.example.com",
				"myURIBytes", h.bytes("/orders".getBytes()), "myQueryBytes", h.bytes("id=1".getBytes()));
		// OverflowTabl given as the Long 0 becomes a null reference. Together with currentSize 4,
		// this gives the store's expected text of 4 sessions with no overflow used.
		long sessions = h.obj("com.ibm.ws.session.store.memory.SessionSimpleHashMap", "currentSize", 4, "overflowAllowed", true,
				"OverflowTabl", 0L);
		long store = h.obj("com.ibm.ws.session.store.memory.MemoryStore", "_servletContext", "orders", "_sessions", sessions);
		// Wrapper objects such as the container request, the inbound link, the web metadata and
		// the object map expect the same text as the object they point at.
		Object[][] rows = {
				{ request, "GET https://shop.example.com/orders?id=1" },
				{ h.obj("com.ibm.ws.webcontainer.channel.WCCRequestImpl", "request", request, "serverName", "shop"), "GET https://shop.example.com/orders?id=1" },
				{ store, "orders currently with 4 sessions with no overflow used" },
				{ h.obj("com.ibm.ws.session.store.memory.MemorySession", "_store", store), "for memory store orders" },
				{ h.obj("com.ibm.ws.classloading.internal.AppClassLoader", "config", h.obj("com.ibm.ws.classloading.internal.ClassLoaderConfigImpl",
						"id", h.obj("com.ibm.ws.classloading.internal.ClassLoaderIdentityImpl", "id", "orders"))), "orders" },
				{ h.obj("com.ibm.ws.pmi.server.modules.RuntimeModule", "name", "runtimeModule"), "runtimeModule" },
				{ h.obj("com.ibm.ws.pmi.server.modules.OrbPerfModule", "name", "orbPerfModule"), "orbPerfModule" },
				{ h.obj("com.ibm.ws.pmi.server.ModuleAggregate", "name", "beanModule"), "beanModule" },
				{ h.obj("com.ibm.ws.pmi.server.data.SpdLoadImpl", "stat", h.obj("com.ibm.ws.pmi.server.modules.SystemModule", "name", "load")), "load" },
				{ h.obj("com.ibm.ejs.util.cache.Cache", "ivName", "EJB Cache"), "EJB Cache" },
				{ h.obj("com.ibm.ejs.container.EJSContainer", "name", "container1"), "container1" },
				{ h.obj("com.ibm.ws.hamanager.bboard.BulletinBoardImpl", "bulletinBoardName", "bb1"), "bulletinBoardName=bb1" },
				{ h.obj("com.ibm.ws.hamanager.bboard.BulletinBoardPost", "ivOriginalServer", "server2"), "originalServer=server2" },
				{ h.obj("com.ibm.ws.genericbnf.impl.HeaderElement", "keyName", key, "bValue", h.bytes("example.com".getBytes())), "Host: example.com" },
				{ key, "Host" }, { method, "GET" }, { status, "404 Not Found" },
				{ h.obj("com.ibm.wsspi.http.channel.values.SchemeValues", "name", "https"), "https" },
				{ h.obj("com.ibm.wsspi.http.channel.values.VersionValues", "name", "HTTP/1.1"), "HTTP/1.1" },
				{ vc, "10.0.0.1:5000 > 10.0.0.2:9080" },
				{ h.obj("com.ibm.ws.http.channel.inbound.impl.HttpInboundLink", "vc", vc), "10.0.0.1:5000 > 10.0.0.2:9080" },
				{ response, "404 Not Found" },
				{ h.obj("com.ibm.ws.webcontainer.channel.WCCResponseImpl", "response", response), "404 Not Found" },
				{ app, "orders" },
				{ h.obj("com.ibm.ws.metadata.WebComponentMetaDataImpl", "_j2eeName", app), "orders" },
				{ h.obj("com.ibm.ws.webcontainer.metadata.WebModuleMetaDataImpl", "_j2eeName", app), "orders" },
				{ h.obj("com.ibm.ws.jsp.webcontainerext.JSPExtensionClassLoader", "className", "com.ibm._jsp._index"), "com.ibm._jsp._index" },
				{ h.obj("com.ibm.ws.webcontainer.servlet.ServletConfigImpl", "fileName", "/index.jsp"), "/index.jsp" },
				{ h.obj("com.ibm.ws.webcontainer.webapp.WebAppImpl", "applicationName", "orders", "contextPath", "/orders"), "orders at /orders" },
				{ pool, "ORB.thread.pool pool with 2 threads from range of 1 -> 10" },
				{ h.obj("com.ibm.ws.runtime.WSThreadPool", "_threadPool", pool), "type: com.ibm.ws.util.ThreadPool  for ORB.thread.pool pool with 2 threads from range of 1 -> 10" },
				{ h.obj("com.ibm.ws.cache.Cache", "cacheName", "baseCache", "cacheSizeLimit", 2000), "baseCache with size limit: 2000" },
				{ h.obj("com.ibm.ws.sib.transactions.PersistentTranId", "_gtrid", new byte[] { 0x0a, (byte) 0xff }), "Global Transaction ID [0aff]" },
				{ h.obj("com.ibm.ws.sib.comms.common.XidProxy", "globalTransactionId", new byte[] { 1, 2 }), "Global Transaction ID [0102]" },
				{ baseMap, "Grid1.mapSet1.Orders" },
				{ h.obj("com.ibm.ws.objectgrid.ObjectMapImpl", "baseMap", baseMap), "Grid1.mapSet1.Orders" },
				{ h.obj("com.ibm.ws.classloading.internal.GatewayClassLoader", "config", h.obj("com.ibm.ws.classloading.internal.ClassLoaderConfig", "appName", "orders")), "orders" },
				{ h.obj("com.ibm.ws.classloading.internal.ThreadContextClassLoader", "key", "orders#tccl"), "orders#tccl" },
				{ h.obj("org.eclipse.osgi.internal.framework.EquinoxBundle", "module", h.obj("org.eclipse.osgi.container.Module", "location", "file:/bundles/a.jar")), "file:/bundles/a.jar" },
				{ h.obj("com.ibm.ws.pmi.server.ModuleItem", "instance", h.obj("com.ibm.ws.pmi.server.modules.SystemModule", "name", "systemModule")), "systemModule" },
				{ h.obj("com.ibm.ws.pmi.server.modules.TransactionModule", "name", "transactionModule"), "transactionModule" },
				{ h.obj("com.ibm.ws.pmi.factory.StatsGroupImpl", "_cGroupName", "group1"), "group1" },
				{ h.obj("com.ibm.ws.pmi.factory.StatsInstanceImpl", "_cInstanceName", "instance1"), "instance1" },
		};
		// finish is called after the last object is made and before any object is read back from
		// the snapshot.
		h.finish();
		List<String> wrong = new ArrayList<String>();
		for (Object[] row : rows) {
			// Each address is first mapped to the snapshot's object id, then the registry picks
			// the resolver by the object's class.
			String name = ClassSpecificNameResolverRegistry.resolve(h.heap.getObject(h.heap.mapAddressToId((Long) row[0])));
			if (!row[1].equals(name))
				wrong.add(h.heap.getObject(h.heap.mapAddressToId((Long) row[0])).getClazz().getName() + ": " + name + " instead of " + row[1]);
		}
		// Comparing with an empty list makes a failure print every collected mismatch in one
		// message.
		assertEquals(List.of(), wrong);
	}
}
