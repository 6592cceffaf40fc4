/*
 * A dictionary from Long ids to Method entries that passes id lookups on to a source attached
 * later; the lock on this instance guards that source.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DictionaryDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;

public class MethodDictionaryDataImpl extends DictionaryDataImpl<Long,Method> {

	private RequestableSource source = null;
	
	public MethodDictionaryDataImpl(String methodName) {
		super(methodName);
	}
	
	public void setRequestableSource(RequestableSource source) {
		synchronized(this) {
			this.source = source;
		}
	}

	/**
	 * Ids go to the source unchanged, and the request runs under the lock; with no source set, the
	 * lookup is silently dropped.
	 */
	public void lookup(String ... methodIds) {
		synchronized(this) {
			if(source != null) {
				source.request(methodIds);
			}
		}
	}
}
