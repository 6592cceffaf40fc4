/* Stand-in for the DTFJ image factory (not served by any registry). It reads a dump written in a plain
 * text form of its own, one item a line (blank lines and lines starting with '#' are skipped):
 *
 *   DTFJ-STANDIN-DUMP 1
 *   system host=<name> os=<name> cpu=<name> cpus=<n> memory=<bytes>
 *   addressspace <id>
 *   section <name> <base hex> <size hex> [exec] [readonly] [shared]   (in the last address space)
 *   process <pid> <signal> <command line...>                         (in the last address space)
 *   thread <id> [current]                                            (in the last process)
 *   runtime <version> <full version...>                              (in the last process)
 *   javathread <name...>                                             (in the last runtime)
 *   loader <name>                                                    (in the last runtime)
 *   class <modifiers, a decimal int> <name>                          (defined by the last loader)
 *   heap <name>                                                      (in the last runtime)
 *   object <address hex> <size> <class name>                         (in the last heap)
 * Reading stops at a line starting with LIBS-FOOTER (collected native libraries follow it).
 */
package com.ibm.dtfj.image.j9;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DataUnavailable;
import com.ibm.dtfj.image.Image;
import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImagePointer;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.image.ImageSection;
import com.ibm.dtfj.image.ImageThread;
import com.ibm.dtfj.java.JavaClass;
import com.ibm.dtfj.java.JavaClassLoader;
import com.ibm.dtfj.java.JavaHeap;
import com.ibm.dtfj.java.JavaObject;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.dtfj.java.JavaThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ImageFactory implements com.ibm.dtfj.image.ImageFactory {

	/** First line of every dump this reader understands. */
	public static final String MAGIC = "DTFJ-STANDIN-DUMP";

	public Image getImage(File imageFile) throws IOException {
		try (InputStream in = new FileInputStream(imageFile)) {
			return read(in, imageFile.toURI());
		}
	}

	/**
	 * Reads this stub's own text form, where DTFJ's factory opens real dump files. Any runtime
	 * failure becomes an IOException that names the source and line: for example, a thread line
	 * before any process line gives a NullPointerException, and a bad hex field gives a
	 * NumberFormatException.
	 */
	public static Image read(InputStream stream, URI source) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		String line = in.readLine();
		if (line == null || !line.startsWith(MAGIC)) {
			throw new IOException("Not a dump: " + source);
		}
		StandInImage image = new StandInImage(source);
		AddressSpace space = null;
		Process process = null;
		Runtime runtime = null;
		Loader loader = null;
		Heap heap = null;
		Map<String, Clazz> classes = new HashMap<String, Clazz>();
		int lineNo = 1;
		while ((line = in.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("LIBS-FOOTER")) {
				break; // the collected native libraries follow: not part of the dump
			}
			String[] f = line.split("\\s+");
			try {
				switch (f[0]) {
				case "system":
					for (int i = 1; i < f.length; i++) {
						int eq = f[i].indexOf('=');
						image.system.setProperty(f[i].substring(0, eq), f[i].substring(eq + 1));
					}
					break;
				case "addressspace":
					space = new AddressSpace(f[1]);
					image.spaces.add(space);
					break;
				case "section":
					List<String> flags = List.of(f).subList(4, f.length);
					space.sections.add(new Section(f[1], Long.parseLong(f[2], 16), Long.parseLong(f[3], 16),
							flags.contains("exec"), flags.contains("readonly"), flags.contains("shared")));
					break;
				case "process":
					process = new Process(f[1], Integer.parseInt(f[2]), rest(line, 3));
					space.processes.add(process);
					break;
				case "thread":
					Thread thread = new Thread(f[1]);
					process.threads.add(thread);
					if (f.length > 2 && f[2].equals("current")) {
						process.current = thread;
					}
					break;
				case "runtime":
					runtime = new Runtime(f[1], rest(line, 2));
					process.runtimes.add(runtime);
					break;
				case "javathread":
					runtime.threads.add(new JThread(rest(line, 1)));
					break;
				case "loader":
					loader = new Loader(f[1]);
					runtime.loaders.add(loader);
					break;
				case "class":
					Clazz clazz = new Clazz(f[2], Integer.parseInt(f[1]));
					loader.classes.add(clazz);
					classes.put(clazz.name, clazz);
					break;
				case "heap":
					heap = new Heap(f[1]);
					runtime.heaps.add(heap);
					break;
				case "object":
					heap.objects.add(new Obj(Long.parseLong(f[1], 16), Long.parseLong(f[2]), classes.get(f[3])));
					break;
				default:
					throw new IOException("Unknown item '" + f[0] + "'");
				}
			} catch (IOException e) {
				throw new IOException(source + " line " + lineNo + ": " + e.getMessage());
			} catch (RuntimeException e) {
				throw new IOException(source + " line " + lineNo + ": " + e, e);
			}
		}
		return image;
	}

	private static String rest(String line, int fields) {
		String[] f = line.split("\\s+", fields + 1);
		return f.length > fields ? f[fields] : "";
	}

	static class Pointer implements ImagePointer {
		private final long address;

		Pointer(long address) {
			this.address = address;
		}

		public long getAddress() {
			return address;
		}

		public String toString() {
			return "0x" + Long.toHexString(address);
		}
	}

	static class StandInImage implements Image {
		final URI source;
		final Properties system = new Properties();
		final List<AddressSpace> spaces = new ArrayList<AddressSpace>();

		StandInImage(URI source) {
			this.source = source;
		}

		public Iterator<?> getAddressSpaces() {
			return spaces.iterator();
		}

		private String get(String key) throws DataUnavailable {
			String value = system.getProperty(key);
			if (value == null) {
				throw new DataUnavailable(key);
			}
			return value;
		}

		public String getHostName() throws DataUnavailable {
			return get("host");
		}

		public String getSystemType() throws DataUnavailable {
			return get("os");
		}

		public String getProcessorType() throws DataUnavailable {
			return get("cpu");
		}

		public int getProcessorCount() throws DataUnavailable {
			return Integer.parseInt(get("cpus"));
		}

		public long getInstalledMemory() throws DataUnavailable {
			return Long.parseLong(get("memory"));
		}

		public URI getSource() {
			return source;
		}

		/**
		 * Only empties the address-space list, so later iteration finds nothing. No file is held
		 * open to release, whereas closing a DTFJ image frees the dump's file resources.
		 */
		public void close() {
			spaces.clear();
		}
	}

	static class AddressSpace implements ImageAddressSpace {
		final String id;
		final List<Section> sections = new ArrayList<Section>();
		final List<Process> processes = new ArrayList<Process>();

		AddressSpace(String id) {
			this.id = id;
		}

		public String getID() {
			return id;
		}

		public ImageProcess getCurrentProcess() {
			return processes.isEmpty() ? null : processes.get(0);
		}

		public Iterator<?> getProcesses() {
			return processes.iterator();
		}

		public Iterator<?> getImageSections() {
			return sections.iterator();
		}
	}

	static class Section implements ImageSection {
		final String name;
		final long base, size;
		final boolean exec, readonly, shared;

		Section(String name, long base, long size, boolean exec, boolean readonly, boolean shared) {
			this.name = name;
			this.base = base;
			this.size = size;
			this.exec = exec;
			this.readonly = readonly;
			this.shared = shared;
		}

		public String getName() {
			return name;
		}

		public ImagePointer getBaseAddress() {
			return new Pointer(base);
		}

		public long getSize() {
			return size;
		}

		public boolean isExecutable() {
			return exec;
		}

		public boolean isReadOnly() {
			return readonly;
		}

		public boolean isShared() {
			return shared;
		}
	}

	static class Process implements ImageProcess {
		final String id;
		final int signal;
		final String commandLine;
		Thread current;
		final List<Thread> threads = new ArrayList<Thread>();
		final List<Runtime> runtimes = new ArrayList<Runtime>();

		Process(String id, int signal, String commandLine) {
			this.id = id;
			this.signal = signal;
			this.commandLine = commandLine;
		}

		public String getID() {
			return id;
		}

		public String getCommandLine() throws DataUnavailable {
			if (commandLine.isEmpty()) {
				throw new DataUnavailable("command line");
			}
			return commandLine;
		}

		public ImageThread getCurrentThread() {
			return current;
		}

		public int getSignalNumber() {
			return signal;
		}

		/**
		 * Names only signals 6 and 11 and throws DataUnavailable for any other number, where
		 * DTFJ's image names other signals too.
		 */
		public String getSignalName() throws DataUnavailable {
			switch (signal) {
			case 6:
				return "SIGABRT";
			case 11:
				return "SIGSEGV";
			default:
				throw new DataUnavailable("signal " + signal);
			}
		}

		public Iterator<?> getThreads() {
			return threads.iterator();
		}

		public Iterator<?> getRuntimes() {
			return runtimes.iterator();
		}
	}

	static class Thread implements ImageThread {
		final String id;

		Thread(String id) {
			this.id = id;
		}

		public String getID() {
			return id;
		}

		/**
		 * Always a new empty Properties, where DTFJ gives the operating system's details for the
		 * thread.
		 */
		public Properties getProperties() {
			return new Properties();
		}
	}

	static class Runtime implements JavaRuntime {
		final String version, fullVersion;
		final List<JThread> threads = new ArrayList<JThread>();
		final List<Loader> loaders = new ArrayList<Loader>();
		final List<Heap> heaps = new ArrayList<Heap>();

		Runtime(String version, String fullVersion) {
			this.version = version;
			this.fullVersion = fullVersion;
		}

		public String getVersion() {
			return version;
		}

		public String getFullVersion() {
			return fullVersion;
		}

		public Iterator<?> getJavaClassLoaders() {
			return loaders.iterator();
		}

		public Iterator<?> getThreads() {
			return threads.iterator();
		}

		public Iterator<?> getHeaps() {
			return heaps.iterator();
		}
	}

	static class JThread implements JavaThread {
		final String name;

		JThread(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	static class Loader implements JavaClassLoader {
		final String name;
		final List<Clazz> classes = new ArrayList<Clazz>();

		Loader(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Iterator<?> getDefinedClasses() {
			return classes.iterator();
		}
	}

	static class Clazz implements JavaClass {
		final String name;
		final int modifiers;

		Clazz(String name, int modifiers) {
			this.name = name;
			this.modifiers = modifiers;
		}

		public String getName() {
			return name;
		}

		public int getModifiers() {
			return modifiers;
		}
	}

	static class Heap implements JavaHeap {
		final String name;
		final List<Obj> objects = new ArrayList<Obj>();

		Heap(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Iterator<?> getObjects() {
			return objects.iterator();
		}
	}

	static class Obj implements JavaObject {
		final long address, size;
		final Clazz clazz;

		Obj(long address, long size, Clazz clazz) {
			this.address = address;
			this.size = size;
			this.clazz = clazz;
		}

		public JavaClass getJavaClass() throws CorruptDataException {
			if (clazz == null) {
				throw new CorruptDataException("object 0x" + Long.toHexString(address) + " has no known class");
			}
			return clazz;
		}

		public long getSize() {
			return size;
		}

		public ImagePointer getID() {
			return new Pointer(address);
		}
	}
}
