/*
 * DataBuilder that also holds values by key of type K, through get and put.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface DictionaryDataBuilder<K, V> extends DataBuilder {

	public V get(K key);

	public V put(K key, V value);
}
