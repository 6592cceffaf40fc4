package com.ibm.java.diagnostics.utils.plugins;

import java.util.Set;

/**
 * Told about every class found on the plugin search path; collects the plugins it recognises.
 */
public interface ClassListener {

	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces);

	public void visitAnnotation(String classname, boolean visible);

	public void visitAnnotationValue(String name, Object value);

	/**
	 * The scan of one class is complete; entry.getData() holds its ClassInfo.
	 */
	public void scanComplete(Entry entry);

	/**
	 * The plugins collected from all classes scanned so far.
	 */
	public Set<PluginConfig> getPluginList();
}
