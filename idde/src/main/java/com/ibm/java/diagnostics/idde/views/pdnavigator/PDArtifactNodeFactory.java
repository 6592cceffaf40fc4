/*
 * Turns a workspace resource into the navigator nodes that represent it. Archives become one
 * compressed node; other resources are classified by DataFile.isEditorFile, with investigation
 * logs and links getting their own node and ordinary files opened by a FileManager, one node per
 * image source. Failures become an error node carrying the exception.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.dtfj.utils.file.FileManager;
import com.ibm.dtfj.utils.file.ManagedImageSource;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.PluginUtilsFile;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class PDArtifactNodeFactory {

	private static final Logger log = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PD_NAVIGATOR);
	/**
	 * The size test below is strict, so a file of exactly this many bytes is never opened.
	 */
	public static final int MIN_FILE_SIZE = 8;
	
	public static List<PDArtifactNode> getNodes(IResource resource)
	{
		File file = PluginUtilsFile.getFileFromResource(resource);
		ArrayList<PDArtifactNode> nodes = new ArrayList<PDArtifactNode>();
		try {
			// The archive check runs first, so a compressed file never reaches the editor-file
			// classification.
			if (FileManager.isArchive(file) )
			{
				nodes.add(new CompressedImageSourceNode(resource));
			}
			else
			{
				FileManager manager;
				DataFile.DataFileType type = DataFile.isEditorFile(resource);
				switch (type)
				{
				case TYPE_FILE:
					// editor files are not shown in the PD navigator
					return Collections.emptyList();
				case TYPE_ORPHANED_FILE:
				case TYPE_FILE_UNKNOWN:
					nodes.add(new InvestigationLogNode( (IFile)resource,type ));
					break;
				case TYPE_LINK:
					// A link resource that is not a file cannot be cast to IFile, so it is shown
					// as an error node instead.
					if (resource instanceof IFile) {
						nodes.add(new LinkedImageSourceNode( (IFile)resource,type ));
					} else {
						nodes.add(new PDArtifactErrorNode( resource,  MessageTypeView.ERROR_RESOURCE_UNKNOWN.getMessage() ));
					}
					break;
				default:
					// files too small to hold an image are skipped
					if (file.length() > MIN_FILE_SIZE)
					{
						manager = FileManager.getManager(file);
						List<ManagedImageSource> images = manager.getImageSources();
						for (ManagedImageSource image: images)
							nodes.add(new ImageSourceNode( resource, image ));
					}
					
					break;
				}
			}
			
		} catch (IOException e) {
			// An IOException whose message starts with "No Image sources" is swallowed, leaving
			// the list empty so the resource is simply not shown.
			if (e.getMessage() != null && e.getMessage().startsWith("No Image sources") == true)
			{
				// not a recognised type so don't add it to the view
			}
			else
			{
				log.log(Level.WARNING, MessageTypeView.ERROR_RESOURCE_TYPE.getMessage(resource.getName()), e);
				nodes.add(new PDArtifactErrorNode( resource, e ));
			}

		} catch (Exception e) {
			log.log(Level.WARNING, MessageTypeView.ERROR_RESOURCE_TYPE.getMessage(resource.getName()), e);
			nodes.add(new PDArtifactErrorNode( resource, e ));
		}

		// Editor files instead get the immutable empty list, so callers must not add to the
		// result.
		return nodes;
		
	}
	
}
