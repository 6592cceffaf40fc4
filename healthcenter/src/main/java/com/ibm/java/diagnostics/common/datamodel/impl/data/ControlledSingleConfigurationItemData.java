package com.ibm.java.diagnostics.common.datamodel.impl.data;

/**
 * A configuration item whose state was reported by the source and cannot be switched from here.
 */
public class ControlledSingleConfigurationItemData extends SingleConfigurableItemData {

	private final boolean enabled;

	public ControlledSingleConfigurationItemData(ConfigurableElement configurableElement, boolean isEnabled) {
		super(configurableElement);
		this.enabled = isEnabled;
	}

	@Override
	public boolean isEnabled() {
		// reverseEffect is inherited and read under stateLock. When it is set, the fixed stored
		// state is reported inverted.
		synchronized (stateLock) {
			if (reverseEffect) {
				return !enabled;
			}
			return enabled;
		}
	}
}
