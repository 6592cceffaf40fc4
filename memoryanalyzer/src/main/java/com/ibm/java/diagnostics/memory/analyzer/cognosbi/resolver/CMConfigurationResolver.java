/*
 * Registers the inherited attribute-based resolver for com.cognos.cm.server.CMConfiguration
 * objects without adding any behaviour.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver;

import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;

@Subject("com.cognos.cm.server.CMConfiguration")
public class CMConfigurationResolver extends BIBaseResolver implements IClassSpecificNameResolver {
}
