package com.ibm.java.diagnostics.idde.security;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.security.IDDESecurityManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * SecureFile is a helper class for storing encrypted files in the IDDE storage.
 * A setting in the security panel determines whether an Investigation log is encrypted or not.
 * This class determines before <code>setContents</code> is called whether or not to encrypt the content.
 * The file only stays encrypted if this setting is on. 
 * When <code>getContents</code> is called the save-flag is checked and if is found to be set the contents are then automatically decrypted.
 * 
 */
public class SecureFile extends org.eclipse.core.internal.resources.File  {

	private boolean isEncrypted;
	private final static Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SECURITY);	

	public SecureFile(IFile file) {
		super(file.getFullPath(),(org.eclipse.core.internal.resources.Workspace)file.getWorkspace() );
		// A file counts as encrypted whenever an encryption object exists, until a read finds that
		// its stored bytes do not decrypt.
		if ( IDDESecurityManager.getEncrytionObject() != null ) {
			setEncrypted(true);
		} else {
			setEncrypted(false);
		}
	}

	
	@Override
	public InputStream getContents(boolean force) throws CoreException {
		InputStream in = super.getContents(force);
		try {
			// If decryption fails the warning is logged and the file, stored in plain text, is read
			// again as it is stored.
			if ( isEncrypted() && IDDESecurityManager.getEncrytionObject() != null ) {
				in = new ByteArrayInputStream(IDDESecurityManager.getEncrytionObject().decrypt(in));
			}
		} catch (com.ibm.java.diagnostics.core.security.SecurityException e ) {
			logger.log(Level.WARNING, e.getMessage());
			setEncrypted(false);
			in = super.getContents(force);
		}
		return in;
	}	
	
	public InputStream getContents() throws CoreException {
		return getContents(true);
	}

	@Override
	public void create(InputStream content, boolean force,
			IProgressMonitor monitor) throws CoreException {
		try {
			// With encryption on but no encryption object, the content is written in plain text,
			// yet the flag is still set as encrypted.
			if ( IDDESecurityManager.isInvestigationLogEncrpytionOn() && IDDESecurityManager.getEncrytionObject() != null ) {
				  content = new ByteArrayInputStream(IDDESecurityManager.getEncrytionObject().encrypt(content));
				}
		} catch ( com.ibm.java.diagnostics.core.security.SecurityException e) {
			logger.log(Level.WARNING, e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, SecureFile.class.getName(), e.getMessage(), e));
		} 
		super.create(content, force, monitor);
		// The flag follows the setting at write time, so later reads decrypt only files written
		// while encryption was on.
		setEncrypted(IDDESecurityManager.isInvestigationLogEncrpytionOn());
	}

	public void setContents(java.io.InputStream content, int updateFlags,
			IProgressMonitor monitor, com.ibm.java.diagnostics.core.security.aes.AESPBEncryption encObject)
			throws CoreException {
		try {
			if ( IDDESecurityManager.isInvestigationLogEncrpytionOn()) {
			  // Uses the caller's encObject and does not check it; a null object with encryption
			  // on throws NullPointerException.
			  content = new ByteArrayInputStream(encObject.encrypt(content));
			}
		} catch ( com.ibm.java.diagnostics.core.security.SecurityException e) {
			logger.log(Level.WARNING, e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, SecureFile.class.getName(), e.getMessage(), e));
		} 
		super.setContents(content, updateFlags, monitor);
		setEncrypted(IDDESecurityManager.isInvestigationLogEncrpytionOn());		
	}

	@Override
	public void setContents(java.io.InputStream content, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		try {
			if ( IDDESecurityManager.isInvestigationLogEncrpytionOn() && IDDESecurityManager.getEncrytionObject() != null) {
			  content = new ByteArrayInputStream(IDDESecurityManager.getEncrytionObject().encrypt(content));
			}
		} catch ( com.ibm.java.diagnostics.core.security.SecurityException e) {
			logger.log(Level.WARNING, e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, SecureFile.class.getName(), e.getMessage(), e));
		} 
		super.setContents(content, updateFlags, monitor);
		setEncrypted(IDDESecurityManager.isInvestigationLogEncrpytionOn());		
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}
		
}
