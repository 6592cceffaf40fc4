/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Name;

/** The queries of the host by command name: the built-in ones and those a plug-in registers. */
public final class QueryRegistry {
    private static final Map<String, Class<? extends IQuery>> QUERIES = new TreeMap<String, Class<? extends IQuery>>();

    static {
        for (Class<?> c : BuiltInQueries.class.getDeclaredClasses()) {
            if (IQuery.class.isAssignableFrom(c)) register(c.asSubclass(IQuery.class));
        }
    }

    private QueryRegistry() {
    }

    /** The command name: @CommandName, else the @Name in lower case with underscores, else the class name. */
    public static String commandName(Class<? extends IQuery> queryClass) {
        CommandName command = queryClass.getAnnotation(CommandName.class);
        if (command != null) return command.value();
        Name name = queryClass.getAnnotation(Name.class);
        if (name != null) return name.value().toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
        return queryClass.getSimpleName();
    }

    public static synchronized String register(Class<? extends IQuery> queryClass) {
        String name = commandName(queryClass);
        QUERIES.put(name, queryClass);
        return name;
    }

    public static synchronized Class<? extends IQuery> get(String commandName) {
        return QUERIES.get(commandName);
    }

    public static synchronized Map<String, Class<? extends IQuery>> all() {
        return Collections.unmodifiableMap(new TreeMap<String, Class<? extends IQuery>>(QUERIES));
    }
}
