/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IQueryContext;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.IResultPie;
import org.eclipse.mat.query.IResultTable;
import org.eclipse.mat.query.IResultTree;
import org.eclipse.mat.query.IStructuredResult;
import org.eclipse.mat.query.results.CompositeResult;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.report.Spec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.SnapshotFactory;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.IThreadDetailsResolver;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.VoidProgressListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host's part: registers the queries, name resolvers and thread resolvers of the plug-ins
 * (their plugin.xml), opens a heap dump, runs a command line and prints the result as text.
 * <p>
 * {@code java -cp <plug-ins and stand-in> org.eclipse.mat.standin.Host <dump.hprof> <command> [-argument value...]}
 */
public final class Host {
    static final String QUERY_POINT = "org.eclipse.mat.report.query";
    static final String NAME_RESOLVER_POINT = "org.eclipse.mat.api.nameResolver";
    static final String THREAD_RESOLVER_POINT = "org.eclipse.mat.api.threadResolver";

    private static final List<IThreadDetailsResolver> THREAD_RESOLVERS = new ArrayList<IThreadDetailsResolver>();

    private Host() {
    }

    /** Registers what every plugin.xml on the class path declares; gives the command names of the queries. */
    public static List<String> loadPlugins(ClassLoader loader) throws IOException {
        List<String> commands = new ArrayList<String>();
        // Plug-ins are found as plugin.xml resources on one class loader rather than as OSGi
        // bundles, so every match on the class path is registered, in the order the loader returns
        // them.
        Enumeration<URL> urls = loader.getResources("plugin.xml");
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                commands.addAll(loadPlugin(in, loader));
            }
        }
        return commands;
    }

    /** Registers the extensions of one plugin.xml; gives the command names of its queries. */
    public static List<String> loadPlugin(InputStream pluginXml, ClassLoader loader) throws IOException {
        List<String> commands = new ArrayList<String>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(pluginXml);
            NodeList extensions = doc.getElementsByTagName("extension");
            for (int i = 0; i < extensions.getLength(); i++) {
                Element extension = (Element) extensions.item(i);
                String point = extension.getAttribute("point");
                NodeList children = extension.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    if (!(children.item(j) instanceof Element)) continue;
                    String impl = ((Element) children.item(j)).getAttribute("impl");
                    if (impl.isEmpty()) continue;
                    // Each impl class is loaded and initialized as soon as its plugin.xml is read,
                    // and each resolver is built at that time too; the Eclipse extension registry
                    // instead creates an extension's class only when that extension is first asked
                    // for.
                    Class<?> c = Class.forName(impl, true, loader);
                    if (point.equals(QUERY_POINT)) {
                        commands.add(QueryRegistry.register(c.asSubclass(IQuery.class)));
                    } else if (point.equals(NAME_RESOLVER_POINT)) {
                        ClassSpecificNameResolverRegistry.register((IClassSpecificNameResolver) c.getDeclaredConstructor().newInstance());
                    } else if (point.equals(THREAD_RESOLVER_POINT)) {
                        synchronized (THREAD_RESOLVERS) {
                            boolean known = false;
                            for (IThreadDetailsResolver r : THREAD_RESOLVERS) known |= r.getClass() == c;
                            if (!known) THREAD_RESOLVERS.add((IThreadDetailsResolver) c.getDeclaredConstructor().newInstance());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad plugin.xml: " + e, e);
        }
        return commands;
    }

    public static List<IThreadDetailsResolver> getThreadResolvers() {
        synchronized (THREAD_RESOLVERS) {
            return Collections.unmodifiableList(new ArrayList<IThreadDetailsResolver>(THREAD_RESOLVERS));
        }
    }

    /** Runs a command line on a snapshot, with a context naming the dump file. */
    public static IResult run(final ISnapshot snapshot, String commandLine) throws SnapshotException {
        IQueryContext context = new IQueryContext() {
            public File getPrimaryFile() {
                String path = snapshot.getSnapshotInfo().getPath();
                return path == null ? null : new File(path);
            }

            public String mapToExternalIdentifier(int objectId) throws SnapshotException {
                return "0x" + Long.toHexString(snapshot.mapIdToAddress(objectId));
            }

            public int mapToObjectId(String externalIdentifier) throws SnapshotException {
                try {
                    return snapshot.mapAddressToId(Long.parseLong(externalIdentifier.replaceFirst("^0x", ""), 16));
                } catch (NumberFormatException e) {
                    throw new SnapshotException("not an address: " + externalIdentifier);
                }
            }

            public Object get(Class<?> type, String name) {
                return type == ISnapshot.class ? snapshot : null;
            }
        };
        return SnapshotQuery.parse(commandLine, snapshot).setContext(context).execute(new VoidProgressListener());
    }

    /** A result as text: reports by section, tables and trees as rows of cells (trees to depth 3). */
    public static String render(IResult result) {
        StringBuilder b = new StringBuilder();
        render(result, b, "");
        return b.toString();
    }

    private static void render(IResult result, StringBuilder b, String indent) {
        if (result == null) {
            b.append(indent).append("(no result)\n");
        } else if (result instanceof TextResult) {
            String text = ((TextResult) result).getText();
            if (((TextResult) result).isHtml()) text = text.replaceAll("(?is)<style.*?</style>", "")
                .replaceAll("</t[dh]>(?=\\s*<t[dh])", " | ")
                .replaceAll("</?br\\s*/?>|</p>|</tr>|(?<!</tr>)</thead>|</h\\d>|</li>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            for (String line : text.split("\n")) b.append(indent).append(line).append('\n');
        } else if (result instanceof Spec) {
            b.append(indent).append("== ").append(((Spec) result).getName()).append('\n');
            if (result instanceof SectionSpec) {
                for (Spec child : ((SectionSpec) result).getChildren()) render(child, b, indent + "  ");
            } else if (result instanceof QuerySpec) {
                QuerySpec q = (QuerySpec) result;
                if (q.getResult() != null) render(q.getResult(), b, indent + "  ");
                else if (q.getCommand() != null) b.append(indent).append("  (command: ").append(q.getCommand()).append(")\n");
            }
        } else if (result instanceof CompositeResult) {
            for (CompositeResult.Entry e : ((CompositeResult) result).getResultEntries()) {
                if (e.getName() != null) b.append(indent).append("== ").append(e.getName()).append('\n');
                render(e.getResult(), b, indent);
            }
        } else if (result instanceof IResultPie) {
            for (IResultPie.Slice s : ((IResultPie) result).getSlices()) {
                b.append(indent).append(s.getLabel()).append(" | ").append((long) s.getValue()).append('\n');
            }
        } else if (result instanceof IStructuredResult) {
            IStructuredResult r = (IStructuredResult) result;
            Column[] columns = r.getColumns();
            b.append(indent);
            for (int i = 0; i < columns.length; i++) b.append(i > 0 ? " | " : "").append(columns[i].getLabel());
            b.append('\n');
            if (result instanceof IResultTable) {
                IResultTable t = (IResultTable) result;
                for (int i = 0; i < t.getRowCount(); i++) row(r, t.getRow(i), b, indent);
            } else if (result instanceof IResultTree) {
                tree((IResultTree) result, ((IResultTree) result).getElements(), b, indent, 0);
            }
        } else {
            b.append(indent).append(result).append('\n');
        }
    }

    private static void tree(IResultTree tree, List<?> rows, StringBuilder b, String indent, int depth) {
        for (Object row : rows) {
            row(tree, row, b, indent);
            if (depth < 2 && tree.hasChildren(row)) tree(tree, tree.getChildren(row), b, indent + "  ", depth + 1);
        }
    }

    private static void row(IStructuredResult r, Object row, StringBuilder b, String indent) {
        Column[] columns = r.getColumns();
        b.append(indent);
        for (int i = 0; i < columns.length; i++) b.append(i > 0 ? " | " : "").append(columns[i].format(row, r.getColumnValue(row, i)));
        b.append('\n');
    }

    public static void main(String[] args) throws Exception {
        loadPlugins(Host.class.getClassLoader());
        if (args.length < 2) {
            System.err.println("usage: Host <heap dump> <command> [-argument value...]");
            System.err.println("commands: " + QueryRegistry.all().keySet());
            System.exit(2);
        }
        ISnapshot snapshot = SnapshotFactory.openSnapshot(new File(args[0]), new VoidProgressListener());
        StringBuilder commandLine = new StringBuilder();
        for (int i = 1; i < args.length; i++) commandLine.append(i > 1 ? " " : "").append(args[i]);
        System.out.print(render(run(snapshot, commandLine.toString())));
    }
}
