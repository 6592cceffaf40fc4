/*
 * Registers the inherited attribute-based resolver for
 * com.cognos.pogo.reportservice.AdvancedSettingsConfigurationChange objects, adding no behaviour
 * of its own.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver;

import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;

@Subject("com.cognos.pogo.reportservice.AdvancedSettingsConfigurationChange")
public class DispatcherAdvancedSettingResolver extends BIBaseResolver implements IClassSpecificNameResolver {}
