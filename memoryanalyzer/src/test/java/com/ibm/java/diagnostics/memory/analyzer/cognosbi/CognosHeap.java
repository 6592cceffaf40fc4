package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.ObjectReference;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.standin.HeapSnapshot;
import org.eclipse.mat.standin.Host;
import org.eclipse.mat.util.VoidProgressListener;

/**
 * Builds a heap in the stand-in: classes are made from the fields of their first instance;
 * field values are Strings (java.lang.String objects), boxed basic values, or Ref (a reference).
 * Every object built is a GC root, so nothing is lost as unreachable.
 */
class CognosHeap {
	/**
	 * An object's address; toString gives the hex form that command lines take.
	 */
	static final class Ref {
		final long address;

		Ref(long address) {
			this.address = address;
		}

		@Override
		public String toString() {
			return "0x" + Long.toHexString(address);
		}
	}

	/** The queries key their caches by the dump path; no file is read. */
	final HeapSnapshot heap = new HeapSnapshot("cognos-" + System.nanoTime() + ".hprof", "in-memory", 8, new java.util.Date(DUMP_TIME));
	/**
	 * Static, so it is set before the instance field above reads it, despite the textual order.
	 */
	static final long DUMP_TIME = 1700000000000L;
	private final Map<String, Long> classes = new HashMap<String, Long>();
	/**
	 * Each allocation advances by 0x40 before use, so the first address is 0x10040.
	 */
	private long next = 0x10000;
	private final List<Long> roots = new ArrayList<Long>();

	CognosHeap() {
		cls("java.lang.Object", null);
		cls("java.lang.Class", "java.lang.Object");
		// Must exist before string(), which looks the class up in the map.
		cls("java.lang.String", "java.lang.Object", new FieldDescriptor("value", IObject.Type.OBJECT));
	}

	private long address() {
		next += 0x40;
		return next;
	}

	/** A class with these instance fields, under a super class (java.lang.Object when null). */
	long cls(String name, String superName, FieldDescriptor... fields) {
		// The first definition wins: later descriptors are ignored, so every instance of a class
		// must match its first instance's fields in order.
		Long a = classes.get(name);
		if (a == null) {
			a = address();
			// The superclass must already be defined; otherwise unboxing the missing address
			// throws NullPointerException.
			long superAddress = superName == null ? 0 : classes.get(superName);
			heap.addClass(a, name, superAddress, 0, Arrays.asList(fields), new ArrayList<Field>());
			classes.put(name, a);
		}
		return a;
	}

	Ref string(String text) {
		// The char array is not a root; it is kept only through the String, which is rooted.
		long chars = address();
		heap.addPrimitiveArray(chars, IObject.Type.CHAR, text.toCharArray());
		long a = address();
		heap.addInstance(a, classes.get("java.lang.String"),
				List.of(new Field("value", IObject.Type.OBJECT, new ObjectReference(heap, chars))));
		return root(a);
	}

	private Ref root(long a) {
		roots.add(a);
		return new Ref(a);
	}

	/** Objects that are no GC roots: only what refers to them keeps them. */
	void unroot(Ref... refs) {
		for (Ref r : refs) {
			// Long.valueOf selects remove(Object), removing the address itself rather than the
			// entry at that index.
			roots.remove(Long.valueOf(r.address));
		}
	}

	/** An address for an object built later (for references that go round). */
	Ref reserve() {
		// The address is taken now and filled by obj(at, ...) later; it stays empty if never
		// built.
		return new Ref(address());
	}

	/** An instance: name, value, name, value... */
	Ref obj(String className, Object... nameValues) {
		return obj(null, className, nameValues);
	}

	/** An instance at a reserved address (a new one when null). */
	Ref obj(Ref at, String className, Object... nameValues) {
		// LinkedHashMap keeps fields in the given order; a repeated name keeps its first position
		// with the last value.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2) {
			values.put((String) nameValues[i], nameValues[i + 1] instanceof String ? string((String) nameValues[i + 1]) : nameValues[i + 1]);
		}
		List<Field> fields = new ArrayList<Field>();
		List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue();
			// null and Ref are reference fields; a Long gives long, so ids need a long cast; any
			// other value is tagged DOUBLE.
			int type = v == null || v instanceof Ref ? IObject.Type.OBJECT : v instanceof Long ? IObject.Type.LONG
					: v instanceof Integer ? IObject.Type.INT : v instanceof Boolean ? IObject.Type.BOOLEAN
					: v instanceof Byte ? IObject.Type.BYTE : v instanceof Short ? IObject.Type.SHORT : IObject.Type.DOUBLE;
			Object value = v instanceof Ref ? new ObjectReference(heap, ((Ref) v).address) : v;
			fields.add(new Field(e.getKey(), type, value));
			descriptors.add(new FieldDescriptor(e.getKey(), type));
		}
		// A subclass must be defined with cls() before its first instance, or it is made here
		// under java.lang.Object.
		long c = cls(className, "java.lang.Object", descriptors.toArray(new FieldDescriptor[0]));
		long a = at == null ? address() : at.address;
		heap.addInstance(a, c, fields);
		return root(a);
	}

	Ref array(String className, Ref... elements) {
		long[] addresses = new long[elements.length];
		for (int i = 0; i < elements.length; i++) {
			// A null element becomes address 0.
			addresses[i] = elements[i] == null ? 0 : elements[i].address;
		}
		long a = address();
		heap.addObjectArray(a, cls(className, "java.lang.Object"), addresses);
		return root(a);
	}

	Ref primitives(int type, Object values) {
		long a = address();
		heap.addPrimitiveArray(a, type, values);
		return root(a);
	}

	/** A java.util.ArrayList of the elements. */
	Ref list(Ref... elements) {
		return obj("java.util.ArrayList", "elementData", array("java.lang.Object[]", elements), "size", elements.length);
	}

	/** A java.util.HashMap: key, value, key, value... (String or Ref) */
	Ref map(Object... keyValues) {
		return mapOf("java.util.HashMap", keyValues);
	}

	/** A map of a class that extends java.util.HashMap (or is it). */
	Ref mapOf(String className, Object... keyValues) {
		// Both classes are defined before obj() runs, so the map class keeps HashMap as its
		// superclass.
		cls("java.util.HashMap", "java.lang.Object");
		cls(className, "java.util.HashMap");
		// The table has 16 fixed slots: more than 16 pairs overflow it, and an odd count fails
		// reading the missing value.
		Ref[] table = new Ref[16];
		for (int i = 0; i < keyValues.length; i += 2) {
			Object k = keyValues[i] instanceof String ? string((String) keyValues[i]) : keyValues[i];
			Object v = keyValues[i + 1] instanceof String ? string((String) keyValues[i + 1]) : keyValues[i + 1];
			// Slots are filled in order, not by hash; hash holds the pair's argument index, so the
			// third pair has hash 4 in slot 2.
			table[i / 2] = obj("java.util.HashMap$Node", "hash", i, "key", k, "value", v, "next", null);
		}
		return obj(className, "table", array("java.util.HashMap$Node[]", table), "size", keyValues.length / 2);
	}

	/** A java.util.Properties (a Hashtable): key, value, key, value... */
	Ref props(Object... keyValues) {
		return propsOf("java.util.Properties", keyValues);
	}

	/** Properties of a class that extends java.util.Properties (or is it). */
	Ref propsOf(String className, Object... keyValues) {
		cls("java.util.Hashtable", "java.lang.Object");
		cls("java.util.Properties", "java.util.Hashtable");
		cls(className, "java.util.Properties");
		Ref[] table = new Ref[16];
		for (int i = 0; i < keyValues.length; i += 2) {
			table[i / 2] = obj("java.util.Hashtable$Entry", "hash", i, "key", keyValues[i], "value", keyValues[i + 1], "next", null);
		}
		return obj(className, "table", array("java.util.Hashtable$Entry[]", table), "count", keyValues.length / 2);
	}

	/** A thread with a name and a stack (frame texts, top first). */
	Ref thread(String name, String... frames) {
		// The tid is the name's hash, so two threads with the same name share a tid.
		Ref t = obj("java.lang.Thread", "name", name, "tid", (long) name.hashCode());
		List<long[]> locals = new ArrayList<long[]>();
		for (int i = 0; i < frames.length; i++) {
			// One empty local list per frame, so frames and locals line up.
			locals.add(new long[0]);
		}
		heap.addThreadStack(t.address, Arrays.asList(frames), locals);
		return t;
	}

	/** A thread whose one frame holds these objects as locals. */
	Ref threadHolding(String name, String frame, Ref... locals) {
		Ref t = obj("java.lang.Thread", "name", name, "tid", (long) name.hashCode());
		long[] addresses = new long[locals.length];
		for (int i = 0; i < locals.length; i++) {
			addresses[i] = locals[i].address;
		}
		heap.addThreadStack(t.address, List.of(frame), List.of(addresses));
		return t;
	}

	/** Finishes the heap and registers the queries and resolvers of plugin.xml. */
	CognosHeap finish() throws Exception {
		// Roots are added only here, so unroot() must come before finish().
		for (long a : roots) {
			heap.addGCRoot(a, 0, GCRootInfo.Type.SYSTEM_CLASS);
		}
		heap.finish();
		// The queries and resolvers are registered after the heap is finished.
		Host.loadPlugins(CognosHeap.class.getClassLoader());
		return this;
	}

	String run(String commandLine) throws Exception {
		return Host.render(Host.run(heap, commandLine));
	}

	/** Runs a query whose command name holds spaces (no command line can name it), without arguments. */
	String runNamed(String commandName) throws Exception {
		return Host.render(SnapshotQuery.lookup(commandName, heap).execute(new VoidProgressListener()));
	}
}
