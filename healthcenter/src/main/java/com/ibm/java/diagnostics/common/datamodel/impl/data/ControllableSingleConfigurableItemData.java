/*
 * Enabling, disabling and querying a configurable item are delegated to a ConfigurableSource,
 * keyed by the item's configurableItemID, and reverseEffect inverts each call. All three
 * operations hold the inherited stateLock, so the reverseEffect check and the source call happen
 * together.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableDataBuilder;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;

public class ControllableSingleConfigurableItemData extends SingleConfigurableItemData implements ControllableDataBuilder {
	
	private final ConfigurableSource source;

	public ControllableSingleConfigurableItemData(ConfigurableElement configurableElement, ConfigurableSource traceSource) {
		super(configurableElement);
		this.source = traceSource;
	}

	public void enable() {
		synchronized (stateLock) {
			if (reverseEffect)
				source.disable(configurableItemID);
			else
				source.enable(configurableItemID);
		}
	}

	public void disable() {
		synchronized (stateLock) {
			if (reverseEffect)
				source.enable(configurableItemID);
			else
				source.disable(configurableItemID);
		}
	}
	
	@Override
	public boolean isEnabled() {
		synchronized(stateLock) {
			// With reverseEffect set, the item reports enabled exactly when the source reports
			// that ID disabled.
			if (reverseEffect)
				return !source.isEnabled(configurableItemID);
			else
				return source.isEnabled(configurableItemID);
		}
	}
	
	public ConfigurableSource getSource() {
		return source;
	}
	
}
