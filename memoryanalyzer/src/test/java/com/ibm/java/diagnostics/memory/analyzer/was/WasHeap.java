package com.ibm.java.diagnostics.memory.analyzer.was;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IInstance;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.ObjectReference;
import org.eclipse.mat.standin.HeapSnapshot;
import org.eclipse.mat.standin.Host;

/**
 * Builds an application server's heap in the Memory Analyzer stand-in: classes by name with typed
 * fields ("name" a reference, "int name", "long name", ...), objects with field values (Long: an
 * address, String: a new String object, boxed values: primitives), arrays and GC roots.
 */
public class WasHeap {
	/**
	 * Values for primitive fields left unset, so each Field holds a box of its own type rather
	 * than null.
	 */
	private static final Map<Integer, Object> DEFAULTS = Map.of(IObject.Type.BOOLEAN, false, IObject.Type.LONG, 0L,
			IObject.Type.SHORT, (short) 0, IObject.Type.BYTE, (byte) 0, IObject.Type.DOUBLE, 0d, IObject.Type.FLOAT, 0f,
			IObject.Type.CHAR, (char) 0, IObject.Type.INT, 0);
	public final HeapSnapshot heap;
	/**
	 * Every class, object and array takes the next 0x100 step, so the first address is 0x10100 and
	 * no two addresses collide.
	 */
	private long next = 0x10000;
	private final Map<String, Long> classes = new HashMap<String, Long>();
	private final Map<String, IClass> classObjects = new HashMap<String, IClass>();
	private final Map<Long, IInstance> instances = new HashMap<Long, IInstance>();
	private final Map<String, String> superOf = new HashMap<String, String>();
	private final Map<String, LinkedHashMap<String, Integer>> fieldsOf = new HashMap<String, LinkedHashMap<String, Integer>>();

	static {
		try {
			// Runs once when the class loads; if it fails, every later use of WasHeap fails as
			// well.
			Host.loadPlugins(WasHeap.class.getClassLoader());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A heap dumped at the given time, with system properties (name/value pairs) besides the data model (64). */
	public WasHeap(Date dumpTime, String... systemProperties) {
		heap = new HeapSnapshot("heapdump.hprof", "in-memory", 8, dumpTime);
		// Object comes first so every later superclass resolves; String gets exactly the two
		// fields str() fills.
		cls("java.lang.Object", null);
		cls("java.lang.Class", "java.lang.Object");
		cls("java.lang.String", "java.lang.Object", "value", "byte coder");
		cls("java.lang.Object[]", "java.lang.Object");
		cls("java.lang.ClassLoader", "java.lang.Object", "parent");
		// Two extra slots put the data model pair ahead of the caller's. The caller's list must
		// alternate name and value, because map() pairs neighbours and drops an odd last one.
		long[] props = new long[systemProperties.length + 2];
		props[0] = str("sun.arch.data.model");
		props[1] = str("64");
		for (int i = 0; i < systemProperties.length; i++)
			props[i + 2] = str(systemProperties[i]);
		clsWithStatics("java.lang.System", "java.lang.Object", new Object[] { "props", map(props) });
	}

	/**
	 * Only primitive keywords are accepted; a two-word spec with any other first word, such as
	 * "String name", throws.
	 */
	private static int type(String t) {
		switch (t) {
		case "int": return IObject.Type.INT;
		case "long": return IObject.Type.LONG;
		case "boolean": return IObject.Type.BOOLEAN;
		case "short": return IObject.Type.SHORT;
		case "byte": return IObject.Type.BYTE;
		case "double": return IObject.Type.DOUBLE;
		case "float": return IObject.Type.FLOAT;
		case "char": return IObject.Type.CHAR;
		default: throw new IllegalArgumentException(t);
		}
	}

	/** A class with its own fields: "name" (a reference) or "int name" and so on; static fields as "static ..." = value pairs via statics. */
	public long cls(String name, String superName, String... fields) {
		return clsWithStatics(name, superName, new Object[0], fields);
	}

	/** A class with static fields given as name/value pairs (values as for objects). */
	public long clsWithStatics(String name, String superName, Object[] statics, String... fields) {
		// A known name returns its first address and ignores the new superclass, fields and
		// statics. list() and map() rely on this to call cls on every use.
		if (classes.containsKey(name))
			return classes.get(name);
		// This must come before addClass, which looks up the superclass address; a missing
		// superclass becomes a field-less subclass of Object.
		if (superName != null && !classes.containsKey(superName))
			cls(superName, "java.lang.Object");
		long address = next += 0x100;
		LinkedHashMap<String, Integer> own = new LinkedHashMap<String, Integer>();
		List<FieldDescriptor> descriptors = new ArrayList<FieldDescriptor>();
		for (String f : fields) {
			// "int size" gives a type and a name; a single word is a reference field of that name.
			String[] p = f.split(" ");
			int type = p.length == 1 ? IObject.Type.OBJECT : type(p[0]);
			own.put(p[p.length - 1], type);
			descriptors.add(new FieldDescriptor(p[p.length - 1], type));
		}
		List<Field> staticFields = new ArrayList<Field>();
		// Statics alternate name and value, and their types come from the boxed values, so a Long
		// is taken as an address.
		for (int i = 0; i < statics.length; i += 2)
			staticFields.add(field((String) statics[i], statics[i + 1], null));
		classes.put(name, address);
		superOf.put(name, superName);
		fieldsOf.put(name, own);
		classObjects.put(name, heap.addClass(address, name, superName == null ? 0 : classes.get(superName), 0, descriptors, staticFields));
		// Every class is a system-class root, so objects held only by static fields stay
		// reachable.
		heap.addGCRoot(address, 0, GCRootInfo.Type.SYSTEM_CLASS);
		return address;
	}

	/**
	 * A declared type wins; otherwise Integer, Boolean, Short and Double give primitives and
	 * anything else a reference. A reference may be a Long address, a String (a new String object
	 * each time), a byte[] (a new array) or null; 0 and null both give a null reference.
	 */
	private Field field(String name, Object value, Integer declared) {
		int type = declared != null ? declared : value instanceof Integer ? IObject.Type.INT
				: value instanceof Boolean ? IObject.Type.BOOLEAN : value instanceof Short ? IObject.Type.SHORT
				: value instanceof Double ? IObject.Type.DOUBLE : IObject.Type.OBJECT;
		if (type == IObject.Type.OBJECT) {
			if (value instanceof String)
				value = str((String) value);
			else if (value instanceof byte[])
				value = bytes((byte[]) value);
			return new Field(name, type, value == null || (Long) value == 0 ? null : new ObjectReference(heap, (Long) value));
		}
		if (value == null)
			value = DEFAULTS.get(type);
		return new Field(name, type, value);
	}

	/** An object of a class (made with the given fields when unknown) with field values by name; the others are null or 0. */
	public long obj(String className, Object... nameValues) {
		// Here only Integer, Boolean and Short values give primitive fields; a Long, even 0L,
		// makes a reference field.
		if (!classes.containsKey(className)) {
			String[] fields = new String[nameValues.length / 2];
			for (int i = 0; i < fields.length; i++) {
				Object v = nameValues[2 * i + 1];
				fields[i] = (v instanceof Integer ? "int " : v instanceof Boolean ? "boolean "
						: v instanceof Short ? "short " : "") + nameValues[2 * i];
			}
			cls(className, "java.lang.Object", fields);
		}
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2)
			values.put((String) nameValues[i], nameValues[i + 1]);
		List<Field> fields = new ArrayList<Field>();
		// Fields run from the class up through its superclasses. remove() hands each name to the
		// lowest class declaring it, and the rest get null or 0.
		for (String c = className; c != null; c = superOf.get(c)) {
			for (Map.Entry<String, Integer> f : fieldsOf.get(c).entrySet())
				fields.add(field(f.getKey(), values.remove(f.getKey()), f.getValue()));
		}
		// A name that no class in the chain declares is an error, so a misspelt field fails at
		// once.
		if (!values.isEmpty())
			throw new IllegalArgumentException(className + " has no fields " + values.keySet());
		long address = next += 0x100;
		// Kept so set() can change fields later; only addresses from obj() can be set.
		instances.put(address, (IInstance) heap.addInstance(address, classes.get(className), fields));
		return address;
	}

	/** Sets a field of an object made before (such as one closing a ring of references). */
	public void set(long address, String name, Object value) {
		// A name matching no field is ignored; the value is converted by the field's declared
		// type, as when the object was made.
		for (Field f : instances.get(address).getFields())
			if (f.getName().equals(name))
				f.setValue(field(name, value, f.getType()).getValue());
	}

	/** Sets a static field of a class made with it (such as one holding an instance of the class). */
	public void setStatic(String className, String name, Object value) {
		for (Field f : classObjects.get(className).getStaticFields())
			if (f.getName().equals(name))
				f.setValue(field(name, value, f.getType()).getValue());
	}

	public long str(String text) {
		// Each call uses two addresses, one for the String and one for its bytes, and makes a new
		// String even for equal text.
		long address = next += 0x100;
		// ISO-8859-1 bytes with coder 0 are the Latin-1 layout of compact strings; characters
		// outside Latin-1 become '?'.
		long value = bytes(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		heap.addInstance(address, classes.get("java.lang.String"), List.of(new Field("value", IObject.Type.OBJECT,
				new ObjectReference(heap, value)), new Field("coder", IObject.Type.BYTE, (byte) 0)));
		return address;
	}

	public long bytes(byte[] data) {
		long address = next += 0x100;
		heap.addPrimitiveArray(address, IObject.Type.BYTE, data);
		return address;
	}

	/** An array of references of the given array class (such as "java.lang.Object[]"). */
	public long array(String arrayClass, long... elements) {
		if (!classes.containsKey(arrayClass))
			cls(arrayClass, "java.lang.Object");
		long address = next += 0x100;
		heap.addObjectArray(address, classes.get(arrayClass), elements);
		return address;
	}

	/** A java.util.ArrayList of the objects. */
	public long list(long... elements) {
		cls("java.util.ArrayList", "java.lang.Object", "elementData", "int size");
		return obj("java.util.ArrayList", "elementData", array("java.lang.Object[]", elements), "size", elements.length);
	}

	/** A java.util.HashMap of key/value addresses. */
	public long map(long... keyValues) {
		// One node per entry, each in its own slot with a null next and hash 0, so the table is as
		// long as the map: 3 pairs give a 3-slot table and size 3.
		cls("java.util.HashMap$Node", "java.lang.Object", "key", "value", "next", "int hash");
		cls("java.util.HashMap", "java.lang.Object", "table", "int size");
		long[] nodes = new long[keyValues.length / 2];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = obj("java.util.HashMap$Node", "key", keyValues[2 * i], "value", keyValues[2 * i + 1]);
		return obj("java.util.HashMap", "table", array("java.util.HashMap$Node[]", nodes), "size", nodes.length);
	}

	public void root(long address) {
		heap.addGCRoot(address, 0, GCRootInfo.Type.JAVA_LOCAL);
	}

	public WasHeap finish() {
		heap.finish();
		return this;
	}

	public String run(String commandLine) throws Exception {
		return Host.render(Host.run(heap, commandLine));
	}

	/**
	 * Lower-case hex without padding, such as 0x10100, as the commands take addresses.
	 */
	public String hex(long address) {
		return "0x" + Long.toHexString(address);
	}
}
