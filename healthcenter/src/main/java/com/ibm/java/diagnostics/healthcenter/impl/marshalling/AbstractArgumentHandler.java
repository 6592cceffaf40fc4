/*
 * Parses command-line options for a monitoring client, copying connection settings into a
 * ConnectionProperties model and handing file or directory sources to subclass hooks. A subclass
 * is built with the raw argument array, then initialise walks it once from left to right, and each
 * option that takes a value advances the shared index past it. Help, a missing or dash-prefixed
 * value, or a port the model refuses stops parsing at once with false, while unknown options are
 * reported and parsing continues to the end. On success the handler calls handleNoSourceArguments
 * when no -f or -d source was seen, then postInitialise, after which callers read the wizard flag,
 * doMonitor and the save interval.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsDataCorruptedException;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * Handle the command line arguments passed to
 * application
 */
public abstract class AbstractArgumentHandler {

	private static final String INVALID_ARG = Messages.getString("ArgumentHandler.invalid.arg"); //$NON-NLS-1$
	private static final String NOT_A_VALID_PORT_NUMBER = Messages.getString("ArgumentHandler.invalid.port"); //$NON-NLS-1$
	private static final String DASH = "-"; //$NON-NLS-1$
	private static final String SAVE_INTERVAL = "-saveInterval"; //$NON-NLS-1$
	private static final String P = "-p"; //$NON-NLS-1$
	private static final String PORT = "-port"; //$NON-NLS-1$
	private static final String HOST = "-hostname"; //$NON-NLS-1$
	private static final String HOSTNAME = "-host"; //$NON-NLS-1$
	private static final String O = "-o"; //$NON-NLS-1$
	private static final String D = "-d"; //$NON-NLS-1$
	private static final String F = "-f"; //$NON-NLS-1$
	private static final String FILE = "-file"; //$NON-NLS-1$
	private static final String H = "-h"; //$NON-NLS-1$
	private static final String HELP = "-help"; //$NON-NLS-1$
	private static final String HELP_QUESTION = "-?"; //$NON-NLS-1$
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String NO_LIVE = "-noautoconnect"; //$NON-NLS-1$

	private static final String AUTO_RETRY_CONNECTION = "-autoretryconnection"; //$NON-NLS-1$

	/**
	 * Starts true and is cleared by -f, -d or -autoretryconnection, that is when the arguments
	 * already name a data source or ask for automatic reconnection.
	 */
	private boolean connectionWizardRequired = true;

	private String[] strings;
	protected boolean doMonitor = true;
	/**
	 * Default kept unless -saveInterval supplies a value, which setSaveInterval parses with
	 * Integer.parseInt.
	 */
	protected int saveInterval = 60;
	
	private static final String HELP_TEXT = Messages.getString("ArgumentHandler.help.text"); //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(AbstractArgumentHandler.class);

	/**
	 * Constructor
	 * @param args
	 */
	public AbstractArgumentHandler(Object args) {
		// Anything other than a String array, including null, gives an empty argument list, so
		// initialise then runs only its end-of-parse steps; a String array is copied, so later
		// changes to the caller's array do not affect parsing.
		if(args instanceof String[]){
			strings = new String[((String[])args).length];
			System.arraycopy(((String[])args), 0, strings, 0, ((String[])args).length);
		} else {
			strings = new String[0];
		}
	}

	/**
	 * run through the program arguments
	 * @param props
	 * @param model
	 * @return true if no errors
	 */
	public boolean initialise(Object props, ConnectionProperties model) {
		// Records whether any -f file or -d directory was given, and is shared by both source
		// options for the whole pass.
		boolean hitSourceArguments = false;
		// Unknown options set this but do not stop the loop, so each unknown argument gets its own
		// message before help is printed once.
		boolean invalidArg = false;

		for (int i = 0; i < strings.length; i++) {
			String arg = strings[i];
			if (HELP.equals(arg)) {
				printHelp();
				return false;
			} else if (HELP_QUESTION.equals(arg)) {
				printHelp();
				return false;
			} else if (PORT.equals(arg) || P.equals(arg)) {
				// Advance to the option's value; the for loop's own increment then moves on to the
				// next option.
				i++;
				if (i >= strings.length) {
					printHelp();
					return false;
				} else {
					String nextArg = strings[i];
					if (isOption(nextArg)) {
						printHelp();
						return false;
					} else {
						try {
							int portNumber = Integer.parseInt(nextArg);
							// The model decides which port numbers are acceptable; a false return
							// stops parsing with help but, unlike a non-numeric value, prints no
							// port message.
							if (!model.setPort(portNumber)) {
								printHelp();
								return false;
							}
						} catch (NumberFormatException e) {
							printHelp();
							System.out
									.println(MessageFormat.format(NOT_A_VALID_PORT_NUMBER, new Object[] { nextArg }));
							return false;
						}
					}
				}
			} else if (H.equals(arg) || HOSTNAME.equals(arg) || HOST.equals(arg)) {
				i++;
				if (i >= strings.length) {
					printHelp();
					return false;
				} else {
					String nextArg = strings[i];
					if (isOption(nextArg)) {
						printHelp();
						return false;
					} else {
						model.setHostname(nextArg);
					}
				}
			} else if (NO_LIVE.equals(arg)) {
				model.setScan(false);
			} else if (AUTO_RETRY_CONNECTION.equals(arg)) {
				// Reconnection replaces both the connection wizard and scanning, so scanning is
				// switched off as with -noautoconnect.
				this.connectionWizardRequired = false;
				model.setScan(false);
				model.setRetry(true);
			} else if (F.equals(arg) || FILE.equals(arg)) {
				this.connectionWizardRequired = false;
				String nextArg = null;
				// Consumes each following argument up to the next dash-prefixed one as a file; for
				// example -f a b -p 80 adds a and b, stops with i on -p, and the decrement below
				// steps back so the for loop's increment lands on -p again.
				while (i < strings.length - 1 && !isOption(nextArg)) {
					i++;
					nextArg = strings[i];
					if (!isOption(nextArg)) {
						hitSourceArguments = true;
						File file = new File(nextArg);
						try {
							addFile(file);
						} catch (JavaDiagnosticsDataCorruptedException e) {
							TRACE.warning(MessageFormat.format(
									Messages.getString("ArgumentHandler.32"), file.getAbsolutePath(), e)); //$NON-NLS-1$
						}
					}
				}
				// With -f as the last argument, or followed directly by another option, no file
				// was taken, so parsing fails unless an earlier source option already set the
				// flag.
				if(!hitSourceArguments){
					printHelp();
					return false;
				}
				// if i is now an option - deal with this in the next loop
				if (isOption(nextArg)) {
					i--;
				}
			} else if (D.equals(arg)) {
				// go through all the files in the folder and add them to the
				// model
				this.connectionWizardRequired = false;
				i++;
				if (i >= strings.length) {
					printHelp();
					return false;
				} else {
					String nextArg = strings[i];
					if (isOption(nextArg)) {
						printHelp();
						return false;
					} else {
						File file = new File(nextArg);
						// Only the directory is handed over here; addDirectory decides which
						// entries become files.
						addDirectory(file);
						hitSourceArguments = true;
					}
				}
			} else if (O.equals(arg)) {
				// output folder
				i++;
				// A trailing -o with no value is skipped rather than rejected; the same holds for
				// -saveInterval below.
				if (i < strings.length) {
					// this is the output folder
					String nextArg = strings[i];
					if (isOption(nextArg)) {
						printHelp();
						return false;
					} else {
						setOutputFolder(nextArg);
					}
				}
			} else if (SAVE_INTERVAL.equals(arg)) {
				// save interval
				i++;
				if (i < strings.length) {
					// save interval
					String nextArg = strings[i];
					if (isOption(nextArg)) {
						printHelp();
						return false;
					} else {
						// the following method actually sets "saveInterval"
						setSaveInterval(nextArg);
					}
				}
			} else {
				invalidArg = true;
				System.out.println(MessageFormat.format(INVALID_ARG, new Object[] { arg }));
			}
		}
		// Help is printed once for any number of unknown options, and in that case neither hook
		// below runs.
		if (invalidArg) {
			printHelp();
			return false;
		} else {
			if (!hitSourceArguments) {
				//no source arguments have been passed in - i.e. no working directory or file etc
				handleNoSourceArguments(model);
			}
			postInitialise(model);
			return true;
		}
	}

	private void setSaveInterval(String nextArg) {
		saveInterval = Integer.parseInt(nextArg);
	}

	/**
	 * Runs last on a successful parse, after handleNoSourceArguments when that applies.
	 */
	protected void postInitialise(ConnectionProperties model) {
		// for overriding
	}

	protected abstract void setOutputFolder(String folder);

	/**
	 * Called only when parsing succeeded and neither -f nor -d provided a source.
	 */
	protected void handleNoSourceArguments(ConnectionProperties model) {
		// for overriding
	}

	/**
	 * Receives each file named by -f or found by -d; a JavaDiagnosticsDataCorruptedException
	 * thrown here is logged as a warning and the remaining files are still added.
	 */
	protected void addFile(File file) throws JavaDiagnosticsDataCorruptedException {
		// for overriding
	}

	protected void addDirectory(File directory) {
		// listFiles returns null for a path that is not a readable directory, so a bad -d path
		// adds nothing yet still counts as a source.
		File[] files = directory.listFiles();
		if (files == null) {
			// not a directory or not readable
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			try {
				// Subdirectories are skipped, so only the top level of the folder is read.
				if (!file.isDirectory()) {
					addFile(file);
				}
			} catch (JavaDiagnosticsDataCorruptedException e) {
				TRACE.warning(MessageFormat.format(
						Messages.getString("ArgumentHandler.34"), file.getAbsolutePath(), e)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Any argument starting with a dash counts as an option, so a negative number cannot serve as
	 * a value; null, the value before -f reads anything, is not an option.
	 */
	private boolean isOption(String nextArg) {
		if (nextArg != null && nextArg.startsWith(DASH)) {
			return true;
		} else {
			return false;
		}
	}

	protected String getAdditionalHelp() {
		return EMPTY_STRING;
	}

	/**
	 * Subclasses append their own text through getAdditionalHelp, which adds nothing by default.
	 */
	private void printHelp() {
		System.out.println(HELP_TEXT + getAdditionalHelp());
	}

	public boolean isConnectionWizardRequired() {
		return connectionWizardRequired;
	}

	public boolean doMonitor() {
		return doMonitor;
	}

	public int getSaveInterval() {
		return saveInterval;
	}

}
