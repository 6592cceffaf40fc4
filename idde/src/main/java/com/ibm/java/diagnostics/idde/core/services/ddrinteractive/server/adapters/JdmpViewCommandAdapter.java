/*
 * Opens an interactive diagnostic session on a core file and serves its commands and data to
 * server requests. init binds the session, removes its default output channels and routes all
 * output into one in-memory channel. run and cancel execute command lines, read back the captured
 * text and wrap it in session, jvm and content containers. The get* methods describe memory
 * ranges, extensions, VM structures, contexts, DTFJ plugins and classes through OutputBuilder. A
 * fair one-permit semaphore serializes callers: run and most get* methods release it in finally,
 * so a caller must take it first with acquireAdapterLock, and init must run before any other call.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.adapters;

import static com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices.*;

import com.ibm.dtfj.image.CorruptData;
import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DataUnavailable;
import com.ibm.dtfj.image.ImageSection;
import com.ibm.dtfj.java.JavaClass;
import com.ibm.dtfj.java.JavaClassLoader;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.dtfj.plugins.IDTFJContext;
import com.ibm.j9ddr.CTypeParser;
import com.ibm.j9ddr.StructureReader;
import com.ibm.j9ddr.plugins.IDDRContext;
import com.ibm.j9ddr.plugins.INativeContext;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.Utils;
import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.ISessionAdapter;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.SessionRequest;
import com.ibm.java.diagnostics.idde.system.Session;
import com.ibm.java.diagnostics.idde.system.spi.ICombinedContext;
import com.ibm.java.diagnostics.idde.system.spi.IJobListener;
import com.ibm.java.diagnostics.idde.system.spi.ISession;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/***
 * This class is used by the IDDE to wrap the command processor, providing the exposed API for running and retrieving commands and
 * information from them
 * 
 */
public class JdmpViewCommandAdapter implements ISessionAdapter {

    private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);

    /**
     * Set by init and written as the id attribute of the outer session container in every
     * createResult output.
     */
    protected String sessionid;

    /**
     * One permit, so only one request at a time drives the shared session and channel; fairness
     * hands the permit out in arrival order. Because a Semaphore's release adds a permit whether
     * or not one was taken, each releasing method must be paired with an earlier acquire.
     */
    private final Semaphore available = new Semaphore(1, true);

    /**
     * Null until init runs; every method except the static setup and the lock methods dereferences
     * it.
     */
    private ISession jdmpview = null;

    // The output channel where data and errors are piped to and from
    private IDDEOutputChannel channel = null;

    // Default the locale to the servers locale
    private Locale locale = Locale.getDefault();

    /**
     * Suffix tested case-insensitively by isSourceAvailable and stripped by getSourceFromClass to
     * derive the matching .java path.
     */
    private static final String SOURCE_CLASS = ".class";

    /**
     * Suffix marking a plugin packaged as a jar; its source is then looked up as an entry inside
     * that jar.
     */
    private static final String SOURCE_JAR = ".jar";

    /**
     * Returned by the source readers whenever no text could be produced: entry missing, entry too
     * large, file absent or a read failure.
     */
    private static final String NO_SOURCE = "";

    /**
     * A plugin path ending in this marker is treated as having no source, and the check runs
     * before any extension test.
     */
    private static final String NO_SOURCE_RUNTIMELOAD = "RuntimeLoad";

    /***
     * If a -Dcom.ibm.jvm.dtfjview.nosystemexit property is not set, set one to ensure that dtfjview does not issue a system.exit
     */
    static {
        // Runs once when the class loads and only fills the property in when it is unset, so a
        // value given on the command line is kept.
        if (System.getProperty("com.ibm.jvm.dtfjview.nosystemexit") == null) {
            System.setProperty("com.ibm.jvm.dtfjview.nosystemexit", "true");
        }
    }

    /**
     * Runs a command with no context ID or listener, so output reaches the caller only through the
     * channel. For "!foo" it first runs "foo"; if DDR is available and the output starts with
     * "Unrecognised command:", it runs "!foo". For "foo" the order is reversed. An empty command
     * line fails at charAt(0) and surfaces as run's error result.
     */
    private String runSystemCommand(SessionRequest req) {
        if (channel == null) {
            return ERROR_NO_CHANNEL.getMessage(locale);
        }
        // Clearing first means the returned text and the "Unrecognised command:" prefix test below
        // both see only this command's output.
        channel.clear(); // Clear any old data

        String line = req.getCommand();

        if ((line.charAt(0) == '!')) {
            jdmpview.execute(line.substring(1), req.getFormat());
        } else {
            jdmpview.execute(line, req.getFormat());
        }

        // We support context for DDR based resources here, not DTFJ ones, so we check for an incorrect command being passed
        // and retry with and without !, depending on what the user entered.
        if ((jdmpview.getCurrentContext().isDDRAvailable()) && (channel.getData().startsWith("Unrecognised command:"))) {
            // The failed attempt's text is discarded, so the caller receives only the retry's
            // output, whether or not the retry succeeds.
            channel.clear(); // Clear any old data
            if ((line.charAt(0) == '!')) {
                // Try again with the ! kept this time
                jdmpview.execute(line, req.getFormat());
            } else {
                // We were passed a command without ! and it failed so try with !
                jdmpview.execute("!" + line, req.getFormat()); //$NON-NLS-1$
            }
        }

        // Holds the output of the last attempt only: the first run's text if no retry happened,
        // otherwise the retry's.
        return channel.getData();
    }

    /**
     * Same two-attempt scheme as runSystemCommand, but scoped to the request's context ID and
     * given a listener that stores any asynchronous result on the request with cache flagging
     * enabled. The same listener serves both attempts, so a result from the retry replaces one
     * from the first try.
     */
    private String runUserCommand(SessionRequest req) {
        if (channel == null) {
            return ERROR_NO_CHANNEL.getMessage(locale);
        }
        channel.clear(); // Clear any old data

        String line = req.getCommand();
        IJobListener listener = new ExecuteListener(req, true);

        // Done before execute so the command sees the request's subcontext; the removal branch
        // keeps a previous request's subcontext from carrying into this one.
        setSubContextProperty(req);

        if ((line.charAt(0) == '!')) {
            jdmpview.execute(req.getContextID(), line.substring(1), listener, req.getFormat());
        } else {
            jdmpview.execute(req.getContextID(), line, listener, req.getFormat());
        }

        // We support context for DDR based resources here, not DTFJ ones, so we check for an incorrect command being passed
        // and retry with and without !, depending on what the user entered.
        if ((jdmpview.getCurrentContext().isDDRAvailable()) && (channel.getData().startsWith("Unrecognised command:"))) {
            // As in runSystemCommand, the retry's output replaces the first attempt's, and the
            // prefix test applies only when DDR is available.
            channel.clear(); // Clear any old data
            if ((line.charAt(0) == '!')) {
                // Try again with the ! kept this time
                jdmpview.execute(req.getContextID(), line, listener, req.getFormat());
            } else {
                // We were passed a command without ! and it failed so try with !
                jdmpview.execute(req.getContextID(), "!" + line, listener, req.getFormat()); //$NON-NLS-1$
            }
        }

        // For commands that complete through the listener this text may not be the final answer;
        // run prefers the request's async result when one is present.
        return channel.getData();
    }

    /**
     * The property lives on the current context's shared properties map, so it persists between
     * requests until the next call overwrites or removes it.
     */
    private void setSubContextProperty(SessionRequest req) {
        if (req.hasSubContext()) {
            jdmpview.getCurrentContext().getProperties().put("subcontext", req.getSubContextID());
        } else {
            jdmpview.getCurrentContext().getProperties().remove("subcontext");
        }
    }

    /**
     * Backslashes in the canonical path are turned into forward slashes before the lookup, so a
     * canonical path of C:\dumps\core.dmp is passed as C:/dumps/core.dmp.
     */
    public void init(String sessionid, File coreFile) throws IOException {
        this.sessionid = sessionid;
        // Start jdmpview
        jdmpview = Session.getInstance(coreFile.getCanonicalPath().replace("\\", "/")); //$NON-NLS-1$ //$NON-NLS-2$
        // With the defaults gone, the channel added next is the only sink, which is what lets
        // runSystemCommand, runUserCommand and cancel read command output back from it.
        jdmpview.getOutputManager().removeAllChannels(); // Strip away all the default output channels
        // route the jdmpview output to this adapter's channel
        channel = new IDDEOutputChannel();
        jdmpview.getOutputManager().addChannel(channel);
        // Called after the channel is attached, so any output it writes goes to the adapter's
        // channel rather than to the removed defaults.
        jdmpview.findAndSetContextWithJVM();

    }

    /**
     * Returns the first native context of the current context, or null when there is none;
     * getMemoryRanges checks for null and emits a warning comment instead.
     */
    private INativeContext getCurrentNativeContext() {
        List<INativeContext> contexts = jdmpview.getCurrentContext().getContexts(INativeContext.class);
        return contexts.size() == 0 ? null : contexts.get(0);
    }

    /**
     * Returns the first DTFJ context or null; getDTFJCommands and getClasses both treat null as
     * "no data" and still return an OK_WITHDATA result.
     */
    private IDTFJContext getCurrentDTFJContext() {
        List<IDTFJContext> contexts = jdmpview.getCurrentContext().getContexts(IDTFJContext.class);

        return contexts.size() == 0 ? null : contexts.get(0);
    }

    public String getCurrentContextID() {
        return jdmpview.getCurrentContext().getID();
    }

    /**
     * System requests return OK_WITHDATA and skip cache flagging. User requests return the
     * listener's async result if one was stored, otherwise the captured text as OK. Any exception
     * becomes an error result naming the command, and the permit is released on every path.
     */
    public OpResult run(SessionRequest req) {
        try {
            String result = null;
            OpResult.ResultType type = null;
            OpResult op = null;
            if (req.isSystemRequest()) {
                result = runSystemCommand(req);
                type = OpResult.ResultType.OK_WITHDATA;
                op = createResult(req, result, type);
            } else {
                result = runUserCommand(req);

                // The command may have been run in an asynch fashion so check
                // that there isn't an
                // actual result
                if (req.hasAsyncResult()) {
                    op = req.getAsyncResult();
                } else {
                    // Marked OK rather than OK_WITHDATA, so setCacheFlagForResult below always
                    // makes a synchronous user result non-cacheable; only listener-delivered
                    // OK_WITHDATA results can be cached.
                    type = OpResult.ResultType.OK;
                    op = createResult(req, result, type);
                }
                // For async results the listener has already applied this check once; repeating it
                // gives the same answer because it depends only on the request and result type.
                setCacheFlagForResult(req, op);
            }
            return op;
        } catch (Exception e) {
            return new OpResult(ERROR_COMMAND_EXECUTE.getMessage(locale, req.getCommand()), e);
        } finally {
            // Runs after the return value is computed and also after the catch, so the permit
            // comes back even when execution throws.
            releaseAdapterLock();
        }

    }

    /***
     * Internal utility to create an OpResult
     * 
     * @param req
     *            - The session request being serviced
     * @param data
     *            - String result data
     * @param type
     *            - The result type to return to the client
     * @return OpResult wrapping the data in session, jvm and content containers
     */
    private OpResult createResult(SessionRequest req, String data, OpResult.ResultType type) {
        // Nesting is session > jvm > content, closed in reverse order. For session id s1 and
        // context ctx0 the data sits in content inside jvm(id=ctx0) inside session(id=s1).
        OutputBuilder outputBuilder = new OutputBuilder(req.getFormat());
        outputBuilder.startContainer("session");
        outputBuilder.addAttribute("id", sessionid);
        outputBuilder.startContainer("jvm");
        outputBuilder.addAttribute("id", req.getContextID());
        outputBuilder.startContainer("content");
        outputBuilder.addData(data);
        outputBuilder.endContainer("content");
        outputBuilder.endContainer("jvm");
        outputBuilder.endContainer("session");
        return new OpResult(outputBuilder, type);
    }

    /***
     * Return the output data from running jdmpview close on the image + destroy the associated jdmpview instance
     */
    public OpResult close() {
        // Goes through run, which also releases the adapter lock, so close needs the lock held
        // like any other run call. The session is shut down only when close did not report an
        // error; on error it stays alive and the error result is returned.
        SessionRequest req = SessionRequest.SYSTEM_REQUEST("close", null);
        OpResult result = run(req);
        if (!result.isError() && jdmpview != null)
            jdmpview.shutdown();
        return result;
    }

    /***
     * A utility method to not be cacheable if
     * <ul>
     * <li>the result was not "OK_WITHDATA"
     * <li>the context could not be found
     * <li>the command could not be found or has no config
     * </ul>
     * 
     * @param sreq
     *            - The session request to check
     * @param result
     *            - The result to check
     * 
     */
    private void setCacheFlagForResult(SessionRequest sreq, OpResult result) {
        // The checks run in order and the first failing one marks the result non-cacheable and
        // returns; only a result passing all four takes the command config's cacheOutput value.
        if (!result.getResult().equals(OpResult.ResultType.OK_WITHDATA)) {
            result.setCacheable(false);
            return;
        }

        // Looks the context up by the request's context ID through the context manager, not
        // through the current context, so a request aimed at another JVM is judged by that JVM's
        // commands.
        IContext context = jdmpview.getContextManager().getContext(sreq.getContextID());
        if (context == null) {
            result.setCacheable(false);
            return;
        }

        // Uses the raw command text, so the lookup matches the command as the client named it.
        ICommand command = context.getCommand(sreq.getRawCommand());
        if (command == null) {
            result.setCacheable(false);
            return;
        }

        if (command.getConfig() == null) {
            result.setCacheable(false);
            return;
        }

        result.setCacheable(command.getConfig().cacheOutput());
    }

    /**
     * Hex strings come from Long.toHexString, which prints the value as unsigned, so addresses
     * with the top bit set still print as 16 hex digits. For base 0x1000 and size 0x200 the
     * attributes are baseAddress 0x1000, topAddress 0x1200 (one past the end) and size 0x200.
     */
    public OpResult getMemoryRanges(SessionRequest req) {
        try {
            OutputBuilder builder = new OutputBuilder(req.getFormat());
            builder.startContainer("memory");
            builder.startContainer("ranges");
            INativeContext ctx = getCurrentNativeContext();
            if (ctx != null) {

                for (ImageSection range : ctx.getMemorySections()) {
                    builder.startContainer("range");
                    builder.addAttribute("name", range.getName());
                    long base = range.getBaseAddress().getAddress();
                    builder.addAttribute("baseAddress", "0x" + Long.toHexString(base));
                    long size = range.getSize();
                    builder.addAttribute("topAddress", "0x" + Long.toHexString(base + size));
                    builder.addAttribute("size", "0x" + Long.toHexString(size));
                    // Add attributes for executable, readonly and shared
                    try {
                        // If any of these three calls throws DataUnavailable, attributes already
                        // added stay, the remaining ones are skipped, a comment is added, and the
                        // range container is still closed below.
                        builder.addAttribute("executable", Boolean.toString(range.isExecutable()));
                        builder.addAttribute("readonly", Boolean.toString(range.isReadOnly()));
                        builder.addAttribute("shared", Boolean.toString(range.isShared()));
                    } catch (DataUnavailable du) {
                        builder.addComment("some attributes were not available");
                    }
                    builder.endContainer("range");
                }
            } else {

                // Without a native context the result is an empty ranges list carrying a warning
                // comment, still OK_WITHDATA and still marked cacheable.
                builder.addComment(WARNING_NO_MEMORY_CHECK.getMessage(locale));
            }

            builder.endContainer("ranges");
            builder.endContainer("memory");
            OpResult op = new OpResult(builder, OpResult.ResultType.OK_WITHDATA);
            op.setCacheable(true);
            return op;
        } finally {
            releaseAdapterLock();
        }

    }

    /**
     * Lists commands of every native context that is not also a DTFJ context; each command becomes
     * one ext entry with no plugin config. An empty context list yields only a warning comment,
     * and the result is always cacheable.
     */
    public OpResult getDebugExtensions(SessionRequest req) {

        try {
            List<INativeContext> contexts = jdmpview.getCurrentContext().getContexts(INativeContext.class);
            OutputBuilder builder = new OutputBuilder(req.getFormat());
            builder.startContainer("exts");

            if (contexts.size() != 0) {
                for (INativeContext ctx : contexts) {
                    // Contexts implementing both interfaces are excluded here.
                    if (ctx instanceof IDTFJContext)
                        continue;
                    // These are built-in commands, so there is no plugin config
                    for (ICommand command : ctx.getCommands()) {
                        addExtensionToXML(builder, null, command);
                    }
                }
            } else {
                builder.addComment(WARNING_NO_DDR.getMessage(locale));
            }
            builder.endContainer("exts");
            OpResult op = new OpResult(builder, OpResult.ResultType.OK_WITHDATA);
            op.setCacheable(true);
            return op;
        } finally {
            releaseAdapterLock();
        }

    }

    /***
     * Internal utility to add an extension and its associated plugin instance to the XML
     * 
     * @param builder
     * @param plugin
     * @param instance
     */
    private void addExtensionToXML(OutputBuilder builder, PluginConfig plugin, ICommand instance) {
        // With no plugin the id is the command's implementation class name, type BuiltIn, path
        // empty and src false. With a plugin the id, its URL path and type Plugin are used, and
        // src comes from isSourceAvailable. The config attribute is the same fixed value in both
        // cases.
        builder.startContainer("ext");
        String id = null;
        String type = null;
        String path = null;
        if (plugin == null) {
            // Built in extension
            id = instance.getClass().getName();
            type = "BuiltIn";
            path = "";
        } else {
            id = plugin.getId();
            type = "Plugin";
            path = plugin.getURL().getPath();

        }

        builder.addAttribute("id", id);
        builder.addAttribute("type", type);
        builder.addAttribute("config", "DDRPluginConfig");
        builder.addAttribute("path", path);
        // The null test comes first, so isSourceAvailable is never handed a null config.
        if (plugin == null || !isSourceAvailable(plugin)) {
            builder.addAttribute("src", Boolean.FALSE.toString());
        } else {
            builder.addAttribute("src", Boolean.TRUE.toString());
        }
        // Throwable is caught so a command whose names, descriptions or annotations cannot be read
        // still yields a closed ext entry, holding an error comment and the exception, rather than
        // aborting the listing.
        try {
            PluginAdapterUtils.addCollection(builder, instance.getCommandNames(), "name");
            PluginAdapterUtils.addCollection(builder, instance.getCommandDescriptions(), "description");
            Utils.getAnnotationsAsXML(instance, builder);
        } catch (Throwable t) {
            builder.addComment(ERROR_ANNOTATION_GET.getMessage(locale));
            builder.addException(t);
        }
        builder.endContainer("ext");
    }

    public OpResult getSource(String id) {
        // Always throws; there is no source lookup through this entry point.
        throw new UnsupportedOperationException();
    }

    /**
     * Treats the URL's path as a local jar file and scans entries in order until one's name equals
     * the given name exactly, then reads it to its end and decodes the bytes as UTF-8. Returns
     * NO_SOURCE when no entry matches, when the entry is too large, or on any exception.
     */
    private String getSourceFromJar(URL url, String name) {
        FileInputStream in = null;
        JarInputStream jin = null;
        try {
            in = new FileInputStream(url.getPath());
            jin = new JarInputStream(in);
            JarEntry entry = null;

            // getNextJarEntry moves to the next entry; walk them until one matches name
            String content;
            byte[] buffer = new byte[4096];
            int read = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            while ((entry = jin.getNextJarEntry()) != null) {
                if (entry.getName().equals(name)) {
                    out.reset();
                    // getSize is -1 when the size is not recorded, so only entries known to exceed
                    // Integer.MAX_VALUE are skipped; entries of unknown size are read.
                    if (entry.getSize() > Integer.MAX_VALUE) {
                        // Skip entries too large to hold in a single array
                        logger.fine(WARNING_ENTRY_SKIP.getMessage(entry.getName()));
                        return NO_SOURCE;
                    }
                    // read() returns -1 when the end of the entry has been reached.
                    while ((-1) != (read = jin.read(buffer))) {
                        out.write(buffer, 0, read);
                    }
                    content = new String(out.toByteArray(), "UTF-8");
                    return content;
                }
            }

            out.close();
            // If we get here, we've reached the end of the jar without finding what we want.
            return NO_SOURCE;
        } catch (Exception e) {
            logger.log(Level.WARNING, ERROR_READ_JAR.getMessage(url.getPath()), e);
            return NO_SOURCE;
        } finally {
            try {
                jin.close();
                in.close();
            } catch (Exception e) {
                logger.log(Level.WARNING, ERROR_FILE_CLOSE.getMessage(url.getPath()), e);
            }
        }
    }

    /**
     * The name is built by cutting the last six characters and appending ".java", so /p/Foo.class
     * becomes /p/Foo.java; the path must end with ".class" for this to hold. FileReader decodes
     * with the platform default charset, and read failures are logged at FINE and yield NO_SOURCE.
     */
    private String getSourceFromClass(String path) {
        char[] buffer = new char[4096];
        File src = new File(path.substring(0, path.length() - SOURCE_CLASS.length()) + ".java");
        if (src.exists()) {
            try {
                FileReader reader = new FileReader(src);

                int charsRead = 0;
                StringBuilder data = new StringBuilder();
                while ((charsRead = reader.read(buffer)) != -1) {
                    data.append(buffer, 0, charsRead);
                }
                reader.close();

                return data.toString();
            } catch (Exception e) {
                logger.log(Level.FINE, ERROR_READ_SOURCE.getMessage(), e);
            }
        }
        return NO_SOURCE;
    }

    /***
     * Check to see if a Source file is available for a specific plugin or not
     * 
     * @param config
     * @return boolean true if a source file is available for the plugin, false otherwise
     */
    private boolean isSourceAvailable(PluginConfig config) {
        // A config without a URL is logged as a warning and reported as having no source.
        if (config.getURL() == null) {
            logger.warning(ERROR_CONFIG_NO_PATH.getMessage(config.getId()));
            return false;
        }
        String bin = config.getURL().getPath();
        // This suffix test is case-sensitive and runs before the extension tests, so a RuntimeLoad
        // path never reaches the file or jar checks.
        if (bin.endsWith(NO_SOURCE_RUNTIMELOAD))
            return false;

        // Extensions match case-insensitively, but the .java name keeps the original case of the
        // rest of the path: /p/Foo.CLASS leads to a check for /p/Foo.java.
        if (bin.toLowerCase().endsWith(SOURCE_CLASS)) {
            File src = new File(bin.substring(0, bin.length() - SOURCE_CLASS.length()) + ".java");
            return src.exists();
        } else if (bin.toLowerCase().endsWith(SOURCE_JAR)) {
            // The source entry name is derived from the plugin id, not the jar contents: id
            // com.x.MyPlugin gives the entry com/x/MyPlugin.java, which must match exactly.
            String src = config.getId().replace('.', '/') + ".java";
            return isSourceFromJarAvailable(config.getURL(), src);
        } else {
            logger.warning(ERROR_PLUGIN_URL.getMessage(bin));
            return false;
        }
    }

    /**
     * Returns true on the first entry whose name equals classname exactly; reaching the end
     * returns false, and any exception while opening or reading is logged as a warning and also
     * gives false.
     */
    private boolean isSourceFromJarAvailable(URL url, String classname) {
        try {
            FileInputStream in = new FileInputStream(url.getPath());
            JarInputStream jin = new JarInputStream(in);
            JarEntry entry = null;
            while ((entry = jin.getNextJarEntry()) != null) {
                if (entry.getName().equals(classname)) {
                    jin.close();
                    return true;
                }
            }
            jin.close();
            return false;
        } catch (Exception e) {
            logger.log(Level.WARNING, ERROR_CHECK_JAR.getMessage(url.getPath(), classname), e);
            return false;
        }
    }

    /**
     * Emits one struct per descriptor from all DDR contexts, sorted by name, each with its
     * constants and fields and a maxlen attribute on both lists. With no DDR context the blob is
     * empty but still OK_WITHDATA and cacheable.
     */
    public OpResult getVMStructures(SessionRequest req) {
        try {
            Collection<StructureReader.StructureDescriptor> structs = getStructuresForCurrentContext();
            OutputBuilder builder = new OutputBuilder(req.getFormat());
            builder.startContainer("blob");
            long maxlen = 0, currentLen = 0;
            for (StructureReader.StructureDescriptor struct : structs) {
                builder.startContainer("struct");
                // The declared type parsed from the structure's blob name is used both as the name
                // attribute and, lowercased, as the cmd attribute.
                CTypeParser parser = CTypeParser.fromBlob(struct.getName());
                builder.addAttribute("name", parser.getDeclaredType());
                builder.addAttribute("cmd", parser.getDeclaredType().toLowerCase());
                builder.addAttribute("pointerName", struct.getPointerName());
                builder.addAttribute("sizeOf", Integer.toString(struct.getSizeOf()));
                builder.startContainer("consts");
                for (StructureReader.ConstantDescriptor con : struct.getConstants()) {
                    builder.startContainer("const");
                    builder.addAttribute("name", con.getName());
                    currentLen = con.getName().length();
                    if (currentLen > maxlen) {
                        maxlen = currentLen;
                    }
                    builder.addAttribute("value", Long.toString(con.getValue()));
                    builder.endContainer("const");
                }
                builder.addAttribute("maxlen", Long.valueOf(maxlen));
                builder.endContainer("consts");
                // Reset here so the fields' maxlen counts only this struct's offsets, measured as
                // decimal string length: offsets 0, 8 and 128 give 3.
                maxlen = 0;
                builder.startContainer("fields");
                for (StructureReader.FieldDescriptor field : struct.getFields()) {
                    builder.startContainer("field");
                    builder.addAttribute("declaredName", field.getDeclaredName());
                    builder.addAttribute("declaredType", field.getDeclaredType());
                    builder.addAttribute("name", field.getName());
                    String offset = Integer.toString(field.getOffset());
                    currentLen = offset.length();
                    if (currentLen > maxlen) {
                        maxlen = currentLen;
                    }
                    builder.addAttribute("offset", offset);
                    builder.addAttribute("type", field.getType());
                    builder.endContainer("field");

                }
                builder.addAttribute("maxlen", Long.valueOf(maxlen));

                builder.endContainer("fields");
                builder.endContainer("struct");
            }

            builder.endContainer("blob");
            OpResult op = new OpResult(builder, OpResult.ResultType.OK_WITHDATA);
            op.setCacheable(true);
            return op;
        } finally {
            releaseAdapterLock();
        }

    }

    /**
     * Returns an empty list when the current context has no DDR context. Otherwise it concatenates
     * the structures of all DDR contexts, keeping duplicates, and sorts them by raw name with
     * String.compareTo, which is case-sensitive and puts uppercase before lowercase.
     */
    private Collection<StructureReader.StructureDescriptor> getStructuresForCurrentContext() {
        // There may be more than one DDRContext under the InteractiveContext so retrieve a collection corresponding to this from
        // the current Session
        List<IDDRContext> contexts = jdmpview.getCurrentContext().getContexts(IDDRContext.class);

        if (contexts.size() == 0)
            return Collections.emptyList();
        // Collect the structures of all contexts and sort them by name
        Collection<StructureReader.StructureDescriptor> structs = new ArrayList<StructureReader.StructureDescriptor>();
        for (IDDRContext ctx : contexts) {
            structs.addAll(ctx.getVMData().getStructures());
        }
        // The cast holds because structs was created as an ArrayList a few lines above.
        Collections.sort((List<StructureReader.StructureDescriptor>) structs, new Comparator<StructureReader.StructureDescriptor>() {
                public int compare(StructureReader.StructureDescriptor o1, StructureReader.StructureDescriptor o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        return structs;
    }

    /**
     * Walks every combined context under every URI known to the context manager, renders each into
     * its own builder and merges it into the ctxs container, so contexts other than the current
     * one are listed too.
     */
    public OpResult getContextList(SessionRequest req) {

        OutputBuilder builder = new OutputBuilder(req.getFormat());
        builder.startContainer("ctxs");
        Map<URI, ArrayList<ICombinedContext>> contexts = jdmpview.getContextManager().getContexts();
        for (URI uri : contexts.keySet()) {
            for (ICombinedContext context : contexts.get(uri)) {
                OutputBuilder child = new OutputBuilder();
                // chain the toString method as we do not currently use the nativeRuntimes and SharedContexts lists
                context.toString(child, null, null);
                builder.merge(child);
            }
        }
        builder.endContainer("ctxs");
        OpResult op = new OpResult(builder, OpResult.ResultType.OK_WITHDATA);
        op.setCacheable(true);

        return op;
    }

    /**
     * The DTFJ context is fetched before the try; when it is null the result is an empty exts
     * container. Any exception is logged and returned as an error result, and the permit is
     * released in every case.
     */
    public OpResult getDTFJCommands(SessionRequest req) {
        IDTFJContext ctx = getCurrentDTFJContext();
        try {
            // Add the plugin information of the current DTFJ context

            OutputBuilder outputBuilder = new OutputBuilder(req.getFormat());
            outputBuilder.startContainer("exts");
            if (ctx != null)
                PluginAdapterUtils.getPluginInfo(outputBuilder, ctx);

            outputBuilder.endContainer("exts");
            OpResult op = new OpResult(outputBuilder, OpResult.ResultType.OK_WITHDATA);
            op.setCacheable(true);
            return op;
        } catch (Exception e) {
            logger.log(Level.WARNING, ERROR_PLUGIN_LIST.getMessage(), e);
            return new OpResult(ERROR_PLUGIN_LIST.getMessage(locale), e);
        } finally {
            releaseAdapterLock();
        }

    }

    /**
     * Walks every class loader of the current runtime and every class each loader defines.
     * CorruptData entries are skipped and only set the hasCorruptData flag. With no DTFJ context
     * or runtime the result is an empty classes list.
     */
    public OpResult getClasses(SessionRequest req) {
        IDTFJContext ctx = getCurrentDTFJContext();
        try {

             boolean hasCorruptData = false;

            OutputBuilder outputBuilder = new OutputBuilder();
            outputBuilder.startContainer("classes");

            if (ctx != null && ctx.getRuntime() != null) {
                JavaRuntime rt = ctx.getRuntime();

                Iterator<?> classloaders = rt.getJavaClassLoaders();
                while (classloaders.hasNext()) {

                    Object next = classloaders.next();
                    if (next instanceof CorruptData) {
                        hasCorruptData = true;
                        continue;
                    }

                    JavaClassLoader javaClassLoader = (JavaClassLoader) next;
                    Iterator<?> classes = javaClassLoader.getDefinedClasses();

                    while (classes.hasNext()) {

                        next = classes.next();
                        if (next instanceof CorruptData) {
                            hasCorruptData = true;
                            continue;
                        }
                        JavaClass clazz = (JavaClass) next;
                        String className = "";
                        int classModifiers = 0;
                        // If getName throws, the class is listed with an empty name and modifiers
                        // 0; if only getModifiers throws, the name is kept and modifiers stay 0.
                        try {
                            className = clazz.getName();
                            classModifiers = clazz.getModifiers();

                        } catch (CorruptDataException cde) {
                            // keep the defaults for this class
                        }

                        outputBuilder.startContainer("class");

                        outputBuilder.addAttribute("name", className);
                        outputBuilder.addAttribute("modifiers", Integer.toString(classModifiers));
                        outputBuilder.endContainer("class");

                    }
                }

            }

            // Written after all classes are visited, so it is true when any loader or class entry
            // was CorruptData; a CorruptDataException from getName or getModifiers does not set
            // it.
            outputBuilder.addAttribute("hasCorruptData", Boolean.toString(hasCorruptData));
            outputBuilder.endContainer("classes");
            OpResult op = new OpResult(outputBuilder, OpResult.ResultType.OK_WITHDATA);
            op.setCacheable(true);
            return op;

        } catch (Exception e) {
            logger.log(Level.WARNING, ERROR_CLASS_LIST.getMessage(), e);
            return new OpResult(ERROR_CLASS_LIST.getMessage(locale), e);
        } finally {
            releaseAdapterLock();
        }
    }

    /**
     * Tags every combined context with a cache id and the cache instance as properties. The tag
     * concatenates id, address space ID, process ID and runtime version without separators: id c,
     * address space as1 and process 42 give cas142, or cas1 when the process ID is unavailable.
     * The native and DTFJ contexts come from the current context, so every context receives the
     * same tag. Any exception is logged as a warning, and contexts tagged before it keep their
     * properties.
     */
    public void setCache(ICacheInstance cache, String id) {
        try {
            Map<URI, ArrayList<ICombinedContext>> ctxs = jdmpview.getContextManager().getContexts();

            for (URI key : ctxs.keySet()) {
                for (ICombinedContext ctx : ctxs.get(key)) {
                    // @formatter:off
                    /*
                     * Set up a cache name/instance on the context. The cache name is built from:
                     * 
                     * the given id
                     * the address space ID
                     * the process ID - if available
                     * the runtime version - if available
                     */
                    // @formatter:on
                    INativeContext nctx = getCurrentNativeContext();
                    String tag = id + nctx.getAddressSpace().getID();
                    if (nctx.getProcess() != null) {
                        try {
                            // If the process ID throws DataUnavailable or CorruptDataException it
                            // is simply left out of the tag.
                            tag += nctx.getProcess().getID();
                        } catch (DataUnavailable e) {

                        } catch (CorruptDataException e) {

                        }
                    }
                    IDTFJContext dctx = getCurrentDTFJContext();
                    if (dctx != null && dctx.getRuntime() != null) {
                        try {
                            // A CorruptDataException leaves the runtime version out of the tag,
                            // like an absent runtime.
                            tag += dctx.getRuntime().getVersion();
                        } catch (CorruptDataException e) {
                        }
                    }
                    // The tag is stored as a string property, and the cache object is stored under
                    // a second key on the same properties.
                    ctx.getProperties().setProperty("com.ibm.java.diagnostics.idde.core.cache.ctx.id", tag);
                    ctx.getProperties().put("com.ibm.java.diagnostics.idde.core.cache.ctx.instance", cache);

                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, WARNING_NO_CACHE.getMessage(), e);
        }

    }

    /**
     * Blocks until the permit is free and ignores interrupts while waiting.
     */
    @Override
    public void acquireAdapterLock() {

        // Waits until the permit is free, so only one request drives the session at a time.
        available.acquireUninterruptibly();

    }

    /**
     * Waits at most the given timeout for the permit; an interrupt ends the wait and is logged at
     * WARNING.
     */
    @Override
    public void acquireAdapterLock(long timeout, TimeUnit units) {
        try {
            available.tryAcquire(timeout, units);
        } catch (InterruptedException ie) {
            logger.log(Level.WARNING, ie.getMessage());
        }
    }

    /**
     * Returns the single permit; run and the get* methods call this in finally.
     */
    @Override
    public void releaseAdapterLock() {
        available.release();

    }

    /**
     * Stored on the adapter, so it applies to all later messages, whichever request they belong
     * to, until the next call replaces it.
     */
    @Override
    public void setRequestLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public OpResult cancel(SessionRequest req) {
        // Without a channel the cancel fails with an error result and does not touch the session.
        if (channel == null) {
            OpResult result = new OpResult(ERROR_NO_CHANNEL.getMessage(locale), OpResult.ResultType.ERROR);
            return result;
        }
        channel.clear(); // Clear any old data

        String line = req.getCommand();
        // cacheResult is false, so any async result the cancel produces is stored on the request
        // without cache flagging.
        IJobListener listener = new ExecuteListener(req, false);

        try {
            // A leading '!' is stripped before cancelling, as in runUserCommand.
            jdmpview.cancel(req.getContextID(), (line.charAt(0) == '!') ? line.substring(1) : line, listener, req.getFormat());
            // Returns the captured channel text as OK; any exception becomes an error result
            // naming the command. This method does not touch the adapter lock.
            OpResult result = createResult(req, channel.getData(), OpResult.ResultType.OK);
            return result;
        } catch (Exception e) {
            return new OpResult(ERROR_COMMAND_EXECUTE.getMessage(locale, req.getCommand()), e);
        }

    }

    /**
     * Listener that pack async results back into the SessionRequest
     * 
     *
     */
    private class ExecuteListener implements IJobListener {
        /**
         * True for runs started by runUserCommand, false for cancels; it decides whether finished
         * applies setCacheFlagForResult.
         */
        private boolean cacheResult;
        /**
         * The request that receives the result through setAsyncResult, which run then reads via
         * hasAsyncResult.
         */
        private SessionRequest req;

        ExecuteListener(SessionRequest req, boolean cacheResult) {
            this.req = req;
            this.cacheResult = cacheResult;
        }

        /**
         * An exception gives an ERROR result that still carries the builder and is logged at INFO;
         * otherwise the builder becomes OK_WITHDATA. The result is stored on the request before
         * cache flagging, because setCacheFlagForResult reads it back from the request.
         */
        public void finished(OutputBuilder builder, Exception ex) {
            OpResult or = null;
            if (ex != null) {
                or = new OpResult(builder, OpResult.ResultType.ERROR);
                logger.log(Level.INFO, "Error processing command", ex);
            } else {
                or = new OpResult(builder, OpResult.ResultType.OK_WITHDATA);
            }
            req.setAsyncResult(or);
            if (cacheResult)
                setCacheFlagForResult(req, req.getAsyncResult());
        }

    }
}
