/*
 * Presents a zip or jar archive as a tree that is built the first time its children are requested.
 * The first getChildren call removes the placeholder child and, for zip or jar extensions, scans
 * each entry. createFolders builds folder nodes from each entry's path, and a leaf is added under
 * the returned folder. Entries whose full path matches an image source reported by FileManager
 * become ImageSourceNodes, and the rest become plain TreeObjects.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.dtfj.utils.file.FileManager;
import com.ibm.dtfj.utils.file.ManagedImageSource;
import com.ibm.java.diagnostics.idde.PluginUtilsFile;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IResource;

public class CompressedFileNode extends PDArtifactNode {
	private boolean isDataLoaded = false;

	public CompressedFileNode(IResource resource) {
		super(resource);
		// Gives the node a child before the archive is read; getChildren clears it on its first
		// call.
		addChild(new LateBoundNode());
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.COMPRESSED_FILE;
	}

	@Override
	public String getImage() {
		return "icons/ui_repository/compressed_32.gif";
	}

	@Override
	public TreeObject[] getChildren() {
		if (!isDataLoaded) {
			// Set before scanning, so a failed or partial scan is not repeated on later calls.
			isDataLoaded = true;
			children.clear();
			if (resource.getFileExtension().equalsIgnoreCase("zip") || resource.getFileExtension().equalsIgnoreCase("jar")) {
				processZipFile();
			}
		}
		return super.getChildren();
	}

	/**
	 * Populate the children of this node with the contents of the zip file.
	 */
	private void processZipFile() {
		try {
			// Open the zip file for reading and get the image sources
			File file = PluginUtilsFile.getFileFromResource(resource);
			ZipFile zip = new ZipFile(file);
			FileManager manger = FileManager.getManager(file);
			List<ManagedImageSource> sources = manger.getImageSources();
			// build the image sources into a hashmap
			HashMap<String, ManagedImageSource> lookupTable = new HashMap<String, ManagedImageSource>();
			for (ManagedImageSource source : sources) {
				// Keyed by source name, which is compared with the full entry path below.
				lookupTable.put(source.getName(), source);
			}

			// build the contents of the zip
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Called for directory entries too, so empty directories still get folder nodes.
				TreeParent root = createFolders(entry);

				if (entry.isDirectory()) {
					continue;
				}

				String[] parts = entry.getName().split("/");
				if (parts.length == 0) {
					continue;
				}
				// For example, "logs/core.dmp" gives the leaf name "core.dmp".
				String name = parts[parts.length - 1];
				// Create a new ImageSource if it is an image source or create a TreeObject if it isn't
				if (lookupTable.containsKey(entry.getName())) {
					ImageSourceNode child = new ImageSourceNode(resource, lookupTable.get(entry.getName()));
					child.setName(name);
					root.addChild(child);
				} else {
					TreeObject obj = new TreeObject(name);
					obj.setImage("icons/ui_repository/outline_masterpages.gif");
					root.addChild(obj);
				}
			}

			zip.close();
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeView.ERROR_SCANNING.getMessage(resource.getLocation(), e));
			PDArtifactNode node = new PDArtifactErrorNode(resource, e);
			// Nodes added before the failure stay beside the error node.
			children.add(node);
		}
	}

	/**
	 * Walks the path segments, reusing a same-named child folder or creating one, and returns the
	 * folder the entry belongs in; a file's last segment is skipped. For "logs/java/core.dmp",
	 * segments 0 and 1 give folder java under logs.
	 */
	private TreeParent createFolders(ZipEntry entry) {
		String[] parts = entry.getName().replace('\\', '/').split("/");
		TreeParent root = this;
		int max = entry.isDirectory() ? 0 : 1;
		for (int i = 0; i < parts.length - max; i++) {
			TreeObject child = root.getChild(parts[i]);
			if (child == null) {
				TreeParent parent = new TreeParent(parts[i]);
				root.addChild(parent);
				root = parent;
			} else {
				if (child instanceof TreeParent) {
					root = (TreeParent) child;
				} else {
					// root stays unchanged, so later segments nest under the current folder.
					logger.warning(MessageTypeView.ERROR_ZIP_PROCESS.getMessage());
				}
			}
		}
		return root;
	}
}
