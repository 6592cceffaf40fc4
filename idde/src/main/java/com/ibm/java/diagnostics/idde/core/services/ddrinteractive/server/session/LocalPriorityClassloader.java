package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes from its own URLs before asking its parent, for the class names that pass
 * filter; other names go to the parent first as usual.
 */
public class LocalPriorityClassloader extends URLClassLoader {

	public LocalPriorityClassloader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * @return true if the named class should be looked for locally first
	 */
	protected boolean filter(String name) {
		// By default every class name is looked for locally first.
		return true;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!filter(name)) {
			return super.loadClass(name, resolve);
		}
		// Locks per class name, as the parent does, so two threads cannot define the same class
		// twice.
		synchronized (getClassLoadingLock(name)) {
			Class<?> clazz = findLoadedClass(name);
			if (clazz == null) {
				try {
					clazz = findClass(name);
				} catch (ClassNotFoundException e) {
					// A class not found locally falls back to normal parent-first loading.
					return super.loadClass(name, resolve);
				}
			}
			if (resolve) {
				resolveClass(clazz);
			}
			return clazz;
		}
	}
}
