/*
 * A dynamic source whose items can be switched on or off one at a time, by ID, or in batches by
 * collection, and whose whole feed can be toggled too. The batch isEnabled maps each ID to its
 * state.
 */
package com.ibm.java.diagnostics.healthcenter.sources;
import java.io.InputStream;
import java.util.Map;
import java.util.Collection;

public interface ConfigurableSource extends DynamicSource {

	public void disable(String configurableItemID);

	public void disable(Collection<String> configurableItemsID);

	public void enable(String configurableItemID);

	public void enable(Collection<String> configurableItemIDs);

	public boolean isEnabled(String configurableItemID);

	public Map<String, Boolean> isEnabled(Collection<String> configurableItemIDs);

	public InputStream getBackingStream();

	public void enable();

	public boolean isEnabled();

	public boolean isSupported();

	public void disable();
}
