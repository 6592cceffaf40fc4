/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IQueryContext;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.IStructuredResult;
import org.eclipse.mat.query.refined.RefinedResultBuilder;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.standin.Arguments;
import org.eclipse.mat.standin.QueryRegistry;
import org.eclipse.mat.util.IProgressListener;
import org.eclipse.mat.util.VoidProgressListener;

/** A query of the host found by command name, with its arguments, run on a snapshot. */
public class SnapshotQuery {
    private final ISnapshot snapshot;
    private final Class<? extends IQuery> queryClass;
    private final Map<String, Object> arguments = new LinkedHashMap<String, Object>();
    private IQueryContext context;

    private SnapshotQuery(ISnapshot snapshot, Class<? extends IQuery> queryClass) {
        this.snapshot = snapshot;
        this.queryClass = queryClass;
    }

    public static SnapshotQuery lookup(String name, ISnapshot snapshot) throws SnapshotException {
        Class<? extends IQuery> c = QueryRegistry.get(name);
        if (c == null) throw new SnapshotException("no query named " + name);
        return new SnapshotQuery(snapshot, c);
    }

    /**
     * A command line: the command name, then flags ({@code -name}) each followed by its values
     * up to the next flag; values before any flag go to the unflagged argument.
     */
    public static SnapshotQuery parse(String commandLine, ISnapshot snapshot) throws SnapshotException {
        // Tokens come from a plain whitespace split, so this stub cannot group a quoted value that
        // holds spaces into one token, unlike MAT's own command line parser, which keeps quoted
        // text together.
        String[] tokens = commandLine.trim().split("\\s+");
        SnapshotQuery query = lookup(tokens[0], snapshot);
        Map<String, java.lang.reflect.Field> fields = Arguments.of(query.queryClass);
        String flag = null;
        List<String> values = new ArrayList<String>();
        for (int i = 1; i <= tokens.length; i++) {
            boolean isFlag = i < tokens.length && tokens[i].startsWith("-") && tokens[i].length() > 1
                             && fields.containsKey(tokens[i].substring(1));
            if (i == tokens.length || isFlag) {
                if (flag != null || !values.isEmpty()) query.setTextArgument(flag, values, fields);
                if (i < tokens.length) flag = tokens[i].substring(1);
                values = new ArrayList<String>();
            } else {
                values.add(tokens[i]);
            }
        }
        return query;
    }

    private void setTextArgument(String flag, List<String> values, Map<String, java.lang.reflect.Field> fields) throws SnapshotException {
        if (flag == null) {
            for (Map.Entry<String, java.lang.reflect.Field> e : fields.entrySet()) {
                Class<?> t = e.getValue().getType();
                if (t != ISnapshot.class && t != IQueryContext.class && !arguments.containsKey(e.getKey())) {
                    flag = e.getKey();
                    break;
                }
            }
            if (flag == null) throw new SnapshotException("unexpected " + values);
        }
        Class<?> type = fields.get(flag).getType();
        if (values.isEmpty() && (type == boolean.class || type == Boolean.class)) arguments.put(flag, Boolean.TRUE);
        else if (type == List.class) arguments.put(flag, values);
        else arguments.put(flag, String.join(" ", values));
    }

    public SnapshotQuery setArgument(String name, Object value) throws SnapshotException {
        // The name and value are stored unchecked here, so an unknown name fails only when execute
        // injects the arguments, while MAT's setArgument rejects an unknown argument name at once.
        arguments.put(name, value);
        return this;
    }

    /** Hands the query a context (the dump file and object links). */
    public SnapshotQuery setContext(IQueryContext context) {
        this.context = context;
        return this;
    }

    public String getName() {
        return QueryRegistry.commandName(queryClass);
    }

    public IResult execute(IProgressListener listener) throws SnapshotException {
        IQuery query;
        try {
            query = queryClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SnapshotException("cannot create " + queryClass.getName(), e);
        }
        Arguments.inject(query, snapshot, context, arguments);
        try {
            return query.execute(listener != null ? listener : new VoidProgressListener());
        } catch (SnapshotException e) {
            throw e;
        } catch (IProgressListener.OperationCanceledException e) {
            throw e;
        } catch (Exception e) {
            throw new SnapshotException(getName() + " failed: " + e, e);
        }
    }

    /** Runs the query and gives its table or tree to add derived columns and a sort order to. */
    public RefinedResultBuilder refine(IProgressListener listener) throws SnapshotException {
        IResult result = execute(listener);
        if (!(result instanceof IStructuredResult)) throw new SnapshotException(getName() + " gives no table or tree");
        return new RefinedResultBuilder(snapshot, (IStructuredResult) result);
    }
}
