/*
 * Stand-in for the serialization parser's DeserializedObject: an object read from the stream, its
 * field values by name (values of its own classes' fields and what custom readers set).
 */
package com.ibm.pd.parse.serialization;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DeserializedObject {
    public static boolean PrintClassInformation = false;

    public final DeserializedClass Class;
    /** Why reading stopped early (set by the caller from the deserializer), or null. */
    public Throwable CancellationException;

    private final Map<String, DeserializedField> fields = new LinkedHashMap<String, DeserializedField>();

    public DeserializedObject(DeserializedClass cls) {
        Class = cls;
    }

    public void setField(String name, Object value, Class<?> type) {
        fields.put(name, new DeserializedField(name, value, type));
    }

    /** The value of a field, or null when the object has no such field. */
    public Object getValue(String name) {
        DeserializedField field = fields.get(name);
        return field == null ? null : field.Value;
    }

    public String getString(String name) {
        Object value = getValue(name);
        return value == null ? null : value.toString();
    }

    public Map<String, DeserializedField> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    @Override
    public String toString() {
        return format(this, "");
    }

    private static final ThreadLocal<Set<Object>> PRINTING = ThreadLocal
            .withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    /** A value as text, nested values indented below it; an object met again prints by class name. */
    static String format(Object value, String indent) {
        if (value == null)
            return "null";
        if (value instanceof String)
            return "\"" + value + "\"";
        if (!(value instanceof DeserializedObject || value instanceof Map || value instanceof java.util.Collection
                || value.getClass().isArray()))
            return value.toString();
        Set<Object> printing = PRINTING.get();
        if (!printing.add(value))
            return value instanceof DeserializedObject ? "<" + ((DeserializedObject) value).Class.Name + ">" : "<...>";
        try {
            StringBuilder sb = new StringBuilder();
            String inner = indent + "  ";
            if (value instanceof java.util.Collection) {
                return format(((java.util.Collection<?>) value).toArray(), indent);
            } else if (value instanceof DeserializedObject) {
                DeserializedObject obj = (DeserializedObject) value;
                sb.append(PrintClassInformation ? obj.Class.toString() : obj.Class.Name).append(" {");
                for (DeserializedField field : obj.fields.values())
                    sb.append('\n').append(inner).append(field.toString(inner));
                if (obj.CancellationException != null)
                    sb.append('\n').append(inner).append("(stopped: ").append(obj.CancellationException.getMessage()).append(')');
                sb.append(obj.fields.isEmpty() ? "" : "\n" + indent).append('}');
            } else if (value instanceof Map) {
                sb.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                    sb.append('\n').append(inner).append(format(e.getKey(), inner)).append(" => ").append(format(e.getValue(), inner));
                sb.append(((Map<?, ?>) value).isEmpty() ? "" : "\n" + indent).append('}');
            } else {
                int length = Array.getLength(value);
                if (value.getClass().getComponentType().isPrimitive()) {
                    sb.append(value.getClass().getComponentType().getName()).append('[').append(length).append("] [");
                    for (int i = 0; i < Math.min(length, 64); i++)
                        sb.append(i > 0 ? ", " : "").append(Array.get(value, i));
                    sb.append(length > 64 ? ", ...]" : "]");
                } else {
                    sb.append('[');
                    for (int i = 0; i < length; i++)
                        sb.append('\n').append(inner).append(format(Array.get(value, i), inner));
                    sb.append(length == 0 ? "" : "\n" + indent).append(']');
                }
            }
            return sb.toString();
        } finally {
            printing.remove(value);
        }
    }
}
