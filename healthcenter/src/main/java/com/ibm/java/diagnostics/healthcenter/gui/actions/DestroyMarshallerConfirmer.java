/*
 * Decides whether the data loaded through the shared marshaller may be dropped before something
 * else is opened. It inspects the marshaller's connection and asks the user to confirm when a live
 * file or network connection, or a cancelled file load, would be lost. It destroys that connection
 * when the user agrees or when no question was needed. The method returns true to let the caller
 * go ahead.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;

public class DestroyMarshallerConfirmer {

	/**
	 * Name of what the caller is about to open; it fills argument {0} in the dialog text.
	 */
	private final String typeToOpen;
	
	public DestroyMarshallerConfirmer(String thingToOpen) {
		this.typeToOpen = thingToOpen;
	}
	
	public boolean confirmCloseExistingConnection(){
		boolean connectionWarning = false;
		boolean fileWarning = false;
		boolean result = true;
		// Data that is not JVMData, including null, skips every check and returns true.
		Data data = MarshallerImpl.getMarshaller().getData(null);
		if (data instanceof JVMData) {
			// There is a connection available
			JVMData jvmData = (JVMData)data;
			ConnectionData connectionData = jvmData.getConnectionData(); 
			if (connectionData != null) {
				ConnectionType connectionType = connectionData.getConnectionType();
				String connectionTypeName = connectionData.getDetails();
				// A live FILE, raw-export or ZIP connection gets the file wording, and a live JMX,
				// MQTT or BLUEMIX connection gets the connection wording. Any other live type
				// raises no dialog.
				if (connectionData.isConnectionAlive()) {
					if (connectionType == ConnectionType.FILE ||
						connectionType == ConnectionType.HEALTH_CENTER_RAW_EXPORT ||
						connectionType == ConnectionType.ZIP_FILE) {
						fileWarning = true;
					} else if (connectionType == ConnectionType.JMX) {
						connectionWarning = true;
					} else if (connectionType == ConnectionType.MQTT) {
						connectionWarning = true;
					} else if (connectionType == ConnectionType.BLUEMIX) {
						connectionWarning = true;
					}
				} else if (connectionData.isCancelled()) {
					// The existing connection is not alive and was cancelled; only warn for files
					if (connectionType == ConnectionType.FILE ||
							connectionType == ConnectionType.HEALTH_CENTER_RAW_EXPORT ||
							connectionType == ConnectionType.ZIP_FILE) {
						fileWarning = true;							
					}				
				}
				if (connectionWarning || fileWarning) {
					String message, title;
					if (connectionWarning) {
						//Based on the connection, tailor the message.
						String messageFormat = Messages.getString("DestroyMarshallerConfirmer.abandon.current.connection.message"); //$NON-NLS-1$
						message = MessageFormat.format(messageFormat, typeToOpen, connectionTypeName);
						
						title = Messages.getString("DestroyMarshallerConfirmer.connection.abandon.title"); //$NON-NLS-1$
					} else {
						//Based on the type of file, tailor the message.
						String messageFormat = Messages.getString("DestroyMarshallerConfirmer.abandon.file.confirm.message"); //$NON-NLS-1$
						message = MessageFormat.format(messageFormat, typeToOpen, connectionTypeName);
						
						String titleFormat = Messages.getString("DestroyMarshallerConfirmer.file.abandon.title"); //$NON-NLS-1$
						title = MessageFormat.format(titleFormat, typeToOpen); 				
					}
					String[] buttonLabels = new String[2];
					buttonLabels[0] = Messages.getString("DestroyMarshallerConfirmer.remove.data"); //$NON-NLS-1$
					buttonLabels[1] = Messages.getString("DestroyMarshallerConfirmer.cancel"); //$NON-NLS-1$
					
					MessageDialog mDialog = new MessageDialog(null, 
							title, 
							null, 
							message, 
							MessageDialog.QUESTION, 
							buttonLabels,
							0);
					int which = mDialog.open();
					// Only button 0, remove data, gives true; Cancel at index 1, or any other
					// return code, gives false and leaves the connection in place.
					result = (which == 0);
				}
				// Also reached with result still true when no dialog was shown. So a connection
				// that is neither alive nor cancelled, or a cancelled non-file one, is destroyed
				// without asking.
				if (result) {
					connectionData.destroyConnection();
				}
			}
		}
		return result;
	}
}
