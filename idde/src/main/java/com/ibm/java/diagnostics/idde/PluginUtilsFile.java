/*
 * Derives sibling workspace files that drop or add an extension, resolves resources and bundle
 * entries to java.io.File paths, reads streams as text, and copies or moves files. The extension
 * helpers build new handles in the same project folder by replacing the last segment of the
 * project-relative path, and the IResource overload of getFileWithExtension wraps its result in
 * SecureFile. copy and move share one private routine that streams fixed-size blocks and deletes
 * the source only when moving.
 */
package com.ibm.java.diagnostics.idde;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.idde.security.SecureFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Bundle;

/**
 * A class containing handy helper methods that can be used to perform commonly
 * used actions during plugin development
 * 
 * 
 */
public class PluginUtilsFile {

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);

	@SuppressWarnings("restriction")
	public static IFile getFileWithoutExtension(FileEditorInput input, String ext) {
		IFile file = input.getFile();
		// getFileExtension gives the extension without its dot, so ext must be given the same way
		// and match exactly, or the input file comes back unchanged.
		if (!ext.equals(file.getFileExtension())) {
			return file;
		}
		String name = file.getName();
		// Example: "core.dmp" with ext "dmp" leaves "core.", and the trailing dot is then
		// stripped, giving "core".
		name = name.substring(0, name.length() - ext.length());
		if (name.endsWith(".")) {
			name = name.substring(0, name.length() - 1);
		}
		IProject project = file.getProject();
		// The new handle lies in the same folder as the input; the file it names need not exist.
		IFile newfile = project.getFile(file.getProjectRelativePath().removeLastSegments(1).append(name));
		return newfile;
	}

	@SuppressWarnings("restriction")
	public static IFile getFileWithoutExtension(IResource resource, String ext) {
		IProject project = resource.getProject();
		if (!ext.equals(resource.getFileExtension())) {
			// Unlike the FileEditorInput overload, a non-matching resource yields a project file
			// handle at the same project-relative path, not the resource itself.
			return project.getFile(resource.getProjectRelativePath());
		}
		String name = resource.getName();
		name = name.substring(0, name.length() - ext.length());
		if (name.endsWith(".")) {
			name = name.substring(0, name.length() - 1);
		}
		IFile newfile = project.getFile(resource.getProjectRelativePath().removeLastSegments(1).append(name));
		return newfile;
	}

	public static IFile getFileWithExtension(FileEditorInput input, String ext) {
		IFile file = input.getFile();
		return PluginUtilsFile.getFileWithExtension(file, ext);
	}

	@SuppressWarnings("restriction")
	public static IFile getFileWithExtension(IResource resource, String ext) {
		IProject project = resource.getProject();
		// getFileExtension returns null for a name with no dot, hence the null check before
		// comparing.
		if (resource.getFileExtension() != null && resource.getFileExtension().equals(ext)) {
			return project.getFile(resource.getProjectRelativePath());
		}
		// ext may come with or without its dot; "log" becomes ".log", so "trace" maps to
		// "trace.log". ext must be non-empty, since its first character is read.
		if (ext.charAt(0) != '.') {
			ext = "." + ext;
		}
		String name = resource.getName() + ext;
		IFile newfile = project.getFile(resource.getProjectRelativePath().removeLastSegments(1).append(name));
		SecureFile secure = new SecureFile(newfile);
		return secure;
	}

	public static File getFileFromResource(IResource resource) {
		IPath location = resource.getRawLocation();
		// Without a raw location, the path is built from the project's location plus the
		// resource's project-relative path.
		if (location != null) {
			return location.toFile();
		} else {
			IProject project = resource.getProject();
			location = project.getLocation().append(resource.getProjectRelativePath());
			return location.toFile();
		}
	}

	/**
	 * Read the whole stream as text, one line at a time. A null stream yields
	 * the missing-template message instead.
	 * 
	 * @param stream
	 * @throws IOException
	 */
	public static java.lang.String loadResource(java.io.InputStream stream) throws IOException {
		if (stream == null) {
			// The message bytes use the platform default charset, as does the reader below.
			stream = new java.io.ByteArrayInputStream(MessageTypeGeneral.FILE_ERROR_NO_TEMP.getMessage().getBytes());
		}
		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader in = new BufferedReader(reader);
		StringBuilder contents = new StringBuilder();
		String line = null;
		try {
			// A "\n" is appended after every line, so any line ending becomes "\n" and a last line
			// without a terminator still gains one.
			while ((line = in.readLine()) != null) {
				contents.append(line);
				contents.append("\n");
			}
			in.close();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return contents.toString();
	}

	/**
	 * Return a reference to the containing bundle's JAR file
	 * 
	 * @param bundleName
	 *            The name of the containing bundle which of which a
	 *            jar/resource is contained within
	 * @param entryName
	 *            The name of the jar to be obtained/resolved
	 * @return A file object representing the jar
	 * @throws IOException
	 */
	public static File resolveBundledJar(String bundleName, String entryName) throws IOException {
		Bundle bundle = Platform.getBundle(bundleName);
		URL libURl = bundle.getEntry(entryName);
		// FileLocator.resolve turns the bundle entry URL into a platform URL, whose path part
		// becomes the returned File.
		libURl = FileLocator.resolve(libURl);
		return new File(libURl.getFile());
	}

	public static File createTempFile() {
		// Only the temp folder under the plugin state location is created; the file itself is not,
		// and its random UUID name keeps calls apart.
		UUID id = UUID.randomUUID();
		IPath path = Activator.getDefault().getStateLocation();
		File folder = path.append("temp").toFile();
		folder.mkdirs();
		return new File(folder, id.toString());
	}

	public static void copy(File from, File to) {
		PluginUtilsFile.copy(from, to, false);
	}

	public static void move(File from, File to) {
		PluginUtilsFile.copy(from, to, true);
	}

	/**
	 * Copy the contents of one file to another, deleting the source afterwards
	 * if requested
	 * 
	 * @param from
	 * @param to
	 * @param delete
	 */
	private static void copy(File from, File to, boolean delete) {
		byte buffer[] = new byte[4096];
		int read = 0;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			// Each pass reads up to 4096 bytes and writes just the count read, so the final short
			// block is not padded.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);

			}
			in.close();
			out.close();

			// The source is deleted only after both streams have closed without error; an
			// IOException skips this step, so a failed move keeps the source.
			if (delete) {
				from.delete();
			}

		} catch (IOException e) {
			// The failure is only logged; callers of copy and move get no return value or
			// exception to check.
			logger.log(Level.WARNING, MessageTypeGeneral.FILE_ERROR_MOVE.getMessage(from.getAbsolutePath(), to.getAbsolutePath()));
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeGeneral.FILE_ERROR_MOVE.getMessage(from.getAbsolutePath(), to.getAbsolutePath()));
			}
		}
	}

}
