/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IQueryContext;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

/** Sets the @Argument fields of a query from values of the caller's types or from command line text. */
public final class Arguments {
    private Arguments() {
    }

    /** The @Argument fields of a query class by argument name (the flag, else the field name). */
    public static Map<String, Field> of(Class<?> queryClass) {
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = queryClass; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Argument a = f.getAnnotation(Argument.class);
                if (a == null || Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                fields.put(name(f), f);
            }
        }
        return fields;
    }

    static String name(Field f) {
        String flag = f.getAnnotation(Argument.class).flag();
        return flag.equals("\u0000") || flag.equals(Argument.UNFLAGGED) ? f.getName() : flag;
    }

    /** Sets the snapshot and context fields, then the given values; checks the mandatory ones. */
    public static void inject(IQuery query, ISnapshot snapshot, IQueryContext context, Map<String, Object> values) throws SnapshotException {
        Map<String, Field> fields = of(query.getClass());
        // every snapshot and context field, also one a subclass hides under the same name
        for (Class<?> c = query.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(Argument.class) == null || Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                if (f.getType() == ISnapshot.class) set(query, f, snapshot);
                else if (f.getType() == IQueryContext.class && context != null) set(query, f, context);
            }
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Field f = fields.get(e.getKey());
            if (f == null) throw new SnapshotException("query " + query.getClass().getName() + " has no argument " + e.getKey());
            set(query, f, convert(e.getValue(), f.getType(), snapshot));
        }
        for (Map.Entry<String, Field> e : fields.entrySet()) {
            Field f = e.getValue();
            try {
                if (f.getAnnotation(Argument.class).isMandatory() && !f.getType().isPrimitive() && f.get(query) == null) {
                    throw new SnapshotException("missing argument -" + e.getKey() + " of " + query.getClass().getName());
                }
            } catch (IllegalAccessException ex) {
                throw new SnapshotException(ex);
            }
        }
    }

    private static void set(Object query, Field f, Object value) throws SnapshotException {
        try {
            f.set(query, value);
        } catch (IllegalAccessException e) {
            throw new SnapshotException(e);
        }
    }

    /** A value as the field type wants it. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Object convert(Object value, Class<?> type, ISnapshot snapshot) throws SnapshotException {
        if (value == null) return null;
        if (type == IHeapObjectArgument.class) return value instanceof IHeapObjectArgument ? value : heapObjects(ids(value, snapshot), value);
        if (type.isInstance(value)) return value;
        if (type == IObject.class) {
            int[] ids = ids(value, snapshot);
            if (ids.length != 1) throw new SnapshotException("expected one object, got " + ids.length + " for " + value);
            return snapshot.getObject(ids[0]);
        }
        if (type == int[].class) return ids(value, snapshot);
        String text = value instanceof Collection ? join((Collection<?>) value) : value instanceof String[] ? join(Arrays.asList((String[]) value))
            : String.valueOf(value);
        if (type == int.class || type == Integer.class) return value instanceof Number ? ((Number) value).intValue() : Integer.decode(text);
        if (type == long.class || type == Long.class) return value instanceof Number ? ((Number) value).longValue() : Long.decode(text);
        if (type == double.class || type == Double.class) return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
        if (type == String.class) return text;
        if (type == File.class) return new File(text);
        if (type == Pattern.class) return Pattern.compile(text);
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equalsIgnoreCase(text.replace('-', '_'))) return constant;
            }
            throw new SnapshotException("no " + type.getSimpleName() + " named " + text);
        }
        if (type == List.class || type == Collection.class) {
            if (value instanceof Collection) return new ArrayList((Collection) value);
            if (value instanceof String[]) return new ArrayList<String>(Arrays.asList((String[]) value));
            return new ArrayList<String>(Arrays.asList(text.split(",")));
        }
        throw new SnapshotException("cannot give a " + value.getClass().getName() + " to an argument of type " + type.getName());
    }

    private static String join(Collection<?> values) {
        StringBuilder b = new StringBuilder();
        for (Object v : values) b.append(b.length() > 0 ? " " : "").append(v);
        return b.toString();
    }

    /**
     * Object ids from ids, objects, or text: {@code 0x} addresses and class name patterns (all the
     * instances of the matching classes), separated by spaces or commas.
     */
    static int[] ids(Object value, ISnapshot snapshot) throws SnapshotException {
        if (value instanceof int[]) return (int[]) value;
        if (value instanceof Integer) return new int[] { (Integer) value };
        if (value instanceof IObject) return new int[] { ((IObject) value).getObjectId() };
        if (value instanceof ArrayInt) return ((ArrayInt) value).toArray();
        if (value instanceof SetInt) return ((SetInt) value).toArray();
        if (value instanceof IHeapObjectArgument) return ((IHeapObjectArgument) value).getIds(null);
        List<String> tokens = new ArrayList<String>();
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) tokens.addAll(Arrays.asList(String.valueOf(o).trim().split("[\\s,]+")));
        } else if (value instanceof String[]) {
            tokens.addAll(Arrays.asList((String[]) value));
        } else {
            tokens.addAll(Arrays.asList(String.valueOf(value).trim().split("[\\s,]+")));
        }
        ArrayInt ids = new ArrayInt();
        for (String t : tokens) {
            if (t.isEmpty()) continue;
            if (t.startsWith("0x")) {
                ids.add(snapshot.mapAddressToId(Long.parseLong(t.substring(2), 16)));
            } else {
                Collection<IClass> classes = snapshot.getClassesByName(t, false);
                if (classes == null) classes = snapshot.getClassesByName(Pattern.compile(t), false);
                if (classes.isEmpty()) throw new SnapshotException("no class matches " + t);
                for (IClass c : classes) ids.addAll(c.getObjectIds());
            }
        }
        return ids.toArray();
    }

    static IHeapObjectArgument heapObjects(final int[] ids, final Object label) {
        return new IHeapObjectArgument() {
            public int[] getIds(IProgressListener listener) {
                return ids.clone();
            }

            public String getLabel() {
                return String.valueOf(label instanceof int[] ? ids.length + " objects" : label);
            }

            public Iterator<int[]> iterator() {
                List<int[]> chunks = new ArrayList<int[]>();
                for (int i = 0; i < ids.length; i += 1024) chunks.add(Arrays.copyOfRange(ids, i, Math.min(ids.length, i + 1024)));
                return chunks.iterator();
            }
        };
    }
}
