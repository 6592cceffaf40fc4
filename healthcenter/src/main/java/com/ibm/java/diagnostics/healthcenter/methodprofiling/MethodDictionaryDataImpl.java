package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DictionaryDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;

/**
 * 
 * For lazy loading of method names. Lookups are passed on to the requestable source,
 * if one has been set, which resolves the names.
 * 
 */
public class MethodDictionaryDataImpl extends DictionaryDataImpl<Long, JavaMethod> {

	private RequestableSource source=null;

	public MethodDictionaryDataImpl(String label) {
		super(label);
	}
	
	public void setRequestableSource(RequestableSource source) {
		synchronized(this){
			this.source=source;
		}
	}
	

	/**
	 * Requests go out only while a source is set; before setRequestableSource is called, lookups
	 * are silently dropped.
	 */
	public void lookup(String ... methodIDs) {
		// Locking on this keeps a concurrent setRequestableSource from swapping the source while a
		// request is made.
		synchronized(this){
			if(source!=null){
				source.request(methodIDs);	
			}
		}

	}
}
