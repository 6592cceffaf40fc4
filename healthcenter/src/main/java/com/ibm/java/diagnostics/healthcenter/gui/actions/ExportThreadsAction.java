/*
 * Exports the thread samples held by the current marshaller to a text file laid out like a JVM
 * thread dump. exportThreads looks for each top-level child labelled "Threads" and takes its
 * "Thread list" data points. It asks for a save path in an SWT dialog, then writes a dump header
 * whenever the sample timestamp changes, followed by one entry per thread with its stack. Outcomes
 * are reported in message boxes posted asynchronously to the default display. When no thread
 * points exist at all, an "unavailable" box is shown instead.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ExportThreadsAction implements IWorkbenchWindowActionDelegate {
	private static final String EXPORT_THREADS_DIALOG_TITLE = Messages.getString("ExportThreadsAction.dialog.title"); //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(ExportThreadsAction.class);

	private static final DateTimeFormatter threadDumpDate = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

	/**
	 * Read once at class load; only when true are contended-monitor lines written under a thread's
	 * top frame.
	 */
	private static final boolean PRINT_MONITORS = Boolean.parseBoolean(System.getProperty("com.ibm.java.diagnostics.healthcenter.gui.actions.ExportThreadsAction.PRINT_MONITORS", "false")); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * asyncExec lets callers on any thread post the box; it opens later on the UI thread, parented
	 * to the active workbench window's shell.
	 */
	private static void traceWrittenDialog(String message) {
		final String msg = message;
		Display display=Display.getDefault();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {				/* displays the messagebox */

				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageBox mb =new MessageBox(shell) ;
				mb.setMessage(msg);
				mb.setText(EXPORT_THREADS_DIALOG_TITLE);
				mb.open();
			}
		});
	}

	public ExportThreadsAction() {
	}

	@Override
	public void run(IAction action) {
		exportThreads();
	}

	/**
	 * Shown when no thread list with points was found, so that the menu action always gives
	 * feedback.
	 */
	private void functionNotAvailable() {
		Display display=Display.getDefault();
		display.asyncExec(new Runnable() {

			@Override
			public void run() {				/* displays the messagebox */

				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageBox mb =new MessageBox(shell) ;
				mb.setMessage(Messages.getString("ExportThreadsAction.trace.unavailable")); //$NON-NLS-1$
				mb.setText(Messages.getString("ExportThreadsAction.dialog.title")); //$NON-NLS-1$
				mb.open();
			}
		});
	}

	public void exportThreads() {
		Marshaller mgr = MarshallerImpl.getMarshaller();
		boolean traceExists = false;

		Data topLevelData = mgr.getData(null);
		OutputProperties outputProperties = mgr.getOutputProperties(null);
		TimeZone tz = outputProperties.getTimeZone();
		// Without a user.timezone from the monitored JVM (HotSpot sets it only once used), use the
		// local zone, as the time axis converters do.
		if (tz == null) {
			tz = TimeZone.getDefault();
		}
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(tz);

		// With no top-level data, traceExists stays false and the unavailable box is shown.
		if(topLevelData == null) {
			/* Deliberately left empty */
		} else {
			// Every child labelled "Threads" that has points gets its own save dialog and output
			// file.
			for(Data data:topLevelData.getChildren()) {
				if("Threads".equals(data.getLabel())) { //$NON-NLS-1$

					TwoDimensionalDataImpl twod = (TwoDimensionalDataImpl)data.getTopLevelData("Thread list"); //$NON-NLS-1$

					if(twod != null) {

						DataPointBuilder[] dataPointBuilderData = twod.getDataPoints();
						if(dataPointBuilderData != null && dataPointBuilderData.length > 0) {
							// Set before the dialog opens, so cancelling the dialog does not also
							// trigger the unavailable message.
							traceExists = true;
							String saveFileName = null;
							try {

								// Display.getCurrent is only non-null on the UI thread, so this
								// must run there. The temporary shell only parents the dialog and
								// is disposed once open returns.
								Display display=Display.getCurrent();
								Shell shell=new Shell(display);
								shell.setSize(400,400);
								FileDialog fd=new FileDialog(shell,SWT.SAVE);
								fd.setText(EXPORT_THREADS_DIALOG_TITLE);
								shell.setActive();
								String[] filterExt={"*.txt", "*.log"};//$NON-NLS-1$ //$NON-NLS-2$
								fd.setFilterExtensions(filterExt);
								fd.setFileName("healthcenter_threads.txt"); //$NON-NLS-1$

								saveFileName = fd.open();
								shell.dispose();

								// Cancel yields null: nothing is written and no message is shown.
								if(saveFileName != null) {
									// The writer auto-flushes on each println, and
									// try-with-resources closes both the writer and the stream on
									// success or failure.
									try (FileOutputStream fileOutputStream = new FileOutputStream(saveFileName);
											PrintWriter out = new PrintWriter(fileOutputStream, true)) {
										TRACE.fine("Extracting threads to " + saveFileName);  //$NON-NLS-1$

										// A header is printed whenever a point's timestamp differs
										// from the previous point's, so points are grouped in
										// array order. For example, timestamps 100, 100, 200 give
										// two headers, with the first two threads under one of
										// them.
										long tdLastTimeStamp = 0;
										for(DataPointBuilder dataPointBuilder : dataPointBuilderData) {
											// Points of any other type are skipped silently.
											if(dataPointBuilder instanceof ThreadDataPointImpl) {
												ThreadDataPointImpl threadDataPoint = (ThreadDataPointImpl)dataPointBuilder;

												long newTs = (long) threadDataPoint.getX(UnitLabels.MILLISECONDS_SINCE_EPOCH);
												if(tdLastTimeStamp != newTs) {
													cal.setTimeInMillis(newTs);

													Instant instant = Instant.ofEpochMilli(newTs);
													ZonedDateTime ld = ZonedDateTime.ofInstant(instant, tz.toZoneId());

													out.println(ld.format(threadDumpDate));
													out.println("Full thread dump Java:"); //$NON-NLS-1$

													out.println("");   //$NON-NLS-1$
													tdLastTimeStamp = newTs;
												}

												String name = threadDataPoint.getComment(); // thread name
												String contendedMonitor = threadDataPoint.getContendedMonitor();
												String contendedOwnerMonitor = threadDataPoint.getContendedMonitorOwner();
												java.lang.management.LockInfo[] lockInfo = threadDataPoint.getLockInfo();
												java.lang.management.MonitorInfo[] monitorInfo = threadDataPoint.getMonitorInfo();
												StackTraceElement[] stackTraceElements = threadDataPoint.getStackElements();
												String state = threadDataPoint.getState();

												/*
												 * nid is 32 bit hex representation of name hashcode. nid=0x0XXXXXXX
												 */
												String nid = String.format("%08x", name.hashCode()); //$NON-NLS-1$
												// For example, a name hash of -1 formats as
												// "ffffffff", and forcing its first digit gives nid
												// "0fffffff". The header line below pads the same
												// hash to 16 digits for tid, giving
												// "00000000ffffffff". The daemon flag, priorities
												// and trailing address there are fixed text, not
												// data from the monitored thread.
												nid = "0"+nid.substring(1); // force the highest hex digit to 0 //$NON-NLS-1$

												/*
												 * tid is 64 bit hex representation of name hashcode. tid=0x00000000XXXXXXXX
												 */
												out.println("\"" + name + "\" #" + Math.abs(name.hashCode()) + " daemon prio=9 os_prio=0 tid=0x" + String.format("%016x", name.hashCode()) + " nid=0x" + nid + " " + getThreadDumpThreadState(state) + " [0x0000000000000000]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

												out.println("   java.lang.Thread.State: " + state); //$NON-NLS-1$

												if(PRINT_MONITORS && contendedOwnerMonitor != null && contendedOwnerMonitor.isEmpty() == false) {
												}

												// The contended-monitor line is written once,
												// directly under the top stack frame, as in a real
												// dump.
												boolean first = true;
												for(StackTraceElement el: stackTraceElements) {
													out.println("\tat " + el); //$NON-NLS-1$
													if(first) {
														first = false;
														if(PRINT_MONITORS && contendedMonitor != null && contendedMonitor.isEmpty() == false) {
															writeContendedMonitor(out, contendedMonitor, true);
														}
													}
												}
												// Blank line after each thread entry, plus one more
												// after the last.
												out.println();
											}
										}
										out.println();

										traceWrittenDialog(MessageFormat.format(Messages.getString("ExportThreadsAction.export.successful"), saveFileName)); //$NON-NLS-1$
									}
								}
							} catch (Throwable se) {
								// Any Throwable, including an I/O error or an unknown thread
								// state, abandons this file. It is logged and reported in a box;
								// saveFileName may still be null if the failure came before the
								// dialog returned.
								TRACE.log(Level.WARNING,
										MessageFormat.format(Messages.getString("ExportThreadsAction.ioexception"), saveFileName) //$NON-NLS-1$
										, se);
								traceWrittenDialog(MessageFormat.format(Messages.getString("ExportThreadsAction.ioexception"), saveFileName)); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
		if(traceExists) {
			/* Deliberately left empty */
		} else {
			functionNotAvailable();
		}
	}

	/**
	 * Maps the names of Thread.State constants to dump phrases; WAITING and TIMED_WAITING give the
	 * same text. Any other value, including null, throws IllegalStateException.
	 */
	public static String getThreadDumpThreadState(String s) {
		// See the enum constants in java.lang.Thread.State.
		if ("BLOCKED".equals(s)) {
			return "waiting for monitor entry";
		} else if ("NEW".equals(s)) {
			return "new";
		} else if ("RUNNABLE".equals(s)) {
			return "runnable";
		} else if ("TERMINATED".equals(s)) {
			return "terminate";
		} else if ("WAITING".equals(s)) {
			return "waiting on condition";
		} else if ("TIMED_WAITING".equals(s)) {
			return "waiting on condition";
		} else {
			throw new IllegalStateException("Not implemented for " + s);
		}
	}

	/**
	 * Expects "Class@hex"; for example, "java.lang.Object@1a2b" with waiting=true prints "-
	 * waiting to lock <0x0000000000001a2b> (a java.lang.Object)". A missing '@' or non-hex digits
	 * throw, and the warning is logged while the line is omitted.
	 */
	private static void writeContendedMonitor(PrintWriter out, String contendedMonitor, boolean waiting) {
		try {
			String clazz = contendedMonitor.substring(0, contendedMonitor.indexOf('@'));
			String monitor = contendedMonitor.substring(contendedMonitor.indexOf('@') + 1);
			long lCMonitor = Long.parseLong(monitor, 16);
			out.println("\t- " + (waiting ? "waiting to lock" : "locked") + " <0x" + String.format("%016x", lCMonitor) + "> (a " + clazz + ")");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
		} catch(Throwable t) {
			TRACE.log(Level.WARNING, "Warning: corrupted lock monitor information: " + t.getLocalizedMessage()); //$NON-NLS-1$
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

}
