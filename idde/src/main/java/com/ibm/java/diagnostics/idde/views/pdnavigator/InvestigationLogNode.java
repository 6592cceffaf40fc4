/*
 * Models one investigation log file in the PD Navigator, either as a placeholder that prompts
 * creation or as a node bound to an existing log whose DataFileType picks its label, icon and
 * resource type. Double-click opens the log in an editor, passing the selected context when the
 * parent is a ConnectionNode. createInvestigationLog finds the nearest image source ancestor,
 * writes a new log beside its file and turns a placeholder into a real log. The context menu
 * offers deletion, which is blocked while the log's editor holds unsaved changes and asks for
 * confirmation on linked logs.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MetaTag;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile.DataFileType;
import com.ibm.java.diagnostics.idde.editors.invlog.IDDEFileEditorInput;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.security.SecureFile;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;

import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The InvestigationLogNode represents a single investigation log. This is represented
 * as a file <strong>not</strong> as a directory.
 *
 * @see PDNavigatorTreeParent
 */
public class InvestigationLogNode extends PDArtifactNode {

	/**
	 * TYPE_NONE marks the placeholder; createInvestigationLog switches it to TYPE_FILE.
	 */
	private DataFileType type;
	/**
	 * Set by the file constructors or by createInvestigationLog; non-null makes hasBeenCreated
	 * return true.
	 */
	private IFile iddefile;
	
	private final Action actionDelete = new Action(MessageTypeView.DELETE_LOG.getMessage()) {
		public void run() {
			// Deletion is refused with a warning while an associated editor has unsaved changes.
			IEditorPart part = PluginUtils.getAssociatedEditor(InvestigationLogNode.this);
			if (part != null && PluginUtils.hasUnsavedChanges(part))
				PluginUtils.showWarning(MessageTypeGeneral.TITLE_UNSAVED.getMessage(), MessageTypeGeneral.UNSAVED_CHANGES.getMessage());	
			else
				deleteFlightRecorder();
		}
	};
	
	/**
	 * Create a node that denotes the associated log file. There will be no
	 * associated entries for this.
	 * 
	 */
	public InvestigationLogNode() {
		// The placeholder has no resource, so addMenuOptions adds no delete action for it.
		super(MessageTypeView.CREATE_LOG_DBLCLICK.getMessage());
		actionDelete.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/report_cut.gif"));
		type = DataFileType.TYPE_NONE;
	}

	/**
	 * Populate from the given editor file. The type here could be the intactLog or intactLink, plus others.
	 * 
	 * @param resource the file
	 * @param type the type of the file
	 */
	public InvestigationLogNode(IFile resource, DataFileType type) {
		super(resource);
		actionDelete.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/report_cut.gif"));
		this.iddefile = resource;
		
		// TYPE_FILE_UNKNOWN gets the corrupt-log label; every other type gets the normal log
		// label.
		if (type == DataFileType.TYPE_FILE_UNKNOWN)
			setName(MessageTypeView.ERROR_LOG_CORRUPT.getMessage());			
		else 
			setName(MessageTypeView.INVLOG.getMessage());
		
		this.type = type;
	}
	
	/**
	 * Populate from the given editor file, determining its type from the file itself.
	 * 
	 * @param resource the file
	 */
	public InvestigationLogNode(IFile resource) {
		super(resource);
		actionDelete.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/report_cut.gif"));
		this.iddefile = resource;
		
		DataFileType type = DataFileType.TYPE_NONE;
		try {
			// A detection failure is logged and leaves TYPE_NONE, so the node then shows the
			// placeholder icon and reports the OTHER resource type.
			type = DataFile.isEditorFile(iddefile);
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeView.ERROR_LOG_TYPE.getMessage(), e);
		}
		
		if (type == DataFileType.TYPE_FILE_UNKNOWN)
			setName(MessageTypeView.ERROR_LOG_CORRUPT.getMessage());			
		else 
			setName(MessageTypeView.INVLOG.getMessage());
		
		this.type = type;
	}
	
	public DataFileType getDataFileType() {
		return type;
	}
	
	public ResourceType getResourceType() {
		// Plain, orphaned and unreadable logs all report FLIGHT_RECORDER; only links differ.
		switch (type) {
			case TYPE_FILE: return ResourceType.FLIGHT_RECORDER;
			case TYPE_LINK: return ResourceType.FLIGHT_RECORDER_LINK;
			case TYPE_ORPHANED_FILE: return ResourceType.FLIGHT_RECORDER;
			case TYPE_FILE_UNKNOWN: return ResourceType.FLIGHT_RECORDER;
			default: return ResourceType.OTHER;
		}
	}
	
	public String getImage() {
		switch (type) {
			case TYPE_NONE: return "icons/ui_repository/addreport.gif";
			case TYPE_FILE: return "icons/ui_repository/cogno_view.gif";
			case TYPE_LINK: return "icons/ui_repository/cogno_view.gif";
			case TYPE_ORPHANED_FILE: return "icons/ui_repository/cogno_view.gif";
			case TYPE_FILE_UNKNOWN: return "icons/ui_repository/webpage_info.gif";
			default: return super.getImage();
		}
	}
	
	public IEditorPart openInEditor() {
		return openInEditor(iddefile);
	}
	
	/**
	 * Open the log in an editor, or warn if it is missing.
	 */
	@Override
	public void dblClick(IJobChangeListener listener) {
		// A missing or deleted file produces a warning instead of an editor.
		if (resource == null || (!resource.exists())) {
			PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_LOG_MISSING.getMessage(), MessageTypeView.ERROR_LOG_MISSING.getMessage());
			return;
		} 
		
		if (type.equals(DataFileType.TYPE_ORPHANED_FILE)) {
			// Orphaned logs open as plain text in the default text editor rather than through the
			// IDDE editor.
			PluginUtils.openEditor("org.eclipse.ui.DefaultTextEditor", (IFile)resource);
		} else
			openInEditor((IFile)resource);
	}
	
	private IEditorPart openInEditor(IFile input) {
		// Under a ConnectionNode the log opens only when a context exists, and its selected
		// context id travels with the input; without a context nothing opens and null is returned.
		// The file must be a SecureFile here, or the cast fails.
		if (getParent() instanceof ConnectionNode) {
			ConnectionNode p = (ConnectionNode)getParent();
			if (p.hasContext()) {
				IDDEFileEditorInput in = new IDDEFileEditorInput(new FileEditorInput(input), (SecureFile)input, p.getSelectedContextID());
				return PluginUtils.openFileInIDDE(in);
			} else{
				return null;
			}
		} else
			return PluginUtils.openFileInIDDE(input);
	}
	
	public IFile createInvestigationLog(List<? extends MetaTag> metadata) {
		// Refuses when the log file already exists, so an existing log is not overwritten.
		if (resource != null && resource.exists()) {
			PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_CREATE.getMessage(), MessageTypeView.ERROR_CREATE_EXISTS.getMessage());
			return null;
		}
		
		// Without an image source ancestor there is no source file to base the log on.
		AbstractImageSourceNode src = getImageSource();
		if (src == null) {
			PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_CREATE.getMessage(), MessageTypeView.ERROR_CREATE_INTERNAL.getMessage());
			return null;
		}
				
		// The source file is located in its project by the source's project-relative path,
		// and the new log goes in the same folder as the source.
		IProject p1 = src.getResource().getProject();
		IPath p2 = src.getResource().getProjectRelativePath();
		IFile srcfile = p1.getFile(p2);	
		IContainer dest = src.getResource().getParent();
		// The log is placed in the source's folder, with a name derived from the source node's
		// name.
		iddefile = DataFile.getEditorFile(dest, src.getName());
		DataFile.createNewEditorFile(iddefile, srcfile, metadata);
		// Only after createNewEditorFile returns does the node switch to the new resource,
		// TYPE_FILE and the normal label.
		resource = iddefile;
		type = DataFileType.TYPE_FILE;
		setName(MessageTypeView.INVLOG.getMessage());
		return iddefile;
	}
	
	public void setMetaTags(List<? extends MetaTag> metatags) {
		// Requires iddefile, so call this only once hasBeenCreated is true.
		DataFile.addMetaTags(iddefile, metatags);
	}
	
	private AbstractImageSourceNode getImageSource() {
		// Walks up from the parent and returns the nearest AbstractImageSourceNode, or null at the
		// root; this node itself is never returned.
		TreeObject o = this;
		do {
			o = o.getParent();
			if (o == null)
				return null;
		} while(!(o instanceof AbstractImageSourceNode));
		
		return (AbstractImageSourceNode) o;
	}
	
	public boolean hasBeenCreated() {
		if (iddefile != null)
			return true;
		return false;
	}
	
	private void deleteFlightRecorder() {
		if (resource != null && resource.exists()) {
			// Linked logs ask for confirmation first; declining leaves the file in place.
			if (type.equals(DataFileType.TYPE_LINK)) {
				if (!PluginUtils.showQuestionWarning(MessageTypeView.CONFIRM_DELETE.getMessage(), MessageTypeView.CONFIRM_DELETE_LINKED.getMessage()))
					return;
			}
			try {
				// A forced delete with no progress monitor; a CoreException is logged and reported
				// to the user.
				resource.delete(true, null);
			} catch (CoreException e) {
				logger.log(Level.WARNING, MessageTypeView.ERROR_TITLE_DELETE.getMessage(), e);
				PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_DELETE.getMessage(), MessageTypeView.ERROR_DELETE_INTERNAL.getMessage());
			}
			return;
		}
		
		// Reached only when there is no resource or it no longer exists.
		PluginUtils.showInformation(MessageTypeView.ERROR_TITLE_DELETE.getMessage(), MessageTypeView.ERROR_DELETE_MISSING.getMessage());
	}
	
	@Override
	public void addMenuOptions(IMenuManager m) {
		if (resource != null)
			m.add(actionDelete);
	}
	
	@Override 
	public boolean equals(Object o) {
		// Equality rests only on the resource file name, so both nodes need a resource.
		if (o == null)
			return false;
		if (!(o instanceof InvestigationLogNode))
			return false;
		
		InvestigationLogNode compareTo = (InvestigationLogNode)o;
		
		if (getResource().getName().equals(compareTo.getResource().getName())) 
			;
		else
			return false;
		
		return true;		
	}
	
}
