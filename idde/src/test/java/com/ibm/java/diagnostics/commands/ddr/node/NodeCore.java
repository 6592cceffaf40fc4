package com.ibm.java.diagnostics.commands.ddr.node;

import com.ibm.j9ddr.corereaders.CoreReader;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.plugins.IDDRContext;
import com.ibm.j9ddr.tools.ddrinteractive.Context;
import com.ibm.java.diagnostics.utils.commands.ICommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Writes a small node core in the DDR stand-in's text form (layout: stubs/j9ddr-node Layout): a heap page
 * with maps, strings, arrays, objects, a function with its script, a Buffer and node's process object; the
 * isolate on the POI list of a J9RAS structure; a thread whose stack holds an exit, a JavaScript and an
 * entry frame. Runs commands on it through a DDR context.
 */
class NodeCore {
	/**
	 * Bases of the ranges declared in the header. Only the CODE range is executable.
	 */
	static final long HEAP = 0x10000, RAS = 0x100000, ISOLATE = 0x100300, STACK = 0x200000, CODE = 0x400000;
	static final long EXIT_FP = 0x200100, JS_FP = 0x200140, ENTRY_FP = 0x200180;

	private final StringBuilder text = new StringBuilder("DDR-STANDIN-CORE 1\nproperty cpu.type amd64\nprocess 4242 8\n"
			+ "range 10000 10000\nrange 100000 1000\nrange 200000 1000\nrange 400000 1000 exec\nsymbol 400000 node::Start\n");
	/**
	 * Bump pointer for the heap. Objects are laid out in allocation order, which the heap walks
	 * follow.
	 */
	private long top = HEAP;
	final long meta, undefined, empty, point, p1, p2, cons, hello, array, slow, slowText, external, buffer, processObject;

	static long smi(long value) {
		// The value sits in the upper 32 bits with a zero low word: smi(5) = 0x500000000.
		return value << 32;
	}

	/**
	 * One line per run of words, for example "ptr 10008 a b".
	 */
	private void words(String kind, long address, long... values) {
		text.append(kind).append(' ').append(Long.toHexString(address));
		for (long value : values) {
			text.append(' ').append(Long.toHexString(value));
		}
		text.append('\n');
	}

	/** Writes the fields of a tagged object from +8 on. */
	private void fields(long object, long... values) {
		// Objects are tagged (start + 1), so object - 1 is the start, and word 0 there holds the
		// map.
		words("ptr", object - 1 + 8, values);
	}

	private long alloc(long map, long size) {
		// Returns the tagged address, with the low bit set.
		long object = top + 1;
		// Sizes are rounded up to 8: a 5-char string needs 16 + 5 = 21 bytes and takes 24.
		top += (size + 7) & ~7;
		words("ptr", object - 1, map);
		return object;
	}

	private long map(long type, long size, long inObject, long descriptors, long own, long prototype, long constructor) {
		// Map layout: size and type at +8, then prototype, constructor and descriptors from +16,
		// then in-object count, own count and 2 from +40.
		long map = alloc(meta, 56);
		words("int", map - 1 + 8, size, type);
		words("ptr", map - 1 + 16, prototype, constructor, descriptors);
		words("int", map - 1 + 40, inObject, own, 2);
		return map;
	}

	private final long stringMap, consMap, fixedArrayMap;

	long string(String value) {
		// String layout: map, then the length as a SMI at +8, then one byte per char from +16.
		long s = alloc(stringMap, 16 + value.length());
		fields(s, smi(value.length()));
		byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
		long[] values = new long[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			values[i] = bytes[i] & 0xFF;
		}
		if (bytes.length > 0) {
			words("byte", s - 1 + 16, values);
		}
		return s;
	}

	long array(long... elements) {
		long a = alloc(fixedArrayMap, 16 + 8 * elements.length);
		fields(a, smi(elements.length));
		if (elements.length > 0) {
			words("ptr", a - 1 + 16, elements);
		}
		return a;
	}

	/** A map of fast objects whose named properties are all in the object. */
	private long objectMap(long type, long prototype, long constructor, String... names) {
		// Descriptors alternate a name string and its index as a SMI: "x", 0, "y", 1.
		long[] descriptors = new long[2 * names.length];
		for (int i = 0; i < names.length; i++) {
			descriptors[2 * i] = string(names[i]);
			descriptors[2 * i + 1] = smi(i);
		}
		// Map word, properties and elements take 24 bytes, plus 8 per in-object property.
		return map(type, 24 + 8 * names.length, names.length, array(descriptors), names.length, prototype, constructor);
	}

	private long object(long map, long properties, long elements, long... inObject) {
		long o = alloc(map, 24 + 8 * inObject.length);
		fields(o, properties, elements);
		if (inObject.length > 0) {
			words("ptr", o - 1 + 24, inObject);
		}
		return o;
	}

	NodeCore() {
		this(true, false);
	}

	/**
	 * @param ras false for a core without a J9RAS structure (no points of interest)
	 * @param tls true to give the thread an fs_base register whose thread-local storage holds the isolate
	 */
	NodeCore(boolean ras, boolean tls) {
		// meta is taken before the allocation, so the meta map's first word points at itself.
		meta = top + 1;
		alloc(meta, 56);
		words("int", meta - 1 + 8, 56, 0x81);
		stringMap = map(0x04, 0, 0, 0, 0, 0, 0);
		consMap = map(0x05, 32, 0, 0, 0, 0, 0);
		fixedArrayMap = map(0x89, 0, 0, 0, 0, 0, 0);
		long oddballMap = map(0x83, 24, 0, 0, 0, 0, 0);
		undefined = alloc(oddballMap, 24);
		fields(undefined, string("undefined"), smi(5));
		empty = array();
		long source = string("function Point(x, y) {\n  this.x = x;\n  this.y = y;\n}\nfunction Buffer() {}\n");
		long script = alloc(map(0x88, 32, 0, 0, 0, 0, 0), 32);
		fields(script, source, string("app.js"));
		long sfiMap = map(0x87, 64, 0, 0, 0, 0, 0);
		long pointInfo = alloc(sfiMap, 64);
		fields(pointInfo, string("Point"), 0, script, smi(0), smi(50), string(""), smi(2));
		long bufferInfo = alloc(sfiMap, 64);
		fields(bufferInfo, string("Buffer"), 0, script, smi(51), smi(71), string(""), smi(0));
		long functionMap = map(0xBF, 40, 0, 0, 0, undefined, 0);
		point = object(functionMap, empty, empty, pointInfo, smi(0));
		long bufferFunction = object(functionMap, empty, empty, bufferInfo, smi(0));
		// A second closure on the Buffer info that nothing refers to. jsclosures counts it as
		// well.
		object(functionMap, empty, empty, bufferInfo, smi(0));
		long pointMap = objectMap(0xB0, undefined, point, "x", "y");
		hello = string("hello");
		p1 = object(pointMap, empty, empty, smi(1), hello);
		cons = alloc(consMap, 32);
		fields(cons, smi(10), string("hello "), string("cons"));
		p2 = object(pointMap, empty, empty, smi(2), cons);
		long arrayMap = map(0xB1, 32, 0, 0, 0, undefined, 0);
		array = object(arrayMap, empty, array(p1, smi(42), hello), smi(3));
		long table = alloc(map(0x8A, 0, 0, 0, 0, 0, 0), 32);
		slowText = string("slow");
		fields(table, smi(2), string("name"), slowText);
		// No in-object properties: the only property is in the dictionary table.
		slow = object(map(0xB0, 24, 0, 0, 0, undefined, 0), table, empty);
		long bufferPrototype = object(objectMap(0xB0, undefined, 0, "constructor"), empty, empty, bufferFunction);
		long store = 0x100700;
		words("byte", store, 'b', 'y', 't', 'e', 's');
		long arrayBuffer = object(map(0xB2, 40, 0, 0, 0, undefined, 0), empty, empty, smi(16), store);
		external = alloc(map(0x8B, 24, 0, 0, 0, 0, 0), 24);
		fields(external, smi(5), store);
		buffer = object(map(0xB3, 64, 0, 0, 0, bufferPrototype, bufferFunction), empty, external, arrayBuffer, smi(1),
				smi(4), 0, smi(4));
		long versions = object(objectMap(0xB0, undefined, 0, "node", "v8"), empty, empty, string("6.17.1"), string("5.1.281"));
		long argv = object(arrayMap, empty, array(string("node"), string("app.js")), smi(2));
		long modules = object(arrayMap, empty, array(string("NativeModule events"), string("Binding fs")), smi(2));
		processObject = object(objectMap(0xB0, undefined, 0, "pid", "arch", "platform", "execPath", "argv", "execArgv",
				"versions", "moduleLoadList"), empty, empty, smi(4242), string("x64"), string("linux"),
				string("/usr/bin/node"), argv, object(arrayMap, empty, empty, smi(0)), versions, modules);
		// the page, the heap, the isolate and the J9RAS structure with its points of interest
		words("ptr", 0x100500, 0, HEAP, top);
		words("ptr", 0x100400, ISOLATE, 3, 0x100500);
		words("ptr", ISOLATE, 0x100400, EXIT_FP, CODE + 0x10, 0x100600);
		words("ptr", 0x100600, 64 << 20, 16 << 20);
		// With ras false the last byte is 'X', so the eyecatcher no longer reads J9VMRAS.
		words("byte", RAS, 'J', '9', 'V', 'M', 'R', 'A', ras ? 'S' : 'X');
		words("ptr", RAS + 8, 0x100040);
		words("ptr", 0x100040, 0x1000c0, 0x100080);
		words("ptr", 0x100080, 0x1000a0, 0x100100);
		words("ptr", 0x1000a0, 0x1000c0, 0x100120);
		words("ptr", 0x1000c0, 0, 0x100140);
		words("ptr", 0x100128, 0x100200);
		words("ptr", 0x100200, 0x100210, 0, processObject);
		words("ptr", 0x100148, ISOLATE);
		// exit frame, then Point(1, "hello") called with p1 as receiver, then an entry frame
		words("ptr", EXIT_FP - 8, smi(3), JS_FP, CODE + 0x20);
		words("ptr", JS_FP - 16, point, p1, ENTRY_FP, CODE + 0x30, hello, smi(1), p1);
		words("ptr", ENTRY_FP - 8, smi(1), 0, CODE + 0x40);
		// Thread 7, its IP and the stack range holding the three frames.
		text.append("thread 7 400010 2000f0 200100\nregister rip 400010\nframe 400010 2000f0 200100\n");
		if (tls) {
			// fs_base -> block: self pointer at +16, pid and thread id, then the table (seq 1, isolate)
			// whose start is echoed 64 pointers on
			text.append("register fs_base 100900\n");
			words("ptr", 0x100900, 0x100800);
			words("ptr", 0x100810, 0x100800);
			words("int", 0x100818, 4242, 7);
			words("ptr", 0x100820, 1, ISOLATE);
			words("ptr", 0x100820 + 64 * 8, 0x100820);
		}
	}

	static String hex(long address) {
		// Zero-padded to 16 digits, as the commands print addresses: 0x0000000000010001.
		return String.format("0x%016x", address);
	}

	/** The core's text, naming the node.js release the process runs. */
	String text(String nodeVersion) {
		// The version line goes in right after cpu.type, so the text must still hold that line
		// when this runs.
		return text.toString().replace("property cpu.type amd64\n", "property cpu.type amd64\nproperty node.version " + nodeVersion + "\n");
	}

	IProcess open() throws IOException {
		// The node version of the default core. Commands print it without "-qa".
		return CoreReader.read(new StringReader(text("6.9.9-qa")));
	}

	/** A DDR context on the core, as the session hands it to a command. */
	IDDRContext context() throws IOException {
		Context legacy = new Context(open());
		// Kept for the life of the context, so it is shared by every command run on it.
		Properties properties = new Properties();
		return (IDDRContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDDRContext.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLegacyContext":
						legacy.select();
						return legacy;
					case "getProperties":
						return properties;
					default:
						// Any other method fails loudly, so a command that needs more shows up in
						// the tests.
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	/**
	 * Index 1 is node6, which NodeCommandsTest.node6 uses.
	 */
	static final String[] PACKAGES = { "com.ibm.java.diagnostics.idde.commands.ddr.node.node4",
			"com.ibm.java.diagnostics.idde.commands.ddr.node.node6", "com.ibm.java.diagnostics.commands.ddr.node.node10",
			"com.ibm.java.diagnostics.commands.ddr.node.node12" };

	/** Runs a new command of a node version package on the context and returns what it printed. */
	static String run(IDDRContext context, String pkg, String commandClass, String name, String... args) throws Exception {
		return run(context, (ICommand) Class.forName(pkg + "." + commandClass).getConstructor().newInstance(), name, args);
	}

	static String run(IDDRContext context, ICommand command, String name, String... args) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closed before reading, so everything printed is in the bytes.
		try (PrintStream out = new PrintStream(bytes, true, "UTF-8")) {
			command.run(name, args, context, out);
		}
		return bytes.toString("UTF-8");
	}
}
