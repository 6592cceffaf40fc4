/*
 * Builds an in-memory heap modelling a server that runs one mediation module, then runs the
 * queries registered by plugin.xml on it and checks their rendered text. buildServerHeap runs once
 * before all tests. It fills the shared static heap through type, obj, string, array, map, node
 * and connectionsTo, which all take addresses from the single counter next and cache class
 * addresses by name; finish comes last. run renders a query's result as text, and name reads the
 * class-specific name the resolvers give an object. loopedFlowsEnd works on PrimitiveNode alone
 * and uses no heap.
 */
package com.ibm.java.diagnostics.memory.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.ObjectReference;
import org.eclipse.mat.standin.HeapSnapshot;
import org.eclipse.mat.standin.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.memory.analyzer.wesb.util.PrimitiveNode;

/**
 * The WESB queries and resolvers, registered by plugin.xml, on a system dump of a server running one
 * mediation module, built in the stand-in's in-memory heap (its maps have the HashMap$Entry layout of the JVMs
 * the product ran on).
 */
class WesbQueriesTest {
	/**
	 * ENGINE is a package prefix joined to class names. SUPER gives the superclass of the classes
	 * it lists; type makes every other class extend java.lang.Object, and java.lang.Object none.
	 */
	static final String ENGINE = "com.ibm.ws.sibx.scax.mediation.engine.", XSLT = "com.ibm.ws.sibx.mediation.primitives.xslt.XSLTMediation",
			MEDIATION = "com.ibm.wsspi.sibx.mediation.AbstractMediation";
	static final Map<String, String> SUPER = Map.of(ENGINE + "JavaMediationPrimitive", ENGINE + "AbstractMediationElement",
			"com.ibm.ws.sibx.scax.mediation.model.MediationPrimitiveNode", "com.ibm.ws.sibx.scax.mediation.model.Node", XSLT, MEDIATION,
			"com.ibm.ws.sibx.mediation.primitives.messagefilter.MessageFilterMediation", MEDIATION);
	/**
	 * One heap is shared by every test and filled once by buildServerHeap.
	 */
	static HeapSnapshot heap = new HeapSnapshot("/dumps/core.20240101.120000.4242.0001.dmp", "J9", 8, new java.util.Date(1704110400000L));
	static Map<String, Long> classes = new HashMap<String, Long>();
	/**
	 * Only ever grows: each class, object, array and string takes the next 0x100 step, so the
	 * first class lands at 0x10100 and no two addresses collide.
	 */
	static long next = 0x10000;
	/**
	 * Addresses kept for the name checks at the end of wesbQueries.
	 */
	static long module, primitive, filter;

	@BeforeAll
	static void buildServerHeap() throws Exception {
		// Plugins are loaded before any query. String's class is made before the first string()
		// call, because string looks its class address up in classes.
		Host.loadPlugins(WesbQueriesTest.class.getClassLoader());
		type("java.lang.Class", List.of(), List.of());
		type("java.lang.ClassLoader", List.of(), List.of());
		type("java.lang.String", List.of(reference("value", 0)), List.of());
		// System's static props is a HashMap holding sun.arch.data.model = 64, matching the Bit
		// Mode line asserted in wesbQueries.
		type("java.lang.System", List.of(), List.of(reference("props", map("sun.arch.data.model", "64", "user.timezone", "UTC"))));
		// Cell, node and server are separated by backslashes (doubled for Java); the overview
		// assertion expects only the last part, server1.
		type("com.ibm.websphere.runtime.ServerName", List.of(), List.of(reference("fullName", string("cell01\\node01\\server1"))));
		obj("com.ibm.websphere.product.WASProduct", "productDirName", "/opt/IBM/WebSphere", "products", obj("java.util.Vector",
				"elementData", array("java.lang.Object", obj("com.ibm.websphere.product.metadata.WASProductImpl", "name", "WebSphere ESB",
						"version", "7.5.1", "buildInfo", obj("com.ibm.websphere.product.metadata.BuildInfo", "level", "cf011")))));
		// the module, its mediation flow component and a web service import
		module = obj("com.ibm.ws.sca.internal.scdl.impl.ManagedModuleImpl", "applicationName", "OrderApp", "name", "OrderModule", "parts",
				map("OrderFlow", obj("com.ibm.ws.sca.internal.scdl.impl.ManagedComponentImpl", "name", "OrderFlow", "implementation",
						obj("com.ibm.wsspi.sca.scdl.mfc.impl.MediationFlowImplementationImpl")), "StockImport", obj("com.ibm.ws.sca.internal.scdl.impl."
						+ "ManagedImportImpl", "name", "StockImport", "binding", obj("com.ibm.wsspi.sca.scdl.jaxws.impl.JaxWsImportBindingImpl",
						"endpoint", "http://stock/check"))));
		// its request flow for placeOrder: input -> XSLT (on the SMO root) -> XSLT
		long services = obj("com.ibm.ws.sibx.scax.runtime.SCAServices", "moduleName", "OrderModule");
		// Built before primitive because primitive's connections must refer to an address that
		// already exists.
		long second = obj(ENGINE + "JavaMediationPrimitive", "node", node("EnrichOrder"), "mediation", obj(XSLT, "root",
				obj("commonj.sdo.Property", "name", "body"), "scaServices", services, "TRACE_MEDIATION_IDENTIFIER", "EnrichOrder"));
		primitive = obj(ENGINE + "JavaMediationPrimitive", "node", node("TransformOrder"), "mediation", obj(XSLT, "root",
				obj("commonj.sdo.Property", "name", "SMO_ROOT"), "scaServices", services, "TRACE_MEDIATION_IDENTIFIER", "TransformOrder",
				"xslTransform", "order.xsl"), "connections", connectionsTo(second));
		// Input connects to primitive, which connects to second, giving the three levels -, -- and
		// --- that wesbQueries looks for.
		long requestFlow = obj(ENGINE + "RequestFlow", "metadata", obj("com.ibm.ws.sibx.scax.mediation.eets.SIBXFlowMetadata",
				"operationName", "placeOrder"), "input", obj(ENGINE + "Input", "connections", connectionsTo(primitive)));
		obj("com.ibm.wsspi.sibx.mediation.flow.ejb.MediationFlowBean", "key", obj("com.ibm.ws.sibx.scax.mediation.component."
				+ "SIBXMediationFlowComponentKey", "moduleName", "OrderModule", "componentName", "OrderFlow"), "flow",
				obj(ENGINE + "SIBXMediationFlow", "moduleName", "OrderModule", "requests", obj(ENGINE + "RequestFlowRegistry", "flows",
						map("placeOrder", requestFlow))));
		// name() turns this loggingMetadata into "name = RouteByRegion".
		filter = obj("com.ibm.ws.sibx.mediation.primitives.messagefilter.MessageFilterMediation", "loggingMetadata", "id=RouteByRegion,1");
		// Integer values become int fields, producing the row WebContainer | 3 | 10 | 50.
		obj("com.ibm.ws.util.ThreadPool", "name", "WebContainer", "activeThreads", 3, "minimumPoolSize_", 10, "maximumPoolSize_", 50);
		// Called after every object has been added and before any query runs.
		heap.finish();
	}

	static String run(String commandLine) throws Exception {
		return Host.render(Host.run(heap, commandLine));
	}

	/**
	 * getObject takes heap ids, so the address is mapped to an id first.
	 */
	static String name(long address) throws Exception {
		return heap.getObject(heap.mapAddressToId(address)).getClassSpecificName();
	}

	@Test
	void wesbQueries() throws Exception {
		String overview = run("wesb_overview");
		assertTrue(overview.contains("WebSphere ESB | 7.5.1 | cf011 | /opt/IBM/WebSphere"), overview);
		assertTrue(overview.contains("Server Name | server1\n") && overview.contains("Bit Mode | 64bit"), overview);
		assertTrue(overview.contains("There are 1 installed applications") && overview.contains("Name\n    OrderApp"), overview);
		String applications = run("wesb_application_overview");
		assertTrue(applications.contains("OrderApp:OrderModule\n     | Mediation Flow Component (OrderFlow)"), applications);
		String flows = run("wesb_mediation_flows");
		assertTrue(flows.contains("Operation placeOrder Request Flow:\n    -" + ENGINE + "Input (0x"), flows);
		assertTrue(flows.contains("\n    --" + XSLT + " (0x") && flows.contains("\n    ---" + XSLT + " (0x"), flows);
		String design = run("wesb_mediation_flow_design");
		assertTrue(design.contains("on the root of the SMO:OrderModule") && design.contains("Transformation Mediation Primitives:OrderModule"), design);
		// TransformOrder and EnrichOrder are both XSLT mediations, hence the count 2.
		assertTrue(run("wesb_mediation_primitives").contains(XSLT + " | 2"));
		String statistics = run("wesb_statistics");
		assertTrue(statistics.contains("MediationFlowBean | 1") && statistics.contains("WebContainer | 3 | 10 | 50"), statistics);
		assertTrue(statistics.contains("Associated Primitive is XSLTMediation"), statistics);
		assertEquals("XSLTMediation", name(primitive));
		assertEquals("name = OrderModule", name(module));
		assertEquals("name = RouteByRegion", name(filter));
	}

	/** A binding held by the module beside its components. */
	@Test
	void importsOfAModule() throws Exception {
		String applications = run("wesb_application_overview");
		assertTrue(applications.contains("Mediation Flow Component (OrderFlow)\n    JAXWS (Web Service) Import\n      Endpoints (http://stock/check)"), applications);
	}

	/** Primitives wired in a loop: the flow's text (what equality compares) ends. */
	@Test
	void loopedFlowsEnd() {
		// Two nodes wired to each other, so following outbound connections never runs out.
		PrimitiveNode xslt = new PrimitiveNode("map", "XSLT"), filter = new PrimitiveNode("route", "Filter");
		xslt.addOutboundConnection(filter);
		filter.addOutboundConnection(xslt);
		// The text repeats the first node once and then ends, instead of walking the loop forever.
		assertEquals("XSLTFilterXSLT", xslt.toString());
		assertTrue(filter.equals(filter));
	}

	@Test
	void pathfinderSharesTheHeapOutByClassLoader() throws Exception {
		System.setProperty("pfMatConfigFile", new java.io.File(WesbQueriesTest.class.getResource("/pf_mat_config.txt").toURI()).getPath());
		String pathfinder = run("pathfinder_overview");
		// everything here is loaded by the boot loader: the Java runtime's share
		assertTrue(pathfinder.contains("Pie Chart\n    Java runtime | 43"), pathfinder);
		assertTrue(pathfinder.contains("Num of class loader dominators: 1\n"), pathfinder);
	}

	// ---- the heap ----

	static long type(String name, List<Field> fields, List<Field> statics) {
		Long address = classes.get(name);
		// A class is made once: later calls return the cached address and ignore their field
		// lists, so the first obj of a type fixes its field descriptors.
		if (address != null) return address;
		// Missing superclasses are made first, with no fields, so their addresses exist. For
		// example, type(XSLT) first makes AbstractMediation, whose parent is java.lang.Object;
		// Object itself gets super address 0.
		String parent = SUPER.getOrDefault(name, name.equals("java.lang.Object") ? null : "java.lang.Object");
		long superAddress = parent == null ? 0 : type(parent, List.of(), List.of());
		List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
		for (Field f : fields) descriptors.add(new FieldDescriptor(f.getName(), f.getType()));
		// next += 0x100 both advances the counter and becomes the class address that is cached and
		// returned.
		heap.addClass(next += 0x100, name, superAddress, 0, descriptors, statics);
		classes.put(name, next);
		return next;
	}

	/** An object with fields given as name, value...: a String value is a String object, a Long the address of an object, an Integer an int. */
	static long obj(String typeName, Object... namesAndValues) {
		List<Field> fields = new ArrayList<Field>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String name = (String) namesAndValues[i];
			Object value = namesAndValues[i + 1];
			// An Integer becomes an INT field and a String is first made a String object and
			// referenced. Anything else is cast to Long as an address, so any other type throws
			// ClassCastException.
			fields.add(value instanceof Integer ? new Field(name, IObject.Type.INT, value)
					: reference(name, value instanceof String ? string((String) value) : (Long) value));
		}
		// Fields are built before the type so a new type's descriptors match them.
		long typeAddress = type(typeName, fields, List.of());
		// Added after its class and all its value objects, so its address is the highest so far.
		heap.addInstance(next += 0x100, typeAddress, fields);
		return next;
	}

	static Field reference(String name, long address) {
		return new Field(name, IObject.Type.OBJECT, new ObjectReference(heap, address));
	}

	static long string(String text) {
		long address = next += 0x100;
		// The char array sits at address + 0x40, inside the step reserved for this string, so no
		// later object can take it.
		heap.addInstance(address, classes.get("java.lang.String"), List.of(reference("value", address + 0x40)));
		heap.addPrimitiveArray(address + 0x40, IObject.Type.CHAR, text.toCharArray());
		return address;
	}

	static long array(String elementType, long... elements) {
		long typeAddress = type(elementType + "[]", List.of(), List.of());
		heap.addObjectArray(next += 0x100, typeAddress, elements);
		return next;
	}

	/** A java.util.HashMap as the product's JVMs laid it out: table, entries with key, value and next. */
	static long map(Object... keysAndValues) {
		// Arguments alternate key and value, and Strings among them become String objects. Each
		// entry's next is address 0, so no entry chains to another, and the table holds exactly
		// one slot per entry.
		long[] entries = new long[keysAndValues.length / 2];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = obj("java.util.HashMap$Entry", "key", keysAndValues[2 * i], "value", keysAndValues[2 * i + 1], "next", 0L);
		}
		// size is an Integer, so it becomes an int field equal to the entry count.
		return obj("java.util.HashMap", "table", array("java.util.HashMap$Entry", entries), "size", entries.length);
	}

	static long node(String name) {
		return obj("com.ibm.ws.sibx.scax.mediation.model.MediationPrimitiveNode", "name", name);
	}

	/** The connections of a mediation element, reaching one target element. */
	static long connectionsTo(long target) {
		// A map under the single key "out" holds a ConnectionList over an ArrayList of size 1
		// whose one Connection points at target.
		return map("out", obj(ENGINE + "ConnectionList", "list", obj("java.util.ArrayList", "elementData", array("java.lang.Object",
				obj(ENGINE + "Connection", "target", target)), "size", 1)));
	}
}
