/*
 * Registers the inherited attribute-based resolver for com.cognos.cm.server.AdvancedSettings
 * objects, with no behaviour of its own.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver;

import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;

@Subject("com.cognos.cm.server.AdvancedSettings")
public class CMCacheConfigResolver extends BIBaseResolver implements IClassSpecificNameResolver {
	
	
}
