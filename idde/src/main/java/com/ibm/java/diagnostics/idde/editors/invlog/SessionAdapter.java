package com.ibm.java.diagnostics.idde.editors.invlog;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.AbstractSessionAdapter;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.SessionListener;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.status.OpResultStatus;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adapter that opens an investigation-log session on the given URL through the workbench IDDR
 * service, then waits in a background job for the server's context list.
 */
public class SessionAdapter extends AbstractSessionAdapter {
	
	private final List<IJobChangeListener> joblisteners = 
		new ArrayList<IJobChangeListener>();
	
	public SessionAdapter(final URL session) {
		super(session);
	}
	
	public void addJobListener(final IJobChangeListener listener) {
		joblisteners.add(listener);
	}
	
	public boolean removeJobListener(final IJobChangeListener listener) {
		return joblisteners.remove(listener);
	}

	/**
	 * Synchronized and guarded by state so that only the first call while uninitialised schedules
	 * a restore job; later calls return without doing anything.
	 */
	public synchronized void startSession() {
		if (getState() == SESSION_STATE.uninitialised) {
			setState(SESSION_STATE.initialising);
			final Job job = new SessionRestoreJob(MessageTypeInvlog.RESTORING_CONNECTION.getMessage());
			job.setUser(true);
			// Listeners are attached before scheduling, so any listener added after this call
			// never sees this job's events.
			for (final IJobChangeListener listener : joblisteners) {
				job.addJobChangeListener(listener);
			}
			job.schedule();
		}
		return;
	}
	
	/**
	 * The Job used by the endpoint to connect to the artifact.
	 */
	private class SessionRestoreJob extends Job {
		private boolean cancel = false;
		
		public SessionRestoreJob(final String name) {
			super(name);
		}
		
		/**
		 * Polls the server with "ctx" until it answers with data, reports an error, or the job is
		 * cancelled.
		 */
		protected IStatus run(final IProgressMonitor monitor) {
			// Reset so that a cancel flag left over from an earlier run of this job does not end
			// the loop at once.
			cancel = false;
			OpResultStatus status = null;
			try {
				monitor.beginTask(
						MessageTypeInvlog.RESTORING_CONNECTION_TO_ARTIFACT.getMessage(),-1);
				final Object obj = PlatformUI.getWorkbench().getService(IDDRService.class);
				OpResult result=null;
				if (obj == null) {
					final IOException e = new IOException(
							MessageTypeInvlog.ERROR_NO_SERVICE.getMessage(IDDRService.class.getName()));
					result = new OpResult(e.getMessage(), e);
					// Thrown so the catch block below marks the session as failed.
					throw e;
				}
				final IDDRService service = (IDDRService)obj;
				session = service.open(
						SessionAdapter.this.connectionURL,
						"com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog");
				
				/*
				 * Hang around until either an error is generated (e.g
				 * the connection fails), or the context list has
				 * arrived from the server.
				 */
				boolean hasData = false;
				while ((!hasData) && (!cancel)) {
					result = session.execute("ctx");
					status = new OpResultStatus(result);
					switch(result.getResult()){
					case OK:
						// OK without data means the server is not ready yet; wait one second
						// before asking again.
						Thread.sleep(1000);
						break;
					case OK_WITHDATA:
						result = buildContextList(result);
						hasData = true;
						break;
					default:
						// Results that are neither OK nor errors fall through, and the loop polls
						// again with no delay.
						if (result.isError()) {
							SessionAdapter.this.setState(SESSION_STATE.started_failed);
							monitor.done();
							return status;
						}
						//Do nothing, keep waiting.
					}//End switch
				}//End while
				if (cancel) {
					SessionAdapter.this.setState(SESSION_STATE.uninitialised);
					return Status.CANCEL_STATUS;
				} else {
					// The state is set before the listeners fire, so a listener that checks the
					// state already sees started_ok.
					SessionAdapter.this.setState(SESSION_STATE.started_ok);
					
					// Fire an event to notify the session is ready.
					for (final SessionListener listener : SessionAdapter.this.listeners) {
						listener.SessionReady();
					}//End for
				}
				
			} catch (final Exception e) {
				SessionAdapter.this.setState(SESSION_STATE.started_failed);
				logger.log(Level.WARNING, 
						MessageTypeInvlog.ERROR_SESSION_INIT.getMessage(),
						e);//TODO better error handling
			}
			monitor.done();
			// If the loop never ran because the job was cancelled first, status stays null and
			// this reports OK.
			return (status==null?Status.OK_STATUS:status);
		}//End run
		
		
		/**
		 * Having obtained context data from the IDDR artifact, store the information
		 * locally.
		 * 
		 * @param result Operation result
		 * @return Operation result
		 */
		private OpResult buildContextList(final OpResult result) {
			if ((result==null)||(result.isError())) {
				logger.log(Level.WARNING, 
						MessageTypeInvlog.TITLE_ERROR_CONTEXT_LIST.getMessage());
				PluginUtils.showWarning(MessageTypeInvlog.ERROR_SESSION.getMessage(),
						MessageTypeInvlog.ERROR_CONTEXT_LIST.getMessage());
				return result;
			}
			try {
				//Get the contexts from the OpResult.
				final NodeList nodes = (NodeList) result.xpath("//ctx", XPathConstants.NODESET);
				/*
				 * Loop on all the nodes that have JVM information, i.e. all the nodes
				 * that have a jvm sub node.
				 */
				final NodeList jvms = (NodeList) result.xpath("//ctx[jvm]", XPathConstants.NODESET);
					
				// The size counts every ctx node, while only the nodes that have a jvm child are
				// flagged below.
				setContextListSize(nodes.getLength());
				for (int i=0; i<jvms.getLength(); i++) {
					final Node idnode = jvms.item(i).getAttributes().getNamedItem("id");
					// An id attribute that is missing or not numeric throws here; the catch logs
					// it, warns the user and returns the result unchanged.
					final int id = Integer.parseInt(idnode.getNodeValue());
					setJVMContext(id, true);
				}//End for
				return result;
			} catch (final Exception e) {
				logger.log(Level.WARNING, 
						MessageTypeInvlog.ERROR_PARSING_CONTEXT.getMessage(),
						e);//TODO better error handling
				PluginUtils.showWarning(MessageTypeInvlog.ERROR_SESSION.getMessage(),
						MessageTypeInvlog.ERROR_SERVER_PARSE.getMessage());
			}
			
			return result;
		}//End buildContextList
		
		@Override
		protected void canceling() {
			// Checked by the polling loop in run, which stops after its current iteration.
			cancel = true;
			super.canceling();
		}
	}//End class SessionRestoreJob
	
}//End class SessionAdapter
