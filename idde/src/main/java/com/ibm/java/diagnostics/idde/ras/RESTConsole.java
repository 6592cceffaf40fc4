/*
 * Provides an Eclipse view hosting a text console through which the user opens a session on the
 * DDR Interactive service and sends it commands. createPartControl builds the console and its
 * output stream, registers a second console stream with the workbench's service, adds a clear
 * button, and starts a background thread that reads typed input. That thread splits input into
 * lines: "open <url>" and "close" manage the single current session, other lines go to that
 * session, and lines starting with "!" are rewritten as extension requests. Each result is written
 * back on the UI thread followed by a fresh prompt.
 */
package com.ibm.java.diagnostics.idde.ras;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.ICommandEvents;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.part.ViewPart;

/**
 * An interactive console which the user can
 * use to communicate directly with the REST service
 */
public class RESTConsole extends ViewPart {

	private static final String NEWLINE = "\n";
	private static final String CMD_OPEN = "open";
	private static final String CMD_CLOSE = "close";
	private static final String PROMPT = ">";
	private TextConsoleViewer viewer;
	private IOConsole console;
	private IOConsoleOutputStream out;
	private final Logger log = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.SERVICES);
	/**
	 * Set once by ConsoleMonitor.run so a second run on the same part returns straight away;
	 * nothing in this class resets it.
	 */
	private boolean isRunning = false;
	/**
	 * Current session, or null; at most one is open because openSession refuses while this is set,
	 * and a close command clears it.
	 */
	private IDDRSession session = null;
	/**
	 * URL the current session was opened with; the close command passes it back to the session.
	 */
	private URL sessionURL = null;
	/**
	 * Service the debug console stream was registered with; stays null when the workbench has no
	 * DDR service, which makes disconnectFromInternalService do nothing.
	 */
	private ServiceManager service = null;
	private Action actionClear = null;

	@Override
	public void createPartControl(Composite parent) {
		console = new IOConsole("REST Console", Activator
				.getImageDescriptor("icons/ui_repository/toolmentors_24.gif"));
		out = console.newOutputStream();
		viewer = new TextConsoleViewer(parent, console);
		// Must follow the creation of out, since a missing service is reported by writing to it.
		connectToInternalService();
		configureListeners();
		createToolbar();
		// Daemon thread so the blocking read of console input does not hold the JVM open on exit;
		// all command processing happens on this thread, not the UI thread.
		Thread monitor = new Thread(new ConsoleMonitor(), "REST console");
		monitor.setDaemon(true);
		monitor.start();
	}

	private void configureListeners() {
		viewer.addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				// Scrolls to the end of the document on every change so the latest output and
				// prompt stay visible.
				viewer.revealRange(viewer.getDocument().getLength(), 0);
			}
		});
	}

	private void createToolbar() {

		actionClear = new Action("Clear console") {
			public void run() {
				console.clearConsole();
			}
		};
		actionClear.setImageDescriptor(Activator
				.getImageDescriptor("icons/ui_repository/action_delete.gif"));

		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
		mgr.add(actionClear);
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Unregisters the debug stream before the view is torn down.
		disconnectFromInternalService();
		super.dispose();
	}

	private void disconnectFromInternalService() {
		if (service != null) {
			// Passing null clears the stream registered in connectToInternalService.
			service.registerDebugConsole(null);
		}
	}
	
	private void connectToInternalService() {
		// access the service through the workbench
		Object obj = PlatformUI.getWorkbench().getService(IDDRService.class);

		if (obj == null) {
			log.warning("Could not locate the DDR Interactive Service represented by "
					+ IDDRService.class.getName());
			try {
				out
						.write("Could not locate the DDR Interactive Service\n");
			}
			catch (java.io.IOException e) {

			}
			return;
		}
		service = (ServiceManager) obj;
		// Service output goes to a separate stream of the same console, so it appears alongside
		// the command results.
		service.registerDebugConsole(console.newOutputStream());		
	}

	private class ConsoleMonitor implements Runnable, ICommandEvents {

		public void run() {

			// Return if already running
			if (isRunning)
				return;

			// Otherwise set running marker
			isRunning = true;

			// Pull in the input stream
			IOConsoleInputStream in = console.getInputStream();

			// Allocate a buffer to hold stream data
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			StringBuilder cmd = new StringBuilder();
			try {
				out.write("REST Console v.0.0.1" + NEWLINE);

				// Loop round, running commands
				out.write(PROMPT);

				// Each read returns whatever bytes are available, so a chunk may hold part of a
				// line or several lines, and -1 ends the loop. Example: chunks "op" then "en
				// x\nclose\nab" run "open x" and "close", leaving "ab" waiting in cmd.
				while ((bytesRead = in.read(buffer)) != -1) {

					String text = new String(buffer, 0, bytesRead);

					int start = 0;
					int end = text.indexOf(NEWLINE);

					// No newline yet, so the whole chunk is kept as part of the pending command.
					if (-1 == end) {
						cmd.append(text);
						continue;
					}

					// The text before the first newline completes the command carried over from
					// earlier chunks.
					cmd.append(text.substring(start, end));
					processLine(cmd.toString());
					cmd = new StringBuilder();
					start = end + NEWLINE.length();

					// Any further complete lines in this chunk need no carry-over and are
					// processed as they are.
					while ((end = text.indexOf(NEWLINE, start)) != -1) {
						String line = new String(text.substring(start, end));
						processLine(line);
						start = end + NEWLINE.length();
					}

					// Text after the last newline is the start of the next command.
					if (start < text.length()) {
						cmd.append(text.substring(start));
					}
				}
			}
			catch (Exception e) {
				// Any failure ends the read loop, so no further commands are read on this thread.
				log.log(Level.WARNING,
						"Error reading from REST IOConsole input stream.", e);
				PluginUtils
						.showWarning("REST Console",
								"Error reading from REST IOConsole input stream. "
										+ e.getMessage());
			}
		}

		private void processLine(String data) throws IOException {

			if (data == null)
				return;

			String line = data.trim();

			// Blank lines don't mean anything
			if (line.length() == 0)
				return;

			// Otherwise, first check to see whether we're being asked to open
			// a session
			String parts[] = line.split(" ");

			OpResult result = null;

			if (parts[0].equalsIgnoreCase(CMD_OPEN)) {
				// A missing argument passes an empty string, which fails URL parsing and comes
				// back as an error result.
				result = openSession(parts.length > 1 ? parts[1] : "");
			}
			else if (parts[0].equalsIgnoreCase(CMD_CLOSE) && session != null) {
				// Reached only when a session exists; "close" without one falls to the final
				// branch and reports that no session is active.
				result = session.close(sessionURL);
				session = null;
			}
			else {

				// Otherwise if there's a session, redirect to it
				if (session == null) {
					// This message is written straight to the stream with no trailing newline or
					// prompt, and no result is produced.
					out
							.write("No session is currently active, to start one use OPEN <url>");
					return;
				}
				else {
					result = session.execute(convertToRESTInvocation(line));
				}

			}

			// A null from the session's close or execute becomes a warning result, so the user
			// still gets a reply and a prompt.
			if (result == null) {
				result = new OpResult(new StringBuilder().append(
						"Warning : command [").append(line).append(
						"] was not recognised").toString(),
						OpResult.ResultType.WARNING);
			}
			writeToConsole(result);

		}

		/**
		 * Turns "!name a b" into "jvm/0/ext/name?param1=a&param2=b"; any other line is returned
		 * unchanged. Consecutive spaces yield empty parameters.
		 */
		private String convertToRESTInvocation(String line) {

			// Assumes line doesn't start with a blank
			String segments[] = line.split(" ");

			// If the first character is an exclamation mark, we assume this is
			// an extension !run option --> jvm/0/ext/run?param1=option
			if (segments[0].charAt(0) == '!') {
				StringBuilder cmd = new StringBuilder("jvm/0/ext/");
				cmd.append(segments[0].substring(1));

				// A '?' is added only when parameters follow, so "!heap" becomes "jvm/0/ext/heap".
				if (segments.length > 1) {
					cmd.append("?");
				}

				for (int i = 1; i < segments.length; i++) {
					// '&' goes between parameters, never before the first one.
					if (i > 1)
						cmd.append("&");
					cmd.append(new StringBuilder().append("param").append(
							i).append("=").append(segments[i]).toString());
				}
				return cmd.toString();
			}
			// Otherwise pass the line through as a built-in command
			else {
				return line;
			}
		}

		private OpResult openSession(String arg) throws IOException {
			OpResult result = null;
			// Only one session at a time; the existing one must be closed first.
			if (session != null) {
				result = new OpResult(
						"You must close the current session before starting a new one",
						OpResult.ResultType.ERROR);
				return result;
			}

			Object obj = PlatformUI.getWorkbench().getService(
					IDDRService.class);

			if (obj == null) {
				log
						.warning("Could not locate the DDR Interactive Service represented by "
								+ IDDRService.class.getName());
				result = new OpResult(
						"Could not locate the DDR Interactive Service\n",
						OpResult.ResultType.ERROR);
				return result;
			}

			// This local variable shadows the ServiceManager field and is used only to open the
			// session.
			IDDRService service = (IDDRService) obj;
			// A malformed argument or a failed open is reported as an error result so the read
			// loop keeps running.
			URL url;
			try {
				url = new URL(arg);
				session = service.open(url, RESTConsole.class.getName());
			}
			catch (IOException e) {
				log.log(Level.WARNING, "Failed to open session for " + arg, e);
				return new OpResult("Could not open session : " + e.getMessage(),
						OpResult.ResultType.ERROR);
			}
			// The service may return null without throwing; session then stays null, so later
			// lines are still refused.
			if (session == null) {
				return new OpResult("Could not open session : " + arg,
						OpResult.ResultType.ERROR);
			}
			// Kept for the later close call.
			sessionURL = url;
			return new OpResult("Connected to service OK",
					OpResult.ResultType.OK);
		}

		private void writeToConsole(final OpResult result) {
			// Runs the writes on the UI thread without blocking the reader thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						out.write(result.getData());
						out.write(NEWLINE);
						out.write(PROMPT);
						out.flush();
					}
					catch (Exception e) {
						log.log(Level.WARNING,
								"Failed to write result to console.", e);
						PluginUtils
								.showWarning(
										"REST Console",
										new StringBuilder()
												.append(
														"Failed to write result to console.\n\nResult :\n ")
												.append(result).append(
														"\n\nCaused by \n").append(
														e.getMessage())
												.toString());
					}
				}

			});

		}

		/**
		 * Results delivered through ICommandEvents go through the same UI-thread writer as command
		 * replies.
		 */
		public void processResult(String sessionid, OpResult result) {
			writeToConsole(result);
		}

	}

}
