/* Stand-in for the DTFJ plug-in API (not served by any registry): only the members the project calls.
 * It builds on the host program's utils API, so the idde module compiles it. */
package com.ibm.dtfj.plugins;

import com.ibm.java.diagnostics.utils.plugins.ClassInfo;
import com.ibm.java.diagnostics.utils.plugins.ClassListener;
import com.ibm.java.diagnostics.utils.plugins.Entry;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;
import com.ibm.java.diagnostics.utils.plugins.PluginManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the DTFJ plug-ins out of a plugin manager's scan: it adds a listener that keeps the
 * classes annotated with DTFJPlugin, and also offers the DTFJ plug-ins other listeners found.
 */
public class DTFJPluginManager {
	private final PluginManager manager;

	public DTFJPluginManager(PluginManager manager) {
		this.manager = manager;
		manager.addListener(new Listener());
	}

	/**
	 * @return the plug-ins of the last scan that run on the DTFJ version and are offered for an
	 *         image (image) or a Java runtime (runtime)
	 */
	public List<PluginConfig> getPlugins(String dtfjVersion, boolean image, boolean runtime) {
		List<PluginConfig> plugins = new ArrayList<PluginConfig>();
		for (ClassListener listener : manager.getListeners()) {
			for (PluginConfig config : listener.getPluginList()) {
				if (config instanceof DTFJPluginConfig) {
					DTFJPluginConfig dtfj = (DTFJPluginConfig) config;
					if (dtfj.matchesVersion(dtfjVersion) && ((image && dtfj.isImage()) || (runtime && dtfj.isRuntime()))) {
						plugins.add(config);
					}
				}
			}
		}
		return plugins;
	}

	private static class Listener implements ClassListener {
		private final Set<PluginConfig> plugins = new HashSet<PluginConfig>();

		public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		}

		public void visitAnnotation(String classname, boolean visible) {
		}

		public void visitAnnotationValue(String name, Object value) {
		}

		public void scanComplete(Entry entry) {
			if (((ClassInfo) entry.getData()).hasAnnotation(DTFJPlugin.class.getName())) {
				plugins.add(new DTFJPluginConfig(entry));
			}
		}

		public Set<PluginConfig> getPluginList() {
			return plugins;
		}
	}
}
