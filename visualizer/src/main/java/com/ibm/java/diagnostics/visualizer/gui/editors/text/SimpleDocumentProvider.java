/*
 * Turns a path editor input into a text document by reading the whole file at once and decoding it
 * with the JVM's default charset, and saves by encoding the document text with that same charset
 * and replacing the file's contents. Any IO failure comes out as a CoreException whose error
 * status carries the exception. Inputs of other kinds get no document, and saving them does
 * nothing.
 */
package com.ibm.java.diagnostics.visualizer.gui.editors.text;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * Document provider for files named by an {@link IPathEditorInput}: the document holds the file's
 * text (platform encoding) and saving writes it back.
 */
public class SimpleDocumentProvider extends AbstractDocumentProvider {

	/**
	 * Plug-in id reported in the error statuses of failed reads and writes.
	 */
	private static final String PLUGIN_ID = "com.ibm.java.diagnostics.visualizer.gui.application"; //$NON-NLS-1$

	protected IDocument createDocument(Object element) throws CoreException {
		if (element instanceof IPathEditorInput) {
			File file = ((IPathEditorInput) element).getPath().toFile();
			try {
				return new Document(new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()));
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.toString(), e));
			}
		}
		return null;
	}

	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
		return null;
	}

	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
			throws CoreException {
		if (element instanceof IPathEditorInput) {
			File file = ((IPathEditorInput) element).getPath().toFile();
			try {
				// Files.write with no options creates the file, or truncates it before writing the
				// new bytes.
				Files.write(file.toPath(), document.get().getBytes(Charset.defaultCharset()));
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.toString(), e));
			}
		}
	}

	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return null;
	}
}
