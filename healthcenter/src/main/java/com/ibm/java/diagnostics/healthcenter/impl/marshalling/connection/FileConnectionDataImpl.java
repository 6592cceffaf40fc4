/*
 * Treats one local file as a connection: the constructor marks it alive and healthy if the file
 * exists, or else sets a problem status with a "does not exist" message. When the inherited
 * connect is called, spawnSources hands the marshaller one file source for that file and posts an
 * import message to the status manager.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.StatusManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.FileSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.io.File;
import java.text.MessageFormat;

public class FileConnectionDataImpl extends ConnectionDataImpl {
	private final ConnectionType connectionType;
	private final File file;
	public FileConnectionDataImpl(File file) {
		super(file.getName());
		this.file = file;
		connectionType = ConnectionType.FILE;
		// Existence is checked only once, here; the file is not checked again later.
		if (file.exists()) {
			isConnectionAlive = true;
			setStatus(Status.HEALTHY);
		} else {
			setStatus(Status.PROBLEM);
			// Clearing first leaves the missing-file message as the only value.
			clearValue();
			addValue(MessageFormat.format(Messages.getString("FileConnectionDataImpl.file.does.not.exist"), file.getName())); //$NON-NLS-1$
		}
	}

	@Override
	public boolean spawnSources(Marshaller marshaller) {
		FileSourceImpl fSI = new FileSourceImpl(file, this);
		marshaller.addSource(fSI);
		String template = Messages.getString("SourceAddingJob.imported.from.file"); //$NON-NLS-1$
		String message = MessageFormat.format(template, file.getName());
		StatusManager.setSources(message);
		// Reports success whether or not the file exists.
		return true;

	}
	
	@Override
	public ConnectionType getConnectionType() {
		return connectionType;
	}

}
