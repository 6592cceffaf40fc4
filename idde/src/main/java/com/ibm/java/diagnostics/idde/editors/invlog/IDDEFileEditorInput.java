package com.ibm.java.diagnostics.idde.editors.invlog;

import com.ibm.java.diagnostics.idde.security.SecureFile;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Interface to determine which file to edit
 * 
 * 
 */
public class IDDEFileEditorInput implements IFileEditorInput {

	/**
	 * An initial context ID that this file should use
	 */
	private int[] initialContextID = { -1 };

	/**
	 * The underlying FileEditorInput for this Input (i.e. the actual file
	 * that's being edited)
	 */
	private FileEditorInput fei;
	
	/**
	 * The RTC secured file (corresponds to fei) (maybe null)
	 */
	private SecureFile secure;

	/**
	 * Construct with an initial context
	 * 
	 * @param input
	 * @param secure
	 * @param ctxid
	 */
	public IDDEFileEditorInput(FileEditorInput input, SecureFile secure, int[] ctxid) {
		// The caller's array is kept as is, not copied, so later changes by the caller show
		// through getInitialContext.
		this.initialContextID = ctxid;
		fei = input;
		this.secure = secure;
	}

    /**
     * Leaves the initial context at its default of { -1 }.
     */
    public IDDEFileEditorInput(FileEditorInput input, SecureFile secure) {
        fei = input;
        this.secure = secure;
    }
	
    /**
     * @see FileEditorInput.hashCode()
     */
	public int hashCode() {
		// Hash and equality both come from the wrapped input, so the two stay consistent with each
		// other.
		return fei.hashCode();
	}

	/**
	 * @see FileEditorInput.equals()
	 */
	public boolean equals(Object obj) {
	    // The argument is compared by the wrapped FileEditorInput exactly as given.
	    return fei.equals(obj);
	}

	/**
	 * @see FileEditorInput.exists()
	 */
	public boolean exists() {
	    return fei.exists();
	}

	/**
	 * @see FileEditorInput.getFactoryId()
	 */
	public String getFactoryId() {
	    return fei.getFactoryId();
	}

	/**
	 * @see FileEditorInput.getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
	    return fei.getImageDescriptor();
	}

	/**
	 * @see FileEditorInput.getName()
	 */
	public String getName() {
	    return fei.getName();
	}

	/**
	 * @see FileEditorInput.getPersistable()
	 */
	public IPersistableElement getPersistable() {
	    return fei.getPersistable();
	}

	/**
	 * @see FileEditorInput.getStorage()
	 */
	public IStorage getStorage() {
	    return fei.getStorage();
	}

	/**
	 * @see FileEditorInput.getToolTipText()
	 */
	public String getToolTipText() {
	    return fei.getToolTipText();
	}

	/**
	 * @see FileEditorInput.saveState()
	 */
	public void saveState(IMemento memento) {
		fei.saveState(memento);
	}

	/**
	 * @see FileEditorInput.getURI()
	 */
	public URI getURI() {
	    return fei.getURI();
	}

	/**
	 * @see FileEditorInput.getPath()
	 */
	public IPath getPath() {
	    return fei.getPath();
	}

	/**
	 * @see FileEditorInput.toString()
	 */
	public String toString() {
		return fei.toString();
	}

	/**
	 * @see FileEditorInput.getAdapter()
	 */
	public Object getAdapter(Class adapter) {
		return fei.getAdapter(adapter);
	}

	/**
	 * @return the initial context
	 */
	public int[] getInitialContext() {
		// Returns the stored array itself; writing to it changes this input's initial context.
		return initialContextID;
	}

	/**
	 * @return the IFile that this is editing
	 */
	public IFile getFile() {
		// Returns the secured file, not the wrapped input's file. It is null when the constructor
		// was given null.
		return secure;
	}
	
	/**
	 * @return the file editor input that this wraps
	 */
	public FileEditorInput getFileEditorInput() {
		return fei;
	}
}
