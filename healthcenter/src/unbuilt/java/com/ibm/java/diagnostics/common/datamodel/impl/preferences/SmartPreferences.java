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

public class SmartPreferences {

	  private static final String UTF_8 = "UTF-8";
	private static final String IMPORT_PREFERENCES_METHOD = "importPreferences"; //$NON-NLS-1$
	
	/**
	 * Constant for the classname to save having to call it in all the trace commands
	 */
	private final String className = getClass().getName();
	/**
	 * Subtrees left out of both export passes.
	 */
	private static final String[] EXPORT_EXCLUDE_LIST = new String[] {"/dataset/", "/configuration/"}; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Separator between nodes in paths.
	 */
	private static final String NODE_SEPARATOR = "/";
	
	/**
	 * An implementation of a default scope. This allows us to overwrite the
	 * preferences stored in the instance and the configuration scopes with
	 * specific defaults, even if no such preferences have been explicitly set.
	 */
	private static final DefaultScope DEFAULT_SCOPE = new DefaultScope();
	
	/**
	 * Static, so the listeners are shared by every instance: an import through any
	 * SmartPreferences notifies all of them. Guarded by importListenerLock and created on first
	 * registration.
	 */
	private static Set<PreferencesImportListener> importListeners = null;
	
	private static Object importListenerLock = new Object();
	
	/**
	 * Scopes that we look for the preferences in, in decreasing order of precedence.
	 */
	private static final String[] SCOPE_ORDER =
		new String[] { new InstanceScope().getName(),
					   new ConfigurationScope().getName(),
					   DEFAULT_SCOPE.getName()} ;

	
	/**
	 * Must match the charset XMLEncoder writes, UTF-8, for serialize and unserialize to round-trip
	 * non-ASCII text.
	 */
	private static final String ENCODING = "UTF-8";

	private static final Logger TRACE = LogFactory.getTrace(SmartPreferences.class);




	private IPreferencesService service;

	private Preferences writeNode;
	private Preferences readNode;

	/** Our node in the default scope */
	private Preferences defaultNode;

	private String nodeId;

	private IScopeContext[] contexts;

	/**
	 * Returned for an absent numeric key while the service is available. Without the service, the
	 * numeric getters return 0 instead.
	 */
	private static final int UNSET = -1;

	private static final String EMPTY_STRING = com.ibm.java.diagnostics.common.datamodel.impl.preferences.Messages.getString("SmartPreferences.5"); //$NON-NLS-1$
	
	/**
	 * This is the scope that we read from.
	 */
	private IScopeContext readContext;

	/**
	 * This is the scope that we write to.
	 */
	private IScopeContext writeContext;

	private final String qualifier;
	
	public SmartPreferences(String qualifier,
							IScopeContext readContext)
	{
		this(qualifier, readContext, readContext);
	}
	
	/**
	 * Provide a SmartPreferences object which reads preferences values from
	 * readContext and writes them to writeContext.
	 * 
	 */
	public SmartPreferences(String qualifier,
				            IScopeContext readContext,
				            IScopeContext writeContext)
    {
		if (readContext == null) {
			TRACE.warning(Messages.getString("SmartPreferences.null.read.context"));
		}
		
		// Fields are set before initialise because getService and getDefaultNode later retry
		// initialise with these same values.
		this.writeContext = writeContext;
		this.readContext = readContext;
		this.qualifier = qualifier;
		initialise(qualifier, readContext, writeContext);
	}
	
	
	/**
	 * For misconfigured plugins, or platforms for whom the preferences service is not running,
	 * this attempts to prevent failure by the user of this SmartPreferences object.
	 * <p>
	 * If the service is not yet available, at least one and possibly more calls to this will
	 * be performed (once the service is started, it should no longer be null).
	 */
	private void initialise(String qualifier,
							IScopeContext readContext,
				            IScopeContext writeContext) {
		service = Platform.getPreferencesService();
		// On some platforms, the PreferencesService will not be available.
		if (service !=null) {
			// Sets instance, then configuration, then default as the lookup order for every key
			// under this qualifier.
			service.setDefaultLookupOrder(qualifier, null, SCOPE_ORDER);
			nodeId = qualifier;
				
			writeNode = writeContext.getNode(qualifier);
			readNode = readContext.getNode(qualifier);
			defaultNode  = DEFAULT_SCOPE.getNode(qualifier);
			
			// Null contexts make the service's getters use the lookup order set above.
			contexts = null;
		} else {
			// Nothing is thrown. getService and getDefaultNode try again on each call while their
			// field is still null.
			TRACE.warning(Messages.getString("SmartPreferences.platform.not.running"));
			contexts = null;
			nodeId = null;
			defaultNode = null;
		}
	}

	/**
	 * Provide a SmartPreferences object which both reads and writes from the instance
	 * scope (resolved to be the qualifier specified).
	 */
	public SmartPreferences(String qualifier) {
		this(qualifier, new InstanceScope(), new InstanceScope());
	}

	/**
	 * Reads the default scope only, ignoring instance and configuration values. An absent key
	 * reads as true, as does an unavailable service.
	 */
	public boolean getDefaultBoolean(String name) {
		Preferences defaultNode = getDefaultNode();
		if (defaultNode !=null) {
			return defaultNode.getBoolean(name, true);
		} else {
			return true;
		}
	}

	private Preferences getDefaultNode() {
		// The platform may not have started by the first time we are called.
		// If necessary, retry any initialisation
		if (defaultNode == null) {
			initialise(qualifier, readContext, writeContext);
		}
		return defaultNode;
	}

	public double getDefaultDouble(String name) {
		Preferences defaultNode = getDefaultNode();
		if (defaultNode !=null) {
			return defaultNode.getDouble(name, UNSET);
		} else {
			return 0.0d;
		}
	}

	public float getDefaultFloat(String name) {
		Preferences defaultNode = getDefaultNode();
		if (defaultNode !=null) {
			return defaultNode.getFloat(name, UNSET);
		} else {
			return 0.0f;
		}
	}

	public int getDefaultInt(String name) {
		Preferences defaultNode = getDefaultNode();
		if (defaultNode !=null) {
			return defaultNode.getInt(name, UNSET);
		} else {
			return 0;
		}
	}
	
	public long getDefaultLong(String name) {
		Preferences defaultNode = getDefaultNode();
		if (defaultNode !=null) {
			return defaultNode.getLong(name, UNSET);
		} else {
			return 0l;
		}
	}

	public String getDefaultString(String name) {
		Preferences defaultNode = getDefaultNode();
		if (defaultNode !=null) {
			return defaultNode.get(name, EMPTY_STRING);	
		} else {
			return EMPTY_STRING;
		}
	}
	
	/**
	 * Looks up through instance, configuration, then default scope. An absent key reads as true.
	 */
	public boolean getBoolean(String name) {
		IPreferencesService service = getService();
		if (service!=null) {
			return service.getBoolean(nodeId, name, true, contexts);
		} else {
			return true;
		}
	}

	public double getDouble(String name) {
		IPreferencesService service = getService();
		if (service!=null) {
			return service.getDouble(nodeId, name, UNSET, contexts);
		} else {
			return 0d;
		}
	}

	private IPreferencesService getService() {
		if (service == null) {
			initialise(qualifier, readContext, writeContext);
		}
		return service;
	}


	public byte[] getByteArray(String name) {
		try {
			IPreferencesService service = getService();
			if (service!=null) {
				// A null default lets an absent key be told apart and returned as an empty array.
				String value = service.getString(nodeId, name, null, contexts);
				if (value == null) {
					return new byte[0];
				}
				// Text is stored and read as UTF-8. Only bytes forming valid UTF-8 come back
				// unchanged after setValue, since decoding replaces malformed sequences.
				byte[] bytes = value.getBytes(UTF_8);
				return bytes;
			} else {
				return new byte[0];
			}
		} catch (UnsupportedEncodingException e) {
			TRACE.warning(e.toString());
			// Null is returned only here; the other paths give an array.
			return null;
		}
	}

	public float getFloat(String name) {
		IPreferencesService service = getService();
		if (service!=null) {
			return service.getFloat(nodeId, name, UNSET, contexts);
		} else {
			return 0f;
		}
	}

	public int getInt(String name) {
		IPreferencesService service = getService();
		if (service!=null) {
			return service.getInt(nodeId, name, UNSET, contexts);
		} else {
			return 0;
		}
	}

	public long getLong(String name) {
		IPreferencesService service = getService();
		if (service!=null) {
			return service.getLong(nodeId, name, UNSET, contexts);
		} else {
			return 0;
		}
	}

	public String getString(String name) {
		IPreferencesService service = getService();
		if (service!=null) {
			return service.getString(nodeId, name, EMPTY_STRING, contexts);
		} else {
			return EMPTY_STRING;
		}
	}

	public Object getObject(String name) {
		String bytes = getString(name);
		if(bytes != null) {
			// The stored text is expected to be XML written by serialize.
			return unserialize(bytes);
		}
		return null;
	}
	
	public void setValue(String name, boolean value) {
		writeNode.putBoolean(name, value);
		flush();
	}

	public void setValue(String name, double value) {
		checkNode();
		writeNode.putDouble(name, value);
	}

	public void setValue(String name, float value) {
		checkNode();
		writeNode.putFloat(name, value);
		flush();
	}

	public void setValue(String name, int value) {
		checkNode();
		writeNode.putInt(name, value);
		flush();
	}

	public void setValue(String name, long value) {
		checkNode();
		writeNode.putLong(name, value);
		flush();
	}

	public void setValue(String name, String value) {
		checkNode();
		writeNode.put(name, value);
		flush();
	}

	public void setValue(String name, byte[] value) {
		try {
			String string = new String(value, UTF_8);
			checkNode();
			writeNode.put(name, string);
			flush();
		} catch (UnsupportedEncodingException e) {
			TRACE.warning(e.toString());
		}
	}
	
	public void setValue(String name, Object value) {
		checkNode();
		String bytes = serialize(value);
		setValue(name, bytes);
		flush();
	}

	public void setToDefault(String key)
	{
		checkNode();
		// Removing the key from both nodes lets lookup fall through to later scopes, ending at the
		// default scope. When read and write contexts are the same scope, both calls reach one
		// node.
		readNode.remove(key);
		writeNode.remove(key);
		
		flush();
	}

	private void checkNode() {
		try {
			// Refetches the write node from the write scope when nodeExists reports false, so
			// later puts do not land on a removed node. A backing store failure is only logged.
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
			// Failures are logged, not thrown, so setters return normally even when nothing
			// reached the backing store.
			writeNode.flush();
		} catch (BackingStoreException e) {
			TRACE.warning(e.toString());
		} 
	}
	
	/**
	 * Exports the preferences to the specified file, then merges the values
	 * read from the read scope into the exported instance scope and writes
	 * the combined preferences back to the file.
	 * 
	 * @param file File to write preferences to
	 * @throws CoreException
	 * @throws IOException
	 * @throws BackingStoreException
	 */
	public void exportPreferences(File file) throws CoreException, IOException, BackingStoreException{
		
		// export the preferences tree to the file
		OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
		checkNode();
		// This first pass exports the whole tree from the service root, minus the excluded
		// subtrees. getService runs first, so service is initialised before it is dereferenced.
		getService().exportPreferences(service.getRootNode(), stream, EXPORT_EXCLUDE_LIST);
		stream.flush();
		stream.close();

		// read the exported file back in
		InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
		IExportedPreferences imports = getService().readPreferences(inputStream);
		// Only the instance scope of the exported tree receives the merge.
		IEclipsePreferences exportedInstanceScope = (IEclipsePreferences) imports.node(new InstanceScope().getName());

		// merge the read scope values in and write the combined file.
		copyNode(readNode.parent(), exportedInstanceScope);
		// The file is rewritten from the merged tree. Values under the read scope's root overwrite
		// matching keys in the exported instance scope, and other exported keys stay.
		stream = new BufferedOutputStream(new FileOutputStream(file));
		getService().exportPreferences(imports, stream, EXPORT_EXCLUDE_LIST);
		stream.close();
		
		stream.close();
		
		
		
	}

	/**
	 * Import the preferences from the given file. The imported instance scope values
	 * are copied recursively into the current preferences tree, overwriting any
	 * existing keys.
	 * 
	 * @param file The file to read the imported preferences from.
	 * 
	 * @throws CoreException
	 * @throws IOException
	 * @throws BackingStoreException
	 */
	public void importPreferences(File file) throws CoreException, IOException, BackingStoreException {
		InputStream stream = new BufferedInputStream(new FileInputStream(file));
		importPreferences(stream);
		stream.close();
		
	}
	
	public void importPreferences(InputStream stream) throws CoreException, IOException, BackingStoreException {
		TRACE.entering(className, IMPORT_PREFERENCES_METHOD);
		
		// retrieve the InstanceScope root node so we can override values within it.
		final IEclipsePreferences instanceNode = new InstanceScope().getNode(EMPTY_STRING);
		
		// Read in the preferences
		IExportedPreferences imports = getService().readPreferences(stream);
		
		// Only the instance scope in the file is applied; any other scopes it holds are ignored.
		IEclipsePreferences importedInstanceScope = (IEclipsePreferences) imports.node(new InstanceScope().getName());


		// Copy the imported instance scope values into the read scope
		copyNode(importedInstanceScope, readNode.parent());
	
		
		// Any keys missing from the read scope are filled in from the default scope
		overrideWithDefaults(instanceNode, EMPTY_STRING);

		// Values are copied and gaps filled from defaults before the flush and the listener calls,
		// so listeners see the imported state.
		flush();
		
		// We should notify all of the preference change listeners
		synchronized (importListenerLock) {
			if (importListeners !=null) {
				Iterator<PreferencesImportListener> it = importListeners.iterator();
				while (it.hasNext()) {
					PreferencesImportListener listener = it.next();
					// Listeners run while importListenerLock is held, so a registration from
					// another thread waits until all of them have been notified.
					listener.preferenceChange();
				}
			}
		}
		TRACE.exiting(className, IMPORT_PREFERENCES_METHOD);
	}
	

	/**
	 * For every key under currentNode, set the value in the read scope at the same
	 * path from the default scope if the read scope has no value for it.
	 * 
	 * @param currentNode the node whose keys and children are visited
	 * @param pathFromScope the path of the node relative to its scope
	 * @throws BackingStoreException
	 */
	private void overrideWithDefaults(final Preferences currentNode, String pathFromScope) throws BackingStoreException {
		
		// Each key in the visited tree is checked against the read scope at the same relative
		// path. A value already in the read scope, including one just imported, is never replaced.
		String path = currentNode.absolutePath();

		String[] keys = currentNode.keys();
		for (int j = 0; j < keys.length; j++) {
			// Look up the value, if any, in the read scope node at the same path.
			IEclipsePreferences readNode = readContext.getNode(pathFromScope);
			String key = keys[j];
			if (readNode.get(key, null)== null) {
				Preferences defaultNodeForThisScope = DEFAULT_SCOPE.getNode(pathFromScope);
				String defaultValue = defaultNodeForThisScope.get(key, null);

				if (defaultValue !=null) {
					readNode.put(key, defaultValue);
				}
			}
		}
		
		// Now recurse into the child nodes.
		String[] nodes = currentNode.childrenNames();
		for (int j = 0; j < nodes.length; j++) {
			String newRelativePath;
			// The path stays relative to the scope: prefix "a" and child "b" give "a/b", and an
			// empty prefix gives just "b".
			if (pathFromScope.length() > 0) {
				newRelativePath= (pathFromScope + NODE_SEPARATOR + nodes[j]);
			} else {
				newRelativePath = nodes[j];
			}
			// path is absolute, so node() resolves it from the tree root, not below writeNode. The
			// walk therefore stays in the tree being visited.
			Preferences childNode = writeNode.node(path + NODE_SEPARATOR + nodes[j]);
			
			overrideWithDefaults(childNode, newRelativePath);
		}
		
		
	}

	/**
	 * Recursively copy preference values from the fromNode tree into the toNode tree.
	 * 
	 * @param fromNode the node to copy from
	 * @param toNode the node to copy to
	 * @throws BackingStoreException
	 */
	private void copyNode(Preferences fromNode, Preferences toNode)
			throws BackingStoreException {
		TRACE.finer("Copying " + fromNode + " to " + toNode + ".");
		// This merges rather than replaces. Keys and children already in toNode but absent from
		// fromNode are kept, and matching keys are overwritten.
		String[] keys = fromNode.keys();
		for (int j = 0; j < keys.length; j++) {
			String key = keys[j];
			String fromValue = fromNode.get(key, null);
			if (fromValue !=null) {
				toNode.put(key, fromValue);
			}
		}
		
		String[] nodes = fromNode.childrenNames();
		
		for (int j = 0; j < nodes.length; j++) {
			Preferences fromChild = fromNode.node(nodes[j]);
			// node() creates the child in toNode when it does not exist yet.
			Preferences toChild = toNode.node(nodes[j]);
			copyNode(fromChild, toChild);
		}
	}
	
	/**
	 * Add a listener to be notified after preferences have been imported.
	 * 
	 * @param listener The listener to notify after importing is complete.
	 */
	public void addPreferenceListener(PreferencesImportListener listener) {
		synchronized (importListenerLock) {
			if (importListeners ==null) {
				importListeners = new WeakHashSet<PreferencesImportListener>();
			}
			importListeners.add(listener);
		}
	}
	
	
	/**
	 * Serialize an arbitrary object to an XML string.
	 * @param o the object to serialize
	 * @return the XML form of the object
	 */
	public static String serialize(Object o)
  {
		OutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(o);
		// Closing writes the end of the XML document, so the bytes must be taken only after it.
		encoder.close();
		String string = new String(((ByteArrayOutputStream) out).toByteArray(), Charset.forName(ENCODING));
		return string;
	}
    
    /**
	 * Deserialize an object from its XML string form.
	 * @param s the XML string
	 * @return the object, or null if the string is empty or cannot be read
	 */
	public static Object unserialize(String s)
	{	
		// An empty string gives null. A null string is not accepted, since length() is called on
		// it.
		if(s.length() > 0) {
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes(ENCODING));
				XMLDecoder decoder = new XMLDecoder(in);
				Object o = decoder.readObject(); 
			    return o;
			} catch (UnsupportedEncodingException e) {
				TRACE.warning(e.toString());
				return null;
			} catch (ArrayIndexOutOfBoundsException e) {
				TRACE.warning(e.toString());
				return null;
			}
		}
		return null;
    }
    
}
