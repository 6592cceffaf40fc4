package com.ibm.java.diagnostics.idde.editors.invlog;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;
import com.ibm.java.diagnostics.idde.testplugins.HeapSizeCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Shared set-up of the idde UI tests: a started session on a small dump (the test plug-in command
 * on the plug-in search path), the extension registry of the bundle's plugin.xml as
 * Platform.getExtensionRegistry() gives it in the workbench, the plug-in instance and the display.
 */
public final class TestSession {

	private static boolean registry = false;

	/** A session on the dump as the restore job leaves it: context list read, context 0 (a JVM) current. */
	public static SessionAdapter open(ServiceManager service, Path dir) throws Exception {
		System.setProperty("com.ibm.java.diagnostics.plugins",
				new File(HeapSizeCommand.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		URL url = Files.writeString(dir.resolve("core.dmp"), String.join("\n", "DTFJ-STANDIN-DUMP 1", "addressspace 0x0",
				"process 4242 11 java App", "thread 0x10 current", "runtime 17.0.9 JRE 17.0.9 Linux amd64", "javathread main",
				"loader app", "class 1 java/lang/String", "class 17 java/util/List", "heap default", "")).toUri().toURL();
		SessionAdapter adapter = new SessionAdapter(url) {
			@Override
			public synchronized void startSession() {
				session = service.open(connectionURL, "test");
				session.execute("ctx");
				setJVMContextList(1, 0);
				setCurrentContext(new int[] { 0 });
				setState(SESSION_STATE.started_ok);
			}
		};
		adapter.startSession();
		return adapter;
	}

	/** Installs the registry holding the extensions of idde/plugin.xml (once per run). */
	public static synchronized void registry() throws Exception {
		if (!registry) {
			Object token = new Object();
			IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
			RegistryFactory.setDefaultRegistryProvider(() -> reg);
			try (InputStream xml = new FileInputStream("plugin.xml")) {
				reg.addContribution(xml, ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "plugin.xml", null, token);
			}
			registry = true;
		}
	}

	/** The display of this thread (skips the test without one) with the plug-in started as OSGi would. */
	public static Display display() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		if (plugin.get(null) == null) {
			plugin.set(null, new Activator());
		}
		return Display.getDefault();
	}

	/** Makes the plug-in's preference store the given one until the returned handle is closed. */
	public static AutoCloseable preferenceStore(IPreferenceStore store) throws Exception {
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		Object old = plugin.get(null);
		plugin.set(null, new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		return () -> plugin.set(null, old);
	}

	/** Runs the display's events until done holds (at most ten seconds). */
	public static void runUntil(BooleanSupplier done) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}
}
