package com.ibm.java.diagnostics.visualizer.headless;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Runs the headless Application on the plain class path: the extension registry is read from the
 * module's plugin.xml, as the OSGi runtime would.
 */
final class HeadlessFixture {
	/**
	 * The same key object must be passed to createRegistry and addContribution; a different object
	 * is refused as the registry's master token.
	 */
	private static final Object TOKEN = new Object();

	private HeadlessFixture() {
	}

	/**
	 * Runs once per JVM; synchronized so that concurrent tests cannot both build a registry.
	 */
	static synchronized void platform() throws Exception {
		// Once the default provider below is set, this check returns the registry and setup is
		// skipped.
		if (Platform.getExtensionRegistry() != null) {
			return;
		}
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, TOKEN, null);
		String id = "com.ibm.java.diagnostics.visualizer.gui.application";
		// The path is relative to the working directory, so tests must run from the module
		// directory.
		try (InputStream in = Files.newInputStream(Path.of("plugin.xml"))) {
			// The contribution is not persisted; the registry is rebuilt from plugin.xml in every
			// JVM.
			registry.addContribution(in, new RegistryContributor(id, id, null, null), false, "plugin.xml", null, TOKEN);
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// PlatformUI.createDisplay asks the workbench plug-in for the application name
		new WorkbenchPlugin();
	}

	static Path log(String name) throws Exception {
		return Path.of(HeadlessFixture.class.getResource("/logs/" + name).toURI());
	}

	/** Runs the application with these arguments and returns its exit code. */
	static int run(String... args) throws Exception {
		platform();
		// The proxy answers getArguments with the given arguments; every other method returns
		// null.
		IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(HeadlessFixture.class.getClassLoader(),
				new Class<?>[] { IApplicationContext.class }, (proxy, method, methodArgs) -> "getArguments".equals(method.getName())
						? Map.of(IApplicationContext.APPLICATION_ARGS, args) : null);
		// In this program, start returns the exit code as an Integer.
		return (Integer) new Application().start(context);
	}
}
