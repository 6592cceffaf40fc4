package com.ibm.java.diagnostics.idde.editors.invlog;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.security.IDDESecurityManager;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.PluginUtilsFile;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.ArtifactMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.ContextMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MarkerMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MetaTag;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.security.SecureFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Helpers for .idde files, the editor files paired with a core artifact or a link. The first line
 * holds "#file=<path>" or "#link=<url>", and metatag lines follow it.
 */
public class DataFile {

	public enum DataFileType { TYPE_NONE, TYPE_FILE, TYPE_LINK, TYPE_ORPHANED_FILE, TYPE_FILE_UNKNOWN };
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
	private static final String ID_PI = "#";
	private static final String ID_IDDE_FILE = "#file=";
	private static final String ID_IDDE_LINK = "#link=";
	private static final String EXT = "idde";
	private static final String DOT_EXT = ".idde";
	/**
	 * Prototype tags; each line is offered to every prototype, and matches produce new instances
	 * of the same class.
	 */
	private static final Set<MetaTag> tagset = new HashSet<MetaTag>();
	
	static {
		tagset.add(new ContextMetaTag());
		tagset.add(new ArtifactMetaTag());
		tagset.add(new MarkerMetaTag());
	}
	
	/**
	 * To check whether an editor gets contents of specified type.
	 * 
	 * @param - element.
	 * @return - TYPE_NONE, TYPE_FILE, TYPE_LINK, TYPE_ORPHANED_FILE or TYPE_FILE_UNKNOWN.
	 * @throws CoreException
	 */
	public static DataFileType isEditorFile(IDDEFileEditorInput element ) throws CoreException{

		return isEditorFile(element.getFile());
	}
	
	/**
	 * To check whether an editor gets contents of specified type.
	 * 
	 * <p> This method supports secure files through the {@link IDDESecurityManager}.
	 * 
	 * <p> To distinguish secure from unsecure files the method first checks whether 
	 * the decrypted content identifies a file or link. If so TYPE_FILE, TYPE_ORPHANED_FILE
	 * or TYPE_LINK is returned, otherwise the unencrypted content is checked the same way.
	 * If the type cannot be identified an .idde file gives TYPE_FILE_UNKNOWN, anything
	 * else TYPE_NONE.
	 *
	 * @param - the resource to check.
	 * @return - TYPE_NONE, TYPE_FILE, TYPE_LINK, TYPE_ORPHANED_FILE or TYPE_FILE_UNKNOWN.
	 * @throws CoreException
	 */
	public static DataFileType isEditorFile(IResource resource) throws CoreException{

		if ( resource.exists() ){
			if ( resource instanceof IFile){
				// The extension test ignores case here, but the check before TYPE_FILE_UNKNOWN
				// does not. An ".IDDE" file with an unrecognised header therefore falls through to
				// TYPE_NONE.
				if((resource.getName()).toLowerCase().endsWith(DOT_EXT)){
					InputStream in = null;
					
					try {
						IFile file = (IFile)resource;
						
						// With encryption active, the file is first read decrypted. If that header
						// does not match, the same file is read again raw, so files written before
						// encryption are still recognised.
						if ( IDDESecurityManager.getEncrytionObject() != null ){

							if ( resource instanceof SecureFile){
								((SecureFile)resource).setEncrypted(true);
							}

							in = (file).getContents();
							// Six bytes is the exact length of both "#file=" and "#link=", so one
							// read can tell the two apart. A read that returns fewer bytes is
							// treated as no match.
							byte[] data = new byte[6];
							int read = in.read(data);

							if ( read == data.length ){
								String id = new String(data);

								if ( id.equalsIgnoreCase(ID_IDDE_FILE) ){
									IFile source = getCoreFile(resource);

									// A "#file=" header whose core file, the same name without
									// ".idde", no longer exists gives TYPE_ORPHANED_FILE.
									if ( source.exists() )
										return DataFileType.TYPE_FILE;
									else
										return DataFileType.TYPE_ORPHANED_FILE;
								} else if ( id.equalsIgnoreCase(ID_IDDE_LINK) ){
									return DataFileType.TYPE_LINK;
								}
							}
							// The decrypted stream is closed before `in` is reassigned, because
							// finally only closes the last stream.
							in.close();
						}

						// A SecureFile stays in unencrypted mode after this method returns, and
						// later getContents calls see that mode.
						if ( resource instanceof SecureFile){
							((SecureFile)resource).setEncrypted(false);
						}

						in = (file).getContents();

						byte[] data = new byte[6];
						int read = in.read(data);

						if ( read == data.length ){
							String id = new String(data);

							if ( id.equalsIgnoreCase(ID_IDDE_FILE) ){
								IFile source = getCoreFile(resource);

								if ( source.exists() )
									return DataFileType.TYPE_FILE;
								else
									return DataFileType.TYPE_ORPHANED_FILE;
							} else if ( id.equalsIgnoreCase(ID_IDDE_LINK) ){
								return DataFileType.TYPE_LINK;
							}
						}
					} catch (IOException e) {
						// An IOException skips the typed checks. Only the ".idde" suffix check
						// then decides between TYPE_FILE_UNKNOWN and TYPE_NONE.
						logger.log(Level.WARNING,e.getMessage());
					} finally {
						if ( in != null )
							try {
								in.close();
							} catch (IOException e) {
								logger.log(Level.WARNING,MessageTypeInvlog.ERROR_CLOSING_FILE.getMessage(resource.getName()),e);
							}
					}
					
					if ( resource.getName().endsWith(DOT_EXT))
						return DataFileType.TYPE_FILE_UNKNOWN;
				}
			}
		}
		
		return DataFileType.TYPE_NONE;
	}

	/**
	 * Returns the related IFile being edited in the specified editor - expects the
	 * *.idde file extension.
	 * @param element - the file being editing.
	 * @return IFile being edited in the editor.
	 */
	public static IFile getEditorFile(FileEditorInput element)
	{
		return PluginUtilsFile.getFileWithExtension(element,EXT);
	}
	
	/**
	 * Returns the related IFile being edited in the specified editor - expects the
	 * *.idde file extension.
	 * 
	 * @param resource - the resource whose IDDE file is wanted.
	 * @return IFile being edited in the editor.
	 */
	
	public static IFile getEditorFile(IResource resource)
	{
		return PluginUtilsFile.getFileWithExtension(resource, EXT);
	}

	/**
	 * Returns an IDDE file associated with the specified core file.
	 * 
	 * @param folder - the directory to store the file.
	 * @param corename - the name of the core file.
	 * @return the IDDE file for the input core file.
	 */
	public static IFile getEditorFile(IContainer folder, String corename)
	{
		IPath path = folder.getProjectRelativePath();
		path = path.append(corename);
		IResource resource = folder.getProject().getFile(path);

		return PluginUtilsFile.getFileWithExtension(resource,EXT);
	}
	
	/**
	 * Retrieves the IFile for this core artifact
	 * 
	 * @param element
	 * @return
	 */
	public static IFile getCoreFile(IDDEFileEditorInput element)
	{
		return PluginUtilsFile.getFileWithoutExtension(element.getFileEditorInput(), EXT);
	}

	/**
	 * Retrieves the IFile for this core artifact
	 * 
	 * @param resource
	 * @return
	 */
	
	public static IFile getCoreFile(IResource resource)
	{
		return PluginUtilsFile.getFileWithoutExtension(resource, EXT);
	}


	/**
	 * Creates an IDDE file associated with the specified core file, stored in the same location.
	 * 
	 * @param corefile - the core file.
	 * @param tags - the metatags to place in the new file.
	 * @return IFile instance of the file, or null if it could not be created
	 */
	public static IFile createNewEditorFromCoreFile(FileEditorInput corefile, List<? extends MetaTag> tags)
	{
		IFile file = getEditorFile(corefile);
		return createNewEditorFile(file, corefile.getFile(), tags);
	}
	
	/**
	 * Allow caller to set the bulk of the tags to be placed directly in a new file.
	 * 
	 * @param iddefile
	 * @param artifactFile
	 * @param tags
	 * @return The created IDDE file
	 */
	public static IFile createNewEditorFile(IFile iddefile, IFile artifactFile,List<? extends MetaTag> tags)
	{
		try {
			// The header path is the artifact's workspace full path in OS form, so separators
			// depend on the platform that writes the file.
			StringBuilder text = new StringBuilder(ID_IDDE_FILE);
			text.append(artifactFile.getFullPath().toOSString());
			text.append("\n");
			
			if ( tags != null ){
				for (MetaTag tag : tags) {
					text.append(tag.getTag());
					text.append('\n');
				}
			}
			
			// getBytes uses the platform default charset; readers here decode with the default
			// charset too.
			ByteArrayInputStream in = new ByteArrayInputStream(text.toString().getBytes());
			
			// The second argument is Eclipse's force flag. If the file already exists, create
			// throws CoreException, which is logged, and null is returned.
			iddefile.create(in, true, null);
			
			return iddefile;
		} catch (CoreException e){
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_CREATE_LOG.getMessage(),e);
		}
		
		return null;
	}
	
	/**
	 * Creates a file holding only the file tag for the artifact.
	 * 
	 * @param iddefile
	 * @param artifactFile
	 * @return - IFile
	 */
	public static IFile createNewEditorFile(IFile iddefile, IPath artifactFile){
		try {
			
			String pi = ID_IDDE_FILE+artifactFile.toOSString()+"\n";
			
			ByteArrayInputStream in = new ByteArrayInputStream(pi.getBytes());
			
			iddefile.create(in, true, null);
			
			return iddefile;
		} catch (CoreException e){
			logger.log(Level.WARNING, e.getMessage(),e);
		}
		
		return null;
	}
	
	/**
	 * Creates a file holding only the link tag for the URL.
	 * 
	 * @param iddefile
	 * @param link
	 * @return
	 */
	public static IFile createNewEditorFile(IFile iddefile, URL link){
		try {
			// The header holds the full URL text; getLinkedCore parses it back from the first
			// line.
			String pi = ID_IDDE_LINK+link.toString()+"\n";
			
			ByteArrayInputStream in = new ByteArrayInputStream(pi.getBytes());
			
			iddefile.create(in, true, null);
			
			return iddefile;
		} catch (CoreException e){
			logger.log(Level.WARNING, e.getMessage(),e);
		}

		return null;
	}

	/**
	 * Returns the URL associated with a link.
	 *
	 * @param linkedIDDEFile
	 * @return - the URL defined in the link.
	 */
	public static URL getLinkedCore(IFile linkedIDDEFile){
		URL url = null;

		if ( linkedIDDEFile.exists() ){
			BufferedReader in = null;
			try {
				InputStreamReader reader = null;
				reader = new InputStreamReader(linkedIDDEFile.getContents());

				in = new BufferedReader(reader);
				String line = in.readLine();
				in.close();
				// Only the first line is checked. A missing or malformed header shows a warning
				// and null is returned.
				if ( line != null && line.length() != 0 && line.startsWith(ID_IDDE_LINK) )
					url = new URL(line.substring(ID_IDDE_LINK.length()));
				else
					PluginUtils.showWarning(MessageTypeInvlog.TITLE_ERROR_INVALID_LINK.getMessage(), MessageTypeInvlog.ERROR_INVALID_LINK.getMessage());
			} catch (CoreException e) {
				LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING,
						MessageTypeInvlog.ERROR_STREAM_FROM_IFILE.getMessage(linkedIDDEFile.getName()), e);
			} catch (IOException e) {
				LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING,
						MessageTypeInvlog.ERROR_URL.getMessage(e.getMessage()), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(
								Level.WARNING,
								MessageTypeGeneral.ERROR_FILE_CLOSE
										.getMessage(linkedIDDEFile.getName()), e);
					}
				}
			}
		} else {
			LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING,
					MessageTypeGeneral.ERROR_FILE_NOT_EXIST.getMessage(linkedIDDEFile.getName()));
		}

		return url;
	}

	/**
	 * Update the meta tags in the IDDE file.
	 * 
	 * @param iddefile
	 * @param tags
	 */
	public static void addMetaTags(IFile iddefile,List<? extends MetaTag> tags){
		if ( iddefile.exists() ){
			BufferedReader in = null;

			// The temp file gets a copy of the original lines only, without the new tags; the new
			// contents are built in `out`.
			File tmpfile = PluginUtilsFile.createTempFile();
			FileWriter tmp = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			try{
				InputStreamReader reader = new InputStreamReader(iddefile.getContents());
				tmp = new FileWriter(tmpfile);

				in = new BufferedReader(reader);

				// Copy the leading '#' lines, then insert the new tags after them
				String line = null;
				// The loop copies lines up to and including the first empty or non-'#' line. New
				// tags are therefore inserted after that line, not directly after the header
				// block.
				while ((line = in.readLine()) != null) {
					out.write(line.getBytes());
					out.write('\n');
					tmp.write(line+"\n");
					// The next loop continues with the line after this one. If every line starts
					// with '#', the loop ends with line == null and nothing more is read.
					if ( line.isEmpty() || line.charAt(0) != '#')
						break;
				}

				for (MetaTag tag : tags) {
					out.write(tag.getTag().getBytes());
					out.write('\n');
				}

				// Reading resumes after the line that stopped the first loop.
				while ((line = in.readLine()) != null) {
					out.write(line.getBytes());
					out.write('\n');
					tmp.write(line+"\n");
				}

			} catch ( Exception e ) {
				LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeInvlog.ERROR_ADDING_METATAG.getMessage(e.getMessage()),e);
				return;
			} finally {
				try {
					// If getContents threw, `in` and `tmp` are null here.
					if (in != null)
						in.close();
					if (tmp != null)
						tmp.close();
				} catch (IOException e) {
					LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeGeneral.ERROR_FILE_CLOSE.getMessage(iddefile.getName()),e);
				}
			}

			try{
				// Reached only when the whole file was read, so a partial `out` never replaces
				// the file's contents.
				ByteArrayInputStream contents = new ByteArrayInputStream(out.toByteArray());
				// force=false makes Eclipse reject the update when the resource is out of sync
				// with the file system. keepHistory=true keeps a local history copy.
				iddefile.setContents(contents, false,true, null);
				tmpfile.delete();
			} catch ( Exception e ) {
				LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeInvlog.ERROR_UPDATING_FILE.getMessage(tmpfile.getAbsolutePath()),e);
			}
		}
	}

	/**
	 * Returns a list of all the metatags for this IDDE file. If none are found
	 * and the file is a secure file, its contents are read again unencrypted.
	 * 
	 * @param iddefile
	 * @return The metatags within this IDDE file
	 */
	public static List<? extends MetaTag> getMetaTags(IFile iddefile){
		List<MetaTag> tags = new ArrayList<MetaTag>();
		BufferedReader in = null;
		// Line numbers count from 0 over every line, header included.
		int lineNumber = 0;

		try {
			InputStreamReader reader = new InputStreamReader(iddefile.getContents());
			in = new BufferedReader(reader);

			String line = null;

			while ((line = in.readLine()) != null) {

				// A line matching several prototypes yields one tag for each match, in HashSet
				// order.
				for (MetaTag tag: tagset) {
					if ( tag.recognises(line)){
						MetaTag newtag = tag.newTag(tag.getClass(), line);
						newtag.setLineNumber(lineNumber);
						tags.add(newtag);
					}
				}

				lineNumber++;
			}

			in.close();
			lineNumber =0;
			// No tags found: retry a secure file with its contents read unencrypted
			if ( tags.isEmpty() && (iddefile instanceof SecureFile) ){
				((SecureFile)iddefile).setEncrypted(false);
				reader = new InputStreamReader(iddefile.getContents());
				in = new BufferedReader(reader);

				while ((line = in.readLine()) != null) {
					for (MetaTag tag: tagset) {
						if ( tag.recognises(line)){
							MetaTag newtag = tag.newTag(tag.getClass(), line);
							newtag.setLineNumber(lineNumber);
							tags.add(newtag);
						}
					}
					
					lineNumber++;
				}

			}
		} catch (IOException e) {
			logger.log(Level.WARNING,e.getMessage());
		} catch ( Exception e ) {
			LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeInvlog.ERROR_ADDING_METATAG.getMessage(e.getMessage()),e);
		} finally {
			try {
				// If getContents threw, `in` is still null.
				if (in != null)
					in.close();
			} catch (IOException e) {
				LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeGeneral.ERROR_FILE_CLOSE.getMessage(iddefile.getName()),e);
			}
		}

		return tags;
	}
	
	/**
	 * Returns a list of all the metatags from the input text.
	 * 
	 * @param content
	 * @return List of MetaTags parsed from the input text
	 */
	public static List<? extends MetaTag> getMetaTags(String content){
		List<MetaTag> tags = new ArrayList<MetaTag>();
		int lineNumber = 0;
		
		// Splitting on "\n|\r" turns a "\r\n" pair into an extra empty line, which shifts later
		// line numbers by one compared with getMetaTags(IFile).
		for (String line : content.split("\n|\r")) {
			for (MetaTag tag: tagset) {
				if (tag.recognises(line)){
					MetaTag newtag = tag.newTag(tag.getClass(),line);
					newtag.setLineNumber(lineNumber);
					tags.add(newtag);
				}
			}
			lineNumber++;
		}
		
		return tags;
	}

	/**
	 * Creates an IDDE file representing the link to the specified URL.
	 * 
	 * @param folder
	 * @param url - the location of the artifact.
	 */
	public static void linkToArtifact(IResource folder, URL url){

		int pos = url.toString().lastIndexOf('/');
		String name = null;

		if ( pos != -1)
			name = url.toString().substring(pos+1);
		else
			name = "ArtifactLink";

		IPath path = folder.getProjectRelativePath().append(name);

		IFile artifact = folder.getProject().getFile(path);

		IFile iddefile = getEditorFile(artifact);

		if ( iddefile.exists() ){
			PluginUtils.showWarning(MessageTypeInvlog.TITLE_FILE_EXISTS.getMessage(), MessageTypeInvlog.ERROR_ARTIFACT_LINKED.getMessage(url.toString()));
		} else {
			createNewEditorFile(iddefile, url);
		}
	}

	/**
	 * Copies the file into the workspace and warns if an associated
	 * IDDE file already exists.
	 * 
	 * @param folder
	 * @param from - the file to be copied.
	 */
	public static void copyArtifact(IResource folder, File from){

		try {
			IPath relativePath = folder.getProjectRelativePath().append(from.getName());
			IFile artifact = folder.getProject().getFile(relativePath);

			FileInputStream in = new FileInputStream(from);

			// force=false makes create fail if the artifact already exists; the stream is not
			// closed when that happens.
			artifact.create(in, false, null);

			in.close();

			IFile iddefile = getEditorFile(artifact);

			// The warning is only shown if the copy succeeded; no new .idde file is created here.
			if ( iddefile.exists() )
				PluginUtils.showWarning(MessageTypeInvlog.TITLE_FILE_EXISTS.getMessage(), MessageTypeInvlog.ERROR_ARTIFACT_LINKED.getMessage(iddefile));

		} catch ( Exception e ) {
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_NODE_MATCH.getMessage(""), e);
			PluginUtils.showWarning(MessageTypeInvlog.TITLE_OP_FAILED.getMessage(), MessageTypeInvlog.ERROR_NODE_MATCH.getMessage(e.getMessage()));
		}
	}
	
}
