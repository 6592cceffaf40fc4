/*
 * Parses the command line into options and an ordered list of prepared analyzer commands, then
 * reads the configuration and applies any -maxdepth, -maxleaks or -maxobjects overrides to it. It
 * then loads the heap dump through HeapReader and wraps the config and heap in one
 * AnalyzerContext, which every command, the GUI and the console share. The flags bitmask passed to
 * HeapReader uses bit 1 for low memory, bit 2 for hashcodes and bit 4 for sizes. A GUI-only run
 * skips loading the heap here. Otherwise the prepared commands run in order, and the interactive
 * console loop runs last if it was requested.
 */
package com.ibm.ws.heapdump;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Main class.
 */
public class Main {
    /**
     * Boolean.getBoolean is true only when this system property is set to "true"; then an
     * OutOfMemoryError while reading the heap is rethrown after the hint is printed instead of
     * exiting.
     */
    private static final boolean debug = Boolean.getBoolean("com.ibm.ws.heapdump.debug");
    private static final String URL = "http://washda.example/";

    /**
     * Exit 0 is for success, 1 when the heap cannot be read for lack of memory, and 2 for usage
     * errors, including help(false).
     */
    private static final int EXIT_OK = 0;
    private static final int EXIT_EXCEPTION = 1;
    private static final int EXIT_USAGE = 2;
    
    private static void printError(String msg) {
        System.err.println("washda: " + msg);
    }

    /**
     * System.exit means this never returns, but the compiler cannot tell that, so callers that
     * need definite assignment still add a return after it.
     */
    private static void error(String msg) {
        printError(msg);
        System.exit(EXIT_USAGE);
    }
    
    /**
     * Prints help and exit.
     * @param success true to print to standard output and exit successfully
     */
    private static void help(boolean success) {
        // help(true) writes to standard output and exits 0; help(false) writes to standard error
        // and exits with the usage code.
        PrintStream out = success ? System.out : System.err;
        out.println("WASHDA v0.9.45 - " + URL);
        out.println("Usage: java -Xmx[MAXMEM] -jar washda.jar [OPTION]... FILE");
        out.println();
        out.println("  -allparents            Prints all parent references during leak analysis");
        out.println("  -analyzealarms         Performs alarm manager analysis");
        out.println("  -analyzecls            Performs class loader analysis");
        out.println("  -analyzeclleaks        Performs class loader leak analysis (default)");
        out.println("  -analyzeejbc           Performs EJB container analysis");
        out.println("  -analyzeejbclocks      Performs EJB container Entity Option A lock analysis");
        out.println("  -analyzeleaks PATTERN  Performs leak analysis on the specified object or on");
        out.println("                         objects matching the specified pattern");
        out.println("  -analyzememleaks       Performs memory leak analysis");
        out.println("  -analyzeorb            Performs ORB analysis");
        out.println("  -config FILE           Reads configuration from the specified file");
        out.println("  -console               Starts the interactive console");
        out.println("  -disablehashcodes      Disables object hashcodes to reduce memory use");
        out.println("  -disablesizes          Disables object size data to reduce memory use");
        out.println("  -gui                   Open the GUI window");
        out.println("  -help                  Prints this help text and exit");
        out.println("  -lowmemory             Reduces memory consumption (increases processing time)");
        out.println("                         See also -disablehashcodes and -disablesizes");
        out.println("  -maxdepth NUM          Stops leak analysis if a parent reference chain");
        out.println("                         exceeds the specified number during leak analysis");
        out.println("  -maxleaks NUM          Stops leak analysis of the number of reported leaks");
        out.println("                         exceeds the specified number during leak analysis");
        out.println("  -maxobjects NUM        Stops leak analysis if the number of traversed objects");
        out.println("                         exceeds the specified number during leak analysis");
        out.println("  -showconfig            Prints the configuration file and exits");
        System.exit(success ? EXIT_OK : EXIT_USAGE);
    }

    public static void main(String[] args) throws Exception {
        new Main().run(args);
    }

    /**
     * Holds a command class and its arguments until the heap is loaded, because commands can only
     * be created once an AnalyzerContext exists.
     */
    static class PreparedCommand {
        final Class<? extends Command> klass;
        final List<String> args;
        
        PreparedCommand(Class<? extends Command> klass) {
            // Commands that take no argument get an immutable empty list.
            this(klass, Collections.<String>emptyList());
        }
        
        PreparedCommand(Class<? extends Command> klass, List<String> args) {
            this.klass = klass;
            this.args = args;
        }
    }
    
    /**
     * Collects what HeapReader reports: counts are printed at once, and the memory estimate is
     * kept for the out-of-memory hint.
     */
    private static class HeapReaderListenerImpl implements HeapReader.Listener {
        /** Reported estimate plus 16MB */
        private long memoryEstimate;
        
        public void setCounts(int numObjects, int numClasses, int numRefs) {
            System.out.println("  " + numObjects + " objects, " + numClasses + " classes, " + numRefs + " references");
        }

        public void setMemoryEstimate(long bytes) {
            // Adds 16MB of headroom; for example, a reported 100MB becomes 116MB.
            memoryEstimate = bytes + 16*1024*1024;
        }
        
        public void setPhase(Phase phase) {}
        
        /** Ensures the estimate exceeds the current maximum memory by at least 32MB */
        long estimateRequiredMemory() {
            long estimate = memoryEstimate;

            long maxMemory = Runtime.getRuntime().maxMemory();
            // If the padded estimate does not exceed the current maximum heap, the hint is raised
            // to that maximum plus 32MB; for example, an estimate of 116MB with a 256MB maximum
            // gives 288MB.
            if (estimate <= maxMemory)
                estimate = maxMemory + 32*1024*1024;

            return estimate;
        }
    }
    
    /**
     * Copied into every command by createCommand, so it applies on the command line and in the
     * console alike.
     */
    private boolean allParents = false;
    
    private void run(String[] args) throws Exception {
        // By default with no arguments, do clssummary and leaks
        
        // Commands, if any, that will be executed
        List<PreparedCommand> preparedCommands = new ArrayList<PreparedCommand>();
        
        boolean console = false; // interactive console mode
        boolean gui = false; // open GUI
        boolean showConfig = false;
        
        String path = null; // path to heap file
        InputStream configInput = null; // null for default config
        
        // 6 is 2|4, so hashcodes and sizes are on by default; -lowmemory adds 1, giving 7, and the
        // disable options clear their bit.
        int flags = 6; // analysis flags: hashcodes (2) and sizes (4)
        
        // Zero means the option was not given, since the parser rejects values below 1; the config
        // file's values are then kept.
        int maxDepth = 0;
        int maxLeaks = 0;
        int maxObjects = 0;
        
        for (int i=0; i<args.length; i++) {
            String arg = args[i];
            
            // Built-in options first, then analyzer commands
            if (!arg.startsWith("-")) {
                // Any argument without a leading dash is the heap file, and only one is allowed.
                if (path != null)
                    error("unexpected second filename");
                
                path = args[i];
            }
            else if (arg.equals("-allparents")) {
                allParents = true;
            }
            else if (arg.equals("-config")) {
                // Pre-increment consumes the next argument; if the option was the last one, error
                // exits.
                if (++i == args.length)
                    error("expected filename for -config");
                
                // This stream is closed only after readConfig succeeds.
                configInput = new FileInputStream(args[i]);
            }
            else if (arg.equals("-console")) {
                console = true;
            }
            else if (arg.equals("-disablehashcodes")) {
                flags &= ~2;
            }
            else if (arg.equals("-disablesizes")) {
                flags &= ~4;
            }
            else if (arg.equals("-gui")) {
                gui = true;
            }
            else if (arg.equals("-help")) {
                help(true);
            }
            else if (arg.equals("-lowmemory")) {
                flags |= 1;
            }
            else if (arg.equals("-maxdepth")) {
                // parseInt returns -1 for non-numeric text, so both "abc" and "0" fail the below-1
                // check with the same message.
                if (++i == args.length || (maxDepth = parseInt(args[i])) < 1)
                    error("expected depth for -maxdepth");
            }
            else if (arg.equals("-maxleaks")) {
                if (++i == args.length || (maxLeaks = parseInt(args[i])) < 1)
                    error("expected number of leaks for -maxleaks");
            }
            else if (arg.equals("-maxobjects")) {
                if (++i == args.length || (maxObjects = parseInt(args[i])) < 1)
                    error("expected number of objects for -maxobjects");
            }
            else if (arg.equals("-showconfig")) {
                showConfig = true;
            }
            else {
                // Strips the dash to look up an analyzer command; for example, "-analyzeleaks" is
                // looked up as "analyzeleaks".
                AnalyzerCommandMetaData acmd = AnalyzerCommandMetaData.find(arg.substring(1));
                
                if (acmd == null) {
                    error(arg + ": unrecognized option (see -help for options)");
                    help(false);
                }
                
                List<String> cmdArgs = Collections.emptyList();
                // A command that needs an argument takes exactly the next token as a one-element
                // list; for example, "-analyzeleaks 0x1234" gives ["0x1234"].
                if (acmd.requiresArg) {
                    if (++i == args.length)
                        error("expected argument to " + arg);
                    
                    cmdArgs = Collections.singletonList(args[i]);
                }
                
                // All argument checks done, add command
                preparedCommands.add(new PreparedCommand(acmd.klass, cmdArgs));
            }
        }
        
        // Ensure filename is specified
        if (path == null && !showConfig) {
            // The path may be missing only when -showconfig is given, since that path exits before
            // the heap is needed.
            printError("expected filename");
            help(false);
        }
        
        // If configInput is null, configInput uses default
        if (configInput == null)
            configInput = HeapReader.getDefaultConfigInputStream();
        
        // If configInput is to be printed, do so and exit
        if (showConfig) {
            // Copies the raw config bytes to standard output before parsing, so a config that
            // would fail to parse is still shown.
            for (int ch; (ch = configInput.read()) != -1; )
                System.out.write(ch);
            
            System.exit(0);
        }
        
        // Read the configuration file
        ConfigImpl config;
        try {
            // A parse failure is reported by error, which exits with the usage code.
            config = HeapReader.readConfig(configInput);
        }
        catch (HeapReader.ConfigException ex) {
            error(ex.getMessage());
            return; // error exits; needed for definite assignment of config
        }
        
        // Done with the configuration file
        configInput.close();
        
        // Operands overwrite config, set them if specified
        if (maxDepth != 0)
            config.maxDepth = maxDepth;
        // Each override replaces the config value only when the option was given.
        if (maxLeaks != 0)
            config.maxLeaks = maxLeaks;
        if (maxObjects != 0)
            config.maxObjects = maxObjects;
        
        // If only the GUI is specified, skip the analysis and let the GUI open the heap
        if (gui && !console && preparedCommands.isEmpty()) {
            // With no commands and no console, the GUI receives the path, config and flags and
            // loads the heap itself, so no context is built here.
            GUI.open(null, path, config, flags);
            return;
        }
        
        System.out.println("Opening " + path + " with WASHDA v0.9.45");
        
        Heap heap;
        HeapReaderListenerImpl listener = new HeapReaderListenerImpl();
        try {
            // Reading the whole heap can exhaust memory, which is caught below and turned into a
            // -Xmx suggestion.
            heap = HeapReader.read(new File(path), config, listener, flags);
        }
        catch (OutOfMemoryError ex) {
            // -lowmemory is suggested only if bit 1 is not already set, and -disablesizes only if
            // sizes are still enabled through bit 4.
            String or = ((flags & 1) != 0) ? "" : " or -lowmemory";
            String or2 = (flags & 4) == 0 ? "" : " or -disablesizes";
            
            // The estimate is shown in megabytes; for example, 288MB prints as "-Xmx288m".
            System.out.println("  ERROR: Unable to allocate memory.  Try executing with -Xmx" + (listener.estimateRequiredMemory() / (1024*1024)) + "m" + or + or2);
            
            if (debug)
                throw ex;
            
            // The return after exit lets the compiler treat heap as definitely assigned after the
            // try.
            System.exit(EXIT_EXCEPTION);
            return;
        }
        
        // Issue warnings, if needed
        if ((heap.flags() & Heap.FLAG_SUPER_CLASSES) == 0)
            System.out.println("  WARNING: Dump is missing super classes");

        // Without class-to-class-loader references, a note says whether the class loader vector of
        // classes is available as a fallback.
        if ((heap.flags() & Heap.FLAG_CLASS_TO_CLASS_LOADER_REFS) == 0) {
            System.out.println("  WARNING: Dump is missing Class-to-ClassLoader references");
            if ((heap.flags() & Heap.FLAG_CLASS_VECTOR) != 0)
                System.out.println("           Using ClassLoader vector of classes instead");
        }
        
        if ((heap.flags() & Heap.FLAG_MAIN_CLASS) == 0)
            System.out.println("  ERROR: Failed to find detect WebSphere Application Server class");
        
        // One context is shared by all commands, the GUI and the console, so heap analysis state
        // is built once per heap.
        AnalyzerContext context = new AnalyzerContext(config, heap);
        
        // If no commands specified, install default command set
        if (preparedCommands.isEmpty() && !console) {
            // The two class loader commands are the defaults only when no command was given and
            // the console was not requested.
            preparedCommands.add(new PreparedCommand(ClassLoaderCommand.class));
            preparedCommands.add(new PreparedCommand(ClassLoaderLeakCommand.class));
        }
        
        // Open the GUI, if requested
        if (gui)
            GUI.open(context, null, null, 0);
        
        // Commands run in command-line order, each preceded by a blank line, and each gets a fresh
        // instance.
        for (PreparedCommand preparedCommand : preparedCommands) {
            System.out.println();
            createCommand(preparedCommand.klass, context, System.out).run(preparedCommand.args);
        }
        
        if (console)
            console(context);
    }
    
    /**
     * Any parse failure maps to -1, which callers reject together with zero and negative values.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        }
        catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Commands are created with a null listener, and the -allparents setting is copied onto each
     * one.
     */
    private Command createCommand(Class<? extends Command> klass, AnalyzerContext context, PrintStream out) {
        Command command = Command.create(klass, context, out, null);
        command.allParents = allParents;
        return command;
    }
    
    /**
     * Reads one command per line until end of input or a quit command; tokens after the name
     * become the command's arguments.
     */
    void console(AnalyzerContext context) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        while (true) {
            System.out.print("washda> ");
            String line = in.readLine();
            if (line == null)
                return;
            
            StringTokenizer st = new StringTokenizer(line);
            // Blank or whitespace-only lines are skipped without running anything.
            if (!st.hasMoreElements())
                continue;
            
            String cmdName = st.nextToken();
            List<String> cmdArgs = new ArrayList<String>();
            while (st.hasMoreElements())
                cmdArgs.add(st.nextToken());
            
            PrintStream out = System.out;
            boolean closeOut = false;
            
            // Redirects output when the second-to-last token is ">"; for example, "info 0x10 >
            // out.txt" leaves args ["0x10"] and writes to out.txt, and "help > h.txt" also works
            // because its arguments are [">", "h.txt"].
            if (cmdArgs.size() > 1 && cmdArgs.get(cmdArgs.size() - 2).equals(">")) {
                String outPath = cmdArgs.remove(cmdArgs.size() - 1);
                cmdArgs.remove(cmdArgs.size() - 1);
                
                try {
                    // Autoflush is on, and FileOutputStream truncates an existing file.
                    out = new PrintStream(new FileOutputStream(outPath), true);
                    closeOut = true;
                }
                catch (FileNotFoundException ex) {
                    printError(outPath + ": " + ex.getMessage());
                    // If the file cannot be opened, the error is printed and the command is not
                    // run.
                    continue;
                }
            }
            
            // The finally block closes a redirected file on every exit from this block, including
            // continue, return and exceptions thrown by a command.
            try {
                // Treat "x," "exit,", "q," or "quit" as exit command
                if (cmdName.equals("q") || cmdName.equals("quit") || cmdName.equals("x") || cmdName.equals("exit"))
                    return;
                else if (cmdName.equals("h") || cmdName.equals("help") || cmdName.equals("?")) {
                    out.println("Commands");
                    out.println("--------");
                    out.println("q/quit/x/exit          Exits the console");
                    out.println("g/gui                  Open the GUI window");
                    out.println("h/help/?               Prints this help text");
                    out.println("i/info 0xADDRESS       Prints information about the object.  Multiple objects");
                    out.println("                       can be specified.  References 1-25 are shown unless a");
                    out.println("                       range is specified before the object.");
                    out.println("o/objects [PATTERN]    Prints all objects, or those matching the pattern.");
                    out.println("                       Multiple patterns can be specified.  Objects 1-25 are");
                    out.println("                       shown unless a range is specified before the pattern.");
                    out.println("p/path [QUERY]         Selects objects by path expressions and prints trees.");
                    out.println("analyzealarms          Performs alarm manager analysis");
                    out.println("analyzecls             Performs class loader analysis");
                    out.println("analyzeclleaks         Performs class loader leak analysis (default)");
                    out.println("analyzeejbc            Performs EJB container analysis");
                    out.println("analyzeejbclocks       Performs EJB container Entity Option A lock analysis");
                    out.println("analyzeleaks PATTERN   Performs leak analysis on the specified objects or on ");
                    out.println("                       objects matching the specified pattern");
                    out.println("analyzememleaks        Performs memory leak analysis");
                    out.println("analyzeorb             Performs ORB analysis");
                    out.println();
                    out.println("Output can be redirected by appending  > filename.txt");
                    continue;
                }
                else if (cmdName.equals("g") || cmdName.equals("gui")) {
                    // The GUI opens on the same context that the console uses.
                    GUI.open(context, null, null, 0);
                    continue;
                }
                
                Class<? extends Command> klass;
                // The built-in i, o and p names are checked before analyzer names, so they win
                // over any analyzer command with the same name.
                if (cmdName.equals("i") || cmdName.equals("info"))
                    klass = InfoCommand.class;
                else if (cmdName.equals("o") || cmdName.equals("objects"))
                    klass = ObjectsCommand.class;
                else if (cmdName.equals("p") || cmdName.equals("path"))
                    klass = ObjectPathCommand.class;
                else {
                    AnalyzerCommandMetaData acmd = AnalyzerCommandMetaData.find(cmdName);
                    if (acmd != null)
                        klass = acmd.klass;
                    else {
                        printError(cmdName + ": unknown command (h for help)");
                        continue;
                    }
                }
                
                // Exceptions thrown by a command are not caught here; they end the console and
                // propagate out of run after the redirected file is closed.
                createCommand(klass, context, out).run(cmdArgs);
            }
            finally {
                if (closeOut)
                    out.close();
            }
        }
    }
}
