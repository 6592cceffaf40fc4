package com.ibm.java.diagnostics.healthcenter.sources;
import java.io.InputStream;

public interface ConfigurableSource extends Source {

	public void enable(String configurableItem);

	public void disable(String configurableItem);

	public boolean isEnabled(String name);

	public InputStream getBackingStream();

	public void enable();

	public boolean isEnabled();

	public boolean isSupported();

	public void disable();
}
