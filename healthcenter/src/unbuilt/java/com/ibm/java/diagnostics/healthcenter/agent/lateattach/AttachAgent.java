package com.ibm.java.diagnostics.healthcenter.agent.lateattach;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;
import com.ibm.tools.attach.AgentInitializationException;
import com.ibm.tools.attach.AgentLoadException;
import com.ibm.tools.attach.AttachNotSupportedException;
import com.ibm.tools.attach.VirtualMachine;
import com.ibm.tools.attach.VirtualMachineDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Logger;

/*
 * Attach to a Java VM and load the agent into the VM
 * 
 */

public class AttachAgent {
	/* return code values and messages from attachAgent function           */
	public static final int attachAgent_OK = 0;
	public static final int attachAgent_ERR = -1;
	public static final int attachAgent_ALREADY_LOADED = -2;
	public static final int attachAgent_JVMTI_ERR = -3;
	public static final int attachAgent_MBEAN_ERR = -4;
	public static final int attachAgent_MBEAN_EXC = -5;

	/* Map return value to message key */
	// @formatter:off
	private static final String[] attachAgent_message_keys = {
		"AttachAgent.native.invresp"			// OK
		,"AttachAgent.native.error"				// ERR
		,"AttachAgent.native.loaded"			// ALREADY_LOADED	 
		,"AttachAgent.native.jvmtierr"			// JVMTI_ERR	 	  
		,"AttachAgent.native.mbeanerr"			// MBEAN_ERR
		,"AttachAgent.native.mbeanexc"			// MBEAN_EXC
		,null									// spare slot
		,null
		,null
		,null
		,null 	
	};
	// @formatter:on

	private static String CONFIG = "-Dcom.ibm.java.diagnostics.healthcenter.config=%s";

	/* Hold list of attachable VMs */
	private static List<VirtualMachineDescriptor> vmList = null;

	/* Set up logging */
	private static final Class<?> thisClass;

	static {
		Class clazz;
		try {
			clazz = Class.forName("com.ibm.java.diagnostics.healthcenter.agent.lateattach.AttachAgent");
		} catch (Exception e) {
			clazz = null;
		}

		thisClass = clazz;
	}

	/* Set up a logger - need to capture any log output from HealthCenterOptionHandler in the log */
	private static final Logger logger = AgentLogFactory.setUpLogging(thisClass);
	
	private static final String ID_KEY = "ID";
	private static final String NORETRY_OPTION = "-noretry";
	private static final String EXTRACT_OPTION = "-extract";
	private static final String OVERRIDE_OPTION = "-override";

	/**
	 * Attach to a JVM and load the health center agent.
	 * 
	 * The modes of operation are distinguished by the args. 1) A JVM ID - if this is supplied and is a valid VM that can be attached to, the agent is
	 * loaded. No further activity is required. 2) -noretry - this is intended to be used with the JVM ID - if the agent cannot be loaded into that VM,
	 * exit with the return code instead of prompting. 3) no JVM ID - list the attachable VMs and prompt for one.
	 * 
	 * -extract writes the built-in source configuration property files to the current directory and exits. -override makes the agent use the
	 * property files in the current directory.
	 * 
	 * -noretry or a JVM ID can be used in combination with the data collection and source configuration options, but this is likely to be confusing.
	 * 
	 * args: start com.ibm.java.diagnostics.healthcenter.agent.lateattach.AttachAgent [<JVM ID>] [-noretry] [<data collection option> | <source config
	 * option>]* or start com.ibm.java.diagnostics.healthcenter.agent.lateattach.AttachAgent [-noretry] [<data collection option>
	 * | <source config option>]*
	 * 
	 * Exits with: attachAgent_OK - agent attached and loaded successfully, attachAgent_ALREADY_LOADED - healthcenter was already running in the VM,
	 * 1 - the options were invalid, otherwise attachAgent_ERR.
	 * 
	 */

	public static void init(String[] argp) {
		int rc = attachAgent_ERR;
		int vmIndex = 0;
		String idStr = null;
		String vmName = null;
		String options = null;
		Properties props = null;
		boolean noretry = false;

		/* Do we have the ID of the VM where we want to load the agent? */
		/* Do we have the -noretry option? */
		for (int i = 0; i < argp.length; i++) {
			String id = HealthCenterOptionHandler.processOption(argp[i], ID_KEY);
			if (null != id) {
				idStr = id;
				// Consumed arguments are set to null so buildOptions skips them and they are not
				// validated as data collection options.
				argp[i] = null;
			}
			// argp[i] may already be null here; equalsIgnoreCase(null) returns false, so that is
			// harmless.
			if (NORETRY_OPTION.equalsIgnoreCase(argp[i])) {
				argp[i] = null;
				noretry = true;
			}
			/* print built in property files for use when override option is used */
			if (EXTRACT_OPTION.equalsIgnoreCase(argp[i])) {
				extractPropertyFiles();
				// -extract exits at once, so any arguments after it are never examined.
				System.exit(attachAgent_OK);
			}

			/* set configuration directory to override built in property files from jar */
			if (OVERRIDE_OPTION.equalsIgnoreCase(argp[i])) {
				String currentFolder;
				currentFolder = new File(".").getAbsolutePath();
				/* remove final . from currentFolder where it exists */
				if (currentFolder.length() > 0 && currentFolder.charAt(currentFolder.length() - 1) == '.') {
					// Drops two characters, the '.' and the separator before it, so "/home/user/."
					// becomes "/home/user".
					currentFolder = currentFolder.substring(0, currentFolder.length() - 2);
				}
				// Forward slashes are used in the -D value so Windows backslashes do not reach the
				// property text as escapes.
				currentFolder = currentFolder.replace('\\', '/');
				// The -override argument is replaced in place by a -D property, so buildOptions
				// later routes it into the property set rather than the option list.
				argp[i] = String.format(CONFIG, currentFolder);
			}
		}

		/* Did the data collection options parse correctly? */
		options = buildOptions(argp);
		if (options == null) {
			// Exit code 1 is reserved for invalid options and cannot clash with the zero or
			// negative attach codes.
			System.exit(1);
		}

		/* Ensure there is always an event and a level set when agent is attached via AttachAgent. */
		if (!options.contains("event=")) {
			// Prepending means a user-supplied event or level is never overridden; the checks only
			// look for the substrings anywhere in the string.
			options = "event=none," + options;
		}

		if (!options.contains("level=")) {
			options = "level=full," + options;
		}

		/* If we have a VM ID, the work is very simple */
		while (rc != attachAgent_OK && idStr != null) {
			props = new Properties();
			// A fresh Properties object for each attempt keeps values read from an earlier VM out
			// of the final display.
			rc = ConnectandLoadLibrary(idStr, options, props);
			if (rc == attachAgent_OK) {
				vmName = idStr;
				continue;
			}

			if (noretry) {
				break;
			}
			Messages.issueMessage("AttachAgent.pid.prompt");

			idStr = readLine();
			// An empty reply, including end of input, drops through to the VM list prompt below.
			if (idStr.length() == 0) {
				Messages.issueMessage("AttachAgent.pid.empty");
				idStr = null;
			}
		}

		// With -noretry nothing is prompted for, so a failed or absent ID exits with the last rc.
		while (rc != attachAgent_OK && noretry == false) {
			vmList = VirtualMachine.list();
			String vmNumber = "";
			if (vmList == null || vmList.size() <= 0) {
				Messages.issueMessage("AttachAgent.vm.none");
				break;
			}
			/* print a list of JVMs */
			Messages.issueMessage("AttachAgent.vmlist.header");
			for (int i = 0; i < vmList.size(); i++) {
				Messages.issueMessage("AttachAgent.vmlist.entry", i + 1, vmList.get(i).displayName(), vmList.get(i).id());
			}

			/* prompt for VM number, quit if blank */
			Messages.issueMessage("AttachAgent.vmlist.prompt", vmList.size());
			vmNumber = readLine();

			/* convert non-blank string to integer index */
			if (vmNumber.length() == 0) {
				Messages.issueMessage("AttachAgent.vmlist.quit");
				break;
			} else {
				vmIndex = validVMNumber(vmNumber);
				// validVMNumber returns 0 for anything unusable, so the user is asked again
				// without a new attach attempt.
				if (vmIndex == 0) {
					Messages.issueMessage("AttachAgent.vm.invalid");
					continue;
				}
			}

			/* Connect and load the health center agent */
			VirtualMachineDescriptor vm = vmList.get(vmIndex - 1);
			props = new Properties();
			rc = ConnectandLoadLibrary(vm.id(), options, props);
			if (rc == attachAgent_OK) {
				vmName = vm.displayName();
			}
		}

		/* Print VM connected notice with the system properties */
		if (rc == attachAgent_OK) {
			Messages.issueMessage("AttachAgent.vm.connected", vmName);

			// Only the agent port and the event and level properties are kept for display.
			restrictHCPropertiesForDisplay(props);
			if (props.size() > 0) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				props.list(pw);
				Messages.issueMessage("AttachAgent.vm.properties", sw.toString());
			} else {
				Messages.issueMessage("AttachAgent.vm.noprops");
			}
		}

		// The attach result becomes the process exit code, e.g. -2 when the agent was already
		// running.
		System.exit(rc);
	}

	private static void extractPropertyFiles() {
		String configurationDirectory = "/com/ibm/java/diagnostics/healthcenter/agent/dataproviders/capabilities/";
		String propertyBaseNames[] = { "Cpu", "JLA", "Memory", "Threads", "TRACE" };
		InputStream stream = null;
		String propertyFileName = null;

		for (String propertyBaseName : propertyBaseNames) {
			propertyFileName = propertyBaseName + "SourceConfiguration.properties";
			// The leading '/' makes the resource path absolute on the class path rather than
			// relative to this class's package.
			stream = AttachAgent.class.getResourceAsStream(configurationDirectory + propertyFileName);
			if (stream == null) {
				Messages.issueMessage("AttachAgent.warn.noprop", propertyFileName);
			} else {
				extractPropertyFile(stream, propertyFileName);
			}
		}
	}

	private static void extractPropertyFile(InputStream stream, String propertyFileName) {
		byte[] buffer = new byte[4096];
		int byteCount = 0;
		FileOutputStream fileOutputStream = null;
		try {
			File file = new File(propertyFileName);
			// An existing file is never overwritten; the user gets a skip warning instead.
			if (file.exists()) {
				Messages.issueMessage("AttachAgent.warn.skipprop", propertyFileName);
				return;
			}

			fileOutputStream = new FileOutputStream(file);
			while ((byteCount = stream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, byteCount);
			}
			Messages.issueMessage("AttachAgent.extract.prop", propertyFileName);
		} catch (IOException e) {
			Messages.issueMessage("AttachAgent.warn.extractprop", propertyFileName);
		} finally {
			// Both streams are closed on every path, including the early return for an existing
			// file.
			close(fileOutputStream);
			close(stream);
		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			/* no action required */
		}
	}

	/**
	 * Build up the options string from command-line input
	 * 
	 * @param args
	 *            - args input on the command line
	 * @return the options string, or null if the options are invalid
	 */
	private static String buildOptions(String[] args) {
		try {
			ByteArrayOutputStream outputArray = new ByteArrayOutputStream();
			OutputStreamWriter optionWriter = new OutputStreamWriter(outputArray, "UTF-8");
			StringWriter propWriter = new StringWriter();

			/* Split up our options */
			for (String arg : args) {
				/* Don't do anything with null options */
				if (null == arg) {
					continue;
				} else if (arg.startsWith("-D")) {
					// Strips the "-D" prefix so "-Dkey=value" becomes a "key=value" line for
					// Properties.load.
					propWriter.write(arg, 2, arg.length() - 2);
					propWriter.append('\n');
				} else {
					optionWriter.append(arg);
					// Every option gets a trailing comma, so the string passed to the agent ends
					// with ','.
					optionWriter.append(',');
					// Flushing after each write keeps outputArray current, since it is read
					// without closing the writer.
					optionWriter.flush();
				}
			}

			propWriter.flush();
			/* Validate options */
			HealthCenterOptionHandler v = new HealthCenterOptionHandler(logger);
			boolean options_ok = v.validateOptions(outputArray.toString("UTF-8"));

			// Properties.load(InputStream) reads ISO 8859-1, so the text is encoded that way to
			// match.
			ByteArrayInputStream propInputStream = new ByteArrayInputStream(propWriter.toString().getBytes("ISO8859-1"));
			Properties props = new Properties();
			props.load(propInputStream);
			boolean props_ok = HealthCenterOptionHandler.validateHCProperties(props, logger);
			if (!options_ok || !props_ok) {
				return null;
			}
			if (!props.isEmpty()) {
				/* Reuse the array output stream */
				props.storeToXML(outputArray, null);
				outputArray.flush();
			}

			/* Get rid of new lines and return nice clean options */
			return outputArray.toString("UTF-8").replace('\n', ' ').replace('\r', ' ');
		} catch (IOException e) {
			Messages.issueMessage("AttachAgent.error.exception", e.toString());
			Messages.printException(e);
			return null;
		}
	}

	/**
	 * Connect to a JVM and load the library.
	 * 
	 * @param vmArg
	 *            - the ID of the VM to attach to
	 * @return rc attachAgent_OK - success, attachAgent_ALREADY_LOADED - agent already running, attachAgent_ERR - failure
	 */
	private static int ConnectandLoadLibrary(String vmArg, String options, Properties props) {
		int rc = attachAgent_OK;
		String propValue = "";
		VirtualMachine jvm = null;

		try {
			jvm = VirtualMachine.attach(vmArg);
			// The target's system properties are read first to find out whether the agent is
			// already running there.
			props.putAll(jvm.getSystemProperties());
			propValue = props.getProperty("com.ibm.java.diagnostics.healthcenter.running");
			if (propValue != null && propValue.equals("true")) {
				System.out.println(""); /* visual tidy */
				Messages.issueMessage("AttachAgent.native.loaded");
				System.out.println(""); /* visual tidy */
				rc = attachAgent_ALREADY_LOADED;
			} else {
				// Loading the native library named "healthcenter" in the target VM, with options
				// as its argument string.
				jvm.loadAgentLibrary("healthcenter", options);
				/*
				 * Re-read the VM System Properties, which may have changed while loading the agent. Note: this may be a stale view, as the loaded agent
				 * may be halfway through changing it
				 */
				props.putAll(jvm.getSystemProperties());
			}
			// Reached only when no exception is thrown; on failure the VM handle is not detached
			// here.
			jvm.detach();
		} catch (AttachNotSupportedException e) {
			Messages.issueMessage("AttachAgent.vm.unsupported");
			rc = attachAgent_ERR;
		} catch (IOException e) {
			Messages.issueMessage("AttachAgent.error.io", e.getMessage());
			rc = attachAgent_ERR;
		} catch (AgentInitializationException e) {
			/*
			 * returnValue() may be zero; in that case try to parse a trailing negative number from the exception message.
			 */

			rc = e.returnValue();
			if (0 == rc) {
				String msg = e.getMessage();
				int i = msg.lastIndexOf("-");
				if (i >= 0) {
					try {
						// substring(i) keeps the minus sign, so a message ending in "-3" yields
						// -3; if the text after the last '-' is not a number, rc stays 0.
						rc = Integer.parseInt(msg.substring(i));
					} catch (Exception ignore) {
						/* do nothing - if we didn't get a value, use zero */
					}
				}
			}

			Messages.issueMessage("AttachAgent.error.init", rc);

			/* Now we have a return code, we can issue a message to describe it and set a return code */
			String key = null;
			try {
				// The index is the negated return code, so 0 to -5 map to the named keys; the
				// trailing null slots and any other value, positive or beyond the array, fall back
				// to the OK key's message below.
				key = attachAgent_message_keys[-rc];
			} catch (ArrayIndexOutOfBoundsException eaioob) {
			}

			if (null == key) {
				key = attachAgent_message_keys[attachAgent_OK];
			}

			Messages.issueMessage(key);

			// Whatever code the agent reported, the caller only ever sees attachAgent_ERR from an
			// initialization failure; the detail is given only by the messages above.
			rc = attachAgent_ERR;
		} catch (AgentLoadException e) {
			Messages.issueMessage("AttachAgent.error.load");
			rc = attachAgent_ERR;
		}

		return rc;
	}

	/**
	 * Read a line from System.in
	 * 
	 * @return the trimmed line, or an empty string if none could be read
	 */
	private static String readLine() {
		String input = "";
		// A new Scanner each call; any input it buffers beyond the first line is not kept for the
		// next call.
		Scanner sc = new Scanner(System.in);
		try {
			// No line left in the input ends up here and yields "", which callers treat as a blank
			// answer.
			input = sc.nextLine().trim();
		} catch (Exception e) {
		}

		return input;
	}

	/**
	 * Restrict which properties are displayed on the screen.
	 * 
	 * @param props - the properties object to filter
	 */
	private static void restrictHCPropertiesForDisplay(Properties props) {
		// Hashtable's key enumeration tolerates removal during iteration, unlike an iterator over
		// keySet.
		Enumeration e = props.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (!key.equals("com.ibm.java.diagnostics.healthcenter.agent.port") && !key.equals("com.ibm.java.diagnostics.healthcenter.data.collection.event")
					&& !key.equals("com.ibm.java.diagnostics.healthcenter.data.collection.level")) {
				props.remove(key);
			}
		}
	}

	/**
	 * Check validity of VM number supplied.
	 * 
	 * @param num
	 *            - VM number as supplied by user
	 * @return the VM number, or 0 if it is not valid
	 */
	private static int validVMNumber(String num) {
		int vmnum = 0;
		// Non-digit input, including a sign, gives 0; an empty string would pass as numeric but
		// callers test for blank first.
		if (isNumeric(num)) {
			try {
				// Digit strings too long for int throw here and are reported as invalid.
				vmnum = Integer.parseInt(num);
			} catch (NumberFormatException e) {
				Messages.issueMessage("AttachAgent.vm.invalid");
				vmnum = 0;
			}

			// "0" parses to 0 and is already invalid, so only the upper bound needs a check.
			if (vmnum > vmList.size()) {
				vmnum = 0;
			}
		}

		return vmnum;
	}

	/**
	 * Simple test for numeric strings.
	 * 
	 * @param value
	 * @return true if every character is a digit
	 */
	private static boolean isNumeric(String value) {
		char[] _char = value.toCharArray();
		for (char c : _char) {
			if (!Character.isDigit(c)) {
				return false;
			}
		}

		return true;
	}
}
