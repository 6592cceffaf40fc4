package com.ibm.java.diagnostics.idde.system;

import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.image.ImageSection;
import com.ibm.j9ddr.StructureReader;
import com.ibm.j9ddr.corereaders.CoreReader;
import com.ibm.j9ddr.corereaders.memory.TextProcess;
import com.ibm.j9ddr.plugins.IDDRContext;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.j9ddr.tools.ddrinteractive.Context;
import com.ibm.java.diagnostics.commands.ddr.BaseDDRCommand;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.ClassInfo;
import com.ibm.java.diagnostics.utils.plugins.ClassListener;
import com.ibm.java.diagnostics.utils.plugins.Entry;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;
import com.ibm.java.diagnostics.utils.plugins.PluginManagerLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The process of a core read through DDR (a node.js process): its commands are the session's
 * built-in ones plus the native plug-ins on the plugin search path made for the runtime the core
 * names (core property "node.version", e.g. 12.22.12: NativePlugin pkg "node" and its major release).
 */
public class DDRContext extends CombinedContext implements IDDRContext {

	private final URI source;
	private final TextProcess process;
	private final Context legacy;
	private final String version;
	private final List<ICommand> nativeCommands = new ArrayList<ICommand>();

	DDRContext(Session session, String id, File core) throws IOException {
		// There is no DTFJ image, address space, process or runtime, so the methods that would
		// read them are overridden below.
		super(session, id, null, null, null, null);
		source = core.toURI();
		process = CoreReader.readCoreFile(core.getPath());
		legacy = new Context(process);
		// The version is empty when the core has no node.version property; it then matches only
		// plug-ins whose version value is empty.
		version = process.getProperties().getProperty("node.version", "");
	}

	/** @return true if the file is a core DDR reads */
	static boolean isCore(File file) {
		// Only the first line is checked against the core magic. An unreadable file counts as not
		// a core, so it goes on to DTFJ.
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line = in.readLine();
			return line != null && line.startsWith(CoreReader.MAGIC);
		} catch (IOException e) {
			return false;
		}
	}

	public Context getLegacyContext() {
		// Selected on every call before it is handed out.
		legacy.select();
		return legacy;
	}

	public StructureReader getVMData() {
		return new StructureReader(Collections.<StructureReader.StructureDescriptor> emptyList());
	}

	public boolean isDDRAvailable() {
		return true;
	}

	public URI getSource() {
		return source;
	}

	public List<ImageSection> getMemorySections() {
		return Collections.emptyList();
	}

	/** The core's one address space (id 0): no DTFJ process, its sections are the memory sections. */
	public ImageAddressSpace getAddressSpace() {
		// A new object on each call.
		return new ImageAddressSpace() {
			public String getID() {
				return "0";
			}

			public ImageProcess getCurrentProcess() {
				return null;
			}

			public Iterator<?> getProcesses() {
				return Collections.emptyIterator();
			}

			public Iterator<?> getImageSections() {
				return getMemorySections().iterator();
			}
		};
	}

	String processID() {
		return String.valueOf(process.getProcessId());
	}

	public String getContextInfo() {
		return "PID " + process.getProcessId() + " node " + version;
	}

	/** Loads the native plug-ins for this context's runtime again from the plugin search path. */
	public synchronized void refresh() {
		nativeCommands.clear();
		NativeListener listener = new NativeListener();
		// The listener is added before loadPlugins scans, so it sees every class of the scan.
		PluginManagerLocator.getManager().addListener(listener);
		// listener.plugins is read only after the scan inside loadPlugins has filled it.
		loadPlugins(() -> listener.plugins, nativeCommands);
	}

	public synchronized List<ICommand> getCommands() {
		List<ICommand> commands = super.getCommands();
		// Native commands go after the global and DTFJ plugin ones, so on a shared name those win.
		commands.addAll(nativeCommands);
		return commands;
	}

	public void close() {
		super.close();
		nativeCommands.clear();
	}

	/** Keeps the classes annotated NativePlugin(pkg = "node", version = this context's major release). */
	private class NativeListener implements ClassListener {
		final Set<PluginConfig> plugins = new HashSet<PluginConfig>();

		public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		}

		public void visitAnnotation(String classname, boolean visible) {
		}

		public void visitAnnotationValue(String name, Object value) {
		}

		public void scanComplete(Entry entry) {
			Map<String, Object> values = ((ClassInfo) entry.getData()).getAnnotationValues(NativePlugin.class.getName());
			// Only the major release is compared: for 12.22.12 the annotation's version must be
			// "12".
			if (values != null && "node".equals(values.get("pkg")) && version.split("\\.")[0].equals(values.get("version"))) {
				plugins.add(new PluginConfig(entry) {
					public ICommand newInstance(ClassLoader loader) throws CommandException {
						// DDR commands are given their own config once created.
						ICommand command = super.newInstance(loader);
						if (command instanceof BaseDDRCommand) {
							((BaseDDRCommand) command).setConfig(this);
						}
						return command;
					}
				});
			}
		}

		public Set<PluginConfig> getPluginList() {
			return plugins;
		}
	}
}
