/*
 * Runs the node.js DDR commands against a small core built by NodeCore and checks their printed
 * output for expected text or table rows, naming heap objects by the addresses NodeCore exposes.
 * Several tests run only the command classes of NodeCore.PACKAGES[1]. The loops over every package
 * check that each version's classes give the same answers. Tests that keep one command instance
 * across calls, or that loop over versions, build their own contexts, so a search started in one
 * run is seen only by that run.
 */
package com.ibm.java.diagnostics.commands.ddr.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.j9ddr.corereaders.CoreReader;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.plugins.IDDRContext;
import com.ibm.java.diagnostics.idde.commands.ddr.node.node6.JSListObjectsCommand;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.ICommand;

import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The node.js commands on a small node core: node 6 in full, every version through one loop. */
class NodeCommandsTest {

	/**
	 * JUnit 5 makes a new test instance per method, so each test has its own core and addresses.
	 */
	private final NodeCore core = new NodeCore();
	private IDDRContext context;

	@BeforeEach
	void open() throws Exception {
		context = core.context();
	}

	private String node6(String commandClass, String name, String... args) throws Exception {
		// Runs a command class from the package at index 1, the one the single-version checks use.
		return NodeCore.run(context, NodeCore.PACKAGES[1], commandClass, name, args);
	}

	private static String hex(long address) {
		return NodeCore.hex(address);
	}

	private static void assertContains(String output, String... parts) {
		for (String part : parts) {
			// The message supplier builds the failure text only when the check fails.
			assertTrue(output.contains(part), () -> "'" + part + "' missing from:\n" + output);
		}
	}

	/** Table rows: the cells in order, whatever the column widths. */
	private static void assertRow(String output, String... cells) {
		// Each cell is quoted so that characters such as '(' match literally, and the cells are
		// joined by \s+. The cells "x" and "1 (SMI)" match "x", then any run of blanks, then "1
		// (SMI)", whatever the column padding.
		String row = String.join("\\s+", java.util.Arrays.stream(cells).map(java.util.regex.Pattern::quote).toArray(String[]::new));
		// find, not matches, so the row may sit anywhere in the output.
		assertTrue(java.util.regex.Pattern.compile(row).matcher(output).find(), () -> String.join(" ", cells) + " missing from:\n" + output);
	}

	@Test
	void objectCommandsReadTheObjectAtAnAddress() throws Exception {
		assertContains(node6("StringCommand", "string", hex(core.hello)), "hello");
		assertContains(node6("ObjTypeCommand", "objtype", hex(core.p1)), "is JS_OBJECT_TYPE");
		assertContains(node6("ArrayCommand", "array", hex(core.empty)), "length 0");
		// print lists each field with its offset and the type of the object it points to.
		assertContains(node6("PrintCommand", "print", hex(core.p1)), "is JSObject", "kElementsOffset 0x10 (FIXED_ARRAY_TYPE",
				"kMapOffset 0x0 (MAP_TYPE");
		String fast = node6("JSObjectCommand", "jsobject", hex(core.p1));
		// jsobject prints a follow-up command next to a value, for example !string and the
		// string's address for a string property.
		assertContains(fast, "Object has fast properties", "\"hello\"  !string " + hex(core.hello));
		assertRow(fast, "x", "1 (SMI)");
		String cons = node6("JSObjectCommand", "jsobject", hex(core.p2));
		assertContains(cons, "\"hello cons\"");
		// An object whose properties are kept in a dictionary is reported as slow and still lists
		// its name property.
		String slow = node6("JSObjectCommand", "jsobject", hex(core.slow));
		assertContains(slow, "dictionary (slow) properties");
		assertRow(slow, "name", "\"slow\"");
		assertContains(node6("JSObjectCommand", "jsobject", hex(core.point)), "Object is a function", "Name: Point",
				"this.x = x;");
		// The typed array output ends with a ready-made !hexdump command for its 4 bytes.
		assertContains(node6("JSObjectCommand", "jsobject", hex(core.buffer)), "JS Typed Array", "Length: 4",
				"!hexdump 0x0000000000100701 4");
		// Array elements that are objects are shown as !jsobject links, and SMIs are shown inline.
		assertContains(node6("JSObjectCommand", "jsobject", hex(core.array)), "[0] <object>, !jsobject " + hex(core.p1),
				"[1] 42 (SMI)");
		assertEquals("Point", node6("JSConstructorCommand", "jsconstructor", hex(core.p1)).trim());
	}

	@Test
	void badAddressesAndArgumentsAreReported() throws Exception {
		assertContains(node6("ArrayCommand", "array", "0x20"), "is not a valid object address");
		// No address at all gives the usage text instead of a lookup.
		assertContains(node6("ArrayCommand", "array"), "Not enough arguments", "array <address>");
		assertContains(node6("ArrayCommand", "array", "zz"), "is not a valid number");
		assertContains(node6("JSObjectCommand", "jsobject", "0x300001"), "does not represent an object on the heap");
		assertContains(node6("PrintCommand", "print", "0x300001"), "does not represent an object on the heap or a SMI");
		// next before any type search in this context reports that no search is in progress.
		assertContains(node6("JSListObjectsCommand", "jslistobjects", "next"), "no search currently in progress");
		assertContains(node6("JSListObjectsCommand", "jslistobjects", "NO_SUCH_TYPE"), "Unrecognised type : NO_SUCH_TYPE");
		// A core built with both flags false leaves jslistobjects without an isolate, and the
		// command throws instead of printing an error.
		IDDRContext noIsolate = new NodeCore(false, false).context();
		CommandException e = assertThrows(CommandException.class,
				() -> NodeCore.run(noIsolate, NodeCore.PACKAGES[1], "JSListObjectsCommand", "jslistobjects", "JS_OBJECT_TYPE"));
		assertContains(e.getMessage(), "Isolate not found");
	}

	@Test
	void withoutJ9RASTheIsolateIsFoundInThreadLocalStorage() throws Exception {
		// With only the second flag set, the isolate is still found, and the listing includes p1.
		IDDRContext tls = new NodeCore(false, true).context();
		String objects = NodeCore.run(tls, NodeCore.PACKAGES[1], "JSListObjectsCommand", "jslistobjects", "JS_OBJECT_TYPE");
		assertContains(objects, "!jsobject " + hex(core.p1));
	}

	@Test
	void heapSearchesWalkEveryObject() throws Exception {
		// One instance is kept so that the later next call continues this search.
		ICommand list = new JSListObjectsCommand();
		// -l2 caps the listing at two objects: p1 and p2 appear, slow is held back behind a
		// prompt, and the following next call prints it.
		String objects = NodeCore.run(context, list, "jslistobjects", "JS_OBJECT_TYPE", "-l2");
		assertContains(objects, hex(core.p1), hex(core.p2), "to see more run: !jslistobjects next");
		assertFalse(objects.contains(hex(core.slow)));
		assertContains(NodeCore.run(context, list, "jslistobjects", "next"), hex(core.slow));
		// Only objects that have an x property match, so p1 and p2 appear and slow does not.
		String found = node6("JSFindByPropertyCommand", "jsfindbyproperty", "x");
		assertContains(found, "!jsobject " + hex(core.p1), "!jsobject " + hex(core.p2));
		assertFalse(found.contains(hex(core.slow)));
		assertContains(node6("JSStringSearchCommand", "jsstringsearch", "cons"), "hello cons");
		// -v adds property values, here y of p2 pointing at "hello".
		assertContains(node6("JSObjectsMatchingCommand", "jsobjectsmatching", hex(core.p1), "-v"), "!jsobject " + hex(core.p2),
				"y: \"hello\"");
		// Referrers of "hello" include p1 as an object and the array marked as an array.
		assertContains(node6("JSObjectsReferencingCommand", "jsobjectsreferencing", hex(core.hello)),
				"!jsobject " + hex(core.p1), "!jsobject " + hex(core.array) + " (array)");
		// The JS_OBJECT_TYPE group row names constructor Point and the property list x, y, with
		// the counts shown.
		assertRow(node6("JSGroupObjectsCommand", "jsgroupobjects"), "JS_OBJECT_TYPE", "2", "Point", "2", "x, y");
	}

	@Test
	void verboseMatchingNamesTheConstructorFromTheMap() throws Exception {
		for (String pkg : NodeCore.PACKAGES) {
			// Each version gets a fresh context from the shared core.
			String matching = NodeCore.run(core.context(), pkg, "JSObjectsMatchingCommand", "jsobjectsmatching", hex(core.p1), "-v");
			assertTrue(matching.contains("Constructor: Point"), () -> pkg + ":\n" + matching);
		}
	}

	@Test
	void stringModesListOnlyStringsAfterATypeSearch() throws Exception {
		for (String pkg : NodeCore.PACKAGES) {
			IDDRContext versionContext = core.context();
			// Each version's class is found by package plus simple name and built through its
			// public no-argument constructor.
			ICommand list = (ICommand) Class.forName(pkg + ".JSListObjectsCommand").getConstructor().newInstance();
			assertContains(NodeCore.run(versionContext, list, "jslistobjects", "JS_OBJECT_TYPE"), hex(core.p1));
			String cons = NodeCore.run(versionContext, list, "jslistobjects", "cstr");
			// cstr after a type search lists only cons strings, so p1 from the earlier search must
			// be gone.
			assertContains(cons, "!print " + hex(core.cons));
			assertFalse(cons.contains(hex(core.p1)), () -> pkg + ":\n" + cons);
			String strings = NodeCore.run(versionContext, list, "jslistobjects", "str");
			assertContains(strings, "!string " + hex(core.hello));
			assertFalse(strings.contains(hex(core.p1)), () -> pkg + ":\n" + strings);
			// An unrecognised type between searches must not break the str and cstr modes that
			// follow.
			NodeCore.run(versionContext, list, "jslistobjects", "NO_SUCH_TYPE");
			assertContains(NodeCore.run(versionContext, list, "jslistobjects", "str"), "!string " + hex(core.hello));
			NodeCore.run(versionContext, list, "jslistobjects", "NO_SUCH_TYPE");
			assertContains(NodeCore.run(versionContext, list, "jslistobjects", "cstr"), "!print " + hex(core.cons));
		}
	}

	@Test
	void heapSummariesCountByType() throws Exception {
		// objtypes links each type to a jslistobjects command and gives its count and total size.
		assertRow(node6("ObjTypesCommand", "objtypes"), "!jslistobjects JS_ARRAY_TYPE", "0xb1", "4", "128 bytes");
		String memory = node6("JSMemInfoCommand", "jsmeminfo");
		assertContains(memory, "Most Frequent 5 object types");
		assertRow(memory, "JS_ARRAY_TYPE", "4");
		assertRow(node6("JSClosuresCommand", "jsclosures"), "2", "Buffer", "app.js at position: 51, line 4");
		assertContains(node6("NodeBuffersCommand", "nodebuffers"), "JS_TYPED_ARRAY: " + hex(core.buffer), "offset 1, length 4");
	}

	@Test
	void theArrayNodeBuffersSuggestsShowsTheBufferBytes() throws Exception {
		for (String pkg : NodeCore.PACKAGES) {
			// The array at core.external has 5 elements, so the output shows indexes 0 to 4 and no
			// [5].
			String bytes = NodeCore.run(core.context(), pkg, "ArrayCommand", "array", hex(core.external));
			assertContains(bytes, "length 5", "[0] 98", "[4] 115");
			assertFalse(bytes.contains("[5]"), () -> pkg + ":\n" + bytes);
		}
	}

	@Test
	void processCommandsReadThreadsStacksAndTheProcessObject() throws Exception {
		assertContains(node6("ThreadsCommand", "threads"), "Thread ID: 0x7 (7) IP: 0x0000000000400010", "!stack 7");
		assertContains(node6("StackTraceCommand", "stack", "7"), "EXIT FRAME", "Point [app.js]", "[1] \"hello\"", "ENTRY FRAME");
		assertContains(node6("FrameCommand", "frame", hex(NodeCore.JS_FP)), "Line      1 [function Point(x, y) {]",
				"1      \"hello\"");
		assertContains(node6("NodeOverviewCommand", "nodeoverview"), "Node version            6.9.9",
				"Command Line Arguments  node app.js", "Process ID              4242", "v8          5.1.281", "GC Count: 3",
				"events              NativeModule");
	}

	@Test
	void theStackOfAThreadIsShownWhenTheCoreNamesNoCpuType() throws Exception {
		// Reads the text NodeCore.text gives with the cpu.type property line removed, and the
		// stack must still show the Point frame.
		NodeCore noCpuType = new NodeCore() {
			@Override
			IProcess open() throws IOException {
				return CoreReader.read(new StringReader(text("6.9.9-qa").replace("property cpu.type amd64\n", "")));
			}
		};
		for (String pkg : NodeCore.PACKAGES) {
			String stack = NodeCore.run(noCpuType.context(), pkg, "StackTraceCommand", "stack", "7");
			assertTrue(stack.contains("Point [app.js]"), () -> pkg + ":\n" + stack);
		}
	}

	@Test
	void everyVersionRunsEveryCommand() throws Exception {
		// Each row holds a command class, a command name, its arguments, and last the expected
		// text. For the ArrayCommand row, the arguments are just hex(core.empty) and the expected
		// text is "length 0". The jsclosures row has no arguments, since copyOfRange(2, 2) is
		// empty.
		String[][] commands = { { "ArrayCommand", "array", hex(core.empty), "length 0" },
				{ "FrameCommand", "frame", hex(NodeCore.JS_FP), "function Point(x, y) {" },
				{ "JSClosuresCommand", "jsclosures", "Buffer" },
				{ "JSConstructorCommand", "jsconstructor", hex(core.p1), "Point" },
				{ "JSFindByPropertyCommand", "jsfindbyproperty", "y", hex(core.p2) },
				{ "JSGroupObjectsCommand", "jsgroupobjects", "x, y" },
				{ "JSListObjectsCommand", "jslistobjects", "JS_ARRAY_TYPE", hex(core.array) },
				{ "JSMemInfoCommand", "jsmeminfo", "ONE_BYTE_STRING_TYPE" },
				{ "JSObjectCommand", "jsobject", hex(core.p1), "1 (SMI)" },
				{ "JSObjectsMatchingCommand", "jsobjectsmatching", hex(core.p2), hex(core.p1) },
				{ "JSObjectsReferencingCommand", "jsobjectsreferencing", hex(core.p1), hex(core.array) },
				{ "JSStringSearchCommand", "jsstringsearch", "slow", "!string " + hex(core.slowText) },
				{ "NodeBuffersCommand", "nodebuffers", hex(core.buffer) + "|!array " + hex(core.external) },
				{ "NodeOverviewCommand", "nodeoverview", "/usr/bin/node" },
				{ "ObjTypeCommand", "objtype", hex(core.hello), "ONE_BYTE_STRING_TYPE" },
				{ "ObjTypesCommand", "objtypes", "JS_TYPED_ARRAY_TYPE" },
				{ "PrintCommand", "print", hex(core.point), "JSFunction" },
				{ "StackTraceCommand", "stack", "7", "Point" },
				{ "StringCommand", "string", hex(core.hello), "hello" },
				{ "ThreadsCommand", "threads", "!stack 7" } };
		for (String pkg : NodeCore.PACKAGES) {
			// A new core per version, so no search or state carries from one package's run to the
			// next.
			IDDRContext versionContext = new NodeCore().context();
			for (String[] command : commands) {
				String[] args = java.util.Arrays.copyOfRange(command, 2, command.length - 1);
				String output = NodeCore.run(versionContext, pkg, command[0], command[1], args);
				String expected = command[command.length - 1];
				// The expected text may list alternatives separated by '|', and any one of them is
				// enough: the nodebuffers row passes on either the buffer's address or the !array
				// link.
				assertTrue(java.util.Arrays.stream(expected.split("\\|")).anyMatch(output::contains),
						() -> pkg + " !" + command[1] + ": '" + expected + "' missing from:\n" + output);
			}
		}
	}
}
