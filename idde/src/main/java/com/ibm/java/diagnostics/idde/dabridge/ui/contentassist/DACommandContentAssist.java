package com.ibm.java.diagnostics.idde.dabridge.ui.contentassist;

import com.ibm.java.diagnostics.idde.dabridge.dtfj.DAPluginConfig;
import com.ibm.java.diagnostics.idde.dabridge.ui.messages.MessageTypeDABridgeUI;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.DTFJCommandContentAssist;

/**
 * The content assist class for the {@link DACommandContentAssist} command view - fields and commands.
 * 
 */
public class DACommandContentAssist extends DTFJCommandContentAssist {
	/** 
	 * Constructor sets the configuration type.
	 */
	public DACommandContentAssist() {
		// The inherited assist looks up its fields and commands through this configuration type.
		setConfigType(DAPluginConfig.class);
	}
	
	/**
	 * The text is read once, when the class is initialised, so a later change to the bundle is not
	 * picked up.
	 */
	private static final String STATUS_MESSAGE = MessageTypeDABridgeUI.CONTENT_ASSIST_DESCRIPTION.getMessage();
	
	@Override
	public String getStatusMessage() {
		return STATUS_MESSAGE;
	}
}
