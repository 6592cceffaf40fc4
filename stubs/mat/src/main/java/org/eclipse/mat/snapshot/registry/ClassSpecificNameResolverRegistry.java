/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.extension.Subjects;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;

/** The name resolvers by the class names of their @Subject / @Subjects. */
public final class ClassSpecificNameResolverRegistry {
    private static final Map<String, List<IClassSpecificNameResolver>> RESOLVERS = new HashMap<String, List<IClassSpecificNameResolver>>();

    static {
        // Resolvers come from BuiltInResolvers here, unlike MAT, which reads them from plug-in
        // extensions.
        for (IClassSpecificNameResolver r : org.eclipse.mat.standin.BuiltInResolvers.all()) register(r);
    }

    private ClassSpecificNameResolverRegistry() {
    }

    /** Registers a resolver under each class its annotations name (once per resolver class). */
    public static synchronized void register(IClassSpecificNameResolver resolver) {
        List<String> names = new ArrayList<String>();
        Subject subject = resolver.getClass().getAnnotation(Subject.class);
        if (subject != null) names.add(subject.value());
        Subjects subjects = resolver.getClass().getAnnotation(Subjects.class);
        if (subjects != null) {
            for (String s : subjects.value()) names.add(s);
        }
        if (names.isEmpty()) throw new IllegalArgumentException(resolver.getClass().getName() + " has no @Subject or @Subjects");
        for (String name : names) {
            List<IClassSpecificNameResolver> list = RESOLVERS.get(name);
            if (list == null) RESOLVERS.put(name, list = new ArrayList<IClassSpecificNameResolver>());
            boolean known = false;
            for (IClassSpecificNameResolver r : list) known |= r.getClass() == resolver.getClass();
            if (!known) list.add(resolver);
        }
    }

    /**
     * The name the first resolver for the object's class, or the nearest super class with one,
     * gives; null when there is none or it fails.
     */
    public static String resolve(IObject object) {
        for (IClass c = object.getClazz(); c != null; c = c.getSuperClass()) {
            List<IClassSpecificNameResolver> list;
            synchronized (ClassSpecificNameResolverRegistry.class) {
                list = RESOLVERS.get(c.getName());
            }
            if (list == null) continue;
            for (IClassSpecificNameResolver r : list) {
                try {
                    String name = r.resolve(object);
                    if (name != null) return name;
                } catch (SnapshotException e) {
                    return null;
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
