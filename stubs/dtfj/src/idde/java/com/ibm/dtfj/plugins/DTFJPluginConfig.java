/* Stand-in for the DTFJ plug-in API (not served by any registry): only the members the project calls.
 * It builds on the host program's utils API, so the idde module compiles it. */
package com.ibm.dtfj.plugins;

import com.ibm.java.diagnostics.utils.plugins.ClassInfo;
import com.ibm.java.diagnostics.utils.plugins.Entry;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.util.Map;
import java.util.regex.Pattern;

/** A DTFJ plug-in found by a scan, with the settings of its DTFJPlugin annotation. */
public class DTFJPluginConfig extends PluginConfig {
	protected boolean runtime = true;
	protected boolean image = false;
	protected boolean cacheOutput = false;
	protected String version = "*";

	public DTFJPluginConfig(Entry entry) {
		super(entry);
		Object data = entry.getData();
		if (data instanceof ClassInfo) {
			Map<String, Object> values = ((ClassInfo) data).getAnnotationValues(DTFJPlugin.class.getName());
			if (values != null) {
				runtime = Boolean.TRUE.equals(values.get("runtime"));
				image = Boolean.TRUE.equals(values.get("image"));
				cacheOutput = Boolean.TRUE.equals(values.get("cacheOutput"));
				version = String.valueOf(values.get("version"));
			}
		}
	}

	public boolean isRuntime() {
		return runtime;
	}

	public boolean isImage() {
		return image;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public boolean cacheOutput() {
		return cacheOutput;
	}

	/** @return true if one of the plug-in's version patterns matches the given DTFJ version */
	public boolean matchesVersion(String dtfjVersion) {
		for (String pattern : version.split(",")) {
			String regex = Pattern.quote(pattern.trim()).replace("*", "\\E.*\\Q");
			if (Pattern.matches(regex, dtfjVersion)) {
				return true;
			}
		}
		return false;
	}
}
