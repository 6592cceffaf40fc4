/*
 * Builds one heap holding three CompoundClassLoaders, each reachable in a different way. The
 * started loader is reached from the application manager through its deployed application, class
 * loader manager and a JarClassLoader. The library loader is reached from a library. The third is
 * reachable only from an application object. Classes are declared with cls before their instances
 * are made with obj, and finish comes last. Tests check that only the third loader is reported as
 * leaked, and that the name resolver labels each loader by its state.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Application class loaders: which ones the application manager still holds, and the leaked ones. */
class ClassLoadersTest {
	static WasHeap h;
	/**
	 * Addresses of the three loaders, kept for the assertions.
	 */
	static long started, stopped, library;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date());
		h.cls("com.ibm.ws.classloader.CompoundClassLoader", "java.lang.ClassLoader", "name");
		h.cls("com.ibm.ws.classloader.JarClassLoader", "java.lang.ClassLoader", "ccl");
		h.cls("com.ibm.ws.classloader.ClassLoaderManager", "java.lang.Object", "loaders");
		h.cls("com.ibm.ws.runtime.component.DeployedApplicationImpl", "java.lang.Object", "name", "classLoaderManager");
		h.cls("com.ibm.ws.runtime.component.ApplicationMgrImpl", "java.lang.Object", "deployedApps");
		h.cls("com.ibm.ws.runtime.component.LibraryMgrImpl$Library", "java.lang.Object", "classLoader");
		h.cls("com.acme.Registry", "java.lang.Object", "cachedLoader");
		started = h.obj("com.ibm.ws.classloader.CompoundClassLoader", "name", "orders.war");
		// The started loader hangs only off this JarClassLoader's ccl field. Its full chain is
		// ApplicationMgrImpl, then the deployedApps list, the app, its manager, the loaders map,
		// the jar, and finally the loader.
		long jar = h.obj("com.ibm.ws.classloader.JarClassLoader", "ccl", started);
		long manager = h.obj("com.ibm.ws.classloader.ClassLoaderManager", "loaders", h.map(h.str("orders"), jar));
		long app = h.obj("com.ibm.ws.runtime.component.DeployedApplicationImpl", "name", "orders", "classLoaderManager", manager);
		h.root(h.obj("com.ibm.ws.runtime.component.ApplicationMgrImpl", "deployedApps", h.list(app)));
		// The library loader is held by a rooted library rather than an application, so it must
		// not count as leaked.
		library = h.obj("com.ibm.ws.classloader.CompoundClassLoader", "name", "shared-lib");
		h.root(h.obj("com.ibm.ws.runtime.component.LibraryMgrImpl$Library", "classLoader", library));
		// a stopped application's loader, still held by an application class's object
		stopped = h.obj("com.ibm.ws.classloader.CompoundClassLoader", "name", "billing.war");
		// This rooted application object is the stopped loader's only path from a GC root, and the
		// leak report must show it.
		h.root(h.obj("com.acme.Registry", "cachedLoader", stopped));
		h.finish();
	}

	@Test
	void leakedLoadersAreThoseNoApplicationHolds() throws Exception {
		String leaks = h.run("paths_to_leaked_application_class_loaders_experimental");
		assertTrue(leaks.contains("com.ibm.ws.classloader.CompoundClassLoader @ " + h.hex(stopped)), leaks);
		assertTrue(leaks.contains("com.acme.Registry"), leaks);
		// Exactly one loader row, so neither the started loader nor the library loader may appear.
		assertEquals(1, leaks.lines().filter(l -> l.contains("CompoundClassLoader @")).count(), leaks);
		String debug = h.run("paths_to_leaked_application_class_loaders_experimental -debug true");
		// With -debug the query also prints the chain to the loader it found held, through
		// DeployedApplicationImpl and the JarClassLoader.
		assertTrue(debug.contains("DeployedApplicationImpl") && debug.contains("JarClassLoader @ ") && debug.contains(h.hex(started)), debug);
	}

	@Test
	void loadersAreNamedByTheirState() throws Exception {
		assertEquals("Started application class loader", ClassSpecificNameResolverRegistry.resolve(h.heap.getObject(h.heap.mapAddressToId(started))));
		assertEquals("Library class loader", ClassSpecificNameResolverRegistry.resolve(h.heap.getObject(h.heap.mapAddressToId(library))));
		assertEquals("Stopped application class loader", ClassSpecificNameResolverRegistry.resolve(h.heap.getObject(h.heap.mapAddressToId(stopped))));
	}
}
