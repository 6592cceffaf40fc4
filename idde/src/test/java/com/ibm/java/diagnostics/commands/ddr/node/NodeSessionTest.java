package com.ibm.java.diagnostics.commands.ddr.node;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.idde.commands.ddr.node.node6.ArrayCommand;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Node commands through a session (IDDRService.open("file:...")) on a node core: the session loads the
 * commands made for the node.js release the core names from the plugin search path, and lists them with the
 * plug-in commands the investigation log accepts.
 */
class NodeSessionTest {

	@TempDir
	Path dir;

	@Test
	void sessionRunsTheCommandsOfTheCoresNodeVersion() throws Exception {
		// The cache goes in the temporary folder, so runs share nothing.
		System.setProperty("com.ibm.java.diagnostics.idde.core.cache.root", Files.createDirectories(dir.resolve("cache")).toString());
		// Points the plugin path at the place the compiled node commands were loaded from.
		System.setProperty("com.ibm.java.diagnostics.plugins",
				new File(ArrayCommand.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		NodeCore core = new NodeCore();
		ServiceManager service = new ServiceManager();
		try {
			// One release per node version package. The "-qa" suffixes check that the suffix is
			// dropped.
			for (String version : new String[] { "4.8.7-qa", "6.9.9-qa", "10.1.0", "12.4.0-qa" }) {
				Path dump = Files.writeString(dir.resolve("node" + version + ".core"), core.text(version));
				// A separate client name for each core.
				IDDRSession session = service.open(dump.toUri().toURL(), "client" + version);
				String contexts = session.execute("ctx").getData();
				assertTrue(contexts.contains("asid=\"0\"") && contexts.contains("process=\"4242\""), version + ": " + contexts);
				String listed = session.execute("jvm/0/dtfj").getData();
				assertTrue(listed.contains("<name>nodeoverview</name>"), version + ": " + listed);
				OpResult constructor = session.execute("jvm/0/ext/jsconstructor?param1=" + NodeCore.hex(core.p1));
				assertTrue(constructor.getData().contains("Point"), version + ": " + constructor);
				// "!jslistobjects str -l 1": the values reach the command in the order given
				OpResult strings = session.execute("jvm/0/ext/jslistobjects?param1=str&param2=-l&param3=1");
				assertTrue(strings.getData().contains("to see more run: !jslistobjects next"), version + ": " + strings);
				OpResult overview = session.execute("jvm/0/ext/nodeoverview");
				// Drops "-qa" and escapes the dots: "4.8.7-qa" becomes "4\.8\.7".
				assertTrue(overview.getData().matches("(?s).*Node version\\s+" + version.replace("-qa", "").replace(".", "\\.") + "\\s.*"), version + ": " + overview);
				assertTrue(overview.getData().contains("/usr/bin/node"), version + ": " + overview);
			}
		} finally {
			// In finally, so the service stops even when an assertion fails.
			service.shutdown();
		}
	}
}
