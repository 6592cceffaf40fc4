/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.extension.Subjects;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.snapshot.model.PrettyPrinter;

/** The names the host itself gives JDK objects: string values, boxed values, thread and file names. */
public final class BuiltInResolvers {
    private BuiltInResolvers() {
    }

    public static IClassSpecificNameResolver[] all() {
        return new IClassSpecificNameResolver[] { new StringResolver(), new BuilderResolver(), new ValueResolver(), new NameResolver(),
                                                  new ArrayResolver() };
    }

    @Subject("java.lang.String")
    static final class StringResolver implements IClassSpecificNameResolver {
        public String resolve(IObject object) throws SnapshotException {
            return PrettyPrinter.objectAsString(object, 1024);
        }
    }

    /** The used part of the character array of a string builder. */
    @Subjects({ "java.lang.StringBuilder", "java.lang.StringBuffer" })
    static final class BuilderResolver implements IClassSpecificNameResolver {
        public String resolve(IObject object) throws SnapshotException {
            Object value = object.resolveValue("value");
            Object count = object.resolveValue("count");
            if (!(value instanceof IPrimitiveArray) || !(count instanceof Integer)) return null;
            IPrimitiveArray array = (IPrimitiveArray) value;
            int n = (Integer) count;
            if (array.getType() == IObject.Type.CHAR) return PrettyPrinter.arrayAsString(array, 0, n, 1024);
            Object coder = object.resolveValue("coder");
            byte[] bytes = (byte[]) array.getValueArray();
            return coder instanceof Byte && (Byte) coder == 1
                ? new String(bytes, 0, Math.min(bytes.length, 2 * n), java.nio.charset.StandardCharsets.UTF_16LE)
                : new String(bytes, 0, Math.min(bytes.length, n), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    @Subjects({ "java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.lang.Byte", "java.lang.Character", "java.lang.Boolean",
                "java.lang.Float", "java.lang.Double", "java.util.concurrent.atomic.AtomicInteger", "java.util.concurrent.atomic.AtomicLong",
                "java.util.concurrent.atomic.AtomicBoolean" })
    static final class ValueResolver implements IClassSpecificNameResolver {
        public String resolve(IObject object) throws SnapshotException {
            Object value = object.resolveValue("value");
            return value == null ? null : String.valueOf(value);
        }
    }

    /** Character and byte arrays by their contents (bytes as ISO 8859-1 characters, control bytes as '.'). */
    @Subjects({ "char[]", "byte[]" })
    static final class ArrayResolver implements IClassSpecificNameResolver {
        public String resolve(IObject object) throws SnapshotException {
            IPrimitiveArray array = (IPrimitiveArray) object;
            if (array.getType() == IObject.Type.CHAR) return PrettyPrinter.arrayAsString(array, 0, array.getLength(), 1024);
            byte[] bytes = (byte[]) array.getValueArray();
            return new String(bytes, 0, Math.min(bytes.length, 1024), java.nio.charset.StandardCharsets.ISO_8859_1)
                .replaceAll("\\p{Cntrl}", ".");
        }
    }

    /** Threads, thread groups and enum constants by their name; files by their path. */
    @Subjects({ "java.lang.Thread", "java.lang.ThreadGroup", "java.lang.Enum", "java.io.File" })
    static final class NameResolver implements IClassSpecificNameResolver {
        public String resolve(IObject object) throws SnapshotException {
            Object name = object.resolveValue("name");
            if (name == null) name = object.resolveValue("path");
            return name instanceof IObject ? PrettyPrinter.objectAsString((IObject) name, 1024) : null;
        }
    }
}
