package com.ibm.java.diagnostics.utils.plugins;

import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Scans the plugin search path (folders, the jars in them, and jars named in the system property
 * com.ibm.java.diagnostics.plugins) for classes and tells every class listener about each one.
 * One listener is kept per listener class: adding another of the same class replaces it.
 */
public class PluginManager {

	public static final String PLUGIN_PATH_PROPERTY = "com.ibm.java.diagnostics.plugins";

	private static final String CLASS_SUFFIX = ".class";

	private final List<File> searchPath = new ArrayList<File>();

	private final Map<Class<?>, ClassListener> listeners = new LinkedHashMap<Class<?>, ClassListener>();

	/**
	 * Listeners come from every PluginListenerFactory that ServiceLoader finds through this
	 * class's loader. A later listener of an already seen class replaces the earlier one. The
	 * search path is read last.
	 */
	PluginManager() {
		for (PluginListenerFactory factory : ServiceLoader.load(PluginListenerFactory.class,
				PluginManager.class.getClassLoader())) {
			for (ClassListener listener : factory.getListeners()) {
				addListener(listener);
			}
		}
		refreshSearchPath();
	}

	public synchronized void addListener(ClassListener listener) {
		// Keyed by class: a second listener of the same class replaces the first but keeps the
		// first one's place in the LinkedHashMap order.
		listeners.put(listener.getClass(), listener);
	}

	public synchronized List<ClassListener> getListeners() {
		// A copy, so the caller can iterate it while another thread adds listeners.
		return new ArrayList<ClassListener>(listeners.values());
	}

	/**
	 * Reads the search path again from the system property (or the environment variable of the
	 * same name); entries that do not exist are left out. A folder brings the jars in it too.
	 */
	public synchronized void refreshSearchPath() {
		// Cleared first, so a refresh with neither property nor variable set leaves the path
		// empty.
		searchPath.clear();
		String paths = System.getProperty(PLUGIN_PATH_PROPERTY);
		if (paths == null) {
			// The system property wins over the environment variable.
			paths = System.getenv(PLUGIN_PATH_PROPERTY);
		}
		if (paths == null || paths.length() == 0) {
			return;
		}
		for (String path : paths.split(File.pathSeparator)) {
			File file = new File(path);
			if (file.exists()) {
				searchPath.add(file);
				// listFiles gives null for a plain file, so a jar entry adds only itself. A folder
				// adds only the jars directly in it, not those in subfolders.
				File[] jars = file.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
				if (jars != null) {
					// listFiles has no set order, so sorting keeps the scan order the same from
					// run to run.
					Arrays.sort(jars);
					searchPath.addAll(Arrays.asList(jars));
				}
			}
		}
	}

	public synchronized URL[] getClasspath() {
		List<URL> urls = new ArrayList<URL>();
		for (File file : searchPath) {
			try {
				urls.add(file.toURI().toURL());
			} catch (MalformedURLException e) {
				// a file always has a URL
			}
		}
		return urls.toArray(new URL[urls.size()]);
	}

	/**
	 * Scans every class on the search path and tells the listeners about it.
	 */
	public synchronized void scanForClassFiles() throws CommandException {
		// Parented on this class's loader, so plugin classes see the same interface classes as the
		// listeners.
		URLClassLoader loader = new URLClassLoader(getClasspath(), PluginManager.class.getClassLoader());
		try {
			for (File file : searchPath) {
				if (file.isDirectory()) {
					// A folder on the path is a class root: files directly in it are in the
					// default package.
					scanFolder(file, "", loader);
				} else if (file.getName().toLowerCase().endsWith(".jar")) {
					scanJar(file, loader);
				}
			}
		} catch (IOException e) {
			// The first jar that cannot be read ends the scan. Classes reported before it stay
			// reported.
			throw new CommandException("Failed to scan the plugin search path", e);
		}
	}

	private void scanFolder(File folder, String pkg, ClassLoader loader) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Each subfolder extends the package prefix, so a/b/C.class under the root becomes
				// "a.b.C".
				scanFolder(file, pkg + file.getName() + ".", loader);
			} else if (file.getName().endsWith(CLASS_SUFFIX)) {
				String name = file.getName();
				scanClass(pkg + name.substring(0, name.length() - CLASS_SUFFIX.length()), file.toURI().toURL(), loader);
			}
		}
	}

	private void scanJar(File jar, ClassLoader loader) throws IOException {
		try (JarFile file = new JarFile(jar)) {
			Enumeration<JarEntry> entries = file.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.endsWith(CLASS_SUFFIX)) {
					// For example "jar:file:/p/x.jar!/a/B.class", which points at the entry inside
					// the jar.
					URL url = new URL("jar:" + jar.toURI().toURL() + "!/" + name);
					// "a/B.class" becomes "a.B".
					scanClass(name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.'), url, loader);
				}
			}
		}
	}

	private void scanClass(String classname, URL url, ClassLoader loader) {
		Class<?> clazz;
		try {
			// initialize is false, so scanning runs no static initializer. Throwable is caught
			// because linkage failures are Errors.
			clazz = Class.forName(classname, false, loader);
		} catch (Throwable e) {
			return; // not loadable here, so it cannot be a plugin
		}
		ClassInfo info = new ClassInfo(classname, url);
		// One snapshot per class, so every callback for this class goes to the same listeners even
		// if one is added meanwhile.
		List<ClassListener> current = getListeners();
		// Null for interfaces and for Object.
		String superName = clazz.getSuperclass() == null ? null : clazz.getSuperclass().getName();
		Class<?>[] interfaces = clazz.getInterfaces();
		String[] interfaceNames = new String[interfaces.length];
		for (int i = 0; i < interfaces.length; i++) {
			interfaceNames[i] = interfaces[i].getName();
		}
		for (ClassListener listener : current) {
			// Names are dotted binary names from Class.getName, and the signature is always null.
			listener.visit(0, clazz.getModifiers(), classname, null, superName, interfaceNames);
		}
		Annotation[] annotations;
		try {
			// If reading annotations fails, the class is still reported, just with no annotations.
			annotations = clazz.getAnnotations();
		} catch (Throwable e) {
			annotations = new Annotation[0];
		}
		for (Annotation annotation : annotations) {
			Class<? extends Annotation> type = annotation.annotationType();
			Map<String, Object> values = new HashMap<String, Object>();
			for (ClassListener listener : current) {
				listener.visitAnnotation(type.getName(), true);
			}
			for (Method member : type.getDeclaredMethods()) {
				try {
					Object value = member.invoke(annotation);
					values.put(member.getName(), value);
					for (ClassListener listener : current) {
						listener.visitAnnotationValue(member.getName(), value);
					}
				} catch (Exception e) {
					// a member that cannot be read is left out
				}
			}
			info.addAnnotation(type.getName(), values);
		}
		// scanComplete always comes after every visit call for this class.
		Entry entry = new Entry(classname, url, info);
		for (ClassListener listener : current) {
			listener.scanComplete(entry);
		}
	}
}
