/*
 * Serves as the top of a thread's stack tree: it is named after the thread, stores the given root
 * as its child and returns it through getRootNode.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;

public class ThreadStackTreeData extends DataImpl {
	
	private ThreadStackNode rootNode;
	
	public ThreadStackNode getRootNode(){
		return rootNode;
	}

	protected ThreadStackTreeData(String thread, ThreadStackNode root) {
		super(thread);
		rootNode = root;
		addData(rootNode);
	}

	public boolean isEmpty() {
		return false;
	}

}
