package com.ibm.java.diagnostics.healthcenter.agent.lateattach;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;
import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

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

/**
 * Attaches to a JVM and instructs it to start Health Center
 * 
 */
public class AttachAgent {
    
    
    /**
     * Return codes of the attach, also passed to System.exit; each negative code indexes
     * attachAgent_message_keys by its absolute value, e.g. -3 (0xfffffffd) selects
     * "AttachAgent.native.jvmtierr".
     */
    public static final int attachAgent_OK          = 0x00000000;
    public static final int attachAgent_ERR         = 0xffffffff;
    public static final int attachAgent_ALREADY_LOADED = 0xfffffffe;
    public static final int attachAgent_JVMTI_ERR   = 0xfffffffd;
    public static final int attachAgent_MBEAN_ERR   = 0xfffffffc;
    public static final int attachAgent_MBEAN_EXC   = 0xfffffffb;
    /**
     * Index 0 is the fallback key used when a return code has no entry of its own, so the order
     * must follow the codes above.
     */
    private static final String[] attachAgent_message_keys = new String[] { 
                                                            "AttachAgent.native.invresp", 
                                                            "AttachAgent.native.error", 
                                                            "AttachAgent.native.loaded",
                                                            "AttachAgent.native.jvmtierr", 
                                                            "AttachAgent.native.mbeanerr", 
                                                            "AttachAgent.native.mbeanexc" };
    
	private static String CONFIG = "-Dcom.ibm.java.diagnostics.healthcenter.config=%s";
	private static List<VirtualMachineDescriptor> vmList = null;
	private static final Class<?> thisClass;
    private static final Logger logger;
    private static final String ID_KEY = "ID";
    private static final String NORETRY_OPTION = "-noretry";
    private static final String EXTRACT_OPTION = "-extract";
    private static final String OVERRIDE_OPTION = "-override";
	private static final String BIN = "bin";
	private static final String EXT = "ext";
	private static final String HC_DLL = "healthcenter.dll";
	private static final String HC_SO = "libhealthcenter.so";
	private static String remoteAgentPath = null;
	private static final String REMOTE_AGENT_PROPERTY = "-Dcom.ibm.java.diagnostics.healthcenter.agent.path";
	// Shared console reader, so that System.in stays open between prompts
	private static Scanner console = null;
	
    static {
        Class<?> tempClass;
    	try {
            // Looked up by name so that a failure leaves thisClass null rather than failing class
            // initialisation.
            tempClass = Class.forName("com.ibm.java.diagnostics.healthcenter.agent.lateattach.AttachAgent");
        } catch (Exception e) {
            tempClass = null;
        }
        thisClass = tempClass;
        logger = AgentLogFactory.setUpLogging(thisClass);
    }
    
	/**
	 * Launcher: attaches to the JVM named by ID=&lt;pid&gt; (or one chosen from a list) and loads
	 * the agent library into it.
	 */
	public static void main(String[] args) {
		init(args);
	}

	public static void init(String[] args) {
		
		int libraryLoaded = -1;
		boolean noretry = false;
		int vmNumber = -1;
		String targetVM = null;
		String hcOptions = null;
		Properties hcProps = null;
				
		// look for the VM id in args
		String VMid = null;
		// Recognised arguments are set to null so that buildOptions skips them; -extract exits
		// before any attach is tried.
		for (int arg_index = 0; arg_index < args.length; arg_index++) {
			String id = HealthCenterOptionHandler.processOption(args[arg_index], ID_KEY);
			if (id != null) {
				VMid = id;
				args[arg_index] = null;
			}
			// look for noretry ie don't ask for new IDs if the one given wasn't correct
			if (NORETRY_OPTION.equalsIgnoreCase(args[arg_index])) {
				noretry = true;
				args[arg_index] = null;
			}
			// Extract the source configuration property files used by Health Center
			if (EXTRACT_OPTION.equalsIgnoreCase(args[arg_index])) {
				extractPropertyFiles();
				System.exit(0);	
			}
			// Insert an override source.
			if (OVERRIDE_OPTION.equalsIgnoreCase(args[arg_index])) {
				File f = new File(".");
				String path = f.getAbsolutePath();
				// getAbsolutePath of "." ends in a separator and a dot, e.g. "/work/." becomes
				// "/work", so both characters are cut.
				if ( (path.length() > 0 ) && (path.charAt(path.length()-1) == '.')) {
					path = path.substring(0, path.length() - 2);
				}
				// Forward slashes keep Windows backslashes from being read as escapes once the
				// value goes through Properties.load.
				path = path.replace('\\', '/');
				String overridePath = String.format(CONFIG, path);
				args[arg_index] = overridePath;
			}
		}
		
		hcOptions = buildOptions(args);
		if (hcOptions == null) {
			// There was an error processing options
			System.exit(1);
		}
		
		// If there is no event=... option then look for System property.
		// If it has not been set, then set to none.
		if (!hcOptions.contains("event=") && !hcOptions.contains("com.ibm.java.diagnostics.healthcenter.data.collection.event")){
			String value = System.getProperty("com.ibm.java.diagnostics.healthcenter.data.collection.event", "");
			if(value.equals("")){
				hcOptions = "event=none," + hcOptions;
			}else{
				hcOptions = "event=" + value + "," + hcOptions;
			}
		}
		
		// If there is no level=... option then look for System property.
		// If it has not been set, then set to full.
		if (!hcOptions.contains("level=") && !hcOptions.contains("com.ibm.java.diagnostics.healthcenter.data.collection.level")){
			String value = System.getProperty("com.ibm.java.diagnostics.healthcenter.data.collection.level", "");
			if(value.equals("")){
				hcOptions = "level=full," + hcOptions;
			}else{
				hcOptions = "level=" + value + "," + hcOptions;
			}
		}
		
		// Attach to the VM with the given id
		while ((libraryLoaded != attachAgent_OK) && (VMid != null)) {
			hcProps = new Properties();
			libraryLoaded = ConnectandLoadLibrary(VMid, hcOptions, hcProps);
			if (libraryLoaded == attachAgent_OK) {
				targetVM = VMid;
			} else {
				// With -noretry neither prompt is shown and the failing code is the exit status.
				if (noretry) { break; }
				Messages.issueMessage("AttachAgent.pid.prompt");
				VMid = readLine();
				if (VMid.length() == 0) {
					Messages.issueMessage("AttachAgent.pid.empty");
					VMid = null;
				} 
			}
		}
		
		// couldn't attach to VM with given id, so list the available VMs and let the user choose one
		while ((libraryLoaded != attachAgent_OK) && !(noretry)) {
			vmList = VirtualMachine.list();
			String vmNumberString = "";
			if ((vmList != null) && (vmList.size() > 0)) {
				Messages.issueMessage("AttachAgent.vmlist.header");
				for (int i = 0; i < vmList.size(); i++) {
					Messages.issueMessage("AttachAgent.vmlist.entry", (i + 1), vmList.get(i).displayName(), vmList.get(i).id());
				}
				Messages.issueMessage("AttachAgent.vmlist.prompt", vmList.size());
				vmNumberString = readLine();
				if (vmNumberString.length() == 0) {
					Messages.issueMessage("AttachAgent.vmlist.quit");
					break;
				}
				vmNumber = validVMNumber(vmNumberString);
				if (vmNumber == 0) {
					Messages.issueMessage("AttachAgent.vm.invalid");
				} else {
					// The list is shown numbered from 1, and validVMNumber returns 0 for bad
					// input, so a non-zero value is a valid index plus one.
					VirtualMachineDescriptor VMdesc = vmList.get(vmNumber - 1);  // list displayed in 1 indexed
					hcProps = new Properties();
					libraryLoaded = ConnectandLoadLibrary(VMdesc.id(), hcOptions, hcProps);
					if (libraryLoaded == attachAgent_OK) {
						targetVM = VMdesc.displayName();
					}
				}
			} else {
				Messages.issueMessage("AttachAgent.vm.none");
				break;
			}
		}
		
		// success message
		if (libraryLoaded == attachAgent_OK) {
			Messages.issueMessage("AttachAgent.vm.connected", targetVM);
			
			// list HC properties 
			restrictHCPropertiesForDisplay(hcProps);
			
			if (hcProps.size() > 0) {
				StringWriter propWriter = new StringWriter();
				hcProps.list(new PrintWriter(propWriter));
				Messages.issueMessage("AttachAgent.vm.properties", propWriter.toString());
			} else {
				Messages.issueMessage("AttachAgent.vm.noprops");
			}
		}
		
		// The exit status is the last attach result, 0 on success or one of the negative codes
		// above.
		System.exit(libraryLoaded);
	}
	/**
	 * Writes each of the source configuration property files used by Health Center
	 * to a properties file in the working directory, unless one exists already.
	 */
	private static void extractPropertyFiles() {
		String prefix = "/com/ibm/java/diagnostics/healthcenter/agent/dataproviders/capabilities/";
		String[] names = { "Cpu", "JLA", "Memory", "Threads", "TRACE" };
		InputStream inStream = null;
		for (String name : names) {
			String fname = name + "SourceConfiguration.properties";
			inStream = AttachAgent.class.getResourceAsStream(prefix + fname);
			if (inStream == null) {
				Messages.issueMessage("AttachAgent.warn.noprop", fname);
			} else {
				extractPropertyFile(inStream, fname);
			}
		}
	}

	/**
	 * Extract the contents of an input stream to a file.
	 */
	private static void extractPropertyFile(InputStream in, String fname) {
		byte[] buffer = new byte[4096];
		int read = 0;
		FileOutputStream out = null;
		try {
			File f = new File(fname);
			if (f.exists() == true) {
				Messages.issueMessage("AttachAgent.warn.skipprop", fname);
				return;
			}			
			out = new FileOutputStream(f);
			// Copied in 4096 byte blocks until end of stream; an existing file is left untouched.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer,0,read);
			}
			Messages.issueMessage("AttachAgent.extract.prop", fname);
		} catch (IOException e) {
			Messages.issueMessage("AttachAgent.warn.extractprop", fname);
		} finally {
			// Both streams are closed even when the target exists or the copy fails.
			close(out);
			close(in);
		}
	}
	
	/**
	 * Close a closeable object.
	 */
	private static void close(Closeable resource) {
		try {
			if (resource != null) {
				resource.close();
			}
		} catch (IOException e) { /* ignore */ }
	}
	
	/**
	 * Builds the agent options string: plain arguments are written comma separated, and the
	 * -D properties are validated and appended as an XML properties document.
	 * Returns the options on a single line, or null if the options were invalid.
	 */
	private static String buildOptions(String[] args){
		try {
			// Convert each of the properties starting with -D
			// into an xml properties document.
			ByteArrayOutputStream hcOptionsOut = new ByteArrayOutputStream();
			OutputStreamWriter hcOptionWriter = new OutputStreamWriter(hcOptionsOut, "UTF-8");
			StringWriter hcPropertyWriter = new StringWriter();
			
			for (String arg : args) {
				// any options which have been manipulated using processOption may have become null,
				// if so then skip over them
				if (arg == null) {
					continue;
				}
				
				// Take anything which looks like a property and write to properties file. 
				if (arg.startsWith("-D")) {
					String argument;
					if (arg.startsWith(REMOTE_AGENT_PROPERTY)) {
						remoteAgentPath = HealthCenterOptionHandler.processOption(arg, REMOTE_AGENT_PROPERTY);
						// Backslashes are doubled because the line is later parsed by
						// Properties.load, which treats a backslash as an escape.
						argument = REMOTE_AGENT_PROPERTY + '=' + remoteAgentPath.replace("\\", "\\\\");
					} else	{
						argument = arg;
					}
					
					// The leading "-D" is dropped, so "-Dkey=value" is written as the line
					// "key=value".
					hcPropertyWriter.write(argument, 2, argument.length() - 2);
					hcPropertyWriter.append('\n');
					continue;
				}
				
				hcOptionWriter.append(arg);
				// Each plain option ends in a comma, giving e.g. "a,b," before any XML is
				// appended.
				hcOptionWriter.append(',');
				hcOptionWriter.flush();
				// A path= option gives the location of the agent library to load
				int pathIndex = arg.indexOf("path=");
				if(pathIndex != -1){
					// Only the text from "path=" up to the next comma is taken as the library
					// location.
					remoteAgentPath = HealthCenterOptionHandler.processOption(arg.substring(pathIndex).split(",")[0], "path");
				}
			}
			hcPropertyWriter.flush();
			
			// Validate the options
			HealthCenterOptionHandler hcohDummy = new HealthCenterOptionHandler(logger);
			boolean optionsOK = hcohDummy.validateOptions(hcOptionsOut.toString("UTF-8"));
			
			// Read the options properties file into a Properties object
			Properties hcProps = new Properties();
			// ISO8859-1 is the encoding Properties.load(InputStream) expects.
			ByteArrayInputStream hcPropInput = new ByteArrayInputStream(hcPropertyWriter.toString().getBytes("ISO8859-1"));
			hcProps.load(hcPropInput);
		
			boolean propsOK = HealthCenterOptionHandler.validateHCProperties(hcProps, logger);
			if (!optionsOK || !propsOK) {
				return null;
			} else {
				if (!hcProps.isEmpty()){
					// Append the properties to the options as XML
					hcProps.storeToXML(hcOptionsOut, null);
					hcOptionsOut.flush();
				}
				
				// Get the options from the output stream byte array as a single line
				String hcOptionsString = hcOptionsOut.toString("UTF-8");
				// Line breaks in the XML are turned into spaces so the whole options string is one
				// line.
				hcOptionsString = hcOptionsString.replace('\n', ' ');
				hcOptionsString = hcOptionsString.replace('\r', ' ');
				return hcOptionsString;
			} // process options and props 			
		} catch (IOException e) {
			Messages.issueMessage("AttachAgent.error.exception", e.toString());
			
			// Display stack trace
			Messages.printException(e);
			return null;
		}
	}

	private static int ConnectandLoadLibrary(String vmID, String hcOptions, Properties hcProps) {
		VirtualMachine vm;
		int agentLoaded = attachAgent_ERR;

		Properties targetProps;
		
		// Attempt to attach to the selected virtual machine.
		try {
			vm = VirtualMachine.attach(vmID);
			
			targetProps = vm.getSystemProperties();
			// The target's system properties are copied first so an agent already running there
			// can be detected.
			hcProps.putAll(targetProps);
			String isAgentRunning = hcProps.getProperty("com.ibm.java.diagnostics.healthcenter.running");
			if (isAgentRunning != null && isAgentRunning.equals("true")){
				System.out.println("");
				Messages.issueMessage("AttachAgent.native.loaded");
				System.out.println("");
				agentLoaded = attachAgent_ALREADY_LOADED;
			} else {
				// Attempt to load the Health Center library
				if(remoteAgentPath == null){
					// If no agent path was given then use the system property, if set
					String value = System.getProperty("com.ibm.java.diagnostics.healthcenter.agent.path", "");
					if(!value.equals("")){
						remoteAgentPath = value;
					}
				}
				if (remoteAgentPath == null){
					vm.loadAgentLibrary("healthcenter", hcOptions);
				}else{
					// A JDK style path is redirected to its jre directory before the library is
					// searched for.
					String agentPath = remoteAgentPath;
					File file = new File(agentPath + File.separator + "jre");
					if(file.exists()){
						agentPath = agentPath + File.separator + "jre";
					}
					// Check if the agent path is a directory containing the agent
					file = new File(agentPath + File.separator + BIN + File.separator + HC_DLL);
					if(!file.exists()){	
						// No Windows library, so look under lib for the shared object
						agentPath = agentPath + File.separator + "lib";
						file = new File(agentPath);
						File[]files = file.listFiles();
						for(int i = 0; files != null && i < files.length; ++i){
							// The first subdirectory of lib not ending in "ext" is taken as the
							// architecture directory holding the shared object.
							if(files[i].isDirectory() && !files[i].toString().endsWith(EXT) ){
								agentPath = files[i].getAbsolutePath() + File.separator + HC_SO;
								break;
							}					
						}
					}else{
						agentPath = file.getAbsolutePath();
					}					
					vm.loadAgentPath(agentPath, hcOptions);
				}
				// Read again after loading so the display shows the properties the agent set.
				targetProps = vm.getSystemProperties();
				hcProps.putAll(targetProps);
				agentLoaded = attachAgent_OK;
			}
			vm.detach();
		} catch (AttachNotSupportedException e1) {
			// this vm type can't attach
			Messages.issueMessage("AttachAgent.vm.unsupported");
		} catch (IOException e2) {
			// VirtualMachine class had a problem
			Messages.issueMessage ("AttachAgent.error.io", e2.getMessage());
		} catch (AgentLoadException e3) {
			// target vm rejected our attempt to load the library
			Messages.issueMessage("AttachAgent.error.load");
		} catch (AgentInitializationException e4) {
			// target VM refused to enable the agent
			int rc = e4.returnValue();
			// When the exception carries 0, the code is parsed from the last "-" of the message
			// onward, keeping the minus sign, e.g. "... -4" gives -4.
			if (rc == 0 ) {  // take the return code from the end of the message instead
				String message = e4.getMessage();
				int rc_index = message.lastIndexOf("-");
				if(rc_index >= 0) {
					try {
						rc = Integer.parseInt(message.substring(rc_index));
					} catch (Exception e) {
					}
				}
			}
			Messages.issueMessage("AttachAgent.error.init", rc);
			
			// output more specific error message
			String messagekey = null;
			// A code of zero, a positive one or one beyond the table falls back to the invalid
			// response key.
			try { messagekey = attachAgent_message_keys[rc * (-1)];	} catch (ArrayIndexOutOfBoundsException e) { }
			if (messagekey == null) { messagekey = attachAgent_message_keys[0];  }
			Messages.issueMessage(messagekey);	
		} 

		return agentLoaded;
	}

	/**
	 * Read a line from the console and trim it
	 * @return a String consisting of the line read
	 * */
	private static String readLine() {
		if (console == null) {
			// Created once and reused; closing or recreating a Scanner on System.in would lose
			// buffered input.
			console = new Scanner(System.in);
		}
		try {
			return console.nextLine().trim(); 
		} catch (Exception e) {
			// A failed read, such as end of input, is treated as an empty reply, which ends the
			// prompting.
			return "";
		}
	}
	
	/**
	 * Remove all the health center properties except those that should be displayed to the user
	 * @param props the property list
	 */
	private static void restrictHCPropertiesForDisplay(Properties props) {
		final Enumeration<?> hcPropKeys = props.keys();
		while (hcPropKeys.hasMoreElements()) {
			final String hcPropKey = (String)hcPropKeys.nextElement();
			// Only port, event and level are kept for display; all other target properties are
			// removed.
			if (
				!hcPropKey.equals("com.ibm.java.diagnostics.healthcenter.agent.port") &&
				!hcPropKey.equals("com.ibm.java.diagnostics.healthcenter.data.collection.event") &&
				!hcPropKey.equals("com.ibm.java.diagnostics.healthcenter.data.collection.level") 
				)
				props.remove(hcPropKey);
		}
	}
	
	
	/**Check that the input corresponds to an available vm number
	 * 
	 * @param vmNumberString the number entered by the user
	 * @return the vm number, or 0 if it is not valid
	 */
	private static int validVMNumber(String vmNumberString) {
		int vmNum = 0;
		if (isNumeric(vmNumberString)) {
			try {
				vmNum = Integer.parseInt(vmNumberString);	
			} catch (NumberFormatException e) {
				Messages.issueMessage("AttachAgent.vm.invalid");
			}	
			// Any number from 1 up to the list size passes; 0 itself stays 0 and so is invalid.
			if (vmNum > vmList.size()) vmNum = 0;
		}
		
		return vmNum;
	}
	   
	/**Check that the string passed to this method is numeric
	 * 
	 * @param vmNumberString the string to check
	 * @return true if every character is a digit
	 */
	private static boolean isNumeric(String vmNumberString) {
			// An empty string counts as numeric, and parsing it then fails and leaves 0.
			char[] vmchars = vmNumberString.toCharArray();
			for (char vmchar : vmchars) {
				if (!Character.isDigit(vmchar)) return false;
			}
			
			return true;
	}

}
