/*
 * Fixed table that pairs each command name with the Command class that implements it and with a
 * flag saying whether the command requires an argument. find compares names exactly, in table
 * order, and returns null for an unknown name, so callers must handle that case.
 */
package com.ibm.ws.heapdump;

class AnalyzerCommandMetaData {
    private static final AnalyzerCommandMetaData[] all = {
        new AnalyzerCommandMetaData("analyzealarms",      AlarmManagerCommand.class, false),
        new AnalyzerCommandMetaData("analyzeclleaks",     ClassLoaderLeakCommand.class, false),
        new AnalyzerCommandMetaData("analyzecls",         ClassLoaderCommand.class, false),
        new AnalyzerCommandMetaData("analyzeejbc",        EJBContainerCommand.class, false),
        new AnalyzerCommandMetaData("analyzeejbclocks",   EJBContainerLockCommand.class, false),
        new AnalyzerCommandMetaData("analyzeleaks",       LeakCommand.class, true),
        new AnalyzerCommandMetaData("analyzememleaks",    MemLeakCommand.class, false),
        new AnalyzerCommandMetaData("analyzeorb",         ORBCommand.class, false)
    };

    static AnalyzerCommandMetaData find(String name) {
        for (AnalyzerCommandMetaData acmd : all) if (acmd.name.equals(name)) return acmd;
        return null;
    }

    final String name;
    final Class<? extends Command> klass;
    /**
     * Among the listed entries, true only for analyzeleaks.
     */
    final boolean requiresArg;

    AnalyzerCommandMetaData(String name, Class<? extends Command> klass, boolean requiresArg) {
        this.name = name;
        this.klass = klass;
        this.requiresArg = requiresArg;
    }
}
