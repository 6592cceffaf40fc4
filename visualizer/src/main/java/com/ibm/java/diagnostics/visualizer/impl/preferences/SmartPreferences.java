/*
 * Wraps one java.util.prefs node under the user root, giving typed getters with fixed fallbacks,
 * setters that write and flush, storage of whole objects as XML text, and file export and import.
 * Three Preferences handles start on the same node path: reads go through readNode or defaultNode,
 * and writes go through writeNode, which checkNode re-opens if the node has been removed. An
 * import loads the XML into the preference tree, flushes, then calls preferenceChange on each
 * registered import listener.
 */
package com.ibm.java.diagnostics.visualizer.impl.preferences;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.util.weak.WeakHashSet;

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
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

/**
 * Various utility methods for working with <b>java.util.prefs.Preferences<\b>. 
 */
public class SmartPreferences {
	
	public static final String PREFERENCES_ROOT_NODE = "com/ibm/java/diagnostics/visualizer";
	
	private static final String IMPORT_PREFERENCES_METHOD = "importPreferences";
	private final String className = getClass().getName();
	/**
	 * Created by the first addPreferenceListener call, so null means no listener has been added
	 * and importPreferences skips notification.
	 */
	private static Set importListeners;
	
	private static final String ENCODING = "UTF-8";
	
	private final static Logger TRACE = LogFactory.getTrace(SmartPreferences.class);
	private Preferences writeNode;
	private Preferences readNode;
	private final Preferences defaultNode;
	private final String nodeId;
	
	private static final int UNSET = -1;
	private static final String EMPTY_STRING = "";
	public SmartPreferences(String nodeId){
		this.nodeId = nodeId;
		this.writeNode = Preferences.userRoot().node(nodeId);
		this.readNode = Preferences.userRoot().node(nodeId);
		this.defaultNode = Preferences.userRoot().node(nodeId);
	}
	
	/**
	 * Reads the same stored node as the user getters; a missing key yields true, -1 or the empty
	 * string.
	 */
	public boolean getDefaultBoolean(String key){
		return defaultNode.getBoolean(key, true);
	}
	
	
	public int getDefaultInt(String key){
		return defaultNode.getInt(key, UNSET);
	}
	
	
	public String getDefaultString(String key){
		return defaultNode.get(key, EMPTY_STRING);
	}
	
	
	
	/**
	 * A missing or unparseable value yields true here and UNSET (-1) from the numeric getters, so
	 * an absent int cannot be told apart from a stored -1.
	 */
	public boolean getBoolean(String key){
		return readNode.getBoolean(key, true);
	}
	
	public float getFloat(String key){
		return readNode.getFloat(key, UNSET);
	}
	
	public int getInt(String key){
		return readNode.getInt(key, UNSET);
	}
	
	public long getLong(String key){
		return readNode.getLong(key, UNSET);
	}
	
	public String getString(String key){
		return readNode.get(key, EMPTY_STRING);
	}
	
	
	/**
	 * A missing key gives the empty string, which unserialize turns into null.
	 */
	public Object getObject(String key){
		String bytes = getString(key);
		return unserialize(bytes);
		
	}
	
	
	public void setValue(String key, boolean value){
		writeNode.putBoolean(key, value);
		flush();
	}
	
	public void setValue(String key, double value){
		checkNode();
		writeNode.putDouble(key, value);
	}
	
	public void setValue(String key, float value){
		checkNode();
		writeNode.putFloat(key, value);
		flush();
	}
	
	
	public void setValue(String key, int value){
		checkNode();
		writeNode.putInt(key,value);
		flush();
	}
	
	public void setValue(String key, long value){
		checkNode();
		writeNode.putLong(key,value);
		flush();
	}
	
	public void setValue(String key, String value){
		checkNode();
		writeNode.put(key,value);
		flush();
	}

	/**
	 * The bytes are decoded as UTF-8 text and stored as an ordinary string value.
	 */
	public void setValue(String key, byte[] value){
		try {
			String string = new String(value, ENCODING);
			checkNode();
			writeNode.put(key, string);
			flush();
		} catch (UnsupportedEncodingException e) {
			TRACE.warning(e.toString());
		}
	}

	/**
	 * The object is stored as the XML text produced by serialize, which getObject reverses.
	 */
	public void setValue(String key, Object value){
		checkNode();
		String bytes = serialize(value);
		setValue(key, bytes);
		flush();
	}
	
	
	
	/**
	 * Set the user value to be equal to the value of the default preference.
	 * @param key
	 */
	
	 public void setToDefault(String key){
		 // Removing the key makes later reads fall back to the getter defaults; both handles are
		 // cleared because checkNode may have replaced writeNode with a different object.
		 checkNode();
		 readNode.remove(key);
		 writeNode.remove(key);
		 flush();
	 }

	/**
	 * nodeExists with an empty path asks whether this node itself still exists; if it was removed,
	 * a fresh handle for the same path recreates it, and storage failures are only logged.
	 */
	private void checkNode() {
		try {
			if(!writeNode.nodeExists(EMPTY_STRING)){
				writeNode = Preferences.userRoot().node(nodeId);
			}
		} catch (BackingStoreException e) {
			TRACE.warning(e.toString());
		}
	}
	
	/**
	 * A storage failure is logged rather than thrown, so the setters never report it to callers.
	 */
	private void flush(){
		checkNode();
		try {
			writeNode.flush();
		} catch (BackingStoreException e) {
			TRACE.warning(e.toString());
		}
	}
	
	
	public void exportPreferences(File file) throws IOException, BackingStoreException{
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		readNode.exportNode(os);
		os.close();
	}

	public void importPreferences(File file) throws IOException, BackingStoreException{
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		importPreferences(is);
		is.close();
	}
	
	public void importPreferences(InputStream inputStream) throws IOException, BackingStoreException{
		TRACE.entering(className, IMPORT_PREFERENCES_METHOD);
		try {
			// The static import stores values at the node paths named inside the XML, which need
			// not be this object's node.
			Preferences.importPreferences(inputStream);
		} catch (InvalidPreferencesFormatException e) {
			throw new IOException();
		}
		flush();
		
		// Each registered listener is told after the import and flush, for example so it can
		// reload cached values.
		if(importListeners != null){
			Iterator i = importListeners.iterator();
			while(i.hasNext()){
				((PreferencesImportListener)i.next()).preferenceChange();
			}
		}
		TRACE.exiting(className, IMPORT_PREFERENCES_METHOD);
	}
	
	public void addPreferenceListener(PreferencesImportListener preferencesImportListener){
		
		/**
		 * importListeners is static, so listeners are shared by all instances.
		 */
		if(importListeners == null){
			importListeners = new WeakHashSet();
		}
		importListeners.add(preferencesImportListener);
		
	}
	
	
	/**
	 * Closing the encoder finishes the XML document before the buffered bytes are read back as
	 * UTF-8 text.
	 */
	public static String serialize(Object o) {
		OutputStream outStream = new ByteArrayOutputStream();
		XMLEncoder vectorEncoder = new XMLEncoder(outStream);
		vectorEncoder.writeObject(o);
		vectorEncoder.close();
		String result = new String(((ByteArrayOutputStream) outStream).toByteArray(), Charset.forName(ENCODING));
		return result;
	}
	
	public static Object unserialize(String bytes){
		// An empty string, as returned for a missing key, yields null without decoding; encoding
		// and index errors are logged and also yield null.
		if(bytes.length() > 0){
			try {
				ByteArrayInputStream inStream = new ByteArrayInputStream(bytes.getBytes(ENCODING));
				XMLDecoder vectorDecoder = new XMLDecoder(inStream);
				Object o = vectorDecoder.readObject();
				return o;
			} catch (UnsupportedEncodingException e) {
				TRACE.warning(e.toString());
			} catch (ArrayIndexOutOfBoundsException aioobe){
				TRACE.warning(aioobe.toString());
			}
		}
		return null;
	}
}
