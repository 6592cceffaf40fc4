/*
 * An editor for investigation logs, in which the user types "!command" lines that are sent to a
 * diagnostic session server for a core file, with each reply written back inline. doSetInput
 * resolves the log file and the core URL, opens a SessionAdapter and installs the viewer
 * configuration. When the session job finishes, it adds a marker if the file was not recognised
 * and builds the list of contexts. The execute actions take the command from the cursor line and
 * call invokeCommand, which inserts a context prefix and a placeholder, adds a DDRAnnotation and
 * schedules an ExecuteJob. That job polls the session and passes the reply to UIUpdateThread,
 * which swaps the placeholder for the result on the display thread and checks the addresses in it
 * against each context's cached memory ranges. All document edits lock on the provider, and the
 * shared state field decides whether a reply updates the editor or the plugin manager view.
 */
package com.ibm.java.diagnostics.idde.editors.invlog;

import com.ibm.j9ddr.corereaders.memory.IMemoryRange;
import com.ibm.j9ddr.corereaders.memory.MemoryRange;
import com.ibm.j9ddr.tools.ddrinteractive.annotations.DataContext;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.PluginCommandUtils;
import com.ibm.java.diagnostics.core.PluginUtilsXML;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.EclipseVersion;
import com.ibm.java.diagnostics.idde.PluginStatus;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MarkerMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MetaTag;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.XMLProcessingException;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.editors.invlog.annotation.DDRAnnotation;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.ContentAssistResourceBundle;
import com.ibm.java.diagnostics.idde.editors.invlog.outline.InvestigationLogContentOutline;
import com.ibm.java.diagnostics.idde.editors.invlog.outline.OutlineNode;
import com.ibm.java.diagnostics.idde.menus.DisabledMenuItem;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.messages.MessageTypeTooltips;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.security.SecureFile;
import com.ibm.java.diagnostics.idde.services.ContextEvent;
import com.ibm.java.diagnostics.idde.services.EventListener;
import com.ibm.java.diagnostics.idde.services.IDDEEventService;
import com.ibm.java.diagnostics.idde.status.OpResultStatus;
import com.ibm.java.diagnostics.idde.ui.TooltipMessageType;
import com.ibm.java.diagnostics.idde.utils.DTFJCommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;
import com.ibm.java.diagnostics.idde.views.plugins.PluginManagerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.undo.CreateMarkersOperation;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A TextEditor that also listens on the IDDE event service; it registers in the constructor and
 * unregisters in dispose, so context-selection events reach selectContext for as long as the
 * editor is open.
 */
@SuppressWarnings({ "restriction" })
public class InvestigationLog extends TextEditor implements EventListener {

	private static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.EDITORS);
	// Supplies the document and also serves as the lock for every document edit in this class,
	// both in actions on the UI thread and in UIUpdateThread.
	private final InvestigationLogDocumentProvider provider;
	// Filled from the provider at the end of doSetInput; most methods reach the document through
	// getDocument instead of the provider.
	private IDocument doc = null;
	// Runs the command before the cursor and locates or appends it at the end of the document;
	// actionExecute2 instead anchors the annotation where the '!' already stands.
	private Action actionExecute;
	private Action actionExecute2;
	private Action actionOpenConsole;
	private Action actionOpenPluginMgr;
	private ProjectionSupport projectionSupport;
	// Receives folding annotations and DDRAnnotations; it is assigned in createPartControl, so
	// anything that adds annotations needs the part control to exist first.
	private ProjectionAnnotationModel annotationModel;
	private InvestigationLogContentOutline outline = null;
	private ProjectionViewer viewer;
	private IInvestigationLogConfiguration config;
	// Handed to the configuration in doSetInput; nothing in this class adds entries to it.
	private final HashMap<String, ITextDoubleClickStrategy> doubleClickStrategies = new HashMap<String, ITextDoubleClickStrategy>();
	// Set by the plugin-manager action and used by UIUpdateThread when state is PLUGIN_EXEC.
	private PluginManagerView pluginMgr = null;
	// True only when configureInputFile created a brand-new log, so that
	// handleInitialisationFailure deletes just that file and never an existing log.
	private boolean isNewFile = false;
	// Cache of memory ranges keyed by the first part of a context id, such as "18" for "18:1"; an
	// empty list means no ranges were obtained for that context.
	private final HashMap<String, ArrayList<IMemoryRange>> ranges = new HashMap<String, ArrayList<IMemoryRange>>();
	// addContextSensitiveMenuActions adds nothing unless this holds a non-null result that reports
	// OK.
	private OpResult contextCommands;
	private URL connectionURL = null;
	private IDDEFileEditorInput iddefile = null;
	// Created anew for each input in doSetInput; every command, context query and format change
	// goes through it.
	private SessionAdapter session = null;
	// Loaded lazily by getDTFJCommandDictionary and then kept for the editor's lifetime.
	private DTFJCommandDictionary dtfjcmds = null;
	// A TreeSet ordered by SwitchContextAction.compareTo, which looks only at the first context
	// element, so two contexts that share that element keep just one entry.
	private Set<SwitchContextAction> contextList = new TreeSet<SwitchContextAction>();
	// The bracketed context prefix that the latest invokeCommand inserted, or empty; updateEditor
	// reads it to size the new annotation.
	private String contextInfo = ""; //$NON-NLS-1$
	// Read by UIUpdateThread.run when a reply arrives: COMMAND_EXEC writes into the document,
	// PLUGIN_EXEC refreshes the plugin manager.
	private EditorState state = EditorState.UNDEFINED;
	// The placeholder " {\n<updating message>\n}\n" that goes after a command while its job runs;
	// its length counts in the annotation, and updateEditor replaces it with the reply.
	private final String updateMessage = new StringBuilder(" {\n") //$NON-NLS-1$
			.append(MessageTypeInvlog.UPDATING_FROM_SERVER.getMessage())
			.append("\n}\n").toString(); //$NON-NLS-1$

	// Splits a command line on single spaces; a first token ending in ']' carries an explicit
	// context. For example, "!foo[2:1] 0x10" gives context "2:1", command name "!foo" and
	// line-minus-context "!foo 0x10".
	private class CommandLine {
		private String[] commandElements;
		private String lineMinusContext;
		private String context = null;
		private String commandName;

		public CommandLine(String line) {
			this.commandElements = line.split(" "); //$NON-NLS-1$
			if (containsContext()) {
				// Splitting "!foo[2:1]" on '[' or ']' yields "!foo" and "2:1"; the trailing ']'
				// adds no empty element because split drops trailing empties.
				String[] cmdElements = commandElements[0].split("[\\[\\]]"); //$NON-NLS-1$
				this.context = cmdElements[1];
				StringBuilder sb = new StringBuilder();
				sb.append(cmdElements[0]);
				// The arguments are rejoined with single spaces after the bare command name, so
				// only the bracket is removed from the line.
				for (int i = 1; i < commandElements.length; ++i) {
					sb.append(" "); //$NON-NLS-1$
					sb.append(commandElements[i]);
				}
				this.lineMinusContext = sb.toString();
				this.commandName = cmdElements[0];
			} else {
				this.lineMinusContext = line;
				this.commandName = commandElements[0];
			}
		}

		/**
		 * Only the last character of the first token is checked, so a bracket inside a later
		 * argument never counts as a context.
		 */
		public boolean containsContext() {
			return commandElements[0].endsWith("]"); //$NON-NLS-1$
		}

		public String getLineMinusContext() {
			return lineMinusContext;
		}

		/**
		 * Joins every token after the first, so a first token that carries a context loses it
		 * along with the name; "!foo a b" gives "a b", and a line without arguments gives "".
		 */
		public String getLineMinusCommandName() {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < commandElements.length; ++i) {
				sb.append(" ").append(commandElements[i]); //$NON-NLS-1$
			}
			return sb.toString().trim();
		}

		public String getContext() {
			return this.context;
		}

		public String getCommandName() {
			return this.commandName;
		}
	}

	public InvestigationLog() {
		// The document provider is set here, before Eclipse supplies any input, so doSetInput can
		// rely on it.
		provider = new InvestigationLogDocumentProvider();
		setDocumentProvider(provider);
		registerWithServices();
	}

	public void registerWithServices() {
		IDDEEventService contextService = IDDEEventService.getService();
		contextService.addListener(this);
	}

	// Acts only when the event marks a new selection and names this editor's own log file; in that
	// case the session's current context follows the selection.
	public void selectContext(int[] contextId, IResource currentFile,
			boolean isNew) {
		if (isNew && currentFile.equals(getIDDEFile().getFile())) {
			session.setCurrentContext(contextId);
		}
	}

	// A background job that runs one command on the session. The context comes from an explicit
	// "[ctx]" on the line, or else from the session's current context at construction time, and
	// the path sent to the server never includes the bracket.
	private class ExecuteJob extends Job {
		private final DDRAnnotation annotation;
		private boolean cancel = false;
		private final String path;
		private String contextToUse = null;
		private final CommandToken token;

		public ExecuteJob(String line, DDRAnnotation annotation) {
			super(line);
			this.annotation = annotation;

			CommandLine cl = new CommandLine(line);
			if (cl.containsContext()) {
				contextToUse = cl.getContext();
				path = PluginCommandUtils.encodeCommandLine(cl
						.getLineMinusContext());
			} else {
				contextToUse = session.getCurrentContextString();
				path = PluginCommandUtils.encodeCommandLine(line);
			}
			token = new CommandToken(line, contextToUse);
		}

		/**
		 * Polls the session. OK means the command was accepted but no data has come yet, so the
		 * job sleeps one second and asks again. OK_WITHDATA hands the result to the UI thread and
		 * ends the loop. Any other result is also posted to the UI, so the placeholder shows the
		 * error, and the job ends as cancelled. An interrupt during a sleep also counts as a
		 * cancel.
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			cancel = false;
			// Switches the shared mode back to editor updates, so a reply that arrives after the
			// plugin manager was opened still goes into the document.
			state = EditorState.COMMAND_EXEC;
			boolean hasData = false;
			while ((!hasData) && (!cancel)) {
				OpResult result = session.executeInContext(path, contextToUse);
				switch (result.getResult()) {
				case OK:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						cancel = true;
					}
					break;
				case OK_WITHDATA:
					token.setResult(result);
					// defer ui update to non job thread
					UIUpdateThread updater = new UIUpdateThread(token,
							this.annotation);
					updater.processResult();
					hasData = true;
					break;
				// The server is restoring the connection, so the loop polls again after a pause.
				case OK_RESTORING_CONNECTION:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						cancel = true;
					}
					break;
				// The failure result is still set on the token and posted, so UIUpdateThread
				// replaces the placeholder with the server's message instead of leaving it in
				// place.
				default:
					logger.warning(MessageTypeInvlog.ERROR_COMMAND_CHECKLOG
							.getMessage(result.getData()));
					// defer ui update to non job thread
					token.setResult(result);
					updater = new UIUpdateThread(token, this.annotation);
					updater.processResult();
					cancel = true;
				}
			}
			if (cancel) {
				return Status.CANCEL_STATUS;
			}

			return Status.OK_STATUS;
		}

		/**
		 * Only raises the flag that the loop checks; a request already in progress with the server
		 * is not interrupted, so the cancel takes effect when that call returns or the sleep ends.
		 */
		@Override
		protected void canceling() {
			cancel = true;
			super.canceling();
		}
	}

	// The three modes that UIUpdateThread.run dispatches on; UNDEFINED, the starting value,
	// produces a warning dialog instead of an update.
	private enum EditorState {
		UNDEFINED, COMMAND_EXEC, PLUGIN_EXEC;
	}

	protected boolean isPrefQuickDiffAlwaysOn() {
		return false;
	}

	public IDDEFileEditorInput getIDDEFile() {
		return this.iddefile;
	}

	// The order matters: configureInputFile must set iddefile and connectionURL before the
	// SessionAdapter is built, and the configuration needs the session.
	// handleInitialisationFailure always throws, so the super call and cursor placement run only
	// on success, and the superclass receives the resolved log input rather than the input it was
	// given.
	@Override
	protected void doSetInput(IEditorInput newInput) throws CoreException {
		this.isNewFile = false;
		try {
			// Work out location of log (or create it if it doesn't exist)
			configureInputFile(newInput);
			session = new SessionAdapter(this.connectionURL);

			// Create listener for session job co-ordination
			session.addJobListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					if (event.getResult() instanceof OpResultStatus) {
						OpResultStatus result = (OpResultStatus) event
								.getResult();
						createSessionAnnotation(result.getOpResult());
						buildContextList();
						MessageTypeTooltips[] tips = {
								MessageTypeTooltips.TIPS_INVLOG_STARTUP_1,
								MessageTypeTooltips.TIPS_INVLOG_STARTUP_2,
								MessageTypeTooltips.TIPS_INVLOG_STARTUP_3,
								MessageTypeTooltips.TIPS_MANAGE_PREFERENCES
						};
						TooltipMessageType.INVLOG_STARTUP.open(tips, 0);
					} else if (!event.getResult().isOK()) {

						PluginUtils
								.showWarning(
										MessageTypeInvlog.TITLE_SESSION_FAILURE
												.getMessage(),
										MessageTypeInvlog.ERROR_SESSION_INIT
												.getMessage());
					}
				}
			});

			provider.setSession(session);
			config = new IInvestigationLogConfiguration(session, provider);
			config.setDoubleClickStrategies(this.doubleClickStrategies);
			setSourceViewerConfiguration(config);
		} catch (CoreException e) {
			// trigger deletion of log file
			handleInitialisationFailure(
					MessageTypeInvlog.ERROR_CREATE_LOG.getMessage(), e);
			return;
		}
		super.doSetInput(this.iddefile);
		this.setDocument(provider.getDocument());
		setCursorPosition(-1);
	}

	// A value of -1, or any value past the end, puts the cursor at the end of the document; with a
	// length of 120, both -1 and 200 place it at 120.
	public void setCursorPosition(int pos) {
		if ((pos != -1) && (pos <= this.getDocument().getLength())) {
			selectAndReveal(pos, 0);
		} else {
			selectAndReveal(this.getDocument().getLength(), 0);
		}
	}

	private void setDocument(IDocument document) {
		this.doc = document;
	}

	private IDocument getDocument() {
		return this.doc;
	}

	// Handle initialisation failure, primarily by deleting any partially
	// initialised log
	// file
	private void handleInitialisationFailure(String message, Throwable thr)
			throws CoreException {
		if ((iddefile != null) && (iddefile.exists())) {
			if (isNewFile) {
				IFile file = iddefile.getFile();
				file.delete(true, null);
				PluginUtils.showWarning(MessageTypeInvlog.ERROR_CREATE_LOG
						.getMessage(), message);
			}
		}

		if (thr == null) {
			throw new PartInitException(
					MessageTypeInvlog.ERROR_CREATE_LOG.getMessage());
		}
		throw new PartInitException(
				MessageTypeInvlog.ERROR_CREATE_LOG.getMessage(), thr);
	}

	// Determine URL of core or log file, and ensure such a file exists (and
	// create it if not).
	private void configureInputFile(IEditorInput editorInput)
			throws CoreException {
		IDDEFileEditorInput iddeFileInput = null;
		if (editorInput instanceof FileEditorInput) {
			iddeFileInput = new IDDEFileEditorInput(
					(FileEditorInput) editorInput, new SecureFile(
							((FileEditorInput) editorInput).getFile()));
		} else if (editorInput instanceof IDDEFileEditorInput)
			iddeFileInput = (IDDEFileEditorInput) editorInput;
		// This check comes after the wrapping because iddeFileInput stays null for any other input
		// type, which DataFile must never receive.
		if ((!(editorInput instanceof IDDEFileEditorInput))
				&& (!(editorInput instanceof FileEditorInput))) {
			IStatus status = new PluginStatus(
					MessageTypeInvlog.ERROR_FILE_EDITOR.getMessage());
			throw new CoreException(status);
		}

		try {
			switch (DataFile.isEditorFile(iddeFileInput)) {
			// This is already a known log file, so use the normal opening
			// mechanism
			case TYPE_FILE:
				this.iddefile = iddeFileInput;
				this.connectionURL = DataFile.getCoreFile(iddefile)
						.getRawLocationURI().toURL();
				break;
			// This is a link (either to a log or a core)
			case TYPE_LINK:
				this.iddefile = iddeFileInput;
				this.connectionURL = DataFile.getLinkedCore(iddeFileInput
						.getFile());
				break;
			// The type of this file is not known, so use an existing log for
			// it or create a new one
			case TYPE_NONE:
			case TYPE_FILE_UNKNOWN:
				// Attempt to find already-created versions
				IFile file = DataFile.getEditorFile(iddeFileInput
						.getFileEditorInput());
				if ((file == null) || (!file.exists())) {
					// No log exists yet, so create a new one
					this.isNewFile = true;
					file = DataFile.createNewEditorFromCoreFile(iddeFileInput
							.getFileEditorInput(), null);
					this.iddefile = new IDDEFileEditorInput(
							new FileEditorInput(file), (SecureFile) file);
				} else if ((file == null) || (!file.exists())) {
					IStatus status = new PluginStatus(
							MessageTypeInvlog.ERROR_UNKNOWN_CONTENTS
									.getMessage(file.getName()));
					throw new CoreException(status);
				} else {
					// A log already exists - so attempt to open it.
					iddefile = new IDDEFileEditorInput(new FileEditorInput(
							file), new SecureFile(file));
				}
				// In this branch the core URL always comes from the log that was just chosen or
				// created, not from the file that was opened.
				this.connectionURL = DataFile.getCoreFile(this.iddefile)
						.getRawLocationURI().toURL();
				break;
			default:
				break;
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_INPUT_CONFIG
					.getMessage(e.getMessage()), e);
			IStatus status = new PluginStatus(
					MessageTypeInvlog.ERROR_INPUT_CONFIG.getMessage(e
							.getMessage()));
			throw new CoreException(status);
		}

		// A missing URL would leave the session nowhere to connect, so the editor refuses to open.
		if (this.connectionURL == null) {
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_INVALID_LINK
					.getMessage());
			IStatus status = new PluginStatus(
					MessageTypeInvlog.ERROR_INVALID_LINK.getMessage());
			throw new CoreException(status);
		}

	}

	// Close the session when the editor is closed.
	@Override
	public void dispose() {
		if (session != null) {
			// The session is closed in a background job so that closing the editor does not block
			// the UI; the listener is removed at once, before that job runs.
			Job sessionCloseJob = new Job(
					MessageTypeView.CLOSE_SESSIONS.getMessage(connectionURL)) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					session.close();
					return Status.OK_STATUS;
				}

			};
			sessionCloseJob.schedule();
		}
		IDDEEventService.getService().removeListener(this);
		super.dispose();
	}

	public Logger getLogger() {
		return logger;
	}

	public SessionAdapter getSession() {
		return session;
	}

	// Create and register the editor actions
	@Override
	protected void createActions() {
		// The superclass creates the standard text actions first, and the editor's own actions are
		// registered after them.
		super.createActions();
		setContentAssist();
		setExecuteAction();
		setExecute2Action();
		setOpenConsoleAction();
		setOpenPluginMgrAction();
	}

	// Content assist is wired to the standard proposals command id, so the usual key binding
	// triggers it. Marking it state-dependent lets its enablement follow the editor state, for
	// example when the editor is read-only.
	private void setContentAssist() {
		ContentAssistResourceBundle bundle = new ContentAssistResourceBundle();
		IAction action = new ContentAssistAction(bundle,
				"ContentAssistProposal.", this); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
		setAction("ContentAssistProposal", action); //$NON-NLS-1$
		markAsStateDependentAction("ContentAssistProposal", true); //$NON-NLS-1$
	}

	private void setOpenConsoleAction() {
		actionOpenConsole = new Action() {
			@Override
			public void run() {
				// The JavaScript console view is opened by its id; the action changes no editor
				// state.
				PluginUtils.openView("com.ibm.java.diagnostics.idde.views.jsconsole.JSConsoleView"); //$NON-NLS-1$
			}
		};
		actionOpenConsole.setText(MessageTypeInvlog.OPEN_JSCONSOLE_TEXT
				.getMessage());
		actionOpenConsole.setToolTipText(MessageTypeInvlog.OPEN_JSCONSOLE_TIP
				.getMessage());
	}

	private void setOpenPluginMgrAction() {
		actionOpenPluginMgr = new Action() {

			@Override
			public void run() {
				// Moving to PLUGIN_EXEC makes the next reply refresh the plugin manager view, and
				// it stays that way until a command run sets COMMAND_EXEC again.
				pluginMgr = (PluginManagerView) PluginUtils
						.openView("com.ibm.java.diagnostics.idde.views.plugins.PluginManagerView"); //$NON-NLS-1$
				state = EditorState.PLUGIN_EXEC;
				pluginMgr.setFocus();
			}
		};
		actionOpenPluginMgr.setText(MessageTypeInvlog.OPEN_PLUGINMGR_TEXT
				.getMessage());
		actionOpenPluginMgr.setToolTipText(MessageTypeInvlog.OPEN_PLUGINMGR_TIP
				.getMessage());
	}

	// The Execute action finds the command text and calls invokeCommand with -1, so the annotation
	// is placed at the end of the document. With no selection, it takes the text from the start of
	// the line to the cursor; with a selection, it takes the selected text. For example, the line
	// "see !dumpall 0x1" with the cursor at its end gives "!dumpall 0x1".
	private void setExecuteAction() {
		actionExecute = new Action() {

			@Override
			public void run() {
				String command = null;
				try {
					synchronized (provider) {
						IDocument document = provider.getDocument();

						// Find the current selection
						ITextSelection selectedRegion = (ITextSelection) getSelectionProvider()
								.getSelection();

						// An empty selection means a bare cursor, so only the part of the line
						// before the cursor is treated as the command.
						if (selectedRegion.isEmpty()
								|| (selectedRegion.getLength() == 0)) {
							IRegion region = document
									.getLineInformation(selectedRegion
											.getStartLine());
							if (region.getLength() == 0) {
								PluginUtils
										.showWarning(
												MessageTypeInvlog.TITLE_NO_COMMAND
														.getMessage(),
												MessageTypeInvlog.NO_COMMAND_EMPTYLINE
														.getMessage());

								return;
							}
							command = document.get(region.getOffset(),
									selectedRegion.getOffset()
											- region.getOffset());
						} else {
							command = selectedRegion.getText();
						}

						if (command.length() == 0) {
							PluginUtils
									.showWarning(
											MessageTypeInvlog.TITLE_NO_COMMAND
													.getMessage(),
											MessageTypeInvlog.NO_COMMAND_CURSOR_START
													.getMessage());

							return;
						}
						// Extract the relevant part of the command (i.e. iterating
						// backwards from the cursor until we find the ! symbol).
						int index = command.length() - 1;
						// The scan stops at index 0 without testing it, so text with no '!' is
						// kept whole; "abc" stays "abc" and is then rejected by the check below.
						while (index > 0) {
							char c = command.charAt(index);
							if (c == '!') {
								break;
							}
							index--;
						}
						command = command.substring(index).trim();

						// The text must be '!' followed directly by a non-blank character; "!"
						// alone and "! cmd" both produce the no-command warning.
						if ((command.length() > 1) && (command.charAt(0) == '!')
								&& (!Character.isWhitespace(command.charAt(1)))) {
							invokeCommand(command, -1);
						} else {
							PluginUtils.showWarning(
									MessageTypeInvlog.TITLE_NO_COMMAND
											.getMessage(),
									MessageTypeInvlog.NO_COMMAND.getMessage());

							return;
						}
					}

				} catch (BadLocationException e) {
					logger.log(Level.WARNING,
							MessageTypeInvlog.ERROR_COMMAND_FAILED
									.getMessage(), e);
					PluginUtils
							.showWarning(
									MessageTypeInvlog.ERROR_COMMAND_FAILED
											.getMessage(),
									MessageTypeInvlog.ERROR_COMMAND_CHECKLOG
											.getMessage(e.getMessage()));
				} catch (Exception e) {
					logger.log(Level.WARNING,
							MessageTypeInvlog.ERROR_COMMAND_FAILED
									.getMessage(), e);
					PluginUtils.showWarning(
							MessageTypeInvlog.ERROR_COMMAND_FAILED.getMessage(),
							MessageTypeInvlog.ERROR_COMMAND_FAILED
									.getMessage(e.getMessage()));
				}
			}
		};
		actionExecute
				.setActionDefinitionId("com.ibm.java.diagnostics.idde.editors.invlog.commands.execute"); //$NON-NLS-1$
		// Registering with the key binding service lets the execute command's key binding run this
		// action.
		getSite().getKeyBindingService().registerAction(actionExecute);
		actionExecute.setText(MessageTypeInvlog.EXECUTE_TEXT.getMessage());
		actionExecute.setToolTipText(MessageTypeInvlog.EXECUTE_TIP.getMessage());
	}

	// Execute2 uses the same extraction but records the document offset of the '!', so
	// invokeCommand annotates the command where it stands instead of searching the end of the
	// document.
	private void setExecute2Action() {
		actionExecute2 = new Action() {

			@Override
			public void run() {
				String command = null;
				try {
					synchronized (provider) {
						IDocument document = provider.getDocument();

						// Find the current selection
						ITextSelection selectedRegion = (ITextSelection) getSelectionProvider()
								.getSelection();
						int insertPos = 0;
						if (selectedRegion.isEmpty()
								|| (selectedRegion.getLength() == 0)) {
							IRegion region = document
									.getLineInformation(selectedRegion
											.getStartLine());
							// For a bare cursor, the count starts at the line start, because the
							// command text also starts there.
							insertPos = region.getOffset();

							if (region.getLength() == 0) {
								PluginUtils
										.showWarning(
												MessageTypeInvlog.TITLE_NO_COMMAND
														.getMessage(),
												MessageTypeInvlog.NO_COMMAND_EMPTYLINE
														.getMessage());

								return;
							}
							command = document.get(region.getOffset(),
									selectedRegion.getOffset()
											- region.getOffset());
						} else {
							command = selectedRegion.getText();
							insertPos = selectedRegion.getOffset();
						}

						if (command.length() == 0) {
							PluginUtils
									.showWarning(
											MessageTypeInvlog.TITLE_NO_COMMAND
													.getMessage(),
											MessageTypeInvlog.NO_COMMAND_EMPTYLINE
													.getMessage());

							return;
						}

						// Extract the relevant part of the command (i.e. iterating
						// backwards from the cursor until we find the ! symbol).
						int index = command.length() - 1;
						while (index > 0) {
							char c = command.charAt(index);
							if (c == '!') {
								break;
							}
							index--;
						}
						command = command.substring(index).trim();

						// For example, a line starting at offset 100 holding "x !cmd" has its '!'
						// at index 2, which gives an insert position of 102.
						insertPos += index;
						if ((command.length() > 1) && (command.charAt(0) == '!')
								&& (!Character.isWhitespace(command.charAt(1)))) {
							invokeCommand(command, insertPos);
						} else {
							PluginUtils.showWarning(
									MessageTypeInvlog.TITLE_NO_COMMAND
											.getMessage(),
									MessageTypeInvlog.NO_COMMAND.getMessage());
							return;
						}
					}

				} catch (BadLocationException e) {
					logger.log(Level.WARNING,
							MessageTypeInvlog.ERROR_COMMAND_FAILED
									.getMessage(), e);
					PluginUtils
							.showWarning(
									MessageTypeInvlog.ERROR_COMMAND_FAILED
											.getMessage(),
									MessageTypeInvlog.ERROR_COMMAND_CHECKLOG
											.getMessage(e.getMessage()));
				} catch (Exception e) {
					logger.log(Level.WARNING,
							MessageTypeInvlog.ERROR_COMMAND_FAILED
									.getMessage(), e);
					PluginUtils
							.showWarning(
									MessageTypeInvlog.ERROR_COMMAND_FAILED
											.getMessage(),
									MessageTypeInvlog.ERROR_COMMAND_CHECKLOG
											.getMessage(e.getMessage()));
				}
			}
		};
		actionExecute2
				.setActionDefinitionId("com.ibm.java.diagnostics.idde.editors.invlog.commands.execute2"); //$NON-NLS-1$
		getSite().getKeyBindingService().registerAction(actionExecute2);
		actionExecute2.setText(MessageTypeInvlog.EXECUTE_TEXT.getMessage());
		actionExecute2.setToolTipText(MessageTypeInvlog.EXECUTE_TIP.getMessage());

	}

	// The placeholder is inserted after the command, a DDRAnnotation is added over the command,
	// the context prefix and the placeholder, a newline is appended, and an ExecuteJob is
	// scheduled. Commands the DTFJ dictionary rejects stop here with only an information dialog,
	// and any exception ends in a generic warning.
	public void invokeCommand(String commandText, int annotationPosition) {
		try {
			if ((commandText == null) || (commandText.length() == 0)) {
				PluginUtils.showWarning(
						MessageTypeInvlog.TITLE_MISSING_COMMAND.getMessage(),
						MessageTypeInvlog.MISSING_COMMAND.getMessage());
				return;
			}

			if (!isDTFJCommandSupported(commandText)) {
				return;
			}

			synchronized (provider) {

				int commandLength = commandText.length();

				// if we don't have an annotation to build on, create one:
				if (annotationPosition == -1) {
					// The scan goes backwards past trailing whitespace to find where the text
					// really ends, so a command typed at the end and followed by blank lines is
					// found rather than appended again.
					int i = getDocument().getLength();
					// start searching from the end (ignore any subsequent
					// whitespace:
					while (Character.isWhitespace(getDocument().getChar(--i)))
						;
					// go one beyond whitespace:
					i++;
					String checkAgainst = getDocument().get(
							i - commandText.length(), commandText.length());
					// was this command appended ? if so we use the command start
					// position to create the annotation:
					if (commandText.equals(checkAgainst)) {
						// The command is already the last text in the document, so the annotation
						// starts where it begins.
						annotationPosition = i - commandText.length();
					} else {
						// we didn't find the command at the end of the document. So,
						// we'll append it:
						getDocument().replace(getDocument().getLength(), 0,
								commandText);
						annotationPosition = getDocument().getLength()
								- commandLength;
					}
				}

				// A context prefix is written into the line whenever more than one context is
				// listed or the session reports more than one possible context element.
				if (hasMultipleContexts()
						|| session.getNumPossibleContextElements() > 1) {
					// we have multi-context support, what context was used when the
					// command was issued ?

					CommandLine cl = new CommandLine(commandText);
					// does the user see the context text ? (this is true if the
					// command contains the [#:#] as the first element)
					if (cl.containsContext()) {
						// we do not mess with their line of text - they have provided
						// the context to use:
						this.contextInfo = ""; //$NON-NLS-1$
					} else {
						// For example, with "!foo a b" and current context "2:1", the four
						// characters " a b" after "!foo" become "[2:1] a b", which gives
						// "!foo[2:1] a b"; a command without arguments just gets "[2:1]" inserted
						// after its name.
						StringBuilder sb = new StringBuilder();
						sb.append("[").append(session.getCurrentContextString()) //$NON-NLS-1$
								.append("]"); //$NON-NLS-1$
						this.contextInfo = sb.toString();

						// lineMinusCommandName could be '', depending on whether
						// they
						// typed parameters!

						int lengthOfDataToReplace = cl.getLineMinusCommandName()
								.length();
						if (lengthOfDataToReplace == 0) {
							getDocument().replace(
									(annotationPosition + cl.getCommandName()
											.length()), 0, this.contextInfo);
						} else {
							getDocument().replace(
									(annotationPosition + cl.getCommandName()
											.length()),
									cl.getLineMinusCommandName().length() + 1,
									(this.contextInfo + " " + cl //$NON-NLS-1$
											.getLineMinusCommandName()));
						}
					}
				} else {
					this.contextInfo = ""; //$NON-NLS-1$
				}

				// move selection position to end of new line and display
				// this before the command is run asynchronously:

				int positionAtEndOfAnnotation = (annotationPosition + commandText
						.length()) + contextInfo.length();

				// make room for update message
				getDocument().replace(positionAtEndOfAnnotation, 0,
						updateMessage);

				// The cursor moves past the placeholder before the job starts, so the user sees
				// the pending state at once.
				selectAndReveal(
						positionAtEndOfAnnotation + updateMessage.length(), 0);
				int lengthOfAnnotation = (commandText.length()
						+ contextInfo.length() + updateMessage.length());
				Position pos = new Position(annotationPosition,
						lengthOfAnnotation);
				DDRAnnotation annotation = new DDRAnnotation(commandText, pos);
				annotationModel.addAnnotation(annotation, pos);
				// The newline is added at the very end of the document, after the annotation, so
				// the next command starts on a fresh line.
				getDocument().replace(getDocument().getLength(), 0, "\n"); //$NON-NLS-1$

				// The job gets the text without the inserted prefix, so it runs in the session's
				// current context, the same one written into the prefix.
				ExecuteJob job = new ExecuteJob(commandText, annotation);
				job.schedule();
			}
		} catch (Exception e) {

			logger.log(Level.WARNING,
					MessageTypeInvlog.TITLE_ERROR_COMMAND.getMessage(), e);
			PluginUtils.showWarning(
					MessageTypeInvlog.TITLE_ERROR_COMMAND.getMessage(),
					MessageTypeInvlog.ERROR_COMMAND.getMessage());

		}
	}

	// Strips one leading '!' and asks the dictionary about the rest, arguments included, so "!foo
	// a" is checked as "foo a". The caller must pass non-empty text, since the first character is
	// read at once.
	private boolean isDTFJCommandSupported(String commandText) {
		// Remove leading ! if present
		if (commandText.charAt(0) == '!') {
			commandText = commandText.substring(1);
		}

		DTFJCommandDictionary cmds = getDTFJCommandDictionary();

		if (cmds.isCommandSupported(commandText)) {
			return true;
		}

		PluginUtils.showInformation(
				MessageTypeInvlog.TITLE_UNSUPPORTED_COMMAND.getMessage(),
				MessageTypeInvlog.UNSUPPORTED_COMMAND
						.getMessage(commandText));

		return false;
	}

	// The dictionary comes from the Library for the current session and is fetched only on first
	// use.
	private DTFJCommandDictionary getDTFJCommandDictionary() {
		if (dtfjcmds == null) {
			Library lib = Library.getInstance(this.session);
			dtfjcmds = lib
					.getDictionary(DTFJCommandDictionary.class);
		}
		return dtfjcmds;
	}

	// Runs a command on the calling thread in the session's current context and waits until the
	// server returns data or fails, sleeping one second between polls. The data itself is not
	// written to the document; a failure shows a warning.
	public void executeCommand(String command) {
		state = EditorState.COMMAND_EXEC;

		String path = PluginCommandUtils.encodeCommandLine(command);
		boolean hasData = false;
		boolean cancel = false;

		while ((!hasData) && (!cancel)) {
			OpResult result = session.executeInCurrentContext(path);
			switch (result.getResult()) {
			case OK:
				// fall-through also
			case OK_RESTORING_CONNECTION:
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					cancel = true;
				}
				break;
			case OK_WITHDATA:
				hasData = true;
				break;
			default:
				logger.warning(MessageTypeInvlog.ERROR_COMMAND_FAILED
						.getMessage()
						+ result.getData());
				PluginUtils
						.showWarning(
								MessageTypeInvlog.ERROR_COMMAND_FAILED
										.getMessage(),
								MessageTypeInvlog.ERROR_COMMAND_CHECKLOG
										.getMessage("")); //$NON-NLS-1$
				cancel = true;
			}
		}
	}

	// Once the viewer is created, install projection support and restore
	// annotations, markers and hovers.
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// The cast holds because createSourceViewer always builds a ProjectionViewer.
		viewer = (ProjectionViewer) getSourceViewer();

		projectionSupport = new ProjectionSupport(viewer,
				getAnnotationAccess(), getSharedColors());
		projectionSupport
				.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error"); //$NON-NLS-1$
		projectionSupport
				.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning"); //$NON-NLS-1$
		// Both annotation types are registered as summarizable before install, so a collapsed fold
		// can still show that it hides errors or warnings.
		projectionSupport.install();

		// TOGGLE turns projection mode on, which enables folding before annotations are restored.
		viewer.doOperation(ProjectionViewer.TOGGLE);
		// The version check picks a standalone model on older platform releases and the viewer's
		// own projection model otherwise.
		if ((EclipseVersion.major == 3) && (EclipseVersion.minor <= 4)) {
			this.annotationModel = new ProjectionAnnotationModel();
		} else {
			this.annotationModel = viewer.getProjectionAnnotationModel();
		}

		// The annotations are restored before the markers because both need the annotation model
		// and the document set up by this point.
		restoreAnnotations();
		restoreMarkers();

		// Each content type that the scanner can describe gets its hover installed on the viewer.
		for (String contentType : provider.getContentTypes()) {
			ITextHover hover = provider.getScanner()
					.getHoverForContentType(contentType);
			if (hover != null) {
				getSourceViewer().setTextHover(hover, contentType);
			}
		}
	}

	// Rebuilds collapsed folds from the regions the provider saved, merging runs of the same type
	// that follow each other directly. For example, (0,10,A), (10,5,A), (20,4,A) and (24,3,B) give
	// three folds: (0,15), (20,4) and (24,3).
	private void restoreAnnotations() {
		// go through saved annotations and update model:
		Position pos = null;
		String currentContentType = ""; //$NON-NLS-1$
		for (ITypedRegion region : provider.getAnnotations()) {
			// first time ?
			if (pos == null) {
				pos = new Position(region.getOffset(), region.getLength());
				currentContentType = region.getType();
				continue;

			}
			// is this a region of the same type ?
			int nextPos = pos.getOffset() + pos.getLength();
			// A region extends the current run only if it has the same type and starts exactly
			// where the run ends; a gap or a type change closes the run.
			if (region.getType().equals(currentContentType)
			// directly follows last region:
					&& (nextPos == region.getOffset())) {
				// add length of region to length of pos:
				pos.setLength(pos.getLength() + region.getLength());
				continue;
			}

			// add annotation for last region:
			ProjectionAnnotation annotation = new ProjectionAnnotation();
			annotation.markCollapsed();
			annotationModel.addAnnotation(annotation, pos);

			// start a new position
			pos = new Position(region.getOffset(), region.getLength());
			currentContentType = region.getType();

		}

		// do we have one left to save ?
		if (pos != null) {
			ProjectionAnnotation annotation = new ProjectionAnnotation();
			annotation.markCollapsed();
			annotationModel.addAnnotation(annotation, pos);
		}
	}

	@Override
	protected ISourceViewer createSourceViewer(Composite parent,
			IVerticalRuler ruler, int styles) {
		// The viewer has to be a ProjectionViewer for the folding set up in createPartControl.
		ISourceViewer viewer = new ProjectionViewer(parent, ruler,
				getOverviewRuler(), isOverviewRulerVisible(), styles);

		// ensure decoration support has been created and configured.
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	// Provide the outline view for this editor.
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class required) {
		if (IContentOutlinePage.class.equals(required)) {
			// The outline page is created once, linked to the provider, and reused; choosing an
			// OutlineNode moves the cursor to that node's offset.
			if (outline == null) {
				outline = new InvestigationLogContentOutline();
				outline.attach(provider);
				outline
						.addSelectionChangedListener(new ISelectionChangedListener() {
							@Override
							public void selectionChanged(
									SelectionChangedEvent event) {
								if (!(event.getSelection() instanceof TreeSelection)) {
									return;
								}
								TreeSelection selection = (TreeSelection) event
										.getSelection();
								if (selection.getFirstElement() == null) {
									return;
								}
								if (selection.getFirstElement() instanceof OutlineNode) {
									OutlineNode obj = (OutlineNode) selection
											.getFirstElement();
									selectAndReveal(obj.getOffset(), 0);
								}
							}
						});
			}
			return outline;
		}
		return super.getAdapter(required);
	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		// The switch-context submenu is live only when more than one context is known; otherwise a
		// disabled item with the same label keeps the menu layout the same.
		if (hasMultipleContexts()) {
			MenuManager contextMenu = new MenuManager(
					MessageTypeInvlog.SWITCH_CONTEXT.getMessage(), Activator
							.getImageDescriptor("icons/ui_repository/javafile_obj.gif"), null) { //$NON-NLS-1$

				@Override
				public boolean isEnabled() {
					if (contextList.size() > 1) {
						return true;
					}
					return false;
				}
			};
			for (SwitchContextAction action : contextList) {
				// The current context is marked by comparing only the first element of each
				// context id.
				if (action.getCtxid()[0] == session.getCurrentContext()[0]) {
					action
							.setImageDescriptor(Activator
									.getImageDescriptor("icons/ui_repository/testok.gif")); //$NON-NLS-1$
				} else {
					action.setImageDescriptor(null);
				}
				contextMenu.add(action);
			}
			menu.add(contextMenu);
		} else {

			menu.add(DisabledMenuItem.getInstance(
					MessageTypeInvlog.SWITCH_CONTEXT.getMessage(),
					"icons/ui_repository/javafile_obj.gif")); //$NON-NLS-1$
		}

		MenuManager formatMenu = new MenuManager("Format", Activator //$NON-NLS-1$
				.getImageDescriptor("icons/ui_repository/javafile_obj.gif"), //$NON-NLS-1$
				null);
		// Each Format value gets an action; its check image is worked out each time the menu asks,
		// so it always shows the session's format at that moment.
		for (final Format format : Format.values()) {
			Action formatAction = new Action() {
				public ImageDescriptor getImageDescriptor() {
					if (session.getFormat().equals(format)) {
						return Activator
								.getImageDescriptor("icons/ui_repository/testok.gif"); //$NON-NLS-1$
					}
					return null;
				}

				public String getText() {
					return format.name();
				}

				public void run() {
					session.setFormat(format);
				}
			};
			formatMenu.add(formatAction);
		}
		menu.add(formatMenu);
		// The plugin manager entry is added here, and the superclass adds its standard items last.
		menu.add(actionOpenPluginMgr);

		super.editorContextMenuAboutToShow(menu);
	}

	// Finds the command on the cursor's line by scanning back to '!', then adds one menu action
	// for each DataContext annotation in contextCommands whose appliesTo attribute matches the
	// command name or is "*".
	private void addContextSensitiveMenuActions(IMenuManager menu) {
		// try and get the whole line
		ISelection sel = this.doGetSelection();
		if (!(sel instanceof TextSelection)) {
			return;
		}
		TextSelection tsel = (TextSelection) sel;
		String commandName = null;

		String commandText = null;

		try {
			synchronized (provider) {

				// Work backwards to !
				int i = tsel.getOffset();
				// searching backwards - if we start on the final character, go
				// back one:
				if (i == getDocument().getLength()) {
					i--;
				}
				char c = getDocument().getChar(i);
				// The scan stops at a '!', at a line break or at offset 0, so a command is looked
				// for only on the cursor's own line.
				while ((i > 0) && (c != '!') && (c != '\n')) {
					c = getDocument().getChar(--i);
				}

				if (c != '!') {
					return;
				}
				// get past the '!':
				i++;
				// The command text is the offset from the '!'
				int line = getDocument().getLineOfOffset(tsel.getOffset());
				int len = getDocument().getLineLength(line);
				// The length runs from just after the '!' to the end of the line. For example,
				// with a line offset of 200, a line length of 30 and the '!' at 210, the text read
				// is get(211, 19), trimmed of its line delimiter.
				commandText = getDocument().get(i,
						len - (i - getDocument().getLineOffset(line))).trim();
				String[] parts = commandText.split(" "); //$NON-NLS-1$
				commandName = parts[0];

			}
		} catch (Exception e1) {
			logger.log(Level.WARNING, e1.getMessage(), e1);
			return;
		}
		if ((contextCommands == null) || !contextCommands.isOK()) {
			return;
		}
		String xpath = String
				.format(
						"//ext/annotations/annotation[@class=\"%s\" and (@appliesTo=\"%s\" or @appliesTo=\"*\")]", DataContext.class.getName(), commandName); //$NON-NLS-1$

		try {
			NodeList nodes = (NodeList) contextCommands.xpath(xpath,
					XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); ++i) {
				NamedNodeMap attributes = nodes.item(i).getAttributes();
				// A matching annotation node has to carry both a commandName and a text attribute;
				// a missing one raises an exception, which ends in the context-menu warning.
				String cname = attributes.getNamedItem("commandName") //$NON-NLS-1$
						.getNodeValue();
				String text = attributes.getNamedItem("text").getNodeValue(); //$NON-NLS-1$
				Action action = createContextAction(cname, commandText, text);
				menu.add(action);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,
					MessageTypeInvlog.TITLE_CONTEXT_MENU_ERROR.getMessage(), e);
			PluginUtils.showWarning(
					MessageTypeInvlog.TITLE_CONTEXT_MENU_ERROR.getMessage(),
					MessageTypeInvlog.CONTEXT_MENU_ERROR.getMessage());
		}
	}

	// The action appends "commandName commandText" to the end of the document and runs it
	// synchronously through executeCommand; the annotation text serves as both label and tooltip.
	private Action createContextAction(final String commandName,
			final String commandText, String tooltip) {
		Action action = new Action() {
			String text = commandName + " " + commandText; //$NON-NLS-1$

			@Override
			public void run() {
				try {
					synchronized (provider) {
						getDocument().replace(getDocument().getLength(), 0,
								text);
					}
				} catch (BadLocationException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
				executeCommand(text);
			}
		};
		action.setText(tooltip);
		action.setToolTipText(tooltip);
		return action;
	}

	// Scans the reply text that was just inserted, one line at a time. The first "!cmd 0x..."
	// match on each line gets a transient problem marker if its address is zero, or a
	// higher-severity one if the address lies outside every memory range of the reply's context. A
	// span that runs past the end of the document is skipped.
	private void validateResponse(String context, int startPos, int endPos) {
		try {
			IResource resource = (IResource) getEditorInput().getAdapter(
					IResource.class);
			// Get received block
			int lineOffset = startPos;
			int currentLine = getDocument().getLineOfOffset(lineOffset);
			if (endPos > getDocument().getLength()) {
				return;
			}
			String docText = getDocument().get(startPos, endPos - startPos);

			// Scans document line by line and looks for something that looks
			// like hexadecimal number
			// On every successful find we will get matched region and compare it
			// against address range list
			// which describes current context
			BufferedReader inp = new BufferedReader(new StringReader(docText));
			String line = null;

			// NOTE regex excludes all commands starting from !j9x
			Pattern pattern = Pattern
					.compile("\\!(?!j9x)[a-zA-Z0-9]+\\s+0x[a-fA-F0-9]{1,16}"); //$NON-NLS-1$
			while ((line = inp.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.find()) {
					String region = matcher.group();
					// The address is whatever follows the last space in the match, so "!foo
					// 0x10" gives "0x10".
					int startAddrIndex = region.lastIndexOf(' ');
					String addr = region.substring(startAddrIndex + 1);
					long address = NumberUtils.toLong(addr);
					// Any number of zeroes equals to null
					if (0 == address) {
						IMarker marker = resource
								.createMarker("org.eclipse.core.resources.problemmarker"); //$NON-NLS-1$
						marker.setAttribute("transient", true); //$NON-NLS-1$
						marker.setAttribute("lineNumber", currentLine); //$NON-NLS-1$
						marker.setAttribute("severity", 1); // $NON-NLS-1$
						marker.setAttribute("charStart", lineOffset //$NON-NLS-1$
								+ matcher.start());
						marker.setAttribute("charEnd", lineOffset + matcher.end()); //$NON-NLS-1$
						marker.setAttribute("location", resource.getFullPath() //$NON-NLS-1$
								.toString());
						marker.setAttribute("message", MessageTypeInvlog.NULL_POINTER //$NON-NLS-1$
								.getMessage());

					}
					// Check if address is in any of memory ranges
					else if (!isAddressValid(context, address)) {
						// If not create error marker
						IMarker marker = resource
								.createMarker("org.eclipse.core.resources.problemmarker"); //$NON-NLS-1$
						marker.setAttribute("transient", true); //$NON-NLS-1$
						marker.setAttribute("lineNumber", currentLine); //$NON-NLS-1$
						marker.setAttribute("severity", 2); // $NON-NLS-1$
						marker.setAttribute("charStart", lineOffset //$NON-NLS-1$
								+ matcher.start());
						marker.setAttribute("charEnd", lineOffset + matcher.end()); //$NON-NLS-1$
						marker.setAttribute("location", resource.getFullPath() //$NON-NLS-1$
								.toString());
						marker.setAttribute("message", MessageTypeInvlog.INVALID_ADDRESS //$NON-NLS-1$
								.getMessage());
					}
				}
				// The lines read back from docText line up with document lines from startPos
				// onwards, so counting lines here keeps lineOffset in step.
				currentLine++;
				lineOffset = getDocument().getLineOffset(currentLine);
			}
		} catch (Exception e) {
			logger
					.log(
							Level.WARNING,
							MessageTypeInvlog.ERROR_SERVER_VALIDATION
									.getMessage(), e);
		}
	}

	// Looks up the ranges for the first part of the context id, fetching "process/<ctx>/memory"
	// from the session the first time a context is seen and caching the result.
	private boolean isAddressValid(String context, long address) {
		// Keep only the first element of a context id such as '18:1'
		String[] ctx = context.split(":"); //$NON-NLS-1$
		if (ctx.length > 1) {
			// ctx[0] should have only context number
			context = ctx[0];
		}
		// We cache memory ranges
		if (!ranges.containsKey(context)) {

			String cmd = String.format(
					"process/%s/memory", context); //$NON-NLS-1$
			OpResult result = session.execute(cmd);

			ArrayList<IMemoryRange> memory = new ArrayList<IMemoryRange>();
			if (!result.isOK()) {
				PluginUtils
						.showWarning(
								MessageTypeInvlog.ERROR_NO_RANGE.getMessage(),
								MessageTypeInvlog.ERROR_NO_CONTEXT_MEMORY
										.getMessage(context));
				logger.warning(MessageTypeInvlog.ERROR_NO_RANGE.getMessage()
						+ result.getData());
				// After a failed request, an empty list is cached for that context and this call
				// returns false; later calls find the empty list through the check below.
				ranges.put(context, memory);
				// Nothing to do
				return false;
			} else {
				try {
					NodeList nodes = (NodeList) result.xpath("//range", //$NON-NLS-1$
							XPathConstants.NODESET);

					// Each range is parsed on its own, so one entry that lacks an attribute or has
					// an unreadable number is logged and skipped without dropping the others.
					for (int i = 0; i < nodes.getLength(); ++i) {
						try {

							NamedNodeMap attribs = nodes.item(i)
									.getAttributes();

							Node attrib = attribs.getNamedItem("baseAddress"); //$NON-NLS-1$
							long baseAddress = getNumberFromString(attrib
									.getNodeValue());

							attrib = attribs.getNamedItem("size"); //$NON-NLS-1$
							long size = getNumberFromString(attrib
									.getNodeValue());

							attrib = attribs.getNamedItem("name"); //$NON-NLS-1$
							String name = attrib.getNodeValue();

							MemoryRange range = new MemoryRange(null,
									baseAddress, size, name);
							memory.add(range);

						} catch (Exception e) {
							logger
									.log(
											Level.WARNING,
											MessageTypeInvlog.ERROR_PARSE_ADDRESS
													.getMessage(nodes.item(i)),
											e);

						}
					}
					ranges.put(context, memory);
				} catch (XMLProcessingException e) {
					logger.log(Level.WARNING, MessageTypeInvlog.ERROR_NO_RANGE
							.getMessage(), e);
					// Nothing to do
				}
			}
		}

		ArrayList<IMemoryRange> contextRange = ranges.get(context);
		// With no known ranges, every address is accepted.
		if (contextRange.size() == 0)
			return true;
		for (IMemoryRange range : contextRange) {
			if (range.contains(address)) {
				return true;
			}
		}
		return false;
	}

	// Returns 0 for null or empty text, reads hex after a "0x" in either case and decimal
	// otherwise; "0x1000" gives 4096. longValue keeps only the low 64 bits, so
	// "0xFFFFFFFFFFFFFFFF" gives -1.
	private long getNumberFromString(String string) {
		if ((string == null) || (string.length() == 0)) {
			return 0;
		}

		if (string.toLowerCase().startsWith("0x")) { //$NON-NLS-1$
			string = string.substring(2);
			BigInteger bi = new BigInteger(string, 16);
			return bi.longValue();
		}
		// otherwise parse it as a decimal number
		BigInteger bi = new BigInteger(string);
		return bi.longValue();
	}

	private void createSessionAnnotation(OpResult result) {
		IResource resource = iddefile.getFile();
		try {
			// clear previous markers
			resource
					.deleteMarkers(
							"com.ibm.java.diagnostics.idde.editors.invlog.marker.Session", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
		} catch (CoreException e) {
			logger.log(Level.WARNING,
					MessageTypeInvlog.ERROR_CLEAR_SESSION.getMessage(), e);
			return;
		}

		if (result.isOK()) {
			return;
		}

		if (result.getResult() != OpResult.ResultType.ERROR_UNRECOGNISED_FILE) {
			return;
		}

		Map<String, Object> attribs = new HashMap<String, Object>();
		attribs.put(
				"message", MessageTypeInvlog.ERROR_CONTENTS_NOT_RECOGNISED //$NON-NLS-1$
						.getMessage());
		attribs.put("severity", 2); //$NON-NLS-1$
		// The location attribute is a placeholder text ("#") rather than a document position; the
		// position comes from the line number passed below.
		attribs.put("location", "#"); //$NON-NLS-1$ //$NON-NLS-2$
		createAnnotationMarker(
				attribs,
				0,
				"com.ibm.java.diagnostics.idde.editors.invlog.error", //$NON-NLS-1$
				"com.ibm.java.diagnostics.idde.editors.invlog.marker.Session"); //$NON-NLS-1$

	}

	// Creates the marker through an undoable CreateMarkersOperation, then adds a
	// SimpleMarkerAnnotation over the given line to the provider's model for this input. Nothing
	// is shown if the document has no lines or no marker was created, and an invalid line number
	// is only logged.
	private void createAnnotationMarker(Map<String, Object> attribs,
			int lineNumber, String type, String markerType) {
		CreateMarkersOperation cmo = new CreateMarkersOperation(markerType,
				attribs, iddefile.getFile(),
				MessageTypeInvlog.ANNOTATION_MARKER.getMessage());
		cmo.setLabel(MessageTypeInvlog.CREATE_MARKER.getMessage());
		try {
			cmo.execute(new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_CREATE_MARKER
					.getMessage(), e);
			return;
		}

		if ((getDocument().getNumberOfLines() == 0)
				|| (cmo.getMarkers().length == 0)) {
			return;
		}

		try {
			IAnnotationModel model = provider
					.getAnnotationModel(getEditorInput());

			IRegion region = getDocument().getLineInformation(lineNumber);
			Position pos = new Position(region.getOffset(), region.getLength());
			SimpleMarkerAnnotation annot = new SimpleMarkerAnnotation(type,
					cmo.getMarkers()[0]);

			model.addAnnotation(annot, pos);
		} catch (Exception e) {
			logger
					.log(
							Level.WARNING,
							MessageTypeInvlog.ERROR_CREATE_ANNOTATION
									.getMessage(), e);
		}
	}

	// Reads the marker meta-tags from the document text, removes the markers of that type left
	// from earlier, and recreates one marker and annotation for each tag that adapts to
	// MarkerMetaTag, at the tag's own line.
	private void restoreMarkers() {
		List<? extends MetaTag> tags = DataFile.getMetaTags(getDocument()
				.get());
		IResource resource = iddefile.getFile();
		try {
			// clear previous markers
			resource.deleteMarkers(
					MarkerMetaTag.getMarkerType(), true,
					IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			logger.log(Level.WARNING,
					MessageTypeInvlog.ERROR_CLEAR_MARKERS.getMessage(), e);
			return;
		}
		for (MetaTag tag : tags) {
			@SuppressWarnings("unchecked")
			MarkerMetaTag markerTag = tag.adaptTag(MarkerMetaTag.class, tag);
			if (markerTag != null) {
				Map<String, Object> attribs = new HashMap<String, Object>();
				attribs.put("message", markerTag.getMessage()); //$NON-NLS-1$
				attribs.put("severity", markerTag.getSeverity()); //$NON-NLS-1$

				createAnnotationMarker(attribs, tag.getLineNumber(), markerTag
						.getAnnotationType(), MarkerMetaTag.getMarkerType());
			}
		}
	}

	// Fetches the context list from the session and picks the starting context: the input's
	// initial context if it is in range, otherwise the id of the first context that has a jvm
	// child, otherwise 0. It then sets that context on the session, announces it through the event
	// service and builds one switch action per context.
	private void buildContextList() {
		OpResult result = session.getContextList();
		if ((result == null) || result.isError()) {
			logger
					.log(
							Level.WARNING,
							MessageTypeInvlog.TITLE_ERROR_CONTEXT_LIST
									.getMessage());
			PluginUtils
					.showWarning(
							(MessageTypeInvlog.ERROR_SESSION.getMessage()),
							(MessageTypeInvlog.ERROR_CONTEXT_LIST.getMessage()));
			return;
		}
		try {
			NodeList nodes = (NodeList) result.xpath("//ctx",
					XPathConstants.NODESET);
			NodeList jvms = (NodeList) result.xpath("//ctx[jvm]",
					XPathConstants.NODESET);

			int[] contextToSelect = new int[0];
			if (iddefile instanceof IDDEFileEditorInput) {
				IDDEFileEditorInput finput = (IDDEFileEditorInput) iddefile;
				contextToSelect = finput.getInitialContext();
			}

			// Only the first element is checked; for example, an initial context of 5 with three
			// ctx nodes is out of range and is reset to -1.
			if ((contextToSelect[0] != -1)
					&& (nodes.getLength() <= contextToSelect[0])) {
				// reset
				contextToSelect[0] = -1;
			}
			// if nothing set, select first valid or 0
			if (contextToSelect[0] == -1) {
				if ((jvms != null) && (jvms.getLength() > 0)) {
					Node idnode = jvms.item(0).getAttributes().getNamedItem(
							"id");
					contextToSelect[0] = Integer.parseInt(idnode.getNodeValue());
				} else {
					contextToSelect[0] = 0;
				}
			}

			session.setCurrentContext(contextToSelect);
			// set the current context
			ContextEvent select = new ContextEvent(contextToSelect,
					getIDDEFile().getFile(), false, true);
			IDDEEventService.getService()
					.processEvent(select);

			// A context whose id or asid cannot be read is logged and left out, and the others are
			// still added.
			for (int i = 0; i < nodes.getLength(); ++i) {
				try {
					SwitchContextAction action = new SwitchContextAction(
							result, nodes.item(i));
					contextList.add(action);
				} catch (Exception e) {
					// continue on error
					logger.log(Level.WARNING,
							MessageTypeInvlog.ERROR_ADD_CONTEXT.getMessage(), e);
				}
			}
		} catch (Exception e) {

			logger
					.log(
							Level.WARNING,
							MessageTypeInvlog.ERROR_PARSING_CONTEXT
									.getMessage(), e);
			PluginUtils.showWarning(
					MessageTypeInvlog.ERROR_SESSION.getMessage(),
					MessageTypeInvlog.ERROR_SERVER_PARSE.getMessage());
		}
	}

	private boolean hasMultipleContexts() {
		if (contextList.size() > 1) {
			return true;
		}
		return false;
	}

	// Applies a command result on the UI thread
	private class UIUpdateThread implements Runnable
	{
		private final CommandToken token;
		private final DDRAnnotation annotation;

		public UIUpdateThread(CommandToken token, DDRAnnotation annotation) {
			this.token = token;
			this.annotation = annotation;
		}

		/**
		 * asyncExec queues run on the display thread and returns at once, so the job can finish
		 * its loop without waiting for the UI.
		 */
		public void processResult() {
			Display.getDefault().asyncExec(this);
		}

		@Override
		public void run() {
			// Reads state at run time, after the file-existence check, so a switch to the plugin
			// manager between the request and the reply sends the reply there.
			Shell shell = viewer.getControl().getShell();

			// before we do anything, check that the file even exists ... might
			// have been deleted!
			if (iddefile.exists() == false) {
				MessageDialog
						.openWarning(
								shell,
								MessageTypeInvlog.TITLE_UNKNOWN_STATE
										.getMessage(),
								MessageTypeInvlog.ERROR_FILE_DELETED
										.getMessage(token.getCommand()));
				return;
			}

			switch (state) {
			case COMMAND_EXEC:
				updateEditor();
				break;
			case PLUGIN_EXEC:
				updatePluginView();
				break;
			case UNDEFINED:
				MessageDialog.openWarning(shell, MessageTypeInvlog.TITLE_UNKNOWN_STATE.getMessage(), MessageTypeInvlog.UNKNOWN_STATE.getMessage());
				break;
			default:
				MessageDialog
						.openWarning(
								shell,
								MessageTypeInvlog.TITLE_UNKNOWN_STATE
										.getMessage(),
								MessageTypeInvlog.UNKNOWN_STATE_WITHID
										.getMessage(state.toString()));
			}
		}

		private void updatePluginView() {
			pluginMgr.refreshView();
		}

		/**
		 * For an OK result, XML replies give the decoded text of the first jvm element and other
		 * formats give the raw data. A failed result gives its message; if there is none, or
		 * parsing throws, the problem is logged and a "see log" text is returned.
		 */
		private String getResultData() {
			try {
				OpResult res = token.getResult();
				if (res.isOK()) {
					switch (res.getFormat()) {
					case XML:
						return getXMLResultData(res);
					default:
						return res.getData();
					}
				}
				String message = res.getMessage();
				if (message != null) {
					return message;
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeServices.ERROR_PARSE_RESULT
						.getMessage(), e);
				return MessageTypeInvlog.ERROR_SEE_LOG.getMessage();
			}
			logger.log(Level.WARNING,
						MessageTypeServices.ERROR_PARSE_RESULT.getMessage());
			return MessageTypeInvlog.ERROR_SEE_LOG.getMessage();
		}

		private String getXMLResultData(OpResult res) throws Exception {
			Node node = (Node) res.xpath("//jvm[1]", XPathConstants.NODE);
			if (node != null) {
				return PluginUtilsXML.decode((node.getTextContent()));
			}

			return "Empty response received from server";
		}

		/**
		 * Replaces the placeholder after the command with " {\n<result>}\n" and swaps the old
		 * annotation for one that covers the command, the prefix and the result. It then moves the
		 * cursor past the result and checks the addresses in the new text.
		 */
		private void updateEditor() {
			try {
				// retain a lock on the document while performing all updates
				synchronized (provider) {

					String data = new StringBuilder(" {\n").append(
							getResultData()).append("}\n").toString();
					String line = token.getCommand();

					// get current length of document (i.e. where we appended the
					// annotation):
					int positionOfInsertion = getDocument().getLength()
							- line.length();
					int lengthOfReplacement = 0;
					if (annotation != null) {
						annotationModel.removeAnnotation(annotation);
						int sourceLineOffset = annotation.getPosition()
								.getOffset();

						positionOfInsertion = sourceLineOffset;
						if (sourceLineOffset > getDocument().getLength()) {
							positionOfInsertion = getDocument().getLength();
							lengthOfReplacement = 0;

						} else {
							String lineText = getDocument().get(
									sourceLineOffset,
									annotation.getPosition().getLength());
							// skip the command line up to just before its
							// newline
							int indexOfNewLine = lineText.indexOf("\n");
							// For example, the annotation text "!foo[2:1] {\n..." has its first
							// newline at 11, so skipAhead is 9 and the replacement starts right
							// after "!foo[2:1]", removing the whole placeholder.
							int skipAhead = indexOfNewLine - 2;
							lengthOfReplacement = annotation.getPosition()
									.getLength()
									- skipAhead;
							positionOfInsertion += skipAhead;
						}
						try {
							// append formatted result after the trigger line:
							getDocument().replace(positionOfInsertion,
									lengthOfReplacement, data);
						} catch (Exception e) {
							// If the computed span is no longer valid, the result is appended at
							// the end of the document instead of being lost.
							getDocument().replace(
									getDocument().getLength(), 0, data);
						}

						// The new annotation starts at the old offset and spans the result, the
						// command and the current context prefix.
						int lengthOfAnnotation = (data.length() + line.length() + contextInfo
								.length());
						Position newPosition = new Position(annotation
								.getPosition().getOffset(), lengthOfAnnotation);
						DDRAnnotation newAnnotation = new DDRAnnotation(line, newPosition);
						annotationModel.addAnnotation(newAnnotation,
								newPosition);
					}
					// The checked span is exactly the inserted data, so validateResponse looks
					// only at the new result.
					int endOfInsertion = positionOfInsertion + data.length();
					selectAndReveal(endOfInsertion, 0);
					validateResponse(token.getContext(), positionOfInsertion,
							endOfInsertion);
				}
			} catch (Exception e) {
				logger
						.log(
								Level.WARNING,
								MessageTypeInvlog.ERROR_UPDATE_EDITOR
										.getMessage(), e);
			}
		}
	}

	// A menu action for one context node. The id attribute, such as "2:1", is parsed into
	// integers, the asid is shown next to it, and the tooltip adds the JVM version, or a no-JVM
	// text when the node has none. A non-numeric id part makes the constructor throw.
	private class SwitchContextAction extends Action implements
			Comparable<SwitchContextAction> {
		private final int[] ctxid;
		private final String id;
		private final String text;
		private final String asid;

		SwitchContextAction(OpResult result, Node context) throws Exception {

			Node idnode = context.getAttributes().getNamedItem("id");
			Node asidnode = context.getAttributes().getNamedItem("asid");
			Node desc = (Node) result.xpath("jvm/version/text()", context,
					XPathConstants.NODE);

			this.id = idnode.getNodeValue();
			String[] ctx = id.split(":"); //$NON-NLS-1$
			this.ctxid = new int[ctx.length];
			for (int i = 0; i < ctx.length; ++i) {
				ctxid[i] = Integer.parseInt(ctx[i]);
			}
			this.asid = asidnode.getNodeValue();

			this.text = desc == null ? MessageTypeInvlog.NO_JVM.getMessage()
					: desc.getNodeValue();
			setText(MessageTypeInvlog.MULTI_CONTEXT_ID.getMessage(id, asid));
			setToolTipText(MessageTypeInvlog.SWITCH_TO_CONTEXT
					.getMessage(new Object[] { id })
					+ "\n" + text); //$NON-NLS-1$
		}

		/**
		 * Sends "!context <id>" to the server synchronously, then updates the session. The
		 * deselect event is built before the switch so that it still carries the old context, and
		 * it is sent before the select event.
		 */
		@Override
		public void run() {
			try {
				String line = new StringBuilder("!context ").append(id)
						.toString();
				// de-select current context:
				ContextEvent deselect = new ContextEvent(session
						.getCurrentContext(), getIDDEFile().getFile(),
						false, false);

				selectAndReveal(getDocument().getLength(), 0);

				executeCommand(line);

				session.setCurrentContext(ctxid);

				// select new context:
				ContextEvent select = new ContextEvent(ctxid,
						getIDDEFile().getFile(), false, true);
				// We first deselect old context, then select new context
				IDDEEventService.getService()
						.processEvent(deselect);
				IDDEEventService.getService()
						.processEvent(select);

			} catch (Exception e) {
				logger.log(Level.WARNING,
						MessageTypeInvlog.ERROR_CONTEXT_SWITCH.getMessage(), e);
				PluginUtils
						.showWarning(
								MessageTypeInvlog.ERROR_CONTEXT_SWITCH
										.getMessage(),
								MessageTypeInvlog.ERROR_CONTEXT_SWITCH_SEE_LOG
										.getMessage());
			}
		}

		/**
		 * Orders by the first id element only, which sets the submenu order and makes the TreeSet
		 * treat equal first elements as one entry.
		 */
		public int compareTo(SwitchContextAction o) {
			Integer x = ctxid[0];
			Integer y = o.ctxid[0];
			return x.compareTo(y);
		}

		public int[] getCtxid() {
			return ctxid;
		}
	}

	// purely to allow us to carry info about the command invoked and the
	// OpResult
	private class CommandToken {
		private final String command;
		private final String context;
		/**
		 * Set by the job just before the token is handed to UIUpdateThread; it stays null until
		 * then.
		 */
		private OpResult result;

		public CommandToken(String command, String contextToUse) {
			this.command = new String(command);
			this.context = contextToUse;
		}

		public String getCommand() {
			return command;
		}

		public String getContext() {
			return context;
		}

		public OpResult getResult() {
			return result;
		}

		public void setResult(OpResult result) {
			this.result = result;
		}

	}
}
