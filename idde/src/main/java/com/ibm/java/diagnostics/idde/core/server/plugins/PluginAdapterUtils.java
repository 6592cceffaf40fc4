/*
 * Turns plugin configurations and the plugin search path into OutputBuilder fragments for the
 * plugin listing. getPluginInfo writes one "ext" container per config with its id, config class
 * name, URL-based path, a BuiltIn or Plugin type and a loaded flag. For a config with no recorded
 * error it instantiates the command through a class loader over the plugin manager's classpath and
 * adds its names, descriptions, detailed help text and readable members of its class annotations;
 * otherwise it adds the recorded error. getSearchPaths reads the search path from a system
 * property or, failing that, an environment variable of the same name.
 */
package com.ibm.java.diagnostics.idde.core.server.plugins;

import com.ibm.dtfj.plugins.DTFJPluginConfig;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.PluginUtilsXML;
import com.ibm.java.diagnostics.core.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.LocalPriorityClassloader;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;
import com.ibm.java.diagnostics.utils.plugins.PluginManagerLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * XML building utilities for plugin handling
 */
public class PluginAdapterUtils {

	/** The name of the dtfjview jar */
	private static final String DTFJVIEW_JAR = "dtfjview.jar";
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
	
	
	/** 
	 * Get the plugin details for these plugins
	 */
	public static OutputBuilder getPluginInfo(Collection<PluginConfig> configs) {
		OutputBuilder output = new OutputBuilder();
		com.ibm.java.diagnostics.utils.plugins.PluginManager manager = PluginManagerLocator.getManager();
		LocalPriorityClassloader loader = new LocalPriorityClassloader(manager.getClasspath(), PluginAdapterUtils.class.getClassLoader());
		for(Iterator<PluginConfig> configIter = configs.iterator(); configIter.hasNext();) {
			PluginConfig config = configIter.next();
			try{
			// A command is created only when the config has no recorded error; otherwise command
			// stays null and the error branch below is taken instead. A CommandException here
			// skips the whole entry.
			ICommand command = config.getError() == null ? config.newInstance(loader) : null;
			if (config != null) {
				output.startContainer("ext");
				output.addAttribute("id",config.getId());
				output.addAttribute("config",config.getClass().getSimpleName());
				// Stays "unknown" when the config has no URL.
				String path = "unknown";
				String type = null;
				if (config.getURL() != null) {
					path = PluginUtilsXML.encode(config.getURL().toString());
					//Try to pick out if this is a jar
					if (config.getURL().getProtocol().equalsIgnoreCase("jar")) {
						// In a jar URL the '!' separates the jar location from the entry inside
						// it; the entry counts as BuiltIn only when the characters just before the
						// '!' are the dtfjview jar name, e.g. ".../lib/dtfjview.jar!/a/Cmd.class"
						// has "dtfjview.jar" in the 12 characters before '!'. The pos check keeps
						// the substring start in range.
						int pos = path.indexOf('!');
						if (pos != -1 && pos > DTFJVIEW_JAR.length() && path.substring(pos-DTFJVIEW_JAR.length(),pos).equalsIgnoreCase(DTFJVIEW_JAR)) {
							type = "BuiltIn";
						}
					}
				}
				if (type == null) {
					type = "Plugin";
				}
				output.addAttribute("type",type);
				output.addAttribute("path",path);
				// The flag reflects the config's recorded error, not the instantiation test that
				// PluginAdapter performs.
				output.addAttribute("loaded",Boolean.toString(config.getError() == null));
				if (config.getError() == null) {
					/* Argument types of printDetailedHelp(PrintStream) */
					Class[] argTypes = new Class[] { PrintStream.class };
					/* Get the help string */
					try {
						addCollection(output,command.getCommandNames(),"name");
						addCollection(output,command.getCommandDescriptions(),"description");						
						// Names and descriptions are added before this lookup, so they remain even
						// when help cannot be produced; a command with no public
						// printDetailedHelp(PrintStream) just gets no help element.
						Method m = command.getClass().getMethod("printDetailedHelp",argTypes);
	                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                    PrintStream ps = new PrintStream(bos);
	                    m.invoke(command,ps);
	                    output.startContainer("help");
	                    output.addData(bos.toString());
	                    output.endContainer("help");
					} catch (NoSuchMethodException e) {
						/* No detailed help available */
					} catch (Exception e) {
						// Any other failure adds a comment and logs the exception, but the
						// annotations and the rest of the ext entry are still written.
						output.addComment(MessageTypeServices.ERROR_INVOKE_HELP.getMessage());
						logger.log(Level.WARNING,MessageTypeServices.ERROR_INVOKE_DETAILEDHELP.getMessage(),e);
					}
					//Now look for annotations
					Annotation[] annotations = command.getClass().getAnnotations();
					output.startContainer("annotations");
					for(Annotation annotation: annotations) {
						Class<? extends Annotation> aClass = annotation.annotationType();
						output.startContainer("annotation");
						output.addAttribute("class",aClass.getName());
						// getMethods also returns inherited methods such as toString and
						// annotationType, so the filters below pick only zero-argument members
						// with String or primitive results and exclude toString.
						Method[] methods = aClass.getMethods();
						for (Method method: methods) {
							if (method.getReturnType().isAssignableFrom(String.class) &&
									method.getParameterTypes().length == 0 &&
									!method.getName().equals("toString")) {
								try {
									Object o_tmp = method.invoke(annotation);
									output.addAttribute(method.getName(),o_tmp.toString());
								}
								catch (Exception ex)
								{
									// A failed invoke still writes the attribute, carrying an
									// error text, and logs the cause.
									output.addAttribute(method.getName(),MessageTypeGeneral.ERROR.getMessage()+MessageTypeGeneral.ERROR_SEE_LOG.getMessage());
									logger.log(Level.WARNING, MessageTypeGeneral.ERROR_XML_ANNOTATION.getMessage(), ex);
								}
							}
							// Members that PluginUtilsXML reports as primitive-returning are
							// written in the same way as the String members above.
							if (PluginUtilsXML.isReturnTypePrimitive(method) && method.getParameterTypes().length == 0) {
								try {
									Object o_tmp = method.invoke(annotation);
									output.addAttribute(method.getName(),o_tmp.toString());
								}
								catch (Exception ex)
								{
									output.addAttribute(method.getName(),MessageTypeGeneral.ERROR.getMessage()+MessageTypeGeneral.ERROR_SEE_LOG.getMessage());
									logger.log(Level.WARNING, MessageTypeGeneral.ERROR_XML_ANNOTATION.getMessage(), ex);
								}
							}
						}
						
						output.endContainer("annotation");
					}
					output.endContainer("annotations");
				}
				else {
					// A config with an error gets that error written in place of names, help and
					// annotations.
					output.addException(config.getError());
				}
				
				output.endContainer("ext");
			}
			}
			catch (CommandException e)
			{
				logger.log(Level.WARNING,"Failed to create new command instance",e);
				// When instantiation throws, no ext container is opened for this config, so only
				// this comment marks it in the output.
				output.addComment("Error getting annotations - see log for more details");
			}
		}
		return output;
	}

	
	/**
	 * Add a collection of elements as children of an additional parent element with plural tag
	 * @param output The output builder
	 * @param values The values
	 * @param tag The tag to use with a plural suffix of s
	 */
	private static void addCollection(OutputBuilder output,Collection<String> values, String tag) {
		// Example: tag "name" gives a "names" wrapper with one "name" child per value; a null
		// collection gives an empty wrapper.
		String ptag = tag + "s";
		output.startContainer(ptag);
		if (values != null) {
			for (String value: values) {
				output.startContainer(tag);
				output.addData(value);
				output.endContainer(tag);
			}
		}
		output.endContainer(ptag);
	}
	
	
	/**
	 * Not supported
	 */
	public static void pluginsToXML2(StringBuilder sb,Collection<DTFJPluginConfig> configs) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Get the current plugin search paths
	 */
	public static OutputBuilder getSearchPaths() {
		OutputBuilder ob = new OutputBuilder();
		ob.startContainer("search");
		// The system property takes precedence, and the environment variable is read only when the
		// property is absent; an empty property gives an empty search list.
		String s_paths = System.getProperty("com.ibm.java.diagnostics.plugins");
		if (s_paths == null) {
			s_paths = System.getenv("com.ibm.java.diagnostics.plugins");
		}
		if (s_paths != null && s_paths.length() > 0) {
			// Splits on the platform path separator; empty segments between consecutive separators
			// become empty path elements.
			String[] paths = s_paths.split(File.pathSeparator);
			for (String path: paths) {
				ob.startContainer("path");
				ob.addData(path);
				ob.endContainer("path");
			}
		}
		ob.endContainer("search");
		return ob;
	}
}
