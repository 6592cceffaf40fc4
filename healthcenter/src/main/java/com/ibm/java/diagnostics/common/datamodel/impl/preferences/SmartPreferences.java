package com.ibm.java.diagnostics.common.datamodel.impl.preferences;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.common.util.weak.WeakHashSet;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IExportedPreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A class for handling HealthCenter Preferences. The class provides
 * many useful utility methods, and makes use of the
 * Eclipse Preferences API.
 * 
 *
 */
public class SmartPreferences {
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(SmartPreferences.class);

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	private static final String IMPORT_PREFERENCES_METHOD = "importPreferences"; 	//$NON-NLS-1$
	private final String className = this.getClass().getName();
	private static final String[] EXPORT_EXCLUDE_LIST = new String[] { "/dataset/", "/configuration/" };
	
	private static Set<PreferencesImportListener> importListeners;
	private static Object importListenerLock = new Object();

	private static final String NODE_SEPARATOR = "/"; //$NON-NLS-1$

	private static final DefaultScope DEFAULT_SCOPE = new DefaultScope();
	/**
	 * Lookup order for reads: instance scope first, then configuration, then default; the first
	 * scope holding the key supplies the value.
	 */
	private static final String[] SCOPE_ORDER = new String[] { new InstanceScope().getName(), new ConfigurationScope().getName(), DEFAULT_SCOPE.getName() };

	private static final int UNSET = -1;
	private static final String EMPTY_STRING = Messages.getString("SmartPreferences.5"); //$NON-NLS-1$

	private final String qualifier;
	private IPreferencesService service;
	private String nodeId;
	private IScopeContext[] contexts;
	private IScopeContext writeContext;
	private IScopeContext readContext;
	private Preferences writeNode;
	private Preferences readNode;
	private Preferences defaultNode;
	
	/**
	 * Construct a smart preferences node with a qualifier.
	 * Read from and write to both InstanceScope Preferences.
	 * 
	 * @param qualifier
	 */
	public SmartPreferences(String qualifier) {
		this(qualifier, new InstanceScope(), new InstanceScope());
	}
	
	/**
	 * Construct a smart preferences node with a qualifier
	 * and a same read/write scope.
	 * 
	 * @param qualifier
	 * @param scope The scope both the reading and writing will be from/to.
	 */
	public SmartPreferences(String qualifier, IScopeContext scope) {
		this(qualifier, scope, scope);
	}

	/**
	 * Construct a smart preferences node with a qualifier, a read scope, a write scope.
	 * 
	 * @param qualifier
	 * @param readScope The scope from which values will be retrieved.
	 * @param writeScope The scope to which values will be written.
	 */
	public SmartPreferences(String qualifier, IScopeContext readScope, IScopeContext writeScope) {
		if (readScope == null) {
			TRACE.warning(Messages.getString("SmartPreferences.null.read.context")); //$NON-NLS-1$
		}
		writeContext = writeScope;
		readContext = readScope;
		this.qualifier = qualifier;
		initialise(qualifier, readScope, writeScope);
	}

	private void initialise(String qualifier, IScopeContext readScope, IScopeContext writeScope) {
		service = Platform.getPreferencesService();
		if (service != null) {
			// Registers that order for every key of this qualifier; because contexts stays null,
			// the service getters search this order rather than only the read scope.
			service.setDefaultLookupOrder(qualifier, null, SCOPE_ORDER);
			nodeId = qualifier;
			writeNode = writeScope.getNode(qualifier);
			readNode = readScope.getNode(qualifier);
			defaultNode = DEFAULT_SCOPE.getNode(qualifier);
			contexts = null;
		} else {
			// This is weird - we are not running in the Platform
			TRACE.warning(Messages.getString("SmartPreferences.platform.not.running")); //$NON-NLS-1$
			// The service stays null here, so the next getService or getDefaultNode call runs
			// initialise again and retries.
			contexts = null;
			nodeId = null;
			defaultNode = null;
		}		
	}

	/**
	 * Obtain a boolean value from the default scope.
	 * 
	 * @param name the preference key name
	 * @return the value from the default scope, or true.
	 */
	public boolean getDefaultBoolean(String name) {
		Preferences defaultNode = getDefaultNode();
		return (defaultNode != null) ? defaultNode.getBoolean(name, true) : true;
	}

	/**
	 * Obtain a Preferences node from the default scope.
	 * 
	 * @return a Preferences node from the default scope.
	 */
	private Preferences getDefaultNode() {
		if (defaultNode == null) {
			initialise(qualifier, readContext, writeContext);
		}
		return defaultNode;
	}

	/**
	 * Obtain a double value from the default scope.
	 * 
	 * @param name the preference key name
	 * @return the value from the default scope, or 0.
	 */
	public double getDefaultDouble(String name) {
		Preferences defaultNode = getDefaultNode();
		// An absent key gives UNSET (-1) while a missing platform gives 0, so callers can tell the
		// two cases apart.
		return (defaultNode != null) ? defaultNode.getDouble(name, UNSET) : 0;
	}

	/**
	 * Obtain a float value from the default scope.
	 * 
	 * @param name the preference key name
	 * @return the value from the default scope, or 0.
	 */
	public float getDefaultFloat(String name) {
		Preferences defaultNode = getDefaultNode();
		return (defaultNode != null) ? defaultNode.getFloat(name, UNSET) : 0;
	}

	/**
	 * Obtain an int value from the default scope.
	 * 
	 * @param name the preference key name
	 * @return the value from the default scope, or 0.
	 */
	public int getDefaultInt(String name) {
		Preferences defaultNode = getDefaultNode();
		return (defaultNode != null) ? defaultNode.getInt(name, UNSET) : 0;
	}

	/**
	 * Obtain a long value from the default scope.
	 * 
	 * @param name the preference key name
	 * @return the value from the default scope, or 0.
	 */
	public long getDefaultLong(String name) {
		Preferences defaultNode = getDefaultNode();
		return (defaultNode != null) ? defaultNode.getLong(name, UNSET) : 0;
	}

	/**
	 * Obtain a String value from the default scope.
	 * 
	 * @param name the preference key name
	 * @return the value from the default scope, or an empty String.
	 */
	public String getDefaultString(String name) {
		Preferences defaultNode = getDefaultNode();
		return (defaultNode != null) ? defaultNode.get(name, EMPTY_STRING) : EMPTY_STRING;
	}


	/**
	 * Obtain a boolean value.
	 * 
	 * @param name the preference key name
	 * @return the boolean value, or true.
	 */
	public boolean getBoolean(String name) {
		IPreferencesService service = getService();
		// An absent key and a missing platform both give true, so a false result always comes from
		// a stored value.
		return (service != null) ? service.getBoolean(nodeId, name, true, contexts) : true;
	}

	/**
	 * Obtain a double value.
	 * 
	 * @param name the preference key name
	 * @return the double value, or the default value.
	 */
	public double getDouble(String name) {
		IPreferencesService service = getService();
		return (service != null) ? service.getDouble(nodeId, name, UNSET, contexts) : 0;
	}

	/**
	 * Obtain the Eclipse Preferences Service.
	 * 
	 * @return the Eclipse Preferences Service.
	 */
	private IPreferencesService getService() {
		if (service == null) {
			initialise(qualifier, readContext, writeContext);
		}
		return service;
	}

	/**
	 * Obtain a byte[].
	 * 
	 * @param name the preference key name
	 * @return the stored value as a byte[], or an empty byte[] if the Platform is not running.
	 */
	public byte[] getByteArray(String name) {
		byte[] returnValue = null;
		try {
			IPreferencesService service = getService();
			if (service != null) {
				// An absent key yields null rather than an empty array; only a missing platform
				// gives an empty array, so callers must handle both.
				String string = service.getString(nodeId, name, null, contexts);
				returnValue = (string != null) ? string.getBytes(UTF_8) : null;
			} else {
				returnValue = new byte[0];
			}
		} catch (UnsupportedEncodingException e) {
			// not really any probable reason for this to happen
			TRACE.warning(e.toString());
			returnValue = null;
		}
		return returnValue;
	}

	/**
	 * Obtain a float value.
	 * 
	 * @param name the preference key name
	 * @return the float value, or the default value.
	 */
	public float getFloat(String name) {
		IPreferencesService service = getService();
		return (service != null) ? service.getFloat(nodeId, name, UNSET, contexts) : 0;
	}

	/**
	 * Obtain an int value.
	 * 
	 * @param name the preference key name
	 * @return the int value, or the default value.
	 */
	public int getInt(String name) {
		IPreferencesService service = getService();
		return (service != null) ? service.getInt(nodeId, name, UNSET, contexts) : 0;
	}
	
	/**
	 * Obtain a long value.
	 * 
	 * @param name the preference key name
	 * @return the long value, or the default value.
	 */
	public long getLong(String name) {
		IPreferencesService service = getService();
		return (service != null) ? service.getLong(nodeId, name, UNSET, contexts) : 0;
	}

	/**
	 * Obtain a String value.
	 * 
	 * @param name the preference key name
	 * @return the String value, or the default value.
	 */
	public String getString(String name) {
		IPreferencesService service = getService();
		return (service != null) ? service.getString(nodeId, name, EMPTY_STRING, contexts) : EMPTY_STRING;
	}

	/**
	 * Obtain a serialized Object, given the preference key name.
	 * 
	 * @param name the preference key name.
	 * @return a serialized Object deserialized into a new Object
	 */
	public Object getObject(String name) {
		Object object = null;
		String bytes = getString(name);
		// An empty stored string is turned into null by unserialize, so getObject returns null for
		// both "never set" and "set to empty".
		if (bytes != null) {
			object = unserialize(bytes);
		}
		return object;
	}

	/**
	 * Write a boolean value to preferences.
	 * 
	 * @param name the preference key name
	 * @param value the preference value
	 */
	public void setValue(String name, boolean value) {
		writeNode.putBoolean(name, value);
		flush();
	}
	
	/**
	 * Write a double value to preferences.
	 * 
	 * @param name the preference key name
	 * @param value the preference value
	 */
	public void setValue(String name, double value) {
		checkNode();
		writeNode.putDouble(name, value);
	}
	
	/**
	 * Write a float value to preferences.
	 * 
	 * @param name the preference key name
	 * @param value the preference value
	 */
	public void setValue(String name, float value) {
		checkNode();
		writeNode.putFloat(name, value);
		flush();
	}
	
	/**
	 * Write an int value to preferences.
	 * 
	 * @param name the preference key name
	 * @param value the preference value
	 */
	public void setValue(String name, int value) {
		checkNode();
		writeNode.putInt(name, value);
		flush();
	}
	
	/**
	 * Write a long value to preferences.
	 * 
	 * @param name the preference key name
	 * @param value the preference value
	 */
	public void setValue(String name, long value) {
		checkNode();
		writeNode.putLong(name, value);
		flush();
	}
	
	/**
	 * Write a String value to preferences.
	 * 
	 * @param name the preference key name
	 * @param value the preference value
	 */
	public void setValue(String name, String value) {
		checkNode();
		writeNode.put(name, value);
		flush();
	}
	
	/**
	 * Write a byte[] value to preferences.
	 * 
	 * @param name the preference key name
	 * @param value the preference value
	 */
	public void setValue(String name, byte[] value) {
		try {
			// Bytes are stored as UTF-8 text and getByteArray encodes them back with UTF-8, so a
			// round trip returns the same bytes only for valid UTF-8 input.
			String string = new String(value, UTF_8);
			checkNode();
			writeNode.put(name, string);
			flush();
		} catch (UnsupportedEncodingException e) {
			TRACE.warning(e.toString());
		}
	}
	
	/**
	 * Write an Object to preferences.
	 * 
	 * @param name the preference key name
	 * @param value the preference value
	 */
	public void setValue(String name, Object value) {
		checkNode();
		String bytes = serialize(value);
		// The static type of bytes is String, so this resolves to the String overload, not back to
		// this Object overload; that call already flushes.
		setValue(name, bytes);		
		flush();
	}
	
	/**
	 * Remove a preference value, effectively making it revert to default.
	 * 
	 * @param key the preference key
	 */
	public void setToDefault(String key) {
		checkNode();
		// Removing the key from both nodes lets reads fall through the lookup order to the
		// configuration or default value.
		readNode.remove(key);
		writeNode.remove(key);
		flush();
	}

	private void checkNode() {
		// Check we still exist
		try {
			// If the write node no longer exists, it is fetched again from the write scope for the
			// same qualifier, so later puts and flushes reach a live node.
			if (!writeNode.nodeExists(EMPTY_STRING)) {
				writeNode = writeContext.getNode(nodeId);
			}
		} catch (BackingStoreException e) {
			TRACE.warning(e.toString());
		}
	}

	private void flush() {
		checkNode();
		try {
			// Flush failures are only traced, so callers of setValue never see a backing-store
			// error.
			writeNode.flush();
		} catch (BackingStoreException e) {
			TRACE.warning(e.toString());
		}
	}

	/**
	 * Export all the preferences for Health Center into the specified file.
	 * <p>
	 * Method will block until the operation completes.
	 * 
	 * @param file the file where the preferences should be exported to
	 * @throws CoreException
	 * @throws IOException
	 * @throws BackingStoreException
	 */
	public void exportPreferences(File file) throws CoreException, IOException, BackingStoreException {
		OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
		checkNode();

		// The first pass exports the whole tree from the root, leaving out the dataset and
		// configuration subtrees.
		getService().exportPreferences(service.getRootNode(), stream, EXPORT_EXCLUDE_LIST);
		stream.flush();
		stream.close();

		InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
		IExportedPreferences imports = getService().readPreferences(inputStream);
		
		IEclipsePreferences exportedInstanceScope = (IEclipsePreferences) imports.node(new InstanceScope().getName());

		// The read scope's tree (the parent of the qualifier node) is overlaid onto the exported
		// instance section, because importPreferences reads only that section back.
		copyNode(readNode.parent(), exportedInstanceScope);

		// The file is overwritten with the merged tree, and the exclude list is applied again.
		stream = new BufferedOutputStream(new FileOutputStream(file));
		getService().exportPreferences(imports, stream, EXPORT_EXCLUDE_LIST);
		stream.close();
		stream.close();
	}

	/**
	 * Import all the preferences from a specified file and save
	 * to the relevant Preference store.
	 * 
	 * @param file The file name with which to import preferences from.
	 * @throws CoreException
	 * @throws IOException
	 * @throws BackingStoreException
	 */
	public void importPreferences(File file) throws CoreException, IOException, BackingStoreException {
		InputStream stream = new BufferedInputStream(new FileInputStream(file));
		importPreferences(stream);
		stream.close();
	}

	/**
	 * Import preferences from an InputStream
	 * 
	 * @param stream The InputStream.
	 * @throws CoreException
	 * @throws IOException
	 * @throws BackingStoreException
	 */
	public void importPreferences(InputStream stream) throws CoreException, IOException, BackingStoreException {
		TRACE.entering(className, IMPORT_PREFERENCES_METHOD);
		IEclipsePreferences instanceNode = new InstanceScope().getNode(EMPTY_STRING);
		
		IExportedPreferences imports = getService().readPreferences(stream);
		IEclipsePreferences importedInstanceScope = (IEclipsePreferences) imports.node(new InstanceScope().getName());

		// Imported values are copied into the read scope's tree; existing keys are overwritten,
		// and keys absent from the file are kept, not removed.
		copyNode(importedInstanceScope, readNode.parent());

		// fill in default values for keys that are missing from the read scope
		overrideWithDefaults(instanceNode, EMPTY_STRING);

		flush();

		// notify the import listeners
		synchronized (importListenerLock) {
			// The listener set is static, so listeners added through any SmartPreferences instance
			// are told of an import done through any other instance. They run only after the copy
			// and flush, while the lock is held.
			if (importListeners != null) {
				for (Iterator<PreferencesImportListener> it = importListeners.iterator(); it.hasNext();) {
					it.next().preferenceChange();
				}
			}
		}
		TRACE.exiting(className, IMPORT_PREFERENCES_METHOD);
	}

	/**
	 * Walks every node under currentNode. For each key that the read scope lacks at the same
	 * relative path, it copies the default-scope value, if there is one, into the read scope.
	 */
	private void overrideWithDefaults(Preferences currentNode, String pathFromScope) throws BackingStoreException {
		String path = currentNode.absolutePath();
		String[] keys = currentNode.keys();
		for (int j = 0; j < keys.length; j++) {
			IEclipsePreferences readNode = readContext.getNode(pathFromScope);
			String key = keys[j];
			String valueFromReadScope = readNode.get(key, null);
			if (valueFromReadScope == null) {
				Preferences defaultNodeForThisScope = DEFAULT_SCOPE.getNode(pathFromScope);
				String defaultValue = defaultNodeForThisScope.get(key, null);
				if (defaultValue != null) {
					readNode.put(key, defaultValue);
				}
			}
		}

		String[] nodes = currentNode.childrenNames();
		for (int j = 0; j < nodes.length; j++) {
			String newRelativePath;
			if (pathFromScope.length() > 0) {
				// The path is built relative to the scope: from "" and child "a" it gives "a",
				// then with child "b" it gives "a/b".
				newRelativePath = pathFromScope + NODE_SEPARATOR + nodes[j];
			} else {
				newRelativePath = nodes[j];
			}
			// path is absolute, so writeNode.node resolves it from the tree root rather than below
			// writeNode.
			overrideWithDefaults(writeNode.node(path + NODE_SEPARATOR + nodes[j]), newRelativePath);
		}

	}

	/**
	 * Recursive copy: keys are added or overwritten in toNode, and any missing child nodes are
	 * created by node().
	 */
	private void copyNode(Preferences fromNode, Preferences toNode) throws BackingStoreException {
		TRACE.finer("Copying " + fromNode + " to " + toNode + ".");
		String[] keys = fromNode.keys();
		for (int j = 0; j < keys.length; j++) {
			String key = keys[j];
			String value = fromNode.get(key, null);
			if (value != null) {
				toNode.put(key, value);
			}
		}
		String[] nodes = fromNode.childrenNames();
		for (int j = 0; j < nodes.length; j++) {
			copyNode(fromNode.node(nodes[j]), toNode.node(nodes[j]));
		}
	}
	
	/**
	 * Add a request for a fixup to be performed on an import preferences event.
	 * 
	 * @param listener the listener to be associated to this SmartPreferences object
	 */
	public void addPreferenceListener(PreferencesImportListener listener) {
		// The set is created lazily under the same lock used during notification, so adding and
		// notifying never interleave.
		synchronized (importListenerLock) {
			if (importListeners == null) {
				importListeners = new WeakHashSet<PreferencesImportListener>();
			}
			importListeners.add(listener);
		}
	}

	/**
	 * Writes the data in @param object into an XML string.
	 *
	 * @param object Object to be serialized as a String
	 * @return String the XML representation of object
	 */
	public static String serialize(Object object) {
		OutputStream outputStream = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(outputStream);
		encoder.writeObject(object);
		// The encoder must be closed before the buffer is read, because closing completes the XML
		// document.
		encoder.close();
		String serializedString = new String(((ByteArrayOutputStream) outputStream).toByteArray(), Charset.forName(ENCODING));
		return serializedString;
	}

	/**
	 * Creates an Object from an XML string.
	 *
	 * @param string the XML string
	 * @return object or null if the string length is 0
	 */
	public static Object unserialize(String string) {
		if (string.length() > 0) {
			try {
				// Uses the same charset that serialize used to build the string.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(string.getBytes(ENCODING));
				XMLDecoder decoder = new XMLDecoder(inputStream);
				Object object = decoder.readObject();
				return object;
			} catch (UnsupportedEncodingException e) {
				TRACE.warning(e.toString());
			} catch (ArrayIndexOutOfBoundsException e) {
				TRACE.warning(e.toString());
			}
		} 
		return null;
	}
}
