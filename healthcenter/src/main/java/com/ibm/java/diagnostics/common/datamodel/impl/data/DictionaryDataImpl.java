package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DictionaryDataBuilder;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DictionaryDataImpl<K, V> extends DataImpl implements  DictionaryDataBuilder<K, V>{


	private Map<K,V> dictionaryMap;
	/**
	 * listLock guards every access to dictionaryMap. put, get and clear all synchronize on it, so
	 * any new use of the map has to hold it too.
	 */
	private Object listLock;
	
	/**
	 * Creates an empty dictionary.
	 * @param aLabel the label used to describe this dictionary.
	 */
    public DictionaryDataImpl(String aLabel) {
        super(aLabel);
        this.dictionaryMap = new HashMap<K, V>();
        listLock = new Object();

    }
    
	/**
	 * Adds an entry to the dictionary.
	 * @param key the key
	 * @param value the value
	 * @return The old value associated with the given key or null if the key was not found in the dictionary.
	 */
    public V put(K key, V value){
    	Object oldValue;
    	synchronized(listLock){
    		oldValue = dictionaryMap.put(key, value);
    	}
    	// The unchecked cast is covered by the class-level @SuppressWarnings; the map only holds V
    	// values.
    	return (V) oldValue;
    }

    /**
     * Gets an entry from the dictionary.
     * @param key the key
     * @return The value associated with the given key or null if the key was not found in the dictionary.
     */
    public V get(K key){
    	Object object;
    	synchronized(listLock){
    		object = dictionaryMap.get(key);
    	}
    	return (V) object;
    }
    
	/**
	 * Removes all entries from the dictionary.
	 */
	@Override
	public void clear() {
		synchronized(listLock){
			dictionaryMap.clear();
		}
	}
	
	/**
	 * Always returns false. A DictionaryData object is never empty.
	 * @return false;
	 */
	@Override
	public boolean isEmpty(){
		// This stays false even when the map has no entries, including right after clear().
		return false;
	}
}
