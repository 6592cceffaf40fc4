/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

import java.nio.charset.StandardCharsets;

import org.eclipse.mat.SnapshotException;

/** Text of String objects and char arrays. */
public final class PrettyPrinter {
    private PrettyPrinter() {
    }

    /** The value of a java.lang.String (char[] or byte[] with coder), at most limit characters; null for other objects. */
    public static String objectAsString(IObject string, int limit) throws SnapshotException {
        if (string == null || !"java.lang.String".equals(string.getClazz().getName())) return null;
        Object value = string.resolveValue("value");
        if (!(value instanceof IPrimitiveArray)) return null;
        IPrimitiveArray array = (IPrimitiveArray) value;
        String text;
        if (array.getType() == IObject.Type.CHAR) {
            text = new String((char[]) array.getValueArray());
        } else if (array.getType() == IObject.Type.BYTE) {
            Object coder = string.resolveValue("coder");
            byte[] bytes = (byte[]) array.getValueArray();
            text = coder instanceof Byte && (Byte) coder == 1 ? new String(bytes, StandardCharsets.UTF_16LE)
                                                                : new String(bytes, StandardCharsets.ISO_8859_1);
        } else {
            return null;
        }
        Object count = string.resolveValue("count");
        Object offset = string.resolveValue("offset");
        if (count instanceof Integer && offset instanceof Integer) {
            int o = (Integer) offset;
            text = text.substring(o, Math.min(text.length(), o + (Integer) count));
        }
        return text.length() > limit ? text.substring(0, limit) : text;
    }

    /** Characters of a char[]: from offset, count of them, at most limit. */
    public static String arrayAsString(IPrimitiveArray charArray, int offset, int count, int limit) {
        if (charArray.getType() != IObject.Type.CHAR) return null;
        int length = Math.min(Math.min(count, limit), charArray.getLength() - offset);
        return new String((char[]) charArray.getValueArray(offset, Math.max(0, length)));
    }
}
