/*
 * Builds the navigator tree node for one diagnostic artifact's investigation and manages the DDR
 * session behind it. The constructor either rebuilds children from an existing investigation log's
 * meta tags or shows a placeholder child. Expanding a node that still has the placeholder
 * schedules a background ConnectionJob. That job opens a session, queries artifact and context
 * data, and hands a MetaTagStatus to a display-thread callback that creates the log and child
 * nodes. The session field and connected flag are shared between the node and the job, later
 * execute calls reuse that session, and the same job type can close all sessions for the source
 * URL.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.PluginUtilsXML;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.ArtifactMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.ContextMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MetaTagException;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.status.AsyncJobStatus;
import com.ibm.java.diagnostics.idde.status.MetaTagStatus;
import com.ibm.java.diagnostics.idde.status.OpResultStatus;
import com.ibm.java.diagnostics.idde.status.TreeNodeStatus;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnectionNode extends PDNavigatorTreeParent {
	
	/**
	 * Selects which branch ConnectionJob.run takes.
	 */
	private enum ConnectionType {
		CONNECTION_NEW,
		CONNECTION_RESUME,
		CLOSE
		}

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PD_NAVIGATOR);
	/**
	 * Set by a successful connect and cleared by a CLOSE job, both on the job's thread.
	 */
	private boolean connected = false;
	/**
	 * While this child is present, the node counts as not yet investigated.
	 */
	private final LateBoundNode placeholder = new LateBoundNode();
	/**
	 * Investigation log file for the artifact; it may not exist yet and is created when a new
	 * investigation finds a context.
	 */
	private IFile iddefile=null;

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Session opened by ConnectionJob.connect and shared with execute; it is null before that and
	 * after closing.
	 */
	private IDDRSession session;
	
	public ConnectionNode(IResource artifact, AbstractImageSourceNode parent){
		placeholder.setName(MessageTypeView.QUERY_ARTIFACT.getMessage());
		placeholder.setImage("icons/ui_repository/waiting_ovr.gif");
		
		session=null;
		setParent(parent);
		setResource(artifact);
		
		//Get the investigation log file associated with the artifact
		iddefile = DataFile.getEditorFile(artifact);
		
		// An existing artifact with its log resumes at once, without any connection; otherwise the
		// placeholder child stays until the node is expanded.
		if (artifact.exists()) {
			if (iddefile!=null && iddefile.exists()) {
				resumeInvestigation(null);
			} else {
				setName(MessageTypeView.START_INVESTIGATION.getMessage());
				addChild(placeholder);
			}
		} else {
			// When the artifact file is gone, the log alone decides: more than one stored meta tag
			// resumes, otherwise the node starts fresh.
			if (DataFile.getMetaTags(iddefile).size()>1) {
				resumeInvestigation(null);
			} else {
				setName(MessageTypeView.START_INVESTIGATION.getMessage());
				addChild(placeholder);
			}
		}
	}
	
	private void launchConnectionJob(IJobChangeListener listener, ConnectionType type) {
		// Only an AbstractImageSourceNode parent supplies the source URL; with any other parent no
		// job is scheduled and the listener is never called.
		if ((parent != null) && (parent instanceof AbstractImageSourceNode)) {
			ConnectionJob job = new ConnectionJob(MessageTypeView.RESTORE_CONNECTION.getMessage(), ((AbstractImageSourceNode)parent).getSourceURL(), type);
			// Marks the job as user-initiated, so the platform shows its progress to the user.
			job.setUser(true);
			if (listener != null) job.addJobChangeListener(listener);
			job.schedule();
		}
	}
	
	public void disconnectAllClients(IJobChangeListener listener){
		// Schedules a CLOSE job; the listener receives its status when the job completes.
		launchConnectionJob(listener, ConnectionType.CLOSE);
	}

	@Override
	public void nodeCollapsed(IJobChangeListener listener) {
		// A placeholder still present means no investigation was started, so the label offers to
		// start one; otherwise it offers to resume.
		if (getChild(LateBoundNode.class)==null) {
			setName(MessageTypeView.RESUME_INVESTIGATION.getMessage());
		} else {
			setName(MessageTypeView.START_INVESTIGATION.getMessage());
		}
		notifyListener(listener);
	}

	/**
	 * Reports a synchronous label change through the job-completion callback by building an event
	 * with an OK TreeNodeStatus, no job and no delay, so one listener serves both paths.
	 */
	private void notifyListener(IJobChangeListener listener) {
		if (listener!=null) {
			final TreeNodeStatus status = new TreeNodeStatus(Status.OK, this, MessageTypeView.NAME_CHANGE.getMessage());
			listener.done(new IJobChangeEvent(){

				@Override
				public IStatus getResult() {
					return status;
				}

				@Override
				public Job getJob() {
					return null;
				}

				@Override
				public long getDelay() {
					return 0;
				}

				@Override
				public IStatus getJobGroupResult() {
					return null;
				}
				
			});
		}
	}

	@Override
	public void nodeExpanded(IJobChangeListener listener){
		setName(MessageTypeView.CURRENT_INVESTIGATION.getMessage());
		// With the placeholder present, expansion connects in the background, and the listener is
		// called from that job's callback instead of here.
		if (getChild(LateBoundNode.class)!=null) {
			startInvestigation(listener);
		} else {
			boolean autoOpen = true;
			
			// The auto-open preference defaults to true when the store holds no value for it.
			if (Activator.getPrefsStore().contains("com.ibm.java.diagnostics.idde.ddr.EditorPreferencePage.autologopen")) {
				autoOpen = Activator.getPrefsStore().getBoolean("com.ibm.java.diagnostics.idde.ddr.EditorPreferencePage.autologopen");
			}
			
			if (autoOpen) {
				reOpenInvestigation(listener);
			}
			
			notifyListener(listener);
		}
	}

	@Override
	public void dblClick(IJobChangeListener listener) {
		nodeExpanded(listener);
	}
	
	/**
	 * Does nothing unless a ContextNode child exists. An InvestigationLogNode already in the tree
	 * is reused and only reopened; otherwise the log node and the nodes from its tags are added
	 * first. Any failure becomes an error child instead of propagating.
	 */
	private void reOpenInvestigation(IJobChangeListener listener) {
		if (hasContext()) {
			setName(MessageTypeView.CURRENT_INVESTIGATION.getMessage());
			try {
				DataFile.DataFileType type = DataFile.isEditorFile(iddefile);
				InvestigationLogNode log = getChild(InvestigationLogNode.class,true);
				//if not open then create the log node
				if (log==null) {
					log = new InvestigationLogNode(iddefile, type);
					addChild(log);
					List<? extends MetaTag> tags = DataFile.getMetaTags(iddefile);
					createChildNodesFromTags(tags);
				}
				log.openInEditor();
			} catch (Exception e){
				logger.log(Level.WARNING,MessageTypeView.ERROR_ADDING_LOG.getMessage(), e);
				addChild(new PDArtifactErrorNode(iddefile,e));
			} 
		}
	}

	/**
	 * Rebuilds children from the stored log without contacting a session; the constructor calls it
	 * with a null listener. A failure reading the log becomes a PDArtifactErrorNode child.
	 */
	private void resumeInvestigation(IJobChangeListener listener) {
		setName(MessageTypeView.RESUME_INVESTIGATION.getMessage());
		try {
			DataFile.DataFileType type = DataFile.isEditorFile(iddefile);
			InvestigationLogNode log = new InvestigationLogNode(iddefile, type);
			addChild(log);
			List<? extends MetaTag> tags = DataFile.getMetaTags(iddefile);
			createChildNodesFromTags(tags);
		} catch (Exception e){
			logger.log(Level.WARNING,MessageTypeView.ERROR_ADDING_LOG.getMessage(), e);
			addChild(new PDArtifactErrorNode(iddefile,e));
		} 
	}

	/**
	 * Context tags become ContextNode children of this node, tied to the log file, while artifact
	 * tags go to the parent node. A CORE artifact becomes an appended entry with its format
	 * beneath it, and any other type is inserted first. Tags of neither kind are skipped.
	 */
	private void createChildNodesFromTags(List<? extends MetaTag> tags) {
		for (MetaTag tag : tags){
			ContextMetaTag jvmtag = tag.adaptTag(ContextMetaTag.class, tag); 
			if (jvmtag!=null){
				ContextNode context = new ContextNode(jvmtag);
				context.setResource(iddefile);
				addChild(context);
			} else {
				ArtifactMetaTag arttag = tag.adaptTag(ArtifactMetaTag.class, tag); 
				if (arttag!= null) {
					if (arttag.getType().equalsIgnoreCase("CORE")){
						TreeParent core = new TreeParent(MessageTypeView.ARTIFACT_TYPE.getMessage(arttag.getType()));
						TreeObject format = new TreeObject(MessageTypeView.ARTIFACT_FORMAT.getMessage(arttag.getFormat()));
						core.addChild(format);
						parent.addChild(core);
					} else {
						TreeObject obj = new TreeObject(MessageTypeView.ARTIFACT_TYPE.getMessage(arttag.getType()));
						parent.addChild(0, obj);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true as soon as one tag adapts to ContextMetaTag; an empty list gives false.
	 */
	private boolean hasContext(List<? extends MetaTag> tags) {
		boolean found = false;
		for (MetaTag tag : tags){
			ContextMetaTag jvmtag = tag.adaptTag(ContextMetaTag.class, tag); 
			if (jvmtag!=null){
				found = true;
				break;
			}
		}
		return found;
	}

	private void startInvestigation(IJobChangeListener listener) {
		launchConnectionJob(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// The placeholder is removed first, so whatever the outcome, the node no longer
				// counts as uninvestigated.
				removeChild(placeholder);
				if (event.getResult().isOK()) {
					final MetaTagStatus status = AsyncJobStatus.adaptStatus(MetaTagStatus.class, event.getResult());
					if (status != null) {
						// Tree changes are posted to the display thread because this callback runs
						// on the job's thread.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (hasContext(status.getTags())) {
									InvestigationLogNode log = new InvestigationLogNode(iddefile);
									addChild(log);
									// An existing log only receives the tags and is opened in the
									// editor; a missing one is created from the tags.
									if (iddefile.exists()) {
										log.setMetaTags(status.getTags());
									} else {
										log.createInvestigationLog(status.getTags());	
									}
									createChildNodesFromTags(status.getTags());
									if (iddefile.exists()) {
										log.openInEditor();
									}
								} else {
									// A session that returned no context tag is reported as a
									// failed start.
									logger.log(Level.WARNING, "No context found for this artifact");
									PDArtifactErrorNode enode = new PDArtifactErrorNode(iddefile, MessageTypeView.ERROR_START_INVESTIGATION.getMessage());
									addChild(enode);
								}
								if (listener != null) listener.done(event);
							}
						});
					}
				} else {
					// A failed job still adds an error node and notifies the listener on the
					// display thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							PDArtifactErrorNode enode = new PDArtifactErrorNode(iddefile, MessageTypeView.ERROR_START_INVESTIGATION.getMessage());
							addChild(enode);
							if (listener != null) listener.done(event);
						}
					});
				}
			}
		}, ConnectionType.CONNECTION_NEW);
		
	}

	/**
	 * Runs session work off the UI thread; its result status is what the listener attached in
	 * launchConnectionJob receives.
	 */
	private class ConnectionJob extends Job {

		private final URL src;
		private final ConnectionType contype;
		
		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			IStatus status=null;
			switch (contype) {
			case CONNECTION_NEW:
				// Three work units: connect, the artifact query and the context query.
				monitor.beginTask(MessageTypeView.SESSION_INIT.getMessage(parent.getName()), 3);
				status = connect();
				monitor.worked(1);
				// A failed connect returns its ERROR status unchanged, which sends the UI callback
				// to its error branch.
				if (status.isOK()){
					MetaTagStatus tags = new MetaTagStatus(Status.OK, "Meta tags");
					status = getArtifactInformation(tags);
					monitor.worked(1);
					// The cast holds because getArtifactInformation always returns an
					// OpResultStatus.
					if (((OpResultStatus)status).getOpResult().isOK()){
						status = getContexts(tags);
						monitor.worked(1);
						// The context query's status is replaced by the collected tags. A failed
						// context query therefore still returns OK, with no context tag in the
						// list, and the UI callback reports that as an error.
						status = tags;
					}
				} 
				break;
			case CONNECTION_RESUME:
				monitor.beginTask(MessageTypeView.SESSION_RESUME.getMessage(parent.getName()), 1);
				status = connect();
				monitor.worked(1);
				break;
			case CLOSE:
				monitor.beginTask(MessageTypeView.CLOSE_SESSIONS.getMessage(src), 1);
				status = disconnectClients(monitor);
				monitor.worked(1);
				break;
			}
			monitor.done();
			return status;
		}
		
		public ConnectionJob(String name, URL src, ConnectionType type) {
			super(name);
			this.src=src;
			contype = type;
		}

		private IStatus getArtifactInformation(MetaTagStatus tags){
			// Sends the artifact command on the session opened by connect. A tag that fails to
			// parse is logged but still added, and the raw result is wrapped whether OK or not, so
			// run can inspect it.
			OpResult result = session.execute("artifact");
			if (result.isOK()) {
				ArtifactMetaTag tag = new ArtifactMetaTag();
				try {
					tag.setTag(result);
				} catch (MetaTagException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
				tags.addMetaTag(tag);
			}
			return new OpResultStatus(result); 
		}

		private IStatus getContexts(MetaTagStatus tags) {
			// An error reply is shown as a warning and returned wrapped. Otherwise each ctx
			// element in the decoded XML becomes one ContextMetaTag, and any parse failure returns
			// an ERROR status.
			OpResult result = session.execute("ctx");
			if (result.isError()) {
				logger.log(Level.WARNING, MessageTypeServices.ERROR_CONTEXT_LIST.getMessage()+result.getData());
				PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_SESSION.getMessage(), MessageTypeServices.ERROR_CONTEXT_LIST.getMessage()+MessageTypeServices.ERROR_SEE_LOG.getMessage());
				return new OpResultStatus(result);
			}
			try {
				// The reply XML is decoded and rewrapped with the same result code before the
				// XPath query.
				result = new OpResult(PluginUtilsXML.decode(result.toXML()), result.getResult());
				NodeList nodes = (NodeList) result.xpath("//ctx", XPathConstants.NODESET);
				for (int i=0; i< nodes.getLength(); i++){
					Node jvm = nodes.item(i);
					ContextMetaTag tag = new ContextMetaTag();
					tag.setTag(jvm);
					tags.addMetaTag(tag);
				}
				return Status.OK_STATUS;
			} catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeServices.ERROR_CONTEXT_PARSE.getMessage(), e);
				PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_SESSION.getMessage(), MessageTypeServices.ERROR_PARSE_RESPONSE.getMessage()+MessageTypeServices.ERROR_SEE_LOG.getMessage());
				return new Status(Status.ERROR, "com.ibm.java.diagnostics.idde", MessageTypeServices.ERROR_PARSE_RESPONSE.getMessage()+MessageTypeServices.ERROR_SEE_LOG.getMessage());				
			}
		}
		
		private IStatus disconnectClients(IProgressMonitor monitor){
			IStatus status = Status.OK_STATUS;
			// Closing needs a session, so one is opened if none exists; if that fails, nothing is
			// closed.
			if (session==null){
				status = connect();
			}
			if (status.isOK()) session.closeAll(src);
			// The session and connected flag are cleared even when the close was skipped, and the
			// job reports OK either way.
			session = null;
			connected = false;
			return Status.OK_STATUS;
		}
		
		/**
		 * Stores the session in the enclosing node, where execute and later jobs use it; connected
		 * is set only for a non-null session. Exceptions become an ERROR status naming the source
		 * URL.
		 */
		private IStatus connect() {
			try {
				session = createSession(src);
				if (session == null){
					return new Status(Status.ERROR, "com.ibm.java.diagnostics.idde", MessageTypeView.ERROR_SESSION_ESTABLISH.getMessage(src.toString()));
				} else {
					connected = true;
				}
				return Status.OK_STATUS;
			} catch (Exception e) {
				logger.log(Level.WARNING,MessageTypeView.ERROR_TITLE_SESSION.getMessage(), e);
				return new Status(Status.ERROR, "com.ibm.java.diagnostics.idde", MessageTypeView.ERROR_SESSION_ESTABLISH.getMessage(src.toString()), e);
			}
		}
		
		@SuppressWarnings("restriction")
		private IDDRSession createSession(URL url){
			// Looks up the DDR service from the workbench. A missing service, or a failure opening
			// the session, is logged and yields null, which connect turns into an ERROR status.
			Object obj = PlatformUI.getWorkbench().getService(IDDRService.class);
			if (obj==null){
				logger.warning(MessageTypeView.ERROR_SERVICE_LOCATE.getMessage(IDDRService.class.getName()));
				return null;
			} else {
				try {
					IDDRService service = (IDDRService) obj;
					IDDRSession session = service.open(url,"com.ibm.java.diagnostics.idde.views.pdnavigator.PDNavigatorView");
					return session;
				} catch (Exception e) {
					logger.warning(MessageTypeView.ERROR_SERVICE_CONNECT.getMessage(IDDRService.class.getName()));
				}
				return null;
			}
		}
		
	}

	/**
	 * Passes the command to the current session; session is null until a connection job succeeds
	 * and again after a CLOSE job.
	 */
	public OpResult execute(String relativePath) {
		return session.execute(relativePath);
	}

	/**
	 * Equal when both have the same child count, names that match ignoring case, and children
	 * whose names match exactly in the same order.
	 */
	@Override
	public boolean equals(Object o) {
		if ((o==null) || (!(o instanceof ConnectionNode))) return false;
		ConnectionNode compareTo = (ConnectionNode)o;
		if (getChildCount() != compareTo.getChildCount()) return false;
		if (!compareTo.getName().equalsIgnoreCase(this.getName())) return false;
		for (int i=0; i<this.getChildCount(); i++){
			if (!getChild(i).getName().equals(compareTo.getChild(i).getName())) return false;
		}
		return true;
	}
	
	/**
	 * The hash comes from the investigation log file alone.
	 */
	@Override
	public int hashCode() {
		return iddefile.hashCode();
	}

	/**
	 * One list is shared by all ContextNodes, and a -1 never overwrites an id already stored.
	 * Slot 0 holds its id when selected, otherwise -1. Later slots hold the context id at the
	 * first selected tenant, after -1 for each unselected tenant before it. For example, with
	 * tenants unselected then selected, the result is [id or -1, -1, id]. No contexts returns
	 * {-1}.
	 */
	public int[] getSelectedContextID() {
		ArrayList<Integer> ctxids = new ArrayList<Integer>();
		List<ContextNode> cnodes = getChildren(ContextNode.class, false);
		for (ContextNode ctx : cnodes){
			// level restarts at 0 for each context, so every context writes slot 0 and the last
			// selected context wins.
			int level = 0;
			if (level>=ctxids.size()){
				ctxids.add(-1);
			}
			if (ctx.isSelected()) {
				ctxids.set(level, ctx.getId());
			}
			// level is now 1 and is never raised inside the tenant loop, so every tenant writes
			// slot 1 and the list never grows past two entries. For example, one unselected
			// context with id 7, whose tenants are unselected then selected, gives [-1, 7].
			level++;
			List<TenantNode> tnodes = ctx.getChildren(TenantNode.class, false);
			for (TenantNode tctx : tnodes){
				if (tctx.isSelected()) {
					if (level>=ctxids.size()){
						ctxids.add(ctx.getId());
					} else {
						ctxids.set(level, ctx.getId());
					}
					// Only the first selected tenant of a context counts.
					break;
				} else {
					if (level>=ctxids.size()){
						ctxids.add(-1);
					}
				}
			}
		}
		if (ctxids.isEmpty()) return new int[]{-1};
		int[] result = new int[ctxids.size()];
		for (int i=0; i<result.length; i++){
			result[i] = ctxids.get(i);
		}
		return result;
	}
	
	/**
	 * Reads the first ContextNode child only, returning -1 when there is none.
	 */
	public int getSelectedSubContextID() {
		ContextNode node = this.getChild(ContextNode.class);
		int id = node==null?-1:node.getSubContextId();
		return id;
	}
	
	/**
	 * Scans every child and returns true once a ContextNode is found.
	 */
	public boolean hasContext() {
		boolean found = false;
		for (int i=0; i<this.getChildCount(); i++){
			if (this.getChild(i) instanceof ContextNode){
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * True only if a ContextNode with this id has at least one TenantNode child; every ContextNode
	 * sharing the id is checked.
	 */
	public boolean hasSubContext(int contextId) {
		for (ContextNode ctx : getChildren(ContextNode.class, false)){
			if (ctx.getId()==contextId){
				List<TenantNode> tenants = ctx.getChildren(TenantNode.class, false);
				if (tenants.size()>0) return true;
			}
		}
		return false;
	}

}
