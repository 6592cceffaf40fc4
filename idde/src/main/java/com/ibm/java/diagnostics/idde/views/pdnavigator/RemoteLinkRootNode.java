package com.ibm.java.diagnostics.idde.views.pdnavigator;

/**
 * The class which contains any linked PD artifacts.
 * 
 */
public class RemoteLinkRootNode extends PDNavigatorTreeParent {

	/**
	 * Takes whatever default name the parent class gives.
	 */
	public RemoteLinkRootNode() {
		super();
	}

	public RemoteLinkRootNode(String name) {
		super(name);
	}
	
}
