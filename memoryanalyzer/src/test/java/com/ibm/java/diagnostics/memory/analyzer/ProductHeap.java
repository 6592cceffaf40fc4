package com.ibm.java.diagnostics.memory.analyzer;

import java.lang.management.ManagementFactory;

import com.sun.management.HotSpotDiagnosticMXBean;

/**
 * A small program holding objects of the classes the product queries read (the test tree's
 * com.ibm.ctg, com.ibm.websphere, com.ibm.xml.xci, com.example, psdi, org.postgresql and com.bowstreet
 * packages); it dumps its heap to the file named by its argument.
 */
public class ProductHeap {
	/**
	 * args[0] is the dump file path; without it the dump call fails with an index error.
	 */
	public static void main(String[] args) throws Exception {
		com.ibm.ctg.server.CtgHeap.make();
		com.ibm.ctg.server.configuration.Configuration.make();
		com.ibm.ctg.server.isc.Connection.make();
		com.ibm.ctg.client.BufferTrace.make();
		// An instance forces the class to load and initialise, so its static fields are in the
		// dump.
		new com.ibm.ctg.util.OSVersion();
		new com.ibm.websphere.product.WASProductInfo();
		com.ibm.xml.xci.Cursor.make();
		new com.example.MyClass();
		psdi.txn.MXTransactionImpl.make();
		new org.postgresql.core.v3.SimpleQuery();
		com.bowstreet.webapp.engine.WebAppInstanceDataExternalizable.make();
		// With live set to true, only reachable objects are written, which is why each make()
		// keeps its objects in a static.
		ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
	}
}
