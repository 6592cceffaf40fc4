package com.ibm.ws.heapdump;

/**
 * Receives callbacks during analysis; currently only leaked class loaders.
 */
public interface AnalysisListener {
    /**
     * Notifies the listener that a possibly leaked application
     * class loader was found.
     *
     * @param leakedCCL the identifier of the leaked application class loader
     */
    void foundLeakedCCL(int leakedCCL);
}
