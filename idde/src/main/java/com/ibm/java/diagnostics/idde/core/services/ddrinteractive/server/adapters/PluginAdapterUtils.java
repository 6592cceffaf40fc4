/*
 * Describes each command's plugin as nested containers on an OutputBuilder. For every command
 * whose config is non-null, getPluginInfo opens an ext container and sets the id, config class,
 * type, path and loaded attributes. For a plugin without an error it then adds the names,
 * descriptions, detailed help, and the String and primitive members of the class annotations; for
 * a failed plugin it adds the error instead. Commands with a null config are skipped.
 * addCollection writes a string collection as a plural wrapper holding one element per string.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.adapters;

import com.ibm.dtfj.plugins.IDTFJContext;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.PluginUtilsXML;
import com.ibm.java.diagnostics.core.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for plugin adaption
 *
 */
public class PluginAdapterUtils {
	
	private final static String DTFJVIEW_JAR="dtfjview.jar";
	private final static Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
	
	public static void getPluginInfo(OutputBuilder outputBuilder, IDTFJContext ctx) {
			// Get current Commands
			Collection<ICommand> commands = ctx.getCommands();	
			for (ICommand command : commands) {
				PluginConfig plugin = command.getConfig();
				if (plugin != null) {
					outputBuilder.startContainer("ext");
					outputBuilder.addAttribute("id", plugin.getId());
					outputBuilder.addAttribute("config", plugin
							.getClass().getSimpleName());
					// Stays "unknown" when the plugin has no URL; otherwise the XML-encoded URL
					// text is used.
					String path = "unknown";
					String type = null;
					if (plugin.getURL() != null) {
						path = PluginUtilsXML.encode(plugin.getURL().toString());
						if (plugin.getURL().getProtocol().equalsIgnoreCase("jar")) {
							// For a jar URL such as jar:file:/lib/dtfjview.jar!/a/B.class, the 12
							// characters just before the first '!' are compared with dtfjview.jar,
							// ignoring case, and a match marks the plugin BuiltIn. pos must exceed
							// 12 so at least one character precedes the jar name.
							int pos = path.indexOf('!');
							if (pos != -1) {
								if ((pos > DTFJVIEW_JAR.length()) && 
									path.substring(pos-DTFJVIEW_JAR.length(), pos).equalsIgnoreCase(DTFJVIEW_JAR)) {
									type="BuiltIn";
								}
							}
						} 
					}
					// Non-jar URLs, missing URLs and jars other than dtfjview.jar all fall through
					// to Plugin.
					if (type == null) {
						type = "Plugin";
					}
					outputBuilder.addAttribute("type",type);
					outputBuilder.addAttribute("path",path);
					outputBuilder.addAttribute("loaded",
							Boolean.toString(plugin.getError() == null));
					// Adds name and description
					if (plugin.getError() == null) {
						// printDetailedHelp is looked up as a public method taking one
						// PrintStream. If it is absent, help is silently omitted while the names
						// and descriptions added just before stay; any other failure adds a
						// comment and logs a warning.
						Class<?>[] params = { PrintStream.class };
						try {
							addCollection(outputBuilder, command.getCommandNames(), "name");
							addCollection(outputBuilder, command.getCommandDescriptions(), "description");
							Method m = command.getClass()
									.getMethod("printDetailedHelp", params);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							PrintStream stream = new PrintStream(bos);
							m.invoke(command, stream);
							outputBuilder.startContainer("help");
							outputBuilder.addData(bos.toString());
							outputBuilder.endContainer("help");
						} catch (NoSuchMethodException e) {
							// no-op
						} catch (Exception e) {
							outputBuilder.addComment(MessageTypeServices.ERROR_INVOKE_HELP.getMessage());
							logger.log(Level.WARNING, MessageTypeServices.ERROR_INVOKE_DETAILEDHELP.getMessage(),e );
						}
						// CommandAnnotations
						Annotation[] annotations = command.getClass()
								.getAnnotations();
						outputBuilder.startContainer("annotations");
						for (Annotation a : annotations) {
							Class<? extends Annotation> annotationType = a
									.annotationType();
							outputBuilder.startContainer("annotation");
							outputBuilder.addAttribute("class", annotationType.getName());
							// getMethods also returns members inherited from Annotation, and of
							// those only toString passes the String test, which is why it is
							// excluded. The String test accepts any return type a String can be
							// assigned to, such as Object or CharSequence.
							for (Method method : annotationType.getMethods()) {
								// add string attributes
								if (method.getReturnType().isAssignableFrom(
										String.class)
										&& method.getParameterTypes().length == 0) {
									if (!method.getName().equals("toString")) {
										try {
											Object o = method.invoke(a);
											// A failing member records the error text as the
											// attribute value and logs a warning, so one bad
											// member does not stop the others.
											outputBuilder.addAttribute(method.getName(),o.toString());
										} catch (Exception e) {
											outputBuilder.addAttribute(method.getName(), MessageTypeGeneral.ERROR.getMessage() + MessageTypeGeneral.ERROR_SEE_LOG.getMessage());
											logger.log(Level.WARNING, MessageTypeGeneral.ERROR_XML_ANNOTATION.getMessage(), e);
										}
									}
								}
	
								// Add primitive attributes
								if (PluginUtilsXML.isReturnTypePrimitive(method)
										&& method.getParameterTypes().length == 0) {
									try {
										Object o = method.invoke(a);
										outputBuilder.addAttribute(method.getName(), o.toString());
									} catch (Exception e) {
										outputBuilder.addAttribute(method.getName(), MessageTypeGeneral.ERROR.getMessage() + MessageTypeGeneral.ERROR_SEE_LOG.getMessage());
										logger.log(Level.WARNING, MessageTypeGeneral.ERROR_XML_ANNOTATION.getMessage(), e);
									}
								}
							}
							outputBuilder.endContainer("annotation");
						}
						outputBuilder.endContainer("annotations");
					} else {
						outputBuilder.addException(plugin.getError());
					}
					outputBuilder.endContainer("ext");
				}
			}
		}

	/**
	 * Add a collection of strings to the xml .
	 * <p>
	 * 
	 * E.g 'tag' is "name" and strings "text1" and "text2", the xml will look
	 * like this:
	 * 
	 * <pre>
	 * {@code <names>}
	 *      {@code <name>text1</name>}
	 *      {@code <name>text2</name>}
	 *  {@code </names>}
	 * </pre>
	 */
	public static void addCollection(OutputBuilder builder, Collection<String> strings, String tag) {
		// The wrapper tag is tag plus s, so "name" gives "names"; a null or empty collection still
		// writes an empty wrapper.
		String ptag = tag + "s";
		builder.startContainer(ptag);
		if (strings != null) {
			for (String s : strings) {
				builder.startContainer(tag);
				builder.addData(s);
				builder.endContainer(tag);
			}
		}
		builder.endContainer(ptag);
	}


}
