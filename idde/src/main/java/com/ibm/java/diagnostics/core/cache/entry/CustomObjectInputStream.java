package com.ibm.java.diagnostics.core.cache.entry;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads objects whose classes are resolved through a given class loader first (for example a
 * plugin's), then the default way.
 */
public class CustomObjectInputStream extends ObjectInputStream {

	/**
	 * Null until setLoader is called, so by default only the standard resolution runs.
	 */
	private ClassLoader loader = null;

	public CustomObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	public void setLoader(ClassLoader loader) {
		this.loader = loader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (loader != null) {
			try {
				// Passing false leaves the class uninitialised, so no static initialiser runs
				// during resolution.
				return Class.forName(desc.getName(), false, loader);
			} catch (ClassNotFoundException e) {
				// fall back to the default resolution
			}
		}
		return super.resolveClass(desc);
	}
}
