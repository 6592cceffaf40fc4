package com.ibm.java.diagnostics.idde.core.util;

import java.io.IOException;

/**
 * A file operation was refused, for example because the target already exists.
 */
public class FileUtilsException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Being an IOException, it passes through methods that declare only IOException.
	 */
	public FileUtilsException(String message) {
		super(message);
	}
}
